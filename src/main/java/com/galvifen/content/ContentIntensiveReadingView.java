/*
 * Hosts the intensive-reading page in a WebView and builds a swipeable word list from the text
 * under a draggable selection bar. It also runs sentence playback, voice dubbing with scoring, and
 * per-page learning-progress figures. Each page load runs through the WebViewClient: onPageStarted
 * resets per-page state, and onPageFinished fetches other users' dubbings, parses ids out of the
 * URL on a background executor, saves the content info and starts the dubbing-and-tag stage. That
 * stage pulls the page body back through the JavaScript bridge for word highlighting and progress
 * counting. Bridge callbacks and background tasks post their view work to mHandler, whose
 * MyHandler switches on a numeric message code. mUsersDatas holds four fixed tool slots (index 3
 * is the learn-info record) followed by other users' dubbings, and the is_playing and is_dubbing
 * flags gate most controls so that playback and recording never overlap.
 */
package com.galvifen.content;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.galvifen.SpeechRecognizer.SpeechRecognizer;
import com.galvifen.SpeechRecognizer.SpeechRecognizerListener;
import com.galvifen.ad.BannerAd;
import com.galvifen.en.R;
import com.galvifen.lamemp3.Pcm2mp3;
import com.galvifen.loader.AsyncUserLoader;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.loader.OnVoicePlayerListener;
import com.galvifen.reader.AlertVoiceBookRewardAD;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.HighLightFenjiDataTask;
import com.galvifen.reader.NextOp;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.ScrollX5WebView;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.galvifen.reader.Word;
import com.galvifen.reward.GoldCoins;
import com.galvifen.service.BookReaderService;
import com.galvifen.shortVideo.AutoCtlSetup;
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
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * These suppressions cover the activity-only constructor, the enabled JavaScript, the bridge
 * object exposed to page scripts and the locale-free string formatting used below.
 */
@SuppressLint({"DefaultLocale", "JavascriptInterface", "ViewConstructor", "SetJavaScriptEnabled"})
public class ContentIntensiveReadingView extends FrameLayout {
    // Built once in the constructor from the value of type at that moment; a later setType call
    // does not rebuild it.
    public PageId pageId;
    // Content type id sent in request bodies, stored in DataItem and used as the prefix of dubbing
    // voice marks; some database keys below use the literal prefix "12-" directly.
    private int type=12;
    // Loaded from config in the constructor, edited in the settings panel, and passed to
    // BookReaderService as an intent extra when play-all starts.
    private int next_page_count=1;
    // Loop count per page for play-all; the constructor forces a stored 0 up to 1, and the
    // settings minus button never goes below 1.
    private int loop_count_per_page=1;
    public ReaderActivity readerActivity;
    public AsyncUserLoader asyncUserLoader;
    public String url;
    // Body HTML most recently received through the bridge getSource; it is emptied on every page
    // finish, so it never carries over from a previous page.
    private String html="";
    private String title;
    // Set by onReceivedError and cleared in onPageStarted; while true, titles are ignored and
    // onPageFinished skips saving content info.
    private boolean webError=false;
    List<Word> list;
    // Content info of the current page; cleared on page start and filled by the onPageFinished
    // runnable only when an xid greater than 0 is parsed from the URL. The read log in getSource
    // is skipped while it is empty, and the dubbing lookup, saveDubbingVoice, showMulu and the
    // reward-ad flow read it.
    private HashMap<String, Object> curPageData;
    // Sentence number to saved-dubbing record; TreeMap order makes playMe replay sentences in
    // ascending number, and background tasks lock on this map before reading or writing it.
    private TreeMap<Integer,HashMap<String,Object>> curPageVoiceData;
    // Sentence chosen in the page through setCurP_Num; -1 means none, and the play, speak and
    // grammar tools refuse to act until it is 0 or more.
    private int curP_Num=-1;
    // Text of the chosen sentence with bracketed digit markers removed; VoiceToTxtDataTask scores
    // speech recognition against it.
    private String curP_Text="";
    // Reset to 0 in onPageStarted and raised to 1 by the first onPageFinished, so the load-time
    // work runs once per started load even if onPageFinished fires again.
    private int web_load_count=0;
    // True from recognizer start until the recognizer ends or VoiceToTxtDataTask finishes; the
    // refresh, setting, play and tool buttons show a toast and do nothing while it is set.
    private boolean is_dubbing=false;
    // Hint state read from config: 0 means not yet shown, 2 means the bubble is on screen, and 1
    // means dismissed and saved; showAlertFilter follows the same codes.
    private long showAlertDrag =1;
    private long showAlertFilter=1;
    // The first qualifying drag or swipe-dismiss changes the hint text, and the second one stores
    // state 1 and hides the hint.
    private int dragCount =0;
    private int filterCount=0;

    // Root area whose measured height is the total from which the animators subtract the list,
    // drag handle, banner and tool strip heights to get web_web_h.
    private View view0;
    private LinearLayout view1;
    ViewGroup bannerContainer;

    private FrameLayout webViewFrameLayout;
    // Height computed for the web area on each resize step; the list animators apply it to
    // webViewFrameLayout, while the handle drag only stores it.
    private int web_web_h;

    private DynamicListView mWordsListView;
    private List<HashMap<String, Object>> wordsList;
    private WordsSimpleAdapter mWordsSimpleAdapter;
    private View wordsView;
    // Number of rows the word list height was last sized for; initWordsListHeight sets it to 3 and
    // a swipe-dismiss sets it to the remaining row count.
    private int wordsListCount=0;
    private View wordListDragView;
    private TextView wordListDragBt;

    private ImageButton playMeBt;
    private ImageButton playBt;
    private ImageButton pauseBt;
    private ImageButton refreshBt;
    private ImageButton settingBt;
    private ImageView selectDragBt;
    private ScrollX5WebView webView;
    private ProgressBar progressBar;
    private boolean quciOpen;
    private ImageView flickImage;

    private RecyclerView mToolRecyclerView;
    private List<HashMap<String, Object>> mUsersDatas;
    private ToolAdapter mToolAdapter;

    // Raw touch-down position shared by both drag listeners; on release, a movement within 5 px
    // (handle) or 10 px (selection bar) on both axes counts as a tap.
    private int downX;
    private int downY;

    // Start time and position of a touch, used by onTouchListener to time and size a swipe.
    private long startMesc;
    private float startX;
    private float startY;

    // Offset between the finger's raw Y and the dragged view's Y at touch-down, so the view keeps
    // the grab point instead of jumping its top edge to the finger.
    int dy;
    // WebView bounds captured at touch-down; the selection bar is clamped inside them while
    // dragging.
    int webView_top;
    int webView_bottom;

    // Builds every child view, wires the listeners, configures the WebView and its clients, then
    // reads stored config; mHandler and countDownTimer are field initializers, so they already
    // exist when this body runs.
    @SuppressLint("ClickableViewAccessibility")
    public ContentIntensiveReadingView(ReaderActivity activity) {
        super(activity);
        this.readerActivity=activity;
        // Inflating into this FrameLayout must come first, because every findViewById below
        // searches the inflated children.
        inflate(activity, R.layout.content_web_view_intensive,this);
        curPageData =new HashMap<>();
        curPageVoiceData =new TreeMap<>();
        pageId=new PageId(type);
        asyncUserLoader =new AsyncUserLoader();
        url="";
        list =new ArrayList<>();

        view0=findViewById(R.id.view_0);
        view1=findViewById(R.id.view_1);
        bannerContainer=findViewById(R.id.bannerContainer);

        webViewFrameLayout=findViewById(R.id.webview_frameLayout);

        mWordsListView=findViewById(R.id.listView_words_intensive);
        wordsList=new ArrayList<>();
        // The keys show, single_line, ext and content map row data to four TextViews;
        // WordsSimpleAdapter.getView then decides which of them is visible for the selected row.
        mWordsSimpleAdapter=new WordsSimpleAdapter(activity, wordsList, R.layout.item_words_detail_novel,
                new String[]{"show", "single_line", "ext", "content"},
                new int[]{R.id.textView, R.id.single_line, R.id.ext, R.id.content});
        // Wraps the word adapter so that new rows fade in after a 200 ms delay; setAbsListView has
        // to be called before the wrapper is set on the list.
        AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mWordsSimpleAdapter);
        alphaAdapter.setAbsListView(mWordsListView);
        alphaAdapter.getViewAnimator().setInitialDelayMillis(200);
        mWordsListView.setAdapter(alphaAdapter);
        mWordsListView.setOnItemClickListener(onWordsItemClickListener);
        // A swipe on a row goes to onWordsListDismissCallback, which marks the word as remembered
        // and removes it.
        mWordsListView.enableSwipeToDismiss(onWordsListDismissCallback);

        wordsView=findViewById(R.id.view_words_list);
        wordListDragView=findViewById(R.id.view_drag);
        wordListDragBt=findViewById(R.id.bt_drag);

        playMeBt=findViewById(R.id.bt_play_me);
        playBt =findViewById(R.id.bt_play);
        pauseBt =findViewById(R.id.bt_stop);
        refreshBt =findViewById(R.id.bt_fresh);
        settingBt=findViewById(R.id.bt_setting);

        wordListDragBt.setOnTouchListener(wordListDragBtOnTouchListener);

        playMeBt.setOnClickListener(playMeBtOnClickListener);
        playBt.setOnClickListener(playBtOnClickListener);
        pauseBt.setOnClickListener(pauseBtOnClickListener);
        refreshBt.setOnClickListener(refreshBtOnClickListener);
        settingBt.setOnClickListener(settingBtOnClickListener);

        selectDragBt =findViewById(R.id.bt_drag_select);
        // The bar needs both listeners: the touch listener moves it and calls performClick only
        // for a tap, and the click listener then toggles drag-select.
        selectDragBt.setOnTouchListener(selectDragBtOnTouchListener);
        selectDragBt.setOnClickListener(selectDragBtOnClickListener);

        webView =findViewById(R.id.webView);
        progressBar =findViewById(R.id.progressBar);
        quciOpen =false;

        flickImage =findViewById(R.id.imageView_recode);

        LinearLayoutManager layoutManager=new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Horizontal tool strip backed by mUsersDatas; ToolAdapter chooses each item's layout by
        // position.
        mToolRecyclerView=findViewById(R.id.recyclerview_tool);
        mToolRecyclerView.setLayoutManager(layoutManager);
        mUsersDatas=new ArrayList<>();
        mToolAdapter=new ToolAdapter(activity,mUsersDatas);
        mToolRecyclerView.setAdapter(mToolAdapter);


        // Page scripts, and the script strings injected by getCustomSelectedData and
        // getHtmlTagStage, call back into GalvifenJavaScriptInterface through the window name
        // I3UEUD.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new GalvifenJavaScriptInterface(),"I3UEUD");

        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode fits the page to the screen width; pinch zoom stays on
        // with the on-screen buttons hidden, and each zoom change updates webScale through
        // onScaleChanged.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url !=null && (url.startsWith("taobao")
                        || url.startsWith("tmall")
                        || url.startsWith("tbopen")
                        || url.startsWith("jsbridge")
                        || url.startsWith("wtloginmqq")))
                    return false;

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                quciOpen =false;
                webError=false;
                curPageData.clear();
                webScale=1f;
                forbidCount=0;
                web_load_count=0;
                curPlaySen_Num=1;

                // Slot 3 of mUsersDatas is the learn-info record; its counters return to 0 and
                // lowest_score to 100 so that the new page's figures start fresh. initTool must
                // have filled the slots first.
                HashMap<String,Object> learn_info=mUsersDatas.get(3);
                learn_info.put("terms_total_count",0);
                learn_info.put("new_words_count",0);
                learn_info.put("total_new_words_count",0);
                learn_info.put("total_dubbing_count",0);
                learn_info.put("dubbing_count",0);
                learn_info.put("lowest_score",100);
                learn_info.put("line_1","");
                learn_info.put("line_2","");
                learn_info.put("line_3","");
                mToolAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ContentIntensiveReadingView.this.url = url;
                html = "";
                quciOpen =true;
                curPlaySen_Num=1;
                list.clear();

                // web_load_count blocks the repeated finish callbacks that one load can raise.
                if(null!=url && web_load_count==0) {
                    web_load_count++;
                    // Other users' dubbings for this URL are appended after the four fixed tool
                    // slots.
                    loadUsersDatas(url);

                    ReaderActivity.loadDeletedWord(url,"");

                    // autoTurnPage sets auto_turn_page before loading the next page; the flag is
                    // consumed here and the 4-second countdown starts, and its onFinish begins
                    // play-all on the new page.
                    if(auto_turn_page){
                        auto_turn_page=false;
                        countDownTimer.start();
                    }

                    // Saving needs a title received without error; title is not cleared on page
                    // start, so a title kept from the previous page can also satisfy this check.
                    if(!webError && !TextUtils.isEmpty(title)){
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                String url=ContentIntensiveReadingView.this.url;
                                int xid=0;
                                int kid=0;
                                int page_num=0;

                                // Ids come from splitting the URL on "/", where an absolute URL
                                // produces "https:", an empty string and the host as the first
                                // three parts; parse failures leave the ids at 0.
                                if(!TextUtils.isEmpty(url)) {
                                    if (url.contains("/reading")) {
                                        String[] datas = url.split("/");
                                        if(datas.length==6){
                                            try {
                                                xid=Integer.valueOf(datas[5]);
                                            }catch (Exception ignored){}
                                        }
                                    } else if (url.contains("/news/ke/index")) {
                                        String[] datas = url.split("/");
                                        if(datas.length==9){
                                            try {
                                                xid=Integer.valueOf(datas[7]);
                                            }catch (Exception ignored){}
                                        }
                                    } else if (url.contains("/news/ke/detail")) {
                                        // Example: ".../news/ke/detail/A/B/C/D/E/F" splits into 12
                                        // parts with A at 6, C at 8 and E at 10, giving kid A,
                                        // page_num C and xid E; autoTurnPage reads the same layout
                                        // from the end.
                                        String[] datas = url.split("/");
                                        if(datas.length==12){
                                            try {
                                                xid=Integer.valueOf(datas[10]);
                                                kid=Integer.valueOf(datas[6]);
                                                page_num=Integer.valueOf(datas[8]);
                                            }catch (Exception ignored){}
                                        }
                                    }
                                }
                                // Only a positive xid saves content info and starts the
                                // dubbing-and-tag stage, so pages with other URL shapes get no
                                // word highlighting or progress figures.
                                if(xid>0){
                                    DataItem item=new DataItem();
                                    item.type= type;
                                    item.x_id=xid;
                                    item.title=title;
                                    item.url=url;
                                    item.show=url;
                                    curPageData.putAll(item.getMap());
                                    ReaderActivity.getDB().saveContentInfo(curPageData);
                                    showDubbingAndTagStage();
                                }
                                // Runs for every parsed page, but loadPageWords returns at once
                                // when kid or page_num is still 0.
                                loadPageWords(kid,page_num);
                            }
                        };
                        // The database work runs on the shared executor, off the UI thread.
                        ReaderActivity.getExecutorService().execute(runnable);
                    }
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webError=true;
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
                webScale=newScale;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String n_title) {
                super.onReceivedTitle(view, n_title);
                if(!webError && !TextUtils.isEmpty(n_title)){
                    title =n_title;
                    ReaderActivity.setCurContentInfo(type,0,n_title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int i) {
                super.onProgressChanged(view, i);
                if (i == 100) {
                    progressBar.setVisibility(GONE);
                } else {
                    progressBar.setVisibility(VISIBLE);
                    progressBar.setProgress(i);
                }
            }
        });

        webView.setOnScrollChangeListener(new ScrollX5WebView.OnScrollChangeListener() {
            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
            }
            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {
            }
            // While drag-select is on, every scroll samples the text under the bar again; the
            // argument 1 is stored as the scroll state.
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if(dragSelectEnable==1){
                    getSelectedData(1);
                }
            }
        });

        // The custom selection action reads the user's own highlighted text instead of the text
        // under the bar.
        webView.setOnGetCustomSelectedText(new ScrollX5WebView.OnGetCustomSelectedText() {
            @Override
            public void getExplain() {
                getCustomSelectedData();
            }
        });
        // Must run before any page load, because onPageStarted and the learn-info code index slot
        // 3 of mUsersDatas directly.
        initTool();

        // Config values are stored as long and narrowed to int here.
        next_page_count = (int) ReaderActivity.getDB().getConfigValueByKey("next_page_count");
        loop_count_per_page = (int) ReaderActivity.getDB().getConfigValueByKey("loop_count_per_page");
        // A missing key reads as 0, which would mean zero loops, so it is treated as 1.
        if(loop_count_per_page==0) loop_count_per_page=1;

        showAlertDrag = ReaderActivity.getDB().getConfigValueByKey("show_alert_drag");
        showAlertFilter = ReaderActivity.getDB().getConfigValueByKey("show_alert_filter");

        // Restores the saved drag-select switch; 1 shows the active colour and any other value the
        // disabled one.
        dragSelectEnable = (int) ReaderActivity.getDB().getConfigValueByKey("dragSelectEnable");
        if(dragSelectEnable==1) selectDragBt.setBackgroundResource(R.color.select_drag_bt);
        else selectDragBt.setBackgroundResource(R.color.select_drag_bt_disable);

        // The selection bar is taken as 50 dp tall, and getSelectedData samples at its vertical
        // middle.
        web_select_h = Util.dp2px(readerActivity,50f);

        // The banner is created and added here, but loading only starts in setVisibility or
        // onResume.
        activity.initAD();
        adBanner = new BannerAd(readerActivity,"YOUR_BANNER_AD_ID");
        bannerContainer.addView(adBanner);
        adBanner.setAdSize(activity.getScreenSize());
    }
    // Four-second delay with 500 ms ticks; only onFinish does anything, and it is started solely
    // by onPageFinished after an automatic page turn.
    CountDownTimer countDownTimer = new CountDownTimer(1000*4, 500) {
        @Override
        public void onTick(long l) {

        }
        @Override
        public void onFinish() {
            if(is_dubbing){
                Util.toastMessage(readerActivity,"当前配音未完成。");
                return;
            }
            play_page_count++;
            playBt.setEnabled(false);
            refreshBt.setEnabled(false);
            setPlayBtDisEnabled();
            webView.loadUrl("javascript:getTotalSenAndPlayAll();");
        }
    };
    BannerAd adBanner;
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility==VISIBLE){
            ReaderActivity.setCurContentInfo(type,0,title);
            if(ReaderActivity.mUser.vip==0) adBanner.startLoadAd();
            else if(ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads")==0) adBanner.startLoadAd();
            else adBanner.hideAdView();
        }else {
            adBanner.stopLoadAd();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        try {
            if(visibility==GONE) {
                adBanner.stopLoadAd();
            }else {
                readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                readerActivity.getWindow().setStatusBarColor(ContextCompat.getColor(readerActivity,R.color.cold_gray));
                readerActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(readerActivity,R.color.gray_light));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Repeats the ad rule of setVisibility, but only while this view is visible.
    public void onResume() {
        if(this.getVisibility()==VISIBLE){
            if(ReaderActivity.mUser.vip==0) adBanner.startLoadAd();
            else if(ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads")==0) adBanner.startLoadAd();
            else adBanner.hideAdView();
        }
    }
    // Pauses the shared speech recognizer so that it does not keep recording while the activity is
    // paused.
    public void onPause() {
        SpeechRecognizer.with(readerActivity).pause();
        adBanner.stopLoadAd();
    }
    // unbindService throws IllegalArgumentException when nothing is bound, so the call is wrapped
    // and the error only logged.
    public void onDestroy() {
        if(null!=mConnection) {
            try {
                readerActivity.unbindService(mConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SpeechRecognizer.with(readerActivity).destroy();
        adBanner.stopLoadAd();
    }
    // Fills the four fixed tool slots once; the size check makes repeat calls do nothing. Slots 0
    // to 2 are blank placeholders for the play, speak and grammar items, and slot 3 carries the
    // learn-info counters.
    private void initTool(){
        if(mUsersDatas.size()==0){
            for(int i=0;i<3;i++){
                HashMap<String,Object> map=new HashMap<>();
                map.put("id","");
                map.put("type","");
                map.put("page_id","");
                map.put("url","");
                map.put("sen_num","");
                map.put("content","");
                map.put("score","");
                map.put("mp3_url","");
                map.put("dig","");
                map.put("timestamp","");
                mUsersDatas.add(map);
            }

            // Initial learn-info values: every counter 0, lowest_score 100 so that any real score
            // lowers it, and three empty display lines.
            HashMap<String,Object> learn_info=new HashMap<>();
            learn_info.put("terms_total_count",0);
            learn_info.put("new_words_count",0);
            learn_info.put("total_new_words_count",0);
            learn_info.put("total_dubbing_count",0);
            learn_info.put("dubbing_count",0);
            learn_info.put("lowest_score",100);
            learn_info.put("line_1","");
            learn_info.put("line_2","");
            learn_info.put("line_3","");
            mUsersDatas.add(learn_info);
            mToolAdapter.notifyDataSetChanged();
        }
    }

    // Replaces the dubbing entries of the strip with the server's list for this URL and user; a
    // non-success reply or bad JSON leaves only the four fixed slots, and network failure is
    // silent.
    private void loadUsersDatas(String url) {
        // Removing index 4 until the size is 4 drops every earlier dubbing entry while keeping the
        // fixed slots in place.
        while(mUsersDatas.size()>4){
            mUsersDatas.remove(4);
        }
        mToolAdapter.notifyDataSetChanged();

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("type", String.valueOf(type));
        params.addBodyParameter("url", url);
        params.addBodyParameter("code", "YOUR_USER_DATA_CODE");

        HttpUtils httpUtils = new HttpUtils();
        String httpReq = "https://www.reader.example/load/user/d_reading";
        httpUtils.send(HttpRequest.HttpMethod.POST, httpReq, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject object = new JSONObject(result);
                    // Each returned record copies the server fields verbatim as strings, including
                    // uid, which ViewHolder_Button_User uses to load the avatar.
                    if(object.getString("r").equals("success")){
                        JSONArray jsonArray=object.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            HashMap<String,Object> map=new HashMap<>();
                            map.put("id",jsonObject.getString("id"));
                            map.put("uid",jsonObject.getString("uid"));
                            map.put("type",jsonObject.getString("type"));
                            map.put("page_id",jsonObject.getString("page_id"));
                            map.put("url",jsonObject.getString("url"));
                            map.put("sen_num",jsonObject.getString("sen_num"));
                            map.put("content",jsonObject.getString("content"));
                            map.put("score",jsonObject.getString("score"));
                            map.put("mp3_url",jsonObject.getString("mp3_url"));
                            map.put("dig",jsonObject.getString("dig"));
                            map.put("timestamp",jsonObject.getString("timestamp"));
                            mUsersDatas.add(map);
                        }
                        mToolAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStart() {
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
    // True while any height animation runs; getSelectedData returns early while it is set, and a
    // touch-down on the selection bar clears it.
    private boolean isAnimating=false;
    // List height saved by clickWordsListItem_2 before it expands; clickWordsListItem_1 animates
    // back to it.
    private int wordsListView_heitht=0;
    // 收起列表
    private void clickWordsListItem_1(int position, View v) {
        // A fresh view for the row is measured unconstrained and compared with the row's current
        // view; the method only shrinks when the current view is taller than the fresh one.
        View pv = mWordsSimpleAdapter.getView(position, null, mWordsListView);
        pv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        if (pv == null || v == null) return;

        int ph = pv.getMeasuredHeight();
        int ch = v.getMeasuredHeight();
        // Nothing to collapse when the current row is not taller than its fresh measurement.
        if (ch <= ph) return;

        final int count = mWordsSimpleAdapter.getCount();
        // Only the last two rows go on: with count 5, position 3 gives 6 > 5 and continues, while
        // position 2 gives 5 <= 5 and returns.
        if ((position + 3) <= count) return;
        // Example: fresh height 90, current height 200, 5 rows and divider 2 give 90*4 + 200 + 2*5
        // = 570; with a saved height of 400 the list animates from 570 to 400.
        int new_h = ph * (count - 1) + ch + mWordsListView.getDividerHeight() * count;
        if ((position + 3) > count) {
            if (new_h <= wordsListView_heitht) return;
        }

        // Each frame resizes the list and gives the web frame whatever view0 has left below the
        // list and the handle.
        final ValueAnimator animator = ValueAnimator.ofInt(new_h, wordsListView_heitht);
        animator.setDuration(500);
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                isAnimating = true;
                int h = (Integer) animation.getAnimatedValue();

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                params.gravity = Gravity.TOP;
                mWordsListView.setLayoutParams(params);

                web_web_h = view0.getHeight() - h - wordListDragBt.getHeight();
                LinearLayout.LayoutParams web_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, web_web_h);
                web_params.gravity = Gravity.BOTTOM;
                webViewFrameLayout.setLayoutParams(web_params);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
    // 展开列表
    private void clickWordsListItem_2(int position, View v) {
        // Mirror of the collapse: it records the list height, then grows the list when a row's
        // fresh measurement is taller than its current view.
        View pv = mWordsSimpleAdapter.getView(position, null, mWordsListView);
        pv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec( 0,View.MeasureSpec.UNSPECIFIED));

        if (pv == null || v == null) return;

        // Saved here so that the collapse can return to the same height.
        wordsListView_heitht = mWordsListView.getHeight();
        int ph = pv.getMeasuredHeight();
        int ch = v.getMeasuredHeight();
        if (ch >= ph) return;

        final int count = mWordsSimpleAdapter.getCount();
        if ((position + 3) <= count) return;
        // Example: current height 90, fresh height 200, 5 rows and divider 2 give 90*4 + 200 + 10
        // = 570; the list grows from its saved height only when 570 exceeds it.
        int new_h = ch * (count - 1) + ph + mWordsListView.getDividerHeight() * count;
        if ((position + 3) > count) {
            if (new_h <= wordsListView_heitht) return;
        }

        final ValueAnimator animator = ValueAnimator.ofInt(wordsListView_heitht, new_h);
        animator.setDuration(500);
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                isAnimating = true;
                int h = (Integer) animation.getAnimatedValue();

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                params.gravity = Gravity.TOP;
                mWordsListView.setLayoutParams(params);

                web_web_h = view0.getHeight() - h - wordListDragBt.getHeight();
                LinearLayout.LayoutParams web_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, web_web_h);
                web_params.gravity = Gravity.BOTTOM;
                webViewFrameLayout.setLayoutParams(web_params);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }
    // Sets five cookies on the site, each with a domain attribute, from the given language, uid,
    // hash and level and the user's version code; CookieManager is a process-wide singleton, so
    // acceptance is switched on for every WebView.
    public static void setCookies(Context context,String site, String lang, String uid, String hash, String level){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(site,"lang="+lang+";domain=reader.example");
        cookieManager.setCookie(site,"uid="+uid+";domain=reader.example");
        cookieManager.setCookie(site,"hash="+hash+";domain=reader.example");
        cookieManager.setCookie(site,"level="+level+";domain=reader.example");
        cookieManager.setCookie(site,"ver="+ReaderActivity.mUser.versionCode+";domain=reader.example");
    }
    public boolean canGoBack() {
        return webView.canGoBack();
    }
    public void goBack() {
        webView.goBack();
    }
    public void goForward() {
        webView.goForward();
    }

    public void setType(int type) {
        this.type = type;
    }
    // Returns the live map rather than a copy, so callers see it cleared on the next page start.
    public HashMap<String, Object> getCurPageData() {
        return curPageData;
    }

    // An empty url falls back to the last intensive-reading page recorded for the query q; the URL
    // is normalised by Util.checkUrl before use.
    public void setContent(String q,String url){
        if(TextUtils.isEmpty(url)){
            String record_url=ReaderActivity.getDB().getLastIntensiveReadedPage(q);
            if(!TextUtils.isEmpty(record_url)) url=record_url;
        }
        this.url= Util.checkUrl(url);

        // Cookies are written before RealTimeLoadData so that the first request already carries
        // them.
        setCookies(readerActivity,"https://www.reader.example/","en_zh",ReaderActivity.mUser.uid,ReaderActivity.mUser.hash,String.valueOf(User.level));

        RealTimeLoadData();
    }
    // Chooses how to load url: one specific external host goes to an outside browser, real URLs
    // load directly, and other text becomes a web search.
    private void RealTimeLoadData(){
        if(TextUtils.isEmpty(url)) return;

        boolean isUrl=false;

        // For that host, a local help page is loaded, a dialog explains the switch and the URL is
        // handed to another browser.
        if(url.contains("//ke.qq.com") || url.contains("//m.ke.qq.com")){
            webView.loadUrl("https://www.reader.example/node/95");
            readerActivity.alertDialog("你正在打开的网址需要使用外部浏览器打开。请等待跳转，或者手动选择合适的浏览器。");
            readerActivity.toOtherBrowser(url);
            return;
        }

        String regex1 = "^((ht|f)tps?):\\/\\/[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-\\.,@?^=%&:\\/~\\+#]*[\\w\\-\\@?^=%&\\/~\\+#])?$";
        String regex2 = "^[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-\\.,@?^=%&:\\/~\\+#]*[\\w\\-\\@?^=%&\\/~\\+#])?$";
        Pattern pattern1 = Pattern.compile(regex1);
        Pattern pattern2 = Pattern.compile(regex2);
        Matcher match1 = pattern1.matcher(url);
        Matcher match2 = pattern2.matcher(url);

        if(match1.matches()) isUrl =true;
        else if(match2.matches()){
            url="https://"+url;
            isUrl =true;
        }
        else if(url.endsWith(".html")){
            isUrl =true;
            if( !url.startsWith("file:")) url="file://"+url;
        }

        if(isUrl){
            webView.loadUrl(url);
        }
        else{
            // Text that is not a URL, such as "hello world", is URI-encoded and sent as the query
            // of a web search page.
            webView.loadUrl("https://m.baidu.com/s?word="+Uri.encode(url));
        }
    }
    // Top of the selection bar relative to the WebView, updated when a bar drag ends;
    // getSelectedData adds half of web_select_h to sample the bar's middle.
    private int web_select_top=200;
    private int web_select_h=100;
    // Current zoom factor, reset to 1 on page start; getSelectedData only ever raises it to the
    // larger of itself and the WebView's scale.
    float webScale=1f;
    // Counts "-1" replies to getText on this page; onPageStarted sets it back to 0.
    int forbidCount=0;
    private int web_word_list_h=100;

    // A quick horizontal swipe moves back or forward in the web history.
    View.OnTouchListener onTouchListener=new View.OnTouchListener() {
        // A swipe counts only when it takes under 300 ms, is more than twice as wide as it is tall
        // and covers over 200 px.
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    startMesc=System.currentTimeMillis();
                    startX=event.getX();
                    startY=event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float offsetX=event.getX()-startX;
                    float offsetY=event.getY()-startY;
                    long duration=System.currentTimeMillis()-startMesc;
                    // Example: dx 250, dy 60 in 200 ms is a back swipe; dx -250 is a forward
                    // swipe; dx 150 does nothing.
                    if(Math.abs(offsetX)>Math.abs(offsetY)*2f && duration<300){
                        if(offsetX>200f){
                            webView.goBack();
                            return true;
                        }
                        if(offsetX<-200f){
                            webView.goForward();
                            return true;
                        }
                    }
                    break;
            }
            // Returning false leaves every other touch for the WebView to handle.
            return false;
        }
    };

    // Dragging the handle resizes the word panel; the panel height is the handle's new top plus
    // the handle height.
    View.OnTouchListener wordListDragBtOnTouchListener =new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v.getId()==R.id.bt_drag){
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isclick = true;
                        wordListDragView.setBackgroundResource(R.color.cold_gray);

                        // Example: touch-down at raw Y 300 with the handle at Y 250 gives dy 50,
                        // so moving to raw Y 420 puts the handle top at 370.
                        dy = (int) (event.getRawY()- wordListDragView.getY());
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isclick = true;

                        int dyy=(int) event.getRawY()-dy;
                        // Moves are accepted only while the new top is from 5 to 499 px, which
                        // keeps the panel from collapsing or taking the whole screen.
                        if(dyy>=5 && dyy<500){
                            int h=dyy+ wordListDragView.getHeight();

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                            params.gravity = Gravity.TOP;
                            wordsView.setLayoutParams(params);

                            // The web height is the root height less the panel, banner and tool
                            // strip heights; it is only stored here.
                            web_web_h = view0.getHeight() - h - bannerContainer.getHeight() - mToolRecyclerView.getHeight();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within 5 px on both axes is a tap, so isclick is cleared and
                        // performClick runs.
                        if (Math.abs((int) (event.getRawX() - downX)) <= 5 && Math.abs((int) (event.getRawY() - downY)) <= 5) {
                            isclick = false;
                            v.performClick();
                        } else {
                            isclick = true;
                        }
                        wordListDragView.setBackgroundResource(R.color.white);
                        break;
                }
            }
            // Returning isclick consumes drags, while a tap returns false after its click has been
            // dispatched.
            return isclick;
        }
    };

    View.OnClickListener wordListDragBtOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isclick){
                return;
            }
        }
    };

    // Shared by both drag listeners; it is true during and after a drag, so the click listeners
    // ignore the click that a drag's release could trigger.
    boolean isclick =false;
    // 1 means text is sampled under the selection bar after drags and scrolls, 0 means off; the
    // value is persisted under the config key dragSelectEnable.
    int dragSelectEnable=1;
    // Moves the selection bar vertically within the WebView; releasing after a drag samples the
    // text there, while a tap toggles drag-select.
    View.OnTouchListener selectDragBtOnTouchListener=new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(v.getId()==R.id.bt_drag_select){
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.color.selected_line);
                        isclick =true;
                        // Cleared so that an animation flag left set cannot block the sample taken
                        // when this drag ends.
                        isAnimating = false;

                        dy= (int) (event.getRawY()-v.getY());
                        webView_top = webView.getTop();
                        webView_bottom = webView.getBottom();
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isclick =true;

                        int dyy=(int) event.getRawY()-dy;
                        // Example: WebView top 100, bottom 1500 and bar height 60 allow a bar Y
                        // only from 116 to 1424, which keeps the bar 15 px inside the page.
                        if(dyy>(webView_top +15) && dyy<(webView_bottom - v.getHeight() -15)){
                            v.setY(dyy);
                            // While the drag hint is on screen, it is kept vertically centred on
                            // the bar.
                            if(showAlertDrag ==2) {
                                View alert = findViewById(R.id.alert_drag);
                                alert.setY(
                                        selectDragBt.getY()+selectDragBt.getHeight()*0.5f
                                                - alert.getHeight()*0.5f);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Stored relative to the WebView top, because the sampling script works in
                        // page coordinates.
                        web_select_top=(int) v.getY()-webView.getTop();
                        // A release within 10 px is a tap and goes to the click listener, which
                        // toggles the switch.
                        if(Math.abs((int) (event.getRawX() - downX)) <= 10 && Math.abs((int) (event.getRawY() - downY)) <= 10) {
                            isclick =false;
                            v.performClick();
                        }else {
                            if(dragSelectEnable==1){
                                v.setBackgroundResource(R.color.select_drag_bt);
                                // getTexting is cleared before sampling, so a reply that never
                                // arrived does not block the new request.
                                getTexting=false;
                                getSelectedData(0);
                            }else {
                                v.setBackgroundResource(R.color.select_drag_bt_disable);
                            }
                            isclick =true;
                        }
                        // Drags longer than 60 px advance the hint: the first changes its text,
                        // and the second stores state 1 and hides it.
                        if(showAlertDrag ==2){
                            if(Math.abs((int) (event.getRawY() - downY))>60) {
                                if(dragCount==0){
                                    TextView alert = findViewById(R.id.alert_drag);
                                    alert.setText("请再次拖动到文字多的行关闭提示 >");
                                }else{
                                    showAlertDrag=1;
                                    ReaderActivity.getDB().updateConfig("_key='show_alert_drag'","show_alert_drag", (long) showAlertDrag);
                                    findViewById(R.id.alert_drag).setVisibility(GONE);
                                }
                                dragCount++;
                            }
                        }
                        break;
                }
            }
            return isclick;
        }
    };

    // Toggles drag-select, recolours the bar and persists the new value; after a drag, isclick
    // makes this a no-op.
    View.OnClickListener selectDragBtOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isclick){
                return;
            }
            if(dragSelectEnable==0) {
                dragSelectEnable =1;
                selectDragBt.setBackgroundResource(R.color.select_drag_bt);
                ReaderActivity.getDB().updateConfig("_key='dragSelectEnable'","dragSelectEnable", (long) dragSelectEnable);
            }else {
                dragSelectEnable=0;
                selectDragBt.setBackgroundResource(R.color.select_drag_bt_disable);
                ReaderActivity.getDB().updateConfig("_key='dragSelectEnable'","dragSelectEnable", (long) dragSelectEnable);
            }
        }
    };
    // True from a sampling request until the bridge getText runs; getSelectedData refuses new
    // requests while it is set.
    boolean getTexting=false;
    // Refilled with the review ciku numbers each time getHtmlTagStage runs.
    private List<String> cikuNumList=new ArrayList<>();

    // Handles a swipe-away on the word list: the word is marked as remembered in the database,
    // removed and reported, and one new word is subtracted from the progress.
    OnDismissCallback onWordsListDismissCallback=new OnDismissCallback() {
        @Override
        public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
            // Positions arrive sorted from highest to lowest, so removing one does not shift the
            // indexes still to be processed.
            for (int position : reverseSortedPositions) {
                // A position equal to the row count ends the whole loop; positions outside the
                // list are skipped.
                if(position ==mWordsSimpleAdapter.getCount()) return;
                else {
                    synchronized (wordsList) {
                        if(position<0 || position >= wordsList.size()) continue;
                        HashMap<String,Object> map= wordsList.get(position);
                        String title=String.valueOf(map.get("title"));
                        // Once remembered, the word is left out of later auto-explain lists by
                        // LoadDataTask's isRememberWord check.
                        ReaderActivity.getDB().updateWord_remenber(title);
                        wordsList.remove(position);
                        mWordsSimpleAdapter.notifyDataSetChanged();
                        wordsListCount=wordsList.size();

                        ReaderActivity.uploadDeletedWord(title,url,"");
                        // The -1 new-word increment lowers the new-word count by one and selects
                        // level 1, so the first learn-info line wobbles.
                        calAndShowLearnInfo(0,-1,0,0,0,0);
                        // The filter hint advances only while it is on screen (state 2): the first
                        // dismiss changes its text, and the second stores state 1 and hides it.
                        if(showAlertFilter ==2){
                            if(filterCount==0){
                                TextView alert = findViewById(R.id.alert_top);
                                alert.setText("只需阅读5篇文章即可去掉大部分\n高频词，只显示生词，对整个app有效\n请再操作一次关闭提示");
                            }else {
                                showAlertFilter =1;
                                ReaderActivity.getDB().updateConfig("_key='show_alert_filter'","show_alert_filter", (long) showAlertFilter);
                                findViewById(R.id.alert_top).setVisibility(GONE);
                            }
                            filterCount++;
                        }
                    }
                }
            }
        }
    };

    // Reads the WebView's current title, which can differ from the title field when that one was
    // ignored after a load error.
    public String getCurTitle(){
        return webView.getTitle();
    }

    // Turns a piece of selected text into word-list rows on a background thread and collects the
    // words whose explanation still has to be fetched.
    private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * _list holds the display rows, __list the words to send for explanation, and con the raw
         * selected text.
         */
        private List<HashMap<String, Object>> _list;
        private List<Word> __list;
        private String con;

        private LoadDataTask(String con){
            this.con=con;
            _list=new ArrayList<>();
            __list=new ArrayList<>();
        }

        /**
         * Runs in one of two modes set by autoExplain: bar sampling (1) skips remembered words and
         * keeps rows already shown, while a user selection (0) shows every word and moves it into
         * review state.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            List<Word> list= Util.filterWords(con);
            // More than 10 filtered words returns false with both lists empty, so a long selection
            // changes nothing on screen.
            if (list.size() > 10) {
                return false;
            }

            List<Word> __del_list=new ArrayList<>();
            List<HashMap<String,Object>> _del_list=new ArrayList<>();

            try {
                // Words already shown are taken out of the new list, and their existing rows are
                // set aside to be added back at the end.
                if(autoExplain==1){
                    synchronized (wordsList){
                        for(Word word : list){
                            for(HashMap<String,Object> map:wordsList){
                                Object oldT=map.get("title");
                                String newT=word.title;
                                if(newT.equals(oldT)) {
                                    __del_list.add(word);
                                    _del_list.add(map);
                                }
                            }
                        }
                        // removeAll runs after the nested loops finish, so the list is not
                        // modified while it is being iterated.
                        list.removeAll(__del_list);
                    }

                    HashMap<String,Object> map0;

                    for(Word word : list){
                        // Remembered words get no row of their own, although a base form taken
                        // from origin can still be added below.
                        if(!ReaderActivity.getDB().isRememberWord(word)){
                            map0=new HashMap<>();
                            map0.put("title",word.title);
                            map0.put("show",word.show);
                            map0.put("origin",word.origin);
                            map0.put("hasGetMoreExplain",0);
                            Util.updateMapFromWord(map0,word);
                            _list.add(map0);
                            // Explanations are requested at most once every 50 seconds per title:
                            // a word sent at second 1000 is skipped at 1030 and sent again at
                            // 1051.
                            if(TextUtils.isEmpty(word.content)){
                                Long cur_time= System.currentTimeMillis()/1000;
                                if(explain_query_list.containsKey(word.title)){
                                    Long post_time= explain_query_list.get(word.title);
                                    if(cur_time-post_time>50){
                                        __list.add(word);
                                        explain_query_list.put(word.title,cur_time);
                                    }
                                }else {
                                    __list.add(word);
                                    explain_query_list.put(word.title,cur_time);
                                }
                            }
                        }
                        // A word with a base form also adds a row for that base form, checked and
                        // throttled like the word itself.
                        if(!TextUtils.isEmpty(word.origin)){
                            Word word1=new Word();
                            word1.title=word.origin;
                            word1.show=word.origin;

                            if(!ReaderActivity.getDB().isRememberWord(word1)){
                                map0=new HashMap<>();
                                map0.put("title",word1.title);
                                map0.put("show",word1.show);
                                map0.put("origin",word.origin);
                                map0.put("hasGetMoreExplain",0);
                                Util.updateMapFromWord(map0,word1);
                                _list.add(map0);

                                if(TextUtils.isEmpty(word1.content)){
                                    Long cur_time= System.currentTimeMillis()/1000;
                                    if(explain_query_list.containsKey(word1.title)){
                                        Long post_time= explain_query_list.get(word1.title);
                                        if(cur_time-post_time>50){
                                            __list.add(word1);
                                            explain_query_list.put(word1.title,cur_time);
                                        }
                                    }else {
                                        __list.add(word1);
                                        explain_query_list.put(word1.title,cur_time);
                                    }
                                }
                            }
                        }
                    }
                }else {
                    // For a user's selection, each word is moved into review state and its
                    // explanation is filled from the local dictionary before the row is built.
                    for (Word word : list) {
                        ReaderActivity.getDB().setWordToReviewState_fromDict(word.title);
                        ReaderActivity.getDB().getExplainByWord(word);
                        HashMap<String, Object> map0 = new HashMap<>();
                        map0.put("title", word.title);
                        map0.put("show", word.show);
                        map0.put("origin", word.origin);
                        map0.put("hasGetMoreExplain", 0);
                        Util.updateMapFromWord(map0, word);
                        _list.add(map0);
                        if (TextUtils.isEmpty(word.content)) {
                            Long cur_time = System.currentTimeMillis() / 1000;
                            if (explain_query_list.containsKey(word.title)) {
                                Long post_time = explain_query_list.get(word.title);
                                if (cur_time - post_time > 50) {
                                    __list.add(word);
                                    explain_query_list.put(word.title, cur_time);
                                }
                            } else {
                                __list.add(word);
                                explain_query_list.put(word.title, cur_time);
                            }
                        }

                        if (!TextUtils.isEmpty(word.origin)) {
                            Word word1 = new Word();
                            word1.title = word.origin;
                            word1.show = word.origin;

                            ReaderActivity.getDB().setWordToReviewState_fromDict(word1.title);
                            ReaderActivity.getDB().getExplainByWord(word1);
                            map0 = new HashMap<>();
                            map0.put("title", word1.title);
                            map0.put("show", word1.show);
                            map0.put("origin", word.origin);
                            map0.put("hasGetMoreExplain", 0);
                            Util.updateMapFromWord(map0, word1);
                            _list.add(map0);

                            if (TextUtils.isEmpty(word1.content)) {
                                Long cur_time = System.currentTimeMillis() / 1000;
                                if (explain_query_list.containsKey(word1.title)) {
                                    Long post_time = explain_query_list.get(word1.title);
                                    if (cur_time - post_time > 50) {
                                        __list.add(word1);
                                        explain_query_list.put(word1.title, cur_time);
                                    }
                                } else {
                                    __list.add(word1);
                                    explain_query_list.put(word1.title, cur_time);
                                }
                            }
                        }
                    }
                }
                // Rows kept from the current list go after the new ones; sorting in onPostExecute
                // puts them back in order.
                _list.addAll(_del_list);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception is logged and the partial lists are still returned for display.
            return true;
        }

        /**
         * Clears mLoadTask first so that the next selection can start a task; a non-empty result
         * replaces the whole list, so only words from the latest sample remain.
         */
        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);
            mLoadTask = null;

            // Everything is done under the list lock, because explanation callbacks also edit
            // wordsList.
            if(!_list.isEmpty()){
                synchronized (wordsList){
                    wordsList.clear();
                    sortWordList(_list);
                    wordsList.addAll(_list);
                    initWordsListHeight();
                    mWordsSimpleAdapter.notifyDataSetChanged();
                }
            }
            // Missing explanations are fetched afterwards, and loadWordsExplain's reply updates
            // the rows in place.
            if(!__list.isEmpty()){
                loadWordsExplain(__list);
            }
        }

        /**
         * A cancelled task must also clear mLoadTask, or getText would never start another task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mLoadTask = null;
        }
    }

    // 1 for samples taken under the bar, 0 for a user's own selection; getText and LoadDataTask
    // branch on it.
    int autoExplain=1;
    // Asks the page script for the text at the middle of the selection bar; it returns while a
    // request is pending, a word task runs or the list is animating.
    private void getSelectedData(int type){
        if(getTexting){
            return;
        }
        if(mLoadTask !=null){
            return;
        }
        if(isAnimating){
            return;
        }
        webViewScrollState=type;
        autoExplain=1;

        // The larger of the current scale and webScale is used, so a scale that reached
        // onScaleChanged late still applies.
        float scale = webView.getScale();
        if(scale>webScale) webScale=scale;

        // Example: bar top 200, bar height 150 and scale 2 give y = (200 + 75) / 2 = 137.5 page
        // pixels, and the width is divided by the same factor.
        String js= Util.getJs((web_select_top+ web_select_h /2)/webScale, 0f, webView.getWidth()/webScale);
        getTexting=true;
        webView.evaluateJavascript("javascript:"+js,null);
    }
    // Sends the user's current selection to getText; with autoExplain 0, getText drops texts
    // longer than 40 characters.
    private void getCustomSelectedData(){
        if(mLoadTask !=null){
            return;
        }
        autoExplain=0;

        String js="javascript:(function insertBreakAtPoint() {" +
                "var selection = window.getSelection();" +
                "var text = selection.toString();" +
                "window.I3UEUD.getText( text);" +
                "})()";
        webView.evaluateJavascript(js,null);
    }
    // True only when the WebView's current URL starts with the app's own site prefix; the bridge
    // methods that open apps, payments or videos check it first.
    private boolean isOwnPage(){
        String cur=webView.getUrl();
        return cur!=null && cur.startsWith("https://www.reader.example/");
    }
    // Non-null while a LoadDataTask runs; getText and getSelectedData use it to keep at most one
    // task at a time.
    LoadDataTask mLoadTask;
    // Methods marked JavascriptInterface are called from page scripts on a WebView background
    // thread, so each one posts its work to mHandler to reach the UI thread.
    final class GalvifenJavaScriptInterface{
        /**
         * Receives the page body, starts word highlighting, and logs the read when the page's
         * content info is known.
         */
        @JavascriptInterface
        public void getSource(String n_html) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    html =n_html;
                    if(!TextUtils.isEmpty(html)){
                        HighLightFenjiDataTask task=new HighLightFenjiDataTask(readerActivity, html, new DoneCallback() {
                            @Override
                            public void ok(String msg) {
                                // A reply such as "OK/120/15" must split into exactly three parts,
                                // giving 120 terms and 15 new words for CalUserLearnDataTask.
                                if(msg.startsWith("OK/")){
                                    String []datas=msg.split("/");
                                    if(datas.length!=3) return;
                                    int terms_total_count;
                                    int new_words_count;
                                    try {
                                        terms_total_count=Integer.parseInt(datas[1]);
                                        new_words_count=Integer.parseInt(datas[2]);
                                        CalUserLearnDataTask task=new CalUserLearnDataTask(terms_total_count,new_words_count);
                                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } catch (NumberFormatException e) {
                                        throw new RuntimeException(e);
                                    }
                                }else {
                                    // Any other reply is sent as message 90, which passes it to
                                    // the page's highlightWord function.
                                    Message message=mHandler.obtainMessage(90,msg);
                                    mHandler.sendMessage(message);
                                }
                            }

                            @Override
                            public void cancel() {
                            }
                        });
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    // The read log needs both the saved content info and the HTML, and it is
                    // written on the shared executor.
                    if(!curPageData.isEmpty()){
                        if(!TextUtils.isEmpty(html)){
                            Runnable record_read_log = new Runnable() {
                                @Override
                                public void run() {
                                    ReaderActivity.getDB().insertLogRead(String.valueOf(type), url,html,curPageData);
                                }
                            };
                            ReaderActivity.getExecutorService().execute(record_read_log);
                        }
                    }
                }
            });
        }
        /**
         * Receives text from the sampling script or the user's selection and starts one
         * LoadDataTask for it.
         */
        @JavascriptInterface
        public void getText(String text){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getTexting=false;
                    // "-1" is a refusal from the page script: it is only counted, and no list
                    // update follows.
                    if("-1".equals(text)){
                        forbidCount++;
                        return;
                    }
                    // Only user selections are capped at 40 characters; bar samples are limited
                    // later by the 10-word check.
                    if(autoExplain==0) {
                        if(text!=null && text.length()>40) return;
                    }
                    if(TextUtils.isEmpty(text.trim())) return;

                    // A reply that arrives while a task runs is dropped rather than queued.
                    if(mLoadTask ==null){
                        mLoadTask =new LoadDataTask(text);
                        mLoadTask.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                }
            });
        }

        @JavascriptInterface
        public void getSentence(final String str){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * Opens a fixed download address in a browser; with no browser installed, a dialog is
         * shown instead.
         */
        @JavascriptInterface
        public void downLoadNovel(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        Uri content_url = Uri.parse("https://download.reader.example/txt-english-novel.zip");
                        intent.setData(content_url);
                        readerActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        readerActivity.alertDialog("您的手机没有安装浏览器，无法下载。");
                    } catch (Exception e) {
                    }
                }
            });
        }

        /**
         * Stores share type 3 and the ad pid in nextOp, then shares only for a logged-in user and
         * otherwise opens the login dialog.
         */
        @JavascriptInterface
        public void shareToWx(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ReaderActivity.nextOp.clear();
                    HashMap<String, Object> info =new HashMap<>();
                    info.put("share_type",3);
                    info.put("share_data",User.ad_pid);
                    ReaderActivity.nextOp.setShareInfo(info);

                    // A user counts as logged in when uid is non-empty and neither "0" nor "null";
                    // the same test recurs below.
                    if(!TextUtils.isEmpty(ReaderActivity.mUser.uid) && !"0".equals(ReaderActivity.mUser.uid) && !"null".equals(ReaderActivity.mUser.uid)){
                        long timestamp=System.currentTimeMillis();
                        // The query value is the time in milliseconds times 88, divided by 1000 in
                        // whole numbers.
                        Long out_time_1970=(timestamp*88)/1000L;
                        String share_url="http://www.share.example/temp/videodown.php?q="+out_time_1970;

                        String title="分享最合适学英语美剧免费资源";
                        String describe="原版压缩，专供学习，视频内无字幕，配外挂字幕。";

                        Util.wxShareUrl(readerActivity,title,describe,null,share_url);
                        ReaderActivity.ispay=true;
                    }else{
                        readerActivity.loginDialog();
                    }
                }
            });
        }

        /**
         * Opens the URL in an outside app only from the app's own page and only for two fixed
         * scheme prefixes; if that fails, showGrid is restored and the URL loads in the WebView.
         */
        @JavascriptInterface
        public void toTaobao(String url){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(url!=null && isOwnPage() && (url.startsWith("taobao") || url.startsWith("tmall"))){
                        try {
                            ReaderActivity.showGrid=false;
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            readerActivity.startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                            ReaderActivity.showGrid=true;
                            webView.loadUrl(url);
                        }
                    }
                    // The URL is passed to Util.saveUrlToService whether or not it was opened.
                    Util.saveUrlToService(url, readerActivity);
                }
            });
        }

        /**
         * Opens the URL in an outside browser, but only when the current page is the app's own
         * site.
         */
        @JavascriptInterface
        public void loadUrlBySysBrowsable(String url){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(url!=null && isOwnPage()){
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            readerActivity.startActivity(intent);
                        }catch (ActivityNotFoundException e){
                            readerActivity.alertDialog("您的手机没有安装浏览器，无法跳转。");
                        }catch (Exception e){}
                    }
                }
            });
        }

        /**
         * Acts only on a success reply whose out field is "105": the data object becomes a content
         * map with count "3", is saved and is shown by the activity.
         */
        @JavascriptInterface
        public void toVideoView(String datas){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(datas);
                        if(object.getString("r").equals("success")){
                            if("105".equals(object.getString("out"))){
                                HashMap<String, Object> map = DataItem.getMap(object.getJSONObject("data"));
                                map.put("count","3");
                                ReaderActivity.getDB().saveContentInfo(map);
                                readerActivity.showContentByItem(map,ReaderActivity.from);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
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
         * Plays a prepared sentence recording while play-all is not running; the directory name
         * comes from two numbers in the current URL.
         */
        @JavascriptInterface
        public void playNovelVoice(String sen_num){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(is_playing) return;
                    try {
                        // Example: a URL containing "/45/7/3/" gives group 45 and group 3, so
                        // sentence 12 plays the file "453/12.mp3" from the download server.
                        String regex = "(\\d+)(?:/\\d+/)(\\d+)(?:/*\\d*/*)(?:\\d*/*)(?:\\d*)";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher match = pattern.matcher(url);

                        if(match.find()){
                            String s_1=match.group(1);
                            String s_2=match.group(2);
                            String dir=s_1+s_2;
                            String filename=dir+"/"+sen_num+".mp3";
                            AsyncVoicePlayer.with(readerActivity).playUrl("https://download.reader.example/novelmp3/"+filename,null);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        /**
         * Stores the sentence the user chose in the page; a non-numeric number throws before any
         * field changes, so the previous choice stays.
         */
        @JavascriptInterface
        public void setCurP_Num(String curP_Num, String text){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ContentIntensiveReadingView.this.curP_Num = Integer.parseInt(curP_Num);
                        ContentIntensiveReadingView.this.curP_Text =text;
                        // Example: "Hello world.[85]" becomes "Hello world.", which removes score
                        // markers added by showDubbingText before the text is scored.
                        ContentIntensiveReadingView.this.curP_Text = ContentIntensiveReadingView.this.curP_Text.replaceAll("\\[[0-9^\\]]+\\]","");
                        curPlaySen_Num= ContentIntensiveReadingView.this.curP_Num;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        /**
         * Starts play-all by binding BookReaderService with the page settings, sentence total,
         * audio directory and start sentence as intent extras.
         */
        @JavascriptInterface
        public void playAll(String sen_total_count) {
            mHandler.post(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    try {
                        int sen_total=Integer.parseInt(sen_total_count);

                        String dir=getReadingMp3Dir();

                        is_playing=true;

                        Intent intent = new Intent(readerActivity, BookReaderService.class);
                        intent.putExtra("next_page_count", next_page_count);
                        intent.putExtra("loop_count_per_page", loop_count_per_page);
                        intent.putExtra("play_page_count", play_page_count);
                        intent.putExtra("dir",dir);
                        intent.putExtra("sen_total_count", sen_total);
                        intent.putExtra("sen_num", curPlaySen_Num);

                        // BIND_AUTO_CREATE creates the service if needed; enablePlayButton and
                        // onDestroy unbind it with the same connection object.
                        readerActivity.bindService(intent,mConnection, Context.BIND_AUTO_CREATE);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Only on the app's own page and only for a positive id; the id travels in arg1 of message
         * 52 to the gold-coin payment flow.
         */
        @JavascriptInterface
        public void payByGoldcoins(String gid){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isOwnPage()) return;
                    try{
                        int pid=Integer.parseInt(gid);
                        if(pid<=0) return;

                        Message message=mHandler.obtainMessage(52,"");
                        message.arg1=pid;
                        mHandler.sendMessage(message);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Same checks as payByGoldcoins, but message 50 opens the payment dialog for the product
         * id.
         */
        @JavascriptInterface
        public void ppaayy(String kid){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isOwnPage()) return;
                    try{
                        int pid=Integer.parseInt(kid);
                        if(pid<=0) return;

                        Message message=mHandler.obtainMessage(50,"");
                        message.arg1=pid;
                        mHandler.sendMessage(message);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Hands a non-empty URL to a video player app as MP4, but only from the app's own page.
         */
        @JavascriptInterface
        public void playVideo(final String web_url){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(TextUtils.isEmpty(web_url) || !isOwnPage()) return;
                    try {
                        Uri uri = Uri.parse(web_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "video/mp4");
                        readerActivity.startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Opens the activity's contents view for the current page's content info.
         */
        @JavascriptInterface
        public void showMulu(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    readerActivity.showMulu(curPageData);
                }
            });
        }

        /**
         * Stores the dubbable-sentence total and the voice mode, then sets the buttons from the
         * mode: 1 shows all four, 2 hides playMe, 3 hides play, and any other value hides all.
         */
        @JavascriptInterface
        public void initVoiceState(String totalCount, String hVoice) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        total_dubbing_p_count =Integer.parseInt(totalCount);
                        haveVoice=Integer.parseInt(hVoice);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if(haveVoice==1){
                        playMeBt.setVisibility(VISIBLE);
                        playBt.setVisibility(VISIBLE);
                        pauseBt.setVisibility(VISIBLE);
                        settingBt.setVisibility(VISIBLE);
                    }else if(haveVoice==2){
                        playMeBt.setVisibility(GONE);
                        playBt.setVisibility(VISIBLE);
                        pauseBt.setVisibility(VISIBLE);
                        settingBt.setVisibility(VISIBLE);
                    }else if(haveVoice==3){
                        playMeBt.setVisibility(VISIBLE);
                        playBt.setVisibility(GONE);
                        pauseBt.setVisibility(VISIBLE);
                        settingBt.setVisibility(VISIBLE);
                    }else {
                        playMeBt.setVisibility(GONE);
                        playBt.setVisibility(GONE);
                        pauseBt.setVisibility(GONE);
                        settingBt.setVisibility(GONE);
                    }
                }
            });
        }

        /**
         * Stores the same two values but shows all four buttons whatever the mode is; the tool
         * buttons still check haveVoice.
         */
        @JavascriptInterface
        public void showPlayVoiceBt(String totalCount, String hVoice) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        total_dubbing_p_count =Integer.parseInt(totalCount);
                        haveVoice=Integer.parseInt(hVoice);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    playMeBt.setVisibility(VISIBLE);
                    playBt.setVisibility(VISIBLE);
                    pauseBt.setVisibility(VISIBLE);
                    settingBt.setVisibility(VISIBLE);
                }
            });
        }
        /**
         * Stores the same two values and hides all four buttons.
         */
        @JavascriptInterface
        public void hidePlayVoiceBt(String totalCount, String hVoice) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        total_dubbing_p_count =Integer.parseInt(totalCount);
                        haveVoice=Integer.parseInt(hVoice);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    playMeBt.setVisibility(GONE);
                    playBt.setVisibility(GONE);
                    pauseBt.setVisibility(GONE);
                    settingBt.setVisibility(GONE);
                }
            });
        }

        /**
         * Fetches the page's word entries again, ignoring the loaded-page log; errors are logged.
         */
        @JavascriptInterface
        public void reloadWord(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        reloadPageWords();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Saves the current page in nextOp with a callback that reloads the WebView once the
         * reward ad is done, then shows the ad dialog.
         */
        @JavascriptInterface
        public void toRewardAD(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ReaderActivity.nextOp.clear();
                        ReaderActivity.nextOp.setOrgContentInfo(curPageData);
                        ReaderActivity.nextOp.setRewardADCallback(new NextOp.RewardADCallback() {
                            @Override
                            public void done() {
                                webView.reload();
                            }
                        });
                        new AlertVoiceBookRewardAD(readerActivity).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * next_url is relative to the app's site; when ctl_can_next is 0 it always loads,
         * otherwise the database decides whether the progress allows it.
         */
        @JavascriptInterface
        public void canNextPage(String next_url){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String real_url="https://www.reader.example/"+next_url;
                    if(ReaderActivity.getDB().getConfigValueByKey("ctl_can_next")==0){
                        webView.loadUrl(real_url);
                    }
                    else{
                        // canNextItem returns "can" or the URL of the item whose progress is too
                        // low; test uids skip the check.
                        String cur_can_url= ReaderActivity.getDB().canNextItem(12,"12-"+real_url);
                        if("can".equals(cur_can_url) || User.testUid.contains(ReaderActivity.mUser.uid)) {
                            webView.loadUrl(real_url);
                        }else {
                            int next_xid=Util.getIntensiveReadingXidFromUrl(real_url);
                            int cur_xid=Util.getIntensiveReadingXidFromUrl(cur_can_url);
                            // The same xid means the blocking page belongs to the same reading, so
                            // the current page is reported; otherwise the earlier content is
                            // reported and its URL goes to the dialog.
                            if(cur_xid==next_xid){
                                readerActivity.alertDialog("当前页的学习进度低于 80%！不能加载下一页，请先完成当前页的学习进度。");
                            }else {
                                readerActivity.alertDialog("前一内容学习进度低于 80%！不能加载，请先完成前一内容的学习进度。",cur_can_url);
                            }
                        }
                    }
                }
            });
        }
        @JavascriptInterface
        public void jsError(String errInfo){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    // The task below reloads saved dubbings and then asks for the page body, in that order.
    private void showDubbingAndTagStage(){
        ShowDubbingInfoTask task=new ShowDubbingInfoTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    // Reloads this page's saved dubbings, keyed by the type, x_id, page_id and url of curPageData,
    // and posts each record as message 100 so that its text and score appear in the page.
    private class ShowDubbingInfoTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                synchronized (curPageVoiceData) {
                    curPageVoiceData.clear();
                    curPageVoiceData.putAll(ReaderActivity.getDB().getIntensiveCurPageVoiceData(
                            String.valueOf(curPageData.get("type")),
                            String.valueOf(curPageData.get("x_id")),
                            String.valueOf(curPageData.get("page_id")),
                            String.valueOf(curPageData.get("url"))));
                    for(Integer key: curPageVoiceData.keySet()){
                        Message message=mHandler.obtainMessage(100,curPageVoiceData.get(key));
                        mHandler.sendMessage(message);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        /**
         * getHtmlTagStage is called only after the dubbing records are loaded, so the progress
         * figures computed after getSource can count them.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            getHtmlTagStage();
        }
    }

    // Refreshes the review ciku numbers, then injects a script that sends the whole body HTML to
    // getSource, which starts highlighting and progress counting.
    public void getHtmlTagStage(){
        cikuNumList.clear();
        cikuNumList.addAll(ReaderActivity.getDB().getReviewCikuNum());
        webView.loadUrl("javascript:window.I3UEUD.getSource(document.getElementsByTagName('body')[0].innerHTML);");
    }

    OnClickListener gotoPage=new OnClickListener() {
        @Override
        public void onClick(View v) {
            RealTimeLoadData();
        }
    };
    // Reloads the stored url rather than the WebView's current page, unless a dubbing is still
    // running.
    OnClickListener refreshPage=new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(is_dubbing){
                Util.toastMessage(readerActivity,"当前配音未完成。");
                return;
            }
            webView.loadUrl(url);
        }
    };

    // Word title to the epoch second when its explanation was last requested, used by the
    // 50-second throttle in LoadDataTask.
    private HashMap<String,Long> explain_query_list=new HashMap<>();
    //计算学员情况。
    private class CalUserLearnDataTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Receives the term total and new-word count parsed from the highlighter's "OK/terms/new"
         * reply.
         */
        private CalUserLearnDataTask(int terms_total_count,int new_words_count){
            this.terms_total_count =terms_total_count;
            this.new_words_count =new_words_count;
        }
        private int total_new_words_count=0;
        private int terms_total_count;
        private int new_words_count;
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The learn-info counters are zeroed first, so the increments given to
                // calAndShowLearnInfo below become the page's absolute figures.
                HashMap<String,Object> learn_info=mUsersDatas.get(3);
                learn_info.put("terms_total_count",0);
                learn_info.put("new_words_count",0);
                learn_info.put("total_new_words_count",0);
                learn_info.put("total_dubbing_count",0);
                learn_info.put("dubbing_count",0);
                learn_info.put("lowest_score",100);
                learn_info.put("line_1","");
                learn_info.put("line_2","");
                learn_info.put("line_3","");

                String dataUrl="12-"+url;

                // The total comes from the database for key "12-" plus the URL; the dubbed count
                // is the number of saved dubbings, and score 100 makes the result the lowest saved
                // score.
                total_new_words_count=ReaderActivity.getDB().getTotalNewWords(dataUrl,new_words_count);
                calAndShowLearnInfo(terms_total_count,new_words_count,total_new_words_count,
                        total_dubbing_p_count, curPageVoiceData.size(),100);
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
        /**
         * On detail pages, if the drag hint has never been shown (state 0), it is made visible,
         * moved to the middle of the selection bar and marked as showing (state 2).
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(showAlertDrag ==0 && url.contains("news/ke/detail")){
                View alert = findViewById(R.id.alert_drag);
                alert.setVisibility(VISIBLE);
                alert.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                float top=
                        selectDragBt.getY()+selectDragBt.getHeight()*0.5f
                        - alert.getMeasuredHeight()*0.5f;
                alert.animate().y(top);
                showAlertDrag =2;
            }
        }
    }

    // Static, and holding the view only through a WeakReference, so that queued messages do not
    // keep a destroyed view in memory.
    static class MyHandler extends Handler {
        WeakReference<ContentIntensiveReadingView> mThis;
        /**
         * Only the first message 88 swaps the recording image; later ones just count.
         */
        private int buy_alert_count=0;

        MyHandler(ContentIntensiveReadingView self) {
            this.mThis = new WeakReference<>(self);
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            ContentIntensiveReadingView reader =mThis.get();
            switch (msg.what){
                case 10: // 词典查询结果
                    // The new rows go first, then the whole list is sorted again, so rows added by
                    // an explanation reply sit with the rest in length order.
                    List<HashMap<String,Object>> new_list=(List<HashMap<String,Object>>) msg.obj;
                    new_list.addAll(reader.wordsList);
                    reader.sortWordList(new_list);
                    reader.wordsList.clear();
                    reader.wordsList.addAll(new_list);
                    reader.mWordsSimpleAdapter.notifyDataSetChanged();

                    // With more than 3 rows, the filter hint appears once the drag hint is
                    // dismissed (state 1), and it is marked as showing.
                    if(reader.wordsList.size()>3){
                        if(reader.showAlertFilter ==0){
                            if(reader.showAlertDrag ==1){
                                TextView alert = reader.findViewById(R.id.alert_top);
                                alert.setText("如何只显示生词？\n按住认识的单词，向右拖出去\n请试着操作一次");
                                alert.setVisibility(VISIBLE);
                                reader.showAlertFilter =2;
                            }
                        }
                    }
                    break;
                // Re-enables the play and refresh buttons.
                case 20:
                    reader.playBt.setEnabled(true);
                    reader.refreshBt.setEnabled(true);
                    break;
                // A score above 0 is written as text into slot 0's score field; 0 or less clears
                // it.
                case 30:
                    int score=msg.arg1;
                    String drawableID="";
                    if(score>0) drawableID=String.valueOf(score);
                    HashMap<String,Object> map0=reader.mUsersDatas.get(0);
                    map0.put("score",drawableID);
                    reader.mToolAdapter.notifyDataSetChanged();
                    break;
                case 50: // 跳转微信支付宝支付页面处理
                    // nextOp is cleared before the payment info is set, so nothing from an earlier
                    // operation is kept; a finished payment reloads the page.
                    ReaderActivity.nextOp.clear();

                    HashMap<String,Object> mpay =new HashMap<>();
                    mpay.put("pid",msg.arg1);
                    mpay.put("fee",0);
                    ReaderActivity.nextOp.setPayInfo(mpay);
                    ReaderActivity.nextOp.setPayCallback(new NextOp.PayCallback() {
                        @Override
                        public void done() {
                            reader.webView.reload();
                        }
                    });
                    // Logged-in users get the payment dialog for the id in arg1; others get the
                    // login dialog.
                    if(!TextUtils.isEmpty(ReaderActivity.mUser.uid) && !"0".equals(ReaderActivity.mUser.uid) && !"null".equals(ReaderActivity.mUser.uid)){
                        reader.readerActivity.payDialog(msg.arg1,0);
                    }else{
                        reader.readerActivity.loginDialog();
                    }
                    break;
                case 52: // h5 页面跳转金币支付
                    ReaderActivity.nextOp.clear();

                    HashMap<String, Object> payInfo =new HashMap<>();
                    payInfo.put("pid",msg.arg1);
                    payInfo.put("fee",0);
                    ReaderActivity.nextOp.setPaygoldcoinsInfo(payInfo);
                    // A reply of "ok" reloads the page and confirms the purchase; "lack" reports
                    // an insufficient coin balance; any other reply is silent.
                    ReaderActivity.nextOp.setPayByGoldcoinsCallback(new NextOp.PayByGoldcoinsCallback() {
                        @Override
                        public void done(String data) {
                            if ("ok".equals(data)) {
                                reader.webView.reload();
                                reader.readerActivity.alertDialog("金币购买成功！");
                            } else if ("lack".equals(data)) {
                                reader.readerActivity.alertDialog("金币余额不足！");
                            }
                        }
                    });

                    if(!TextUtils.isEmpty(ReaderActivity.mUser.uid) && !"0".equals(ReaderActivity.mUser.uid) && !"null".equals(ReaderActivity.mUser.uid)){
                        GoldCoins.with().payByGoldcoins(String.valueOf(msg.arg1));
                    }else{
                        reader.readerActivity.loginDialog();
                    }
                    break;
                // Sent when a recording is not scored because the free scoring allowance is used
                // up.
                case 88:
                    if(buy_alert_count==0){
                        reader.flickImage.setImageResource(R.drawable.flick_cancel);
                    }
                    buy_alert_count++;
                    break;
                // The highlighter's reply is placed inside single quotes in the injected call.
                case 90:
                    reader.webView.loadUrl("javascript:highlightWord('"+msg.obj+"');");
                    break;
                case 100:// 配音示例
                    // sen_num and score are stored as numbers and parsed back from their string
                    // form.
                    HashMap<String,Object> map=(HashMap<String,Object>)msg.obj;
                    reader.showDubbingText(String.valueOf(map.get("show")),
                            Integer.parseInt(String.valueOf(map.get("sen_num"))),Integer.parseInt(String.valueOf(map.get("score"))));
                    break;
                case 110:
                    reader.mUsersDatas.get(3).putAll((HashMap)msg.obj);
                    reader.mToolAdapter.notifyDataSetChanged();

                    int level= msg.arg1;

                    ToolAdapter.ViewHolder_Learn_Info holder=reader.mToolAdapter.getViewHolder_Learn_Info();
                    if(holder!=null){
                        if(level==1)reader.userLearnInfoAnimator(holder.lineTv_1);
                        else if(level==2)reader.userLearnInfoAnimator(holder.lineTv_2);
                        else reader.userLearnInfoAnimator(holder.lineTv_3);
                    }
                    break;
            }
        }
    }
    // Created without a looper argument, so messages run on the looper of the thread that built
    // this view.
    private Handler mHandler = new MyHandler(this);
    // Adds the increments to the counters in slot 3, works out the completion percentage, saves
    // it, and posts the new lines as message 110, because CalUserLearnDataTask and
    // VoiceToTxtDataTask call it from background threads.
    private void calAndShowLearnInfo(int inc_terms_total_count, int inc_new_words_count,
                                     int inc_total_new_words_count, int inc_total_dubbing_count, int inc_dubbing_count,int score){
        try {
            int level;
            // The new-word increment also chooses the animated line: -1 (a word dismissed) gives
            // 1, 0 gives 2, and any other value gives 3.
            if(inc_new_words_count==-1) level=1;
            else if(inc_new_words_count==0) level=2;
            else level=3;

            HashMap<String,Object> learn_info=mUsersDatas.get(3);
            // The stored counters are Integers, so unboxing them as int works.
            int terms_total_count=inc_terms_total_count+(int)learn_info.get("terms_total_count");
            int new_words_count=inc_new_words_count+(int)learn_info.get("new_words_count");
            int total_new_words_count=inc_total_new_words_count+(int)learn_info.get("total_new_words_count");
            int total_dubbing_count =inc_total_dubbing_count+(int)learn_info.get("total_dubbing_count");
            int dubbing_count =inc_dubbing_count+(int)learn_info.get("dubbing_count");

            // Score 0 keeps the stored lowest score; any other value is lowered to the smallest
            // score among the saved dubbings.
            if(score==0) score=(int) learn_info.get("lowest_score");
            else synchronized (curPageVoiceData) {
                for (Integer key: ContentIntensiveReadingView.this.curPageVoiceData.keySet()) {
                    HashMap<String,Object> _map= ContentIntensiveReadingView.this.curPageVoiceData.get(key);
                    int _score =(int)_map.get("score");
                    if(_score<score) score=_score;
                }
            }

            // Example: 200 terms and 10 new words give a new-word rate of 5 %; 20 total new words
            // with 10 left give (20 - 10 + 5) * 100 / 20 = 75 for vocabulary.
            int cizhuan=terms_total_count>0 ? new_words_count*100/terms_total_count : 0;
            int cihui=total_new_words_count>0 ? (total_new_words_count-new_words_count+5)*100/total_new_words_count : 100;
            String line_1="词汇完成度："+(total_new_words_count-new_words_count)+"/"+total_new_words_count
                    +"，生词率："+cizhuan+"%";

            int peiyin=100;
            if(total_dubbing_count >0) peiyin= dubbing_count *100/total_dubbing_count;
            String line_2="配音完成度："+ dubbing_count +"/"+ total_dubbing_count +"，最低分："+score;

            // The +5 above and this cap mean a few unfinished words already count as full: 20
            // total with 6 left gives 95, which becomes 100.
            if(cihui>90) cihui=100;
            if(peiyin>100) peiyin=100;
            // Example: vocabulary 75 and dubbing 3 of 6 (50) give (75 + 50) * 100 / 200 = 62 in
            // integer division; the result is saved for the "12-" key of this URL.
            int finish_k=(cihui+peiyin)*100/200;
            ReaderActivity.getDB().updateRatioAllOk("12-"+url,finish_k);
            String line_3;
            // Below 10, 10 to 79 and 80 to 89 get different encouragement texts; 90 or more forces
            // level 3, so the last line wobbles.
            if(finish_k<10){
                line_3="请努力完成本页学习进度...";
            }else if(finish_k>=10 && finish_k<80){
                line_3="已完成本页的"+finish_k+"%，请继续努力!";
            }else if(finish_k>=80 && finish_k<90){
                line_3="已完成本页的"+finish_k+"%，胜利在望!";
            }else {
                line_3="非常好，已完成本页学习，请继续下一页!";
                level=3;
            }

            HashMap<String,Object> _info=new HashMap<>();
            _info.put("terms_total_count",terms_total_count);
            _info.put("new_words_count",new_words_count);
            _info.put("total_new_words_count",total_new_words_count);
            _info.put("total_dubbing_count", total_dubbing_count);
            _info.put("dubbing_count", dubbing_count);
            _info.put("lowest_score",score);
            _info.put("line_1",line_1);
            _info.put("line_2",line_2);
            _info.put("line_3",line_3);
            // arg1 carries the level and obj the map of new values for the UI thread.
            Message message=mHandler.obtainMessage(110,level,0,_info);
            mHandler.sendMessage(message);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Rocks the text by -5 degrees twice within one second and ends level; a null view is ignored.
    private void userLearnInfoAnimator(final TextView tv) {
        if(tv==null){
            return;
        }
        try {
            ValueAnimator animator = ValueAnimator.ofFloat(0, -5,0,-5,0);
            animator.setDuration(1000);
            animator.setStartDelay(0);
            animator.setRepeatCount(0);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float r = (float)animation.getAnimatedValue();
                    tv.setRotation(r);
                }
            });
            animator.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Puts rows without a different origin first and derived forms after them, each group with the
    // longest title first; a length field is stored into every row along the way.
    private void sortWordList(List<HashMap<String,Object>> list){
        List<HashMap<String,Object>> list_1=new ArrayList<>();
        List<HashMap<String,Object>> list_2=new ArrayList<>();
        for (HashMap<String,Object> map:list) {
            String title=String.valueOf(map.get("title"));
            String origin=String.valueOf(map.get("origin"));
            if(TextUtils.isEmpty(origin) || title.equals(origin)){
                map.put("length",title.length());
                list_1.add(map);
            }else {
                map.put("length",title.length());
                list_2.add(map);
            }
        }

        // Example: "quickly", "run" and "running" (origin "run") give quickly, run, running;
        // Collections.sort is stable, so equal lengths keep their input order.
        Collections.sort(list_1, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> objectHashMap, HashMap<String, Object> t1) {
                Integer l1, l2;
                l1 = (Integer) objectHashMap.get("length");
                l2 = (Integer) t1.get("length");
                return l2.compareTo(l1);
            }
        });
        Collections.sort(list_2, new Comparator<HashMap<String, Object>>() {
            @Override
            public int compare(HashMap<String, Object> objectHashMap, HashMap<String, Object> t1) {
                Integer l1, l2;
                l1 = (Integer) objectHashMap.get("length");
                l2 = (Integer) t1.get("length");
                return l2.compareTo(l1);
            }
        });
        list.clear();
        list.addAll(list_1);
        list.addAll(list_2);
    }
    private void initWordsListHeight(){
        int listViewH = mWordsListView.getHeight();
        if(listViewH >90 && listViewH <600) //已经初始化过了
            return;

        // Otherwise the word panel animates from its current height to 270 px plus the handle
        // height, and the row count is taken as 3.
        int top_h=270+ wordListDragBt.getHeight();
        final ValueAnimator animator = ValueAnimator.ofInt(wordsView.getHeight(), top_h);
        animator.setDuration(500);
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                isAnimating = true;
                int h = (Integer) animation.getAnimatedValue();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                params.gravity = Gravity.TOP;
                wordsView.setLayoutParams(params);

                // The web height is the root height less the panel, handle, banner and tool strip
                // heights; it is only stored here.
                web_web_h =view0.getHeight()-h- wordListDragBt.getHeight()-bannerContainer.getHeight()-mToolRecyclerView.getHeight();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
        wordsListCount=3;
    }

    // 0 after a bar drag, 1 after a scroll sample; with 1, animatWordsList caps the list at three
    // rows.
    int webViewScrollState=0;
    // Sizes the word list for up to five rows, growing when there are more rows than it was sized
    // for and shrinking by one row at a time from four or more.
    private void animatWordsList() {
        int count = wordsList.size();
        if(count>5) count=5;
        boolean changeHeight=false;

        // Example: sized for 5 and now 2 rows shrinks only to 4, and the next call can shrink it
        // further.
        if(count<wordsListCount && wordsListCount >=4){
            count=wordsListCount-1;
            changeHeight=true;
        }
        if(webViewScrollState==1 && count>3) count=3;

        if(count <= wordsListCount && !changeHeight) return;

        int item_h;
        // Rows get shorter as there are more of them: 1 row gives 120 px and 4 rows give 4 * 90 =
        // 360 px.
        if(count==1) item_h=120;
        else if(count==2) item_h=110;
        else if(count==3) item_h=100;
        else item_h=90;

        int new_h = item_h*count;

        final ValueAnimator animator = ValueAnimator.ofInt(mWordsListView.getHeight(), new_h);
        animator.setDuration(500);
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                isAnimating = true;

                int h = (Integer) animation.getAnimatedValue();

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
                params.gravity = Gravity.TOP;
                mWordsListView.setLayoutParams(params);

                web_web_h =view0.getHeight()-h- wordListDragBt.getHeight()-mToolRecyclerView.getHeight();
                LinearLayout.LayoutParams web_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,web_web_h);
                web_params.gravity=Gravity.BOTTOM;
                webViewFrameLayout.setLayoutParams(web_params);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        wordsListCount=count;
    }

    // Sends words to the activity for explanations and merges the replies under the list lock.
    private void loadWordsExplain(final List<Word> __list){
        readerActivity.loadWords(__list, new ContentShortView.OnWordsExplainLoadCompleted() {
            @Override
            public void dataLoadCompleted(List<Word> explain_list) {
                synchronized (wordsList){
                    List<HashMap<String,Object>> extern_list=new ArrayList<>();

                    try {
                        List<Word> words=new ArrayList<>();
                        // Rows are matched by their show text, and every match is updated in place
                        // from the explanation.
                        for(HashMap<String,Object>map:wordsList){
                            String oldT=String.valueOf(map.get("show"));
                            for(Word word : explain_list){
                                String newT=word.show;
                                if(oldT.equals(newT)) {
                                    words.add(word);
                                    Util.updateMapFromWord(map,word);
                                }
                            }
                        }

                        // Explanations that matched no row become new rows; message 10 adds them
                        // on the UI thread and sorts the list again.
                        for(Word word: explain_list){
                            if(!words.contains(word)){
                                HashMap<String,Object> map0=new HashMap<>();
                                map0.put("title",word.title);
                                map0.put("show",word.show);
                                map0.put("origin",word.origin);
                                map0.put("hasGetMoreExplain",0);
                                Util.updateMapFromWord(map0,word);
                                extern_list.add(map0);
                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    Message message=mHandler.obtainMessage(10,extern_list);
                    mHandler.sendMessage(message);
                }
            }
        });
    }
    // Asks once per row for a longer explanation; the row's hasGetMoreExplain counter marks it as
    // asked at once, so quick repeat taps send nothing.
    private void loadWordMoreExplain(int pos){
        List<Word> words= new ArrayList<>();
        if(pos>=0 && pos < wordsList.size()){
            HashMap<String,Object> map=wordsList.get(pos);
            int times=0;
            try {
                // An unreadable counter is treated as 1, which means already asked.
                times=Integer.parseInt(String.valueOf(map.get("hasGetMoreExplain")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                times=1;
            }
            if(times>0) return;
            Word word=new Word();
            word.show=String.valueOf(map.get("show"));
            word.title=String.valueOf(map.get("title"));
            word.content=String.valueOf(map.get("content"));
            words.add(word);
            map.put("hasGetMoreExplain",times+1);
        }
        if(words.isEmpty()) return;

        readerActivity.loadWordMoreExplain(words, new ContentShortView.OnWordsExplainLoadCompleted() {
            @Override
            public void dataLoadCompleted(List<Word> explain_list) {
                synchronized (wordsList){
                    List<HashMap<String,Object>> extern_list=new ArrayList<>();

                    try {
                        HashMap<String,Object> map=null;
                        // The list can change before the reply arrives, so the row at pos is
                        // updated only if its show text equals the reply's first word.
                        if(pos>=0 && pos < wordsList.size()){
                            map=wordsList.get(pos);
                            String oldT=String.valueOf(map.get("show"));
                            Word word = explain_list.get(0);
                            String newT=word.show;
                            if(oldT.equals(newT)) {
                                Util.updateMapFromWord(map,word);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The empty list adds nothing; message 10 only sorts the list again and
                    // refreshes it after the in-place update.
                    Message message=mHandler.obtainMessage(10,extern_list);
                    mHandler.sendMessage(message);
                }
            }
        });
    }
    OnHtmlGot onHtmlGot =null;

    public void setOnHtmlGot(OnHtmlGot onHtmlGot) {
        this.onHtmlGot = onHtmlGot;
    }

    private int loadTextAdCount=0;

    // Requests at most once per 10 minutes, and only when ads are enabled and the user is not VIP.
    private void loadTextAd() {
        if(loadTextAdCount>0) return;

        if(User.show_ad==0) return;
        if(ReaderActivity.mUser!=null){
            if(ReaderActivity.mUser.vip>0) return;
        }
        loadTextAdCount++;
        // The counter goes back to 0 when the 10-minute timer ends, which allows the next request.
        CountDownTimer countDownTimer = new CountDownTimer(10*60*1000, 60*1000) {
            @Override
            public void onTick(long l) { }
            @Override
            public void onFinish(){
                loadTextAdCount=0;
            }
        };
        countDownTimer.start();

        String did=Util.getDeviceId(readerActivity.getApplicationContext());

        RequestParams params = new RequestParams();
        params.addBodyParameter("did",did);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("code", "YOUR_USER_DATA_CODE");

        HttpUtils httpUtils = new HttpUtils();
        String httpReq = "https://www.reader.example/ad/load/text/web";
        httpUtils.send(HttpRequest.HttpMethod.POST, httpReq, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if(jsonObj.getString("r").equals("success")){
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStart() {
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    // Number of dubbable sentences the page reported; the play and speak tools refuse to act while
    // it is 0.
    private int total_dubbing_p_count=0;
    // Voice mode reported by the page; the tools treat 0 and 2 as a page that cannot be dubbed.
    private int haveVoice=0;

    // Tapping another user's dubbing selects it, which reveals its dig controls, scrolls the page
    // to its sentence and plays its recording.
    private OnItemClickListener onUsersListItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, final int position) {
            if(is_playing) return;
            if(is_dubbing){
                Util.toastMessage(readerActivity,"当前配音未完成。");
                return;
            }

            mToolAdapter.setSelectedItem(position);
            mToolAdapter.notifyDataSetChanged();

            HashMap<String,Object> map=mUsersDatas.get(position);
            // Only user items at index 4 and up attach this listener, so sen_num always comes from
            // a server record.
            int sen_num=Integer.valueOf(String.valueOf(map.get("sen_num")));
            webView.loadUrl("javascript:toCurP("+sen_num+");");
            String mp3_url=String.valueOf(map.get("mp3_url"));

            // When playback completes, the completion listener is removed and the page is told to
            // restore its own sentence position.
            AsyncVoicePlayer.with(readerActivity).playTempUrl("https://download.reader.example/chatmp3/" + mp3_url, new OnVoicePlayerListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(mp!=null) mp.setOnCompletionListener(null);
                    webView.loadUrl("javascript:reCurP();");
                }
            });
        }
    };

    // Reloads the WebView's current page unless a dubbing is still running.
    View.OnClickListener refreshBtOnClickListener=new  View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(is_dubbing){
                Util.toastMessage(readerActivity,"当前配音未完成。");
                return;
            }
            webView.reload();
        }
    };

    // Opens the playback settings panel filled with the current values.
    View.OnClickListener settingBtOnClickListener=new  View.OnClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View v) {
            if(is_dubbing){
                Util.toastMessage(readerActivity,"当前配音未完成。");
                return;
            }

            View settingView=findViewById(R.id.view_setting);
            ImageButton closeBt=findViewById(R.id.bt_close_setting);
            Button bt_1_2=findViewById(R.id.bt_1_2);
            Button bt_1_1=findViewById(R.id.bt_1_1);
            TextView page_count=findViewById(R.id.page_count);
            Button bt_2_2=findViewById(R.id.bt_2_2);
            Button bt_2_1=findViewById(R.id.bt_2_1);
            TextView loop_count=findViewById(R.id.loop_count);

            settingView.setVisibility(VISIBLE);
            page_count.setText(String.valueOf(next_page_count));
            loop_count.setText(String.valueOf(loop_count_per_page));

            // The listeners are set again each time the panel opens, replacing the previous ones.
            closeBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingView.setVisibility(GONE);
                }
            });

            bt_1_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int count=Integer.parseInt(page_count.getText().toString());
                        // Page count goes down only while above 0, so 0 is its minimum; each
                        // change is saved at once.
                        if(count>0){
                            next_page_count=--count;
                            page_count.setText(String.valueOf(next_page_count));
                            ReaderActivity.getDB().updateConfig("_key='next_page_count'","next_page_count", next_page_count);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
            bt_1_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int count=Integer.parseInt(page_count.getText().toString());
                        // Each tap adds one to the displayed value and saves it.
                        next_page_count=++count;
                        page_count.setText(String.valueOf(next_page_count));
                        ReaderActivity.getDB().updateConfig("_key='next_page_count'","next_page_count", next_page_count);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
            bt_2_1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int count=Integer.parseInt(loop_count.getText().toString());
                        // Loop count goes down only while above 1, so it never reaches 0: from 2
                        // it goes to 1, and at 1 nothing happens.
                        if(count>1){
                            loop_count_per_page=--count;
                            loop_count.setText(String.valueOf(loop_count_per_page));
                            ReaderActivity.getDB().updateConfig("_key='loop_count_per_page'","loop_count_per_page", (long) loop_count_per_page);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
            bt_2_2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int count=Integer.parseInt(loop_count.getText().toString());
                        loop_count_per_page=++count;
                        loop_count.setText(String.valueOf(loop_count_per_page));
                        ReaderActivity.getDB().updateConfig("_key='loop_count_per_page'","loop_count_per_page", (long) loop_count_per_page);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    // Plays the user's own saved dubbings for this page in sentence order, with the other controls
    // disabled until the chain ends.
    View.OnClickListener playMeBtOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(is_playing) return;
            if(is_dubbing){
                Util.toastMessage(readerActivity,"当前配音未完成。");
                return;
            }

            is_playing =true;
            playBt.setEnabled(false);
            playMeBt.setEnabled(false);
            refreshBt.setEnabled(false);
            settingBt.setEnabled(false);
            setPlayBtDisEnabled();

            // TreeMap key order gives ascending sentence numbers; playAllDubbingVoice walks this
            // iterator one clip at a time.
            Iterator<Integer> iter= curPageVoiceData.keySet().iterator();
            playAllDubbingVoice(iter);
        }
    };
    // Starts a fresh play-all from page 1 and cancels any pending automatic page turn; is_playing
    // is set later, when the page calls playAll.
    View.OnClickListener playBtOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(is_playing) return;
            if(is_dubbing){
                Util.toastMessage(readerActivity,"当前配音未完成。");
                return;
            }

            play_page_count=1;
            auto_turn_page=false;

            playBt.setEnabled(false);
            playMeBt.setEnabled(false);
            refreshBt.setEnabled(false);
            settingBt.setEnabled(false);
            setPlayBtDisEnabled();
            webView.loadUrl("javascript:getTotalSenAndPlayAll();");
        }
    };
    // Stops playback at once: the flag is cleared, the controls come back, the service is unbound
    // and the player stops.
    View.OnClickListener pauseBtOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            is_playing =false;
            enablePlayButton();
            AsyncVoicePlayer.with(readerActivity).stopPlayer();
        }
    };

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    // Adapter for the tool strip; layouts are chosen by position, listeners are attached once in
    // setView, and data is refreshed per bind in setData.
    public class ToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private final int PLAY_STYLE = 0;
        private final int SPEAK_STYLE = 1;
        private final int GRA_STYLE = 2;
        private final int LEARN_INFO_STYLE = 3;
        private final int USER_STYLE = 4;

        private LayoutInflater mInflater;
        private List<HashMap<String,Object>> mDatas;
        public ToolAdapter(Context context,List<HashMap<String,Object>> mDatas) {
            mInflater = LayoutInflater.from(context);
            this.mDatas=mDatas;
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Positions 0 to 3 map to the play, speak, grammar and learn-info layouts, and any
            // higher position to a user dubbing item.
            if(viewType ==PLAY_STYLE ){
                View view =mInflater.inflate(R.layout.item_tool_play,parent,false);
                ViewHolder_Button_Play viewHolder=new ViewHolder_Button_Play(view);
                viewHolder.setView(view);
                return viewHolder;
            }
            else if(viewType ==SPEAK_STYLE ){
                View view =mInflater.inflate(R.layout.item_tool_speak,parent,false);
                ViewHolder_Button_Speak viewHolder=new ViewHolder_Button_Speak(view);
                viewHolder.setView(view);
                return viewHolder;
            }
            else if(viewType ==GRA_STYLE ){
                View view =mInflater.inflate(R.layout.item_tool_gra,parent,false);
                ViewHolder_Button_Gra viewHolder=new ViewHolder_Button_Gra(view);
                viewHolder.setView(view);
                return viewHolder;
            }
            else if(viewType ==LEARN_INFO_STYLE ){
                View view =mInflater.inflate(R.layout.item_tool_learn_info,parent,false);
                // The latest learn-info holder is kept so that message 110 can animate its lines.
                viewHolder_Learn_Info=new ViewHolder_Learn_Info(view);
                viewHolder_Learn_Info.setView(view);
                return viewHolder_Learn_Info;
            }
            else {
                View view =mInflater.inflate(R.layout.item_users_web_tool,parent,false);
                ViewHolder_Button_User viewHolder=new ViewHolder_Button_User(view);
                viewHolder.setView(view);
                return viewHolder;
            }
        }
        @Override
        public void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position) {
            HashMap<String,Object> map=mDatas.get(position);

            if(holder instanceof ViewHolder_Button_Play){
                ((ViewHolder_Button_Play) holder).setData(position);
            }
            else if(holder instanceof ViewHolder_Button_Speak){
                ((ViewHolder_Button_Speak) holder).setData(position);
            }
            else if(holder instanceof ViewHolder_Button_Gra){
                ((ViewHolder_Button_Gra) holder).setData(position);
            }
            else if(holder instanceof ViewHolder_Learn_Info){
                ((ViewHolder_Learn_Info) holder).setData(position);
            }
            else {
                ((ViewHolder_Button_User) holder).setData(position);
            }
        }

        ViewHolder_Learn_Info viewHolder_Learn_Info;
        public ViewHolder_Learn_Info getViewHolder_Learn_Info() {
            return viewHolder_Learn_Info;
        }

        /**
         * The view type depends only on position, which is why slots 0 to 3 of mUsersDatas must
         * stay in place.
         */
        @Override
        public int getItemViewType(int position) {
            if(position==0) return PLAY_STYLE;
            else if(position==1) return SPEAK_STYLE;
            else if(position==2) return GRA_STYLE;
            else if(position==3) return LEARN_INFO_STYLE;
            else return USER_STYLE;
        }
        public class ViewHolder_Button_Play extends RecyclerView.ViewHolder {
            ImageButton _play;
            public ViewHolder_Button_Play(View itemView) {
                super(itemView);
            }

            /**
             * The play tool replays the user's own saved dubbing of the chosen sentence.
             */
            public void setView(View v) {
                _play=v.findViewById(R.id.play);  // 跟读
                _play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(is_playing) return;
                        if(is_dubbing){
                            Util.toastMessage(readerActivity,"当前配音未完成。");
                            return;
                        }

                        // Modes 0 and 2 mean the page cannot be dubbed, and a page with no
                        // dubbable sentences is refused as well.
                        if(haveVoice ==0 || haveVoice ==2){
                            readerActivity.alertDialog("本页不可配音。");
                            return;
                        }

                        if(total_dubbing_p_count ==0) {
                            readerActivity.alertDialog("本页没有可配音句子。");
                            return;
                        }
                        // The recording is looked up by page URL and sentence number; with none
                        // saved, a toast reports that there is no dubbing data.
                        if(curP_Num >=0){
                            String dubbingVoiceMark=
                                    ReaderActivity.getDB().getDubbingVoiceMark(url,
                                            curP_Num);
                            if(!TextUtils.isEmpty(dubbingVoiceMark)){
                                webView.loadUrl("javascript:toCurP("+curP_Num+");");
                                AsyncVoicePlayer.with(readerActivity).playLocalDubbing(dubbingVoiceMark, null);
                            }else {
                                Util.toastMessage(readerActivity,"没有配音数据");
                            }
                        }
                        else {
                            readerActivity.alertDialog("请点选一个句子。");
                        }
                    }
                });
            }

            public void setData(int position) {
            }
        }
        public class ViewHolder_Button_Speak extends RecyclerView.ViewHolder {
            ImageButton _speak;
            public ViewHolder_Button_Speak(View itemView) {
                super(itemView);
            }

            /**
             * The speak tool records the user reading the chosen sentence; the recognizer's text
             * goes to VoiceToTxtDataTask.
             */
            public void setView(View v) {
                _speak=v.findViewById(R.id.speak);
                _speak.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {

                        // Without microphone permission, the tap only asks for it and returns, so
                        // recording starts on a later tap once permission is granted.
                        if(!XXPermissions.isGranted(readerActivity, "android.permission.RECORD_AUDIO")){
                            readerActivity.okOrCancelAlert("您点击了“配音”按钮，此功能需要录音权限，如需继续使用此功能请点击“继续”开始授权。", new ReaderActivity.DialogCallback() {
                                @Override
                                public void ok() {
                                    XXPermissions.with(readerActivity)
                                            .permission("android.permission.RECORD_AUDIO")
                                            .request(new OnPermissionCallback() {
                                                @Override
                                                public void onGranted(List<String> permissions, boolean all) {
                                                }
                                                @Override
                                                public void onDenied(List<String> permissions, boolean never) {
                                                }
                                            });
                                }
                                @Override
                                public void cancel() {
                                }
                            });

                            return;
                        }

                        if(is_playing) return;
                        if(is_dubbing){
                            Util.toastMessage(readerActivity,"当前配音未完成。");
                            return;
                        }

                        if(haveVoice ==0 || haveVoice ==2){
                            readerActivity.alertDialog("本页不可配音。");
                            return;
                        }

                        if(total_dubbing_p_count ==0) {
                            readerActivity.alertDialog("本页没有可配音句子。");
                            return;
                        }

                        if(curP_Num >=0){
                            showFlick();
                            webView.loadUrl("javascript:toCurP("+curP_Num+");");
                            // The flag is set before the recognizer starts, so its end callback
                            // sees it.
                            speechRecognizerFromFlickImage=true;
                            SpeechRecognizer.with(readerActivity).setSpeechRecognizerListener(speechRecognizerListener).start();
                        }
                        else {
                            readerActivity.alertDialog("请点选一个句子。");
                        }
                    }
                });
            }

            public void setData(int position) {
            }
        }
        public class ViewHolder_Button_Gra extends RecyclerView.ViewHolder {
            ImageButton _gra;
            public ViewHolder_Button_Gra(View itemView) {
                super(itemView);
            }

            /**
             * The grammar tool asks the page to load grammar data for the chosen sentence; it
             * needs a logged-in user.
             */
            public void setView(View v) {
                _gra=v.findViewById(R.id.gra);
                _gra.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onClick(View v) {
                        if(is_playing) return;
                        if(is_dubbing){
                            Util.toastMessage(readerActivity,"当前配音未完成。");
                            return;
                        }

                        if(haveVoice ==0 || haveVoice ==2){
                            readerActivity.alertDialog("本页不支持语法功能。");
                            return;
                        }

                        if(TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)){
                            readerActivity.loginDialog();
                            return;
                        }
                        if(curP_Num >=0){
                            // The uid is written into the script call as a bare argument, outside
                            // quotes.
                            webView.loadUrl("javascript:loadGrammarData("+curP_Num+","+ReaderActivity.mUser.uid+");");
                        }
                        else {
                            readerActivity.alertDialog("请点选一个句子。");
                        }
                    }
                });
            }

            public void setData(int position) {
            }
        }
        public class ViewHolder_Learn_Info extends RecyclerView.ViewHolder {
            TextView lineTv_1;
            TextView lineTv_2;
            TextView lineTv_3;
            public ViewHolder_Learn_Info(View itemView) {
                super(itemView);
            }
            public void setView(View v) {
                lineTv_1 =v.findViewById(R.id.line_1);
                lineTv_2=v.findViewById(R.id.line_2);
                lineTv_3=v.findViewById(R.id.line_3);
            }
            /**
             * Shows the three text lines stored in slot 3.
             */
            public void setData(int position) {
                HashMap<String,Object> map=mDatas.get(position);
                lineTv_1.setText(String.valueOf(map.get("line_1")));
                lineTv_2.setText(String.valueOf(map.get("line_2")));
                lineTv_3.setText(String.valueOf(map.get("line_3")));
            }
        }
        public class ViewHolder_Button_User extends RecyclerView.ViewHolder {
            CircleImageView mUserImg;
            TextView mDigCountTxt;
            TextView mScoreTxt;
            ImageButton mDigImageButton;
            public ViewHolder_Button_User(View itemView) {
                super(itemView);
            }
            public void setView(View v) {
                mUserImg=v.findViewById(R.id.item_user_image);
                mDigCountTxt =v.findViewById(R.id.item_dig_count);
                mScoreTxt=v.findViewById(R.id.item_score);
                mDigImageButton =v.findViewById(R.id.item_dig_imageButton);
            }
            /**
             * Binds another user's dubbing: avatar, dig count and score; the dig controls show
             * only on the selected item.
             */
            public void setData(int position) {
                HashMap<String,Object> map=mDatas.get(position);

                // A cached user is returned at once and drawn immediately; otherwise the callback
                // draws the avatar when the user loads, with the default logo as placeholder and
                // on error.
                User user = asyncUserLoader.getUser(String.valueOf(map.get("uid")), new AsyncUserLoader.UserCallback() {
                    @Override
                    public void userLoaded(User user,String uid) {
                        String url=Util.checkUrl(user.iconUrl);
                        Picasso.get()
                                .load(url)
                                .tag(url)
                                .placeholder(R.drawable.user_default_logo)
                                .error(R.drawable.user_default_logo)
                                .fit()
                                .centerCrop()
                                .into(mUserImg);
                    }
                });
                if(null!=user){
                    String url=Util.checkUrl(user.iconUrl);
                    Picasso.get()
                            .load(url)
                            .tag(url)
                            .placeholder(R.drawable.user_default_logo)
                            .error(R.drawable.user_default_logo)
                            .fit()
                            .centerCrop()
                            .into(mUserImg);
                }

                mDigCountTxt.setText(String.valueOf(map.get("dig")));
                mScoreTxt.setText(String.valueOf(map.get("score")));

                // Hidden first, then shown for the selected position, because recycled views keep
                // their previous visibility.
                mDigCountTxt.setVisibility(GONE);
                mDigImageButton.setVisibility(GONE);
                if(mSelectedItemPosition ==position) {
                    mDigCountTxt.setVisibility(VISIBLE);
                    mDigImageButton.setVisibility(VISIBLE);
                }
                // Listeners are attached on every bind so that they capture this item's current
                // position.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUsersListItemClickListener.onItemClick(v,position);
                    }
                });
                mDigImageButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,Object> map=mUsersDatas.get(position);
                        digDubbing(String.valueOf(map.get("id")),position);
                    }
                });
            }
        }

        /**
         * -1 means no dubbing item is selected.
         */
        private int mSelectedItemPosition =-1;
        public int getSelectedItem() {
            return mSelectedItemPosition;
        }
        public void setSelectedItem(Integer _mSelectedItemPosition) {
            this.mSelectedItemPosition = _mSelectedItemPosition;
        }
        public void setUnSelectedItem() {
            this.mSelectedItemPosition = -1;
        }
    }
    // Sends a dig for a dubbing; users without a nickname get the login dialog, and a success
    // reply adds one to the item's dig count.
    private void digDubbing(String id, int position) {
        if(TextUtils.isEmpty(ReaderActivity.mUser.nickname)) {
            readerActivity.loginDialog();
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("cid",id);
        params.addBodyParameter("uid",ReaderActivity.mUser.uid);
        params.addBodyParameter("code", "YOUR_DIG_CODE");

        HttpUtils httpUtils = new HttpUtils();
        String httpReq = "https://www.reader.example/chat/dig";
        httpUtils.send(HttpRequest.HttpMethod.POST, httpReq, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject _jsonObj = new JSONObject(result);
                    if(_jsonObj.getString("r").equals("success")){
                        // The count is stored back as a number and the strip is refreshed.
                        if(position >=0){
                            HashMap<String, Object> map = mUsersDatas.get(position);
                            int dig=Integer.valueOf(String.valueOf(map.get("dig")))+1;
                            map.put("dig",dig);
                            mToolAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStart() {
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
    // Downloads the word entries of a lesson page into the local database once per kid and page
    // number.
    private void loadPageWords(int kid, int page_num) {
        if(kid==0 || page_num==0) return;
        // The load log makes later visits to the same page skip the request.
        if(ReaderActivity.getDB().isLoadedKeWords(kid,page_num)) return;

        RequestParams params = new RequestParams();
        params.addBodyParameter("kid", String.valueOf(kid));
        params.addBodyParameter("page_num", String.valueOf(page_num));
        params.addBodyParameter("code", "YOUR_PAGE_CODE");

        HttpUtils httpUtils = new HttpUtils();
        String httpReq = "https://www.reader.example/get/pagewords";
        httpUtils.send(HttpRequest.HttpMethod.POST, httpReq, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if(jsonObj.getString("r").equals("success")){
                        List<Word> list=new ArrayList<>();
                        JSONArray array=jsonObj.getJSONArray("data");

                        for(int i=0;i<array.length();i++){
                            JSONObject o=array.getJSONObject(i);
                            Word word=new Word();
                            word.type=0;
                            word.title=o.getString("title").trim();
                            word.note=o.getString("note").trim();
                            word.note_detail=o.getString("note_detail").trim();
                            // Entries whose title contains a space are stored as phrases (type 1),
                            // all others as single words (type 0).
                            if(word.title.contains(" ")) word.type=1;
                            list.add(word);
                        }

                        // The page is logged as loaded only when at least one entry arrived, so an
                        // empty reply is fetched again on the next visit.
                        if(list.size()>0){
                            ReaderActivity.getDB().saveKeWords(list);
                            ReaderActivity.getDB().saveLoadKeWordsLog(kid,page_num);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onStart() {
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    // Fetches the page's word entries again for a lesson detail URL, ignoring the load log, and
    // reports the outcome in a dialog.
    private void reloadPageWords() {
        int kid=0;
        int page_num=0;
        if(!TextUtils.isEmpty(url)) {
            // Only a 12-part detail URL gives ids, at split indexes 6 and 8, as in onPageFinished;
            // for other URLs the method returns without a request.
            if (!url.contains("/reading") && !url.contains("/news/ke/index") && url.contains("/news/ke/detail")) {
                String[] datas = url.split("/");
                if(datas.length==12){
                    try {
                        kid=Integer.valueOf(datas[6]);
                        page_num=Integer.valueOf(datas[8]);
                    }catch (Exception ignored){}
                }
            }
        }
        if(kid==0 || page_num==0) return;

        RequestParams params = new RequestParams();
        params.addBodyParameter("kid", String.valueOf(kid));
        params.addBodyParameter("page_num", String.valueOf(page_num));
        params.addBodyParameter("code", "YOUR_PAGE_CODE");

        int finalKid = kid;
        int finalPage_num = page_num;

        HttpUtils httpUtils = new HttpUtils();
        String httpReq = "https://www.reader.example/get/pagewords";
        httpUtils.send(HttpRequest.HttpMethod.POST, httpReq, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if(jsonObj.getString("r").equals("success")){
                        List<Word> list=new ArrayList<>();
                        JSONArray array=jsonObj.getJSONArray("data");

                        for(int i=0;i<array.length();i++){
                            JSONObject o=array.getJSONObject(i);
                            Word word=new Word();
                            word.type=0;
                            word.title=o.getString("title").trim();
                            word.note=o.getString("note").trim();
                            word.note_detail=o.getString("note_detail").trim();
                            if(word.title.contains(" ")) word.type=1;
                            list.add(word);
                        }

                        // Saving at least one entry reports success; an empty list, a non-success
                        // reply, bad JSON or a network failure all report failure.
                        if(list.size()>0){
                            ReaderActivity.getDB().saveKeWords(list);
                            ReaderActivity.getDB().saveLoadKeWordsLog(finalKid, finalPage_num);
                            readerActivity.alertDialog("词条已重载，请在首页词条列表下拉更新。");
                        }else {
                            readerActivity.alertDialog("词条加载失败，请重试。");
                        }
                    }else {
                        readerActivity.alertDialog("词条加载失败，请重试。");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    readerActivity.alertDialog("词条加载失败，请重试。");
                }
            }
            @Override
            public void onStart() {
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                readerActivity.alertDialog("词条加载失败，请重试。");
            }
        });

    }

    // Covers the four playback buttons with a half-transparent overlay; View.setForeground
    // appeared in API level 23, so NoSuchMethodError is caught for older systems.
    private void setPlayBtDisEnabled(){
        try {
            Drawable bj= readerActivity.getDrawable(R.color.white_trans_50);
            playBt.setForeground(bj);
            playMeBt.setForeground(bj);
            refreshBt.setForeground(bj);
            settingBt.setForeground(bj);
        }catch (NoSuchMethodError e){
            e.printStackTrace();
        }
    }
    // Restores a transparent foreground on the same four buttons, with the same guard for older
    // systems.
    private void setPlayBtEnabled(){
        try {
            Drawable bj= readerActivity.getDrawable(R.color.trans);
            playBt.setForeground(bj);
            playMeBt.setForeground(bj);
            refreshBt.setForeground(bj);
            settingBt.setForeground(bj);
        }catch (NoSuchMethodError e){
            e.printStackTrace();
        }
    }
    // Builds the directory name for play-all audio from the URL: ".../45/7/3/9" gives "453"; a URL
    // without that pattern gives an empty string.
    private String getReadingMp3Dir(){
        String dir="";
        try {
            String regex = "(\\d+)(?:/\\d+/)(\\d+)(?:/\\d+)";
            Pattern pattern = Pattern.compile(regex);
            Matcher match = pattern.matcher(url);
            if(match.find()){
                String s_1=match.group(1);
                String s_2=match.group(2);
                dir=s_1+s_2;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return dir;
    }

    // Returns the playback controls to their normal state and unbinds the playback service; an
    // unbind without a binding is caught and logged.
    public void enablePlayButton(){
        playBt.setEnabled(true);
        playMeBt.setEnabled(true);
        refreshBt.setEnabled(true);
        settingBt.setEnabled(true);
        setPlayBtEnabled();
        is_playing=false;
        if(null!=mConnection) {
            try {
                readerActivity.unbindService(mConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Moves to the next lesson page or chapter, reading ids from the last six URL parts; a
    // non-numeric part stops the method without a request.
    public void autoTurnPage() {
        String []datas=url.split("/");
        int last=datas.length-1;
        try {
            int chapter_num=Integer.parseInt(datas[last]);
            int reading_id=Integer.parseInt(datas[last-1]);
            int video_count=Integer.parseInt(datas[last-2]);
            int page=Integer.parseInt(datas[last-3]);
            Integer.parseInt(datas[last-4]);
            int kid=Integer.parseInt(datas[last-5]);

            RequestParams params = new RequestParams();
            params.addBodyParameter("kid",String.valueOf(kid));
            params.addBodyParameter("op", "__get_page_count__");
            params.addBodyParameter("code", "YOUR_PAGE_CODE");

            HttpUtils httpUtils = new HttpUtils();
            String httpReq = "https://www.reader.example/get/nextpage";
            httpUtils.send(HttpRequest.HttpMethod.POST, httpReq, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        if(jsonObj.getString("r").equals("success")){
                            String data=jsonObj.getString("data");

                            int count=Integer.parseInt(data);
                            // Example: ".../detail/7/10/3/2/55/4" is kid 7, page 3, video 2,
                            // reading 55 and chapter 4; if the server reports 10 pages, the next
                            // URL is ".../detail/7/10/4/2/55/4".
                            if(page<count){
                                String next_url="https://www.reader.example/news/ke/detail/"+kid+"/"+count+"/"+(page+1)+"/"+video_count+"/"+reading_id+"/"+chapter_num;
                                auto_turn_page=true;
                                setContent("",next_url);
                            }
                            else {
                                // On the last page, the server is asked for the next chapter's URL
                                // by reading id and chapter number.
                                RequestParams params = new RequestParams();
                                params.addBodyParameter("reading_id",String.valueOf(reading_id));
                                params.addBodyParameter("chapter_num",String.valueOf(chapter_num));
                                params.addBodyParameter("code", "YOUR_PAGE_CODE");

                                HttpUtils httpUtils = new HttpUtils();
                                String httpReq = "https://www.reader.example/get/nextpage";
                                httpUtils.send(HttpRequest.HttpMethod.POST, httpReq, params, new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        String result = responseInfo.result;
                                        try {
                                            JSONObject jsonObj = new JSONObject(result);
                                            if(jsonObj.getString("r").equals("success")){
                                                String data=jsonObj.getString("data");

                                                // "end" means there is no next chapter; any other
                                                // value is loaded with the auto-turn flag set.
                                                if(!"end".equals(data)){
                                                    auto_turn_page=true;
                                                    setContent("",data);
                                                }else {
                                                    readerActivity.alertDialog("已到达尾页。");
                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    @Override
                                    public void onStart() {
                                    }
                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                    }
                                });
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onStart() {
                }
                @Override
                public void onFailure(HttpException error, String msg) {
                }
            });

        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    // Pages played in the current play-all run: 1 after a manual start, plus one for each
    // automatic turn; sent to the service.
    int play_page_count=0;
    // Sentence where play-all starts: 1 after each page load, and moved by setCurP_Num and
    // gotoSentence.
    int curPlaySen_Num=1;
    // Records the sentence as the play start and scrolls the page to it.
    public void gotoSentence(int sen_num) {
        curPlaySen_Num=sen_num;
        webView.loadUrl("javascript:toCurP("+sen_num+");");
    }

    // True while play-all or dubbing replay runs; most controls return at once while it is set.
    boolean is_playing =false;
    // Set before an automatic page turn and consumed by onPageFinished, which starts the countdown
    // to resume playing.
    boolean auto_turn_page=false;
    // Only a handle for bind and unbind; its callbacks are empty, because the playback settings
    // travel as intent extras.
    private ServiceConnection mConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    // Plays one dubbing, then calls itself from the completion callback to play the next; each
    // step checks is_playing, so pausing ends the chain after the current clip.
    private void playAllDubbingVoice(Iterator<Integer> iter){
        try {
            if(!is_playing) return;
            if(iter.hasNext()){
                Integer sen_num=iter.next();
                HashMap<String,Object> map=curPageVoiceData.get(sen_num);
                String voice_mark_3=String.valueOf(map.get("voice_mark_3"));
                gotoSentence(sen_num);
                AsyncVoicePlayer.with(readerActivity).playLocalDubbing(voice_mark_3, new OnVoicePlayerListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if(mp!=null) mp.setOnCompletionListener(null);
                        // Example: keys 2, 5 and 9 play in that order, and after 9 the empty
                        // iterator clears the flag and restores the controls.
                        playAllDubbingVoice(iter);
                    }
                });
            }
            else
            {
                is_playing=false;
                enablePlayButton();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private boolean speechRecognizerFromFlickImage=false;
    // Links the recognizer to the page: start flashes the microphone image and sets is_dubbing,
    // recognized text starts scoring, and end stops the flashing and clears is_dubbing.
    SpeechRecognizerListener speechRecognizerListener=new SpeechRecognizerListener() {
        @Override
        public void start() {
            startFlick();
            is_dubbing =true;
        }

        @Override
        public void getText(String text) {
            // The sentence number is taken now, so a later tap on another sentence does not change
            // the target.
            VoiceToTxtDataTask voiceToTxtDataTask=new VoiceToTxtDataTask(curP_Num,text);
            voiceToTxtDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        public void end() {
            stopFlick();
            if(!speechRecognizerFromFlickImage){
                hideFlick();
            }
            is_dubbing =false;
        }
    };

    public void startFlick(){
        startFlick(flickImage);
    }
    public void stopFlick(){
        stopFlick(flickImage);
    }
    // Flashes the view between full and 20 % opacity every 600 ms until clearAnimation stops it.
    public void startFlick(View view){
        if(view==null){
            return;
        }
        view.setVisibility(VISIBLE);
        AlphaAnimation alpha;
        alpha = new AlphaAnimation(1f, 0.2f);
        alpha.setDuration(600);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alpha);
    }
    // Ends the flashing and hides the recording image.
    public void stopFlick(View view){
        if(view==null){
            return;
        }
        view.clearAnimation();
        hideFlick();
    }
    public void hideFlick(){
        flickImage.setVisibility(GONE);
    }
    public void showFlick(){
        flickImage.setVisibility(VISIBLE);
    }
    public void setSpeechRecognizerFromFlickImage(boolean speechRecognizerFromFlickImage) {
        this.speechRecognizerFromFlickImage = speechRecognizerFromFlickImage;
    }

    // Epoch second of the last counted upload; a new one counts only after more than 360 seconds.
    private long lastUploadTime =0;

    // Scores a recording against the chosen sentence, saves it as MP3, records it for the page,
    // and uploads it when it qualifies.
    private class VoiceToTxtDataTask extends AsyncTask<Void, Void, Boolean> {
        private int pos;
        private String voice_mark;
        private String recognized;
        private String show;
        private int src_len=0;
        private int score=0;
        private File tempMp3;
        /**
         * pos and recognized are captured at creation, so later changes to curP_Num do not affect
         * this task.
         */
        VoiceToTxtDataTask(int curP_Num,String recognized){
            this.pos=curP_Num;
            this.recognized=recognized;
        }

        /**
         * Empty recognized text or an empty sentence returns false, so nothing is shown or saved.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            if(TextUtils.isEmpty(recognized)) return false;
            String fileName=null;
            try {
                String cur_sen=curP_Text.trim();
                if(TextUtils.isEmpty(cur_sen)) return false;
                src_len=cur_sen.length();
                show=cur_sen;

                // Scoring runs for VIP users or while the shared counter is below 10000; otherwise
                // message 88 is sent and the score stays 0.
                if((ReaderActivity.mUser != null && ReaderActivity.mUser.vip > 0) || User.bubbing_score_count<10000){
                    User.bubbing_score_count++;

                    // Words are runs of 1 to 30 ASCII letters, compared in lower case; the
                    // original spelling is kept for highlighting.
                    String regex = "[a-zA-Z]{1,30}";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher match = pattern.matcher(cur_sen);

                    List<String> words=new ArrayList<>();
                    List<String> word_with_ext=new ArrayList<>();
                    String std_show_str="";
                    while (match.find()) {
                        String _str_with_ext=match.group().trim();
                        word_with_ext.add(_str_with_ext);
                        String std_word=_str_with_ext.toLowerCase(Locale.getDefault());
                        std_show_str+=std_word+" ";
                        words.add(std_word);
                    }
                    if(TextUtils.isEmpty(std_show_str)) {
                        std_show_str=cur_sen;
                    }

                    Matcher match_2 = pattern.matcher(recognized);
                    List<String> __words=new ArrayList<>();
                    String __std_show_str="";
                    while (match_2.find()) {
                        String std_word=match_2.group().trim().toLowerCase(Locale.getDefault());
                        __std_show_str+=std_word+" ";
                        __words.add(std_word);
                    }

                    // a source word counts as spoken if it appears at the same or a neighbouring position
                    int __count=__words.size();
                    for (int i=0; i<words.size();i++){
                        String word=words.get(i);
                        String _word=word_with_ext.get(i);
                        boolean match_word=false;

                        int pv=i-1;
                        if(pv>=0 && pv <__count){
                            if(word.equals(__words.get(pv)))
                                match_word=true;
                        }
                        int cu=i;
                        if(cu>=0 && cu <__count){
                            if(word.equals(__words.get(cu)))
                                match_word=true;
                        }
                        int ne=i+1;
                        if(ne>=0 && ne <__count){
                            if(word.equals(__words.get(ne)))
                                match_word=true;
                        }

                        // A matched word is first replaced by a numbered placeholder, matched as a
                        // whole word.
                        if(match_word) cur_sen=cur_sen.replaceFirst("(?<![a-zA-Z])"+_word+"(?![a-zA-Z])","<"+i+">");
                    }

                    // Placeholders turn into green font tags only in this second pass; replacing
                    // directly would let a later word such as "font" or "color" match text inside
                    // tags already inserted.
                    for (int i=0; i<word_with_ext.size();i++){
                        String _word=word_with_ext.get(i);
                        cur_sen=cur_sen.replaceFirst("<"+i+">","<font color=\"#1e8905\">"+_word+"</font>");
                    }

                    show=cur_sen;

                    std_show_str=std_show_str.trim();
                    __std_show_str=__std_show_str.trim();

                    // The score is the character length of the normalised sentence less the string
                    // distance, as a percentage: length 9 and distance 2 give (9 - 2) * 100 / 9 =
                    // 77.
                    int words_count=std_show_str.length();
                    score= (words_count-Util.compareStringDistance(__std_show_str, std_show_str))*100/words_count;
                }
                else {
                    Message message=mHandler.obtainMessage(88,"buy");
                    mHandler.sendMessage(message);
                }

                // The file name is the URL plus "-" plus the sentence, and the voice mark is type,
                // site path and sentence joined by "-".
                fileName= url +"-"+pos;
                voice_mark= type +"-"+ url.replace("https://www.reader.example/","")+"-"+pos;
            }catch (Exception e){
                e.printStackTrace();
            }

            // The recording is converted to MP3 even when scoring was skipped, and it is then
            // saved with score 0.
            try {
                Pcm2mp3 pcm2mp3 = new Pcm2mp3();
                byte[] mp3_data = pcm2mp3.convertAudioFiles(SpeechRecognizer.speechOutfile);
                if(null!=mp3_data && mp3_data.length>0) {
                    tempMp3 = AsyncVoicePlayer.saveLocalDubbing(voice_mark, mp3_data);

                    HashMap<String,Object> map=new HashMap<>();
                    map.put("sen_num",pos);
                    map.put("location", fileName);
                    map.put("voice_mark_3", voice_mark);
                    map.put("score",score);
                    map.put("show",show);
                    // The page's voice map is locked because the UI thread reads it.
                    synchronized (curPageVoiceData) { curPageVoiceData.put(pos,map); }

                    ReaderActivity.getDB().saveDubbingVoice(type,
                            String.valueOf(curPageData.get("x_id")),
                            String.valueOf(curPageData.get("page_id")),url,pos, fileName,show, voice_mark,score);
                    // Only a score of 60 or more counts the sentence as dubbed, by adding one to
                    // the dubbed count.
                    if(score>=60){
                        //保存学员学习信息，将此句作为完成句
                        calAndShowLearnInfo(0,0,0,0,1,score);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Shows the scored sentence in the page, then decides whether to upload.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                showDubbingText(show,pos,score);
                if(score<60){
                    Util.toastMessage(readerActivity,"低于60分，不计成绩！");
                }
                // An upload needs a logged-in user, a score of 60 or more, a sentence longer than
                // 28 characters, a user outside the test list and a saved MP3.
                boolean upload=true;
                if(TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)){
                    upload=false;
                }else if(score<60){
                    upload=false;
                }
                else if(src_len<=28){
                    upload=false;
                }
                else if(User.testUid.contains(ReaderActivity.mUser.uid)){
                    upload=false;
                }
                else if(null==tempMp3){
                    upload=false;
                }

                if(upload){
                    // The publicDubbing setting allows the upload when it is 0 or 1.
                    int publicDubbing= (int) ReaderActivity.getDB().getConfigValueByKey("publicDubbing");
                    if(publicDubbing==1 || publicDubbing==0) uploadChat(type, 0, url,pos, tempMp3,score,show);
                }
            }
            try {
                // deleteOnExit only schedules the file for deletion when the process exits.
                if(tempMp3 !=null){
                    tempMp3.deleteOnExit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dubbing flag is cleared here too, so controls unlock even if the recognizer's
            // end callback ran before this task finished.
            is_dubbing=false;
        }

        @Override
        protected void onCancelled() {
            is_dubbing=false;
        }
    }

    // Appends the score in grey brackets and sends the sentence to the page's updateDubbingText
    // function.
    private void showDubbingText(String sentence,int p_num,int score){
        String info=sentence+"<font color=\"#c1c1c1\">["+score+"]</font>";
        // Single quotes are escaped because the text sits inside a single-quoted script string:
        // "It's" becomes "It\'s".
        info=info.replaceAll("'","\\\\'");
        String js="javascript:updateDubbingText("+p_num+",'"+info+"');";
        webView.loadUrl(js);
    }
    public void enableButtonAndStopService(){
    }

    // Posts a dubbing as a multipart form with the MP3 file and its score; a success reply is
    // counted only under the throttle rules below.
    private void uploadChat(final int type,int pid, String pUrl, int pos, File mp3, int score, String show){
        RequestParams params = new RequestParams();
        params.addBodyParameter("from", "d_reading");
        params.addBodyParameter("type",String.valueOf(type));
        params.addBodyParameter("page_id",String.valueOf(pid));
        params.addBodyParameter("url",pUrl);
        params.addBodyParameter("sen_num",String.valueOf(pos));
        params.addBodyParameter("sen",show);
        params.addBodyParameter("score",String.valueOf(score));
        params.addBodyParameter("code","YOUR_UPLOAD_CODE");
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("tuid","0");
        params.addBodyParameter("file",mp3);

        HttpUtils httpUtils = new HttpUtils();
        String httpReq = "https://www.reader.example/chat/upload";
        httpUtils.send(HttpRequest.HttpMethod.POST, httpReq, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // After the reply, the temporary file is scheduled for deletion at process exit.
                if(mp3 !=null) mp3.deleteOnExit();

                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getString("r").equals("success")){
                        if(AutoCtlSetup.receiveChat !=1) return;
                        if(AutoCtlSetup.receiveChat !=1) return;

                        if(!TextUtils.isEmpty(ReaderActivity.mUser.uid) && !"0".equals(ReaderActivity.mUser.uid) && !"null".equals(ReaderActivity.mUser.uid)){
                            long timestamp=System.currentTimeMillis()/1000;

                            if(score<60) return;
                            // Uploads scoring under 60, and those within 360 seconds of the last
                            // counted one, are not counted.
                            if(timestamp - lastUploadTime <=360) return;

                            if(ReaderActivity.mUser!=null){
                                String cid=jsonObject.getString("cid");
                                String c_url=jsonObject.getString("url");

                                Long time= System.currentTimeMillis()/1000;
                                // Pipe characters in the nickname and sentence are replaced,
                                // because the fields are joined with pipes.
                                String nickname=ReaderActivity.mUser.nickname.replaceAll("\\|","%A6");
                                String sen=show.replaceAll("\\|","%A6");
                                String info="20|"+ReaderActivity.FUID+"|"+ReaderActivity.mUser.uid+"|"+nickname+"|"+time+"|"+cid+"|"+sen+"|"+c_url;

                                lastUploadTime =timestamp;
                                User.send_bubbing_count++;
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(mp3 !=null) mp3.deleteOnExit();
            }
        });
    }

    // Word-list adapter that renders row text as HTML and shows the detail fields only for the
    // selected row.
    private class WordsSimpleAdapter extends SimpleAdapter {
        private LayoutInflater mInflater;
        private int mResource;
        private WordsSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            this.mInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            this.mResource=resource;
        }
        /**
         * All four line-break styles become HTML breaks; the two-character pairs are replaced
         * first, so "\r\n" gives one break rather than two.
         */
        @Override
        public void setViewText(TextView v, String text) {
            text =text.replace("\r\n","<br />");
            text =text.replace("\n\r","<br />");
            text =text.replace("\n","<br />");
            text =text.replace("\r","<br />");
            v.setText(Html.fromHtml(text));
        }
        /**
         * Reuses the row view when one is given; super.getView then fills the mapped TextViews
         * with this row's data.
         */
        @SuppressLint("InflateParams")
        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LinearLayout linearLayout=(LinearLayout) convertView;
            if(null==linearLayout){
                linearLayout =(LinearLayout) mInflater.inflate(mResource, null);
            }

            TextView single_line =(TextView)linearLayout.findViewById(R.id.single_line);
            TextView ext =(TextView)linearLayout.findViewById(R.id.ext);
            TextView content =(TextView)linearLayout.findViewById(R.id.content);
            // The selected row shows ext, and content when it is non-empty, and hides the one-line
            // summary; every other row shows only the summary.
            if(mSelectedItemPosition==position) {
                if(!TextUtils.isEmpty(String.valueOf(wordsList.get(position).get("content")))){
                    content.setVisibility(VISIBLE);
                }
                single_line.setVisibility(GONE);
                ext.setVisibility(VISIBLE);
            }
            else{
                content.setVisibility(GONE);
                single_line.setVisibility(VISIBLE);
                ext.setVisibility(GONE);
            }

            return super.getView(position, linearLayout, parent);
        }

        /**
         * -1 means no word row is expanded.
         */
        private int mSelectedItemPosition=-1;
        public int getSelectItem() {
            return mSelectedItemPosition;
        }
        public void setSelectItem(Integer _mSelectedItemPosition) {
            this.mSelectedItemPosition = _mSelectedItemPosition;
        }
        public void setUnSelectItem() {
            this.mSelectedItemPosition = -1;
        }
    }

    // Tapping a word expands it or collapses it again, and in both cases lowers its score, records
    // the first-use time and pronounces it.
    private AdapterView.OnItemClickListener onWordsItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
            // Tapping the open row closes it and scrolls to the top; tapping another row opens it,
            // asks once for a longer explanation and scrolls to it.
            if(mWordsSimpleAdapter.getSelectItem()==position){
                mWordsSimpleAdapter.setSelectItem(-1);
                mWordsSimpleAdapter.notifyDataSetChanged();
                mWordsListView.smoothScrollToPosition(0);
            }
            else {
                mWordsSimpleAdapter.setSelectItem(position);
                mWordsSimpleAdapter.notifyDataSetChanged();
                loadWordMoreExplain(position);
                mWordsListView.smoothScrollToPosition(position);
            }

            // These database updates and the pronunciation run on every tap, whether the row opens
            // or closes.
            String word= String.valueOf(wordsList.get(position).get("title"));
            ReaderActivity.getDB().updateScore(-3,word,null,null,null);
            ReaderActivity.getDB().setFirstOptime(word);

            AsyncVoicePlayer.with(readerActivity).playTerm(word, null);
        }
    };

    public interface OnHtmlGot {
        void got(List<Word> words);
    }
}
