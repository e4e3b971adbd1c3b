/*
 * Shows one page of a novel in a WebView, building the page from stored paragraphs when no
 * finished page exists yet. setData or initData starts PreLoadDataTask, which reads the page from
 * the database on the executor. If the page exists, its saved HTML is rendered. Otherwise page 1
 * is built at once through genPageOneByP, and later pages wait for a caller to invoke it. Building
 * runs on a worker thread in GenPageTask, which posts messages to MyHandler so each paragraph is
 * appended in the page's script. The worker then waits for the page to report its height through
 * the JavaScript bridge before it keeps or drops that paragraph. A draggable button and the page's
 * own text selection feed selected words to the container's explain task.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvifen.content.ContentNovelView;
import com.galvifen.en.R;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.HighLightFenjiDataTask;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.ScrollX5WebView;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovelViewPager extends FrameLayout {

    /**
     * The constructor casts the hosting Context to this activity, so this view can only be
     * inflated inside a ReaderActivity.
     */
    private ReaderActivity readerActivity;
    /**
     * Book type, passed unchanged to every database call together with pageId.
     */
    private int type;
    private PageId pageId;
    /**
     * Row of the current page as stored in the database. It is cleared and refilled on worker
     * threads, and the getter hands out this same map.
     */
    private HashMap<String, Object> curPageData;
    private List<HashMap<String, Object>> curPageVoiceData;
    private TextView pagerTv;
    private ScrollX5WebView webView;
    private ContentNovelView contentNovelView;
    private PreLoadDataTask preLoadTask;
    private PreLoadVoiceDataTask preLoadVoiceTask;
    /**
     * True when the database had no stored page, so genPageOneByP() may build it. It is reset once
     * a page is shown.
     */
    private boolean waitGenPage = false;
    /**
     * Set when paragraph lookup runs out. setData then only reports the end, until initData clears
     * the flag.
     */
    private boolean isEnd = false;

    public NovelViewPager(Context context) {
        this(context, null);
    }

    public NovelViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public NovelViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException for any other Context.
        readerActivity = (ReaderActivity) context;
        // The layout must contain tv_pager, webView and bt_drag_select, because the lookups below
        // cast their results without null checks.
        inflate(readerActivity, R.layout.novel_view_pager, this);
        curPageData = new HashMap<>();
        curPageVoiceData = new ArrayList<>();
        pagerTv = (TextView) findViewById(R.id.tv_pager);
        pagerTv.setOnClickListener(showMulu);
        webView = (ScrollX5WebView) findViewById(R.id.webView);
        // Starts as "fits" so that no page build sees an overflow before the page has reported a
        // height.
        isFitContentHeight = "1";
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The page's scripts call back under this name: getSource, getContentHeight, getText and
        // jsError.
        webView.addJavascriptInterface(new GalvifenJavaScriptInterface(), "I3UEUD");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Software rendering for this WebView only, set before any content loads.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        selectDragBt = (ImageView) findViewById(R.id.bt_drag_select);
        selectDragBt.setOnTouchListener(selectDragBtOnTouchListener);
        selectDragBt.setOnClickListener(selectDragBtOnClickListener);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Any TLS certificate error aborts that load.
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links open inside this same WebView instead of an external app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new load starts at scale 1, and onScaleChanged then tracks zoom so
                // getSelectedData can turn screen pixels into page coordinates.
                webScale = 1.0f;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                webScale = newScale;
            }

        });
        // Fires when the WebView's own selection asks for an explanation, which is the manual path
        // with autoExplain set to 0.
        webView.setOnGetCustomSelectedText(new ScrollX5WebView.OnGetCustomSelectedText() {
            @Override
            public void getExplain() {
                getCustomSelectedData();
            }
        });
        // The stored config value is cast straight to int. Any value other than 1 shows the button
        // as disabled.
        dragSelectEnable = (int) ReaderActivity.getDB().getConfigValueByKey("dragSelectEnable");
        if (dragSelectEnable == 1) {
            selectDragBt.setBackgroundResource(R.color.select_drag_bt);
        } else {
            selectDragBt.setBackgroundResource(R.color.select_drag_bt_disable);
        }
        // Height of the band, in pixels, that the drag button samples for text. It replaces the
        // default of 100.
        web_select_h = Util.dp2px(readerActivity, 50);
    }

    /**
     * Tapping the page number opens the contents list for the current page's data.
     */
    View.OnClickListener showMulu = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            readerActivity.showMulu(curPageData);
        }
    };

    public void setContainer(ContentNovelView contentNovelView) {
        this.contentNovelView = contentNovelView;
    }

    /**
     * Used for page turns. Once isEnd is set and a callback is registered, the request is answered
     * with isEnd() and no load starts. Note that type and pageId are still overwritten first.
     */
    public void setData(int type, PageId pageId) {
        this.type = type;
        this.pageId = pageId;
        // The first test skips this shortcut when no callback is registered.
        if (isEndCallback != null && isEnd) {
            isEndCallback.isEnd();
            return;
        }
        waitGenPage = false;
        preLoadTask = new PreLoadDataTask();
        preLoadTask.executeOnExecutor(ReaderActivity.loadDataExecutorService);
    }

    private boolean firstPageInit = false;

    /**
     * Full reset for opening a book at a page. It clears isEnd and firstPageInit so the end state
     * and page-1 auto build start fresh.
     */
    public void initData(int type, PageId pageId) {
        this.type = type;
        this.pageId = pageId;
        isEnd = false;
        waitGenPage = false;
        firstPageInit = false;
        preLoadTask = new PreLoadDataTask();
        preLoadTask.executeOnExecutor(ReaderActivity.loadDataExecutorService);
    }

    /**
     * Records the book, chapter id and page of the current page as the reading position. Nothing
     * is recorded before pageId is set.
     */
    public void updateReadLog() {
        if (pageId != null) {
            ReaderActivity.getDB().insertLogRead(type, pageId.x_id, pageId.page_id);
        }
    }

    /**
     * Every WebView call from worker threads goes through this handler. It is created with the
     * view's looper-less constructor, so it binds to the thread that builds the view.
     */
    private Handler handler = new MyHandler(this);

    /**
     * Public entry for building an unstored page. It only acts after PreLoadDataTask found no
     * stored page and set waitGenPage.
     */
    public void genPageOneByP() {
        if (waitGenPage && pageId.page_id > 0) {
            //必须先得到上一页P数，再有上一页P数下载数据
            int preP_id = pageId.page_id - 1;
            // For page 1 the previous id is 0, so the check below passes whatever value comes
            // back. For page 5, a 0 here means page 4 has not been built and nothing happens.
            int preP_num = ReaderActivity.getDB().prePageP_num(
                    type, pageId.x_id, preP_id);
            if (preP_id > 0 && preP_num == 0) {
                //没得上一页P数
                return;
            }
            // The previous page's value is passed the same way the build loop passes the number of
            // the paragraph just placed to fetch the next one. The result is the paragraph that
            // opens this page.
            HashMap<String, Object> pMap = ReaderActivity.getDB().getP_data(
                    type, pageId.x_id, preP_num);
            // Running out of paragraphs ends the book. isEnd is set only when a callback exists to
            // be told.
            if (pMap.isEmpty()) {//没有取到章节数据
                if (isEndCallback != null) {
                    isEndCallback.isEnd();
                    isEnd = true;
                }
            } else {
                genPageOneByP(pMap);
            }
        }
    }

    /**
     * Clears the WebView to an empty template at the current font size. It then waits 120 ms, with
     * ticks every 50 ms doing nothing, before building.
     */
    private void genPageOneByP(HashMap<String, Object> pMap) {
        // An empty body gives the page scripts such as append_p a document to work on.
        String html0 = Util.genNovelLocalHtml("", String.valueOf(User.font_size));
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.loadDataWithBaseURL("file:///android_asset/", html0, "text/html", "utf-8", "");

        new GenPageCountDownTimer(120, 50, pMap).start();
    }

    /**
     * One-shot delay between loading the empty template and starting GenPageTask. The two-argument
     * constructor leaves pMap null.
     */
    private class GenPageCountDownTimer extends CountDownTimer {
        HashMap<String, Object> pMap;

        public GenPageCountDownTimer(long millisInFuture, long countDownInterval, HashMap<String, Object> pMap) {
            super(millisInFuture, countDownInterval);
            this.pMap = pMap;
        }

        public GenPageCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * The template is loaded a second time right before building, so the task starts on a
         * fresh empty page.
         */
        @Override
        public void onFinish() {
            String html0 = Util.genNovelLocalHtml("", String.valueOf(User.font_size));
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.loadDataWithBaseURL("file:///android_asset/", html0, "text/html", "utf-8", "");
            //正式生成新一页数据
            new GenPageTask(pMap).executeOnExecutor(ReaderActivity.loadDataExecutorService);
        }
    }

    /**
     * Fills the page one paragraph at a time until the content stops fitting, the paragraphs run
     * out, a heading must start a new page or the limit is hit. The result is saved as this page's
     * row.
     */
    private class GenPageTask extends AsyncTask<Void, Void, Boolean> {
        HashMap<String, Object> pMap;

        public GenPageTask(HashMap<String, Object> pMap) {
            this.pMap = pMap;
        }

        /**
         * Runs off the main thread. Every page change is sent to MyHandler, and the sleeps give
         * the WebView time to run the script and post its height back.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // Two empty appends come first. Each triggers a height report, so isFitContentHeight
            // holds a fresh value before real paragraphs arrive.
            Message msg = handler.obtainMessage(H_APPEND_WVP, "");
            handler.sendMessage(msg);
            try {
                Thread.sleep(120);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A second empty append, followed by another 120 ms wait.
            msg = handler.obtainMessage(H_APPEND_WVP, "");
            handler.sendMessage(msg);
            try {
                Thread.sleep(120);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // html, con and ci_hui collect the kept paragraphs' markup, plain text and glossary
            // field for saveNovelPage_data.
            String html = "";
            String con = "";
            String ci_hui = "";
            HashMap<String, Object> htmlMap = pMap;
            boolean isLoad = true;
            int firstP_num = 0;
            int p_num = 0;
            int lastP_num = 0;
            int p_count = 0;
            // Each pass handles the paragraph in htmlMap. A kept paragraph is followed by fetching
            // the next one with its own number.
            while (isLoad) {
                if (!htmlMap.isEmpty()) {
                    // A missing key becomes the text "null", which fails parsing and stops the
                    // loop like a non-positive number.
                    String p_numStr = String.valueOf(htmlMap.get("p_num"));
                    try {
                        p_num = Integer.parseInt(p_numStr);
                        // firstP_num and lastP_num end up as the range of paragraph numbers stored
                        // with the page.
                        if (p_num > 0) {
                            p_count++;
                            if (p_count == 1) {
                                firstP_num = p_num;
                            }
                        } else {
                            isLoad = false;
                            break;
                        }
                    } catch (NumberFormatException e) {
                        isLoad = false;
                        break;
                    }
                    // The paragraph's text is trimmed, then written back under "con" before the
                    // row is saved.
                    String curHtml = "";
                    Object contentObj = htmlMap.get("content");
                    String curContent = "";
                    if (contentObj != null) {
                        curContent = String.valueOf(contentObj);
                        curContent = curContent.trim();//截断前后空格
                    }
                    htmlMap.put("con", curContent);
                    //去除【#.*】井号内容开头＃号与内容有冲突情况，所以用正则表达式解决
                    String biaoji = "";
                    // The group captures the run of leading '#' characters. For "## Title" it
                    // gives "##", so h_length is 2.
                    String reg = "(^#+).*";     //正则
                    Pattern p = Pattern.compile(reg);
                    Matcher m = p.matcher(curContent);
                    // With '^' and no multiline flag, only one match is possible, so the loop sets
                    // biaoji at most once.
                    while (m.find()) {
                        biaoji = m.group(1);
                    }
                    // Default wrapper when a heading is marked with more than four '#' characters,
                    // or the text matches a chapter pattern.
                    String hn = "h2  class=\"p\"";
                    String hnEnd = "h2";
                    int h_length = biaoji.length();
                    // Only the marker is removed. "## Title" becomes " Title" with its space kept.
                    if (h_length > 0) {
                        curContent = curContent.replaceFirst("^#+", "");
                    }
                    //标题出现在本页第一段之后时，留给下一页
                    boolean isNextTitle;
                    // Any heading-like paragraph that is not the first one on this page ends the
                    // page, so the heading starts the next page.
                    if (h_length > 0) {
                        // One to four '#' characters map to h1 through h4. For example, "###"
                        // gives an h3 element with class "p".
                        if (h_length <= 4) {//H1~H4
                            hn = "h" + h_length + "  class=\"p\"";
                            hnEnd = "h" + h_length;
                        }
                        isNextTitle = p_count > 1;
                    } else if (curContent.matches("<h[^>]*>.*</h[^>]*>")) {
                        hn = "div class=\"p\"";
                        hnEnd = "div";
                        isNextTitle = p_count > 1;
                    } else if (curContent.matches("^第.*章.*|^第.*回.*|.*第.*章$|.*第.*回$")) {
                        isNextTitle = p_count > 1;
                    } else if (curContent.matches("^Chapter.*|^CHAPTER.*|^Part.*|^PART.*")) {
                        isNextTitle = p_count > 1;
                    } else {
                        // Ordinary paragraphs are never held back.
                        hn = "div class=\"p\"";
                        hnEnd = "div";
                        isNextTitle = false;
                    }

                    //语音
                    String voiceMark1 = "";
                    // A missing voice mark or translation is stored back as an empty string, so
                    // the saved row always has all three keys.
                    Object voice_mark_1_OBJ = htmlMap.get("voice_mark_1");
                    if (voice_mark_1_OBJ != null) {
                        voiceMark1 = String.valueOf(voice_mark_1_OBJ);
                    }
                    htmlMap.put("voice_mark_1", voiceMark1);
                    String voiceMark2 = "";
                    Object voice_mark_2_OBJ = htmlMap.get("voice_mark_2");
                    if (voice_mark_2_OBJ != null) {
                        voiceMark2 = String.valueOf(voice_mark_2_OBJ);
                    }
                    htmlMap.put("voice_mark_2", voiceMark2);

                    //中文翻译
                    String zhTrans = "";
                    Object zhTransOBJ = htmlMap.get("zh");
                    if (zhTransOBJ != null) {
                        zhTrans = String.valueOf(zhTransOBJ);
                    }
                    htmlMap.put("zh", zhTrans);
                    // Four layouts follow. With a voice mark, the text becomes a playVoice link
                    // carrying this paragraph's p_num. With a translation, a [CN] link and a
                    // hidden zh block are added.
                    if (TextUtils.isEmpty(voiceMark1)) {
                        if (TextUtils.isEmpty(zhTrans)) {
                            curHtml = "<" + hn + ">" + curContent + "</" + hnEnd + ">";
                        } else {
                            curHtml = "<" + hn + ">" + curContent
                                    + "<a href=\"javascript:;\" class=\"cn\">"
                                    + "[CN]</a>"
                                    + "<div class=\"zh\">"
                                    + zhTrans
                                    + "</div>"
                                    + "</" + hnEnd + ">";
                        }
                    } else {
                        if (TextUtils.isEmpty(zhTrans)) {
                            curHtml = "<" + hn
                                    + "><a href=\"javascript:;\" class=\"playVoice\" "
                                    + "p_num=\"" + p_numStr + "\""
                                    + ">"
                                    + curContent
                                    + "</a>"
                                    + "</" + hnEnd + ">";
                        } else {
                            curHtml = "<" + hn
                                    + "><a href=\"javascript:;\" class=\"playVoice\" "
                                    + "p_num=\"" + p_numStr + "\""
                                    + ">"
                                    + curContent
                                    + "</a>"
                                    + "<a href=\"javascript:;\" class=\"cn\">"
                                    + "[CN]</a>"
                                    + "<div class=\"zh\">"
                                    + zhTrans
                                    + "</div>"
                                    + "</" + hnEnd + ">";
                        }
                    }

                    // A held-back heading stops the loop without being appended. The page ends at
                    // the paragraph before it.
                    if (!isNextTitle) {
                        //添加html后根据内容高度判断是否超出一屏
                        msg = handler.obtainMessage(H_APPEND_WVP, curHtml);
                        // The handler's append also asks the page for its height, and the sleep
                        // gives that answer time to reach isFitContentHeight.
                        handler.sendMessage(msg);
                        // A thread interrupt during this wait is only logged. The height check
                        // then reads whatever value has arrived.
                        try {
                            Thread.sleep(120);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The first paragraph is kept even if it overflows, so a page always holds
                        // at least one paragraph. Later overflow removes the one just appended and
                        // ends the page.
                        if ("0".equals(isFitContentHeight) && p_count > 1) {
                            //删除超出最大高度的最后一个P
                            msg = handler.obtainMessage(H_REMOVE_LAST_P_WVP, "");
                            // The paragraph removed from the page is not added to html, so it
                            // opens the next page.
                            handler.sendMessage(msg);
                            isLoad = false;
                        } else {
                            //本地保存H5数据
                            ReaderActivity.getDB().saveNovelVoice_data(
                                    type, pageId.x_id, pageId.page_id, htmlMap);
                            // Only kept paragraphs reach the saved markup and text.
                            html += curHtml;
                            con += curContent;
                            Object ci_huiObj = htmlMap.get("ci_hui");
                            ci_hui += (ci_huiObj != null ? String.valueOf(ci_huiObj) : "");
                            // Advances to the paragraph after p_num. An empty result on the next
                            // pass means the book has ended.
                            htmlMap = ReaderActivity.getDB().getP_data(type, pageId.x_id, p_num);
                            // Updated only for kept paragraphs, so it marks the page's last
                            // paragraph.
                            lastP_num = p_num;
                        }
                    } else {
                        isLoad = false;
                    }
                } else {
                    // No paragraph left. The end is reported and isEnd set only when a callback is
                    // registered.
                    isLoad = false;
                    if (isEndCallback != null) {
                        isEndCallback.isEnd();
                        isEnd = true;
                    }
                    break;
                }

                // p_count grows before the check, so at most 21 paragraphs are placed on one page
                // even if they all fit.
                if (p_count > 20) {
                    isLoad = false;
                }
            }
            // Nothing is saved if no paragraph was kept, for example when the first fetch was
            // empty.
            if (!TextUtils.isEmpty(html)) {
                ReaderActivity.getDB().saveNovelPage_data(
                        type, pageId.x_id
                        , pageId.page_id, firstP_num, lastP_num, User.font_size
                        , html, con, ci_hui);
            }
            // Reloads what was just saved, so the page data and voice lists come from the database
            // and not from local variables.
            curPageData.clear();
            curPageVoiceData.clear();
            curPageData.putAll(ReaderActivity.getDB().getPageData(
                    type, pageId.x_id, pageId.page_id));
            curPageVoiceData.addAll(ReaderActivity.getDB().getPageVoiceData(
                    type, pageId.x_id, pageId.page_id));
            // Tells the main thread that the page is finished.
            msg = handler.obtainMessage(H_ADD_LAST_P_WVP, "");
            handler.sendMessage(msg);
            return null;
        }
    }

    /**
     * Loads the stored page for type and pageId. If no row exists, it clears the view and marks
     * the page for building.
     */
    private class PreLoadDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Both lists are changed here on the executor thread while the main thread may read
            // them through the getters.
            curPageData.clear();
            curPageVoiceData.clear();
            curPageData.putAll(ReaderActivity.getDB().getPageData(
                    type, pageId.x_id, pageId.page_id));
            curPageVoiceData.addAll(ReaderActivity.getDB().getPageVoiceData(
                    type, pageId.x_id, pageId.page_id));
            // The result is true only when a page row exists.
            if (curPageData.isEmpty()) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // Clears the reference so a later check cannot mistake a finished task for a running
            // one.
            preLoadTask = null;

            if (result) {
                if (!curPageData.isEmpty()) {
                    // The stored "show" HTML is rendered at the font size saved with the page, not
                    // the current User.font_size.
                    String html = Util.genNovelLocalHtml(String.valueOf(
                            curPageData.get("show"))
                            , String.valueOf(
                            curPageData.get("font_size")));
                    webView.getSettings().setDefaultTextEncodingName("UTF-8");
                    // A null base URL, unlike the asset base used while building a page.
                    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                    updatePager();
                    waitGenPage = false;
                    preload();
                }
                // Lets getHtmlTagStage run again for the new content.
                tagStage = false;
            } else {
                // The blank page and empty page number show that this page has not been built yet.
                webView.getSettings().setDefaultTextEncodingName("UTF-8");
                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                updatePager("");
                // Marks the page as ready for genPageOneByP.
                waitGenPage = true;
                // Only page 1 builds itself, and only once per initData. Other pages wait for an
                // outside call to genPageOneByP().
                if (pageId.page_id == 1 && !firstPageInit) {
                    firstPageInit = true;
                    genPageOneByP();
                }

            }
        }

        /**
         * On cancel, the reference is cleared and a message is queued for the handler.
         */
        @Override
        protected void onCancelled() {
            preLoadTask = null;
            // MyHandler has no case for this code.
            Message msg = handler.obtainMessage(H_LOAD_MEDIA_WVP, "");
            handler.sendMessage(msg);
        }
    }

    /**
     * Starts the voice pass for the page just shown. Each call makes a new task on the shared
     * executor.
     */
    private void preload() {
        preLoadVoiceTask = new PreLoadVoiceDataTask();
        preLoadVoiceTask.executeOnExecutor(ReaderActivity.loadDataExecutorService);
    }

    private class PreLoadVoiceDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            for (HashMap<String, Object> curPageVoice : curPageVoiceData) {
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            preLoadTask = null;
        }

        @Override
        protected void onCancelled() {
            preLoadTask = null;
        }
    }

    /**
     * Registers the listener told when no more paragraphs exist. Without it, isEnd is never set.
     */
    public void setIsEndCallback(IsEndCallback isEndCallback) {
        this.isEndCallback = isEndCallback;
    }

    private IsEndCallback isEndCallback;

    /**
     * Called when paragraph data runs out, either before building or during it.
     */
    public interface IsEndCallback {
        void isEnd();
    }

    /**
     * Returns the live map that background tasks clear and refill, not a copy.
     */
    public HashMap<String, Object> getCurPageData() {
        return curPageData;
    }

    /**
     * Returns the live list, which is refilled by the same tasks.
     */
    public List<HashMap<String, Object>> getCurPageVoiceData() {
        return curPageVoiceData;
    }

    /**
     * Message codes for MyHandler. The worker thread uses the first three to drive the page build.
     */
    private static final int H_APPEND_WVP = 10;
    private static final int H_REMOVE_LAST_P_WVP = 20;
    private static final int H_ADD_LAST_P_WVP = 30;

    /**
     * Codes for a full reload, a word list refresh and a keyword highlight.
     */
    private static final int H_LOAD_DONE_WVP = 60;
    private static final int H_LOAD_MEDIA_WVP = 70;
    private static final int H_SHOW_WORDS_IV = 80;
    private static final int H_TEXT_HIGHLIGHT = 90;

    /**
     * Formats the page number, for example page 3 shows as "- 3 -".
     */
    private void updatePager() {
        pagerTv.setText("- " + pageId.page_id + " -");
    }

    /**
     * Escapes a value for use inside a single-quoted JavaScript string. For example, it's becomes
     * it\'s, and a newline becomes the two characters \n. A null becomes the text "null".
     */
    private static String toJsString(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Backslash is escaped first within each character, so later escapes are not doubled.
            // Other characters pass through unchanged.
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // U+2028 and U+2029 end lines in older JavaScript parsers, so they are escaped as
                // well.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Shows custom text between dashes. An empty string leaves "-  -" while a page is unbuilt.
     */
    private void updatePager(String str) {
        pagerTv.setText("- " + str + " -");
    }

    /**
     * Last height answer from the page, where "0" means overflow. It is written on the main thread
     * and read by GenPageTask's worker, which is why it is volatile.
     */
    private volatile String isFitContentHeight;
    /**
     * Refilled from the database on each getHtmlTagStage call.
     */
    private List<String> cikuNumList = new ArrayList<>();//关键词

    /**
     * True after the page HTML was sent for highlighting. It blocks repeats until a new page is
     * rendered.
     */
    private boolean tagStage = false;

    /**
     * Runs at most once per rendered page. It asks the page to send its body HTML back through
     * getSource, which starts highlighting.
     */
    public void getHtmlTagStage() {
        if (tagStage) return;
        cikuNumList.clear();
        cikuNumList.addAll(ReaderActivity.getDB().getReviewCikuNum());
        // The page's answer comes back on a WebView thread, so getSource posts to the handler.
        webView.loadUrl("javascript:window.I3UEUD.getSource(document.getElementsByTagName('body')[0].innerHTML);");
        tagStage = true;
    }

    /**
     * Passes the current font size to the page script, which changes text size without rebuilding
     * the page.
     */
    public void changeFontSize() {
        webView.loadUrl("javascript:changeFontSize(" + User.font_size + ")");
    }

    /**
     * Methods called by the page's scripts. They run off the main thread, so each one posts its
     * work to the handler before touching views or fields.
     */
    final class GalvifenJavaScriptInterface {//Js与Android相互调用接口

        /**
         * Receives the page body HTML. It runs HighLightFenjiDataTask and sends the returned
         * markup to highlightWord through H_TEXT_HIGHLIGHT.
         */
        @JavascriptInterface
        public void getSource(final String source) {
            //通过Handler回到主线程处理
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty body starts no highlight task.
                    if (!TextUtils.isEmpty(source)) {
                        // Each call creates a new cached thread pool for this single task.
                        new HighLightFenjiDataTask(readerActivity, source, new DoneCallback() {
                            @Override
                            public void ok(String source) {
                                Message msg = handler.obtainMessage(H_TEXT_HIGHLIGHT, source);
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void cancel() {

                            }
                        }).executeOnExecutor(Executors.newCachedThreadPool());
                    }
                }
            });
        }

        @JavascriptInterface
        public void getContentHeight(final String contentHeight) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //0:超出一屏， 1:能放下
                    isFitContentHeight = contentHeight;
                }
            });
        }

        @JavascriptInterface
        public void jsError(String errMsg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    System.out.print(errMsg);
                }
            });
        }

        /**
         * Receives selected text from either selection path. It clears getTexting so
         * getSelectedData can run again.
         */
        @JavascriptInterface
        public void getText(final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getTexting = false;
                    // "-1" is treated as no selection.
                    if (!"-1".equals(text)) {
                        // For manual selections, autoExplain is 0 and text longer than 40
                        // characters is dropped. Drag selections have no length limit.
                        if (autoExplain == 0 && text != null && text.length() > 40) {
                            //手动请求词典时间数据不宜过大
                        } else if (TextUtils.isEmpty(text.trim())) {
                            //空白内容不处理
                        } else {
                            contentNovelView.startWordsExplainTask(text);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void getSentence(final String text) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }

    /**
     * 1 means the drag button samples text when released. The value is persisted under the
     * dragSelectEnable config key.
     */
    int dragSelectEnable = 1;
    /**
     * 1 for the drag button path and 0 for the WebView's own selection. getText uses it to choose
     * the length limit.
     */
    int autoExplain = 1;
    /**
     * Offset between the finger's raw Y and the button's Y at touch-down, so the button moves
     * without jumping.
     */
    int dy;
    int webView_top;
    int webView_bottom;
    /**
     * Top of the sampling band, in pixels relative to the WebView's top. It is updated when the
     * button is released.
     */
    int web_select_top = 200;
    int web_select_h = 100;
    /**
     * Largest zoom seen since the last page load. It converts screen pixels to page coordinates.
     */
    float webScale = 1.0f;
    private ImageView selectDragBt;
    private int downX;
    private int downY;
    /**
     * True while a touch counts as a drag. The click listener ignores clicks while it is set.
     */
    boolean isclick = false;//是否点击关闭选词功能
    /**
     * Guards against a second drag-select request before the page has answered through getText.
     */
    boolean getTexting = false;

    /**
     * Toggles drag selection, updates the button colour and saves the choice. It is reached
     * through the tap path of the touch listener, which clears isclick just before performClick.
     */
    View.OnClickListener selectDragBtOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isclick) return;
            if (dragSelectEnable == 0) {
                dragSelectEnable = 1;
                selectDragBt.setBackgroundResource(R.color.select_drag_bt);
                ReaderActivity.getDB().updateConfig("_key='dragSelectEnable'",
                        "dragSelectEnable", 1);
            } else {
                dragSelectEnable = 0;
                selectDragBt.setBackgroundResource(R.color.select_drag_bt_disable);
                ReaderActivity.getDB().updateConfig("_key='dragSelectEnable'",
                        "dragSelectEnable", 0);
            }
        }
    };
    /**
     * Moves the button vertically inside the WebView. On release it samples text when enabled,
     * then treats the gesture as a tap or a drag.
     */
    View.OnTouchListener selectDragBtOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.bt_drag_select) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.color.selected_line);
                        isclick = true;
                        // Example: a finger at raw Y 600 on a button at Y 450 gives dy 150, so a
                        // move to 700 places the button at 550.
                        dy = (int) (event.getRawY() - v.getY());
                        webView_top = webView.getTop();
                        webView_bottom = webView.getBottom();
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isclick = true;
                        int newTop = (int) event.getRawY() - dy;
                        // Keeps the button 15 px inside the WebView's top and bottom edges. Moves
                        // outside that range are ignored.
                        if (newTop > webView_top + 15 && newTop < (webView_bottom - v.getHeight() - 15)) {
                            v.setY(newTop);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Stores the button's position relative to the WebView, which
                        // getSelectedData uses as the top of the band.
                        web_select_top = (int) (v.getY()) - webView.getTop();
                        if (dragSelectEnable == 1) {
                            v.setBackgroundResource(R.color.select_drag_bt);
                            getTexting = false;//触动获取选词
                            // Sampling runs on every release while enabled, including a tap.
                            getSelectedData();
                        } else {
                            v.setBackgroundResource(R.color.select_drag_bt_disable);
                        }
                        // A release within 5 px of the touch-down on both axes counts as a tap.
                        int xx = (int) (event.getRawX() - downX);
                        int yy = (int) (event.getRawY() - downY);
                        //点击
                        int padding = 5;
                        // A tap toggles the setting through the click listener and skips
                        // highlighting.
                        if (Math.abs(xx) <= padding && Math.abs(yy) <= padding) {
                            isclick = false;//关闭选词功能
                            v.performClick();
                            break;
                        }
                        // A real drag also requests keyword highlighting, which getHtmlTagStage
                        // allows once per page.
                        isclick = true;
                        getHtmlTagStage();//移动获取翻译
                        break;
                }
            }
            // Returning true consumes the event, so the button's own touch handling does not run
            // during a drag.
            return isclick;
        }
    };

    /**
     * Asks the page for the text under the middle of the drag button's band. It returns early
     * while an earlier request or a word explanation is still running.
     */
    private void getSelectedData() {
        if (getTexting) return;
        if (contentNovelView.getWordsExplainTaskState()) return;//词汇解释进行中
        autoExplain = 1;
        // Keeps the larger of the tracked scale and the WebView's current scale.
        float newScale = webView.getScale();
        if (newScale > webScale) {
            webScale = newScale;
        }
        // Screen pixels are divided by the scale to get page coordinates. For example, a top of
        // 200, a band of 100 and a scale of 2 give a Y of (200 + 50) / 2 = 125, and a 1080 px
        // width gives 540.
        String js = Util.getJs((web_select_top + web_select_h / 2) / webScale, 0, webView.getWidth() / webScale);
        getTexting = true;
        webView.evaluateJavascript("javascript:" + js, null);
    }

    private void getCustomSelectedData() {
        if (contentNovelView.getWordsExplainTaskState()) return;//词汇解释进行中
        // Marks a manual selection, so getText applies its 40-character limit.
        autoExplain = 0;
        // Makes every element selectable, reads the current window selection and sends it to
        // getText.
        webView.evaluateJavascript("javascript:(function insertBreakAtPoint() {" +
                "var eles = document.getElementsByTagName('*');" +
                "for (var i = 0; i < eles.length; i++) {" +
                "\teles[i].style.WebkitUserSelect = 'text';" +
                "\teles[i].style.userSelect = 'text';" +
                "}" +
                "var selection = window.getSelection();" +
                "var text = selection.toString();" +
                "window.I3UEUD.getText( text);" +
                "})()", null);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the view alive
     * after it is discarded.
     */
    static class MyHandler extends Handler {
        WeakReference<NovelViewPager> mThis;

        MyHandler(NovelViewPager novelViewPager) {
            mThis = new WeakReference<>(novelViewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            // The view is read from the weak reference before each message.
            NovelViewPager thiz = mThis.get();
            switch (msg.what) {
                case H_APPEND_WVP:
                    // The paragraph HTML is escaped so it can sit inside the single-quoted
                    // append_p call.
                    String noFlat = toJsString(msg.obj);
                    // Every append is followed by a height request. The answer returns through
                    // GalvifenJavaScriptInterface.getContentHeight.
                    thiz.webView.loadUrl("javascript:append_p('" + noFlat + "')");
                    // Every append is followed by a height request, and GenPageTask waits for the
                    // answer.
                    thiz.webView.loadUrl("javascript:getContentHeight()");
                    break;
                // Final step of a build. It shows the page number, clears waitGenPage, starts the
                // voice pass and allows highlighting again.
                case H_ADD_LAST_P_WVP:
                    thiz.updatePager();
                    thiz.waitGenPage = false;
                    thiz.preload();
                    thiz.tagStage = false;
                    break;
                case H_REMOVE_LAST_P_WVP:
                    thiz.webView.loadUrl("javascript:removeLastP()");
                    break;
                case H_SHOW_WORDS_IV:
                    thiz.contentNovelView.refreshWordsListView(msg);
                    break;
                case H_TEXT_HIGHLIGHT:
                    thiz.webView.loadUrl("javascript:highlightWord('" + toJsString(msg.obj) + "');");
                    break;
                // Renders the stored page exactly like a successful PreLoadDataTask, using the
                // data already in curPageData.
                case H_LOAD_DONE_WVP:
                    if (!thiz.curPageData.isEmpty()) {
                        String html = Util.genNovelLocalHtml(String.valueOf(
                                thiz.curPageData.get("show"))
                                , String.valueOf(
                                        thiz.curPageData.get("font_size")));
                        thiz.webView.getSettings().setDefaultTextEncodingName("UTF-8");
                        thiz.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                        thiz.updatePager();
                        thiz.waitGenPage = false;
                        thiz.preload();
                    }
                    thiz.tagStage = false;
                    break;
            }
        }
    }
}
