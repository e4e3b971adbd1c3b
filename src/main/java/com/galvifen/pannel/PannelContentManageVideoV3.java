/*
 * Shows a searchable, pull-to-refresh grid of short videos fetched from a server by keyword.
 * loadData derives a keyword from a picked item's title, the search button uses typed text, and
 * pulls reuse whichever keyword is active. All three feed loadShortVideoFromServer, which posts
 * the keyword and a row offset and fills the shared list behind ContentGridSimpleAdapter. The
 * loading flag is set in the request's onStart and cleared in its callbacks, and it stops pulls
 * and button searches from starting while a request is in flight. Tapping a cell records it in the
 * local history database (unless its type is 6) and hands it to the activity to open.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.galvifen.en.R;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.ReaderActivity;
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

public class PannelContentManageVideoV3 extends PannelBase {

	/**
	 * Sent as the "t" body parameter of each load request.
	 */
	private int type = 1;
	private int sub_type = 0;

	/**
	 * Guarded by isInit so repeated calls do not inflate the layout twice or stack listeners.
	 */
	public void initView() {
		if (!isInit) {
			inflate(readerActivity, R.layout.pannel_05_manager_video_v3, this);
			gridView = (PullToRefreshGridView) findViewById(R.id.gridView_video_pager);
			_gridView = gridView.getRefreshableView();
			gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					// Pull-down restarts at offset 0, which makes the success handler replace the
					// list.
					loadDataPull(0);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					// Pull-up pages from the current row count: with 20 rows loaded the request
					// sends count=20, and the new rows are appended.
					loadDataPull(list.size());
				}
			});
			emptyTv.setGravity(Gravity.CENTER);
			emptyTv.setText("加载数据 ...");
			gridView.setEmptyView(emptyTv);
			_gridView.setOnItemClickListener(onListItemClickListener);
			// The adapter keeps this same list instance, so later code changes it in place and
			// calls notifyDataSetChanged instead of replacing it.
			list = new ArrayList<>();
			mSimpleAdapter = new ContentGridSimpleAdapter(readerActivity, list, R.layout.item_content_grid,//
					new String[]{"title"}, new int[]{R.id.tv_title});
			_gridView.setAdapter(mSimpleAdapter);

			searchKeBt = (ImageButton) findViewById(R.id.imageButton);
			searchKeEt = (EditText) findViewById(R.id.editText);
			searchKeBt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click is ignored while a request runs, and empty or whitespace-only text
					// does nothing, so the current keyword is kept.
					if (loading) return;
					String kw = searchKeEt.getText().toString().trim();
					if (TextUtils.isEmpty(kw)) return;
					hideInput();
					loadDataSeaarch();
				}
			});
			isInit = true;
		}
	}

	protected void hideInput() {
		// peekDecorView returns null if the window has no decor yet, and then there is no keyboard
		// to hide.
		InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = readerActivity.getWindow().peekDecorView();
		if (v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	private TextView emptyTv;
	private PullToRefreshGridView gridView;
	private GridView _gridView;
	private List<HashMap<String, Object>> list;
	private ContentGridSimpleAdapter mSimpleAdapter;
	private boolean isInit = false;
	private ImageButton searchKeBt;
	private EditText searchKeEt;
	/**
	 * True between a request's onStart and its success or failure callback.
	 */
	private boolean loading = false;
	/**
	 * search_keyword holds the last typed search and takes priority; title_keyword comes from the
	 * item passed to loadData and is the fallback when no search is active.
	 */
	private String search_keyword = "";
	private String title_keyword = "";

	public PannelContentManageVideoV3(Context context, AttributeSet attrs) {
		super(context, attrs);
		// emptyTv has to exist before initView, which installs it as the grid's empty view.
		if (emptyTv == null) {
			emptyTv = new TextView(readerActivity);
		}
		initView();
	}

	AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			clickItem(position);
		}
	};

	private void loadDataPull(int count) {
		if (loading) return;
		// A typed search keeps applying to pulls until loadData clears it.
		String kw = TextUtils.isEmpty(search_keyword) ? title_keyword : search_keyword;
		loadShortVideoFromServer(kw, count);
	}

	private void loadDataSeaarch() {
		// The typed text is stored before the fallback, so later pulls reuse the same search.
		String kw = search_keyword = searchKeEt.getText().toString().trim();
		kw = TextUtils.isEmpty(kw) ? title_keyword : kw;
		loadShortVideoFromServer(kw, 0);
	}

	public PannelContentManageVideoV3(ReaderActivity readerActivity) {
		super(readerActivity);
		if (emptyTv == null) {
			emptyTv = new TextView(readerActivity);
		}
		initView();
	}

	public PannelContentManageVideoV3(ReaderActivity readerActivity, int type) {
		super(readerActivity);
		this.sub_type = type;
		if (emptyTv == null) {
			emptyTv = new TextView(readerActivity);
		}
		initView();
	}

	public PannelContentManageVideoV3(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs);
	}

	/**
	 * Resets any typed search, extracts a keyword from the item's title, and reloads from offset 0
	 * only if that keyword differs from the previous one or nothing is loaded yet.
	 */
	public void loadData(HashMap<String, Object> item) {
		this.search_keyword = "";
		searchKeEt.setText("");
		boolean changed = false;
		String title = (String) item.get("title");
		String keyword = "";
		// Separators are tried in the order #, -, space. "Show#Ep 3" gives "Ep 3" (last part),
		// "Alpha-Beta" gives "Alpha", and "Foo Bar" gives "Foo". split drops trailing empty
		// strings, so "Show#" yields one part and the keyword stays empty.
		if (title.contains("#")) {
			String[] t = title.split("#");
			if (t.length >= 2) keyword = t[t.length - 1];
		} else if (title.contains("-")) {
			String[] t = title.split("-");
			if (t.length >= 2) keyword = t[0];
		} else if (title.contains(" ")) {
			String[] t = title.split(" ");
			if (t.length >= 2) keyword = t[0];
		}

		// In either branch, title_keyword is replaced and a reload is flagged whenever the new
		// keyword differs from the stored one, including a change to empty.
		if (TextUtils.isEmpty(keyword)) {
			if (keyword.equals(title_keyword)) {
			} else {
				changed = true;
				title_keyword = keyword;
			}
		} else {
			if (keyword.equals(title_keyword)) {
			} else {
				changed = true;
				title_keyword = keyword;
			}
		}
		// An empty list forces a load even when the keyword is unchanged, e.g. on first use or
		// after a "nomore" at offset 0 cleared the rows.
		changed = list.size() == 0 ? true : changed;
		if (changed) {
			String kw = title_keyword;
			loadShortVideoFromServer(kw, 0);
		}
	}

	/**
	 * offset is the number of rows already shown; 0 means a fresh load whose success replaces the
	 * list.
	 */
	private void loadShortVideoFromServer(String keyword, int offset) {
		String url = "https://www.videoapp.example/reader/load/mult_shortVideo_v3";
		RequestParams params = new RequestParams();
		params.addBodyParameter("t", String.valueOf(type));
		params.addBodyParameter("count", String.valueOf(offset));
		params.addBodyParameter("keyword", keyword);
		// Identity fields come from the static user on ReaderActivity, which must be set before
		// any load.
		params.addBodyParameter("uid", ReaderActivity.mUser.uid);
		params.addBodyParameter("h", ReaderActivity.mUser.hash);
		params.addBodyParameter("code", "APP_CODE_PLACEHOLDER");

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				loading = true;
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				loading = false;
				String ret = info.result;
				try {
					JSONObject jo = new JSONObject(ret);
					String r = jo.getString("r");
					if (r.equals("success")) {
						// The list is cleared only here, after a success response, so the old rows
						// stay visible if the request fails or returns bad JSON.
						if (offset == 0) list.clear();
						JSONArray array = jo.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject _jo = array.getJSONObject(i);
							// DataItem.getMap turns each element into a row map; the adapter reads
							// its "title" and "icon" keys.
							HashMap<String, Object> map = DataItem.getMap(_jo);
							list.add(map);
						}
						mSimpleAdapter.notifyDataSetChanged();
					} else if (r.equals("nomore")) {
						// "nomore" shows a toast only when paging. At offset 0 the keyword has no
						// results, so the current rows are cleared.
						if (offset > 0) {
							Util.toastMessage(readerActivity, "没有更多了。");
						} else {
							list.clear();
							mSimpleAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Util.toastMessage(readerActivity, "加载失败，请重试。");
				}
				// The pull-to-refresh indicator is ended in every success-path outcome, a JSON
				// error included.
				if (offset == 0) {
					gridView.onRefreshComplete();
				} else {
					gridView.onRefreshComplete();
				}
				// The empty-view text changes only once a load finishes with no rows; until then
				// it shows the initial loading text.
				if (list.isEmpty()) {
					emptyTv.setText("没有加载到数据，下拉加载");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure leaves the rows as they were; only the empty-view hint
				// changes.
				loading = false;
				emptyTv.setText("没有加载到数据，下拉重试");
				if (offset == 0) {
					gridView.onRefreshComplete();
				} else {
					gridView.onRefreshComplete();
				}
			}
		});
	}

	public void clickItem(int position) {
		HashMap<String, Object> map = list.get(position);
		// String.valueOf turns a missing "type" into "null", so such rows are still saved; only
		// rows whose type is 6 skip the history database.
		String tp = String.valueOf(map.get("type")).trim();
		if (!"6".equals(tp)) ReaderActivity.getDB().saveContentInfo(map); // 保存浏览记录
		readerActivity.showContentByItem(map);// 打开链接
	}

	/**
	 * Adds image loading and line-break handling on top of SimpleAdapter's title binding.
	 */
	public class ContentGridSimpleAdapter extends SimpleAdapter {

		/**
		 * -1 means no cell is selected.
		 */
		private int mSelectedItemPosition = -1;
		private LayoutInflater mInflater;
		private int mResource;


		public ContentGridSimpleAdapter(Context context,
										List<? extends Map<String, ?>> data, int resource,
										String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource = resource;
		}

		@Override
		public void setViewText(TextView v, String text) {
			// Line breaks become <br /> because Html.fromHtml collapses raw newlines. CRLF and
			// LFCR pairs are replaced first so each pair becomes one break: "a\r\nb" gives "a<br
			// />b", not two breaks.
			String s = text.replace("\r\n", "<br />");
			s = s.replace("\n\r", "<br />");
			s = s.replace("\n", "<br />");
			s = s.replace("\r", "<br />");
			CharSequence txt = Html.fromHtml(s);// 转成html格式显示
			v.setText(txt);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// SimpleAdapter returns the element of the list given to the constructor, here a
			// HashMap row.
			HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
			LinearLayout container;
			if (convertView == null) {
				// Recycled cells are reused as they are; a new one is inflated without a parent,
				// so the grid supplies its layout params.
				container = (LinearLayout) mInflater.inflate(mResource, null);
			} else {
				container = (LinearLayout) convertView;
			}
			ImageView imageView = (ImageView) container.findViewById(R.id.imageView);
			// A missing icon becomes the string "null" before it goes through Util.checkUrl.
			String url = String.valueOf(item.get("icon"));
			url = Util.checkUrl(url);
			// into() on a recycled ImageView replaces any earlier request for that view, so a
			// reused cell does not end up with the previous row's image; the placeholder shows
			// until loading finishes or fails.
			Picasso.get()
					.load(url)
					.tag(url)
					.placeholder(R.drawable.noimage)
					.error(R.drawable.noimage)
					.fit()
					.centerCrop()
					.into(imageView);
			// Passing the prepared container as convertView makes SimpleAdapter bind the title
			// into it instead of inflating another view.
			View v = super.getView(position, container, parent);
			return v;
		}

		public int getSelectItem() {
			return mSelectedItemPosition;
		}

		public void setSelectItem(Integer position) {
			mSelectedItemPosition = position;
		}

		public void setUnSelectItem() {
			mSelectedItemPosition = -1;
		}
	}

}
