/*
 * Shows a full-width dialog where the user edits a free-text reading prompt, filled in from the
 * AiSetup singleton, and on confirm writes the trimmed text back to it and saves. show must run
 * before either button listener, because it creates alertDialog, finds the EditText and binds both
 * listeners, and each listener dismisses that dialog. Confirm keeps the dialog open with an error
 * on the field when the text is over 200 characters; otherwise it hides the keyboard and hands the
 * saved text to DoneCallback.ok. Cancel leaves the stored prompt as it was and calls
 * DoneCallback.cancel.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galvifen.en.R;

public class AlertAiReadingPrompt {
    private ReaderActivity readerActivity;
    private AlertDialog alertDialog;
    /**
     * Replaced on every show call and may be null, so each listener checks it before calling.
     */
    private DoneCallback doneCallback;
    private EditText editText_reading_prompt;

    public AlertAiReadingPrompt(ReaderActivity readerActivity) {
        this.readerActivity = readerActivity;
    }

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden through the button's window token before dismissing, so it
            // does not stay on screen over the activity.
            InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(readerActivity.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            if (doneCallback != null) doneCallback.cancel();
            alertDialog.dismiss();
        }
    };

    private View.OnClickListener okOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimming comes before the length check, so "  abc  " counts as 3 characters and is
            // stored as "abc". The limit counts Java chars, so 200 is the last accepted length and
            // 201 is rejected.
            String newPrompt = editText_reading_prompt.getText().toString().trim();
            if (newPrompt.length() > 200) {
                editText_reading_prompt.setError("字数超过200.");
                return;
            }
            // The prompt is saved before ok is called, so the callback already sees the new value
            // in AiSetup.
            AiSetup.with().reading_prompt = newPrompt;
            AiSetup.with().save();
            InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(readerActivity.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (doneCallback != null) doneCallback.ok(newPrompt);
            alertDialog.dismiss();
        }
    };

    public void show(DoneCallback doneCallback) {
        this.doneCallback = doneCallback;
        alertDialog = new AlertDialog.Builder(readerActivity).create();
        alertDialog.show();
        // This runs after show(), once the dialog window exists, so the dialog spans the screen
        // width and is as tall as its content.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);//修改对话框大小
        Window window = alertDialog.getWindow();
        // Replacing the window content with the layout means all views below must be looked up
        // through window, not through a builder view.
        window.setContentView(R.layout.alert_ai_reading_prompt);
        // An AlertDialog with custom content is not focusable for text input by default, so
        // clearing these two flags lets the EditText take focus and bring up the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window1 = alertDialog.getWindow();
                if (window1 != null) {
                    window1.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                editText_reading_prompt.requestFocus();
                InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(readerActivity.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(editText_reading_prompt, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // This lookup must follow setContentView, because before that the field is not in the
        // window.
        editText_reading_prompt = (EditText) window.findViewById(R.id.editText_reading_prompt);
        editText_reading_prompt.setText(AiSetup.with().reading_prompt);

        edit_setup_1();

        Button button_reading_prompt_cancel = (Button) window.findViewById(R.id.button_reading_prompt_cancel);
        button_reading_prompt_cancel.setOnClickListener(cancelClickListener);

        Button button_reading_prompt_ok = (Button) window.findViewById(R.id.button_reading_prompt_ok);
        button_reading_prompt_ok.setOnClickListener(okOnClickListener);
    }

    /**
     * Ties the keyboard to the field's focus: it shows the keyboard when the field gains focus and
     * hides it when focus leaves.
     */
    private void edit_setup_1() {
        editText_reading_prompt.setShowSoftInputOnFocus(true);
        editText_reading_prompt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(readerActivity.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(editText_reading_prompt, InputMethodManager.SHOW_IMPLICIT);

                } else {
                    // 失去焦点隐藏键盘
                    InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(readerActivity.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(editText_reading_prompt.getWindowToken(), 0);
                }
            }
        });
    }
}
