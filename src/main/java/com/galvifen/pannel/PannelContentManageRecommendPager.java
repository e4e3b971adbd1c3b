/*
 * Shows a pull-to-refresh list of recommended content rows, fetched page by page from a remote
 * service and opened in the reader activity when tapped. initView must run first: it inflates the
 * layout once and creates the row list and adapter, and only after that does initData trigger the
 * first load. loadData posts the current row count as the offset and parses the JSON reply into
 * maps through DataItem. It then replaces the list (offset 0) or appends to it and notifies the
 * adapter. The adapter, its view holders and clickItem all read the same shared list by position.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PannelContentManageRecommendPager extends PannelBase {
	/**
	 * The inner ListView taken from the pull-to-refresh wrapper; the adapter and item clicks
	 * attach here, while refresh callbacks and the empty view go on the wrapper.
	 */
	private ListView _listView;
	/**
	 * Backing rows shared by the adapter, its holders and clickItem; it is created in initView, so
	 * that must run before any load, draw or click.
	 */
	private List<HashMap<String, Object>> list;
	private ContentListSimpleAdapter mSimpleAdapter;
	private PullToRefreshListView listView;
	/**
	 * Keeps initView from inflating the layout twice.
	 */
	private boolean isInit = false;
	/**
	 * Makes initData start a load only on its first call after initView.
	 */
	private boolean isInitData = false;
	private int type;
	private TextView emptyTv;

	
	public PannelContentManageRecommendPager(ReaderActivity activity, int type) {
		super(activity);
		this.type = type;
		// The empty-state label; initView centres it, and the load callbacks change its text to
		// report the result.
		emptyTv = new TextView(activity);
	}

	public void initView() {
		if (!isInit) {
			inflate(readerActivity, R.layout.pannel_05_manager_recommend_pager, this);
			listView = (PullToRefreshListView) findViewById(R.id.listView_recommend_pager);
			_listView = listView.getRefreshableView();
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pulling down restarts from offset 0, so a successful reply replaces every
					// row.
					loadData(0);
				}
				
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pulling up passes the current row count as the offset: with 20 rows shown
					// the request sends c=20 and the reply is appended.
					loadData(mSimpleAdapter.getCount());
				}
			});
			
			emptyTv.setGravity(Gravity.CENTER);
			emptyTv.setText("加载数据 ...");
			// While the list has no rows the wrapper shows this label instead, starting with the
			// loading text.
			listView.setEmptyView(emptyTv);
			_listView.setOnItemClickListener(onListItemClickListener);
			list = new ArrayList<HashMap<String, Object>>();
			mSimpleAdapter = new ContentListSimpleAdapter(readerActivity);
			_listView.setAdapter(mSimpleAdapter);
			isInit = true;
		}
	}

	public void initData(int index) {
		// isInitData is set as soon as the request is sent, so if the first load fails, only a
		// pull-down retries it.
		if (isInit == true && isInitData == false) {
			loadData(0);
			isInitData = true;
		}
	}

	public void loadData(final int numIndex) {
		RequestParams parameters = new RequestParams();
		// "c" carries the row offset; uid and h are read from the user held statically by
		// ReaderActivity, which must be non-null when a load starts.
		parameters.addBodyParameter("c", String.valueOf(numIndex));
		parameters.addBodyParameter("uid", ReaderActivity.mUser.uid);
		parameters.addBodyParameter("h", ReaderActivity.mUser.hash);
		parameters.addBodyParameter("code", "YOUR_PLATFORM_CODE");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.reader-service.example/reader/load/recommend/1000", parameters,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;

						try {
							// 先转换为jsonObject
							JSONObject jsonObject = new JSONObject(data);
							// 注意每次返回的搜索类型
							String type = jsonObject.getString("r");
							
							if (type.equals("success")) {
								// The list is cleared only once a refresh succeeds, so a failed or
								// "nomore" reload keeps the rows already shown.
								// 获取的是data的数据 json 数组
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								// Rows are parsed into a separate list first, so a JSONException
								// partway through the array leaves the shown list untouched.
								List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject json = jsonArray.getJSONObject(i);
									// 获取数据放入HashMap 并计入list
									HashMap<String, Object> map = DataItem.getMap(json);
									rows.add(map);
								}
								if(numIndex == 0){
									list.clear();
								}
								list.addAll(rows);
								mSimpleAdapter.notifyDataSetChanged();
							} else if (type.equals("nomore")) {
								// 没有更多内容
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Both branches stop the refresh indicator, so it is cleared after
						// success, "nomore" and parse errors alike.
						if (numIndex == 0) {
							listView.onRefreshComplete();
						} else {
							listView.onRefreshComplete();
						}
						// The hint changes only when nothing is shown; if rows remain, the label
						// stays hidden anyway.
						if(list.isEmpty())
							emptyTv.setText("没有加载到数据，下拉加载");

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The label switches to a retry hint on any network failure, but it is
						// visible only while the list has no rows.
						emptyTv.setText("没有加载到数据，下拉重试");
						if (numIndex == 0) {
							listView.onRefreshComplete();
						} else {
							listView.onRefreshComplete();
						}
					}
				});
	}

	AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			clickItem(position);
		}
	};

	public void clickItem(int itemRow) {
		// Positions above zero are shifted down by one before indexing the list: tapping position
		// 3 opens list index 2, while position 0 stays 0.
		if (itemRow > 0)
			itemRow = itemRow - 1;
		HashMap<String, Object> item = list.get(itemRow);
		String type = String.valueOf(item.get("type")).trim();
		// An item whose trimmed type reads "6" opens without being saved to the database; every
		// other item is saved first.
		if (!"6".equals(type)) {
			ReaderActivity.getDB().saveContentInfo(item);
		}
		readerActivity.showContentByItem(item);
	}

	public class ContentListSimpleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * -1 means no row is selected; the setters only record the value, and getView does not
		 * read it.
		 */
		private int mSelectedItemPosition = -1;
		/**
		 * These are the values getItemViewType returns and getView switches on; Android requires
		 * them to stay between 0 and getViewTypeCount() - 1.
		 */
		private final int COMMON_STYLE = 0; // 普通布局
		private final int BOOK_STYLE = 1;
		private final int IMAGE_BOOK_STYLE = 2;
		private final int AD_STYLE = 3;

		public ContentListSimpleAdapter(Context context) {
			// 获取系统服务
			this.mInflater = LayoutInflater.from(context);
		}

		// 获取itemView的条数
		public int getCount() {
			// Reads the shared list directly, so the count follows loadData's edits, and
			// notifyDataSetChanged makes the list redraw with it.
			return list.size();
		}

		// 获取制定positionLayout条目的数据
		public Object getItem(int position) {
			return list.get(position);
		}

		public void setViewText(TextView view, String text) {
			if (text != null) {
				// "\r\n" is replaced before a lone "\n" or "\r", so a CRLF pair becomes one break,
				// not two: "a\r\nb" yields "a<br />b". Html.fromHtml then renders the breaks and
				// any other markup in the text.
				text = text.replace("\r\n", "<br />");
				text = text.replace("\n\r", "<br />");
				text = text.replace("\n", "<br />");
				text = text.replace("\r", "<br />");
				view.setText(Html.fromHtml(text));
			}
		}

		public View getView(int position, View mView, ViewGroup parent) {
			int style = getItemViewType(position);
			ViewHolder_Common holder_Common = null;
			ViewHolder_Book holder_Book = null;
			ViewHolder_ImageBook holder_ImageBook = null;
			// A new row view gets its holder stored as the tag; a recycled view comes from the
			// same view type, so its tag is cast to that type's holder.
			if (mView == null) {
				holder_Common = new ViewHolder_Common();
				// All three holders are created, but only the one matching the style is bound to
				// the inflated view and tagged.
				holder_ImageBook = new ViewHolder_ImageBook();
				holder_Book = new ViewHolder_Book();
				switch (style) {
				case COMMON_STYLE:
					mView = mInflater.inflate(R.layout.item_index_recommend_common, null);
					holder_Common.setView(mView);
					mView.setTag(holder_Common);
					break;
				case BOOK_STYLE:
					mView = mInflater.inflate(R.layout.item_index_recommend_book, null);
					holder_Book.setView(mView);
					mView.setTag(holder_Book);
					break;
				case IMAGE_BOOK_STYLE:
					mView = mInflater.inflate(R.layout.item_index_recommend_image, null);
					holder_ImageBook.setView(mView);
					mView.setTag(holder_ImageBook);
					break;
				case AD_STYLE:
					break;
				default:
					break;
				}
			} else {
				switch (style) {
				case COMMON_STYLE:
					holder_Common = (ViewHolder_Common) mView.getTag();
					break;
				case BOOK_STYLE:
					holder_Book = (ViewHolder_Book) mView.getTag();
					break;
				case IMAGE_BOOK_STYLE:
					holder_ImageBook = (ViewHolder_ImageBook) mView.getTag();
					break;
				case AD_STYLE:
					break;
				default:
					break;
				}
			}

			// Binding runs on every call, for new and recycled views alike, so a reused view shows
			// the current position's data.
			switch (style) {
			case COMMON_STYLE:
				holder_Common.setData(position);
				break;
			case BOOK_STYLE:
				holder_Book.setData(position);
				break;
			case IMAGE_BOOK_STYLE:
				holder_ImageBook.setData(position);
				break;
			case AD_STYLE:
			default:
				break;
			}
			return mView;
		}

		public int getSelectItem() {
			return mSelectedItemPosition;
		}

		public void setSelectItem(Integer integer) {
			mSelectedItemPosition = integer;
		}

		public void setUnSelectItem() {
			mSelectedItemPosition = -1;
		}

		public long getItemId(int id) {
			// The row position doubles as its id.
			return id;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows 2 and 3 use the book layout, all others the common one
			if (position == 2 || position == 3)
				return 1;
			else
				return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Declaring three types makes the ListView keep recycled views separately for each
			// type.
			return 3;
		}

		/**
		 * Caches the common row's child views, so findViewById runs only when the row is inflated.
		 */
		class ViewHolder_Common {
			private TextView _title;
			private ImageView _image;
			private TextView _type;
			private TextView _from;

			public void setView(View view) {
				this._image = (ImageView) view.findViewById(R.id.image);
				this._title = (TextView) view.findViewById(R.id.title);
				this._type = (TextView) view.findViewById(R.id.type);
				this._from = (TextView) view.findViewById(R.id.from);
			}

			public void setData(int position) {
				HashMap<String, Object> item = list.get(position);
				// Each field passes through String.valueOf, so a key absent from the map is shown
				// as the text null.
				setViewText(_title, String.valueOf(item.get("title")));
				setViewText(_type, String.valueOf(item.get("ctype")));
				setViewText(_from, String.valueOf(item.get("from")));
				String url = Util.checkUrl(String.valueOf(item.get("icon")));
				// Tagging by url groups requests under that tag; noimage shows while loading and
				// on error, and the image is scaled to fill and crop to the view.
				Picasso.get().load(url).tag(url)
						.placeholder(R.drawable.noimage)
						.error(R.drawable.noimage).fit().centerCrop()
				 		.into(_image);
			}

		}

		/**
		 * Caches the book row's views; it binds the same fields as the common row, plus author and
		 * subject.
		 */
		class ViewHolder_Book {
			private TextView _title;
			private TextView _author;
			private TextView _subject;
			private ImageView _image;

			private TextView _type;
			private TextView _from;

			public void setView(View view) {
				this._image = (ImageView) view.findViewById(R.id.image);
				this._title = (TextView) view.findViewById(R.id.title);
				this._author = (TextView) view.findViewById(R.id.author);
				this._subject = (TextView) view.findViewById(R.id.subject);
				this._type = (TextView) view.findViewById(R.id.type);
				this._from = (TextView) view.findViewById(R.id.from);
			}

			public void setData(int position) {
				HashMap<String, Object> item = list.get(position);
				setViewText(_title, String.valueOf(item.get("title")));
				setViewText(_author, String.valueOf(item.get("author")));
				setViewText(_subject, String.valueOf(item.get("subject")));
				setViewText(_type, String.valueOf(item.get("ctype")));
				setViewText(_from, String.valueOf(item.get("from")));
				String url = Util.checkUrl(String.valueOf(item.get("icon")));
				Picasso.get().load(url).tag(url)
						.placeholder(R.drawable.noimage)
						.error(R.drawable.noimage).fit().centerCrop()
				 		.into(_image);
				
			}

		}

		/**
		 * Caches and binds only the icon for the image layout.
		 */
		class ViewHolder_ImageBook {
			private ImageView _image;

			public void setView(View view) {
				this._image = (ImageView) view.findViewById(R.id.image);
			}

			public void setData(int position) {
				HashMap<String, Object> item = list.get(position);
				String url = Util.checkUrl(String.valueOf(item.get("icon")));
				Picasso.get().load(url).tag(url)
						.placeholder(R.drawable.noimage)
						.error(R.drawable.noimage).fit().centerCrop()
				 		.into(_image);
			}

		}

	}

}
