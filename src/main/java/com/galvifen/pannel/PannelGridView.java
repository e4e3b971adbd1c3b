/*
 * Shows a grid of content items fetched from the server, a banner ad, and buttons to close, open
 * the product page or change to the next batch. Two lists work as a buffer: loadData fills
 * newList, and showData moves newList into list, which the grid displays, then fetches again so
 * the next change has data ready. showPannelAndAutoChangePage adds an eight-second timer that
 * opens the next item unless a touch or item click clears autoChangePage first. The banner is
 * created lazily, reloaded whenever the panel is shown or changed, and skipped for VIP users or
 * when User.show_ad is 0.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.reader.DataItem;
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
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PannelGridView extends PannelBase {
	private GridView gridView;
	private ContentGridSimpleAdapter mSimpleAdapter;
	private List<HashMap<String, Object>> list;
	private List<HashMap<String, Object>> newList;	// 加载返回的新数据先放进来 然后再加载到页面上
	UnifiedBannerView bv;
	private LinearLayout linearLayout;
	private TextView adTv;
	private TextView closeTv;
	private TextView changeTv;
	ViewGroup bannerContainer;

	public PannelGridView(final ReaderActivity readerActivity) {
		super(readerActivity);

		inflate(readerActivity, R.layout.pannel_19_4grid, this);
		linearLayout = (LinearLayout) findViewById(R.id.pannel_4grid);
		bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
		closeTv = (TextView) findViewById(R.id.bt_close);
		adTv = (TextView) findViewById(R.id.bt_ad);
		changeTv = (TextView) findViewById(R.id.bt_change);

		linearLayout.setOnTouchListener(onPannelTouchListener);
		closeTv.setOnClickListener(close);
		adTv.setOnClickListener(ad);
		changeTv.setOnClickListener(change);

		//// 如果是VIP就去掉广告按钮
		if (ReaderActivity.mUser.vip > 0) {
			adTv.setVisibility(View.GONE);
		}
		if (User.show_ad == 0) {
			adTv.setVisibility(View.GONE);
		}

		newList = new ArrayList<HashMap<String, Object>>();
		gridView = (GridView) findViewById(R.id.gridView_4grid);
		gridView.setOnItemClickListener(onListItemClickListener);
		list = new ArrayList<HashMap<String, Object>>();
		mSimpleAdapter = new ContentGridSimpleAdapter(readerActivity, list, R.layout.item_4grid_grid, new String[]{"title"}, new int[]{R.id.tv_title});
		gridView.setAdapter(mSimpleAdapter);
	}

	//// init 为 0 时显示进度，加载完成后直接显示数据
	private void loadData(final int init) {
		//// 加载下一页的列表
		HashMap<String, Object> curMap = readerActivity.get_cur_page_data();
		// xid stays "0" when there is no current page data; otherwise the current page's x_id is
		// sent.
		String xid = "0";
		if (curMap != null && !curMap.isEmpty()) {
			xid = String.valueOf(curMap.get("x_id"));
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("t", "0");
		params.addBodyParameter("xid", xid);
		params.addBodyParameter("c", String.valueOf(0));
		params.addBodyParameter("uid", ReaderActivity.mUser.uid);
		params.addBodyParameter("h", ReaderActivity.mUser.hash);
		params.addBodyParameter("code", "YOUR_CLIENT_CODE");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://www.reader.example/reader/load/list", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// init is the count from showData, so the progress indicator appears only when the
				// buffer was empty and the user has nothing to look at.
				if (init == 0) {
					readerActivity.showProgress();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject jsonobject = new JSONObject(result);
					String r = jsonobject.getString("r");
					if (r.equals("success")) {
						//// 成功，处理返回的jsonobject
						JSONArray data = jsonobject.getJSONArray("data");
						// Cleared only after a success reply; any other reply or a JSON error
						// keeps the previous buffer.
						newList.clear();	// 这里清空新的列表用作存储
						for (int i = 0; i < data.length(); i++) {
							JSONObject content = data.getJSONObject(i);
							HashMap<String, Object> item = DataItem.getMap(content);
							newList.add(item);
						}

						// Trace for a first show with an empty buffer: showData clears the grid,
						// count is 0, loadData(0) shows progress; the reply fills newList, so
						// showData runs again, moves say 8 items to the grid and calls
						// loadData(8), whose reply only refills newList. An empty reply stops the
						// chain.
						if (init == 0 && !newList.isEmpty()) {
							//// 加载
							showData();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Called even when no progress was shown and after a JSON error.
				readerActivity.hideProgress();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				readerActivity.hideProgress();
			}
		});
	}

	//// 显示视频列表
	private void showData() {
		//// 清空list数据，显示newList的，然后再去重新加载newList
		list.clear();	// 清空

		// count is read before newList is cleared; it decides whether the follow-up fetch shows
		// results at once.
		int count = newList.size();
		if (count > 0) {
			list.addAll(newList);
			newList.clear();
		}
		mSimpleAdapter.notifyDataSetChanged();

		// Each showData triggers one fetch, so the buffer is refilled after every display.
		loadData(count);
	}

	//// 显示页面
	public void showPannel() {
		this.setVisibility(View.VISIBLE);
		//// 显示
		showData();

		//// 刷新广告
		doRefreshBanner();
	}

	//// 显示页面，并且自动切换到下一个，默认8秒
	public void showPannelAndAutoChangePage(final PageId pageId) {
		showPannel();

		autoChangePage = true;
		//// 倒计时结束时如果还是true，就切换下一个
		new CountDownTimer(8000, 200) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (autoChangePage) {
					PannelGridView.this.setVisibility(View.GONE);
					//// 进入下一个
					HashMap<String, Object> map = ReaderActivity.getDB().loadNextVideo(pageId);
					readerActivity.showContentByItem(map);
				}
			}
		}.start();
	}

	//// 是否自动切换页面
	private boolean autoChangePage = false;

	// 菜单上点击了某个项目
	AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stops any pending automatic switch before opening the chosen item.
			autoChangePage = false;

			HashMap<String, Object> map = list.get(position);
			ReaderActivity.getDB().saveContentInfo(map);
			readerActivity.showContentByItem(map);
		}
	};

	// 接受点击获得焦点事件
	OnTouchListener onPannelTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Any touch on the panel cancels the automatic switch; returning true consumes the
			// event after performClick.
			autoChangePage = false;
			view.performClick();
			return true;
		}
	};

	View.OnClickListener close = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			PannelGridView.this.setVisibility(View.GONE);
		}
	};

	View.OnClickListener ad = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			//// 过去详情页面
			DataItem item = new DataItem();
			// Builds a type 8 item for the main product's detail page and opens it through the
			// same path used for grid items.
			item.type = 8;
			item.x_id = ReaderActivity.MAIN_PRODUCT;
			item.page_id = ReaderActivity.MAIN_PRODUCT;
			item.url = "https://www.reader.example/client/detail/" + ReaderActivity.MAIN_PRODUCT;

			readerActivity.showContentByItem(item.getMap());
		}
	};

	View.OnClickListener change = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			//// 显示最新数据
			showData();

			//// 刷新广告
			doRefreshBanner();
		}
	};

	//===========================================================================================================
	private void initBanner() {
		//// 删除旧的
		if (bv != null) {
			bannerContainer.removeView(bv);
			bv.destroy();
		}

		bv = new UnifiedBannerView(readerActivity, "YOUR_BANNER_POS_ID", new UnifiedBannerADListener() {
			@Override
			public void onNoAD(AdError adError) {
			}

			@Override
			public void onADReceive() {
			}

			public void onADOpenOverlay() {

			}

			@Override
			public void onADExposure() {
			}

			@Override
			public void onADClicked() {

			}

			public void onADCloseOverlay() {

			}

			@Override
			public void onADLeftApplication() {

			}

			@Override
			public void onADClosed() {

			}
		});

		bv.setRefresh(0);
		bannerContainer.addView(bv);
	}

	private void doRefreshBanner() {
		//// 如果是VIP就这个广告位不显示
		if (ReaderActivity.mUser != null) {
			if (User.show_ad == 0 || ReaderActivity.mUser.vip > 0) {
				return;
			}
		}
		//// 如果没加载就加载，如果加载了就刷新
		if (bv == null) {
			initBanner();
		}
		bv.loadAD();
	}

	//===========================================================================================================
	public class ContentGridSimpleAdapter extends SimpleAdapter {
		private int mResource;
		private LayoutInflater mInflater;
		/**
		 * -1 means no selection; the setters only store the value and getView does not read it.
		 */
		private int mSelectedItemPosition = -1;

		public ContentGridSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row when present and loads the icon with Picasso, tagged by its
			// URL, showing noimage while loading and on error, scaled to fit and centred inside.
			HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
			LinearLayout resView = (LinearLayout) convertView;
			if (resView == null) {
				resView = (LinearLayout) mInflater.inflate(mResource, null);
			}

			try {
				Integer.parseInt(String.valueOf(item.get("page_id")));
			} catch (NumberFormatException e) {
				// 非数字的 page_id 忽略
			}

			ImageView imageView = (ImageView) resView.findViewById(R.id.imageView);
			String url = Util.checkUrl(String.valueOf(item.get("icon")));
			Picasso.get().load(url)
					.tag(url)
					.placeholder(R.drawable.noimage)
					.error(R.drawable.noimage)
					.fit()
					.centerInside()
					.into(imageView);

			// SimpleAdapter then binds the title onto the prepared row instead of inflating a new
			// one.
			return super.getView(position, resView, parent);
		}

		public int getSelectItem() {
			return mSelectedItemPosition;
		}

		public void setSelectItem(Integer selectedItemPosition) {
			mSelectedItemPosition = selectedItemPosition;
		}

		public void setUnSelectItem() {
			mSelectedItemPosition = -1;
		}
	}
	//===========================================================================================================
}
