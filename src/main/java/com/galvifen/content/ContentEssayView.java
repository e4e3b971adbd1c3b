/*
 * Shows a web-loaded vocabulary essay inside a FrameLayout and turns taps and selections in the
 * page into rows of a small word list above it. setContent sets cookies and builds the essay URL
 * from the activity's word list. After each successful load, the page body comes back through the
 * JavaScript bridge to be highlighted and logged. Bridge calls repost their work to mHandler,
 * which runs LoadDataTask lookups, merges word rows, starts payments and runs highlight scripts. A
 * second web view in a bottom panel shows translations, and shared flags such as mLoadTask,
 * getTexting, isAnimating and isclick decide when a lookup, drag or click is allowed to proceed.
 */
package com.galvifen.content;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.galvifen.ad.BannerAd;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.reader.AlertVoiceBookRewardAD;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.HighLightFenjiDataTask;
import com.galvifen.reader.NextOp;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.ScrollX5WebView;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.galvifen.reader.VocabularySetup;
import com.galvifen.reader.Word;
import com.galvifen.reward.GoldCoins;
import com.galvifen.shortVideo.ContentShortView;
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
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Built with the activity as its context. The constructor wires every view, listener, web view and
 * the banner, so setContent, the bridge and the lifecycle hooks all assume it has completed.
 */
public class ContentEssayView extends FrameLayout {
    /**
     * Content type code given to PageId in the constructor, to read-log inserts and to
     * setCurContentInfo. setType replaces it for later calls.
     */
    private int type = 20;
    private String title = "词汇短文";
    /**
     * Body HTML last returned by the page through getSource. onPageFinished resets it to empty for
     * every page.
     */
    private String html = "";
    /**
     * Set by onReceivedError and reset by onPageStarted. While it is true, onPageFinished leaves
     * the error view up and skips the url update, read logging and source fetch.
     */
    private boolean webError =false;
    /**
     * Lets the post-load work in onPageFinished run once per page start, even if finish is
     * reported more than once. onPageStarted resets it to 0.
     */
    private  int web_load_count=0;
    /**
     * URL most recently loaded into dictWebView. When the panel reopens with the same query, the
     * end of the opening animation can skip reloading it.
     */
    private String last_dict_search_url="";
    /**
     * Count of target words reported by pageReady. playWord raises it to at least 4 and uses it as
     * the reward goal.
     */
    private  int essay_words_count=0;

    /**
     * Drags the dictionary panel by its minimize button. ACTION_DOWN stores the finger's offset
     * from the panel top in dy. ACTION_MOVE moves the panel top and sets its height to view0's
     * height minus that top, with bottom gravity, so the panel's lower edge stays put. For
     * example, view0 1600 px high and a top of 1000 gives a 600 px panel.
     */
    View.OnTouchListener dictHeaderViewOnTouchListener=new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()){
                case R.id.bt_min:
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isclick=true;
                            v.setBackground(readerActivity.getDrawable(R.drawable.dict_drag_bt_press));
                            dy=(int)(event.getRawY() - dictView.getY());
                            downX= (int) event.getRawX();
                            downY= (int) event.getRawY();

                            break;
                        case MotionEvent.ACTION_MOVE:
                            isclick=true;
                            int top = (int) event.getRawY() - dy;
                            dictView.setY(top);
                            int height = (int) (view0.getHeight() - top) ;
                            FrameLayout.LayoutParams params3 =new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.FILL_PARENT,
                                    height);// 宽,高
                            params3.gravity = Gravity.BOTTOM;
                            dictView.setLayoutParams(params3);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        case MotionEvent.ACTION_UP:
                            int movedX=Math.abs((int) (event.getRawX() - downX));
                            int movedY=Math.abs((int) (event.getRawY() - downY));
                            // A release within 10 px of the press counts as a tap. isclick is
                            // cleared so the click listener, which returns early while isclick is
                            // true, handles it through performClick.
                            if(movedX<=10 && movedY<=10){
                                isclick=false;
                                v.performClick();
                            }else{
                                isclick=true;
                            }
                            v.setBackground(readerActivity.getDrawable(R.drawable.dict_drag_bt));
                            break;
                        default:
                            break;
                    }
                    break;
            }
            // Returns true for drags, so the touch is consumed. After a tap it returns false,
            // because isclick was cleared.
            return isclick;
        }
    };

    /**
     * Animates the dictionary panel toward the minimize button's height. If the panel is already
     * within 5 px of that height, it animates open to half the essay web view's height instead.
     * For example, a 600 px panel with a 120 px button animates 600 to 120, then hides because 120
     * < 125. A 122 px panel grows toward half the web view.
     */
    View.OnClickListener dictMinBtOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isclick){
                return;
            }
            int height =(int)(dictView.getHeight());
            int minHeight =dictMinBt.getHeight();
            if(height<minHeight+5){
                minHeight =(int)(webView.getHeight()*0.5);
            }

            ValueAnimator vAnim = ValueAnimator.ofInt(height, minHeight);
            vAnim.setDuration(500);
            vAnim.setStartDelay(0);
            vAnim.setRepeatCount(0);
            vAnim.setRepeatMode(ValueAnimator.RESTART);
            vAnim.addListener(
                    new ValueAnimator.AnimatorListener() {
                        @Override public void onAnimationStart(Animator animation) { }
                        @Override public void onAnimationRepeat(Animator animation) { }
                        @Override public void onAnimationCancel(Animator animation) { }
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // Hides the panel only when the animation ended at collapsed size, so
                            // an expanding animation leaves it visible.
                            if(dictView.getHeight()<dictMinBt.getHeight()+5){
                                dictView.setVisibility(View.GONE);
                            }
                        }
                    }
            );
            vAnim.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation)
                        {
                            int h = (int) animation.getAnimatedValue();
                            // A fresh bottom-gravity LayoutParams on every frame keeps the panel
                            // anchored to the bottom edge while its height changes.
                            FrameLayout.LayoutParams params3 =new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.FILL_PARENT,
                                    h);// 宽,高
                            params3.gravity = Gravity.BOTTOM;
                            dictView.setLayoutParams(params3);
                        }
                    }
            );
            vAnim.start();
        }
    };
    private WordToEssay wordToEssay;
    /**
     * Extra data merged in by setContent. It is stored with each read-log entry and handed to
     * nextOp before a reward ad. getSource logs the page HTML only while this map is non-empty.
     */
    private  HashMap<String, Object>curPageData;
    private TreeMap<Integer,HashMap<String, Object>> curPageVoiceData;
    public PageId pageId;
    /**
     * Essay address that the refresh buttons reload. The next button and setContent build it from
     * the word list, and onPageFinished replaces it with the finished URL when no error occurred.
     */
    public String url;
    List<Word> list ;
    private View webViewError;
    private Button refreshBt;
    private ImageButton refreshImageBt;
    private TextView nextItem;
    private TextView previousItem;
    private View wordsView;
    private DynamicListView mWordsListView;
    /**
     * Rows behind the word list, each a map with title, show, origin and hasGetMoreExplain plus
     * the fields Util.updateMapFromWord adds. Code that reads or changes it locks on the list
     * itself, and new rows are inserted at the front.
     */
    private List<HashMap<String,Object>> wordsList;
    private WordsSimpleAdapter mWordsSimpleAdapter;
    private View wordListDragView;
    private TextView wordListDragBt;
    private ImageView selectDragBt;
    /**
     * Outer container whose height sets the dictionary panel size while dragging and the web view
     * frame size on text area focus or blur.
     */
    private View view0;
    private FrameLayout webViewFrameLayout;
    private ScrollX5WebView webView;
    private ProgressBar progressBar;
    private View dictView;
    private WebView dictWebView;
    private ImageButton dictMinBt;
    /**
     * Height last given to the web view frame by textAreaFocus or textAreaBlur: view0's height
     * minus the word list area.
     */
    private int web_web_h;



    public static class WordToEssay{
        public  int type=2;
        public  String word="";
        public  String seek_words="";
    }
    public ReaderActivity readerActivity;

    /**
     * Inflates the layout before any findViewById call, since every view field below comes from
     * it. It then wires the buttons, list and drag handles, configures both web views, applies the
     * saved drag-select setting and creates the banner.
     */
    public ContentEssayView(ReaderActivity context) {
        super(context);
        readerActivity=context;
        inflate(context, R.layout.content_web_view_essay, this);


        bannerContainer =findViewById(R.id.bannerContainer);
        wordToEssay=new WordToEssay();
        curPageData=new HashMap<String, Object>();
        curPageVoiceData=new TreeMap<Integer,HashMap<String, Object>>();
        pageId =new PageId(type);
        url="";
        list = new ArrayList<Word>();
        webViewError=findViewById(R.id.webView_error);
        refreshBt=findViewById(R.id.refreshBt);
        // Both refresh buttons reload url, the last requested or successfully finished address,
        // which lets the error view retry the failed page.
        refreshBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(url);
            }
        });
        refreshImageBt =findViewById(R.id.bt_fresh);
        refreshImageBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(url);
            }
        });
        nextItem =findViewById(R.id.next_item);
        // Goes forward in web history when possible. Otherwise it requests a new essay built from
        // the activity's current word list. An empty list gives "-" so the path segment is never
        // empty.
        nextItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoForward()){
                    webView.goForward();
                }else{
                    String query=readerActivity.getTitlesFromWordsList();
                    if(TextUtils.isEmpty(query)){
                        query="-";
                    }

                    url="https://www.wordreader.example/essay/"+query;
                    webView.loadUrl(url);
                }


            }
        });
        // Long press requests a fresh essay even when forward history exists. It returns false, so
        // the long press is not reported as handled.
        nextItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String query=readerActivity.getTitlesFromWordsList();
                if(TextUtils.isEmpty(query)){
                    query="-";
                }
                url="https://www.wordreader.example/essay/"+query;
                webView.loadUrl(url);
                return false;
            }
        });
        previousItem=findViewById(R.id.previous_item);
        // Walks back through web history and shows a toast when there is nothing left to go back
        // to.
        previousItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    Util.toastMessage(readerActivity,"没有了！");
                }
            }
        });
        wordsView=findViewById(R.id.view_words_list);
        mWordsListView =findViewById(R.id.listView_words_ting);
        wordsList = new ArrayList<HashMap<String, Object>>();
        // Binds the row keys show, single_line, ext and content to the matching text views.
        // WordsSimpleAdapter changes how text is set and which parts are shown.
        mWordsSimpleAdapter=new WordsSimpleAdapter(context,wordsList,R.layout.item_words_detail_novel,
                new String[]{"show","single_line","ext","content"},new int[]{R.id.textView,R.id.single_line,R.id.ext,R.id.content});

        // Wraps the adapter so rows fade in, starting after a 200 ms delay. setAbsListView gives
        // the animator the list it animates.
        AlphaInAnimationAdapter wAdapter=new AlphaInAnimationAdapter(mWordsSimpleAdapter);
        wAdapter.setAbsListView(mWordsListView);
        wAdapter.getViewAnimator().setInitialDelayMillis(200);

        mWordsListView.setAdapter(wAdapter);
        mWordsListView.setOnItemClickListener(onWordsItemClickListener);
        // Swiping a row away runs onWordsListDismissCallback, which marks the word remembered and
        // removes it.
        mWordsListView.enableSwipeToDismiss(onWordsListDismissCallback);
        wordListDragView=findViewById(R.id.view_drag);
        wordListDragBt=findViewById(R.id.bt_drag);
        wordListDragBt.setOnTouchListener(wordListDragBtOnTouchListener);
        selectDragBt=findViewById(R.id.bt_drag_select);
        // Touch and click listeners share isclick. A drag sets it, and the click that follows the
        // release is then ignored.
        selectDragBt.setOnTouchListener(selectDragBtOnTouchListener);
        selectDragBt .setOnClickListener(selectDragBtOnClickListener);

        view0=findViewById(R.id.view_0);
        webViewFrameLayout =findViewById(R.id.webview_frameLayout);
        webView =findViewById(R.id.webView);
        progressBar=findViewById(R.id.progressBar);
        dictView=findViewById(R.id.dict_frameLayout);
        dictWebView =findViewById(R.id.webView_dict);
        dictMinBt =findViewById(R.id.bt_min);
        // The minimize button both drags the panel (touch listener) and toggles its size (click
        // listener). isclick tells the two apart.
        dictMinBt .setOnTouchListener(dictHeaderViewOnTouchListener);
        dictMinBt .setOnClickListener(dictMinBtOnClickListener);

        LinearLayoutManager mRecyclerViewLayoutManager= new LinearLayoutManager(context);
        mRecyclerViewLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        webView.getSettings().setJavaScriptEnabled(true);

        GalvifenJavaScriptInterface myInterface = new GalvifenJavaScriptInterface();
        // Registers the bridge object under that name for page scripts in the essay web view. Its
        // methods are reached from script as window.I3UEUD.<method>.
        webView.addJavascriptInterface(myInterface, "I3UEUD");

        WebSettings webSettings =webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Compatibility mode lets the https essay page load some insecure subresources instead of
        // blocking all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The dictionary web view gets the same zoom, storage and cache settings. It gets no mixed
        // content mode and no bridge object, so pages shown in the panel cannot call the bridge.
        dictWebView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings2 =dictWebView.getSettings();
        webSettings2.setUseWideViewPort(true);
        webSettings2.setLoadWithOverviewMode(true);
        webSettings2.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings2.setDomStorageEnabled(true);
        webSettings2.setDatabaseEnabled(true);

        webSettings2.setBuiltInZoomControls(true);
        webSettings2.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // URLs starting with the listed app schemes return false and are left to WebView's
            // default handling. Every other URL, including a null one, is loaded in this same web
            // view and reported handled.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && (url.startsWith("taobao")|| url.startsWith("tmall")
                        || url.startsWith("tbopen")|| url.startsWith("jsbridge")
                        || url.startsWith("wtloginmqq"))) {
                    return false;
                }
                view.loadUrl(url);
                return true;
            }

            // Resets the per-page state: error flag, zoom tracking and load counter. It also
            // restores the drag button's hint text that playWord replaces with reward progress.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webError=false;
                webScale=1;
                web_load_count=0;
                wordListDragBt.setText("按住上下拖动");
            }

            // On success, records the finished URL and swaps the error view back out. It always
            // clears the page HTML, the word list and the essay play counts. Only the first finish
            // per start loads deleted words and, for the app's essay site, logs the read and asks
            // the page for its body.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(!webError){
                    ContentEssayView.this.url=url;

                    view.setVisibility(View.VISIBLE);
                    webViewError.setVisibility(View.GONE);
                }

                html="";
                list.clear();

                GoldCoins.with().essay_word_play_count.clear();
                if(url!=null && web_load_count==0){
                    web_load_count++;
                    ReaderActivity.loadDeletedWord(url,"");
                    if(!webError){
                        if(url.contains("https://www.wordreader.example/")){
                            ReaderActivity.getDB().insertLogRead(String.valueOf(type),ContentEssayView.this.url,"",curPageData);
                            // Runs script in the page that passes the body's innerHTML to the
                            // bridge's getSource. The result arrives there on a bridge thread.
                            webView.loadUrl("javascript:window.I3UEUD.getSource(document.getElementsByTagName('body')[0].innerHTML);");
                        }
                    }
                }
            }

            // On any reported load error, hides the web view and shows the error view with its
            // refresh buttons. onPageFinished then keeps that state.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webError=true;
                view.setVisibility(View.GONE);
                webViewError.setVisibility(View.VISIBLE);
            }

            // Tracks zoom so getSelectedData can turn the selection bar's screen position into
            // page coordinates.
            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                webScale=newScale;

            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Reports this view's fixed title as the current content rather than the page's
                // own title.
                super.onReceivedTitle(view, title);
                ReaderActivity.setCurContentInfo(type,1,ContentEssayView.this.title);

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar stays visible with the current percentage until progress reaches 100.
                if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        webView.setOnScrollChangeListener(new ScrollX5WebView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
                // While drag selection is on, every scroll re-reads the text under the selection
                // bar. The argument 1 marks it as scroll-triggered.
                if(dragSelectEnable == 1) {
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

        webView.setAddBaiduFanyiMenu(true);
        // Custom selection menu. The explain item reads the selection through getText, and the
        // translate item sends the selected text to fanyibaidu through the bridge.
        webView.setOnGetCustomSelectedText(new ScrollX5WebView.OnGetCustomSelectedText() {
            @Override
            public void getExplain() {
                getCustomSelectedData();
            }

            @Override
            public void baiduFanyi() {
                String jsCode = "javascript:(function insertBreakAtPoint() {" +
                        "var selection = window.getSelection();" +
                        "var text = selection.toString();" +
                        "window.I3UEUD.fanyibaidu( text);" +
                        "})()";
                webView.evaluateJavascript(jsCode, null);
            }
        });
        // Converts 50 dp and 30 dp to pixels: the height of the selection bar's probe band, and
        // the collapsed word list height used when drag selection is off.
        web_select_h= Util.dp2px(readerActivity,50);
        wordsView_h= Util.dp2px(readerActivity,30);

        // Restores the saved toggle. When drag selection is off, the word list area starts
        // collapsed to wordsView_h.
        dragSelectEnable= (int) ReaderActivity.getDB().getConfigValueByKey("dragSelectEnable");
        if(dragSelectEnable==1){
            selectDragBt .setBackgroundResource(R.color.select_drag_bt);
        }else{
            selectDragBt .setBackgroundResource(R.color.select_drag_bt_disable);

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    wordsView_h);// 宽,高
            params2.gravity = Gravity.TOP;
            wordsView .setLayoutParams(params2);
        }

        readerActivity.initAD();
        // The banner is built after initAD and sized to the activity's screen size. Its loading is
        // started and stopped by setVisibility, onResume, onPause and onDestroy.
        adBanner =new BannerAd(readerActivity,"YOUR_BANNER_AD_ID");
        bannerContainer.addView(adBanner);
        adBanner. setAdSize(readerActivity.getScreenSize());
    }
    BannerAd adBanner;
    ViewGroup bannerContainer;
    /**
     * Showing the view reports it as the current content and starts banner loading. A VIP user
     * with vip_hide_ads set to a nonzero value gets the banner hidden instead. Any other
     * visibility stops loading.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility==VISIBLE){
            ReaderActivity.setCurContentInfo(type,1,title);

            if(ReaderActivity.mUser.vip==0){
                adBanner.startLoadAd();
            }else{
                if(ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads")==0){
                    adBanner.startLoadAd();
                }else{
                    adBanner.hideAdView();
                }
            }
        }else{
            adBanner.stopLoadAd( );
        }
    }
    /**
     * Also called when an ancestor's visibility changes. GONE stops ads, and any other state
     * recolors the status and navigation bars. Exceptions from these window calls are printed and
     * not rethrown.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        try {
            if(visibility==View.GONE){
                adBanner.stopLoadAd();
            }else{
                readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                readerActivity.getWindow().setStatusBarColor(ContextCompat.getColor(readerActivity,R.color.cold_gray));
                readerActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(readerActivity,R.color.gray_light));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Repeats setVisibility's ad decision when the activity resumes, but only if this view is
     * visible.
     */
    public void onResume(){
        if(getVisibility()==VISIBLE){
            if(ReaderActivity.mUser.vip==0){
                adBanner.startLoadAd();
            }else{
                if(ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads")==0){
                    adBanner.startLoadAd();
                }else{
                    adBanner.hideAdView();
                }
            }
        }
    }
    /**
     * Destroys both web views and stops ads. A destroyed WebView cannot be used again, so this
     * must be the last call on the view.
     */
    public void onDestroy(){
        try {
            if(webView!=null){
                webView.destroy();
            }
            if(dictWebView!=null){
                dictWebView.destroy();
            }
            adBanner.stopLoadAd();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void onPause(){
        adBanner.stopLoadAd();
    }
    /**
     * Sets six cookies on the given URL, each scoped to the app's site domain, so requests to that
     * site carry language, user, hash, level, app version and gp. Concatenation turns a null value
     * into the text null.
     */
    public static void setCookies(Context context, String url, String lang, String uid, String hash, String level){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "lang="+lang+";domain=wordreader.example");
        cookieManager.setCookie(url, "uid="+uid+";domain=wordreader.example");
        cookieManager.setCookie(url, "hash="+hash+";domain=wordreader.example");
        cookieManager.setCookie(url, "level="+level+";domain=wordreader.example");
        cookieManager.setCookie(url, "ver="+ReaderActivity.mUser.versionCode+";domain=wordreader.example");
        cookieManager.setCookie(url, "gp="+VocabularySetup.with().gp+";domain=wordreader.example");
    }

    public void setType(int type) {
        this.type = type;
    }

    public HashMap<String, Object> getCurPageData() {
        return curPageData;
    }

    /**
     * Cookies are set before loading so the first essay request carries them. An empty word list
     * gets a dialog and the "-" placeholder path. putAll keeps keys from earlier calls unless the
     * new data overwrites them.
     */
    public void setContent(HashMap<String, Object> data) {

        setCookies(readerActivity,"https://www.wordreader.example/", "en_zh", ReaderActivity.mUser.uid, ReaderActivity.mUser.hash,String.valueOf(User.level));

        String query=readerActivity.getTitlesFromWordsList();
        if(TextUtils.isEmpty(query)){
            readerActivity.alertDialog("词汇表中没有单词！<br>短文根据词汇表单词而来，请在首页词表加载词汇。");
            query="-";
        }

        url="https://www.wordreader.example/essay/"+query;
        curPageData.putAll(data);

        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    /**
     * Raw screen coordinates at ACTION_DOWN, shared by all three drag listeners to decide between
     * tap and drag on release.
     */
    private int downX;
    private int downY;
    /**
     * Offset between the finger and the top of the view being dragged, set on ACTION_DOWN and
     * subtracted on each move.
     */
    int dy;
    private int web_word_list_h=100;
    /**
     * Resizes the word list area by dragging its handle. A move is applied only when the computed
     * top is in [5, 500). The new height is that top plus the handle's height. For example, a
     * handle at y 200 grabbed at raw y 260 gives dy 60; moving to raw y 460 gives top 400 and a
     * height of 400 plus the handle height.
     */
    View.OnTouchListener wordListDragBtOnTouchListener =new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()){
                case R.id.bt_drag:
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isclick=true;
                            wordListDragView.setBackgroundResource(R.color.white);
                            dy=(int)(event.getRawY() - wordListDragView.getY());
                            downX= (int) event.getRawX();
                            downY= (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            isclick=true;
                            int top = (int) event.getRawY() - dy;
                            if(top<5 || top>=500){
                                break;
                            }
                            top=top+wordListDragView.getHeight();

                            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    top);// 宽,高
                            params2.gravity = Gravity.TOP;
                            wordsView .setLayoutParams(params2);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        case MotionEvent.ACTION_UP:
                            int movedX=Math.abs((int) (event.getRawX() - downX));
                            int movedY=Math.abs((int) (event.getRawY() - downY));
                            // This handle uses a tighter 5 px tap tolerance than the 10 px used by
                            // the other drag listeners.
                            if(movedX<=5 && movedY<=5){
                                isclick=false;
                                v.performClick();
                            }else{
                                isclick=true;
                            }
                            wordListDragView.setBackgroundResource(R.color.cold_gray);
                            break;
                        default:
                            break;
                    }
                    break;
            }
            return isclick;
        }
    };
    /**
     * Shared by the three touch listeners and two click listeners. It is true after a drag, so the
     * click that follows is ignored.
     */
    boolean isclick=false;
    /**
     * 1 enables automatic lookups from the selection bar and scrolling, 0 disables them. The
     * constructor overwrites this default from config, and selectDragBtOnClickListener saves
     * changes.
     */
    int dragSelectEnable=1;
    /**
     * Drags the selection bar vertically over the web view. On release it saves the bar's offset
     * from the web view top in web_select_top. If drag selection is enabled, it then looks up the
     * text under the bar.
     */
    View.OnTouchListener selectDragBtOnTouchListener =new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (v.getId()){
                case R.id.bt_drag_select:
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundResource(R.color.selected_line);
                            isclick=true;
                            isAnimating=false;
                            dy=(int)(event.getRawY() - v.getY());
                            webView_top=webView.getTop();
                            webView_bottom=webView.getBottom();
                            downX= (int) event.getRawX();
                            downY= (int) event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            isclick=true;
                            int top = (int) event.getRawY() - dy;
                            // Positions within 15 px of the web view's top or bottom edge are
                            // ignored, leaving the bar at its last allowed place.
                            if(top<=webView_top+15 || top>=webView_bottom-v.getHeight()-15){

                            }else{
                                v.setY(top);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                        case MotionEvent.ACTION_UP:
                            int top2 = (int) (v.getY())-webView .getTop();

                            web_select_top=top2;

                            int movedX=Math.abs((int) (event.getRawX() - downX));
                            int movedY=Math.abs((int) (event.getRawY() - downY));
                            if(movedX<=10 && movedY<=10){
                                isclick=false;
                                v.performClick();
                            }else{
                                if(dragSelectEnable == 1) {
                                    v.setBackgroundResource(R.color.select_drag_bt);
                                    // getTexting is cleared before the lookup, so a reply that
                                    // never came for an earlier request does not block this one.
                                    getTexting =false;
                                    getSelectedData(0);
                                }else{
                                    v.setBackgroundResource(R.color.select_drag_bt_disable);

                                }
                                isclick=true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
            return isclick;
        }
    };

    int webView_top;
    int webView_bottom;
    private int wordsView_h=100;

    /**
     * Toggles drag selection and saves it under the dragSelectEnable key. The bar's color shows
     * the state. The click is ignored right after a drag.
     */
    View.OnClickListener selectDragBtOnClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isclick){
                return;
            }
            if(dragSelectEnable == 0){
                dragSelectEnable =1;
                selectDragBt .setBackgroundResource(R.color.select_drag_bt);
                ReaderActivity.getDB().updateConfig("_key='dragSelectEnable'", "dragSelectEnable", dragSelectEnable);
            }else {
                dragSelectEnable =0;
                selectDragBt .setBackgroundResource(R.color.select_drag_bt_disable);
                ReaderActivity.getDB().updateConfig("_key='dragSelectEnable'", "dragSelectEnable", dragSelectEnable);

            }
        }
    };

    /**
     * Returns early while a text request is pending, a LoadDataTask runs, or the word list height
     * animates. The probe point is the middle of the bar, web_select_top + web_select_h/2 with
     * integer division, divided by the largest zoom seen. For example, top 300, height 150 and
     * scale 1.5 give 375 / 1.5 = 250 page pixels. getTexting stays true until getText runs.
     */
    private void getSelectedData(int init) {

        if(getTexting){
            return;
        }
        if(mLoadTask!=null){
            return;
        }
        if(isAnimating){
            return;
        }
        webViewScrollState=init;
        // Marks the lookup as automatic. getText then accepts long text, and LoadDataTask skips
        // remembered words and reuses rows already listed.
        autoExplain =1;


        float scale=webView.getScale();
        if(scale>webScale){
            webScale=scale;
        }
        float web_select_top2=web_select_top+web_select_h/2;
        String js= Util.getJs(web_select_top2/webScale,0,webView.getWidth()/webScale);
        getTexting =true;
        webView.evaluateJavascript("javascript:"+js, null);
    }
    /**
     * Reads the user's own selection and sends it to getText. autoExplain 0 makes getText drop
     * selections over 40 characters and makes LoadDataTask explain every filtered word.
     */
    private void getCustomSelectedData() {
        if(mLoadTask!=null){
            return;
        }
        autoExplain =0;

        String jsCode = "javascript:(function insertBreakAtPoint() {" +
                "var selection = window.getSelection();" +
                "var text = selection.toString();" +
                "window.I3UEUD.getText( text);" +
                "})()";
        webView.evaluateJavascript(jsCode, null);
    }
    /**
     * True only when the web view's current URL uses https and its host is the site's domain or
     * one of its subdomains, ignoring case. A null URL or host gives false, as does plain http.
     * Sharing, browser, payment and reward-ad bridge calls check it first.
     */
    private boolean isAppPage() {
        String current = webView.getUrl();
        if (current == null) {
            return false;
        }
        Uri uri = Uri.parse(current);
        String host = uri.getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && host != null
                && (host.equalsIgnoreCase("wordreader.example") || host.toLowerCase().endsWith(".wordreader.example"));
    }
    /**
     * Maps a word title to the epoch second of its last remote explanation request. It limits each
     * word to one request per 50 seconds, and entries are never removed.
     */
    private HashMap<String,Long> explain_query_list=new HashMap<String,Long>();
    private String selectedContent = "";
    /**
     * True while initWordsListHeight animates the list area, so getSelectedData skips lookups
     * during the resize.
     */
    private boolean isAnimating = false;
    /**
     * Methods that page scripts call on a WebView background thread. Each posts its work to
     * mHandler, so views, the word list and mLoadTask are changed from the handler's thread.
     */
    final class GalvifenJavaScriptInterface {

        /**
         * Stores the page body. When it is non-empty, a HighLightFenjiDataTask runs on the thread
         * pool and its result is sent as message 90 to be highlighted in the page. With
         * curPageData present, the read log entry is written again with the HTML on the activity's
         * executor.
         */
        @JavascriptInterface
        public void getSource(String _html) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    html=_html;
                    if(!TextUtils.isEmpty(html)){
                        new HighLightFenjiDataTask(readerActivity,html, new DoneCallback(){

                            @Override
                            public void ok(String o) {

                                Message msg = mHandler.obtainMessage(90, o);
                                mHandler.sendMessage(msg);

                            }

                            @Override
                            public void cancel() {

                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    if(!curPageData.isEmpty()){
                        if(!TextUtils.isEmpty(html)){
                            ReaderActivity.getExecutorService().execute(new Runnable() {
                                @Override
                                public void run() {
                                    ReaderActivity.getDB().insertLogRead(String.valueOf(type),url,html,curPageData);
                                }
                            });
                        }
                    }

                }
            });
        }

        @JavascriptInterface
        public void getText(String text) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getTexting =false;
                    if("-1".equals(text)){
                        return;
                    }
                    // Drop bracketed parts such as phonetic notes
                    String s0=text.replaceAll("\\[[^\\[]+\\]", "");
                    // A manual selection longer than 40 characters after removing brackets is
                    // ignored. Automatic lookups have no length limit. For example, "run [rʌn]
                    // fast" becomes "run  fast" before this check.
                    if(autoExplain == 0 && s0!=null && s0.length()>40){
                        return;
                    }
                    s0=s0.trim();
                    if(TextUtils.isEmpty(s0)){
                        return;
                    }

                    // If a lookup is already running, this text is dropped rather than queued.
                    if(mLoadTask==null){
                        mLoadTask=new LoadDataTask(s0);
                        mLoadTask.executeOnExecutor(Executors.newCachedThreadPool());

                    }
                }
            });
        }

        @JavascriptInterface
        public void getSentence(String _html) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        /**
         * Only for the app's own pages. It resets nextOp and stores share info of type 3 with
         * User.ad_pid. A logged-in user (uid non-empty and not "0" or "null") gets a share link
         * whose query is derived from the current time, and ispay is set. Anyone else gets the
         * login dialog.
         */
        @JavascriptInterface
        public void shareToWx() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isAppPage()){
                        return;
                    }

                    ReaderActivity.nextOp.clear();
                    HashMap<String,Object> share_info =new HashMap<String,Object>();
                    share_info.put("share_type",3);
                    share_info.put("share_data", User.ad_pid);
                    ReaderActivity.nextOp.setShareInfo(share_info);

                    if(!TextUtils.isEmpty(ReaderActivity.mUser.uid)
                            && !"0".equals(ReaderActivity.mUser.uid)&& !"null".equals(ReaderActivity.mUser.uid)){
                        String ad_url="http://www.videoshare.example/temp/videodown.php?q="
                                +(System.currentTimeMillis()*88/1000);
                        Util.wxShareUrl(readerActivity,"分享最合适学英语美剧免费资源",
                                "原版压缩，专供学习，视频内无字幕，配外挂字幕。",
                                null,ad_url);

                        ReaderActivity.ispay=true;
                    }else{
                        readerActivity.loginDialog();
                    }
                }
            });
        }

        /**
         * Opens the given URL in another app with a VIEW intent in the BROWSABLE category. When no
         * app can handle it, a dialog explains this. Other exceptions are ignored.
         */
        @JavascriptInterface
        public void loadUrlBySysBrowsable(String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isAppPage()){
                        return;
                    }
                    if(url!=null){
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setData(Uri.parse(url));
                            readerActivity.startActivity(intent);
                        }catch (ActivityNotFoundException e){
                            readerActivity.alertDialog("您的手机没有安装浏览器，无法跳转。");
                        }catch (Exception e){

                        }
                    }

                }
            });
        }

        @JavascriptInterface
        public void qqwxLogin() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    readerActivity.loginDialog();
                }
            });
        }

        /**
         * Parses the product id. Non-numeric or non-positive ids are dropped. Valid ones become
         * message 52 with the id in arg1, which starts a gold-coin purchase.
         */
        @JavascriptInterface
        public void payByGoldcoins(String pid) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isAppPage()){
                        return;
                    }
                    try {
                        int _pid=Integer.parseInt(pid);
                        if(_pid<=0){
                            return;
                        }

                        Message msg = mHandler.obtainMessage(52, "");
                        msg.arg1=_pid;
                        mHandler.sendMessage(msg);

                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Same checks as payByGoldcoins, but message 50 opens the regular payment dialog.
         */
        @JavascriptInterface
        public void ppaayy(String pid) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isAppPage()){
                        return;
                    }
                    try {
                        int _pid=Integer.parseInt(pid);
                        if(_pid<=0){
                            return;
                        }

                        Message msg = mHandler.obtainMessage(50, "");
                        msg.arg1=_pid;
                        mHandler.sendMessage(msg);

                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * A non-empty code is posted as message 51, carried in obj rather than arg1.
         */
        @JavascriptInterface
        public void ppaayybyorderid(String code) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isAppPage()){
                        return;
                    }
                    try {
                        if(TextUtils.isEmpty(code)){
                            return;
                        }

                        Message msg = mHandler.obtainMessage(51, "");
                        msg.obj=code;
                        mHandler.sendMessage(msg);

                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Saves the current page data and a callback that reloads the essay once the reward is
         * earned, then shows the reward ad dialog.
         */
        @JavascriptInterface
        public void toRewardAD() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isAppPage()){
                        return;
                    }

                    try {

                        ReaderActivity.nextOp.clear();
                        ReaderActivity.nextOp.setOrgContentInfo(curPageData);
                        ReaderActivity.nextOp.setRewardADCallback(new NextOp.RewardADCallback() {
                            @Override
                            public void done() {
                                webView.reload();

                            }
                        });
                        new  AlertVoiceBookRewardAD(readerActivity).show();

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        /**
         * Sets the web view frame to view0's height minus the word list area, anchored to the
         * bottom. textAreaBlur applies the same size.
         */
        @JavascriptInterface
        public void textAreaFocus(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    web_web_h=view0.getHeight()-wordsView.getHeight();

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            web_web_h);// 宽,高
                    params.gravity = Gravity.BOTTOM;
                    webViewFrameLayout .setLayoutParams(params);
                }
            });

        }
        @JavascriptInterface
        public void textAreaBlur(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    web_web_h=view0.getHeight()-wordsView.getHeight();

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            web_web_h);// 宽,高
                    params.gravity = Gravity.BOTTOM;
                    webViewFrameLayout .setLayoutParams(params);
                }
            });

        }
        /**
         * Strips leading and trailing non-letters, so “hello,” becomes hello. It then plays the
         * word and, if no lookup is running, starts one for it.
         */
        @JavascriptInterface
        public void playWord(final String _title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String title=_title.replaceAll("^[^a-zA-Z]+|[^a-zA-Z]+$","");

                    AsyncVoicePlayer.with(readerActivity).playTerm(title,null);

                    if(mLoadTask==null){
                        mLoadTask=new LoadDataTask(title);
                        mLoadTask.executeOnExecutor(Executors.newCachedThreadPool());

                    }
                }
            });
        }
        /**
         * Splits allwords on commas, ASCII or full-width colons and '#', keeping only pure-letter
         * tokens. Score and first-op time are updated for the chosen word, which is played and
         * looked up. A coin reward follows once enough distinct plays are counted.
         */
        @JavascriptInterface
        public void playWord(final String _title,final String allwords) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String title=_title.replaceAll("^[^a-zA-Z]+|[^a-zA-Z]+$","");

                    List<String> allwordlist=new ArrayList<>();
                    String[] s0=allwords.split("[\\,:：#]+");
                    Pattern pattern = Pattern.compile("[a-zA-Z]+");
                    for(String w:s0){
                        w=w.trim();
                        if(TextUtils.isEmpty(w)){
                            continue;
                        }
                        if (!pattern.matcher(w).matches()) {
                            continue;
                        }

                        allwordlist.add(w);
                    }
                    // Fall back to an original form of the word that occurs in the essay
                    if(!allwordlist.contains(title)){
                        List<String>orgin_words=ReaderActivity.getDB().getOrginWords(title);
                        for(String w:orgin_words){
                            if(allwordlist.contains(w)){
                                title=w;
                                break;
                            }
                        }
                    }

                    ReaderActivity.getDB().updateScore(-2,title,null,null,null);
                    ReaderActivity.getDB().setFirstOptime(title);

                    AsyncVoicePlayer.with(readerActivity).playTerm(title,null);
                    if(mLoadTask==null){
                        mLoadTask=new LoadDataTask(title);
                        mLoadTask.executeOnExecutor(Executors.newCachedThreadPool());
                    }

                    GoldCoins.with().essayWordsPlay(_title);
                    // Essays with fewer than 4 target words, or none reported yet, still need 4
                    // counted plays for the reward.
                    if(essay_words_count<4){
                        essay_words_count=4;
                    }
                    // Progress shows earned over goal coins. For example, 3 plays, a goal of 5 and
                    // 2 coins each show +6/10.
                    wordListDragBt.setText(Html.fromHtml("阅读奖励 <font color=\"red\">+"+GoldCoins.with().essay_word_play_count.size()
                            *GoldCoins.coins_essay_read+"</font>/"+essay_words_count
                            *GoldCoins.coins_essay_read+"金币"));
                    // Once the count reaches the goal, the full goal times the per-word coins is
                    // requested. The play count is cleared only when the reward callback fires.
                    if(GoldCoins.with().essay_word_play_count.size()>=essay_words_count){
                        wordListDragBt.setText(Html.fromHtml("奖励达成，继续！！"));
                        GoldCoins.with().getGoldCoins(essay_words_count*GoldCoins.coins_essay_read, "coins_essay_read", new GoldCoins.RewardCallback(){

                            @Override
                            public void rewarded(int amount, String msg) {
                                readerActivity.showRewardView(amount,msg);
                                GoldCoins.with().essay_word_play_count.clear();
                            }
                        });
                    }
                }
            });
        }
        @JavascriptInterface
        public void addWordSeekCount(final String _title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    _title.replaceAll("^[^a-zA-Z]+|[^a-zA-Z]+$","");
                }

            });
        }
        /**
         * Splits the page's word list on commas, dropping blank entries. The count becomes the
         * reward goal, and the space-joined words go to updateScore with code 3. For example, " a,
         * b,,c" gives 3 and "a b c".
         */
        @JavascriptInterface
        public void pageReady(final String _words) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String[] s1 =_words.split(",");
                    List<String>word_list=new ArrayList<>();
                    String words="";
                    for(String w:s1){
                        w=w.trim();
                        if(TextUtils.isEmpty(w)){
                            continue;
                        }
                        word_list.add(w);
                        words+=w+" ";
                    }
                    essay_words_count=word_list.size();
                    ReaderActivity.getDB().updateScore(3,null,null,words.trim(),null);
                }

            });
        }
        @JavascriptInterface
        public void fanyibaidu(final String text) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(TextUtils.isEmpty(text)){
                        return;
                    }
                    String url=text;
                    if(!text.startsWith("https://fanyi.baidu.com")){
                        Pattern CHINESE_PATTERN = Pattern.compile("[\u4e00-\u9fa5]+");
                        Matcher matcher =CHINESE_PATTERN.matcher(text);
                        if (matcher.find()) {
                            url="https://fanyi.baidu.com/#zh/en/"+text;
                        }else{
                            url="https://fanyi.baidu.com/#en/zh/"+text;
                        }

                    }
                    // The panel is animated open when either dictionary view is hidden or the
                    // panel is under 80 px tall. Otherwise the new URL loads straight into the
                    // open panel.
                    boolean show=false;
                    if(dictWebView.getVisibility()==View.GONE){
                        show=true;
                    }else if(dictView.getVisibility()==View.GONE){
                        show=true;
                    }else if(dictView.getHeight()<80){
                        show=true;
                    }
                    if(show){
                        dictView.setVisibility(View.VISIBLE);
                        dictWebView.setVisibility(View.VISIBLE);
                        // Grows from the panel's current height to half the essay web view's
                        // height. The URL is loaded only when the animation ends.
                        ValueAnimator vAnim = ValueAnimator.ofInt(dictView.getHeight(), (int)(0.5*webView.getHeight()));
                        vAnim.setDuration(500);
                        vAnim.setStartDelay(0);
                        vAnim.setRepeatCount(0);
                        vAnim.setRepeatMode(ValueAnimator.RESTART);
                        final String dictUrl=url;
                        vAnim.addListener(
                                new ValueAnimator.AnimatorListener() {
                                    @Override public void onAnimationStart(Animator animation) { }
                                    @Override public void onAnimationRepeat(Animator animation) { }
                                    @Override public void onAnimationCancel(Animator animation) { }
                                    @Override
                                    public void onAnimationEnd(Animator animation)
                                    {
                                        // Skips reloading when the panel reopens for the same
                                        // translation, keeping the page already shown.
                                        if(!last_dict_search_url.equals(dictUrl)){
                                            dictWebView.loadUrl(dictUrl);
                                        }
                                        last_dict_search_url=dictUrl;
                                    }
                                }
                        );
                        vAnim.addUpdateListener(
                                new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation)
                                    {
                                        int h = (int) animation.getAnimatedValue();

                                        FrameLayout.LayoutParams params3 =new FrameLayout.LayoutParams(
                                                FrameLayout.LayoutParams.FILL_PARENT,
                                                h);// 宽,高
                                        params3.gravity = Gravity.BOTTOM;
                                        dictView.setLayoutParams(params3);
                                    }
                                }
                        );
                        vAnim.start();
                    }else{
                        dictWebView.loadUrl(url);
                        last_dict_search_url=url;
                    }

                }

            });
        }
        /**
         * Does nothing when the dictionary web view is hidden. Otherwise it shrinks the panel to
         * the minimize button's height and hides it when the animation ends.
         */
        @JavascriptInterface
        public void fanyibaiduClose() {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(dictWebView.getVisibility()==View.GONE){
                        return;
                    }
                    ValueAnimator vAnim = ValueAnimator.ofInt(dictView.getHeight(), dictMinBt.getHeight());
                    vAnim.setDuration(500);
                    vAnim.setStartDelay(0);
                    vAnim.setRepeatCount(0);
                    vAnim.setRepeatMode(ValueAnimator.RESTART);
                    vAnim.addListener(
                            new ValueAnimator.AnimatorListener() {
                                @Override public void onAnimationStart(Animator animation) { }
                                @Override public void onAnimationRepeat(Animator animation) { }
                                @Override public void onAnimationCancel(Animator animation) { }
                                @Override
                                public void onAnimationEnd(Animator animation)
                                {
                                    dictView.setVisibility(View.GONE);

                                }
                            }
                    );
                    vAnim.addUpdateListener(
                            new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation)
                                {
                                    int h = (int) animation.getAnimatedValue();

                                    FrameLayout.LayoutParams params3 =new FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.FILL_PARENT,
                                            h);// 宽,高
                                    params3.gravity = Gravity.BOTTOM;
                                    dictView.setLayoutParams(params3);
                                }
                            }
                    );
                    vAnim.start();
                }

            });
        }
        @JavascriptInterface
        public void jsError(final String errormesg) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

    }

    /**
     * Splits rows into base forms (origin empty or equal to title) and inflected forms, sorts each
     * by title length, longest first, and puts base forms first. Collections.sort is stable, so
     * equal lengths keep their order. For example, cat (no origin), ran and running (origin run)
     * become cat, running, ran.
     */
    private  void sortWordList(List<HashMap<String,Object>>list){
        List<HashMap<String,Object>>list2=new ArrayList<>();
        List<HashMap<String,Object>>list3=new ArrayList<>();
        for(HashMap<String,Object> map:list){
            String title=String.valueOf(map.get("title"));
            String origin=String.valueOf(map.get("origin"));
            if(TextUtils.isEmpty(origin) || title.equals(origin)){
                map.put("length",title.length());
                list3.add(map);
                continue;
            }
            map.put("length",title.length());
            list2.add(map);
        }
        Collections.sort(list2, new Comparator<HashMap<String,Object>>() {
            @Override
            public int compare(HashMap<String,Object> o1, HashMap<String,Object> o2) {
                Integer i1 = (Integer) o1.get("length");
                Integer i2 = (Integer) o2.get("length");
                return  i2.compareTo(i1);
            }
        });
        Collections.sort(list3, new Comparator<HashMap<String,Object>>() {
            @Override
            public int compare(HashMap<String,Object> o1, HashMap<String,Object> o2) {
                Integer i1 = (Integer) o1.get("length");
                Integer i2 = (Integer) o2.get("length");
                return  i2.compareTo(i1);
            }
        });
        list.clear();
        list.addAll(list3);
        list.addAll(list2);

    }
    /**
     * Positions arrive highest first, so removing one row does not shift those still to be
     * processed. Each dismissed word is marked remembered, removed and reported along with the
     * current page URL.
     */
    OnDismissCallback onWordsListDismissCallback=new OnDismissCallback() {
        @Override
        public void onDismiss(ViewGroup listView, int[] reverseSortedPositions) {
            for (int position : reverseSortedPositions) {
                // A position equal to the adapter's count has no row in wordsList, so processing
                // stops there.
                if(position==mWordsSimpleAdapter.getCount()){
                    return;
                }
                synchronized (wordsList){
                    if(position<0 || position>=wordsList.size()){

                    }else{
                        String title=(String)wordsList.get(position).get("title");
                        ReaderActivity.getDB().updateWord_remenber(title);
                        wordsList.remove(position);
                        mWordsSimpleAdapter.notifyDataSetChanged();
                        ReaderActivity.uploadDeletedWord(title,url,"");
                    }
                }
            }
        }
    };
    /**
     * Tapping the selected row collapses it and scrolls to the top. Tapping another row expands it
     * and fetches more explanation. Every tap also scores the word with -3, updates its first-op
     * time and plays it.
     */
    private AdapterView.OnItemClickListener onWordsItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(mWordsSimpleAdapter.getSelectItem()==position){
                mWordsSimpleAdapter.setSelectItem(-1);
                mWordsSimpleAdapter.notifyDataSetChanged();
                mWordsListView.smoothScrollToPosition(0);
            }else{
                mWordsSimpleAdapter.setSelectItem(position);
                mWordsSimpleAdapter.notifyDataSetChanged();
                loadWordMoreExplain(position);
                mWordsListView.smoothScrollToPosition(position);
            }
            String title=String.valueOf(wordsList.get(position).get("title"));
            ReaderActivity.getDB().updateScore(-3,title,null,null,null);
            ReaderActivity.getDB().setFirstOptime(title);
            AsyncVoicePlayer.with(readerActivity).playTerm(title,null);
        }
    };
    /**
     * Asks the activity for explanations. Rows whose show matches a returned word are updated in
     * place. Returned words with no row become new rows, sent as message 10 to be merged at the
     * top of the list.
     */
    private void loadWordsExplain( List<Word>_list) {
        readerActivity.loadWords(_list,new ContentShortView.OnWordsExplainLoadCompleted(){

            @Override
            public void dataLoadCompleted(final List<Word> list) {
                synchronized (wordsList){
                    List<HashMap<String,Object>>delList=new ArrayList<>();
                    try{
                        List<Word>del2List=new ArrayList<>();
                        for (HashMap<String,Object>map:wordsList){
                            String title=String.valueOf(map.get("show"));
                            for (Word word:list){
                                if(title.equals(word.show)){
                                    del2List.add(word);
                                    Util.updateMapFromWord(map,word);
                                }
                            }
                        }
                        for (Word word:list){
                            if(!del2List.contains(word)){

                                HashMap<String,Object>map=new HashMap<String, Object>();
                                map.put("title",word.title);
                                map.put("show",word.show);
                                map.put("origin",word.origin);
                                map.put("hasGetMoreExplain",0);
                                Util.updateMapFromWord(map,word);
                                delList.add(map);
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    Message msg = mHandler.obtainMessage(10, delList);
                    mHandler.sendMessage(msg);

                }
            }
        });
    }
    /**
     * Fetches extra explanation once per row. Only hasGetMoreExplain 0 continues, and it is set to
     * 1 before the request. Any positive value, an empty value or a non-number leaves times at 1
     * or more and returns.
     */
    private  void loadWordMoreExplain(final int pos) {
        int times=1;
        List<Word>wordList=new ArrayList<>();
        if(pos<0 || pos>=wordsList.size()){

        }else{
            HashMap<String,Object>word_info=wordsList.get(pos);
            try {
                if(TextUtils.isEmpty(String.valueOf(word_info.get("hasGetMoreExplain")))){
                    times=1;
                }else{
                    times=Integer.parseInt(String.valueOf(word_info.get("hasGetMoreExplain")));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if(times>0){
                return;
            }

            Word word=new Word();
            word.show=String.valueOf(word_info.get("show"));
            word.title=String.valueOf(word_info.get("title"));
            word.content=String.valueOf(word_info.get("content"));

            wordList.add(word);
            times++;
            word_info.put("hasGetMoreExplain",times);


        }
        if(wordList.isEmpty()){
            return;
        }

        readerActivity.loadWordMoreExplain(wordList,new ContentShortView.OnWordsExplainLoadCompleted(){

            @Override
            public void dataLoadCompleted(final List<Word> list) {
                synchronized (wordsList){
                    List<HashMap<String,Object>>delList=new ArrayList<>();
                    try{
                        List<Word>del2List=new ArrayList<>();
                        HashMap<String,Object>map;
                        // The row is looked up again by position inside the lock because the list
                        // may have changed while loading. It is updated only when its show still
                        // matches the first returned word.
                        if(pos>=0 && pos<wordsList.size()){
                            map=wordsList.get(pos);
                            String title=String.valueOf(map.get("show"));
                            Word word=list.get(0);
                            if(title.equals(word.show)){
                                Util.updateMapFromWord(map,word);
                            }
                        }


                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The empty list only triggers message 10 for a refresh. That handler still
                    // trims the list to its three newest rows.
                    Message msg = mHandler.obtainMessage(10, delList);
                    mHandler.sendMessage(msg);

                }
            }
        });
    }
    /**
     * Skips resizing when the list is already between 90 and 600 px tall. Otherwise it animates
     * the list area to three 90 px rows plus the drag handle. For example, a 60 px handle gives
     * 330 px.
     */
    private void initWordsListHeight() {

        int totalHeight = mWordsListView.getHeight();
        if(totalHeight>90 && totalHeight<600){
            return;
        }
        ValueAnimator vAnim = ValueAnimator.ofInt(wordsView.getHeight(), (int)(3 * 90+wordListDragBt.getHeight()));
        vAnim.setDuration(500);
        vAnim.setStartDelay(0);
        vAnim.setRepeatCount(0);
        vAnim.setRepeatMode(ValueAnimator.RESTART);
        vAnim.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        // Setting isAnimating on each frame as well as at start keeps
                        // getSelectedData blocked for the whole resize.
                        isAnimating=true;

                        int h = (int) animation.getAnimatedValue();

                        LinearLayout.LayoutParams params3 =new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                h);// 宽,高
                        params3.gravity = Gravity.TOP;
                        wordsView .setLayoutParams(params3);
                    }
                }
        );
        vAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                isAnimating=true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                isAnimating=false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        vAnim.start();

    }
    /**
     * Adapter that renders row text as HTML and shows a row's full detail only while that row is
     * selected.
     */
    private class WordsSimpleAdapter extends SimpleAdapter{
        private LayoutInflater mInflater;

        private int mResource;

        private WordsSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.mResource=resource;
        }
        @Override
        public void setViewText(TextView v, String text) {
            // "\r\n" is replaced first, so a Windows line break becomes one <br /> rather than
            // two. For example, "a\r\nb" becomes "a<br />b".
            text=text.replace("\r\n","<br />");
            text=text.replace("\n\r","<br />");
            text=text.replace("\n","<br />");
            text=text.replace("\r","<br />");
            v.setText(Html.fromHtml(text));
        }
        private int mSelectedItemPosition=-1;

        /**
         * Reuses the recycled LinearLayout when one is given and inflates a new row otherwise. It
         * sets the selected or collapsed visibility first, then lets SimpleAdapter bind the text
         * into the same view.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout temp=null;

            if(null!=convertView&&convertView instanceof LinearLayout){

                temp=(LinearLayout)convertView;
            }else{
                temp=(LinearLayout)mInflater.inflate(mResource, null);
            }
            TextView single_line=(TextView)temp.findViewById(R.id.single_line);
            TextView ext =(TextView)temp.findViewById(R.id.ext);
            TextView content=(TextView)temp.findViewById(R.id.content);
            // The selected row hides its one-line summary and shows ext, plus content when that
            // text is non-empty. Other rows show only the summary.
            if(mSelectedItemPosition == position){
                if(!TextUtils.isEmpty(String.valueOf(wordsList.get(position).get("content")))){
                    content.setVisibility(View.VISIBLE);
                }

                single_line.setVisibility(View.GONE);
                ext .setVisibility(View.VISIBLE);
            }else{
                content.setVisibility(View.GONE);
                single_line.setVisibility(android.view.View.VISIBLE);
                ext .setVisibility(View.GONE);

            }

            return super.getView(position, temp,  parent);
        }
        public int getSelectItem(){
            return mSelectedItemPosition;
        }
        public void setSelectItem(Integer position){

            mSelectedItemPosition = position;
        }
        public  void setUnSelectItem(){

            mSelectedItemPosition = -1;
        }
    }
    /**
     * 1 for lookups from the selection bar or scrolling, 0 for a selection explained from the
     * menu. getText and LoadDataTask read it to choose their rules.
     */
    int autoExplain=1;
    /**
     * Selection bar offset in pixels from the web view top, updated when the bar is released.
     */
    int web_select_top=200;
    /**
     * Replaced in the constructor with 50 dp in pixels. Half of it is added to the bar offset to
     * find the probe point.
     */
    int web_select_h=100;
    /**
     * Largest zoom seen since the page started. onPageStarted resets it to 1, onScaleChanged sets
     * it, and getSelectedData raises it to the live scale.
     */
    float webScale=1;
    /**
     * 0 when a lookup comes from releasing the bar, 1 when it comes from scrolling.
     */
    int webViewScrollState=0;
    /**
     * True from injecting the selection script until getText runs, so automatic lookups do not
     * overlap.
     */
    boolean getTexting =false;
    /**
     * One word lookup. It turns text into list rows (_list) and collects words that still need a
     * remote explanation (__list). mLoadTask holds it, so only one runs at a time.
     */
    private  class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        private  String con;
        private List<HashMap<String,Object>>_list;
        private List<Word>__list;

        private LoadDataTask(String con) {
            this.con=con;
            selectedContent = con;
            _list=new ArrayList<HashMap<String,Object>>();
            __list=new ArrayList<Word>();
        }
        @Override
        protected Boolean doInBackground(Void... params) {

            List<Word>list = Util.filterWords(con);

            // More than 10 filtered words aborts the lookup. onPostExecute then finds both lists
            // empty and changes nothing.
            if(list.size() > 10){
                return false;
            }

            List<Word>del2List=new ArrayList<>();
            List<HashMap<String,Object>>del3List=new ArrayList<>();
            try{
                // Automatic mode. Words already listed are not looked up again; their existing
                // rows are added back at the end, so onPostExecute moves them to the top.
                // Remembered words are skipped, and a word's origin form gets its own row if it is
                // not remembered, even when the word itself is.
                if(autoExplain == 1){

                    synchronized (wordsList){
                        for(Word word:list){
                            for (HashMap<String,Object>map:wordsList){
                                if(word.title.equals(map.get("title"))){
                                    del2List.add(word);
                                    del3List.add(map);
                                }
                            }
                        }
                        list.removeAll(del2List);

                    }

                    for(Word word:list){
                        Boolean isRemember=ReaderActivity.getDB().isRememberWord(word);
                        if(!isRemember){
                            HashMap<String,Object>map=new HashMap<String, Object>();
                            map.put("title",word.title);
                            map.put("show",word.show);
                            map.put("origin",word.origin);
                            map.put("hasGetMoreExplain",0);
                            Util.updateMapFromWord(map,word);

                            _list.add(map);
                            // Query a missing explanation at most once every 50 seconds per word
                            if(TextUtils.isEmpty(word.content)){
                                Long now=System.currentTimeMillis() / 1000;
                                if(explain_query_list.containsKey(word.title)){
                                    Long lastTime= explain_query_list.get(word.title);
                                    // For example, a last request at second 100 blocks a new one
                                    // at 140 (40 is not over 50) and allows it at 151.
                                    if((now-lastTime)>50){
                                        __list.add(word);
                                        explain_query_list.put(word.title,now);
                                    }
                                }else{
                                    __list.add(word);
                                    explain_query_list.put(word.title,now);
                                }
                            }

                        }
                        if(!TextUtils.isEmpty(word.origin)){
                            Word _word=new Word();
                            _word.title=word.origin;
                            _word.show=word.origin;
                            Boolean isRemember2=ReaderActivity.getDB().isRememberWord(_word);
                            if(!isRemember2){
                                HashMap<String,Object>map=new HashMap<String, Object>();
                                map.put("title",_word.title);
                                map.put("show",_word.show);
                                map.put("origin",word.origin);
                                map.put("hasGetMoreExplain",0);
                                Util.updateMapFromWord(map,_word);

                                _list.add(map);
                                if(TextUtils.isEmpty(_word.content)){
                                    Long now=System.currentTimeMillis() / 1000;
                                    if(explain_query_list.containsKey(_word.title)){
                                        Long lastTime= explain_query_list.get(_word.title);
                                        if((now-lastTime)>50){
                                            __list.add(_word);
                                            explain_query_list.put(_word.title,now);
                                        }
                                    }else{
                                        __list.add(_word);
                                        explain_query_list.put(_word.title,now);
                                    }
                                }
                            }
                        }
                    }
                }else{


                    // Manual mode ignores remembered state. Every word, and its origin form, is
                    // set to review and given its stored explanation before becoming a row.
                    for(Word word:list){
                        ReaderActivity.getDB().setWordToReviewState_fromDict(word.title);
                        ReaderActivity.getDB().getExplainByWord(word);

                        HashMap<String,Object>map=new HashMap<String, Object>();
                        map.put("title",word.title);
                        map.put("show",word.show);
                        map.put("origin",word.origin);
                        map.put("hasGetMoreExplain",0);
                        Util.updateMapFromWord(map,word);

                        _list.add(map);
                        if(TextUtils.isEmpty(word.content)){
                            Long now=System.currentTimeMillis() / 1000;
                            if(explain_query_list.containsKey(word.title)){
                                Long lastTime= explain_query_list.get(word.title);
                                if((now-lastTime)>50){
                                    __list.add(word);
                                    explain_query_list.put(word.title,now);
                                }
                            }else{
                                __list.add(word);
                                explain_query_list.put(word.title,now);
                            }
                        }
                        if(!TextUtils.isEmpty(word.origin)){
                            Word _word=new Word();
                            _word.title=word.origin;
                            _word.show=word.origin;
                            ReaderActivity.getDB().setWordToReviewState_fromDict(_word.title);
                            ReaderActivity.getDB().getExplainByWord(_word);
                            HashMap<String,Object>map2=new HashMap<String, Object>();
                            map2.put("title",_word.title);
                            map2.put("show",_word.show);
                            map2.put("origin",word.origin);
                            map2.put("hasGetMoreExplain",0);
                            Util.updateMapFromWord(map2,_word);
                            _list.add(map2);
                            if(TextUtils.isEmpty(_word.content)){
                                Long now=System.currentTimeMillis() / 1000;
                                if(explain_query_list.containsKey(_word.title)){
                                    Long lastTime= explain_query_list.get(_word.title);
                                    if((now-lastTime)>50){
                                        __list.add(_word);
                                        explain_query_list.put(_word.title,now);
                                    }
                                }else{
                                    __list.add(_word);
                                    explain_query_list.put(_word.title,now);
                                }
                            }
                        }

                    }
                }


                _list.addAll(del3List);


            }catch (Exception e){
                e.printStackTrace();
            }


            return true;
        }

        /**
         * Clears mLoadTask first so the next lookup can start. The list is cut to its three newest
         * rows, rows with the same titles as the new ones are removed, and the new rows are
         * inserted at the top. For example, 5 rows plus 2 new give at most 5.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mLoadTask = null;

            if(!_list.isEmpty()){
                synchronized (wordsList){
                    while (wordsList.size()>=4) {
                        wordsList.remove(wordsList.size()-1);
                    }

                    List<String>titles=new ArrayList<>();
                    for (HashMap<String,Object>word:wordsList) {
                        titles.add(String.valueOf(word.get("title")));
                    }
                    List<HashMap<String,Object>>del2List=new ArrayList<>();
                    for(Map<String,Object> word:_list){
                        if(titles.contains(String.valueOf(word.get("title")))){
                            del2List.add((HashMap<String, Object>) word);
                        }
                    }
                    wordsList.removeAll(del2List);


                    wordsList.addAll(0,_list);
                    initWordsListHeight();

                    mWordsSimpleAdapter.notifyDataSetChanged();
                }
            }
            // Words without a stored explanation are fetched after the rows are shown, and the
            // results come back through message 10.
            if(!__list.isEmpty()){
                loadWordsExplain(__list);
            }
        }

        /**
         * Clears mLoadTask on cancel too, so lookups are not blocked afterwards.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mLoadTask = null;
        }

    }

    /**
     * Non-null while a lookup runs. getText, both playWord methods, getSelectedData and
     * getCustomSelectedData start nothing new while it is set.
     */
    LoadDataTask mLoadTask;


    /**
     * Holds the view only through a WeakReference, so pending messages do not keep it alive. It
     * handles row merging (10), payment dialogs (50), gold-coin purchases (52) and page
     * highlighting (90).
     */
    static class MyHandler extends  Handler {
        WeakReference<ContentEssayView> mThis;

        MyHandler(ContentEssayView activity) {
            mThis = new WeakReference<>(activity);
        }

        private  int buy_alert_count =0;
        @Override
        public void handleMessage(Message msg) {
            final ContentEssayView t = mThis.get();

            switch (msg.what) {
                case 10:
                    List<HashMap<String,Object>>_list=(List<HashMap<String,Object>>)msg.obj;
                    synchronized (t.wordsList){
                    // Keeps at most two existing rows before merging explanation results. For
                    // example, 4 rows are trimmed to 2.
                    while (t.wordsList.size()>=3) {
                        t.wordsList.remove(t.wordsList.size() - 1);
                    }

                    List<String>titles=new ArrayList<>();
                    for (HashMap<String,Object>word:t.wordsList) {
                        titles.add(String.valueOf(word.get("title")));
                    }
                    List<HashMap<String,Object>>del2List=new ArrayList<>();
                    for(Map<String,Object> word:_list){
                        if(titles.contains(String.valueOf(word.get("title")))){
                            del2List.add((HashMap<String, Object>) word);
                        }
                    }

                    t.wordsList.removeAll(del2List);

                    t.wordsList.addAll(0,_list);

                    t.mWordsSimpleAdapter.notifyDataSetChanged();
                    }


                    break;

                // Saves the product id with a zero fee and a callback that reloads the essay after
                // payment. The payment dialog opens only for a logged-in uid; otherwise login is
                // requested.
                case 50:
                    ReaderActivity.nextOp.clear();
                    HashMap<String,Object> pay_info2 =new HashMap<String,Object>();
                    pay_info2.put("pid", msg.arg1);
                    pay_info2.put("fee", 0);
                    ReaderActivity.nextOp.setPayInfo(pay_info2);
                    ReaderActivity.nextOp.setPayCallback(new NextOp.PayCallback(){
                        @Override
                        public void done() {

                            t.webView.reload();

                        }
                    });
                    if(!TextUtils.isEmpty(ReaderActivity.mUser.uid)
                            && !"0".equals(ReaderActivity.mUser.uid)&& !"null".equals(ReaderActivity.mUser.uid)){
                        t.readerActivity.payDialog(msg.arg1,0);

                    }else{
                        t.readerActivity.loginDialog();
                    }
                    break;

                // After a gold-coin purchase, "ok" reloads the essay and confirms, "lack" reports
                // too few coins, and any other status does nothing.
                case 52:
                    ReaderActivity.nextOp.clear();
                    HashMap<String,Object> pay_info4 =new HashMap<String,Object>();
                    pay_info4.put("pid", msg.arg1);
                    pay_info4.put("fee", 0);
                    ReaderActivity.nextOp.setPaygoldcoinsInfo(pay_info4);
                    ReaderActivity.nextOp.setPayByGoldcoinsCallback(new NextOp.PayByGoldcoinsCallback(){
                        @Override
                        public void done(final String status) {
                            if("ok".equals(status)){
                                t.webView.reload();
                                t.readerActivity.alertDialog("金币购买成功！");
                            }else if("lack".equals(status)){

                                t.readerActivity.alertDialog("金币余额不足！");
                            }

                        }
                    });
                    if(!TextUtils.isEmpty(ReaderActivity.mUser.uid)
                            && !"0".equals(ReaderActivity.mUser.uid)&& !"null".equals(ReaderActivity.mUser.uid)){
                        GoldCoins.with().payByGoldcoins(String.valueOf(msg.arg1));
                    }else{
                        t.readerActivity.loginDialog();
                    }
                    break;
                case 90:
                    // Passes the highlight task's result to the page's highlightWord function as a
                    // single-quoted string literal.
                    t.webView.loadUrl("javascript:highlightWord('"+ msg.obj+"');");
                    break;

            }
        }
    }
    /**
     * Created in the field initializer, so it binds to the looper of the thread that constructs
     * the view, and the bridge and task callbacks that post to it run there.
     */
    private Handler mHandler = new MyHandler(this);
}
