/*
 * Hosts the reader's single main screen, which holds every content page and side panel as a child
 * view created on first use inside two FrameLayouts and swaps them by a numeric content type.
 * Callers hand showContentByItem a map with type, x_id and page_id; it creates or reuses the
 * matching view, and showMainView then leaves only that page visible. Panels are layered with
 * showSubView and hideSubView, and the back key closes open panels before it changes pages. Static
 * fields (the DBManager, the user, the thread pool, the current type, x_id and title, and nextOp)
 * are shared with other classes, and getDB() needs onCreate to have set thisActivity first. A
 * broadcast receiver that is not exported turns the integer in the "t" extra into follow-up work:
 * resuming a pending item after payment or login, refreshing cookies, or driving playback in the
 * open view.
 */
package com.galvifen.reader;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.galvifen.chat.ChatActivity;
import com.galvifen.chat.ChatInfo;
import com.galvifen.content.ContentAIView;
import com.galvifen.content.ContentEssayView;
import com.galvifen.content.ContentImageView;
import com.galvifen.content.ContentIntensiveReadingView;
import com.galvifen.content.ContentNovelView;
import com.galvifen.content.ContentOralView;
import com.galvifen.content.ContentTingView;
import com.galvifen.content.ContentVideoView;
import com.galvifen.content.ContentWebView;
import com.galvifen.content.DictView;
import com.galvifen.content.IndexShelfView;
import com.galvifen.content.IndexView;
import com.galvifen.content.MeView;
import com.galvifen.content.ReView;
import com.galvifen.db.DBManager;
import com.galvifen.en.InitYoudianyingyu;
import com.galvifen.en.R;
import com.galvifen.en.wxapi.WXEntryActivity;
import com.galvifen.en.wxapi.WXPayEntryActivity;
import com.galvifen.loader.AsyncUserLoader;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.ocr.FileUtil;
import com.galvifen.ocr.RecognizeService;
import com.galvifen.pannel.PannelContentManageView;
import com.galvifen.pannel.PannelDubbingView;
import com.galvifen.pannel.PannelGridView;
import com.galvifen.pannel.PannelNovelNavView;
import com.galvifen.pannel.PannelReWordsFromSetting;
import com.galvifen.pannel.PannelWhiteBoardView;
import com.galvifen.reward.GoldCoins;
import com.galvifen.shortVideo.AutoCtlSetup;
import com.galvifen.shortVideo.ContentShortView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderActivity extends Activity {
	/**
	 * Used by both buy dialogs as the x_id and page_id of a type 8 item and as the last segment of
	 * its "client/detail/" path under HOST_URL, so that item opens in the web view.
	 */
	public static final Integer MAIN_PRODUCT=93;
	public OnActivityDataChangedListener onActivityDataChangedListener;
	public interface OnActivityDataChangedListener {
		void onActivityDataChanged(String data);
	}
	/**
	 * There is one slot for this listener, so each call replaces the one set before; the same
	 * holds for setOnActivityFunctionListener.
	 */
	public void setOnActivityDataChangedListener(OnActivityDataChangedListener listener){

		onActivityDataChangedListener = listener;
	}

	public OnActivityFunctionListener onActivityFunctionListener;
	public interface OnActivityFunctionListener {
		void onActivityFunction(Object data, int function_id);
	}
	public void setOnActivityFunctionListener(OnActivityFunctionListener listener){

		onActivityFunctionListener = listener;
	}

	/**
	 * checkWordsRange reads these two lists. onCreate replaces both with empty lists, so entries
	 * survive only until the activity is created again.
	 */
	public static List<ContentInfo> allowedContent;
	public static List<Integer> allowedContentType;
	/**
	 * Set to true just before the app leaves for payment, login or sharing. onResume sets it back
	 * to false each time the activity returns.
	 */
	public static boolean ispay=false;
	
	public static final String HOST_URL_DOMAIN="reader-app.example";
	/**
	 * HOST_URL ends with a slash, so every request path built from it (such as "chat/dig" or
	 * "load/deleted/words") is appended without a leading slash.
	 */
	public static final String HOST_URL="https://www."+HOST_URL_DOMAIN+"/";
	public static final String DOWNLOAD_URL="https://download."+HOST_URL_DOMAIN+"/";
	public static final String CHATMP3_URL="https://download."+HOST_URL_DOMAIN+"/chatmp3/";
	public static final String IM_URL="im."+HOST_URL_DOMAIN;
	public static final boolean DEBUG=false;
	public static final String VIDEO_URL="http://video."+HOST_URL_DOMAIN;
	public static final String LANG="en_zh";
	public static final String PUSH_ACTION="com.3uedu.reader.push.ochgveuhrte";
	/**
	 * Set in onCreate by casting the Application object, so every class that reads this field
	 * works on that same instance. The login checks elsewhere treat a uid that is empty, "0" or
	 * "null" as logged out.
	 */
	public static User mUser;//用户对象
    /**
     * The chat button parses this from curChatInfo.fromUid. If parsing fails, it keeps its
     * previous value.
     */
    public static int FUID=0;
    public static int correct_user_checked=1;
	public static boolean showGrid=true;
	/**
	 * Holds the from value passed to the last showContentByItem call. onKeyDown uses it to choose
	 * between the shelf back path (1) and the index back path (anything else).
	 */
	public static int from=1;
	public static final int PER_PAGE_ITEM_COUNT=10;
	/**
	 * Created lazily by getDB(Context). onDestroy closes it if it opened successfully and sets it
	 * to null, so the next getDB builds a new one.
	 */
	private static DBManager DB=null;
	private View userBtView;
	private ImageView userIcon;
	private TextView recievedInfoTv;
	/**
	 * An 8-thread pool. onCreate creates a new one, and getExecutorService rebuilds it if it is
	 * null. Word lookups run here, so their completion callbacks arrive on pool threads.
	 */
	public static ExecutorService loadDataExecutorService=null;
	/**
	 * Holds deferred work (content to reopen, payment, share and gold-coin data, login and pay
	 * callbacks). MsgReceiver consumes it and then clears it.
	 */
	public static NextOp nextOp=new NextOp();
	public static final boolean isEditor=false;
	public static final boolean isTeacher=false;
	/**
	 * True when the activity was launched by an ACTION_VIEW intent with a usable URI. In that case
	 * the back key finishes the activity and exits the process instead of showing the shelf.
	 */
	private boolean is_open_from_file=false;
	/**
	 * These three static fields describe the content that is open now. setCurContentInfo,
	 * showContentByItem and ReadFromFileTask write them; checkWordsRange, onResume and the
	 * whiteboard panel read them.
	 */
	private static int type=0;
	private static int x_id=0;
	private static String title;
	/**
	 * The FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag has to be set for setStatusBarColor to take
	 * effect. restoreStatusBar puts back the review_bg colour that onCreate uses.
	 */
	public void setStatusBarColor(int color){
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}
	public void restoreStatusBar(){
		Window window = getWindow();
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.review_bg));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both bar colours are set before super.onCreate and setContentView. The decor flags
		// applied below let the layout extend behind the navigation bar, with sticky immersive
		// mode.
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.review_bg));
		window.setNavigationBarColor(ContextCompat.getColor(this, R.color.review_bg));

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reader);
		View decorView = findViewById(R.id.readerView);
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must be set before the first getDB() call below, because the no-argument getDB takes its
		// context from thisActivity.
		thisActivity=this;
		AndroidBug5497Workaround.assistActivity(this);
		InitYoudianyingyu chat=new InitYoudianyingyu(this);
		chat.from_ReaderActivtiy();
		asyncUserLoader=new AsyncUserLoader();
		mUser=(User) getApplication();
		// The callback is empty and the returned user is ignored; mUser keeps the Application
		// instance assigned just above.
		asyncUserLoader.getUser(mUser.uid,new AsyncUserLoader.UserCallback(){
			@Override
			public void userLoaded(User user,String uid) {

			}
		});
		pushMsgReceiver=new MsgReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(ReaderActivity.PUSH_ACTION);
		// RECEIVER_NOT_EXPORTED limits delivery of PUSH_ACTION broadcasts to senders inside this
		// app. MsgReceiver dispatches them on their "t" extra.
		ContextCompat.registerReceiver(this, pushMsgReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		loadDataExecutorService = Executors.newFixedThreadPool(8);
		contentView=(FrameLayout) findViewById(R.id.content_view);
		opPannelView=(FrameLayout) findViewById(R.id.op_pannel_view);
		alertView=(FrameLayout) findViewById(R.id.alert_view);
		progressBar=(ProgressBar) findViewById(R.id.progressBar);
		get_gold_coins_view=(FrameLayout) findViewById(R.id.get_gold_coins_view);
		get_gold_coins_count=(TextView) findViewById(R.id.get_gold_coins_count);
		userView=(View)findViewById(R.id.user_chat_view);
		userBtView=(View)findViewById(R.id.user_chat_view_button);
		userIcon=(ImageView)findViewById(R.id.user_icon);
		recievedInfoTv=(TextView)findViewById(R.id.info);
		chatBt=(ImageButton)findViewById(R.id.imageButton_chat);
		digBt=(ImageButton)findViewById(R.id.imageButton_dig);
		forbidenBt=(ImageButton)findViewById(R.id.imageButton_forbiden);
		// Filled by receivedImInfo from each incoming chat message. The chat, dig, forbid and
		// audio listeners read its fromUid, chatId and mp3Url.
		curChatInfo=new ChatInfo();
		userIcon.setOnClickListener(onUserIconClickListener);
		chatBt.setOnClickListener(onChatBtClickListener);
		digBt.setOnClickListener(onDigBtClickListener);
		forbidenBt.setOnClickListener(onForbidenBtClickListener);
		recievedInfoTv.setOnClickListener(onRecievedInfoTvClickListener);
        allowedContentType=new ArrayList<>();
        allowedContent=new ArrayList<>();
		// The review settings are loaded before initContent, because initContent may build the
		// shelf view or open a file, and either can read them.
		getDB().initReviewSetting();
		initContent();
		showVipState();
		DB.saveUserOpenTime();
		// Schedules AlarmReceiver to fire 30 s after launch and then every 12 h (3600*12*1000 =
		// 43,200,000 ms), waking the device. It uses an RTC_WAKEUP alarm.
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		long firstime= (new Date().getTime())+30*1000;
		Intent mIntent = new Intent(this, AlarmReceiver.class);
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(this, 0, mIntent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
		// The PendingIntent uses the same request code 0 and target each time, so cancelling it
		// first leaves exactly one repeating alarm however often onCreate runs.
		mAlarmManager.cancel(mPendingIntent);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstime, 3600*12*1000, mPendingIntent);
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	//GDT ad SDK
	private int initADCount=0;
	/**
	 * Sets up the ad SDK only on the first call; later calls just increase initADCount. Consent
	 * flags follow the permissions granted right now: mac_address and oaid are always false;
	 * android_id and device_id follow READ_PHONE_STATE; sensor_ts is "1" or "0" according to
	 * BODY_SENSORS; install-status collection follows QUERY_ALL_PACKAGES.
	 */
	public void initAD(){
		if(initADCount==0){
			Map<String, Boolean> map = new HashMap<>();
			map.put("mac_address", false);
			if (XXPermissions.isGranted(ReaderActivity.this, Permission.READ_PHONE_STATE)){
				map.put("android_id", true);
				map.put("device_id", true);
			}else{
				map.put("android_id", false);
				map.put("device_id", false);
			}
			map.put("oaid", false);
			GlobalSetting.setAgreeReadPrivacyInfo(map);
			Map<String, String> map1 = new HashMap<>();
			if (XXPermissions.isGranted(ReaderActivity.this, Permission.BODY_SENSORS)){
				map1.put("sensor_ts", "1");
			}else{
				map1.put("sensor_ts", "0");
			}
			GlobalSetting.setExtraUserData(map1);
			if (XXPermissions.isGranted(ReaderActivity.this, "android.permission.QUERY_ALL_PACKAGES")){
				GlobalSetting.setEnableCollectAppInstallStatus(true);
			}else{
				GlobalSetting.setEnableCollectAppInstallStatus(false);
			}
			// The privacy settings above are applied before initWithoutStart, and start comes
			// after it. Both start listeners are empty, so an SDK start failure has no visible
			// effect here.
			GDTAdSdk.initWithoutStart(ReaderActivity.this, "YOUR_GDT_APP_ID");
			GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
				@Override
				public void onStartSuccess() {
				}
				@Override
				public void onStartFailed(Exception e) {
				}
			});
		}
		initADCount++;
	}
	public void initShelfAdView(){
		if(indexShelfView != null)
			indexShelfView.initShelfAdView();
	}
	/**
	 * Chooses between opening a file or link passed in by another app and showing the shelf. Only
	 * ACTION_VIEW intents are considered. The http and https schemes keep the URI text as it is,
	 * while content and file URIs are resolved to a path by Util.getRealFilePath. Any other scheme
	 * leaves uri empty, and the shelf is shown instead.
	 */
	private void initContent() {
		boolean from_source=false;
		String url="";
		String uri="";
		String mimeType="";
		Intent intent=getIntent();
		if(intent != null){
			String action=intent.getAction();
			if(Intent.ACTION_VIEW.equals(action)){
				from_source=true;
				try {
					Uri i_url=intent.getData();
					url=intent.getScheme();
					mimeType=intent.getType();
					if (i_url != null) {
						if("http".equals(url) || "https".equals(url)){
							uri=i_url.toString();
						}
						if("content".equals(url) || "file".equals(url)) {
							uri=Util.getRealFilePath(this, i_url);
						}
					}
					// If either the resolved uri or the scheme is empty, or any step throws, the
					// intent is treated as ordinary and the shelf opens. For example, an "ftp"
					// scheme never fills uri, so the shelf opens.
					if(TextUtils.isEmpty(uri))
						from_source=false;
					if(TextUtils.isEmpty(url))
						from_source=false;
				}catch(Exception e){
					e.printStackTrace();
					from_source=false;
				}
			}
		}
		// Reader state is loaded from the database before either path runs, so both the file path
		// and the shelf path see it.
		getDB().getReaderState();
		if(from_source && !TextUtils.isEmpty(uri) && !TextUtils.isEmpty(url)){
			showContentFromFile(uri,url,mimeType);
			is_open_from_file=true;
		}else{
			is_open_from_file=false;
			// The shelf is created only on this path. When a file opens instead, indexShelfView
			// stays null until something else creates it, and onKeyDown then finishes the activity
			// on back.
			indexShelfView = new IndexShelfView(this);
			contentView.addView(indexShelfView);
			showMainView(indexShelfView);
		}
	}
	/**
	 * Forwards the resume to each child view that exists and resets the flags about leaving the
	 * app. getDB() is called first so a database that failed to open is retried before children
	 * touch it.
	 */
	@Override
	public void onResume() {
		super.onResume();

		getDB();

		// The full-length video view is paused when it is hidden or when the current content type
		// is not 1, so it does not play behind another page.
		if(contentVideoView != null)
			if(contentVideoView.getVisibility() == View.GONE || type != 1){
				contentVideoView.pause();
			}
		if(contentShortVideoView != null){
			contentShortVideoView.resume();
		}
		if(contentTingView != null){
			contentTingView.onResume();
		}
		if(contentWebView != null){
			contentWebView.onResume();
		}
		if(contentOralView != null){
			contentOralView.onResume();
		}
		if(contentIntensiveReadingView != null){
			contentIntensiveReadingView.onResume();
		}
		if(contentEssayView != null){
			contentEssayView.onResume();
		}
		if(contentAIView != null){
			contentAIView.onResume();
		}
		if(contentLocalNovelView != null){
			contentLocalNovelView.onResume();
		}
		if(contentOnlineNovelView != null){
			contentOnlineNovelView.onResume();
		}
		if(contentShortVideoView != null){
			contentShortVideoView.onResume();
		}
		if(indexShelfView != null){
			indexShelfView.onResume();
		}
		if(indexView != null){
			indexView.onResume();
		}
		// showGrid is set back to true on each resume, so the grid can show again after the app
		// returns from another screen.
		ispay=false;
		appOnPaused = false;
		showGrid = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		appOnPaused = true;
		// All child pauses share one try block. If one throws IllegalStateException, the views
		// after it in this list are not paused during this onPause.
		try {
			if(contentLocalNovelView != null){
				contentLocalNovelView.onPause();
			}
			if(contentOnlineNovelView != null){
				contentOnlineNovelView.onPause();
			}
			if(contentShortVideoView != null){
				contentShortVideoView.onPause();
			}
			if(contentVideoView != null){
				contentVideoView.onPause();
			}
			if(contentIntensiveReadingView != null){
				contentIntensiveReadingView.onPause();
			}
			if(contentOralView != null){
				contentOralView.onPause();
			}
			if(contentTingView != null){
				contentTingView.onPause();
			}
			if(contentEssayView != null){
				contentEssayView.onPause();
			}
			if(contentAIView != null){
				contentAIView.onPause();
			}
			if(contentWebView != null){
				contentWebView.onPause();
			}
			if(indexShelfView != null){
				indexShelfView.onPause();
			}
			if(indexView != null){
				indexView.onPause();
			}
		}catch (IllegalStateException e){
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Login results are forwarded first, so the qqLogin flow sees every result even when the
		// request code is also handled below.
		if ( login != null ) {
			login.onActivityResult ( requestCode, resultCode, data );
		}

		super.onActivityResult(requestCode, resultCode, data);
		// 识别成功回调，通用文字识别
		if (requestCode == 106 && resultCode == RESULT_OK && data != null) {
			// Request 106 runs text recognition on the image saved at FileUtil.getSaveFile. The
			// text goes to the dictionary view, and message 10 hides the progress bar through
			// mHandler.
			showProgress();
			RecognizeService.recGeneralBasic(getApplicationContext(),FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath(), new RecognizeService.ServiceListener() {
				@Override
				public void onResult(String result) {
					if(dictView != null){
							dictView.ocrResult(result);
					}
					// Going through mHandler runs hideProgress on the thread that created the
					// handler (the main thread here), whatever thread the recognition callback
					// uses.
					Message msg=mHandler.obtainMessage(10,0);
					mHandler.sendMessage(msg);
				}
			});
		}else if(requestCode == 107 && resultCode == RESULT_OK && data != null){
			// Request 107 tells the AI view that its result arrived and passes an empty file name.
			if(contentAIView!=null){
				contentAIView.activityResult("");
			}
		}else if(requestCode == 108 ){
			// Request 108 turns the picked content URI into a file path. It returns quietly if the
			// user cancelled, no data came back, or the MediaStore lookup gives no path.
			if(resultCode != RESULT_OK || data == null){
				return;
			}
			Uri uri = data.getData();
			String fileName=getRealPathFromURI(uri);
			if(fileName == null){
				return;
			}
			if(contentAIView!=null){
				contentAIView.activityResult(fileName);
			}
		}
	}
	/**
	 * Resolves a content URI through the MediaStore DATA column. Returns null when the resolver
	 * gives no cursor, the cursor has no DATA column or no row.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String fileName=null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null,null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if(column_index >= 0 && cursor.moveToFirst())
				fileName=cursor.getString(column_index);
			cursor.close();
		}
		return fileName;
	}
	/**
	 * Handles only the BACK key on ACTION_DOWN, and every such press is consumed. Any visible
	 * panel is closed first; hideSubView hides all panels at once, so the order of checks only
	 * decides that something was open. After that, the back path depends on whether the item was
	 * opened from the shelf (from == 1) or from the index.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(from == 1){
				if(indexShelfView != null){
					// A file or link opened from outside has no shelf history, so back ends both
					// the activity and the process.
					if(is_open_from_file){
						finish();
						System.exit(0);
					}else{
						if(indexShelfView.getVisibility() == View.VISIBLE){
							if(pannelNovelNavView != null && pannelNovelNavView.getVisibility() == View.VISIBLE){
								hideSubView();
							}else if(pannelDubbingView != null && pannelDubbingView.getVisibility() == View.VISIBLE){
								hideSubView();
							}else if(pannelWhiteBoardView != null && pannelWhiteBoardView.getVisibility() == View.VISIBLE){
								hideSubView();
							}else if(pannelGridView != null && pannelGridView.getVisibility() == View.VISIBLE){
								hideSubView();
							}else if(pannelContentManageView != null && pannelContentManageView.getVisibility() == View.VISIBLE){
								hideSubView();
							}else if(pannelReWordsFromSetting != null && pannelReWordsFromSetting.getVisibility() == View.VISIBLE){
								hideSubView();
							}else{
								// The double-press logic runs only when the shelf reports that it
								// has nothing left to go back to. exitTime starts at 0, so the
								// first press always shows the toast.
								if(indexShelfView.goBack()){
									// For example, pressing at t = 0 shows the toast and stores t.
									// A second press at t + 1500 ms is within 2000 ms and sends
									// the user to the home screen. A second press at t + 2500 ms
									// shows the toast again. The activity is not finished on this
									// path.
									if ((System.currentTimeMillis() - exitTime) > 2000) {
										Util.toastMessage(this, "再按一次退出！");
										exitTime = System.currentTimeMillis();
									}else{
										Intent home = new Intent();
										home.setAction(Intent.ACTION_MAIN);
										home.addCategory(Intent.CATEGORY_HOME);
										startActivity(home);
									}
								}
							}
							return true;
						}else{
							// With the shelf hidden and no panel open, back returns to the shelf
							// and clears the current content type, id and title, so
							// checkWordsRange then returns false.
							if(pannelNovelNavView != null && pannelNovelNavView.getVisibility() == View.VISIBLE){
								hideSubView();
							}else if(pannelDubbingView != null && pannelDubbingView.getVisibility() == View.VISIBLE){
								hideSubView();
							}else if(pannelWhiteBoardView != null && pannelWhiteBoardView.getVisibility() == View.VISIBLE){
								hideSubView();
							}else if(pannelGridView != null && pannelGridView.getVisibility() == View.VISIBLE){
								hideSubView();
							}else if(pannelContentManageView != null && pannelContentManageView.getVisibility() == View.VISIBLE){
								hideSubView();
							}else if(pannelReWordsFromSetting != null && pannelReWordsFromSetting.getVisibility() == View.VISIBLE){
								hideSubView();
							}else{
								showMainView(indexShelfView);
								showShelfIndexFunView(0);
								ReaderActivity.type = 0;
								ReaderActivity.x_id = 0;
								ReaderActivity.title = "";
								return true;
							}
						}
					}
				}else{
					finish();
					System.exit(0);
				}
			}else{
				// When content was opened from the index, back closes panels first. Otherwise it
				// switches between the index and the shelf; on the way to the shelf, from is set
				// back to 1 so the next back uses the shelf path.
				if(pannelNovelNavView != null && pannelNovelNavView.getVisibility() == View.VISIBLE){
					hideSubView();
				}else if(pannelDubbingView != null && pannelDubbingView.getVisibility() == View.VISIBLE){
					hideSubView();
				}else if(pannelWhiteBoardView != null && pannelWhiteBoardView.getVisibility() == View.VISIBLE){
					hideSubView();
				}else if(pannelGridView != null && pannelGridView.getVisibility() == View.VISIBLE){
					hideSubView();
				}else if(pannelContentManageView != null && pannelContentManageView.getVisibility() == View.VISIBLE){
					hideSubView();
				}else if(pannelReWordsFromSetting != null && pannelReWordsFromSetting.getVisibility() == View.VISIBLE){
					hideSubView();
				}else{
					// If the index view was never created and no panel is open, the press is
					// consumed and nothing changes.
					if(indexView != null){
						if(indexView.getVisibility() == View.VISIBLE){
							showMainView(indexShelfView);
							showShelfIndexFunView(0);
							ReaderActivity.from = 1;
							ReaderActivity.type = 0;
							ReaderActivity.x_id = 0;
							ReaderActivity.title = "";
						}else{
							showMainView(indexView);
						}
					}
				}

			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Releases resources in a fixed order: the database first, then the voice player, then each
	 * child view that exists, and finally the login helper. super.onDestroy runs last.
	 */
	@Override
	public void onDestroy() {
		// DB is set to null even when it never opened successfully, so a later getDB call starts
		// from a new DBManager.
		if(DB != null){
			if(DB.dbSeccess){
				DB.closeDB();
			}
			DB=null;
		}
		AsyncVoicePlayer.with(this).onDestroy();
		if(pannelWhiteBoardView != null)
			pannelWhiteBoardView.quit();
		if(pannelDubbingView != null)
			pannelDubbingView.quite();
		if(contentVideoView != null)
			contentVideoView.saveState();
		if(contentShortVideoView != null){
			contentShortVideoView.quite();
		}
		if(contentIntensiveReadingView != null){
			contentIntensiveReadingView.onDestroy();
		}
		if(contentOralView != null){
			contentOralView.onDestroy();
		}
		if(contentTingView != null){
			contentTingView.onDestroy();
		}
		if(contentEssayView != null){
			contentEssayView.onDestroy();
		}
		if(contentAIView != null){
			contentAIView.onDestroy();
		}
		if(reView != null){
			reView.onDestroy();
		}
		if(indexShelfView != null){
			indexShelfView.onDestroy();
		}
		if(contentWebView != null){
			contentWebView.onDestroy();
		}
		if(contentLocalNovelView != null){
			contentLocalNovelView.onDestroy();
		}
		if(contentOnlineNovelView != null){
			contentOnlineNovelView.onDestroy();
		}
		if(indexView != null){
			indexView.onDestroy();
		}
		if(login != null){
			login.Exit();
		}
		super.onDestroy();
	}
	public ImageView getIndexImageBg(){
		if(indexShelfView != null){
			return indexShelfView.getEtymaImg_bg();
		}
		return null;
	}
	public boolean getIsOnpause(){
		return appOnPaused;
	}
	private static ReaderActivity thisActivity=null;
	/**
	 * Depends on thisActivity, which onCreate sets. Static callers such as loadDeletedWord reach
	 * the database through this overload.
	 */
	public static DBManager getDB(){
		return getDB(thisActivity.getApplicationContext());
	}
	/**
	 * Returns the shared DBManager. A new one is built when none exists or when the current one
	 * reports dbSeccess as false, so a failed open is retried on every call. The context is used
	 * only when building.
	 */
	public static DBManager getDB(Context context){
		if(DB==null){
			DB=new DBManager(context);
		}
		if(DB != null){
			if(!DB.dbSeccess){
				DB=new DBManager(context);
			}
		}
		return DB;
	}
	/**
	 * Rebuilds the 8-thread pool if it is null, so callers never receive null.
	 */
	public static ExecutorService getExecutorService(){
		if(loadDataExecutorService==null){
			loadDataExecutorService = Executors.newFixedThreadPool(8);
		}
		return loadDataExecutorService;
	}
	/**
	 * Shows msg together with the title of the shelf entry tagged uid. The button opens that entry
	 * with from = 1 and then marks it resumed in the database. Any exception, including a failed
	 * lookup, leaves no dialog and no message.
	 */
	public void alertDialog(final String msg,final String uid){
		try{
			final HashMap<String, Object> map=getDB().loadLocalShelfDataByTag(uid);
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			if(!isFinishing()){
				dlg.show();
				Window window = dlg.getWindow();
				// The custom layout is installed after show(), so it replaces the layout the
				// AlertDialog has already set up. All the dialogs below follow the same order.
				window.setContentView(R.layout.alert_dialog_can_next);
				TextView txtv=(TextView)window.findViewById(R.id.textView1);
				txtv.setText(Html.fromHtml(msg));
				TextView title_ui=(TextView)window.findViewById(R.id.textView2);
				// String.valueOf turns a missing title into the text "null" rather than throwing.
				title_ui.setText(Html.fromHtml(String.valueOf(map.get("title"))));
				Button button=(Button)window.findViewById(R.id.button);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						showContentByItem(map, 1);
						getDB().resumeShelfBooks(map);
						dlg.dismiss();
					}
				});
			}
		}catch (Exception e){

		}
	}
	/**
	 * A dialog with only a message and no button handler of its own. It does nothing once the
	 * activity is finishing.
	 */
	public void alertDialog(final String msg){
		try{
			AlertDialog dlg = new AlertDialog.Builder(this).create();
			if(!isFinishing()){
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.alert_dialog);
				TextView txtv=(TextView)window.findViewById(R.id.textView1);
				txtv.setText(Html.fromHtml(msg));
			}
		}catch (Exception e){
		}
	}
	/**
	 * The button opens the MAIN_PRODUCT detail page as a type 8 item, which showContentByItem
	 * routes to the web view. The no-argument alertBuy does the same without setting the message
	 * text.
	 */
	public void alertBuy(final String msg){
		try{
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			if(!isFinishing()){
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.alert_buy);
				TextView txtv=(TextView)window.findViewById(R.id.tv_info);
				txtv.setText(msg);
				Button btn2 = (Button) window.findViewById(R.id.button2);
				btn2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DataItem item=new DataItem();
						item.type=8;
						item.x_id=MAIN_PRODUCT;
						item.page_id=MAIN_PRODUCT;
						item.url = HOST_URL + "client/detail/" + MAIN_PRODUCT;
						showContentByItem(item.getMap(), 1);
						dlg.dismiss();
					}
				});
			}
		}catch (Exception e){

		}
	}
	public void alertBuy(){
		try{
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			if(!isFinishing()){
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.alert_buy);
				Button btn2 = (Button) window.findViewById(R.id.button2);
				btn2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DataItem item=new DataItem();
						item.type=8;
						item.x_id=MAIN_PRODUCT;
						item.page_id=MAIN_PRODUCT;
						item.url = HOST_URL + "client/detail/" + MAIN_PRODUCT;
						showContentByItem(item.getMap(), 1);
						dlg.dismiss();
					}
				});
			}
		}catch (Exception e){

		}
	}
	/**
	 * Both shortcuts funnel into payDialog(pid, code, fee). payDialogByOrderId sends pid 0 and fee
	 * 0 and relies on the code alone.
	 */
	public void payDialog(final int pid,final int fee){
		payDialog(pid,"",fee);
	}
	public void payDialogByOrderId(final String code){
		payDialog(0,code,0);
	}
	/**
	 * Both buttons start WXPayEntryActivity with the same extras: pid and value as strings, plus
	 * code. Only the paytype extra differs: "alipay" or "wxpay".
	 */
	public void payDialog(final int pid,final String code,final int fee){
		try{
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			if(!isFinishing()){
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.alert_pay);
				ImageButton btn0 = (ImageButton) window.findViewById(R.id.pay_alipay);
				btn0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ReaderActivity.this, WXPayEntryActivity.class);
						intent.putExtra("pid",String.valueOf(pid));
						intent.putExtra("value",String.valueOf(fee));
						intent.putExtra("code",code);
						intent.putExtra("paytype","alipay");
						// The dialog is hidden rather than dismissed before the payment screen
						// starts. ispay then records that the app is leaving for payment.
						dlg.hide();
						startActivity(intent);
						ispay=true;
					}
				});
				ImageButton btn = (ImageButton) window.findViewById(R.id.pay_wxpay);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ReaderActivity.this,WXPayEntryActivity.class);
						intent.putExtra("pid",String.valueOf(pid));
						intent.putExtra("value",String.valueOf(fee));
						intent.putExtra("code",code);
						intent.putExtra("paytype","wxpay");
						dlg.hide();
						startActivity(intent);
						ispay=true;
					}
				});
			}
		}catch (Exception e){

		}

	}
	/**
	 * Kept as a field so onActivityResult can forward results to it and onDestroy can call Exit.
	 */
	private QQLogin login;
	/**
	 * Neither login button does anything until the agreement box is ticked; an unticked box turns
	 * red instead. The two links under it open help pages as type 6 web items and close the
	 * dialog.
	 */
	public void loginDialog(){
		try{
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			if(!isFinishing()){
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.alert_login);
				final CheckBox agreeCheckBox=(CheckBox)window.findViewById(R.id.agreeCheckBox);
				Button btn0 = (Button) window.findViewById(R.id.bt_qq_login);
				btn0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(agreeCheckBox.isChecked()){
							showProgress();
							qqLogin();
							dlg.dismiss();
						}else{
							// 0xffff0000 is fully opaque red, in ARGB.
							agreeCheckBox.setTextColor(0xffff0000);
						}
					}
				});
				Button btn1 = (Button) window.findViewById(R.id.bt_wx_login);
				btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(agreeCheckBox.isChecked()){
							showProgress();
							wxLogin();
							dlg.dismiss();
						}else{
							agreeCheckBox.setTextColor(0xffff0000);
						}
					}
				});
				TextView protest1 = (TextView) window.findViewById(R.id.protest_tv_1);
				protest1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DataItem item=new DataItem();
						item.type=6;
						item.url = HOST_URL + "news/reader/help/m/detail/69/0";
						showContentByItem(item.getMap(), 1);
						dlg.dismiss();
					}
				});
				TextView protest2 = (TextView) window.findViewById(R.id.protest_tv_2);
				protest2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DataItem item=new DataItem();
						item.type=6;
						item.url = HOST_URL + "news/reader/help/m/detail/70/0";
						showContentByItem(item.getMap(), 1);
						dlg.dismiss();
					}
				});
			}
		}catch (Exception e){

		}
	}
	/**
	 * Creates a new QQLogin on each call and replaces the previous one. The progress bar started
	 * by loginDialog is hidden when the login callback reports completion.
	 */
	public void qqLogin(){
		login=new QQLogin(this);
		login.qqLogin(new QQLogin.QQLoginCallback(){

			@Override
			public void loginCompleted() {
				hideProgress();
			}
			
		});
		ispay=true;
	}
	/**
	 * Login runs in WXEntryActivity, which receives the extra login = "1". The work left pending
	 * in nextOp is picked up later by MsgReceiver.
	 */
	public void wxLogin(){
		Intent intent=new Intent(this,WXEntryActivity.class);
		intent.putExtra("login","1");
		startActivity(intent);
		ispay=true;
	}
	/**
	 * The message row stays hidden unless msg is non-empty. The second button hands url to the
	 * external browser through downloadNewVersion.
	 */
	public void updateAppAlert(final String msg,final String url){
		try{
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			if(!isFinishing()){
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.alert_update);
				if(!TextUtils.isEmpty(msg)){
					TextView txtv=(TextView)window.findViewById(R.id.textView2);
					txtv.setText(Html.fromHtml(msg));
					txtv.setVisibility(View.VISIBLE);
				}
				Button btn0 = (Button) window.findViewById(R.id.button1);
				btn0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
				Button btn = (Button) window.findViewById(R.id.button2);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadNewVersion(url);
						dlg.dismiss();
					}
				});
			}
		}catch (Exception e){

		}

	}
	/**
	 * Reuses the update dialog layout: button1 calls cancel and button2 calls ok. A null callback
	 * just closes the dialog.
	 */
	public void okOrCancelAlert(final String msg,final DialogCallback callback){
		try{
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			if(!isFinishing()){
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.alert_update);
				if(!TextUtils.isEmpty(msg)){
					TextView txtv=(TextView)window.findViewById(R.id.textView2);
					txtv.setText(Html.fromHtml(msg));
					txtv.setVisibility(View.VISIBLE);
				}
				Button btn0 = (Button) window.findViewById(R.id.button1);
				btn0.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(callback != null){
							callback.cancel();
						}
						dlg.dismiss();
					}
				});
				Button btn = (Button) window.findViewById(R.id.button2);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(callback != null){
							callback.ok();
						}
						dlg.dismiss();
					}
				});
			}
		}catch (Exception e){

		}

	}
	public interface DialogCallback{
		void ok();
		void cancel();
	}
	/**
	 * Opens url in an external browser. If no app can handle the intent, an explanatory dialog is
	 * shown; any other exception is dropped.
	 */
	public void downloadNewVersion(String url){
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			Uri uri=Uri.parse(url);
			intent.setData(uri);
			startActivity(intent);
		}catch (ActivityNotFoundException e){
			alertDialog("您的手机没有安装浏览器，无法更新。\n您可以尝试从应用市场搜索“优点英语”下载最新版本。");
		}catch(Exception e){
		}
	}
	/**
	 * Same intent as downloadNewVersion, with a different message when no browser is installed.
	 */
	public void toOtherBrowser(String url){
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			Uri uri=Uri.parse(url);
			intent.setData(uri);
			startActivity(intent);
		}catch (ActivityNotFoundException e){
			alertDialog("您的手机没有安装浏览器，无法打开请求的网址。");
		}catch(Exception e){
		}
	}

	public void hideProgress(){
		progressBar.setVisibility(View.GONE);
	}
	/**
	 * Each call starts its own 8000 ms timer, and whichever timer finishes hides the bar, even if
	 * a later call showed it again in the meantime.
	 */
	public void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
		new CountDownTimer(8000, 1000) {
			@Override
			public void onTick(long l) {

			}
			@Override
			public void onFinish() {
				if(progressBar != null) progressBar.setVisibility(View.GONE);
			}
		}.start();
	}
	// Shows the coin reward label sliding up from the top and fading out
	public void showRewardView(int coins,String key){
		String info=key;
		if("coins_word_up".equals(key)){
			info="单词置顶<br>+"+coins;
		}else if("coins_word_down".equals(key)){
			info="单词置0<br>+"+coins;
		}else if("coins_word_play".equals(key)){
			info="听单词<br>+"+coins;
		}else if("coins_word_answer".equals(key)){
			info="问答单词<br>+"+coins;
		}else if("coins_sentence_read_before_en".equals(key)){
			info="句子盲读<br>+"+coins;
		}else if("coins_sentence_read_after_en".equals(key)){
			info="读句子<br>+"+coins;
		}else if("coins_sentence_up".equals(key)){
			info="句子置顶<br>+"+coins;
		}else if("coins_sentence_down".equals(key)){
			info="句子置底<br>+"+coins;
		}else if("coins_essay_read".equals(key)){
			info="阅读<br>+"+coins;
		}else if("coins_ting_play".equals(key)){
			info="听力练习<br>+"+coins;
		}else if("coins_letter_game".equals(key)){
			info="单词游戏<br>+"+coins;
		}else if("coins_ai_read".equals(key)){
			info="阅读<br>+"+coins;
		}else if("coins_ai_check".equals(key)){
			info="中翻英练习<br>+"+coins;
		}
		// The label contains a <br> tag, so it is rendered with Html.fromHtml. Any key not in the
		// list above is shown as it is.
		get_gold_coins_count.setText(Html.fromHtml(info));
		int[] values=new int[2];
		// The margins scale with the content width against a 1080-pixel base. At width 1080, start
		// = 1, in = -50 and out = -400. At width 720, integer division gives start = 0, in = -33
		// and out = -266.
		int width=contentView.getWidth();
		final int margin_top_out=width*-400/1080;
		final int margin_top_in=width*-50/1080;
		final int margin_top_start=width*1/1080;
		final FrameLayout.LayoutParams wdParams=(FrameLayout.LayoutParams)get_gold_coins_view.getLayoutParams();
		wdParams.topMargin=margin_top_start;
		values[0]=margin_top_start;
		values[1]=margin_top_in;
		get_gold_coins_view.setLayoutParams(wdParams);
		// The view starts transparent at the start margin, and the first animator fades it in as
		// it moves up.
		get_gold_coins_view.setAlpha(0.0f);
		get_gold_coins_view.setVisibility(View.VISIBLE);
		ValueAnimator animator=ValueAnimator.ofInt(values);
		animator.setDuration(500);
		animator.setStartDelay(0);
		animator.setRepeatCount(0);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value=(Integer)animation.getAnimatedValue();
				// Fade-in alpha is 1 − (value − in)/(start − in). At width 1080 it is 0 at value 1
				// and reaches 1 at value −50.
				get_gold_coins_view.setAlpha(1.0f-(value-margin_top_in)*1.0f/(margin_top_start-margin_top_in));
				wdParams.topMargin=value;
				get_gold_coins_view.setLayoutParams(wdParams);
			}
		});
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The second phase begins only when the first ends. It waits 500 ms, then moves
				// from in to out over 1200 ms.
				ValueAnimator outAnimator=ValueAnimator.ofInt(margin_top_in,margin_top_out);
				outAnimator.setDuration(1200);
				outAnimator.setStartDelay(500);
				outAnimator.setRepeatCount(0);
				outAnimator.setRepeatMode(ValueAnimator.RESTART);
				outAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int value=(Integer)animation.getAnimatedValue();
						// Fade-out alpha is (value − out)/(in − out). At width 1080 it is 350/350
						// = 1 at −50 and 0 at −400. The view is set to GONE when this phase ends.
						get_gold_coins_view.setAlpha((value-margin_top_out)*1.0f/(margin_top_in-margin_top_out));
						wdParams.topMargin=value;
						get_gold_coins_view.setLayoutParams(wdParams);
					}
				});
				outAnimator.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						get_gold_coins_view.setVisibility(View.GONE);
					}
					@Override
					public void onAnimationCancel(Animator animation) {
					}
					@Override
					public void onAnimationRepeat(Animator animation) {
					}
					@Override
					public void onAnimationStart(Animator animation) {
					}
				});
				outAnimator.start();
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
		animator.start();
	}

	/**
	 * Returns the dubbing position of the first video view that is not GONE, checking the
	 * full-length view before the short one; every other page gives 0. A view set to INVISIBLE
	 * still counts as shown.
	 */
	public int get_cur_page_dubbing_pos(){
		if(contentVideoView != null && contentVideoView.getVisibility() != View.GONE){
			return contentVideoView.getDubbingCurPos();
		}else if(contentShortVideoView != null && contentShortVideoView.getVisibility() != View.GONE){
			return contentShortVideoView.getDubbingCurPos();
		}else if(contentImageView != null && contentImageView.getVisibility() != View.GONE){
			return 0;
		}else if(contentKeView != null && contentKeView.getVisibility() != View.GONE){
			return 0;
		}else if(contentOnlineNovelView != null && contentOnlineNovelView.getVisibility() != View.GONE){
			return 0;
		}else if(contentLocalNovelView != null && contentLocalNovelView.getVisibility() != View.GONE){
			return 0;
		}
		return 0;
	}

	/**
	 * Checks views in a fixed order (video, image, lesson, online novel, local novel, web) and
	 * returns the data of the first one that is not GONE. It returns null when none is shown.
	 */
	public HashMap<String, Object>  get_cur_page_data(){
		if(contentVideoView != null && contentVideoView.getVisibility() != View.GONE){
			return contentVideoView.getCurPageData();
		}else if(contentImageView != null && contentImageView.getVisibility() != View.GONE){
			return contentImageView.getCurPageData();
		}else if(contentKeView != null && contentKeView.getVisibility() != View.GONE){
			return contentKeView.getCurPageData();
		}else if(contentOnlineNovelView != null && contentOnlineNovelView.getVisibility() != View.GONE){
			return contentOnlineNovelView.getCurPageData();
		}else if(contentLocalNovelView != null && contentLocalNovelView.getVisibility() != View.GONE){
			return contentLocalNovelView.getCurPageData();
		}else if(contentWebView != null && contentWebView.getVisibility() != View.GONE){
			return contentWebView.getCurPageData();
		}
		return null;
	}
	/**
	 * The ke_ accessors answer only for contentImageView when its type field is 3. Otherwise they
	 * return an empty string, an empty list, 0, or nothing at all.
	 */
	public String ke_get_gra_ke(){
		if(contentImageView==null) return "";
		if(contentImageView.type != 3) return "";
		return contentImageView.getXId();
	}
	public List<String> ke_get_ke_id_list(){
		if(contentImageView==null) return new ArrayList<>();
		if(contentImageView.type != 3) return new ArrayList<>();
		return contentImageView.getPages();
	}

	public void ke_gotoPage(String pageTag){
		if(contentImageView==null) return;
		if(contentImageView.type != 3) return;

		contentImageView.gotoCurXiliePage(pageTag);
	}

	public String ke_get_live_url(){
		if(contentImageView==null) return "";
		if(contentImageView.type != 3) return "";
		return contentImageView.getLiveUrl();
	}
	public String ke_get_teacher_uid(){
		if(contentImageView==null) return "";
		if(contentImageView.type != 3) return "";
		return contentImageView.getTeacherUid();
	}

	public int ke_get_full_image_width(){
		if(contentImageView==null) return 0;
		if(contentImageView.type != 3) return 0;
		return contentImageView.getFullImageWidth();
	}

	public int ke_get_full_image_height(){
		if(contentImageView==null) return 0;
		if(contentImageView.type != 3) return 0;
		return contentImageView.getFullImageHeight();
	}
	/**
	 * Both novel views are updated if both are not GONE, unlike the getters above, which stop at
	 * the first match.
	 */
	public void novel_change_font_size(){
		if(contentOnlineNovelView != null && contentOnlineNovelView.getVisibility() != View.GONE){
			contentOnlineNovelView.changeFontSize();
		}
		if(contentLocalNovelView != null && contentLocalNovelView.getVisibility() != View.GONE){
			contentLocalNovelView.changeFontSize();
		}
	}
	public void video_seekToPos(int pos){
		if(contentVideoView != null && contentVideoView.getVisibility() != View.GONE){
			contentVideoView.seekToPos(pos);
		}
		if(contentShortVideoView != null && contentShortVideoView.getVisibility() != View.GONE){
			contentShortVideoView.seekToPos(pos);
		}
	}
	/**
	 * When both video views are not GONE, the short video's duration overwrites the full-length
	 * one, because it is checked second.
	 */
	public long video_get_cur_item_duration(int index){
		long duration=0;
		if(contentVideoView != null && contentVideoView.getVisibility() != View.GONE){
			duration=contentVideoView.getCurItemDuration(index);
		}
		if(contentShortVideoView != null && contentShortVideoView.getVisibility() != View.GONE){
			duration=contentShortVideoView.getCurItemDuration(index);
		}
		return duration;
	}
	/**
	 * Makes pageView visible, hides every other main page and then hides every panel. The video,
	 * short video, intensive reading, oral, listening, essay and AI views are also paused when
	 * hidden, so their playback stops.
	 */
	public void showMainView(View pageView){
		pageView.setVisibility(View.VISIBLE);
		// Most pages are matched by class. The image and lesson pages share ContentImageView, and
		// the two novel pages share ContentNovelView, so those are compared by identity; otherwise
		// showing one would leave its twin visible.
		if(contentVideoView!=null && !(pageView instanceof ContentVideoView)){
			contentVideoView.setVisibility(View.GONE);
			contentVideoView.onPause();
		}
		if(contentShortVideoView!=null && !(pageView instanceof ContentShortView)){
			contentShortVideoView.setVisibility(View.GONE);
			contentShortVideoView.onPause();
		}
		if(contentImageView!=null && pageView!=contentImageView){
			contentImageView.setVisibility(View.GONE);
		}
		if(contentKeView!=null && pageView!=contentKeView){
			contentKeView.setVisibility(View.GONE);
		}
		if(contentOnlineNovelView!=null && pageView!=contentOnlineNovelView){
			contentOnlineNovelView.setVisibility(View.GONE);
		}
		if(contentLocalNovelView!=null && pageView!=contentLocalNovelView){
			contentLocalNovelView.setVisibility(View.GONE);
		}
		if(contentWebView!=null && !(pageView instanceof ContentWebView)){
			contentWebView.setVisibility(View.GONE);
		}
		if(contentIntensiveReadingView!=null && !(pageView instanceof ContentIntensiveReadingView)){
			contentIntensiveReadingView.setVisibility(View.GONE);
			contentIntensiveReadingView.onPause();
		}
		if(contentOralView!=null && !(pageView instanceof ContentOralView)){
			contentOralView.setVisibility(View.GONE);
			contentOralView.onPause();
		}
		if(contentTingView!=null && !(pageView instanceof ContentTingView)){
			contentTingView.setVisibility(View.GONE);
			contentTingView.onPause();
		}
		if(contentEssayView!=null && !(pageView instanceof ContentEssayView)){
			contentEssayView.setVisibility(View.GONE);
			contentEssayView.onPause();
		}
		if(contentAIView!=null && !(pageView instanceof ContentAIView)){
			contentAIView.setVisibility(View.GONE);
			contentAIView.onPause();
		}
		if(dictView!=null && !(pageView instanceof DictView)){
			dictView.setVisibility(View.GONE);
		}
		if(meView!=null && !(pageView instanceof MeView)){
			meView.setVisibility(View.GONE);
		}
		if(reView!=null && !(pageView instanceof ReView)){
			reView.setVisibility(View.GONE);
		}
		if(indexView!=null && !(pageView instanceof IndexView)){
			indexView.setVisibility(View.GONE);
		}
		if(indexShelfView!=null && !(pageView instanceof IndexShelfView)){
			indexShelfView.setVisibility(View.GONE);
		}
		// The panels are hidden unconditionally after pageView is made visible, so a panel passed
		// to this method ends up GONE.
		if(pannelNovelNavView!=null){
			pannelNovelNavView.setVisibility(View.GONE);
		}
		if(pannelDubbingView!=null){
			pannelDubbingView.setVisibility(View.GONE);
		}
		if(pannelWhiteBoardView!=null){
			pannelWhiteBoardView.setVisibility(View.GONE);
		}
		if(pannelGridView!=null){
			pannelGridView.setVisibility(View.GONE);
		}
		if(pannelContentManageView!=null){
			pannelContentManageView.setVisibility(View.GONE);
		}
		if(pannelReWordsFromSetting!=null){
			pannelReWordsFromSetting.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows one panel and hides the other panels. Main pages are left untouched, so the panel sits
	 * above the current page.
	 */
	public void showSubView(View pageView){
		pageView.setVisibility(View.VISIBLE);
		if(pannelNovelNavView!=null && !(pageView instanceof PannelNovelNavView)){
			pannelNovelNavView.setVisibility(View.GONE);
		}
		if(pannelDubbingView!=null && !(pageView instanceof PannelDubbingView)){
			pannelDubbingView.setVisibility(View.GONE);
		}
		if(pannelWhiteBoardView!=null && !(pageView instanceof PannelWhiteBoardView)){
			pannelWhiteBoardView.setVisibility(View.GONE);
		}
		if(pannelGridView!=null && !(pageView instanceof PannelGridView)){
			pannelGridView.setVisibility(View.GONE);
		}
		if(pannelContentManageView!=null && !(pageView instanceof PannelContentManageView)){
			pannelContentManageView.setVisibility(View.GONE);
		}
		if(pannelReWordsFromSetting!=null && !(pageView instanceof PannelReWordsFromSetting)){
			pannelReWordsFromSetting.setVisibility(View.GONE);
		}
	}
	public void hideSubView(){
		if(pannelNovelNavView!=null){
			pannelNovelNavView.setVisibility(View.GONE);
		}
		if(pannelDubbingView!=null){
			pannelDubbingView.setVisibility(View.GONE);
		}
		if(pannelWhiteBoardView!=null){
			pannelWhiteBoardView.setVisibility(View.GONE);
			// When the whiteboard closes, the image view's note button is shown again, if that
			// view exists.
			if(contentImageView!=null){
				contentImageView.showNoteBt();
			}
		}
		if(pannelGridView!=null){
			pannelGridView.setVisibility(View.GONE);
		}
		if(pannelContentManageView!=null){
			pannelContentManageView.setVisibility(View.GONE);
		}
		if(pannelReWordsFromSetting!=null){
			pannelReWordsFromSetting.setVisibility(View.GONE);
		}
	}
	public void hideMainButton(){ }
	/**
	 * Slides the content-management panel in from the left over 1000 ms. init() runs only after
	 * the slide ends. Nothing happens if the panel has not been created; showPannelByButton(2)
	 * creates it.
	 */
	public void showPannelContentManageView(){
		
		if(pannelContentManageView != null){
			TranslateAnimation ta=new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
			ta.setDuration(1000);
			ta.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation arg0) {
					pannelContentManageView.init();
				}
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
			});
			pannelContentManageView.bringToFront();
			pannelContentManageView.setVisibility(View.VISIBLE);
			pannelContentManageView.startAnimation(ta);
		}
	}
	/**
	 * The panel is set to GONE before the slide-out animation starts.
	 */
	private void hidePannelContentManageView(){
		if(pannelContentManageView != null){
			TranslateAnimation ta=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
			ta.setDuration(1000);
			pannelContentManageView.setVisibility(View.GONE);
			pannelContentManageView.startAnimation(ta);
		}
	}
	public void showShelfAndUpdateShelfList(){
		if(indexShelfView != null){
			indexShelfView.showShelfAndUpdateShelfList();
		}
	}
	/**
	 * If the grid panel exists, it slides in from the left and fills itself when the slide ends.
	 * If it is new, it is added and filled right away and then animated, so showPannel runs a
	 * second time when the slide ends.
	 */
	public void showPannelGridView_left(){
		TranslateAnimation ta=new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
		ta.setDuration(1000);
		ta.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				pannelGridView.showPannel();
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
		});
		if(pannelGridView != null){
			pannelGridView.bringToFront();
			pannelGridView.setVisibility(View.VISIBLE);
			pannelGridView.startAnimation(ta);
		}else{
			pannelGridView = new PannelGridView(this);
			opPannelView.addView(pannelGridView);
			pannelGridView.showPannel();
			pannelGridView.startAnimation(ta);
		}
	}
	/**
	 * Same as showPannelGridView_left, except the grid slides in from the right edge.
	 */
	public void showPannelGridView_right(){
		TranslateAnimation ta=new TranslateAnimation(Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
		ta.setDuration(1000);
		ta.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				pannelGridView.showPannel();
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
		});
		if(pannelGridView != null){
			pannelGridView.bringToFront();
			pannelGridView.setVisibility(View.VISIBLE);
			pannelGridView.startAnimation(ta);
		}else{
			pannelGridView = new PannelGridView(this);
			opPannelView.addView(pannelGridView);
			pannelGridView.showPannel();
			pannelGridView.startAnimation(ta);
		}
	}
	/**
	 * Same slide from the right, but the grid is filled by showPannelAndAutoChangePage so it can
	 * open on pageId.
	 */
	public void showPannelAutoChangePageGridView_right(final PageId pageId){
		TranslateAnimation ta=new TranslateAnimation(Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
		ta.setDuration(1000);
		ta.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				pannelGridView.showPannelAndAutoChangePage(pageId);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
		});
		if(pannelGridView != null){
			pannelGridView.bringToFront();
			pannelGridView.setVisibility(View.VISIBLE);
			pannelGridView.startAnimation(ta);
		}else{
			pannelGridView = new PannelGridView(this);
			opPannelView.addView(pannelGridView);
			pannelGridView.showPannelAndAutoChangePage(pageId);
			pannelGridView.startAnimation(ta);
		}
	}

	
	/**
	 * Toggles the grid panel: it is created and shown, shown again, or hidden, depending on its
	 * current state.
	 */
	public void getDataForFirstUse(){
		showGridPannel();
	}
	/**
	 * Routes a main-button id to the page or panel it opens. Every op is saved as main_bt_num and
	 * logged, including ids with no case, which change nothing on screen.
	 */
	public void showPannelByButton(int op){
		switch(op){
		case 1:
			if(meView == null){
				meView = new MeView(this);
				opPannelView.addView(meView);
			}
			showMainView(meView);
			break;
		case 2:
			// Case 2 toggles the content-management panel: a new panel slides in, an existing
			// hidden one slides in, and a visible one slides out.
			if(pannelContentManageView == null){
				pannelContentManageView = new PannelContentManageView(this);
				opPannelView.addView(pannelContentManageView);
				showPannelContentManageView();
			}else{
				if(pannelContentManageView.getVisibility() == View.GONE){
					showPannelContentManageView();
				}else{
					hidePannelContentManageView();
				}
			}
			break;
		case 4:
			// The review view reloads its content every time it is opened, not only when it is
			// created.
			if(reView == null){
				reView = new ReView(this);
				opPannelView.addView(reView);
				reView.initContent();
			}else{
				reView.initContent();
			}
			showMainView(reView);
			break;
		case 6:
			// The whiteboard is built for the current content type. An existing one is
			// re-initialised only when it is hidden, so reopening it while visible keeps its
			// drawing.
			if(pannelWhiteBoardView == null){
				pannelWhiteBoardView = new PannelWhiteBoardView(this,type);
				opPannelView.addView(pannelWhiteBoardView);
			}else{
				if(pannelWhiteBoardView.getVisibility() == View.GONE)
					pannelWhiteBoardView.initPannelOther(type);
			}
			showSubView(pannelWhiteBoardView);
			break;
		case 7:
			// Case 7 opens the dictionary as a type 10 item, so it passes through
			// showContentByItem like any other content.
			DataItem item = new DataItem();
			item.type = 10;
			showContentByItem(item.getMap(), 1);
			break;
		case 8:
			if(pannelReWordsFromSetting == null){
				pannelReWordsFromSetting = new PannelReWordsFromSetting(this);
				opPannelView.addView(pannelReWordsFromSetting);
			}
			showSubView(pannelReWordsFromSetting);
			break;
		case 9:
			if(indexView == null){
				indexView = new IndexView(this);
				opPannelView.addView(indexView);
			}
			showMainView(indexView);
			break;
		default:
			break;
		}
		getDB().updateConfig("_key='main_bt_num'", null, op);
		getDB().insertLogOp(op);
	}
	/**
	 * Creates the novel navigation panel on first use, loads info into it, and shows it as a sub
	 * view.
	 */
	public void showMulu(HashMap<String, Object> info){
		if(pannelNovelNavView == null){
			pannelNovelNavView = new PannelNovelNavView(this);
			opPannelView.addView(pannelNovelNavView);
		}
		pannelNovelNavView.loadData(info);
		showSubView(pannelNovelNavView);
	}
	/**
	 * Expects showMulu to have run at least once, because it dereferences the panel without
	 * checking for null.
	 */
	public void hideMulu(){
		pannelNovelNavView.setVisibility(View.GONE);
	}
	/**
	 * Clears every child of opPannelView, including panels created elsewhere whose fields still
	 * refer to them, before adding view.
	 */
	public void showPannel(View view){
		opPannelView.removeAllViews();
		opPannelView.addView(view);
	}
	public void removePannel(View view){
		opPannelView.removeView(view);
	}

	/**
	 * Works out how to open a URI passed in by another app. doInBackground sets the static type
	 * and fills map; onPostExecute opens map, or loads the plain-text file when type is 5.
	 */
	private class ReadFromFileTask extends AsyncTask<Void, Void, Boolean> {
		private String uri;
		private String url;
		private String mimeType;
		private HashMap<String,Object> map;
		ReadFromFileTask(String uri, String url,String mimeType){
			this.uri = uri;
			this.url = url;
			this.mimeType = mimeType;
			map=new HashMap<>();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// The current time in seconds becomes the x_id (and, for video, the page_id) of the
			// temporary item.
			Long timestamp=System.currentTimeMillis()/1000;
			// Web links, and local files of type text/html, become type 6 items that open in the
			// web view.
			if("http".equals(url) || "https".equals(url)){
				type=6;
				DataItem item=new DataItem();
				item.type=ReaderActivity.type;
				item.x_id=timestamp.intValue();
				item.url=uri;
				map.putAll(item.getMap());
			}else if(("file".equals(url) || "content".equals(url)) && "text/html".equals(mimeType)){
				type=6;
				DataItem item=new DataItem();
				item.type=ReaderActivity.type;
				item.x_id=timestamp.intValue();
				item.url=uri;
				map.putAll(item.getMap());
			}else if(("file".equals(url) || "content".equals(url)) && "text/plain".equals(mimeType)){
				// Plain text leaves map empty; onPostExecute then loads the file with LoadLocalTxt
				// instead of calling showContentByItem.
				type=5;
			}else if(("file".equals(url) || "content".equals(url)) && !TextUtils.isEmpty(mimeType) && mimeType.contains("video/")){
				// Video files become type 1 items and are saved to the database. Any other scheme
				// and MIME pair leaves map empty, so nothing opens.
				type=1;
				String title="";
				// The title is the path segment between the last "/" and the last ".". For
				// example, "/sdcard/Movies/ep01.mp4" gives "ep01". A path without "/" or "."
				// leaves the title empty, and then no item is made.
				if(uri.contains(".")){
					try {
						String name=uri.substring(0,uri.lastIndexOf("."));
						if(uri.contains("/")){
							title = name.substring(name.lastIndexOf("/") + 1, name.length());
						}
					}catch(RuntimeException e){
					}
				}
				if(!TextUtils.isEmpty(title)){
					DataItem item=new DataItem();
					item.type=ReaderActivity.type;
					item.x_id=timestamp.intValue();
					item.page_id=item.x_id;
					item.show=uri;
					item.url=uri;
					item.title=title;
					map.putAll(item.getMap());
					getDB().saveContentInfo(map);
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			//当后台doInBackground方法执行完后执行以下代码
			if(map != null && !map.isEmpty()){
				// Items from this task open with from = 1, so back follows the shelf path.
				showContentByItem(map,1);
			}
			if(type == 5){
				LoadLocalTxt lt=new LoadLocalTxt(ReaderActivity.this,uri);
				lt.start();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Each call runs the task on a new cached thread pool instead of the shared executor.
	 */
	public void showContentFromFile(String uri,String url,String mimeType){
		ReadFromFileTask ls=new ReadFromFileTask(uri,url,mimeType);
		ls.executeOnExecutor(Executors.newCachedThreadPool());
	}
	/**
	 * The one-argument overload opens with from = 0, so back follows the index path.
	 */
	public void showContentByItem(HashMap<String,Object> info){
		showContentByItem(info,0);
	}
	/**
	 * Holds the activity through a WeakReference, so a pending message does not keep a destroyed
	 * activity alive. Only what = 10 is handled, and it hides the progress bar.
	 */
	static class MyHandler extends Handler{
		 WeakReference<ReaderActivity> mThis;
		 MyHandler(ReaderActivity activity) {
			 mThis = new WeakReference<>(activity);
		 }
		 @Override
		 public void handleMessage(android.os.Message msg) {
			 ReaderActivity activity = mThis.get();
			 if(msg.what==10 && activity != null){
				 activity.hideProgress();
			 }
		 }
	}
	private MyHandler mHandler=new MyHandler(this);
	/**
	 * The main router. It parses type, x_id and page_id, creates the view for that type on first
	 * use or reuses it, and then shows it with showMainView. For example, type "2", x_id "15",
	 * page_id "0" calls contentImageView.setContent(15, 0, map). Any missing or non-numeric id
	 * throws NumberFormatException, which shows an error dialog and finishes the activity.
	 */
	public void showContentByItem(final HashMap<String,Object> _map,int from){
		ReaderActivity.from=from;
		VocabularySetup.with().setCurLevelByVocabulary();
		try{
			int _type=Integer.parseInt(String.valueOf(_map.get("type")));
			int _x_id=Integer.parseInt(String.valueOf(_map.get("x_id")));
			int _page_id=Integer.parseInt(String.valueOf(_map.get("page_id")));
			
			// When the config key ctl_can_next is 0, type 1 opens freely. Otherwise the database
			// must answer "can" for the key "1-" + page_id; for page 42 that key is "1-42".
			if(_type == 1){
				if(getDB().getConfigValueByKey("ctl_can_next") == 0){
					if(contentShortVideoView == null){
						contentShortVideoView = new ContentShortView(this);
						contentView.addView(contentShortVideoView);
						contentShortVideoView.setPage(_map);
					}else{
						contentShortVideoView.setPage(_map);
					}
				}else{
					String code=getDB().canNextItem(1,"1-"+_page_id);
					if("can".equals(code)){
						if(contentShortVideoView == null){
							contentShortVideoView = new ContentShortView(this);
							contentView.addView(contentShortVideoView);
							contentShortVideoView.setPage(_map);
						}else{
							contentShortVideoView.setPage(_map);
						}
					}else{
						// The code returned when the item is refused is passed as the shelf tag to
						// alertDialog(msg, uid), so the dialog names that item and offers to open
						// it.
						alertDialog("上一条视频的学习进度低于 80%！\n不能使用新的视频，请先完成上一条视频学习进度。", code);
					}
				}
				// When the item is refused, an existing short video view is still brought to the
				// front with its previous page.
				if(contentShortVideoView != null) showMainView(contentShortVideoView);
			}else if(_type == 2){
				if(contentImageView == null){
					contentImageView = new ContentImageView(this,R.layout.content_image_view,2);
					contentView.addView(contentImageView);
					contentImageView.setContent(_x_id, _page_id, _map);
				}else{
					contentImageView.setContent(_x_id, _page_id, _map);
				}
				showMainView(contentImageView);
			}else if(_type == 3){
				if(contentKeView == null){
					// Type 3 uses a second ContentImageView built with mode 3, separate from the
					// type 2 image page.
					contentKeView = new ContentImageView(this,R.layout.content_image_view,3);
					contentView.addView(contentKeView);
					contentKeView.setContent(_x_id, _page_id, _map);
				}else{
					contentKeView.setContent(_x_id, _page_id, _map);
				}
				showMainView(contentKeView);
			}else if(_type == 4){
				// For novels (types 4 and 5), a page_id of 0 is resolved from the p_num field
				// through the database before the view is set.
				if(_page_id == 0){
					String pNum=String.valueOf(_map.get("p_num"));
					if(!TextUtils.isEmpty(pNum))
						_page_id=getDB().getNovelPageIdByPnum(pNum);
				}
				if(contentOnlineNovelView == null){
					contentOnlineNovelView = new ContentNovelView(this,R.layout.content_novel_view,4);
					contentView.addView(contentOnlineNovelView);
					contentOnlineNovelView.setContent(_x_id, _page_id);
				}else{
					contentOnlineNovelView.setContent(_x_id, _page_id);
				}
				showMainView(contentOnlineNovelView);
			}else if(_type == 5){
				if(_page_id == 0){
					String pNum=String.valueOf(_map.get("p_num"));
					if(!TextUtils.isEmpty(pNum))
						_page_id=getDB().getNovelPageIdByPnum(pNum);
				}
				if(contentLocalNovelView == null){
					contentLocalNovelView = new ContentNovelView(this,R.layout.content_novel_view,5);
					contentView.addView(contentLocalNovelView);
					contentLocalNovelView.setContent(_x_id, _page_id);
				}else{
					contentLocalNovelView.setContent(_x_id, _page_id);
				}
				showMainView(contentLocalNovelView);
			}else if(_type == 6 || _type == 7 || _type == 8){
				// Types 6, 7 and 8 share one web view; setType switches its mode. When url is
				// empty, the show field is used instead.
				String url=String.valueOf(_map.get("url"));
				if(TextUtils.isEmpty(url)){
					String show=String.valueOf(_map.get("show"));
					url=show;
				}
				if(contentWebView == null){
					contentWebView = new ContentWebView(this,R.layout.content_web_view);
					contentWebView.setType(_type);
					contentView.addView(contentWebView);
					contentWebView.setContent(url);
				}else{
					contentWebView.setType(_type);
					// A reused view reloads only when the URL differs from the one it already
					// shows.
					if(!contentWebView.url.equals(url))
						contentWebView.setContent(url);
				}
				showMainView(contentWebView);
			}else if(_type == 10){
				if(dictView == null){
					dictView = new DictView(this);
					contentView.addView(dictView);
				}
				showMainView(dictView);
			}else if(_type == 12){
				String url=String.valueOf(_map.get("url"));
				// For type 12 the x_id value, as text, is passed as the title.
				String title=String.valueOf(_map.get("x_id"));
				if(contentIntensiveReadingView == null){
					contentIntensiveReadingView = new ContentIntensiveReadingView(this);
					contentIntensiveReadingView.setType(_type);
					contentView.addView(contentIntensiveReadingView);
					contentIntensiveReadingView.setContent(title,url);
				}else{
					contentIntensiveReadingView.setType(_type);
					if(!contentIntensiveReadingView.url.equals(url))
						contentIntensiveReadingView.setContent(title,url);
				}
				showMainView(contentIntensiveReadingView);
			}else if(_type == 16){
				// Types 16, 18, 20 and 30 need a logged-in user. Without one, nextOp is reset to a
				// login callback that reopens this same map with from = 1, and the login dialog is
				// shown.
				if (TextUtils.isEmpty(mUser.uid) || "0".equals(mUser.uid) || "null".equals(mUser.uid)){
					nextOp.clear();
					nextOp.setLoginCallback(new NextOp.LoginCallback(){
						@Override
						public void done() {
							showContentByItem((HashMap<String, Object>) _map, 1);
						}
					});
					loginDialog();
				}else{
					if(contentOralView == null){
						String url=String.valueOf(_map.get("url"));
						contentOralView = new ContentOralView(this);
						contentOralView.setType(_type);
						contentView.addView(contentOralView);
						contentOralView.setContent(_map);
					}else{
						contentOralView.setContent(_map);
					}
					showMainView(contentOralView);
				}

			}else if(_type == 18){
				if (TextUtils.isEmpty(mUser.uid) || "0".equals(mUser.uid) || "null".equals(mUser.uid)) {
					nextOp.clear();
					nextOp.setLoginCallback(new NextOp.LoginCallback() {
						@Override
						public void done() {
							showContentByItem((HashMap<String, Object>) _map, 1);
						}
					});
					loginDialog();
				}else{
					String url=String.valueOf(_map.get("url"));
					if(contentTingView == null){
						contentTingView = new ContentTingView(this);
						contentTingView.setType(_type);
						contentView.addView(contentTingView);
						contentTingView.setContent(_map,url);
						// The listening countdown starts only when the view is first created.
						// Later items reload only when their URL changes.
						contentTingView.startCountDown();
					}else{
						if(!contentTingView.url.equals(url))
							contentTingView.setContent(_map,url);
					}
					showMainView(contentTingView);
				}
			}else if(_type == 20){
				if (TextUtils.isEmpty(mUser.uid) || "0".equals(mUser.uid) || "null".equals(mUser.uid)) {
					nextOp.clear();
					nextOp.setLoginCallback(new NextOp.LoginCallback() {
						@Override
						public void done() {
							showContentByItem((HashMap<String, Object>) _map, 1);
						}
					});
					loginDialog();
				}else{
					// The essay and AI views receive content only when they are created. Later
					// calls just show the existing view.
					if(contentEssayView == null){
						contentEssayView = new ContentEssayView(this);
						contentView.addView(contentEssayView);
						contentEssayView.setContent(_map);
					}
					showMainView(contentEssayView);
				}
			}else if(_type == 30){
				if (TextUtils.isEmpty(mUser.uid) || "0".equals(mUser.uid) || "null".equals(mUser.uid)) {
					nextOp.clear();
					nextOp.setLoginCallback(new NextOp.LoginCallback() {
						@Override
						public void done() {
							showContentByItem((HashMap<String, Object>) _map, 1);
						}
					});
					loginDialog();
				}else{
					if(contentAIView == null){
						contentAIView = new ContentAIView(this);
						contentView.addView(contentAIView);
						contentAIView.setContent(_map);
					}
					showMainView(contentAIView);
				}
			}else{
				// Unknown types show a dialog asking the user to upgrade.
				alertDialog("无法打开此类型内容，请升级到最新版本后再试。");
			}
			// Runs after every branch, so the static type records the requested type even when
			// login was required or the type was unknown.
			type=_type;
		}catch(NumberFormatException e){
			alertDialog("数据错误，请重新启动应用。");
			finish();
		}
	}
	public void showGridPannel(){
		if(pannelGridView == null){
			pannelGridView = new PannelGridView(this);
			opPannelView.addView(pannelGridView);
			pannelGridView.setVisibility(View.VISIBLE);
			pannelGridView.showPannel();
		}else if(pannelGridView.getVisibility() == View.GONE){
			pannelGridView.setVisibility(View.VISIBLE);
			pannelGridView.showPannel();
		}else{
			pannelGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * Works on the pool and looks only at the first word. If that word has content and its title
	 * has no hyphen or apostrophe but ends in "in", it tries the title with "g" added; for
	 * example, "runnin" becomes "running". The title change is kept, and the callback runs on a
	 * pool thread.
	 */
	public void loadWordMoreExplain(final List<Word> _list, final ContentShortView.OnWordsExplainLoadCompleted onWordsExplainLoadCompleted){
		Runnable _ll=new Runnable() {
			@Override
			public void run() {
				if(_list==null) return;
				if(_list.isEmpty()) return;
				Word word=_list.get(0);
				if(!TextUtils.isEmpty(word.content)){
					if(!word.title.contains("-") && !word.title.contains("'")
							&& !word.title.contains("‘") && !word.title.contains("’") && !word.title.contains("`")){
						if(word.title.endsWith("in")){
							word.title+="g";
							String content=word.content;
							word.content="";
							// getExplainByWord fills word.content for the new title and returns
							// whether the word exists. content was cleared just before the call,
							// so afterwards it holds only the lookup result.
							boolean exist=getDB().getExplainByWord(word);
							String more_content="";
							if(!TextUtils.isEmpty(word.content))
								more_content="</td></tr>"+word.content;
							// Merges the two explanations: each "<br/>" in the original becomes
							// "</td></tr>", and the new text is appended after a "</td></tr>"
							// separator.
							word.content=content.replace("<br/>","</td></tr>")+more_content;
							if(exist){
								if(onWordsExplainLoadCompleted!=null){
									onWordsExplainLoadCompleted.dataLoadCompleted(_list);
								}
							}
							// If the lookup finds nothing, the word is fetched through
							// _____loadWords, and the same merge is repeated with whatever content
							// that produces.
							if(!exist){
								content=word.content;
								word.content="";
									_____loadWords(_list);
									more_content="";
									if(!TextUtils.isEmpty(word.content))
										more_content="</td></tr>"+word.content;
									word.content=content.replace("<br/>","</td></tr>")+more_content;
									if(onWordsExplainLoadCompleted!=null){
										onWordsExplainLoadCompleted.dataLoadCompleted(_list);
									}
							}
						}
					}
				}
			}
		};
		loadDataExecutorService.execute(_ll);
	}
	/**
	 * Looks up a list of words on the pool. It can call the callback up to three times: after the
	 * first pass, after the eye-dialect matches and after the extra words are fetched, and only
	 * while the list is non-empty. _list is changed in place.
	 */
	public void loadWords(final List<Word> _list,final ContentShortView.OnWordsExplainLoadCompleted onWordsExplainLoadCompleted){
		Runnable _ll=new Runnable() {
			@Override
			public void run() {
				// The first pass records every word and fetches those not yet in the database. It
				// returns the base forms it found and the new words that still have no
				// explanation.
				LoadWordsResult lwR=_____loadWords(_list);
				if(onWordsExplainLoadCompleted != null){
					if(_list.size() > 0)
						onWordsExplainLoadCompleted.dataLoadCompleted(_list);
				}
				List<Word> sp_word_list=new ArrayList<>();
				List<Word> eyedialect_list=new ArrayList<>();
				if(lwR != null && lwR.origin_list != null && !lwR.origin_list.isEmpty())
					sp_word_list.addAll(lwR.origin_list);
				if(lwR != null && lwR.noResule_list != null && !lwR.noResule_list.isEmpty()){
					String words="";
					// For words without a result, a title with a hyphen or apostrophe is split
					// into parts. For example, "well-known" becomes "well, known, ", which
					// Util.filterWords turns into separate words. A title ending in "in" gets "g"
					// added and is kept aside.
					for(Word word: lwR.noResule_list){
						if(word.title.contains("-") || word.title.contains("'")
								|| word.title.contains("‘") || word.title.contains("’") || word.title.contains("`")){
							words+=word.title.replaceAll("\\-|'|‘|’|`",", ")+", ";
						}else if(word.title.endsWith("in")){
							word.title+="g";
							eyedialect_list.add(word);
						}
					}
					sp_word_list.addAll(Util.filterWords(words));
				}
				// Explanations for the base forms, the split parts and the "-ing" forms are read
				// from the database before they are merged.
				for(Word _w: sp_word_list){
					getDB().getExplainByWord(_w);
				}
				for(Word _w: eyedialect_list){
					getDB().getExplainByWord(_w);
				}
				// The extra words are appended, and any later word whose title already appeared is
				// removed, so each title is listed once.
				_list.addAll(sp_word_list);
				List<Word> deleted_list=new ArrayList<>();
				List<String> has_list=new ArrayList<>();
				for (Word _w: _list){
					if(has_list.contains(_w.title))
						deleted_list.add(_w);
					has_list.add(_w.title);
				}
				_list.removeAll(deleted_list);
				// Eye-dialect matching runs only for VIP users or while User.eye_match_count is
				// below 500. isBuy never turns false again within the loop, so after the first
				// match, later words without a result also have their split parts removed.
				if(mUser.vip > 0 || User.eye_match_count < 500){
					deleted_list.clear();
					boolean isBuy=false;
					for (Word _w : _list) {
						if(getDB().getEyeDialect(_w))
							isBuy=true;
						if(isBuy && lwR != null && lwR.noResule_list.contains(_w)){
							// The title is padded with spaces before splitting, and each part is
							// trimmed. " well-known " gives "well" and "known", and both are
							// removed from the list. A title with no separator gives one part and
							// nothing is removed.
							String[] sp_words = (" "+_w.title + " ").split("\\-|'|‘|’|`");
							if(sp_words.length > 1){
								for (int i = 0; i < sp_words.length; i++) {
									for (Word s_word : sp_word_list) {
										if (s_word.title.equals(sp_words[i].trim()))
											deleted_list.add(s_word);
									}
								}
							}
						}
					}
					_list.removeAll(deleted_list);
					if(isBuy){
						if(onWordsExplainLoadCompleted != null){
							if(_list.size() > 0)
								onWordsExplainLoadCompleted.dataLoadCompleted(_list);
						}

						// The counter goes up once per call that found a match, not once per
						// matched word.
						User.eye_match_count+=1;
					}
				}
				// The "-ing" words join the extra words for a final fetch. Any word that still has
				// no explanation is removed from _list before the last callback.
				sp_word_list.addAll(eyedialect_list);
				if(!sp_word_list.isEmpty()){
					LoadWordsResult lwr=_____loadWords(sp_word_list);
					if(lwr != null && lwr.noResule_list != null && !lwr.noResule_list.isEmpty()){
						_list.removeAll(lwr.noResule_list);
					}
					if(onWordsExplainLoadCompleted != null){
						if(_list.size() > 0)
							onWordsExplainLoadCompleted.dataLoadCompleted(_list);
					}
				}
			}
		};
		loadDataExecutorService.execute(_ll);
	}
	public void loadWords(final List<Word> _list){
		loadWords(_list,null);
	}

	/**
	 * Returns null for a null or empty list. Existence is checked before updateWordState marks
	 * each word with state 1, so only words new to the database are fetched and can appear in the
	 * result.
	 */
	private LoadWordsResult _____loadWords(final List<Word> _list){
		if(_list==null) return null;
		if(_list.isEmpty()) return null;
		List<Word> _list_in=new ArrayList<>();
		for(Word _w: _list){
			Boolean isExist=getDB().isExistWord(_w);
			getDB().updateWordState(_w,1);
			if(!isExist){
				_list_in.add(_w);
			}
		}
		Util.getWordsFromContent(_list_in);
		List<Word> sp_word_list=new ArrayList<>();
		List<Word> noResule_list=new ArrayList<>();
		for (Word _w: _list_in){
			// A new word with a non-empty origin adds a fresh Word whose title and show are that
			// origin. A new word whose content is still empty goes into noResule_list.
			if(!TextUtils.isEmpty(_w.origin)){
				Word _new_w=new Word();
				_new_w.title=_w.origin;
				_new_w.show=_w.origin;
				sp_word_list.add(_new_w);
			}
			if(TextUtils.isEmpty(_w.content))
				noResule_list.add(_w);
		}
		LoadWordsResult result=new LoadWordsResult();
		result.origin_list=sp_word_list;
		result.noResule_list=noResule_list;
		return result;
	}

	/**
	 * These shelf methods pass calls to indexShelfView and do nothing while it is null.
	 */
	public void reLoadWordsList(){
		if(indexShelfView != null){
			indexShelfView.reLoadWordsList();
		}
	}
	public void toTitleInWordsList(String _title){
		if(indexShelfView != null){
			indexShelfView.toTitleInWordsList(_title);
		}
	}
	public void loadBookshelfDataFirst(){
		if(indexShelfView != null){
			indexShelfView.loadBookshelfDataFirst();
		}
	}
	/**
	 * Returns a new empty list when there is no shelf, so callers can iterate without a null
	 * check.
	 */
	public List<HashMap<String, Object>> getIndexShelfWordsList(){
		if(indexShelfView != null){
			return indexShelfView.getWordsList();
		}
		return new ArrayList<>();
	}
	public void showIndexShelfWordListView(int which_tag){
		if(indexShelfView != null){
			indexShelfView.showWordsList(which_tag);
		}
	}
	public void updateIndexShelfWordListViewState(int state){
		if(indexShelfView != null){
			indexShelfView.updateIndexShelfWordListViewState(state);
		}
	}
	public void changeIndexShelfWordListViewWidth(float width){
	}
	public void getIndexShelfWordListViewWidth(){
	}
	public void animatIndexShelfWordListView(int which_tag){
	}
	public void showShelfIndexFunView(int which_tag){
		if(indexShelfView != null){
			indexShelfView.showShelfIndexFunView(which_tag);
		}
	}
	/**
	 * Updates the index view's VIP badge and the short video's flick-image flag, which is on for
	 * VIP users or while User.bubbing_score_count is below 1000, and then refreshes meView.
	 * MsgReceiver calls this after every broadcast.
	 */
	public void showVipState(){
		if(mUser.vip > 0){
			if(indexView != null){
				indexView.showVipState(true);
			}
		}else {
			if(indexView != null){
				indexView.showVipState(false);
			}

		}
		if(mUser.vip > 0 || User.bubbing_score_count < 1000){
			if(contentShortVideoView != null){
				contentShortVideoView.setFlickImage(true);
			}
		}else{
			if(contentShortVideoView != null){
				contentShortVideoView.setFlickImage(false);
			}
		}
		if(meView != null){
			meView.updateMyConfig();
		}
	}
	public void updateUserShowInContentList(){
		if(indexView != null){
			indexView.initUserState();
			indexView.showVipState(false);
		}
	}
	/**
	 * Posts yrid and code to load/deleted/words under the "url" and "page_id" parameters. If r is
	 * "success", each string in the data array is saved through getDB(). Network failures are
	 * ignored, and a JSON error is only printed.
	 */
	public static void loadDeletedWord(String yrid,String code){
		RequestParams params = new RequestParams();
		params.addBodyParameter("url",yrid);
		params.addBodyParameter("page_id",code);
		params.addBodyParameter("code","YOUR_DELETED_WORDS_CODE");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, HOST_URL+"load/deleted/words",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}
					@Override
					public void onFailure(HttpException error, String msg) {

					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObj = new JSONObject(json);
							String status = jsonObj.getString("r");
							if (status.equals("success")) {
								JSONArray jSArray=jsonObj.getJSONArray("data");
								List<String> keys=new ArrayList<>();
								for(int i=0;i<jSArray.length();i++){
									String key=jSArray.getString(i);
									keys.add(key);
								}
								if(keys.size()>0){
									getDB().saveDeletedWordsFromSvr(keys);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	public static void uploadDeletedWord(String yrid,String code,String keys){
	}
	/**
	 * Sets each web-based view's cookies from HOST_URL, LANG, the user's uid and hash, and
	 * User.level. The oral and essay views also reload so they pick up the new cookies.
	 */
	public void updateAllCookies(){
		if(contentWebView != null){
			contentWebView.setCookies(this,HOST_URL,LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
		}
		if(contentIntensiveReadingView != null){
			contentIntensiveReadingView.setCookies(this,HOST_URL,LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
		}
		if(contentOralView != null){
			contentOralView.setCookies(this,HOST_URL,LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
			contentOralView.reload();
		}
		if(contentAIView != null){
			contentAIView.setCookies(this,HOST_URL,LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
		}
		if(contentTingView != null){
			contentTingView.setCookies(this,HOST_URL,LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
		}
		if(contentEssayView != null){
			contentEssayView.setCookies(this,HOST_URL,LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
			contentEssayView.reload();
		}
	}
	/**
	 * Sets the static content state that checkWordsRange and other static readers use.
	 */
	public static void setCurContentInfo(int _type,int _x_id,String _title){
		type=_type;
		x_id=_x_id;
		title=_title;
	}
	public static String getCurContentTitle(){
		return title;
	}
	/**
	 * Returns null without a shelf, while getTitlesFromWordsList returns an empty string in the
	 * same case.
	 */
	public String getTitleFromWordsList(){
		if(indexShelfView != null){
			return indexShelfView.getTitleFromWordsList();
		}
		return null;
	}
	public String getTitlesFromWordsList(){
		if(indexShelfView != null){
			return indexShelfView.getTitlesFromWordsList();
		}
		return "";
	}

	/**
	 * Only type 1 (key short_video_vip) and type 12 (key voice_book_<x_id>) are checked; other
	 * types return false. The stored value is read as a time in seconds and is valid for 86400 s.
	 * For example, stored 1000 and now 50000 gives 49000 < 86400, so the result is true.
	 */
	public boolean hasRewardAd(int type,int x_id){
		String key="";
		if(type == 1){
			key="short_video_vip";
		}else if(type == 12){
			key="voice_book_"+x_id;
		}else{
			return false;
		}
		if(TextUtils.isEmpty(key)){
			return false;
		}
		Long time = getDB().getConfigValueByKey(key);
		Long nowt = System.currentTimeMillis() /1000;
		Long difftime=nowt-time;
		return difftime < 86400;
	}

	/**
	 * Returns false when no content is open (type 0). Otherwise it matches when an allowedContent
	 * entry has the same type and its title is a substring of the current title; for type 1 this
	 * is checked only when x_id is above 1000000000. The last check is whether the whole type is
	 * in allowedContentType.
	 */
	public static boolean checkWordsRange(){
		if(type == 0){
			return false;
		}else if(type == 1){
			if(x_id > 1000000000){
				for (ContentInfo contentInfo: allowedContent){
					if(type == contentInfo.type){
						// For example, current title "Unit 3 Reading" matches an entry of the same
						// type titled "Unit 3".
						if(!TextUtils.isEmpty(title) && title.contains(contentInfo.title)){
							return true;
						}
					}
				}
			}
		}else{
			for (ContentInfo contentInfo: allowedContent){
				if(type == contentInfo.type){
					if(!TextUtils.isEmpty(title) && title.contains(contentInfo.title)){
						return true;
					}
				}
			}
		}
		if(allowedContentType.contains(type)){
			return true;
		}
		return false;
	}

	/**
	 * Shows an incoming chat message unless chat receiving is turned off. Messages from uid "0"
	 * are parsed but not shown. The sender's name, and the content when present, are shown with a
	 * line break.
	 */
	public void receivedImInfo(String data){
		if(AutoCtlSetup.receiveChat == 0){
			return;
		}
		curChatInfo.setData(data);
		if(!"0".equals(curChatInfo.fromUid)){
			String info=curChatInfo.fromName;
			if(!TextUtils.isEmpty(curChatInfo.content))
				info=curChatInfo.fromName+"<br/>"+curChatInfo.content;
			recievedInfoTv.setText(Html.fromHtml(info));
			// The icon is set in the loader callback, and also right away when getUser returns a
			// user at once.
			User user=asyncUserLoader.getUser(curChatInfo.fromUid,new AsyncUserLoader.UserCallback(){
				@Override
				public void userLoaded(User user,String uid) {
					String iconUrl=Util.checkUrl(user.iconUrl);
					Picasso.get().load(iconUrl).tag(iconUrl).placeholder(R.drawable.user_default_logo)
							.error(R.drawable.user_default_logo).fit().centerCrop().into(userIcon);
				}
			});
			if(user != null){
				String iconUrl=Util.checkUrl(user.iconUrl);
				Picasso.get().load(iconUrl).tag(iconUrl).placeholder(R.drawable.user_default_logo)
						.error(R.drawable.user_default_logo).fit().centerCrop().into(userIcon);
			}
			userView.setVisibility(View.VISIBLE);
			// The bubble slides in from the right over 1000 ms. 60 s later it hides and slides out
			// over 200 ms. Each message starts its own timer.
			TranslateAnimation ta=new TranslateAnimation(Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
			ta.setDuration(1000);
			userView.startAnimation(ta);
			new CountDownTimer(60000, 1000) {
				@Override
				public void onTick(long l) {

				}
				@Override
				public void onFinish() {
					userView.setVisibility(View.GONE);
					TranslateAnimation ta=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0);
					ta.setDuration(200);
					userView.startAnimation(ta);
				}
			}.start();
		}
	}
	/**
	 * Requires a nickname and shows the login dialog otherwise. It then posts the chat id and uid
	 * to chat/dig; the response is parsed, and the result changes nothing on screen.
	 */
	private void digDubbing(String chatId,int position){
		if(TextUtils.isEmpty(mUser.nickname)){
			loginDialog();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("cid",chatId);
		params.addBodyParameter("uid",mUser.uid);
		params.addBodyParameter("code","YOUR_DIG_CODE");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, HOST_URL+"chat/dig",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							new JSONObject(json).getString("r").equals("success");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Dispatches on the integer extra "t"; an unknown value changes nothing except the final
	 * showVipState. Codes 1 and 2 do the same work, codes 3 and 4 do the same work, 61 to 69 go to
	 * the oral view, and 81 to 85 go to the AI view.
	 */
	public class MsgReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(context == null || intent == null){
				return;
			}
			int mReceived=intent.getIntExtra("t",0);
			if(mReceived==1){
				// Codes 1 and 2 reopen the content left pending in nextOp, run its pay callback,
				// clear nextOp, and then mark the user as VIP and save that.
				if(ReaderActivity.nextOp.org_content_info != null){
					showContentByItem((HashMap<String,Object>)ReaderActivity.nextOp.org_content_info, 1);
				}
				if(ReaderActivity.nextOp.payCallback != null){
					ReaderActivity.nextOp.payCallback.done();
				}
				ReaderActivity.nextOp.clear();
				mUser.vip = 1;
				getDB().updateUserVip(mUser);
			}else if(mReceived==2){
				if(ReaderActivity.nextOp.org_content_info != null){
					showContentByItem((HashMap<String,Object>)ReaderActivity.nextOp.org_content_info, 1);
				}
				if(ReaderActivity.nextOp.payCallback != null){
					ReaderActivity.nextOp.payCallback.done();
				}
				ReaderActivity.nextOp.clear();
				mUser.vip = 1;
				getDB().updateUserVip(mUser);
			}else if(mReceived==3){
				// Code 3 resumes whatever was waiting in nextOp: a payment dialog (pid and fee
				// must parse as ints), a gold-coin payment, or a share. It then runs the login
				// callback and refreshes cookies and user state.
				hideProgress();
				if(ReaderActivity.nextOp.pay_info != null){
					HashMap<String,Object> pay_info=(HashMap<String,Object>)ReaderActivity.nextOp.pay_info;
					int pid=Integer.parseInt(String.valueOf(pay_info.get("pid")));
					int fee=Integer.parseInt(String.valueOf(pay_info.get("fee")));
					String code="";
					if(pay_info.containsKey("code"))
						code=String.valueOf(pay_info.get("code"));
					payDialog(pid,code, fee);
				}
				if(ReaderActivity.nextOp.pay_goldcoins_info != null){
					HashMap<String,Object> pay_info=(HashMap<String,Object>)ReaderActivity.nextOp.pay_goldcoins_info;
					String pid = String.valueOf(pay_info.get("pid"));
					GoldCoins.with().payByGoldcoins(pid);
				}
				if(ReaderActivity.nextOp.share_info != null){
					HashMap<String,Object> share_info=(HashMap<String,Object>)ReaderActivity.nextOp.share_info;
					// Share type 2 takes a screenshot of the short video only when that view is
					// visible, and shares it as an image.
					if((Integer)share_info.get("share_type") == 2){
						if(contentShortVideoView != null && contentShortVideoView.getVisibility() == View.VISIBLE) {
							String shotPath =Util.shotScreen(contentShortVideoView);
							String title=getString(R.string.share_title);
							String summary= getString(R.string.share_summary);
							Util.wxShareImg(ReaderActivity.this, title,summary, shotPath);
							ispay = true;
						}
					}
					if((Integer)share_info.get("share_type") == 3){
						long nowTime=System.currentTimeMillis() / 1000;
						// Share type 3 shares a link whose q value is the current time in seconds.
						String urlv=ReaderActivity.HOST_URL+"temp/videodown.php?q="+nowTime;
						Util.wxShareUrl(ReaderActivity.this,"分享最合适学英语美剧免费资源","原版压缩，专供学习，视频内无字幕，配外挂字幕。",null,urlv);
						ispay = true;
					}
					// nextOp is cleared only inside the share branch, so payment data and the
					// login callback stay set after a non-share broadcast.
					ReaderActivity.nextOp.clear();
				}
				if(ReaderActivity.nextOp.loginCallback != null){
					ReaderActivity.nextOp.loginCallback.done();
				}
				if(contentWebView != null){
					contentWebView.setCookies(ReaderActivity.this,ReaderActivity.HOST_URL,ReaderActivity.LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
				}
				if(indexView != null){
					indexView.initUserState();
				}
				if(contentIntensiveReadingView != null){
					contentIntensiveReadingView.setCookies(ReaderActivity.this,ReaderActivity.HOST_URL,ReaderActivity.LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
				}
				if(contentOralView != null){
					contentOralView.setCookies(ReaderActivity.this,ReaderActivity.HOST_URL,ReaderActivity.LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
				}
				if(contentAIView != null){
					contentAIView.setCookies(ReaderActivity.this,ReaderActivity.HOST_URL,ReaderActivity.LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
				}
				if(contentTingView != null){
					contentTingView.setCookies(ReaderActivity.this,ReaderActivity.HOST_URL,ReaderActivity.LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
				}
				if(contentEssayView != null){
					contentEssayView.setCookies(ReaderActivity.this,ReaderActivity.HOST_URL,ReaderActivity.LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
				}
				// old_im_login_uid starts as "-1", so the first login broadcast re-initialises
				// chat unless the uid is literally "-1"; after that it runs only when the uid
				// changes.
				if(!old_im_login_uid.equals(ReaderActivity.mUser.uid)){
					old_im_login_uid=mUser.uid;
					InitYoudianyingyu chat=new InitYoudianyingyu(ReaderActivity.this);
					chat.from_Login();
				}
			}else if(mReceived==4){
				// Code 4 repeats the code 3 steps exactly.
				hideProgress();
				if(ReaderActivity.nextOp.pay_info != null){
					HashMap<String,Object> pay_info=(HashMap<String,Object>)ReaderActivity.nextOp.pay_info;
					int pid=Integer.parseInt(String.valueOf(pay_info.get("pid")));
					int fee=Integer.parseInt(String.valueOf(pay_info.get("fee")));
					String code="";
					if(pay_info.containsKey("code"))
						code=String.valueOf(pay_info.get("code"));
					payDialog(pid,code, fee);
				}
				if(ReaderActivity.nextOp.pay_goldcoins_info != null){
					HashMap<String,Object> pay_info=(HashMap<String,Object>)ReaderActivity.nextOp.pay_goldcoins_info;
					String pid = String.valueOf(pay_info.get("pid"));
					GoldCoins.with().payByGoldcoins(pid);
				}
				if(ReaderActivity.nextOp.share_info != null){
					HashMap<String,Object> share_info=(HashMap<String,Object>)ReaderActivity.nextOp.share_info;
					if((Integer)share_info.get("share_type") == 2){
						if(contentShortVideoView != null && contentShortVideoView.getVisibility() == View.VISIBLE) {
							String shotPath =Util.shotScreen(contentShortVideoView);
							String title=getString(R.string.share_title);
							String summary= getString(R.string.share_summary);
							Util.wxShareImg(ReaderActivity.this, title,summary, shotPath);
							ispay = true;
						}
					}
					if((Integer)share_info.get("share_type") == 3){
						long nowTime=System.currentTimeMillis() / 1000;
						String urlv=ReaderActivity.HOST_URL+"temp/videodown.php?q="+nowTime;
						Util.wxShareUrl(ReaderActivity.this,"分享最合适学英语美剧免费资源","原版压缩，专供学习，视频内无字幕，配外挂字幕。",null,urlv);
						ispay = true;
					}
					ReaderActivity.nextOp.clear();
				}
				if(ReaderActivity.nextOp.loginCallback != null){
					ReaderActivity.nextOp.loginCallback.done();
				}
				if(contentWebView != null){
					contentWebView.setCookies(ReaderActivity.this,ReaderActivity.HOST_URL,ReaderActivity.LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
				}
				if(indexView != null){
					indexView.initUserState();
				}
				if(contentIntensiveReadingView != null){
					contentIntensiveReadingView.setCookies(ReaderActivity.this,ReaderActivity.HOST_URL,ReaderActivity.LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
				}
				if(contentOralView != null){
					contentOralView.setCookies(ReaderActivity.this,ReaderActivity.HOST_URL,ReaderActivity.LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
				}
				if(contentAIView != null){
					contentAIView.setCookies(ReaderActivity.this,ReaderActivity.HOST_URL,ReaderActivity.LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
				}
				if(contentTingView != null){
					contentTingView.setCookies(ReaderActivity.this,ReaderActivity.HOST_URL,ReaderActivity.LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
				}
				if(contentEssayView != null){
					contentEssayView.setCookies(ReaderActivity.this,ReaderActivity.HOST_URL,ReaderActivity.LANG,mUser.uid,mUser.hash,String.valueOf(User.level));
				}
				if(!old_im_login_uid.equals(ReaderActivity.mUser.uid)){
					old_im_login_uid=mUser.uid;
					InitYoudianyingyu chat=new InitYoudianyingyu(ReaderActivity.this);
					chat.from_Login();
				}
			}else if(mReceived==5){
				// The update prompt appears only when the "ver" extra is greater than the
				// installed versionCode. A missing extra reads as 0.
				int version=intent.getIntExtra("ver", 0);
				if(mUser.versionCode < version){
					String content=intent.getStringExtra("c");
					String url=intent.getStringExtra("url");
					updateAppAlert(content,url);
				}
			}else if(mReceived==7){
				if(contentVideoView != null){
					contentVideoView.showInfoTv(6);
				}
			}else if(mReceived==20){
				String data=intent.getStringExtra("data");
				receivedImInfo(data);
			}else if(mReceived==31){
				if(contentIntensiveReadingView != null){
					contentIntensiveReadingView.enablePlayButton();
				}
			}else if(mReceived==32){
				if(contentIntensiveReadingView != null){
					contentIntensiveReadingView.autoTurnPage();
				}
			}else if(mReceived==33){
				if(contentIntensiveReadingView != null){
					int sen_num=intent.getIntExtra("sen_num", 0);
					contentIntensiveReadingView.gotoSentence(sen_num);
				}
			}else if(mReceived==42){
				if(indexShelfView != null){
					int pos=intent.getIntExtra("word_index", 0);
					indexShelfView.genNewWordPannel_2(pos);
				}
			}else if(mReceived==43){
				if(indexShelfView != null){
					indexShelfView.setPlayBtEnabled();
					indexShelfView.stopWordPlayerService(2);
				}
			}else if(mReceived==51){
				if(contentTingView != null){
					// The line defaults to -1 when the broadcast carries no "line" extra.
					int m=intent.getIntExtra("line", -1);
					contentTingView.toCurPlayLine(m);
				}
			}else if(mReceived==52){
				if(contentTingView != null){
					String op=intent.getStringExtra("op");
					contentTingView.playCompleted(op);
				}
			}else if(mReceived==53){
				if(contentTingView != null){
					contentTingView.oneSentencePlayed();
				}
			}else if(mReceived>=61 && mReceived<=69){
				if(contentOralView != null){
					// The oral view receives the code itself (61 to 69) along with the "w" text,
					// so it can tell which event happened.
					contentOralView.sentencePlayed(mReceived, intent.getStringExtra("w"));
				}
			}else if(mReceived==81){
				if(contentAIView != null){
					// Codes 81 and 83 to 85 read page_id and paragraph_index, which default to 0.
					int article_id=intent.getIntExtra("page_id", 0);
					int paragraph_index=intent.getIntExtra("paragraph_index", 0);
					contentAIView.gotoParagraph(article_id,paragraph_index);
				}
			}else if(mReceived==82){
				if(contentAIView != null){
					contentAIView.stopPlayService();
				}
			}else if(mReceived==83){
				if(contentAIView != null){
					int article_id=intent.getIntExtra("page_id", 0);
					int paragraph_index=intent.getIntExtra("paragraph_index", 0);
					contentAIView.TTS_start(article_id,paragraph_index);
				}
			}else if(mReceived==84){
				if(contentAIView != null){
					int article_id=intent.getIntExtra("page_id", 0);
					int paragraph_index=intent.getIntExtra("paragraph_index", 0);
					contentAIView.TTS_finish(article_id,paragraph_index);
				}
			}else if(mReceived==85){
				if(contentAIView != null){
					int article_id=intent.getIntExtra("page_id", 0);
					int paragraph_index=intent.getIntExtra("paragraph_index", 0);
					contentAIView.TTS_error(article_id,paragraph_index);
				}
			}
			showVipState();
		}
		
	}

	/**
	 * Shows the dubbing panel only when isDubbing is true and the panel exists, and reports
	 * whether it did.
	 */
	public boolean short_video_showDubbingView(){
		boolean showing=false;
		if(isDubbing && pannelDubbingView != null){
			pannelDubbingView.setVisibility(View.VISIBLE);
			showing=true;
		}
		return showing;
	}
	public void short_video_hideDubbingView(){
		if(pannelDubbingView != null)
			pannelDubbingView.setVisibility(View.GONE);
	}

	public void short_video_setDubbingLayoutParams(FrameLayout.LayoutParams params){
		if(pannelDubbingView!=null && pannelDubbingView.getVisibility() == View.VISIBLE){
			pannelDubbingView.setLayoutParams(params);
		}
	}
	/**
	 * Returns 0 unless the dubbing panel exists and is visible.
	 */
	public int short_video_getDubbingHeight(){
		if(pannelDubbingView!=null && pannelDubbingView.getVisibility() == View.VISIBLE){
			return pannelDubbingView.getHeight();
		}
		return 0;
	}
	/**
	 * Both dialog helpers ignore a null view and act only on opPannelView.
	 */
	public void removePannelDialog(View view){
        if(view != null)
		 opPannelView.removeView(view);
	}
	public void showPannelDialog(View view){
        if(view != null)
		 opPannelView.addView(view);
	}
	public Point getScreenSize(){
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		return point;
	}
	/**
	 * Always returns null, so callers must handle null.
	 */
	public List<HashMap<String, Object>> get_cur_page_dubbing_data(){
		return null;
	}
	public void notifyDataSetChangedWordList(){
	}
	private boolean appOnPaused=false;
	/**
	 * Runs only when started, which happens nowhere in this class. When it finishes it builds a
	 * new shelf view, adds it to contentView and replaces the indexShelfView reference.
	 */
	private CountDownTimer countDownTimer=new CountDownTimer(2000, 500) {
		@Override
		public void onTick(long l) {

		}
		@Override
		public void onFinish() {
			indexShelfView = new IndexShelfView(ReaderActivity.this);
			contentView.addView(indexShelfView);
			showMainView(indexShelfView);
		}
	};
	private MsgReceiver pushMsgReceiver;
	private String old_im_login_uid="-1";
	/**
	 * short_video_showDubbingView reads this, and nothing in this class sets it to true.
	 */
	private boolean isDubbing=false;
	/**
	 * contentView holds the content pages; opPannelView holds panels and overlay pages such as
	 * meView, reView and indexView.
	 */
	private FrameLayout contentView;
	private FrameLayout opPannelView;
	private FrameLayout alertView;
	private ProgressBar progressBar;
	private FrameLayout get_gold_coins_view;
	private TextView get_gold_coins_count;
	private View userView;
	private ChatInfo curChatInfo;
	private ImageButton digBt,forbidenBt;

	public AsyncUserLoader asyncUserLoader;

    private ImageButton chatBt;
    /**
     * Requires login. It then opens chat with the sender stored in curChatInfo, but only when the
     * parsed uid is positive and the microphone permission is already granted.
     */
    View.OnClickListener onChatBtClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TextUtils.isEmpty(mUser.uid) || "0".equals(mUser.uid) || "null".equals(mUser.uid)) {
                loginDialog();
            }else {
                try {
                    FUID = Integer.parseInt(curChatInfo.fromUid);
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
                if (FUID > 0) {
					// Without RECORD_AUDIO it explains the need, requests the permission and
					// returns. Both permission callbacks are empty, so the user has to tap again
					// to open chat.
					if(!XXPermissions.isGranted(ReaderActivity.this, Permission.RECORD_AUDIO)) {
						okOrCancelAlert("您即将进入语音聊天功能，此功能需要录音权限，如需继续使用此功能请点击“继续”开始授权。", new DialogCallback() {
							@Override
							public void ok() {
								XXPermissions.with(ReaderActivity.this)
										.permission(Permission.RECORD_AUDIO)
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
                    ChatActivity.FROM_WHAT_ACTIVITY = 1;
                    Intent intent = new Intent(ReaderActivity.this, ChatActivity.class);
                    // REORDER_TO_FRONT brings an existing ChatActivity in the task to the front
                    // instead of stacking another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        }
    };
    View.OnClickListener onDigBtClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			digDubbing(curChatInfo.chatId,-1);
        }
    };
    View.OnClickListener onForbidenBtClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posts the sender's uid and the user's uid to chat/forbiden. The response is ignored.
            if (TextUtils.isEmpty(mUser.uid) || "0".equals(mUser.uid) || "null".equals(mUser.uid)) {
                loginDialog();
            }else {
                RequestParams params = new RequestParams();
                params.addBodyParameter("fuid", curChatInfo.fromUid);
                params.addBodyParameter("code", "YOUR_FORBID_CODE");
                params.addBodyParameter("uid",mUser.uid);
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(
                        HttpRequest.HttpMethod.POST,
                        HOST_URL + "chat/forbiden",
                        params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                            }
                            @Override
                            public void onFailure(HttpException error, String msg) {

                            }
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                            }
                        });
            }
        }
    };
    /**
     * Swaps the action buttons and the message text, so only one of them is visible at a time.
     */
    View.OnClickListener onUserIconClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			if (userBtView.getVisibility() == View.VISIBLE) {
				userBtView.setVisibility(View.GONE);
				recievedInfoTv.setVisibility(View.VISIBLE);
			} else {
				userBtView.setVisibility(View.VISIBLE);
				recievedInfoTv.setVisibility(View.GONE);
			}
        }
    };
    View.OnClickListener onRecievedInfoTvClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Plays the chat audio by appending the message's mp3Url to CHATMP3_URL.
            AsyncVoicePlayer.with(ReaderActivity.this).playTempUrl(CHATMP3_URL + curChatInfo.mp3Url, null);
        }
    };
    /**
     * Time of the last back-press toast. onKeyDown compares it against a 2000 ms window.
     */
    long exitTime = 0;
    private ContentVideoView contentVideoView=null;
    private ContentShortView contentShortVideoView=null;
    /**
     * Two instances of the same class: contentImageView is built for type 2 items with mode 2, and
     * contentKeView for type 3 items with mode 3.
     */
    private ContentImageView contentImageView=null;
    private ContentImageView contentKeView=null;
	/**
	 * Two instances of ContentNovelView: the online one serves type 4 and the local one type 5.
	 */
	private ContentNovelView contentOnlineNovelView=null;
	private ContentNovelView contentLocalNovelView=null;
	private ContentWebView contentWebView=null;
	private ContentIntensiveReadingView contentIntensiveReadingView=null;
	private ContentOralView contentOralView=null;
	private ContentTingView contentTingView=null;
	private ContentEssayView contentEssayView=null;
	private ContentAIView contentAIView=null;
	private DictView dictView=null;
	private MeView meView=null;
	private ReView reView=null;
	private IndexView indexView=null;
	/**
	 * Created by initContent when no file is opened. The back key and most shelf delegates depend
	 * on it being non-null.
	 */
	private IndexShelfView indexShelfView=null;
	private PannelNovelNavView pannelNovelNavView=null;
	private PannelDubbingView pannelDubbingView=null;
	private PannelWhiteBoardView pannelWhiteBoardView=null;
	private PannelGridView pannelGridView=null;
	private PannelContentManageView pannelContentManageView=null;
	private PannelReWordsFromSetting pannelReWordsFromSetting=null;
}
