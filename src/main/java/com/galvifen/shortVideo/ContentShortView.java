/*
 * Hosts a vertical short-video feed and keeps a subtitle list, a word list and a dubbing toolbar
 * in step with whichever video item is active. Video lists come from the server or the local
 * database. ItemFactory turns them into items for a ListView, and the list's scroll events drive a
 * visibility calculator that picks the playing item. Selecting a subtitle starts background tasks
 * that build the unknown-word rows, fetch explanations and highlight terms, while recorded speech
 * is scored, saved and possibly uploaded. Background results reach the UI thread through
 * MyHandler, and the shared loading flag keeps the full-list loaders from overlapping.
 */
package com.galvifen.shortVideo;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.galvifen.pannel.PannelContentManageVideoV3;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.HighLightFenjiDataTask;
import com.galvifen.reader.Location;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.galvifen.reader.Word;
import com.galvifen.shortVideo.adapter.VideoListViewAdapter;
import com.galvifen.shortVideo.adapter.holders.VideoViewHolder;
import com.galvifen.shortVideo.adapter.items.BaseVideoItem;
import com.galvifen.shortVideo.adapter.items.ItemFactory;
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
import com.volokh.danylo.video_player_manager.manager.PlayerItemChangeListener;
import com.volokh.danylo.video_player_manager.manager.SingleVideoPlayerManager;
import com.volokh.danylo.video_player_manager.manager.VideoPlayerManager;
import com.volokh.danylo.video_player_manager.meta.MetaData;
import com.volokh.danylo.visibility_utils.calculator.DefaultSingleItemCalculatorCallback;
import com.volokh.danylo.visibility_utils.calculator.ListItemsVisibilityCalculator;
import com.volokh.danylo.visibility_utils.calculator.SingleListViewItemActiveCalculator;
import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;
import com.volokh.danylo.visibility_utils.scroll_utils.ListViewItemPositionGetter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentShortView extends FrameLayout {
    /**
     * Shared playback volume as a fraction of the music stream maximum, written by
     * getSysSoundVolume.
     */
    public static float soundVolume;
    /**
     * Sent as the "type" body parameter when loading other users' dubbings for a page in
     * loadUsersDatas.
     */
    private final int type = 1;
    private final int set_num = 200;
    /**
     * The same manager instance is handed to the adapter and to every item ItemFactory creates, so
     * all playback in the feed goes through it; the item-change callback does nothing.
     */
    private final VideoPlayerManager<MetaData> mVideoPlayerManager = new SingleVideoPlayerManager(new PlayerItemChangeListener() {
        public void onPlayerItemChanged(MetaData arg0) {}
    });
    /**
     * Last scroll state reported by the list, read back through getVideoListScrollState.
     */
    private int mScrollState = 0;
    /**
     * Page of the current video as set by updatePage_id. setPage skips a reload when the incoming
     * page equals it, and toolbar loads, deleted-word loads and dubbing uploads only run for
     * values from 1 up to below 1000000000.
     */
    private int page_id = 0;
    /**
     * When true, the selected subtitle row also shows its translation line; each subtitle tap and
     * each zmListViewSmoothScrollToPositionFromTop resets it to false.
     */
    private boolean showZh = false;
    /**
     * True while the subtitle and word lists are hidden; it stops curVideoItemToVoiceItem, the
     * word-list rebuild in seekToPos and setZmListViewSelectedItem, and term highlighting.
     */
    private boolean closeZm = false;
    /**
     * Chooses what loadShortVideoList does with its results: 1 and 2 replace the feed and start
     * playback, 4 appends, and any other value leaves the maps in mCacheList for onScroll to
     * merge. Only 1 shows the progress dialog and the no-data alert, and only 1 and 2 need a
     * network connection.
     */
    private int loadVideoListType = 0;
    /**
     * Set while a full-list request runs. loadNewShortVideo and loadShortVideoList return early
     * while it is true, and their success and failure paths clear it again.
     */
    private boolean loading = false;
    /**
     * Mirrors the player's paused state from setPauseState. The toolbar buttons and user-dubbing
     * taps refuse to act unless it is true, and explanation loading on video taps needs it.
     */
    private boolean isPause = false;
    /**
     * Becomes true after the first idle scroll state with items, so onScroll only feeds the
     * calculator after it has been seeded from a full visible range.
     */
    private boolean calculatorInit;
    /**
     * True from recognizer start until recognition ends or the scoring task finishes; play, speak,
     * user-dubbing and subtitle taps are refused while it is set.
     */
    private boolean is_dubbing = false;
    /**
     * Scaled item-per-time scroll rate computed in onScroll and reset to 0 when the list goes
     * idle.
     */
    private double speed;
    /**
     * When true, the record indicator stays visible after recognition ends instead of being
     * hidden.
     */
    private boolean speechRecognizerFromFlickImage;
    /**
     * Filter-hint state loaded from config. At 0, MyHandler shows the swipe hint once the word
     * list holds more than two rows and moves it to 2; at 2, the first dismissal rewrites the hint
     * and the second stores 1 and hides it.
     */
    private long showAlertFilter = 1;
    /**
     * Tutorial flag from config; 0 enables the step hints, and the final hint tap stores 1 so they
     * do not return.
     */
    public long howToUse = 1;
    /**
     * Counts word dismissals while the filter hint is at 2; the tutorial's first hint only appears
     * once it exceeds 1.
     */
    private int filterCount = 0;
    /**
     * Current tutorial step. Each hint here checks for the exact step it expects before advancing,
     * so repeated taps or calls cannot skip a step.
     */
    public int howToUseStep = 0;
    /**
     * Refilled from the database each time the subtitle list is shown.
     */
    private List<String> cikuNumList = new ArrayList<>();
    AlertDialog progressDialog;
    /**
     * Smallest id of the latest id batch; loadMoreShortVideo asks the database for ids after it.
     */
    private int lastReadId = 0;
    /**
     * Touch-down time and position recorded by onVideoTouchListener and compared on release to
     * detect a quick swipe.
     */
    private long startMesc;
    private float startX;
    private float startY;
    private DynamicListView mWordsListView;
    private ListView mListView, mZmListView;
    public ReaderActivity readerActivity;
    ViewGroup bannerContainer;
    View view0;
    LinearLayout listView;
    PannelContentManageVideoV3 videoListView;
    private ItemsPositionGetter mItemsPositionGetter;
    private ImageView flickImage;
    /**
     * Subtitle positions already sent for term highlighting, so each is highlighted at most once
     * until showZmListView clears the list.
     */
    private List<Integer> gotHighLightFenji = new ArrayList<>();
    private SentenceSimpleAdapter mSimpleAdapter;
    private WordsSimpleAdapter mWordsSimpleAdapter;
    /**
     * Running totals and the three text lines of the learning summary. CalUserLearnDataTask zeroes
     * it and calAndShowLearnInfo accumulates into it, both holding this view's monitor; MyHandler
     * reads the lines on the UI thread.
     */
    private HashMap<String,Object> userLearnInfoMap = new HashMap<>();
    public AsyncUserLoader asyncUserLoader;
    /**
     * Maps a word title to the epoch second of its last explanation request; LoadDataTask skips
     * titles requested within the last 50 seconds.
     */
    private HashMap<String,Long> explain_query_list = new HashMap();
    /**
     * Subtitle positions whose word explanations were already requested; loadWordsExplain runs
     * once per position until clearLoadWordsExplainList empties it.
     */
    List<Integer> loadWordsExplainList = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so
     * background tasks post their UI updates here instead of touching views.
     */
    private Handler handler = new MyHandler(this);
    /**
     * Epoch seconds of the last accepted upload notice in uploadChat; a new one needs more than
     * 360 seconds to have passed.
     */
    private long lastUploadTime;
    /**
     * Staging list of video maps. Loaders fill it and then either turn it into items at once and
     * clear it, or leave it for onScroll to append when the user nears the end of the feed.
     */
    public List<HashMap<String,Object>> mCacheList;

    /**
     * Subtitle rows of the current video, shared by reference with the sentence adapter; rows
     * carry keys such as content, show, score, page_id and voice_mark_3.
     */
    public final List<HashMap<String, Object>> curPageVoiceData;
    /**
     * Start and end times of each subtitle row in the same order as curPageVoiceData, used for
     * seeking, durations and time lookups.
     */
    public final List<Location> pageVoiceLocation;

    private VideoListViewAdapter videoListViewAdapter;

    BannerAd adBanner;

    /**
     * Items backing the video ListView. The same list is given to the adapter and to the
     * visibility calculator, so each change must be followed by notifyDataSetChanged.
     */
    private final ArrayList<BaseVideoItem> mList;

    /**
     * Decides which item is active from the visible positions; resetCurrentItem is called each
     * time mList is replaced so it does not keep a stale active index.
     */
    private final ListItemsVisibilityCalculator mListItemVisibilityCalculator;
    private TextView emptyTv;
    private RecyclerView mToolRecyclerView;
    private ToolAdapter mToolAdapter;
    /**
     * Toolbar rows: positions 0 and 1 are placeholders rendered as the play and speak buttons, and
     * later rows are other users' dubbings.
     */
    private List<HashMap<String, Object>> mUsersDatas;
    /**
     * Position and word count of the word list built for the current subtitle, returned by
     * getCurWordsListState.
     */
    DifWords curZmDifWords;

    /**
     * Inflates the layout and wires the toolbar, video list, word list and subtitle list to their
     * adapters. wordsList, mList and curPageVoiceData are created before the adapters that wrap
     * them, because the adapters keep those same list objects. Saved hint flags are read, the
     * toolbar placeholders are seeded, and the banner is created last and added to its container.
     */
    public ContentShortView(ReaderActivity ctx) {
        super(ctx);
        this.readerActivity = ctx;

        inflate(ctx, R.layout.pannel_20_video, this);

        bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
        view0 = findViewById(R.id.view_0);
        asyncUserLoader = new AsyncUserLoader();
        emptyTv = new TextView(ctx);
        mCacheList = new ArrayList<>();
        mList = new ArrayList<>();
        wordsList = new ArrayList<>();
        curPageVoiceData = new ArrayList<>();
        pageVoiceLocation = new ArrayList<>();
        // The calculator gets mList itself, so it sees later additions and removals without
        // separate notification.
        mListItemVisibilityCalculator = new SingleListViewItemActiveCalculator(new DefaultSingleItemCalculatorCallback(), mList);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(readerActivity);
        // The toolbar scrolls sideways, with the two buttons first and user dubbings after them.
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mToolRecyclerView = (RecyclerView)findViewById(R.id.recyclerview_tool);
        mToolRecyclerView.setLayoutManager(mLinearLayoutManager);
        mUsersDatas = new ArrayList<>();
        mToolAdapter = new ToolAdapter(readerActivity,mUsersDatas);
        mToolRecyclerView.setAdapter(mToolAdapter);

        mListView = (ListView) findViewById(R.id.list_view);
        videoListViewAdapter = new VideoListViewAdapter(mVideoPlayerManager, readerActivity,mList);
        mListView.setAdapter(videoListViewAdapter);
        mItemsPositionGetter = new ListViewItemPositionGetter(mListView);
        mListView.setOnItemClickListener(onVideoItemClickListener);

        mWordsListView = (DynamicListView) findViewById(R.id.list_view_word);
        mWordsSimpleAdapter = new WordsSimpleAdapter(readerActivity, wordsList,
                R.layout.item_words_detail,
                new String[] {"show","single_line","content"},
                new int[] {R.id.textView, R.id.single_line, R.id.content});
        // The fade-in wrapper animates word rows as they appear; the dismiss callback still
        // indexes wordsList directly with the positions it receives.
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(mWordsSimpleAdapter);
        animAdapter.setAbsListView(mWordsListView);
        animAdapter.getViewAnimator().setInitialDelayMillis(200);
        mWordsListView.setAdapter(animAdapter);
        mWordsListView.setOnItemClickListener(onWordsItemClickListener);
        mWordsListView.enableSwipeToDismiss(onWordsListDismissCallback);

        mZmListView = (ListView) findViewById(R.id.list_view_zm);
        mSimpleAdapter = new SentenceSimpleAdapter(readerActivity, curPageVoiceData, R.layout.item_short_video_sentence,
                new String[]{ "order", "show", "zh","score" },
                new int[]{ R.id.textView_page, R.id.textView_title, R.id.textView_subject, R.id.textView_score});
        mZmListView.setAdapter(mSimpleAdapter);
        mZmListView.setOnItemClickListener(onZmItemClickListener);

        flickImage = (ImageView) findViewById(R.id.imageView_recode);
        flickImage.setOnClickListener(onFlickImageClickListener);

        curZmDifWords = new DifWords();

        listView = (LinearLayout) findViewById(R.id.view_list);
        videoListView = (PannelContentManageVideoV3) findViewById(R.id.view_video_list);
        videoListView.initView();

        // These two config values decide whether the filter hint and the tutorial appear; see the
        // fields for their states.
        showAlertFilter = ReaderActivity.getDB().getConfigValueByKey("show_alert_filterV");
        howToUse = ReaderActivity.getDB().getConfigValueByKey("howToUse");
        readerActivity.initAD();
        // initTool has to run before any loadUsersDatas, whose trimming loop keeps positions 0 and
        // 1 as the button placeholders.
        initTool();
        readerActivity.initAD();
        adBanner = new BannerAd(readerActivity, "YOUR_BANNER_AD_ID");
        bannerContainer.addView(adBanner);
        adBanner.setAdSize(readerActivity.getScreenSize());
        adBanner.setTextColor(Color.WHITE);
    }

    /**
     * Seeds two placeholder rows only when the toolbar list is empty; ToolAdapter renders
     * positions 0 and 1 as buttons whatever their content, so the empty strings are never shown.
     */
    private void initTool() {
        if(mUsersDatas.size() == 0) {
            for (int i = 0; i < 2; i++) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("id", "");
                map.put("type", "");
                map.put("page_id", "");
                map.put("url", "");
                map.put("sen_num", "");
                map.put("content", "");
                map.put("score", "");
                map.put("mp3_url", "");
                map.put("dig", "");
                map.put("timestamp", "");
                mUsersDatas.add(map);
            }
            mToolAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility != VISIBLE) {
            wordsList.clear();
            mWordsSimpleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the user-dubbing rows for a page with the server's list. The old rows are removed
     * at once, and new rows arrive only when the reply's r field is "success"; a failure leaves
     * just the two buttons.
     */
    public void loadUsersDatas(int pageId) {
        // keep the play and speak buttons, drop the previously loaded user entries
        for (int i = mUsersDatas.size() - 1; i >= 2; i--) {
            mUsersDatas.remove(i);
        }
        mToolAdapter.notifyDataSetChanged();

        // The page id and the fixed type are sent in a POST body along with the current user's
        // uid.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("type", String.valueOf(this.type));
        params.addBodyParameter("page_id", String.valueOf(pageId));
        params.addBodyParameter("code", "YOUR_LOAD_USER_CODE");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/load/user/d_video", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String res = responseInfo.result;
                JSONObject jObject;
                try {
                    jObject = new JSONObject(res);
                    String r = jObject.getString("r");
                    if (r.equals("success")) {
                        JSONArray jArray = jObject.getJSONArray("data");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json = jArray.getJSONObject(i);
                            HashMap<String,Object> map = new HashMap<>();
                            map.put("id",json.getString("id"));
                            map.put("uid",json.getString("uid"));
                            map.put("type",json.getString("type"));
                            map.put("page_id",json.getString("page_id"));
                            map.put("url",json.getString("url"));
                            map.put("sen_num",json.getString("sen_num"));
                            map.put("content",json.getString("content"));
                            map.put("score",json.getString("score"));
                            map.put("mp3_url",json.getString("mp3_url"));
                            map.put("dig",json.getString("dig"));
                            map.put("timestamp",json.getString("timestamp"));
                            mUsersDatas.add(map);
                        }
                        mToolAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }

        });
    }

    /**
     * Plays a single video map as the whole feed unless its page_id equals the current page. A
     * page_id that is missing or not an Integer makes the cast throw; the exception is logged and
     * the video still loads. The panel's own list is then loaded from the same map.
     */
    public void setPage(HashMap<String,Object> map){
        try {
            int pageId = (int) map.get("page_id");
            if(this.page_id == pageId) {
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        List<HashMap<String,Object>> pageVideosMap = new ArrayList<>();
        pageVideosMap.add(map);
        // Sets the playback-mode statics before the item starts; subtitle taps set voice_play_type
        // to 1, which lets LoadDataTask request explanations while playing.
        User.voice_play_type = 2;
        User.voice_type = 1;
        addToVideoListAndPlay(pageVideosMap);
        videoListView.loadData(map);
    }

    /**
     * Returning false never consumes the touch, so the list still scrolls and item clicks still
     * arrive.
     */
    View.OnTouchListener onVideoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                startMesc = System.currentTimeMillis();
                startX = event.getX();
                startY = event.getY();
            } else if (action == MotionEvent.ACTION_UP) {
                float dx = event.getX() - startX;
                float dy = event.getY() - startY;
                long duration = System.currentTimeMillis() - startMesc;
                // a quick horizontal swipe opens the side panel
                if (Math.abs(dx) > Math.abs(dy) * 2 && duration < 300) {
                    if (dx > 200) readerActivity.showPannelGridView_right();
                    if (dx < -200) readerActivity.showPannelGridView_right();
                }
            }
            return false;
        }
    };

    /**
     * Shows both subtitle lists, relabels the current item's subtitle button, then grows the word
     * list from 0 to 360 px over 500 ms. When the animation ends the video-list panel is hidden
     * and banner loading stops.
     */
    private void showZmView() {
        mZmListView.setVisibility(View.VISIBLE);
        mWordsListView.setVisibility(View.VISIBLE);
        closeZm = false;
        View v = getCurVideoItemView();
        if(v != null){
            VideoViewHolder holder = (VideoViewHolder) v.getTag();
            holder.mCloseZmBt.setText("关闭字幕");
        }

        ValueAnimator vm = ValueAnimator.ofInt(0,360);
        vm.setDuration(500);
        vm.setStartDelay(0);
        vm.setRepeatCount(0);
        vm.setRepeatMode(ValueAnimator.RESTART);
        vm.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listView.setVisibility(View.GONE);
                adBanner.stopLoadAd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        vm.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                // -1 is MATCH_PARENT, so only the height follows the animated value.
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1,height);
                mWordsListView.setLayoutParams(params2);
            }
        });
        vm.start();
    }

    /**
     * Reverse of showZmView: shrinks the word list from 360 px to 0 over 500 ms, and only at the
     * end hides both subtitle lists, restores the video-list panel, sets closeZm and relabels the
     * button.
     */
    private void hideZmView() {
        ValueAnimator vm = ValueAnimator.ofInt(360,0);
        vm.setDuration(500);
        vm.setStartDelay(0);
        vm.setRepeatCount(0);
        vm.setRepeatMode(ValueAnimator.RESTART);
        vm.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listView.setVisibility(View.VISIBLE);
                mZmListView.setVisibility(View.GONE);
                mWordsListView.setVisibility(View.GONE);
                closeZm = true;
                View v = getCurVideoItemView();
                if(v != null){
                    VideoViewHolder holder = (VideoViewHolder) v.getTag();
                    holder.mCloseZmBt.setText("打开字幕");
                }
                // Users with vip 0 always load the banner; other users load it only while config
                // vip_hide_ads is 0, and otherwise it is hidden. onResume applies the same rule.
                if(ReaderActivity.mUser.vip == 0) adBanner.startLoadAd();
                else {
                    long vip_hide_ads = ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads");
                    if(vip_hide_ads == 0) {
                        adBanner.startLoadAd();
                    }else{
                        adBanner.hideAdView();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        vm.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1,height);
                mWordsListView.setLayoutParams(params2);
            }
        });
        vm.start();
    }

    /**
     * Swiping a word out marks it remembered in the database, removes the row, reports it to the
     * server for positive page ids and lowers the running new-word total by one through
     * calAndShowLearnInfo with -1.
     */
    OnDismissCallback onWordsListDismissCallback = new OnDismissCallback() {
        @Override
        public void onDismiss(@NonNull ViewGroup listView, @NonNull int[] reverseSortedPositions) {
            for (int position : reverseSortedPositions) {
                // Positions arrive in descending order, so each removal leaves the positions still
                // to be handled valid; out-of-range positions are skipped.
                if(position == mWordsSimpleAdapter.getCount()) return;
                if(position < 0 || position>=wordsList.size()) continue;
                String title = (String) wordsList.get(position).get("title");
                ReaderActivity.getDB().updateWord_remenber(title);
                wordsList.remove(position);
                mWordsSimpleAdapter.notifyDataSetChanged();
                if(page_id > 0) ReaderActivity.uploadDeletedWord(title,"",String.valueOf(page_id));
                calAndShowLearnInfo(0,-1,0,0,0,0);
                // Drives the filter hint: the first dismissal while it shows rewrites its text,
                // the second stores 1 in config and hides it.
                if (showAlertFilter == 2) {
                    if (filterCount == 0) {
                        TextView showAlert = ((TextView) findViewById(R.id.alert_top));
                        showAlert.setText("只需观看5个剧集即可去掉大部分\n高频词，只显示生词，对整个app有效\n请再操作一次关闭提示");
                    } else {
                        showAlertFilter = 1;
                        ReaderActivity.getDB().updateConfig("_key='show_alert_filterV'", "show_alert_filterV", 1);
                        TextView showAlert = ((TextView) findViewById(R.id.alert_top));
                        showAlert.setVisibility(GONE);
                    }
                    filterCount++;
                }
            }
        }
    };

    /**
     * Appends three type-0 items built from an empty DataItem; onScroll removes type-0 items found
     * at indices 2 to 4 before appending cached videos.
     */
    private void addBlankItem() {
        for (int i = 0; i < 3; i ++) {
            DataItem item = new DataItem();
            item.type = 0;
            try {
                mList.add(ItemFactory.createItemfromPath(this, mVideoPlayerManager, item.getMap()));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Fetches video maps for a comma-separated id list. The observer is always called once with a
     * list, empty on failure, bad JSON or a non-success reply, never null. The loading flag is
     * left untouched.
     */
    private void loadShortVideoListByIds(String ids, final Observer onLoadShortVideoObserver){
        RequestParams params = new RequestParams();
        params.addBodyParameter("t", String.valueOf(1));
        params.addBodyParameter("xid","0");
        params.addBodyParameter("ids", ids);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("h", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_SHORT_VIDEO_CODE");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/reader/load/mult_shortVideo", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                List<HashMap<String,Object>> res = new ArrayList<>();
                String result = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String r = jsonObj.getString("r");
                    if(r.equals("success")) {
                        JSONArray dataList = jsonObj.getJSONArray("data");
                        for(int i=0;i<dataList.length();i++){
                            HashMap<String,Object> data = DataItem.getMap(dataList.getJSONObject(i));
                            res.add(data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(res.size() > 0) {
                    onLoadShortVideoObserver.update(null,res);
                }
                else {
                    onLoadShortVideoObserver.update(null,new ArrayList<>());
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                onLoadShortVideoObserver.update(null,new ArrayList<>());
            }
        });

    }

    /**
     * Like loadShortVideoListByIds, but replaces the feed itself behind a modal progress dialog.
     * On success with data it also clears and hides the subtitle data and resets the calculator.
     * The dialog is dismissed and the no-data alert shown only while the activity is not paused,
     * since onPause dismisses the dialog itself.
     */
    private void loadShortVideoListAndFirstByIds(String ids){
        RequestParams params = new RequestParams();
        params.addBodyParameter("t", String.valueOf(1));
        params.addBodyParameter("xid","0");
        params.addBodyParameter("ids", ids);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("h", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_SHORT_VIDEO_CODE");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/reader/load/mult_shortVideo_first_v2", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                progressDialog = new ProgressDialog(readerActivity);
                progressDialog.show();
                Window window = progressDialog.getWindow();
                window.setContentView(R.layout.alert_progress);
                TextView mTextarea = (TextView) window.findViewById(R.id.textView1);
                progressDialog.setCanceledOnTouchOutside(false);
                mTextarea.setText("加载数据，请稍候  ...");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Cleared before parsing so a later pull-down can retry even if the reply cannot
                // be parsed.
                loading = false;
                boolean noData = false;
                List<HashMap<String,Object>> res = new ArrayList<>();
                String result = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String r = jsonObj.getString("r");
                    if(r.equals("success")) {
                        JSONArray dataList = jsonObj.getJSONArray("data");
                        for(int i=0;i<dataList.length();i++){
                            HashMap<String,Object> data = DataItem.getMap(dataList.getJSONObject(i));
                            res.add(data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(res.size() > 0) {
                    mList.clear();
                    for (HashMap<String, Object> map: res) {
                        try {
                            mList.add(ItemFactory.createItemfromPath(ContentShortView.this, mVideoPlayerManager, map));
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    videoListViewAdapter.notifyDataSetChanged();

                    clearZmListData();
                    hideZmListView();
                    mListItemVisibilityCalculator.resetCurrentItem();
                } else {
                    noData = true;
                }
                if(!readerActivity.getIsOnpause()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (noData) readerActivity.alertDialog("没有加载到数据，下拉加载");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loading = false;
                if(!readerActivity.getIsOnpause()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    readerActivity.alertDialog("没有加载到数据，下拉加载");
                }
            }
        });
    }

    /**
     * Logs a server-supplied id to the local database off the UI thread, then on the UI thread
     * reads the unread ids and hands them to the observer as one comma-separated string. An empty
     * id list clears loading and shows a toast instead of calling the observer.
     */
    private class SetShortVideoLogTask extends AsyncTask<Void,Void,Boolean> {
        int id;
        private Observer onLoadShortVideoObserver;
        private SetShortVideoLogTask(int id, final Observer onLoadShortVideoObserver) {
            this.id = id;
            this.onLoadShortVideoObserver = onLoadShortVideoObserver;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            ReaderActivity.getDB().setShortVideoIdLog(id);
            return null;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            super.onPostExecute(b);

            List<Integer> nextIds = ReaderActivity.getDB().getNewShortVideoIds();
            if(nextIds.isEmpty()) {
                loading = false;
                Util.toastMessage(readerActivity, "No More!");
                return;
            }
            lastReadId = 0;
            String ids = "";
            for (Integer i:nextIds) {
                // lastReadId ends as the smallest id: for 57, 52, 60 it goes 57, 52, 52, and ids
                // builds as "57,52,60," before the trailing comma is cut.
                if(lastReadId == 0) lastReadId = i;
                if(lastReadId > i) lastReadId = i;
                ids += i + ",";
            }
            ids = ids.substring(0,ids.length()-1).trim();
            if(ids.length() > 0) {
                onLoadShortVideoObserver.update(null,ids);
            }
        }
    }

    /**
     * Asks the server for the next id. On success the id goes to SetShortVideoLogTask and loading
     * stays set until the list load finishes; on any other outcome loading is cleared and the
     * observer gets null.
     */
    private void checkServerShortVideoData(final Observer onLoadShortVideoObserver){

        RequestParams params = new RequestParams();
        params.addBodyParameter("code", "YOUR_CHECK_CODE");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/shortvideo/check", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                boolean hasNext = false;
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String r = jsonObj.getString("r");
                    if(r.equals("success")) {
                        int nextId = jsonObj.getInt("data");
                        new SetShortVideoLogTask(nextId, onLoadShortVideoObserver).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        hasNext = true;
                    }else {
                        loading = false;
                    }
                } catch (JSONException e) {
                    loading = false;
                }
                if(!hasNext) onLoadShortVideoObserver.update(null,null);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loading = false;
                onLoadShortVideoObserver.update(null,null);
            }

        });
    }

    /**
     * Stops playback and starts the refresh chain: server check, local log, then list load. A null
     * from the chain means there is nothing to load.
     */
    private void loadNewShortVideo() {
        mVideoPlayerManager.stopAnyPlayback();
        if(loading) {
            return;
        }
        if (!Util.isNetworkAvailable(readerActivity)) {
            readerActivity.alertDialog("请联网后下拉重试。");
            return;
        }
        loading = true;
        checkServerShortVideoData(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // Only the success path of SetShortVideoLogTask passes a non-null id string.
                if(o == null) return;
                loadShortVideoListAndFirstByIds(String.valueOf(o));
            }
        });
    }

    /**
     * Pulls the next id batch after lastReadId from the database and fetches those videos into
     * mCacheList; onScroll later turns them into items. This path neither checks nor sets loading.
     */
    private void loadMoreShortVideo() {
        List<Integer> nextIds = ReaderActivity.getDB().getMoreShortVideoIds(lastReadId);
        if(nextIds.isEmpty()) {
            Util.toastMessage(readerActivity, "No More!");
            return;
        }
        lastReadId = 0;
        String ids = "";
        for (Integer i:nextIds) {
            if(lastReadId == 0) lastReadId = i;
            if(lastReadId > i) lastReadId = i;
            ids += i + ",";
        }

        ids = ids.substring(0,ids.length()-1).trim();
        if(ids.length() > 0) {
            loadShortVideoListByIds(ids, new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    List<HashMap<String, Object>> pageVideosMap = (List<HashMap<String, Object>>) o;
                    mCacheList.addAll(pageVideosMap);
                }
            });
        }
    }



    /**
     * Replaces the feed with the given maps and clears subtitle rows, time ranges, word rows and
     * the sentence selection before playing position 0. setSelection(0) precedes resetCurrentItem
     * so the calculator starts from the top.
     */
    private void addToVideoListAndPlay(List<HashMap<String, Object>> pageVideosMap){
        mList.clear();

        for (HashMap<String, Object> map: pageVideosMap) {
            try {
                mList.add(ItemFactory.createItemfromPath(this, mVideoPlayerManager, map));
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        videoListViewAdapter.notifyDataSetChanged();

        wordsList.clear();
        mWordsSimpleAdapter.notifyDataSetChanged();

        curPageVoiceData.clear();
        mSimpleAdapter.setUnSelectItem();
        mSimpleAdapter.notifyDataSetChanged();
        pageVoiceLocation.clear();
        listView.setVisibility(View.VISIBLE);
        mWordsListView.setVisibility(View.GONE);
        mZmListView.setVisibility(View.GONE);
        mListView.setSelection(0);
        mListItemVisibilityCalculator.resetCurrentItem();

        activeFirstVideo(0);
    }

    /**
     * Entry point taking a page id and optional string settings. Example: page 500 with count "3"
     * loads from the server with c=3; a page above 1000000000 reads that local page; 0 or less
     * reads local page 0. A missing or non-numeric count keeps 2.
     */
    public void setPage_v1(int pageId, HashMap<String,String> data){
        int count = 2;
        if(data != null) {
            try {
                if(data.containsKey("count")) count = Integer.parseInt(data.get("count"));
            } catch (NumberFormatException e) {
            }
        }
        this.loadVideoListType = 1;
        if(pageId > 0 && pageId <=1000000000) {
            loadShortVideoList(count, pageId);
        }
        else if(pageId >1000000000) {
            loadLocalVideoList(pageId);
        } else {
            loadLocalVideoList(0);
        }
    }

    /**
     * Lets items judge how fast the list is moving; see onScroll for how the value is derived.
     */
    public double getVideoListScrollSpeed() {
        return speed;
    }
    public int getVideoListScrollState() {
        return mScrollState;
    }

    /**
     * Loads local videos through mCacheList. A positive page replaces the feed, page 0 appends to
     * it, and playback starts at index 1. With no local rows it falls back to a server load with
     * count 0, which sends pid "0".
     */
    private void loadLocalVideoList(int pageId) {
        List<HashMap<String, Object>> localVideos = ReaderActivity.getDB().getShortVideoList(pageId);
        if (!localVideos.isEmpty()) {
            mCacheList.addAll(localVideos);
            if (pageId > 0) mList.clear();
            for (HashMap<String, Object> map : mCacheList) {
                try {
                    mList.add(ItemFactory.createItemfromPath(this, mVideoPlayerManager, map));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            mCacheList.clear();
            videoListViewAdapter.notifyDataSetChanged();
            mWordsListView.setVisibility(View.GONE);
            mZmListView.setVisibility(View.GONE);
            mListView.setSelection(0);
            mListItemVisibilityCalculator.resetCurrentItem();
            activeFirstVideo(1);
        } else {
            loadShortVideoList(0, 0);
        }
    }

    private void loadShortVideoList(int count, int pageId) {
        mVideoPlayerManager.stopAnyPlayback();
        if (loading) {
            return;
        }
        // Only list types 1 and 2 need a connection; other types go ahead offline and end in
        // onFailure.
        if ((loadVideoListType == 1 || loadVideoListType == 2) && !Util.isNetworkAvailable(readerActivity)) {
            readerActivity.alertDialog("请联网后下拉重试。");
            return;
        }
        loading = true;
        String pid = "0";
        // Example: count 3 with page 500 sends pid 500; count 1 sends the page of the last type-1
        // item; count 0 sends "0".
        if (count == 2 || count == 3) {
            pid = String.valueOf(pageId);
        } else if (count == 1) {
            // continue after the last video item in the list
            for (int i = mList.size() - 1; i >= 0; i--) {
                HashMap<String, Object> curPageData = mList.get(i).getCurPageData();
                if ("1".equals(String.valueOf(curPageData.get("type")))) {
                    pid = String.valueOf(curPageData.get("page_id"));
                    break;
                }
            }
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("t", String.valueOf(1));
        params.addBodyParameter("xid", "0");
        params.addBodyParameter("pid", pid);
        params.addBodyParameter("c", String.valueOf(count));
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("h", ReaderActivity.mUser.hash);
        params.addBodyParameter("code", "YOUR_SHORT_VIDEO_CODE");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/reader/load/short/list", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (loadVideoListType == 1) {
                    progressDialog = new ProgressDialog(readerActivity);
                    progressDialog.show();
                    Window window = progressDialog.getWindow();
                    window.setContentView(R.layout.alert_progress);
                    TextView mTextarea = (TextView) window.findViewById(R.id.textView1);
                    progressDialog.setCanceledOnTouchOutside(false);
                    mTextarea.setText("加载数据，请稍候  ...");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String r = jsonObj.getString("r");
                    if (r.equals("success")) {
                        // The cache is cleared only on a success reply, just before it is
                        // refilled.
                        mCacheList.clear();
                        JSONArray dataList = jsonObj.getJSONArray("data");
                        for (int i = 0; i < dataList.length(); i++) {
                            HashMap<String, Object> data = DataItem.getMap(dataList.getJSONObject(i));
                            mCacheList.add(data);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                boolean hasData = !mCacheList.isEmpty();
                if (hasData) {
                    if (loadVideoListType == 1 || loadVideoListType == 2) {
                        mList.clear();
                        for (HashMap<String, Object> map : mCacheList) {
                            try {
                                mList.add(ItemFactory.createItemfromPath(ContentShortView.this, mVideoPlayerManager, map));
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        mCacheList.clear();
                        videoListViewAdapter.notifyDataSetChanged();
                        mWordsListView.setVisibility(View.GONE);
                        mZmListView.setVisibility(View.GONE);
                        mListView.setSelection(0);
                        mListItemVisibilityCalculator.resetCurrentItem();
                        // Playback starts at index 1, as in loadLocalVideoList.
                        activeFirstVideo(1);
                    } else if (loadVideoListType == 4) {
                        for (HashMap<String, Object> map : mCacheList) {
                            try {
                                mList.add(ItemFactory.createItemfromPath(ContentShortView.this, mVideoPlayerManager, map));
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        mCacheList.clear();
                        videoListViewAdapter.notifyDataSetChanged();
                    }
                }
                if (loadVideoListType == 1 && !readerActivity.getIsOnpause()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (!hasData) readerActivity.alertDialog("没有加载到数据，下拉加载");
                }
                loading = false;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loading = false;
                if (loadVideoListType == 1 && !readerActivity.getIsOnpause()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    readerActivity.alertDialog("没有加载到数据，下拉加载");
                }
            }
        });
    }

    /**
     * Restarts the banner only while this view and the video-list panel are both shown, using the
     * same VIP rule as hideZmView.
     */
    public void onResume() {
        if (getVisibility() == View.VISIBLE && listView.getVisibility() == View.VISIBLE) {
            if (ReaderActivity.mUser.vip == 0) {
                adBanner.startLoadAd();
            } else if (ReaderActivity.getDB().getConfigValueByKey("vip_hide_ads") == 0) {
                adBanner.startLoadAd();
            } else {
                adBanner.hideAdView();
            }
        }
    }

    /**
     * Dismisses any progress dialog, calls pauseOrStart on the first active item inside the
     * visible window last reported by onScroll, and stops banner loading.
     */
    public void onPause() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        for (int i = mFirstVisibleItem; i < mFirstVisibleItem + mVisibleItemCount && i < mList.size(); i++) {
            BaseVideoItem item = mList.get(i);
            if (item.isActive()) {
                item.pauseOrStart();
                break;
            }
        }
        adBanner.stopLoadAd();
    }

    public void getSysSoundVolume() {
        AudioManager audioManager = (AudioManager) readerActivity.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: level 6 of a maximum of 15 gives 0.4.
        soundVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f / maxVolume;
    }

    /**
     * Tutorial steps 2 to 3 and 7 to 8: places the hint just left of the current item's auto-pause
     * button, centred on it vertically. Screen y minus view0's screen y converts to this view's
     * frame; a button at y 900 that is 60 tall, view0 at 100 and a hint 40 tall give 900 - 100 +
     * 30 - 20 = 810. Without a current item view the step stays unchanged.
     */
    public void howToUse_3_7() {
        if (howToUse == 0) {
            if (howToUseStep == 2) {
                TextView tv = (TextView) findViewById(R.id.alert_top);
                tv.setText("请点击自动暂停按钮 >");
                tv.setVisibility(View.VISIBLE);
                // measure(0, 0) uses unspecified specs, giving the hint's natural size for the
                // offset maths before layout.
                tv.measure(0, 0);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.NO_GRAVITY;
                tv.setLayoutParams(params);
                View v = getCurVideoItemView();
                if (v != null) {
                    VideoViewHolder holder = (VideoViewHolder) v.getTag();
                    int[] location = new int[2];
                    holder.mAutoCtlPauseBt.getLocationOnScreen(location);
                    int view0_y = getView0_y();
                    float x = location[0] - tv.getMeasuredWidth() - 5;
                    float y = location[1] - view0_y + holder.mAutoCtlPauseBt.getHeight() * 0.5f - tv.getMeasuredHeight() * 0.5f;
                    tv.animate().x(x);
                    tv.animate().y(y);
                    howToUseStep = 3;
                }
            }
            if (howToUseStep == 7) {
                TextView tv = (TextView) findViewById(R.id.alert_top);
                tv.setText("请点击关闭自动暂停 >");
                tv.setVisibility(View.VISIBLE);
                tv.measure(0, 0);
                View v = getCurVideoItemView();
                if (v != null) {
                    VideoViewHolder holder = (VideoViewHolder) v.getTag();
                    int[] location = new int[2];
                    holder.mAutoCtlPauseBt.getLocationOnScreen(location);
                    int view0_y = getView0_y();
                    float x = location[0] - tv.getMeasuredWidth() - 5;
                    float y = location[1] - view0_y + holder.mAutoCtlPauseBt.getHeight() * 0.5f - tv.getMeasuredHeight() * 0.5f;
                    tv.animate().x(x);
                    tv.animate().y(y);
                    howToUseStep = 8;
                }
            }
        }
    }

    // binary search for the subtitle item that contains the given time
    public int getItemPosByMsec(long msec, int start, int end) {
        // Example with rows 0–1000, 1000–2000, 2000–3000 and 3000–4000 ms and a search for 2500
        // over 0..3: mid 1 misses and 2500 > 1000, so start becomes 1; mid 2 contains it and 2 is
        // returned. Once two adjacent indices remain both are checked, and -1 means the time lies
        // in a gap.
        if (pageVoiceLocation.size() <= 0) {
            return -1;
        }
        if (end - start == 1) {
            Location location = pageVoiceLocation.get(start);
            if (msec >= location.startTime && msec <= location.endTime) {
                return start;
            }
            Location location1 = pageVoiceLocation.get(end);
            if (msec >= location1.startTime && msec <= location1.endTime) {
                return end;
            }
            return -1;
        }
        int mid = (end + start) / 2;
        Location location = pageVoiceLocation.get(mid);
        if (msec >= location.startTime && msec <= location.endTime) {
            return mid;
        }
        if (msec > location.startTime) {
            start = mid;
        } else {
            end = mid;
        }
        return getItemPosByMsec(msec, start, end);
    }

    /**
     * Visible window as last reported by onScroll; onPause, seekToPos and the video click listener
     * only look inside it.
     */
    int mFirstVisibleItem = 0;
    int mVisibleItemCount = 1;
    /**
     * Tracks scroll state and speed, feeds the active-item calculator, merges cached videos near
     * the end of the feed and relays out the subtitle panels.
     */
    private AbsListView.OnScrollListener onVideoScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            mScrollState = scrollState;
            // Going idle zeroes the speed and, when items exist, seeds the calculator from the
            // visible range and allows later onScroll updates.
            if(scrollState == SCROLL_STATE_IDLE) speed = 0;
            if (scrollState == SCROLL_STATE_IDLE && !mList.isEmpty()) {
                mListItemVisibilityCalculator
                        .onScrollStateIdle(mItemsPositionGetter, view.getFirstVisiblePosition(),
                                view.getLastVisiblePosition());
                calculatorInit = true;
            }
        }

        private int previousFirstVisibleItem = 0;
        private long previousEventTime = 0;


        @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
            if (previousFirstVisibleItem != firstVisibleItem) {
                long currTime = System.currentTimeMillis();
                long timeToScrollOneElement = currTime - previousEventTime;

                // Example: 2000 ms to move one item gives 10000 / 2000 = 5; only gaps above about
                // 3333 ms give a speed under 3, which lets the calculator update.
                // previousEventTime starts at 0, so the first change yields a value near zero.
                speed = ((double) 1 / timeToScrollOneElement) * 10000;

                previousFirstVisibleItem = firstVisibleItem;
                previousEventTime = currTime;
            }

            // Only on forward scrolls. With cached videos waiting and at most 5 items below the
            // window they are appended, e.g. total 20, first 14 and 2 visible leave 4; with an
            // empty cache, loadMoreShortVideo fetches the next batch.
            if (firstVisibleItem > mFirstVisibleItem) {
                if (!mCacheList.isEmpty()){
                    if ((totalItemCount - firstVisibleItem - visibleItemCount) <= 5) {
                        int len = mList.size();
                        // Walking from index 4 down to 2 removes type-0 items without shifting the
                        // indices still to be checked.
                        for(int i=2;i>=0;i--){
                            if(i+2 < len && mList.get(i+2).getType() == 0) mList.remove(i+2);
                        }

                        for (HashMap<String, Object> map: mCacheList) {
                            try {
                                mList.add(ItemFactory.createItemfromPath(ContentShortView.this, mVideoPlayerManager, map));
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                        mCacheList.clear();
                        videoListViewAdapter.notifyDataSetChanged();

                    }
                }else {
                    loadMoreShortVideo();
                }
            }

            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;

            if(!mList.isEmpty() && calculatorInit && speed <3) {
                mListItemVisibilityCalculator.onScroll(mItemsPositionGetter, firstVisibleItem, visibleItemCount,
                        mScrollState);
            }

            // Each scroll event rechecks the subtitle and word panels against the list's position.
            calListPosition();
        }
    };

    /**
     * Toggles the translation line; the adapter re-renders the selected row, and the new state is
     * returned to the caller.
     */
    public boolean showZmZh() {
        showZh = !showZh;
        mSimpleAdapter.notifyDataSetChanged();
        return showZh;
    }

    /**
     * Toggles subtitle visibility through the animations and returns the new state, true meaning
     * hidden.
     */
    public boolean closeZm() {
        closeZm = !closeZm;
        if (closeZm) {
            hideZmView();
        } else {
            showZmView();
        }
        return closeZm;
    }

    public void calUserLearnData() {
        new CalUserLearnDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Page id of the first subtitle row; -1 when there are no rows or the value is not an Integer.
     */
    public int getCurPageVoicePageId() {
        int page_id = -1;
        try {
            if(curPageVoiceData != null && curPageVoiceData.size() > 0) page_id = (int) curPageVoiceData.get(0).get("page_id");
        } catch (Exception e){
            e.printStackTrace();
        }
        return page_id;
    }

    /**
     * Recomputes the learning summary for the current subtitles off the UI thread. The totals are
     * zeroed first, so the following calAndShowLearnInfo call makes them exactly this page's
     * figures. Distinct terms come from Util.filterWords over each row's content, and a row counts
     * as dubbed when its score is positive.
     */
    private class CalUserLearnDataTask extends AsyncTask<Void,Void,Boolean> {
        private int terms_total_count = 0;
        private int new_words_count = 0;
        private int total_new_words_count = 0;
        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                if(curPageVoiceData.size() <= 0) return null;

                // Same monitor as the synchronized calAndShowLearnInfo, so the reset cannot
                // interleave with an accumulation.
                synchronized (ContentShortView.this) {
                    userLearnInfoMap.put("terms_total_count", 0);
                    userLearnInfoMap.put("new_words_count", 0);
                    userLearnInfoMap.put("total_new_words_count", 0);
                    userLearnInfoMap.put("total_dubbing_count", 0);
                    userLearnInfoMap.put("dubbing_count", 0);
                    userLearnInfoMap.put("lowest_score", 100);
                    userLearnInfoMap.put("line_1", "");
                    userLearnInfoMap.put("line_2", "");
                    userLearnInfoMap.put("line_3", "");
                }

                List<String> all_terms = new ArrayList<>();
                int dubbing_count = 0;
                for (HashMap<String, Object> item : curPageVoiceData) {
                    String content = item.get("content").toString();
                    List<Word> contentList = Util.filterWords(content);
                    for (Word word : contentList) {
                        if(!all_terms.contains(word.title)) all_terms.add(word.title);
                    }
                    int score = (int) item.get("score");
                    if(score > 0) dubbing_count += 1;
                }
                terms_total_count = all_terms.size();
                for (String title:all_terms) {
                    if(ReaderActivity.getDB().isNewWords(title)) new_words_count += 1;
                }
                // Progress is keyed by "1-" plus the first row's page id, the same key
                // calAndShowLearnInfo saves the overall ratio under.
                String class_id = "1-"+curPageVoiceData.get(0).get("page_id");
                total_new_words_count = ReaderActivity.getDB().getTotalNewWords(class_id, new_words_count);
                calAndShowLearnInfo(terms_total_count,new_words_count,total_new_words_count,curPageVoiceData.size(),dubbing_count,100);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean data) {
            super.onPostExecute(data);

        }

    }

    private List<HashMap<String, Object>>  wordsList;

    private synchronized void calAndShowLearnInfo(int terms_num, int new_words_num, int total_new_words, int total_dubbing_count, int dubbing_count, int lowest_score){
        try {
            int show_items = 0;
            if (new_words_num == -1) {
                show_items = 1;
            } else if (new_words_num == 0) {
                show_items = 2;
            } else {
                show_items = 3;
            }
            int terms_total_count = terms_num + (int) userLearnInfoMap.get("terms_total_count");
            int new_words_count = new_words_num + (int) userLearnInfoMap.get("new_words_count");
            int total_new_words_count = total_new_words + (int) userLearnInfoMap.get("total_new_words_count");
            int lowest_score_v;

            total_dubbing_count = total_dubbing_count + (int) userLearnInfoMap.get("total_dubbing_count");
            dubbing_count = dubbing_count + (int) userLearnInfoMap.get("dubbing_count");

            // lowest_score 0 keeps the stored minimum; any other value starts from it and lowers
            // it to the smallest positive row score.
            if(lowest_score == 0) {
                lowest_score_v = (int) userLearnInfoMap.get("lowest_score");
            } else {
                lowest_score_v = lowest_score;
                for (HashMap<String, Object> item : curPageVoiceData) {
                    int score = (int) item.get("score");
                    if (score < lowest_score_v && score > 0 ) lowest_score_v = score;
                }
            }

            // Example: 20 terms, 5 new and 40 total new give a rate of 25%, 35 known and vRate 87;
            // 3 of 10 dubbed gives 30; overall is 100 * (87 + 30) / 200 = 58. A zero term or
            // dubbing total makes integer division throw, and the catch then skips saving and
            // posting.
            int newWordsRate = 100 * new_words_count / terms_total_count;
            int old_words_count = total_new_words_count - new_words_count;
            int vRate = 100 * old_words_count / total_new_words_count;
            String line_1 = "词汇完成度：" + old_words_count + "/" + total_new_words_count + "，生词率：" + newWordsRate + "%";
            int dubbingRate = 100 * dubbing_count / total_dubbing_count;
            String line_2 = "配音完成度：" + dubbing_count + "/" + total_dubbing_count + "，最低分：" + lowest_score_v;

            // Vocabulary above 90% counts as complete, so 91% enters the overall ratio as 100.
            if (vRate > 90) vRate = 100;
            if (dubbingRate > 100) dubbingRate = 100;
            int overall_ratio = 100*(vRate+dubbingRate)/200;
            String class_id = "1-"+curPageVoiceData.get(0).get("page_id");
            ReaderActivity.getDB().updateRatioAllOk(class_id, overall_ratio);
            String line_3;
            if (overall_ratio < 10) {
                line_3 = "请努力完成本视频学习进度...";
            } else if (overall_ratio >= 10 && overall_ratio < 80) {
                line_3 = "已完成本视频的" + overall_ratio + "%，请继续努力!";
            } else if (overall_ratio >= 80 && overall_ratio < 90) {
                line_3 = "已完成本视频的" + overall_ratio + "%，胜利在望!";
            } else {
                show_items = 3;
                line_3 = "非常好，已完成本视频学习，请继续下一个!";
            }

            userLearnInfoMap.put("terms_total_count", terms_total_count);
            userLearnInfoMap.put("new_words_count", new_words_count);
            userLearnInfoMap.put("total_new_words_count", total_new_words_count);
            userLearnInfoMap.put("total_dubbing_count", total_dubbing_count);
            userLearnInfoMap.put("dubbing_count", dubbing_count);
            userLearnInfoMap.put("lowest_score", lowest_score_v);
            userLearnInfoMap.put("line_1", line_1);
            userLearnInfoMap.put("line_2", line_2);
            userLearnInfoMap.put("line_3", line_3);

            // Posted through the handler because this method also runs inside background tasks.
            Message message = handler.obtainMessage(110, show_items);
            handler.sendMessage(message);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wobbles a summary line through 0, -5, 0, -5, 0 degrees over one second.
     */
    private void userLearnInfoAnimator(final TextView tv){
        if(tv == null) return;
        try {
            ValueAnimator vm = ValueAnimator.ofFloat(0,-5,0,-5,0);
            vm.setDuration(1000);
            vm.setStartDelay(0);
            vm.setRepeatCount(0);
            vm.setRepeatMode(ValueAnimator.RESTART);
            vm.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float rotation = (float) animation.getAnimatedValue();
                    tv.setRotation(rotation);
                }
            });
            vm.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Title of the active item, or an empty string when the active index is outside mList.
     */
    public String getCurTitle() {
        if (newActiveViewPosition >=0 && newActiveViewPosition < mList.size()){
            return mList.get(newActiveViewPosition).getTitle();
        }
        return "";
    }

    /**
     * Requests explanations for a subtitle's words once per position. In the callback, returned
     * words update rows in wordsList whose show text matches; returned words with no matching row
     * become new rows and are posted as message 10, which appends them on the UI thread.
     */
    private void loadWordsExplain(final Integer position, List<Word> wordList) {
        if(loadWordsExplainList.contains(position)) return;
        loadWordsExplainList.add(position);
        readerActivity.loadWords(wordList, new OnWordsExplainLoadCompleted() {
            @Override
            public void dataLoadCompleted(List<Word> wordList) {
                List<HashMap<String, Object>> unexplanInWordArray = new ArrayList<>();
                try {
                    List<Word> tempList = new ArrayList<>();
                    for (HashMap<String, Object> wordMap:wordsList) {
                        String show_str = String.valueOf(wordMap.get("show"));
                        for (Word word : wordList) {
                            if (show_str.equals(word.show)) {
                                tempList.add(word);
                                Util.updateMapFromWord(wordMap, word);
                            }
                        }
                    }
                    for (Word word:wordList) {
                        if(!tempList.contains(word)){
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("title",word.title);
                            data.put("show",word.show);
                            data.put("hasGetMoreExplain",0);
                            Util.updateMapFromWord(data, word);
                            unexplanInWordArray.add(data);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage(10, unexplanInWordArray);
                handler.sendMessage(msg);
            }

        });
    }
    /**
     * Fetches a longer explanation for one word row at most once: a hasGetMoreExplain of 1 or more
     * stops it, and an unparsable value counts as already fetched. The result is applied only if
     * the row at pos still shows the same word, since the list can change while the request runs.
     */
    private void loadWordMoreExplain(final int pos) {
        List<Word> wordList = new ArrayList<>();
        if(pos >=0 && pos < wordsList.size()) {
            HashMap<String, Object> wordMap = wordsList.get(pos);
            int show_count = 0;
            try {
                show_count = Integer.parseInt(String.valueOf(wordMap.get("hasGetMoreExplain")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                show_count = 1;
            }
            if(show_count > 0) return;
            Word word = new Word();
            word.show = String.valueOf(wordMap.get("show"));
            word.title = String.valueOf(wordMap.get("title"));
            word.content = String.valueOf(wordMap.get("content"));
            wordList.add(word);
            wordMap.put("hasGetMoreExplain", show_count+1);
        }
        if(wordList.isEmpty()) return;
        readerActivity.loadWordMoreExplain(wordList, new OnWordsExplainLoadCompleted() {
            @Override
            public void dataLoadCompleted(List<Word> wordList) {
                synchronized (wordsList) {
                    List<HashMap<String, Object>> unexplanInWordArray = new ArrayList<>();
                    try {
                        if (pos >= 0 && pos < wordsList.size()) {
                            HashMap<String, Object> wordMap = wordsList.get(pos);
                            String word_str = String.valueOf(wordMap.get("show"));
                            Word word = wordList.get(0);
                            if (word_str.equals(word.show)) {
                                Util.updateMapFromWord(wordMap, word);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The list is always empty here; the message only makes the handler refresh
                    // the adapter on the UI thread.
                    Message msg = handler.obtainMessage(10, unexplanInWordArray);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Swaps the record indicator between its active and cancelled icons.
     */
    public void setFlickImage(boolean enable) {
        if (enable) {
            flickImage.setImageResource(R.drawable.flick);
        } else {
            flickImage.setImageResource(R.drawable.flick_cancel);
        }

    }
    /**
     * Resets the translation toggle and label, then scrolls so the row before the target sits at
     * the top: position 5 scrolls to 4, so the previous line stays visible, while 0 stays 0.
     */
    public void zmListViewSmoothScrollToPositionFromTop(int position){
        showZh = false;
        View v = getCurVideoItemView();
        if(v != null){
            VideoViewHolder holder = (VideoViewHolder) v.getTag();
            holder.mShowZhBt.setText("显示释义");
        }
        if(position > 0) position -= 1;
        mZmListView.smoothScrollToPositionFromTop(position,0);
    }
    /**
     * Sizes the subtitle and word panels around the video list; with no subtitle rows or no active
     * item both are hidden along with the dubbing view.
     */
    private void calListPosition() {
        if(curPageVoiceData.isEmpty()) {
            hideZmListView();
            readerActivity.short_video_hideDubbingView();
            return;
        }

        if(newActiveView == null || mZmListView == null || mWordsListView == null) {
            hideZmListView();
            readerActivity.short_video_hideDubbingView();
            return;
        }

        int y = (int)mListView.getY();
        int h = y+mListView.getHeight();
        if(readerActivity.short_video_getDubbingHeight()<=0) {
            int mListHeight = mListView.getHeight();
        }
        int v_view_y = y;
        if (v_view_y > 120 && v_view_y < mListView.getHeight() - mListView.getHeight()-120) {

            boolean showDubbingView = false;

            if (!curPageVoiceData.isEmpty()) {
                showDubbingView = true;
                if (!readerActivity.short_video_showDubbingView() && !closeZm) mZmListView.setVisibility(View.VISIBLE);
            }
            boolean showWordsView = false;
            if (!wordsList.isEmpty()) showWordsView = true;
            if (h > 0 && showDubbingView) {
                FrameLayout.LayoutParams dubbingListLp = new FrameLayout.LayoutParams(-1, mListView.getHeight() - h);
                dubbingListLp.gravity = Gravity.BOTTOM;
                mZmListView.setLayoutParams(dubbingListLp);
                readerActivity.short_video_setDubbingLayoutParams(dubbingListLp);

                FrameLayout.LayoutParams wordsListLp2 = new FrameLayout.LayoutParams(-1, y);
                wordsListLp2.gravity = Gravity.TOP;
                mWordsListView.setLayoutParams(wordsListLp2);
            }

        } else {
            mZmListView.setVisibility(View.GONE);
            mWordsListView.setVisibility(View.GONE);
            readerActivity.short_video_hideDubbingView();
        }
    }
    /**
     * Screen y of view0, used to convert screen coordinates into this view's frame for the
     * tutorial hints.
     */
    public int getView0_y() {
        int[] location = new int[2];
        view0.getLocationOnScreen(location);
        return location[1];
    }
    /**
     * Screen y of the video list; MyHandler places the filter hint 120 px above it.
     */
    public int getVideoView_y() {
        int[] location = new int[2];
        mListView.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Shows the subtitle panels, refreshes the rows and, for server pages from 1 to below
     * 1000000000, loads other users' dubbings and deleted words. The highlight record is cleared
     * so rows can be highlighted again, and the review list is reloaded.
     */
    public void showZmListView(){
        showZmView();
        if(!curPageVoiceData.isEmpty()) mSimpleAdapter.notifyDataSetChanged();
        // 工具栏
        int pageId = page_id;
        if(pageId > 0 && pageId <1000000000) loadUsersDatas(pageId);
        if (pageId > 0 && pageId<1000000000) ReaderActivity.loadDeletedWord("",String.valueOf(pageId));
        gotHighLightFenji.clear();
        cikuNumList.clear();
        cikuNumList.addAll(ReaderActivity.getDB().getReviewCikuNum());
    }
    public void notifyDataSetChangedZmListView(){
        mSimpleAdapter.notifyDataSetChanged();
    }

    public void hideZmListView(){
        if (mZmListView != null && mWordsListView != null){
            hideZmView();
        }
    }

    /**
     * Clears the time ranges, subtitle rows and word rows together so positions stay aligned
     * across them, then refreshes both adapters.
     */
    public void clearZmListData(){
        if (mZmListView != null && mWordsListView != null){
            pageVoiceLocation.clear();
            curPageVoiceData.clear();
            wordsList.clear();

            mSimpleAdapter.notifyDataSetChanged();
            mWordsSimpleAdapter.notifyDataSetChanged();
        }
    }

    public void setPauseState(boolean isPause) {
        this.isPause = isPause;
    }

    public void clearLoadWordsExplainList() {
        loadWordsExplainList.clear();
    }

    /**
     * Tapping another user's dubbing selects it, jumps the subtitle list to its sentence and plays
     * its recording, but only when no dubbing runs and the video is paused.
     */
    private OnItemClickListener onUsersListItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if(is_dubbing){
                Util.toastMessage(readerActivity, "当前配音未完成。");
                return ;
            }
            if(!isPause){
                Util.toastMessage(readerActivity,"请先暂停视频播放。");
                return ;
            }

            mToolAdapter.setSelectedItem(position);
            mToolAdapter.notifyDataSetChanged();
            HashMap<String, Object> map = mUsersDatas.get(position);
            // sen_num arrives as a string from the server; the sentence is selected only when it
            // indexes an existing subtitle row.
            int sen_num = Integer.valueOf(String.valueOf(map.get("sen_num")));
            if(sen_num>=0 && sen_num<curPageVoiceData.size()) {
                mSimpleAdapter.setSelectItem(sen_num);
                mSimpleAdapter.notifyDataSetChanged();
                mZmListView.smoothScrollToPosition(sen_num);
            }
            String mp3_url = String.valueOf(map.get("mp3_url"));
            AsyncVoicePlayer.with(readerActivity).playTempUrl("https://download.app-server.example/chatmp3/" + mp3_url, null);
        }
    };
    public int getActiveViewPosition(){
        return newActiveViewPosition;
    }
    /**
     * Returns 1 when no item is active; the same bounds check guards each of these delegates
     * against a stale active index.
     */
    public int getCurVideoItemPlayAccess(){
        if (newActiveViewPosition >=0 && newActiveViewPosition < mList.size())
            return mList.get(newActiveViewPosition).isAccess();
        return 1;
    }

    public View getCurVideoItemView(){
        return newActiveView;
    }
    public void curVideoItemLoadVoice(){
        if (newActiveViewPosition >=0 && newActiveViewPosition < mList.size())
            mList.get(newActiveViewPosition).loadVoice();
    }
    /**
     * Does nothing while subtitles are hidden.
     */
    public void curVideoItemToVoiceItem(int position){
        if(closeZm) return;

        if (newActiveViewPosition >=0 && newActiveViewPosition < mList.size())
            mList.get(newActiveViewPosition).toPosition(position);
    }
    public void curVideoItemSendMessage(int msg,Object data){
        if (newActiveViewPosition >=0 && newActiveViewPosition < mList.size())
            mList.get(newActiveViewPosition).sendMseeage(msg,data);
    }

    public int getDubbingViewHeight(){
        return mZmListView.getHeight();
    }
    public List<HashMap<String,Object>> getDubbingList(){
        return curPageVoiceData;
    }
    public int getDubbingCurPos(){
        return mSimpleAdapter.getSelectItem();
    }

    /**
     * Duration in milliseconds of subtitle row position, or 0 when out of range.
     */
    public int getCurItemDuration(int position){
        if(position >= pageVoiceLocation.size() || position < 0) return 0;
        Location location = pageVoiceLocation.get(position);
        return location.endTime - location.startTime;
    }
    /**
     * Seeks the active item to the start of subtitle row pos, provided it is inside the visible
     * window and active, and resets its replay count. The word list for that row is then rebuilt
     * unless subtitles are hidden.
     */
    public void seekToPos(int pos){
        if (newActiveViewPosition >= mFirstVisibleItem && newActiveViewPosition < mFirstVisibleItem + mVisibleItemCount){
            BaseVideoItem item = mList.get(newActiveViewPosition);
            if (item.isActive()) {
                if(pageVoiceLocation != null && pos < pageVoiceLocation.size()) {
                    item.seekToPosition(pageVoiceLocation.get(pos).startTime,pos);
                    item.setReplayCount(0);
                }
            }
        }
        if(!closeZm) {
            mLoadTask = new LoadDataTask(pos);
            mLoadTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }


     /**
      * Posted so it runs after the layout pass that follows notifyDataSetChanged. It records a
      * play count, starts playback and marks the item active. getChildAt takes a child index,
      * which matches the list position because callers reset the list to the top first.
      */
     public void activeFirstVideo(final int position){
        if(position < mList.size() && position >= 0) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    View view = mListView.getChildAt(position);
                    BaseVideoItem item = mList.get(position);
                    ReaderActivity.getDB().saveShortViedoPlayCount(item.getPage_id());
                    item.playAtOnce();
                    mListItemVisibilityCalculator.listViewItemClickChangeActive(mItemsPositionGetter, position, view);
                }
            });
        }
    }
    public void stop(){
        // Releases the shared player; the items stay in mList.
        mVideoPlayerManager.resetMediaPlayer();

    }

    public void resume() {
    }

    /**
     * Destroys the speech recognizer, quits every item, then stops banner loading through
     * onDestroy.
     */
    public void quite(){
        SpeechRecognizer.with(readerActivity).destroy();
        for (BaseVideoItem item :
                mList) {
            item.quit();
        }
        onDestroy();
    }
    public DifWords getCurWordsListState(){
        return curZmDifWords;
    }
    public void startFlick() {
        startFlick(flickImage);
    }
    public void stopFlick() {
        stopFlick(flickImage);
    }
    public void hideFlick() {
        flickImage.setVisibility(View.GONE);
    }
    public void showFlick() {
        flickImage.setVisibility(View.VISIBLE);
    }
    /**
     * Fades between full and 20% opacity, 600 ms each way, repeating (count -1) until stopFlick
     * clears it.
     */
    public void startFlick(View imageView) {
        if (imageView == null)
            return;
        imageView.setVisibility(View.VISIBLE);
        Animation mAnimation = new AlphaAnimation(1, 0.2f);
        mAnimation.setDuration(600);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(-1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(mAnimation);
    }

    public void stopFlick(View imageView) {

        if(imageView == null) return ;
        // Hides the view before clearing its animation.
        hideFlick();
        imageView.clearAnimation();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any state other than GONE, INVISIBLE included, turns the status and navigation bars
        // black.
        if(visibility != GONE) {
            try {
                readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                readerActivity.getWindow().setStatusBarColor(Color.BLACK);
                readerActivity.getWindow().setNavigationBarColor(Color.BLACK);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSpeechRecognizerFromFlickImage(boolean flag) {
        this.speechRecognizerFromFlickImage = flag;
    }
    /**
     * Tapping the indicator records that recognition came from it, so the indicator stays after
     * recognition ends.
     */
    View.OnClickListener onFlickImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            speechRecognizerFromFlickImage = true;
            startSpeechRecognizer();
        }
    };
    /**
     * One listener instance is reused for every recognition, so its position carries over until
     * getText or end resets it.
     */
    MyRecognitionListener recognitionListener = new MyRecognitionListener();
    public void startSpeechRecognizer() {
        SpeechRecognizer
                .with(readerActivity)
                .setSpeechRecognizerListener(recognitionListener)
                .start();
    }

    public void stopSpeechRecognizer() {
        SpeechRecognizer.with(readerActivity).stop();
    }

    public void setRecognitionListenerPosition( int position) {
        recognitionListener.setPostion(position);
    }
    public int getRecognitionListenerPosition() {
        return recognitionListener.getPostion();
    }

    /**
     * Bridges recognizer events to the view: start flags dubbing and flickers the indicator, text
     * starts scoring, end stops the flicker and clears the flag. Position -1 means the sentence
     * selected when the text arrives.
     */
    private class MyRecognitionListener implements SpeechRecognizerListener {
        int position = -1;

        public void setPostion(int position) {
            this.position = position;
        }
        public int getPostion() {
            return position;
        }
        @Override
        public void start() {
            startFlick();
            is_dubbing = true;
        }



        @Override
        public void getText(String serverSentence) {
            // The target is fixed now and then reset, so the next recognition falls back to the
            // selection again.
            if(position == -1) position = mSimpleAdapter.getSelectItem();
            new VoiceToTxtDataTask(position, serverSentence).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            position = -1;
        }

        @Override
        public void end() {
            stopFlick();
            if(!speechRecognizerFromFlickImage) hideFlick();
            is_dubbing = false;
            position = -1;
        }

    }
    public boolean getCurDubbingState(){
        return is_dubbing;
    }




    /**
     * Scores recognized text against subtitle row pos, saves the recording and updates the row.
     * doInBackground reads the row and config off the UI thread; onPostExecute writes the row,
     * warns below 60 and may upload.
     */
    private class VoiceToTxtDataTask extends AsyncTask<Void,Void,Boolean> {
        private String str;
        private int pos;
        private String show;
        private String voice_mark;
        private int score = 0;
        private File tempMp3;
        private int src_len = 0;
        VoiceToTxtDataTask(int pos, String str) {
            this.pos = pos;
            this.str = str;
        }


        @Override
        protected Boolean doInBackground(Void... voids) {
            if(TextUtils.isEmpty(str)) return false;
            int type = 0;
            int x_id = 0;
            int page_id = 0;
            String c_index = null;
            try {
                HashMap<String,Object> map = (HashMap<String, Object>) mSimpleAdapter.getItem(pos);
                String spaceword = String.valueOf(map.get("content")).trim();
                if (TextUtils.isEmpty(spaceword)) return false;
                src_len = spaceword .length();
                show = spaceword;
                // Scoring runs for users with vip above 0 or while the global counter stays below
                // 10000; otherwise message 88 goes to the handler, the score stays 0, and the
                // recording is still saved.
                if((ReaderActivity.mUser != null && ReaderActivity.mUser.vip > 0) || User.bubbing_score_count < 10000) {
                    User.bubbing_score_count++;
                    Pattern pattern = Pattern.compile("[a-zA-Z]{1,30}");
                    Matcher matcher = pattern.matcher(spaceword);
                    List<String> wordarray = new ArrayList();
                    List<String> wordarray_he = new ArrayList();
                    String word_str_he = "";
                    // Keeps each subtitle word in its original case for replacement and lowercased
                    // for comparison.
                    while (matcher.find()) {
                        String he_word = matcher.group().trim();
                        wordarray_he.add(he_word);
                        String word = he_word.toLowerCase(Locale.getDefault());
                        word_str_he += word + " ";
                        wordarray.add(word);
                    }
                    if(TextUtils.isEmpty(word_str_he)) word_str_he = spaceword;
                    String str_copy = str;
                    pattern = Pattern.compile("[a-zA-Z]{1,30}");
                    matcher = pattern.matcher(str_copy);
                    List<String> vwordarray = new ArrayList();
                    String vword_str = "";
                    while (matcher.find()) {
                        String word = matcher.group().trim().toLowerCase(Locale.getDefault());
                        vword_str += word + " ";
                        vwordarray.add(word);
                    }

                    int err_len = vwordarray.size();

                    int size = wordarray.size();
                    // a word counts as spoken if it appears at the same or a neighbouring position
                    for (int i = 0; i < size; i++) {
                        String word = wordarray.get(i);
                        String he_word = wordarray_he.get(i);
                        boolean hasWord = false;
                        if (i - 1 >= 0 && i - 1 < err_len && word.equals(vwordarray.get(i - 1)))
                            hasWord = true;
                        if (i >= 0 && i < err_len && word.equals(vwordarray.get(i))) hasWord = true;
                        if (i + 1 >= 0 && i + 1 < err_len && word.equals(vwordarray.get(i + 1)))
                            hasWord = true;
                        // Example "Hello world" against spoken "hello word": "hello" matches at
                        // index 0, "world" finds neither "hello", "word" nor an index 2, so only
                        // Hello becomes the placeholder <0>. Using placeholders first keeps a
                        // later replaceFirst from matching text inside an inserted font tag.
                        if (hasWord) {
                            spaceword = spaceword.replaceFirst(he_word, "<" + i + ">");
                        }
                    }
                    // Placeholders become green font tags; indices that were never inserted find
                    // nothing to replace and leave the text unchanged.
                    for (int j = 0; j < wordarray_he.size(); j++) {
                        String he_word = wordarray_he.get(j);
                        spaceword = spaceword.replaceFirst("<" + j + ">", "<font color=\"" + "#1e8905" + "\">" + he_word + "</font>");
                    }
                    show = spaceword;
                    word_str_he = word_str_he.trim();
                    vword_str = vword_str.trim();
                    int he_len = word_str_he.length();
                    int distance_len = Util.compareStringDistance(vword_str, word_str_he);

                    // Example: the joined lowercase text "hello world" is 11 characters; a
                    // distance of 1 gives 10 * 100 / 11 = 90.
                    score = (he_len - distance_len) * 100 / he_len;
                } else {
                    Message message = handler.obtainMessage(88, "buy");
                    handler.sendMessage(message);
                }
                type = (int) map.get("type");
                x_id = (int) map.get("x_id");
                page_id = (int) map.get("page_id");
                c_index = String.valueOf(map.get("location"));
                // The mark joins type, x_id, page_id and location with dashes; it names the saved
                // file and the database record and is later stored on the row as voice_mark_3.
                voice_mark = type + "-" + x_id + "-" + page_id + "-" + c_index;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The recognizer's output file is converted to MP3 bytes; only a non-empty result
                // is saved, recorded in the database and, at 60 or above, counted as one more
                // dubbing.
                byte[] data = new Pcm2mp3().convertAudioFiles(SpeechRecognizer.speechOutfile);
                if (data != null && data.length > 0) {
                    tempMp3 = AsyncVoicePlayer.saveLocalDubbing(voice_mark, data);
                    ReaderActivity.getDB().saveDubbingVoice(type, x_id, page_id, c_index, show, voice_mark, score);
                    if (score >= 60) calAndShowLearnInfo(0, 0, 0, 0, 1, score);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean finished) {
            // pos is checked against the current rows because the list may have been cleared while
            // the task ran.
            if(finished && pos >= 0 && pos < curPageVoiceData.size()) {
                HashMap<String, Object> map = curPageVoiceData.get(pos);
                map.put("show", show);
                map.put("score", score);
                map.put("voice_mark_3", voice_mark);
                mSimpleAdapter.notifyDataSetChanged();
                if (score < 60) {
                    Util.toastMessage(readerActivity, "低于60分，不计成绩！");
                }

                // page_id here is the view's current page, not the local read from the row. Upload
                // needs a server page, a real uid that is not a test uid, a score of at least 60,
                // a sentence over 28 characters, a saved file and config publicDubbing 0 or 1.
                if (page_id > 0 && page_id < 1000000000 && !TextUtils.isEmpty(ReaderActivity.mUser.uid) && !"0".equals(ReaderActivity.mUser.uid) && !"null".equals(ReaderActivity.mUser.uid) && score >= 60 && src_len > 28 && !User.testUid.contains(ReaderActivity.mUser.uid) && tempMp3 != null) {
                    int sendChatSwitch = (int) ReaderActivity.getDB().getConfigValueByKey("publicDubbing");
                    if (sendChatSwitch == 1 || sendChatSwitch == 0) {
                        uploadChat(1, page_id, "", pos, tempMp3, score, show);
                    }
                }
            }
            try {
                // deleteOnExit only schedules deletion when the process ends, so the file is still
                // there for an upload in progress.
                if(tempMp3 != null) tempMp3.deleteOnExit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dubbing flag is cleared on every path, including an empty text or an invalid
            // position.
            is_dubbing = false;
        }

        @Override
        protected void onCancelled() {
            mSimpleAdapter.notifyDataSetChanged();
            is_dubbing =false;
        }
    }

    /**
     * @param senNum 句子编号
     * @param pageId page_id
     */
    private void uploadChat(int type, int pageId, String url, int senNum, File mp3File, int score, String sen) {
        // Sends the recording as a multipart POST together with sentence number, text and score;
        // either outcome schedules the file for deletion at exit.
        RequestParams params = new RequestParams();
        params.addBodyParameter("from", "d_video");
        params.addBodyParameter("type", String.valueOf(type));
        params.addBodyParameter("page_id", String.valueOf(pageId));
        params.addBodyParameter("url", url);
        params.addBodyParameter("sen_num", String.valueOf(senNum));
        params.addBodyParameter("sen", sen);
        params.addBodyParameter("score", String.valueOf(score));
        params.addBodyParameter("code", "YOUR_UPLOAD_CODE");
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("tuid", "0");
        params.addBodyParameter("file", mp3File);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/chat/upload", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (mp3File != null) mp3File.deleteOnExit();
                String result = responseInfo.result;
                String r = "";
                JSONObject jObject;

                try {
                    jObject = new JSONObject(result);
                    r = jObject.getString("r");
                    if (r.equals("success")) {
                        if (AutoCtlSetup.receiveChat == 1 && AutoCtlSetup.receiveChat == 1 && !TextUtils.isEmpty(ReaderActivity.mUser.uid) && !"0".equals(ReaderActivity.mUser.uid) && !"null".equals(ReaderActivity.mUser.uid)) {
                            long cur_time = (System.currentTimeMillis() / 1000);
                            // Only a score of 60 or more counts here, and only when more than 360
                            // seconds have passed since the last accepted notice.
                            if (score >= 60 && cur_time - lastUploadTime > 360 && ReaderActivity.mUser != null) {
                                String cid = jObject.getString("cid");
                                String mp3_url = jObject.getString("url");
                                Long timestamp = System.currentTimeMillis() / 1000;
                                // A pipe in the nickname or sentence is escaped as %A6 so the
                                // pipe-separated fields keep their count.
                                String nickname = ReaderActivity.mUser.nickname.replaceAll("\\|", "%A6");
                                String senStr = sen.replaceAll("\\|", "%A6");
                                String str = "20|" + ReaderActivity.FUID + "|" + ReaderActivity.mUser.uid + "|" + nickname + "|" + timestamp + "|" + cid + "|" + senStr + "|" + mp3_url;
                                lastUploadTime = cur_time;
                                User.send_bubbing_count++;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (mp3File != null) mp3File.deleteOnExit();
            }

        });
    }

    /**
     * Asks for login when the user has no nickname. On success the dig count of the toolbar row at
     * position is bumped locally without reloading the list.
     */
    private void digDubbing(String id, final int position) {
        if(TextUtils.isEmpty(ReaderActivity.mUser.nickname)) {
            readerActivity.loginDialog();
            return ;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("cid", id);
        params.addBodyParameter("uid", ReaderActivity.mUser.uid);
        params.addBodyParameter("code", "YOUR_DIG_CODE");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/chat/dig", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                JSONObject jObject;
                try {
                    jObject = new JSONObject(result);
                    String r = jObject.getString("r");
                    if (r.equals("success")) {
                        if(position >= 0) {
                            HashMap<String, Object> map = mUsersDatas.get(position);
                            int dig = Integer.valueOf(String.valueOf(map.get("dig")));
                            dig += 1;
                            map.put("dig",dig);
                            mToolAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }

        });
    }


    /**
     * Builds the unknown-word rows for subtitle row pos off the UI thread and shows them in
     * onPostExecute.
     */
    private class LoadDataTask extends AsyncTask<Void,Void,Boolean> {
        private int pos;
        List<HashMap<String, Object>> mapList ;
        List<Word> wordList ;
        int contentShortViewVisibility;

        private LoadDataTask(int pos) {
            this.pos = pos;
            mapList = new ArrayList<>();
            wordList = new ArrayList<>();
            // Visibility is read here on the UI thread, since doInBackground runs elsewhere.
            if(ContentShortView.this != null) contentShortViewVisibility = ContentShortView.this.getVisibility();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (pos >= 0 && pos < curPageVoiceData.size()){
                if(ContentShortView.this != null && contentShortViewVisibility == VISIBLE) {
                    try {
                        Object word_str = curPageVoiceData.get(pos).get("content");
                        Object word_str_he = curPageVoiceData.get(pos).get("ci_hui");
                        List<Word> wordList_temp = new ArrayList<>();
                        List<Word> wordList_content = Util.filterWords(word_str);
                        List<Word> wordList_he = Util.getWords(word_str_he);
                        List<String> title_array = new ArrayList<>();
                        for (Word word : wordList_content) {
                            title_array.add(word.title);
                        }

                        // Example: vocabulary A, B and content B, C: content's B goes into the
                        // temp list and is removed, giving A, B (vocabulary form), C. Vocabulary
                        // words come first and duplicates keep their vocabulary entry.
                        for (Word word : wordList_he) {
                            if (title_array.contains(word.title)) {
                                int index = title_array.indexOf(word.title);
                                Word word_temp = wordList_content.get(index);
                                wordList_temp.add(word_temp);
                            }
                        }
                        wordList_content.removeAll(wordList_temp);
                        wordList_he.addAll(wordList_content);
                        // Remembered words are skipped. A word without content is queued for
                        // explanation unless asked within 50 seconds: asked at second 1000, a
                        // request at 1030 is skipped and one at 1051 is queued.
                        for (Word word : wordList_he) {
                            Boolean isRemember = ReaderActivity.getDB().isRememberWord(word);
                            if (!isRemember) {
                                HashMap<String,Object> data = new HashMap<>();
                                data.put("title",word.title);
                                data.put("show",word.show);
                                data.put("hasGetMoreExplain",0);
                                Util.updateMapFromWord(data, word);
                                mapList.add(data);
                                if(TextUtils.isEmpty(word.content)) {
                                    Long cur_time = System.currentTimeMillis() / 1000L;
                                    if(explain_query_list.containsKey(word.title)) {
                                        Long v = explain_query_list.get(word.title);
                                        if(cur_time - v > 50) {
                                            wordList.add(word);
                                            explain_query_list.put(word.title,cur_time);
                                        }
                                    } else {
                                        wordList.add(word);
                                        explain_query_list.put(word.title,cur_time);
                                    }
                                }
                            }
                            // The word's origin form gets its own row, checked separately, even
                            // when the surface form is remembered.
                            if (!TextUtils.isEmpty(word.origin)) {
                                Word word1 = new Word();
                                word1.title = word.origin;
                                word1.show = word.origin;
                                Boolean isRemember1 = ReaderActivity.getDB().isRememberWord(word1);
                                if (!isRemember1) {
                                    HashMap<String,Object> data1 = new HashMap<>();
                                    data1.put("title",word1.title);
                                    data1.put("show",word1.show);
                                    data1.put("hasGetMoreExplain",0);
                                    Util.updateMapFromWord(data1, word1);
                                    mapList.add(data1);
                                    if(TextUtils.isEmpty(word1.content)) {
                                        Long cur_time = System.currentTimeMillis() / 1000L;
                                        if(explain_query_list.containsKey(word1.title)) {
                                            Long v = explain_query_list.get(word1.title);
                                            if(cur_time - v > 50) {
                                                wordList.add(word1);
                                                explain_query_list.put(word1.title,cur_time);
                                            }
                                        } else {
                                            wordList.add(word1);
                                            explain_query_list.put(word1.title,cur_time);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // true whenever pos is in range, even if the view was hidden or building failed.
                return true;
            }else {
                return false;

            }
        }

        @Override
        protected void onPostExecute(Boolean completed) {
            super.onPostExecute(completed);
            mLoadTask = null;
            if(ContentShortView.this != null && ContentShortView.this.getVisibility() == VISIBLE) {
                // Rows are replaced only when the new list is non-empty; the word-list state is
                // updated either way.
                if (!mapList.isEmpty()) {
                    wordsList.clear();
                    wordsList.addAll(mapList);
                    mWordsSimpleAdapter.notifyDataSetChanged();
                    mWordsListView.setVisibility(VISIBLE);
                }
                curZmDifWords.pos = pos;
                curZmDifWords.count = mapList.size();
                // Explanations load only while paused, in subtitle-tap mode or with auto-pause on.
                if (!wordList.isEmpty() && (isPause || User.voice_play_type == 1 || AutoCtlSetup.autoPause == 1)) loadWordsExplain(pos, wordList);
            }
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            mLoadTask = null;
        }
    }

    /**
     * Latest word-list task; cleared when it finishes or is cancelled, and replaced whenever a new
     * one starts.
     */
    LoadDataTask mLoadTask;
    /**
     * Word-row adapter whose selected row expands to show its explanation.
     */
    private class WordsSimpleAdapter extends SimpleAdapter{
        private int mSelectedItemPosition = -1;

        private LayoutInflater mInflater;
        private int mResource;

        private WordsSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                   String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public void setViewText(TextView v, String text) {
            // "\r\n" is replaced before the single characters so a CRLF pair becomes one break,
            // not two; the text is then rendered as HTML.
            text = text.replace("\r\n","<br />");
            text = text.replace("\n\r","<br />");
            text = text.replace("\n","<br />");
            text = text.replace("\r","<br />");
            v.setText(Html.fromHtml(text));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout view;
            if (convertView == null) {
                view = (LinearLayout) mInflater.inflate(mResource, null);
            } else {
                view = (LinearLayout) convertView;
            }

            TextView single_line = (TextView) view.findViewById(R.id.single_line);
            TextView content = (TextView) view.findViewById(R.id.content);

            // The selected row hides its one-line summary and shows the full content when that is
            // non-empty; other rows show only the summary.
            if(mSelectedItemPosition == position) {
                if(!TextUtils.isEmpty(String.valueOf(wordsList.get(position).get("content")))) {
                    content.setVisibility(VISIBLE);
                }
                single_line.setVisibility(GONE);
            }else {
                content.setVisibility(GONE);
                single_line.setVisibility(VISIBLE);
            }

            return super.getView(position, view, parent);
        }

        public int getSelectItem(){
            return mSelectedItemPosition;
        }
        public void setSelectItem(Integer position){
            mSelectedItemPosition = position;
        }
        public void setUnSelectItem(){
            mSelectedItemPosition = -1;
        }



    }
    /**
     * Subtitle-row adapter. The selected row shows the row count and, when showZh is set, its
     * translation, which can be delayed.
     */
    public class SentenceSimpleAdapter extends SimpleAdapter{
        private int mSelectedItemPosition = -1;

        private LayoutInflater mInflater;
        private int mResource;

        private SentenceSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                      String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = resource;
        }

        @Override
        public void setViewText(TextView v, String text) {
            text = text.replace("\r\n","<br />");
            text = text.replace("\n\r","<br />");
            text = text.replace("\n","<br />");
            text = text.replace("\r","<br />");
            v.setText(Html.fromHtml(text));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout view;
            if (convertView == null) {
                view = (LinearLayout) mInflater.inflate(mResource, null);
            } else {
                view = (LinearLayout) convertView;
            }

            View textView_page_line = (View) view.findViewById(R.id.textView_page_line);
            TextView textView_total_page = (TextView) view.findViewById(R.id.textView_total_page);
            TextView textView_subject = (TextView) view.findViewById(R.id.textView_subject);

            textView_total_page.setText(String.valueOf(getCount()));
            textView_subject.setVisibility(GONE);
            if(mSelectedItemPosition == position) {
                if (ContentShortView.this.showZh) {
                    // With delayed explanations on and a positive interval, the translation
                    // appears after the interval only when auto-pause is on and either auto-replay
                    // is off or the replay count has reached its frequency; 1.5 seconds gives 1500
                    // ms. If the row is no longer selected by then it stays hidden.
                    if (AutoCtlSetup.showExplainDelay == 1 && AutoCtlSetup.showExplainDelayInterval > 0) {
                        if(AutoCtlSetup.autoPause == 1 && (AutoCtlSetup.autoReplay == 1 && BaseVideoItem.replayCount >= AutoCtlSetup.autoReplayTimesFrequency || AutoCtlSetup.autoReplay == 0)) {
                            CountDownTimer showZhCountDown = new CountDownTimer((long) (1000 * AutoCtlSetup.showExplainDelayInterval), 200) {
                                @Override
                                public void onTick(long time) {

                                }

                                @Override
                                public void onFinish() {
                                    if (mSelectedItemPosition == position) textView_subject.setVisibility(VISIBLE);
                                }
                            };
                            showZhCountDown.start();
                        }
                    }else textView_subject.setVisibility(VISIBLE);
                }
                textView_total_page.setVisibility(VISIBLE);
                textView_page_line.setVisibility(VISIBLE);
            }
            else {
                textView_total_page.setVisibility(GONE);
                textView_page_line.setVisibility(GONE);
            }
            TextView scoreView = (TextView)view.findViewById(R.id.textView_score);
            HashMap<String,Object> item = (HashMap<String, Object>) getItem(position);
            // score must be an Integer; the score view shows only for rows scored above 0.
            int score = (int) item.get("score");
            scoreView.setVisibility(GONE);
            if(score >0) scoreView.setVisibility(VISIBLE);

            return super.getView(position, view, parent);
        }
        public int getSelectItem(){
            return mSelectedItemPosition;
        }
        public void setSelectItem(Integer position){
            mSelectedItemPosition = position;
        }
        public void setUnSelectItem(){
            mSelectedItemPosition = -1;
        }



    }

    /**
     * Toolbar adapter: position 0 is the play button, 1 the speak button and later positions other
     * users' dubbings, each with its own layout and holder.
     */
    public class ToolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int PLAY_STYLE = 0;
        private final int SPEAK_STYLE = 1;
        private final int USER_STYLE = 2;

        private LayoutInflater mInflater;
        private List<HashMap<String, Object>> mDatas;
        private int mSelectedItemPosition = -1;

        public ToolAdapter(Context context, List<HashMap<String, Object>> datas) {
            mInflater = LayoutInflater.from(context);
            this.mDatas = datas;
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == PLAY_STYLE) {
                View view = mInflater.inflate(R.layout.item_tool_play_light, parent, false);
                ViewHolder_Button_Play holder = new ViewHolder_Button_Play(view);
                holder.setView(view);
                return holder;
            } else if (viewType == SPEAK_STYLE) {
                View view = mInflater.inflate(R.layout.item_tool_speak_light, parent, false);
                ViewHolder_Button_Speak holder = new ViewHolder_Button_Speak(view);
                holder.setView(view);
                return holder;
            } else{
                View view = mInflater.inflate(R.layout.item_users_video_tool, parent, false);
                ViewHolder_Button_User holder = new ViewHolder_Button_User(view);
                holder.setView(view);
                return holder;
            }
        }





        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HashMap<String, Object> map = mDatas.get(position);
            if (holder instanceof ViewHolder_Button_Play) {
                ((ViewHolder_Button_Play) holder).setData(position);
            }else if(holder instanceof ViewHolder_Button_Speak){
                ((ViewHolder_Button_Speak) holder).setData(position);
            }else {
                ((ViewHolder_Button_User) holder).setData(position);
            }
        }





        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return PLAY_STYLE;
            }else if(position == 1){
                return SPEAK_STYLE;
            }else {
                return USER_STYLE;
            }
        }
        public int getSelectedItem(){
            return mSelectedItemPosition;
        }
        public void setSelectedItem(Integer position){
            mSelectedItemPosition = position;
        }
        public void setUnSelectedItem(){
            mSelectedItemPosition = -1;
        }

        /**
         * Plays the local recording of the selected subtitle, found through its voice_mark_3.
         */
        public class ViewHolder_Button_Play extends RecyclerView.ViewHolder {
            ImageButton _play;
            public ViewHolder_Button_Play(View itemView) {
                super(itemView);
            }
            public void setView(View item){
                _play = (ImageButton) item.findViewById(R.id.play);
                _play.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (is_dubbing) {
                            Util.toastMessage(readerActivity, "当前配音未完成。");
                            return ;
                        }
                        if(!isPause){
                            Util.toastMessage(readerActivity,"请先暂停视频播放。");
                            return ;
                        }

                        int postion = mSimpleAdapter.getSelectItem();
                        if (postion >= 0 ) {
                            mZmListView.smoothScrollToPosition(postion);
                            if(curPageVoiceData.size() > postion) {
                                // voice_mark_3 is set only after a sentence was scored. A missing
                                // one is treated as empty.
                                Object voice_mark_3 = curPageVoiceData.get(postion).get("voice_mark_3");
                                String mp3_url = voice_mark_3 == null ? "" : String.valueOf(voice_mark_3);
                                if (!TextUtils.isEmpty(mp3_url)) AsyncVoicePlayer.with(readerActivity)
                                        .playLocalDubbing(mp3_url, null);
                                else Util.toastMessage(readerActivity,"没有配音数据");
                            }
                        } else {
                            readerActivity.alertDialog("请点选一条字幕。");
                        }
                    }
                });
            }
            public void setData(int position){

            }
        }

        /**
         * Starts recording a dubbing for the selected subtitle after the permission, dubbing and
         * pause checks.
         */
        public class ViewHolder_Button_Speak extends RecyclerView.ViewHolder {
            ImageButton _speak;
            public ViewHolder_Button_Speak(View itemView) {
                super(itemView);
            }
            public void setView(View item){
                _speak = (ImageButton) item.findViewById(R.id.speak);
                _speak.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without the record permission it asks through a confirm dialog and
                        // returns, so nothing is recorded on this tap.
                        if (!XXPermissions.isGranted(readerActivity, Manifest.permission.RECORD_AUDIO)) {
                            readerActivity.okOrCancelAlert("您点击了“配音”按钮，此功能需要录音权限，如需继续使用此功能请点击“继续”开始授权。",
                                    new ReaderActivity.DialogCallback() {
                                        @Override
                                        public void ok() {
                                            XXPermissions.with(readerActivity)
                                                    .permission(Manifest.permission.RECORD_AUDIO)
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
                        if (is_dubbing) {
                            Util.toastMessage(readerActivity, "当前配音未完成。");
                            return ;
                        }
                        if(!isPause){
                            Util.toastMessage(readerActivity,"请先暂停视频播放。");
                            return ;
                        }

                        int postion = mSimpleAdapter.getSelectItem();
                        if (postion >= 0 ) {
                            showFlick();
                            mZmListView.smoothScrollToPosition(postion);
                            speechRecognizerFromFlickImage = true;
                            startSpeechRecognizer();
                        } else {
                            readerActivity.alertDialog("请点选一条字幕。");
                        }
                    }
                });
            }
            public void setData(int position){

            }
        }
        /**
         * Shows a dubbing user's avatar, score and dig count; the dig controls appear only on the
         * selected row.
         */
        public class ViewHolder_Button_User extends RecyclerView.ViewHolder {
            CircleImageView mUserImg;
            TextView mDigCountTxt;
            TextView mScoreTxt;
            ImageButton mDigImageButton;

            public ViewHolder_Button_User(View itemView) {
                super(itemView);
            }
            public void setView(View item){
                mUserImg = (CircleImageView)item.findViewById(R.id.item_user_image);
                mDigCountTxt = (TextView) item.findViewById(R.id.item_dig_count);
                mScoreTxt = (TextView)item.findViewById(R.id.item_score);
                mDigImageButton =(ImageButton) item.findViewById(R.id.item_dig_imageButton);
            }
            public void setData(int position){
                HashMap<String,Object> map = mDatas.get(position);
                // A user already returned by the loader has its avatar loaded at once; the
                // callback loads it when the user arrives later.
                final User user = asyncUserLoader.getUser(String.valueOf(map.get("uid")), new AsyncUserLoader.UserCallback() {
                    @Override
                    public void userLoaded(User user, String uid) {
                        String url = Util.checkUrl(user.iconUrl);
                        Picasso.get().load(url).tag(url).placeholder(R.drawable.user_default_logo).error(
                                R.drawable.user_default_logo).fit().centerCrop().into(mUserImg);
                    }
                });
                if(user != null) {
                    String url = Util.checkUrl(user.iconUrl);
                    Picasso.get().load(url).tag(url).placeholder(R.drawable.user_default_logo).error(
                            R.drawable.user_default_logo).fit().centerCrop().into(mUserImg);
                }
                mDigCountTxt.setText(String.valueOf(map.get("dig")));
                mScoreTxt.setText(String.valueOf(map.get("score")));
                mDigCountTxt.setVisibility(View.GONE);
                mDigImageButton.setVisibility(View.GONE);
                if(mSelectedItemPosition == position) {
                    mDigCountTxt.setVisibility(View.VISIBLE);
                    mDigImageButton.setVisibility(View.VISIBLE);
                }
                // Listeners are reattached on each bind, so they always carry the position bound
                // last.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onUsersListItemClickListener.onItemClick(v,position);
                    }
                });
                mDigImageButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String,Object> map = mUsersDatas.get(position);
                        String id = String.valueOf(map.get("id"));
                        digDubbing(id, position);

                    }
                });
            }

        }

    }
    /**
     * Callback for toolbar user rows, giving the tapped view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view,int position);
    }

    /**
     * Receives the words returned by an explanation request.
     */
    public interface OnWordsExplainLoadCompleted {
        void dataLoadCompleted(List<Word> wordList);
    }


    /**
     * Tapping a video makes it the active item and then acts on the first active item inside the
     * visible window. It toggles playback unless auto-pause has finished, and after that, when a
     * subtitle is selected and the video is paused, it requests explanations for word rows that
     * still lack content.
     */
    private AdapterView.OnItemClickListener onVideoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            mListItemVisibilityCalculator
                    .listViewItemClickChangeActive(mItemsPositionGetter,
                            position,
                            v);
            for (int i = mFirstVisibleItem;
                 i < mFirstVisibleItem + mVisibleItemCount;
                 i++) {
                final BaseVideoItem videoItem = mList.get(i);

                if (!videoItem.isActive()) {
                    continue;
                }
                // When autoPauseFinish is true playback is not toggled; at tutorial step 6 it
                // shows the next hint and moves to step 7.
                if (videoItem.autoPauseFinish()) {
                    if (howToUseStep == 6 && newActiveView != null) {
                        final TextView tv = (TextView) findViewById(R.id.alert_top);
                        tv.setText("正在进行自动暂停模式...\n同时我们也可以手动暂停\n\n请在播放时点击视频继续");
                        tv.setVisibility(View.VISIBLE);
                        tv.measure(0, 0);
                        float x = mListView.getWidth() * 0.5f - tv.getMeasuredWidth() * 0.5f;
                        float y = mListView.getY() - 5 - tv.getMeasuredHeight();
                        tv.animate().x(x);
                        tv.animate().y(y);
                        howToUseStep = 7;
                    }
                } else {
                    videoItem.pauseOrStart();
                }
                break;
            }

            int pos = mSimpleAdapter.getSelectItem();
            if (pos >= 0 && isPause) {
                List<Word> wordArray = new ArrayList<>();
                for (HashMap<String,Object> item :
                        wordsList) {
                    String cn = String.valueOf(item.get("content"));
                    if (TextUtils.isEmpty(cn)) {
                        Word word = new Word();
                        word.title = String.valueOf(item.get("title"));
                        word.show = String.valueOf(item.get("show"));
                        word.ext1 = String.valueOf(item.get("ext1"));
                        word.content = cn;
                        wordArray.add(word);
                    }
                }
                if(!wordArray.isEmpty()) loadWordsExplain(pos,wordArray);
            }
        }
    };

    /**
     * Selecting a subtitle resets the translation, marks the row and seeks the video to its start,
     * switching playback into subtitle-tap mode; at tutorial step 11 it shows the final hint.
     */
    private AdapterView.OnItemClickListener onZmItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            if (is_dubbing) {
                Util.toastMessage(readerActivity, "当前配音未完成。");
                return;
            }
            showZh = false;
            mSimpleAdapter.setSelectItem(position);
            mSimpleAdapter.notifyDataSetChanged();
            User.voice_play_type = 1;
            User.voice_type = 1;
            seekToPos(position);
            if (howToUseStep == 11 && newActiveView != null) {
                final TextView tv = (TextView) findViewById(R.id.alert_top);
                tv.setText("晨星学堂还有播放离线视频功能\n详情请查看首页帮助\n\n点击这里结束本教学");
                tv.setVisibility(View.VISIBLE);
                tv.measure(0, 0);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a tap at step 12 ends the tutorial, storing howToUse 1 so it does
                        // not return.
                        if (howToUseStep == 12) {
                            tv.setOnClickListener(null);
                            tv.setText("");
                            tv.setVisibility(View.GONE);
                            ReaderActivity.getDB().updateConfig("_key='howToUse'", "howToUse", 1L);
                            howToUse = 1;
                        }
                    }
                });
                float x = mListView.getWidth() * 0.5f - tv.getMeasuredWidth() * 0.5f;
                float y = mListView.getY() - 100;
                tv.animate().x(x);
                tv.animate().y(y);
                howToUseStep = 12;
            }
        }
    };

    /**
     * Tapping a word toggles its expansion and asks for a longer explanation only when it expands.
     * Each tap also records a lookup, sets its first-operation time and pronounces the word.
     */
    private AdapterView.OnItemClickListener onWordsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
            if (mWordsSimpleAdapter.getSelectItem() == position) {
                mWordsSimpleAdapter.setSelectItem(-1);
                mWordsSimpleAdapter.notifyDataSetChanged();
            } else {
                mWordsSimpleAdapter.setSelectItem(position);
                mWordsSimpleAdapter.notifyDataSetChanged();
                loadWordMoreExplain(position);
            }
            if (position >= 0 && position < wordsList.size()) {
                String title = String.valueOf(wordsList.get(position).get("title"));
                ReaderActivity.getDB().updateScore(-3, title, null, null, null);
                ReaderActivity.getDB().setFirstOptime(title);
                AsyncVoicePlayer.with(readerActivity).playTerm(title, null);
            }
        }
    };

    public void updatePage_id(int page_id) {
        this.page_id = page_id;
    }

    /**
     * Called when an item becomes active; the curVideoItem delegates and the hints read these two
     * fields.
     */
    public void updateNewActiveView(View view, int pos) {
        this.newActiveView = view;
        this.newActiveViewPosition = pos;
    }

    /**
     * Called when playback reaches subtitle row pos. It selects the row, rebuilds its word list
     * and highlights its terms once, unless subtitles are hidden, and drives tutorial steps 0 to 1
     * and 10 to 11.
     */
    public void setZmListViewSelectedItem(final int pos) {
        mSimpleAdapter.setSelectItem(pos);
        mSimpleAdapter.notifyDataSetChanged();
        if (!closeZm) {
            mLoadTask = new LoadDataTask(pos);
            mLoadTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
        if (!closeZm && !gotHighLightFenji.contains(pos) && pos >= 0 && pos < curPageVoiceData.size()) {
            String content = curPageVoiceData.get(pos).get("content").toString();
            new HighLightFenjiDataTask(readerActivity, content, new DoneCallback() {
                @Override
                public void ok(String result) {
                    // A result starting with "OK/" only refreshes the list. Any other result is
                    // used as a regex group and matching whole words, ignoring case, are wrapped
                    // in orange: "take|make" turns "Take it" into tagged "Take".
                    if (result.startsWith("OK/")) {
                        mSimpleAdapter.notifyDataSetChanged();
                    } else {
                        String show = curPageVoiceData.get(pos).get("show").toString()
                                .replaceAll("(?i)\\b(" + result + ")\\b", "<font color=\"#d67401\">$1</font>");
                        curPageVoiceData.get(pos).put("show", show);
                    }
                }

                @Override
                public void cancel() {
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The row is marked when the task starts, not when it ends, so reselecting it does not
            // start a second task.
            gotHighLightFenji.add(pos);
        }
        if (howToUse == 0) {
            if (filterCount > 1 && howToUseStep == 0 && newActiveView != null) {
                final TextView tv = (TextView) findViewById(R.id.alert_top);
                tv.setText("欢迎使用晨星学堂\n下面进行视频播放功能教学\n\n请点击这里开始");
                tv.setVisibility(View.VISIBLE);
                tv.measure(0, 0);
                final int top = (int) mListView.getY();
                int height = mListView.getHeight();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                tv.setLayoutParams(params);
                // The first hint sits 20 px above the video list; tapping it at step 1 moves it 50
                // px below the list's top and advances to step 2.
                tv.setY(top - 20 - tv.getMeasuredHeight());
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (howToUseStep == 1) {
                            tv.setOnClickListener(null);
                            tv.setText("请点击视频停止播放");
                            tv.measure(0, 0);
                            tv.animate().y(top + 50).setDuration(500);
                            howToUseStep = 2;
                        }
                    }
                });
                howToUseStep = 1;
            }
            if (howToUseStep == 10 && newActiveView != null) {
                final TextView tv = (TextView) findViewById(R.id.alert_top);
                tv.setText("点击字幕条目\n可以跳转到该条字幕播放\n\n请点击一条字幕");
                tv.setVisibility(View.VISIBLE);
                tv.measure(0, 0);
                float x = mListView.getWidth() * 0.5f - tv.getMeasuredWidth() * 0.5f;
                float y = mListView.getY() + mListView.getHeight() - 100;
                tv.animate().x(x);
                tv.animate().y(y);
                howToUseStep = 11;
            }
        }
    }

    private int newActiveViewPosition = 0;
    private View newActiveView;

    public void onDestroy() {
        try {
            adBanner.stopLoadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets every visible child except the given view to its idle look according to item type. A
     * child's list position is the first visible position plus its child index.
     */
    public void hideUnActiveView(View view) {
        int firstVisiblePosition = mItemsPositionGetter.getFirstVisiblePosition();
        for (int i = 0; i < mItemsPositionGetter.getChildCount(); ++i) {
            View childView = mItemsPositionGetter.getChildAt(i);
            if (view == childView) {
                continue;
            }
            int position = firstVisiblePosition + i;
            if (i < 0 || position >= mList.size()) {
                continue;
            }
            int type = mList.get(position).getType();
            VideoViewHolder holder = (VideoViewHolder) childView.getTag();
            if(type == 1) {
                holder.mCover.setVisibility(View.VISIBLE);
                holder.mPlayerControl.setVisibility(View.VISIBLE);
                holder.mPlayerImgBt.setVisibility(View.VISIBLE);
                holder.mPlayerMeImgBt.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mInfoView.setVisibility(View.VISIBLE);
                holder.mTitle.setVisibility(View.VISIBLE);
                holder.mPlayTypeBt.setVisibility(View.GONE);
                holder.mBtView.setVisibility(View.GONE);
                holder.mErrorTv.setVisibility(View.GONE);

            } else if(type == 8) {
                holder.mCover.setVisibility(View.VISIBLE);
                holder.mPlayerControl.setVisibility(View.VISIBLE);
                holder.mPlayerImgBt.setVisibility(View.GONE);
                holder.mPlayerMeImgBt.setVisibility(View.GONE);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mInfoView.setVisibility(View.VISIBLE);
                holder.mTitle.setVisibility(View.VISIBLE);
                holder.mPlayTypeBt.setVisibility(View.GONE);
                holder.mBtView.setVisibility(View.GONE);
                holder.mErrorTv.setVisibility(View.VISIBLE);
                holder.mErrorTv.setText("广告");

            } else if(type == 9) {
                holder.advContainer.setVisibility(View.VISIBLE);
                holder.mPlayer.setVisibility(View.GONE);
                holder.mCover.setVisibility(View.GONE);
                holder.mPlayerControl.setVisibility(View.GONE);
                holder.mPlayerImgBt.setVisibility(View.GONE);
                holder.mPlayerMeImgBt.setVisibility(View.GONE);
                holder.mProgressBar.setVisibility(View.GONE);
                holder.mInfoView.setVisibility(View.GONE);
                holder.mTitle.setVisibility(View.GONE);
                holder.mPlayTypeBt.setVisibility(View.GONE);
                holder.mBtView.setVisibility(View.GONE);
                holder.mErrorTv.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Holds the view through a weak reference, so queued messages do not keep a discarded view
     * alive.
     */
    static class MyHandler extends Handler {
        private int buy_alert_count = 0;
        WeakReference<ContentShortView> mThis;

        MyHandler(ContentShortView view) {
            mThis = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ContentShortView view = mThis.get();
            // Appends the posted word rows and, once more than two are shown and the filter hint
            // state is 0, shows the swipe hint and moves the state to 2.
            if (msg.what == 10) {
                List<HashMap<String, Object>> data = (List<HashMap<String, Object>>) msg.obj;
                view.wordsList.addAll(data);
                view.mWordsSimpleAdapter.notifyDataSetChanged();
                if (view.wordsList.size() > 2 && view.showAlertFilter == 0) {
                    TextView tv = (TextView) view.findViewById(R.id.alert_top);
                    tv.setText("如何只显示生词？\n按住认识的单词，向右拖出去\n\n请试着操作一次");
                    tv.setVisibility(View.VISIBLE);
                    tv.setY(view.getVideoView_y() - 120f);
                    view.showAlertFilter = 2;
                }
            } else if (msg.what == 88) {
                // Only the first such message switches the indicator to its cancelled icon; later
                // ones just count.
                if (buy_alert_count == 0) {
                    view.flickImage.setImageResource(R.drawable.flick_cancel);
                }
                buy_alert_count++;
            } else if (msg.what == 110 && view.newActiveView != null) {
                VideoViewHolder holder = (VideoViewHolder) view.newActiveView.getTag();
                holder.mLearnInfo_line_1.setText(String.valueOf(view.userLearnInfoMap.get("line_1")));
                holder.mLearnInfo_line_2.setText(String.valueOf(view.userLearnInfoMap.get("line_2")));
                holder.mLearnInfo_line_3.setText(String.valueOf(view.userLearnInfoMap.get("line_3")));
                holder.mLearnInfoView.setVisibility(View.VISIBLE);
                if (holder.mInfoView.getVisibility() == View.VISIBLE) {
                    int show_items = (Integer) msg.obj;
                    if (show_items == 1) {
                        view.userLearnInfoAnimator(holder.mLearnInfo_line_1);
                    } else if (show_items == 2) {
                        view.userLearnInfoAnimator(holder.mLearnInfo_line_2);
                    } else {
                        view.userLearnInfoAnimator(holder.mLearnInfo_line_3);
                    }
                }
            }
        }
    }
}
