/*
 * Runs a three-tab screen for AI reading, writing practice and hand-picked words inside a
 * FrameLayout. Each tab button shows one of three containers and creates its list or detail panel
 * on first use, restoring the last opened item from the database. The reading and writing button
 * captions also hold navigation state: while a detail panel is open they read as a back link, and
 * tapping the active tab again returns to its list. Selected text goes to explain(), whose
 * background task builds word rows, merges them into wordsList for a swipe-dismissable list, and
 * asks the activity for missing explanations that come back through MyHandler. The view also
 * drives the banner ad from its visibility and VIP state, forwards playback and TTS events to the
 * reading detail panel, and opens a VIP purchase dialog from a server fee response.
 */
package com.galvifen.content;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galvifen.ad.BannerAd;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.pannel.PannelAiReadingDetail;
import com.galvifen.pannel.PannelAiReadingList;
import com.galvifen.pannel.PannelAiWordsByhand;
import com.galvifen.pannel.PannelAiWritingDetail;
import com.galvifen.pannel.PannelAiWritingList;
import com.galvifen.reader.AlertAiReadingPlaySetup;
import com.galvifen.reader.AlertAiWordFile;
import com.galvifen.reader.AlertBuyAiVip;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.NextOp;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.galvifen.reader.VocabularySetup;
import com.galvifen.reader.Word;
import com.galvifen.reward.GoldCoins;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ContentAIView extends FrameLayout {
	/**
	 * Passed as the first argument of getAiLastReadLog, with 1 for reading or 2 for writing. The
	 * local variable called type inside setContent is a separate value read from the x_id key.
	 */
	private int type=30;
	private String title="读&写";

	public ReaderActivity readerActivity;
	private View view0;
	private PannelAiReadingList pannelAiReadingList;
	private PannelAiReadingDetail pannelAiReadingDetail;
	private PannelAiWritingList pannelAiWritingList;
	private PannelAiWritingDetail pannelAiWritingDetail;
	private FrameLayout readingViewContainer;
	private FrameLayout writingViewContainer;
	private FrameLayout wordsByhandViewContainer;
	ViewGroup bannerContainer;
	private FrameLayout float_frameLayout;
	private ProgressBar progressBar;
	private Button bt_reading;
	private Button bt_writing;
	private Button bt_words_byhand;
    private PannelAiWordsByhand pannelAiWordsByhand;
	/**
	 * These four captions act as state as well as labels. The click handlers compare a button's
	 * current text with readingDetailName or writingDetailName to learn whether a detail panel is
	 * showing, so each detail name must stay different from its list name.
	 */
	final private String readingListName="阅读文章";
	final private String readingDetailName="<阅读列表";
	final private String writingListName="中翻英练习";
	final private String writingDetailName="<句子列表";
	/**
	 * Reading tab handler. It always shows the reading container, hides the other two containers
	 * and the header tools, and highlights this button. What it shows next depends on which
	 * reading panels exist and whether the reading tab was already active.
	 */
	OnClickListener bt_readingOnTouchListener=new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Read before the reading container is made visible, so it tells whether this tap is a
			// second tap on an already active reading tab.
			int vis_reading=readingViewContainer.getVisibility();
			view_reading_tool.setVisibility(View.GONE);
			bt_word_file.setVisibility(GONE);
			readingViewContainer.setVisibility(VISIBLE);
			writingViewContainer.setVisibility(GONE);
			wordsByhandViewContainer.setVisibility(GONE);
			bt_reading.setTextSize(18);
			bt_writing.setTextSize(14);
			bt_words_byhand.setTextSize(14);
			bt_reading.setTextColor(Color.rgb(55, 181, 191));
			bt_writing.setTextColor(Color.BLACK);
			bt_words_byhand.setTextColor(Color.BLACK);

			// First visit, with neither panel built. It restores the last logged reading, or falls
			// back to the latest reading when no log row exists. If both lookups are empty it
			// shows the list, otherwise it opens the detail with the reading toolbar.
			if(pannelAiReadingList==null && pannelAiReadingDetail==null){
                HashMap<String,Object> rs=ReaderActivity.getDB().getAiLastReadLog(type,1);
				HashMap<String,Object> data=new HashMap<>();
				if(rs.isEmpty()){
				    data.putAll(ReaderActivity.getDB().getLastAiReading());
                }else{
                    data.putAll(ReaderActivity.getDB().getAiReadingContent(rs));
                }
				if(data.isEmpty()){
					if(pannelAiReadingList==null) {
						pannelAiReadingList = new PannelAiReadingList(ContentAIView.this,readerActivity);
						readingViewContainer.addView(pannelAiReadingList);
					}
					pannelAiReadingList.initData();
					bt_reading.setText(readingListName);
					bt_writing.setText(writingListName);
				}else {
					if(pannelAiReadingDetail==null) {
						pannelAiReadingDetail = new PannelAiReadingDetail(ContentAIView.this,readerActivity);
						readingViewContainer.addView(pannelAiReadingDetail);
					}
					pannelAiReadingDetail.showData(data);
					view_reading_tool.setVisibility(View.VISIBLE);
					bt_word_file.setVisibility(GONE);
					bt_reading.setText(readingDetailName);
					bt_writing.setText(writingListName);
				}
			}else if(vis_reading==VISIBLE){//如果当前已经显示阅读相关窗口，则从“<阅读列表”返回阅读列表
				// Only the detail caption triggers the return to the list. If the list is already
				// showing, a repeated tap just restyles the buttons.
				if(readingDetailName.equals(bt_reading.getText())){
					openReadingList();
				}
			}else if(pannelAiReadingList!=null && pannelAiReadingDetail!=null){
				if(pannelAiReadingList.getVisibility()==VISIBLE) {
					bt_reading.setText(readingListName);
					bt_writing.setText(writingListName);
				}else if(pannelAiReadingDetail.getVisibility()==VISIBLE){
					bt_reading.setText(readingDetailName);
					bt_writing.setText(writingListName);
					view_reading_tool.setVisibility(View.VISIBLE);
					bt_word_file.setVisibility(GONE);
				}
			}else if(pannelAiReadingList!=null && pannelAiReadingDetail==null){
				bt_reading.setText(readingListName);
				bt_writing.setText(writingListName);
			}else if(pannelAiReadingList==null && pannelAiReadingDetail!=null){
				bt_reading.setText(readingDetailName);
				bt_writing.setText(writingListName);
				view_reading_tool.setVisibility(View.VISIBLE);
				bt_word_file.setVisibility(GONE);
			}
		}
	};
	
	/**
	 * Writing tab handler, mirroring the reading handler with the writing panels and log kind 2.
	 * Unlike the reading tab, it hides the reading toolbar and word-file button in every branch.
	 */
	OnClickListener bt_writingOnTouchListener=new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Despite its name, this holds the writing container's visibility, read before the
			// container is shown, to detect a second tap on the active writing tab.
			int vis_reading=writingViewContainer.getVisibility();
			readingViewContainer.setVisibility(GONE);
			writingViewContainer.setVisibility(VISIBLE);
			wordsByhandViewContainer.setVisibility(GONE);
			bt_reading.setTextSize(14);
			bt_writing.setTextSize(18);
			bt_words_byhand.setTextSize(14);
			bt_reading.setTextColor(Color.BLACK);
			bt_writing.setTextColor(Color.rgb(55, 181, 191));
			bt_words_byhand.setTextColor(Color.BLACK);

			// First visit: restore the last logged writing item, or fall back to the latest
			// writing. If neither exists, show the sentence list instead of a detail.
			if(pannelAiWritingList==null && pannelAiWritingDetail==null){
                HashMap<String,Object> rs=ReaderActivity.getDB().getAiLastReadLog(type,2);
				HashMap<String,Object> data=new HashMap<>();
				if(rs.isEmpty()){
				    data.putAll(ReaderActivity.getDB().getLastAiWriting());
                }else{
                    data.putAll(ReaderActivity.getDB().getAiWritingContent(rs));
                }

				if(data.isEmpty()){
					if(pannelAiWritingList==null) {
						pannelAiWritingList = new PannelAiWritingList(ContentAIView.this,readerActivity);
						writingViewContainer.addView(pannelAiWritingList);
					}
					pannelAiWritingList.initData();
					bt_reading.setText(readingListName);
					bt_writing.setText(writingListName);
				}else {
					if(pannelAiWritingDetail==null) {
						pannelAiWritingDetail = new PannelAiWritingDetail(ContentAIView.this,readerActivity);
						writingViewContainer.addView(pannelAiWritingDetail);
					}
					pannelAiWritingDetail.showData(data);
					bt_reading.setText(readingListName);
					bt_writing.setText(writingDetailName);
				}
			}else if(vis_reading==VISIBLE){//如果当前已经显示写作相关窗口，则从“<句子列表”返回句子列表
				// Leaves the detail for the sentence list only while the writing button shows the
				// detail caption.
				if(writingDetailName.equals(bt_writing.getText())){
					openWritingList();
				}
			}else if(pannelAiWritingList!=null && pannelAiWritingDetail!=null){
				if(pannelAiWritingList.getVisibility()==VISIBLE) {
					bt_reading.setText(readingListName);
					bt_writing.setText(writingListName);
				}else if(pannelAiWritingDetail.getVisibility()==VISIBLE){
					bt_reading.setText(readingListName);
					bt_writing.setText(writingDetailName);
				}
			}else if(pannelAiWritingList!=null && pannelAiWritingDetail==null){
				bt_reading.setText(readingListName);
				bt_writing.setText(writingListName);
			}else if(pannelAiWritingList==null && pannelAiWritingDetail!=null){
				bt_reading.setText(readingListName);
				bt_writing.setText(writingDetailName);
			}
			view_reading_tool.setVisibility(View.GONE);//写作时没有工具栏
			bt_word_file.setVisibility(GONE);
		}
	};
	/**
	 * Hand-picked words tab. It resets both other captions to their list names and is the only tab
	 * that shows the word-file button.
	 */
	View.OnClickListener bt_words_byhandOnTouchListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			readingViewContainer.setVisibility(GONE);
			writingViewContainer.setVisibility(GONE);
			wordsByhandViewContainer.setVisibility(VISIBLE);
			bt_reading.setTextSize(14);
			bt_writing.setTextSize(14);
			bt_words_byhand.setTextSize(18);
			bt_reading.setTextColor(Color.BLACK);
			bt_writing.setTextColor(Color.BLACK);
			bt_words_byhand.setTextColor(Color.rgb(55, 181, 191));
			bt_reading.setText(readingListName);
			bt_writing.setText(writingListName);

			// The panel is built and initData runs only on the first visit. Later taps only switch
			// containers, so the panel keeps its state.
			if(pannelAiWordsByhand==null){
				if(pannelAiWordsByhand==null) {
					pannelAiWordsByhand = new PannelAiWordsByhand(ContentAIView.this,readerActivity);
					wordsByhandViewContainer.addView(pannelAiWordsByhand);
				}

				pannelAiWordsByhand.initData();
			}

			view_reading_tool.setVisibility(View.GONE);//手动指定单词时没有工具栏
			bt_word_file.setVisibility(View.VISIBLE);
		}
	};
	private TextView bt_word_file;
	private View view_reading_tool;
	private ImageButton bt_play;
	private ImageButton bt_play_setup;
	private CheckBox checkBox_highlight;
	private View wordsView;
	private DynamicListView mWordsListView;
	private List<HashMap<String, Object>> wordsList;
	private WordsSimpleAdapter mWordsSimpleAdapter;
	private AlertAiReadingPlaySetup alertAiReadingPlaySetup;

	/**
	 * Forwards the highlight checkbox to the reading detail panel. Before that panel exists the
	 * change has no effect here.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			if(pannelAiReadingDetail!=null){
				pannelAiReadingDetail.highlight(b);
			}
		}
	};
	private long ai_use_count;
	private AlertAiWordFile alertAiWordFile;
	/**
	 * Builds the word-file dialog once and reuses it. Both callback methods are empty, so
	 * everything the dialog does happens inside AlertAiWordFile.
	 */
	OnClickListener bt_word_fileOnTouchListener=new OnClickListener() {
		@Override
		public void onClick(View view) {
			if(alertAiWordFile==null){
				alertAiWordFile=new AlertAiWordFile(readerActivity,ContentAIView.this);
			}

			alertAiWordFile.show(new DoneCallback() {
				@Override
				public void ok(String value) {

				}

				@Override
				public void cancel() {

				}
			});
		}
	};

	/**
	 * Field initializers, including every listener and mHandler, run after super() and before this
	 * body. That is why the listener fields declared further down are already non-null when they
	 * are attached here.
	 */
	public ContentAIView(ReaderActivity activity) {
		super(activity);
		readerActivity = activity;
		inflate(activity, R.layout.content_ai_view, this);

		view0 = findViewById(R.id.view_0);
		readingViewContainer=findViewById(R.id.readingViewContainer);
		writingViewContainer=findViewById(R.id.writingViewContainer);
		wordsByhandViewContainer=findViewById(R.id.wordsByhandViewContainer);
		bannerContainer=findViewById(R.id.bannerContainer);
		float_frameLayout = findViewById(R.id.float_frameLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		bt_reading = (Button) findViewById(R.id.bt_reading);
		bt_writing = (Button) findViewById(R.id.bt_writing);
		bt_words_byhand = (Button) findViewById(R.id.bt_words_byhand);
		bt_reading.setOnClickListener(bt_readingOnTouchListener);
		bt_writing.setOnClickListener(bt_writingOnTouchListener);
		bt_words_byhand.setOnClickListener(bt_words_byhandOnTouchListener);
		view_reading_tool = findViewById(R.id.view_reading_tool);
		bt_play = (ImageButton) findViewById(R.id.bt_play);
		bt_play.setOnClickListener(bt_playOnTouchListener);
		bt_play_setup = (ImageButton) findViewById(R.id.bt_play_setup);
		bt_play_setup.setOnClickListener(bt_play_setupOnTouchListener);
		checkBox_highlight = (CheckBox) findViewById(R.id.checkBox_highlight);
		checkBox_highlight.setOnCheckedChangeListener(onCheckedChangeListener);
		bt_word_file = findViewById(R.id.bt_word_file);
		bt_word_file.setOnClickListener(bt_word_fileOnTouchListener);

		wordsView = findViewById(R.id.view_words_list);
		mWordsListView = (DynamicListView) findViewById(R.id.listView_words_ai);
		wordsList = new ArrayList<HashMap<String, Object>>();
		// Binds the row keys show, single_line, ext and content to the four TextViews of each word
		// row. The fade-in wrapper starts its row animations after a 200 ms delay.
		mWordsSimpleAdapter = new WordsSimpleAdapter(activity,
				wordsList,
				R.layout.item_words_detail_novel,
				new String[]{"show", "single_line","ext","content"},
				new int[]{R.id.textView, R.id.single_line,R.id.ext,R.id.content});
		AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mWordsSimpleAdapter);
		animationAdapter.setAbsListView(mWordsListView);
		animationAdapter.getViewAnimator().setInitialDelayMillis(200);
		mWordsListView.setAdapter(animationAdapter);
		mWordsListView.setOnItemClickListener(onWordsItemClickListener);
		// A swipe on a row calls onWordsListDismissCallback, which removes the row and marks the
		// word as remembered.
		mWordsListView.enableSwipeToDismiss(onWordsListDismissCallback);

		wordListDragView = findViewById(R.id.view_drag);
		wordListDragBt = (TextView) findViewById(R.id.bt_drag);
		wordListDragBt.setOnTouchListener(wordListDragBtOnTouchListener);

		// Read once from the config table when the view is built.
		ai_use_count=ReaderActivity.getDB().getConfigValueByKey("ai_use_count");

		// The activity's ad setup runs before the banner is created, and the banner is sized to
		// the screen.
		activity.initAD();
		adBanner = new BannerAd(activity,"YOUR_BANNER_AD_ID");
		bannerContainer.addView(adBanner);
		adBanner.setAdSize(activity.getScreenSize());
	}
	BannerAd adBanner;
	/**
	 * Besides changing visibility, this starts or stops the banner. Non-VIP users always load ads.
	 * VIP users load them only while the config value vip_hide_ads is 0, and otherwise the banner
	 * is hidden. Both INVISIBLE and GONE stop loading.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		//广告
		if(visibility==VISIBLE) {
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
			adBanner.stopLoadAd();
		}
	}
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		try{
			if(visibility == View.GONE){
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
	 * Repeats the ad choice of setVisibility. It only checks this view's own visibility flag, not
	 * whether ancestors are visible.
	 */
	public void onResume() {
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
	public void onPause() {
		adBanner.stopLoadAd();
	}
	/**
	 * Stops reading playback before stopping the ad. Any exception is logged so teardown
	 * continues.
	 */
	public void onDestroy() {
		try{
			stopPlayService();
			adBanner.stopLoadAd();
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Refreshes the site cookies and hides the header tools on every call. Panels are built only
	 * while none exist yet, so once any panel has been created, later calls do nothing more. The
	 * x_id value 1 opens reading, 2 opens writing and 3 opens hand-picked words, and container
	 * visibility is not changed here.
	 */
	public void setContent(HashMap<String, Object> data){
		setCookies(readerActivity,"https://www.reader-app.example/","en_zh",ReaderActivity.mUser.uid,ReaderActivity.mUser.hash, String.valueOf(User.level));
		bt_word_file.setVisibility(View.GONE);
		view_reading_tool.setVisibility(View.GONE);
		if(pannelAiReadingList==null && pannelAiReadingDetail==null && pannelAiWritingList==null && pannelAiWritingDetail==null && pannelAiWordsByhand==null){
			// String.valueOf turns a missing x_id into the text null, which matches no branch, so
			// no panel is built.
			String type=String.valueOf(data.get("x_id"));
			if("1".equals(type)){
			    // The incoming map itself is used as the lookup key. An empty result falls back to
			    // the latest reading, and if that is also empty the reading list is shown.
			    HashMap<String,Object> rs=ReaderActivity.getDB().getAiReadingContent(data);
                HashMap<String,Object> d=new HashMap<>();
                if(rs.isEmpty()){
					d.putAll(ReaderActivity.getDB().getLastAiReading());
				}else{
					d.putAll(rs);
				}
				if(d.isEmpty()){
					if(pannelAiReadingList==null) {
						pannelAiReadingList = new PannelAiReadingList(ContentAIView.this,readerActivity);
						readingViewContainer.addView(pannelAiReadingList);
					}
					pannelAiReadingList.initData();
					bt_reading.setText(readingListName);
					bt_writing.setText(writingListName);
				}else {
					if(pannelAiReadingDetail==null) {
						pannelAiReadingDetail = new PannelAiReadingDetail(ContentAIView.this,readerActivity);
						readingViewContainer.addView(pannelAiReadingDetail);
					}
					pannelAiReadingDetail.showData(d);
					view_reading_tool.setVisibility(View.VISIBLE);
					bt_word_file.setVisibility(GONE);
					bt_reading.setText(readingDetailName);
					bt_writing.setText(writingListName);
				}



				bt_reading.setTextSize(18);
				bt_writing.setTextSize(14);
				bt_words_byhand.setTextSize(14);
				bt_reading.setTextColor(Color.rgb(55, 181, 191));
				bt_writing.setTextColor(Color.BLACK);
				bt_words_byhand.setTextColor(Color.BLACK);
			}else if("2".equals(type)){
                // Same fallback chain as the reading branch, using the writing tables and the
                // sentence list.
                HashMap<String,Object> rs=ReaderActivity.getDB().getAiWritingContent(data);
                HashMap<String,Object> d=new HashMap<>();
                if(rs.isEmpty()){
					d.putAll(ReaderActivity.getDB().getLastAiWriting());
				}else{
					d.putAll(rs);
				}
                if(d.isEmpty()){
					if(pannelAiWritingList==null) {
						pannelAiWritingList = new PannelAiWritingList(ContentAIView.this,readerActivity);
						writingViewContainer.addView(pannelAiWritingList);
					}
					pannelAiWritingList.initData();
					bt_reading.setText(readingListName);
					bt_writing.setText(writingListName);
				}else{
					if(pannelAiWritingDetail==null) {
						pannelAiWritingDetail = new PannelAiWritingDetail(ContentAIView.this,readerActivity);
						writingViewContainer.addView(pannelAiWritingDetail);
					}
					pannelAiWritingDetail.showData(d);
					bt_reading.setText(readingListName);
					bt_writing.setText(writingDetailName);
				}
				bt_reading.setTextSize(14);
				bt_writing.setTextSize(18);
				bt_words_byhand.setTextSize(14);
				bt_reading.setTextColor(Color.BLACK);
				bt_writing.setTextColor(Color.rgb(55, 181, 191));
				bt_words_byhand.setTextColor(Color.BLACK);
			}else if("3".equals(type)){
				// The hand-picked words panel is built and initialised only the first time,
				// matching the tab handler.
				if(pannelAiWordsByhand==null){
					if(pannelAiWordsByhand==null) {
						pannelAiWordsByhand = new PannelAiWordsByhand(ContentAIView.this,readerActivity);
						wordsByhandViewContainer.addView(pannelAiWordsByhand);
					}
					pannelAiWordsByhand.initData();
				}

				bt_reading.setText(readingListName);
				bt_writing.setText(writingListName);
				bt_reading.setTextSize(14);
				bt_writing.setTextSize(14);
				bt_words_byhand.setTextSize(18);
				bt_reading.setTextColor(Color.BLACK);
				bt_writing.setTextColor(Color.BLACK);
				bt_words_byhand.setTextColor(Color.rgb(55, 181, 191));
				view_reading_tool.setVisibility(View.GONE);
				bt_word_file.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Called by the panels to open a reading. Setting the detail caption is what lets the next
	 * reading-tab tap return to the list. The reading toolbar is shown only in this detail state.
	 */
	public void openReadingDetail(HashMap<String,Object> data){
		if(pannelAiReadingDetail==null) {
			pannelAiReadingDetail = new PannelAiReadingDetail(ContentAIView.this,readerActivity);
			readingViewContainer.addView(pannelAiReadingDetail);
		}
		pannelAiReadingDetail.setVisibility(VISIBLE);
		if(pannelAiReadingList!=null){
			pannelAiReadingList.setVisibility(View.GONE);
		}
		pannelAiReadingDetail.showData(data);
		view_reading_tool.setVisibility(View.VISIBLE);
		bt_word_file.setVisibility(GONE);
		bt_reading.setText(readingDetailName);
		bt_writing.setText(writingListName);
	}
	/**
	 * initData runs only when the list panel is first created. Returning from a detail therefore
	 * keeps the existing list contents and scroll position.
	 */
	public void openReadingList() {
		if (pannelAiReadingList == null) {
			pannelAiReadingList = new PannelAiReadingList(ContentAIView.this,readerActivity);
			readingViewContainer.addView(pannelAiReadingList);
			pannelAiReadingList.initData();
		}
		if (pannelAiReadingDetail != null) {
			pannelAiReadingDetail.setVisibility(GONE);
		}
		pannelAiReadingList.setVisibility(VISIBLE);

		view_reading_tool.setVisibility(View.GONE);//阅读列表时不需要工具栏
		bt_word_file.setVisibility(GONE);
		bt_reading.setText(readingListName);
		bt_writing.setText(writingListName);

	}


	/**
	 * Writing counterpart of openReadingDetail. The writing detail never shows the reading
	 * toolbar.
	 */
	public void openWritingDetail(HashMap<String,Object> data){
		if(pannelAiWritingDetail==null) {
			pannelAiWritingDetail = new PannelAiWritingDetail(ContentAIView.this,readerActivity);
			writingViewContainer.addView(pannelAiWritingDetail);
		}
		pannelAiWritingDetail.setVisibility(VISIBLE);
		if(pannelAiWritingList!=null){
			pannelAiWritingList.setVisibility(GONE);
		}

		pannelAiWritingDetail.showData(data);
		view_reading_tool.setVisibility(GONE);
		bt_word_file.setVisibility(GONE);
		bt_reading.setText(readingListName);
		bt_writing.setText(writingDetailName);
	}
	/**
	 * Like openReadingList, this loads list data only on first creation.
	 */
	public void openWritingList(){
		if(pannelAiWritingList==null) {
			pannelAiWritingList = new PannelAiWritingList(ContentAIView.this,readerActivity);
			writingViewContainer.addView(pannelAiWritingList);
			pannelAiWritingList.initData();
		}
		if(pannelAiWritingDetail!=null){
			pannelAiWritingDetail.setVisibility(GONE);
		}
		pannelAiWritingList.setVisibility(VISIBLE);

		view_reading_tool.setVisibility(GONE);
		bt_word_file.setVisibility(GONE);
		bt_reading.setText(readingListName);
		bt_writing.setText(writingListName);
	}
	/**
	 * The value 100 hides the bar. Any other value shows it and sets the progress.
	 */
	public void showProgressBar(int value){
		if(value==100){
			progressBar.setVisibility(View.GONE);
		}else {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(value);
		}
	}
	LoadDataTask mLoadTask;
	/**
	 * Only one task runs at a time. A call made while a task is pending is dropped, not queued,
	 * until onPostExecute or onCancelled clears mLoadTask. Each started task gets a new cached
	 * thread pool.
	 */
	public void explain(String text){
		//首先解析出单词
		if (mLoadTask == null) {
			mLoadTask = new ContentAIView.LoadDataTask(text);
			mLoadTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	/**
	 * Holds the text of the most recent explain call and is set when a LoadDataTask is
	 * constructed.
	 */
	private String selectedContent="";
	int dy;
	private int downX,downY;
	/**
	 * Lets the user drag the bar above the word list to resize it. Dragging sets wordsView's
	 * height, and a press that barely moves counts as a click.
	 */
	OnTouchListener wordListDragBtOnTouchListener=new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId() == R.id.bt_drag) {
				switch (event.getAction()){
					case MotionEvent.ACTION_MOVE:
						isclick = true;
						// dy was captured on ACTION_DOWN as the finger's offset from the drag
						// view's top, so y0 is the drag view's new top. For example, pressing at
						// raw Y 800 with the view at Y 300 gives dy 500, and moving to raw Y 900
						// gives y0 400, so the height becomes 400 plus the drag view's height.
						// Moves that put y0 below 5 or at 500 or more are ignored.
						int y0 = (int) event.getRawY() - dy;
						if(y0<5 || y0>=500){
						}else {
							y0+=wordListDragView.getHeight();
							LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,y0);
							param.gravity = Gravity.TOP;
							wordsView.setLayoutParams(param);
						}
						break;
					case MotionEvent.ACTION_DOWN:
						isclick = true;
						wordListDragView.setBackgroundResource(R.color.white);
						dy = (int) (event.getRawY() - wordListDragView.getY());
						downX = (int) event.getRawX();
						downY = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						// A release within 5 px of the press on both axes counts as a tap. It
						// calls performClick and returns false, while larger moves return true to
						// consume the gesture.
						if (Math.abs((int) (event.getRawX() - downX)) <= 5 && Math.abs((int) (event.getRawY() - downY)) <= 5) {
							isclick = false;
							v.performClick();
						} else {
							isclick = true;
						}
						wordListDragView.setBackgroundResource(R.color.cold_gray);
						break;
				}
			}

			return isclick;
		}
	};
	private View wordListDragView;
	private TextView wordListDragBt;
	boolean isclick = false;
	/**
	 * Runs the word split off the main thread. _list collects rows to display and __list collects
	 * Word objects that still need a remote explanation. Both lists are merged on the main thread
	 * in onPostExecute.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
		private String con;
		private List<HashMap<String, Object>> _list;
		private List<Word> __list;
		private LoadDataTask(String text) {
			con=text;
			selectedContent=con;
			_list=new ArrayList<>();
			__list=new ArrayList<>();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// More than 10 words builds nothing. onPostExecute does not read the Boolean result,
			// so the net effect is that no rows are added.
			List<Word> words=Util.filterWords(con);
			if(words.size()>10){
				return false;
			}
			List<Word> r=new ArrayList<>();
			List<HashMap<String,Object>> remove_me=new ArrayList<>();
			try {
				// With autoExplain equal to 1, words already in wordsList are pulled out and their
				// existing maps re-queued, and remembered words are skipped. Any other value uses
				// the dictionary branch, which keeps every word.
				if(autoExplain==1) {
					// wordsList is read here on a worker thread, so this uses the same lock that
					// onPostExecute, the dismiss callback and the explanation callbacks take.
					synchronized (wordsList){
						for(Word word:words){
							for(HashMap<String,Object> me:wordsList){
								if(word.title.equals(me.get("title"))){
									r.add(word);
									remove_me.add(me);
								}
							}
						}
						words.removeAll(r);
					}
					for (Word word : words) {
                        if (!ReaderActivity.getDB().isRememberWord(word)) {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("title", word.title);
                            map.put("show", word.show);
                            map.put("origin", word.origin);
                            map.put("hasGetMoreExplain", 0);
                            Util.updateMapFromWord(map, word);
                            _list.add(map);


                            // Throttle for remote lookups. A word without content is queued only
                            // if it was not queried in the last 50 seconds. For example, a word
                            // queried at second 1000 is skipped at 1040 (40 is not above 50) and
                            // queued again at 1051, which also records the new time.
                            if (TextUtils.isEmpty(word.content)) {
                                Long current = System.currentTimeMillis() / 1000;
                                if (explain_query_list.containsKey(word.title)) {
                                    Long last = explain_query_list.get(word.title);
                                    if ((current - last) > 50) {
                                        __list.add(word);
                                        explain_query_list.put(word.title, current);
                                    }
                                } else {
                                    __list.add(word);
                                    explain_query_list.put(word.title, current);
                                }
                            }
                        }
						// The base form of an inflected word gets its own row. It goes through the
						// same remember filter and lookup throttle, and its row's origin is the
						// base form itself.
						if(!TextUtils.isEmpty(word.origin)){
							Word or=new Word();
							or.title=word.origin;
							or.show=word.origin;
                            if (!ReaderActivity.getDB().isRememberWord(or)) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("title", or.title);
                                map.put("show", or.show);
                                map.put("origin", word.origin);
                                map.put("hasGetMoreExplain", 0);
                                Util.updateMapFromWord(map, or);
                                _list.add(map);


                                if (TextUtils.isEmpty(or.content)) {
                                    Long current = System.currentTimeMillis() / 1000;
                                    if (explain_query_list.containsKey(or.title)) {
                                        Long last = explain_query_list.get(or.title);
                                        if ((current - last) > 50) {
                                            __list.add(or);
                                            explain_query_list.put(or.title, current);
                                        }
                                    } else {
                                        __list.add(or);
                                        explain_query_list.put(or.title, current);
                                    }
                                }
                            }
						}
					}

				}else {
					// Dictionary branch. Every word, remembered or not, is switched to review
					// state and filled with its stored explanation before its row is built. Only
					// words still without content are sent for remote lookup.
					for (Word word : words) {
                        //更改词库中的状态
                        ReaderActivity.getDB().setWordToReviewState_fromDict(word.title);

                        //获取词解释
                        ReaderActivity.getDB().getExplainByWord(word);
                        HashMap<String, Object> map = new HashMap<>();

                        map.put("title", word.title);
						map.put("show", word.show);
						map.put("origin", word.origin);
						map.put("hasGetMoreExplain", 0);
                        Util.updateMapFromWord(map,word);
                        _list.add(map);

                        if (TextUtils.isEmpty(word.content)) {
							Long current = System.currentTimeMillis() / 1000;
							if (explain_query_list.containsKey(word.title)) {
								Long last = explain_query_list.get(word.title);
								if ((current - last) > 50) {
									__list.add(word);
									explain_query_list.put(word.title, current);
								}
							} else {
								__list.add(word);
								explain_query_list.put(word.title, current);
							}
						}
						if(!TextUtils.isEmpty(word.origin)){
							Word or=new Word();
							or.title=word.origin;
							or.show=word.origin;
                            ReaderActivity.getDB().setWordToReviewState_fromDict(or.title);
                            ReaderActivity.getDB().getExplainByWord(or);
                            HashMap<String, Object> map2 = new HashMap<>();
                            map2.put("title", or.title);
                            map2.put("show", or.show);
							map2.put("origin", word.origin);
							map2.put("hasGetMoreExplain", 0);
							Util.updateMapFromWord(map2,or);
                            _list.add(map2);
                            if (TextUtils.isEmpty(or.content)) {
								Long current = System.currentTimeMillis() / 1000;
								if (explain_query_list.containsKey(or.title)) {
									Long last = explain_query_list.get(or.title);
									if ((current - last) > 50) {
										__list.add(or);
										explain_query_list.put(or.title, current);
									}
								} else {
									__list.add(or);
									explain_query_list.put(or.title, current);
								}
							}
                        }
					}
				}
                // Existing rows taken out of wordsList in the auto branch are appended after the
                // new rows.
                _list.addAll(remove_me);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			mLoadTask = null;
			if (_list.isEmpty()) {

			} else {
				synchronized (wordsList){
					// Trims the list to three rows before merging. Stale rows sharing a title with
					// a new row are then removed, and the new rows go to the front. For example,
					// [a,b,c] merged with new [b,d] becomes [a,c] and then [b,d,a,c].
					while (wordsList.size()>=4) {
						wordsList.remove(wordsList.size() - 1);
					}

					//先去重
					List<String> titles=new ArrayList<>();
					for (HashMap<String, Object> _map : _list) {
						String title = String.valueOf(_map.get("title"));
						titles.add(title);
					}
					List<HashMap<String, Object>> remove_me=new ArrayList<>();
					for(HashMap<String,Object> new_map:wordsList){
						String title0=String.valueOf(new_map.get("title"));
						if(titles.contains(title0)){
							remove_me.add(new_map);
						}
					}
					// Older rows whose title matches a row in _list are removed here, which
					// includes the re-queued existing maps from
					// the auto branch.
					wordsList.removeAll(remove_me);

					wordsList.addAll(0, _list);

					// Auto-expands the word list panel when it is collapsed or oversized, before
					// the adapter is refreshed.
					initWordsListHeight();


					mWordsSimpleAdapter.notifyDataSetChanged();
				}
			}
			// Remote lookups are requested independently of whether any rows were added.
			if(!__list.isEmpty()){
				loadWordsExplain(__list);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mLoadTask = null;
		}
	}

	//存储每个单词最后一次查询的时间，超过50秒才可以再查询
	private HashMap<String,Long> explain_query_list=new HashMap<>();
	/**
	 * A value of 1 selects the remember-filtered branch in LoadDataTask, and any other value
	 * selects the dictionary branch.
	 */
	int autoExplain=0;
	OnHtmlGot onHtmlGot=null;
	int forbidCount=0;
	public void setOnHtmlGot(OnHtmlGot onHtmlGot) {
		this.onHtmlGot = onHtmlGot;
	}

	public interface OnHtmlGot{
		void got(List<Word> words);
	}
	/**
	 * Asks the activity to fetch explanations. The result is posted to mHandler as message 10, so
	 * the adapter is refreshed on the handler's thread.
	 */
	private void loadWordsExplain(List<Word> words){
		readerActivity.loadWords(words, new ContentShortView.OnWordsExplainLoadCompleted() {
			@Override
			public void dataLoadCompleted(List<Word> words) {
				synchronized (wordsList) {
					List<HashMap<String,Object>> _list = new ArrayList<>();
					try {
						List<Word> removeMe=new ArrayList<>();
						// Existing rows are matched by show, not title, and updated in place.
						// Words matching no row become new rows sent in the message.
						for(HashMap<String,Object> newMap:wordsList){
							String title=String.valueOf(newMap.get("show"));
							for(Word word:words){
								if(title.equals(word.show)){
									removeMe.add(word);
									Util.updateMapFromWord(newMap,word);
								}
							}
						}
						for(Word word:words){
							if(!removeMe.contains(word)){
								HashMap<String, Object> map = new HashMap<>();
								map.put("title", word.title);
								map.put("show", word.show);
								map.put("origin", word.origin);
								map.put("hasGetMoreExplain", 0);
								Util.updateMapFromWord(map,word);
								_list.add(map);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = mHandler.obtainMessage(10, _list);
					mHandler.sendMessage(msg);

				}
			}
		});
	}
	/**
	 * Fetches the longer explanation for a tapped row at most once. The row's hasGetMoreExplain
	 * counter is raised before the request so repeated taps do not refetch, and a value that
	 * cannot be parsed defaults to 1, which skips the fetch.
	 */
	private void loadWordMoreExplain(int pos){
		List<Word> words=new ArrayList<>();
		if(pos>=0 && pos<wordsList.size()) {
			HashMap<String, Object> _map = wordsList.get(pos);
			int hasGetMoreExplain=1;
			try{
				hasGetMoreExplain=Integer.parseInt(String.valueOf(_map.get("hasGetMoreExplain")));
			}catch (NumberFormatException e){
				e.printStackTrace();
			}
			if(hasGetMoreExplain>0){
				return;
			}else {
				Word word=new Word();
				word.show = String.valueOf(_map.get("show"));
				word.title = String.valueOf(_map.get("title"));
				word.content = String.valueOf(_map.get("content"));
				words.add(word);
				_map.put("hasGetMoreExplain", hasGetMoreExplain + 1);
			}
		}
		if(words.isEmpty()){
			return;
		}
		readerActivity.loadWordMoreExplain(words,new ContentShortView.OnWordsExplainLoadCompleted() {
			@Override
			public void dataLoadCompleted(List<Word> words) {
				synchronized (wordsList) {
					List<HashMap<String,Object>> _list = new ArrayList<>();
					try {
						List<Word> removeMe=new ArrayList<>();
						// The list may have changed while the request ran. The row at pos is
						// updated only if its show text still equals the returned word's.
						if(pos>=0 && pos<wordsList.size()) {
							HashMap<String, Object> _map=wordsList.get(pos);
							String show0 = String.valueOf(_map.get("show"));
							Word word0=words.get(0);
							if(show0.equals(word0.show)){
								removeMe.add(word0);
								Util.updateMapFromWord(_map,word0);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The message carries an empty list, so the handler's pass only trims
					// wordsList and refreshes the adapter.
					Message msg = mHandler.obtainMessage(10, _list);
					mHandler.sendMessage(msg);

				}
			}
		});
	}

	/**
	 * Set true while the auto-expand animation runs and false when it ends.
	 */
	private boolean isAnimating=false;

	/**
	 * A list view height between 91 and 599 px is taken to mean the user has already sized the
	 * panel, so nothing happens. Otherwise wordsView animates over 500 ms from its current height
	 * to 270 plus the drag bar's height.
	 */
	private void initWordsListHeight() {
		int currentHeight=mWordsListView.getHeight();
		if(currentHeight>90 && currentHeight<600){
			//之前单词列表已经拉开过
		}else{
			//单词列表自动展开
			final ValueAnimator valueAnimator = ValueAnimator.ofInt(wordsView.getHeight(),270+wordListDragBt.getHeight());

			valueAnimator.setDuration(500);
			valueAnimator.setStartDelay(0);
			valueAnimator.setRepeatCount(0);
			valueAnimator.setRepeatMode(ValueAnimator.RESTART);
			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					isAnimating=true;
					int v= (Integer) animation.getAnimatedValue();
					final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,v);
					param.gravity = Gravity.TOP;
					wordsView.setLayoutParams(param);
				}
			});
			valueAnimator.addListener(new Animator.AnimatorListener() {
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
			valueAnimator.start();
		}
	}

	/**
	 * Static, holding the view only through a WeakReference, so queued messages do not keep the
	 * view alive.
	 */
	static class MyHandler extends Handler {

		WeakReference<ContentAIView> mThis;
		private int buy_alert_count=0;

		MyHandler(ContentAIView BlackActivity) {
			mThis = new WeakReference<>(BlackActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			final ContentAIView activity = mThis.get();
			switch (msg.what){
				case 10:
					// Message 10 trims wordsList to two rows, then inserts the incoming rows at
					// the front. For example, [a,b,c,d] with incoming [e] becomes [a,b] and then
					// [e,a,b].
					List<HashMap<String, Object>> saved_list = new ArrayList<>();
					saved_list.addAll((List<HashMap<String, Object>>)msg.obj);

					while (activity.wordsList.size()>=3) {
						activity.wordsList.remove(activity.wordsList.size() - 1);
					}
					//先去重
					List<String> titles=new ArrayList<>();
					for (HashMap<String, Object> _map : activity.wordsList) {
						String title = String.valueOf(_map.get("title"));
						titles.add(title);
					}
					// Collects incoming rows whose title is already listed and removes equal maps
					// from wordsList. HashMap equality compares every key-value pair, so an
					// existing row is removed only if its contents match the incoming map exactly.
					List<HashMap<String, Object>> remove_me=new ArrayList<>();
					for(HashMap<String,Object> new_map:saved_list){
						String title0=String.valueOf(new_map.get("title"));
						if(titles.contains(title0)){
							remove_me.add(new_map);
						}
					}
					activity.wordsList.removeAll(remove_me);
					activity.wordsList.addAll(0, saved_list);
					activity.mWordsSimpleAdapter.notifyDataSetChanged();
					break;


				// Resets the vocabulary play counter, reloads the activity's word list and saves
				// the setup.
				case 40:
					VocabularySetup.with().play_word_count=0;
					activity.readerActivity.reLoadWordsList();
					VocabularySetup.with().save();
					break;

			}

		}
	}
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * this view.
	 */
	private Handler mHandler=new MyHandler(this);
	OnDismissCallback onWordsListDismissCallback = new OnDismissCallback() {
		@Override
		public void onDismiss(final ViewGroup listView, final int[] reverseSortedPositions) {
			// Positions arrive in descending order, so removing the higher index first keeps the
			// lower ones valid. A position equal to the adapter count stops the remaining
			// removals.
			for (int position : reverseSortedPositions) {
				if(position==mWordsSimpleAdapter.getCount()){
					return;
				}
				//用户主动删除一个词后，把这个词加入到不再提示
				synchronized (wordsList) {
					if (position >= 0 && position < wordsList.size()) {
						HashMap<String, Object> delete = wordsList.get(position);
						String title = (String) delete.get("title");

                        ReaderActivity.getDB().updateWord_remenber(title);
						wordsList.remove(position);
						mWordsSimpleAdapter.notifyDataSetChanged();
					}
				}
			}

		}
	};
	/**
	 * Tapping the selected row collapses it and scrolls to the top. Tapping another row expands
	 * it, requests its longer explanation once and scrolls to it. Either way the word's score
	 * drops by 3, its first operation time is set and its pronunciation plays.
	 */
	private AdapterView.OnItemClickListener onWordsItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
			if(mWordsSimpleAdapter.getSelectItem()==position){
				mWordsSimpleAdapter.setSelectItem(-1);
				mWordsSimpleAdapter.notifyDataSetChanged();
				mWordsListView.smoothScrollToPosition(0);
			}else {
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
	 * The button icon records the play state. bt_playOnTouchListener compares it with the play
	 * icon, so this method and stopPlayService must keep it in step. Both do nothing until a
	 * reading detail exists.
	 */
	public void playAllVoice(){
		if(pannelAiReadingDetail!=null){
			bt_play.setImageResource(android.R.drawable.ic_media_pause);
			pannelAiReadingDetail.playAllVoice();
		}
	}
	public void stopPlayService(){
		if(pannelAiReadingDetail!=null){
			bt_play.setImageResource(android.R.drawable.ic_media_play);
			pannelAiReadingDetail.stopPlayService();
		}
	}
	/**
	 * Expands only the row at mSelectedItemPosition (-1 means none) to show the extra text and the
	 * full explanation. All other rows show the one-line summary.
	 */
	private class WordsSimpleAdapter extends SimpleAdapter {
		private int mSelectedItemPosition = -1;
		private int mResource;
		private LayoutInflater mInflater;
		private WordsSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource = resource;
		}
		@Override
		public void setViewText(TextView v, String text) {
			// Line breaks are turned into HTML breaks because Html.fromHtml collapses raw
			// newlines. Replacing \r\n first keeps it to one break, so "a\r\nb" becomes "a<br />b"
			// rather than two breaks.
			text = text.replace("\r\n", "<br />");
			text = text.replace("\n\r", "<br />");
			text = text.replace("\n", "<br />");
			text = text.replace("\r", "<br />");
			v.setText(Html.fromHtml(text));
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The cast assumes the row layout's root is a LinearLayout.
			LinearLayout ll = (LinearLayout) convertView;
			if (ll == null) {
				ll = (LinearLayout) mInflater.inflate(mResource, null);
			}
			TextView single_line=(TextView) ll.findViewById(R.id.single_line);
			TextView ext=(TextView) ll.findViewById(R.id.ext);
			TextView content=(TextView) ll.findViewById(R.id.content);
			if (mSelectedItemPosition == position) {
				String con=String.valueOf(wordsList.get(position).get("content"));
				if(!TextUtils.isEmpty(con)){
					content.setVisibility(View.VISIBLE);
				}
				single_line.setVisibility(View.GONE);
				ext.setVisibility(View.VISIBLE);
			} else {
				content.setVisibility(View.GONE);
				single_line.setVisibility(View.VISIBLE);
				ext.setVisibility(View.GONE);
			}
			// Passing the prepared view as convertView makes SimpleAdapter bind text into it, so
			// the visibility choices above are kept.
			return super.getView(position, ll, parent);
		}
		/**
		 * 获取选中的Item的position
		 */
		public int getSelectItem() {
			return mSelectedItemPosition;
		}
		/**
		 * 设置选中的Item的position
		 */
		public void setSelectItem(final Integer position) {
			mSelectedItemPosition = position;
		}
		/**
		 * 取消选中
		 */
		public void setUnSelectItem() {
			mSelectedItemPosition = -1;
		}
	}
	/**
	 * This and the three TTS methods below forward events to the reading detail panel and do
	 * nothing until it exists.
	 */
	public void gotoParagraph(int paragraphIndex, int voiceIndex){
		if(pannelAiReadingDetail!=null){
			pannelAiReadingDetail.gotoParagraph(paragraphIndex,voiceIndex);
		}
	}
	public void TTS_start(int paragraphIndex, int voiceIndex){
		if(pannelAiReadingDetail!=null){
			pannelAiReadingDetail.TTS_start(paragraphIndex,voiceIndex);
		}
	}
	public void TTS_finish(int paragraphIndex, int voiceIndex){
		if(pannelAiReadingDetail!=null){
			pannelAiReadingDetail.TTS_finish(paragraphIndex,voiceIndex);
		}
	}
	public void TTS_error(int paragraphIndex, int voiceIndex){
		if(pannelAiReadingDetail!=null){
			pannelAiReadingDetail.TTS_error(paragraphIndex,voiceIndex);
		}
	}

	/**
	 * The label shows coins earned so far out of the target for five readings. For example, with
	 * coins_ai_read at 2 and count at 3 it reads +6/10. From count 5 on, the label changes and
	 * coins_ai_read times count coins are requested, with the reward view shown on success.
	 */
	public void rewardAiReading(String tip,int count){
		wordListDragBt.setText(Html.fromHtml("阅读奖励 <font color=\"red\">+"+(GoldCoins.coins_ai_read*count)+"</font>/"+GoldCoins.coins_ai_read*5+"金币"));
		if(count>=5){
			wordListDragBt.setText(Html.fromHtml("奖励达成，继续！！"));
			GoldCoins.with().getGoldCoins(GoldCoins.coins_ai_read*count, "coins_ai_read", new GoldCoins.RewardCallback() {
				@Override
				public void rewarded(int coins, String message) {
					readerActivity.showRewardView(coins,message);
				}
			});
		}
	}

    public void rewardAiCheck(){
        GoldCoins.with().getGoldCoins(GoldCoins.coins_ai_check, "coins_ai_check", new GoldCoins.RewardCallback() {
            @Override
            public void rewarded(int coins, String message) {
                readerActivity.showRewardView(coins,message);
            }
        });
    }
    public boolean highLightChecked(){
		return checkBox_highlight.isChecked();
	}
	public void setHighLightChecked(boolean b){
		checkBox_highlight.setChecked(b);
	}
	public void hideHeaderTool(){ //隐藏头部工具栏
		view_reading_tool.setVisibility(GONE);
		bt_word_file.setVisibility(GONE);
	}
	public void showHeaderPlayVoiceTool(){
		view_reading_tool.setVisibility(VISIBLE);
		bt_word_file.setVisibility(GONE);
	}
	/**
	 * Starts playback when the current icon has the same constant state as the system play icon,
	 * and stops it otherwise.
	 */
	OnClickListener bt_playOnTouchListener=new OnClickListener() {
		@Override
		public void onClick(View view) {
			Drawable drawable = bt_play.getDrawable();

			Drawable dr = getResources().getDrawable(
					android.R.drawable.ic_media_play,readerActivity.getTheme());
			if (drawable.getConstantState().equals(dr.getConstantState())) {
				playAllVoice();
			} else {
				stopPlayService();
			}

		}
	};
	/**
	 * Builds the playback setup dialog once and reuses it. Its callbacks are empty.
	 */
	OnClickListener bt_play_setupOnTouchListener=new OnClickListener() {
		@Override
		public void onClick(View view) {
			if(alertAiReadingPlaySetup==null){
				alertAiReadingPlaySetup=new AlertAiReadingPlaySetup(readerActivity);
			}

			alertAiReadingPlaySetup.show(new DoneCallback() {
				@Override
				public void ok(String value) {

				}
				@Override
				public void cancel() {

				}
			});
		}
	};

	public void toBuy(HashMap<String, Object> data) {
		getVipFee(data);
	}

	public interface UpdateWordsTimeCallback {
		void Updated();
	}
	/**
	 * Posts a fixed code to the fee endpoint, with the activity's progress shown until success or
	 * failure. A success reply resets nextOp, stores the originating content and registers payment
	 * callbacks, then opens the purchase dialog. A missing JSON key throws JSONException, which is
	 * logged, and no dialog appears.
	 */
	private void getVipFee(HashMap<String, Object> data) {
		String url = "https://www.reader-app.example/reader/getvipfee/ffvip";
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("code", "65f4f");
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				url,
				params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						readerActivity.showProgress();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						readerActivity.hideProgress();
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("r").equals("success")) {
								ReaderActivity.nextOp.clear();
								ReaderActivity.nextOp.setOrgContentInfo(data);
								ReaderActivity.nextOp.setPayCallback(new NextOp.PayCallback() {
									@Override
									public void done() {
										// On payment completion this turns on VIP and OCR, turns
										// ads off, and saves both the show_ad config value and the
										// user's VIP state.
										ReaderActivity.mUser.vip = 1;
										User.ocr_ctl = 1;
										User.show_ad = 0;
                                        ReaderActivity.getDB().updateConfig("_key='show_ad'","show_ad",User.show_ad);
                                        ReaderActivity.getDB().updateUserVip(ReaderActivity.mUser);
									}
								});
								ReaderActivity.nextOp.setPayByGoldcoinsCallback(new NextOp.PayByGoldcoinsCallback() {
									@Override
									public void done(String result) {
										// For coin payment, ok saves the VIP state and reports
										// success, lack reports an insufficient balance, and any
										// other result is ignored.
										if ("ok".equals(result)) {
                                            ReaderActivity.getDB().updateUserVip(ReaderActivity.mUser);
											readerActivity.alertDialog("金币购买成功！");
										} else if ("lack".equals(result)) {
											readerActivity.alertDialog("金币余额不足！");
										}
									}
								});
								AlertBuyAiVip aiVip = new AlertBuyAiVip(readerActivity);
								String text = "";
								// Both texts contain HTML line breaks for the dialog and are built
								// from the fee, period and coin fields of the reply.
								text = jsonObject.getString("title")
										+ "仅需：<br/>"
										+ "￥" + jsonObject.getString("fee")
										+ " 元/" + jsonObject.getString("peroid") + "。<br/>"
										+ jsonObject.getString("body");
								String text2 = "金币购买需：<br/>" + jsonObject.getString("gold_coins_fee") + " 金币/" + jsonObject.getString("period_gold") + "。";
								aiVip.show(text, text2, jsonObject.getInt("product_id"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						readerActivity.hideProgress();
					}
				}
		);

	}


    public void activityResult(String data) {
		//处理手动输入单词
		if(pannelAiWordsByhand!=null){
			pannelAiWordsByhand.activityResult(data);
		}
    }

	/**
	 * This and the list accessors below return 0 or a new empty collection when the panel has not
	 * been built.
	 */
	public int selectedReadingCount() {
    	if(pannelAiReadingList!=null){
    		return pannelAiReadingList.selectedReadingCount();
		}
		return 0;
	}

	public List<HashMap<String,Object>> selectedReading() {
		if(pannelAiReadingList!=null){
			return pannelAiReadingList.selectedReading();
		}
		return new ArrayList<>();
	}

	public int selectedWritingCount() {
		if(pannelAiWritingList!=null){
			return pannelAiWritingList.selectedWritingCount();
		}
		return 0;
	}

	public List<HashMap<String,Object>> selectedWriting() {
		if(pannelAiWritingList!=null){
			return pannelAiWritingList.selectedWriting();
		}
		return new ArrayList<>();
	}
	public List<HashMap<String,Object>> last5Writing() {
		if(pannelAiWritingList!=null){
			return pannelAiWritingList.last5Writing();
		}
		return new ArrayList<>();
	}

	/**
	 * Returns at most 50 shelf rows, in order, skipping rows whose state is 3. For example, 60
	 * rows of which 15 have state 3 yield the first 45 kept rows. With 100 kept rows the loop
	 * stops after the 50th.
	 */
	public List<HashMap<String, Object>> indexWordsList() {
    	List<HashMap<String, Object>> shelfWordsList = readerActivity.getIndexShelfWordsList();
		List<HashMap<String, Object>> indexWordsList = new ArrayList<HashMap<String, Object>>();
		int index_me=0;
		for(int i=0;i<shelfWordsList.size();i++){
			String state=String.valueOf(shelfWordsList.get(i).get("state"));
			if(!"3".equals(state)){//过滤state为3的词
				indexWordsList.add(shelfWordsList.get(i));
				index_me+=1;
				if(index_me>=50){
					break;
				}
			}
		}
		return indexWordsList;
	}

	public void deleteAiWritingItem(HashMap<String, Object> data) {
		if(pannelAiWritingList!=null) {
			pannelAiWritingList.deleteItem(data);
		}
	}
	public void resumeAiWritingItem(HashMap<String, Object> data) {
		if(pannelAiWritingList!=null) {
			pannelAiWritingList.resumeItem(data);
		}
	}

	public void updateAiReadingUsed(List<HashMap<String, Object>> list) {
		if(pannelAiReadingList!=null)
			pannelAiReadingList.updateUsed(list);
	}

	/**
	 * When the list panel exists, both the list and the detail are updated, the detail through
	 * updateUsed_1. When only the detail exists, updateUsed_2 is used.
	 */
	public void updateAiWritingUsed(List<HashMap<String, Object>> list) {
		if(pannelAiWritingList!=null) {
			pannelAiWritingList.updateUsed(list);
			if(pannelAiWritingDetail!=null) {
				pannelAiWritingDetail.updateUsed_1(list);
			}
		}else if(pannelAiWritingDetail!=null) {
			pannelAiWritingDetail.updateUsed_2(list);
		}
	}

	public void updateAiWritingTitle(HashMap<String,Object> data) {
		if(pannelAiWritingList!=null) {
			pannelAiWritingList.updateTitle(data);
		}
	}

	public HashMap<String,Object> writingDetailCurData() {
		if(pannelAiWritingDetail!=null){
			return pannelAiWritingDetail.curData();
		}
		return new HashMap<>();
	}

	public HashMap<String,Object> readingDetailCurData() {
		if(pannelAiReadingDetail!=null){
			return pannelAiReadingDetail.curData();
		}
		return new HashMap<>();
	}

	/**
	 * setCookie takes one cookie per call, so each value is set separately with the same domain
	 * attribute. The version and gp values come from global state, not from the parameters.
	 */
	public static void setCookies(Context ctx, String url, String lang, String uid,String hash,String level) {  // 同步cookie
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "lang=" + lang+";domain=reader-app.example");
		cookieManager.setCookie(url, "uid=" + uid+";domain=reader-app.example");
		cookieManager.setCookie(url, "hash=" + hash+";domain=reader-app.example");
		cookieManager.setCookie(url, "level=" + level+";domain=reader-app.example");
		cookieManager.setCookie(url, "ver=" + ReaderActivity.mUser.versionCode+";domain=reader-app.example");
		cookieManager.setCookie(url, "gp=" + VocabularySetup.with().gp+";domain=reader-app.example");
	}
	/**
	 * Same cookies as the six-argument form, plus a data cookie carrying the extra argument.
	 */
	public static void setCookies(Context ctx, String url, String lang, String uid,String hash,String level,String data) {  // 同步cookie
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "lang=" + lang+";domain=reader-app.example");
		cookieManager.setCookie(url, "uid=" + uid+";domain=reader-app.example");
		cookieManager.setCookie(url, "hash=" + hash+";domain=reader-app.example");
		cookieManager.setCookie(url, "level=" + level+";domain=reader-app.example");
		cookieManager.setCookie(url, "ver=" + ReaderActivity.mUser.versionCode+";domain=reader-app.example");
		cookieManager.setCookie(url, "gp=" + VocabularySetup.with().gp+";domain=reader-app.example");
		cookieManager.setCookie(url, "data=" + data+";domain=reader-app.example");
	}

	/**
	 * Reorders the given list in place. Rows whose title is already in wordsList are dropped. The
	 * rest are split into plain words (origin empty or equal to the title) and derived forms, each
	 * sorted by title length, longest first. The result puts plain words first, so "house", "cat"
	 * and "running" (origin run) become house, cat, running. Sorting is stable, so equal lengths
	 * keep their input order, and each map gains a length key.
	 */
	private void sortWordList(List<HashMap<String, Object>> words){
		//为了让最新的显示出来，原来列表里的所有单词都要在新单词中去除掉
		List<String> titles=new ArrayList<>();
		for (HashMap<String, Object> _map : wordsList) {
			String title = String.valueOf(_map.get("title"));
			titles.add(title);
		}

		List<HashMap<String, Object>> remove_me=new ArrayList<>();
		for(HashMap<String,Object> new_map:words){
			String title0=String.valueOf(new_map.get("title"));
			if(titles.contains(title0)){
				remove_me.add(new_map);
			}
		}
		words.removeAll(remove_me);

		//再把剩下的单词分组并按长度倒序排序，带原型的词放到后边
		List<HashMap<String,Object>> list0=new ArrayList<>();
		List<HashMap<String,Object>> list1=new ArrayList<>();
		for(HashMap<String,Object> _map:words){
			String title0=String.valueOf(_map.get("title"));
			String title1=String.valueOf(_map.get("origin"));
			if(TextUtils.isEmpty(title1) || title0.equals(title1)){//纯普通词
				_map.put("length",title0.length());
				list1.add(_map);
			}else{
				_map.put("length",title0.length());
				list0.add(_map);
			}
		}
		//对两个列表排序
		Collections.sort(list0, new Comparator<HashMap<String,Object>>() {
			@Override
			public int compare(HashMap<String,Object> lhs, HashMap<String,Object> rhs) {
				Integer mKey1=(Integer)lhs.get("length");
				Integer mKey2=(Integer)rhs.get("length");
				return mKey2.compareTo(mKey1);
			}
		});
		Collections.sort(list1, new Comparator<HashMap<String,Object>>() {
			@Override
			public int compare(HashMap<String,Object> lhs, HashMap<String,Object> rhs) {
				Integer mKey1=(Integer)lhs.get("length");
				Integer mKey2=(Integer)rhs.get("length");
				return mKey2.compareTo(mKey1);
			}
		});

		words.clear();
		words.addAll(list1);
		words.addAll(list0);

	}

}
