/*
 * Shows a dialog of 12 radio buttons for choosing an AI level, and saves each pick straight away
 * into the shared AiSetup settings. The levels are 1, 3, 6 to 9, 31 to 33 and 61 to 63, and a
 * static map turns each button's view id into its number for the listeners. show builds the
 * dialog, attaches the listeners, then checks the button for the saved level. OK and Cancel just
 * notify the DoneCallback and close, so a pick that has been saved stays saved.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galvifen.en.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlertAiLevel {
    private ReaderActivity readerActivity;
    private AlertDialog alertDialog;
    private RadioGroup radioGroup_level;

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only tells the caller and closes; the level saved by the radio listener is kept.
            if (doneCallback != null) doneCallback.cancel();
            alertDialog.dismiss();
        }
    };
    private View.OnClickListener okOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (doneCallback != null) doneCallback.ok("");
            alertDialog.dismiss();
        }
    };
    /**
     * Pairs each view id with its level, for example radioButton_level_32 with 32. The numbers
     * have gaps, so this map, not a button's position in the list, gives the value.
     */
    private static HashMap<Integer,Integer> getIntegerIntegerHashMap() {
        HashMap<Integer,Integer> m = new HashMap<Integer, Integer>();
        m.put(R.id.radioButton_level_1, 1);
        m.put(R.id.radioButton_level_3, 3);
        m.put(R.id.radioButton_level_6, 6);
        m.put(R.id.radioButton_level_7, 7);
        m.put(R.id.radioButton_level_8, 8);
        m.put(R.id.radioButton_level_9, 9);
        m.put(R.id.radioButton_level_31, 31);
        m.put(R.id.radioButton_level_32, 32);
        m.put(R.id.radioButton_level_33, 33);
        m.put(R.id.radioButton_level_61, 61);
        m.put(R.id.radioButton_level_62, 62);
        m.put(R.id.radioButton_level_63, 63);
        return m;
    }
    public AlertAiLevel(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    /**
     * Assigned in show before any button can be tapped; the OK and Cancel listeners check it for
     * null.
     */
    private DoneCallback doneCallback;
    public void show(DoneCallback callback) {
        this.doneCallback = callback;
        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        // Full width, with the height fitted to the content; the custom layout is installed only
        // after the dialog is shown.
        alertDialog.getWindow().setLayout(-1, -2);

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_ai_level);

        radioGroup_level = window.findViewById(R.id.radioGroup_level);
        // Each button in this list must also appear in the map, because the listener looks up its
        // id there.
        List<RadioButton> rbs = new ArrayList<>();
        rbs.add(window.findViewById(R.id.radioButton_level_1));
        rbs.add(window.findViewById(R.id.radioButton_level_3));
        rbs.add(window.findViewById(R.id.radioButton_level_6));
        rbs.add(window.findViewById(R.id.radioButton_level_7));
        rbs.add(window.findViewById(R.id.radioButton_level_8));
        rbs.add(window.findViewById(R.id.radioButton_level_9));
        rbs.add(window.findViewById(R.id.radioButton_level_31));
        rbs.add(window.findViewById(R.id.radioButton_level_32));
        rbs.add(window.findViewById(R.id.radioButton_level_33));
        rbs.add(window.findViewById(R.id.radioButton_level_61));
        rbs.add(window.findViewById(R.id.radioButton_level_62));
        rbs.add(window.findViewById(R.id.radioButton_level_63));
        var integerIntegerHashMap = getIntegerIntegerHashMap();

        for(var rb:rbs) {
            // Example: tapping level 61 unchecks the other eleven, whose listeners see b false and
            // return. It then stores 61 in ai_level and saves.
            rb.setOnCheckedChangeListener((compoundButton, b) -> {
                if(b) {
                    // keep only one button checked across the whole list
                    for(var r:rbs) {
                        if(r != compoundButton) {
                            r.setChecked(false);
                        }
                    }
                    AiSetup.with().ai_level = integerIntegerHashMap.get(compoundButton.getId());
                    AiSetup.with().save();
                }
            });
        }

        // A saved level such as 2 or 10 matches no case, so no button starts checked. The
        // listeners are already attached, so checking a known level may save the same value once
        // more.
        switch (AiSetup.with().ai_level) {
            case 1: radioGroup_level.check(R.id.radioButton_level_1); break;
            case 3: radioGroup_level.check(R.id.radioButton_level_3); break;
            case 6: radioGroup_level.check(R.id.radioButton_level_6); break;
            case 7: radioGroup_level.check(R.id.radioButton_level_7); break;
            case 8: radioGroup_level.check(R.id.radioButton_level_8); break;
            case 9: radioGroup_level.check(R.id.radioButton_level_9); break;
            case 31:radioGroup_level.check(R.id.radioButton_level_31); break;
            case 32:radioGroup_level.check(R.id.radioButton_level_32); break;
            case 33:radioGroup_level.check(R.id.radioButton_level_33); break;
            case 61:radioGroup_level.check(R.id.radioButton_level_61); break;
            case 62:radioGroup_level.check(R.id.radioButton_level_62); break;
            case 63:radioGroup_level.check(R.id.radioButton_level_63); break;
        }

        Button button_level_cancel = window.findViewById(R.id.button_level_cancel);
        button_level_cancel .setOnClickListener(cancelClickListener);
        Button button_level_ok = window.findViewById(R.id.button_level_ok);
        button_level_ok .setOnClickListener(okOnClickListener);
    }
}
