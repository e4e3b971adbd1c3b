/*
 * Shows a dialog of five radio buttons for the writing type kept in the shared AiSetup settings.
 * The button matching the stored value is checked first, and every later change is written back
 * and saved at once. The layout is set on the window after show(), so it takes the place of the
 * dialog's default content. OK and Cancel only notify the optional callback and dismiss, so the
 * selection is already saved when either is pressed.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import com.galvifen.en.R;

import java.util.HashMap;

public class AlertAiWritingType {

    /**
     * Set by each show() call and may be null; both button handlers check it before use.
     */
    private DoneCallback doneCallback;

    private AlertDialog alertDialog;
    private ReaderActivity readerActivity;

    private RadioGroup radioGroup_writing_type;

    public AlertAiWritingType(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    public void show(DoneCallback doneCallback){

        this.doneCallback = doneCallback;

        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_ai_writing_type);

        radioGroup_writing_type = window.findViewById(R.id.radioGroup_writing_type);
        // Stored values 1 to 4 check their own button, and any other value (0, 5, 7 and so on)
        // checks the fifth button. For example, writing_type 7 opens with button 5 selected.
        switch (AiSetup.with().writing_type){
            case 1: radioGroup_writing_type.check(R.id.radioButton_writing_type_1);break;
            case 2: radioGroup_writing_type.check(R.id.radioButton_writing_type_2);break;
            case 3: radioGroup_writing_type.check(R.id.radioButton_writing_type_3);break;
            case 4: radioGroup_writing_type.check(R.id.radioButton_writing_type_4);break;
            default: radioGroup_writing_type.check(R.id.radioButton_writing_type_5);
        }

        // Maps a button id back to the value to store; checking radioButton_writing_type_3 stores
        // 3. The preselection above runs before the listener is attached, so opening the dialog
        // saves nothing.
        final HashMap<Integer,Integer> mapId = new HashMap<>();
        mapId.put(R.id.radioButton_writing_type_1,1);
        mapId.put(R.id.radioButton_writing_type_2,2);
        mapId.put(R.id.radioButton_writing_type_3,3);
        mapId.put(R.id.radioButton_writing_type_4,4);
        mapId.put(R.id.radioButton_writing_type_5,5);
        radioGroup_writing_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The value is saved on every change rather than on OK, so Cancel does not undo a
                // choice already made.
                AiSetup.with().writing_type = (mapId.get(checkedId));
                AiSetup.with().save();
            }
        });

        Button button = window.findViewById(R.id.button_writing_type_cancel);
        button.setOnClickListener(cancelClickListener);
        button = window.findViewById(R.id.button_writing_type_ok);
        button.setOnClickListener(okOnClickListener);
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(doneCallback != null){
                doneCallback.cancel();
            }
            alertDialog.dismiss();
        }
    };

    private View.OnClickListener okOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           if(doneCallback != null){
                // OK passes an empty string, so the chosen value is available only through
                // AiSetup.
                doneCallback.ok("");
            }
            alertDialog.dismiss();
        }
    };
}
