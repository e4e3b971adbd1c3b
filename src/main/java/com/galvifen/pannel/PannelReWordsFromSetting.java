/*
 * Builds a two-page settings panel whose own header text says it limits which content feeds words
 * into the home word list. The first page shows one list, setting0List, holding a header row,
 * saved name conditions, instruction rows and recently visited items. Picking a history row and
 * editing its title adds a condition to ReaderActivity.allowedContent and to the database under
 * category 1. The second page shows one checkbox per content type; toggling it updates
 * ReaderActivity.allowedContentType and saves under category 2. Every change edits the shared row
 * list first and then calls notifyDataSetChanged, and the constructor creates both adapters before
 * initContent fills them.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvifen.en.R;
import com.galvifen.reader.ContentInfo;
import com.galvifen.reader.ReaderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PannelReWordsFromSetting extends PannelBase {

	/**
	 * Keeps the tab highlight in step when the user swipes between pages instead of tapping a tab.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			setCurTitle(position);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Serves the two fixed views in viewList as pages; isViewFromObject can compare by identity
	 * because instantiateItem returns the view itself as the page key.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return viewList.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	};

	/**
	 * Inflates the panel, builds both pages, wires their listeners and only then calls
	 * initContent, because initContent appends to setting0List and typeList and notifies both
	 * adapters, which must already exist.
	 */
	public PannelReWordsFromSetting(final ReaderActivity readerActivity) {
		super(readerActivity);
		readerActivity.getLayoutInflater().inflate(R.layout.pannel_32_review_setting,this,true);

		viewPager = (ViewPager)findViewById(R.id.viewpager);

		// Pages are inflated without a parent; the pager attaches them later in instantiateItem.
		view0 = readerActivity.getLayoutInflater().inflate(R.layout.pannel_32_review_setting_0, null);
		view1 = readerActivity.getLayoutInflater().inflate(R.layout.pannel_32_review_setting_1, null);

		// The tab labels belong to the panel's own layout, not to either page, so they are looked
		// up on this view.
		tabTitleView0 = (TextView) findViewById(R.id.textView0);
		tabTitleView1 = (TextView) findViewById(R.id.textView1);

		tabTitleView0.setOnClickListener(tabClickListener0);
		tabTitleView1.setOnClickListener(tabClickListener1);


		///////////////////////// setting  //////////////////////////

		titleEditText = (EditText) view0.findViewById(R.id.editText);
		typeTextView = (TextView) view0.findViewById(R.id.type);
		addButton = (Button) view0.findViewById(R.id.button);
		setting0ListView = (ListView) view0.findViewById(R.id.setting_0_list);
		setting0List = new ArrayList<HashMap<String,Object>>();

		mSetting0SimpleAdapter = new Setting0SimpleAdapter(readerActivity);
		setting0ListView.setAdapter(mSetting0SimpleAdapter);

		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// A history row must be selected first; -1 means none. The new condition takes
					// type and x_id from that row but its title from the edit box, which the user
					// may have changed.
					int itemPos = mSetting0SimpleAdapter.getSelectItem();
					if(itemPos < 0){
						readerActivity.alertDialog("先在下面历史记录中选择一条");
						return;
					}
					String title = titleEditText.getText().toString().trim();
					if(TextUtils.isEmpty(title)){
						titleEditText.setError("请输入适当的控制条件");
						return;
					}
					//查看allowedContent中是否已经存在
					HashMap<String, Object> item = setting0List.get(itemPos);
					Integer type = Integer.parseInt(String.valueOf(item.get("type")));
					Integer x_id = Integer.parseInt(String.valueOf(item.get("x_id")));

					// The duplicate check needs x_id, title and type all to match, so a condition
					// that differs in any one of them is accepted.
					for (ContentInfo ci : ReaderActivity.allowedContent) {
						if(x_id.intValue() == ci.x_id && title.equals(ci.title) && type.intValue() == ci.type){
							readerActivity.alertDialog("已经存在这一控制条件。");
							return;
						}
					}
					// Inputs and selection are cleared before rows are inserted, so the inserts
					// below never have to shift the selected index.
					titleEditText.setText("");
					typeTextView.setText("");
					mSetting0SimpleAdapter.setUnSelectItem();

					HashMap<String, Object> mapSetting = new HashMap<String, Object>();
					mapSetting.put("_t", 1);
					mapSetting.put("type", type);
					mapSetting.put("x_id", x_id);
					mapSetting.put("title", title);

					// The header row exists exactly when allowedContent is non-empty. For the
					// first condition, inserting the condition and then the header both at index 0
					// leaves the header at 0 and the condition at 1. Otherwise the condition goes
					// to index 1, right under the header, so the newest condition is listed first.
					if(ReaderActivity.allowedContent.isEmpty()){
						setting0List.add(0, mapSetting);
						//说明
						HashMap<String, Object> mapComment = new HashMap<String, Object>();
						mapComment.put("_t", 0);
						mapComment.put("title", "只有阅读内容的名称（书名或txt文件名）或视频的名称中包含以下字符，这些内容中的单词才会进入首页词表。");
						setting0List.add(0, mapComment);
					}
					else setting0List.add(1, mapSetting);
					mSetting0SimpleAdapter.notifyDataSetChanged();
					ContentInfo contentInfo = new ContentInfo();
					contentInfo.type = type;
					contentInfo.x_id = x_id;
					contentInfo.title = title;
					// The static in-memory list is kept in step with the database row written on
					// the next line.
					ReaderActivity.allowedContent.add(contentInfo);
					//保存
					ReaderActivity.getDB().addReviewSetting(1, type, x_id, title);
					setting0ListView.smoothScrollToPosition(0);//滚动到最顶端
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Only history rows (_t 2) react to taps. A tap copies the row's title into the edit box,
		// shows its type label and marks the row as the selection the add button uses.
		setting0ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try{
					HashMap<String, Object> item = setting0List.get(position);
					Integer type_t = Integer.parseInt(String.valueOf(item.get("_t")));
					if(type_t == 2){
						Integer type = Integer.parseInt(String.valueOf(item.get("type")));
						String title = String.valueOf(item.get("title"));

						titleEditText.setText(title);

						// Maps the numeric type to the label shown beside the title; any code not
						// listed shows an empty label. getView repeats the same mapping for saved
						// conditions.
						if(type == 1) typeTextView.setText("视频");
						else if(type == 2) typeTextView.setText("绘本");
						else if(type == 4) typeTextView.setText("在线小说");
						else if(type == 5) typeTextView.setText("离线小说");
						else if(type == 6) typeTextView.setText("网页");
						else if(type == 10) typeTextView.setText("词典");
						else if(type == 12) typeTextView.setText("有声小说");
						else if(type == 16) typeTextView.setText("口语与写作");
						else if(type == 18) typeTextView.setText("听力");
						else if(type == 20) typeTextView.setText("词汇短文");
						else typeTextView.setText("");
						// The selection is stored as a list position, so inserting or removing
						// rows above it must adjust it, as the delete handler does.
						mSetting0SimpleAdapter.setSelectItem(position);
						mSetting0SimpleAdapter.notifyDataSetChanged();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});


		typeListView = (ListView) view1.findViewById(R.id.setting_1_list);
		typeList = new ArrayList<HashMap<String,Object>>();

		mTypeSimpleAdapter = new TypeSimpleAdapter(readerActivity, typeList, R.layout.item_review_setting_type, new String[] {}, new int[] {});
		typeListView.setAdapter(mTypeSimpleAdapter);
		// Each tap flips the row's isSet and applies the change to the adapter, the static
		// allowedContentType and the database, in that order.
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					HashMap<String, Object> item = typeList.get(position);
					Integer isSet = Integer.parseInt(String.valueOf(item.get("isSet")));
					Integer type = Integer.parseInt(String.valueOf(item.get("type")));

					if(isSet == 1){
						//之前是已经设置了的，现在点的时候要取消
						item.put("isSet", 0);
						mTypeSimpleAdapter.notifyDataSetChanged();
						//生效
						ReaderActivity.allowedContentType.remove(type);
						//保存
						ReaderActivity.getDB().delReviewSetting(2, type, 0, "");
					}
					else{
						item.put("isSet", 1);
						mTypeSimpleAdapter.notifyDataSetChanged();
						//生效
						ReaderActivity.allowedContentType.add(type);
						//保存
						ReaderActivity.getDB().addReviewSetting(2, type, 0, "");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});


		// The order in viewList fixes the page indexes: 0 is the condition page and 1 is the type
		// page, matching tabClickListener0/1 and setCurTitle.
		curPos = 0;
		viewList = new ArrayList<View>();
		viewList.add(view0);
		viewList.add(view1);

		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(onPageChangeListener);
		viewPager.setCurrentItem(0);
		setCurTitle(0);

		//viewPager的页面切换延迟时长方法：
		ViewPagerScroller scroller = new ViewPagerScroller(readerActivity);
		scroller.setScrollDuration(2000);//单位ms
		scroller.initViewPagerScroll(viewPager);//viewpager对象

		//初始数据加载
		initContent();
	}

	/**
	 * Appends rows in a fixed order: the header and saved conditions from getReviewSetting_1,
	 * then, only when history exists, the instruction rows followed by the recent items from
	 * getXilieList. The add and delete handlers rely on this header-at-index-0 layout. The method
	 * only appends, so a second call would list every row twice.
	 */
	public void initContent() {
		List<HashMap<String, Object>> reviewSetting_1 = ReaderActivity.getDB().getReviewSetting_1();
		// With no saved conditions the header is left out, which agrees with the add handler as
		// long as allowedContent is also empty.
		if(!reviewSetting_1.isEmpty()){
			//说明
			HashMap<String, Object> mapComment = new HashMap<String, Object>();
			mapComment.put("_t", 0);
			mapComment.put("title", "只有阅读内容的名称（书名、txt文件名、网址）或视频的名称中包含以下字符，这些内容中的单词才会进入首页词表。");
			setting0List.add(mapComment);

			setting0List.addAll(reviewSetting_1);
		}
		List<HashMap<String, Object>> xilieList = ReaderActivity.getDB().getXilieList();
		if(!xilieList.isEmpty()){
			HashMap<String, Object> mapComment = new HashMap<String, Object>();
			mapComment.put("_t", 0);
			mapComment.put("title", "设置方法说明");
			setting0List.add(mapComment);

			HashMap<String, Object> mapComment_1 = new HashMap<String, Object>();
			mapComment_1.put("_t", 0);
			mapComment_1.put("title", "1.书籍类、离线txt文件，应输入书名、txt文件名；");
			setting0List.add(mapComment_1);

			HashMap<String, Object> mapComment_2 = new HashMap<String, Object>();
			mapComment_2.put("_t", 0);
			mapComment_2.put("title", "2.离线视频应该输入剧集所有视频文件名中都包含的名称，比如“friends_s01e01_720p_”是《老友记》第一集视频的文件名，因为《老友记》的所有视频文件名都包含“friends”，是这部美剧的名称，那么我们在这里应该输入friends；");
			setting0List.add(mapComment_2);

			HashMap<String, Object> mapComment_3 = new HashMap<String, Object>();
			mapComment_3.put("_t", 0);
			mapComment_3.put("title", "3.英文网页，应该输入网址；");
			setting0List.add(mapComment_3);

			HashMap<String, Object> mapComment_4 = new HashMap<String, Object>();
			mapComment_4.put("_t", 0);
			mapComment_4.put("title", "4.在线短视频由于内容零散，不支持按内容控制。");
			setting0List.add(mapComment_4);

			HashMap<String, Object> mapComment_5 = new HashMap<String, Object>();
			mapComment_5.put("_t", 0);
			mapComment_5.put("title", "为避免手工输入错误，请从以下列表中选择，然后手动修改为合适的名称；");
			setting0List.add(mapComment_5);

			HashMap<String, Object> mapComment_6 = new HashMap<String, Object>();
			mapComment_6.put("_t", 0);
			mapComment_6.put("title", "以下显示的是最近访问的内容");
			setting0List.add(mapComment_6);

			setting0List.addAll(xilieList);
		}
		mSetting0SimpleAdapter.notifyDataSetChanged();

		// Each type row starts checked only if its code is in the saved category-2 list. The order
		// rows are added below is the display order, not numeric order.
		List<Integer> reviewSetting_2 = ReaderActivity.getDB().getReviewSetting_2();

		HashMap<String, Object> map_12 = new HashMap<String, Object>();
		map_12.put("type", 12);
		if(reviewSetting_2.contains(12)) map_12.put("isSet", 1);
		else map_12.put("isSet", 0);
		map_12.put("title", "有声小说");
		typeList.add(map_12);

		HashMap<String, Object> map_1 = new HashMap<String, Object>();
		map_1.put("type", 1);
		if(reviewSetting_2.contains(1)) map_1.put("isSet", 1);
		else map_1.put("isSet", 0);
		map_1.put("title", "短视频");
		typeList.add(map_1);

		HashMap<String, Object> map_5 = new HashMap<String, Object>();
		map_5.put("type", 5);
		if(reviewSetting_2.contains(5)) map_5.put("isSet", 1);
		else map_5.put("isSet", 0);
		map_5.put("title", "离线小说");
		typeList.add(map_5);

		HashMap<String, Object> map_4 = new HashMap<String, Object>();
		map_4.put("type", 4);
		if(reviewSetting_2.contains(4)) map_4.put("isSet", 1);
		else map_4.put("isSet", 0);
		map_4.put("title", "在线小说");
		typeList.add(map_4);

		HashMap<String, Object> map_2 = new HashMap<String, Object>();
		map_2.put("type", 2);
		if(reviewSetting_2.contains(2)) map_2.put("isSet", 1);
		else map_2.put("isSet", 0);
		map_2.put("title", "绘本");
		typeList.add(map_2);

		HashMap<String, Object> map_10 = new HashMap<String, Object>();
		map_10.put("type", 10);
		if(reviewSetting_2.contains(10)) map_10.put("isSet", 1);
		else map_10.put("isSet", 0);
		map_10.put("title", "词典");
		typeList.add(map_10);

		HashMap<String, Object> map_6 = new HashMap<String, Object>();
		map_6.put("type", 6);
		if(reviewSetting_2.contains(6)) map_6.put("isSet", 1);
		else map_6.put("isSet", 0);
		map_6.put("title", "网页");
		typeList.add(map_6);

		HashMap<String, Object> map_16 = new HashMap<String, Object>();
		map_16.put("type", 16);
		if(reviewSetting_2.contains(16)) map_16.put("isSet", 1);
		else map_16.put("isSet", 0);
		map_16.put("title", "口语与写作");
		typeList.add(map_16);

		HashMap<String, Object> map_18 = new HashMap<String, Object>();
		map_18.put("type", 18);
		if(reviewSetting_2.contains(18)) map_18.put("isSet", 1);
		else map_18.put("isSet", 0);
		map_18.put("title", "听力");
		typeList.add(map_18);

		HashMap<String, Object> map_20 = new HashMap<String, Object>();
		map_20.put("type", 20);
		if(reviewSetting_2.contains(20)) map_20.put("isSet", 1);
		else map_20.put("isSet", 0);
		map_20.put("title", "词汇短文");
		typeList.add(map_20);


		mTypeSimpleAdapter.notifyDataSetChanged();

		viewPager.setCurrentItem(0);
	}

	/**
	 * Draws setting0List with one of three layouts, chosen by the row's _t value: 1 is a saved
	 * condition with a delete button, 2 is a selectable history item, and anything else is a plain
	 * text row. It also holds the single selected position that the add button reads.
	 */
	public class Setting0SimpleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int mSelectedItemPosition = -1;

		public Setting0SimpleAdapter(Context context) {
			this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return setting0List.size();
		}

		@Override
		public Object getItem(int position) {
			return setting0List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// convertView is ignored and a fresh view is inflated on every call, since a recycled
			// view could have any of the three layouts. This default layout serves _t 1; the other
			// branches replace it.
			View view = mInflater.inflate(R.layout.item_review_setting_0_1, parent, false);

			try {
				//查找数据源
				final HashMap<String, Object> item = setting0List.get(pos);
				// A missing _t turns into the string "null", which throws NumberFormatException;
				// the catch then returns the default layout with nothing filled in.
				Integer type_t = Integer.parseInt(String.valueOf(item.get("_t")));
				if(type_t == 1){
					//添加
					final String title = String.valueOf(item.get("title"));
					TextView textView_title = (TextView) view.findViewById(R.id.textView_title);
					textView_title.setText(title);
					TextView textView_type = (TextView) view.findViewById(R.id.textView_type);
					final Integer type = Integer.parseInt(String.valueOf(item.get("type")));
					if(type == 1) textView_type.setText("视频");
					else if(type == 2) textView_type.setText("绘本");
					else if(type == 4) textView_type.setText("在线小说");
					else if(type == 5) textView_type.setText("离线小说");
					else if(type == 6) textView_type.setText("网页");
					else if(type == 10) textView_type.setText("词典");
					else if(type == 12) textView_type.setText("有声小说");
					else if(type == 16) textView_type.setText("口语与写作");
					else if(type == 18) textView_type.setText("听力");
					else if(type == 20) textView_type.setText("词汇短文");
					else textView_type.setText("");
					Button button1 = (Button) view.findViewById(R.id.button_del);
					// Deletes this condition from allowedContent, the database and the list. pos
					// is captured when the row is drawn, and notifyDataSetChanged redraws the
					// rows, so the listeners pick up the current positions again.
					button1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							//删除
							Integer x_id = Integer.parseInt(String.valueOf(item.get("x_id")));
							//allowedContent中移除
							ContentInfo temp = null;
							// The loop keeps the last matching entry, so at most one entry is
							// removed per tap.
							for (ContentInfo ci : ReaderActivity.allowedContent) {
								if(x_id.intValue() == ci.x_id && title.equals(ci.title) && type.intValue() == ci.type){
									temp = ci;
								}
							}
							if(temp != null) ReaderActivity.allowedContent.remove(temp);
							//数据库更新
							ReaderActivity.getDB().delReviewSetting(1, type, x_id, title);
							setting0List.remove(pos);
							// Example: with rows [header, condA, history…] and the selection at 5,
							// deleting condA at 1 moves the selection to 4. If no conditions
							// remain, the header at 0 is removed too and the selection becomes 3.
							if(mSelectedItemPosition > pos) mSelectedItemPosition--;
							if(ReaderActivity.allowedContent.isEmpty()){
								//说明也删除了
								setting0List.remove(0);
								if(mSelectedItemPosition > 0) mSelectedItemPosition--;
							}
							mSetting0SimpleAdapter.notifyDataSetChanged();
						}
					});
				}
				else if(type_t == 2){
					view = mInflater.inflate(R.layout.item_review_setting_0_2, parent, false);
					final String title = String.valueOf(item.get("title"));
					TextView textView_title = (TextView) view.findViewById(R.id.textView_title);
					textView_title.setText(title);
					View selected_view = view.findViewById(R.id.selected_view);
					// Only the row at the stored position shows the selection marker; every other
					// history row hides it.
					if(mSelectedItemPosition == pos){
						selected_view.setVisibility(View.VISIBLE);
					}else{
						selected_view.setVisibility(View.GONE);//选中或反选
					}
				}
				else{
					view = mInflater.inflate(R.layout.item_review_setting_0_0, parent, false);
					final String title = String.valueOf(item.get("title"));
					TextView textView_title = (TextView) view.findViewById(R.id.textView_title);
					textView_title.setText(title);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return view;
		}

		/**
		 * Returns -1 when nothing is selected.
		 */
		public int getSelectItem() {
			return mSelectedItemPosition;
		}

		public void setSelectItem(Integer seletedItemPosition) {
			this.mSelectedItemPosition = seletedItemPosition;
		}
		public void setUnSelectItem() {
			this.mSelectedItemPosition = -1;
		}
	}

	/**
	 * Draws typeList rows as checkboxes labelled with title and checked by isSet. The from and to
	 * arrays are empty, so SimpleAdapter binds nothing itself. The prepared view is passed to it
	 * as convertView, so super.getView returns that view instead of inflating a new one.
	 */
	public class TypeSimpleAdapter extends SimpleAdapter {
		private LayoutInflater mInflater;
		private int mResource;

		public TypeSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mResource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout view = null;

			try {
				// Recycled views are reused because every row shares one layout; the cast requires
				// that layout's root to be a FrameLayout.
				view = (FrameLayout) convertView;
				if (view == null) {
					view = (FrameLayout)mInflater.inflate(mResource, null);
				}
				//查找数据源
				final HashMap<String, Object> item = typeList.get(position);
				Integer isSet = Integer.parseInt(String.valueOf(item.get("isSet")));//0否，1是
				String title = String.valueOf(item.get("title"));
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
				// The checked state is set on every bind, so a recycled checkbox never keeps the
				// previous row's state.
				if(isSet == 1) checkBox.setChecked(true);
				else checkBox.setChecked(false);
				//赋值
				checkBox.setText(title);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return super.getView(position, view, parent);
		}
	}

	/**
	 * A tab tap sets the page and the highlight directly. setCurrentItem also fires onPageSelected
	 * when the page actually changes, so setCurTitle may run twice with the same index.
	 */
	OnClickListener tabClickListener0 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(0);
			setCurTitle(0);
		}
	};

	OnClickListener tabClickListener1 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(1);
			setCurTitle(1);
		}
	};

	OnClickListener tabClickListener2 = new OnClickListener() {
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(2);
			setCurTitle(2);
		}
	};

	/**
	 * Clears both tabs first so that only the chosen one ends up white; an index other than 0 or 1
	 * leaves both transparent.
	 */
	private void setCurTitle(int index) {
		tabTitleView0.setBackgroundColor(Color.TRANSPARENT);
		tabTitleView1.setBackgroundColor(Color.TRANSPARENT);
        switch (index) {
            case 0:
                tabTitleView0.setBackgroundColor(0xffffffff);
                break;
            case 1:
                tabTitleView1.setBackgroundColor(0xffffffff);
                break;
            default:
        }
    }

	ViewPager viewPager;
	private int curPos;//当前页面序号
	List<View> viewList;

	private View view0;
	private EditText titleEditText;
	private TextView typeTextView;
	private Button addButton;
	private ListView setting0ListView;
	/**
	 * Rows of the condition page, shared by the adapter, the add button and both click handlers.
	 * Each map carries _t and title, and the rows read as type 1 and 2 also carry type and x_id.
	 */
	private List<HashMap<String, Object>> setting0List;
	private Setting0SimpleAdapter mSetting0SimpleAdapter;

	private View view1;
	private ListView typeListView;
	/**
	 * Rows of the type page, each with type, isSet (0 or 1) and title; the click handler edits
	 * isSet in place.
	 */
	private List<HashMap<String, Object>> typeList;
	private TypeSimpleAdapter mTypeSimpleAdapter;

	TextView tabTitleView0;
	TextView tabTitleView1;

}
