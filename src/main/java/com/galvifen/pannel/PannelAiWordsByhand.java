/*
 * Lists the photo word records stored in the local database and turns new photos into vocabulary.
 * A camera shot or gallery pick reaches activityResult, which copies or recompresses the image to
 * a temporary file of at most about 3 MB on a worker thread and sends it to the OCR service. The
 * recognized lines are joined and saved as a record, and the text is posted to a remote endpoint
 * whose reply is cut down to a JSON array of words, stored, and added to the home word list. The
 * isLoading flag spans these steps and blocks most buttons meanwhile, and myHandler refreshes the
 * list by reloading from offset 0. ContentListSimpleAdapter keeps the checked row positions that
 * the delete, edit and add buttons act on.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galvifen.content.ContentAIView;
import com.galvifen.en.R;
import com.galvifen.ocr.FileUtil;
import com.galvifen.ocr.RecognizeService;
import com.galvifen.reader.AiSetup;
import com.galvifen.reader.AlertAiEditWordsByhand;
import com.galvifen.reader.AlertAiOpenPhoto;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.LoadMoreListView;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.VocabularySetup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData must run before loadData or activityResult, because the adapter, list, swipe layout and
 * info text view are only created in initView.
 */
public class PannelAiWordsByhand extends PannelBase {
    /**
     * Request codes passed to startActivityForResult for the camera screen (107) and the gallery
     * picker (108), so their results can be told apart.
     */
    public final static int REQUEST_CODE_GENERAL_BASIC = 107;
    public final static int REQUEST_CODE_PICK_IMAGE = 108;
    private LoadMoreListView listView;
    private List<HashMap<String, Object>> list;
    private ContentListSimpleAdapter mSimpleAdapter;
    private SwipeRefreshLayout swip;
    private TextView tv_info;
    private ContentAIView contentAIView;
    private AlertAiEditWordsByhand alertAiEditWordsByhand;
    private AlertAiOpenPhoto alertAiOpenPhoto;
    private CheckBox checkBox_add;
    /**
     * Guards initView, so inflating the layout and attaching the listeners happen only once
     * however often initData is called.
     */
    private boolean isInit = false;
    /**
     * Set while an image is being prepared or recognized and while a word request is in flight;
     * the delete, add-words, take-photo and pick-photo handlers return early while it is true, but
     * edit does not check it.
     */
    private boolean isLoading = false;
    private CountDownTimer countDownTimer;
    /**
     * Path of the photo being recognized: take_photo sets it before the camera starts,
     * activityResult replaces it with any non-empty path it receives, and ocrResult stores it as
     * the record's photo.
     */
    private String ocr_fileAbsolutePath = "";
    /**
     * Path of the copied or compressed image actually sent to recognition; ocrResult deletes this
     * file once it has handled the result.
     */
    private String tempfilePath = "";
    /**
     * Pull-to-refresh reloads from offset 0, which replaces the whole list rather than appending.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            PannelAiWordsByhand.this.loadData(0);
        }
    };
    /**
     * Passes the current row count as the offset, so the next page from the database is appended
     * after the rows already shown.
     */
    LoadMoreListView.OnLoadMore onLoadMore = new LoadMoreListView.OnLoadMore() {
        @Override
        public void loadMore() {
            PannelAiWordsByhand.this.loadData(mSimpleAdapter.getCount());
        }
    };

    /**
     * Only this constructor sets contentAIView, which ai_get_words uses to open the purchase flow
     * when the server answers "access error"; with the other constructor that field stays null.
     */
    public PannelAiWordsByhand(ContentAIView contentAIView, ReaderActivity activity) {
        super(activity);
        this.contentAIView = contentAIView;
    }

    public PannelAiWordsByhand(ReaderActivity activity) {
        super(activity);
    }

    /**
     * Builds the panel once. The same list object backs the adapter, so each handler changes the
     * list and then calls notifyDataSetChanged to redraw.
     */
    private void initView() {
        inflate(readerActivity, R.layout.pannel_ai_words_byhand, this);
        listView = (LoadMoreListView) findViewById(R.id.listView_words_byhand);
        swip = (SwipeRefreshLayout) findViewById(R.id.swip_index);
        swip.setOnRefreshListener(onRefreshListener);
        swip.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        listView.setLoadMoreListen(onLoadMore);

        list = new ArrayList<>();
        // The "title" and "subject" keys of each row map fill tv_title and tv_subject; the
        // adapter's setViewText renders them as HTML.
        mSimpleAdapter = new ContentListSimpleAdapter(readerActivity,
                list,
                R.layout.item_ai_words_byhand,
                new String[]{"title", "subject"},
                new int[]{R.id.tv_title, R.id.tv_subject});
        listView.setAdapter(mSimpleAdapter);
        tv_info = (TextView) findViewById(R.id.tv_info);
        checkBox_add = (CheckBox) findViewById(R.id.checkBox_add);
        TextView sc_button_delete = (TextView) findViewById(R.id.button_delete);
        TextView sc_button_edit = (TextView) findViewById(R.id.button_edit);
        TextView sc_button_add_words = (TextView) findViewById(R.id.button_add_words);
        TextView sc_button_words_byhand_help = (TextView) findViewById(R.id.button_words_byhand_help);
        Button sc_button_take_photo = (Button) findViewById(R.id.button_take_photo);
        Button sc_button_upload_photo = (Button) findViewById(R.id.button_upload_photo);

        sc_button_delete.setOnClickListener(new OnClickListener() {
            public void onClick(View btn) {
                if (isLoading) return;
                // Positions come from the adapter's checked set, which loadData and deletion clear
                // because the positions stop matching rows once the list changes.
                List<Integer> selectedItem = mSimpleAdapter.getSelectItem();
                if (selectedItem.isEmpty()) {
                    readerActivity.alertDialog("请勾选要删除的条目。");
                } else {
                    readerActivity.okOrCancelAlert("请再次确认是否删除！",
                            new ReaderActivity.DialogCallback() {
                                @Override
                                public void ok() {
                                    // Selected positions are resolved to row maps before anything
                                    // is removed, so removing one row cannot shift the index of
                                    // another selected row; removeAll then drops those same map
                                    // objects.
                                    List<HashMap<String, Object>> tmplist = new ArrayList<>();
                                    for (Integer i : selectedItem) {
                                        tmplist.add(list.get(i));
                                    }
                                    ReaderActivity.getDB()
                                            .deleteAiWordsByhand(tmplist);
                                    // Clearing the selection first keeps old positions from
                                    // pointing at different rows once the list shrinks.
                                    mSimpleAdapter.setUnSelect();
                                    list.removeAll(tmplist);
                                    mSimpleAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                }
            }
        });

        // Editing works on exactly one checked row; the text returned by the dialog becomes the
        // row's title, both in memory and in the database.
        sc_button_edit.setOnClickListener(new OnClickListener() {
            public void onClick(View btn) {
                List<Integer> selectedItem = mSimpleAdapter.getSelectItem();
                if (selectedItem.isEmpty()) {
                    readerActivity.alertDialog("请勾选一个条目。");
                } else if (selectedItem.size() > 1) {
                    readerActivity.alertDialog("选择了多个条目，不能进行修改操作，一次只能修改一个条目。");
                } else {
                    if (alertAiEditWordsByhand == null) {
                        alertAiEditWordsByhand = new AlertAiEditWordsByhand(readerActivity);
                    }
                    alertAiEditWordsByhand.show(list.get(selectedItem.get(0)),
                            new DoneCallback() {
                                @Override
                                public void ok(String rdata) {
                                    HashMap<String, Object> map =
                                            list.get(selectedItem.get(0));
                                    map.put("title", rdata);
                                    ReaderActivity.getDB()
                                            .editAiWordsByhand(map, rdata);
                                    mSimpleAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                }
            }
        });

        // Adds the words of one checked record to the home word list. If the record has no parsed
        // word JSON yet, it asks the server to parse the stored OCR text first and saves the
        // result; otherwise it uses the stored JSON directly.
        sc_button_add_words.setOnClickListener(new OnClickListener() {
            public void onClick(View btn) {
                if (isLoading) return;
                List<Integer> selectedItem = mSimpleAdapter.getSelectItem();
                if (!(selectedItem.size() > 0)) {
                    readerActivity.alertDialog("请勾选一个条目。");
                } else if (selectedItem.size() > 1) {
                    readerActivity.alertDialog("选择了多个条目，不能操作，一次只能操作一个条目。");
                } else {
                    HashMap<String, Object> map = list.get(selectedItem.get(0));
                    String words_content =
                            String.valueOf(map.get("words_content")).trim();
                    if (TextUtils.isEmpty(words_content)) {
                        String id = String.valueOf(map.get("id"));
                        String current_words_ocr =
                                String.valueOf(map.get("words_ocr"));
                        ai_get_words(current_words_ocr, id, new DoneCallback() {
                            @Override
                            public void ok(String parser_words_content) {
                                // 更新map内容
                                map.put("words_content",
                                        parser_words_content);
                                // Once parsing succeeds, the not-parsed marker is stripped from
                                // the subject, so the row no longer shows it as pending.
                                String subject =
                                        String.valueOf(map.get("subject"))
                                                .replace("未解析", "")
                                                .trim();
                                map.put("subject", subject);
                                mSimpleAdapter.notifyDataSetChanged();
                                tv_info.setText("单词解析完成，同时加入首页词表。");
                                Gson gson = new Gson();
                                JsonArray datas =
                                        gson.fromJson(parser_words_content,
                                                JsonArray.class);
                                // The checkbox state is passed with the words; its label shows
                                // "追加" (append) when checked and "覆盖" (overwrite) when unchecked,
                                // the two modes the help text describes.
                                ReaderActivity.getDB()
                                        .saveOcrWords(datas,
                                                checkBox_add.isChecked());
                                VocabularySetup.with()
                                        .autoSetupForAiWordsByhand();
                            }

                            @Override
                            public void cancel() {
                                tv_info.setText("单词解析失败，请稍候再试。");
                            }
                        });
                    } else {
                        // This branch parses the stored JSON without catching JsonParseException,
                        // unlike the path in ocrResult.
                        Gson gson = new Gson();
                        JsonArray datas = gson.fromJson(words_content,
                                JsonArray.class);
                        ReaderActivity.getDB()
                                .saveOcrWords(datas,
                                        checkBox_add.isChecked());
                        VocabularySetup.with()
                                .autoSetupForAiWordsByhand();
                    }
                }
            }
        });

        sc_button_words_byhand_help.setOnClickListener(new OnClickListener() {
            public void onClick(View btn) {
                readerActivity.alertDialog("“阅读文章”及“中翻英练习”句子，会在“首页词表”的单词范围内生成，因此，我们首先在“首页词表”中加入一些词条。<br/><br/>此操作是向“首页词表”中加入词条的一个手动方式，用于拍照识别单词后，把识别的单词加入到首页词表。<br/><br/>“覆盖”模式：先清空“首页词表”中原有词条，然后把以上选中的词条加入到“首页词表”。<br/><br/>“追加”模式：保留“首页词表”中原有词条，把以上选中的词条加入到“首页词表”。");
            }
        });

        // 拍照
        sc_button_take_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) return;
                take_photo();
            }
        });

        // 选择
        sc_button_upload_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) return;
                pick_photo();
            }
        });

        // Only the label changes here; the checked state itself is read when words are saved.
        checkBox_add.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkBox_add.setText("追加");
                } else {
                    checkBox_add.setText("覆盖");
                }
            }
        });
    }

    /**
     * The first call builds the view; every call, including the first, reloads the first page and
     * discards rows loaded earlier.
     */
    public void initData() {
        if (!isInit) {
            initView();
            isInit = true;
        }
        loadData(0);
    }

    /**
     * count is the offset passed to the database query. Zero means a full reload: the selection
     * and rows are cleared, the refresh spinner is stopped and the first page is shown. Any other
     * value appends the next page to the rows already shown.
     */
    public void loadData(int count) {
        if (count == 0) {
            mSimpleAdapter.setUnSelect();
            list.clear();
            list.addAll(ReaderActivity.getDB().getWordsByhand(count));
            if (swip.isShown()) swip.setRefreshing(false);
            mSimpleAdapter.notifyDataSetChanged();
            listView.onLoadComplete();
        } else {
            list.addAll(ReaderActivity.getDB().getWordsByhand(count));
            mSimpleAdapter.notifyDataSetChanged();
            listView.onLoadComplete();
        }
    }

    /**
     * Needs both storage permissions. If either is missing, an explanation dialog offers to
     * request them, and on a grant the method calls itself again so the granted branch runs; a
     * refusal or cancel does nothing.
     */
    private void pick_photo() {
        if (!XXPermissions.isGranted(readerActivity,
                Permission.READ_EXTERNAL_STORAGE) || !XXPermissions.isGranted(readerActivity, Permission.WRITE_EXTERNAL_STORAGE)) {
            // 权限申请
            readerActivity.okOrCancelAlert("您点击了“上传图片识别”按钮，此功能需要访问相册的权限，如需继续使用此功能请点击“继续”开始授权。",
                    new ReaderActivity.DialogCallback() {
                        @Override
                        public void ok() {
                            XXPermissions.with(readerActivity)
                                    .permission(Permission.READ_EXTERNAL_STORAGE)
                                    .permission(Permission.WRITE_EXTERNAL_STORAGE)
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean allGranted) {
                                            pick_photo();
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                        }
                                    });
                        }

                        @Override
                        public void cancel() {

                        }
                    });
        } else {
            // 已授权
            checkTokenStatus();
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            readerActivity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        }
    }

    /**
     * Same permission pattern as pick_photo, but for the camera. Once permission is held, it picks
     * an output file and starts the OCR camera screen in general-text mode.
     */
    private void take_photo() {

        if (!XXPermissions.isGranted(readerActivity, Permission.CAMERA)) {
            // 权限申请
            readerActivity.okOrCancelAlert("您点击了“拍照识别”按钮，此功能需要使用相机拍照权限，如需继续使用此功能请点击“继续”开始授权。",
                    new ReaderActivity.DialogCallback() {
                        @Override
                        public void ok() {
                            XXPermissions.with(readerActivity)
                                    .permission(Permission.CAMERA)
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean allGranted) {
                                            take_photo();
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                        }
                                    });
                        }

                        @Override
                        public void cancel() {

                        }
                    });
        } else {
            // 已授权
            checkTokenStatus();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String currentDateTime = dateFormat.format(new Date());
            // Yields a name of the form ocr_<yyyyMMdd_HHmmss>_<millis>.jpg; the millisecond suffix
            // keeps two shots taken in the same second apart.
            String fileName = "ocr_" + currentDateTime + "_" + System.currentTimeMillis() + ".jpg";
            // The path is kept before launching the camera, because the camera screen writes the
            // picture to this file and activityResult reads it later.
            ocr_fileAbsolutePath = FileUtil.getSaveFile(readerActivity.getApplication(), fileName).getAbsolutePath();

            Intent intent = new Intent(readerActivity, CameraActivity.class);
            intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                    ocr_fileAbsolutePath);
            intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL);
            readerActivity.startActivityForResult(intent,
                    REQUEST_CODE_GENERAL_BASIC);
        }
    }

    /**
     * Written only by the asynchronous token callback, so it stays false until that callback
     * succeeds.
     */
    boolean hasGotToken = false;

    /**
     * 以license文件方式初始化
     */
    private void initAccessToken() {
        OCR.getInstance(readerActivity.getApplicationContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                hasGotToken = false;
                error.printStackTrace();
            }
        }, readerActivity.getApplicationContext());
    }

    /**
     * Returns the flag as it is now, so on the call that starts initialization it is still false,
     * because the result arrives later through the listener.
     */
    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            initAccessToken();
        }
        return hasGotToken;
    }

    /**
     * Length of the countdown shown while a word request runs; the request itself is bound by the
     * HTTP timeouts set in ai_get_words, not by this value.
     */
    private long timeRemaining = 240000; // 4分钟，以毫秒为单位

    /**
     * Bound to the main looper so callbacks from other threads can reload the list safely; message
     * code 10 means reload from offset 0.
     */
    Handler myHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                loadData(0);
            }
        }
    };

    /**
     * A non-empty argument, such as a picked gallery image, replaces the stored path; an empty one
     * keeps the path that take_photo prepared. With neither, nothing happens. Compression and the
     * recognition call run on a new thread so large images do not block the UI.
     */
    public void activityResult(String fileAbsolutePath) {

        if (!TextUtils.isEmpty(fileAbsolutePath)) ocr_fileAbsolutePath = fileAbsolutePath;

        if (TextUtils.isEmpty(ocr_fileAbsolutePath)) {
            return;
        }

        tv_info.setText("开始识别文字，请稍候...");

        // 线程一
        new Thread(new Runnable() {
            public void run() {

                try {
                    isLoading = true;
                    // 创建临时文件
                    File tempFile = compressImage(ocr_fileAbsolutePath);
                    tempfilePath = tempFile.getAbsolutePath();

                    RecognizeService.recGeneralBasic(readerActivity.getApplicationContext(),
                            tempfilePath,
                            new RecognizeService.ServiceListener() {
                                @Override
                                public void onResult(String result) {
                                    isLoading = false;
                                    // isLoading is cleared before the result is handled; ocrResult
                                    // runs on whatever thread the recognition listener is called
                                    // on.
                                    ocrResult(result);
                                }
                            });

                } catch (IOException e) {
                    e.printStackTrace();
                    isLoading = false;
                    // Errors from compression are reported through the main-looper handler because
                    // this code runs on the worker thread.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_info.setText("文字识别失败，请重试。");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The result JSON must hold a "words_result" array. Each item's "words" is trimmed and
     * non-empty ones are joined with single spaces; for example "apple ", "" and "book" become
     * "apple book". The joined text is saved with the photo path, and the returned record id
     * drives a list reload and the word-parsing request.
     */
    private void ocrResult(String result) {
        if (TextUtils.isEmpty(result)) {
            tv_info.setText("文字识别失败，请重试。");
            return;
        }
        try {
            JSONObject data = new JSONObject(result);
            JSONArray words_result = data.getJSONArray("words_result");
            // An empty result, or an empty words_result array, returns early, so these paths skip
            // the temp-file deletion at the end of the method.
            if (words_result.length() == 0) {
                tv_info.setText("文字识别失败，请重试。");
                return;
            }
            String _t = "";
            for (int i = 0; i < words_result.length(); i++) {
                JSONObject item = words_result.getJSONObject(i);
                String word = item.getString("words").trim();
                if (!TextUtils.isEmpty(word)) {
                    _t += word + " ";
                }
            }
            _t = _t.trim();
            if (!TextUtils.isEmpty(_t)) {
                final String FinalData = _t;
                ReaderActivity.getDB()
                        .saveOcrData(ocr_fileAbsolutePath, FinalData, new DoneCallback() {
                            @Override
                            public void ok(String id) {
                                // 更新UI
                                Message msg = myHandler.obtainMessage(10, "");
                                myHandler.sendMessage(msg);
                                ai_get_words(FinalData, id, new DoneCallback() {
                                    @Override
                                    public void ok(String msg) {
                                        tv_info.setText("单词解析完成，同时加入首页词表。");

                                        // 更新UI
                                        Message message = myHandler.obtainMessage(10, "");
                                        myHandler.sendMessage(message);

                                        Gson gson = new Gson();
                                        JsonArray datas;
                                        try {
                                            // A reply that is not a valid JSON array shows a
                                            // failure message, and nothing is added to the word
                                            // list.
                                            datas = gson.fromJson(msg, JsonArray.class);
                                        } catch (JsonParseException e) {
                                            tv_info.setText("单词解析失败，请稍候再试。");
                                            return;
                                        }
                                        ReaderActivity.getDB()
                                                .saveOcrWords(datas, checkBox_add.isChecked());
                                        VocabularySetup.with().autoSetupForAiWordsByhand();
                                    }

                                    @Override
                                    public void cancel() {
                                        // The record keeps its OCR text without parsed words,
                                        // which leads the add-words button to request parsing
                                        // again later.
                                        tv_info.setText("单词解析失败，加入首页词表时会再次尝试。");
                                    }
                                });
                            }

                            @Override
                            public void cancel() {

                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
            tv_info.setText("文字识别失败，请重试。");
        }

        // 删除临时图片
        try {
            File tmp_image = new File(tempfilePath);
            if (tmp_image.exists()) tmp_image.delete();
        } catch (Exception e2) {
            throw new RuntimeException(e2);
        }
    }

    /**
     * Posts the OCR text with the configured level name, the user's uid and hash and a fixed code.
     * A reply with r "success" carries a JSON string in "response"; an "error" key there cancels,
     * otherwise choices[0].message.content is reduced to the word JSON, saved against the record
     * id, and passed to the callback.
     */
    private void ai_get_words(String words_ocr, String id,
                              DoneCallback acallback) {
        RequestParams params = new RequestParams();
        String tmp_ai_level = AiSetup.with().getAiLevelName(0);

        params.addBodyParameter("ai_level", tmp_ai_level);
        params.addBodyParameter("text", words_ocr);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("hash", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "ybfhjh");

        HttpUtils httpUtils = new HttpUtils();
        // Allows 30 seconds to connect and 300 seconds between reads, which is longer than the
        // four-minute countdown shown to the user.
        httpUtils.configTimeout(30000);
        httpUtils.configSoTimeout(300000);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/ai/getwords",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // The countdown starts when the request starts; both onSuccess and
                        // onFailure cancel it.
                        isLoading = true;
                        startCountdown();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        isLoading = false;
                        if (countDownTimer != null) countDownTimer.cancel();

                        String rStr = responseInfo.result;

                        try {
                            JSONObject rContent = new JSONObject(rStr);
                            String r = rContent.getString("r");
                            if (r.equals("success")) {
                                JSONObject result =
                                        new JSONObject(rContent.getString("response"));

                                if (result.has("error")) {
                                    if (acallback != null) acallback.cancel();
                                    return;
                                }

                                String rdata = result.getJSONArray("choices")
                                        .getJSONObject(0)
                                        .getJSONObject("message")
                                        .getString("content");
                                // Newlines are removed first because "." in the pattern does not
                                // match line breaks, so a fenced block spread over several lines
                                // would otherwise not match.
                                rdata = rdata.replace("\n", "");

                                Pattern pattern =
                                        Pattern.compile("```json(.*?)```");
                                String jsonString;
                                Matcher matcher = pattern.matcher(rdata);
                                // For content "```json[{...}]```" the group is "[{...}]"; without
                                // a fenced block, everything from the step-notes marker to the end
                                // is dropped and the rest is taken as the JSON.
                                if (matcher.find()) {
                                    jsonString = matcher.group(1);
                                } else {
                                    jsonString = rdata.replaceAll("<步骤说明>.*$", "");
                                }

                                ReaderActivity.getDB().saveAiParserWordsData(jsonString, id);
                                if (acallback != null) acallback.ok(jsonString);

                            } else if (r.equals("access error")) {  // 如果是需要付费
                                try {
                                    DataItem addItem = new DataItem();
                                    addItem.type = 30;
                                    addItem.x_id = 3;
                                    addItem.page_id = 0;
                                    contentAIView.toBuy(addItem.getMap());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                if (acallback != null) acallback.cancel();

                            } else {
                                if (acallback != null) acallback.cancel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (acallback != null) acallback.cancel();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (acallback != null) acallback.cancel();
                        isLoading = false;
                        if (countDownTimer != null) countDownTimer.cancel();
                    }
                });
    }

    /**
     * Shows the remaining time once a second as mm:ss. For example, 125000 ms gives (125000 %
     * 3600000) / 60000 = 2 minutes and (125000 % 60000) / 1000 = 5 seconds, shown as "02:05". Each
     * call creates a new timer and overwrites the field, and onFinish leaves the last text in
     * place.
     */
    private void startCountdown() {
        countDownTimer = new CountDownTimer(timeRemaining, 1000) {
            public void onTick(long millisUntilFinished) {
                long minutes = (millisUntilFinished % 3600000) / 60000;
                long seconds = (millisUntilFinished % 60000) / 1000;

                // 使用一个计数器TextView来显示剩余时间
                String timeLeftFormatted = String.format(Locale.getDefault(),
                        "%02d:%02d",
                        minutes,
                        seconds);
                tv_info.setText("单词解析，此操作较耗时，请稍候，" + timeLeftFormatted);
            }

            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    /**
     * Returns a new file in the default temporary directory. Inputs up to 3,145,728 bytes are
     * copied byte for byte. Larger ones are decoded at a reduced size chosen for an 800x800 target
     * and written as JPEG, starting at quality 100.
     */
    private File compressImage(String path) throws IOException {
        File inputFile = new File(path);
        File outputFile = File.createTempFile("compressed_image", ".jpg");

        if (inputFile.length() <= 3 * 1024 * 1024) {  // 图片不超过3MB时直接复制，否则压缩
            copyFile(inputFile, outputFile);
            return outputFile;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight without
        // loading pixels, which is what calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, 800, 800);
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        FileOutputStream out = new FileOutputStream(outputFile);

        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);

        // Each pass closes and reopens the stream, which truncates the file before rewriting it
        // with quality five points lower. From 100 that is at most 20 more passes, and the last
        // one writes at quality 0.
        while (outputFile.length() > 3 * 1024 * 1024 && quality > 0) {
            out.flush();
            out.close();
            out = new FileOutputStream(outputFile);
            quality -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }

        out.flush();
        out.close();
        bitmap.recycle();

        return outputFile;
    }

    /**
     * Copies through a 1 KB buffer until read returns no more bytes; try-with-resources closes
     * both streams even if a read or write throws.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        try (FileInputStream fis = new FileInputStream(sourceFile); FileOutputStream fos = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
        }
    }

    /**
     * Returns the largest power of two at which half the image still covers the requested size in
     * both dimensions. For a 4000x3000 image and 800x800, the halves are 2000 and 1500: at 1 both
     * are at least 800, so it becomes 2; at 2, 1500/2 = 750 is below 800, so it stops and returns
     * 2, decoding about 2000x1500.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // 图片原始高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 计算采样大小
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth /
                    inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Adds check boxes and photo thumbnails to SimpleAdapter's text binding, and remembers checked
     * rows as a list of positions rather than row data.
     */
    public class ContentListSimpleAdapter extends SimpleAdapter {
        private List<Integer> mSelectedItemPosition = new ArrayList<>();
        private LayoutInflater mInflater;
        private int mResource;

        public ContentListSimpleAdapter(Context context,
                                        List<? extends Map<String, ?>> data,
                                        int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        /**
         * Line breaks are replaced longest pair first (CRLF, then LFCR, then LF, then CR), so each
         * pair becomes one break instead of two. For example, "a\r\nb" becomes "a<br />b" before
         * HTML rendering.
         */
        public void setViewText(TextView v, String text) {
            text = text.replace("\r\n", "<br />");
            text = text.replace("\n\r", "<br />");
            text = text.replace("\n", "<br />");
            text = text.replace("\r", "<br />");
            v.setText(Html.fromHtml(text));
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // Rows are reused when convertView is given, so every part of the row must be set
            // again here, including the image, the listeners and the check state.
            final HashMap<String, Object> map = (HashMap<String, Object>) getItem(position);
            LinearLayout itemView;
            View view1 = convertView;
            if (view1 == null) {
                view1 = itemView =
                        (LinearLayout) mInflater.inflate(mResource, null);
            } else {
                itemView = (LinearLayout) view1;
            }

            // 设置图片
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
            final String photo_path = String.valueOf(map.get("photo_path"));

            // Loads the local photo file scaled to fit the view, showing the placeholder while
            // loading or if the file cannot be read; the path doubles as the request tag.
            Picasso.get()
                    .load(new File(photo_path))
                    .tag(photo_path)
                    .placeholder(R.drawable.noimage)
                    .error(R.drawable.noimage)
                    .fit()
                    .centerInside()
                    .into(imageView);

            // Tapping the thumbnail opens the full photo with the row title, creating the dialog
            // once and reusing it.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (alertAiOpenPhoto == null) {
                        alertAiOpenPhoto = new AlertAiOpenPhoto(readerActivity);
                    }
                    alertAiOpenPhoto.show(String.valueOf(map.get("title")),
                            String.valueOf(map.get("photo_path")),
                            null);
                }
            });

            // 设置勾选状态
            CheckBox viewCheckBox =
                    (CheckBox) itemView.findViewById(R.id.checkBox);
            // The check state is restored from the stored positions because a recycled row may
            // still show the state of an earlier row.
            if (mSelectedItemPosition.contains(position)) {
                viewCheckBox.setChecked(true);
            } else {
                viewCheckBox.setChecked(false);
            }

            viewCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time onClick runs, the CheckBox has already toggled, so isChecked is
                    // the new state. Integer.valueOf makes remove take the object form, deleting
                    // the value rather than the element at that index.
                    if (viewCheckBox.isChecked()) {
                        viewCheckBox.setChecked(true);
                        mSelectedItemPosition.add(position);
                    } else {
                        viewCheckBox.setChecked(false);
                        mSelectedItemPosition.remove(Integer.valueOf(position));
                    }
                }
            });

            // Passing the prepared row lets SimpleAdapter bind title and subject into the same
            // view instead of inflating another one.
            return super.getView(position, itemView, parent);
        }

        /**
         * @return 返回所有勾选项目的位置
         */
        public List<Integer> getSelectItem() {
            // Returns the live list, so the caller sees later changes, including the clear done by
            // setUnSelect.
            return mSelectedItemPosition;
        }

        public void setSelectItem(Integer selectItem) {
            // Adds without checking, so the same position can be stored twice.
            mSelectedItemPosition.add(selectItem);
        }

        public void setUnSelectItem(Integer unSelectItem) {
            if (mSelectedItemPosition.contains(unSelectItem)) {
                // The Integer argument selects remove(Object), which removes one stored occurrence
                // of that position.
                mSelectedItemPosition.remove(unSelectItem);
            }
        }

        /**
         * Used before reloads and after deletions because stored positions would then point at
         * different rows.
         */
        public void setUnSelect() {
            mSelectedItemPosition.clear();
        }
    }
}
