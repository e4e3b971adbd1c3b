/*
 * Runs a sentence-listening session: it fetches a batch of sentences for the user's level, orders
 * them, works out how often each plays and how long the session should take, and passes the data
 * to a bound SentenceReaderService through the activity's onActivityFunctionListener. Pressing
 * play either fetches sentences (loadSentenceAndBindServiceAndPlay, then optionally
 * SaveSentenceTask) or, once data is held, waits three seconds and runs GenPlayDataTask off the UI
 * thread. When that task finishes it binds the service, and the connection callback sends the
 * sorted list (code 2), the data map (code 3) and a start request (code 1). Progress, options and
 * timing strings live in the static playSentenceSetup, so they are shared by every panel instance.
 * The public display methods (startNewItem, showCurPlay, playWord, playExample, playCompleted)
 * update the views for the item at playSentenceSetup.cur_pos.
 */
package com.galvifen.pannel;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.galvifen.content.ContentOralView;
import com.galvifen.en.R;
import com.galvifen.reader.DownloadFenjiCiku;
import com.galvifen.reader.NextOp;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.VocabularySetup;
import com.galvifen.service.SentenceReaderService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PannelPlaySentenceView  extends PannelBase {
	/* 用于记录数据对象需要用到的变量 */
	ArrayList<Integer> sentenceList = new ArrayList<Integer>();
	// 每项：en,zh,words,len,extra,play_count,ex_word,ex_en,ex_zh,play_words
	HashMap<Integer, HashMap<String,Object>> sentenceData = new HashMap<Integer, HashMap<String,Object>>();
	/**
	 * Maps each unprefixed word to its index in wordsList. startNewItem rebuilds it for every
	 * item, and playWord and the word-click handler use it to find the grid row.
	 */
	HashMap<String,Integer> wordsItemInListViewMap = new HashMap<String,Integer>();
	/**
	 * Product id from the fetch response, passed to the pay dialog by the buy button.
	 */
	private int pid = 0;
	/**
	 * Highlight colours loaded from config in the constructor; a stored 0 means unset and is
	 * replaced by defaults there.
	 */
	private int highlight_background_color = 0;
	private int highlight_text_color = 0;
	/**
	 * These timing figures are copied from GenPlayDataTask's locals so the option radio listeners
	 * can recompute the estimate without regenerating data. Times are in milliseconds and lengths
	 * in characters.
	 */
	double m_extra_main_sentence_time = 0;
	double m_example_time = 0;
	double m_words0_main_sentence_time = 0;
	double m_en_0_length = 0;
	double m_en_1_length = 0;
	double m_words_length = 0;
	/**
	 * Milliseconds charged per character: each estimate multiplies a character count by this and
	 * divides by 1000 to get seconds.
	 */
	double m_play_speed = 95;
	/**
	 * The same list object is given to WordsAdapter, so clearing or adding here changes the grid
	 * directly; each change must be followed by notifyDataSetChanged.
	 */
	private List<HashMap<String,Object>> wordsList = new ArrayList<HashMap<String,Object>>();
	/* 播放接口变量 */
	private boolean isServiceConnected = false;
	/* 控件 */
	private View view0;private View view2;
	private RecyclerView recyclerview_sentence_words;
	private View view_ad;private TextView tv_count_down; private TextView tv_price; private Button bt_buy; private TextView tv_ad;
	private View view_main_sentence;
	private TextView tv_en; private TextView tv_zh; private TextView tv_extra;
	private Button bt_remenbered; private Button bt_deep_exercise;
	private View view_sample_sentence;
	private TextView tv_sample_word; private TextView tv_sample_en; private TextView tv_sample_zh;
	private Button bt_resume_remenbered; private Button bt_set_highlight_color;
	private TextView tv_progress; private TextView tv_time;
	private ImageButton bt_close; private ImageButton bt_play;
	private ImageButton bt_setup; 
	private View view_setting; 
	private View view_setting_play_which;
	private RadioGroup rg_play_which;
	private RadioGroup rg_sentence_count;
	private RadioGroup rg_play_example;
	private RadioGroup rg_play_words;
	private Button bt_b_1; private TextView tv_loop_count_per_sentence; private Button bt_b_2;
	/* 控件end */
	private ContentOralView contentOralView;
	/**
	 * Only the play button reads this to choose between play() and stop(); the load, task and
	 * service paths keep it in step with the button icon.
	 */
	private int playState = 0;// 0:停止，1：播放
	private WordsAdapter wordsAdapter;
	/**
	 * Kept so that a repeated play() can cancel a pending three-second wait before starting a new
	 * one.
	 */
	private CountDownTimer genPlayDataTimer;

	/**
	 * Inflates the panel, looks up every view, restores highlight colours and the sentence-count
	 * option, and wires all listeners. Each radio group is checked to its stored value before its
	 * listener is attached, so the initial check neither fires the listener nor writes to config.
	 */
	public PannelPlaySentenceView(final ReaderActivity readerActivity,ContentOralView contentOralView) {
		super(readerActivity);
		this.contentOralView = contentOralView;
		this.inflate(readerActivity,R.layout.pannel_54_play_sentence,this);

		/* 设置对象 */
		if(playSentenceSetup==null){
			playSentenceSetup = new PlaySentenceSetup();
		}
		

		view0 = this.findViewById(R.id.view0);
		view2 = this.findViewById(R.id.view2);
		recyclerview_sentence_words = (RecyclerView) this.findViewById(R.id.recyclerview_sentence_words);

		view_ad = this.findViewById(R.id.view_ad);
		tv_count_down = (TextView) this.findViewById(R.id.tv_count_down);
		tv_price = (TextView) this.findViewById(R.id.tv_price); 
		bt_buy = (Button) this.findViewById(R.id.bt_buy);
		tv_ad = (TextView) this.findViewById(R.id.tv_ad);

		view_main_sentence = this.findViewById(R.id.view_main_sentence);
		tv_en = (TextView) this.findViewById(R.id.tv_en); tv_zh = (TextView) this.findViewById(R.id.tv_zh); 
		tv_extra = (TextView) this.findViewById(R.id.tv_extra); 
		bt_remenbered = (Button) this.findViewById(R.id.bt_remenbered); bt_deep_exercise = (Button) this.findViewById(R.id.bt_deep_exercise);

		view_sample_sentence = this.findViewById(R.id.view_sample_sentence);
		tv_sample_word = (TextView) this.findViewById(R.id.tv_sample_word); 
		tv_sample_en = (TextView) this.findViewById(R.id.tv_sample_en); tv_sample_zh = (TextView) this.findViewById(R.id.tv_sample_zh);

		bt_resume_remenbered = (Button) this.findViewById(R.id.bt_resume_remenbered);
		bt_set_highlight_color = (Button) this.findViewById(R.id.bt_set_highlight_color);
		tv_progress = (TextView) this.findViewById(R.id.tv_progress_play); tv_time = (TextView) this.findViewById(R.id.tv_time);
		bt_close = (ImageButton) this.findViewById(R.id.bt_close); 
		bt_play = (ImageButton) this.findViewById(R.id.bt_play);
		bt_setup = (ImageButton) this.findViewById(R.id.bt_setup); 
		view_setting = this.findViewById(R.id.view_setting);
		// 设置选项
		view_setting_play_which = this.findViewById(R.id.view_setting_play_which);
		rg_play_which = (RadioGroup) this.findViewById(R.id.play_which);
		rg_sentence_count = (RadioGroup) this.findViewById(R.id.sentence_count);
		rg_play_example = (RadioGroup) this.findViewById(R.id.play_example);
		rg_play_words = (RadioGroup) this.findViewById(R.id.play_words);
		bt_b_1 = (Button) this.findViewById(R.id.bt_b_1);
		tv_loop_count_per_sentence = (TextView) this.findViewById(R.id.loop_count_per_sentence);
		bt_b_2 = (Button) this.findViewById(R.id.bt_b_2);

		// 设置同词适配器
		wordsAdapter = new WordsAdapter(readerActivity,wordsList);
		recyclerview_sentence_words.setAdapter(wordsAdapter);
		recyclerview_sentence_words.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

		// A config value of 0 means the colour was never saved; the defaults are a light blue
		// background (3,169,244) and opaque white text.
		highlight_background_color = (int) ReaderActivity.getDB().getConfigValueByKey("highlight_background_color");
		highlight_text_color = (int) ReaderActivity.getDB().getConfigValueByKey("highlight_text_color");
		if(highlight_background_color==0){
			highlight_background_color = Color.rgb(3,169,244);
		}
		if(highlight_text_color==0){
			highlight_text_color = 0xFFFFFFFF;
		}

		// Clears the pending operation, records pid with fee 0, and registers a callback that sets
		// ac to the value startNewItem and GenPlayDataTask test and hides the ad panel. A uid that
		// is empty, "0" or the text "null" is treated as not logged in and opens the login dialog
		// instead of payment.
		bt_buy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ReaderActivity.nextOp.clear();
				HashMap<String, Object> payInfo = new HashMap<String, Object>();
				payInfo.put("pid", pid);
				payInfo.put("fee", 0);
				ReaderActivity.nextOp.setPayInfo(payInfo);
				ReaderActivity.nextOp.setPayCallback(new NextOp.PayCallback() {
					public void done() {
						playSentenceSetup.ac = "7gf4b";
						view_ad.setVisibility(View.GONE);
					}
				});
				if (TextUtils.isEmpty(ReaderActivity.mUser.uid) || "0".equals(ReaderActivity.mUser.uid) || "null".equals(ReaderActivity.mUser.uid)) {
					readerActivity.loginDialog();
				} else {
					readerActivity.payDialog(pid, 0);
				}
			}
		});
		// Toggles the current sentence's remembered state, using a "<deleted>" prefix on tv_en as
		// the marker. Resuming strips every "<...>" segment, so "<deleted>Hello" becomes "Hello".
		// Either way play_count goes back to 1. Exceptions, such as a missing data entry, are only
		// logged.
		bt_remenbered.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if(playSentenceSetup.cur_pos>=sentenceList.size()){
						return;
					}
					int eid = sentenceList.get(playSentenceSetup.cur_pos);
					String en = tv_en.getText().toString();
					if(en.startsWith("<deleted>")) {
						ReaderActivity.getDB().resumeOralRemenberedSentences(eid);
						// 移除<deleted>
						en = en.replaceAll("<[^<]*>","");
						tv_en.setText(en);
					} else {
						ReaderActivity.getDB().setOralRemenberedSentences(eid);
						// 添加<deleted>
						en = "<deleted>"+en;
						tv_en.setText(en);
					}
					HashMap<String,Object> eData = sentenceData.get(eid);
					eData.put("play_count",1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Stops playback before leaving, so the service is not still playing while the oral page
		// for the same eid is shown.
		bt_deep_exercise.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					stop();
					if(playSentenceSetup.cur_pos>=sentenceList.size()){
						return;
					}
					int eid = sentenceList.get(playSentenceSetup.cur_pos);
					if(contentOralView!=null){
						contentOralView.setVisibility(View.VISIBLE);
						contentOralView.toOralPageByEid(eid);
					}
					setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Resets remembered flags in the database only; the message says they take effect from the
		// next start, since the current sentenceList is not reloaded.
		bt_resume_remenbered.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					ReaderActivity.getDB().resumeOralRemenberedSentences();
					tv_progress.setText("已恢复，下次重新开始时生效。");
					view_setting.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Code -1 goes to the listener, then the service is unbound and every view is reset to the
		// "preparing data" state. init() clears progress but keeps options and server values such
		// as ac and play_level, so the next play() with the same level reuses the loaded sentences
		// and takes the GenPlayDataTask path.
		bt_close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if(readerActivity.onActivityFunctionListener!=null){
						readerActivity.onActivityFunctionListener.onActivityFunction("",-1);
					}
					unBindService();
					tv_en.setText("");
					tv_zh.setText("");
					tv_extra.setText("");
					tv_ad.setText("");
					tv_progress.setText("正在准备数据...");
					tv_time.setText("");
					tv_en.setBackgroundColor(0xFFFFFFFF);
					tv_sample_en.setBackgroundColor(0xFFFFFFFF);

					bt_remenbered.setVisibility(View.GONE);
					bt_deep_exercise.setVisibility(View.GONE);
					view_sample_sentence.setVisibility(View.GONE);
					view_main_sentence.setVisibility(View.GONE);
					view_ad.setVisibility(View.GONE);
					view_setting.setVisibility(View.GONE);
					
					wordsList.clear();
					wordsAdapter.setSelectItem(-1);
					wordsAdapter.notifyDataSetChanged();

					playSentenceSetup.init();
					tv_loop_count_per_sentence.setText(String.valueOf(playSentenceSetup.loop_count_per_sentence));

					contentOralView.setVisibility(View.VISIBLE);
					setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// playState, not the icon, decides the action; it is set to 1 in play() and startNewItem
		// and to 0 in stop, unBindService and the failure paths.
		bt_play.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (playState==0){
					play();
				}else{
					stop();
				}
			}
		});
		// Toggles the settings panel; several handlers below also hide it after acting.
		bt_setup.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(view_setting.getVisibility()==View.GONE){
					view_setting.setVisibility(View.VISIBLE);
				}else{
					view_setting.setVisibility(View.GONE);
				}
			}
		});
		// 0 selects the learner's own voice option and any other value the teacher option; the row
		// is visible only when the fetch reports a teacher voice.
		if(playSentenceSetup.play_which==0){
			rg_play_which.check(R.id.radioButton_play_me);
		}else{
			rg_play_which.check(R.id.radioButton_play_teacher);
		}
		rg_play_which.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group,int checkedId) {
				if(checkedId==R.id.radioButton_play_me){
					playSentenceSetup.play_which = 0;
				}else{
					playSentenceSetup.play_which = 1;
				}
			}
		});
		// Only two values exist: 0, or 3 as a multiplier on the total word-list length in the
		// estimate.
		if(playSentenceSetup.word_play_wait_count==0){
			rg_play_words.check(R.id.radioButton_play_words_0);
		}else{
			rg_play_words.check(R.id.radioButton_play_words_1);
		}
		// Recomputes the estimate as main + (en0 + en1 + wait × words) × speed ms, where main =
		// extra + example × play_example + words0. Example: extra 60000, example 30000,
		// play_example 1, en0 500, en1 300, wait 3, words 200, speed 95 gives 90000 + 1400 × 95 =
		// 223000 ms, shown as 3分43秒. Elapsed time is measured from start_time.
		rg_play_words.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group,int checkedId) {
				if(checkedId==R.id.radioButton_play_words_0){
					playSentenceSetup.word_play_wait_count = 0;
				}else{
					playSentenceSetup.word_play_wait_count = 3;
				}
				double main_sentence_time = m_extra_main_sentence_time + m_example_time*playSentenceSetup.play_example; 
				main_sentence_time += m_words0_main_sentence_time;
				double play_time = (main_sentence_time + (m_en_0_length+m_en_1_length + playSentenceSetup.word_play_wait_count*m_words_length) * m_play_speed);
				play_time = (double) (play_time/1000.0);
				playSentenceSetup.expected_time = "预计用时 "+((int)(play_time/60)) + "分" + ((int)(play_time%60))+"秒";
				long secs = (System.currentTimeMillis() - playSentenceSetup.start_time)/1000;
				long mins = secs / 60;
				secs = secs % 60;
				tv_time.setText(Html.fromHtml(playSentenceSetup.expected_time+"<br/>"+playSentenceSetup.max_show_count+"<br/>计时 "+mins+"分 "+secs+"秒"));				
			}
		});
		if(playSentenceSetup.play_example==0){
			rg_play_example.check(R.id.radioButton_play_example_0);
		}else{
			rg_play_example.check(R.id.radioButton_play_example_1);
		}
		// Same estimate as the words option, except that example time counts only when
		// play_example is 1.
		rg_play_example.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group,int checkedId) {
				if(checkedId==R.id.radioButton_play_example_0){
					playSentenceSetup.play_example = 0;
				}else{
					playSentenceSetup.play_example = 1;
				}
				double main_sentence_time = m_extra_main_sentence_time + m_example_time*playSentenceSetup.play_example; 
				main_sentence_time += m_words0_main_sentence_time;
				double play_time = (main_sentence_time + (m_en_0_length+m_en_1_length + playSentenceSetup.word_play_wait_count*m_words_length) * m_play_speed);
				play_time = (double) (play_time/1000.0);
				playSentenceSetup.expected_time = "预计用时 "+((int)(play_time/60)) + "分" + ((int)(play_time%60))+"秒";
				long secs = (System.currentTimeMillis() - playSentenceSetup.start_time)/1000;
				long mins = secs / 60;
				secs = secs % 60;
				tv_time.setText(Html.fromHtml(playSentenceSetup.expected_time+"<br/>"+playSentenceSetup.max_show_count+"<br/>计时 "+mins+"分 "+secs+"秒"));				
			}
		});
		// The stored value is the divisor GenPlayDataTask uses; 0 means never saved and falls back
		// to 2.
		playSentenceSetup.ctr_sentence_count = (long) ReaderActivity.getDB().getConfigValueByKey("ctr_sentence_count");
		if(playSentenceSetup.ctr_sentence_count==0){ // 默认为2
			playSentenceSetup.ctr_sentence_count = 2;
		}
		
		// Only 1, 2 and 3 have buttons. Any other stored value selects 2 and is corrected in
		// memory, though not in config until the user picks again.
		if(playSentenceSetup.ctr_sentence_count==1){
			rg_sentence_count.check(R.id.radioButton_play_sentence_count_1);
		}else if(playSentenceSetup.ctr_sentence_count==3){
			rg_sentence_count.check(R.id.radioButton_play_sentence_count_3);
		}else{
			rg_sentence_count.check(R.id.radioButton_play_sentence_count_2);
			playSentenceSetup.ctr_sentence_count = 2;
		}
		// Persists the choice at once. GenPlayDataTask re-reads it from config, so it applies to
		// the next data generation and not to a session already running.
		rg_sentence_count.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup group,int checkedId) {
				if(checkedId==R.id.radioButton_play_sentence_count_1){
					playSentenceSetup.ctr_sentence_count = 1;
					ReaderActivity.getDB().updateConfig("_key='ctr_sentence_count'","ctr_sentence_count",1L);
				}else if(checkedId==R.id.radioButton_play_sentence_count_3){
					playSentenceSetup.ctr_sentence_count = 3;
					ReaderActivity.getDB().updateConfig("_key='ctr_sentence_count'","ctr_sentence_count",3L);
				}else{
					playSentenceSetup.ctr_sentence_count = 2;
					ReaderActivity.getDB().updateConfig("_key='ctr_sentence_count'","ctr_sentence_count",2L);
				}
			}
		});
		tv_loop_count_per_sentence.setText(String.valueOf(playSentenceSetup.loop_count_per_sentence));
		// Never goes below 0. Code 4 tells the listener to lower the loop count of the current
		// sentence.
		bt_b_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(playSentenceSetup.loop_count_per_sentence>0){
					playSentenceSetup.loop_count_per_sentence--;
					tv_loop_count_per_sentence.setText(String.valueOf(playSentenceSetup.loop_count_per_sentence));
					if(readerActivity.onActivityFunctionListener!=null){
						readerActivity.onActivityFunctionListener.onActivityFunction("",4);// 减少当前句子的循环数
					}
				}
			}
		});
		// No upper bound. Code 5 tells the listener to raise the loop count.
		bt_b_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playSentenceSetup.loop_count_per_sentence++;
				tv_loop_count_per_sentence.setText(String.valueOf(playSentenceSetup.loop_count_per_sentence));
				if(readerActivity.onActivityFunctionListener!=null){
					readerActivity.onActivityFunctionListener.onActivityFunction("",5);// 增加当前句子的循环数
				}
			}
		});
		// Opens a small chooser with two buttons, each of which opens a colour picker and closes
		// the chooser. Confirming a colour applies both highlight colours to tv_en at once and
		// saves the changed one to config. Cancelling, or ignoring the live selection callback,
		// changes nothing.
		bt_set_highlight_color.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					AlertDialog alertDialog = new AlertDialog.Builder(readerActivity).create(); 
					alertDialog.show(); 
					Window window = alertDialog.getWindow();
					window.setContentView(R.layout.alert_sentence_highlightcolor);

					Button bt_set_background_color = (Button) window.findViewById(R.id.bt_set_background_color);
					bt_set_background_color.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							ColorPickerDialogBuilder
							.with(readerActivity)
							.setTitle("选择高亮背景颜色")
							.initialColor(highlight_background_color)
							.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
							.density(12)
							.setOnColorSelectedListener(new OnColorSelectedListener() {
								@Override public void onColorSelected(int selectedColor) {}
							})
							.setPositiveButton("确 定", new ColorPickerClickListener() {
								@Override public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
									highlight_background_color = selectedColor;
									tv_en.setTextColor(highlight_text_color);
									tv_en.setBackgroundColor(highlight_background_color);
									ReaderActivity.getDB().updateConfig("_key='highlight_background_color'","highlight_background_color",selectedColor);
								}
							})
							.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {}
							})
							.build()
							.show();
							// The chooser is dismissed after the picker is shown, so only the
							// picker stays on screen.
							alertDialog.hide();
							alertDialog.dismiss();
						}
					});
					Button bt_set_Text_color = (Button) window.findViewById(R.id.bt_set_Text_color);
					bt_set_Text_color.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							ColorPickerDialogBuilder
							.with(readerActivity)
							.setTitle("选择高亮文字颜色")
							.initialColor(highlight_text_color)
							.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
							.density(12)
							.setOnColorSelectedListener(new OnColorSelectedListener() {
								@Override public void onColorSelected(int selectedColor) {}
							})
							.setPositiveButton("确 定", new ColorPickerClickListener() {
								@Override public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
									highlight_text_color = selectedColor;
									tv_en.setTextColor(highlight_text_color);
									tv_en.setBackgroundColor(highlight_background_color);
									ReaderActivity.getDB().updateConfig("_key='highlight_text_color'","highlight_text_color",selectedColor);
								}
							})
							.setNegativeButton("取 消", new DialogInterface.OnClickListener() {
								@Override public void onClick(DialogInterface dialog, int which) {}
							})
							.build()
							.show();
							alertDialog.hide();
							alertDialog.dismiss();
						}
					});
				} catch (Exception e) {}
				// Runs even when building the dialog throws, so the settings panel always closes.
				view_setting.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Unbinds only when a bind is recorded, then clears the flag so a later unBindService does not
	 * unbind twice.
	 */
	public void onDestroy() {
		if(mConnection!=null){
			try {
				if(isServiceConnected){
					readerActivity.unbindService(mConnection);
					isServiceConnected = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/* 绑定服务 */
	public void bindService() {
		// isServiceConnected holds bindService's return value, which means a bind was requested,
		// not that onServiceConnected has run. start_time is set only when 0, so the elapsed clock
		// keeps running across rebinds until init() clears it.
		if(!isServiceConnected){
			Intent intent = new Intent(readerActivity, SentenceReaderService.class);
			isServiceConnected = readerActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		if(playSentenceSetup.start_time==0) {
			playSentenceSetup.start_time = System.currentTimeMillis();
		}
	}
	/**
	 * Chooses one of three paths. If data is loaded for the current User.level and a session is
	 * active (play_count > 0, bound, started), it only asks the listener to start the current
	 * item. If data is loaded but no session is active, it regenerates play data after a delay.
	 * Otherwise, including the first run when play_level is -1, it fetches sentences.
	 */
	public void play() {
		try {
			playState = 1;
			bt_play.setImageResource(android.R.drawable.ic_media_pause);
			view_ad.setVisibility(View.GONE);
			if(sentenceList.size()>0&&sentenceData.size()>0&&(playSentenceSetup.play_level==User.level)){
				if(playSentenceSetup.play_count>0 && isServiceConnected && playSentenceSetup.start_time!=0){
					if(readerActivity.onActivityFunctionListener!=null){
						readerActivity.onActivityFunctionListener.onActivityFunction("",1);// start_new_item
					}
				} else {
					synchronized("CountDownTimer"){
						// Close stays disabled until GenPlayDataTask finishes, fails or is
						// cancelled.
						bt_close.setEnabled(false);
						if(genPlayDataTimer!=null){
							genPlayDataTimer.cancel();
						}
						// Any earlier pending timer is cancelled, so repeated taps within three
						// seconds start only one GenPlayDataTask.
						genPlayDataTimer = new CountDownTimer(3000,500){
							@Override public void onFinish() {
								new GenPlayDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
							@Override public void onTick(long arg0) { }
						}.start();
					}
				}
			}else{
				synchronized("CountDownTimer"){
					// Close is re-enabled by the fetch's failure and empty branches or by the task
					// that follows a successful fetch.
					bt_close.setEnabled(false);
					loadSentenceAndBindServiceAndPlay();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Code 0 tells the listener to stop. The service stays bound, so play() can resume through the
	 * active-session path.
	 */
	public void stop() {
		try {
			playState = 0;
			bt_play.setImageResource(android.R.drawable.ic_media_play);
			if(readerActivity.onActivityFunctionListener!=null){
				readerActivity.onActivityFunctionListener.onActivityFunction("",0);// 停止播放
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Besides unbinding, it resets the play button to the stopped state, because callers such as
	 * close and playCompleted end the session.
	 */
	public void unBindService() {
		if(mConnection!=null){
			try {
				if(isServiceConnected){
					readerActivity.unbindService(mConnection);
					isServiceConnected = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		playState = 0;
		bt_play.setImageResource(android.R.drawable.ic_media_play);
	}
	/**
	 * The final elapsed time and estimate are rendered before init() clears start_time and the
	 * strings; reversing the order would show empty text.
	 */
	public void playCompleted() {
		unBindService();
		tv_loop_count_per_sentence.setText(String.valueOf(playSentenceSetup.loop_count_per_sentence));
		long secs = (System.currentTimeMillis() - playSentenceSetup.start_time)/1000;
		long mins = secs / 60;
		secs = secs % 60;
		tv_time.setText(Html.fromHtml(playSentenceSetup.expected_time+"<br/>"+playSentenceSetup.max_show_count+"<br/>计时 "+mins+"分 "+secs+"秒"));
		playSentenceSetup.init();
		readerActivity.alertDialog("^^完成一轮^^！！");
	}
	/**
	 * Shows the current main sentence in highlight colours and clears any word selection. The
	 * displayed play count is the stored play_count plus one, so a fresh sentence stored with 1
	 * shows "播放数 2".
	 */
	public void showCurPlay() {
		try {
			if(playSentenceSetup.cur_pos>=sentenceList.size()){
				return;
			}
			wordsAdapter.setSelectItem(-1);
			wordsAdapter.notifyDataSetChanged();

			view_ad.setVisibility(View.GONE);
			view_main_sentence.setVisibility(View.VISIBLE);
			view_sample_sentence.setVisibility(View.GONE);

			tv_en.setTextColor(highlight_text_color);
			tv_en.setBackgroundColor(highlight_background_color);

			int eid = sentenceList.get(playSentenceSetup.cur_pos);
			HashMap<String,Object> eData = sentenceData.get(eid);
			int play_count = ((int) eData.get("play_count"))+1;

			tv_progress.setText("第 "+(playSentenceSetup.cur_pos+1)+" 条 / 共 "+sentenceList.size()+" 条，播放数 "+play_count);

			tv_loop_count_per_sentence.setText(String.valueOf(playSentenceSetup.loop_count_per_sentence));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sizes a ListView to fit all rows: the sum of measured row heights, plus a divider between
	 * each pair, plus top and bottom padding. Example: 3 rows of 40 px, divider 2 and padding 4 +
	 * 4 give 120 + 4 + 8 = 132 px. A null or empty list is left as it is.
	 */
	private void setListViewAutoHeight(ListView listView) { 
		if(listView == null || listView.getCount()<=0){
			return;
		}
		int totalHeight = 0; 
		for (int i = 0; i < listView.getCount(); i++) { 
			View listItem = listView.getAdapter().getView(i, null, listView); 
			listItem.measure(0, 0); // 计算子项View 的宽高 
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
		} 
		ViewGroup.LayoutParams params = listView.getLayoutParams(); 
		params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1)) + listView.getPaddingTop() + listView.getPaddingBottom(); 
		listView.setLayoutParams(params); 
	} 
	/**
	 * Switches to the example view in highlight colours and, when the sentence has an ex_word
	 * entry, records a score of -1 for that word and eid.
	 */
	public void playExample() {
		if(playSentenceSetup.cur_pos>=sentenceList.size()){
			return;
		}
		view_ad.setVisibility(View.GONE);
		view_main_sentence.setVisibility(View.GONE);
		view_sample_sentence.setVisibility(View.VISIBLE);
		tv_sample_en.setTextColor(highlight_text_color);
		tv_sample_en.setBackgroundColor(highlight_background_color);
		
		int eid = sentenceList.get(playSentenceSetup.cur_pos);
		HashMap<String,Object> eData = sentenceData.get(eid);
		if(eData.containsKey("ex_word")){
			String ex_word = String.valueOf(eData.get("ex_word"));
			// 记录次数
			ReaderActivity.getDB().addOralWordScore(eid,ex_word,-1);
		}
		
		
	}
	/**
	 * Resets the sample word to black on white.
	 */
	public void playSameWord() {
		tv_sample_word.setTextColor(0xFF000000);
		tv_sample_word.setBackgroundColor(0xFFFFFFFF);
	}

	/**
	 * Widens the gap after each "<br/>" by turning it into "\n\r" and placing a 1 px wide image
	 * over the "\r". The image height is (lineHeight − linesize × density) / 1.2 + (textsize −
	 * linesize) × density; with lineHeight 60, density 2 and sizes 8 and 16 that is 23.3 − 16,
	 * giving 7 px. Text without "<br/>" is set unchanged.
	 */
	public static void setParagraphSpacing(Context context,TextView textView,String text,int textsize,int linesize) {
		try {
			if(!text.contains("<br/>")) {
				textView.setText(text);
				return;
			}
			text = text.replace("<br/>","\n\r");
			int index = text.indexOf("\n\r");
			List<Integer> indexs = new ArrayList<Integer>();
			indexs.add(index);
			// The first index is found before the loop and cannot be -1 here, because the text
			// contains at least one "<br/>". Each later match is searched for two characters past
			// the previous one.
			while(index!=-1) {
				index+=2;
				index=text.indexOf("\n\r",index);
				if(index!=-1) {
					indexs.add(index);
				}
			}
			float lineHeight = (float) textView.getLineHeight();
			SpannableString ss=new SpannableString(text);
			Drawable d = ContextCompat.getDrawable(context,R.drawable.paragraph_space);
			final float density = context.getResources().getDisplayMetrics().density;
			d.setBounds(0, 0, 1, (int)(((lineHeight-linesize*density)/1.2+(textsize-linesize)*density)));
			for (int i: indexs) {
				ImageSpan span = new ImageSpan(d);
				// The span covers only the "\r" (i+1 to i+2), so the newline still breaks the line
				// and the drawable adds height to the next line.
				ss.setSpan(span, i+1, i+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			textView.setText(ss);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the ad and locks play and deep exercise for a 60-second countdown, with the display
	 * updated each second. The ad text is formatted only while tv_ad is empty; the fetch and close
	 * both clear it, so a new ad is applied after a reload.
	 */
	public void showAd() {
		view_ad.setVisibility(View.VISIBLE);
		playState = 0;
		bt_play.setImageResource(android.R.drawable.ic_media_play);
		if(TextUtils.isEmpty(tv_ad.getText().toString())) {
			setParagraphSpacing(readerActivity,tv_ad,playSentenceSetup.ad,8,16);
		}
		bt_play.setEnabled(false);
		bt_deep_exercise.setEnabled(false);
		tv_count_down.setText(String.valueOf(60));
		new CountDownTimer(60000,1000){
			@Override public void onFinish() {
				bt_play.setEnabled(true);
				bt_deep_exercise.setEnabled(true);
				tv_count_down.setText("0");
			}
			@Override public void onTick(long millisUntilFinished) {
				tv_count_down.setText(String.valueOf(millisUntilFinished/1000));
			}
		}.start();
	}
	/**
	 * Records one use of the current sentence in the database; out-of-range positions are ignored.
	 */
	public void playOneSentenceCompleted() {
		if(playSentenceSetup.cur_pos>=sentenceList.size()){
			return;
		}
		int eid = sentenceList.get(playSentenceSetup.cur_pos);
		ReaderActivity.getDB().addUsedToSentence(eid);
	}
	/**
	 * Shows the main sentence and highlights the row for the word, scrolling to it. A word not
	 * among the current item's play_words leaves no row selected.
	 */
	public void playWord(String word) {
		view_ad.setVisibility(View.GONE);
		view_main_sentence.setVisibility(View.VISIBLE);
		view_sample_sentence.setVisibility(View.GONE);

		if(wordsItemInListViewMap.containsKey(word)){
			Integer position = wordsItemInListViewMap.get(word);
			wordsAdapter.setSelectItem(position);
			wordsAdapter.notifyDataSetChanged();
			recyclerview_sentence_words.smoothScrollToPosition(position);
		}
	}
	/**
	 * Prepares the display for the item at cur_pos. It resets tv_en to black on white, shows deep
	 * exercise, rebuilds the word grid from play_words, fills the sentence, translation, extra and
	 * example texts, and refreshes progress and time. It then sets start_new_item to 0 and sends
	 * code 1 to the listener. play_words exists only after GenPlayDataTask has run; without it the
	 * loop throws and the exception is only logged.
	 */
	public void startNewItem() {
		try {
			playState = 1;
			bt_play.setImageResource(android.R.drawable.ic_media_pause);
			if(playSentenceSetup.cur_pos>=sentenceList.size()){
				return;
			}
			view_ad.setVisibility(View.GONE);
			view_main_sentence.setVisibility(View.VISIBLE);
			view_sample_sentence.setVisibility(View.GONE);

			int eid = sentenceList.get(playSentenceSetup.cur_pos);
			HashMap<String,Object> eData = sentenceData.get(eid);
			List<String> play_words = (List<String>) eData.get("play_words");

			tv_en.setTextColor(0xFF000000);
			tv_en.setBackgroundColor(0xFFFFFFFF);

			bt_deep_exercise.setVisibility(View.VISIBLE);

			// The remembered button appears only when ac equals the value the pay callback stores.
			if("7gf4b".equals(playSentenceSetup.ac)){
				bt_remenbered.setVisibility(View.VISIBLE);
			}else{
				bt_remenbered.setVisibility(View.GONE);
			}
			tv_sample_en.setTextColor(0xFF000000);
			tv_sample_en.setBackgroundColor(0xFFFFFFFF);

			HashMap<String,HashMap<String,Object>> eData_words = new HashMap<String,HashMap<String,Object>>();
			wordsList.clear();
			wordsItemInListViewMap.clear();
			// Words the database lists as marked for this eid get a "*" prefix in the grid, but
			// are keyed without it in both maps.
			List<String> markedWords = ReaderActivity.getDB().getMarkedWordsByEid(eid);
			Integer position2 = wordsList.size();
			for (String word : play_words) {
				String word2 = word;
				if(markedWords.contains(word2)){
					word2 = "*" + word2;
				}
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("title",word2);
				item.put("ext","");
				item.put("content","");
				wordsList.add(item);
				// 记录同词词典，key：词，value：该词在wordsList中对应的项
				eData_words.put(word,item);
				// 记录同词位置，key：词，value：该词在wordsList中的position
				wordsItemInListViewMap.put(word,position2);
				position2++;
			}
			// Receives a map from word to its grid item before the grid is refreshed, so any
			// content it writes into those item maps appears in the rows.
			ReaderActivity.getDB().updateWordsContent(eid,eData_words);
			wordsAdapter.notifyDataSetChanged();

			tv_en.setText(String.valueOf(eData.get("en")));
			tv_zh.setText(String.valueOf(eData.get("zh")));
			tv_extra.setText("");tv_extra.setVisibility(View.GONE);
			// extra exists only for sentences whose words text held an extension section, so other
			// items keep tv_extra hidden.
			if(eData.containsKey("extra")){
				String extra = String.valueOf(eData.get("extra"));
				tv_extra.setText(Html.fromHtml(extra));tv_extra.setVisibility(View.VISIBLE);
			}
			if(eData.containsKey("ex_en")){
				tv_sample_word.setText(String.valueOf(eData.get("ex_word")));
				tv_sample_en.setText(Html.fromHtml(String.valueOf(eData.get("ex_en"))));
				tv_sample_zh.setText(Html.fromHtml(String.valueOf(eData.get("ex_zh"))));
			}
			tv_progress.setText("第 "+(playSentenceSetup.cur_pos+1)+" 条 / 共 "+sentenceList.size()+" 条");
			long secs = (System.currentTimeMillis() - playSentenceSetup.start_time)/1000;
			long mins = secs / 60;
			secs = secs % 60;
			tv_time.setText(Html.fromHtml(playSentenceSetup.expected_time+"<br/>"+playSentenceSetup.max_show_count+"<br/>计时 "+mins+"分 "+secs+"秒"));
			
			playSentenceSetup.start_new_item = 0;
			if(readerActivity.onActivityFunctionListener!=null){
				readerActivity.onActivityFunctionListener.onActivityFunction("",1);// start_new_item
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and shared by every panel instance; the constructor creates it only once.
	 */
	public static PlaySentenceSetup playSentenceSetup;
	public class PlaySentenceSetup {
		/**
		 * Divisor applied to the database sentence count in GenPlayDataTask; the UI limits it to
		 * 1, 2 or 3.
		 */
		public long ctr_sentence_count = 2;
		public int play_which = 0;
		public int play_example = 1;
		/**
		 * Shown and adjusted here; the listener is told of changes through codes 4 and 5.
		 */
		public int loop_count_per_sentence = 0;
		public int same_words_wait_count = 20;
		/**
		 * Multiplier on the example sentence length in the example-time estimate.
		 */
		public int sample_wait_count = 3;
		/**
		 * Either 0 or 3; it multiplies the total word-list length in the estimate.
		 */
		public int word_play_wait_count= 0;
		public String ac = "";
		public String ad = "";
		/**
		 * Index into sentenceList of the item being shown; every reader checks it against the list
		 * size.
		 */
		public int cur_pos = 0; 
		/**
		 * The User.level the loaded sentences belong to. The initial -1 forces a fetch on first
		 * play, and a level change forces a new one.
		 */
		public int play_level = -1;
		/**
		 * Epoch milliseconds when the session began; 0 means not started.
		 */
		public long start_time = 0;
		public int play_count = 0;
		public String expected_time = "";
		public String max_show_count = "";
		public boolean hasTeacherVoice = false;
		/**
		 * Set to 0 by startNewItem and back to 1 by init().
		 */
		public int start_new_item = 1;// 1：开始放下一项，0：不做任何操作

		/**
		 * Clears progress only. Options, ctr_sentence_count, ac, ad, play_level and
		 * hasTeacherVoice survive, so data already loaded for the same level can be replayed
		 * without refetching.
		 */
		public void init() {
			loop_count_per_sentence = 0;
			cur_pos = 0;
			start_time = 0;
			play_count = 0;
			expected_time = "";
			max_show_count = "";
			start_new_item = 1;
		}
	}
	/**
	 * Posts the language pair, uid, hash, level and a fixed code, and handles the JSON reply on
	 * the UI thread. On "success" it resets progress, replaces sentenceList and sentenceData, and
	 * stores pid, price, ac, ad and the level. It then either saves the batch or calls play()
	 * again, which now takes the GenPlayDataTask path. A reply without sentences, a parse error or
	 * a network failure resets the play button, re-enables close and shows a retry message.
	 */
	public void loadSentenceAndBindServiceAndPlay() {
		final RequestParams params = new RequestParams();
		params.addBodyParameter("land","en_zh");
		params.addBodyParameter("uid",String.valueOf(ReaderActivity.mUser.uid));
		params.addBodyParameter("hash",String.valueOf(ReaderActivity.mUser.hash));
		params.addBodyParameter("level",String.valueOf(User.level));
		params.addBodyParameter("code", "h5fvy");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"https://www.sentence-api.example/oral/getsentence",params,new RequestCallBack<String>() {
			// Held in the callback object because they are read after the try block, when deciding
			// on saving and on the vocabulary update.
			private long sentence_rev = 0;
			private long ciku_rev = 0;
			@Override public void onStart() { }
			@SuppressWarnings("unchecked") @Override public void onSuccess(ResponseInfo<String> arg0) {
				String jsonStr = arg0.result;
				JSONObject jsonObject;
				boolean hasValue = false;
				try {
					jsonObject = new JSONObject(jsonStr);
					if (jsonObject.getString("r").equals("success")) {
						playSentenceSetup.init();
						sentenceList.clear();
						sentenceData.clear();
						if("1".equals(jsonObject.getString("teacher"))) {
							view_setting_play_which.setVisibility(View.VISIBLE);
							playSentenceSetup.hasTeacherVoice = true;
						}else {
							view_setting_play_which.setVisibility(View.GONE);
							playSentenceSetup.hasTeacherVoice = false;
						}
						sentence_rev = jsonObject.getLong("rev");
						ciku_rev = jsonObject.getLong("ciku_rev");
						pid = jsonObject.getInt("pid");
						String price = jsonObject.getString("price");
						tv_price.setText("￥"+price+"元");
						playSentenceSetup.ac = jsonObject.getString("ac");
						playSentenceSetup.ad = jsonObject.getString("ad");
						playSentenceSetup.play_level = User.level;

						// Cleared so that the next showAd formats the newly received ad text.
						tv_ad.setText("");

						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							Integer eid = item.getInt("eid");
							String en = item.getString("en");
							HashMap<String, Object> eData = new HashMap<String, Object>();
							eData.put("en", en);
							eData.put("zh", item.getString("zh"));
							eData.put("words", item.getString("words"));
							eData.put("len", en.length());
							// Every loaded sentence starts at 1; GenPlayDataTask raises it later
							// for the second list.
							eData.put("play_count", 1);
							sentenceList.add(eid);
							sentenceData.put(eid, eData);
						}
						hasValue = (sentenceList.size()>0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					jsonStr += e.getMessage()+"<br/>";
				}
				// The revision config keys are prefixed with the level, for example
				// "3sentence_rev". A newer server revision saves the batch first and plays from
				// SaveSentenceTask; otherwise play starts at once. The vocabulary update is
				// started independently and is not awaited.
				if (hasValue) {
					String sentence_rev_key = User.level+"sentence_rev";
					if(sentence_rev>ReaderActivity.getDB().getConfigValueByKey(sentence_rev_key)) {
						new SaveSentenceTask(sentence_rev).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else {
						play();
					}
					
					String ciku_rev_key = User.level+"ciku_rev";
					if(ciku_rev>ReaderActivity.getDB().getConfigValueByKey(ciku_rev_key)) {
						DownloadFenjiCiku downloadFenjiCiku = new DownloadFenjiCiku();
						downloadFenjiCiku.updateVocabulary(VocabularySetup.with().cur_vocabulary,ciku_rev,null);
					}
				}else {
					playState = 0;
					bt_play.setImageResource(android.R.drawable.ic_media_play);
					bt_close.setEnabled(true);
					tv_progress.setText("未加载到句子，请重试。");
				}
			}
			@Override public void onFailure(HttpException arg0, String arg1) {
				playState = 0;
				bt_play.setImageResource(android.R.drawable.ic_media_play);
				bt_close.setEnabled(true);
				tv_progress.setText("网络错误，请重试。");
			}
		});
	}
	/**
	 * Writes the fetched batch to the database off the UI thread. The level's revision is stored
	 * only when the save succeeds, so a failed save is attempted again on the next fetch. On
	 * success it continues to play(); on failure it resets the controls with an error message.
	 */
	private class SaveSentenceTask extends AsyncTask<Void, Void, Boolean> {
		private long sentence_rev = 0;
		SaveSentenceTask(long sentence_rev) {
			super();
			this.sentence_rev = sentence_rev;
		}
		@Override protected Boolean doInBackground(Void... params) {
			boolean result = ReaderActivity.getDB().saveSentenceAndWords(sentenceData,sentence_rev);
			String sentence_rev_key = User.level+"sentence_rev";
			if(result) {
				ReaderActivity.getDB().updateConfig("_key='"+sentence_rev_key+"'",sentence_rev_key,sentence_rev);
			}
			return result;
		}
		@Override protected void onPostExecute(Boolean result) {
			if(result) {
				play();
			}else{
				playState = 0;
				bt_play.setImageResource(android.R.drawable.ic_media_play);
				bt_close.setEnabled(true);
				tv_progress.setText("句子保存失败，请重试。");
			}
		}
		@Override protected void onCancelled() {
			
		}
	}
	/**
	 * Builds one session off the UI thread. It resets per-sentence state, asks the database for
	 * two lists of eids, interleaves each, and fills each sentence's word list and extra text. It
	 * then picks example sentences under a 15-minute budget and raises play counts under a
	 * 30-minute budget. Finally it stores the timing figures, the estimate text and the repeat
	 * count of the first item. False means no data, no sentences chosen or an exception.
	 */
	private class GenPlayDataTask extends AsyncTask<Void, Void, Boolean> {
		List<Integer> sorted_sentence_list = new ArrayList<Integer>();
		@SuppressWarnings("unchecked") @Override protected Boolean doInBackground(Void... params) {
			if(sentenceData.size()<=0){
				return false;
			}
			try {// 初始化
				// Clears the previous run's results (play_count back to 1, ex_word empty, no ex_en
				// or play_words), so values from an earlier session do not carry over.
				Iterator<Integer> iterator=sentenceData.keySet().iterator();
				Integer eid;
				HashMap<String,Object> eData;
				while(iterator.hasNext()){
					eid = iterator.next();
					eData = (HashMap<String,Object>) sentenceData.get(eid);
					eData.put("play_count",1);
					eData.put("ex_word","");
					if(eData.containsKey("ex_en")){
						eData.remove("ex_en");
					}
					if(eData.containsKey("play_words")){
						eData.remove("play_words");
					}
				}
				playSentenceSetup.ctr_sentence_count = (long) ReaderActivity.getDB().getConfigValueByKey("ctr_sentence_count");
				if(playSentenceSetup.ctr_sentence_count==0){
					playSentenceSetup.ctr_sentence_count = 2;
				}
				// Both lists request the same count. For example, 120 sentences with the divisor 2
				// ask for 60 from each query.
				int sentenceCount = (int) (ReaderActivity.getDB().getOralSentenceCount() / playSentenceSetup.ctr_sentence_count);
				// 句子数不少于5时，每取前面4句，再从末尾取1句，交叉排列
				List<Integer> list_1 = ReaderActivity.getDB().getOralSentence1(sentenceCount);
				final int list_1_count = list_1.size();
				int list_1_index = 0;
				int rest = 0;
				List<Integer> new_list_1 = new ArrayList<Integer>();
				// With 12 ids, a = 12/5 × 4 = 8. The loop adds ids 0–3 then 11, then 4–7 then 10,
				// and the remainder 12 % 5 = 2 adds ids 8 and 9. Each id is used exactly once: the
				// front 4k items are interleaved with the last k in reverse, and the middle
				// remainder follows.
				if(list_1_count>=5){
					int a = list_1_count/5;
					a = a*4;
					int b = 0;
					while(list_1_index<a) {
						b++;
						for (int i = 0; i < 4; i++) {
							new_list_1.add(list_1.get(list_1_index+i));
						}
						new_list_1.add(list_1.get(list_1_count-b));
						list_1_index = list_1_index+4;
					}
					rest = list_1_count%5;
					if(rest!=0){
						for (int i = 0; i < rest; i++) {
							new_list_1.add(list_1.get(a+i));
						}
					}
				}else{
					new_list_1.addAll(list_1);
				}
				// Same interleaving as list_1, applied to the second list.
				List<Integer> list_0 = ReaderActivity.getDB().getOralSentence0(sentenceCount);
				final int list_0_count = list_0.size();
				int list_0_index = 0;
				rest = 0;
				List<Integer> new_list_0 = new ArrayList<Integer>();
				if(list_0_count>=5){
					int a = list_0_count/5;
					a = a*4;
					int b = 0;
					while(list_0_index<a) {
						b++;
						for (int i = 0; i < 4; i++) {
							new_list_0.add(list_0.get(list_0_index+i));
						}
						new_list_0.add(list_0.get(list_0_count-b));
						list_0_index = list_0_index+4;
					}
					rest = list_0_count%5;
					if(rest!=0){
						for (int i = 0; i < rest; i++) {
							new_list_0.add(list_0.get(a+i));
						}
					}
				}else{
					new_list_0.addAll(list_0);
				}
				// Second-list sentences play first, then first-list sentences.
				sorted_sentence_list.addAll(new_list_1);
				sorted_sentence_list.addAll(new_list_0);
				if(sorted_sentence_list.size()<=0){
					return false;
				}
				// Accumulated locally and copied to the fields only after the whole plan is built.
				double m_extra_main_sentence_time = 0;
				double m_example_time = 0;
				double m_words0_main_sentence_time = 0;
				double m_en_0_length = 0;
				double m_en_1_length = 0;
				double m_words_length = 0;
				double m_play_speed = 95;
				// 统计list_0句子的长度，并生成播放词表和扩展词汇
				for (Integer eid2 : list_0) {
					eData = (HashMap<String, Object>) sentenceData.get(eid2);
					m_en_0_length += (Integer) eData.get("len");
					String words = String.valueOf(eData.get("words")).replaceAll("<.*$","");
					m_words_length += words.length();;
					String[] wordsList = words.replaceAll("^#[^：:]*[：:]{1}|<.*$","").trim().split("\\,|，");
					List<String> wordsList2 = new ArrayList<String>();
					for (String word : wordsList) {
						word = word.trim();
						if(TextUtils.isEmpty(word)){
							continue;
						}
						wordsList2.add(word);
					}
					eData.put("play_words",wordsList2);

					words = String.valueOf(eData.get("words"));
					String extra = "";
					String p = "#(扩展|其它词汇)[：:]+([^<#]*)";
					Matcher m = Pattern.compile(p).matcher(words);
					while (m.find()) {
						extra += m.group(2)+"\n";
					}
					if(!TextUtils.isEmpty(extra)){
						eData.put("extra",extra.trim().replace("\n","<br/>"));
					}
				}
				// 统计list_1句子的长度，并生成播放词表和扩展词汇
				for (Integer eid2 : list_1) {
					eData = (HashMap<String, Object>) sentenceData.get(eid2);
					m_en_1_length += (Integer) eData.get("len");;
					String words = String.valueOf(eData.get("words")).replaceAll("<.*$","");
					m_words_length += words.length();;
					String[] wordsList = words.replaceAll("^#[^：:]*[：:]{1}|<.*$","").trim().split("\\,|，");
					List<String> wordsList2 = new ArrayList<String>();
					for (String word : wordsList) {
						word = word.trim();
						if(TextUtils.isEmpty(word)){
							continue;
						}
						wordsList2.add(word);
					}
					eData.put("play_words",wordsList2);

					words = String.valueOf(eData.get("words"));
					String extra = "";
					String p = "#(扩展|其它词汇)[：:]+([^<#]*)";
					Matcher m = Pattern.compile(p).matcher(words);
					while (m.find()) {
						extra += m.group(2)+"\n";
					}
					if(!TextUtils.isEmpty(extra)){
						eData.put("extra",extra.trim().replace("\n","<br/>"));
					}
				}
				// 为list_1的句子挑选例句，例句总时长达到上限时停止
				final int max_play_sampe_time = 900000;// 15分钟
				// For each sentence with a score word, one example is taken: random when ac equals
				// the paid value, otherwise the first. Its cost is (word length + 3 × example
				// length) × 95 ms; a 5-letter word with a 40-character example costs 11875 ms. The
				// loop stops after the sentence whose example crosses the budget, so that example
				// is kept.
				for (Integer eid2 : list_1) {
					String ex_word = ReaderActivity.getDB().getOralScore1Word(eid2);
					if(TextUtils.isEmpty(ex_word)){
						continue;
					}
					eData = (HashMap<String, Object>) sentenceData.get(eid2);
					eData.put("ex_word",ex_word);
					HashMap<String,Object> firstSample = null;
					if("7gf4b".equals(playSentenceSetup.ac)){// 如果是收费用户，则随机选择一句
						firstSample = new HashMap<String,Object>(ReaderActivity.getDB().getOralRandomSample(ex_word));
					}else{
						firstSample = new HashMap<String,Object>(ReaderActivity.getDB().getOralFirstSample(ex_word));
					}
					// An empty sample leaves ex_word set but adds no ex_en, so that sentence shows
					// no example text and adds no example time.
					if(!firstSample.isEmpty()){
						eData.put("ex_en",firstSample.get("en"));
						eData.put("ex_zh",firstSample.get("zh"));
						m_example_time += (ex_word.length() * m_play_speed);
						m_example_time += (playSentenceSetup.sample_wait_count*((String) firstSample.get("en")).length() * m_play_speed);
					}
					if(m_example_time>=max_play_sampe_time){
						break;
					}
				}
				double max_play_main_sentence_time = 0;
				// The repeat budget is 30 minutes minus the time already given to examples.
				max_play_main_sentence_time = (1800000-m_example_time-0);// 半个小时
				int max_cycle_count = 5;
				double full_main_sentence_time = 0;
				// Each pass adds every sentence's length × 95 ms and then raises its play_count,
				// stopping everything once the budget is reached or a sentence is already at 4.
				// All counts start at 1, so three full passes bring them to 4 and the fourth pass
				// stops at its first sentence. Running out of budget mid-pass leaves later
				// sentences one count lower.
				for (int i = 0; i < max_cycle_count ; i++) {
					boolean allPlayed = false;
					for (Integer eid2 : list_1) {
						eData = (HashMap<String, Object>) sentenceData.get(eid2);
						full_main_sentence_time += (String.valueOf(eData.get("en")).length() * m_play_speed);
						if(full_main_sentence_time >= max_play_main_sentence_time){
							allPlayed = true;
							break;
						}
						int play_count = (Integer) eData.get("play_count");
						if(play_count>=4){// 最多到4
							allPlayed = true;
							break;
						}
						play_count = play_count+1;
						eData.put("play_count",play_count);
					}
					if(allPlayed){
						break;
					}
				}
				// Copied so that the option radio listeners can recompute the estimate later with
				// the same figures.
				PannelPlaySentenceView.this.m_extra_main_sentence_time = full_main_sentence_time;
				PannelPlaySentenceView.this.m_example_time = m_example_time;
				PannelPlaySentenceView.this.m_words0_main_sentence_time = m_words0_main_sentence_time;
				PannelPlaySentenceView.this.m_en_0_length = m_en_0_length;
				PannelPlaySentenceView.this.m_en_1_length = m_en_1_length;
				PannelPlaySentenceView.this.m_words_length = m_words_length;
				PannelPlaySentenceView.this.m_play_speed = m_play_speed;

				// Same estimate as the radio listeners use; for example 223000 ms is shown as
				// 3分43秒.
				double main_sentence_time = full_main_sentence_time + m_example_time*playSentenceSetup.play_example; 
				main_sentence_time += m_words0_main_sentence_time;
				double play_time = (main_sentence_time + (m_en_0_length+m_en_1_length + playSentenceSetup.word_play_wait_count*m_words_length) * m_play_speed);
				play_time = (double) (play_time/1000.0);
				playSentenceSetup.expected_time = "预计用时 "+((int)(play_time/60)) + "分" + ((int)(play_time%60))+"秒";
				// The repeat count shown is the first sorted item's play_count, plus one if it has
				// an example; play_count 4 with an example shows 5.
				eData = (HashMap<String, Object>) sentenceData.get(sorted_sentence_list.get(0));// 第一个数据
				int e_max_cycle_count = (int) eData.get("play_count");
				if(eData.containsKey("ex_en")) {
					e_max_cycle_count += 1;// 增加
				}
				playSentenceSetup.max_show_count = "单词重现数 "+e_max_cycle_count;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		/**
		 * The callback is set right after the bind request. Connection callbacks arrive later on
		 * the main thread, so it is in place before they run. It swaps sentenceList to the sorted
		 * order before sending codes 2, 3 and 1, so cur_pos indexes the same order the listener
		 * receives.
		 */
		@Override protected void onPostExecute(final Boolean result) {
			if(result){
				bindService();
				onServiceConnected = new OnServiceConnected() {
					public void connected() {
						if(readerActivity.onActivityFunctionListener!=null){
							sentenceList.clear();
							sentenceList.addAll(sorted_sentence_list);
							readerActivity.onActivityFunctionListener.onActivityFunction(sorted_sentence_list,2);
							readerActivity.onActivityFunctionListener.onActivityFunction(sentenceData,3);
							readerActivity.onActivityFunctionListener.onActivityFunction("",1);// 播放第一个
						}
						playState = 1;
						bt_play.setImageResource(android.R.drawable.ic_media_pause);// 播放中
						bt_close.setEnabled(true);
					}
				};
			}else{
				playState = 0;
				bt_play.setImageResource(android.R.drawable.ic_media_play);
				bt_close.setEnabled(true);
				tv_progress.setText("播放数据加载错误或者全部已记住。");
			}
		}
		/**
		 * Re-enables close, since a task that never reaches onPostExecute would otherwise leave it
		 * disabled.
		 */
		@Override protected void onCancelled() {
			bt_close.setEnabled(true);
		}
	}

	/**
	 * Shows wordsList as HTML title and content pairs in the two-column grid. The row at
	 * mSelectedItemPosition uses the panel's highlight colours and the others a fixed grey scheme.
	 */
	public class WordsAdapter extends RecyclerView.Adapter<WordsAdapter.DataViewHolder> {
		private int mSelectedItemPosition = -1;
		private Context mContext;
		private List<HashMap<String, Object>> mList;
		private RecyclerView recyclerView;
		public WordsAdapter(Context context,List<HashMap<String, Object>> list) {
			mContext = context;
			mList = list;
		}
		@Override public DataViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
			// Inflated without a parent, so explicit full-width, wrap-height layout params are set
			// here.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_same_word,null);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			DataViewHolder viewHolder = new DataViewHolder(view);
			return viewHolder;
		}
		@SuppressWarnings("deprecation") @Override public void onBindViewHolder(DataViewHolder holder,int position) {
			holder.tv_title.setText(Html.fromHtml(String.valueOf(mList.get(position).get("title"))));
			// Newlines are turned into "<br />" because Html.fromHtml would otherwise fold them
			// into spaces.
			String content = String.valueOf(mList.get(position).get("content")).replaceAll("[\r\n]+","<br />");
			holder.tv_content.setText(Html.fromHtml(content));
			if(mSelectedItemPosition==position) {
				holder.tv_title.setTextColor(highlight_text_color);
				holder.tv_content.setTextColor(highlight_text_color);
				holder.view_item.setBackgroundColor(highlight_background_color);
			}else {
				holder.tv_title.setTextColor(0xFF000000);
				holder.tv_content.setTextColor(0xFF888888);
				holder.view_item.setBackgroundColor(0xFFF0E9E9);
			}
		}
		@Override public int getItemCount() {
			return mList.size();
		}
		@Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			super.onAttachedToRecyclerView(recyclerView);
			this.recyclerView = recyclerView;
		}
		@Override public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
			super.onDetachedFromRecyclerView(recyclerView);
			this.recyclerView = null;
		}
		public class DataViewHolder extends RecyclerView.ViewHolder{
			View view_item;
			TextView tv_title; 
			TextView tv_content; 

			public DataViewHolder(View itemView) {
				super(itemView);
				view_item = itemView.findViewById(R.id.view_item);
				tv_title = (TextView) itemView.findViewById(R.id.tv_title);
				tv_content = (TextView) itemView.findViewById(R.id.tv_content);
				// Toggles a word's mastered mark. A "*" title is stripped back and scored 0; any
				// other title gains "*" and is scored 2, both against the current eid. The row is
				// found through wordsItemInListViewMap using the unprefixed word.
				view_item.setOnClickListener(new OnClickListener(){
					@Override public void onClick(View v) {
						if(playSentenceSetup.cur_pos>=sentenceList.size()){
							return;
						}
						String word = tv_title.getText().toString();
						if(word.startsWith("*")){// 已掌握，去回到未掌握
							word = word.replace("*", "");
							HashMap<String,Object> item = (HashMap<String,Object>) mList.get(wordsItemInListViewMap.get(word));
							item.put("title",word);
							wordsAdapter.notifyDataSetChanged();
							int eid = sentenceList.get(playSentenceSetup.cur_pos);
							ReaderActivity.getDB().addOralWordScore(eid,word,0);
						}else{// 变成已掌握
							HashMap<String,Object> item = (HashMap<String,Object>) mList.get(wordsItemInListViewMap.get(word));
							item.put("title","*"+word);
							wordsAdapter.notifyDataSetChanged();
							int eid = sentenceList.get(playSentenceSetup.cur_pos);
							ReaderActivity.getDB().addOralWordScore(eid,word,2);
						}
					}
				});
			}
		}
		/**
		 * Only stores the position; the caller must call notifyDataSetChanged for the highlight to
		 * change.
		 */
		public void setSelectItem(int position) {
			mSelectedItemPosition = position;
		}
	}

	/**
	 * Set by GenPlayDataTask after each successful generation; a connection that arrives while it
	 * is null only passes the activity to the service.
	 */
	private OnServiceConnected onServiceConnected;
	private interface OnServiceConnected {
		public void connected();
	}
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {}
		// Gives the service binder the activity before running the pending callback, so the
		// activity is in place before codes 2, 3 and 1 are sent.
		public void onServiceConnected(ComponentName name,IBinder service) {
			((SentenceReaderService.SentenceWordBinder) service).setActivity(readerActivity);
			if (onServiceConnected != null) {
				onServiceConnected.connected();
			}
		}
	};
}
