/*
 * Shows a dialog for picking one of five writing_str values in AiSetup, saving each change of
 * selection at once. show checks the button for the stored value and then attaches the listener,
 * so opening the dialog does not save. The OK and Cancel listeners only call the matching callback
 * method and close the dialog; a saved pick stays after Cancel. show must run first, since both
 * listeners dismiss the dialog it builds.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.galvifen.en.R;

import java.util.HashMap;
import java.util.Map;

public class AlertAiWritingStr {
    private ReaderActivity readerActivity;
    private AlertDialog alertDialog;
    private DoneCallback doneCallback;

    public AlertAiWritingStr(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    private RadioGroup radioGroup_writing_str;

    /**
     * Reports cancel without restoring writing_str.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (doneCallback != null) {
                doneCallback.cancel();
            }
            alertDialog.dismiss();
        }
    };

    private View.OnClickListener okOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (doneCallback != null) {
                doneCallback.ok("");
            }
            alertDialog.dismiss();
        }
    };

    /**
     * Creates a fresh dialog per call and replaces the callback the buttons report to.
     */
    public void show(DoneCallback callack) {
        this.doneCallback = callack;
        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setLayout(layoutParams.width, layoutParams.height);

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_ai_writing_str);

        radioGroup_writing_str = window.findViewById(R.id.radioGroup_writing_str);
        // Values 1 to 4 pick their own button; every other value, such as 0 or 9, falls to button
        // 5.
        switch (AiSetup.with().writing_str) {
            case 1:
                radioGroup_writing_str.check(R.id.radioButton_writing_str_1);
                break;
            case 2:
                radioGroup_writing_str.check(R.id.radioButton_writing_str_2);
                break;
            case 3:
                radioGroup_writing_str.check(R.id.radioButton_writing_str_3);
                break;
            case 4:
                radioGroup_writing_str.check(R.id.radioButton_writing_str_4);
                break;
            default:
                radioGroup_writing_str.check(R.id.radioButton_writing_str_5);
                break;
        }

        final Map<Integer, Integer> mapId = new HashMap<>();
        mapId.put(R.id.radioButton_writing_str_1, 1);
        mapId.put(R.id.radioButton_writing_str_2, 2);
        mapId.put(R.id.radioButton_writing_str_3, 3);
        mapId.put(R.id.radioButton_writing_str_4, 4);
        mapId.put(R.id.radioButton_writing_str_5, 5);
        // Maps the checked id to 1 to 5, stores it and saves it; choosing button 3 sets
        // writing_str to 3 immediately.
        radioGroup_writing_str.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                AiSetup.with().writing_str = mapId.get(radioId);
                AiSetup.with().save();
            }
        });

        //OK
        Button cancelButton = window.findViewById(R.id.button_writing_str_cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        Button okButton = window.findViewById(R.id.button_writing_str_ok);
        okButton.setOnClickListener(okOnClickListener);
    }
}
