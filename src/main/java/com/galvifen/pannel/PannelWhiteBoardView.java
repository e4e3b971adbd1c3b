/*
 * Runs a drawing panel over a reader page. Touches on the WhiteBoard become pen strokes, erasing,
 * lines, rectangles or arrows, and the result is saved as a PNG for each page and reloaded
 * whenever the panel is initialised. In live mode (type 3) the panel also builds a speech list,
 * page controls and a teacher header, and it reads pipe-separated IM messages that replay remote
 * strokes, jump pages or queue voice clips. Remote coordinates go through a fit-and-scale mapping
 * based on the sender's image and view sizes, and the last ratio is kept in res_dst_img_scale for
 * the arrow wing size. Voice clips play in order through curPlayIndex, which list clicks, incoming
 * speeches, history loads and completion callbacks all advance or reset.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.im.IMClientManager;
import com.galvifen.im.ImObserver;
import com.galvifen.im.TimedPoint;
import com.galvifen.im.WhiteBoard;
import com.galvifen.loader.AsyncUserLoader;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.loader.OnVoicePlayerListener;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.concurrent.Executors;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画板
 */
public class PannelWhiteBoardView extends PannelBase {
	/**
	 * Panel mode. The value 3 turns on the live lecture tools and the IM handling, and the mode is
	 * also part of the key under which ink is saved and loaded.
	 */
	private int type;

	/**
	 * Order matters here. The views must be found before initWhiteBoardData posts its load onto
	 * the board, and the lecture views are looked up only for type 3, so in other modes every
	 * lecture field stays null until a later switch to 3.
	 */
	public PannelWhiteBoardView(ReaderActivity readerActivity, int type) {
		super(readerActivity);
		this.type = type;
		inflate(readerActivity, R.layout.pannel_10_whiteboard, this);
		initWhiteBoardView();
		initWhiteBoardData();
		if (this.type == 3) {
			initKeView();
		}
	}

	/**
	 * Reloads the page's saved ink on every call, even when the type is unchanged. Lecture views
	 * are built once, the first time type 3 is chosen, and afterwards only hidden or shown again.
	 */
	public void initPannelOther(int type) {
		// The load is posted and reads type only when it runs, which is after the assignment below
		// has stored the new value, so the ink loaded belongs to the new mode.
		initWhiteBoardData();
		if (this.type == type) {
			return;
		}
		this.type = type;
		if(this.type == 3){
			if(this.keToolView==null){
				initKeView();
			}else{
				this.keToolView.setVisibility(View.VISIBLE);
			}
		}else{
			if(this.keToolView!=null){
				this.keToolView.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Drawing surface. Every local and remote drawing call, the save snapshot and the load all go
	 * through it.
	 */
	private WhiteBoard whiteBoard;
	private View brushBtView;
	private ImageButton penBt;// 画笔
	private ImageButton lineBt;// 直线
	private ImageButton arrowBt;// 箭头
	private ImageButton rectengleBt;// 矩形
	private ImageButton erraserBt;// 擦除
	private View mainBtView;
	private ImageButton saveBt;// 保存
	private Button speakBt;// 发言
	private ImageButton brushBt;// 当前笔刷
	// 笔刷类型：12 画笔，1 直线，3 擦除，4 矩形，5 箭头
	private int shape = 12;
	/**
	 * Touch-down and touch-up points. Line, rectangle and arrow use only these two and are drawn
	 * once, on release.
	 */
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	/**
	 * Holds the current stroke as points joined by '|': TimedPoint strings for the pen, "x,y"
	 * pairs for the eraser. It restarts on each touch-down.
	 */
	private String penStr = "";// 画笔笔画
	/**
	 * Eraser circle radius in board pixels for local erasing. Remote erasing uses the radius
	 * carried in the message instead, after scaling.
	 */
	private float erraserR = 30;// 擦除半径

	/**
	 * Binds the brush toolbar and the board touch listener. The speak button is hidden here for
	 * any type but 3, and only here, so a later type switch leaves its visibility as first set.
	 */
	private void initWhiteBoardView() {
		whiteBoard = (WhiteBoard) findViewById(R.id.whiteBoard);

		brushBtView = findViewById(R.id.view_brush);
		penBt = (ImageButton) findViewById(R.id.bt_pen);
		lineBt = (ImageButton) findViewById(R.id.bt_line);
		arrowBt = (ImageButton) findViewById(R.id.bt_arrow);
		rectengleBt = (ImageButton) findViewById(R.id.bt_rectengle);
		erraserBt = (ImageButton) findViewById(R.id.bt_erraser);
		mainBtView = findViewById(R.id.view_main_bt);
		saveBt = (ImageButton) findViewById(R.id.bt_save);
		speakBt = (Button) findViewById(R.id.bt_speak);
		brushBt = (ImageButton) findViewById(R.id.bt_brush);

		penBt.setOnClickListener(pen);
		lineBt.setOnClickListener(line);
		arrowBt.setOnClickListener(arrow);
		rectengleBt.setOnClickListener(rectengle);
		erraserBt.setOnClickListener(errase);
		saveBt.setOnClickListener(save);
		brushBt.setOnClickListener(brush);
		if (this.type != 3) {
			speakBt.setVisibility(View.GONE);
		}
		whiteBoard.setOnTouchListener(whiteBoardDrawTouchListener);

	}

	/**
	 * Pen and eraser act on every event so the ink follows the finger, while shapes wait for
	 * ACTION_UP and use the down and up points. Every release saves the page. Returning false lets
	 * the board's own onTouchEvent run as well.
	 */
	View.OnTouchListener whiteBoardDrawTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int Action = event.getAction();
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (Action) {
			case MotionEvent.ACTION_DOWN:
				startX = x;
				startY = y;
				if (shape == 12) {
					whiteBoard.touchDown(x, y);
					// A new pen stroke restarts penStr and marks the board as non-empty.
					penStr = drawPen(x, y);
					whiteBoard.setIsEmpty(false);
				} else if (shape == 3) {
					penStr = erraser(x, y, erraserR);
				}

				break;
			case MotionEvent.ACTION_MOVE:
				if (shape == 12) {
					whiteBoard.resetDirtyRect(x, y);
					penStr += "|" + drawPen(x, y);
				} else if (shape == 3) {
					penStr += "|" + erraser(x, y, erraserR);
				}

				break;
			case MotionEvent.ACTION_UP:
				endX = x;
				endY = y;

				if (shape == 12) {
					whiteBoard.resetDirtyRect(x, y);
					penStr += "|" + drawPen(x, y);
				} else if (shape == 3) {

					penStr += "|" + erraser(x, y, erraserR);
				} else if (shape == 1) {

					// The shape spans from the press point to the release point; a tap without
					// movement passes equal corners.
					drawLine(new float[] { startX, startY, endX, endY });

				} else if (shape == 4) {
					drawRectangle(new float[] { startX, startY, endX, endY });
				} else if (shape == 5) {
					drawArrow(new float[] { startX, startY, endX, endY });
				}
				// Saved after the shape is drawn so the stored PNG includes it; the save itself
				// runs on the reader's executor.
				saveNote();
				v.performClick();
				break;
			}

			return false;
		}
	};

	/**
	 * Five-second one-shot timer started by showInfo with delay and by showChatInfo. Ticks are
	 * ignored, and when it finishes the info panel and chat avatar are hidden.
	 */
	private CountDownTimer textViewTimer = new CountDownTimer(5000, 1000) {
		public void onTick(long millisUntilFinished) {
		}

		public void onFinish() {
			showInfo("", false);
			chatAvaterImg.setVisibility(View.GONE);
		}
	};

	/**
	 * Message 11 selects the list row given in arg1 and refreshes the list; any other what value
	 * is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				int pos = msg.arg1;
				mSimpleAdapter.setSelectItem(pos);
				mSimpleAdapter.notifyDataSetChanged();
			}
		}

	};

	private Observer onLoginSucessObserver = null;
	private Observer onImStateObserver = null;
	private Observer onChatTransObserver = null;
	/**
	 * Ratio from sender pixels to board pixels. Each remote coordinate mapping writes it and
	 * drawArrow reads it for the wing size. It starts at 1 and keeps the last remote value, so
	 * local arrows use it too.
	 */
	private float res_dst_img_scale = 1;

	/**
	 * Each brush listener below sets shape to its code, closes the picker and shows the chosen
	 * tool on the brush button.
	 */
	View.OnClickListener pen = new View.OnClickListener() {

		public void onClick(View v) {
			shape = 12;
			brushBtView.setVisibility(View.GONE);
			brushBt.setImageResource(R.drawable.pen);
		}
	};
	View.OnClickListener line = new View.OnClickListener() {

		public void onClick(View v) {
			shape = 1;
			brushBtView.setVisibility(View.GONE);
			brushBt.setImageResource(R.drawable.line_default);
		}
	};
	View.OnClickListener arrow = new View.OnClickListener() {

		public void onClick(View v) {
			shape = 5;
			brushBtView.setVisibility(View.GONE);
			brushBt.setImageResource(R.drawable.arrow_default);
		}
	};
	View.OnClickListener rectengle = new View.OnClickListener() {

		public void onClick(View v) {
			shape = 4;
			brushBtView.setVisibility(View.GONE);
			brushBt.setImageResource(R.drawable.rectangle_default);
		}
	};

	View.OnClickListener errase = new View.OnClickListener() {

		public void onClick(View v) {
			shape = 3;
			brushBtView.setVisibility(View.GONE);
			brushBt.setImageResource(R.drawable.erraser);
		}
	};

	View.OnClickListener save = new View.OnClickListener() {

		public void onClick(View v) {
			saveNote();
		}
	};
	/**
	 * Toggles the brush picker open or closed.
	 */
	View.OnClickListener brush = new View.OnClickListener() {

		public void onClick(View v) {
			if (brushBtView.getVisibility() == View.GONE) {
				brushBtView.setVisibility(View.VISIBLE);
			} else {
				brushBtView.setVisibility(View.GONE);
			}
		}
	};

	// 以下为发言功能
	// -----------------------------------------------------------------------------------
	private LinearLayout infoView;
	private CircleImageView chatAvaterImg;
	private TextView chatNameTv;

	private View keToolView;
	private CheckBox checkBox;
	private boolean autoPlaySpeak = true;
	/**
	 * Copies the check box state into autoPlaySpeak, which playSpeak and the completion callbacks
	 * read to decide whether to keep playing down the list.
	 */
	CheckBox.OnCheckedChangeListener checkedChange = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			autoPlaySpeak = isChecked;
			if (autoPlaySpeak) {
				showInfo("发言自动播放打开。", false);
			} else {
				showInfo("发言自动播放关闭。", false);
			}
		}
	};

	private LinearLayout audioWaveView;
	private DynamicListView chatListView;
	private Button openSpeakListBt;// 打开发言列表
	private Button reportBt;
	private Button frobidChatBt;
	private View hostToolView;
	private ImageButton prePageBt;
	private ImageButton nextPageBt;
	private Button gotoPageBt;
	private TextView pagerTv;
	private CircleImageView masterImg;// 老师信息
	private TextView masterNameTv;
	private TextView userCountTv;
	private ImageButton shareBt;
	private ImageButton startFetchBt;
	private List<HashMap<String, String>> mSpeakList;
	private SpeakSimpleAdapter mSimpleAdapter;
	private Button handAllowBt;// 上下台
	private User handAllowUser;
	private View leftListView;// 发言区
	/**
	 * Shows or hides the speech list and plays a 300 ms fade in the matching direction.
	 */
	View.OnClickListener openSpeakList = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (leftListView.getVisibility() == View.GONE) {
				leftListView.setVisibility(View.VISIBLE);

				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setDuration(300);
				// 播放动画
				leftListView.startAnimation(aa);
			} else {
				leftListView.setVisibility(View.GONE);
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
				aa.setDuration(300);
				// 播放动画
				leftListView.startAnimation(aa);
			}
		}
	};

	/**
	 * Needs a selected row; -1 from getSelectItem means none, and then only a prompt is shown.
	 */
	View.OnClickListener report = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = mSimpleAdapter.getSelectItem();
			if (pos == -1) {
				showInfo("请选一个条目。", true);
				return;
			}
			final String uid = mSpeakList.get(pos).get("uid");

			showInfo("感谢你的支持，\n请等待管理员处理。", true);
		}
	};

	View.OnClickListener frobidChat = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int pos = mSimpleAdapter.getSelectItem();
			if (pos == -1) {
				showInfo("请选一个条目。", true);
				return;
			}
			String uid = mSpeakList.get(pos).get("uid");

			showInfo("设定为禁言。", true);
		}
	};
	/**
	 * Two-state toggle keyed on handAllowUser. With none set, it takes the selected row's uid and
	 * relabels the button; with one set, it clears it and restores the label. Only the local state
	 * and the label change here.
	 */
	View.OnClickListener handAllow = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (handAllowUser == null) {
				final int pos = mSimpleAdapter.getSelectItem();
				if (pos == -1) {
					showInfo("请选一个条目。", true);
					return;
				}
				String uid = mSpeakList.get(pos).get("uid");
				showInfo("上台操作成功。", true);
				handAllowUser = new User(uid, "", "");
				handAllowBt.setText("下台");
			} else {
				handAllowUser = null;
				showInfo("下台操作成功。", true);
				handAllowBt.setText("上台");
			}
		}
	};
	/**
	 * Only edits the page counter text and never goes below 1; gotoPage reads the counter later.
	 * Text that is not one or two digits is ignored, e.g. "3" becomes "2" and "1" stays.
	 */
	View.OnClickListener prePage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String pager = pagerTv.getText().toString().trim();
			if (!pager.matches("[0-9]{1,2}") || TextUtils.isEmpty(pager)) {
				return;
			}
			int num = Integer.valueOf(pager);
			if (num <= 1) {
				return;
			}
			pagerTv.setText(String.valueOf(num - 1));
		}
	};
	/**
	 * Stops at the number of lecture pages, e.g. with 5 pages "5" stays and "4" becomes "5".
	 */
	View.OnClickListener nextPage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int maxPage = readerActivity.ke_get_ke_id_list().size();
			String pager = pagerTv.getText().toString().trim();
			if (!pager.matches("[0-9]{1,2}") || TextUtils.isEmpty(pager)) {
				return;
			}
			int num = Integer.valueOf(pager);
			if (num >= maxPage) {
				return;
			}
			pagerTv.setText(String.valueOf(num + 1));
		}
	};
	/**
	 * Maps the 1-based counter onto the ke id list, e.g. "2" picks index 1. The text built has the
	 * same "2|lecture id|ke id" shape that receivedImInfo parses as a page jump.
	 */
	View.OnClickListener gotoPage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String gra_ke_id = readerActivity.ke_get_gra_ke();
			if (TextUtils.isEmpty(gra_ke_id)) {
				return;
			}
			List<String> ke_id_list = readerActivity.ke_get_ke_id_list();
			if (ke_id_list.isEmpty()) {
				return;
			}
			String pager = pagerTv.getText().toString().trim();
			if (!pager.matches("[0-9]{1,2}") || TextUtils.isEmpty(pager)) {
				return;
			}
			int num = Integer.valueOf(pager);
			if (num <= ke_id_list.size() && num > 0) {
				String ke_id = ke_id_list.get(num - 1);

				String toSend = "2" + "|" + gra_ke_id + "|" + ke_id;
			}
		}
	};
	/**
	 * Needs non-empty current page data. It takes a screenshot of the clicked view and passes the
	 * title, the subject and a link built from page_id to Util.wxShareUrl.
	 */
	View.OnClickListener share = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			HashMap<String, Object> m = readerActivity.get_cur_page_data();
			if (m == null) {
				return;
			}
			if (m.isEmpty()) {
				return;
			}

			String path = Util.shotScreen(v);
			String title = String.valueOf(m.get("title"));
			String name = String.valueOf(m.get("subject"));
			String id = String.valueOf(m.get("page_id"));
			String url = "https://www.app.example/news/grammar/itemadv/" + id;
			Util.wxShareUrl(readerActivity, title, name, path, url);

		}
	};

	/**
	 * Pull-to-load state: the raw Y at touch-down, a flag set when the finger is released more
	 * than 60 px below it, and the next speech row to play.
	 */
	int listViewTouchDtartY;
	boolean byHandAndDropdown;
	int curPlayIndex;

	/**
	 * Only records the drag; the load itself waits until the list stops scrolling, in
	 * speakListOnScrollListener. Returning false leaves normal scrolling and clicks to the list.
	 */
	View.OnTouchListener speakListOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int Action = event.getAction();

			switch (Action) {
			case MotionEvent.ACTION_DOWN:
				listViewTouchDtartY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				int DY = (int) event.getRawY() - listViewTouchDtartY;
				if (DY > 60) {
					byHandAndDropdown = true;
				}
				break;
			default:
				v.performClick();
				break;
			}

			return false;
		}
	};
	/**
	 * When scrolling goes idle (state 0) after a pull-down and one of the first three rows is at
	 * the top, older speeches are fetched. The flag is cleared before the row check, so one pull
	 * gives at most one load.
	 */
	AbsListView.OnScrollListener speakListOnScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == 0 && byHandAndDropdown) {
				byHandAndDropdown = false;
				if (speakListFirstVisibleItem == 0 || speakListFirstVisibleItem == 1 || speakListFirstVisibleItem == 2) {
					loadSpeakList2();
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			speakListFirstVisibleItem = firstVisibleItem;
		}
	};

	/**
	 * Updated on every scroll callback so the idle check sees the latest top row.
	 */
	int speakListFirstVisibleItem;

	/**
	 * Builds the live views once; after that, initPannelOther only shows or hides keToolView. The
	 * speech list is shown through a fade-in wrapper with a 100 ms start delay, and a row click
	 * selects that row and starts playback from it.
	 */
	private void initKeView() {
		keToolView = findViewById(R.id.view_ke_tool);
		audioWaveView = (LinearLayout) findViewById(R.id.audio_wave);
		leftListView = findViewById(R.id.view_chat_list);
		masterImg = (CircleImageView) findViewById(R.id.imageView_master);
		masterNameTv = (TextView) findViewById(R.id.tv_master);
		userCountTv = (TextView) findViewById(R.id.tv_user_count);

		checkBox = (CheckBox) findViewById(R.id.checkBox);
		chatListView = (DynamicListView) findViewById(R.id.listView_chat);
		openSpeakListBt = (Button) findViewById(R.id.bt_open_speak_list);
		reportBt = (Button) findViewById(R.id.bt_report);
		frobidChatBt = (Button) findViewById(R.id.bt_frobid_chat);
		hostToolView = findViewById(R.id.hostToolView);
		handAllowBt = (Button) findViewById(R.id.bt_hand_allow);
		prePageBt = (ImageButton) findViewById(R.id.bt_pre_page);
		pagerTv = (TextView) findViewById(R.id.pager_2);
		nextPageBt = (ImageButton) findViewById(R.id.bt_next_page);
		gotoPageBt = (Button) findViewById(R.id.bt_goto_page);
		shareBt = (ImageButton) findViewById(R.id.bt_share);
		startFetchBt = (ImageButton) findViewById(R.id.bt_start_fetch);

		infoView = (LinearLayout) findViewById(R.id.infoView);
		chatAvaterImg = (CircleImageView) findViewById(R.id.imageView_chat_avater);
		chatNameTv = (TextView) findViewById(R.id.textView_chat_name);

		checkBox.setOnCheckedChangeListener(checkedChange);
		openSpeakListBt.setOnClickListener(openSpeakList);
		reportBt.setOnClickListener(report);
		frobidChatBt.setOnClickListener(frobidChat);
		handAllowBt.setOnClickListener(handAllow);
		prePageBt.setOnClickListener(prePage);
		nextPageBt.setOnClickListener(nextPage);
		gotoPageBt.setOnClickListener(gotoPage);
		shareBt.setOnClickListener(share);

		chatListView = (DynamicListView) findViewById(R.id.listView_chat);

		// 加载动画
		mSpeakList = new ArrayList<HashMap<String, String>>();
		mSimpleAdapter = new SpeakSimpleAdapter(readerActivity, mSpeakList, R.layout.item_lr_speak, new String[] { "name" }, new int[] { R.id.tv_title });

		AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(mSimpleAdapter);
		animAdapter.setAbsListView(chatListView);
		animAdapter.getViewAnimator().setInitialDelayMillis(100);

		// ListView中要用内置的适配器
		chatListView.setAdapter(animAdapter);
		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selecting the row and setting curPlayIndex first makes playSpeak(true) start at
				// this row whether autoplay is on or off.
				mSimpleAdapter.setSelectItem(position);
				mSimpleAdapter.notifyDataSetChanged();
				curPlayIndex = position;
				playSpeak(true);
			}
		});
		chatListView.setOnTouchListener(speakListOnTouchListener);
		chatListView.setOnScrollListener(speakListOnScrollListener);

		hostToolView.setVisibility(View.GONE);
		String teacherUid = readerActivity.ke_get_teacher_uid();
		// The teacher header is filled from the user returned at once, if any, and again from the
		// callback if it fires; both paths apply the same name and icon.
		User master = readerActivity.asyncUserLoader.getUser(teacherUid, new AsyncUserLoader.UserCallback() {

			@Override
			public void userLoaded(User user, String coid) {

				if (user != null) {
					masterNameTv.setText(user.nickname);
					String url = Util.checkUrl(user.iconUrl);
					Picasso.get().load(url).tag(url).placeholder(R.drawable.book).error(R.drawable.book).fit().centerCrop().into(masterImg);
				}

			}
		});
		if (master != null) {
			masterNameTv.setText(master.nickname);
			String url = Util.checkUrl(master.iconUrl);
			Picasso.get().load(url).tag(url).placeholder(R.drawable.book).error(R.drawable.book).fit().centerCrop().into(masterImg);
		}

		// The visitor count shown is a random value from 300 to 399.
		int nUser = new Random().nextInt(100) + 300;
		userCountTv.setText(String.valueOf(nUser));
		pagerTv.setText("1");

		keToolView.setVisibility(View.VISIBLE);
	}

	/**
	 * An empty string hides the info panel and clears its text. Otherwise the text is shown, and
	 * delay starts the five-second timer that hides it; without delay it stays until the next
	 * call.
	 */
	private void showInfo(String str, boolean delay) {
		if (TextUtils.isEmpty(str)) {
			infoView.setVisibility(View.GONE);
			chatNameTv.setText("");
		} else {
			infoView.setVisibility(View.VISIBLE);

			chatNameTv.setText(str);
			if (delay) {
				textViewTimer.start();
			}
		}
	}

	/**
	 * With autoplay on, it plays curPlayIndex if that is in range and advances it, so completion
	 * carries on with the following row. With autoplay off, next=true plays the selected row and
	 * false does nothing. E.g. after a history load sets curPlayIndex to 0, autoplay plays row 0
	 * and leaves the index at 1.
	 */
	private void playSpeak(boolean next) {
		if (autoPlaySpeak) {
			if (curPlayIndex < mSpeakList.size()) {
				mSimpleAdapter.setSelectItem(curPlayIndex);
				mSimpleAdapter.notifyDataSetChanged();
				playSpeak(curPlayIndex);
				curPlayIndex++;
			}
		} else if (next) {
			playSpeak(mSimpleAdapter.getSelectItem());
		}
	}

	/**
	 * Plays the clip named in the row's url field. When it ends, if autoplay is on and a row
	 * remains, the next row is played and curPlayIndex advances, chaining through the list.
	 * Otherwise the player is stopped and reset, and an IllegalStateException from a player in the
	 * wrong state is ignored.
	 */
	private void playSpeak(int pos) {
		String fn = mSpeakList.get(pos).get("url");
		AsyncVoicePlayer.with(readerActivity).playTempUrl("https://download.app.example/chatmp3/" + fn, new OnVoicePlayerListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				super.onCompletion(mp);
				if (mp != null) {
					mp.setOnCompletionListener(null);
				}
				if (curPlayIndex < mSpeakList.size() && autoPlaySpeak) {
					mSimpleAdapter.setSelectItem(curPlayIndex);
					mSimpleAdapter.notifyDataSetChanged();
					playSpeak(curPlayIndex);
					curPlayIndex++;
				} else {
					try {
						mp.stop();
						mp.reset();
					} catch (IllegalStateException e) {
					}
				}
			}
		});
	}

	/**
	 * Plays a just-received clip by file name rather than by row. curPlayIndex advances as soon as
	 * playback is requested, so when the clip ends the chain resumes one past the index held
	 * before the call.
	 */
	private void playSpeak(String fn) {
		AsyncVoicePlayer.with(readerActivity).playTempUrl("https://download.app.example/chatmp3/" + fn, new OnVoicePlayerListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				super.onCompletion(mp);
				if (mp != null) {
					mp.setOnCompletionListener(null);
				}
				if (curPlayIndex < mSpeakList.size() && autoPlaySpeak) {
					mSimpleAdapter.setSelectItem(curPlayIndex);
					mSimpleAdapter.notifyDataSetChanged();
					playSpeak(curPlayIndex);
					curPlayIndex++;
				} else {
					try {
						mp.stop();
						mp.reset();
					} catch (IllegalStateException e) {
					}
				}
			}
		});
		curPlayIndex++;

	}



	/**
	 * Registers the IM callbacks, each of which does nothing unless the panel is in live mode
	 * (type 3). Login code 0 and any non-zero IM state mark the board border as connected; the
	 * other values mark it as in error. Chat payloads go to receivedImInfo.
	 */
	private void initIm() {
		IMClientManager.with(readerActivity.getApplicationContext()).setObserver(new ImObserver() {

			@Override
			public void onLoginSucess(Observable observable, Object data) {
				// 只有在直播画板时才刷新该状态
				if (type != 3) {
					return;
				}
				Integer code = (Integer) data;
				if (code == 0) {
					whiteBoardStateOk();

					refreshMyid();
				} else {
					whiteBoardStateError();
				}
			}

			@Override
			public void onImState(Observable observable, final Object data) {
				// 只有在直播画板时才刷新该状态
				if (type != 3) {
					return;
				}
				Integer state = (Integer) data;
				if (state == 0) {
					whiteBoardStateError();
				} else {
					whiteBoardStateOk();
				}
			}

			@Override
			public void onChatTrans(Observable observable, Object data) {
				// 只有在直播画板时才刷新该状态
				if (type != 3) {
					return;
				}
				String imInfo = (String) data;
				receivedImInfo(imInfo);
			}
		});
	}

	public void whiteBoardStateOk() {
		whiteBoard.setBorderColor(2);
	}

	public void whiteBoardStateError() {
		whiteBoard.setBorderColor(1);
	}

	/**
	 * Splits the payload on '|' and dispatches on field 0. Drawing and page commands act only when
	 * field 1 equals the current non-empty lecture id, so messages for other lectures are dropped.
	 * Commands 8 to 11 only show a status line with no hide timer. Field counts are checked before
	 * indexing, and drawing commands pass the whole array to the mapping code.
	 */
	private void receivedImInfo(String imInfo) {
		String gra_ke_id = this.readerActivity.ke_get_gra_ke();

		String[] infos = imInfo.split("\\|");

		if ("1".equals(infos[0])) {
			// 画线
			if (infos.length < 2) {
				return;
			}
			if (gra_ke_id.equals(infos[1]) && !TextUtils.isEmpty(gra_ke_id)) {
				drawLine(infos);
			}

		} else if ("2".equals(infos[0])) {
			// 跳页
			if (infos.length < 3) {
				return;
			}

			if (gra_ke_id.equals(infos[1]) && !TextUtils.isEmpty(gra_ke_id)) {
				try {
					List<String> ke_id_list = readerActivity.ke_get_ke_id_list();
					if (ke_id_list != null && !ke_id_list.isEmpty()) {
						if (ke_id_list.contains(infos[2])) {
							readerActivity.ke_gotoPage(infos[2]);
							int pos = ke_id_list.indexOf(infos[2]);
							pagerTv.setText(String.valueOf(pos + 1));
						}
					}

				} catch (NumberFormatException e) {
				}
			}
		} else if ("3".equals(infos[0])) {
			// 擦除笔迹
			if (infos.length < 2) {
				return;
			}

			if (gra_ke_id.equals(infos[1]) && !TextUtils.isEmpty(gra_ke_id)) {
				erraser(infos);
			}
		} else if ("4".equals(infos[0])) {
			// 画矩形
			if (infos.length < 2) {
				return;
			}
			if (gra_ke_id.equals(infos[1]) && !TextUtils.isEmpty(gra_ke_id)) {
				drawRectangle(infos);
			}

		} else if ("5".equals(infos[0])) {
			// 画箭头
			if (infos.length < 2) {
				return;
			}
			if (gra_ke_id.equals(infos[1]) && !TextUtils.isEmpty(gra_ke_id)) {
				drawArrow(infos);
			}

		} else if ("6".equals(infos[0])) {
			// 发言
			if (infos.length != 6) {
				return;
			}
			String name = infos[4].replaceAll("%A6", "|");
			final String chatUid = infos[3];
			if (!ReaderActivity.mUser.uid.equals(chatUid)) {
				if (mSpeakList != null) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("cid", infos[2]);
					map.put("uid", chatUid);
					map.put("name", name);
					map.put("url", infos[5]);
					mSpeakList.add(map);
				}
				if (autoPlaySpeak) {
					playSpeak(infos[5]);
				}
				if (leftListView.getVisibility() == View.GONE) {
					showChatInfo(infos[3], name);
				}
			}

		} else if ("8".equals(infos[0])) {
			// 禁言
			showInfo("你被禁言。", false);
		} else if ("9".equals(infos[0])) {
			// 上台
			showInfo("你已被允许上台。", false);
		} else if ("10".equals(infos[0])) {
			// 下台
			showInfo("上台时间结束。", false);
		} else if ("11".equals(infos[0])) {
			// 解除禁言
			showInfo("禁言被解除。", false);
		} else if ("12".equals(infos[0])) {
			// 画笔
			if (infos.length < 2) {
				return;
			}
			if (gra_ke_id.equals(infos[1]) && !TextUtils.isEmpty(gra_ke_id)) {
				drawPen(infos);
			}

		}
	}

	/**
	 * Turns the corners (x1,y1,x2,y2) into four segments of four floats each, in the order top,
	 * right, bottom, left. E.g. 10,20,110,70 gives (10,20)-(110,20), (110,20)-(110,70),
	 * (110,70)-(10,70) and (10,70)-(10,20).
	 */
	private void drawRectangle(float[] fs) {
		float[] ps = new float[4 * 4];

		ps[0] = fs[0];
		ps[1] = fs[1];
		ps[2] = fs[2];
		ps[3] = fs[1];

		ps[4] = fs[2];
		ps[5] = fs[1];
		ps[6] = fs[2];
		ps[7] = fs[3];

		ps[8] = fs[2];
		ps[9] = fs[3];
		ps[10] = fs[0];
		ps[11] = fs[3];

		ps[12] = fs[0];
		ps[13] = fs[3];
		ps[14] = fs[0];
		ps[15] = fs[1];

		whiteBoard.addRectangle(ps);

	}

	/**
	 * Remote rectangle: the message is first mapped to board coordinates, and nothing is drawn
	 * unless the mapping yields four values.
	 */
	private void drawRectangle(String[] ss) {
		float[] f = dstPoint(ss);
		if (f.length != 4) {
			return;
		}
		drawRectangle(f);
	}

	/**
	 * Draws the shaft plus two wings as three segments. Each wing is the shaft direction turned by
	 * plus or minus atan(14/32), about 23.6 degrees, given length sqrt(32²+14²), about 34.9, times
	 * res_dst_img_scale, and subtracted from the tip. E.g. with scale 1, a shaft from (0,0) to
	 * (100,0) gets wing ends at (68,-14) and (68,14).
	 */
	private void drawArrow(float[] fs) {
		// 箭头两翼的尺寸，随远端画面缩放
		double ds_8X = 32.0f * res_dst_img_scale;
		double ds_8Y = 14.0f * res_dst_img_scale;

		float x1, y1, x2, y2;
		x1 = fs[0];
		y1 = fs[1];
		x2 = fs[2];
		y2 = fs[3];
		double angle_vector = Math.atan(ds_8Y / ds_8X);
		double r_dets = Math.sqrt(ds_8Y * ds_8Y + ds_8X * ds_8X);
		double[] xy1 = rotateVec(x2 - x1, y2 - y1, angle_vector, true,
				r_dets);
		double[] xy2 = rotateVec(x2 - x1, y2 - y1, -angle_vector, true,
				r_dets);

		float[] ps = new float[4 * 3];

		ps[0] = x1;
		ps[1] = y1;
		ps[2] = x2;
		ps[3] = y2;

		ps[4] = x2;
		ps[5] = y2;

		ps[6] = (float) (x2 - xy1[0]);
		ps[7] = (float) (y2 - xy1[1]);

		ps[8] = x2;
		ps[9] = y2;
		ps[10] = (float) (x2 - xy2[0]);
		ps[11] = (float) (y2 - xy2[1]);

		whiteBoard.addArrow(ps);

	}

	/**
	 * Same guard as for rectangles: a mapping that does not yield four values draws nothing.
	 */
	private void drawArrow(String[] ss) {
		float[] f = dstPoint(ss);
		if (f.length != 4) {
			return;
		}
		drawArrow(f);
	}

	/**
	 * Rotates (px,py) by ang radians with the standard rotation matrix, then rescales the result
	 * to newLen; both callers here ask for the rescale.
	 */
	private double[] rotateVec(float px, float py, double ang, boolean isChLen, double newLen) {

		double mathstr[] = new double[2];
		// 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度

		double vx = px * Math.cos(ang) - py * Math.sin(ang);
		double vy = px * Math.sin(ang) + py * Math.cos(ang);
		if (isChLen) {
			double d = Math.sqrt(vx * vx + vy * vy);
			vx = vx / d * newLen;
			vy = vy / d * newLen;
			mathstr[0] = vx;
			mathstr[1] = vy;
		}
		return mathstr;
	}

	private void drawLine(float[] fs) {
		whiteBoard.addLine(fs);
	}

	/**
	 * Same guard as for rectangles: a mapping that does not yield four values draws nothing.
	 */
	private void drawLine(String[] ss) {
		float[] f = dstPoint(ss);
		if (f.length != 4) {
			return;
		}
		drawLine(f);
	}

	/**
	 * Size of the full page image, read again from the reader before each remote mapping. A height
	 * of 0 or less falls back to the board size.
	 */
	private int fullImgWidth;
	private int fullImgHeight;

	/**
	 * 画笔状态变量
	 */
	private int screenWidth;// 布局真实尺寸
	private int screenHeight;// 布局真实尺寸

	/**
	 * Maps a remote segment to board pixels. Fields 2–5 are the source image size and the sender's
	 * view size, and fields 6–9 are the two points; any other length, or a non-numeric field,
	 * gives an empty array. The sender's image is fitted inside its view (w×h) and the page image
	 * inside this board (dst_w×dst_h). Each point then has the sender's margin removed, is scaled
	 * by dst_w/w, and has this board's margin added.
	 */
	private float[] dstPoint(String[] ss) {
		if (ss.length != 10) {
			return new float[0];
		}

		screenWidth = whiteBoard.getWidth();
		screenHeight = whiteBoard.getHeight();

		fullImgWidth = readerActivity.ke_get_full_image_width();
		fullImgHeight = readerActivity.ke_get_full_image_height();

		if (fullImgHeight <= 0) {
			fullImgWidth = screenWidth;
			fullImgHeight = screenHeight;
		}

		try {
			int srcW = Integer.valueOf(ss[2]);
			int srcH = Integer.valueOf(ss[3]);
			int dstW = Integer.valueOf(ss[4]);
			int dstH = Integer.valueOf(ss[5]);

			int fw = Integer.valueOf(fullImgWidth);
			int fh = Integer.valueOf(fullImgHeight);
			// When the page width is 0 but the height was positive, the sender's source size is
			// used as the page size.
			if (fw == 0) {
				fw = srcW;
				fh = srcH;
			}

			float fulImgScale = 1.0f * fw / fh;
			float srcScale = 1.0f * srcW / srcH;
			float dstScale = 1.0f * dstW / dstH;
			float whiteBoardScale = 1.0f * screenWidth / screenHeight;
			int w = 0;
			int h = 0;
			int dst_w = 0;
			int dst_h = 0;

			// E.g. a 1000×1500 source in a 1080×1920 view: 0.667 ≥ 0.5625, so w=1080 and h=1620. A
			// 1000×1500 page on a 720×1280 board gives dst_w=720, dst_h=1080 and a scale of about
			// 0.667. The sender's centre (540,960) then maps to (0+0.667×540, 100+0.667×810) =
			// (360,640), the board's centre.
			if (srcScale >= dstScale) {
				w = dstW;
				h = w * srcH / srcW;
			} else {
				h = dstH;
				w = h * srcW / srcH;
			}

			if (fulImgScale >= whiteBoardScale) {
				dst_w = screenWidth;
				dst_h = (int) (dst_w * fh / fw);
			} else {
				dst_h = screenHeight;
				dst_w = (int) (dst_h * fw / fh);
			}

			res_dst_img_scale = 1.0f * dst_w / w;

			int x1 = Integer.valueOf(ss[6]);
			int y1 = Integer.valueOf(ss[7]);

			int x2 = Integer.valueOf(ss[8]);
			int y2 = Integer.valueOf(ss[9]);

			float[] f = new float[4];
			f[0] = (int) ((screenWidth - dst_w) * 0.5f + res_dst_img_scale * (x1 - (dstW - w) * 0.5f));

			f[1] = (int) ((screenHeight - dst_h) * 0.5f + res_dst_img_scale * (y1 - (dstH - h) * 0.5f));

			f[2] = (int) ((screenWidth - dst_w) * 0.5f + res_dst_img_scale * (x2 - (dstW - w) * 0.5f));
			f[3] = (int) ((screenHeight - dst_h) * 0.5f + res_dst_img_scale * (y2 - (dstH - h) * 0.5f));
			return f;
		} catch (NumberFormatException e) {
		}
		return new float[0];
	}

	/**
	 * Erases a circle of radius eraserR at the point and returns the point as truncated integers
	 * for penStr, e.g. (12.7, 40.2) gives "12,40".
	 */
	private String erraser(float x, float y, float eraserR) {
		float[] f = new float[3];
		f[0] = x;
		f[1] = y;
		f[2] = eraserR;
		whiteBoard.erraser(f);
		return (int) x + "," + (int) y;
	}

	/**
	 * Remote erase: needs at least seven fields, where field 6 is the sender's radius and fields 7
	 * onward are "x,y" points. The same fit-and-scale mapping as dstPoint is computed once and the
	 * radius is scaled by it. Each point is then mapped and erased in turn; malformed points are
	 * skipped, and a non-numeric value stops the rest of the message.
	 */
	private void erraser(String[] ss) {
		if (ss.length < 7) {
			return;
		}

		screenWidth = whiteBoard.getWidth();
		screenHeight = whiteBoard.getHeight();

		fullImgWidth = readerActivity.ke_get_full_image_width();
		fullImgHeight = readerActivity.ke_get_full_image_height();

		if (fullImgHeight <= 0) {
			fullImgWidth = screenWidth;
			fullImgHeight = screenHeight;
		}

		try {
			int srcW = Integer.valueOf(ss[2]);
			int srcH = Integer.valueOf(ss[3]);
			int dstW = Integer.valueOf(ss[4]);
			int dstH = Integer.valueOf(ss[5]);

			int fw = Integer.valueOf(fullImgWidth);
			int fh = Integer.valueOf(fullImgHeight);
			if (fw == 0) {
				fw = srcW;
				fh = srcH;
			}

			float fulImgScale = 1.0f * fw / fh;
			float srcScale = 1.0f * srcW / srcH;
			float dstScale = 1.0f * dstW / dstH;
			float whiteBoardScale = 1.0f * screenWidth / screenHeight;

			int w = 0;
			int h = 0;
			int dst_w = 0;
			int dst_h = 0;

			if (srcScale >= dstScale) {
				w = dstW;
				h = w * srcH / srcW;
			} else {
				h = dstH;
				w = h * srcW / srcH;
			}

			if (fulImgScale >= whiteBoardScale) {
				dst_w = screenWidth;
				dst_h = (int) (dst_w * fh / fw);
			} else {
				dst_h = screenHeight;
				dst_w = (int) (dst_h * fw / fh);
			}

			res_dst_img_scale = 1.0f * dst_w / w;

			float eraserR = Float.parseFloat(ss[6]);
			eraserR = eraserR * res_dst_img_scale;

			int x = 0;
			int y = 0;
			for (int i = 7; i < ss.length; i++) {
				String[] sxy = ss[i].split("\\,");
				if (sxy.length != 2) {
					continue;
				}
				x = Integer.valueOf(sxy[0]);
				y = Integer.valueOf(sxy[1]);

				float[] f = new float[3];

				f[0] = (int) ((screenWidth - dst_w) * 0.5f+ res_dst_img_scale * (x - (dstW - w) * 0.5f));

				f[1] = (int) ((screenHeight - dst_h) * 0.5f+ res_dst_img_scale * (y - (dstH - h) * 0.5f));

				f[2] = eraserR;
				whiteBoard.erraser(f);

			}

		} catch (NumberFormatException e) {
		}
	}

	/**
	 * Adds a time-stamped point to the current stroke and returns the point's text form for
	 * penStr.
	 */
	private String drawPen(float x, float y) {
		TimedPoint timedPoint = new TimedPoint(x, y);
		whiteBoard.addPenPoint(timedPoint);
		return timedPoint.getString();
	}

	/**
	 * Remote pen stroke: fields 6 onward are "x,y,t" triples, mapped as in dstPoint and added with
	 * the sender's time. Entries without exactly three parts are skipped, and a non-numeric value
	 * stops the rest.
	 */
	private void drawPen(String[] ss) {
		if (ss.length < 6) {
			return;
		}

		screenWidth = whiteBoard.getWidth();
		screenHeight = whiteBoard.getHeight();

		fullImgWidth = readerActivity.ke_get_full_image_width();
		fullImgHeight = readerActivity.ke_get_full_image_height();

		if (fullImgHeight <= 0) {
			fullImgWidth = screenWidth;
			fullImgHeight = screenHeight;
		}

		try {
			int srcW = Integer.valueOf(ss[2]);
			int srcH = Integer.valueOf(ss[3]);
			int dstW = Integer.valueOf(ss[4]);
			int dstH = Integer.valueOf(ss[5]);

			int fw = Integer.valueOf(fullImgWidth);
			int fh = Integer.valueOf(fullImgHeight);
			if (fw == 0) {
				fw = srcW;
				fh = srcH;
			}

			float fulImgScale = 1.0f * fw / fh;
			float srcScale = 1.0f * srcW / srcH;
			float dstScale = 1.0f * dstW / dstH;
			float whiteBoardScale = 1.0f * screenWidth / screenHeight;

			int w = 0;
			int h = 0;
			int dst_w = 0;
			int dst_h = 0;

			if (srcScale >= dstScale) {
				w = dstW;
				h = w * srcH / srcW;
			} else {
				h = dstH;
				w = h * srcW / srcH;
			}

			if (fulImgScale >= whiteBoardScale) {
				dst_w = screenWidth;
				dst_h = (int) (dst_w * fh / fw);
			} else {
				dst_h = screenHeight;
				dst_w = (int) (dst_h * fw / fh);
			}

			res_dst_img_scale = 1.0f * dst_w / w;

			int x = 0;
			int y = 0;
			long t = 0;
			for (int i = 6; i < ss.length; i++) {
				String[] sxy = ss[i].split("\\,");
				if (sxy.length != 3) {
					continue;
				}
				x = Integer.valueOf(sxy[0]);
				y = Integer.valueOf(sxy[1]);
				t = Long.parseLong(sxy[2]);

				x = (int) ((screenWidth - dst_w) * 0.5f+ res_dst_img_scale * (x - (dstW - w) * 0.5f));
				y = (int) ((screenHeight - dst_h) * 0.5f+ res_dst_img_scale * (y - (dstH - h) * 0.5f));

				whiteBoard.addPenPoint(new TimedPoint(x, y, t));
			}

		} catch (NumberFormatException e) {
		}
	}

	public void refreshMyid() {
	}

	/**
	 * Shows the speaker's name and avatar in the info panel and starts the five-second hide timer.
	 * The avatar is loaded from a user returned at once and again from the callback if it fires.
	 */
	private void showChatInfo(String uid, String name) {
		infoView.setVisibility(View.VISIBLE);
		chatAvaterImg.setVisibility(View.VISIBLE);
		chatNameTv.setText(name);
		
		User user = readerActivity.asyncUserLoader.getUser(uid, new AsyncUserLoader.UserCallback() {

			@Override
			public void userLoaded(User user, String coid) {

				if (user != null) {
					String url = Util.checkUrl(user.iconUrl);
					Picasso.get().load(url).tag(url).placeholder(R.drawable.book).error(R.drawable.book).fit().centerCrop().into(chatAvaterImg);
				}

			}
		});
		if(user!=null){
			String url = Util.checkUrl(user.iconUrl);
			Picasso.get().load(url).tag(url).placeholder(R.drawable.book).error(R.drawable.book).fit().centerCrop().into(chatAvaterImg);
		}
		
		textViewTimer.start();
	}

	/**
	 * Sends the IM logout on a background thread from a new cached pool; any exception leaves the
	 * result at -1.
	 */
	private void doLogoutIM() {
		new AsyncTask<Object, Integer, Integer>() {
			@Override
			protected void onPostExecute(Integer code) {

				String myUserId = ClientCoreSDK.getInstance().getCurrentUserId();
			}

			@Override
			protected Integer doInBackground(Object... params) {
				Integer code = -1;
				try {
					code = LocalUDPDataSender.getInstance(readerActivity.getApplicationContext()).sendLoginout();
				} catch (Exception e) {
				}
				return code;
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 退出直播间
	 */
	public void quit() {
		whiteBoard.clear();
		doLogoutIM();
	}

	/**
	 * Saves the board as a PNG under (type, x_id, page_id) on the reader's executor; nothing is
	 * saved when there is no current page data. initWhiteBoardData reads the same key. PNG ignores
	 * the quality value, so the image is stored without loss.
	 */
	private void saveNote() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> pageData = readerActivity.get_cur_page_data();

				if (pageData == null || pageData.isEmpty()) {
					return;
				}

				String x_id = String.valueOf(pageData.get("x_id"));
				String page_id = String.valueOf(pageData.get("page_id"));

				try {
					ByteArrayOutputStream fos = new ByteArrayOutputStream();
					Bitmap bitmap = whiteBoard.getTransparentBitmap();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

					byte[] data = fos.toByteArray();

					ReaderActivity.getDB().saveNoteData(type, x_id, page_id, data);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		readerActivity.loadDataExecutorService.execute(runnable);
	}

	/**
	 * Posts the load to the board's queue, so it runs on the UI thread after pending work and
	 * reads type only when it runs. A stored PNG for (type, x_id, page_id) is decoded into the
	 * board, while missing or empty data clears it, so pages without notes start blank. With no
	 * current page data, the board is left as it is.
	 */
	private void initWhiteBoardData() {
		// check data
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> pageData = readerActivity.get_cur_page_data();

				if (pageData == null || pageData.isEmpty()) {
					return;
				}

				String x_id = String.valueOf(pageData.get("x_id"));
				String page_id = String.valueOf(pageData.get("page_id"));

				byte[] data = ReaderActivity.getDB().getNoteData(type, x_id, page_id);

				if (data != null && data.length > 0) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					whiteBoard.initData(bitmap);

				} else {
					whiteBoard.clear();
				}
			}
		};
		whiteBoard.post(runnable);

	}

	private static final boolean isHost = false;

	/**
	 * 加载发言列表
	 */
	private void loadSpeakList2() {
		// Sends the cid of the current first row as first_id ("0" when the list is empty) and puts
		// each returned speech at the front, so the array's order ends up reversed: [a,b,c] gives
		// c,b,a,… at the top. When rows arrive, curPlayIndex goes back to 0; the list then scrolls
		// to the top and autoplay starts from there. Failures and non-success replies change
		// nothing.
		String first_id = "0";
		if (mSpeakList.size() > 0) {
			first_id = mSpeakList.get(0).get("cid");
		}
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("id", readerActivity.ke_get_gra_ke());
		requestParams.addBodyParameter("first_id", first_id);
		requestParams.addBodyParameter("uid", ReaderActivity.mUser.uid);
		requestParams.addBodyParameter("code", "YOUR_API_CODE");

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app.example/live/speak/list2", requestParams, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject object = new JSONObject(result);
					String r = object.getString("r");
					if (r.equals("success")) {
						JSONArray jsonArray = object.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("cid", obj.getString("cid"));
							map.put("uid", obj.getString("uid"));
							map.put("name", obj.getString("name"));
							map.put("url", obj.getString("url"));
							mSpeakList.add(0, map);
						}
						if (jsonArray.length() > 0) {
							curPlayIndex = 0;
						}
						mSimpleAdapter.notifyDataSetChanged();
						chatListView.smoothScrollToPosition(0);
						playSpeak(false);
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
	 * Adds single-row selection and a per-row avatar to SimpleAdapter, which binds each row's name
	 * to tv_title. A selected position of -1 means no row is selected.
	 */
	public class SpeakSimpleAdapter extends SimpleAdapter {
		private int mResource;
		private int mSelectedItemPosition = -1;
		private LayoutInflater mInflater;

		public SpeakSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource = resource;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the recycled FrameLayout when one is given, loads the row's avatar, and shows
			// the selection marker only on the selected position. It then hands the view to
			// SimpleAdapter, which reuses it instead of inflating again and fills in the name.
			HashMap<String, String> map = (HashMap<String, String>) getItem(position);
			final String uid = map.get("uid");
			FrameLayout result = (FrameLayout) convertView;
			if (result == null) {
				result = (FrameLayout) mInflater.inflate(mResource, null);
			}
			final ImageView imageView = (ImageView) result.findViewById(R.id.imageView_user);
			User user = readerActivity.asyncUserLoader.getUser(uid, new AsyncUserLoader.UserCallback() {

				@Override
				public void userLoaded(User user, String coid) {

					if (user != null) {
						String url = Util.checkUrl(user.iconUrl);
						Picasso.get().load(url).tag(url).placeholder(R.drawable.book).error(R.drawable.book).fit().centerCrop().into(imageView);
					}

				}
			});
			
			if(user!=null){
				String url = Util.checkUrl(user.iconUrl);
				Picasso.get().load(url).tag(url).placeholder(R.drawable.book).error(R.drawable.book).fit().centerCrop().into(imageView);
			}

			View selectView = result.findViewById(R.id.selected_view);
			if (mSelectedItemPosition == position) {
				selectView.setVisibility(View.VISIBLE);// 显示选中颜色
			} else {
				selectView.setVisibility(View.GONE);// 隐藏选中颜色
			}
			return super.getView(position, result, parent);
		}

		public int getSelectItem() {
			return mSelectedItemPosition;
		}

		public void setSelectItem(Integer pos) {
			mSelectedItemPosition = pos;
		}

		public void setUnSelectItem() {
			mSelectedItemPosition = -1;
		}
	}
}
