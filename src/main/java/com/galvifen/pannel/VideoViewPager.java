/*
 * A FrameLayout page that shows one video together with its list of subtitle sentences, and keeps
 * the two in step while the video plays. setData looks the page up in the local DB or fetches it
 * remotely, cacheVideo picks a local or cached file or starts a background download, and
 * showPageData then loads sentences from the DB, from the server or by parsing a downloaded
 * .ass/.ssa/.srt file in LoadDataTask. Only showVoiceList sets loadSuccess, and that flag gates
 * playback. While playing, runable and MyHandler poll the player every 200 ms to highlight, scroll
 * to or pause at the current sentence. Every load failure sends message 50, which puts the view
 * into its error state. curPageData, curPageVoiceData (the adapter's backing list) and
 * pageVoiceLocation are shared by all of these steps.
 */
package com.galvifen.pannel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvifen.content.ContentVideoView;
import com.galvifen.db.DBHelper;
import com.galvifen.en.R;
import com.galvifen.reader.AutoHeightImageView;
import com.galvifen.reader.AutoHeightVideoView;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.Location;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewPager extends FrameLayout {

	/**
	 * Static, so every instance sees the same flags; network callbacks in this class set
	 * isOnlineLimit, hasOfflineData and alertPay. Each flag is cleared once the banner for it has
	 * been shown.
	 */
	public static boolean alertPay;
	public static boolean hasOfflineData;
	public static boolean isOnlineLimit;
	public static boolean shareReward;

	/**
	 * Content type sent with every DB call and request made by this pager.
	 */
	private final int type = 1;
	public ReaderActivity readerActivity;
	/**
	 * Set to true only in showVoiceList and cleared by message 50; play() and overlay taps do
	 * nothing else until it is true, and an overlay tap while it is false retries setData.
	 */
	boolean loadSuccess = false;//是否打开成功
	public PageId pageId;//页码对象 (type + x_id + page_id)
	/**
	 * Replaced on each DB read; cacheVideo and getOnlineZimu rewrite its "show" and "content"
	 * entries in place to point at local files.
	 */
	private HashMap<String, Object> curPageData = null;//该页的数据
	/**
	 * The adapter holds this exact list, so it is always cleared and refilled, never reassigned;
	 * reassigning it would leave the ListView showing the old rows.
	 */
	private List<HashMap<String, Object>> curPageVoiceData = null;//该页的字幕列表数据
	/**
	 * Rebuilt from curPageVoiceData by getPageVoiceLocation. Rows whose "location" does not parse
	 * are skipped, so this list can be shorter than the sentence list.
	 */
	private List<Location> pageVoiceLocation = null;//该页字幕的时间位置
	private Location curPageVoiceLocation = null;//当前页中当前句的位置
	private TextView titleView;
	private TextView subjectView;
	private View titleContainer;
	private ListView listView;
	private SentenceSimpleAdapter mSimpleAdapter;
	private FrameLayout mControl;// 遮罩层
	private ImageView mPlayer;// 播放按钮
	private TextView errorView;// 错误展示
	private ProgressBar progressBar;// 进度展示
	private AutoHeightVideoView videoView;// 视频
    private AutoHeightImageView mImage;// icon

	/**
	 * Delay in milliseconds between two runs of the polling runnable.
	 */
	private static final int playRanableGep = 200;
	private final int PLAY = 0;
	private final int PAUSE = 1;
	private final int COMPLETE = 2;
	private final int ERROR = 3;
	/**
	 * Stays true until the first initVideo call. showPageImage sets it back to true, so the next
	 * play request sets the video source again.
	 */
	private boolean isFirst = true;
	/**
	 * seekToPos ignores sentence taps until the player has been prepared at least once.
	 */
	private boolean isVideoInit = false;
	private int state;// 当前状态
	private boolean showZh = false;
	private Button showZHBt;
	private Button autoChangePageBt;
	private TextView infoTv;
	/**
	 * Picks the action the banner click runs: 1 and 3 open the same detail item, 2 opens a fixed
	 * news item, 6 shares a screenshot.
	 */
	private int infoType = 0;
	/**
	 * Set only after a successful video-access request; getOnlineZimu shows the offline-data
	 * banner only when this is true.
	 */
	private boolean onLine = false;
	/**
	 * Entries of the form {infoType, info}. showInfoTv adds them, at most one per type, and
	 * infoTimer_2 rotates through them.
	 */
	private List<HashMap<String, Object>> infoList = new ArrayList<>();

	private int tickCount_2 = 0;
	/**
	 * A one-shot 8-second timer. Each onFinish shows one infoList entry and starts the timer
	 * again, so while the list is not empty the banner changes every 8 s.
	 */
	private CountDownTimer infoTimer_2 = new CountDownTimer(8000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}
		
		// The entry index is tickCount_2 modulo the list size. With two entries the counter values
		// 0, 1 and 2 show entries 0, 1 and 0. An empty list hides the banner and the timer is not
		// restarted. An exception inside the try also skips the restart, which ends the rotation.
		@Override  
  		public void onFinish() {  
  			if(!infoList.isEmpty()) {
				try{
					int size = infoList.size();
					int i = tickCount_2%size;
					HashMap<String, Object> data = infoList.get(i);
					infoType = (int) data.get("infoType");
					String info = String.valueOf(data.get("info"));
					infoTv.setText(info);
					infoTv.setVisibility(View.VISIBLE);
					
					infoTimer_2.start();
				}catch(Exception e) {}
			}else {
				infoTv.setVisibility(View.GONE);
			}
  			
  			tickCount_2++;
		}
	};
	
	private int tickCount = 0;
	private CountDownTimer infoTimer = new CountDownTimer(20*60*1000, 12*10*1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			if(tickCount%2==0) {
				if(isOnlineLimit) {
					infoType = 1;
					infoTv.setVisibility(View.VISIBLE);
					infoTv.setText("已达到今日最大播放量，点击查看");
					isOnlineLimit = false;
				}else if(hasOfflineData){
					infoType = 2;
					infoTv.setVisibility(View.VISIBLE);
					infoTv.setText("下载离线数据包，省流量、画面更清晰、完全免费");
					hasOfflineData = false;
				}else if(shareReward){
					infoType = 6;
					infoTv.setVisibility(View.VISIBLE);
					infoTv.setText("成功分享2次，获取5次VIP使用机会，点击分享");
					shareReward = false;
				}else if(alertPay){
					infoType = 3;
					infoTv.setVisibility(View.VISIBLE);
					infoTv.setText("有包含词组、优化的字幕数据可使用，点击查看");
					alertPay = false;
				}
			}else {
				infoTv.setVisibility(View.GONE);
			}
			
			tickCount ++;
		}
		
		@Override  
  		public void onFinish() {  
  			tickCount = 0;
		}
	};

	public VideoViewPager(Context context) {
		this(context, null);
	}

	public VideoViewPager(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	/**
	 * The context is cast to ReaderActivity, so this view can only be created with that activity
	 * as its context; any other context raises ClassCastException.
	 */
	public VideoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.video_view_pager, this);
		readerActivity = (ReaderActivity)context;

		curPageData = new HashMap<String, Object>();
		curPageVoiceData = new ArrayList<HashMap<String, Object>>();
		pageVoiceLocation = new ArrayList<Location>();
		curPageVoiceLocation = new Location();

		pageId = new PageId(type);

		videoView = (AutoHeightVideoView) findViewById(R.id.videoView);
		titleContainer = findViewById(R.id.title);
		titleView = (TextView)findViewById(R.id.textView_title);
		subjectView = (TextView)findViewById(R.id.textView_subject);
		listView = (ListView) findViewById(R.id.listView);
		infoTv = (TextView) findViewById(R.id.textView_info);
		showZHBt = (Button) findViewById(R.id.bt_show_zh);
		autoChangePageBt = (Button) findViewById(R.id.bt_auto_change_page);
		
        mImage = (AutoHeightImageView) findViewById(R.id.image);

        mControl = (FrameLayout) findViewById(R.id.control);
		mPlayer = (ImageView) findViewById(R.id.player);
		// 0x66000000 is a translucent black. Together with the visible play icon it forms the
		// idle, paused and error overlay that the other methods switch back to.
		mControl.setBackgroundColor(0x66000000);
        mPlayer.setVisibility(View.VISIBLE);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		errorView = (TextView) findViewById(R.id.textView_error);

		initPlayerControlListener();

		// Binds each sentence's "order", "show" and "zh" entries to the row's three text views.
		mSimpleAdapter = new SentenceSimpleAdapter(readerActivity, curPageVoiceData, R.layout.item_video_sentence,
                new String[]{ "order", "show", "zh" },
                new int[]{ R.id.textView_page, R.id.textView_title, R.id.textView_subject });
		listView.setAdapter(mSimpleAdapter);

		// Tapping a sentence seeks the video to it. seekToPos ignores the tap until the video has
		// been prepared.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
				seekToPos(position);
			}
		});

		titleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                play();
			}
		});

		// showZh always starts as false here, so the button first offers to show the translation.
		if (showZh)
			showZHBt.setText("隐藏译文");
		else
			showZHBt.setText("显示译文");

		showZHBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showZh = !showZh;
				if (showZh)
					showZHBt.setText("隐藏译文");
				else
					showZHBt.setText("显示译文");

				// Redraws the rows so that getView applies the new showZh value to the selected
				// row's translation.
				mSimpleAdapter.notifyDataSetChanged();
			}
		});

		// autoChangePage is a static on ContentVideoView, so the toggle is shared with every other
		// pager; the completion listener reads it to decide whether to turn the page.
		if (ContentVideoView.autoChangePage)
			autoChangePageBt.setText("hand");
		else
			autoChangePageBt.setText("auto");

		autoChangePageBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentVideoView.autoChangePage = !ContentVideoView.autoChangePage;
				if (ContentVideoView.autoChangePage)
					autoChangePageBt.setText("hand");
				else
					autoChangePageBt.setText("auto");
			}
		});
		
		infoTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Types 1 and 3 build the same detail item from ReaderActivity.MAIN_PRODUCT and
				// hand its map to the activity.
				if(infoType == 1) {
					DataItem item = new DataItem();
					item.type = Integer.valueOf(8);
					item.x_id = ReaderActivity.MAIN_PRODUCT;
					item.page_id = ReaderActivity.MAIN_PRODUCT;
					item.url = "https://www.reader-host.example/client/detail/" + ReaderActivity.MAIN_PRODUCT;
					readerActivity.showContentByItem(item.getMap());
				}else if(infoType == 2) {
					DataItem item = new DataItem();
					item.type = Integer.valueOf(6);
					item.x_id = 295;
					item.page_id = 295;
					item.url = "https://www.reader-host.example/news/detail/" + 295;
					readerActivity.showContentByItem(item.getMap());
				}else if(infoType == 3) {
					DataItem item = new DataItem();
					item.type = Integer.valueOf(8);
					item.x_id = ReaderActivity.MAIN_PRODUCT;
					item.page_id = ReaderActivity.MAIN_PRODUCT;
					item.url = "https://www.reader-host.example/client/detail/" + ReaderActivity.MAIN_PRODUCT;
					readerActivity.showContentByItem(item.getMap());
				}else if(infoType == 6) {
					// An empty uid, or a uid of "0" or "null", counts as not logged in and opens
					// the login dialog. Otherwise a screenshot of this view is shared and
					// ReaderActivity.ispay is set.
					if(TextUtils.isEmpty(ReaderActivity.mUser.uid)||"0".equals(ReaderActivity.mUser.uid)||"null".equals(ReaderActivity.mUser.uid)){
						readerActivity.loginDialog();
					}else{
						String imgfile = Util.shotScreen(VideoViewPager.this);
						String title = readerActivity.getString(R.string.share_title);
						String content = readerActivity.getString(R.string.share_summary);
						Util.wxShareImg(readerActivity,title,content,imgfile);
						ReaderActivity.ispay = true;
					}
				}
			}
		});
	}

	/**
	 * Does nothing if an entry of this type is already in infoList. Types 1, 3 and 6 get text only
	 * for users with vip <= 0, type 2 always gets text, and other types get none. Entries with
	 * empty text are not added. The rotation timer restarts whenever the type was not already
	 * listed, even if nothing was added. For example, showInfoTv(3) for a VIP user adds nothing,
	 * and the banner hides 8 s later if the list is still empty.
	 */
	public void showInfoTv(Integer infoType) {
		boolean isInList = false;
		for(HashMap<String, Object> data:infoList) {
			try{
				int type = (int) data.get("infoType");
				if(type == infoType) {
					isInList = true;
					break;
				}
			}catch(Exception e) {}
		}
		
		if(!isInList) {
			String info = "";
			if(infoType == 1) {
				if(ReaderActivity.mUser.vip <= 0){
					info = "已达到今日最大播放量，继续播放点这里";
				}
			}else if(infoType == 2) {
				info = "下载离线数据包，省流量、画面更清晰、完全免费";
			}else if(infoType == 3) {
				if(ReaderActivity.mUser.vip <= 0) {
					info = "单词表里没有词组？查看原因";
				}
			}else if(infoType == 6) {
				if(ReaderActivity.mUser.vip <= 0) {
					info = "点这里，成功分享2次，获取5次VIP使用机会";
				}
			}
			
			if(!TextUtils.isEmpty(info)) {
				HashMap<String, Object> data = new HashMap<>();
				data.put("infoType", infoType);
				data.put("info", info);
				infoList.add(data);
			}

			infoTimer_2.cancel();
			infoTimer_2.start();
		}
	}

	/**
	 * 设置页码
	 */
	public void setData(PageId pageId) {
		// onLine is reset because it must describe this page's own video-access result. The banner
		// is hidden so messages from the previous page do not carry over.
		onLine = false;
		infoTv.setVisibility(View.GONE);
		this.pageId = pageId;
		// An empty map means the page is not stored locally. The remote fetch then stores the
		// page, reloads it and continues with cacheVideo, the same as the local path.
		curPageData = ReaderActivity.getDB().getPageData(type, pageId.x_id, pageId.page_id);
		if (curPageData.isEmpty()){//为空取远程视频地址
			getPageDataByIdFromRemot(type, pageId.x_id, pageId.page_id);
		}else{//不是空，查看是否有缓存视频，没有缓存到SD卡，优先播放缓存视频
			cacheVideo();
		}
	}

	private void cacheVideo() {
		// Ids above 1000000000 skip caching entirely and go straight to display.
		if (pageId.page_id > 1000000000) {//动画
			showPageData();
		} else {//视频，缓存
			// The remote URL is captured before "show" may be overwritten with a local path,
			// because the download below needs the remote address and the file extension.
			final String show = String.valueOf(curPageData.get("show"));
			final String title = String.valueOf(curPageData.get("title"));
			String localPath = ReaderActivity.getDB().getLocalVideoByTitle(curPageData);//先找是否视频文件存在
			boolean hasLocal = false;
			if(!TextUtils.isEmpty(localPath)){
				File file = new File(localPath);
				if (file.exists()) {//如果有就放到地址里
					curPageData.put("show", localPath);
					hasLocal = true;
				}
			}
			
			// The extension comes from the original URL. Without a dot the method returns and
			// shows nothing, leaving the view in its current state.
			int last = show.lastIndexOf(".");
			if(last<0) { return ;}
			String fileType = show.substring(last,show.length());
			fileType = fileType.toLowerCase(Locale.getDefault());

			// For example, a show ending in "a.MP4" with the title "Lesson1" gives
			// mCurVideoCachePath + "Lesson1.mp4". The DB-registered file is checked first, then
			// this cache file.
			final String localCacheFile = DBHelper.mCurVideoCachePath + title
					+ fileType;
			if(!hasLocal && new File(localCacheFile).exists()){
				curPageData.put("show", localCacheFile);
				hasLocal = true;
			}

			if (hasLocal) {//如果本地有
				showPageData();
			} else {//没有需要缓存
				// When nothing is cached, the server is asked for access. On success the download
				// starts in the background and showPageData runs at once, so playback streams from
				// the remote URL until the cached copy is ready.
				getOnlineVideoAccess(type, pageId.x_id,pageId.page_id , new OnVideoCacheDownLoaded(){
					@Override
					public void downLoaded(int page_id) {
						downLoadCacheFile(show, localCacheFile, page_id);
					}
				});
			}
		}
	}

	/**
	 * The last values reported by onLoading. onSuccess compares them to decide whether the file is
	 * complete.
	 */
	private long downLoadTotal = 0;
	private long downLoadCurrent = 0;
	/**
	 * Downloads with the library's resume flag set. Failures are ignored here, so playback simply
	 * stays on the remote stream.
	 */
	private void downLoadCacheFile(final String show,final String localCacheFile,final int page_id) {
		downLoadTotal = 0;
		downLoadCurrent = 0;

		// The data goes into a separate temp file, so a partial download never has the name that
		// cacheVideo checks with exists().
		final String tempFile = localCacheFile + "temp";// 临时
		HttpUtils http = new HttpUtils();
		http.download(show, tempFile,true, new RequestCallBack<File>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
				downLoadCurrent = current;
				downLoadTotal = total;
			}

			@Override
			public void onSuccess(ResponseInfo<File> info) {// 成功了
				// Counts as complete when no total was reported or the progress reached it.
				// Otherwise the download starts again, with counters reset at the top of this
				// method.
				if (downLoadTotal <= 0 || downLoadCurrent >= downLoadTotal) {// 下载成功
					File tempFile2 = new File(tempFile);
					tempFile2.renameTo(new File(localCacheFile));// 改名
					changeLocalCachePlay(page_id,localCacheFile);//本地缓存成功则进行本地播放
				}else{
					downLoadCacheFile(show, localCacheFile, page_id);//失败则重新缓存
				}
			}
		});
	}

	/**
	 * Switches only if the user is still on the page that started the download (setData replaces
	 * pageId) and the player is playing or paused. Otherwise the cached file is just picked up by
	 * cacheVideo the next time the page opens.
	 */
	private void changeLocalCachePlay(int page_id, String localCacheFile) {
		if (pageId.page_id == page_id){//相等
			if (state==PLAY || state==PAUSE){//在播放或停止中
				if (null != videoView) {//有效,切换到本地缓存
					// The position is read before setVideoURI, because setting a new source
					// restarts the player at zero.
					final int msec = videoView.getCurrentPosition();//保存当前位置
					
					videoView.setVideoURI(Uri.parse(localCacheFile));
					videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(final MediaPlayer mp) {
							// Points per-sentence mode at the sentence that contains the saved
							// position, or at -1 if the position falls between sentences.
							seekToPos = getItemPosByMsec(msec, 0, pageVoiceLocation.size()-1);//取当前句
							
							
							mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){
								@Override
								public void onSeekComplete(MediaPlayer mp) {
									if (state != PLAY)
									{
										videoView.start();

										state = PLAY;
										if (!handler.hasMessages(30)) {
											handler.postDelayed(runable,playRanableGep);
										}
									}
								}
							});

							videoView.requestFocus();
							videoView.start();
							
							// Rewinds 350 ms so the sentence is not clipped: a saved position of
							// 1200 becomes 850, and 200 is clamped to 0.
							int msec_2 = msec - 350;
							msec_2 = msec_2<0?0:msec_2;//小于0,则设为0
							videoView.seekTo(msec_2);

							isVideoInit = true;

							progressBar.setVisibility(View.GONE);
							mControl.setBackgroundColor(0);
							mPlayer.setVisibility(View.GONE);
							titleContainer.setVisibility(View.GONE);
							showZHBt.setVisibility(View.GONE);
							autoChangePageBt.setVisibility(View.GONE);

							if (!handler.hasMessages(30)) {
								handler.postDelayed(runable,playRanableGep);
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Posts the user and page identifiers. The "r" field decides the outcome: "success" starts the
	 * cache download, marks onLine and shows the page; "limit" raises the limit banner and shows
	 * only the cover, leaving loadSuccess false. Any other value, a JSON error or a network
	 * failure sends message 50.
	 */
	private void getOnlineVideoAccess(int type,int x_id,int page_id, OnVideoCacheDownLoaded onVideoCacheDownLoaded){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", ReaderActivity.mUser.uid);
		params.addBodyParameter("h", ReaderActivity.mUser.hash);
		params.addBodyParameter("did", Util.getDeviceId(readerActivity));
		params.addBodyParameter("type", String.valueOf(type));
		params.addBodyParameter("x_id", String.valueOf(x_id));
		params.addBodyParameter("page_id", String.valueOf(page_id));
		params.addBodyParameter("code", "dhcyb");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.reader-host.example/video/access", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				boolean isComplette = false;

				String jsonString = responseInfo.result;
				try {
					JSONObject obj = new JSONObject(jsonString);
					String flag = obj.getString("r");//结果
					
					if(flag.equals("success")){//成功
						onVideoCacheDownLoaded.downLoaded(page_id);
						isComplette = true;
					}else if(flag.equals("limit")){//取锁
						isOnlineLimit = true;
						showInfoTv(1);
						showPageImage();
						
						return ;
					}else{
						Message message = handler.obtainMessage(50, "");
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
						Message message = handler.obtainMessage(50, "");
						handler.sendMessage(message);
				}
				
				if (isComplette) {
					onLine = true;
					showPageData();//显示数据
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Message message = handler.obtainMessage(50, "");
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 显示页面的背景图
	 */
	private void showPageImage() {
		// Resets to the idle cover: the video is hidden and the image shown. isFirst is set so the
		// next play request goes through initVideo, and isVideoInit is cleared so sentence taps
		// wait for the new preparation.
		if (!curPageData.isEmpty()) {
			errorView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

            ReaderActivity.getDB().getVideoIcon(type,pageId.x_id);

            isVideoInit = false;

            isFirst = true;
            mControl.setBackgroundColor(0x66000000);
            mPlayer.setVisibility(View.VISIBLE);
            titleContainer.setVisibility(View.VISIBLE);
            showZHBt.setVisibility(View.VISIBLE);
            autoChangePageBt.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            mImage.setVisibility(View.VISIBLE);
			showTitle(String.valueOf(curPageData.get("title")));
		}
	}

	/**
	 * 显示字幕列表页面
	 */
	private void showPageData() {
		// showPageImage runs first so the cover and title are visible while the sentences load.
		if (!curPageData.isEmpty()) {
			showPageImage();
			getVoiceData(false);
		}else{
			Message message = handler.obtainMessage(50,"");
			handler.sendMessage(message);
		}
	}

	/**
	 * Reads the sentences available at the user's vip level into the adapter's list and rebuilds
	 * their time ranges. isLocal is true only after a file has just been parsed; if the list is
	 * still empty then, it reports an error instead of fetching again, which prevents a
	 * fetch-and-parse loop.
	 */
	private void getVoiceData(boolean isLocal) {
		curPageVoiceData.clear();
		List<HashMap<String, Object>> temp = ReaderActivity.getDB().getPageVoiceData(ReaderActivity.mUser.vip, type,pageId.x_id, pageId.page_id);
		curPageVoiceData.addAll(temp);//添加到内存中
		pageVoiceLocation.clear();
		pageVoiceLocation.addAll(getPageVoiceLocation());//添加位置信息

		if (curPageVoiceData.isEmpty()) {
			if (isLocal){
                Message message = handler.obtainMessage(50,"");
                handler.sendMessage(message);
            }
			else{
                if (pageId.page_id < 1000000000) { // 视频

                    getOnlineZimu(type, pageId.x_id, pageId.page_id, "");
                } else {// 动画
                    // For the animated kind, VIP users always ask the server, passing the title.
                    // Other users parse the page's own content file when it exists; parseVoiceFile
                    // is given isLocal true so that file is kept afterwards.
                    if (ReaderActivity.mUser.vip == 1) {// 如果用户是vip,从在线取
                        getOnlineZimu(type, pageId.x_id, pageId.page_id, String.valueOf(curPageData.get("title")));
                    } else { // 从本地文件取
                        String path = String.valueOf(curPageData.get("content"));
                        File file = new File(path);//打开文件
                        if (file.exists()) {//存在的话
                            parseVoiceFile(path, 0,true);//取字幕数据
                        } else {
                            getOnlineZimu(type, pageId.x_id, pageId.page_id, String.valueOf(curPageData.get("title")));
                        }
                    }
                }
            }
		} else {//有
			showVoiceList();//显示列表
		}
	}

	/**
	 * The only place loadSuccess becomes true. It also logs the read and notifies the registered
	 * listener.
	 */
	private void showVoiceList() {
		mSimpleAdapter.notifyDataSetChanged();
		showMainButton();

		ReaderActivity.getDB().insertLogRead(type,pageId.x_id, pageId.page_id);// 记录日志

		loadSuccess = true;
		if (null != onDataLoadCompleted) {// 加载完成后调用
			onDataLoadCompleted.dataLoadCompleted(VideoViewPager.this);
		}
	}

	/**
	 * Shows the spinner while the request runs. "v" is read before "r" and overwrites the global
	 * vip value, so a response without "v" goes to the error path.
	 */
	private void getPageDataByIdFromRemot(int type, int x_id, int page_id) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", ReaderActivity.mUser.uid);
		params.addBodyParameter("h", ReaderActivity.mUser.hash);
		params.addBodyParameter("did", Util.getDeviceId(readerActivity));
		params.addBodyParameter("type", String.valueOf(type));
		params.addBodyParameter("x_id", String.valueOf(x_id));
		params.addBodyParameter("page_id",String.valueOf(page_id));
		params.addBodyParameter("code", "dhcyb");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.reader-host.example/reader/data/load/video", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						progressBar.setVisibility(View.VISIBLE);
						mPlayer.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressBar.setVisibility(View.GONE);
						mPlayer.setVisibility(View.VISIBLE);

						boolean isComplette = false;
						String jsonString = responseInfo.result;
						try {
							JSONObject obj = new JSONObject(jsonString);
							String flag = obj.getString("r");
							ReaderActivity.mUser.vip = obj.getInt("v");
							if(flag.equals("success")){//成功
								int resType = obj.getInt("type");
								JSONObject page = obj.getJSONObject("page");
								// The page JSON is stored and then read back from the DB, so
								// curPageData has the same shape as in the local path before
								// cacheVideo uses it.
								ReaderActivity.getDB().saveVideoPageData(resType,page, "");

								curPageData = ReaderActivity.getDB().getPageData(type, pageId.x_id, pageId.page_id);
								isComplette = true;
							}else if(flag.equals("limit")){
								// A limit response shows the daily-limit dialog through message
								// 60. isComplette stays false, so message 50 also follows and sets
								// the error state.
								Message message = handler.obtainMessage(60,"");
								handler.sendMessage(message);
							}

						} catch (JSONException e) {
						}

						if (isComplette) {
							cacheVideo();
						} else {
							Message message = handler.obtainMessage(50,"");
							handler.sendMessage(message);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressBar.setVisibility(View.GONE);
						mPlayer.setVisibility(View.VISIBLE);

						Message message = handler.obtainMessage(50,"");
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * "r" must be "success" for any subtitle handling. "path" names a remote subtitle file,
	 * "isvip" selects which vip flag the parsed rows are saved with, "hvip" and "off" raise
	 * banners, and anything left incomplete sends message 50.
	 */
	private void getOnlineZimu(int type, int x_id, int page_id, String title) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",ReaderActivity.mUser.uid);
		params.addBodyParameter("h", ReaderActivity.mUser.hash);
		params.addBodyParameter("type", String.valueOf(type));
		params.addBodyParameter("x_id", String.valueOf(x_id));
		params.addBodyParameter("page_id",String.valueOf(page_id));
		params.addBodyParameter("title", title);
		params.addBodyParameter("code", "dhcyb");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.reader-host.example/reader/data/load/zm", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				progressBar.setVisibility(View.VISIBLE);
				mPlayer.setVisibility(View.GONE);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressBar.setVisibility(View.GONE);
				mPlayer.setVisibility(View.VISIBLE);
				
				boolean isComplette = false;
				String jsonString = responseInfo.result;
				int off = 1;
				try {
					JSONObject obj = new JSONObject(jsonString);
					String flag = obj.getString("r");
					if (flag.equals("success")) {//成功
						String path = obj.getString("path");//字幕地址
						off = obj.getInt("off");
						// An empty path helps only VIP users on animated pages. They fall back
						// first to DB rows saved with vip 0, then to the page's local content
						// file. Any other user gets the error state.
						if(TextUtils.isEmpty(path)){//取失败
							if(ReaderActivity.mUser.vip == 1) {//vip
								if(pageId.page_id > 1000000000) {
									curPageVoiceData.clear();
									List<HashMap<String, Object>> temp = ReaderActivity.getDB().getPageVoiceData(0, type,pageId.x_id, pageId.page_id);
									curPageVoiceData.addAll(temp);//添加到内存中
									
									pageVoiceLocation.clear();
									pageVoiceLocation.addAll(getPageVoiceLocation());//添加位置信息
									if (!curPageVoiceData.isEmpty()) {
										showVoiceList();//显示列表
										isComplette = true;
									}else {
										String path2 = String.valueOf(curPageData.get("content"));
										File file = new File(path2);//打开文件
										if (file.exists()) {//存在的话
											parseVoiceFile(path2, 0,true);//取字幕数据
											isComplette = true;
										}
									}
								}
							}
						}else {
							// isvip 1 saves the parsed rows with vip 1, and isvip 3 saves them
							// with 0. Any other value uses existing vip-0 DB rows for VIP users
							// and downloads only when none exist. For a non-VIP user the list is
							// already empty from getVoiceData, so the file is downloaded.
							int isvip = obj.getInt("isvip");
							if(isvip == 1) {//可用vip版字幕数据
								curPageData.put("content", path);
								downloadVoice(1);//取字幕数据
							}else if(isvip == 3) {//必须vip版
								curPageData.put("content", path);
								downloadVoice(0);//取字幕数据
							}else {//免费版，有词组数据的话就显示词组，没有就下载
								if(ReaderActivity.mUser.vip == 1) {//vip
									curPageVoiceData.clear();
									List<HashMap<String, Object>> temp = ReaderActivity.getDB().getPageVoiceData(0, type,pageId.x_id, pageId.page_id);
									curPageVoiceData.addAll(temp);//添加到内存中
									
									pageVoiceLocation.clear();
									pageVoiceLocation.addAll(getPageVoiceLocation());//添加位置信息
								}
								
								if (curPageVoiceData.isEmpty()) {
									curPageData.put("content", path);
									downloadVoice(0);//取字幕数据
								}else {
									showVoiceList();//显示列表
								}
							}
							// Marks the request handled as soon as a download or list is started.
							// A later download or parse failure reports its own error through
							// message 50.
							isComplette = true;
						}
						
						int hasVip = obj.getInt("hvip");
						// A non-VIP user is told when a VIP version of the subtitles exists.
						if(ReaderActivity.mUser.vip <= 0 && hasVip == 1) {
							alertPay = true;
							showInfoTv(3);
						}
					}

					// off starts at 1, so a missing or failed response never shows the
					// offline-data banner.
					if(off == 2 && onLine) {
						hasOfflineData = true;
						showInfoTv(2);
					}
				} catch (JSONException e) {
					isComplette = false;
				}

				if (!isComplette) {
                    Message message = handler.obtainMessage(50,"");
                    handler.sendMessage(message);
                }
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				progressBar.setVisibility(View.GONE);
				mPlayer.setVisibility(View.VISIBLE);

                Message message = handler.obtainMessage(50,"");
                handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * 下载该页面的字幕文件
	 */
	private void downloadVoice(int vip) {
		// The subtitle path in "content" is relative. It is appended to the download host, and the
		// file is saved as DATA_PATH + "zimu-" + page id + extension; for example, page 57 with
		// "a/b.srt" becomes "zimu-57.srt".
		String path = String.valueOf(curPageData.get("content"));

		int pos = path.lastIndexOf("."); // ".ass"
		String fi = path.substring(pos, path.length());

		String name = DBHelper.DATA_PATH + "zimu-" + pageId.page_id + fi;
		String url = "https://download.reader-host.example/video-en/" + path;
		
		// Opens a non-dismissable dialog with a custom layout. It stays up until LoadDataTask
		// finishes or onPause dismisses it. On a failed download it only becomes cancelable by
		// tapping outside.
		progressDialog = new ProgressDialog(readerActivity);
		progressDialog.show();
		Window window = progressDialog.getWindow();
		window.setContentView(R.layout.alert_progress);
		final TextView tv = (TextView) window.findViewById(R.id.textView1);
		tv.setText("获取剧本  ...");
		progressDialog.setCanceledOnTouchOutside(false);
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(url, name, new RequestCallBack<File>() {
			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
				tv.setText("获取剧本失败，请重试。");
                Message message = handler.obtainMessage(50,"");
                handler.sendMessage(message);
				if (progressDialog!=null)
					progressDialog.setCanceledOnTouchOutside(true);
			}

			@Override
			public void onSuccess(ResponseInfo<File> info) {
				tv.setText("获取成功，解析剧本，请稍候  ...");
				// isLocal is false, so the downloaded file is deleted once parsing ends.
				parseVoiceFile(name,vip,false);
			}
		});
	}
	
	/**
	 * Parses one subtitle file off the UI thread and writes each cue to the DB with saveZimuData.
	 * The result is true only when the extension is supported and the whole file was read without
	 * an IOException. onPostExecute then reloads the sentences from the DB instead of using
	 * anything parsed in memory.
	 */
	private class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

		private String fileName;
		private boolean taskState;
		private int vip;
		private boolean isLocal = false;
		LoadDataTask( String fileName,int vip) {
			this.fileName = fileName;
			taskState = false;
			this.vip = vip;
		}
		
		public void setLocal(){
			isLocal = true;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// An empty name, a missing file, a directory or a name without an extension all give
			// false before any reading.
			if( TextUtils.isEmpty(fileName) )
				return false;

			try {
				File file = new File(fileName);
				if( !file.exists() ){ // 文件不存在
					return false;
				}
				
				if( !file.isFile() ){ // 是文件夹
					return false;
				}
				
				int pos = fileName.lastIndexOf(".");
				if(pos<0) {
					return false;
				}

				String fileType = fileName.substring(pos, fileName.length());
				fileType = fileType.toLowerCase(Locale.getDefault());
				// The extension is compared in lower case, so ".ASS" and ".Srt" are accepted. The
				// charset is detected from the file before it is read.
				if(".ass".equals(fileType) || ".ssa".equals(fileType)){
                    String cs = Util.getCharset(file);

					BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), cs));
					
					try {
					String line = null;
					while( (line = in.readLine()) != null ){
						line = line.trim();
						String voiceStartTime = "";
						String voiceEndTime = "";
						String voice = "";
						
						//"Dialogue: 0,0:00:01.06,0:00:09.16,*English,NTP,0000,0000,0000,Banner;;0,0,0,,"
						if( TextUtils.isEmpty(line))
							continue;
						
						// Only Dialogue lines count, with either a capital or a small first
						// letter. A line that ends with a {...} group is skipped entirely.
						Pattern p = Pattern.compile("^Dialogue:.*|^dialogue:.*"); 
						Matcher m = p.matcher(line); 
						String strContent = "";
						String[] strArray = null;
						
						Pattern pSysbol = Pattern.compile(".*\\{[^\\{]*\\}$"); 
						Matcher mSysbol = pSysbol.matcher(line);
						
						if( m.matches() && !mSysbol.matches()) {
							line = line.replaceAll("\\{[^\\{]*\\}", ""); //移除{***}
							// Dialogue fields are comma-separated and the text is the tenth field
							// onward. The text itself may contain commas, so fields from index 9
							// are joined again with ", ".
							strArray = line.split("\\,");
							
							if( strArray.length>=10 ){
								voiceStartTime = strArray[1];
								voiceEndTime = strArray[2];
								
								strContent = "";
								// A field with 20 or more digits is dropped. For the fields
								// "Hello" and " world" the result is "Hello,  world, ", which is
								// trimmed and loses its last comma below to become "Hello,
								// world".
								for(int j=9; j<strArray.length; j++){
									Pattern pNum = Pattern.compile("[0-9]{1}");
									Matcher mNum = pNum.matcher(strArray[j]);

									int len = 0;
									while(mNum.find())
									    len++;

									if( len < 20 && !TextUtils.isEmpty(strArray[j]) ) //移除数字的字符 || no word
										strContent += strArray[j] + ", ";
								}
								
								strContent = strContent.trim();
								if( strContent.length()>0 )
									strContent = strContent.substring(0, strContent.length()-1);
								
								// Text of 200 characters or more is skipped. Both the subtitle
								// line-break code \N and real newlines become "\n".
								if( !TextUtils.isEmpty(strContent) && strContent.length()<200 ){
									String []strArray2 = strContent.split("\\\\N|\n");
									voice = TextUtils.join("\n", strArray2).trim();
									
									if( !TextUtils.isEmpty(voice) ){
										// The times use hundredths of a second, so one "0" is
										// appended to make milliseconds: "0:00:01.06" becomes
										// "0:00:01.060", which is 1060 ms after the fixed midnight
										// it is measured from.
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS", Locale.getDefault());
					                   
										long start = 0;
										long end = 0;
										try {  
											long begin = sdf.parse("2017-09-01-"+"00:00:00"+".0").getTime();
										    start = sdf.parse("2017-09-01-"+voiceStartTime+"0").getTime() - begin;
										    end = sdf.parse("2017-09-01-"+voiceEndTime+"0").getTime() - begin;
										} catch (ParseException e) {
											e.printStackTrace();
										}

										// A cue is saved only if both times are above zero, so a
										// cue starting at 0:00:00.00, or one whose times failed to
										// parse, is not stored.
										if(start>0&&end>0){
											ReaderActivity.getDB().saveZimuData(type,pageId, start, end, voice, "", vip);
										}
									}
								}
							}
						}
					}
					
					} finally {
						in.close();
					}
				}else if(".srt".equals(fileType)) {
                    String cs = Util.getCharset(file);

					BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), cs));
					
					try {
					String line = null;
					int i = 1;
					String voiceText = "";
					
					long start = 0;
					long end = 0;
					
					while( (line = in.readLine()) != null ){
						line = line.trim();
						
						// A blank line ends a block, which is saved only when both times are
						// positive and the text is non-empty and under 300 characters. A block is
						// written only when a blank line follows it.
						if( TextUtils.isEmpty(line)) {
							String voice = voiceText;
							
							if(!TextUtils.isEmpty(voice))
								voice = voice.trim();
							
							if( start>0&&end>0 && !TextUtils.isEmpty(voice) && voice.length()<300 ){
									ReaderActivity.getDB().saveZimuData(type,pageId, start, end, voice, "", vip);
							}
							
							i = 1;
							start = 0;
							end = 0;
							voiceText = "";
						} else {
							if( i==2 ){
								String[] strArr = line.split("-->");
								if ( strArr.length==2 ) {
									// "00:01:02,500" parses to 62500 ms relative to the same
									// midnight. A timing line that does not split into exactly two
									// parts leaves both times at 0, so the block is dropped.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss,SSS", Locale.getDefault());
									try {  
										long begin = sdf.parse("2017-09-01-"+"00:00:00"+",0").getTime();
									    start = sdf.parse("2017-09-01-"+strArr[0].trim()).getTime() - begin;
									    end = sdf.parse("2017-09-01-"+strArr[1].trim()).getTime() - begin;
									} catch (ParseException e) {
										e.printStackTrace();
									}									
								}
							}
							
							if( i>2 )
								voiceText += line + "\n";
							i++;
						}
					}
					
					} finally {
						in.close();
					}
				}else {// 不支持的字幕格式
					return false;
				}
				
				taskState = true;
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				// This cleanup runs even after the early returns inside the try, so an unsupported
				// format also deletes a downloaded file. Files parsed with setLocal are kept.
				File file = new File(fileName);
				if( file.exists()&&!isLocal ){
					file.delete();
				}
			}

			return taskState;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// If the activity is paused, nothing else happens here; onPause has already dismissed
			// the dialog. Otherwise success reloads the rows through getVoiceData(true), which
			// reports an error if the parse saved nothing.
			mLoadTask = null;

			if (readerActivity.getIsOnpause()) {
				return;
			}
			if(null!= progressDialog){
				progressDialog.dismiss();
			}
			
			if(success){
				getVoiceData(true);
			}else{
				Message message = handler.obtainMessage(50,"");
		        handler.sendMessage(message);
			}
		}

		@Override
		protected void onCancelled() {
			mLoadTask = null;

			if (readerActivity.getIsOnpause()) {
				return;
			}
			if(null!= progressDialog){
				progressDialog.dismiss();
			}
			
            Message message = handler.obtainMessage(50,"");
            handler.sendMessage(message);
		}
	}
	/**
	 * One dialog is shared across downloads. It is created in downloadVoice and dismissed by the
	 * task callbacks or by onPause.
	 */
	AlertDialog progressDialog;
	LoadDataTask mLoadTask;
	
	/**
	 * Runs on the activity's shared loader executor instead of AsyncTask's default serial
	 * executor.
	 */
	private void parseVoiceFile(String fileName,int vip,boolean isLocal) {//后台解析字幕文件
		mLoadTask = new LoadDataTask(fileName,vip);
		if(isLocal)
			mLoadTask.setLocal();
		mLoadTask.executeOnExecutor(ReaderActivity.loadDataExecutorService);
	}

	/**
	 * Restarts the banner rotation when the view is attached again; onDetachedFromWindow cancels
	 * it, so the timer never updates a detached view.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!infoList.isEmpty()) {
			infoTimer_2.cancel();
			infoTimer_2.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		infoTimer_2.cancel();
		super.onDetachedFromWindow();
	}

	public void onPause() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private String filterString(String strContent) {
		String strContent1 = strContent.trim().replaceAll("^\\*|\\*$", ""); // 匹配星号
		strContent1 = strContent1.trim();
		Pattern pat = Pattern.compile(
				"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
				Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher mat = pat.matcher(strContent1);

		if (mat.find())
			strContent1 = mat.replaceAll("");

		return strContent1.trim();
	}

	private String filterEnString(String strContent) {
		String strContent1 = strContent.trim().replaceAll("^\\*|\\*$", ""); // 匹配星号
		strContent1 = strContent1.trim();

		Pattern pat = Pattern.compile("[^ -\u007f]+", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher mat = pat.matcher(strContent1);

		if (mat.find())
			strContent1 = mat.replaceAll("");

		return strContent1.trim();
	}

	/**
	 * Each "location" is split on "|" and must have exactly three parts, with the second and third
	 * read as start and end in ms. For example, "12|1500|4200" gives 1500–4200. Any other shape or
	 * a non-number skips that row.
	 */
	private List<Location> getPageVoiceLocation(){// 获取位置
		List<Location> voiceLocation = new ArrayList<Location>();
		for( int i=0; i<curPageVoiceData.size(); i++){
			String strLocation = String.valueOf(curPageVoiceData.get(i).get("location"));
			String locationArray[] = strLocation.split("\\|");

			try{
				if ( locationArray.length==3 ) {
					int msec_start = Integer.parseInt(locationArray[1]);
					int msec_end = Integer.parseInt(locationArray[2]);
					Location location = new Location();
					location.startTime = msec_start;
					location.endTime = msec_end;
					voiceLocation.add(location);
				}
			}catch(NumberFormatException e){}
		}

		return voiceLocation;
	}

	/**
	 * Before loading has succeeded, a tap shows the spinner and retries setData for the same page.
	 * Afterwards the first tap prepares the video, and later taps pause a playing video, prepare
	 * it again after an error, resume after completion, or otherwise start it.
	 */
	private void initPlayerControlListener() {
		mControl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadSuccess) {
					errorView.setVisibility(View.GONE);
					if (isFirst) {// 初始化1次
						initVideo();
						isFirst = false;
					} else {

						if ( videoView.isPlaying()) {
							videoView.pause();
							state = PAUSE;

							mControl.setBackgroundColor(0x66000000);
							progressBar.setVisibility(View.GONE);
							mImage.setVisibility(View.GONE);
							mPlayer.setVisibility(View.VISIBLE);
							titleContainer.setVisibility(View.VISIBLE);
							showZHBt.setVisibility(View.VISIBLE);
							autoChangePageBt.setVisibility(View.VISIBLE);
						
						} else {

							if (state == ERROR) {
								initVideo();
							} else if(state != COMPLETE){
								videoView.start();
								state = PLAY;

								progressBar.setVisibility(View.GONE);
								mControl.setBackgroundColor(0x0);
								mImage.setVisibility(View.GONE);
								mPlayer.setVisibility(View.GONE);
								titleContainer.setVisibility(View.GONE);
								showZHBt.setVisibility(View.GONE);
								autoChangePageBt.setVisibility(View.GONE);

							}else{
								videoView.resume();
								state = PLAY;

								progressBar.setVisibility(View.GONE);
								mControl.setBackgroundColor(0x0);
								mImage.setVisibility(View.GONE);
								mPlayer.setVisibility(View.GONE);
								titleContainer.setVisibility(View.GONE);
								showZHBt.setVisibility(View.GONE);
								autoChangePageBt.setVisibility(View.GONE);
							}
						}
					}
					
				}else{
					progressBar.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
					mControl.setBackgroundColor(0x66000000);
					mImage.setVisibility(View.GONE);
					mPlayer.setVisibility(View.GONE);
					titleContainer.setVisibility(View.VISIBLE);
					showZHBt.setVisibility(View.VISIBLE);
					autoChangePageBt.setVisibility(View.VISIBLE);
					setData(pageId);
				}
			}
		});

	}


	/**
	 * Does nothing before the video has been set up or while it is not playing. The polling loop
	 * keeps running while paused.
	 */
	public void pause() {
		if (!isFirst) {
			if (videoView.isPlaying()) {
				videoView.pause();
				state = PAUSE;

				progressBar.setVisibility(View.GONE);
				mControl.setBackgroundColor(0x66000000);
				mImage.setVisibility(View.GONE);
				mPlayer.setVisibility(View.VISIBLE);
				titleContainer.setVisibility(View.VISIBLE);
				showZHBt.setVisibility(View.VISIBLE);
				autoChangePageBt.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Follows the same branches as an overlay tap, and also restarts the polling runnable unless a
	 * poll message is already pending.
	 */
	public void play(){
		if(loadSuccess) {
			errorView.setVisibility(View.GONE);
			if (isFirst) {// 初始化1次
				initVideo();
				isFirst = false;
			} else {
				if (state == ERROR) {
					initVideo();
				} else if(state != COMPLETE){
					videoView.start();
					state = PLAY;

					progressBar.setVisibility(View.GONE);
					mControl.setBackgroundColor(0x0);
					mImage.setVisibility(View.GONE);
					mPlayer.setVisibility(View.GONE);
					showZHBt.setVisibility(View.GONE);
					autoChangePageBt.setVisibility(View.GONE);
					titleContainer.setVisibility(View.GONE);
					if (!handler.hasMessages(30)) {
						handler.postDelayed(runable,playRanableGep);
					}
				}else{
					videoView.resume();
					state = PLAY;

					progressBar.setVisibility(View.GONE);
					mControl.setBackgroundColor(0x0);
					mImage.setVisibility(View.GONE);
					mPlayer.setVisibility(View.GONE);
					titleContainer.setVisibility(View.GONE);
					showZHBt.setVisibility(View.GONE);
					autoChangePageBt.setVisibility(View.GONE);
					if (!handler.hasMessages(30)) {
						handler.postDelayed(runable,playRanableGep);
					}
				}
			}
		}
	}

	/**
	 * Logs the last polled position only when it is positive, then stops all polling and pending
	 * messages.
	 */
	public void saveState(){
		if (msec>0)
			ReaderActivity.getDB().insertLogRead(type,pageId, msec);
		stopHandler();
	}

	/**
	 * MSG_PLAY reposts the runnable and the runnable sends MSG_PLAY again. Both the messages and
	 * the posted runnable must be removed to end the loop.
	 */
	public void stopHandler(){
		handler.removeMessages(AUTO_SCROLL_MESSAGE);
		handler.removeMessages(PAUSE_MESSAGE);
		handler.removeMessages(MSG_PLAY);
		handler.removeMessages(50);
		handler.removeCallbacks(runable);
	}

	/**
	 * "show" holds a local file path when a cached copy was found, and the remote URL otherwise.
	 */
	private void initVideo() {
		videoView.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		mPlayer.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		titleContainer.setVisibility(View.VISIBLE);
		showZHBt.setVisibility(View.VISIBLE);
		autoChangePageBt.setVisibility(View.VISIBLE);

		String path = String.valueOf(curPageData.get("show"));
		videoView.setVideoURI(Uri.parse(path));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener(){
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						if(state != PLAY){
							videoView.start();

							state = PLAY;
							if (!handler.hasMessages(MSG_PLAY)) {
								handler.postDelayed(runable,playRanableGep);
							}
						}
					}
				});

				videoView.requestFocus();
				videoView.start();

				// Playback resumes 350 ms before the saved "video_msec": "5000" seeks to 4650. A
				// missing or non-numeric value starts from 0.
				int msec = 0;
				HashMap<String, String> lastlog = ReaderActivity.getDB()
						.getLastReadLog(type, pageId);

				if (!lastlog.isEmpty())
					try {
						String strTime = lastlog.get("video_msec");
						msec = Integer.parseInt(strTime);

					} catch (NumberFormatException e) {
					}

				msec = msec - 350;
				msec = msec<0?0:msec;
				videoView.seekTo(msec);
                state = PLAY;
				isVideoInit = true;

				progressBar.setVisibility(View.GONE);
				mControl.setBackgroundColor(0x0);
				mPlayer.setVisibility(View.GONE);
				titleContainer.setVisibility(View.GONE);
				showZHBt.setVisibility(View.GONE);
				autoChangePageBt.setVisibility(View.GONE);

				if (!handler.hasMessages(MSG_PLAY)) {
					handler.postDelayed(runable,playRanableGep);
				}
			}
		});

		// On completion the controls are shown again and polling stops. If the shared auto flag is
		// set, the activity turns to the next page.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				state = COMPLETE;

				progressBar.setVisibility(View.GONE);
				mControl.setBackgroundColor(0x66000000);
				mPlayer.setVisibility(View.VISIBLE);
				titleContainer.setVisibility(View.VISIBLE);
				showZHBt.setVisibility(View.VISIBLE);
				autoChangePageBt.setVisibility(View.VISIBLE);

				stopHandler();
				// 自动翻页
				if (ContentVideoView.autoChangePage){
                    readerActivity.showPannelAutoChangePageGridView_right(pageId);
                }
			}
		});

		// Returning true marks the error as handled, so VideoView does not show its own error
		// dialog. The cover, error text and play icon are shown instead, and the next tap sets the
		// video up again.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
                state = ERROR;

				progressBar.setVisibility(View.GONE);
				mImage.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.VISIBLE);
				mControl.setBackgroundColor(0x66000000);
				mPlayer.setVisibility(View.VISIBLE);
				titleContainer.setVisibility(View.VISIBLE);
				showZHBt.setVisibility(View.VISIBLE);
				autoChangePageBt.setVisibility(View.VISIBLE);

				stopHandler();
				return true;
			}
		});
	}

	/**
	 * VideoView has no public volume setter, so its private mMediaPlayer is read by reflection and
	 * both channels get the same level from 0 to 1. Any failure, such as a missing field or a
	 * player that does not exist yet, is ignored and the volume stays unchanged.
	 */
	public void setVolume(float audioCurrentVolumn) {
		try {

			Class myclass = Class.forName("android.widget.VideoView");
			Field myfield = myclass.getDeclaredField("mMediaPlayer");
			myfield.setAccessible(true);
			MediaPlayer mediaplayer = (MediaPlayer) myfield.get(videoView);
			mediaplayer.setVolume(audioCurrentVolumn, audioCurrentVolumn);

		} catch (Exception e) {
		}
	}

	/**
	 * 跳转到选中的字幕位置
	 * @param position
	 */
	public void seekToPos(int position){
		// Selects the tapped row and seeks 350 ms before its start: a start of 3000 seeks to 2650.
		// voice_type 2 or 3 mutes the video. Otherwise the video volume follows the music stream's
		// ratio, for example 9 of 15 gives 0.6.
		if (!isVideoInit) {
			return;
		}

		mSimpleAdapter.setSelectItem(position);// 设置当前选中的
		mSimpleAdapter.notifyDataSetChanged();

		curPageVoiceLocation = getSeekToTime(position);

		long msec = curPageVoiceLocation.startTime - 350;// 当前时间
		msec = msec<0?0:msec;

        mControl.setBackgroundColor(0x0);
        mImage.setVisibility(View.GONE);
        mPlayer.setVisibility(View.GONE);
        titleContainer.setVisibility(View.GONE);
        showZHBt.setVisibility(View.GONE);
        autoChangePageBt.setVisibility(View.GONE);

		// Also records the sentence that per-sentence mode (voice_play_type 1) follows in the
		// polling runnable.
		seekToPos = position;
		HashMap<String, Object> item = curPageVoiceData.get(seekToPos);
		if ( 2 == User.voice_type ) {
			setVolume(0.0f);
			String.valueOf(item.get("voice_mark_2"));
		} else if ( 3 == User.voice_type ) {
			setVolume(0.0f);
			String.valueOf(item.get("voice_mark3"));
		} else {
			AudioManager am = (AudioManager)readerActivity.getSystemService(Context.AUDIO_SERVICE);
			int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volumn = ((float)currentVolume)*1.0f/maxVolume;
			setVolume(volumn);
		}

		videoView.seekTo((int)(msec));
	}

	/**
	 * Indexes pageVoiceLocation with the adapter position, so it relies on both lists lining up.
	 * An empty list gives a fresh Location.
	 */
	private Location getSeekToTime(int pos) {
		if( pageVoiceLocation.isEmpty() ) {
			return new Location();
		}
		
		return pageVoiceLocation.get(pos);
	}

	/**
	 * The sentence index followed in per-sentence mode. Row taps and the switch to the cached file
	 * set it.
	 */
	int seekToPos = 0;

	/**
	 * 获取当前播放位置的字幕位置（二分查找）
	 *
	 * @param playedTime
	 *            : 毫秒
	 *
	 * @return position
	 */

	private int getItemPosByMsec(long playedTime, int start, int end) {
		// Binary search that relies on the ranges being ordered by start time, and returns -1 when
		// the time falls in no range. For the ranges 0–1000, 1200–2000, 2500–3000 and 3500–4000,
		// the time 2600 checks index 1, then moves start to 1 and finds index 2. The time 2200
		// narrows to indexes 1–2, matches neither and returns -1.
		if (pageVoiceLocation.size() <= 0)
			return -1;

		if( end - start <= 1) { // 相差不超过1
			Location location0 = pageVoiceLocation.get(start);
			if ( playedTime>=location0.startTime && playedTime<=location0.endTime) {
				return start;
			}

			Location location1 = pageVoiceLocation.get(end);
			if ( playedTime>=location1.startTime && playedTime<=location1.endTime) {
				return end;
			}

			return -1;
		}

		int mid = (end+start)/2;
		Location location = pageVoiceLocation.get(mid);
		if ( playedTime>=location.startTime && playedTime<=location.endTime) {
			return mid;
		}

		if ( playedTime>location.startTime )
			start = mid;
		else
			end = mid;

		return getItemPosByMsec(playedTime, start, end);
	}


	public HashMap<String, Object> getCurPageData() {
		return curPageData;
	}

	/**
	 * Joins "content" from the selected row and its neighbours, from two rows before it to three
	 * after, each prefixed with a space. Selected row 5 covers rows 3 to 8; no selection (-1)
	 * covers only rows 0 to 2.
	 */
	public String getCurContentData() {
		int position = mSimpleAdapter.getSelectItem();
		String xxx = "";
		for( int i=position-2; i<position+4; i++ ){
			if( i>=0 && i<curPageVoiceData.size() ) {
				Object obj = curPageVoiceData.get(i).get("content");
				if( null!=obj)
					xxx = xxx + " " + obj;
			}
		}
		return xxx;
	}

	/**
	 * Uses the same six-row window as getCurContentData, but reads "ci_hui".
	 */
	public String getCurCihuiData() {
		int position = mSimpleAdapter.getSelectItem();
		String xxx = "";
		for( int i=position-2; i<position+4; i++ ){
			if( i>=0 && i<curPageVoiceData.size() ) {
				Object obj = curPageVoiceData.get(i).get("ci_hui");
				if( null!=obj)
					xxx = xxx + " " + obj;
			}
		}
		return xxx;
	}


	public List<HashMap<String, Object>> getCurPageVoiceData() {
		return curPageVoiceData;
	}

	/**
	 * The position found by the last poll; in the default mode this is -1 while playback is
	 * between sentences.
	 */
	public int getCurPageVoicePos() {
		return curPos;
	}

	public int getDubbingViewHeight() {
		return listView.getHeight();
	}

	/**
	 * The length of the sentence in ms, or 0 for an index outside the location list.
	 */
	public int getCurItemDuration(int position) {
		if (position < pageVoiceLocation.size() && position >= 0) {
			Location t = pageVoiceLocation.get(position);
			return (int)(t.endTime - t.startTime);
		} else {
			return 0;
		}
	}

	private void showTitle(String title) {//更新
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}
	
	public String getTitle() {
		return String.valueOf(curPageData.get("title"));
	}

	private final static int AUTO_SCROLL_MESSAGE = 10;
	private final static int PAUSE_MESSAGE = 20;
	/**
	 * Besides these, message 50 puts the view into the load-error state and 60 shows the
	 * daily-limit dialog.
	 */
	private final static int MSG_PLAY = 30;
	/**
	 * msec is the player position read by the last poll. saveState logs it, and each poll compares
	 * it with the new position.
	 */
	int curPos = 0;
	int msec = 0;

	/**
	 * Each run reads the position and sends MSG_PLAY, whose handler posts this runnable again
	 * after 200 ms, which keeps polling going until stopHandler. The sentence is seekToPos in
	 * per-sentence mode, or found by binary search otherwise.
	 */
	private Runnable runable = new Runnable() {
		@Override
		public void run() {
			long oldMsec = msec;
			msec =  videoView.getCurrentPosition();

			Message msgPlay = handler.obtainMessage(MSG_PLAY, 0);
			msgPlay.arg1 = (int)msec;
			handler.sendMessage(msgPlay);

			Location location = null;
			int position = 0;
			if (User.voice_play_type == 1) {//逐句
				position = seekToPos;
				if( position<0 || position>=pageVoiceLocation.size() ) {
					
				}else{
					location = pageVoiceLocation.get(position);
				}
			} else {
				position = getItemPosByMsec((int)msec, 0, pageVoiceLocation.size()-1);// 当前位置
				if( position<0 || position>=pageVoiceLocation.size() ) {
					
				}else{
					location = pageVoiceLocation
							.get(position);
				}
			}

			// A sentence start crossed since the last poll triggers a scroll. With a previous
			// position of 2900, a new one of 3100 and a start of 3000, the message is sent.
			if (null != location && (location.startTime >= oldMsec)
					&& location.startTime <= msec) {
				Message msg = handler.obtainMessage(AUTO_SCROLL_MESSAGE,position);
				msg.arg1 = (int)msec;
				handler.sendMessage(msg);
			}

			// A sentence end plus 100 ms crossed since the last poll triggers a pause. An end of
			// 4000 fires once the position passes 4100.
			if (null != location && (location.endTime + 100 >= oldMsec)
					&& location.endTime + 100 <= msec) {
				Message msg = handler.obtainMessage(PAUSE_MESSAGE,position);
				msg.arg1 = (int)msec;
				handler.sendMessage(msg);
			}

			curPos = position;
		}
	};

	private Handler handler = new MyHandler(this);

	/**
	 * Holds the view through a weak reference, so pending messages do not keep a discarded view
	 * alive.
	 */
	static class MyHandler extends Handler {
		WeakReference<VideoViewPager> mThis;
		MyHandler(VideoViewPager theActivity) {
			mThis = new WeakReference<>(theActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			VideoViewPager now_this = mThis.get();
			switch (msg.what) {
				// Acts only when voice_play_type is 2. It highlights the sentence, scrolls it to
				// the top and sets the volume for the voice type, in the same way as seekToPos.
				case AUTO_SCROLL_MESSAGE:
					if (User.voice_play_type == 2) {
						int position = (Integer) msg.obj;
						now_this.mSimpleAdapter.setSelectItem(position);// 设置当前选中的
						now_this.mSimpleAdapter.notifyDataSetChanged();
						if (position > -1) {
							now_this.listView.smoothScrollToPositionFromTop(position, 0);
						}

						// video 控制
						HashMap<String, Object> item = now_this.curPageVoiceData.get(position);
						if (2 == User.voice_type) {
							now_this.setVolume(0);
							String.valueOf(item.get("voice_mark_2"));
						} else if (3 == User.voice_type) {
							now_this.setVolume(0);
							String.valueOf(item.get("voice_mark_3"));
						} else {
							AudioManager am = (AudioManager) now_this.readerActivity.getSystemService(Context.AUDIO_SERVICE);
							int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
							int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
							float volumn = ((float) currentVolume) *1.0f / maxVolume;
							now_this.setVolume(volumn);
						}
					}
					break;
				// Acts only in per-sentence mode (voice_play_type 1). Playback stops after each
				// sentence and the play overlay is shown; polling itself continues.
				case PAUSE_MESSAGE:
					if (User.voice_play_type == 1) {
						now_this.videoView.pause();
						now_this.state = now_this.PAUSE;
						now_this.mControl.setBackgroundColor(0x66000000);
						now_this.mImage.setVisibility(View.GONE);
						now_this.mPlayer.setVisibility(View.VISIBLE);
						now_this.titleContainer.setVisibility(View.VISIBLE);
						now_this.showZHBt.setVisibility(View.VISIBLE);
						now_this.autoChangePageBt.setVisibility(View.VISIBLE);
					}
					break;
				case MSG_PLAY:
					// Any other pending poll message is dropped first, so only one poll is ever
					// scheduled.
					now_this.handler.removeMessages(MSG_PLAY);
					now_this.handler.postDelayed(now_this.runable,playRanableGep);
					break;
				case 50: {// 加载数据失败
					// Clearing loadSuccess makes the next overlay tap call setData again instead
					// of trying to play.
					now_this.loadSuccess = false;
					now_this.errorView.setVisibility(View.VISIBLE);
					now_this.progressBar.setVisibility(View.GONE);
					now_this.mControl.setBackgroundColor(0x66000000);
					now_this.mPlayer.setVisibility(View.VISIBLE);
					now_this.titleContainer.setVisibility(View.VISIBLE);
					now_this.showZHBt.setVisibility(View.VISIBLE);
					now_this.autoChangePageBt.setVisibility(View.VISIBLE);
				}	break;
				case 60: {// 当日学习达最大数
                    now_this.readerActivity.alertDialog("已达到今日最大播放量。");
				}   break;
			}
		}
	}

	/**
	 * Called by showVoiceList each time a page's sentences have loaded successfully.
	 */
	OnDataLoadCompleted onDataLoadCompleted = null;
	public void setOnDataLoadCompleted(OnDataLoadCompleted onDataLoadCompleted) {
		this.onDataLoadCompleted = onDataLoadCompleted;
	}

	public interface OnDataLoadCompleted {
		void dataLoadCompleted(VideoViewPager pager);
	}

	/**
	 * getOnlineVideoAccess calls this when access is granted. The page id goes along so
	 * changeLocalCachePlay can check whether the user is still on that page when the download
	 * ends.
	 */
	public interface OnVideoCacheDownLoaded {
		void downLoaded(int page_id);
	}
	
	private void showMainButton(){
		if (curPageVoiceData.size()>0) {
			HashMap<String, Object> item = curPageVoiceData.get(0);
			String time = String.valueOf(item.get("location"));
			String plays = String.valueOf(item.get("voice_mark_2"));
			if ( !TextUtils.isEmpty( time ) ) {
				
			}
			if ( !TextUtils.isEmpty( plays ) ) {
				
			}
		}
	}


	/**
	 * Highlights one selected sentence row. Only the selected row shows the total count, the top
	 * line and, when showZh is true, the translation. -1 means no row is selected.
	 */
	public class SentenceSimpleAdapter extends SimpleAdapter{

		private int mResource;
		private int mSelectedItemPosition = -1;
		private LayoutInflater mInflater;

		public SentenceSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mResource = resource;
		}

		/**
		 * "\r\n" is replaced first so a Windows line break becomes a single <br /> rather than
		 * two. The text is then rendered as HTML, so any markup inside a sentence is interpreted
		 * as well.
		 */
		@Override
		public void setViewText(TextView v, String text) {
			// 替换\r\n
			text = text.replace("\r\n", "<br />");
			text = text.replace("\n\r", "<br />");
			text = text.replace("\n", "<br />");
			text = text.replace("\r", "<br />");

			// 用HTML代替纯文本
			v.setText(Html.fromHtml(text));
		}

		/**
		 * The recycled row is prepared for selection first and then handed to
		 * SimpleAdapter.getView, which binds "order", "show" and "zh" into that same layout.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout;

			if (convertView == null) {
				layout = (LinearLayout)mInflater.inflate(mResource, null);
			} else {
				layout = (LinearLayout)convertView;
			}

			View topLine = (View)layout.findViewById(R.id.textView_page_line);
			TextView textView1 = (TextView) layout.findViewById(R.id.textView_total_page);
			TextView textView2 = (TextView) layout.findViewById(R.id.textView_subject);

			textView1.setText(String.valueOf(getCount()));

			textView2.setVisibility(View.GONE);

			if( mSelectedItemPosition == position ){
				if(showZh){
					textView2.setVisibility(View.VISIBLE);
				}
				textView1.setVisibility(View.VISIBLE);
				topLine.setVisibility(View.VISIBLE);
			}else{
				textView1.setVisibility(View.GONE);
				topLine.setVisibility(View.GONE);
			}

			return super.getView(position, layout, parent);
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
}
