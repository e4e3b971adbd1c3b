/*
 * Builds a home panel with four parts: a header showing the user's avatar, nickname and four
 * computed stats, a horizontal strip of other users' recorded sentences fetched by a POST request,
 * and an embedded content panel whose ads follow this view's visibility. The constructor inflates
 * the layout and binds views, then computes stats on the activity's executor and posts them
 * through a handler that updates the text views. The server list fills a list that the adapter
 * reads directly. The adapter's selected position decides which sentence is shown, which audio
 * plays and which item a dig increments.
 */
package com.galvifen.content;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvifen.en.R;
import com.galvifen.loader.AsyncUserLoader;
import com.galvifen.loader.AsyncVoicePlayer;
import com.galvifen.pannel.PannelContentManageView;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexView extends FrameLayout{
	PannelContentManageView pannelContentManageView;
	public ReaderActivity readerActivity;
	public AsyncUserLoader asyncUserLoader;

	private TextView scoreTextView;
	private TextView levelTextView;
	private TextView diTextView;
	private TextView ciTextView;
	private TextView sentenceTextView;
	private int type = 0;
	private Handler handler = new MyHandler(this);
	private CircleImageView userImageView;
	private ImageView userVipImageView;
	private TextView nickNameTextView;
	private View headerView;
	private View userInfoView;
	private View usersView;

	private RecyclerView mUsersRecyclerView;
	private UsersAdapter mUsersAdapter;
	private List<HashMap<String, Object>> mUsersDatas;
	/**
	 * Handles taps on a strip item: it marks the item selected so only that row shows its dig
	 * controls, loads its sentence into the text view and collapses the user info panel.
	 */
	private IndexView.OnItemClickListener onUsersListItemClickListener = new IndexView.OnItemClickListener () {

		@Override
		public void onItemClick(View view, int position) {
			// Positions are captured when a row is bound, so the range check keeps a stale
			// position from indexing past the list.
			if (mUsersDatas != null && position >= 0 && position < mUsersDatas.size()) {
				mUsersAdapter.setSelectedItem(position);
				mUsersAdapter.notifyDataSetChanged();
				HashMap<String, Object> item = mUsersDatas.get(position);
				sentenceTextView.setText(Html.fromHtml(String.valueOf(item.get("content"))));
				// Visibility is toggled rather than forced on, so tapping the same item twice
				// shows and then hides its sentence.
				if (sentenceTextView.getVisibility() == View.VISIBLE) {
					sentenceTextView.setVisibility(View.GONE);
				}else{
					sentenceTextView.setVisibility(View.VISIBLE);
				}

				if (userInfoView.getVisibility() == View.VISIBLE) {
					userInfoView.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	* 点击事件接口
	*/
	public interface OnItemClickListener {
		void onItemClick(View view , int postion);
	}

	/**
	* 长按事件接口
	*/
	public interface OnItemLongClickListener{
		void onItemLongClick(View view , int postion);
	}

	public IndexView(ReaderActivity readerActivity){
		super(readerActivity);
		this.readerActivity = readerActivity;
		// Inflating with this as root attaches the layout to the view, which every later
		// findViewById depends on.
		inflate(readerActivity, R.layout.content_32_index,this);

		asyncUserLoader = new AsyncUserLoader();

		//usersview
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(readerActivity);
		mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mUsersRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_users);
        mUsersRecyclerView.setLayoutManager(mLayoutManager);
        mUsersDatas = new ArrayList<>();
        // The adapter keeps this same list instance, so items appended in loadUsersDatas appear
        // after notifyDataSetChanged without handing the adapter a new list.
        mUsersAdapter = new UsersAdapter(readerActivity,mUsersDatas);
        mUsersRecyclerView.setAdapter(mUsersAdapter);

        mLayoutManager = new LinearLayoutManager(readerActivity);
		mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);

        pannelContentManageView = (PannelContentManageView)findViewById(R.id.content_list);
		pannelContentManageView.init();

		// Order matters: initUserState and loadUsersDatas write to views that initOthers looks up,
		// so they must run after it.
		initOthers();
		initUserState();
		loadUsersDatas();
		readerActivity.initAD();
    }

	private void initOthers(){
		userImageView = (CircleImageView)findViewById(R.id.user_image);
		userVipImageView = (ImageView)findViewById(R.id.user_vip);
		nickNameTextView = (TextView)findViewById(R.id.textView_nickname);
		levelTextView = (TextView)findViewById(R.id.textView_level);
		scoreTextView = (TextView)findViewById(R.id.textView_score);
		diTextView = (TextView)findViewById(R.id.textView_di);
		ciTextView = (TextView)findViewById(R.id.textView_ci);

		headerView = (View)findViewById(R.id.header_view);
		userInfoView = (View)findViewById(R.id.user_info_view);
		usersView = (View)findViewById(R.id.usersView);
		sentenceTextView = (TextView)findViewById(R.id.textView_text);

		userImageView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (userInfoView.getVisibility() == View.GONE){
						userInfoView.setVisibility(View.VISIBLE);
					}else{
						userInfoView.setVisibility(View.GONE);
					}
				}
			});

		nickNameTextView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// An empty nickname is treated as logged out throughout this class, here and
					// in digDubbing.
					if (TextUtils.isEmpty(readerActivity.mUser.nickname)) {
						readerActivity.loginDialog();
					}else{
						readerActivity.showPannelByButton(1);
					}
				}
			});

		sentenceTextView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// The selection is -1 until the list loads with at least one item, so taps
					// before then play nothing.
					int position = mUsersAdapter.getSelectedItem();
					if (position >= 0) {
						HashMap<String, Object> item = mUsersDatas.get(position);
						String mp3Url = String.valueOf(item.get("mp3_url"));
						// The mp3_url field is appended to a fixed base address, so the server
						// sends only the file part.
						AsyncVoicePlayer.with(readerActivity).playTempUrl("https://download.langreader.example/chatmp3/" + mp3Url,null);
					}
				}
			});
	}

	public void initUserState(){
		String url = Util.checkUrl(readerActivity.mUser.iconUrl);
   		// Loading a null path makes Picasso show the placeholder, which is why an empty icon URL
   		// is mapped to null rather than passed through.
   		Picasso
			.get()
			.load(TextUtils.isEmpty(url) ? null : url)
			.tag(url)
			.placeholder(R.drawable.user_default_logo)
			.error(R.drawable.user_default_logo)
			.fit()
			.centerCrop()
			.into(userImageView);

		if (TextUtils.isEmpty(readerActivity.mUser.nickname)) {
			nickNameTextView.setText("请登录");
		}
		else{
			nickNameTextView.setText(readerActivity.mUser.nickname);
		}

		// The database counts run off the UI thread, and each result is sent as a message so that
		// only the handler touches the text views.
		Runnable loadThread = new Runnable(){

			@Override
			public void run() {
				final int moduleCount = readerActivity.getDB().getDubbingCount();
				final int paragraphCount = readerActivity.getDB().getReadWordsCount();
				// Multiplication happens before the integer division, so 3 modules and 250
				// paragraphs give 2*3 + 1000/100 = 16, while 30 paragraphs add only 120/100 = 1.
				readerActivity.mUser.score = 2 * moduleCount + 4 * paragraphCount / 100;
				Message msg = handler.obtainMessage(MSG_IDS.SCORE,"");
				msg.arg1 = readerActivity.mUser.score;
				handler.sendMessage(msg);

				//Lv
				readerActivity.mUser.lv = Util.getLv(moduleCount,paragraphCount);
				msg = handler.obtainMessage(MSG_IDS.LEVEL,"");
				msg.arg1 = readerActivity.mUser.lv;
				handler.sendMessage(msg);

				//Di
				long total = readerActivity.getDB().getAppUsedDays();
				// The level per day of use is rounded to tenths as an integer and offset by 2; for
				// example, lv 3 over 10 days gives 0.3, rounds to 3 and becomes 5.0, displayed as
				// "D.5".
				readerActivity.mUser.di = readerActivity.mUser.lv * 1.0f / total;
				readerActivity.mUser.di = Math.round(readerActivity.mUser.di * 10) + 2.0f;
				// Unlike the other messages, the value travels in obj, but the handler reads
				// mUser.di again instead of using it.
				msg = handler.obtainMessage(MSG_IDS.DI,readerActivity.mUser.di);
				handler.sendMessage(msg);


				//Ci
				final int deletedWordsCount = readerActivity.getDB().getDeletedWordsCount();
				final float dubbingScore = readerActivity.getDB().getdubbingScore();
				readerActivity.mUser.ci = Util.getCi(deletedWordsCount, dubbingScore);
				msg = handler.obtainMessage(MSG_IDS.CI,"");
				msg.arg1 = readerActivity.mUser.ci;
				handler.sendMessage(msg);
			}
		};
		// The work is queued on the activity's shared executor, so the stats can appear after the
		// view is already shown.
		readerActivity.loadDataExecutorService.execute(loadThread);
	}

	private void loadUsersDatas(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", readerActivity.mUser.uid);
		params.addBodyParameter("code", "YOUR_LOAD_CODE");
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.send(HttpRequest.HttpMethod.POST,
					   "https://www.langreader.example/load/user/d",
					   params,
					   new RequestCallBack<String>() {

						   @Override
						   public void onStart() {
						   }

						   @Override
						   public void onSuccess(ResponseInfo<String> responseInfo) {
							   String rs = responseInfo.result;
							   JSONObject result;
							   try {
								   result = new JSONObject(rs);
								   String r = result.getString("r");
								   // Any other value of r leaves the list and sentence view
								   // untouched.
								   if(r.equals("success")) {
									   JSONArray jsonArray = result.getJSONArray("data");
									   JSONObject task;
									   for (int i = 0; i < jsonArray.length(); i++) {
										   task = jsonArray.getJSONObject(i);
										   HashMap<String, Object> map = new HashMap<String, Object>();
										   map.put("id", task.getString("id"));
										   map.put("uid", task.getString("uid"));
										   map.put("type", task.getString("type"));
										   map.put("page_id", task.getString("page_id"));
										   map.put("url", task.getString("url"));
										   map.put("sen_num", task.getString("sen_num"));
										   // Tags are stripped before storage, so "<b>Hi</b>
										   // there" becomes "Hi there"; Html.fromHtml later still
										   // decodes entities such as &amp;.
										   map.put("content", task.getString("content").replaceAll("<[^><]*>",""));

										   map.put("score", task.getString("score"));
										   map.put("mp3_url", task.getString("mp3_url"));
										   map.put("dig", task.getString("dig"));
										   map.put("timestamp", task.getString("timestamp"));

										   mUsersDatas.add(map);
									   }
									   // The first item is selected so its dig controls show and a
									   // sentence tap can play audio, but the sentence itself
									   // stays hidden until an item is tapped.
									   if (mUsersDatas.size() > 0) {
										   mUsersAdapter.setSelectedItem(0);
										   HashMap<String, Object> item = mUsersDatas.get(0);
										   sentenceTextView.setText(Html.fromHtml(String.valueOf(item.get("content"))));
										   sentenceTextView.setVisibility(View.GONE);
									   }else{
										   sentenceTextView.setVisibility(View.GONE);
									   }
									   mUsersAdapter.notifyDataSetChanged();
								   }
							   } catch (JSONException e) {
								   e.printStackTrace();
							   }
						   }

						   @Override
						   public void onFailure(HttpException error, String msg) {
							   sentenceTextView.setVisibility(View.GONE);
						   }
					   });
	}

	@Override
	public void setVisibility(int visibility){
		super.setVisibility(visibility);
		if (visibility == GONE) {
			pannelContentManageView.removeAD();
		} else {
			pannelContentManageView.loadAD();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView,  int visibility){
		super.onVisibilityChanged(changedView,visibility);
		try{
			if (visibility == GONE) {
				pannelContentManageView.removeAD();
			} else {
				readerActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				readerActivity.getWindow().setStatusBarColor(ContextCompat.getColor(readerActivity, R.color.content_list_header_bg));
				readerActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(readerActivity, R.color.gray_light));			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void onPause() {
		pannelContentManageView.removeAD();
	}

	public void onResume() {
		// Ads reload only while the view is visible, matching the loads in setVisibility.
		if (getVisibility() == VISIBLE) {
			pannelContentManageView.loadAD();
		}
	}

	public void onDestroy() {
		pannelContentManageView.removeAD();
	}

	public void showVipState(boolean isVip) {
		if (isVip) {
			userVipImageView.setVisibility(View.VISIBLE);
		} else {
			userVipImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * The what codes for MyHandler: SCORE, LEVEL and CI carry their value in arg1, while DI
	 * carries it in obj.
	 */
	final static class MSG_IDS {
		public static final int SCORE = 10;
		public static final int LEVEL = 20;
		public static final int DI = 30;
		public static final int CI = 40;
	}

	/**
	 * Created through Handler's no-argument constructor, it runs on the looper of the thread that
	 * builds the view. The weak reference means pending messages don't keep the view alive, and
	 * messages that arrive after it is collected are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<IndexView> mThis;
		MyHandler(IndexView view) {
			mThis = new WeakReference<IndexView>(view);
		}
		@Override
		public void handleMessage(Message msg) {
			IndexView indexView = mThis.get();
			if (indexView == null) {
				return;
			}
			switch(msg.what){
				case MSG_IDS.LEVEL: 
					indexView.levelTextView.setText("Lv." + String.valueOf(msg.arg1));
					break;
				case MSG_IDS.SCORE: 
					indexView.scoreTextView.setText(String.valueOf(msg.arg1));
					break;
				case MSG_IDS.DI: 
					indexView.diTextView.setText("D." + String.valueOf((int) indexView.readerActivity.mUser.di));
					break;
				case MSG_IDS.CI: 
					indexView.ciTextView.setText("C." + String.valueOf(msg.arg1));
					break;
			}
		}
	}

	/**
	 * Renders one avatar per strip item, and shows the dig count and button only on the selected
	 * row.
	 */
	public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {

        private LayoutInflater mInflater;
        private List<HashMap<String, Object>> mDatas;
		/**
		 * -1 means no row is selected, so no row shows dig controls.
		 */
		private int mSelectedItemPosition = -1;

        public UsersAdapter(Context mContext, List<HashMap<String, Object>> datas) {
			mInflater = LayoutInflater.from(mContext);
            mDatas = datas;
        }

        @Override
        public UsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_users_index, parent, false);
            ViewHolder holder = new ViewHolder(view);

			holder.mUserImg = (CircleImageView)view.findViewById(R.id.item_user_image); 
			holder.mDigCountTxt = (TextView)view.findViewById(R.id.item_dig_count);
			holder.mDigImageButton = (ImageButton)view.findViewById(R.id.item_dig_imageButton);
			return holder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            CircleImageView mUserImg;
			TextView mDigCountTxt;
			ImageButton mDigImageButton;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(final UsersAdapter.ViewHolder viewHolder, final int position) {
			HashMap<String, Object> item = mDatas.get(position);

			final String itemUid = String.valueOf(item.get("uid"));
			// The uid is stored on the image view so the asynchronous callback can tell whether
			// this holder has since been rebound to another item.
			viewHolder.mUserImg.setTag(R.id.item_user_image, itemUid);
			final User user = asyncUserLoader.getUser(itemUid, new AsyncUserLoader.UserCallback () {
						@Override
						public void userLoaded(final User user, final String uid) {
							// A recycled holder now showing a different uid ignores the late
							// result, so it never shows the wrong avatar.
							if (!itemUid.equals(viewHolder.mUserImg.getTag(R.id.item_user_image))) {
								return;
							}
							String url = Util.checkUrl(user.iconUrl);
							Picasso.get()
								.load(TextUtils.isEmpty(url) ? null : url)
								.tag(url)
								.placeholder(R.drawable.user_default_logo)
								.error(R.drawable.user_default_logo)
								.fit()
								.centerCrop()
								.into(viewHolder.mUserImg);
						}
					});
			// A non-null return means the user was already available, so the avatar loads at once
			// without waiting for the callback.
			if (user != null) {
				String url = Util.checkUrl(user.iconUrl);
				Picasso.get()
					.load(TextUtils.isEmpty(url) ? null : url)
					.tag(url)
					.placeholder(R.drawable.user_default_logo)
					.error(R.drawable.user_default_logo)
					.fit()
					.centerCrop()
					.into(viewHolder.mUserImg);
			}

			viewHolder.mDigCountTxt.setText(String.valueOf(item.get("dig")));

			// Holders are reused, so both controls are hidden first and only the selected row
			// turns them back on.
			viewHolder.mDigCountTxt.setVisibility(View.GONE);
			viewHolder.mDigImageButton.setVisibility(View.GONE);
			if (mSelectedItemPosition == position) {
				viewHolder.mDigCountTxt.setVisibility(View.VISIBLE);
				viewHolder.mDigImageButton.setVisibility(View.VISIBLE);
			}
			viewHolder.itemView.setOnClickListener(new OnClickListener () {
					@Override
					public void onClick(View v) {
						// The bound position is passed on unchanged, and onItemClick checks it
						// against the list size.
						onUsersListItemClickListener.onItemClick(v, position);
					}
				});

			viewHolder.mDigImageButton.setOnClickListener(new View.OnClickListener () {
					@Override
					public void onClick(View v) {
						if (mUsersDatas != null && position >= 0 && position < mUsersDatas.size()) {
							HashMap<String, Object> item = mUsersDatas.get(position);
							digDubbing(String.valueOf(item.get("id")));
						}
					}
				});
        }

		public int getSelectedItem() {
			return mSelectedItemPosition;
		}

		public void setSelectedItem(Integer pos) {
			mSelectedItemPosition = pos;
		}

		public void setUnSelectedItem() {
			mSelectedItemPosition = -1;
		}

        @Override
        public int getItemCount() {
			return mDatas.size();
        }
    }

	/**
	 * Sends a dig for one item after the user is logged in. If the reply reports success, the
	 * selected item's local count goes up by one.
	 */
	private void digDubbing (final String cid) {
		if (TextUtils.isEmpty(readerActivity.mUser.nickname)) {
			readerActivity.loginDialog();
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("cid", cid);
		params.addBodyParameter("uid", readerActivity.mUser.uid);
		params.addBodyParameter("code", "YOUR_DIG_CODE");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
					   "https://www.langreader.example/chat/dig",
					   params,
					   new RequestCallBack<String>() {

						   @Override
						   public void onStart() {
						   }

						   @Override
						   public void onSuccess(ResponseInfo<String> responseInfo) {
							   String rs = responseInfo.result;
							   JSONObject result;
							   try {
								   result = new JSONObject(rs);
								   String r = result.getString("r");

								   if( r.equals("success")){
									   // The count is increased on whichever item is selected when
									   // the reply arrives, not looked up by cid.
									   int position = mUsersAdapter.getSelectedItem();
									   if (position >= 0) {
										   HashMap<String, Object> item = mUsersDatas.get(position);
										   // The stored count starts as a string from the server
										   // and becomes an Integer here; String.valueOf handles
										   // both, so for example "4" becomes 5.
										   item.put("dig", Integer.valueOf(String.valueOf(item.get("dig"))) + 1);
										   mUsersAdapter.notifyDataSetChanged();
									   }
								   }
							   }catch(JSONException e){
								   e.printStackTrace();
							   }
						   }

						   @Override
						   public void onFailure(HttpException error, String msg) {

						   }
					   });
	}
}
