/*
 * Prepares local storage for the reader and then refreshes its server-driven settings and word
 * data. initDir picks a root folder for DBHelper from the storage permission, the place where an
 * existing galvifen.d database already lives, and whether external storage is mounted. It then
 * creates the cache folders and stores the app version on the User application. initRemoteInfo
 * runs Init3ueduTask off the main thread, which posts user, device and log data, applies the
 * returned settings and compares server revisions with local ones. Its onPostExecute starts
 * delayed downloads, and each finished zip goes to a matching task that unpacks it into the
 * database.
 */
package com.galvifen.en;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;

import com.hjq.permissions.XXPermissions;
import com.galvifen.db.DBHelper;
import com.galvifen.reader.DownloadFenjiCiku;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.galvifen.reader.Word;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.qihoo.linker.logcollector.LogCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every step works through the Activity given to the constructor, which serves as Context, as the
 * source of the User application object and as the subject of the permission checks.
 */
public class InitYoudianyingyu {

    /**
     * Used directly by the inner download tasks that have no context field of their own, so it
     * must stay valid for as long as a delayed download can still finish.
     */
    private Activity 	context;
    /**
     * Server word-list version read by the init task. DoCikuTask writes it to the ciku_v config
     * only after the parsed words are stored, so a failed or empty load keeps the old local value
     * and the next init run asks for the download again.
     */
    private int new_ciku_v = 0;
    /**
     * Server version for the eye data, recorded as eye_v by DoEyeDialectTask only when at least
     * one line was loaded, so the next init run retries after a failed load.
     */
    private int new_eye_v = 0;
    /**
     * Public and static, so one value is shared by every instance; while it is true,
     * from_ReaderActivtiy skips both directory setup and the remote refresh.
     */
    public static boolean done = false;

    public InitYoudianyingyu(Activity context) {
        this.context = context;
    }

    /**
     * initDir runs before initRemoteInfo so that DBHelper.setPath has already been called with the
     * chosen root before the remote task and its downloads build file paths from DBHelper.
     */
    public void from_ReaderActivtiy() {
        if (!done) {
            initDir();
            initRemoteInfo();
        }
    }

    /**
     * Only the remote refresh runs here, and done is not consulted; this relies on initDir having
     * set the DBHelper paths earlier in the process.
     */
    public void from_Login() {
        initRemoteInfo();
    }

    /**
     * Sets DBHelper.thisRootDir and calls DBHelper.setPath exactly once on every branch, then
     * creates the video cache and novel folders and records the version code on the User
     * application.
     */
    public void initDir() {
        boolean bSdcardMounted = false;
        // Mounted state only matters when no existing database is found, or when the storage
        // permission is missing.
        String state = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            bSdcardMounted = true;
        }

        boolean flag_storage_permission_ok = false;
        // Both read and write permission must be granted; with only one of them, the code takes
        // the no-permission branch and ignores the shared external location.
        if (XXPermissions.isGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE") &&
                XXPermissions.isGranted(context, "android.permission.READ_EXTERNAL_STORAGE")) {
            flag_storage_permission_ok = true;
        }

        // An existing database wins over the mounted check. The order is the shared external
        // folder, then internal files, then app-specific external files. For example, if the file
        // exists both internally and in the app-specific external folder, the internal root is
        // chosen because it is checked first.
        if (flag_storage_permission_ok) {
            // Prefer whichever location already holds the database
            String p0 = android.os.Environment.getExternalStorageDirectory().getPath() + "/com.galvifen.edu/database/galvifen.d";
            String p1 = context.getFilesDir().getPath() + "/database/galvifen.d";
            // getExternalFilesDir can return null when external storage is unavailable, and
            // getPath would then throw; this line runs on the permission branch whatever the mount
            // state is.
            String p2 = context.getExternalFilesDir(null).getPath() + "/database/galvifen.d";

            File f0 = new File(p0);
            File f1 = new File(p1);
            File f2 = new File(p2);
            if (f0.exists()) {
                DBHelper.thisRootDir = android.os.Environment.getExternalStorageDirectory().getPath() + "/com.galvifen.edu";
                DBHelper.setPath();
            } else if (f1.exists()) {
                DBHelper.thisRootDir = context.getFilesDir().getPath();
                DBHelper.setPath();
            } else if (f2.exists()) {
                DBHelper.thisRootDir = context.getExternalFilesDir(null).getPath();
                DBHelper.setPath();
            } else {
                // Fresh install with permission: the app-specific external folder is used when
                // media is mounted, and otherwise the internal files folder.
                if (bSdcardMounted) {
                    DBHelper.thisRootDir = context.getExternalFilesDir(null).getPath();
                    DBHelper.setPath();
                } else {
                    DBHelper.thisRootDir = context.getFilesDir().getPath();
                    DBHelper.setPath();
                }
            }
        } else {
            // Without permission the shared external location is not checked even if a database is
            // already there, so the root falls back to app-specific external storage or internal
            // storage.
            if (bSdcardMounted) {
                DBHelper.thisRootDir = context.getExternalFilesDir(null).getPath();
                DBHelper.setPath();
            } else {
                DBHelper.thisRootDir = context.getFilesDir().getPath();
                DBHelper.setPath();
            }
        }

        // mkdir creates only the last path segment, so these folders appear only if their parent,
        // derived by setPath from the root, already exists; its return value is ignored.
        File curVideoCachePath = new File(DBHelper.mCurVideoCachePath);
        if (!curVideoCachePath.exists()) {
            curVideoCachePath.mkdir();
        }

        File curNovelPath = new File(DBHelper.mCurNovelPath);
        if (!curNovelPath.exists()) {
            curNovelPath.mkdir();
        }

        // The application object must be a User instance or the cast throws. init() runs before
        // versionCode is filled, so versionCode set here is not reset by it.
        User thisUser = (User) context.getApplication();
        thisUser.init();
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            // If the package lookup throws, the stack trace is printed and versionCode keeps
            // whatever value it had, which the init request later sends as field v.
            synchronized (context) {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                thisUser.versionCode = pi.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new cached thread pool is created on each call, so the task runs alongside other
     * AsyncTasks instead of waiting in the default serial executor. Calling this twice starts two
     * independent refreshes.
     */
    public void initRemoteInfo() {
        new Init3ueduTask(context, (User) context.getApplication()).
                executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * doInBackground fills the boolean flags on a worker thread and onPostExecute reads them on
     * the main thread. AsyncTask orders these two steps, so the flags are complete before any
     * download is scheduled.
     */
    private class Init3ueduTask extends AsyncTask<Void, Void, Boolean> {
        private User user;
        private Context context;
        /**
         * Each flag switches on one delayed download in onPostExecute. They start false, so when
         * the init request fails, only the flags set by the local checks after the try block cause
         * downloads.
         */
        private boolean updateCiku = false;
        private boolean downloadEtyma = false;
        private boolean downloadVariants = false;
        private boolean downloadVariantsAll = false;
        private boolean downloadEye = false;
        private boolean downloadIps = false;
        /**
         * One flag per vocabulary; each becomes true only when a local revision exists and is
         * lower than the server revision.
         */
        private boolean updateZhkVocabulary;
        private boolean updateGkVocabulary;
        private boolean updateCet4Vocabulary;
        private boolean updateCet6Vocabulary;

        Init3ueduTask(Context context, User user) {
            this.context = context;
            this.user = user;
            this.updateZhkVocabulary = false;
            this.updateGkVocabulary = false;
            this.updateCet4Vocabulary = false;
            this.updateCet6Vocabulary = false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                LogCollector.upload(false);
                String uid = user.uid;
                String did = Util.getDeviceId(context);
                // Read and operation logs are sent in full as form fields r and o, together with
                // the user id, hash, device id, version code and channel.
                String readlog = ReaderActivity.getDB(context).getReadLogData();
                String oplog = ReaderActivity.getDB(context).getOpLogData();
                String channel = Util.getChannel(context);
                LinkedList<NameValuePair> params_ = new LinkedList<NameValuePair>();
                params_.add(new BasicNameValuePair("uid", uid));
                params_.add(new BasicNameValuePair("h", user.hash));
                params_.add(new BasicNameValuePair("did", did));
                params_.add(new BasicNameValuePair("r", readlog));
                params_.add(new BasicNameValuePair("o", oplog));
                params_.add(new BasicNameValuePair("v", String.valueOf(user.versionCode)));
                params_.add(new BasicNameValuePair("c", channel));
                // Fixed value sent unchanged with every init request.
                params_.add(new BasicNameValuePair("code", "ougv6"));
                URLEncodedUtils.format(params_, "UTF-8");

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("https://www.reader-app.example/reader/init");
                // The body is URL form encoded in UTF-8; the formatted string from the previous
                // call plays no part in it.
                HttpEntity entity = new UrlEncodedFormEntity(params_, "utf-8");
                httpPost.setEntity(entity);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // Any status other than 200 skips all server-driven settings and version checks,
                // but the local file and table checks after the try block still run.
                int code = httpResponse.getStatusLine().getStatusCode();
                if (code == 200) {
                    String json = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                    JSONObject jo = new JSONObject(json);
                    // Expected shape: ext.r must equal "success" and data holds every field read
                    // below. A missing key throws JSONException, which leaves the steps already
                    // done in place. For example, if "ci_v" is absent, the ad and VIP values are
                    // already saved and the broadcast is already sent, but no vocabulary flag is
                    // set.
                    String rcode = jo.getJSONObject("ext").getString("r");
                    if (rcode.equals("success")) {
                        JSONObject data = jo.getJSONObject("data");
                        int t = data.getInt("t");
                        int ver = data.getInt("ver");
                        String c = data.getString("c");
                        String url = data.getString("url");
                        // These static User values are updated for the whole process before they
                        // are persisted below.
                        User.show_ad = data.getInt("ad");
                        User.video_auto_ctl = data.getInt("au");
                        User.ocr_ctl = data.getInt("ocr");
                        user.vip = data.getInt("v");
                        String sr = data.getString("sr");
                        // When sr is "1", a broadcast with t set to 7 goes out before the general
                        // broadcast further down.
                        if ("1".equals(sr)) {
                            Intent intent_ = new Intent("com.3uedu.reader.push.ochgveuhrte");
                            intent_.putExtra("t", 7);
                            context.sendBroadcast(intent_);
                        }
                        // Persists the new values so they are still available before the next
                        // successful init request.
                        ReaderActivity.getDB(context).updateConfig("_key='video_auto_ctl'", "video_auto_ctl", User.video_auto_ctl);
                        ReaderActivity.getDB(context).updateConfig("_key='show_ad'", null, User.show_ad);
                        ReaderActivity.getDB(context).updateUserVip(user);
                        // Forwards t, ver, c and url to any receiver registered for this action;
                        // this task does not act on them itself.
                        Intent intent = new Intent("com.3uedu.reader.push.ochgveuhrte");
                        intent.putExtra("t", t);
                        intent.putExtra("ver", ver);
                        intent.putExtra("c", c);
                        intent.putExtra("url", url);
                        context.sendBroadcast(intent);

                        // The word list is refreshed when the stored ciku_v is lower; for example,
                        // a local value of 3 against a server value of 5 sets updateCiku, while
                        // equal values leave it false.
                        new_ciku_v = data.getInt("ci_v");
                        if (ReaderActivity.getDB(context).getConfigValueByKey("ciku_v") < new_ciku_v) {
                            updateCiku = true;
                        }

                        // An empty common vocabulary also forces the refresh even when the stored
                        // version is current, which covers a version recorded but data missing.
                        int chechcommon = ReaderActivity.getDB(context).chechCommonVocabulary();
                        if (chechcommon == 0) {
                            updateCiku = true;
                        }

                        int cikurev3 = data.getInt("3ciku_rev");
                        int cikurev6 = data.getInt("6ciku_rev");
                        int cikurev7 = data.getInt("7ciku_rev");
                        int cikurev8 = data.getInt("8ciku_rev");

                        // Stored revisions come back as long and are compared with the int server
                        // values by widening. For example, a local 0 against a server 4 gives no
                        // update, while a local 2 against a server 4 does.
                        long oldcikuverv3 = ReaderActivity.getDB(context).getConfigValueByKey("3ciku_rev");
                        long oldcikuverv6 = ReaderActivity.getDB(context).getConfigValueByKey("6ciku_rev");
                        long oldcikuverv7 = ReaderActivity.getDB(context).getConfigValueByKey("7ciku_rev");
                        long oldcikuverv8 = ReaderActivity.getDB(context).getConfigValueByKey("8ciku_rev");

                        // Only vocabularies already present locally are refreshed
                        if (oldcikuverv3 > 0 && oldcikuverv3 < cikurev3) {
                            updateZhkVocabulary = true;
                        }
                        if (oldcikuverv6 > 0 && oldcikuverv6 < cikurev6) {
                            updateGkVocabulary = true;
                        }
                        if (oldcikuverv7 > 0 && oldcikuverv7 < cikurev7) {
                            updateCet4Vocabulary = true;
                        }
                        if (oldcikuverv8 > 0 && oldcikuverv8 < cikurev8) {
                            updateCet6Vocabulary = true;
                        }

                        // Same rule as the word list: a lower stored eye_v, or an empty eye table
                        // checked next, sets downloadEye.
                        new_eye_v = data.getInt("eye_v");
                        if (ReaderActivity.getDB(context).getConfigValueByKey("eye_v") < new_eye_v) {
                            downloadEye = true;
                        }

                        int chechEyeVocabulary = ReaderActivity.getDB(context).chechEyeVocabulary();
                        if (chechEyeVocabulary == 0) {
                            downloadEye = true;
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Encoding, protocol, I/O and JSON failures are only printed. The method then
                // continues to the local checks, so missing data sets are still fetched when the
                // server cannot be reached; other runtime exceptions are not caught here.
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // These checks run whatever happened with the request; a count of zero or less means
            // the table is empty and a download is needed.
            int chechEtyma = ReaderActivity.getDB(context).chechEtyma();
            if (chechEtyma <= 0) {
                downloadEtyma = true;
            }

            int chechVariants = ReaderActivity.getDB(context).chechVariants();
            if (chechVariants <= 0) {
                downloadVariants = true;
            }

            // The ips and variants files are looked up in the current database folder, which is
            // where DoIPSTask and DoVariantsAllTask unpack their archives.
            String local_ips_path = DBHelper.mCurDatabasePath + "ips.d";
            File ips_file = new File(local_ips_path);
            if (!(ips_file.exists() && ips_file.isFile())) {
                downloadIps = true;
            }

            String local_variants_path = DBHelper.mCurDatabasePath + "variants.d";
            File v_file = new File(local_variants_path);
            if (!(v_file.exists() && v_file.isFile())) {
                downloadVariantsAll = true;
            }

            // The Boolean result is not used; onPostExecute decides everything from the fields.
            return null;
        }

        // Each update is started after a different delay so the downloads are staggered
        @Override
        protected void onPostExecute(Boolean result) {
            // Delays from this point are 2, 7, 12 and 17 seconds for the four vocabularies, 30
            // seconds for the full variants file, 2 minutes for the word list, 3 for etyma, 4 for
            // variants, 5 for eye data and 6 for ips. Every onTick is empty, so only the total
            // length matters. The timers are not cancelled, so they fire even after the Activity
            // has gone.
            if (updateZhkVocabulary) {
                new CountDownTimer(2000, 500) {

                    @Override
                    public void onFinish() {
                        // DownloadFenjiCiku carries out the vocabulary refresh on its own; this
                        // class does not store the new revision afterwards.
                        new DownloadFenjiCiku().updateVocabulary("vocabulary_zhk", -1, null);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
            if (updateGkVocabulary) {
                new CountDownTimer(7000, 1000) {

                    @Override
                    public void onFinish() {
                        new DownloadFenjiCiku().updateVocabulary("vocabulary_gk", -1, null);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
            if (updateCet4Vocabulary) {
                new CountDownTimer(12000, 1000) {

                    @Override
                    public void onFinish() {
                        new DownloadFenjiCiku().updateVocabulary("vocabulary_cet4", -1, null);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
            if (updateCet6Vocabulary) {
                new CountDownTimer(17000, 1000) {

                    @Override
                    public void onFinish() {
                        new DownloadFenjiCiku().updateVocabulary("vocabulary_cet6", -1, null);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
            if (downloadVariantsAll) {
                new CountDownTimer(30000, 10000) {

                    @Override
                    public void onFinish() {
                        // The flag passed in is known to be true here, so the guard inside the
                        // method lets the download go ahead.
                        downloadVariantsAll(downloadVariantsAll);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
            if (updateCiku) {
                new CountDownTimer(120000, 10000) {

                    @Override
                    public void onFinish() {
                        // This fires two minutes later, so the word list is fetched well after the
                        // vocabulary refreshes have started.
                        downloadCiku(updateCiku);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
            if (downloadEtyma) {
                new CountDownTimer(180000, 10000) {

                    @Override
                    public void onFinish() {
                        downloadEtyma(downloadEtyma);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
            if (downloadVariants) {
                new CountDownTimer(240000, 60000) {

                    @Override
                    public void onFinish() {
                        downloadVariants(downloadVariants);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
            if (downloadEye) {
                new CountDownTimer(300000, 60000) {

                    @Override
                    public void onFinish() {
                        downloadEyeDialect(downloadEye);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
            if (downloadIps) {
                new CountDownTimer(360000, 60000) {

                    @Override
                    public void onFinish() {
                        downloadIps(downloadIps);
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                }.start();
            }
        }
    }

    /**
     * The archive is saved under DBHelper.DATA_PATH. On success it is parsed by DoCikuTask;
     * onFailure does nothing and ciku_v stays old, so a later init run retries.
     */
    private void downloadCiku(boolean update) {
        if (update) {
            final String pathName = DBHelper.DATA_PATH +
                    "j48f63hb73v55.zip";
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.download("https://download.reader-app.example/j48f63hb73v55.zip", pathName,
                    true,
                    new RequestCallBack<File>() {

                        @Override
                        public void onStart() {
                            // Any file already at the target path is removed before data arrives,
                            // so the unpack step never reads an archive left by an earlier run.
                            super.onStart();

                            try {
                                File file = new File(pathName);
                                if (file.exists()) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<File> arg0) {
                            // Unzipping and parsing run on a fresh cached pool because this
                            // callback runs outside the worker thread of the earlier task.
                            new DoCikuTask(context, pathName).executeOnExecutor(Executors.newCachedThreadPool());
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                        }
                    });
        }
    }

    /**
     * Same flow as downloadCiku, but no version is stored, so a retry depends only on the etyma
     * table count being zero or less at the next init.
     */
    private void downloadEtyma(boolean update) {
        if (!update) {
            return;
        }
        final String pathName = DBHelper.DATA_PATH + "e566t88y367m05a.zip";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download("https://download.reader-app.example/e566t88y367m05a.zip", pathName,
                true,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        try {
                            File file = new File(pathName);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        // DoEtymaTask takes only the path; it reaches the database through this
                        // class's context field.
                        new DoEtymaTask(pathName).executeOnExecutor(Executors.newCachedThreadPool());
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                });
    }

    /**
     * No version is recorded for variants; the next init decides again from the table count alone.
     */
    private void downloadVariants(boolean update) {
        if (!update) {
            return;
        }
        final String pathName = DBHelper.DATA_PATH + "8ije8ehcy6ghf67d.zip";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download("https://download.reader-app.example/8ije8ehcy6ghf67d.zip", pathName,
                true,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        try {
                            File file = new File(pathName);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        new DoVariantsTask(pathName).executeOnExecutor(Executors.newCachedThreadPool());
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                });
    }

    /**
     * The eye data version is written by DoEyeDialectTask after loading, so a failed download
     * leaves eye_v old and the next init run asks again.
     */
    private void downloadEyeDialect(boolean update) {
        if (!update) {
            return;
        }
        final String pathName = DBHelper.DATA_PATH + "2qdr5fvfh6fdd3ef.zip";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download("https://download.reader-app.example/2qdr5fvfh6fdd3ef.zip", pathName,
                true,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        try {
                            File file = new File(pathName);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        new DoEyeDialectTask(pathName).executeOnExecutor(Executors.newCachedThreadPool());
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                });
    }

    /**
     * Unlike the other archives, this one is saved and unpacked in the current database folder,
     * the same place where the variants.d check looks for the result.
     */
    private void downloadVariantsAll(boolean update) {
        if (!update) {
            return;
        }
        final String pathName = DBHelper.mCurDatabasePath + "5gg6fvreffrt.zip";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download("https://download.reader-app.example/5gg6fvreffrt.zip", pathName,
                true,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        try {
                            File file = new File(pathName);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        new DoVariantsAllTask(pathName).executeOnExecutor(Executors.newCachedThreadPool());
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                });
    }

    private void downloadIps(boolean update) {
        if (!update) {
            return;
        }
        // The saved file name differs from the remote one; only pathName is passed on, and
        // DoIPSTask unpacks into the database folder where ips.d is checked.
        final String pathName = DBHelper.DATA_PATH + "2qdrbhtfnkjd3ef.zip";
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download("https://download.reader-app.example/fenjiciku/ips.zip", pathName,
                true,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                        try {
                            File file = new File(pathName);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        new DoIPSTask(pathName).executeOnExecutor(Executors.newCachedThreadPool());
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                });
    }

    /**
     * Unpacks the word-list archive into DATA_PATH, deletes the zip, parses the extracted text
     * file into Word records and then replaces the stored list.
     */
    private class DoCikuTask extends AsyncTask<Void, Void, Boolean> {
        private String path;
        private Context context;

        DoCikuTask(Context context,String path) {
            this.context = context;
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (!TextUtils.isEmpty(path)) {
                    // The archive must contain a file with exactly this name; if it does not,
                    // nothing is parsed and ciku_v keeps its old value.
                    String thisPath = DBHelper.DATA_PATH + "j48f63hb73v55.t";
                    Util.unZipFile(path, DBHelper.DATA_PATH);
                    // The zip is deleted before the extracted file is checked, so a bad archive is
                    // gone and the next attempt has to download it again.
                    File file = new File(path);
                    file.delete();

                    File thisFile = new File(thisPath);
                    if (thisFile.exists() && thisFile.isFile()) {
                        // The charset is detected from the file itself, so the reader decodes it
                        // with whatever encoding Util.getCharset reports.
                        String encoding = Util.getCharset(thisFile);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(thisPath), encoding));
                        String line;
                        List<Word> alreadyCiku = new ArrayList<Word>();
                        String wordOldString;
                        int lineNum = 0;
                        Word word = new Word();

                        line = reader.readLine();
                        while (null != line) {
                            // Each line is trimmed and stripped of tab and line-break characters
                            // before it is matched.
                            wordOldString = line.trim().replaceAll("[\n\t\r]", "");

                            // A line holding "0" or "1" starts a new word; the following lines fill its fields
                            if (!TextUtils.isEmpty(wordOldString) &&
                                    ("0".equals(wordOldString) || "1".equals(wordOldString))) {

                                // The new Word is added to the list before its fields are filled,
                                // and the following lines set those fields through the same
                                // reference.
                                word = new Word();
                                word.type = 0;
                                word.title = "";
                                word.ext1 = "";
                                word.content = "";
                                word.example_en = "";
                                word.example_zh = "";
                                word.gra = "";

                                alreadyCiku.add(word);
                                if ("1".equals(wordOldString)) {
                                    word.type = 1;
                                } else {
                                    word.type = 0;
                                }
                                lineNum = 1;
                            } else {
                                // Blank lines also land here and move the counter forward,
                                // shifting the later fields by one. Lines before the first marker
                                // fill a Word that is never added to the list.
                                ++lineNum;
                                if (2 == lineNum) {
                                    word.title = wordOldString;
                                } else if (3 == lineNum) {
                                    word.ext1 = wordOldString;
                                } else if (4 == lineNum) {
                                    word.content = wordOldString;
                                } else if (5 == lineNum) {
                                    word.example_en = wordOldString;
                                } else if (6 == lineNum) {
                                    word.example_zh = wordOldString;
                                } else if (7 == lineNum) {
                                    word.gra = wordOldString;
                                }
                            }

                            line = reader.readLine();
                        }

                        reader.close();
                        thisFile.delete();

                        // The words are stored and the version recorded only when at least one
                        // marker line was found, so an empty file leaves the old data and version
                        // untouched.
                        if (!alreadyCiku.isEmpty()) {
                            ReaderActivity.getDB(context).setCiku(alreadyCiku);
                            ReaderActivity.getDB(context).updateConfig("_key='ciku_v'", "ciku_v", new_ciku_v);
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Loads the etyma archive in the same unzip, delete and read sequence as DoCikuTask, but each
     * non-blank line becomes one plain string entry.
     */
    private class DoEtymaTask extends AsyncTask<Void, Void, Boolean> {
        private String path;

        DoEtymaTask(String path) {
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (!TextUtils.isEmpty(path)) {
                    // Extraction is expected to produce this exact file in DATA_PATH; if it is
                    // absent, nothing is stored and the table check decides again at the next
                    // init.
                    String thisPath = DBHelper.DATA_PATH + "e566t88y367m05a.t";
                    Util.unZipFile(path, DBHelper.DATA_PATH);

                    File file = new File(path);
                    file.delete();

                    File thisFile = new File(thisPath);
                    if (thisFile.exists() && thisFile.isFile()) {
                        String encoding = Util.getCharset(thisFile);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(thisPath), encoding));
                        String line;
                        List<String> etyma = new ArrayList<String>();
                        String wordEtyma;

                        line = reader.readLine();
                        while (null != line) {
                            wordEtyma = line.trim().replaceAll("[\n\t\r]", "");

                            if (!TextUtils.isEmpty(wordEtyma)) {
                                etyma.add(wordEtyma);
                            }

                            line = reader.readLine();
                        }

                        reader.close();
                        thisFile.delete();

                        // setEtyma is called only for a non-empty list, so an empty extracted file
                        // leaves the table as it was.
                        if (!etyma.isEmpty()) {
                            ReaderActivity.getDB(context).setEtyma(etyma);
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Same line-per-entry loading as DoEtymaTask, applied to the variants archive and stored
     * through setVariants.
     */
    private class DoVariantsTask extends AsyncTask<Void, Void, Boolean> {
        private String path;

        DoVariantsTask(String path) {
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (!TextUtils.isEmpty(path)) {
                    String thisPath = DBHelper.DATA_PATH + "8ije8ehcy6ghf67d.t";
                    Util.unZipFile(path, DBHelper.DATA_PATH);

                    File file = new File(path);
                    file.delete();

                    File thisFile = new File(thisPath);
                    if (thisFile.exists() && thisFile.isFile()) {
                        String encoding = Util.getCharset(thisFile);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(thisPath), encoding));
                        String line;
                        List<String> variants = new ArrayList<String>();
                        String wordVariants;

                        line = reader.readLine();
                        while (null != line) {
                            wordVariants = line.trim().replaceAll("[\n\t\r]", "");

                            if (!TextUtils.isEmpty(wordVariants)) {
                                variants.add(wordVariants);
                            }

                            line = reader.readLine();
                        }

                        reader.close();
                        thisFile.delete();

                        // Nothing is written for an empty file, so chechVariants still reports no
                        // rows and a later init downloads again.
                        if (!variants.isEmpty()) {
                            ReaderActivity.getDB(context).setVariants(variants);
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Loads eye data line by line like the etyma task, and also records new_eye_v once at least
     * one line is stored.
     */
    private class DoEyeDialectTask extends AsyncTask<Void, Void, Boolean> {
        private String path;

        DoEyeDialectTask(String path) {
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (!TextUtils.isEmpty(path)) {
                    String thisPath = DBHelper.DATA_PATH + "2qdr5fvfh6fdd3ef.t";
                    Util.unZipFile(path, DBHelper.DATA_PATH);

                    File file = new File(path);
                    file.delete();

                    File thisFile = new File(thisPath);
                    if (thisFile.exists() && thisFile.isFile()) {
                        String encoding = Util.getCharset(thisFile);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(thisPath), encoding));
                        String line;
                        List<String> eye = new ArrayList<String>();
                        String wordEye;

                        line = reader.readLine();
                        while (null != line) {
                            wordEye = line.trim().replaceAll("[\n\t\r]", "");

                            if (!TextUtils.isEmpty(wordEye)) {
                                eye.add(wordEye);
                            }

                            line = reader.readLine();
                        }

                        reader.close();
                        thisFile.delete();

                        // The version and the data are updated together, so a stored eye_v always
                        // refers to a load that produced at least one entry.
                        if (!eye.isEmpty()) {
                            ReaderActivity.getDB(context).setEyeDialect(eye);
                            ReaderActivity.getDB(context).updateConfig("_key='eye_v'", "eye_v", new_eye_v);
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The archive is unpacked into the database folder, the zip is deleted, and the database is
     * told to attach the variants file; nothing here checks that variants.d was actually
     * extracted.
     */
    private class DoVariantsAllTask extends AsyncTask<Void, Void, Boolean> {
        private String path;

        DoVariantsAllTask(String path) {
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (!TextUtils.isEmpty(path)) {
                    Util.unZipFile(path, DBHelper.mCurDatabasePath);

                    File file = new File(path);
                    file.delete();

                    // Attaching comes after unzipping because the variants file has to be present
                    // on disk first.
                    ReaderActivity.getDB(context).attachVariantsDatabase();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Works like DoVariantsAllTask, but for the ips archive, and finishes by attaching the ips
     * database extracted into the database folder.
     */
    private class DoIPSTask extends AsyncTask<Void, Void, Boolean> {
        private String path;

        DoIPSTask(String path) {
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (!TextUtils.isEmpty(path)) {
                    Util.unZipFile(path, DBHelper.mCurDatabasePath);

                    File file = new File(path);
                    file.delete();

                    // If extraction failed with an IOException, this attach is skipped, and the
                    // missing ips.d file triggers the download again at the next init.
                    ReaderActivity.getDB(context).attachIpsDatabase();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
