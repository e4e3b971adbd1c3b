/*
 * Builds the vocabulary settings panel: it copies each playback and word-list option from the
 * shared VocabularySetup singleton into widgets, and writes each change back to it, usually
 * followed by save() and a reload of the owning IndexShelfView's word list. The constructor
 * inflates the layout, finds the widgets and shows the sections for the current table. It then
 * seeds the widgets from stored values, which happens before any listener is attached, so seeding
 * triggers nothing. Switching or downloading a table goes through setVocabularyUI() and
 * setUIDefaultData(). Group and diff_5 filters may fetch data over HTTP first. Long presses step
 * the play count in a background task while the shared clickdown flag stays true.
 */
package com.galvifen.pannel;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvifen.content.IndexShelfView;
import com.galvifen.en.R;
import com.galvifen.reader.DownloadFenjiCiku;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.VocabularySetup;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A panel in the reader that edits one global settings object rather than its own state, so every
 * instance reads and writes the same VocabularySetup.with() values.
 */
public class PannelVocabularySetup extends PannelBase {

	/**
	 * Owner view: it receives reLoadWordsList() after filter or order changes and
	 * removeVocabularySetupPannel() when the panel closes.
	 */
	IndexShelfView indexShelfView;

	/**
	 * Takes the hosting activity (kept by the base class as readerActivity) and the shelf view
	 * that shows the word list and owns this panel.
	 */
	public PannelVocabularySetup(ReaderActivity readerActivity, IndexShelfView indexShelfView) {
		super(readerActivity);
		this.indexShelfView = indexShelfView;
		// The layout inflates straight into this panel, so every findViewById below looks up a
		// child of the inflated layout.
		inflate(readerActivity, R.layout.pannel_53_vocabulary_setup, this);

		closeSettingBt = (ImageButton) findViewById(R.id.bt_close_setting);

		download_commonBt = (Button) findViewById(R.id.button_setup_voc_common);
		download_zhkBt = (Button) findViewById(R.id.button_setup_voc_zhk);
		download_gkBt = (Button) findViewById(R.id.button_setup_voc_gk);
		download_cet4Bt = (Button) findViewById(R.id.button_setup_voc_cet4);
		download_cet6Bt = (Button) findViewById(R.id.button_setup_voc_cet6);

		download_commonView = findViewById(R.id.view_setup_voc_common);
		download_zhkView = findViewById(R.id.view_setup_voc_zhk);
		download_gkView = findViewById(R.id.view_setup_voc_gk);
		download_cet4View = findViewById(R.id.view_setup_voc_cet4);
		download_cet6View = findViewById(R.id.view_setup_voc_cet6);

		select_diffView = findViewById(R.id.select_diffView);
		checkBox_diff_1 = (CheckBox) findViewById(R.id.checkBox_diff_1);
		checkBox_diff_2 = (CheckBox) findViewById(R.id.checkBox_diff_2);
		checkBox_diff_3 = (CheckBox) findViewById(R.id.checkBox_diff_3);
		checkBox_diff_4 = (CheckBox) findViewById(R.id.checkBox_diff_4);
		checkBox_diff_5 = (CheckBox) findViewById(R.id.checkBox_diff_5);
		textView_xuanbixiu = (TextView) findViewById(R.id.textView_xuanbixiu);

		groupView = findViewById(R.id.groupView);
		group_0 = (Button) findViewById(R.id.button_setup_group_0);
		group_1 = (Button) findViewById(R.id.button_setup_group_1);
		group_2 = (Button) findViewById(R.id.button_setup_group_2);
		group_3 = (Button) findViewById(R.id.button_setup_group_3);

		orderbyView = findViewById(R.id.orderbyView);
		orderby_ascBt = (Button) findViewById(R.id.button_setup_orderby_asc);
		orderby_descBt = (Button) findViewById(R.id.button_setup_orderby_desc);
		orderby_rendBt = (Button) findViewById(R.id.button_setup_orderby_rand);
		orderby_length_ascBt = (Button) findViewById(R.id.button_setup_orderby_length_asc);
		orderby_length_descBt = (Button) findViewById(R.id.button_setup_orderby_length_desc);
		orderby_score_ascBt = (Button) findViewById(R.id.button_setup_orderby_score_asc);
		orderby_score_descBt = (Button) findViewById(R.id.button_setup_orderby_score_desc);

		showRecentView = findViewById(R.id.showRecentView);
		show_recentRg = (RadioGroup) findViewById(R.id.play_recent);

		showScoreView = findViewById(R.id.showScoreView);
		show_quxianRg = (RadioGroup) findViewById(R.id.play_quxian);
		show_scoreRg = (RadioGroup) findViewById(R.id.play_score);

		show_deletedRg = (RadioGroup) findViewById(R.id.play_delete);

		play_word_count_substractBt = (Button) findViewById(R.id.bt_a_1);
		play_word_countTv = (TextView) findViewById(R.id.play_word_count);
		play_word_count_plusBt = (Button) findViewById(R.id.bt_a_2);

		loop_count_substractBt = (Button) findViewById(R.id.bt_b_1);
		loop_countTv = (TextView) findViewById(R.id.loop_count);
		loop_count_plusBt = (Button) findViewById(R.id.bt_b_2);

		loop_word_count_substractBt = (Button) findViewById(R.id.bt_c_1);
		loop_word_countTv = (TextView) findViewById(R.id.loop_word_count);
		loop_word_count_plusBt = (Button) findViewById(R.id.bt_c_2);

		front_word_count_substractBt = (Button) findViewById(R.id.bt_c_front_1);
		front_word_countTv = (TextView) findViewById(R.id.front_word_count);
		front_word_count_plusBt = (Button) findViewById(R.id.bt_c_front_2);

		front_loop_word_count_substractBt = (Button) findViewById(R.id.bt_c_front_3);
		front_loop_word_countTv = (TextView) findViewById(R.id.front_loop_word_count);
		front_loop_word_count_plusBt = (Button) findViewById(R.id.bt_c_front_4);

		middle_word_count_substractBt = (Button) findViewById(R.id.bt_c_middle_1);
		middle_word_countTv = (TextView) findViewById(R.id.middle_word_count);
		middle_word_count_plusBt = (Button) findViewById(R.id.bt_c_middle_2);

		middle_loop_word_count_substractBt = (Button) findViewById(R.id.bt_c_middle_3);
		middle_loop_word_countTv = (TextView) findViewById(R.id.middle_loop_word_count);
		middle_loop_word_count_plusBt = (Button) findViewById(R.id.bt_c_middle_4);

		play_extraRg = (RadioGroup) findViewById(R.id.play_extra);
		play_spellRg = (RadioGroup) findViewById(R.id.play_spell);
		play_spell_speedRg = (RadioGroup) findViewById(R.id.play_spell_speed);
		play_explainRg = (RadioGroup) findViewById(R.id.play_explain);

		word_speakerRg = (RadioGroup) findViewById(R.id.word_speaker);
		word_speed_substractBt = (Button) findViewById(R.id.bt_f_1);
		word_speedTv = (TextView) findViewById(R.id.word_speed);
		word_speed_plusBt = (Button) findViewById(R.id.bt_f_2);

		word_pitch_substractBt = (Button) findViewById(R.id.bt_g_1);
		word_pitchTv = (TextView) findViewById(R.id.word_pitch);
		word_pitch_plusBt = (Button) findViewById(R.id.bt_g_2);

		//vocabulary
		VocabularySetup.with().checkDownload();
		// checkDownload() runs first so the download_* flags are current when setVocabularyUI()
		// asks setDownloadBtText() to label the table buttons.
		setVocabularyUI();


		// Each table button's action depends on its current label, set by setDownloadBtText() and
		// setVocabularyUI(). The current table's button reads "更多词库" and expands the table list.
		// Another table's button reads "置为当前" once downloaded, or "下载" otherwise. The common table
		// has no download branch because setDownloadBtText() always gives it the set-current
		// label.
		download_commonBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String bt = download_commonBt.getText().toString();
				// Switching to the common table does not call setUIDefaultData(); it resets the
				// group choice and play count here instead, because that table has no difficulty
				// filters to reset.
				if (bt.equals("置为当前")) {
					VocabularySetup.with().setCurVocabulary("vocabulary");
					VocabularySetup.with().stopOrPause = 1;//暂停播放
					setVocabularyUI();
					// The play count is reset to everything getVocabularyCount() returns for the
					// new table, so a count left over from the previous table is not kept.
					VocabularySetup.with().play_word_count = ReaderActivity.getDB().getVocabularyCount();
					play_word_countTv.setText(String.valueOf(VocabularySetup.with().play_word_count));

					// gp is set to 0 and group_0 is highlighted together, keeping the stored value
					// and the highlighted button in step.
					VocabularySetup.with().gp = 0;
					setGroupBtUnSelected();
					group_0.setSelected(true);

					indexShelfView.reLoadWordsList();
					readerActivity.updateAllCookies();
                    VocabularySetup.with().save();
				} else if (bt.equals("更多词库")) {
					// This button read "更多词库" only because it is the current table, so hiding it
					// leaves the user choosing among the other tables.
					download_commonBt.setVisibility(View.INVISIBLE);
					download_zhkBt.setVisibility(View.VISIBLE);
					download_gkBt.setVisibility(View.VISIBLE);
					download_cet4Bt.setVisibility(View.VISIBLE);
					download_cet6Bt.setVisibility(View.VISIBLE);

					setDownloadBtText();

					download_commonView.setVisibility(VISIBLE);
					download_zhkView.setVisibility(VISIBLE);
					download_gkView.setVisibility(VISIBLE);
					download_cet4View.setVisibility(VISIBLE);
					download_cet6View.setVisibility(VISIBLE);
				}
			}
		});
		// Same label-driven dispatch as the common button, for the "vocabulary_zhk" table, plus a
		// download branch.
		download_zhkBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String bt = download_zhkBt.getText().toString();
				if (bt.equals("置为当前")) {
					VocabularySetup.with().setCurVocabulary("vocabulary_zhk");
					VocabularySetup.with().stopOrPause = 1;//暂停播放
					setVocabularyUI();
					// setUIDefaultData() runs after setVocabularyUI() because it checks which
					// table is current, and setCurVocabulary() above has just changed it.
					setUIDefaultData();

					indexShelfView.reLoadWordsList();
					readerActivity.updateAllCookies();
                    VocabularySetup.with().save();
				} else if (bt.equals("更多词库")) {
					download_commonBt.setVisibility(View.VISIBLE);
					download_zhkBt.setVisibility(View.INVISIBLE);
					download_gkBt.setVisibility(View.VISIBLE);
					download_cet4Bt.setVisibility(View.VISIBLE);
					download_cet6Bt.setVisibility(View.VISIBLE);

					setDownloadBtText();

					download_commonView.setVisibility(VISIBLE);
					download_zhkView.setVisibility(VISIBLE);
					download_gkView.setVisibility(VISIBLE);
					download_cet4View.setVisibility(VISIBLE);
					download_cet6View.setVisibility(VISIBLE);
				} else if (bt.equals("下载")) {
					downloadVocabulary("vocabulary_zhk");
				}
			}
		});
		// Same flow for "vocabulary_gk": set-current resets defaults, the expand label opens the
		// list, and the download label fetches the table.
		download_gkBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String bt = download_gkBt.getText().toString();
				if (bt.equals("置为当前")) {
					VocabularySetup.with().setCurVocabulary("vocabulary_gk");
					VocabularySetup.with().stopOrPause = 1;//暂停播放
					setVocabularyUI();
					setUIDefaultData();

					indexShelfView.reLoadWordsList();
					readerActivity.updateAllCookies();
                    VocabularySetup.with().save();
				} else if (bt.equals("更多词库")) {
					download_commonBt.setVisibility(View.VISIBLE);
					download_zhkBt.setVisibility(View.VISIBLE);
					download_gkBt.setVisibility(View.INVISIBLE);
					download_cet4Bt.setVisibility(View.VISIBLE);
					download_cet6Bt.setVisibility(View.VISIBLE);

					setDownloadBtText();

					download_commonView.setVisibility(VISIBLE);
					download_zhkView.setVisibility(VISIBLE);
					download_gkView.setVisibility(VISIBLE);
					download_cet4View.setVisibility(VISIBLE);
					download_cet6View.setVisibility(VISIBLE);
				} else if (bt.equals("下载")) {
					downloadVocabulary("vocabulary_gk");
				}
			}
		});
		// Same flow for "vocabulary_cet4".
		download_cet4Bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String bt = download_cet4Bt.getText().toString();
				if (bt.equals("置为当前")) {
					VocabularySetup.with().setCurVocabulary("vocabulary_cet4");
					VocabularySetup.with().stopOrPause = 1;//暂停播放
					setVocabularyUI();
					setUIDefaultData();

					indexShelfView.reLoadWordsList();
					readerActivity.updateAllCookies();
                    VocabularySetup.with().save();
				} else if (bt.equals("更多词库")) {
					download_commonBt.setVisibility(View.VISIBLE);
					download_zhkBt.setVisibility(View.VISIBLE);
					download_gkBt.setVisibility(View.VISIBLE);
					download_cet4Bt.setVisibility(View.INVISIBLE);
					download_cet6Bt.setVisibility(View.VISIBLE);

					setDownloadBtText();

					download_commonView.setVisibility(VISIBLE);
					download_zhkView.setVisibility(VISIBLE);
					download_gkView.setVisibility(VISIBLE);
					download_cet4View.setVisibility(VISIBLE);
					download_cet6View.setVisibility(VISIBLE);
				} else if (bt.equals("下载")) {
					downloadVocabulary("vocabulary_cet4");
				}
			}
		});
		// Same flow for "vocabulary_cet6".
		download_cet6Bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String bt = download_cet6Bt.getText().toString();
				if (bt.equals("置为当前")) {
					VocabularySetup.with().setCurVocabulary("vocabulary_cet6");
					VocabularySetup.with().stopOrPause = 1;//暂停播放
					setVocabularyUI();
					setUIDefaultData();

					indexShelfView.reLoadWordsList();
					readerActivity.updateAllCookies();
                    VocabularySetup.with().save();
				} else if (bt.equals("更多词库")) {
					download_commonBt.setVisibility(View.VISIBLE);
					download_zhkBt.setVisibility(View.VISIBLE);
					download_gkBt.setVisibility(View.VISIBLE);
					download_cet4Bt.setVisibility(View.VISIBLE);
					download_cet6Bt.setVisibility(View.INVISIBLE);

					setDownloadBtText();

					download_commonView.setVisibility(VISIBLE);
					download_zhkView.setVisibility(VISIBLE);
					download_gkView.setVisibility(VISIBLE);
					download_cet4View.setVisibility(VISIBLE);
					download_cet6View.setVisibility(VISIBLE);
				} else if (bt.equals("下载")) {
					downloadVocabulary("vocabulary_cet6");
				}
			}
		});

		// Stored flags map to check state, where any non-zero value counts as checked. These calls
		// happen before the listeners below are attached, so restoring state does not trigger a
		// save or reload.
		if (VocabularySetup.with().cheched_diff_1 == 0) checkBox_diff_1.setChecked(false);
		else checkBox_diff_1.setChecked(true);
		if (VocabularySetup.with().cheched_diff_2 == 0) checkBox_diff_2.setChecked(false);
		else checkBox_diff_2.setChecked(true);
		if (VocabularySetup.with().cheched_diff_3 == 0) checkBox_diff_3.setChecked(false);
		else checkBox_diff_3.setChecked(true);
		if (VocabularySetup.with().cheched_diff_4 == 0) checkBox_diff_4.setChecked(false);
		else checkBox_diff_4.setChecked(true);
		if (VocabularySetup.with().cheched_diff_5 == 0) checkBox_diff_5.setChecked(false);
		else checkBox_diff_5.setChecked(true);

		// Any toggle recomputes all five stored flags from the visible boxes in
		// getCheckedWordsCount(), not only this one, then saves and reloads the list.
		checkBox_diff_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				getCheckedWordsCount();
                VocabularySetup.with().save();
				indexShelfView.reLoadWordsList();
			}
		});
		checkBox_diff_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				getCheckedWordsCount();
                VocabularySetup.with().save();
				indexShelfView.reLoadWordsList();
			}
		});
		checkBox_diff_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				getCheckedWordsCount();
                VocabularySetup.with().save();
				indexShelfView.reLoadWordsList();
			}
		});
		checkBox_diff_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				getCheckedWordsCount();
                VocabularySetup.with().save();
				indexShelfView.reLoadWordsList();
			}
		});
		// The fifth box needs diff30 data before its filter can apply. If the database reports
		// none for the current table, loadDiff30() fetches it, and the usual recompute, save and
		// reload run only after that request succeeds.
		checkBox_diff_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Starting at 1 means the common table always takes the direct path and never
				// queries getDiff30_count() or the network.
				int diff_5_count = 1;
				if (!VocabularySetup.with().curTableIsCommon()) {
					diff_5_count = ReaderActivity.getDB().getDiff30_count();
				}
				// This listener runs on both check and uncheck, so unchecking with no diff30 data
				// stored also triggers a fetch.
				if (diff_5_count > 0) {
					getCheckedWordsCount();
                    VocabularySetup.with().save();
					indexShelfView.reLoadWordsList();
				} else {
					loadDiff30();
				}
			}
		});


		// Highlights the group button matching the stored gp for values 0 to 3. Any other value
		// leaves all four unhighlighted.
		if (VocabularySetup.with().gp == 0) {
			setGroupBtUnSelected();
			group_0.setSelected(true);
		} else if (VocabularySetup.with().gp == 1) {
			setGroupBtUnSelected();
			group_1.setSelected(true);
		} else if (VocabularySetup.with().gp == 2) {
			setGroupBtUnSelected();
			group_2.setSelected(true);
		} else if (VocabularySetup.with().gp == 3) {
			setGroupBtUnSelected();
			group_3.setSelected(true);
		} else {
			setGroupBtUnSelected();
		}

		// orderby values 1 to 7 map in button order: asc, desc, rand, length asc, length desc,
		// score asc, score desc. Anything else selects none.
		if (VocabularySetup.with().orderby == 1) {
			setOrderbyBtUnSelected();
			orderby_ascBt.setSelected(true);
		} else if (VocabularySetup.with().orderby == 2) {
			setOrderbyBtUnSelected();
			orderby_descBt.setSelected(true);
		} else if (VocabularySetup.with().orderby == 3) {
			setOrderbyBtUnSelected();
			orderby_rendBt.setSelected(true);
		} else if (VocabularySetup.with().orderby == 4) {
			setOrderbyBtUnSelected();
			orderby_length_ascBt.setSelected(true);
		} else if (VocabularySetup.with().orderby == 5) {
			setOrderbyBtUnSelected();
			orderby_length_descBt.setSelected(true);
		} else if (VocabularySetup.with().orderby == 6) {
			setOrderbyBtUnSelected();
			orderby_score_ascBt.setSelected(true);
		} else if (VocabularySetup.with().orderby == 7) {
			setOrderbyBtUnSelected();
			orderby_score_descBt.setSelected(true);
		} else {
			setOrderbyBtUnSelected();
		}

		// The tapped group is stored in gp before checkGroup() runs, so the MyHandler refresh that
		// follows reads the new value.
		group_0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VocabularySetup.with().gp = 0;
				// checked() may run at once, when the database already holds group data, or later
				// from the HTTP callback. Posting message 10 makes the refresh run on the
				// handler's Looper either way.
				checkGroup(new OnCheckGroupListener() {
					@Override
					public void checked() {
						Message msg = mHandler.obtainMessage(10, null);
						mHandler.sendMessage(msg);
					}

					// When the group data cannot be obtained, nothing is refreshed or saved; gp
					// keeps the new value in memory while the old button stays highlighted.
					@Override
					public void unChecked() {

					}
				});
			}
		});
		group_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VocabularySetup.with().gp = 1;
				checkGroup(new OnCheckGroupListener() {
					@Override
					public void checked() {
						Message msg = mHandler.obtainMessage(10, null);
						mHandler.sendMessage(msg);
					}

					@Override
					public void unChecked() {

					}
				});
			}
		});
		group_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VocabularySetup.with().gp = 2;
				checkGroup(new OnCheckGroupListener() {
					@Override
					public void checked() {
						Message msg = mHandler.obtainMessage(10, null);
						mHandler.sendMessage(msg);
					}

					@Override
					public void unChecked() {

					}
				});
			}
		});
		group_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VocabularySetup.with().gp = 3;
				checkGroup(new OnCheckGroupListener() {
					@Override
					public void checked() {
						Message msg = mHandler.obtainMessage(10, null);
						mHandler.sendMessage(msg);
					}

					@Override
					public void unChecked() {

					}
				});
			}
		});


		// Each fixed-order button stores its code, reloads the list, saves, then moves the
		// highlight. Only the random order needs work done first.
		orderby_ascBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VocabularySetup.with().orderby = 1;
				indexShelfView.reLoadWordsList();
                VocabularySetup.with().save();

				setOrderbyBtUnSelected();
				orderby_ascBt.setSelected(true);
			}
		});
		orderby_descBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VocabularySetup.with().orderby = 2;
				indexShelfView.reLoadWordsList();
                VocabularySetup.with().save();

				setOrderbyBtUnSelected();
				orderby_descBt.setSelected(true);
			}
		});
		// A random order must first be written to the database, so orderby is set to 3 and saved
		// only in GenRandOrderTask.onPostExecute. The highlight below changes immediately.
		orderby_rendBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new GenRandOrderTask().executeOnExecutor(Executors.newCachedThreadPool());
				setOrderbyBtUnSelected();
				orderby_rendBt.setSelected(true);
			}
		});
		orderby_length_ascBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VocabularySetup.with().orderby = 4;
				indexShelfView.reLoadWordsList();
                VocabularySetup.with().save();

				setOrderbyBtUnSelected();
				orderby_length_ascBt.setSelected(true);
			}
		});
		orderby_length_descBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VocabularySetup.with().orderby = 5;
				indexShelfView.reLoadWordsList();
                VocabularySetup.with().save();

				setOrderbyBtUnSelected();
				orderby_length_descBt.setSelected(true);
			}
		});
		orderby_score_ascBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VocabularySetup.with().orderby = 6;
				indexShelfView.reLoadWordsList();
                VocabularySetup.with().save();

				setOrderbyBtUnSelected();
				orderby_score_ascBt.setSelected(true);
			}
		});
		orderby_score_descBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VocabularySetup.with().orderby = 7;
				indexShelfView.reLoadWordsList();
                VocabularySetup.with().save();

				setOrderbyBtUnSelected();
				orderby_score_descBt.setSelected(true);
			}
		});

		// show_recent 1 to 3 pick the matching radio button; 0 or any other value falls back to
		// radioButton_play_recent_0.
		if (VocabularySetup.with().show_recent == 1) show_recentRg.check(R.id.radioButton_play_recent_1);
		else if (VocabularySetup.with().show_recent == 2) show_recentRg.check(R.id.radioButton_play_recent_2);
		else if (VocabularySetup.with().show_recent == 3) show_recentRg.check(R.id.radioButton_play_recent_3);
		else show_recentRg.check(R.id.radioButton_play_recent_0);

		if (VocabularySetup.with().show_quxian == 1) show_quxianRg.check(R.id.radioButton_play_quxian_1);
		else show_quxianRg.check(R.id.radioButton_play_quxian_0);

		if (VocabularySetup.with().show_seek == 1) show_scoreRg.check(R.id.radioButton_play_score_1);
		else show_scoreRg.check(R.id.radioButton_play_score_0);

		if (VocabularySetup.with().show_deleted == 1) show_deletedRg.check(R.id.radioButton_play_delete_1);
		else show_deletedRg.check(R.id.radioButton_play_delete_0);

		play_word_countTv.setText(String.valueOf(VocabularySetup.with().play_word_count));
		loop_countTv.setText(String.valueOf(VocabularySetup.with().loop_count));
		loop_word_countTv.setText(String.valueOf(VocabularySetup.with().loop_word_count));
		front_word_countTv.setText(String.valueOf(VocabularySetup.with().front_word_count));
		front_loop_word_countTv.setText(String.valueOf(VocabularySetup.with().front_loop_word_count));
		middle_word_countTv.setText(String.valueOf(VocabularySetup.with().middle_word_count));
		middle_loop_word_countTv.setText(String.valueOf(VocabularySetup.with().middle_loop_word_count));

		if (VocabularySetup.with().play_extra == 1) play_extraRg.check(R.id.radioButton_play_extra_1);
		else play_extraRg.check(R.id.radioButton_play_extra_0);

		if (VocabularySetup.with().play_spell == 1) play_spellRg.check(R.id.radioButton_play_spell_1);
		else play_spellRg.check(R.id.radioButton_play_spell_0);

		if (VocabularySetup.with().play_spell_speed == 1) play_spell_speedRg.check(R.id.radioButton_play_spell_speed_1);
		else play_spell_speedRg.check(R.id.radioButton_play_spell_speed_0);

		if (VocabularySetup.with().play_explain == 1) play_explainRg.check(R.id.radioButton_play_explain_1);
		else play_explainRg.check(R.id.radioButton_play_explain_0);

		// word_speaker 0 selects radioButton_female; any other value selects radioButton_male,
		// which its listener stores back as 1.
		if (VocabularySetup.with().word_speaker == 0) word_speakerRg.check(R.id.radioButton_female);
		else word_speakerRg.check(R.id.radioButton_male);

		word_speedTv.setText(String.valueOf(VocabularySetup.with().word_speed));
		word_pitchTv.setText(String.valueOf(VocabularySetup.with().word_pitch));

		// Closing goes through close(), which saves and asks the shelf view to remove the panel.
		closeSettingBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		// Unlisted radio ids map to 0, so show_recent always ends up 0 to 3. Like the difficulty
		// boxes, this changes which words count, so the play count is recomputed and the list
		// reloaded.
		show_recentRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selected) {
				if (selected == R.id.radioButton_play_recent_1) {
					VocabularySetup.with().show_recent = 1;
				} else if (selected == R.id.radioButton_play_recent_2) {
					VocabularySetup.with().show_recent = 2;
				} else if (selected == R.id.radioButton_play_recent_3) {
					VocabularySetup.with().show_recent = 3;
				} else {
					VocabularySetup.with().show_recent = 0;
				}
				getCheckedWordsCount();
                VocabularySetup.with().save();
				indexShelfView.reLoadWordsList();
			}
		});

		// The quxian, score and deleted toggles each store 0 or 1 and then refresh the count, save
		// and reload exactly as the recent filter does.
		show_quxianRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selected) {
				if (selected == R.id.radioButton_play_quxian_1) VocabularySetup.with().show_quxian = 1;
				else VocabularySetup.with().show_quxian = 0;

				getCheckedWordsCount();
                VocabularySetup.with().save();
				indexShelfView.reLoadWordsList();
			}
		});
		show_scoreRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selected) {
				if (selected == R.id.radioButton_play_score_1) VocabularySetup.with().show_seek = 1;
				else VocabularySetup.with().show_seek = 0;

				getCheckedWordsCount();
                VocabularySetup.with().save();
				indexShelfView.reLoadWordsList();
			}
		});

		// show_deleted becomes 1 only for radioButton_play_delete_1; any other selection stores 0.
		show_deletedRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selected) {
				if (selected == R.id.radioButton_play_delete_1) VocabularySetup.with().show_deleted = 1;
				else VocabularySetup.with().show_deleted = 0;

				getCheckedWordsCount();
                VocabularySetup.with().save();
				indexShelfView.reLoadWordsList();
			}
		});

		// Touch is handled here instead of a click so a held press keeps counting. ACTION_DOWN
		// starts a LongPressTask bounded by 0 and the table's current word count, and ACTION_UP or
		// ACTION_CANCEL stops it through clickdown and saves the value reached.
		play_word_count_substractBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					// clickdown must be true before the task starts, or its while loop would exit
					// before the first step.
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.drawable.clr_pressed);
						clickdown = true;
						// The upper bound is read fresh from the database on each press, so it
						// follows the filters active at that moment.
						int play_word_count = ReaderActivity.getDB().getVocabularyCount();
						new LongPressTask(0, play_word_count, VocabularySetup.with().play_word_count, false).executeOnExecutor(Executors.newCachedThreadPool());
						break;
					// Clearing clickdown ends the loop after its current 100 ms sleep. The save
					// captures whatever count the progress updates have written by then.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						clickdown = false;
                        VocabularySetup.with().save();
						v.setBackgroundResource(R.color.gray_light);
						break;
				}
				// Returning false leaves the event unconsumed, so the button's normal press
				// handling still runs.
				return false;
			}
		});

		play_word_count_plusBt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.drawable.clr_pressed);
						clickdown = true;
						int play_word_count = ReaderActivity.getDB().getVocabularyCount();
						// Same as the minus button but with isPlus true, so the task counts up
						// toward the table's word count.
						new LongPressTask(0, play_word_count, VocabularySetup.with().play_word_count, true).executeOnExecutor(Executors.newCachedThreadPool());
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						clickdown = false;
                        VocabularySetup.with().save();
						v.setBackgroundResource(R.color.gray_light);
						break;
				}
				return false;
			}
		});

		// The stepper reads its value from the TextView, not from VocabularySetup, so the label is
		// the working copy. If the text is not a number, the exception is only printed and nothing
		// changes. loop_count never goes below 1.
		loop_count_substractBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int loop_count = Integer.parseInt(loop_countTv.getText().toString());
					// A value of 1 stays at 1: the guard skips the decrement, and no save happens.
					if (loop_count > 1) {
						loop_count = loop_count - 1;
						loop_countTv.setText(String.valueOf(loop_count));
						VocabularySetup.with().loop_count = loop_count;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		// The plus buttons for the loop and word counts have no upper limit. Each tap adds 1,
		// updates the label, stores the value and saves.
		loop_count_plusBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int loop_count = Integer.parseInt(loop_countTv.getText().toString());
					{
						loop_count = loop_count + 1;
						loop_countTv.setText(String.valueOf(loop_count));
						VocabularySetup.with().loop_count = loop_count;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// loop_word_count, front_word_count, front_loop_word_count, middle_word_count and
		// middle_loop_word_count all use this same stepper with a floor of 0 instead of 1.
		loop_word_count_substractBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int loop_word_count = Integer.parseInt(loop_word_countTv.getText().toString());
					if (loop_word_count > 0) {
						loop_word_count = loop_word_count - 1;
						loop_word_countTv.setText(String.valueOf(loop_word_count));
						VocabularySetup.with().loop_word_count = loop_word_count;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		loop_word_count_plusBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int loop_word_count = Integer.parseInt(loop_word_countTv.getText().toString());
					{
						loop_word_count = loop_word_count + 1;
						loop_word_countTv.setText(String.valueOf(loop_word_count));
						VocabularySetup.with().loop_word_count = loop_word_count;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		// Floor of 0: at 0 the tap changes nothing and does not save.
		front_word_count_substractBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int front_word_count = Integer.parseInt(front_word_countTv.getText().toString());
					if (front_word_count > 0) {
						front_word_count = front_word_count - 1;
						front_word_countTv.setText(String.valueOf(front_word_count));
						VocabularySetup.with().front_word_count = front_word_count;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		front_word_count_plusBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int front_word_count = Integer.parseInt(front_word_countTv.getText().toString());
					{
						front_word_count = front_word_count + 1;
						front_word_countTv.setText(String.valueOf(front_word_count));
						VocabularySetup.with().front_word_count = front_word_count;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		front_loop_word_count_substractBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int front_loop_word_count = Integer.parseInt(front_loop_word_countTv.getText().toString());
					if (front_loop_word_count > 0) {
						front_loop_word_count = front_loop_word_count - 1;
						front_loop_word_countTv.setText(String.valueOf(front_loop_word_count));
						VocabularySetup.with().front_loop_word_count = front_loop_word_count;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		front_loop_word_count_plusBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int front_loop_word_count = Integer.parseInt(front_loop_word_countTv.getText().toString());
					{
						front_loop_word_count = front_loop_word_count + 1;
						front_loop_word_countTv.setText(String.valueOf(front_loop_word_count));
						VocabularySetup.with().front_loop_word_count = front_loop_word_count;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});


		middle_word_count_substractBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int middle_word_count = Integer.parseInt(middle_word_countTv.getText().toString());
					if (middle_word_count > 0) {
						middle_word_count = middle_word_count - 1;
						middle_word_countTv.setText(String.valueOf(middle_word_count));
						VocabularySetup.with().middle_word_count = middle_word_count;
                        VocabularySetup.with().save();
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		middle_word_count_plusBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int middle_word_count = Integer.parseInt(middle_word_countTv.getText().toString());
					{
						middle_word_count = middle_word_count + 1;
						middle_word_countTv.setText(String.valueOf(middle_word_count));
						VocabularySetup.with().middle_word_count = middle_word_count;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		middle_loop_word_count_substractBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int middle_loop_word_count = Integer.parseInt(middle_loop_word_countTv.getText().toString());
					if (middle_loop_word_count > 0) {
						middle_loop_word_count = middle_loop_word_count - 1;
						middle_loop_word_countTv.setText(String.valueOf(middle_loop_word_count));
						VocabularySetup.with().middle_loop_word_count = middle_loop_word_count;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		middle_loop_word_count_plusBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int middle_loop_word_count = Integer.parseInt(middle_loop_word_countTv.getText().toString());
					{
						middle_loop_word_count = middle_loop_word_count + 1;
						middle_loop_word_countTv.setText(String.valueOf(middle_loop_word_count));
						VocabularySetup.with().middle_loop_word_count = middle_loop_word_count;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});


		// Playback switches only store 0 or 1 and save; they do not change which words are listed,
		// so unlike the filters they skip the recount and reload.
		play_extraRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selected) {
				if (selected == R.id.radioButton_play_extra_1) VocabularySetup.with().play_extra = 1;
				else VocabularySetup.with().play_extra = 0;

				VocabularySetup.with().save();
			}
		});
		play_spellRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selected) {
				if (selected == R.id.radioButton_play_spell_1) VocabularySetup.with().play_spell = 1;
				else VocabularySetup.with().play_spell = 0;

				VocabularySetup.with().save();
			}
		});
		play_spell_speedRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selected) {
				if (selected == R.id.radioButton_play_spell_speed_1)
					VocabularySetup.with().play_spell_speed = 1;
				else VocabularySetup.with().play_spell_speed = 0;

				VocabularySetup.with().save();
			}
		});
		play_explainRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selected) {
				if (selected == R.id.radioButton_play_explain_1)
					VocabularySetup.with().play_explain = 1;
				else VocabularySetup.with().play_explain = 0;

				VocabularySetup.with().save();
			}
		});


		// Maps the speaker radio group to 1 for radioButton_male and 0 otherwise, matching the
		// restore logic above.
		word_speakerRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int selected) {
				if (selected == R.id.radioButton_male) VocabularySetup.with().word_speaker = 1;
				else VocabularySetup.with().word_speaker = 0;

				VocabularySetup.with().save();
			}
		});
		// Pitch and speed are both kept in 0 to 9: minus acts only above 0 and plus only below 9.
		// For example, at 9 a plus tap changes nothing and saves nothing.
		word_pitch_substractBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int word_pitch = Integer.parseInt(word_pitchTv.getText().toString());
					if (word_pitch > 0) {
						word_pitch = word_pitch - 1;
						word_pitchTv.setText(String.valueOf(word_pitch));
						VocabularySetup.with().word_pitch = word_pitch;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		// Upper bound for pitch is 9; from 8 a tap gives 9, and further taps are ignored.
		word_pitch_plusBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int word_pitch = Integer.parseInt(word_pitchTv.getText().toString());
					if (word_pitch < 9) {
						word_pitch = word_pitch + 1;
						word_pitchTv.setText(String.valueOf(word_pitch));
						VocabularySetup.with().word_pitch = word_pitch;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		// Speed uses the same 0 to 9 clamp and TextView-as-source pattern as pitch.
		word_speed_substractBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int word_speed = Integer.parseInt(word_speedTv.getText().toString());
					if (word_speed > 0) {
						word_speed = word_speed - 1;
						word_speedTv.setText(String.valueOf(word_speed));
						VocabularySetup.with().word_speed = word_speed;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		word_speed_plusBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int word_speed = Integer.parseInt(word_speedTv.getText().toString());
					if (word_speed < 9) {
						word_speed = word_speed + 1;
						word_speedTv.setText(String.valueOf(word_speed));
						VocabularySetup.with().word_speed = word_speed;
                        VocabularySetup.with().save();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Always saves, removes the panel and returns true. A play count of 0 or less only adds an
	 * alert; it does not keep the panel open.
	 */
	public boolean close() {
		// A count of 0 can come from a table with no matching words, since every count path reads
		// getVocabularyCount().
		if (VocabularySetup.with().play_word_count <= 0) {
			readerActivity.alertDialog("总播放单词数不能为 0，或者词表中没有单词。");
		}
        VocabularySetup.with().save();
        indexShelfView.removeVocabularySetupPannel();
		return true;
	}

	/**
	 * Close button; its click goes through close().
	 */
	ImageButton closeSettingBt;

	/**
	 * Clears all four group highlights, so callers can then select exactly one.
	 */
	private void setGroupBtUnSelected() {
		group_0.setSelected(false);
		group_1.setSelected(false);
		group_2.setSelected(false);
		group_3.setSelected(false);
	}

	/**
	 * Clears all seven order highlights before one is selected, so only one ever shows as active.
	 */
	private void setOrderbyBtUnSelected() {
		orderby_ascBt.setSelected(false);
		orderby_descBt.setSelected(false);
		orderby_rendBt.setSelected(false);
		orderby_length_ascBt.setSelected(false);
		orderby_length_descBt.setSelected(false);
		orderby_score_ascBt.setSelected(false);
		orderby_score_descBt.setSelected(false);
	}

	/**
	 * Table buttons whose labels ("下载", "置为当前", "更多词库") decide their click action.
	 */
	Button download_commonBt;
	Button download_zhkBt;
	Button download_gkBt;
	Button download_cet4Bt;
	Button download_cet6Bt;

	/**
	 * Row containers for each table, shown or hidden per table by setVocabularyUI() and the expand
	 * branches.
	 */
	View download_commonView;
	View download_zhkView;
	View download_gkView;
	View download_cet4View;
	View download_cet6View;

	/**
	 * Difficulty filter boxes. Their labels and visibility change per table, and
	 * getCheckedWordsCount() reads only visible ones.
	 */
	View select_diffView;
	CheckBox checkBox_diff_1;
	CheckBox checkBox_diff_2;
	CheckBox checkBox_diff_3;
	CheckBox checkBox_diff_4;
	CheckBox checkBox_diff_5;
	/**
	 * Shown only for the gk table, together with checkBox_diff_3 and checkBox_diff_4.
	 */
	TextView textView_xuanbixiu;

	View groupView;
	Button group_0;
	Button group_1;
	Button group_2;
	Button group_3;

	View orderbyView;
	Button orderby_ascBt;
	Button orderby_descBt;
	Button orderby_rendBt;
	Button orderby_length_ascBt;
	Button orderby_length_descBt;
	Button orderby_score_ascBt;
	Button orderby_score_descBt;

	View showRecentView;
	RadioGroup show_recentRg;

	View showScoreView;
	RadioGroup show_quxianRg;
	RadioGroup show_scoreRg;

	RadioGroup show_deletedRg;

	/**
	 * Each numeric setting uses a minus button, a value TextView and a plus button; the TextView
	 * text is parsed as the current value on each tap.
	 */
	Button play_word_count_substractBt;
	TextView play_word_countTv;
	Button play_word_count_plusBt;

	Button loop_count_substractBt;
	TextView loop_countTv;
	Button loop_count_plusBt;

	Button loop_word_count_substractBt;
	TextView loop_word_countTv;
	Button loop_word_count_plusBt;

	Button front_word_count_substractBt;
	TextView front_word_countTv;
	Button front_word_count_plusBt;

	Button front_loop_word_count_substractBt;
	TextView front_loop_word_countTv;
	Button front_loop_word_count_plusBt;

	Button middle_word_count_substractBt;
	TextView middle_word_countTv;
	Button middle_word_count_plusBt;

	Button middle_loop_word_count_substractBt;
	TextView middle_loop_word_countTv;
	Button middle_loop_word_count_plusBt;


	RadioGroup play_extraRg;
	RadioGroup play_spellRg;
	RadioGroup play_spell_speedRg;
	RadioGroup play_explainRg;

	RadioGroup word_speakerRg;
	Button word_speed_substractBt;
	TextView word_speedTv;
	Button word_speed_plusBt;

	Button word_pitch_substractBt;
	TextView word_pitchTv;
	Button word_pitch_plusBt;

	/**
	 * Shared between both play-count buttons and every LongPressTask. Touch handlers set and clear
	 * it on the UI thread, and the background loops poll it.
	 */
	boolean clickdown = false;

	/**
	 * Sets button labels, then shows only the current table's row and turns its button into the
	 * expand button. It shows the filter sections only for non-common tables and relabels the
	 * difficulty boxes per table. If the current table matches none of the five checks, only the
	 * labels change.
	 */
	private void setVocabularyUI() {
		setDownloadBtText();

		// The common table has no difficulty, order, group, recent or score sections, so they are
		// all hidden for it.
		if (VocabularySetup.with().curTableIsCommon()) {
			// On first use the common button is hidden and the row visibility is left as laid out;
			// otherwise it becomes the expand button with only its own row shown.
			if (VocabularySetup.with().firstUse) {
				download_commonBt.setVisibility(View.INVISIBLE);
			} else {
				download_commonBt.setText("更多词库");

				download_commonView.setVisibility(VISIBLE);
				download_zhkView.setVisibility(GONE);
				download_gkView.setVisibility(GONE);
				download_cet4View.setVisibility(GONE);
				download_cet6View.setVisibility(GONE);
			}

			select_diffView.setVisibility(GONE);

			orderbyView.setVisibility(GONE);

			groupView.setVisibility(GONE);

			showRecentView.setVisibility(GONE);
			showScoreView.setVisibility(GONE);

		} else if (VocabularySetup.with().curTableIsZhk()) {
			// Overrides the set-current label from setDownloadBtText() so the current table's
			// button expands the list instead.
			download_zhkBt.setText("更多词库");

			download_commonView.setVisibility(GONE);
			download_zhkView.setVisibility(VISIBLE);
			download_gkView.setVisibility(GONE);
			download_cet4View.setVisibility(GONE);
			download_cet6View.setVisibility(GONE);

			select_diffView.setVisibility(VISIBLE);

			orderbyView.setVisibility(VISIBLE);

			groupView.setVisibility(VISIBLE);

			showRecentView.setVisibility(VISIBLE);
			showScoreView.setVisibility(VISIBLE);

			// zhk uses only boxes 1, 2 and 5. Boxes 3 and 4 are hidden, which also makes
			// getCheckedWordsCount() ignore them.
			checkBox_diff_2.setText("必考词汇");
			checkBox_diff_3.setVisibility(GONE);
			checkBox_diff_4.setVisibility(GONE);
			textView_xuanbixiu.setVisibility(GONE);

		} else if (VocabularySetup.with().curTableIsGk()) {
			download_gkBt.setText("更多词库");

			download_commonView.setVisibility(GONE);
			download_zhkView.setVisibility(GONE);
			download_gkView.setVisibility(VISIBLE);
			download_cet4View.setVisibility(GONE);
			download_cet6View.setVisibility(GONE);

			select_diffView.setVisibility(VISIBLE);

			orderbyView.setVisibility(VISIBLE);

			groupView.setVisibility(VISIBLE);

			showRecentView.setVisibility(VISIBLE);
			showScoreView.setVisibility(VISIBLE);

			// gk is the only table that shows all five boxes and textView_xuanbixiu.
			checkBox_diff_2.setText("中考阶段");
			checkBox_diff_3.setText("必修");
			checkBox_diff_4.setText("选必修");
			checkBox_diff_3.setVisibility(VISIBLE);
			checkBox_diff_4.setVisibility(VISIBLE);
			textView_xuanbixiu.setVisibility(VISIBLE);


		} else if (VocabularySetup.with().curTableIsCet4()) {
			download_cet4Bt.setText("更多词库");

			download_commonView.setVisibility(GONE);
			download_zhkView.setVisibility(GONE);
			download_gkView.setVisibility(GONE);
			download_cet4View.setVisibility(VISIBLE);
			download_cet6View.setVisibility(GONE);

			select_diffView.setVisibility(VISIBLE);

			orderbyView.setVisibility(VISIBLE);

			groupView.setVisibility(VISIBLE);

			showRecentView.setVisibility(VISIBLE);
			showScoreView.setVisibility(VISIBLE);

			// cet4 shows boxes 1, 2, 3 and 5 and hides box 4.
			checkBox_diff_2.setText("高考阶段");
			checkBox_diff_3.setText("CET4");
			checkBox_diff_3.setVisibility(VISIBLE);
			checkBox_diff_4.setVisibility(GONE);
			textView_xuanbixiu.setVisibility(GONE);

		} else if (VocabularySetup.with().curTableIsCet6()) {
			download_cet6Bt.setText("更多词库");

			download_commonView.setVisibility(GONE);
			download_zhkView.setVisibility(GONE);
			download_gkView.setVisibility(GONE);
			download_cet4View.setVisibility(GONE);
			download_cet6View.setVisibility(VISIBLE);

			select_diffView.setVisibility(VISIBLE);

			orderbyView.setVisibility(VISIBLE);

			groupView.setVisibility(VISIBLE);

			showRecentView.setVisibility(VISIBLE);
			showScoreView.setVisibility(VISIBLE);

			// cet6 shows all five boxes, with textView_xuanbixiu hidden.
			checkBox_diff_2.setText("高考阶段");
			checkBox_diff_3.setText("CET4");
			checkBox_diff_4.setText("CET6");
			checkBox_diff_3.setVisibility(VISIBLE);
			checkBox_diff_4.setVisibility(VISIBLE);
			textView_xuanbixiu.setVisibility(GONE);


		}
	}

	/**
	 * Labels every table button from the download flags: 0 means "下载", anything else "置为当前". The
	 * common table is always labelled set-current. setVocabularyUI() then relabels the current
	 * table's button.
	 */
	private void setDownloadBtText() {
		download_commonBt.setText("置为当前");
		if (VocabularySetup.with().download_zhk == 0) download_zhkBt.setText("下载");
		else download_zhkBt.setText("置为当前");
		if (VocabularySetup.with().download_gk == 0) download_gkBt.setText("下载");
		else download_gkBt.setText("置为当前");
		if (VocabularySetup.with().download_cet4 == 0) download_cet4Bt.setText("下载");
		else download_cet4Bt.setText("置为当前");
		if (VocabularySetup.with().download_cet6 == 0) download_cet6Bt.setText("下载");
		else download_cet6Bt.setText("置为当前");
	}

	/**
	 * Runs the group refresh posted as message 10. It holds the panel through a WeakReference, so
	 * a pending message does not keep the panel strongly reachable.
	 */
	static class MyHandler extends Handler {
		WeakReference<PannelVocabularySetup> mThis;

		MyHandler(PannelVocabularySetup obj) {
			mThis = new WeakReference<PannelVocabularySetup>(obj);
		}

		@Override
		public void handleMessage(Message msg) {
			// target is whatever the weak reference still points to when the message is handled.
			PannelVocabularySetup target = mThis.get();
			switch (msg.what) {
				// Message 10 comes from a group button's checked() callback. It recounts the
				// playable words for the newly stored gp, reloads and saves, highlights the
				// matching button, then updates the activity cookies.
				case 10:
					VocabularySetup.with().play_word_count = ReaderActivity.getDB().getVocabularyCount();
					target.play_word_countTv.setText(String.valueOf(VocabularySetup.with().play_word_count));

					// Only gp values 0 to 3 reload, save and move the highlight. Other values
					// still update the count and cookies below.
					if (VocabularySetup.with().gp == 0) {
						target.indexShelfView.reLoadWordsList();
                        VocabularySetup.with().save();
						target.setGroupBtUnSelected();
						target.group_0.setSelected(true);
					} else if (VocabularySetup.with().gp == 1) {
						target.indexShelfView.reLoadWordsList();
                        VocabularySetup.with().save();
						target.setGroupBtUnSelected();
						target.group_1.setSelected(true);
					} else if (VocabularySetup.with().gp == 2) {
						target.indexShelfView.reLoadWordsList();
                        VocabularySetup.with().save();
						target.setGroupBtUnSelected();
						target.group_2.setSelected(true);
					} else if (VocabularySetup.with().gp == 3) {
						target.indexShelfView.reLoadWordsList();
                        VocabularySetup.with().save();
						target.setGroupBtUnSelected();
						target.group_3.setSelected(true);
					}
					target.readerActivity.updateAllCookies();
					break;
			}
		}
	}

	/**
	 * Created while the panel is being constructed; the no-argument Handler binds to the Looper of
	 * the constructing thread, and message 10 is handled there.
	 */
	private Handler mHandler = new MyHandler(this);

	//长按
	private class LongPressTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Min and Max bound the value; curValue starts from the stored play count and is the
		 * task's private running copy.
		 */
		int Min;
		int Max;
		boolean isPlus;
		int curValue;

		LongPressTask(int Min, int Max, int curValue, boolean isPlus) {
			this.Min = Min;
			this.Max = Max;
			this.curValue = curValue;
			this.isPlus = isPlus;
		}

		/**
		 * Steps every 100 ms with acceleration: ±1 for the first second, ±10 in the second, ±100
		 * in the third, then a jump to the bound. For Min 0, Max 500 and start 20 counting up, the
		 * value reaches 30, then 130, then 430 (the next 100 would pass Max-100), then 500.
		 */
		@Override
		protected Boolean doInBackground(Void... voids) {
			// count is elapsed milliseconds, advanced by step before each check, so the first tick
			// sees 100.
			int count = 0;
			int step = 100;
			// Runs until ACTION_UP or ACTION_CANCEL clears clickdown. The field is shared, so every
			// running task started by either button stops on the same release.
			while (clickdown) {
				// A starting value outside [Min, Max] ends the task at once with no update, e.g. a
				// stored count above the table's current word count.
				if (curValue < Min || curValue > Max) break;
				try {
					count += step;
					Thread.sleep(100);
					// Each band checks a strict margin, so a step that would cross the bound is
					// skipped instead of clamped. For example, with Max 500, 495 does not get +10
					// and stays there until the final jump.
					if (count > 0 && count <= 1000) {
						if (isPlus && curValue < Max) curValue += 1;
						else if (!isPlus && curValue > Min) curValue -= 1;
					} else if (count > 1000 && count <= 2000) {
						if (isPlus && curValue < (Max - 10)) curValue += 10;
						else if (!isPlus && curValue > (Min + 10)) curValue -= 10;
					} else if (count > 2000 && count <= 3000) {
						if (isPlus && curValue < (Max - 100)) curValue += 100;
						else if (!isPlus && curValue > (Min + 100)) curValue -= 100;
					} else {
						// After 3000 ms the value jumps straight to Max or Min and stays there
						// while the button is held.
						if (isPlus) curValue = Max;
						else curValue = Min;
					}
					// Sends each step to onProgressUpdate on the UI thread, even when the value
					// did not change.
					publishProgress();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
		}

		/**
		 * Runs on the UI thread, so writing the shared setting and the label here never races the
		 * touch handlers. Saving happens in the release handler, not here.
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			VocabularySetup.with().play_word_count = curValue;
			play_word_countTv.setText(String.valueOf(curValue));
		}
	}

	/**
	 * Resets gp to group 0 and applies each table's default difficulty boxes. It writes the
	 * matching cheched_diff flags directly and resets the play count from the database. Callers
	 * must have set the current table first, because the branch is chosen from it.
	 */
	private void setUIDefaultData() {
		VocabularySetup.with().gp = 0;
		setGroupBtUnSelected();
		group_0.setSelected(true);

		// The common table has no difficulty defaults; only the group and play count are reset.
		if (VocabularySetup.with().curTableIsCommon()) {
			VocabularySetup.with().play_word_count = ReaderActivity.getDB().getVocabularyCount();
			play_word_countTv.setText(String.valueOf(VocabularySetup.with().play_word_count));

		} else if (VocabularySetup.with().curTableIsZhk()) {
			// setChecked() fires the box listeners for any box whose state changes. The direct
			// flag writes below come afterwards and set the final flags, including 3 and 4, which
			// getCheckedWordsCount() skips while they are hidden.
			checkBox_diff_1.setChecked(false);
			checkBox_diff_2.setChecked(true);
			checkBox_diff_3.setChecked(true);
			checkBox_diff_4.setChecked(true);
			checkBox_diff_5.setChecked(false);

			// zhk defaults: flags 2, 3 and 4 set, 1 and 5 cleared. gk and cet4 default to 3 and 4,
			// and cet6 to 4 only.
			VocabularySetup.with().cheched_diff_1 = 0;
			VocabularySetup.with().cheched_diff_2 = 1;
			VocabularySetup.with().cheched_diff_3 = 1;
			VocabularySetup.with().cheched_diff_4 = 1;
			VocabularySetup.with().cheched_diff_5 = 0;

			VocabularySetup.with().play_word_count = ReaderActivity.getDB().getVocabularyCount();
			play_word_countTv.setText(String.valueOf(VocabularySetup.with().play_word_count));

		} else if (VocabularySetup.with().curTableIsGk()) {
			checkBox_diff_1.setChecked(false);
			checkBox_diff_2.setChecked(false);
			checkBox_diff_3.setChecked(true);
			checkBox_diff_4.setChecked(true);
			checkBox_diff_5.setChecked(false);

			VocabularySetup.with().cheched_diff_1 = 0;
			VocabularySetup.with().cheched_diff_2 = 0;
			VocabularySetup.with().cheched_diff_3 = 1;
			VocabularySetup.with().cheched_diff_4 = 1;
			VocabularySetup.with().cheched_diff_5 = 0;

			VocabularySetup.with().play_word_count = ReaderActivity.getDB().getVocabularyCount();
			play_word_countTv.setText(String.valueOf(VocabularySetup.with().play_word_count));

		} else if (VocabularySetup.with().curTableIsCet4()) {
			checkBox_diff_1.setChecked(false);
			checkBox_diff_2.setChecked(false);
			checkBox_diff_3.setChecked(true);
			checkBox_diff_4.setChecked(true);
			checkBox_diff_5.setChecked(false);

			VocabularySetup.with().cheched_diff_1 = 0;
			VocabularySetup.with().cheched_diff_2 = 0;
			VocabularySetup.with().cheched_diff_3 = 1;
			VocabularySetup.with().cheched_diff_4 = 1;
			VocabularySetup.with().cheched_diff_5 = 0;

			VocabularySetup.with().play_word_count = ReaderActivity.getDB().getVocabularyCount();
			play_word_countTv.setText(String.valueOf(VocabularySetup.with().play_word_count));

		} else if (VocabularySetup.with().curTableIsCet6()) {
			checkBox_diff_1.setChecked(false);
			checkBox_diff_2.setChecked(false);
			checkBox_diff_3.setChecked(false);
			checkBox_diff_4.setChecked(true);
			checkBox_diff_5.setChecked(false);

			VocabularySetup.with().cheched_diff_1 = 0;
			VocabularySetup.with().cheched_diff_2 = 0;
			VocabularySetup.with().cheched_diff_3 = 0;
			VocabularySetup.with().cheched_diff_4 = 1;
			VocabularySetup.with().cheched_diff_5 = 0;

			VocabularySetup.with().play_word_count = ReaderActivity.getDB().getVocabularyCount();
			play_word_countTv.setText(String.valueOf(VocabularySetup.with().play_word_count));
		}
	}

	/**
	 * Set while a table download is in progress, so taps on other download buttons are ignored
	 * until success() or fail() clears it.
	 */
	private boolean downloading = false;

	/**
	 * Downloads one named table with DownloadFenjiCiku. On success it makes that table current and
	 * rebuilds the panel for it. On failure it only clears the busy state and shows an alert.
	 */
	private void downloadVocabulary(final String vocabulary) {
		// Returning early drops a second request instead of queueing it; the user must tap again
		// after the first finishes.
		if (downloading) return;
		downloading = true;
		readerActivity.showProgress();
		new DownloadFenjiCiku().updateVocabulary(vocabulary, -1L, new DownloadFenjiCiku.OnDownloadCikuListener() {
			@Override
			public void success() {
				downloading = false;
				readerActivity.hideProgress();
				// The table becomes current before checkDownload() refreshes the flags.
				// setVocabularyUI() and setUIDefaultData() then see the new table, with its button
				// showing as set-current.
				VocabularySetup.with().setCurVocabulary(vocabulary);
				VocabularySetup.with().checkDownload();
				setVocabularyUI();
				setUIDefaultData();

				// A fresh table starts in ascending order (1), but the order highlight is not
				// moved here.
				VocabularySetup.with().orderby = 1;
				indexShelfView.reLoadWordsList();
				readerActivity.updateAllCookies();
                VocabularySetup.with().save();
			}

			// Failure leaves the current table and flags untouched; clearing downloading allows a
			// retry.
			@Override
			public void fail() {
				downloading = false;
				readerActivity.hideProgress();
				readerActivity.alertDialog("下载失败，请稍后重试。");
			}
		});
	}

	/**
	 * Rebuilds the five cheched_diff flags from the boxes that are both visible and checked, then
	 * refreshes the play count and its label. It returns nothing; only the stored flags and label
	 * change.
	 */
	private void getCheckedWordsCount() {
		// Clearing all five first means a box that is hidden, unchecked or unused by the current
		// table always ends as 0. On the common table, no branch matches and all stay 0.
		VocabularySetup.with().cheched_diff_1 = 0;
		VocabularySetup.with().cheched_diff_2 = 0;
		VocabularySetup.with().cheched_diff_3 = 0;
		VocabularySetup.with().cheched_diff_4 = 0;
		VocabularySetup.with().cheched_diff_5 = 0;

		// Each table reads only the boxes setVocabularyUI() can show for it: zhk reads 1, 2 and 5,
		// cet4 reads 1, 2, 3 and 5, and gk and cet6 read all five.
		if (VocabularySetup.with().curTableIsZhk()) {
			if (checkBox_diff_1.getVisibility() == VISIBLE && checkBox_diff_1.isChecked())
				VocabularySetup.with().cheched_diff_1 = 1;

			if (checkBox_diff_2.getVisibility() == VISIBLE && checkBox_diff_2.isChecked())
				VocabularySetup.with().cheched_diff_2 = 1;

			if (checkBox_diff_5.getVisibility() == VISIBLE && checkBox_diff_5.isChecked())
				VocabularySetup.with().cheched_diff_5 = 1;

		} else if (VocabularySetup.with().curTableIsGk()) {

			if (checkBox_diff_1.getVisibility() == VISIBLE && checkBox_diff_1.isChecked())
				VocabularySetup.with().cheched_diff_1 = 1;

			if (checkBox_diff_2.getVisibility() == VISIBLE && checkBox_diff_2.isChecked())
				VocabularySetup.with().cheched_diff_2 = 1;

			if (checkBox_diff_3.getVisibility() == VISIBLE && checkBox_diff_3.isChecked())
				VocabularySetup.with().cheched_diff_3 = 1;

			if (checkBox_diff_4.getVisibility() == VISIBLE && checkBox_diff_4.isChecked())
				VocabularySetup.with().cheched_diff_4 = 1;

			if (checkBox_diff_5.getVisibility() == VISIBLE && checkBox_diff_5.isChecked())
				VocabularySetup.with().cheched_diff_5 = 1;

		} else if (VocabularySetup.with().curTableIsCet4()) {

			if (checkBox_diff_1.getVisibility() == VISIBLE && checkBox_diff_1.isChecked())
				VocabularySetup.with().cheched_diff_1 = 1;

			if (checkBox_diff_2.getVisibility() == VISIBLE && checkBox_diff_2.isChecked())
				VocabularySetup.with().cheched_diff_2 = 1;

			if (checkBox_diff_3.getVisibility() == VISIBLE && checkBox_diff_3.isChecked())
				VocabularySetup.with().cheched_diff_3 = 1;

			if (checkBox_diff_5.getVisibility() == VISIBLE && checkBox_diff_5.isChecked())
				VocabularySetup.with().cheched_diff_5 = 1;

		} else if (VocabularySetup.with().curTableIsCet6()) {

			if (checkBox_diff_1.getVisibility() == VISIBLE && checkBox_diff_1.isChecked())
				VocabularySetup.with().cheched_diff_1 = 1;

			if (checkBox_diff_2.getVisibility() == VISIBLE && checkBox_diff_2.isChecked())
				VocabularySetup.with().cheched_diff_2 = 1;

			if (checkBox_diff_3.getVisibility() == VISIBLE && checkBox_diff_3.isChecked())
				VocabularySetup.with().cheched_diff_3 = 1;

			if (checkBox_diff_4.getVisibility() == VISIBLE && checkBox_diff_4.isChecked())
				VocabularySetup.with().cheched_diff_4 = 1;

			if (checkBox_diff_5.getVisibility() == VISIBLE && checkBox_diff_5.isChecked())
				VocabularySetup.with().cheched_diff_5 = 1;

		}
		// The play count is reset to the database total after each filter change, so a count
		// picked with the stepper is replaced.
		VocabularySetup.with().play_word_count = ReaderActivity.getDB().getVocabularyCount();
		play_word_countTv.setText(String.valueOf(VocabularySetup.with().play_word_count));
	}

	//生成随机单词表
	private class GenRandOrderTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Builds the ids 1 through getVocabularyCountTotal(), shuffles them and hands the list to
		 * updateOrders(), off the UI thread. With a total of 4, the list [1,2,3,4] might become
		 * [3,1,4,2]; a total of 0 passes an empty list.
		 */
		@Override
		protected Boolean doInBackground(Void... args) {
			int total = ReaderActivity.getDB().getVocabularyCountTotal();
			ArrayList<Integer> ids = new ArrayList<Integer>();
			for (int i = 1; i <= total; i++) {
				ids.add(i);
			}
			// Collections.shuffle uses its own random source, so each tap produces a new order.
			Collections.shuffle(ids);
			ReaderActivity.getDB().updateOrders(ids);
			return null;
		}

		/**
		 * Runs on the UI thread after the database write, so the reload with orderby 3 sees the
		 * new shuffled order.
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			VocabularySetup.with().orderby = 3;
			indexShelfView.reLoadWordsList();
            VocabularySetup.with().save();
		}
	}

	/**
	 * Fetches diff30 data for the current table by POSTing cur_vocabulary as level_str. Success
	 * requires JSON with "r" equal to "success" and a non-empty "data" string. Only then is the
	 * data stored, the flags recomputed, saved and the list reloaded.
	 */
	private void loadDiff30() {
		RequestParams params = new RequestParams();
		// The table name sent is cur_vocabulary, e.g. "vocabulary_gk", so the reply matches the
		// table whose box was toggled.
		params.addBodyParameter("level_str", VocabularySetup.with().cur_vocabulary);
		params.addBodyParameter("code", "YOUR_ACCESS_CODE");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.vocab-service.example/terms/getdiff30", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject data = new JSONObject(result);
					String r = data.getString("r");
					// Any other "r" value, or a reply that is not valid JSON, changes nothing.
					// JSON errors are only printed.
					if (r.equals("success")) {
						String data_str = data.getString("data");
						// Strips every run of newline, carriage return and tab characters, then
						// trims the ends. For example, "a\n b\t" becomes "a b".
						data_str = data_str.replaceAll("[\n\\r\\t]+", "").trim();
						// An empty payload is ignored, so getDiff30_count() stays 0 and the next
						// toggle of box 5 fetches again.
						if (!TextUtils.isEmpty(data_str)) {
							ReaderActivity.getDB().updateDiff30(data_str);
							getCheckedWordsCount();
                            VocabularySetup.with().save();
							indexShelfView.reLoadWordsList();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network failure is ignored: the box keeps its new state, but the stored flags were
			// not recomputed.
			@Override
			public void onFailure(HttpException e, String s) {
			}

			@Override
			public void onStart() {
			}
		});
	}


	/**
	 * Callback for checkGroup(): checked() once group data is available, unChecked() when it
	 * cannot be obtained.
	 */
	public interface OnCheckGroupListener {
		void checked();

		void unChecked();
	}

	/**
	 * Uses group data already in the database if checkGroup() reports it, calling checked()
	 * immediately. Otherwise it requests the groups for User.level and hands a well-formed reply
	 * to updateGroup() along with the listener.
	 */
	private void checkGroup(final OnCheckGroupListener onCheckGroupListener) {
		// The null check applies only on this path; the network paths below call the listener
		// without one.
		if (ReaderActivity.getDB().checkGroup()) {
			if (onCheckGroupListener != null) onCheckGroupListener.checked();
			return;
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("code", "YOUR_ACCESS_CODE");
		// The user's level is appended to the request path, so the groups returned are for that
		// level.
		new HttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.vocab-service.example/terms/group/" + String.valueOf(User.level), params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				result = result.trim();
				boolean success = false;
				// An empty or whitespace-only reply is treated as a failure.
				if (!TextUtils.isEmpty(result)) {
					// The reply must split on "@" into exactly two parts. For example, "x@y" gives
					// g1 "x" and g2 "y", while "x@y@z" and "x@" fail. Java's split drops trailing
					// empty strings, so "x@" yields one part.
					String[] result_arr = result.split("@");
					if(result_arr.length == 2) {
						success = true;
						String g1 = result_arr[0].trim();
						String g2 = result_arr[1].trim();
						ReaderActivity.getDB().updateGroup(g1, g2, onCheckGroupListener);
					}
				}
				// On a well-formed reply this method does not call checked() itself; the listener
				// goes to updateGroup().
				if(!success) {
					onCheckGroupListener.unChecked();
				}
			}

			// Transport failure reports unChecked(), which the group buttons ignore.
			@Override
			public void onFailure(HttpException e, String s) {
				onCheckGroupListener.unChecked();
			}

			@Override
			public void onStart() {
			}
		});
	}

}
