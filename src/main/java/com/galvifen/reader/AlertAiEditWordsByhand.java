/*
 * Shows a dialog with one text field, prefilled from the "title" entry of the map passed to
 * show(), and hands the trimmed text to a DoneCallback. show() displays the dialog first, then
 * installs the custom layout, clears the focus flags and wires the show, focus and button
 * listeners. The OK listener refuses blank text and keeps the dialog open. Both buttons otherwise
 * hide the keyboard, notify the callback when it is non-null and dismiss. The listeners read the
 * dialog, field and callback fields, which only show() sets.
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

public class AlertAiEditWordsByhand {

	private ReaderActivity readerActivity;
	/**
	 * Replaced by every show() call; when null, the buttons only close the dialog.
	 */
	private DoneCallback doneCallback;
	private AlertDialog alertDialog;
	/**
	 * The single input field, looked up from the custom layout in show() and read by the OK
	 * listener.
	 */
	private EditText editText;

	public AlertAiEditWordsByhand(ReaderActivity readerActivity) {
		this.readerActivity = readerActivity;
	}

	/**
	 * Cancel reports no text: it hides the keyboard via the button's window token, calls cancel()
	 * if a callback exists, then closes the dialog.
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
			if (TextUtils.isEmpty(editText.getText().toString().trim())) {
				// Blank input such as "  " trims to empty, so the field shows an error and the
				// dialog stays open without any callback.
				editText.setError("不可留空！");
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
				// Trimmed again at submit time, so " abc " is delivered as "abc".
				doneCallback.ok(editText.getText().toString().trim());
			}
			alertDialog.dismiss();
		}
	};

	/**
	 * Creates and shows a new dialog on each call; hashMap must be non-null, and only its "title"
	 * entry is read.
	 */
	public void show(HashMap<String, Object> hashMap, DoneCallback doneCallback) {
		this.doneCallback = doneCallback;

		alertDialog = new AlertDialog.Builder(readerActivity).create();
		// show() runs before the layout calls so the window exists; the custom content set next
		// replaces the default content at full width and wrapped height.
		alertDialog.show();
		alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.alert_ai_edit_wordsbyhand);
		editText = window.findViewById(R.id.editText_title);
		// 如果是编辑就回显数据
		String title = String.valueOf(hashMap.get("title"));
		// /如果是编辑就回显数据

		// 软键盘
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// With the focus flags cleared just above and this mode set, the direct listener call
		// below can focus the field and bring up the keyboard.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// /软键盘

		// 显示软键盘
		DialogInterface.OnShowListener onShowListener = new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Re-applies the always-visible input mode, then focuses the field before asking
				// for the keyboard so the request targets the focused view.
				Window w = alertDialog.getWindow();
				if (w != null) {
					w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				// 强制获得焦点
				editText.requestFocus();
				// 显示键盘
				InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		};
		alertDialog.setOnShowListener(onShowListener);
		// The dialog is already showing here, so the listener is also run once directly.
		onShowListener.onShow(alertDialog);
		// /显示软键盘

		editText.setText(title);

		// The field was already focused by the direct listener call, so the focus listener below
		// reacts only to later focus changes.
		editText.setShowSoftInputOnFocus(true);
		// 焦点变化之后触发
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					// 显示键盘
					InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
					}
				} else {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) readerActivity.getSystemService(ReaderActivity.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					}
					// /隐藏软键盘
				}
			}
		});

		// 取消按钮
		Button button_words_title_shows_cancel = window.findViewById(R.id.button_edit_wordsbyhand_cancel);
		button_words_title_shows_cancel.setOnClickListener(cancelClickListener);
		// /取消按钮

		// 确认按钮
		Button button_words_title_shows_ok = window.findViewById(R.id.button_edit_wordsbyhand_ok);
		button_words_title_shows_ok.setOnClickListener(okOnClickListener);
		// /确认按钮
	}

}
