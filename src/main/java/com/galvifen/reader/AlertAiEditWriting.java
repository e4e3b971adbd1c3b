/*
 * Shows a dialog with two fields, a title and an answer, prefilled from the "title" and
 * "en_answer" entries of the map passed to show(), and reports both to a DoneCallback as one
 * string. show() displays the dialog, installs the custom layout, clears the focus flags, fills
 * the fields and wires a focus listener for each field plus the two buttons. The OK listener
 * checks the title first and then the answer, stopping at the first blank one with an error on
 * that field. On success it hides the keyboard, sends the trimmed title and answer joined by a
 * newline, and dismisses; cancel hides the keyboard, calls cancel() and dismisses.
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

public class AlertAiEditWriting {

	private ReaderActivity readerActivity;
	/**
	 * May be null, in which case both buttons just close the dialog; replaced by each show().
	 */
	private DoneCallback doneCallback;
	private AlertDialog alertDialog;
	/**
	 * Second field: validated only after the title passes, and sent after the newline.
	 */
	private EditText editText_en_answer;
	private EditText editText_title;

	public AlertAiEditWriting(ReaderActivity readerActivity) {
		this.readerActivity = readerActivity;
	}

	/**
	 * Cancel path: hides the keyboard with the clicked button's window token, reports cancel()
	 * without text, then dismisses.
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
			if (TextUtils.isEmpty(editText_title.getText().toString().trim())) {
				// A title that trims to empty gets the error and returns at once; the answer is
				// not checked, no callback runs and the dialog stays open.
				editText_title.setError("不可留空！");
				return;
			}
			if (TextUtils.isEmpty(editText_en_answer.getText().toString().trim())) {
				// Reached only with a non-blank title; a blank answer is flagged the same way on
				// its own field.
				editText_en_answer.setError("不可留空！");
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
				// Title " Essay " and answer " Text body " are sent as "Essay\nText body", one
				// string with a newline between the trimmed parts.
				doneCallback.ok(editText_title.getText().toString().trim() + "\n" + editText_en_answer.getText().toString().trim());
			}
			alertDialog.dismiss();
		}
	};

	/**
	 * Builds a new dialog on each call; hashMap must be non-null and supplies the "title" and
	 * "en_answer" texts.
	 */
	public void show(HashMap<String, Object> hashMap, DoneCallback doneCallback) {
		this.doneCallback = doneCallback;

		alertDialog = new AlertDialog.Builder(readerActivity).create();
		// Shown before the custom layout is installed so getWindow() returns the live window; the
		// layout then replaces the default content at full width and wrapped height.
		alertDialog.show();
		alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.alert_ai_edit_writing);
		// 软键盘
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// /软键盘

		// 显示软键盘
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// When run, the listener re-applies the always-visible mode and focuses the title
				// field so the keyboard request targets it.
				Window w = alertDialog.getWindow();
				if (w != null) {
					w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				// 强制获得焦点
				editText_title.requestFocus();
				// 显示键盘
				InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText_title, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});
		// /显示软键盘

		editText_title = window.findViewById(R.id.editText_title);
		// 如果是编辑就回显数据
		String title = String.valueOf(hashMap.get("title"));
		editText_title.setText(title);
		// /如果是编辑就回显数据

		editText_en_answer = window.findViewById(R.id.editText_en_answer);
		// 如果是编辑就回显数据
		String enAnswer = String.valueOf(hashMap.get("en_answer"));
		editText_en_answer.setText(enAnswer);
		// /如果是编辑就回显数据

		edit_setup_1();
		// Each setup method gives one field its own focus listener, so the keyboard follows
		// whichever field holds focus.
		edit_setup_2();

		// 取消按钮
		Button button_edit_writing_cancel = window.findViewById(R.id.button_edit_writing_cancel);
		button_edit_writing_cancel.setOnClickListener(cancelClickListener);
		// /取消按钮

		// 确认按钮
		Button button_edit_writing_ok = window.findViewById(R.id.button_edit_writing_ok);
		button_edit_writing_ok.setOnClickListener(okOnClickListener);
		// /确认按钮
	}

	/**
	 * Title field: gaining focus asks for the keyboard, losing it hides the keyboard using the
	 * field's window token.
	 */
	private void edit_setup_1() {
		editText_title.setShowSoftInputOnFocus(true);
		// 焦点变化之后触发
		editText_title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// 显示键盘
					InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(editText_title, InputMethodManager.SHOW_IMPLICIT);
					}
				} else {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(editText_title.getWindowToken(), 0);
					}
					// /隐藏软键盘
				}
			}
		});
	}

	/**
	 * Same handling for the answer field; moving focus from the title to the answer fires the hide
	 * branch on the title, then the show branch here.
	 */
	private void edit_setup_2() {
		editText_en_answer.setShowSoftInputOnFocus(true);
		// 焦点变化之后触发
		editText_en_answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// 显示键盘
					InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(editText_en_answer, InputMethodManager.SHOW_IMPLICIT);
					}
				} else {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(editText_en_answer.getWindowToken(), 0);
					}
					// /隐藏软键盘
				}
			}
		});
	}

}
