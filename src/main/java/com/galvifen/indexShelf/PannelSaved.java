/*
 * Shows the locally saved shelf entries in a grid and lets the user restore them one at a time.
 * The constructor inflates the layout, binds an adapter over a shared list of maps and fills that
 * list from the database. The inner adapter reads and edits the same list through the outer
 * panel's helpers. Tapping an item's image hands its map back to the database and drops it from
 * the grid. The back button closes the panel and refreshes the shelf.
 */
package com.galvifen.indexShelf;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.pannel.PannelBase;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PannelSaved extends PannelBase {

	private ImageButton backBt;
	private GridView gridView;
	private ContentGridSimpleAdapter mSimpleAdapter;

	private List<HashMap<String, Object>> mList;

	public PannelSaved(ReaderActivity readerActivity) {
		super(readerActivity);

		inflate(readerActivity, R.layout.pannel_50_saved, this);
		backBt = (ImageButton) findViewById(R.id.bt_back);
		gridView = (GridView) findViewById(R.id.gridView_saved);

		mList = new ArrayList<HashMap<String, Object>>();

		// SimpleAdapter binds each row map's "title" and "ctype" values to the title and type text
		// views; getView reads the "icon" and "type" keys by hand.
		mSimpleAdapter = new ContentGridSimpleAdapter(readerActivity, mList, R.layout.item_saved_shelf_list, new String[] { "title", "ctype" }, new int[] { R.id.tv_title, R.id.tv_type });

		gridView.setAdapter(mSimpleAdapter);

		// Closing removes this panel and then asks the activity to show and refresh the shelf, so
		// the shelf is rebuilt after any restores made here.
		backBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				readerActivity.removePannel(PannelSaved.this);
				readerActivity.showShelfAndUpdateShelfList();
			}
		});

		// Runs last, after the adapter is attached, so the change notification reaches the grid.
		setShelfData();
	}

	/**
	 * The position comes from the adapter's image map. The map is passed to the database before it
	 * is removed, and the notify call makes the grid rebind, so later items move up one slot and
	 * their image-to-position entries are rewritten.
	 */
	private void itemClick(int position) {
		HashMap<String, Object> map = mList.get(position);
		ReaderActivity.getDB().resumeShelfBooks(map);
		mList.remove(position);
		mSimpleAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends to the current list; the constructor calls it once, on an empty list.
	 */
	private void setShelfData() {
		mList.addAll(ReaderActivity.getDB().loadLocalSavedShelfData());
		mSimpleAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds brightness to the red, green and blue channels through the fifth column of a 4x5 color
	 * matrix and leaves alpha alone. A value of -20 lowers every channel by 20 out of 255, and 0
	 * gives the identity matrix, which undoes the press shading.
	 */
	private void changeLight(ImageView imageview, int brightness) {
		try {
			ColorMatrix matrix = new ColorMatrix();
			matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0, });
			imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ContentGridSimpleAdapter extends SimpleAdapter {

		private int mResource;
		private LayoutInflater mInflater;
		/**
		 * -1 means no item is selected.
		 */
		private int mSelectedItemPosition = -1;

		/**
		 * Maps each image view to the position it was last bound to. Views are recycled and
		 * getView overwrites the entry, so a click reports the row the view currently shows.
		 */
		private HashMap<ImageView, Integer> imageViewMap = new HashMap<ImageView, Integer>();

		private OnClickListener onImageClickListener = new OnClickListener() {

			public void onClick(View v) {
				ImageView imageView = (ImageView) v;
				int position = imageViewMap.get(imageView);

				itemClick(position);
			}

		};

		/**
		 * Shades the image while a finger is down and restores it on release or cancel. Move
		 * events are consumed by returning true. The other cases return false, so the view still
		 * runs its own click handling and fires onImageClickListener.
		 */
		private OnTouchListener onImageTouchListener = new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					changeLight((ImageView) v, -20);
					break;
				case MotionEvent.ACTION_UP:
					changeLight((ImageView) v, 0);
					break;
				case MotionEvent.ACTION_MOVE:
					return true;
				case MotionEvent.ACTION_CANCEL:
					changeLight((ImageView) v, 0);
					break;
				}
				return false;
			}

		};

		public ContentGridSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource = resource;
		}

		/**
		 * Every bound text, title and type alike, has its line breaks turned into HTML breaks and
		 * is then rendered as HTML. The two-character pairs are replaced first, so "a\r\nb"
		 * becomes "a<br />b" with one break rather than two.
		 */
		public void setViewText(TextView v, String text) {
			String srtao = text.replace("\r\n", "<br />");
			srtao = srtao.replace("\n\r", "<br />");
			srtao = srtao.replace("\n", "<br />");
			srtao = srtao.replace("\r", "<br />");
			v.setText(Html.fromHtml(srtao));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The keys are read with String.valueOf, so a missing value becomes the text "null",
			// not an empty string.
			HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);
			String itemType = String.valueOf(item.get("type"));

			// Reuses the recycled row when one is given; the layout's root must be a FrameLayout
			// or this cast fails.
			FrameLayout main = (FrameLayout) convertView;
			if (main == null) {
				main = (FrameLayout) mInflater.inflate(mResource, null);
			}

			String url = String.valueOf(item.get("icon"));
			TextView tv = (TextView) main.findViewById(R.id.tv_title);
			// The title is shown only when the icon url is empty, so a row without an icon still
			// shows its name.
			tv.setVisibility(View.GONE);

			if (TextUtils.isEmpty(url))
				tv.setVisibility(View.VISIBLE);

			ImageView imageView = (ImageView) main.findViewById(R.id.imageView);

			url = Util.checkUrl(url);
			imageViewMap.put(imageView, position);

			imageView.setOnTouchListener(onImageTouchListener);
			imageView.setOnClickListener(onImageClickListener);

			// Only the placeholder and error image depend on the type. Type "1" gets the video
			// image; "6", "7" and "8" get the web-book image; "4", "5", "12", "16" and "18" get
			// the book image; any other type gets the no-image picture. The url also serves as the
			// request tag.
			if ("1".equals(itemType))
				Picasso.get().load(url).tag(url).placeholder(R.drawable.video).error(R.drawable.video).fit().centerCrop().into(imageView);
			else if ("6".equals(itemType) || "7".equals(itemType) || "8".equals(itemType))
				Picasso.get().load(url).tag(url).placeholder(R.drawable.book_web).error(R.drawable.book_web).fit().centerCrop().into(imageView);
			else if ("12".equals(itemType) || "4".equals(itemType) || "5".equals(itemType) || "16".equals(itemType) || "18".equals(itemType))
				Picasso.get().load(url).tag(url).placeholder(R.drawable.book_s).error(R.drawable.book_s).fit().centerCrop().into(imageView);
			else
				Picasso.get().load(url).tag(url).placeholder(R.drawable.noimage).error(R.drawable.noimage).fit().centerCrop().into(imageView);

			// SimpleAdapter binds the text fields onto this same view, so the image set-up above
			// and the text binding share one row.
			return super.getView(position, main, parent);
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
