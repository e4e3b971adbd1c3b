/*
 * Shows a dialog for setting two loop counts, one for reading and one for paragraphs, with a minus
 * and a plus button for each, and writes them to AiSetup only when OK is pressed. The underscore
 * fields are working copies that show loads from AiSetup. The four buttons change those copies and
 * refresh the matching TextView. OK copies them back and saves, while Cancel resets them to the
 * saved values, so unsaved edits are dropped.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvifen.en.R;

public class AlertAiReadingPlaySetup {
    private ReaderActivity readerActivity;
    private AlertDialog alertDialog;

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Drops the edits by reloading the saved counts; AiSetup itself is not touched.
            _reading_loop_count = AiSetup.with().reading_loop_count;
            _paragraph_loop_count = AiSetup.with().paragraph_loop_count;
            if (doneCallback != null) doneCallback.cancel();
            alertDialog.dismiss();
        }
    };
    private View.OnClickListener okOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The only place these counts reach AiSetup; the numbers shown in the dialog are not
            // settings until this runs.
            AiSetup.with().reading_loop_count = _reading_loop_count;
            AiSetup.with().paragraph_loop_count = _paragraph_loop_count;
            AiSetup.with().save();
            if (doneCallback != null) doneCallback.ok("");
            alertDialog.dismiss();
        }
    };
    public AlertAiReadingPlaySetup(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    private TextView reading_loop_count, paragraph_loop_count;
    private Button bt_a_1, bt_a_2, bt_b_1, bt_b_2;
    /**
     * Working copies that stay 0 until show loads the saved values.
     */
    private int _reading_loop_count = 0;
    private int _paragraph_loop_count = 0;
    private DoneCallback doneCallback;
    public void show(DoneCallback callback) {
        this.doneCallback = callback;
        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        alertDialog.getWindow().setLayout(-1, -2);

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_ai_reading_play_setup);

        reading_loop_count = window.findViewById(R.id.reading_loop_count);
        reading_loop_count.setText(String.valueOf(AiSetup.with().reading_loop_count));
        paragraph_loop_count = window.findViewById(R.id.paragraph_loop_count);
        paragraph_loop_count.setText(String.valueOf(AiSetup.with().paragraph_loop_count));
        // Loaded on every show, so each opening starts from the saved counts.
        _reading_loop_count = AiSetup.with().reading_loop_count;
        _paragraph_loop_count = AiSetup.with().paragraph_loop_count;
        bt_a_1 = window.findViewById(R.id.bt_a_1);
        bt_a_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The minus buttons stop at 1: from 3, two taps give 1 and a third tap does
                // nothing. A saved 0 stays 0 on minus, and only plus moves it.
                if(_reading_loop_count > 1) {
                    _reading_loop_count--;
                    reading_loop_count.setText(String.valueOf(_reading_loop_count));
                }
            }
        });
        bt_a_2 = window.findViewById(R.id.bt_a_2);
        bt_a_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plus buttons have no upper limit.
                _reading_loop_count++;
                reading_loop_count.setText(String.valueOf(_reading_loop_count));
            }
        });
        bt_b_1 = window.findViewById(R.id.bt_b_1);
        bt_b_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(_paragraph_loop_count > 1) {
                    // Same floor of 1 as the reading count.
                    _paragraph_loop_count --;
                    paragraph_loop_count.setText(String.valueOf(_paragraph_loop_count));
                }
            }
        });
        bt_b_2 = window.findViewById(R.id.bt_b_2);
        bt_b_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _paragraph_loop_count ++;
                paragraph_loop_count.setText(String.valueOf(_paragraph_loop_count));
            }
        });
        Button button_reading_length_cancel = window.findViewById(R.id.button_reading_playsetup_cancel);
        button_reading_length_cancel .setOnClickListener(cancelClickListener);
        Button button_reading_length_ok = window.findViewById(R.id.button_reading_playsetup_ok);
        button_reading_length_ok .setOnClickListener(okOnClickListener);
    }
}
