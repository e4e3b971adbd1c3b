/*
 * Settings panel for word playback that reads eight stored values from the config database, shows
 * them as counters and radio selections, and saves each change at once. Counter handlers read the
 * current number back from its text view, step it within bounds, then write both the text and the
 * database, so the text view is the only in-memory copy of each value. Closing the panel removes
 * it from the activity.
 */
package com.galvifen.indexShelf;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.pannel.PannelBase;
import com.galvifen.reader.ReaderActivity;

public class PannelPlayWordSetting extends PannelBase {

	ImageButton closeSettingBt;
	
	Button play_word_count_substractBt;
	TextView play_word_countTv;
	Button play_word_count_plusBt;
	
	Button loop_count_substractBt;
	TextView loop_countTv;
	Button loop_count_plusBt;
	
	Button loop_word_count_substractBt;
	TextView loop_word_countTv;
	Button loop_word_count_plusBt;

	
	RadioGroup play_spellRg;
	RadioGroup play_spell_speedRg;

	RadioGroup word_speakerRg;

	Button word_speed_substractBt;
	TextView word_speedTv;
	Button word_speed_plusBt;
	
	Button word_pitch_substractBt;
	TextView word_pitchTv;
	Button word_pitch_plusBt;

	
	public PannelPlayWordSetting(ReaderActivity activity) {
		super(activity);
		
		inflate(readerActivity, R.layout.pannel_50_playwordsetting, this);

		// 初始化变量
		closeSettingBt = (ImageButton)this.findViewById(R.id.bt_close_setting);
		
		// Button ids follow one letter per row: a for play word count, b loop count, c loop word
		// count, f speed, g pitch; _1 is minus and _2 is plus.
		play_word_count_substractBt = (Button)this.findViewById(R.id.bt_a_1);
		play_word_countTv = (TextView)this.findViewById(R.id.play_word_count);
		play_word_count_plusBt = (Button)this.findViewById(R.id.bt_a_2);
		
		loop_count_substractBt = (Button)this.findViewById(R.id.bt_b_1);
		loop_countTv = (TextView)this.findViewById(R.id.loop_count);
		loop_count_plusBt = (Button)this.findViewById(R.id.bt_b_2);
		
		loop_word_count_substractBt = (Button)this.findViewById(R.id.bt_c_1);
		loop_word_countTv = (TextView)this.findViewById(R.id.loop_word_count);
		loop_word_count_plusBt = (Button)this.findViewById(R.id.bt_c_2);
		
		play_spellRg = (RadioGroup)this.findViewById(R.id.play_spell);
		play_spell_speedRg = (RadioGroup)this.findViewById(R.id.play_spell_speed);
		word_speakerRg = (RadioGroup)this.findViewById(R.id.word_speaker);
		word_speed_substractBt = (Button)this.findViewById(R.id.bt_f_1);
		word_speedTv = (TextView)this.findViewById(R.id.word_speed);
		word_speed_plusBt = (Button)this.findViewById(R.id.bt_f_2);
		word_pitch_substractBt = (Button)this.findViewById(R.id.bt_g_1);
		word_pitchTv = (TextView)this.findViewById(R.id.word_pitch);
		word_pitch_plusBt = (Button)this.findViewById(R.id.bt_g_2);

		// Counts of 0 or below fall back to 10, 2 and 3 for display only; nothing is written until
		// a button is pressed, e.g. minus on a shown 10 saves 9.
		int play_word_count = (int)ReaderActivity.getDB().getConfigValueByKey("re_play_word_count");
		if(play_word_count <= 0) {
			play_word_count = 10;
		}

		int loop_count = (int)ReaderActivity.getDB().getConfigValueByKey("re_loop_count");
		if(loop_count <= 0) {
			loop_count = 2;
		}

		int loop_word_count = (int)ReaderActivity.getDB().getConfigValueByKey("re_loop_word_count");
		if(loop_word_count <= 0) {
			loop_word_count = 3;
		}

		// Taken as stored with no fallback: spell and spell speed check their _1 button only for
		// exactly 1, while the speaker is female only for exactly 0 and male otherwise.
		int play_spell = (int)ReaderActivity.getDB().getConfigValueByKey("re_play_spell");
		int play_spell_speed = (int)ReaderActivity.getDB().getConfigValueByKey("re_play_spell_speed");
		int word_speaker = (int)ReaderActivity.getDB().getConfigValueByKey("re_word_speaker");

		// Speed and pitch show 5 when 0 or below, while their minus buttons can reach 0, so a
		// saved 0 shows as 5 the next time the panel opens.
		int word_speed = (int)ReaderActivity.getDB().getConfigValueByKey("re_word_speed");
		if(word_speed <= 0) {
			word_speed = 5;
		}

		int word_pitch = (int)ReaderActivity.getDB().getConfigValueByKey("re_word_pitch");
		if(word_pitch <= 0) {
			word_pitch = 5;
		}

		play_word_countTv.setText(String.valueOf(play_word_count));
		loop_countTv.setText(String.valueOf(loop_count));
		loop_word_countTv.setText(String.valueOf(loop_word_count));
		
		if(play_spell == 1) {
			play_spellRg.check(R.id.radioButton_play_spell_1);
		} else {
			play_spellRg.check(R.id.radioButton_play_spell_0);
		}
		
		if(play_spell_speed == 1) {
			play_spell_speedRg.check(R.id.radioButton_play_spell_speed_1);
		} else {
			play_spell_speedRg.check(R.id.radioButton_play_spell_speed_0);
		}
		
		if(word_speaker == 0) {
			word_speakerRg.check(R.id.radioButton_female);
		} else {
			word_speakerRg.check(R.id.radioButton_male);
		}

		word_speedTv.setText(String.valueOf(word_speed));
		word_pitchTv.setText(String.valueOf(word_pitch));

		// Closing only removes the panel; every value has already been saved on change.
		closeSettingBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				readerActivity.removePannel(PannelPlayWordSetting.this);
			}
		});
		
		play_word_count_substractBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// Parses the displayed number rather than a field, so the text view must hold
					// a plain integer; a parse failure is only printed and changes nothing.
					int oldCount = Integer.parseInt(play_word_countTv.getText().toString());
					// Floor of 1: 2 becomes 1, and a further press at 1 does nothing.
					if(oldCount > 1) {
						play_word_countTv.setText(String.valueOf(oldCount-1));

						ReaderActivity.getDB().updateConfig("_key='re_play_word_count'", "re_play_word_count", oldCount-1);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		// No upper bound: each press adds one and saves it, e.g. 10 becomes 11.
		play_word_count_plusBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					int oldCount = Integer.parseInt(play_word_countTv.getText().toString());
					play_word_countTv.setText(String.valueOf(oldCount+1));

					ReaderActivity.getDB().updateConfig("_key='re_play_word_count'", "re_play_word_count", oldCount+1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Same floor-of-1 rule as the play word count, applied to the loop count.
		loop_count_substractBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					int oldCount = Integer.parseInt(loop_countTv.getText().toString());
					if(oldCount > 1) {
						loop_countTv.setText(String.valueOf(oldCount-1));

						ReaderActivity.getDB().updateConfig("_key='re_loop_count'", "re_loop_count", oldCount-1);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		loop_count_plusBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					int oldCount = Integer.parseInt(loop_countTv.getText().toString());
					loop_countTv.setText(String.valueOf(oldCount+1));

					ReaderActivity.getDB().updateConfig("_key='re_loop_count'", "re_loop_count", oldCount+1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Same floor of 1 for the loop word count.
		loop_word_count_substractBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					int oldCount = Integer.parseInt(loop_word_countTv.getText().toString());
					if(oldCount > 1) {
						loop_word_countTv.setText(String.valueOf(oldCount-1));

						ReaderActivity.getDB().updateConfig("_key='re_loop_word_count'", "re_loop_word_count", oldCount-1);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Unbounded increment, as with the other counts.
		loop_word_count_plusBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					int oldCount = Integer.parseInt(loop_word_countTv.getText().toString());
					loop_word_countTv.setText(String.valueOf(oldCount+1));

					ReaderActivity.getDB().updateConfig("_key='re_loop_word_count'", "re_loop_word_count", oldCount+1);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Radio listeners are attached after the initial check() calls, so loading does not write
		// values back; each change stores 1 or 0.
		play_spellRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.radioButton_play_spell_1) {
					ReaderActivity.getDB().updateConfig("_key='re_play_spell'", "re_play_spell", 1);
				} else {
					ReaderActivity.getDB().updateConfig("_key='re_play_spell'", "re_play_spell", 0);
				}
			}
		});
		
		play_spell_speedRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.radioButton_play_spell_speed_1) {
					ReaderActivity.getDB().updateConfig("_key='re_play_spell_speed'", "re_play_spell_speed", 1);
				} else {
					ReaderActivity.getDB().updateConfig("_key='re_play_spell_speed'", "re_play_spell_speed", 0);
				}
			}
		});
		
		// Stores 1 for male and 0 for anything else, matching the load mapping where only 0
		// selects female.
		word_speakerRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.radioButton_male) {
					ReaderActivity.getDB().updateConfig("_key='re_word_speaker'", "re_word_speaker", 1);
				} else {
					ReaderActivity.getDB().updateConfig("_key='re_word_speaker'", "re_word_speaker", 0);
				}
			}
		});

		word_pitch_substractBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					int oldPitch = Integer.parseInt(word_pitchTv.getText().toString());
					// Pitch and speed stay within 0 to 9: minus stops at 0 and plus stops at 9,
					// e.g. 1 goes to 0 and is saved, and a further minus at 0 does nothing.
					if(oldPitch > 0) {
						word_pitchTv.setText(String.valueOf(oldPitch-1));

						ReaderActivity.getDB().updateConfig("_key='re_word_pitch'", "re_word_pitch", oldPitch-1);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		word_pitch_plusBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					int oldPitch = Integer.parseInt(word_pitchTv.getText().toString());
					// A pitch above 9 read from storage cannot be raised, but minus still lowers
					// it one step per press.
					if(oldPitch < 9) {
						word_pitchTv.setText(String.valueOf(oldPitch+1));

						ReaderActivity.getDB().updateConfig("_key='re_word_pitch'", "re_word_pitch", oldPitch+1);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Speed uses the same 0 to 9 bounds as pitch.
		word_speed_substractBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					int oldSpeed = Integer.parseInt(word_speedTv.getText().toString());
					if(oldSpeed > 0) {
						word_speedTv.setText(String.valueOf(oldSpeed-1));

						ReaderActivity.getDB().updateConfig("_key='re_word_speed'", "re_word_speed", oldSpeed-1);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		
		word_speed_plusBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					int oldSpeed = Integer.parseInt(word_speedTv.getText().toString());
					if(oldSpeed < 9) {
						word_speedTv.setText(String.valueOf(oldSpeed+1));

						ReaderActivity.getDB().updateConfig("_key='re_word_speed'", "re_word_speed", oldSpeed+1);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
