/*
 * Shows a dialog in which the user enters or edits one title, prefilled from the "title" entry of
 * the map given to show(), and reports the trimmed text to a DoneCallback. show() builds the
 * dialog, installs the custom layout, fills the field and wires the show, focus and button
 * listeners. The OK listener rejects blank input and keeps the dialog open. Otherwise both buttons
 * hide the keyboard, call the callback when one is set, then dismiss. The listeners read fields
 * that only show() writes, so they work only after show() has run.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.galvifen.en.R;

import java.util.HashMap;

public class AlertAiEditReading {

	private ReaderActivity readerActivity;
	/**
	 * Replaced on every show() call; when null, the buttons only close the dialog.
	 */
	private DoneCallback doneCallback;
	private AlertDialog alertDialog;
	private EditText editText_reading_title;

	public AlertAiEditReading(ReaderActivity readerActivity) {
		this.readerActivity = readerActivity;
	}

	/**
	 * Cancel path: hides the keyboard with the clicked button's window token, reports cancel()
	 * without any text, then closes the dialog.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// /隐藏软键盘

			if (doneCallback != null) {
				doneCallback.cancel();
			}
			alertDialog.dismiss();
		}
	};

	private View.OnClickListener okOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// 提交
			if (TextUtils.isEmpty(editText_reading_title.getText().toString().trim())) {
				// Whitespace-only input such as "   " trims to empty and lands here: the field
				// shows an error, no callback runs and the dialog stays open.
				editText_reading_title.setError("不可留空！");
				return;
			}
			// /提交验证

			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// /隐藏软键盘

			if (doneCallback != null) {
				// The text is read and trimmed again at submit time, so "  My notes " reaches ok()
				// as "My notes".
				doneCallback.ok(editText_reading_title.getText().toString().trim());
			}
			alertDialog.dismiss();
		}
	};

	/**
	 * hashMap must be non-null; only its "title" entry is read.
	 */
	public void show(HashMap<String, Object> hashMap, DoneCallback doneCallback) {
		this.doneCallback = doneCallback;

		// The show listener is registered before show() so it fires for this showing; it uses
		// editText_reading_title, which must already be assigned when it runs.
		alertDialog = new AlertDialog.Builder(readerActivity).create();
		// 显示软键盘
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				Window w = alertDialog.getWindow();
				if (w != null) {
					w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				// 强制获得焦点
				editText_reading_title.requestFocus();
				// 显示键盘
				InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText_reading_title, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		// /显示软键盘
		alertDialog.show();
		alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Window window = alertDialog.getWindow();
		// The custom layout replaces the dialog's default content, and the two focus flags are
		// then cleared so the EditText in it can take focus and keyboard input.
		window.setContentView(R.layout.alert_ai_edit_reading);
		// 软键盘
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// /软键盘

		editText_reading_title = window.findViewById(R.id.editText_reading_title);
		// 如果是编辑就回显数据
		Object titleValue = hashMap.get("title");
		String title = titleValue == null ? "" : String.valueOf(titleValue);
		// A missing or null "title" entry leaves the field empty.
		editText_reading_title.setText(title);
		// /如果是编辑就回显数据

		edit_setup_1();

		// 取消按钮
		Button button_edit_reading_cancel = window.findViewById(R.id.button_edit_reading_cancel);
		button_edit_reading_cancel.setOnClickListener(cancelClickListener);
		// /取消按钮

		// 确认按钮
		Button button_edit_reading_ok = window.findViewById(R.id.button_edit_reading_ok);
		button_edit_reading_ok.setOnClickListener(okOnClickListener);
		// /确认按钮
	}

	/**
	 * Gives the title field a focus listener that asks for the keyboard when the field gains focus
	 * and hides it, by the field's window token, when focus leaves.
	 */
	private void edit_setup_1() {
		editText_reading_title.setShowSoftInputOnFocus(true);
		// 焦点变化之后触发
		editText_reading_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// 显示键盘
					InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(editText_reading_title, InputMethodManager.SHOW_IMPLICIT);
					}
				} else {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(editText_reading_title.getWindowToken(), 0);
					}
					// /隐藏软键盘
				}
			}
		});
	}

}
