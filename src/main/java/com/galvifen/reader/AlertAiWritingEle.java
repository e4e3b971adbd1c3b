/*
 * Shows a dialog for picking one of four writing_ele values in AiSetup. Each change of selection
 * is written to AiSetup and saved at once, so Cancel and OK differ only in which callback method
 * they call; neither restores or re-saves the value. show must run before either button listener,
 * since both dismiss the dialog it creates.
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

public class AlertAiWritingEle {
    private ReaderActivity readerActivity;
    private AlertDialog alertDialog;
    private DoneCallback doneCallback;

    public AlertAiWritingEle(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    private RadioGroup radioGroup_writing_ele;

    /**
     * Cancel does not undo a selection already saved by the radio listener.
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
     * Creates a new dialog on each call and replaces the callback, so the listeners act on the
     * latest one.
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
        window.setContentView(R.layout.alert_ai_writing_ele);

        radioGroup_writing_ele = window.findViewById(R.id.radioGroup_writing_ele);
        // Values 1 to 3 select their own button; any other value, including 0 or a negative, falls
        // to button 4. This runs before the listener is attached, so opening the dialog saves
        // nothing.
        switch (AiSetup.with().writing_ele) {
            case 1:
                radioGroup_writing_ele.check(R.id.radioButton_writing_ele_1);
                break;
            case 2:
                radioGroup_writing_ele.check(R.id.radioButton_writing_ele_2);
                break;
            case 3:
                radioGroup_writing_ele.check(R.id.radioButton_writing_ele_3);
                break;
            default:
                radioGroup_writing_ele.check(R.id.radioButton_writing_ele_4);
                break;
        }

        final Map<Integer, Integer> mapId = new HashMap<>();
        mapId.put(R.id.radioButton_writing_ele_1, 1);
        mapId.put(R.id.radioButton_writing_ele_2, 2);
        mapId.put(R.id.radioButton_writing_ele_3, 3);
        mapId.put(R.id.radioButton_writing_ele_4, 4);
        // Maps the checked id to 1 to 4, stores it and saves immediately; for example, picking
        // button 2 sets writing_ele to 2 even if the dialog is later cancelled.
        radioGroup_writing_ele.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                AiSetup.with().writing_ele = mapId.get(radioId);
                AiSetup.with().save();
            }
        });

        //OK
        Button cancelButton = window.findViewById(R.id.button_writing_ele_cancel);
        cancelButton.setOnClickListener(cancelClickListener);
        Button okButton = window.findViewById(R.id.button_writing_ele_ok);
        okButton.setOnClickListener(okOnClickListener);
    }
}
