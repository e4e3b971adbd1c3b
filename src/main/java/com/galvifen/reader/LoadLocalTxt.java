/*
 * Imports a local .txt file into the reader's database on a background task and then opens it in
 * ReaderActivity. start() shows a progress dialog and runs LoadTask on ReaderActivity's shared
 * executor. The task either reuses an earlier import of the same path or stores each non-empty
 * line as a numbered paragraph, then scans the stored paragraphs for directory headings. MyHandler
 * message 10 dismisses the dialog and opens the novel map, and onPostExecute dismisses it again.
 */
package com.galvifen.reader;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.galvifen.en.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadLocalTxt {
	AlertDialog		progressDialog;
	private Handler	handler;
	ReaderActivity	readerActivity;
	private int		type	= 5;
	private String	txtFile	= "";

	public LoadLocalTxt(ReaderActivity readerActivity, String txtFile) {
		this.readerActivity = readerActivity;
		// The handler binds to the looper of the thread running this constructor, so message 10 is
		// handled there; build this object on the UI thread.
		handler = new MyHandler(readerActivity);
		this.txtFile = txtFile;
	}

	public void start() {
		progressDialog = new ProgressDialog(readerActivity);
		progressDialog.show();
		Window window = progressDialog.getWindow();
		window.setContentView(R.layout.alert_progress);
		TextView title_textView = (TextView) window.findViewById(R.id.textView1);
		title_textView.setText("正在导入  ...");
		progressDialog.setCanceledOnTouchOutside(false);
		LoadTask task = new LoadTask();
		task.executeOnExecutor(ReaderActivity.loadDataExecutorService);
	}

	private class MyHandler extends Handler {
		WeakReference<ReaderActivity>	mThis;

		MyHandler(ReaderActivity readerActivity) {
			mThis = new WeakReference<ReaderActivity>(readerActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ReaderActivity r = mThis.get();
			switch (msg.what) {
				// LoadTask sends this with the novel map once enough content is stored, and the
				// map is shown with status 1.
				case 10:
					if (progressDialog != null)
						progressDialog.dismiss();
					try {
						HashMap<String, Object> novel_item = (HashMap<String, Object>) msg.obj;
						readerActivity.showContentByItem(novel_item, 1);// 成功加载内容到本地后显示内容状态标志为1

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		HashMap<String, Object> novelMap = new HashMap<String, Object>();
		int						p_num	= 0;

		public LoadTask() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			int x_id = (int) (System.currentTimeMillis() / 1000);
			File txtFile_file = new File(txtFile);
			String fName = txtFile_file.getName();
			String extension = "";
			try {
				// Takes the text after the last dot and lowercases it, e.g. "Book.TXT" gives
				// "txt"; a name without a dot yields the whole name.
				extension = fName.substring(fName.lastIndexOf(".") + 1).toLowerCase(Locale.getDefault());
			} catch (Exception e) {
			}

			if (txtFile_file.exists() && "txt".equals(extension)) {
				try {
					String charsetName = Util.getCharset(txtFile_file);
					// A positive id means this path was imported before, so its stored map is
					// shown and the task returns without rereading the file or rebuilding the
					// directory.
					int x_id_history = ReaderActivity.getDB().getLocalNovelByPath(txtFile);
					// 如果没有导入过，则导入到本地
					if (x_id_history > 0) {
						novelMap = ReaderActivity.getDB().getLocalNovelHistory(type, x_id_history);
						Message message = handler.obtainMessage(10, novelMap);
						handler.sendMessage(message);
						return true;
					} else {
						DataItem item = new DataItem();
						item.type = type;
						item.x_id = x_id;
						// Drops the four-character ".txt" suffix, e.g. "book.txt" becomes "book".
						item.title = fName.substring(0, fName.length() - 4);
						item.url = txtFile;
						novelMap.putAll(item.getMap());
						ReaderActivity.getDB().saveContentInfo(novelMap);
					}
					// 保存内容到本地数据库
					BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(txtFile), charsetName));
					try {
					String readline = "";
					while ((readline = br.readLine()) != null) {

						// Lines that are empty after trimming are skipped, so p_num counts only
						// non-empty lines and numbers the paragraphs from 1.
						String lineContent = readline.trim().replaceAll("[\n\t\r]", "");
						if (!TextUtils.isEmpty(lineContent)) {
							p_num++;
							// 如果没有显示则先加载30个段落页
							if (p_num == 30) {
								// At the 30th paragraph the reader opens early on page 1 while the
								// import goes on; this is sent before that line is saved, and the
								// same novelMap object is passed.
								novelMap.put("page_id", "1");
								Message message = handler.obtainMessage(10, novelMap);
								handler.sendMessage(message);
							}
							if (!charsetName.equals("UTF-8")) {
								try {
									byte[] linebytes = lineContent.getBytes("UTF-8");
									lineContent = new String(linebytes, 0, linebytes.length, "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
							ReaderActivity.getDB().saveNovelEn(type, x_id, String.valueOf(p_num), lineContent);
						}
					}
					} finally {
						br.close();
					}
					// 如果没有显示则先加载30个段落页
					if (p_num < 30) {
						// A file with fewer than 30 paragraphs never reaches the early message, so
						// the reader opens here after all lines are saved.
						novelMap.put("page_id", "1");
						Message message = handler.obtainMessage(10, novelMap);
						handler.sendMessage(message);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				// 保存目录数据
				try {
					// Walks the stored paragraphs from page_id 0 until getP_data returns an empty
					// map. Paragraphs starting with '#' are saved as directory entries with the
					// hashes removed, e.g. "## Intro" becomes " Intro". Other paragraphs are saved
					// unchanged when they match the 第…章 or 第…回 forms at the start or end. Any
					// failure ends the scan silently.
					int page_id = 0;
					while (true) {
						HashMap<String, Object> p_data = ReaderActivity.getDB().getP_data(type, x_id, page_id);
						if (p_data.isEmpty()) break;
						String htmStr = "(^#+).*";
						Pattern pattern = Pattern.compile(htmStr);
						String p_content = String.valueOf(p_data.get("content"));
						Matcher matcher = pattern.matcher(p_content);
						String titleLabel = "";
						while (matcher.find()) {
							titleLabel = matcher.group(1);
						}
						if (!TextUtils.isEmpty(titleLabel)) {
							p_content = p_content.replaceAll("^#+", "");
							String title = String.valueOf(p_data.get("p_num"));
							ReaderActivity.getDB().saveNovelMulu(type, x_id, p_content, title);
						} else if (p_content.matches("^第.*章.*|^第.*回.*|.*第.*章$|.*第.*回$")) {
							String title = String.valueOf(p_data.get("p_num"));
							ReaderActivity.getDB().saveNovelMulu(type, x_id, p_content, title);
						}
						page_id++;
					}
				} catch (Exception e) {
				}
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean ret) {
			progressDialog.dismiss();
			// This is false only when the file is missing or its extension is not txt.
			if (!ret) {
				readerActivity.alertDialog("导入失败，文件格式不正确！\n应为.txt文件");
			}
		}

		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}
	}
}
