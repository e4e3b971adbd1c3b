/*
 * Shows a full-width dialog of 22 radio buttons for choosing a numeric reading type from 1 to 22,
 * stored in the AiSetup singleton. Each check is written to AiSetup and saved at once, so the OK
 * and cancel buttons only dismiss the dialog and notify DoneCallback. Cancel does not restore the
 * earlier type. OK passes an empty string because nothing is left to hand back. The dialog opens
 * with the button for the stored value checked, and a stored value outside 1 to 22 leaves every
 * button unchecked.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galvifen.en.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertAiReadingType {
    private ReaderActivity readerActivity;
    private AlertDialog alertDialog;
    /**
     * Set on each show call and may be null, so both listeners check it before use.
     */
    private DoneCallback doneCallback;
    private RadioGroup radioGroup_reading_type;


    public AlertAiReadingType(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel does not undo a type picked while the dialog was open, because each pick was
            // already saved by the check listener.
            if (doneCallback != null) doneCallback.cancel();
            alertDialog.dismiss();
        }
    };

    private View.OnClickListener okOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chosen type is already in AiSetup, so ok receives an empty string rather than
            // the selection.
            if (doneCallback != null) doneCallback.ok("");
            alertDialog.dismiss();
        }
    };

    public void show(DoneCallback doneCallback) {
        this.doneCallback = doneCallback;

        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        // This runs after show(), once the window exists, so the dialog fills the screen width and
        // wraps its content height.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//修改对话框大小
        Window window = alertDialog.getWindow();
        // The layout replaces the window content, so every view below is found through window.
        window.setContentView(R.layout.alert_ai_reading_type);

        radioGroup_reading_type = (RadioGroup) window.findViewById(R.id.radioGroup_reading_type);

        // All 22 buttons are gathered in one list so that each button's listener can reach the
        // others and uncheck them.
        List<RadioButton> radioButtons = new ArrayList<>();
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_1));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_2));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_3));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_4));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_5));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_6));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_7));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_8));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_9));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_10));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_11));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_12));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_13));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_14));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_15));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_16));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_17));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_18));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_19));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_20));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_21));
        radioButtons.add(window.findViewById(R.id.radioButton_reading_type_22));

        // Layout ids are not the numbers 1 to 22, so this map turns a checked button's id back
        // into the stored type, for example radioButton_reading_type_7 to 7.
        Map<Integer, Integer> reading_type_map = new HashMap<>();
        reading_type_map.put(R.id.radioButton_reading_type_1, 1);
        reading_type_map.put(R.id.radioButton_reading_type_2, 2);
        reading_type_map.put(R.id.radioButton_reading_type_3, 3);
        reading_type_map.put(R.id.radioButton_reading_type_4, 4);
        reading_type_map.put(R.id.radioButton_reading_type_5, 5);
        reading_type_map.put(R.id.radioButton_reading_type_6, 6);
        reading_type_map.put(R.id.radioButton_reading_type_7, 7);
        reading_type_map.put(R.id.radioButton_reading_type_8, 8);
        reading_type_map.put(R.id.radioButton_reading_type_9, 9);
        reading_type_map.put(R.id.radioButton_reading_type_10, 10);
        reading_type_map.put(R.id.radioButton_reading_type_11, 11);
        reading_type_map.put(R.id.radioButton_reading_type_12, 12);
        reading_type_map.put(R.id.radioButton_reading_type_13, 13);
        reading_type_map.put(R.id.radioButton_reading_type_14, 14);
        reading_type_map.put(R.id.radioButton_reading_type_15, 15);
        reading_type_map.put(R.id.radioButton_reading_type_16, 16);
        reading_type_map.put(R.id.radioButton_reading_type_17, 17);
        reading_type_map.put(R.id.radioButton_reading_type_18, 18);
        reading_type_map.put(R.id.radioButton_reading_type_19, 19);
        reading_type_map.put(R.id.radioButton_reading_type_20, 20);
        reading_type_map.put(R.id.radioButton_reading_type_21, 21);
        reading_type_map.put(R.id.radioButton_reading_type_22, 22);

        // Single selection is enforced by hand across the whole list. Tapping button 5 while 3 is
        // checked unchecks 3, sets reading_type to 5 and saves. Unchecking 3 fires its listener
        // with isChecked false, and the if below ignores that call.
        for (RadioButton radioButton : radioButtons) {
            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    for (RadioButton rb : radioButtons) {
                        if (rb != buttonView) rb.setChecked(false);
                    }
                    // Every id in radioButtons has a key in the map, so get returns a value here
                    // before it is unboxed into reading_type.
                    AiSetup.with().reading_type = reading_type_map.get(buttonView.getId());
                    AiSetup.with().save();
                }
            });
        }

        // The listeners are attached before this switch, so checking the stored button here runs
        // the listener above, which writes the same value back and saves again. Values with no
        // case leave the whole group unchecked.
        switch (AiSetup.with().reading_type) {
            case 1:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_1);
                break;
            case 2:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_2);
                break;
            case 3:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_3);
                break;
            case 4:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_4);
                break;
            case 5:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_5);
                break;
            case 6:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_6);
                break;
            case 7:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_7);
                break;
            case 8:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_8);
                break;
            case 9:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_9);
                break;
            case 10:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_10);
                break;
            case 11:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_11);
                break;
            case 12:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_12);
                break;
            case 13:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_13);
                break;
            case 14:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_14);
                break;
            case 15:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_15);
                break;
            case 16:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_16);
                break;
            case 17:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_17);
                break;
            case 18:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_18);
                break;
            case 19:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_19);
                break;
            case 20:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_20);
                break;
            case 21:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_21);
                break;
            case 22:
                radioGroup_reading_type.check(R.id.radioButton_reading_type_22);
                break;
        }

        // The buttons are bound at the end of show, after the initial selection has been set.
        Button button_reading_type_cancel = (Button) window.findViewById(R.id.button_reading_type_cancel);
        button_reading_type_cancel.setOnClickListener(cancelClickListener);

        Button button_reading_type_ok = (Button) window.findViewById(R.id.button_reading_type_ok);
        button_reading_type_ok.setOnClickListener(okOnClickListener);
    }


}
