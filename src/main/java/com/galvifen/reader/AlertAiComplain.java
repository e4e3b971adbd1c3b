/*
 * Builds a new dialog on each show and wires its two buttons. Cancel calls DoneCallback.cancel and
 * closes the dialog. OK checks the trimmed text, thanks the user and passes the text to
 * DoneCallback.ok before closing. The buttons read the callback from the field, so a later show
 * also changes the callback an older open dialog reports to.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galvifen.en.R;

/**
 * Dialog for complaining about an AI reading or writing. An empty complaint is refused; OK thanks
 * the user and reports the text through DoneCallback.
 */
public class AlertAiComplain {

    private ReaderActivity readerActivity;
    private AlertDialog alertDialog;
    private DoneCallback doneCallback;
    private EditText editText_complain;

    public AlertAiComplain(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    public void show(DoneCallback doneCallback) {
        this.doneCallback = doneCallback;
        alertDialog = new AlertDialog.Builder(readerActivity).create();
        // show comes before setLayout and setContentView because the dialog's window is only set
        // up once the dialog is shown.
        alertDialog.show();
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_ai_complain);
        // Clearing these flags lets the EditText in the custom content take focus and bring up the
        // soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        editText_complain = (EditText) window.findViewById(R.id.editText_complain);
        Button button_complain_cancel = (Button) window.findViewById(R.id.button_complain_cancel);
        button_complain_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AlertAiComplain.this.doneCallback != null) AlertAiComplain.this.doneCallback.cancel();
                alertDialog.dismiss();
            }
        });
        Button button_complain_ok = (Button) window.findViewById(R.id.button_complain_ok);
        button_complain_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String complain = editText_complain.getText().toString().trim();
                // Whitespace-only text counts as empty; the error is shown on the field and the
                // dialog stays open.
                if (complain.isEmpty()) {
                    editText_complain.setError("请填写投诉内容");
                    return;
                }
                Toast.makeText(readerActivity, "感谢您的反馈，我们会尽快处理。", Toast.LENGTH_LONG).show();
                // The callback receives the trimmed text, not the raw input.
                if (AlertAiComplain.this.doneCallback != null) AlertAiComplain.this.doneCallback.ok(complain);
                alertDialog.dismiss();
            }
        });
    }
}
