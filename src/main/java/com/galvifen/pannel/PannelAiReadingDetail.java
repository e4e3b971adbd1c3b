/*
 * Shows an AI-generated reading page in a WebView and runs its page features: translation toggles,
 * word taps, paragraph voice, per-paragraph images and a whole-page video. showData loads the page
 * row into curPageData and builds HTML from it. Once the page finishes loading, init_show_image
 * shows stored media and resumes unfinished server tasks. Page buttons call the JavaScript bridge,
 * which posts work onto mHandler. Image and video generation post a task to the server, store its
 * id, then poll it through query_image or query_video; finished videos are downloaded to a cache
 * file named after the page, and every page update goes through MyHandler message codes that call
 * page script functions.
 */
package com.galvifen.pannel;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvifen.content.ContentAIView;
import com.galvifen.db.DBHelper;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.loader.XunfeiTTS;
import com.galvifen.reader.AiSetup;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.HighLightFenjiDataTask;
import com.galvifen.reader.ProcessCallback;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.ScrollX5WebView;
import com.galvifen.reader.Util;
import com.galvifen.service.AiReaderService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel inflates its layout lazily, so webView and curPageData exist only after the first
 * showData call. Any method that reads them needs that call to have happened first.
 */
public class PannelAiReadingDetail extends PannelBase {

    /**
     * type is the log type passed to insertLogRead each time a page is shown.
     */
    int type = 30, x_id = 1;
    private ScrollX5WebView webView;
    private boolean isInit = false;
    /**
     * Set to true in the onStart of an image or video generation request and cleared when its
     * response arrives. While it is true, highlight, gen_image and gen_video return without doing
     * anything.
     */
    private boolean isLoading = false;
    private ContentAIView contentAIView;
    /**
     * Holds the row of the page on screen. Async callbacks compare their page_id with this map and
     * drop results that arrive after the reader has moved to another page.
     */
    private HashMap<String, Object> curPageData;
    /**
     * Runs from 1 to 5: it is reset after the fifth tap and again whenever a new page is shown.
     */
    private int play_word_count = 0;//已点读单词计数
    /**
     * Task ids that have a status query in flight, shared by image and video queries. query_image
     * and query_video add an id under the list's lock and remove it when the response arrives, so
     * one task is never polled twice at once.
     */
    private List<String> queryTaskList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Task ids whose video download is running. download_video adds an id under the list's lock,
     * and both download callbacks remove it.
     */
    private List<String> downloadTaskList = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Created with the no-argument Handler constructor during construction, so it uses the
     * constructing thread's looper. Background threads and bridge calls post here to touch the
     * WebView.
     */
    private Handler mHandler = new MyHandler(this);

    public PannelAiReadingDetail(ContentAIView contentAIView, ReaderActivity readerActivity) {
        super(readerActivity);
        this.contentAIView = contentAIView;
    }

    public PannelAiReadingDetail(ReaderActivity readerActivity) {
        super(readerActivity);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Inflates the panel layout into this view, configures the WebView and creates the empty page
     * map. showData calls it once, guarded by isInit.
     */
    private void initView() {
        inflate(readerActivity, R.layout.pannel_ai_reading_detail, this);

        webView = findViewById(R.id.webView);
        webViewSetup();
        curPageData = new HashMap<>();
    }

    private void webViewSetup() {
        webView.getSettings().setJavaScriptEnabled(true);//设置运行JS
        // Page scripts reach the inner GalvifenJavaScriptInterface under the name I3UEUD. That is
        // how the generated buttons call playWord, gen_image, gen_video and the voice methods.
        webView.addJavascriptInterface(new GalvifenJavaScriptInterface(), "I3UEUD");//添加JS监听 这样html就能调用客户端

        WebSettings ws = webView.getSettings();
        ws.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        ws.setLoadWithOverviewMode(true);//和setUseWideViewPort(true)一起解决网页自适应问题

        ws.setMediaPlaybackRequiresUserGesture(false);//允许媒体自动播放
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);	//开启DOM storage，开启DB storage

        ws.setBuiltInZoomControls(true);//允许手势缩放
        ws.setDisplayZoomControls(false);//不显示缩放按钮
        ws.setMixedContentMode(ws.MIXED_CONTENT_ALWAYS_ALLOW);//加载http
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    readerActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Media is restored only after the page finishes loading, because MyHandler calls
                // page functions such as show_image and show_video, which must already exist.
                super.onPageFinished(view, url);
                //页面加载完成后显示已有的图像和视频
                init_show_image();
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }
        });

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Load progress from 0 to 100 goes to the owning view's progress bar.
                contentAIView.showProgressBar(newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);

        webView.setOnScrollChangeListener(new ScrollX5WebView.OnScrollChangeListener() {//滚动监听
            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {

            }
        });

        webView.setOnGetCustomSelectedText(new ScrollX5WebView.OnGetCustomSelectedText() {//用户选中文字回调
            @Override
            public void getExplain() {
                // The explain action on a selection runs script that reads the selected text and
                // hands it back through the bridge.
                getCustomSelectedData();
            }

            @Override
            public void baiduFanyi() {

            }
        });
    }

    /**
     * Shows one page. It initializes once, resets the tap counter, reads the full row through
     * getAiReadingContent and merges it into curPageData with putAll. It then builds and loads the
     * HTML, logs the read and optionally starts highlighting. putAll only adds or overwrites, so
     * keys from an earlier page that the new row lacks stay in the map.
     */
    public void showData(HashMap<String, Object> map) {
        if (!isInit) {
            initView();
            isInit = true;
        }
        play_word_count = 0;
        HashMap<String, Object> p_map = ReaderActivity.getDB().getAiReadingContent(map);
        curPageData.putAll(p_map);
        String title = String.valueOf(p_map.get("title"));
        String content = String.valueOf(p_map.get("content"));
        // genHtml reads curPageData, so it has to come after the putAll above. The last argument
        // is passed as the string "14".
        String html = Util.genAiReadingLocalHtml(title, genHtml(), "14");
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        // Records the read under log type 30, with the page id and the whole page map.
        ReaderActivity.getDB().insertLogRead(String.valueOf(type), String.valueOf(p_map.get("page_id")), "", curPageData);
        // Runs only when the owning view's highlight toggle is on and there is body text. Title
        // and content, joined by a space, are analysed on the AsyncTask thread pool.
        if (contentAIView.highLightChecked() && !TextUtils.isEmpty(content)) {
            HighLightFenjiDataTask task = new HighLightFenjiDataTask(readerActivity, title + " " + content, new DoneCallback() {
                @Override
                public void ok(String r) {
                    // A result starting with "OK/" clears isLoading and keeps the toggle checked.
                    // Any other result string goes as message 90 to the page's highlightWord.
                    if (r.startsWith("OK/")) {
                        isLoading = false;
                        contentAIView.setHighLightChecked(true);
                    } else {
                        Message msg = mHandler.obtainMessage(90, r);
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void cancel() {

                }
            });
            task.setHighlightFenjiVocabulary(false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the body markup from curPageData. It contains a title block with hidden translation,
     * a hidden video container and title buttons, then one block per paragraph, then a notice that
     * the content is AI-generated. Title and paragraph text are HTML-escaped, and the class names
     * are what page script looks up to wire buttons and show media.
     */
    private String genHtml() {
        String title = TextUtils.htmlEncode(String.valueOf(curPageData.get("title")));
        String title_translation = TextUtils.htmlEncode(String.valueOf(curPageData.get("title_translation")));
        String content = String.valueOf(curPageData.get("content"));
        String translation = String.valueOf(curPageData.get("translation"));

        String html = "";
        // The stored value must be the String "1" for the title to be struck through, because
        // equals is called on the literal "1".
        if ("1".equals(curPageData.get("state"))) {
            html += "<div class=\"title\"><div class=\"en\" style=\"text-decoration: line-through;\">" + title + "</div>";
        } else {
            html += "<div class=\"title\"><div class=\"en\">" + title + "</div>";
        }
        html += "<div class=\"zh\" style=\"display:none;\">" + title_translation + "</div>";
        html += "<div class=\"video-container\" style=\"display:none;\"><video id=\"myVideo\" controls autoplay></video></div>";
        html += "<div class=\"button\"><img class=\"show-pause\" style=\"display:none;\" src=\"file:///android_asset/orange-dot.png\"/>" +
                "<img class=\"show-progressBar\" style=\"display:none;\" src=\"file:///android_asset/loading.gif\"/>" +
                "<a class=\"gen-video\" href=\"javascript:;\">视频</a>" +
                "<a class=\"show-zh\" href=\"javascript:;\">译文</a></div>";
        html += "</div>";

        // Paragraph blocks are emitted only when content and translation split into the same
        // number of newline-separated parts. Three English and three translated parts give three
        // blocks; three and two give none, leaving only the title and the notice. split drops
        // trailing empty parts, so a final newline does not count.
        String[] paragraphs = content.split("\n");
        String[] zh_paragraphs = translation.split("\n");
        if (paragraphs.length == zh_paragraphs.length) {
            for (int i = 0; i < paragraphs.length; i++) {
                html += "<div class=\"paragraph\">";
                html += "<div class=\"button\"><span class=\"show-info\" style=\"display:none;\" ></span>" +
                        "<img class=\"show-pause\" style=\"display:none;\" src=\"file:///android_asset/orange-dot.png\"/>" +
                        "<img class=\"show-progressBar\" style=\"display:none;\" src=\"file:///android_asset/loading.gif\"/>" +
                        "<a class=\"delete-voice\" href=\"javascript:;\">删除音频</a>" +
                        "<a class=\"play-voice\" href=\"javascript:;\">语音</a>" +
                        "<a class=\"gen-image\" href=\"javascript:;\">画像</a>" +
                        "<a class=\"show-zh\" href=\"javascript:;\">译文</a></div>";
                // Each paragraph begins with a hidden image with an empty src, which show_image
                // fills by paragraph index.
                html += "<img class=\"image\" style=\"display:none;\" src=\"\"/>";
                html += "<div class=\"en\">" + TextUtils.htmlEncode(paragraphs[i]) + "</div>";
                html += "<div class=\"zh\" style=\"display:none;\">" + TextUtils.htmlEncode(zh_paragraphs[i]) + "</div>";
                html += "</div>";
            }
        }
        html += "<div>内容由 AI 生成，请仔细甄别</div>";
        return html;
    }

    public HashMap<String, Object> curData() {
        // Returns the live map, not a copy. Writes by callers change what every page_id check in
        // the async callbacks compares against.
        return curPageData;
    }

    private void getCustomSelectedData() {
        // Runs a page function that reads window.getSelection() and passes the text to the
        // bridge's getText.
        webView.evaluateJavascript("javascript:(function insertBreakAtPoint() {" +
                "var selection = window.getSelection();" +
                "var text = selection.toString();" +
                "window.I3UEUD.getText( text);" +
                "})()", null);
    }

    /**
     * Toggles word highlighting and does nothing while a generation request is loading. When
     * checked, it reruns the same analysis as showData on the current title and content. When
     * unchecked, message 100 makes the page call unHighlightWord.
     */
    public void highlight(boolean isChecked) {
        if (isLoading) return;
        if (isChecked) {
            String title = String.valueOf(curPageData.get("title"));
            String content = String.valueOf(curPageData.get("content"));
            if (!TextUtils.isEmpty(content)) {
                HighLightFenjiDataTask task = new HighLightFenjiDataTask(readerActivity, title + " " + content, new DoneCallback() {
                    @Override
                    public void ok(String r) {
                        if (r.startsWith("OK/")) {
                            isLoading = false;
                            contentAIView.setHighLightChecked(true);
                        } else {
                            Message msg = mHandler.obtainMessage(90, r);
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                task.setHighlightFenjiVocabulary(false);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            Message msg = mHandler.obtainMessage(100, "");
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Restores saved media for the current page and resumes unfinished tasks. The first pass over
     * the stored rows sends what is already available to the page. The second pass deletes tasks
     * older than a day and schedules status queries for the rest.
     */
    private void init_show_image() {
        // A snapshot taken on the calling thread, so the database query sees the page that just
        // loaded even if curPageData changes while the executor runs.
        final HashMap<String, Object> pageData = new HashMap<>(curPageData);
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the shared executor because it reads the database. With no rows there is
                // nothing to show or resume.
                List<HashMap<String, Object>> taskList = ReaderActivity.getDB().getAiImageList(pageData);
                if (taskList.isEmpty()) return;
                // Each display message is delayed 200 ms more than the last one. With three images
                // they reach the page at 0, 200 and 400 ms.
                long delay_time = 0;
                try {
                    // "-2" matches no stored paragraph index, so the first row is never skipped as
                    // a repeat.
                    String pre_paragraph_idx = "-2";
                    for (HashMap<String, Object> p_map : taskList) {
                        String paragraph_index = String.valueOf(p_map.get("paragraph_index"));
                        // A paragraph index of "-1" marks the whole-page video row. download_video
                        // either finds the cached file or starts the download, and its callback
                        // sends message 21 once the file is on disk and the page is still current.
                        if ("-1".equals(paragraph_index)) {//整体视频
                            int download_ret = download_video(p_map, new DoneCallback() {
                                @Override
                                public void ok(String r) {
                                    String page_id = String.valueOf(p_map.get("page_id"));
                                    if (page_id.equals(curPageData.get("page_id"))) {
                                        try {
                                            String l_path = ai_local_video_path(page_id);
                                            JSONObject obj = new JSONObject();
                                            obj.put("page_id", page_id);
                                            obj.put("url", l_path);
                                            Message msg = mHandler.obtainMessage(21, obj);
                                            mHandler.sendMessage(msg);
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                            // Code 2 means the cached file is already on disk, so the video is
                            // shown right away. A download that was started reports through the
                            // callback above instead.
                            if (download_ret == 2) {
                                String page_id = String.valueOf(p_map.get("page_id"));
                                if (page_id.equals(curPageData.get("page_id"))) {
                                    String l_path = ai_local_video_path(page_id);
                                    JSONObject obj = new JSONObject();
                                    obj.put("page_id", page_id);
                                    obj.put("url", l_path);
                                    Message msg = mHandler.obtainMessage(21, obj);
                                    mHandler.sendMessageDelayed(msg, delay_time);
                                    delay_time += 200;
                                }

                            }
                        }
                        // pre_paragraph_idx is updated only when an image is sent. So of several
                        // adjacent rows with the same paragraph index, only the first one that has
                        // an image is displayed.
                        if (pre_paragraph_idx.equals(paragraph_index)) continue;
                        String image_url = String.valueOf(p_map.get("image_url"));
                        if (!TextUtils.isEmpty(image_url)) {
                            JSONObject obj = new JSONObject();
                            obj.put("index", paragraph_index);
                            obj.put("url", image_url);
                            Message msg = mHandler.obtainMessage(20, obj);
                            mHandler.sendMessageDelayed(msg, delay_time);
                            delay_time += 200;
                            pre_paragraph_idx = paragraph_index;
                        }
                    }


                    // idx counts the pending image queries so they can be spaced 10 seconds apart.
                    int idx = 0;
                    // Seconds since the epoch, compared with the row's timestamp, which is also in
                    // seconds.
                    Long now_time = System.currentTimeMillis() / 1000;
                    for (HashMap<String, Object> map : taskList) {
                        // The stored timestamp has to be numeric. Otherwise parseLong throws
                        // NumberFormatException, which this block does not catch.
                        Long task_timestamp = Long.parseLong(String.valueOf(map.get("timestamp")));
                        String task_id = String.valueOf(map.get("task_id"));
                        String image_url = String.valueOf(map.get("image_url"));
                        String video_url = String.valueOf(map.get("video_url"));
                        String paragraph_index = String.valueOf(map.get("paragraph_index"));
                        if ("-1".equals(paragraph_index)) {//视频
                            // A video row that has a task id but no URL is one the server has not
                            // finished yet.
                            if (!TextUtils.isEmpty(task_id) && TextUtils.isEmpty(video_url)) {
                                //集合保存任务 查询状态 下载完成 刷新显示视频
                                if (now_time > task_timestamp + 86400) {//超过一天，删除
                                    // 86400 seconds is one day: a task stamped 1000 is deleted
                                    // once the current time passes 87400.
                                    ReaderActivity.getDB().deleteAiImage(task_id);
                                } else {
                                    //查询任务状态
                                    if (!queryTaskList.contains(task_id)) {
                                        // Each pending video is queried once, 10 seconds from now.
                                        // query_video passes the result through download_video,
                                        // whose callback hands back the page id, which is why the
                                        // URL is built with ai_local_video_path(r).
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                query_video(map, new DoneCallback() {
                                                    @Override
                                                    public void ok(String r) {
                                                        if (map.get("page_id").equals(curPageData.get("page_id"))) {
                                                            try {
                                                                JSONObject obj = new JSONObject();
                                                                obj.put("index", String.valueOf(map.get("paragraph_index")));
                                                                obj.put("url", ai_local_video_path(r));
                                                                Message msg = mHandler.obtainMessage(21, obj);
                                                                mHandler.sendMessage(msg);
                                                            } catch (JSONException e) {
                                                                Message msg = mHandler.obtainMessage(52, "");
                                                                mHandler.sendMessage(msg);
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void cancel() {

                                                    }
                                                });
                                            }
                                        };
                                        mHandler.postDelayed(runnable,  10 * 1000);
                                    }
                                }
                            }
                            continue;
                        }

                        // Image rows that already have a URL, or that have no task id, need no
                        // query.
                        if (!TextUtils.isEmpty(image_url)) continue;
                        if (TextUtils.isEmpty(task_id)) continue;
                        if (now_time > task_timestamp + 86400) {//超过一天，删除
                            ReaderActivity.getDB().deleteAiImage(task_id);
                        } else {
                            //查询任务状态
                            idx++;
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    query_image(map, new DoneCallback() {
                                        @Override
                                        public void ok(String r) {
                                            if (map.get("page_id").equals(curPageData.get("page_id"))) {
                                                try {
                                                    JSONObject obj = new JSONObject();
                                                    obj.put("index", String.valueOf(map.get("paragraph_index")));
                                                    obj.put("url", r);
                                                    Message msg = mHandler.obtainMessage(20, obj);
                                                    mHandler.sendMessage(msg);
                                                } catch (JSONException e) {
                                                    Message msg = mHandler.obtainMessage(32, String.valueOf(map.get("paragraph_index")));
                                                    mHandler.sendMessage(msg);
                                                }
                                            }
                                        }

                                        @Override
                                        public void cancel() {

                                        }
                                    });
                                }
                            };
                            // The first pending image is queried after 10 s, the second after 20
                            // s, the third after 30 s, and so on.
                            mHandler.postDelayed(runnable, idx * 10 * 1000);
                        }
                    }

                } catch (JSONException e) {
                    // A JSONException from building the display messages is rethrown unchecked on
                    // the executor thread.
                    throw new RuntimeException(e);
                }
            }
        });


    }

    /**
     * Polls a freshly created image task on an executor thread that runs its own Looper. It checks
     * at 20, 40, 60, 80 and 100 seconds (20 000 + k·10 000 ms for k = 0, 2, 4, 6, 8). Each check
     * re-reads the row and skips the query once an image URL is stored.
     */
    public void mult_query_image(String task_id, DoneCallback doneCallback) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // prepare and loop give this pool thread a message queue so postDelayed can be
                // used. The thread stays busy until the quit runnable runs, 100 s later.
                Looper.prepare();
                Handler handler = new Handler();
                int wait_time = 10 * 1000;
                for (int k = 0; k < 10; k += 2) {
                    //间隔20秒查询
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, Object> map = ReaderActivity.getDB().getAiImage(task_id);
                            if (map.isEmpty()) return;
                            String image_url = String.valueOf(map.get("image_url"));
                            if (!TextUtils.isEmpty(image_url)) return;
                            query_image(map, doneCallback);

                        }
                    }, 2 * wait_time + k * wait_time);
                }
                // The quit is posted after the last check with the same 100 s delay, so it runs
                // after that check has sent its query.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, 2 * wait_time + 8 * wait_time);
                Looper.loop();
            }
        });

    }

    /**
     * Asks the server for the status of one image task. On "success" it stores the URL through
     * saveAiImage and calls doneCallback.ok with that URL; any other value of r ends without a
     * message. A parse error or network failure shows the paragraph's dot (message 32). The id
     * leaves queryTaskList on every response, so a later poll can query again.
     */
    public void query_image(HashMap<String, Object> paragraph_image_map, DoneCallback doneCallback) {
        String task_id = String.valueOf(paragraph_image_map.get("task_id"));
        // The check and the add happen under one lock, so two threads cannot both start a query
        // for the same id.
        synchronized (queryTaskList) {
            if (queryTaskList.contains(task_id)) return;
            queryTaskList.add(task_id);
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("ai_level", AiSetup.with().getAiLevelName(0));
        params.addBodyParameter("task_id", task_id);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("hash", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "ybfhjh");
        HttpUtils http = new HttpUtils();
        http.configTimeout(30 * 1000);
        http.configSoTimeout(5 * 60 * 1000);

        http.send(HttpRequest.HttpMethod.POST,
                "https://www.aireader.example/ai/queryimage",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        // Shows the paragraph's spinner. The index object is written into the
                        // script call exactly as it comes from the map.
                        Message msg = mHandler.obtainMessage(30, paragraph_image_map.get("paragraph_index"));
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        queryTaskList.remove(task_id);
                        String string = responseInfo.result;
                        try {
                            JSONObject r_json = new JSONObject(string);
                            String r = r_json.getString("r");
                            if (r.equals("success")) {
                                String image_url = r_json.getString("image_url");
                                ReaderActivity.getDB().saveAiImage(paragraph_image_map, image_url);
                                if (doneCallback != null) {
                                    doneCallback.ok(image_url);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = mHandler.obtainMessage(32, paragraph_image_map.get("paragraph_index"));
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Message msg2 = mHandler.obtainMessage(32, paragraph_image_map.get("paragraph_index"));
                        mHandler.sendMessage(msg2);
                        queryTaskList.remove(task_id);
                    }
                });
    }

    /**
     * Handles the page's video button. If getAiImage2 finds a video row for the page, that row is
     * reused and no new task is requested. Otherwise a new video task is posted with the page
     * content and then polled with mult_query_video.
     */
    private void genVideo(HashMap<String, Object> map){
        HashMap<String, Object> p_map = ReaderActivity.getDB().getAiImage2(map);
        if (!p_map.isEmpty()) {
            int download_ret = download_video(p_map, new DoneCallback() {
                @Override
                public void ok(String r) {
                    String page_id = String.valueOf(p_map.get("page_id"));
                    if (page_id.equals(curPageData.get("page_id"))) {
                        try {
                            String l_path = ai_local_video_path(page_id);
                            JSONObject obj = new JSONObject();
                            obj.put("page_id", page_id);
                            obj.put("url", l_path);
                            Message msg = mHandler.obtainMessage(21, obj);
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }

                @Override
                public void cancel() {

                }
            });
            // Code 2 shows the cached file now. Code 3 means the server has not supplied a URL
            // yet, so a status query runs unless one is already in flight. Codes 1, 4 and 5 need
            // nothing more here.
            if (download_ret == 2) {
                String page_id = String.valueOf(p_map.get("page_id"));
                if (page_id.equals(curPageData.get("page_id"))) {
                    try {
                        String l_path = ai_local_video_path(page_id);
                        JSONObject obj = new JSONObject();
                        obj.put("page_id", page_id);
                        obj.put("url", l_path);
                        Message msg = mHandler.obtainMessage(21, obj);
                        mHandler.sendMessage(msg);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

            } else if (download_ret == 3) {
                String task_id = String.valueOf(p_map.get("task_id"));
                //查询任务状态
                if (!queryTaskList.contains(task_id)) {
                    query_video(p_map, new DoneCallback() {
                        @Override
                        public void ok(String r) {
                            if (p_map.get("page_id").equals(curPageData.get("page_id"))) {
                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put("index", String.valueOf(p_map.get("paragraph_index")));
                                    obj.put("url", ai_local_video_path(r));
                                    Message msg = mHandler.obtainMessage(21, obj);
                                    mHandler.sendMessage(msg);
                                } catch (JSONException e) {
                                    Message msg = mHandler.obtainMessage(52, "");
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("ai_level", AiSetup.with().getAiLevelName(0));
        params.addBodyParameter("reading_type", AiSetup.with().getReadingTypeName(0));
        params.addBodyParameter("content", String.valueOf(map.get("content")));
        params.addBodyParameter("image_style", AiSetup.with().getImageStyleName(0));
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("hash", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "ybfhjh");
        HttpUtils http = new HttpUtils();
        http.configTimeout(30 * 1000);
        http.configSoTimeout(5 * 60 * 1000);

        http.send(HttpRequest.HttpMethod.POST,
                "https://www.aireader.example/ai/videotask",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        // isLoading blocks further generation requests from the page until this
                        // response arrives.
                        isLoading = true;
                        Message msg = mHandler.obtainMessage(50, "");
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        isLoading = false;
                        String string = responseInfo.result;
                        try {
                            JSONObject r_json = new JSONObject(string);
                            String r = r_json.getString("r");
                            if (r.equals("success")) {
                                String task_id = r_json.getString("task_id");
                                if (TextUtils.isEmpty(task_id)) {
                                    Message msg = mHandler.obtainMessage(51, "");
                                    mHandler.sendMessage(msg);
                                    return;
                                }
                                String image_style = r_json.getString("image_style");
                                // The style returned by the server is kept in curPageData and
                                // saved for the page.
                                curPageData.put("image_style", image_style);
                                ReaderActivity.getDB().saveReadingAiImageStyle(map, image_style);
                                // Paragraph index -1 stores the task as the whole-page video,
                                // which init_show_image later recognises by "-1".
                                ReaderActivity.getDB().saveAiImageTask(map, -1, task_id);
                                // download_video's callback passes the page id, which is turned
                                // into the local file URL.
                                mult_query_video(task_id, new DoneCallback() {
                                    @Override
                                    public void ok(String r) {
                                        HashMap<String, Object> image_map = ReaderActivity.getDB().getAiImage(task_id);
                                        if (image_map.isEmpty()) return;
                                        if (image_map.get("page_id").equals(curPageData.get("page_id"))) {
                                            try {
                                                JSONObject obj = new JSONObject();
                                                obj.put("index", String.valueOf(image_map.get("paragraph_index")));
                                                obj.put("url", ai_local_video_path(r));
                                                Message msg = mHandler.obtainMessage(21, obj);
                                                mHandler.sendMessage(msg);
                                            } catch (JSONException e) {
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            } else if (r.equals("access error")) {
                                // On "access error", an item with type 30, x_id 1 and page_id 0 is
                                // handed to contentAIView.toBuy, then the video spinner is hidden.
                                DataItem dataItem = new DataItem();
                                dataItem.type = 30;
                                dataItem.x_id = 1;
                                dataItem.page_id = 0;
                                contentAIView.toBuy(dataItem.getMap());
                                Message msg = mHandler.obtainMessage(51, "");
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = mHandler.obtainMessage(51, "");
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = mHandler.obtainMessage(51, "");
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Message msg2 = mHandler.obtainMessage(51, "");
                        mHandler.sendMessage(msg2);
                        isLoading = false;
                    }
                });
    }

    /**
     * Polls a freshly created video task four times, at 3, 5, 7 and 9 minutes (120 000 + k·60 000
     * ms for k = 1, 3, 5, 7). Each check skips the query once the row has a video URL. The loop
     * then quits at 9 minutes.
     */
    public void mult_query_video(String task_id, DoneCallback doneCallback) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Handler handler = new Handler();
                int wait_time = 60 * 1000;
                for (int k = 1; k < 8; k += 2) {
                    //间隔120秒查询
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, Object> map = ReaderActivity.getDB().getAiImage(task_id);
                            if (map.isEmpty()) return;
                            String video_url = String.valueOf(map.get("video_url"));
                            if (!TextUtils.isEmpty(video_url)) return;
                            query_video(map, doneCallback);

                        }
                    }, 2 * wait_time + k * wait_time);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myLooper().quit();
                    }
                }, 2 * wait_time + 7 * wait_time);
                Looper.loop();
            }
        });

    }

    /**
     * Asks the server for a video task's status. On success it saves the URL into the map and the
     * database, then downloads the file. So doneCallback fires only once the file is on disk, and
     * it receives the page id rather than the URL. A non-success reply, a parse error or a failure
     * shows the video dot (message 52).
     */
    private void query_video(HashMap<String, Object> video_map, DoneCallback doneCallback) {
        String task_id = String.valueOf(video_map.get("task_id"));
        synchronized (queryTaskList) {
            if (queryTaskList.contains(task_id)) return;
            queryTaskList.add(task_id);
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("ai_level", AiSetup.with().getAiLevelName(0));
        params.addBodyParameter("task_id", task_id);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("hash", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "ybfhjh");
        HttpUtils http = new HttpUtils();
        http.configTimeout(30 * 1000);
        http.configSoTimeout(5 * 60 * 1000);

        http.send(HttpRequest.HttpMethod.POST,
                "https://www.aireader.example/ai/queryvideo",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        Message msg = mHandler.obtainMessage(50, "");
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        queryTaskList.remove(task_id);
                        String string = responseInfo.result;
                        try {
                            JSONObject r_json = new JSONObject(string);
                            String r = r_json.getString("r");
                            if (r.equals("success")) {
                                String video_url = r_json.getString("video_url");
                                video_map.put("video_url", video_url);
                                ReaderActivity.getDB().saveAiVideo(video_map, video_url);
                                download_video(video_map, doneCallback);

                            } else {
                                Message msg = mHandler.obtainMessage(52, "");
                                mHandler.sendMessage(msg);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = mHandler.obtainMessage(52, "");
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Message msg2 = mHandler.obtainMessage(52, "");
                        mHandler.sendMessage(msg2);
                        queryTaskList.remove(task_id);
                    }
                });
    }

    /**
     * Downloads a task's video into the cache and returns a code: 1 download already running, 2
     * file already cached, 3 no URL yet, 4 row older than a day (deleted), 5 download started. The
     * cached-file check comes before the expiry check, so a cached video is still shown for an
     * expired row.
     */
    private int download_video(HashMap<String, Object> map, DoneCallback doneCallback) {
        String task_id = String.valueOf(map.get("task_id"));
        // A quick check without the lock. It is repeated under the lock before the id is claimed.
        if (downloadTaskList.contains(task_id)) return 1;

        String page_id = String.valueOf(map.get("page_id"));
        // The file is named after the row's page_id. For example, page 12
        // is saved as 12.aim in the video cache, and ai_local_video_path must build the same name.
        String dest_video_path = DBHelper.mCurVideoCachePath + page_id + ".aim";
        if (new File(dest_video_path).exists()) return 2;

        Long now_time = System.currentTimeMillis() / 1000;
        // Age is measured in seconds against one day, as in init_show_image.
        Long task_timestamp = Long.parseLong(String.valueOf(map.get("timestamp")));
        String video_url = String.valueOf(map.get("video_url"));
        if (TextUtils.isEmpty(video_url)) return 3;
        if (now_time > task_timestamp + 86400) {//超过一天，删除
            ReaderActivity.getDB().deleteAiImage(task_id);
            return 4;
        }
        synchronized (downloadTaskList) {
            // The check repeated under the lock, so two threads cannot both claim and download the
            // same task.
            if (downloadTaskList.contains(task_id)) return 1;
            downloadTaskList.add(task_id);
        }
        HttpUtils http = new HttpUtils();
        http.download(video_url, dest_video_path, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                // The task id is marked before the download is sent and cleared on success or
                // failure.
                Message msg = mHandler.obtainMessage(50, "");
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                downloadTaskList.remove(task_id);
                Message msg = mHandler.obtainMessage(52, "");
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                downloadTaskList.remove(task_id);
                if (doneCallback != null) {
                    doneCallback.ok(page_id);
                }
            }
        });
        // The download result arrives later through doneCallback, which receives the page id.
        return 5;
    }

    /**
     * The argument is a page id, as passed back by the download callbacks. The result points at
     * the same cache file that download_video writes.
     */
    private String ai_local_video_path(String i){
        return "file://" + DBHelper.mCurVideoCachePath + i + ".aim";
    }

    /**
     * Handles a paragraph's image button by showing the next stored image or requesting a new one.
     * With rows [A, B, C-pending]: showing A displays B, showing B queries C's task, and showing
     * the last image with a URL requests a new image.
     */
    private void showNext_or_genImage(Integer p_index, String p_content, String p_image_url){
        String next_image_url = "";
        String task_id = "";
        List<HashMap<String, Object>> map_list;
        // Stored URLs go through Util.checkUrl so they compare equal to the URL the page shows,
        // which MyHandler also produced with checkUrl.
        if (!TextUtils.isEmpty(p_image_url) && !(map_list = ReaderActivity.getDB().getAiParagraphImageList(curPageData, p_index)).isEmpty()) {
            //查找当前图片的下一张
            int idx = -1;
            for ( int i = 0; i < map_list.size(); i++) {
                String image_url = Util.checkUrl(String.valueOf(map_list.get(i).get("image_url")));
                if (p_image_url.equals(image_url)) {
                    if (i < map_list.size() - 1) {
                        idx = i + 1;
                        task_id = String.valueOf(map_list.get(idx).get("task_id"));
                        next_image_url = String.valueOf(map_list.get(idx).get("image_url"));
                    }
                    // The search stops at the first match. If that match is the last row, task_id
                    // stays empty and a new image is generated below.
                    break;
                }
            }
            if (!TextUtils.isEmpty(next_image_url)) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("index", p_index);
                    obj.put("url", next_image_url);
                    Message msg = mHandler.obtainMessage(20, obj);
                    mHandler.sendMessage(msg);
                    return;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else if (!TextUtils.isEmpty(task_id)  && TextUtils.isEmpty(next_image_url)) {
                //查询状态以获取图片
                if (!queryTaskList.contains(task_id)) {
                    // idx is set whenever task_id is, so this is the row after the one on screen.
                    HashMap<String, Object> p_map = map_list.get(idx);
                    query_image(p_map, new DoneCallback() {
                        @Override
                        public void ok(String r) {
                            if (p_map.get("page_id").equals(curPageData.get("page_id"))) {
                                try {
                                    JSONObject obj = new JSONObject();
                                    obj.put("index", String.valueOf(p_map.get("paragraph_index")));
                                    obj.put("url", r);
                                    Message msg = mHandler.obtainMessage(20, obj);
                                    mHandler.sendMessage(msg);
                                    return;
                                } catch (JSONException e) {
                                    Message msg = mHandler.obtainMessage(32, String.valueOf(p_map.get("paragraph_index")));
                                    mHandler.sendMessage(msg);
                                    return;
                                }

                            }
                        }

                        @Override
                        public void cancel() {

                        }
                    });
                }
            }


        }
        // A new image is requested when no next row with a URL or task was found: no image shown,
        // no rows, the shown image is the last one, or the next row has neither.
        if ( TextUtils.isEmpty(task_id) && TextUtils.isEmpty(next_image_url)) {
            //请求生成
            genImage(curPageData, p_index,p_content);
        }

    }

    /**
     * Requests a new image for one paragraph's text, using level, reading type and style from
     * AiSetup and the user's credentials. When a task id comes back, it saves the style and the
     * task under this paragraph index and polls with mult_query_image. The callback shows the
     * image only if the task's row still belongs to the current page.
     */
    private void genImage(HashMap<String, Object> map, Integer paragraph_index, String content) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("ai_level", AiSetup.with().getAiLevelName(0));
        params.addBodyParameter("reading_type", AiSetup.with().getReadingTypeName(0));
        params.addBodyParameter("content", content);
        params.addBodyParameter("image_style", AiSetup.with().getImageStyleName(0));
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("hash", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "ybfhjh");
        HttpUtils http = new HttpUtils();
        http.configTimeout(30 * 1000);
        http.configSoTimeout(5 * 60 * 1000);

        http.send(HttpRequest.HttpMethod.POST,
                "https://www.aireader.example/ai/imagetask",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        Message msg = mHandler.obtainMessage(30, paragraph_index);
                        mHandler.sendMessage(msg);
                        // Cleared again in both onSuccess and onFailure.
                        isLoading = true;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        isLoading = false;
                        String string = responseInfo.result;
                        try {
                            JSONObject r_json = new JSONObject(string);
                            String r = r_json.getString("r");
                            if (r.equals("success")) {
                                String task_id = r_json.getString("task_id");
                                if (TextUtils.isEmpty(task_id)) {
                                    Message msg = mHandler.obtainMessage(31, paragraph_index);
                                    mHandler.sendMessage(msg);
                                    return;
                                }
                                String image_style = r_json.getString("image_style");
                                curPageData.put("image_style", image_style);
                                ReaderActivity.getDB().saveReadingAiImageStyle(map, image_style);
                                ReaderActivity.getDB().saveAiImageTask(map, paragraph_index, task_id);
                                mult_query_image(task_id, new DoneCallback() {
                                    @Override
                                    public void ok(String r) {
                                        HashMap<String, Object> image_map = ReaderActivity.getDB().getAiImage(task_id);
                                        if (image_map.isEmpty()) return;
                                        if (image_map.get("page_id").equals(curPageData.get("page_id"))) {
                                            try {
                                                JSONObject obj = new JSONObject();
                                                obj.put("index", String.valueOf(image_map.get("paragraph_index")));
                                                obj.put("url", r);
                                                Message msg = mHandler.obtainMessage(20, obj);
                                                mHandler.sendMessage(msg);
                                            } catch (JSONException e) {
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                            } else if (r.equals("access error")) {
                                DataItem dataItem = new DataItem();
                                dataItem.type = 30;
                                dataItem.x_id = 1;
                                dataItem.page_id = 0;
                                contentAIView.toBuy(dataItem.getMap());
                                Message msg = mHandler.obtainMessage(31, paragraph_index);
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = mHandler.obtainMessage(31, paragraph_index);
                                mHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = mHandler.obtainMessage(31, paragraph_index);
                            mHandler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Message msg2 = mHandler.obtainMessage(31, paragraph_index);
                        mHandler.sendMessage(msg2);
                        isLoading = false;
                    }
                });
    }

    /**
     * Page script calls these methods off the main thread, so each one posts its work to mHandler
     * before touching the database, the player or the page.
     */
    final class GalvifenJavaScriptInterface {
        @JavascriptInterface
        public void playWord(final String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Strips non-letters at both ends only: "“Hello,”" becomes "Hello", while
                    // "don't" stays as it is.
                    String term = title.replaceAll("^[^a-zA-Z]+|[^a-zA-Z]+$", "");
                    // A word not in the current vocabulary is replaced by the first of its origin
                    // words that is in it. If none is, the stripped word is kept.
                    if (!ReaderActivity.getDB().inCurVocabulary(term)) {
                        //不在当前词库时，查找其在词库中的原形
                        Iterator<String> words = ReaderActivity.getDB().getOrginWords(term).iterator();
                        while (words.hasNext()) {
                            String k = words.next();
                            if (ReaderActivity.getDB().inCurVocabulary(k)) {
                                term = k;
                                break;
                            }
                        }
                    }

                    // Passes -2 as the score argument and sets the first operation time for the
                    // word before it is played and explained.
                    ReaderActivity.getDB().updateScore(-2, term, null, null, null);
                    ReaderActivity.getDB().setFirstOptime(term);
                    AsyncVoicePlayer.with(readerActivity).playTerm(term, null);
                    contentAIView.explain(term);
                    // rewardAiReading receives 1 to 5: the fifth tap passes 5 and resets the
                    // counter, and the sixth passes 1.
                    play_word_count += 1;
                    contentAIView.rewardAiReading(term, play_word_count);
                    if (play_word_count >= 5) {
                        play_word_count = 0;
                    }
                }
            });

        }

        @JavascriptInterface
        public void gen_image(int index, String p_content, String image_url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ignored while an image or video request is loading.
                    if (isLoading) return;
                    showNext_or_genImage( index,  p_content , image_url);
                }
            });

        }

        @JavascriptInterface
        public void gen_video() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isLoading) return;
                    genVideo( curPageData);
                }
            });
        }

        @JavascriptInterface
        public void playParagraphVoice(int index, String en) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // page_id must parse as an int. A NumberFormatException is rethrown
                        // unchecked.
                        Integer page_id = Integer.parseInt(String.valueOf(curPageData.get("page_id")));
                        AsyncVoicePlayer.with(readerActivity).playAiReadingParagraph(en, page_id, index, new ProcessCallback() {
                            @Override
                            public void start(String r) {
                                TTS_start(page_id, index);
                            }

                            @Override
                            public void finish(String r) {
                                // After telling the page that the paragraph finished,
                                // playAiReadingParagraph is called again for the same paragraph,
                                // this time with no callback.
                                TTS_finish(page_id, index);
                                AsyncVoicePlayer.with(readerActivity).playAiReadingParagraph(en, page_id, index, null);
                            }

                            @Override
                            public void error(String r) {
                                TTS_error(page_id, index);
                            }

                            @Override
                            public void inProgress(String r) {

                            }
                        });
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void deleteParagraphVoice(int index) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Integer page_id = Integer.parseInt(String.valueOf(curPageData.get("page_id")));
                        // Deletes the voice file at the path built for this page and paragraph, if
                        // it exists.
                        File f = new File(XunfeiTTS.voicePath(page_id, index));
                        if (f.exists()) f.delete();
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void error(String msg) {
            // Error reports from the page are accepted and ignored.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Both callbacks are empty. The object serves as the token that pairs bindService with
     * unbindService.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Starts whole-page playback by binding AiReaderService with BIND_AUTO_CREATE and passing it
     * the page id and paragraph count. The content is trimmed before splitting, so "A\nB\n" counts
     * 2 paragraphs.
     */
    public void playAllVoice() {
        try {
            String content = String.valueOf(curPageData.get("content"));
            String[] paragraphs = content.trim().split("\n");
            Intent intent = new Intent(readerActivity, AiReaderService.class);
            intent.putExtra("page_id", Integer.parseInt(String.valueOf(curPageData.get("page_id"))));
            intent.putExtra("paragraph_count", paragraphs.length);
            readerActivity.bindService(intent, mConnection, readerActivity.BIND_AUTO_CREATE);
        } catch (NumberFormatException e) {
            throw new RuntimeException(e);
        }

    }

    public void stopPlayService() {
        if (mConnection != null) {
            try {
                // unbindService throws IllegalArgumentException when the connection is not bound;
                // the exception is printed and ignored.
                readerActivity.unbindService(mConnection);//停止服务
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void gotoParagraph(int pageId, int paragraphIndex) {
        // Calls for another page are ignored. Both ids are compared as strings because the stored
        // page_id is an Object.
        if (!String.valueOf(curPageData.get("page_id")).equals(String.valueOf(pageId))) return;
        webView.loadUrl("javascript:toCurP(" + paragraphIndex + ");");
    }

    /**
     * TTS_start, TTS_finish and TTS_error use the same page check and tell the page which
     * paragraph changed state.
     */
    public void TTS_start(int pageId, int paragraphIndex){
        if (!String.valueOf(curPageData.get("page_id")).equals(String.valueOf(pageId)))return;
        webView.loadUrl("javascript:TTS_start(" + paragraphIndex + ");");
    }

    public void TTS_finish(int pageId, int paragraphIndex){
        if (!String.valueOf(curPageData.get("page_id")).equals(String.valueOf(pageId)))return;
        webView.loadUrl("javascript:TTS_finish(" + paragraphIndex + ");");
    }

    public void TTS_error(int pageId, int paragraphIndex){
        if (!String.valueOf(curPageData.get("page_id")).equals(String.valueOf(pageId)))return;
        webView.loadUrl("javascript:TTS_error(" + paragraphIndex + ");");
    }

    /**
     * Applies background results to the WebView on the handler's thread, holding the panel only
     * weakly. Codes: 90 highlight, 100 clear highlight, 20 image, 21 video, 30/31/32 image spinner
     * on, spinner and dot off, dot on; 50/51/52 the same for the video.
     */
    static class MyHandler extends Handler {
        WeakReference<PannelAiReadingDetail> mThis;

        MyHandler(PannelAiReadingDetail that) {
            mThis = new WeakReference<>(that);
        }

        @Override
        public void handleMessage(Message msg) {
            PannelAiReadingDetail that = mThis.get();
            switch (msg.what) {
                case 90:
                    // JSONObject.quote turns the result into a quoted JavaScript string literal.
                    that.webView.evaluateJavascript("highlightWord(" + JSONObject.quote(String.valueOf(msg.obj)) + ");", null);
                    break;
                case 100:
                    that.webView.loadUrl("javascript:unHighlightWord();");
                    break;
                case 20:
                    try {
                        JSONObject obj = (JSONObject) msg.obj;
                        // checkUrl normalises the URL before display. showNext_or_genImage
                        // compares stored URLs against this same normalised form.
                        String url = Util.checkUrl(obj.getString("url"));
                        that.webView.evaluateJavascript("show_image(" + obj.getString("index") + "," + JSONObject.quote(url) + ");", null);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    break;
                case 21:
                    try {
                        JSONObject obj = (JSONObject) msg.obj;
                        String url = obj.getString("url");
                        that.webView.evaluateJavascript("show_video(" + JSONObject.quote(url) + ");", null);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    break;
                case 30:
                    // msg.obj is the paragraph index, an Integer or a String, written into the
                    // script call as it is.
                    that.webView.loadUrl("javascript:show_image_progressBar(" + msg.obj + ");");
                    break;
                case 31:
                    that.webView.loadUrl("javascript:hide_image_progressBar_and_dot(" + msg.obj + ");");
                    break;
                case 32:
                    that.webView.loadUrl("javascript:show_image_dot(" + msg.obj + ");");
                    break;
                case 50:
                    that.webView.loadUrl("javascript:show_video_progressBar();");
                    break;
                case 51:
                    that.webView.loadUrl("javascript:hide_video_progressBar_and_dot();");
                    break;
                case 52:
                    that.webView.loadUrl("javascript:show_video_dot();");
                    break;
            }
        }
    }


}
