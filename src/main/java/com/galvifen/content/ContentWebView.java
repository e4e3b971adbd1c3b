/*
 * Hosts an in-app web browser and builds a list of unfamiliar words, either from the line under a
 * draggable marker or from text the user selects. Each page load goes through the WebViewClient
 * and WebChromeClient callbacks. They reset curPageData and then fill it, log the read in a
 * background task, and ask the page for its body HTML through the injected JavaScript bridge.
 * Picked text comes back through GalvifenJavaScriptInterface.getText and is processed off the main
 * thread by LoadDataTask. The result lands in wordsList, which the adapter shows and into which
 * MyHandler later merges explanation results. wordsList and curPageData are shared between the
 * main thread and worker threads, and each is locked on itself. Short-text and joke-image list
 * pages take a separate path: they report a read id to the server, store it locally and pass the
 * unread ids to the page in a cookie.
 */
package com.galvifen.content;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galvifen.ad.BannerAd;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.ScrollX5WebView;
import com.galvifen.reader.TextAd;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.galvifen.reader.Word;
import com.galvifen.shortVideo.ContentShortView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has to be built on a thread with a Looper. The mHandler field initializer creates a Handler with
 * no Looper argument, so it binds to the constructing thread, and every JavaScript bridge call is
 * marshalled through that handler.
 */
public class ContentWebView extends FrameLayout{
    /**
     * Content type code written into PageId, DataItem.type, the read log and setCurContentInfo.
     * pageId is created from it in the constructor, so a later setType call changes the other uses
     * but not pageId.
     */
    private int type = 6;
    public ReaderActivity readerActivity;
    /**
     * Metadata of the page now shown. It is cleared in onPageStarted, filled by the background
     * task started from onPageFinished, and read by getSource and shareToWx. Writes in this class
     * happen under synchronized(curPageData), and getCurPageData hands out this same map.
     */
    private HashMap<String, Object> curPageData;//当前页面数据

    public PageId pageId;
    public String url;
    /**
     * Body HTML of the current page as delivered by the bridge's getSource. It is reset to empty
     * in each onPageFinished before the source is requested again.
     */
    private String html = "";
    /**
     * Set by onReceivedError and cleared at each onPageStarted. While it is set, onReceivedTitle
     * keeps the old title and url, and onPageFinished skips the read log.
     */
    private boolean webError = false;
    /**
     * Product id parsed from a detail-page URL in onPageFinished, then sent with the buy button's
     * pay request.
     */
    private int pid;

    List<Word> list;
    public String title;

    private View view0;
    private LinearLayout view1;

    ViewGroup bannerContainer;
    private FrameLayout webViewFrameLayout;
    private DynamicListView mWordsListView;

    private List<HashMap<String, Object>> wordsList;
    private WordsSimpleAdapter mWordsSimpleAdapter;

    private View wordListDragView;
    private TextView wordListDragBt;
    private TextView adTv;
    private ImageButton openAddressBt;
    private ImageButton refreshBt;
    private View wordsView;
    private ImageView selectDragBt;
    private View addressView;
    private ScrollX5WebView webView;
    private Button gotoPageBt;
    private ImageButton refreshPageBt;
    private EditText urlEdit;
    private ProgressBar progressBar;
    private View buyView;
    private Button buyBt;
    BannerAd adBanner;

    LoadDataTask mLoadTask;
    private TextAd textAd;
    /**
     * Counts the onPageFinished runs that did the per-page work. onPageStarted resets it to 0, so
     * that block runs once per load even if onPageFinished fires again.
     */
    private int web_load_count = 0;
    /**
     * Hint state read from the config table: 0 means the line-position hint has not been shown, 2
     * means it is on screen, 1 means it was dismissed and saved. onPageFinished moves 0 to 2, and
     * two long handle drags move 2 to 1.
     */
    private long showAlertDrag = 1;
    /**
     * Same three-state scheme for the swipe-to-filter hint. MyHandler moves 0 to 2 once the list
     * has more than three words and the drag hint is done; two swipe dismissals move 2 to 1.
     */
    private long showAlertFilter = 1;
    /**
     * Drags and dismissals counted while a hint is shown. The first one rewrites the hint text,
     * and the second closes it.
     */
    private int dragCount = 0;
    private int filterCount = 0;
    /**
     * Number of list rows the height animations last sized for. animatWordsList compares against
     * it, and initWordsListHeight sets it to 3.
     */
    private int wordsListCount = 0;
    /**
     * Word list height used when the address bar opens. It is replaced by the bar's measured
     * height before use.
     */
    private int web_word_list_h = 100;
    /**
     * Height left for the web area after the word panel, drag bar and banner take their share.
     * Every resize path recomputes it.
     */
    private int web_web_h;
    private int downX;
    private int downY;
    int webView_top;
    int webView_bottom;

    // 拖动按钮触摸处理
    View.OnTouchListener wordListDragBtOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dragging this bar resizes the word panel above it. dy keeps the offset between
            // finger and bar top so the bar does not jump: for rawY 700 and bar Y 650, dy is 50,
            // and a move to rawY 400 puts the bar at y 350.
            if (v.getId() == R.id.bt_drag) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isclick = true;
                        wordListDragView.setBackgroundResource(R.color.white);
                        dy =(int) (event.getRawY() - wordListDragView.getY());
                        downX = (int)event.getRawX();
                        downY = (int)event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isclick = true;
                        int y = ((int) event.getRawY()) - dy;
                        // The bar may not slide up over the open address bar plus a 5 px margin.
                        if (addressView.getVisibility() == View.VISIBLE && y <= addressView.getHeight() + 5) {
                            break;
                        }
                        // Positions outside 5 to 499 px are ignored, so the panel never collapses
                        // fully or grows past 500 px. A move giving y 850 is dropped.
                        if (y < 5 || y >= 500) {
                            break;
                        }
                        // The panel height reaches down to the bar's lower edge: y 350 with a 40
                        // px bar gives 390.
                        int webview_view0_bottom_h = y + wordListDragView.getHeight();
                        LinearLayout.LayoutParams lllp0 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, webview_view0_bottom_h);
                        lllp0.gravity = Gravity.TOP;
                        wordsView.setLayoutParams(lllp0);
                        // Example: view0 at 1600 px, a panel of 390 and a banner of 100 leave
                        // web_web_h at 1110.
                        web_web_h = view0.getHeight() - webview_view0_bottom_h - bannerContainer.getHeight();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within 5 px of the press in both axes counts as a tap. isclick
                        // turns false and performClick runs the ad click listener; a longer move
                        // stays a drag, and the click listener returns early.
                        if(Math.abs((int)(event.getRawX()-downX)) > 5 || Math.abs((int)(event.getRawY()-downY)) > 5){
                            isclick = true;
                        }else{
                            isclick = false;
                            v.performClick();
                        }
                        wordListDragView.setBackgroundResource(R.color.cold_gray);
                        break;
                    default:
                        break;
                }
            }
            // Returning isclick consumes the event while dragging, and only a tap leaves it
            // unconsumed.
            return isclick;
        }
    };

    /**
     * Tap on the drag bar, which also displays the text ad: it opens the ad and reports the ad's
     * URL. A gesture that ended as a drag leaves isclick true, and nothing happens.
     */
    View.OnClickListener wordListDragBtOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isclick) {
                return;
            }

            Util.toTextAd(textAd, readerActivity);

            if(textAd != null){
                Util.saveUrlToService(textAd.url, readerActivity);
            }
        }
    };

    /**
     * Toggles the address bar. When the bar opens and the drag bar sits higher than it, the drag
     * bar is moved below it and the list and web areas are resized to fit.
     */
    View.OnClickListener openAddressBtOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(addressView.getVisibility() == View.GONE){
                addressView.setVisibility(VISIBLE);
                int top = (int)(wordListDragView.getY());
                // measure(0,0) passes UNSPECIFIED specs, so the bar that was just made visible
                // reports its natural height before any layout pass has run.
                addressView.measure(0,0);
                web_word_list_h = addressView.getMeasuredHeight();
                int webview_view0_bottom_h  = 0;
                // The layout only moves when the drag bar top is above the address bar's bottom,
                // for example top 80 with a 120 px bar. Otherwise only the visibility changes.
                if(top < web_word_list_h){
                    wordListDragView.animate().y(web_word_list_h);
                    webview_view0_bottom_h = web_word_list_h + wordListDragView.getHeight();
                    // 更新词表高度
                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, web_word_list_h);
                    lllp.gravity = Gravity.TOP;
                    mWordsListView.setLayoutParams(lllp);

                    // 更新显示区域高度
                    web_web_h = view0.getHeight() - webview_view0_bottom_h;
                    // On this path web_web_h is view0 minus the list and the drag bar, for example
                    // 1600 - (120 + 40) = 1440. The banner height is not subtracted here.
                    LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, web_web_h);
                    lllp2.gravity = Gravity.BOTTOM;
                    webViewFrameLayout.setLayoutParams(lllp2);
                }
            }else{
                addressView.setVisibility(GONE);
            }
        }
    };

    View.OnClickListener refreshBtOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Short-text and joke-image list pages refresh through the server check flow, which
            // reloads the page itself after storing the new id. Any other page simply reloads url.
            if(url.contains("/news/shorttext/r")){
                checkServerShortTextData();
            }else if(url.contains("/news/jokeimg/r")){
                checkServerJokeImgData();
            }else{
                webView.loadUrl(url);
            }
        }
    };

    /**
     * Shared by both drag handles and both click listeners. It is true while a gesture counts as a
     * drag, so the click listener that follows ignores it.
     */
    boolean isclick = false;
    /**
     * 1 turns on picking the word line under the select handle after drags and scrolls, 0 turns it
     * off. The value is loaded from and saved to the config table.
     */
    int dragSelectEnable = 1;
    // 取词按钮拖动处理
    View.OnTouchListener selectDragBtOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Moves the word-select handle up and down over the web view. On release it records
            // the handle's offset inside the web view as web_select_top and, if picking is on,
            // asks the page for the text at that line.
            if (v.getId() == R.id.bt_drag_select) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.color.selected_line);
                        isclick = true;
                        // Clears a flag a height animation may have left set, so getSelectedData's
                        // isAnimating check does not block the pick on release.
                        isAnimating = false;
                        dy = (int) (event.getRawY() - v.getY());
                        // The web view edges are captured at press time and serve as the limits
                        // for the whole gesture.
                        webView_top = webView.getTop();
                        webView_bottom = webView.getBottom();
                        downX = (int)event.getRawX();
                        downY = (int)event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isclick = true;
                        int y = ((int) event.getRawY()) - dy;
                        // The handle stays 15 px clear of both web view edges. A move outside that
                        // band leaves it where it was.
                        if(y > webView_top + 15 && y < webView_bottom - v.getHeight() - 15) {
                            v.setY(y);
                            // 显示文章行位置提示
                            if(showAlertDrag == 2){
                                View alertDrag = findViewById(R.id.alert_drag);
                                // Keeps the hint label vertically centred on the handle: handle Y
                                // 400, height 60 and label height 40 give 400 + 30 - 20 = 410.
                                alertDrag.setY(selectDragBt.getY() + selectDragBt.getHeight() * 0.5f - alertDrag.getHeight() * 0.5f);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Offset from the web view top in screen pixels; getSelectedData divides
                        // it by the page scale.
                        web_select_top = (int)v.getY() - webView.getTop();
                        if(dragSelectEnable == 1){
                            v.setBackgroundResource(R.color.select_drag_bt);
                            // Clearing getTexting here means a pick that never got a reply cannot
                            // block this new one.
                            getTexting = false;
                            getSelectedData(0);
                        }else{
                            v.setBackgroundResource(R.color.select_drag_bt_disable);
                        }
                        // 移动很小时当作点击
                        if(Math.abs((int)(event.getRawX()-downX)) > 5 || Math.abs((int)(event.getRawY()-downY)) > 5){
                            isclick = true;
                        }else{
                            isclick = false;
                            v.performClick();
                        }
                        // 显示文章行位置提示
                        if(showAlertDrag == 2){
                            // Only drags of more than 60 px from the press point count toward
                            // dismissing the hint.
                            int down_move_y = Math.abs((int)(event.getRawY()-downY));
                            // 需要移动60px
                            if(down_move_y > 60){
                                // The first long drag rewrites the hint text. The second stores
                                // the dismissed state 1 and hides the hint.
                                if(dragCount == 0){
                                    TextView tv = findViewById(R.id.alert_drag);
                                    tv.setText("请再次拖动到文字多的行关闭提示 >");

                                }else{
                                    showAlertDrag = 1;
                                    ReaderActivity.getDB().updateConfig("_key='show_alert_drag'", "show_alert_drag", 1L);
                                    findViewById(R.id.alert_drag).setVisibility(GONE);
                                }
                                dragCount++;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return isclick;
        }
    };

    /**
     * A tap on the select handle toggles picking and persists the choice. It is skipped when the
     * gesture was a drag.
     */
    View.OnClickListener selectDragBtOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isclick) {
                return;
            }
            // 开启、禁用划词（自动取词）
            if(dragSelectEnable == 0){
                dragSelectEnable = 1;
                selectDragBt.setBackgroundResource(R.color.select_drag_bt);
                // 更新用户配置表
                ReaderActivity.getDB().updateConfig("_key='dragSelectEnable'", "dragSelectEnable", 1L);
            }else{
                dragSelectEnable = 0;
                selectDragBt.setBackgroundResource(R.color.select_drag_bt_disable);
                // 更新用户配置表
                ReaderActivity.getDB().updateConfig("_key='dragSelectEnable'", "dragSelectEnable", 0L);
            }
        }
    };

    /**
     * Swiping a row away marks the word as remembered, removes the row and reports the deletion.
     * Because reverseSortedPositions comes in descending order, removing one index does not shift
     * the indices still to come.
     */
    OnDismissCallback onWordsListDismissCallback = new OnDismissCallback() {
        @Override
        public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
            for (int position : reverseSortedPositions) {
                // A position equal to the adapter count lies past the last data row and stops the
                // whole batch.
                if (position == mWordsSimpleAdapter.getCount()) {
                    return;
                }
                // Holds the list lock because worker callbacks and MyHandler also rewrite
                // wordsList. Positions out of range are skipped.
                synchronized (wordsList) {
                    if (position < 0 || position >= wordsList.size()) {
                        continue;
                    }

                    HashMap<String, Object> hmi = wordsList.get(position);
                    String word_str = (String) hmi.get("title");
                    // The word is read before its row is removed, since the upload call after
                    // removal still needs the text.
                    ReaderActivity.getDB().updateWord_remenber(word_str);

                    wordsList.remove(position);
                    mWordsSimpleAdapter.notifyDataSetChanged();
                    wordsListCount = wordsList.size();
                    // 上传删除的单词
                    ReaderActivity.uploadDeletedWord(word_str, url, "");
                    // 显示滑动提示弹窗
                    if (showAlertFilter == 2) {
                        // The first swipe while the filter hint shows rewrites the hint; the
                        // second saves state 1 and hides it.
                        if (filterCount == 0) {
                            TextView alertFilter = findViewById(R.id.alert_top);
                            alertFilter.setText("只需阅读5篇文章即可去掉大部分\n高频词，只显示生词，对整个app有效\n请再操作一次关闭提示");
                        } else {
                            showAlertFilter = 1;
                            ReaderActivity.getDB().updateConfig("_key='show_alert_filter'", "show_alert_filter", 1L);
                            findViewById(R.id.alert_top).setVisibility(GONE);
                        }
                        filterCount++;
                    }
                }
            }
        }
    };

    /**
     * Tapping a row expands it, or collapses it if it was already expanded. Expanding asks once
     * per entry for the longer explanation and scrolls to the row; collapsing scrolls back to the
     * top.
     */
    private AdapterView.OnItemClickListener onWordsItemClickListener =new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mWordsSimpleAdapter.getSelectItem() == position) {
                mWordsSimpleAdapter.setSelectItem(-1);
                mWordsSimpleAdapter.notifyDataSetChanged();
                mWordsListView.smoothScrollToPosition(0);
            } else {
                mWordsSimpleAdapter.setSelectItem(position);
                mWordsSimpleAdapter.notifyDataSetChanged();
                loadWordMoreExplain(position);
                mWordsListView.smoothScrollToPosition(position);
            }

            // Every tap, expanding or collapsing, updates the tapped word's score by -3, sets its
            // first operation time and plays it aloud.
            HashMap<String, Object> hmi = wordsList.get(position);
            String word_str = String.valueOf(hmi.get("title"));

            // 更新选中词分数
            ReaderActivity.getDB().updateScore(-3, word_str, null, null, null);
            ReaderActivity.getDB().setFirstOptime(word_str);
            AsyncVoicePlayer.with(readerActivity).playTerm(word_str, null);
        }
    };

    /**
     * List height saved by clickWordsListItem_2 before an expand animation; clickWordsListItem_1
     * uses it as the target of the collapse.
     */
    private int wordsListView_heitht = 0;
    /**
     * 1 while picking under the select handle, 0 for text the user selected. getSelectedData and
     * getCustomSelectedData set it; getText and LoadDataTask read it when the text arrives.
     */
    int autoExplain = 1;

    /**
     * Builds the view tree from layout_id, wires the listeners, configures the web view and its
     * bridge, reads the hint and picking settings, and adds a banner ad. Each view looked up here
     * is used without a null check, so the layout must contain all these ids.
     */
    public ContentWebView (ReaderActivity thisActivity, int layout_id){
        super(thisActivity);
        readerActivity = thisActivity;

        // Inflates straight into this FrameLayout, so the findViewById calls below search the new
        // children.
        inflate(thisActivity, layout_id, this);

        curPageData = new HashMap<>();
        pageId = new PageId(type);
        // 初始化
        url = "";
        list = new ArrayList<>();
        title = "";

        view0 = (View)findViewById(R.id.view_0);
        view1 = (LinearLayout) findViewById(R.id.view_1);
        bannerContainer = (ViewGroup)findViewById(R.id.bannerContainer);

        webViewFrameLayout = (FrameLayout) findViewById(R.id.webview_frameLayout);
        // 底部高频词列表
        mWordsListView = (DynamicListView) findViewById(R.id.listView_words_web);
        // This list is the adapter's backing data. Later updates change it in place and call
        // notifyDataSetChanged; the reference is never replaced.
        wordsList = new ArrayList<>();
        mWordsSimpleAdapter = new WordsSimpleAdapter(
                readerActivity,
                wordsList,
                R.layout.item_words_detail_novel,
                new String[] { "show", "single_line", "ext", "content"},
                new int[] { R.id.textView, R.id.single_line, R.id.ext, R.id.content });
        // The alpha adapter wraps the word adapter and fades rows in, starting 200 ms after they
        // appear.
        AlphaInAnimationAdapter mAlphaInAnimationIn = new AlphaInAnimationAdapter(mWordsSimpleAdapter);
        mAlphaInAnimationIn.setAbsListView(mWordsListView);
        mAlphaInAnimationIn.getViewAnimator().setInitialDelayMillis(200);
        mWordsListView.setAdapter(mAlphaInAnimationIn);
        mWordsListView.setOnItemClickListener(onWordsItemClickListener);
        mWordsListView.enableSwipeToDismiss(onWordsListDismissCallback);

        wordListDragView = findViewById(R.id.view_drag);
        wordListDragBt = (TextView)findViewById(R.id.bt_drag);
        wordListDragBt.setOnTouchListener(wordListDragBtOnTouchListener);
        // Uses the same id as wordListDragBt, so adTv is the drag bar view itself: its touch
        // listener decides drag versus tap, and this click listener handles the tap.
        adTv = (TextView) findViewById(R.id.bt_drag);
        openAddressBt = (ImageButton) findViewById(R.id.bt_open_address);
        refreshBt = (ImageButton) findViewById(R.id.bt_fresh);
        adTv.setOnClickListener(wordListDragBtOnClickListener);
        openAddressBt.setOnClickListener(openAddressBtOnClickListener);
        refreshBt.setOnClickListener(refreshBtOnClickListener);
        wordsView = findViewById(R.id.view_words_list);

        selectDragBt = (ImageView) findViewById(R.id.bt_drag_select);
        selectDragBt.setOnTouchListener(selectDragBtOnTouchListener);
        selectDragBt.setOnClickListener(selectDragBtOnClickListener);

        addressView = findViewById(R.id.urladdressview);
        webView = (ScrollX5WebView) findViewById(R.id.webView);
        gotoPageBt = (Button) findViewById(R.id.bt_go);
        refreshPageBt = (ImageButton)findViewById(R.id.bt_refresh);
        urlEdit = (EditText) findViewById(R.id.editText_u);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        buyView = findViewById(R.id.view_buy);
        buyBt = (Button) findViewById(R.id.bt_buy);

        gotoPageBt.setOnClickListener(gotoPage);
        refreshPageBt.setOnClickListener(refreshPage);
        buyBt.setOnClickListener(buy);

        // Word picking stays off until a page finishes loading, and onPageStarted turns it off
        // again.
        quciOpen = false;
        final WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Scripts injected by this class reach GalvifenJavaScriptInterface under this global name;
        // getSource and getText are called back through it.
        webView.addJavascriptInterface(new GalvifenJavaScriptInterface(), "I3UEUD");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // URLs with the listed app scheme prefixes return false and are left to the WebView's
            // default handling. Every other URL is loaded into this same view, and returning true
            // stops the default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 这些协议交给外部应用处理
                if(url != null){
                    if(url.startsWith("taobao") || url.startsWith("tmall")
                            || url.startsWith("tbopen")|| url.startsWith("jsbridge")|| url.startsWith("wtloginmqq")){
                        return false;
                    }
                }
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                quciOpen = false;
                webError = false;
                synchronized (curPageData) {
                    curPageData.clear();
                }
                webScale = 1.f;
                forbidCount = 0;
                web_load_count = 0;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                urlEdit.setText(url);
                ContentWebView.this.url = url;
                // Clearing html before requesting the source means only getSource's reply refills
                // it for this page.
                html = "";
                quciOpen = true;
                list.clear();

                // Runs once per load because of web_load_count, which onPageStarted resets.
                if(ContentWebView.this.url != null && web_load_count == 0){
                    web_load_count++;
                    ReaderActivity.loadDeletedWord(url, "");
                    loadTextAd();

                    // Asks the page for its body HTML; the bridge posts the HTML back through
                    // getSource.
                    webView.loadUrl("javascript:window.I3UEUD.getSource(document.getElementsByTagName('body')[0].innerHTML);");
                    // Read logging needs a title from onReceivedTitle and no load error. It runs
                    // on the shared executor so the database work stays off the main thread.
                    if(!webError && !TextUtils.isEmpty(title)) {
                        ReaderActivity.getExecutorService().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Short-text reader pages are logged under one fixed base URL
                                // whatever the word query is. Other URLs go through Util.getUrl,
                                // and if that throws, the raw URL is kept.
                                String real_url = ContentWebView.this.url;
                                if (ContentWebView.this.url != null) {
                                    if (ContentWebView.this.url.contains("/shorttext/s")) {
                                        real_url = "https://www.app.example/news/shorttext/s";
                                    } else {
                                        try {
                                            real_url = Util.getUrl(ContentWebView.this.url);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // x_id is the current Unix time in seconds narrowed to int.
                                Long tsLong = System.currentTimeMillis() / 1000;
                                DataItem item = new DataItem();
                                item.type = type;
                                item.x_id = tsLong.intValue();
                                item.title = title;
                                item.url = real_url;
                                item.show = real_url;
                                // The lock is held while merging, saving and logging, so getSource
                                // and onPageStarted never see a half-filled map. html may still be
                                // empty here if the page's reply has not arrived yet.
                                synchronized (curPageData) {
                                    curPageData.putAll(item.getMap());
                                    ReaderActivity.getDB().saveContentInfo(curPageData);
                                    ReaderActivity.getDB().insertLogRead(String.valueOf(type), ContentWebView.this.url, html, curPageData);
                                }
                            }
                        });
                    }
                }
                // 页面显示调整
                boolean find = false;
                // A product detail URL ends in a numeric id: .../client/detail/42 gives pid 42,
                // shows the buy bar and hides the word list and drag bar.
                if(ContentWebView.this.url.contains("https://www.app.example/client/detail/")){
                    String putUrl = ContentWebView.this.url.replace("https://www.app.example/client/detail/", "");
                    // An empty remainder passes isDigitsOnly, but parseInt then throws, and the
                    // empty catch leaves find false.
                    if(TextUtils.isDigitsOnly(putUrl)){
                        try {
                            pid = Integer.parseInt(putUrl);
                            buyView.setVisibility(VISIBLE);

                            readerActivity.hideMainButton();
                            find = true;
                        } catch (NumberFormatException e) {
                        }
                    }

                }
                // Every other page shows the word list and drag bar again and hides the buy bar.
                if(find){
                    wordListDragBt.setVisibility(GONE);
                    mWordsListView.setVisibility(GONE);
                }else{
                    wordListDragBt.setVisibility(VISIBLE);
                    mWordsListView.setVisibility(VISIBLE);
                    buyView.setVisibility(GONE);
                }

                // 显示文章行位置提示
                if(showAlertDrag == 0 && !url.contains("news/reader/help")){
                    // On the first eligible page, meaning any non-help page, the line hint is
                    // centred on the select handle as during a drag. The state then moves to 2 so
                    // the hint is not shown again.
                    View alertDrag = findViewById(R.id.alert_drag);
                    alertDrag.setVisibility(VISIBLE);
                    alertDrag.measure(0,0);
                    float y = selectDragBt.getY() + selectDragBt.getHeight() * 0.5f - alertDrag.getMeasuredHeight() * 0.5f;
                    alertDrag.animate().y(y);
                    showAlertDrag = 2;
                }
                // Runs after each finished load so text in every element can be selected for
                // manual picking.
                initJs();
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webError = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                handler.cancel();
            }

            // Tracks the latest page scale. getSelectedData divides screen offsets by it to get
            // page coordinates.
            @Override
            public void onScaleChanged (WebView view, float oldScale, float newScale){
                super.onScaleChanged(view, oldScale, newScale);
                webScale = newScale;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle (WebView view, String st){
                super.onReceivedTitle(view, st);
                // 读取页面标题
                if(!webError && !TextUtils.isEmpty(st)) {
                    // Title and URL are only taken when the load has not failed and the title is
                    // non-empty, so error pages do not replace them.
                    title = st;
                    url = view.getUrl();
                    ReaderActivity.setCurContentInfo(type, 0, url);
                }
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The progress bar is hidden at 100 and otherwise shown with the current value.
                if(newProgress == 100){
                    progressBar.setVisibility(GONE);
                }else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });

        webView.setOnScrollChangeListener(new ScrollX5WebView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Each scroll re-picks the line now under the handle with state 1, which keeps a
                // scroll-driven list to three rows in animatWordsList.
                if(dragSelectEnable == 1){
                    getSelectedData(1);
                }
            }

            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
            }
        });
        webView.setOnGetCustomSelectedText(new ScrollX5WebView.OnGetCustomSelectedText() {
            @Override
            public void getExplain() {
                // The custom selection action sends the user's selected text into the word list.
                getCustomSelectedData();
            }
        });

        // 读取用户配置表
        showAlertDrag = ReaderActivity.getDB().getConfigValueByKey("show_alert_drag");
        // Hint states and the picking flag come from the config table, and dragSelectEnable also
        // sets the handle colour.
        showAlertFilter = ReaderActivity.getDB().getConfigValueByKey("show_alert_filter");
        dragSelectEnable = (int) ReaderActivity.getDB().getConfigValueByKey("dragSelectEnable");
        if(dragSelectEnable == 1){
            selectDragBt.setBackgroundResource(R.color.select_drag_bt);
        }else{
            selectDragBt.setBackgroundResource(R.color.select_drag_bt_disable);
        }
        // Height of the picked line band, 50 dp in pixels; getSelectedData probes its middle.
        web_select_h = Util.dp2px(readerActivity, 50.0F);

        readerActivity.initAD();
        // The banner is added to bannerContainer and sized to the screen. It only starts loading
        // when setVisibility or onResume finds this view visible.
        adBanner = new BannerAd(readerActivity, "YOUR_BANNER_POS_ID");
        bannerContainer.addView(adBanner);
        adBanner.setAdSize(readerActivity.getScreenSize());
    }

    /**
     * Showing this view marks its content as current and starts the banner unless a VIP user has
     * turned ads off. Any other visibility stops the banner.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == VISIBLE){
            ReaderActivity.setCurContentInfo(type, 0, url);
            // Non-VIP users always get the banner; VIP users get it only while vip_hide_ads is 0.
            if(ReaderActivity.mUser.vip == 0){
                adBanner.startLoadAd();
            }else{
                // 读取用户配置表，是否隐藏广告
                long vip_hide_ads = ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads");
                if(vip_hide_ads == 0){
                    adBanner.startLoadAd();
                }else{
                    adBanner.hideAdView();
                }
            }
        }else{
            adBanner.stopLoadAd();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        try {
            if(visibility == GONE){
                adBanner.stopLoadAd();
            }else{
                readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                readerActivity.getWindow().setStatusBarColor(ContextCompat.getColor(readerActivity, R.color.cold_gray));
                readerActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(readerActivity, R.color.gray_light));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Repeats the ad decision of setVisibility when the host resumes, but only while this view is
     * visible.
     */
    public void onResume() {
        if(getVisibility() == VISIBLE){
            if(ReaderActivity.mUser.vip == 0){
                adBanner.startLoadAd();
            }else{
                // 读取用户配置表，是否隐藏广告
                long vip_hide_ads = ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads");
                if(vip_hide_ads == 0){
                    adBanner.startLoadAd();
                }else{
                    adBanner.hideAdView();
                }
            }
        }
    };

    /**
     * Pause and destroy only stop banner loading; the web view is not paused or released here.
     */
    public void onPause() {
        adBanner.stopLoadAd();
    };

    public void onDestroy() {
        adBanner.stopLoadAd();
    };

    /**
     * 词表项收起时缩小列表高度
     */
    private void clickWordsListItem_1(int position, View view) {
        // Animates the list back to wordsListView_heitht after a row near the end collapses. view
        // is the row as currently shown; itemView is a fresh measure of the same row built by the
        // adapter in its present selection state.
        View itemView = mWordsSimpleAdapter.getView(position, null, mWordsListView);
        itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Log.e("-----------", "1. v.getMeasuredHeight()：" + itemView.getMeasuredHeight());
        Log.e("-----------", "1. view.getMeasuredHeight()：" + view.getMeasuredHeight());
        if(itemView != null && view != null){
            int itemHeight = itemView.getMeasuredHeight();
            int viewHeight = view.getMeasuredHeight();
            // If the shown row is no taller than the fresh measure, there is nothing to shrink.
            if(viewHeight <= itemHeight){
                return;
            }
            int count = mWordsSimpleAdapter.getCount();
            // Rows whose position + 3 is within the count are not near the end, so the list height
            // is left alone. With 5 rows, position 3 animates but position 2 does not.
            int lastPosition = position + 3;
            if(lastPosition <= count){
                return;
            }
            // Height of the list with the tall row. For 5 rows of 90 px, a 200 px expanded row and
            // 2 px dividers, that is 90*4 + 200 + 2*5 = 570.
            int listHeight = itemHeight * (count - 1) + viewHeight + mWordsListView.getDividerHeight() * count;
            if(lastPosition > count && listHeight <= wordsListView_heitht){
                return;
            }
            // Each frame sets the list to the animated value and gives the web area view0 minus
            // the list and the drag bar. Meanwhile isAnimating blocks text picks.
            ValueAnimator va = ValueAnimator.ofInt(listHeight, wordsListView_heitht);
            va.setDuration(SCROLL_ANIMATE_TIME);
            va.setStartDelay(0);
            va.setRepeatCount(0);
            va.setRepeatMode(ValueAnimator.RESTART);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    isAnimating = true;
                    int value = (int) valueAnimator.getAnimatedValue();

                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, value);
                    lllp.gravity = Gravity.TOP;
                    mWordsListView.setLayoutParams(lllp);

                    web_web_h = view0.getHeight() - value - wordListDragBt.getHeight();
                    LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, web_web_h);
                    lllp2.gravity = Gravity.BOTTOM;
                    webViewFrameLayout.setLayoutParams(lllp2);
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            va.start();
        }
    }

    /**
     * 词表项展开时增大列表高度
     */
    private void clickWordsListItem_2(int position, View view) {
        // Grows the list to fit a newly expanded row near the end. The current height is stored
        // first so clickWordsListItem_1 can return to it.
        View itemView = mWordsSimpleAdapter.getView(position, null, mWordsListView);
        itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if(itemView != null && view != null){
            wordsListView_heitht = mWordsListView.getHeight();
            int itemHeight = itemView.getMeasuredHeight();
            int viewHeight = view.getMeasuredHeight();
            // Returns when the shown row is already at least as tall as the fresh measure, leaving
            // no growth to animate.
            if(viewHeight >= itemHeight){
                return;
            }
            int count = mWordsSimpleAdapter.getCount();
            int lastPosition = position + 3;
            if(lastPosition <= count){
                return;
            }
            // Here viewHeight is the collapsed size and itemHeight the expanded one, so the sum is
            // the list with only this row open. If the list is already that tall, nothing
            // animates.
            int listHeight = viewHeight * (count - 1) + itemHeight + mWordsListView.getDividerHeight() * count;
            if(lastPosition > count && listHeight <= wordsListView_heitht){
                return;
            }
            ValueAnimator va = ValueAnimator.ofInt(wordsListView_heitht, listHeight);
            va.setDuration(SCROLL_ANIMATE_TIME);
            va.setStartDelay(0);
            va.setRepeatCount(0);
            va.setRepeatMode(ValueAnimator.RESTART);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    isAnimating = true;
                    int value = (int) valueAnimator.getAnimatedValue();

                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, value);
                    lllp.gravity = Gravity.TOP;
                    mWordsListView.setLayoutParams(lllp);

                    web_web_h = view0.getHeight() - value - wordListDragBt.getHeight();
                    LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, web_web_h);
                    lllp2.gravity = Gravity.BOTTOM;
                    webViewFrameLayout.setLayoutParams(lllp2);
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            va.start();
        }
    }

    /**
     * True while a height animation runs. getSelectedData refuses to pick then, because the web
     * area is still moving.
     */
    private boolean isAnimating = false;
    /**
     * Bound to the constructing thread's looper, so bridge calls and explanation callbacks posted
     * through it run on the main thread.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Static, with a weak reference to the view, so pending messages do not hold the view in
     * memory.
     */
    static class MyHandler extends Handler{
        WeakReference<ContentWebView> mThis;

        MyHandler(ContentWebView theClass){
            mThis = new WeakReference<>(theClass);
        }

        @Override
        public void handleMessage(Message msg) {// 接收消息
            ContentWebView theClass = mThis.get();

            switch(msg.what){
                case 10:{
                    // Message 10 carries words from an explanation callback. They are merged with
                    // the current list, sorted, and written back in place so the adapter sees the
                    // change. An empty list still re-sorts and refreshes the list, which
                    // loadWordMoreExplain relies on after updating an entry.
                    List<HashMap<String, Object>> words = (List<HashMap<String, Object>>) msg.obj;
                    synchronized (theClass.wordsList) {
                        words.addAll(theClass.wordsList);

                        theClass.sortWordList(words);

                        theClass.wordsList.clear();
                        theClass.wordsList.addAll(words);
                        theClass.mWordsSimpleAdapter.notifyDataSetChanged();
                    }

                    // 显示滑动提示弹窗
                    if(theClass.wordsList.size() > 3 && theClass.showAlertFilter == 0 && theClass.showAlertDrag == 1){
                        // The filter hint appears only after the drag hint is done and the list
                        // has more than three words.
                        TextView alertFilter = theClass.findViewById(R.id.alert_top);
                        alertFilter.setText("如何只显示生词？\n按住认识的单词，向右拖出去\n请试着操作一次");
                        alertFilter.setVisibility(VISIBLE);
                        theClass.showAlertFilter = 2;
                    }
                    break;
                }
                default:break;
            }
        }
    }

    OnHtmlGot onHtmlGot = null;
    public static interface OnHtmlGot
    {
        void got(List<Word> list);
    }
    public void setOnHtmlGot(OnHtmlGot oh){
        onHtmlGot = oh;
    }

    /**
     * True only for pages on the app's own hosts. Bridge methods that open other apps, share, log
     * in, play video or start downloads check it and ignore calls from any other page.
     */
    private boolean isOwnPage(){
        String cur = webView.getUrl();
        return cur != null && (cur.startsWith("https://www.app.example/") || cur.startsWith(ReaderActivity.HOST_URL)
                || cur.startsWith("https://reader.example/"));
    }

    /**
     * Page scripts call these methods on a WebView background thread. Each method posts its work
     * to mHandler, so views and fields are touched on the main thread.
     */
    final class GalvifenJavaScriptInterface{
        /**
         * Receives the body HTML; empty HTML is ignored. The read is logged here only when
         * onPageFinished's task has already filled curPageData; otherwise that task logs with
         * whatever html holds by then.
         */
        @JavascriptInterface
        public void getSource(final String source){
            mHandler.post(new Runnable() { public void run() {
                html = source;
                if(curPageData.isEmpty() || TextUtils.isEmpty(html)){
                    return;
                }

                ReaderActivity.getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        String real_url = url;
                        if(url != null && url.contains("/shorttext/s")){
                            real_url = "https://www.app.example/news/shorttext/s";
                        }

                        ReaderActivity.getDB().insertLogRead(String.valueOf(type), real_url, html, curPageData);
                    }
                });
            }});
        }

        /**
         * Receives picked or selected text. A reply of "-1" only increments forbidCount. Text is
         * dropped while a LoadDataTask runs, when a manual selection is over 40 characters, or
         * when it is blank after trimming; anything else starts a new task.
         */
        @JavascriptInterface
        public void getText(final String st){
            mHandler.post(new Runnable() { public void run() {
                ContentWebView.this.getTexting = false;

                if("-1".equals(st)){
                    forbidCount++;
                }else {
                    if (mLoadTask != null)
                        return;

                    String text = st;
                    if (autoExplain == 0) {
                        if (text != null && text.length() > 40) {
                            return;
                        }
                    }

                    text = text.trim();
                    if (TextUtils.isEmpty(text))
                        return;

                    // Setting mLoadTask before execution is what makes getSelectedData and
                    // getCustomSelectedData refuse new picks until onPostExecute clears it.
                    mLoadTask = new LoadDataTask(text);
                    mLoadTask.executeOnExecutor(Executors.newCachedThreadPool());
                }
            }});
        }

        @JavascriptInterface
        public void getSentence(final String st){
            mHandler.post(new Runnable() { public void run() {
            }});
        }

        /**
         * Opens a fixed archive link in an external browser. If no browser is installed, the user
         * gets a dialog; any other failure is ignored.
         */
        @JavascriptInterface
        public void downLoadNovel(){
            mHandler.post(new Runnable() { public void run() {
                if(!isOwnPage()) return;
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    Uri content_url = Uri.parse("https://download.app.example/txt-english-novel.zip");
                    intent.setData(content_url);
                    readerActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    readerActivity.alertDialog("您的手机没有安装浏览器，无法下载。");
                }catch (Exception e) {
                }
            }});
        }

        /**
         * Shares the given text with the app name as title and sets ReaderActivity.ispay. Empty
         * text does nothing.
         */
        @JavascriptInterface
        public void shareTextToWx(final String text){
            mHandler.post(new Runnable() { public void run() {
                if(!isOwnPage()) return;
                if (!TextUtils.isEmpty(text)) {
                    String title = readerActivity.getString(R.string.app_name);
                    Util.wxShareText(readerActivity, title, text);

                    ReaderActivity.ispay = true;
                }
            }});
        }

        /**
         * Page metadata and share info go into nextOp before the uid test, so they are set whether
         * the login dialog or the share follows. An empty uid, "0" or "null" counts as logged out.
         */
        @JavascriptInterface
        public void shareToWx(){
            mHandler.post(new Runnable() { public void run() {
                if(!isOwnPage()) return;
                ReaderActivity.nextOp.clear();
                ReaderActivity.nextOp.setOrgContentInfo(curPageData);
                HashMap<String, Object> share = new HashMap<>();
                share.put("share_type", 3);
                share.put("share_data", User.ad_pid);
                ReaderActivity.nextOp.setShareInfo(share);

                if(TextUtils.isEmpty(ReaderActivity.mUser.uid)
                        || "0".equals(ReaderActivity.mUser.uid)
                        || "null".equals(ReaderActivity.mUser.uid)){
                    readerActivity.loginDialog();
                }else{
                    String Url = "https://www.app.example/temp/videodown.php?q=" + (System.currentTimeMillis()*88/1000);
                    String title = "分享最合适学英语美剧免费资源";
                    String description = "原版压缩，专供学习，视频内无字幕，配外挂字幕。";
                    Util.wxShareUrl(readerActivity, title, description, null, Url);

                    ReaderActivity.ispay = true;
                }
            }});
        }

        /**
         * Opens in_url in an outside app when it starts with one of the two scheme prefixes
         * checked. If starting the activity throws, showGrid is set back and the URL loads in this
         * view instead. The URL is reported to the server for any call that passes isOwnPage.
         */
        @JavascriptInterface
        public void toTaobao(final String in_url){
            mHandler.post(new Runnable() { public void run() {
                if(!isOwnPage()) return;
                if (in_url != null && (in_url.startsWith("taobao") || in_url.startsWith("tmall"))) {
                    try {
                        ReaderActivity.showGrid = false;
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(in_url);
                        intent.setData(content_url);
                        readerActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ReaderActivity.showGrid = true;
                        webView.loadUrl(in_url);
                    }
                }
                Util.saveUrlToService(in_url, readerActivity);
            }});
        }

        /**
         * Expects JSON such as {"r":"success","out":"105","data":{...}}. Only that combination
         * saves the item with count "3" and opens it; any other reply, or bad JSON, only prints a
         * trace.
         */
        @JavascriptInterface
        public void toVideoView(final String msg){
            mHandler.post(new Runnable() { public void run() {
                if(!isOwnPage()) return;
                try{
                    JSONObject jObj = new JSONObject(msg);
                    String stb = jObj.getString("r");
                    if(stb.equals("success")){
                        String data = jObj.getString("out");
                        if("105".equals(data)){
                            JSONObject itemJson = jObj.getJSONObject("data");
                            HashMap<String, Object> item = DataItem.getMap(itemJson);
                            item.put("count", "3");
                            ReaderActivity.getDB().saveContentInfo(item);
                            readerActivity.showContentByItem(item, ReaderActivity.from);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }});
        }

        /**
         * Opens the login dialog when asked by an app page.
         */
        @JavascriptInterface
        public void qqwxLogin(){
            mHandler.post(new Runnable() { public void run() {
                if(!isOwnPage()) return;
                readerActivity.loginDialog();
            }});
        }

        /**
         * Builds an audio URL from the page URL by joining the first and third of four
         * slash-separated numbers. For a URL containing 123/4/56/7 and p "2", the file is
         * 12356/2.mp3. If the URL has no match, nothing plays.
         */
        @JavascriptInterface
        public void playNovelVoice(final String p){
            mHandler.post(new Runnable() { public void run() {
                try{
                    Pattern pa = Pattern.compile("(\\d+)(?:/\\d+/)(\\d+)(?:/\\d+)");
                    Matcher ma = pa.matcher(url);
                    if(ma.find()){
                        String name = ma.group(1);
                        name +=  ma.group(2);
                        name +=  "/" + p + ".mp3";

                        String u = "https://download.app.example/novelmp3/" + name;
                        AsyncVoicePlayer.with(readerActivity).playUrl(u, null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }});
        }

        /**
         * Hands a video URL to any app that plays video/mp4. Empty URLs are ignored, and failures
         * are only printed.
         */
        @JavascriptInterface
        public void playVideo(final String url){
            mHandler.post(new Runnable() { public void run() {
                if(!isOwnPage()) return;
                if(TextUtils.isEmpty(url)){
                    return;
                }

                try {
                    Uri uri = Uri.parse(url);
                    Intent player = new Intent(Intent.ACTION_VIEW);
                    player.setDataAndType(uri, "video/mp4");
                    readerActivity.startActivity(player);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }});
        }

        /**
         * Reloads through setContent, which resets the cookies and reruns the URL handling. On
         * short-text pages that includes a fresh word query.
         */
        @JavascriptInterface
        public void reloadShortText(){
            mHandler.post(new Runnable() { public void run() {
                setContent(ContentWebView.this.url);
            }});
        }

        /**
         * Page-driven refresh and paging for the short-text and joke-image lists, using the same
         * flows as the refresh button.
         */
        @JavascriptInterface
        public void refreshShortTextData(){
            mHandler.post(new Runnable() { public void run() {
                checkServerShortTextData();
            }});
        }

        @JavascriptInterface
        public void loadMoreShortTextData(){
            mHandler.post(new Runnable() { public void run() {
                loadMoreShortTextUrl();
            }});
        }

        @JavascriptInterface
        public void refreshJokeImgData(){
            mHandler.post(new Runnable() { public void run() {
                checkServerJokeImgData();
            }});
        }

        @JavascriptInterface
        public void loadMoreJokeImgData(){
            mHandler.post(new Runnable() { public void run() {
                loadMoreJokeImgUrl();
            }});
        }

        /**
         * Pages that scroll inside their own script report it here, so the picked line is
         * refreshed as it is for a native scroll.
         */
        @JavascriptInterface
        public void onIScrollMove(){
            mHandler.post(new Runnable() { public void run() {
                if(dragSelectEnable == 1){
                    getSelectedData(1);
                }
            }});
        }

        @JavascriptInterface
        public void jsError(final String err){
            mHandler.post(new Runnable() { public void run() {
                Log.e("---------", err);
            }});
        }
    }
    public String getCurTitle(){
        return webView.getTitle();
    }
    public boolean canGoBack(){
        return webView.canGoBack();
    }

    public void goBack(){
        webView.goBack();
    }

    public void goForward(){
        webView.goForward();
    }

    public void setType(int t){
        type = t;
    }

    /**
     * Returns the live map rather than a copy; this class locks on it wherever worker threads
     * touch it.
     */
    public HashMap<String, Object> getCurPageData(){
        return curPageData;
    }

    /**
     * Loads a new address: stores it, sets the user cookies for the app host, then runs the URL
     * handling with no word query.
     */
    public void setContent(String iUrl){
        url = iUrl;
        setCookies(readerActivity, "https://www.app.example/", "en_zh", ReaderActivity.mUser.uid, ReaderActivity.mUser.hash, String.valueOf(User.level));

        RealTimeLoadData("");
    }

    /**
     * Turns url into something to load. Two course-site hosts go to an external browser,
     * short-text reader pages get a word query appended, and short-text and joke-image list pages
     * go through their server flow. Everything else loads as a URL or, if it fails the URL tests,
     * as a web search; an empty url does nothing.
     */
    private void RealTimeLoadData(String select_text){
        if (!TextUtils.isEmpty(url)) {
            // 使用外部浏览器打开
            if(url.contains("//ke.qq.com") || url.contains("//m.ke.qq.com")){
                // A fixed page is shown in this view while the user is told, and the original url
                // goes to another browser.
                webView.loadUrl("https://www.app.example/node/95");
                readerActivity.alertDialog("你正在打开的网址需要使用外部浏览器打开。请等待跳转，或者手动选择合适的浏览器。");
                readerActivity.toOtherBrowser(url);
                return;
            }
            // 短文阅读
            if(url.contains("/news/shorttext/s")){
                // With no word given, up to 10 of the 50 words due for review are joined with %20,
                // so apple and book give apple%20book. If none are due, select_text stays empty
                // and url is left as it was.
                if (TextUtils.isEmpty(select_text)) {
                    List<HashMap<String, Object>> hashMapList = ReaderActivity.getDB().getNowReviewWords("", 50);
                    int words_count = hashMapList.size();

                    int word_count = 10;
                    String first_word = "";
                    for(int i = 0; i < word_count; i++){
                        if(i < words_count){
                            first_word += hashMapList.get(i).get("title") + " ";
                        }
                    }
                    // trim removes the trailing space before the inner spaces become %20.
                    first_word = first_word.trim().replaceAll(" ", "%20");
                    select_text = first_word;
                }
                if(!TextUtils.isEmpty(select_text)){
                    url = "https://www.app.example/news/shorttext/s/" + select_text;
                }
            }else if(url.contains("/news/shorttext/r")){
                checkServerShortTextData();
                return;
            }else if(url.contains("/news/jokeimg/r")){
                checkServerJokeImgData();
                return;
            }

            // Pattern 1 accepts a full address: http, https, ftp or ftps, a host with at least one
            // dot, and an optional path ending in a word character or one of the listed symbols.
            String patternString = "^((ht|f)tps?):\\/\\/[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-\\.,@?^=%&:\\/~\\+#]*[\\w\\-\\@?^=%&\\/~\\+#])?$";
            Pattern pattern = Pattern.compile(patternString);
            Matcher matcher = pattern.matcher(url);
            boolean loadUrl = matcher.matches();
            String patternString2 = "^[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-\\.,@?^=%&:\\/~\\+#]*[\\w\\-\\@?^=%&\\/~\\+#])?$";
            Pattern pattern2 = Pattern.compile(patternString2);
            Matcher matcher2 = pattern2.matcher(url);
            boolean loadUrl2 = matcher2.matches();
            if(loadUrl2){
                url = "https://" + url;
                loadUrl = true;
            }else{
                if(!loadUrl && url.endsWith(".html")){
                    if(!url.startsWith("file:")){
                        url = "file://" + url;
                    }
                    loadUrl = true;
                }
            }

            if(loadUrl){
                webView.loadUrl(url);
            }else{
                // Anything else is URL-encoded and used as a search query, so hello world is sent
                // as hello%20world.
                String searchUrl = "https://m.baidu.com/s?word=" + Uri.encode(url);
                webView.loadUrl(searchUrl);
            }
        }
    }

    /**
     * Sets language, user id, hash, level and app version cookies on the app domain for url.
     */
    public void setCookies(Context context, String url, String lang, String uid, String hash, String level) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "lang=" + lang + ";domain=app.example");
        cookieManager.setCookie(url, "uid=" + uid + ";domain=app.example");
        cookieManager.setCookie(url, "hash=" + hash + ";domain=app.example");
        cookieManager.setCookie(url, "level=" + level + ";domain=app.example");
        cookieManager.setCookie(url, "ver=" + ReaderActivity.mUser.versionCode + ";domain=app.example");
    }

    /**
     * Writes each map entry as a cookie for the app's base URL, then flushes so the cookies are
     * stored before the following loadUrl reads them.
     */
    private void setCookies(HashMap<String, String> map) {
        final String cookieUrl = "https://www.app.example/";

        CookieSyncManager.createInstance(readerActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String k : map.keySet()) {
            cookieManager.setCookie(cookieUrl, k + "=" + map.get(k) + ";domain=app.example");
        }
        CookieManager.getInstance().flush();
    }
    /**
     * 短文、笑话图点击刷新
     */
    private int lastReadId = 0;
    /**
     * Posts to the server's check endpoint. A success reply carries an int id, which
     * SetShortTextIdLogTask stores before reloading the page; a failure or non-success reply
     * leaves the page as it is.
     */
    private void checkServerShortTextData(){
        RequestParams params = new RequestParams();
        params.addBodyParameter("code", "rtvfed");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.app.example/shorttext/check",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jObj = new JSONObject(result);
                            String stb = jObj.getString("r");
                            if(stb.equals("success")){
                                int id = jObj.getInt("data");
                                // 写入数据库
                                SetShortTextIdLogTask task = new SetShortTextIdLogTask(id);
                                task.executeOnExecutor(Executors.newCachedThreadPool());
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }
    /**
     * 记录读取的id，再加载新短文
     */
    private class SetShortTextIdLogTask extends AsyncTask<Void, Void, Boolean> {
        int id;
        private SetShortTextIdLogTask(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ReaderActivity.getDB().setShortTextIdLog(id);
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // lastReadId ends as the smallest id and sids keeps the given order: ids 12, 7 and 9
            // give lastReadId 7 and the cookie 12,7,9. An empty list gives lastReadId 0 and an
            // empty cookie.
            List<Integer> ids = ReaderActivity.getDB().getNewShortTextIds();
            lastReadId = 0;
            String sids = "";
            for(int i : ids){
                if(lastReadId == 0){
                    lastReadId = i;
                }
                if(lastReadId > i){
                    lastReadId = i;
                }
                sids += i + ",";
            }
            String s2 = sids.length() > 0 ? sids.substring(0, sids.length() - 1) : "";
            HashMap<String, String> ck = new HashMap<>();
            ck.put("ids", s2);
            setCookies(ck);
            webView.loadUrl(url);
        }
    }
    /**
     * 加载更多短文,地址
     */
    private void loadMoreShortTextUrl(){
        // Loads the next page of short texts after lastReadId. The ids go to the page's
        // ajax_loadMoreShortText as a comma list, and lastReadId moves to their smallest. With no
        // more ids, the script is called with an empty string and a toast is shown.
        List<Integer> ids = ReaderActivity.getDB().getMoreShortTextIds(lastReadId);
        if(ids.isEmpty()){
            webView.loadUrl("javascript:ajax_loadMoreShortText('')");
            Util.toastMessage(readerActivity, "No More!");
            return;
        }
        lastReadId = 0;
        String sids = "";
        for(int i : ids){
            if(lastReadId == 0){
                lastReadId = i;
            }
            if(lastReadId > i){
                lastReadId = i;
            }
            sids += i + ",";
        }
        if (sids.length() > 0) {
            String s2 = sids.substring(0, sids.length() - 1);
            webView.loadUrl("javascript:ajax_loadMoreShortText('" + s2 + "')");
        }
    }

    /**
     * 笑话图点击刷新
     */
    private void checkServerJokeImgData(){
        // Same flow as checkServerShortTextData, using the joke-image endpoint and
        // SetJokeImgIdLogTask.
        RequestParams params = new RequestParams();
        params.addBodyParameter("code", "rtvfed");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.app.example/jokeimg/check",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jObj = new JSONObject(result);
                            String stb = jObj.getString("r");
                            if(stb.equals("success")){
                                int id = jObj.getInt("data");
                                // 写入数据库
                                SetJokeImgIdLogTask task = new SetJokeImgIdLogTask(id);
                                task.executeOnExecutor(Executors.newCachedThreadPool());
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }
    /**
     * 记录读取的id，再加载新笑话图
     */
    private class SetJokeImgIdLogTask extends AsyncTask<Void, Void, Boolean> {
        int id;
        private SetJokeImgIdLogTask(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            ReaderActivity.getDB().setJokeImgIdLog(id);
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            List<Integer> ids = ReaderActivity.getDB().getNewJokeImgIds();
            lastReadId = 0;
            String sids = "";
            for(int i : ids){
                if(lastReadId == 0){
                    lastReadId = i;
                }
                if(lastReadId > i){
                    lastReadId = i;
                }
                sids += i + ",";
            }
            String s2 = sids.length() > 0 ? sids.substring(0, sids.length() - 1) : "";

            HashMap<String, String> ck = new HashMap<>();
            ck.put("ids", s2);
            setCookies(ck);
            webView.loadUrl(url);
        }
    }
    /**
     * 加载更多笑话图,地址
     */
    private void loadMoreJokeImgUrl(){
        // Joke-image twin of loadMoreShortTextUrl, calling the page's ajax_loadMoreJokeImg.
        List<Integer> ids = ReaderActivity.getDB().getMoreJokeImgIds(lastReadId);
        if(ids.isEmpty()){
            webView.loadUrl("javascript:ajax_loadMoreJokeImg('')");
            Util.toastMessage(readerActivity, "No More!");
            return;
        }
        lastReadId = 0;
        String sids = "";
        for(int i : ids){
            if(lastReadId == 0){
                lastReadId = i;
            }
            if(lastReadId > i){
                lastReadId = i;
            }
            sids += i + ",";
        }
        if (sids.length() > 0) {
            String s2 = sids.substring(0, sids.length() - 1);
            webView.loadUrl("javascript:ajax_loadMoreJokeImg('" + s2 + "')");
        }
    }

    /**
     * Handle offset from the web view top in screen pixels, set on each handle release.
     */
    int web_select_top = 200;
    /**
     * Height of the picked line band; the constructor replaces this 100 with 50 dp in pixels.
     */
    int web_select_h = 100;
    /**
     * Page scale used to convert offsets. getSelectedData only raises it, onScaleChanged can move
     * it either way, and onPageStarted resets it to 1.
     */
    float webScale = 1;
    int dy;
    /**
     * 0 when a pick comes from a handle release, 1 when it comes from a scroll; animatWordsList
     * caps the list at three rows for 1.
     */
    int webViewScrollState = 0;
    /**
     * True from sending the pick script until getText answers, so scrolls do not stack requests.
     */
    boolean getTexting = false;
    /**
     * Asks the page for the text on the line at the middle of the handle band, dividing screen
     * offsets by the page scale. Top 200 and band 100 give 250, which at scale 2 becomes 125 page
     * units; the width is divided the same way.
     */
    private void getSelectedData(int state) {
        if(getTexting){
            return;// 上次取词还未返回
        }
        if (mLoadTask != null)
            return;
        if(isAnimating)
            return;

        webViewScrollState = state;
        autoExplain = 1;
        float s = webView.getScale();
        // A larger current scale replaces the stored one, so zooming in is reflected even before
        // onScaleChanged reports it.
        if(s > webScale){
            webScale = s;
        }
        String jsCode = Util.getJs((web_select_top + web_select_h/2) / webScale, 0.f, webView.getWidth()/webScale);

        getTexting = true;
        webView.evaluateJavascript("javascript:" + jsCode, null);
    }

    /**
     * Sets user-select to text on every element, so text on pages that block selection can still
     * be selected for getCustomSelectedData.
     */
    private void initJs() {
        // 允许页面所有元素选择文字
        String js = "javascript:(function initWebWebkitUserSelect() {"
                + "var eles = document.getElementsByTagName('*');"
                + "for (var i = 0; i < eles.length; i++) {"
                + "\teles[i].style.WebkitUserSelect = 'text';"
                + "\teles[i].style.userSelect = 'text';"
                + "}"
                + "})()";
        webView.evaluateJavascript(js, null);
    }

    /**
     * Number of "-1" replies from the pick script since the last load started.
     */
    int forbidCount = 0;
    private int loadTextAdCount = 0;
    /**
     * Last time, in seconds, each word's explanation was requested; LoadDataTask asks again only
     * after 50 seconds.
     */
    private HashMap<String, Long> explain_query_list = new HashMap<>();
    private final static int SCROLL_ANIMATE_TIME = 500;
    /**
     * Manual pick. The script makes text selectable again and sends the current selection to
     * getText. autoExplain 0 makes every word in it explained, remembered or not.
     */
    private void getCustomSelectedData() {
        if (mLoadTask != null)
            return;
        autoExplain = 0;

        // 取出用户选中的文字
        webView.evaluateJavascript("javascript:" +
                "(function getCustomSelectedData() {" +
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
     * Requests the body HTML again; it arrives through getSource.
     */
    public void getWordsList(){
        webView.loadUrl("javascript:window.I3UEUD.getSource(document.getElementsByTagName('body')[0].innerHTML);");
    }

    /**
     * Go button. On a short-text reader page, input that fails both URL patterns is treated as
     * words to study rather than an address.
     */
    View.OnClickListener gotoPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String u = urlEdit.getText().toString().trim();

            if(TextUtils.isEmpty(u)){
                return;
            }

            // 短文页面中只有网址才加载，其他文字作为单词查询
            boolean loadUrl = true;
            if(url.contains("/shorttext/s")){
                // 是否是网址
                String patternString = "^((ht|f)tps?):\\/\\/[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-\\.,@?^=%&:\\/~\\+#]*[\\w\\-\\@?^=%&\\/~\\+#])?$";
                Pattern pattern = Pattern.compile(patternString);
                Matcher matcher = pattern.matcher(u);
                boolean isCompleteUrl = matcher.matches();

                String patternString2 = "^[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-\\.,@?^=%&:\\/~\\+#]*[\\w\\-\\@?^=%&\\/~\\+#])?$";
                Pattern pattern2 = Pattern.compile(patternString2);
                Matcher matcher2 = pattern2.matcher(u);
                boolean isNormalUrl = matcher2.matches();

                loadUrl = isCompleteUrl || isNormalUrl;
            }

            if(loadUrl){
                url = u;
                RealTimeLoadData("");
            }else{
                // 识别 u 中所有英文单词，标记为复习
                String pattern = "[a-zA-Z\']{2,30}";
                // Each run of 2 to 30 letters or apostrophes is marked for review, so "don't
                // panic" marks don't and panic.
                Pattern r = Pattern.compile(pattern);
                Matcher m = r.matcher(u);

                while (m.find()){
                    String p = m.group().trim();
                    ReaderActivity.getDB().setWordToReviewState_fromDict(p);
                }
                // The raw input becomes the word query, so apple loads .../news/shorttext/s/apple.
                RealTimeLoadData(u);
            }
        }
    };
    /**
     * Reloads url as stored, skipping the URL handling of RealTimeLoadData.
     */
    View.OnClickListener refreshPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            webView.loadUrl(url);
        }
    };

    /**
     * Buy button. It stores pid with fee 0 in nextOp, then opens the pay dialog for a logged-in
     * user or the login dialog otherwise, using the same uid test as shareToWx.
     */
    View.OnClickListener buy = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            HashMap<String, Object> payInfo = new HashMap<>();
            payInfo.put("pid", pid);
            payInfo.put("fee", 0);
            ReaderActivity.nextOp.setPayInfo(payInfo);
            if(!TextUtils.isEmpty(ReaderActivity.mUser.uid) && !"0".equals(ReaderActivity.mUser.uid) && !"null".equals(ReaderActivity.mUser.uid)){
                readerActivity.payDialog(pid, 0);
            }else{
                readerActivity.loginDialog();
            }
        }
    };

    /**
     * Row adapter that renders text as HTML and expands only the selected row.
     */
    private class WordsSimpleAdapter extends SimpleAdapter {

        private LayoutInflater mInflater;
        private int mResource;
        private int mSelectedItemPosition = -1;

        private WordsSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
                                   int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }
        @Override
        public void setViewText(TextView v, String text) {
            // Every line break style is turned into <br /> before Html.fromHtml, which would
            // otherwise fold breaks into spaces; a\nb shows on two lines.
            text = text.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />");
            CharSequence s = Html.fromHtml(text);
            v.setText(s);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout view = (LinearLayout) convertView;
            if(view == null){
                view = (LinearLayout) mInflater.inflate(mResource, null);
            }

            TextView single_line = (TextView) view.findViewById(R.id.single_line);
            TextView ext = (TextView) view.findViewById(R.id.ext);
            TextView content = (TextView) view.findViewById(R.id.content);

            // The selected row shows ext and, if its content text is non-empty, content, with the
            // one-line summary hidden; other rows show only the summary. Visibility is set before
            // the base getView binds the texts.
            if(mSelectedItemPosition == position){
                String s = String.valueOf(wordsList.get(position).get("content"));
                if(!TextUtils.isEmpty(s)){
                    content.setVisibility(VISIBLE);
                }
                single_line.setVisibility(GONE);
                ext.setVisibility(VISIBLE);
            }else{
                content.setVisibility(GONE);
                single_line.setVisibility(VISIBLE);
                ext.setVisibility(GONE);
            }

            return super.getView(position, view, parent);
        }

        public int getSelectItem(){
            return mSelectedItemPosition;
        }

        public void setSelectItem(Integer selectItem){
            mSelectedItemPosition = selectItem;
        }

        public void setUnSelectItem(){
            mSelectedItemPosition = -1;
        }
    }
    /**
     * Turns picked text into list rows off the main thread. Words still lacking an explanation are
     * collected so onPostExecute can request them over the network.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        private String text;
        private List<HashMap<String, Object>> wordMaps;
        private List<Word> wordsToExplain;

        private LoadDataTask(String text) {
            this.text = text;
            wordMaps = new ArrayList<>();
            wordsToExplain = new ArrayList<>();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            List<Word> lm = Util.filterWords(text);
            // Eleven or more filtered words end the task with false, leaving the list unchanged.
            if(lm.size() > 10){
                return false;
            }

            List<HashMap<String, Object>> old_words = new ArrayList<>();
            try {
                // Handle picks keep rows already in the list, matched by title, and add only words
                // the database reports as not remembered. User selections add every word and mark
                // it for review.
                if (autoExplain == 1) {
                    synchronized (wordsList) {
                        List<Word> old_title = new ArrayList<>();
                        for (Word item : lm) {
                            for (HashMap<String, Object> hmi : wordsList) {
                                if(item.title.equals(hmi.get("title"))){
                                    old_title.add(item);
                                    old_words.add(hmi);
                                }
                            }
                        }
                        // Words already shown are removed from lm so they are not looked up again,
                        // and their existing rows are appended at the end.
                        lm.removeAll(old_title);
                    }
                    for (Word item : lm) {
                        boolean isRemberWord = ReaderActivity.getDB().isRememberWord(item);
                        if (!isRemberWord) {
                            HashMap<String, Object> hmi = new HashMap<>();
                            hmi.put("title", item.title);
                            hmi.put("show", item.show);
                            hmi.put("origin", item.origin);
                            hmi.put("hasGetMoreExplain", 0);
                            Util.updateMapFromWord(hmi, item);
                            wordMaps.add(hmi);

                            if(TextUtils.isEmpty(item.content)){
                                Long tsLong = System.currentTimeMillis() / 1000;
                                // Throttle: a word requested at second 1000 is not requested again
                                // at 1040, but is at 1051.
                                if(explain_query_list.containsKey(item.title)){
                                    Long queryTime = explain_query_list.get(item.title);
                                    if(tsLong - queryTime > 50){
                                        wordsToExplain.add(item);
                                        explain_query_list.put(item.title, tsLong);
                                    }
                                }else {
                                    wordsToExplain.add(item);
                                    explain_query_list.put(item.title, tsLong);
                                }
                            }
                        }
                        // A word's origin form, when present, gets its own row under the same
                        // remembered test.
                        if(!TextUtils.isEmpty(item.origin)){
                            Word word = new Word();
                            word.title = item.origin;
                            word.show = item.origin;
                            isRemberWord = ReaderActivity.getDB().isRememberWord(word);
                            if (!isRemberWord) {
                                HashMap<String, Object> hmi = new HashMap<>();
                                hmi.put("title", word.title);
                                hmi.put("show", word.show);
                                hmi.put("origin", item.origin);
                                hmi.put("hasGetMoreExplain", 0);
                                Util.updateMapFromWord(hmi, word);
                                wordMaps.add(hmi);

                                if(TextUtils.isEmpty(word.content)){
                                    Long tsLong = System.currentTimeMillis() / 1000;
                                    if(explain_query_list.containsKey(word.title)){
                                        Long queryTime = explain_query_list.get(word.title);
                                        if(tsLong - queryTime > 50){
                                            wordsToExplain.add(word);
                                            explain_query_list.put(word.title, tsLong);
                                        }
                                    }else{
                                        wordsToExplain.add(word);
                                        explain_query_list.put(word.title, tsLong);
                                    }
                                }
                            }
                        }
                    }
                }else {
                    // In the user selection path, every word and its origin form are marked for
                    // review and explained from the local dictionary before their rows are built.
                    for (Word item : lm) {
                        ReaderActivity.getDB().setWordToReviewState_fromDict(item.title);
                        ReaderActivity.getDB().getExplainByWord(item);
                        HashMap<String, Object> hmi = new HashMap<>();
                        hmi.put("title", item.title);
                        hmi.put("show", item.show);
                        hmi.put("origin", item.origin);
                        hmi.put("hasGetMoreExplain", 0);
                        Util.updateMapFromWord(hmi, item);
                        wordMaps.add(hmi);

                        if(TextUtils.isEmpty(item.content)){
                            Long tsLong = System.currentTimeMillis() / 1000;
                            if(explain_query_list.containsKey(item.title)){
                                Long queryTime = explain_query_list.get(item.title);
                                if(tsLong - queryTime > 50){
                                    wordsToExplain.add(item);
                                    explain_query_list.put(item.title, tsLong);
                                }
                            }else {
                                wordsToExplain.add(item);
                                explain_query_list.put(item.title, tsLong);
                            }
                        }

                        if(!TextUtils.isEmpty(item.origin)){
                            Word word = new Word();
                            word.title = item.origin;
                            word.show = item.origin;
                            ReaderActivity.getDB().setWordToReviewState_fromDict(word.title);
                            ReaderActivity.getDB().getExplainByWord(word);

                            HashMap<String, Object> hmi2 = new HashMap<>();
                            hmi2.put("title", word.title);
                            hmi2.put("show", word.show);
                            hmi2.put("origin", item.origin);
                            hmi2.put("hasGetMoreExplain", 0);
                            Util.updateMapFromWord(hmi2, word);
                            wordMaps.add(hmi2);

                            if(TextUtils.isEmpty(word.content)){
                                Long tsLong = System.currentTimeMillis() / 1000;
                                if(explain_query_list.containsKey(word.title)){
                                    Long queryTime = explain_query_list.get(word.title);
                                    if(tsLong - queryTime > 50){
                                        wordsToExplain.add(word);
                                        explain_query_list.put(word.title, tsLong);
                                    }
                                }else {
                                    wordsToExplain.add(word);
                                    explain_query_list.put(word.title, tsLong);
                                }
                            }
                        }
                    }
                }
                // Rows already in the list are appended here; sortWordList reorders everything in
                // onPostExecute.
                wordMaps.addAll(old_words);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even when building a row threw, and rows built before the exception are
            // still shown.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Clearing mLoadTask first lets the next pick start even if the list update below
            // fails.
            mLoadTask = null;
            if (!wordMaps.isEmpty()) {
                synchronized (wordsList) {
                    // The list is replaced in place under its lock, then sized by
                    // initWordsListHeight. An empty result leaves the old list shown.
                    wordsList.clear();
                    sortWordList(wordMaps);
                    wordsList.addAll(wordMaps);
                    initWordsListHeight();
                    mWordsSimpleAdapter.notifyDataSetChanged();
                }
            }
            if (!wordsToExplain.isEmpty())
                loadWordsExplain(wordsToExplain);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A cancelled task also clears mLoadTask, so picking can resume.
            mLoadTask = null;
        }
    }

    /**
     * Reorders rows in place: rows with an empty origin or an origin equal to the title come
     * first, then the rest, each group with the longest title first. For titles apple and an with
     * no origin and running with origin run, the order is apple, an, running. A length key is
     * added to every row for the sort.
     */
    private void sortWordList(List<HashMap<String, Object>> wordsList){
        List<HashMap<String, Object>> words_haved_origin = new ArrayList<>();
        List<HashMap<String, Object>> words_not_have_origin = new ArrayList<>();
        for (HashMap<String, Object> hmi : wordsList) {
            String word_str = String.valueOf(hmi.get("title"));
            String word_origin = String.valueOf(hmi.get("origin"));
            if(TextUtils.isEmpty(word_origin) || word_str.equals(word_origin)){
                hmi.put("length", word_str.length());
                words_not_have_origin.add(hmi);
            }else{
                hmi.put("length", word_str.length());
                words_haved_origin.add(hmi);
            }
        }
        // 长的在前
        Collections.sort(words_haved_origin, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                Integer a= (Integer) lhs.get("length");
                Integer b= (Integer) rhs.get("length");
                return b.compareTo(a);
            }
        });
        // 长的在前
        Collections.sort(words_not_have_origin, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                Integer a= (Integer) lhs.get("length");
                Integer b= (Integer) rhs.get("length");
                return b.compareTo(a);
            }
        });

        // 有词源的在后
        wordsList.clear();
        wordsList.addAll(words_not_have_origin);
        wordsList.addAll(words_haved_origin);
    }
    /**
     * 初始化短文词表高度
     */
    private void initWordsListHeight(){
        // Gives the panel a default height when the list is nearly collapsed or very tall. Heights
        // from 91 to 599 px are left alone; others animate the panel to 270 px plus the drag bar,
        // and wordsListCount is set to 3 to match.
        int h = mWordsListView.getHeight();
        if(h > 90 && h < 600)
            return;

        ValueAnimator va = ValueAnimator.ofInt(wordsView.getHeight(), 270 + wordListDragBt.getHeight());
        va.setDuration(SCROLL_ANIMATE_TIME);
        va.setStartDelay(0);
        va.setRepeatCount(0);
        va.setRepeatMode(ValueAnimator.RESTART);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                isAnimating = true;
                int value = (int) valueAnimator.getAnimatedValue();

                LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, value);
                lllp.gravity = Gravity.TOP;
                wordsView.setLayoutParams(lllp);

                // Unlike the list animations, this one resizes wordsView and only records
                // web_web_h, which here also subtracts the banner.
                web_web_h = view0.getHeight() - value - wordListDragBt.getHeight() - bannerContainer.getHeight();
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        va.start();
        wordsListCount = 3;
    }
    /**
     * 加载底部高频词列表视图
     */
    private void animatWordsList() {
        // Sizes the list for up to five rows, with shorter rows as the count grows: 1 row at 120
        // px, 2 at 110, 3 at 100, 4 or 5 at 90 each. Three rows come to 300 px and five to 450.
        int newWordsListCount = wordsList.size();
        if(newWordsListCount > 5)
            newWordsListCount = 5;

        boolean forceChange = false;
        // Shrinking goes one row at a time: from 5 rows down to a list of 2, the target is 4,
        // applied even though it is smaller than before.
        if (newWordsListCount < wordsListCount && wordsListCount >= 4) {
            newWordsListCount = wordsListCount - 1;
            forceChange = true;
        }

        // Scroll picks never grow the list past three rows.
        if (webViewScrollState == 1 && newWordsListCount > 3){
            newWordsListCount = 3;
        }

        // Only growth or a forced shrink animates; otherwise the current height stays.
        if(newWordsListCount > wordsListCount || forceChange) {
            int item_h = 90;
            if(newWordsListCount == 1){
                item_h = 120;
            }else if(newWordsListCount == 2){
                item_h = 110;
            }else if(newWordsListCount == 3){
                item_h = 100;
            }

            ValueAnimator va = ValueAnimator.ofInt(mWordsListView.getHeight(), newWordsListCount * item_h);

            va.setDuration(SCROLL_ANIMATE_TIME);
            va.setStartDelay(0);
            va.setRepeatCount(0);
            va.setRepeatMode(ValueAnimator.RESTART);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    isAnimating = true;
                    int value = (int) valueAnimator.getAnimatedValue();

                    LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, value);
                    lllp.gravity = Gravity.TOP;
                    mWordsListView.setLayoutParams(lllp);

                    web_web_h = view0.getHeight() - value - wordListDragBt.getHeight();
                    LinearLayout.LayoutParams lllp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, web_web_h);
                    lllp2.gravity = Gravity.BOTTOM;
                    webViewFrameLayout.setLayoutParams(lllp2);
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            va.start();

            wordsListCount = newWordsListCount;
        }
    }
    /**
     * 加载底部生词列表信息
     * @param list
     */
    private void loadWordsExplain(List<Word> list) {
        // Requests explanations for words lacking content. The callback fills matching rows,
        // matched by show text, and hands unmatched words to MyHandler, which merges them on the
        // main thread.
        ContentShortView.OnWordsExplainLoadCompleted callBack = new ContentShortView.OnWordsExplainLoadCompleted() {

            @Override
            public void dataLoadCompleted(List<Word> list) {
                synchronized (wordsList) {
                    List<HashMap<String, Object>> new_words = new ArrayList<>();
                    try {
                        List<Word> old_title = new ArrayList<>();
                        // Rows already present are updated in place under the lock, and each
                        // returned word that matches no row goes into new_words.
                        for (HashMap<String, Object> hmi : wordsList) {
                            String word = String.valueOf(hmi.get("show"));
                            for (Word lo : list) {
                                if(word.equals(lo.show)){
                                    old_title.add(lo);
                                    Util.updateMapFromWord(hmi, lo);
                                }
                            }
                        }
                        for (Word item : list) {
                            if(!old_title.contains(item)){
                                HashMap<String, Object> hmi = new HashMap<>();
                                hmi.put("title", item.title);
                                hmi.put("show", item.show);
                                hmi.put("origin", item.origin);
                                hmi.put("hasGetMoreExplain", 0);
                                Util.updateMapFromWord(hmi, item);
                                new_words.add(hmi);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Posting the words instead of touching the adapter here keeps
                    // notifyDataSetChanged on the main thread.
                    Message msg = mHandler.obtainMessage(10, new_words);
                    mHandler.sendMessage(msg);
                }
            }
        };

        readerActivity.loadWords(list, callBack);
    }
    /**
     * 加载底部生词列表更多解释
     * @param pos
     */
    private void loadWordMoreExplain(int pos) {
        // Requests a longer explanation for the row at pos once: hasGetMoreExplain 0 allows the
        // request and is bumped to 1. A value that fails to parse counts as 1, so no request is
        // made.
        List<Word> lw = new ArrayList<>();

        if(pos >= 0 && pos < wordsList.size()){
            HashMap<String, Object> hmi = wordsList.get(pos);
            int hasGetMoreExplain = 1;
            try {
                hasGetMoreExplain = Integer.parseInt(String.valueOf(hmi.get("hasGetMoreExplain")));
            }
            catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if(hasGetMoreExplain > 0)
                return;

            Word item = new Word();
            item.show = String.valueOf(hmi.get("show"));
            item.title = String.valueOf(hmi.get("title"));
            item.content = String.valueOf(hmi.get("content"));
            lw.add(item);
            hmi.put("hasGetMoreExplain", hasGetMoreExplain + 1);
        }

        if(lw.isEmpty()){
            return;
        }

        ContentShortView.OnWordsExplainLoadCompleted callBack = new ContentShortView.OnWordsExplainLoadCompleted() {

            @Override
            public void dataLoadCompleted(List<Word> list) {
                synchronized (wordsList) {
                    List<HashMap<String, Object>> new_words = new ArrayList<>();
                    try {
                        List<Word> old_title = new ArrayList<>();
                        HashMap<String, Object> hmi = null;
                        // The row at pos is updated only if it still shows the same word as the
                        // first result, since the list may have been replaced in the meantime.
                        if(pos >= 0 && pos < wordsList.size()){
                            hmi = wordsList.get(pos);
                            String word = String.valueOf(hmi.get("show"));

                            Word item = list.get(0);
                            if(word.equals(item.show)){
                                Util.updateMapFromWord(hmi, item);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The empty message still makes MyHandler re-sort and refresh the list, so the
                    // new text shows.
                    Message msg = mHandler.obtainMessage(10, new_words);
                    mHandler.sendMessage(msg);
                }
            }
        };
        readerActivity.loadWordMoreExplain(lw, callBack);
    }
    /**
     * True once a page has finished loading, and false from the start of the next load.
     */
    private boolean quciOpen;

    //左右滑动
    private float startX;
    private float startY;
    private long startMesc;

    /**
     * Horizontal swipe for history. A move at least twice as wide as it is tall, taking under 300
     * ms and going beyond 200 px, goes back when moving right and forward when moving left.
     */
    OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            int action = e.getAction();// 拿到动作
            switch(action){
                case MotionEvent.ACTION_DOWN:
                    startMesc = System.currentTimeMillis();
                    startX = e.getX();
                    startY = e.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float endX = e.getX();
                    float endY = e.getY();

                    float disX = endX - startX;
                    float disY = endY - startY;
                    float absDisX = Math.abs(disX);
                    float absDisY = Math.abs(disY);
                    long endMesc = System.currentTimeMillis();
                    long time = endMesc - startMesc;
                    // Example: 250 px right and 40 px down in 200 ms goes back, while the same
                    // move taking 400 ms does nothing.
                    if(absDisX > absDisY * 2 && time < 300) {
                        if (disX > 200) {
                            // 右滑，后退历史
                            if(webView.canGoBack()){
                                webView.goBack();
                            }
                            return true;
                        }
                        if (disX < -200) {
                            // 左滑，前进历史
                            if(webView.canGoForward()){
                                webView.goForward();
                            }
                            return true;
                        }
                    }
                default:break;
            }
            return false;
        }
    };

    /**
     * Loads the text ad shown on the drag bar at most once per 10 minutes, and only when ads are
     * on and the user is not VIP.
     */
    private void loadTextAd(){
        if(loadTextAdCount > 0){
            return;
        }
        if(User.show_ad == 0){
            return;
        }
        if(ReaderActivity.mUser != null){
            if(ReaderActivity.mUser.vip > 0){
                return;
            }
        }
        // The counter blocks further loads until the 10-minute timer's onFinish resets it; the
        // one-minute ticks do nothing.
        loadTextAdCount++;
        // 10分钟后允许再次加载
        new CountDownTimer(10 * 60 * 1000, 60 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                loadTextAdCount = 0;
            }
        }.start();

        String did = Util.getDeviceId(readerActivity.getApplicationContext());
        RequestParams params = new RequestParams();
        params.addBodyParameter("did", did);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("code", "jyuty");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.app.example/ad/load/text/web",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jObj = new JSONObject(result);
                            String stb = jObj.getString("r");
                            if(stb.equals("success")){
                                // The ad object is reused across loads. The bar text changes only
                                // when the reply has non-empty text, but the URL used by the bar's
                                // click is always replaced.
                                if(textAd == null){
                                    textAd = new TextAd();
                                }
                                textAd.nid = jObj.getString("nid");
                                textAd.text = jObj.getString("t");
                                textAd.url = jObj.getString("url");

                                if(!TextUtils.isEmpty(textAd.text))
                                    adTv.setText(textAd.text);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
    }
}
