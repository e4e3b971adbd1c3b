/*
 * Shows the user's friends in a pull-to-refresh list backed by mList, a list of row maps filled
 * from the loadfriend POST reply. Pulling down requests offset 0, which clears the list when rows
 * come back; pulling up requests from the current size and appends. Each row's name and icon come
 * from AsyncUserLoader, either at once or later through a callback that finds the row's views by
 * tags set in getView. Tapping a row stores the friend's uid in ReaderActivity.FUID and opens
 * ChatActivity, and Up returns to ReaderActivity.
 */
package com.galvifen.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galvifen.en.R;
import com.galvifen.loader.AsyncUserLoader;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsActivity extends AppCompatActivity {

	private AsyncUserLoader asyncUserLoader;
	private FriendListSimpleAdapter mSimpleAdapter;

	private PullToRefreshListView mListView;
	private ListView _mListView;
	/**
	 * Row maps with keys id, uid, inline and con. The adapter holds this same list, so it is
	 * changed in place and never reassigned; its size is the offset for the next pull-up.
	 */
	private List<HashMap<String, Object>> mList;

	private ProgressBar mPb;
	/**
	 * The application object cast to User; its uid is sent with every friend request.
	 */
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// 给左上角图标的左边加上一个返回的图标
		mUser = (User) getApplication();
		asyncUserLoader = new AsyncUserLoader();
		mPb = (ProgressBar) findViewById(R.id.progressBar);

		mListView = (PullToRefreshListView) findViewById(R.id.list_view_friends);
		// The inner ListView takes the adapter and item clicks, while refresh callbacks go on the
		// wrapper.
		_mListView = mListView.getRefreshableView();

		if (mList == null) {
			mList = new ArrayList<HashMap<String, Object>>();
		}

		// SimpleAdapter binds only con to tv_sentence; name, icon and inline mark are set by hand
		// in getView.
		mSimpleAdapter = new FriendListSimpleAdapter(FriendsActivity.this, mList, R.layout.item_friend,
				new String[] { "con" }, new int[] { R.id.tv_sentence });

		_mListView.setAdapter(mSimpleAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉加载最新数据
				getFriendDataByPage(0);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				int count = mList.size();
				// With 20 rows loaded this sends count=20.
				getFriendDataByPage(count);
			}
		});

		_mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long arg3) {
				// 列表头部占一个位置
				int position = pos - 1;
				// A click on the header (pos 0) gives -1 and is ignored, as is any index past the
				// end.
				if (position >= 0 && position < mList.size()) {
					String fuid = String.valueOf(mList.get(position).get("uid"));
					// A non-numeric uid leaves uid at 0, so FUID keeps its earlier value but
					// ChatActivity still opens.
					int uid = 0;
					try {
						uid = Integer.parseInt(fuid);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (uid > 0) {
						ReaderActivity.FUID = uid;
					}
					// The chosen friend and origin code 2 go through static fields set before
					// startActivity; the Intent carries no extras.
					ChatActivity.FROM_WHAT_ACTIVITY = 2;
					Intent myiIntent = new Intent(FriendsActivity.this, ChatActivity.class);
					// An existing ChatActivity in the task is brought to the front instead of a
					// new one being created.
					myiIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(myiIntent);
				}
			}
		});
		getFriendDataByPage(0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Clears showGrid, brings an existing ReaderActivity to the front and finishes this
			// screen.
			ReaderActivity.showGrid = false;
			Intent backIntent = new Intent(FriendsActivity.this, ReaderActivity.class);
			backIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(backIntent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends count, uid and code to loadfriend and handles the JSON reply in the callback. count is
	 * the offset: 0 for a refresh, mList.size() for loading more.
	 */
	private void getFriendDataByPage(final int count) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("count", String.valueOf(count));
		params.addBodyParameter("uid", mUser.uid);
		params.addBodyParameter("code", "YOUR_ACCESS_CODE");// 服务端校验码
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/chat/loadfriend", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Every later path hides this spinner again and ends the pull-to-refresh state.
				mPb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String info = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(info);
					JSONObject ext = jsonObject.getJSONObject("ext");
					// An ext.r of "error" stops here and leaves the list unchanged.
					if (ext.getString("r").equals("error")) {
						mPb.setVisibility(View.GONE);
						mListView.onRefreshComplete();
						return;
					}

					JSONArray array = jsonObject.getJSONArray("data");
					// An empty data array shows "no more" and clears nothing, so a pull-down that
					// returns no rows keeps the old ones. A non-empty reply with count 0 clears
					// first, which replaces the rows instead of appending.
					if (array.length() < 1) {
						Toast.makeText(FriendsActivity.this, "没有更多了！", Toast.LENGTH_LONG).show();
					} else {
						if (count == 0)
							mList.clear();
					}
					for (int index = 0; index < array.length(); index++) {
						JSONObject item = array.getJSONObject(index);
						HashMap<String, Object> mHashMap = new HashMap<String, Object>();
						// getString throws JSONException when a key is missing. Rows added before
						// that stay in mList, but notifyDataSetChanged is skipped.
						mHashMap.put("id", item.getString("id"));
						mHashMap.put("uid", item.getString("uid"));
						mHashMap.put("inline", item.getString("inline"));
						mHashMap.put("con", item.getString("con"));
						mList.add(mHashMap);
					}
					// An empty reply on an empty list shows both toasts.
					if (mList.isEmpty()) {
						Toast.makeText(FriendsActivity.this, "没有好友！", Toast.LENGTH_LONG).show();
					}
					mSimpleAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Parse failures also reach this cleanup, so the spinner and refresh state are
				// reset on every successful response.
				mPb.setVisibility(View.GONE);
				mListView.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mPb.setVisibility(View.GONE);
				mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Reuses inflated rows and fills name, icon and inline mark itself, then lets SimpleAdapter
	 * bind con. It stores a list of selected positions, which getView does not read.
	 */
	public class FriendListSimpleAdapter extends SimpleAdapter {

		private int mResource;
		private LayoutInflater mInflater;
		private List<Integer> mSelectedItemIndex = new ArrayList<Integer>();

		public FriendListSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource = resource;
		}

		public List<Integer> getSelectItem() {
			return mSelectedItemIndex;
		}

		public void setSelectItem(Integer item) {
			// Duplicates are allowed, so the same position can appear twice.
			mSelectedItemIndex.add(item);
		}

		public void setUnSelectItem(Integer item) {
			// Integer argument picks remove(Object), which removes the first matching value, not
			// the entry at that index.
			mSelectedItemIndex.remove(item);
		}

		public void setUnSelectAll() {
			mSelectedItemIndex.clear();
		}

		public boolean isSelectedItem(Integer count) {
			if (mSelectedItemIndex.contains(count)) {
				return true;
			}
			return false;
		}

		public int selectedCount() {
			return mSelectedItemIndex.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Values were stored with getString, so reading them as Strings works.
			HashMap<String, String> item = (HashMap<String, String>) getItem(position);

			ViewCache viewCache;
			// The layout root must be a FrameLayout; its tag keeps the ViewCache for reuse.
			FrameLayout viewLayout = (FrameLayout) convertView;
			if (viewLayout == null) {
				viewLayout = (FrameLayout) mInflater.inflate(mResource, null);
				viewCache = new ViewCache(viewLayout);
				viewLayout.setTag(viewCache);
			} else {
				viewCache = (ViewCache) viewLayout.getTag();
			}
			String uid = item.get("uid");
			if (!TextUtils.isEmpty(uid)) {
				TextView nameView = viewCache.getNameView();
				// Tags tie these views to the current uid. A recycled row gets the new uid, so a
				// late callback for the old uid finds no view and is dropped.
				nameView.setTag(uid + "name");
				ImageView imageView = viewCache.getImageView();
				imageView.setTag(uid);
				User user = asyncUserLoader.getUser(uid, new AsyncUserLoader.UserCallback() {

					@Override
					public void userLoaded(User obj, String loadedUid) {
						// Views are found by tag when the callback runs, not captured earlier, so
						// a row recycled for another friend is not overwritten.
						TextView tv = (TextView) mListView.findViewWithTag(loadedUid + "name");
						ImageView iv = (ImageView) mListView.findViewWithTag(loadedUid);
						if (iv != null && tv != null && obj != null) {
							tv.setText(obj.nickname);
							String url =Util.checkUrl(obj.iconUrl);
							Picasso.get()
								   .load(url)
								   .tag(url)
								   .placeholder(R.drawable.user_default_logo)
								   .error(R.drawable.user_default_logo)
								   .fit()
								   .centerCrop()
								   .into(iv);
						}
					}
				});
				// A non-null result is applied at once. Otherwise the row is reset to defaults and
				// left to userLoaded.
				if (user != null) {
					nameView.setText(user.nickname);
					String url = Util.checkUrl(user.iconUrl);
					Picasso.get()
						   .load(url)
						   .tag(url)
						   .placeholder(R.drawable.user_default_logo)
						   .error(R.drawable.user_default_logo)
						   .fit()
						   .centerCrop()
						   .into(imageView);
				} else {
					nameView.setText("");
					// Stops any image load still aimed at this recycled ImageView, so an earlier
					// friend's icon cannot land here later.
					Picasso.get().cancelRequest(imageView);
					imageView.setImageResource(R.drawable.user_default_logo);
				}
			}
			// An empty or missing con hides the sentence view.
			if (TextUtils.isEmpty(item.get("con"))) {
				viewCache.getContentView().setVisibility(View.GONE);
			} else {
				viewCache.getContentView().setVisibility(View.VISIBLE);
			}

			View inlineView = viewCache.getInlineView();
			// inline "2" hides the mark and any other non-empty value shows it. An empty or
			// missing value keeps whatever visibility the recycled row had.
			if (inlineView != null) {
				String inline = item.get("inline");
				if (inline != null && !TextUtils.isEmpty(inline)) {
					if (inline.equals("2")) {
						inlineView.setVisibility(View.GONE);
					} else {
						inlineView.setVisibility(View.VISIBLE);
					}
				}
			}
			// The filled row is passed as convertView, so SimpleAdapter reuses it and binds con
			// instead of inflating again.
			return super.getView(position, viewLayout, parent);
		}
	}

	/**
	 * Looks up each child view on first use and keeps it, so recycled rows skip repeated
	 * findViewById calls.
	 */
	public class ViewCache {

		private View baseView;
		private TextView nameView;
		private TextView contentView;
		private ImageView imageView;
		private View selectedView;
		private View inlineView;

		public ViewCache(View baseView) {
			this.baseView = baseView;

		}

		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView.findViewById(R.id.imageView_friend_icon);
			}
			return imageView;
		}

		public View getSelectedView() {
			if (selectedView == null) {
				selectedView = (View) baseView.findViewById(R.id.selected_view);
			}
			return selectedView;
		}

		public View getInlineView() {
			if (inlineView == null) {
				inlineView = (View) baseView.findViewById(R.id.imageView_friend_icon_inline);
			}
			return inlineView;
		}

		public TextView getNameView() {
			if (nameView == null) {
				nameView = (TextView) baseView.findViewById(R.id.tv_friend_username);
			}
			return nameView;
		}

		public TextView getContentView() {
			if (contentView == null) {
				contentView = (TextView) baseView.findViewById(R.id.tv_sentence);
			}
			return contentView;
		}
	}
}
