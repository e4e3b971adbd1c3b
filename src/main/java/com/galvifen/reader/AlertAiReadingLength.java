/*
 * Shows a dialog for choosing a reading length from 1 to 6, and saves each change straight away
 * into the shared AiSetup settings. It relies on the RadioGroup itself to keep one button checked,
 * and listens on the group with a local map from view id to length. OK and Cancel only notify the
 * DoneCallback and dismiss the dialog.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import com.galvifen.en.R;

import java.util.HashMap;

public class AlertAiReadingLength {
    private ReaderActivity readerActivity;
    private AlertDialog alertDialog;
    private RadioGroup radioGroup_reading_length;

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The length picked in the group has already been saved, so cancelling keeps it.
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
    public AlertAiReadingLength(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    private DoneCallback doneCallback;
    public void show(DoneCallback callback) {
        this.doneCallback = callback;
        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(-1, -2);

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_ai_reading_length);

        radioGroup_reading_length = window.findViewById(R.id.radioGroup_reading_length);
        // Restored before the group listener is attached, so showing the saved length does not
        // trigger a save. A value outside 1 to 6 leaves no button checked.
        switch (AiSetup.with().reading_length) {
            case 1: radioGroup_reading_length.check(R.id.radioButton_reading_length_1); break;
            case 2: radioGroup_reading_length.check(R.id.radioButton_reading_length_2); break;
            case 3: radioGroup_reading_length.check(R.id.radioButton_reading_length_3); break;
            case 4: radioGroup_reading_length.check(R.id.radioButton_reading_length_4); break;
            case 5: radioGroup_reading_length.check(R.id.radioButton_reading_length_5); break;
            case 6: radioGroup_reading_length.check(R.id.radioButton_reading_length_6); break;
        }

        // Built fresh on each show and captured by the listener below. The listener receives i as
        // the checked button's view id; for example, the id of radioButton_reading_length_4 yields
        // 4.
        var mapId = new HashMap<Integer,Integer>();
        mapId.put(R.id.radioButton_reading_length_1,1);
        mapId.put(R.id.radioButton_reading_length_2,2);
        mapId.put(R.id.radioButton_reading_length_3,3);
        mapId.put(R.id.radioButton_reading_length_4,4);
        mapId.put(R.id.radioButton_reading_length_5,5);
        mapId.put(R.id.radioButton_reading_length_6,6);

        radioGroup_reading_length.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Saved at once, on every change, rather than on OK.
                AiSetup.with().reading_length = mapId.get(i);
                AiSetup.with().save();
            }
        });

        Button button_reading_length_cancel = window.findViewById(R.id.button_reading_length_cancel);
        button_reading_length_cancel .setOnClickListener(cancelClickListener);
        Button button_reading_length_ok = window.findViewById(R.id.button_reading_length_ok);
        button_reading_length_ok .setOnClickListener(okOnClickListener);
    }
}
