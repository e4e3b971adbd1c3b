/*
 * Shows a dialog of 22 radio buttons for picking an image style number, and saves each pick
 * straight away into the shared AiSetup settings. A static map turns a button's view id into its
 * style number, from 1 to 22, and every button's listener uses it to store the choice. show builds
 * the dialog, installs the custom layout, attaches the listeners and then checks the button for
 * the saved style. OK and Cancel only notify the DoneCallback and close the dialog, so neither one
 * undoes a choice that has already been saved.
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

public class AlertAiImageStyle {
    private ReaderActivity readerActivity;
    /**
     * Replaced on each call to show; the click listeners dismiss whichever dialog was created
     * last.
     */
    private AlertDialog alertDialog;
    private RadioGroup radioGroup_image_style;

    /**
     * Cancel does not roll anything back, because the radio listeners have already saved the
     * selection. The null check lets show be called with a null callback.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (doneCallback != null) doneCallback.cancel();
            alertDialog.dismiss();
        }
    };
    /**
     * The empty string passed to ok carries no selection, since the chosen style already lives in
     * AiSetup.
     */
    private View.OnClickListener okOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (doneCallback != null) doneCallback.ok("");
            alertDialog.dismiss();
        }
    };
    /**
     * Maps each radio button's view id to the style number it stands for, so a listener can turn
     * compoundButton.getId() into a value. For example, the id of radioButton_image_style_7 maps
     * to 7. Every button added to rbs in show needs an entry here, or the lookup returns null. A
     * new map is built on each call.
     */
    private static HashMap<Integer,Integer> getIntegerIntegerHashMap() {
        HashMap<Integer,Integer> m = new HashMap<Integer, Integer>();
        m.put(R.id.radioButton_image_style_1, 1);
        m.put(R.id.radioButton_image_style_2, 2);
        m.put(R.id.radioButton_image_style_3, 3);
        m.put(R.id.radioButton_image_style_4, 4);
        m.put(R.id.radioButton_image_style_5, 5);
        m.put(R.id.radioButton_image_style_6, 6);
        m.put(R.id.radioButton_image_style_7, 7);
        m.put(R.id.radioButton_image_style_8, 8);
        m.put(R.id.radioButton_image_style_9, 9);
        m.put(R.id.radioButton_image_style_10, 10);
        m.put(R.id.radioButton_image_style_11, 11);
        m.put(R.id.radioButton_image_style_12, 12);
        m.put(R.id.radioButton_image_style_13, 13);
        m.put(R.id.radioButton_image_style_14, 14);
        m.put(R.id.radioButton_image_style_15, 15);
        m.put(R.id.radioButton_image_style_16, 16);
        m.put(R.id.radioButton_image_style_17, 17);
        m.put(R.id.radioButton_image_style_18, 18);
        m.put(R.id.radioButton_image_style_19, 19);
        m.put(R.id.radioButton_image_style_20, 20);
        m.put(R.id.radioButton_image_style_21, 21);
        m.put(R.id.radioButton_image_style_22, 22);
        return m;
    }
    public AlertAiImageStyle(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    /**
     * Set at the start of show and read later by the OK and Cancel listeners, which are created
     * before it has any value.
     */
    private DoneCallback doneCallback;
    public void show(DoneCallback callback) {
        this.doneCallback = callback;
        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values, so the dialog takes the full
        // width and its height fits the content.
        alertDialog.getWindow().setLayout(-1, -2);

        Window window = alertDialog.getWindow();
        // Replaces the dialog's content with the custom layout. Every findViewById below searches
        // this layout, so this call must come first.
        window.setContentView(R.layout.alert_ai_image_style);

        radioGroup_image_style = window.findViewById(R.id.radioGroup_image_style);
        // The list gives each listener the full set of buttons, so it can uncheck all of them
        // except itself.
        List<RadioButton> rbs = new ArrayList<>();
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_1) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_2) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_3) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_4) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_5) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_6) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_7) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_8) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_9) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_10) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_11) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_12) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_13) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_14) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_15) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_16) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_17) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_18) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_19) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_20) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_21) );
        rbs.add((RadioButton)window.findViewById(R.id.radioButton_image_style_22) );
        var integerIntegerHashMap = getIntegerIntegerHashMap();

        for(var rb:rbs) {
            // Unchecking the other buttons fires their listeners with b false, which do nothing,
            // so only the newly checked button saves a value. Example: tapping style 5 while style
            // 2 is checked unchecks 2, sets image_style to 5 and saves.
            rb.setOnCheckedChangeListener((compoundButton, b) -> {
                if(b) {
                    // keep only one button checked across the whole list
                    for(var r:rbs) {
                        if(r != compoundButton) {
                            r.setChecked(false);
                        }
                    }
                    // Written and saved on every check, not on OK.
                    AiSetup.with().image_style = integerIntegerHashMap.get(compoundButton.getId());
                    AiSetup.with().save();
                }
            });
        }

        // Runs after the listeners are attached, so checking the saved style can fire that
        // button's listener and save the same value again. A stored value outside 1 to 22 matches
        // no case and leaves every button unchecked.
        switch (AiSetup.with().image_style) {
            case 1: radioGroup_image_style.check(R.id.radioButton_image_style_1); break;
            case 2: radioGroup_image_style.check(R.id.radioButton_image_style_2); break;
            case 3: radioGroup_image_style.check(R.id.radioButton_image_style_3); break;
            case 4: radioGroup_image_style.check(R.id.radioButton_image_style_4); break;
            case 5: radioGroup_image_style.check(R.id.radioButton_image_style_5); break;
            case 6: radioGroup_image_style.check(R.id.radioButton_image_style_6); break;
            case 7: radioGroup_image_style.check(R.id.radioButton_image_style_7); break;
            case 8: radioGroup_image_style.check(R.id.radioButton_image_style_8); break;
            case 9: radioGroup_image_style.check(R.id.radioButton_image_style_9); break;
            case 10: radioGroup_image_style.check(R.id.radioButton_image_style_10); break;
            case 11: radioGroup_image_style.check(R.id.radioButton_image_style_11); break;
            case 12: radioGroup_image_style.check(R.id.radioButton_image_style_12); break;
            case 13: radioGroup_image_style.check(R.id.radioButton_image_style_13); break;
            case 14: radioGroup_image_style.check(R.id.radioButton_image_style_14); break;
            case 15: radioGroup_image_style.check(R.id.radioButton_image_style_15); break;
            case 16: radioGroup_image_style.check(R.id.radioButton_image_style_16); break;
            case 17: radioGroup_image_style.check(R.id.radioButton_image_style_17); break;
            case 18: radioGroup_image_style.check(R.id.radioButton_image_style_18); break;
            case 19: radioGroup_image_style.check(R.id.radioButton_image_style_19); break;
            case 20: radioGroup_image_style.check(R.id.radioButton_image_style_20); break;
            case 21: radioGroup_image_style.check(R.id.radioButton_image_style_21); break;
            case 22: radioGroup_image_style.check(R.id.radioButton_image_style_22); break;
        }

        Button button_image_style_cancel = window.findViewById(R.id.button_image_style_cancel);
        // Cancel and OK are wired last, after the saved choice has been restored.
        button_image_style_cancel .setOnClickListener(cancelClickListener);
        Button button_image_style_ok = window.findViewById(R.id.button_image_style_ok);
        button_image_style_ok .setOnClickListener(okOnClickListener);
    }
}
