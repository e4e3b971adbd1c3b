package com.galvifen.en;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvifen.reader.ReaderActivity;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The host's part of a start: Picasso's provider, then the manifest's launcher activity as the
 * system starts it, and the activity it goes on to.
 */
public class AppStart {
    private static android.app.Application lastApp;

    /**
     * Each test has an app of its own (Robolectric gives it a new data folder), so the first start
     * in a test is a new process: the app's shared objects of an earlier test are dropped.
     */
    private static void newProcess() {
        if (lastApp == RuntimeEnvironment.getApplication()) return;
        lastApp = RuntimeEnvironment.getApplication();
        String[][] singletons = {{"com.galvifen.reader.ReaderActivity", "DB"}, {"com.galvifen.reader.VocabularySetup", "instance"},
                {"com.galvifen.reader.AiSetup", "instance"}, {"com.galvifen.reward.GoldCoins", "instance"},
                {"com.galvifen.loader.AsyncVoicePlayer", "instance"}, {"com.galvifen.loader.AsyncImageLoader", "instance"},
                {"com.galvifen.loader.XunfeiTTS", "instance"}, {"com.galvifen.db.MainDBManager", "MDB"},
                {"com.galvifen.db.VariantsDBManager", "VDB"}, {"com.galvifen.im.IMClientManager", "instance"},
                {"com.galvifen.SpeechRecognizer.SpeechRecognizer", "instance"}};
        try {
            for (String[] f : singletons) {
                java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ActivityController<SplashScreenActivity> splash() {
        StubServer.start();
        newProcess();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.galvifen.en.com.squareup.picasso");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class.getName());
        return Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
    }

    /** The WeChat app's part: its answer to the authorisation request, as the SDK reads it. */
    public static void weChatAnswers(Activity from, String code) {
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        resp.code = code;
        resp.errCode = 0;
        Robolectric.buildActivity(com.galvifen.en.wxapi.WXEntryActivity.class, weChatIntent(new Intent(from, com.galvifen.en.wxapi.WXEntryActivity.class), resp)).setup();
    }

    /** The WeChat app's answer to a request, as its SDK reads it from an intent. */
    public static Intent weChatIntent(Intent to, com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        android.os.Bundle b = new android.os.Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int sdk = 0x28000000;
        return to.putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdk, "com.tencent.mm"));
    }

    /** Signs in through WeChat (the user of that openid on the server) from the home screen. */
    public static void signIn(ReaderActivity home, String openid) {
        weChatAnswers(home, openid);
        await(() -> !"0".equals(ReaderActivity.mUser.uid) && !ReaderActivity.mUser.uid.isEmpty(), 100, 100);
    }

    /** The first-run level: the junior-school table, downloaded. */
    public static void firstLevel(ReaderActivity home) {
        android.widget.ListView levels = home.findViewById(R.id.setting_2_list);
        levels.performItemClick(levels.getChildAt(0), 0, 0);
        home.findViewById(R.id.bt_close_setting).performClick();
        if (!await(() -> "vocabulary_zhk".equals(com.galvifen.reader.VocabularySetup.with().cur_vocabulary), 200, 300)) {
            throw new AssertionError("level not set");
        }
    }

    /** Starts the activity that the given one asked for. */
    public static ReaderActivity next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        ReaderActivity a = Robolectric.buildActivity(ReaderActivity.class, next).setup().get();
        idle();
        return a;
    }

    /** Agrees to the privacy terms on a first start and returns the home screen. */
    public static ReaderActivity home() {
        SplashScreenActivity s = splash().get();
        View ok = s.findViewById(R.id.protest_bt_ok);
        if (ok != null) ok.performClick();
        return next(s);
    }

    /**
     * Lets the app run for a moment, as a user waits after a tap: its frames (SettlingUser) and
     * timers come as the clock moves on.
     */
    public static void idle() {
        run(1000);
    }

    /** The clock moves on by ms, a frame (16 ms) at a time, as a device's display asks for frames. */
    private static void run(long ms) {
        for (long t = 0; t < ms; t += 16) ShadowLooper.idleMainLooper(Math.min(16, ms - t), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /**
     * Lets the app run until cond holds: the clock moves on by step ms at a time (the app's
     * timers), and real time passes for its network threads.
     */
    public static boolean await(java.util.function.BooleanSupplier cond, long step, int steps) {
        for (int i = 0; i < steps; i++) {
            if (cond.getAsBoolean()) return true;
            run(step);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return cond.getAsBoolean();
    }

    /** The camera's part: a photo of printed words at the path the app asked for, then the result. */
    public static void cameraTakesThePhoto(Activity from) throws java.io.IOException {
        Intent camera = shadowOf(from).getNextStartedActivityForResult().intent;
        java.io.File photo = new java.io.File(camera.getStringExtra(com.baidu.ocr.ui.camera.CameraActivity.KEY_OUTPUT_FILE_PATH));
        java.nio.file.Files.copy(AppStart.class.getResourceAsStream("/ocr/words.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(from).receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    /** The first column of the first row that the app's database gives for sql, or null. */
    public static String value(String sql, String... args) {
        android.database.Cursor c = com.galvifen.reader.ReaderActivity.getDB().query(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** What the app's voice player (AsyncVoicePlayer) was last given to play, or null. */
    public static org.robolectric.shadows.util.DataSource playing(Activity a) {
        try {
            java.lang.reflect.Field f = com.galvifen.loader.AsyncVoicePlayer.class.getDeclaredField("mediaPlayer");
            f.setAccessible(true);
            Object player = f.get(com.galvifen.loader.AsyncVoicePlayer.with(a));
            return player == null ? null : shadowOf((android.media.MediaPlayer) player).getDataSource();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The system's part of binding a service: the service is made ready, and its binder is what
     * the app's connection gets when the app binds it.
     */
    public static <S extends android.app.Service> S serviceReady(Class<S> service) {
        S s = Robolectric.buildService(service).create().get();
        try {
            for (Class<?> inner : service.getDeclaredClasses()) {
                if (android.os.Binder.class.isAssignableFrom(inner)) {
                    java.lang.reflect.Constructor<?> make = inner.getDeclaredConstructor(service);
                    make.setAccessible(true);
                    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                            new android.content.ComponentName(RuntimeEnvironment.getApplication(), service), (android.os.IBinder) make.newInstance(s));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    /** Then the service is bound with the intent the app sent. */
    public static void bound(Activity from, android.app.Service service) {
        service.onBind(shadowOf(from).getNextStartedService());
        idle();
    }

    /** What the stand-in answers to a form POST (or a GET without a form). */
    public static String fetch(String url, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            if (form != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another user's app sending a voice message or a dubbing (chat/upload, multipart). */
    public static String upload(java.util.Map<String, String> form, byte[] mp3) {
        try {
            String b = "----test" + System.nanoTime();
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://www.app-server.example/chat/upload").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (java.util.Map.Entry<String, String> f : form.entrySet()) {
                out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"\r\n\r\n" + f.getValue() + "\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"v.mp3\"\r\n\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            out.write(mp3);
            out.write(("\r\n--" + b + "--\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            c.getOutputStream().write(out.toByteArray());
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's microphone: it hears the sentence spoken (espeak-ng, 16 kHz mono), then silence. */
    public static void microphoneHears(String sentence) throws java.io.IOException {
        Process say = new ProcessBuilder("espeak-ng", "-v", "en-us+f3", "-s", "130", "--stdout", sentence).start();
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.wrap(say.getInputStream().readAllBytes()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int rate = wav.getInt(24);
        java.nio.ByteBuffer pcm = java.nio.ByteBuffer.allocate((int) ((long) (wav.limit() - 44) * 16000 / rate) & ~1).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) pcm.putShort(wav.getShort(44 + (int) ((long) pcm.position() / 2 * rate / 16000) * 2));
        pcm.flip();
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, pcm.remaining());
                pcm.get(data, offset, n);
                java.util.Arrays.fill(data, offset + n, offset + size, (byte) 0);
                return size;
            }
        });
    }

    /** An item of a list of the stand-in, as the app reads it. */
    public static java.util.HashMap<String, Object> listed(String url, String form, String xid) {
        try {
            org.json.JSONArray data = new org.json.JSONObject(fetch(url, form)).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                if (xid.equals(data.getJSONObject(i).getString("x_id"))) return com.galvifen.reader.DataItem.getMap(data.getJSONObject(i));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no item " + xid);
    }

    /** The view of the given class that holds v. */
    public static <T> T holder(View v, Class<T> c) {
        while (!c.isInstance(v)) v = (View) v.getParent();
        return c.cast(v);
    }

    /** How many views of the given class are shown under v. */
    public static int shown(View v, Class<?> c) {
        if (v.getVisibility() != View.VISIBLE) return 0;
        if (c.isInstance(v)) return 1;
        int n = 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += shown(((ViewGroup) v).getChildAt(i), c);
        }
        return n;
    }

    public static String dump(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, "", sb);
        return sb.toString();
    }

    private static void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                sb.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", sb);
        }
    }
}
