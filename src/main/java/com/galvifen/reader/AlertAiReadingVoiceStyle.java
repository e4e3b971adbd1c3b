/*
 * Shows a dialog for editing five reading-voice settings held in AiSetup: a voice number from 1 to
 * 11, a background-sound flag of 0 or 1, and speed, pitch and volume values stepped one at a time.
 * show must run first. It copies the stored settings into the underscore fields, which act as a
 * working copy that the radio and stepper listeners edit. The OK listener writes that copy back to
 * AiSetup, saves it and reports ok(""). The Cancel listener reloads the copy from AiSetup and
 * reports cancel(), so edits made before Cancel never reach the stored settings.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvifen.en.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertAiReadingVoiceStyle {
    private ReaderActivity readerActivity;
    private AlertDialog alertDialog;
    /**
     * Set by each show call and may be null; both button listeners check for null before calling
     * it.
     */
    private DoneCallback doneCallback;

    public AlertAiReadingVoiceStyle(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    private RadioGroup radioGroup_vcn;
    private RadioGroup radioGroup_bgs;
    /**
     * Working copy of the settings, -1 only until show loads them from AiSetup; the listeners edit
     * these fields, and AiSetup sees them only when OK is pressed.
     */
    private int _reading_voice_vcn = -1;
    private int _reading_voice_bgs = -1;
    private int _reading_voice_speed = -1;
    private int _reading_voice_pitch = -1;
    private int _reading_voice_volume = -1;

    private TextView reading_voice_speed;
    private TextView reading_voice_pitch;
    private TextView reading_voice_volume;

    private Button bt_a_1;
    private Button bt_a_2;
    private Button bt_b_1;
    private Button bt_b_2;
    private Button bt_c_1;
    private Button bt_c_2;

    /**
     * Discards edits by reloading the working copy from AiSetup, then notifies the callback and
     * closes the dialog. It dereferences alertDialog, so it can only run after show has created
     * it.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            _reading_voice_vcn = AiSetup.with().voice_vcn;
            _reading_voice_bgs = AiSetup.with().voice_bgs;
            _reading_voice_speed = AiSetup.with().voice_speed;
            _reading_voice_pitch = AiSetup.with().voice_pitch;
            _reading_voice_volume = AiSetup.with().voice_volume;
            if (doneCallback != null) {
                doneCallback.cancel();
            }
            alertDialog.dismiss();
        }
    };

    private View.OnClickListener okOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Commits the working copy to AiSetup field by field.
            AiSetup.with().voice_vcn = AlertAiReadingVoiceStyle.this._reading_voice_vcn;
            AiSetup.with().voice_bgs = AlertAiReadingVoiceStyle.this._reading_voice_bgs;
            AiSetup.with().voice_speed = AlertAiReadingVoiceStyle.this._reading_voice_speed;
            AiSetup.with().voice_pitch = AlertAiReadingVoiceStyle.this._reading_voice_pitch;
            AiSetup.with().voice_volume = AlertAiReadingVoiceStyle.this._reading_voice_volume;
            // The save happens before the callback runs, so code reacting to ok reads settings
            // that are already stored.
            AiSetup.with().save();
            if (doneCallback != null) {
                doneCallback.ok("");
            }
            alertDialog.dismiss();
        }
    };

    /**
     * Builds and shows a fresh dialog on each call, replacing alertDialog and doneCallback, so the
     * shared OK and Cancel listeners act on the latest dialog.
     */
    public void show(DoneCallback callack) {
        this.doneCallback = callack;
        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        // Once shown, the dialog is stretched to the full width and sized to its content in
        // height.
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setLayout(layoutParams.width, layoutParams.height);

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_ai_reading_voice_style);

        //读语音源
        _reading_voice_vcn = AiSetup.with().voice_vcn;
        radioGroup_vcn = (RadioGroup) window.findViewById(R.id.radioGroup_vcn);
        // The eleven voice buttons are kept in a list so each listener can uncheck every other one
        // itself; exclusivity then does not depend on how the buttons sit inside radioGroup_vcn.
        List<RadioButton> radioButtonList = new ArrayList<>();
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_vcn_1));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_vcn_2));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_vcn_3));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_vcn_4));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_vcn_5));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_vcn_6));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_vcn_7));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_vcn_8));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_vcn_9));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_vcn_10));
        radioButtonList.add((RadioButton) window.findViewById(R.id.radioButton_vcn_11));
        // Maps each voice button's view id to the voice number kept in AiSetup, 1 to 11 in list
        // order.
        final Map<Integer, Integer> mapId = new HashMap<>();
        mapId.put(R.id.radioButton_vcn_1, 1);
        mapId.put(R.id.radioButton_vcn_2, 2);
        mapId.put(R.id.radioButton_vcn_3, 3);
        mapId.put(R.id.radioButton_vcn_4, 4);
        mapId.put(R.id.radioButton_vcn_5, 5);
        mapId.put(R.id.radioButton_vcn_6, 6);
        mapId.put(R.id.radioButton_vcn_7, 7);
        mapId.put(R.id.radioButton_vcn_8, 8);
        mapId.put(R.id.radioButton_vcn_9, 9);
        mapId.put(R.id.radioButton_vcn_10, 10);
        mapId.put(R.id.radioButton_vcn_11, 11);
        for (final RadioButton radioButton : radioButtonList) {
            // Only the button being turned on acts: it clears the other ten and records its
            // number. The setChecked(false) calls re-enter this listener with b false, which does
            // nothing, so no loop arises.
            radioButton.setOnCheckedChangeListener((compoundButton, b) -> {
                if (b) {
                    for (RadioButton v : radioButtonList) {
                        if (v != compoundButton) {
                            v.setChecked(false);
                        }
                    }
                    _reading_voice_vcn = mapId.get(compoundButton.getId());
                }
            });
        }
        // Runs after the listeners are attached, so checking the stored button fires its listener,
        // which clears the others and writes the same number back to the working copy. A stored
        // value outside 1 to 11 matches no case and leaves every button unchecked, while the
        // working copy keeps that value.
        switch (AiSetup.with().voice_vcn) {
            case 1:
                radioGroup_vcn.check(R.id.radioButton_vcn_1);
                break;
            case 2:
                radioGroup_vcn.check(R.id.radioButton_vcn_2);
                break;
            case 3:
                radioGroup_vcn.check(R.id.radioButton_vcn_3);
                break;
            case 4:
                radioGroup_vcn.check(R.id.radioButton_vcn_4);
                break;
            case 5:
                radioGroup_vcn.check(R.id.radioButton_vcn_5);
                break;
            case 6:
                radioGroup_vcn.check(R.id.radioButton_vcn_6);
                break;
            case 7:
                radioGroup_vcn.check(R.id.radioButton_vcn_7);
                break;
            case 8:
                radioGroup_vcn.check(R.id.radioButton_vcn_8);
                break;
            case 9:
                radioGroup_vcn.check(R.id.radioButton_vcn_9);
                break;
            case 10:
                radioGroup_vcn.check(R.id.radioButton_vcn_10);
                break;
            case 11:
                radioGroup_vcn.check(R.id.radioButton_vcn_11);
                break;
        }

        //读背景音
        _reading_voice_bgs = AiSetup.with().voice_bgs;
        radioGroup_bgs = (RadioGroup) window.findViewById(R.id.radioGroup_bgs);
        // Only 0 and 1 select a button; any other stored value leaves both unchecked. The check
        // happens before the listener is attached, so it leaves the working copy alone, which
        // already holds the stored value.
        if (_reading_voice_bgs == 0) {
            radioGroup_bgs.check(R.id.radioButton_bgs_0);
        } else if (_reading_voice_bgs == 1) {
            radioGroup_bgs.check(R.id.radioButton_bgs_1);
        }
        final Map<Integer, Integer> mapId2 = new HashMap<>();
        mapId2.put(R.id.radioButton_bgs_0, 0);
        mapId2.put(R.id.radioButton_bgs_1, 1);
        // Each change of selection maps the checked button's id to 0 or 1 in the working copy.
        radioGroup_bgs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                _reading_voice_bgs = mapId2.get(radioId);
            }
        });

        //语音速度--音调--音量
        _reading_voice_speed = AiSetup.with().voice_speed;
        _reading_voice_pitch = AiSetup.with().voice_pitch;
        _reading_voice_volume = AiSetup.with().voice_volume;
        // The labels start from the stored values, which equal the working copy at this point.
        reading_voice_speed = window.findViewById(R.id.reading_voice_speed);
        reading_voice_speed.setText(String.valueOf(AiSetup.with().voice_speed));
        reading_voice_pitch = window.findViewById(R.id.reading_voice_pitch);
        reading_voice_pitch.setText(String.valueOf(AiSetup.with().voice_pitch));
        reading_voice_volume = window.findViewById(R.id.reading_voice_volume);
        reading_voice_volume.setText(String.valueOf(AiSetup.with().voice_volume));

        // The a, b and c button pairs step speed, pitch and volume by 1 and refresh the label. A
        // value that starts from 0 to 100 stays there: at 0 the minus button does nothing, and at
        // 100 the plus button does nothing. A stored value above 100 can still be lowered but not
        // raised.
        bt_a_1 = window.findViewById(R.id.bt_a_1);
        bt_a_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: speed 1 becomes 0 here; a second press fails the check and leaves 0.
                if (_reading_voice_speed > 0) {
                    _reading_voice_speed -= 1;
                    reading_voice_speed.setText(String.valueOf(_reading_voice_speed));
                }
            }
        });
        bt_a_2 = window.findViewById(R.id.bt_a_2);
        bt_a_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_reading_voice_speed < 100) {
                    _reading_voice_speed += 1;
                    reading_voice_speed.setText(String.valueOf(_reading_voice_speed));
                }
            }
        });
        bt_b_1 = window.findViewById(R.id.bt_b_1);
        bt_b_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_reading_voice_pitch > 0) {
                    _reading_voice_pitch -= 1;
                    reading_voice_pitch.setText(String.valueOf(_reading_voice_pitch));
                }
            }
        });
        bt_b_2 = window.findViewById(R.id.bt_b_2);
        bt_b_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_reading_voice_pitch < 100) {
                    _reading_voice_pitch += 1;
                    reading_voice_pitch.setText(String.valueOf(_reading_voice_pitch));
                }
            }
        });
        bt_c_1 = window.findViewById(R.id.bt_c_1);
        bt_c_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_reading_voice_volume > 0) {
                    _reading_voice_volume -= 1;
                    reading_voice_volume.setText(String.valueOf(_reading_voice_volume));
                }
            }
        });
        bt_c_2 = window.findViewById(R.id.bt_c_2);
        bt_c_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_reading_voice_volume < 100) {
                    _reading_voice_volume += 1;
                    reading_voice_volume.setText(String.valueOf(_reading_voice_volume));
                }
            }
        });

        //OK
        Button cancelButton = window.findViewById(R.id.button_reading_voicestyle_cancel);
        // Both buttons use the shared listeners above, which close this dialog.
        cancelButton.setOnClickListener(cancelClickListener);
        Button okButton = window.findViewById(R.id.button_reading_voicestyle_ok);
        okButton.setOnClickListener(okOnClickListener);
    }
}
