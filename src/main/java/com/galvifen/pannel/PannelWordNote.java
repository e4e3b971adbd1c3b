/*
 * Lets the user edit a note for a word, then save or discard it. initContent fills the title and
 * two text fields from an explain map and keeps the PannelExplain to update afterwards. Both
 * buttons hide the soft keyboard and start a 100 ms CountDownTimer. When the done timer finishes,
 * it saves the trimmed fields to the database, removes this panel from the activity and passes the
 * same values to PannelExplain. The cancel timer only removes the panel.
 */
package com.galvifen.pannel;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvifen.en.R;
import com.galvifen.indexShelf.PannelExplain;
import com.galvifen.reader.ReaderActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 词笔记
 *
 */
public class PannelWordNote extends PannelBase {

    private Button doneBt;
    private Button cancelBt;
    private TextView titleTv;
    private EditText noteEt;
    private EditText noteDetailEt;

    public PannelWordNote(ReaderActivity readerActivity) {
        super(readerActivity);
        inflate(readerActivity, R.layout.pannel_51_word_note, this);

        doneBt = (Button) findViewById(R.id.bt_pannel_51_done);
        cancelBt = (Button) findViewById(R.id.bt_pannel_51_cancel);
        titleTv = (TextView) findViewById(R.id.title);
        noteEt = (EditText) findViewById(R.id.et_pannel_51_ex);
        noteDetailEt = (EditText) findViewById(R.id.et_pannel_51_note);

        // 完成按钮
        doneBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                doneTimer.start();
            }

        });
        // 取消按钮
        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                cancelTimer.start();
            }

        });
    }

    private PannelExplain pannelExplain;
    /**
     * A missing key shows as the text "null", since String.valueOf turns a null value into that
     * string.
     */
    public void initContent(HashMap<String, Object> explain, PannelExplain pannelExplain) {
        titleTv.setText(String.valueOf(explain.get("title")));
        noteEt.setText(String.valueOf(explain.get("note")));
        noteDetailEt.setText(String.valueOf(explain.get("note_detail")));

        this.pannelExplain = pannelExplain;
    }

    /**
     * Saving waits until onFinish, about 100 ms after the click that asked for the keyboard to
     * hide; onTick does nothing.
     */
    private CountDownTimer doneTimer = new CountDownTimer(100, 10) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // The title is read back from a plain text view, so it is the value initContent set.
            // Note and detail are whatever the user typed, and all three are trimmed.
            String title = titleTv.getText().toString().trim();
            String note = noteEt.getText().toString().trim();
            String noteDetail = noteDetailEt.getText().toString().trim();

            //save db
            ReaderActivity.getDB().saveWordNote(title, note, noteDetail);
            //close 笔记页面
            readerActivity.removePannel(PannelWordNote.this);
            //update 当前token笔记
            if (pannelExplain != null)
                pannelExplain.updateWordNotes(title, note, noteDetail);
        }
    };

    /**
     * Cancel waits the same 100 ms and only removes the panel, so nothing typed is saved.
     */
    private CountDownTimer cancelTimer = new CountDownTimer(100, 10) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            //close 笔记页面
            readerActivity.removePannel(PannelWordNote.this);
        }
    };

    /**
     * Holds the panel only through a WeakReference, so a queued message does not keep it from
     * being collected.
     */
    static class MyHandler extends Handler {
        WeakReference<PannelWordNote> mThis;

        MyHandler(PannelWordNote context) {
            mThis = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            PannelWordNote rd = mThis.get();
            switch (msg.what) {
                case 100:

                    break;

            }
        }
    }

    private Handler handler = new MyHandler(this);
}
