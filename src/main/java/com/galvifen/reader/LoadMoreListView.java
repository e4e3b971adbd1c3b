/*
 * A ListView that asks a listener for more rows when scrolling stops at the bottom, showing a
 * footer while it loads. onScroll records the visible range, and onScrollStateChanged triggers
 * loadMore once per load. onLoadComplete hides the footer and re-arms the trigger.
 */
package com.galvifen.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvifen.en.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	private LayoutInflater	inflater;
	private View			footer;
	private TextView		tv;
	private int				lastItem, totalItem;
	private boolean			isLoading;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		footer = inflater.inflate(R.layout.load_more_footer, null, false);
		tv = (TextView) footer.findViewById(R.id.no_more_textView);
		// The footer is added hidden and is shown only while a load runs.
		footer.setVisibility(View.GONE);
		this.addFooterView(footer);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItem, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItem;
		totalItem = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Fires when the list is idle and the last visible position equals the item count, e.g.
		// first 10 plus 5 visible with 15 items. isLoading blocks repeats until onLoadComplete.
		// onLoadMore is called without a null check, so it must be set first.
		if (totalItem == lastItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			Log.v("isLoading", "yes");
			if (!isLoading) {
				isLoading = true;
				footer.setVisibility(View.VISIBLE);
				onLoadMore.loadMore();
			}
		}
	}

	public void setLoadMoreListen(OnLoadMore loadMore) {
		this.onLoadMore = loadMore;
	}

	public void setLoadMoreText(String text) {
		tv.setText(text);
	}

	public void onLoadComplete() {
		footer.setVisibility(View.GONE);
		isLoading = false;
		tv.setText("正在加载");
	}

	private OnLoadMore	onLoadMore;

	public interface OnLoadMore {
		public void loadMore();
	}

}
