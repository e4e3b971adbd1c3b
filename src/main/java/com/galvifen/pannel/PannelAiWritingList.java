/*
 * Shows a paged, pull-to-refresh list of saved AI writing exercises read from the reader database,
 * lets the user pick generation settings through dialogs, and asks a server to generate new
 * exercises. initData must run before anything else: it inflates the layout once and then calls
 * loadData(0), and every later reload and load-more also goes through loadData. writing_gen
 * collects up to 50 home-list words and posts them with the current AiSetup choices. It parses the
 * reply and saves it through the database, and a main-looper handler then reloads the list. The
 * inner adapter tracks checked rows by position and highlights the row whose id matches the detail
 * open in contentAIView; the public methods let that view read selections and mark rows deleted,
 * restored, used or retitled in place.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;
import com.galvifen.content.ContentAIView;
import com.galvifen.en.R;
import com.galvifen.reader.AiSetup;
import com.galvifen.reader.AlertAiComplain;
import com.galvifen.reader.AlertAiLevel;
import com.galvifen.reader.AlertAiWritingEle;
import com.galvifen.reader.AlertAiWritingScene;
import com.galvifen.reader.AlertAiWritingStr;
import com.galvifen.reader.AlertAiWritingType;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.LoadMoreListView;
import com.galvifen.reader.ReaderActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PannelAiWritingList extends PannelBase {

	private LoadMoreListView listView;
	/**
	 * Backing rows for the adapter; loadData clears and refills this same instance so the adapter
	 * keeps pointing at it.
	 */
	private List<HashMap<String, Object>> list;
	private ContentListSimpleAdapter mSimpleAdapter;
	private ContentAIView contentAIView;
	private CheckBox checkBox_select_all;
	private TextView button_ai_level;
	private TextView tv_info;
	/**
	 * Guards initView so the layout is inflated and listeners are attached only on the first
	 * initData call.
	 */
	private boolean isInit = false;
	private SwipeRefreshLayout swip;
	private AlertAiComplain alertAiComplain;
	private AlertAiLevel alertAiLevel;
	private AlertAiWritingEle alertAiWritingEle;
	private AlertAiWritingStr alertAiWritingStr;
	private AlertAiWritingScene alertAiWritingScene;
	private AlertAiWritingType alertAiWritingType;
	/**
	 * True from the request's onStart until every success, error or failure path resets it; the
	 * generate button ignores clicks while it is set.
	 */
	private boolean isLoading = false;

	/**
	 * Lists built with the one-argument constructor have no contentAIView, while loadData, the row
	 * click handler and the access-error path all call into it.
	 */
	public PannelAiWritingList(ContentAIView contentAIView, ReaderActivity activity) {
		super(activity);
		this.contentAIView = contentAIView;
	}

	public PannelAiWritingList(ReaderActivity activity) {
		super(activity);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Any visibility other than GONE refreshes the level label from AiSetup; the null check
		// covers calls that arrive before initView has run.
		switch (visibility) {
			case GONE:
				break;
			default:
				try {
					if(button_ai_level != null){
						button_ai_level.setText(AiSetup.with().getAiLevelName(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;

		}
	}

	private void initView() {
		inflate(readerActivity, R.layout.pannel_ai_writing_list, this);

		listView = (LoadMoreListView) findViewById(R.id.listView_writing);
		swip = (SwipeRefreshLayout) findViewById(R.id.swip_index);
		swip.setOnRefreshListener(onRefreshListener);
		swip.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		listView.setLoadMoreListen(onLoadMore);

		list = new ArrayList<HashMap<String, Object>>();
		mSimpleAdapter = new ContentListSimpleAdapter(readerActivity, list, R.layout.item_ai_reading_and_writing, new String[] {
				"title", "subject", }, new int[] { R.id.tv_title, R.id.tv_subject });

		listView.setAdapter(mSimpleAdapter);
		checkBox_select_all = (CheckBox) findViewById(R.id.checkBox_select_all);
		tv_info = (TextView) findViewById(R.id.tv_info);
		button_ai_level = (TextView) findViewById(R.id.button_ai_level);

		TextView button_writing_type = (TextView) findViewById(R.id.button_writing_type);
		TextView button_writing_str = (TextView) findViewById(R.id.button_writing_str);
		TextView button_writing_ele = (TextView) findViewById(R.id.button_writing_ele);
		TextView button_writing_scene = (TextView) findViewById(R.id.button_writing_scene);
		TextView button_writing_help = (TextView) findViewById(R.id.button_writing_help);
		TextView button_writing_complain = (TextView) findViewById(R.id.button_writing_complain);
		Button button_writing_gen = (Button) findViewById(R.id.button_writing_gen);

		// Each settings button creates its dialog on first click and reuses it afterwards; only ok
		// relabels the button with the value now stored in AiSetup, and cancel leaves the label as
		// it was.
		button_writing_str.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alertAiWritingStr == null){
							alertAiWritingStr = new AlertAiWritingStr(readerActivity);
						}
						alertAiWritingStr.show(new DoneCallback(){
							@Override
							public void ok(String str) {
								button_writing_str.setText(AiSetup.with().getWritingStrName(0));
							}
							@Override
							public void cancel() { }
						});
					}
				}
		);

		button_writing_ele.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alertAiWritingEle == null){
							alertAiWritingEle = new AlertAiWritingEle(readerActivity);
						}
						alertAiWritingEle.show(new DoneCallback(){
							@Override
							public void ok(String str) {
								button_writing_ele.setText(AiSetup.with().getWritingElementName(0));
							}
							@Override
							public void cancel() { }
						});
					}
				}
		);

		button_writing_scene.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alertAiWritingScene == null){
							alertAiWritingScene = new AlertAiWritingScene(readerActivity);
						}
						alertAiWritingScene.show(new DoneCallback(){
							@Override
							public void ok(String str) {
								button_writing_scene.setText(AiSetup.with().getWritingSceneName(0));
							}
							@Override
							public void cancel() { }
						});
					}
				}
		);

		// By the time onClick runs, the box has already toggled, so isChecked gives the new state;
		// checking marks every current row and unchecking clears all row selections before the
		// rows are redrawn.
		checkBox_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkBox_select_all.isChecked()) {
					checkBox_select_all.setChecked(true);
					mSimpleAdapter.setSelectAll();
				} else {
					checkBox_select_all.setChecked(false);
					mSimpleAdapter.setUnSelectAll();
				}
				mSimpleAdapter.notifyDataSetChanged();
			}
		});

		button_ai_level.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alertAiLevel == null){
							alertAiLevel = new AlertAiLevel(readerActivity);
						}
						alertAiLevel.show(new DoneCallback(){
							@Override
							public void ok(String str) {
								button_ai_level.setText(AiSetup.with().getAiLevelName(0));
							}
							@Override
							public void cancel() { }
						});
					}
				}
		);


		button_writing_type.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alertAiWritingType == null){
							alertAiWritingType = new AlertAiWritingType(readerActivity);
						}
						alertAiWritingType.show(new DoneCallback(){
							@Override
							public void ok(String str) {
								button_writing_type.setText(AiSetup.with().getWritingTypeName(0));
							}
							@Override
							public void cancel() { }
						});
					}
				}
		);

		button_writing_help.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						readerActivity.alertDialog("此功能会在“首页词表”的单词范围内生成“中翻英句子”。当我们通过“首页词表记单词”和“阅读记单词”后，再用“首页词表”的这些单词来写英语句子，做英语输出向的练习，做到单词现背现用。<br/><br/>通过这样的练习，既背了单词，学会了读，也学会了写，真正掌握英语。<br/><br/>AI 功能接入 DeepSeek。");
					}
				}
		);
		button_writing_complain.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(alertAiComplain == null){
							alertAiComplain = new AlertAiComplain(readerActivity);
						}
						// The complaint dialog is shown with a null callback, so nothing here
						// reacts when it closes.
						alertAiComplain.show(null);
					}
				}
		);

		button_writing_gen.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isLoading == true){
							return;
						}
						writing_gen();
					}
				}
		);

		// Seeds every settings label from AiSetup so the buttons match the stored choices before
		// any dialog is opened.
		button_ai_level.setText(AiSetup.with().getAiLevelName(0));
		button_writing_type.setText(AiSetup.with().getWritingTypeName(0));
		button_writing_str.setText(AiSetup.with().getWritingStrName(0));
		button_writing_ele.setText(AiSetup.with().getWritingElementName(0));
		button_writing_scene.setText(AiSetup.with().getWritingSceneName(0));
	}

	public void initData() {
		if (!isInit) {
			initView();
			isInit = true;
		}
		// Runs on every call, including the first, so re-entering the panel always reloads from
		// offset 0.
		loadData(0);
	}

	SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			loadData(0);

		}
	};

	LoadMoreListView.OnLoadMore onLoadMore = new LoadMoreListView.OnLoadMore() {
		@Override
		public void loadMore() {
			// The adapter count serves as the offset, so the next page starts right after the rows
			// already shown.
			loadData(mSimpleAdapter.getCount());
		}
	};

	public void loadData(int offset) {
		// Offset 0 is a full reload: it drops rows and selections, which keeps position-based
		// selections valid, and stops the refresh spinner. Any other offset only appends, so the
		// positions of existing rows stay the same.
		if (offset == 0) {
			list.clear();
			mSimpleAdapter.setUnSelectAll();
			checkBox_select_all.setChecked(false);
			List<HashMap<String, Object>> datalist = ReaderActivity.getDB().getWritingList(offset,true);
			list.addAll(datalist);

			if (swip.isShown()) {
				swip.setRefreshing(false);
			}
		} else {
			List<HashMap<String, Object>> datalist = ReaderActivity.getDB().getWritingList(offset,true);
			list.addAll(datalist);
		}
		// The highlighted row is found again after each load by matching the open detail's id,
		// because positions can shift after a reload; if that detail is empty or its id is not
		// loaded yet, no row is highlighted.
		mSimpleAdapter.setClickedItem(-1);
		HashMap<String, Object> curData = contentAIView.writingDetailCurData();
		if(!curData.isEmpty()){
			for(int i=0; i<list.size(); i++){
				HashMap<String, Object> data = list.get(i);
				if(curData.get("id").equals(data.get("id"))){
					mSimpleAdapter.setClickedItem(i);
					break;
				}
			}
		}
		mSimpleAdapter.notifyDataSetChanged();
		// Tells the list that the load finished so it can ask for the next page again.
		listView.onLoadComplete();
	}

	private void writing_gen() {
		List<HashMap<String, Object>> shelf_words_list = readerActivity.getIndexShelfWordsList();

		List<HashMap<String, Object>> rs = new ArrayList<HashMap<String, Object>>(); // 存储选中的单词
		int count = 0;
		// Skips words whose state is "3" and stops once 50 usable words are collected, so at most
		// 50 words are sent.
		for(int i=0; i<shelf_words_list.size(); i++){
			HashMap<String, Object> item = shelf_words_list.get(i);
			if("3".equals(String.valueOf(item.get("state")))){
				continue;
			}
			rs.add(shelf_words_list.get(i));
			count++;
			if(count >= 50){
				break;
			}
		}

		// Fewer than 5 usable words stops here with a dialog, before any request is sent.
		if(rs.size() < 5){
			readerActivity.alertDialog("“首页词表”中至少有 5 个词条才能进行此操作。");
			return;
		}


		// Shuffling changes the word order on every request.
		Collections.shuffle(rs);

		// Builds a comma-separated list. For the words a and b this gives "a, b, ", trim makes it
		// "a, b," and the substring drops the final comma to leave "a, b". The size check above
		// makes sure the string is never empty here.
		String vocabulary = "";
		for (HashMap<String, Object> item : rs) {
			vocabulary += item.get("show") + ", ";
		}

		vocabulary = vocabulary.trim();
		vocabulary = vocabulary.substring(0, vocabulary.length()-1);

		RequestParams params = new RequestParams();

		params.addBodyParameter("ai_level",AiSetup.with().getAiLevelName(0));
		params.addBodyParameter("writing_type", AiSetup.with().getWritingTypeName(0));
		params.addBodyParameter("writing_str", AiSetup.with().getWritingStrName(0));
		params.addBodyParameter("writing_ele", AiSetup.with().getWritingElementName(0));
		params.addBodyParameter("writing_scene", AiSetup.with().getWritingSceneName(0));
		params.addBodyParameter("vocabulary", vocabulary);
		params.addBodyParameter("uid",ReaderActivity.mUser.uid);
		params.addBodyParameter("hash",ReaderActivity.mUser.hash);
		params.addBodyParameter("code","YOUR_APP_CODE");

		HttpUtils httpUtils = new HttpUtils();
		// Connecting may take up to 30 seconds, and reading the reply up to 300 seconds, which
		// allows for slow generation.
		httpUtils.configTimeout(30*1000);
		httpUtils.configSoTimeout(300*1000);

		httpUtils.send(HttpRequest.HttpMethod.POST, "https://www.app-server.example/ai/writing", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The countdown starts when the request begins and is cancelled on both
						// success and failure.
						isLoading = true;
						startCountdown();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(countDownTimer != null){
							countDownTimer.cancel();
						}
						String result = responseInfo.result;

						try {
							JSONObject jsonObj = new JSONObject(result);
							String r = jsonObj.getString("r");
							if(r.equals("success")) {

								// The "response" field is itself a JSON string and has to be
								// parsed again; an "error" key in it counts as a failure and
								// returns early after clearing isLoading.
								JSONObject jsonObj4Response = new JSONObject(jsonObj.getString("response"));

								if(jsonObj4Response.has("error")) {
									tv_info.setText("生成失败，请稍候再试。");
									isLoading = false;
									return;
								}

								JSONArray jsonArr4Cho = jsonObj4Response.getJSONArray("choices");
								JSONObject joo4Cho0 = jsonArr4Cho.getJSONObject(0);
								// Newlines are removed first because "." in the regex below does
								// not match line breaks; this lets one fenced block span the whole
								// reply.
								String content = joo4Cho0.getJSONObject("message").getString("content").replace("\n", "");

								// The non-greedy group takes the text of the first json code
								// fence. If no fence is found, the whole content is used after
								// cutting everything from the step-explanation tag to the end.
								Pattern pattern = Pattern.compile("```json(.*?)```");
								Matcher matcher = pattern.matcher(content);

								String dataStr = "";
								if (matcher.find()) {
									dataStr = matcher.group(1);
								}
								else{
									content = content.replaceAll("<步骤说明>.*$","");
									dataStr = content;
								}

								Gson gson = new Gson();
								// A non-array or malformed payload throws JsonSyntaxException,
								// which the catch below turns into the failure message.
								JsonArray data = gson.fromJson(dataStr, JsonArray.class);
								ReaderActivity.getDB().saveAiWriting(data, new DoneCallback(){
									@Override
									public void ok(String str) {
										// The save callback is sent as message 10 through the
										// main-looper handler, so loadData(0) runs on the main
										// thread no matter which thread the callback uses.
										Message message = myHandler.obtainMessage(10, str);
										myHandler.sendMessage(message);
									}
									@Override
									public void cancel() { }
								});
								tv_info.setText("生成成功，由 AI 生成，请仔细甄别。");
							}
							else if(r.equals("access error")){
								DataItem dataItem = new DataItem();
								dataItem.type = 30;
								dataItem.x_id = 2;
								dataItem.page_id = 0;
								contentAIView.toBuy(dataItem.getMap());
								tv_info.setText("生成失败，请稍候再试。");
							}
							else{
								tv_info.setText("生成失败，请稍候再试。");
							}
						} catch (JSONException | JsonSyntaxException e) {
							e.printStackTrace();
							tv_info.setText("生成失败，请稍候再试。");
						}
						isLoading = false;
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						tv_info.setText("生成失败，请稍候再试。");
						if(countDownTimer != null){
							countDownTimer.cancel();
						}
						isLoading = false;
					}

				});
	}

	/**
	 * Handles only message 10, which reloads the list from the start after a save.
	 */
	Handler myHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10:
					loadData(0);
					break;
			}
		}
	};

	private CountDownTimer countDownTimer;
	/**
	 * Countdown length in milliseconds (240000 is four minutes); it is not reduced between runs,
	 * so each request starts from the full time.
	 */
	private long timeRemaining = 240000;

	private void startCountdown() {
		countDownTimer = new CountDownTimer(timeRemaining, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Turns the remaining milliseconds into mm:ss; for example, 185000 ms gives 3
				// minutes and 5 seconds, shown as "03:05" once per second.
				long minutes = (millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60);
				long seconds = (millisUntilFinished % (1000 * 60)) / 1000;
				String timeString = String.format(java.util.Locale.getDefault(), "%02d:%02d", minutes, seconds);
				tv_info.setText("此操作比较耗时，请稍候，" + timeString);
			}

			@Override
			public void onFinish() {
			}
		};
		countDownTimer.start();
	}

	/**
	 * Adds a checkbox and a clickable title to each row and keeps selection as a list of row
	 * positions, plus one clicked position used for highlighting.
	 */
	public class ContentListSimpleAdapter extends SimpleAdapter {
		private LayoutInflater mInflater;
		private int mResource;
		private List<Integer> mSelectedItemPosition = new ArrayList<Integer>();
		private int clickedItem = -1;

		public ContentListSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mResource = resource;
		}

		@Override
		public void setViewText(TextView v, String text) {
			// Each kind of line break (\r\n, \n\r, \n or \r) becomes <br /> before HTML parsing,
			// so the field's line breaks still show as breaks.
			v.setText(Html.fromHtml(text.replace("\r\n", "<br />").replace("\n\r", "<br />").replace("\n", "<br />").replace("\r", "<br />")));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);

			LinearLayout itemLayout = (LinearLayout) convertView;
			if (itemLayout == null) {
				itemLayout = (LinearLayout) mInflater.inflate(mResource, null);
			}
			final TextView viewTitle = (TextView) itemLayout.findViewById(R.id.tv_title);
			// Clicking a title opens its detail in contentAIView and marks this position as the
			// clicked row, so it turns blue once the rows are redrawn.
			viewTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					contentAIView.openWritingDetail(item);
					clickedItem = position;
					mSimpleAdapter.notifyDataSetChanged();
				}
			});

			// State "1" (set by deleteItem) draws the title struck through. Rows are recycled, so
			// the flag must be cleared explicitly in the other case.
			if("1".equals(String.valueOf(item.get("state")))){
				viewTitle.setPaintFlags(viewTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else{
				viewTitle.setPaintFlags(viewTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			}

			// A used_by_word value that is not numeric ends in a RuntimeException rather than
			// being shown.
			int used_by_wording = 0;
			try {
				used_by_wording = Integer.parseInt(String.valueOf(item.get("used_by_word")));
			} catch (NumberFormatException e) {
				throw new RuntimeException(e);
			}
			// The clicked row's blue overrides the gray used for rows with used_by_word above
			// zero; all other titles are black.
			if(position == clickedItem){
				viewTitle.setTextColor(Color.BLUE);
			}
			else if(used_by_wording > 0){
				viewTitle.setTextColor(Color.GRAY);
			}
			else{
				viewTitle.setTextColor(Color.BLACK);
			}

			final CheckBox viewCheckBox = (CheckBox) itemLayout.findViewById(R.id.checkBox);
			// The checkbox is set from the stored positions every time, because a recycled row may
			// still carry another row's checked state.
			if (mSelectedItemPosition.contains(position)){
				viewCheckBox.setChecked(true);
			}else {
				viewCheckBox.setChecked(false);
			}
			viewCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (viewCheckBox.isChecked()) {
						viewCheckBox.setChecked(true);
						mSelectedItemPosition.add(position);
						checkBox_select_all.setChecked(true);// 当item选中时全选按钮被使能
					} else {
						viewCheckBox.setChecked(false);
						// Boxing to Integer makes remove delete the matching value rather than the
						// element at that index. Unchecking the last row also clears the
						// select-all box.
						Integer postion = Integer.valueOf(position);
						mSelectedItemPosition.remove(postion);
						if (mSelectedItemPosition.size()<=0) {
							checkBox_select_all.setChecked(false);// 当全部item都取消选中时全选按钮被禁能
						}
					}
				}
			});
			// The base adapter then binds title and subject into the prepared layout through
			// setViewText.
			return super.getView(position, itemLayout, parent);
		}

		// 获取所有被选中项的position
		public List<Integer> getSelectItem() {
			return mSelectedItemPosition;
		}

		// 添加被选中项的position
		public void setSelectItem(Integer theitem) {
			mSelectedItemPosition.add(theitem);
		}

		public void setUnSelectItem(Integer theitem) {
			mSelectedItemPosition.remove(theitem);
		}

		/**
		 * Adds every index from 0 to the row count minus one, without clearing what is already in
		 * the list.
		 */
		public void setSelectAll() {
			for (int i = 0; i < list.size(); i++) {
				mSelectedItemPosition.add(i);
			}
		}

		public void setUnSelectAll() {
			mSelectedItemPosition.clear();
		}
		public void setClickedItem(int index) {
			clickedItem = index;
		}
	}

	public int selectedWritingCount() {
		return mSimpleAdapter.getSelectItem().size();
	}

	/**
	 * Maps each stored position back to its row, in the order the rows were checked.
	 */
	public List<HashMap<String, Object>> selectedWriting() {
		List<HashMap<String, Object>> rs = new ArrayList<HashMap<String, Object>>();
		if (mSimpleAdapter.getSelectItem().size() != 0) {
			for (int m = 0; m < mSimpleAdapter.getSelectItem().size(); m++) {
				rs.add(list.get(mSimpleAdapter.getSelectItem().get(m)));
			}
		}
		return rs;
	}

	/**
	 * Returns the first five rows in list order, or fewer if fewer are loaded.
	 */
	public List<HashMap<String, Object>> last5Writing() {
		List<HashMap<String, Object>> rs = new ArrayList<HashMap<String, Object>>();
		for (int m = 0; m < list.size() && m < 5; m++) {
			rs.add(list.get(m));
		}
		return rs;
	}

	/**
	 * Marks the matching row as struck through by setting state 1 in memory; only the first row
	 * with that id changes.
	 */
	public void deleteItem(HashMap<String, Object> item) {
		for (HashMap<String, Object> data : list) {
			if(data.get("id").equals(item.get("id"))){
				data.put("state",1);
				mSimpleAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Restores the normal title by setting state back to 0 on the first row with the matching id.
	 */
	public void resumeItem(HashMap<String, Object> item) {
		for (HashMap<String, Object> data : list) {
			if(data.get("id").equals(item.get("id"))){
				data.put("state",0);
				mSimpleAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * For each given item, increments used_by_word on the matching row and writes the same count
	 * and subject back into the item. For example, a count of 2 becomes 3 and "Cite:2" in the
	 * subject becomes "Cite:3".
	 */
	public void updateUsed(List<HashMap<String, Object>> data_list) {
		for (HashMap<String, Object> item : data_list) {
			for (HashMap<String, Object> data : list) {
				if(data.get("id").equals(item.get("id"))){
					try {
						int used_count = 1 + Integer.parseInt(String.valueOf(data.get("used_by_word")));
						data.put("used_by_word",used_count);
						item.put("used_by_word",used_count);
						String subject = String.valueOf(data.get("subject")).replaceAll("Cite:[0-9]+","Cite:"+used_count);
						data.put("subject",subject);
						item.put("subject",subject);
					} catch (NumberFormatException e) {
						throw new RuntimeException(e);
					}
					break;
				}
			}
		}
		mSimpleAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the new title and en_answer from the given item onto the first row with the same id,
	 * then redraws the list.
	 */
	public void updateTitle(HashMap<String, Object> item) {
		for (HashMap<String, Object> data : list) {
			if(data.get("id").equals(item.get("id"))){
				data.put("title",item.get("title"));
				data.put("en_answer",item.get("en_answer"));
				mSimpleAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

}
