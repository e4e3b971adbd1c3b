/*
 * Downloads a zipped vocabulary bundle for a key with xUtils HttpUtils into DBHelper.DATA_PATH,
 * then loads it into the app database on a background AsyncTask. The task unzips the bundle,
 * passes the lines of three .t files to the database, and reads a version from rev.t if none was
 * given. It stores that version under a config key derived from the table name, then reports
 * success or fail to the listener. The listener is a single shared field, so a second
 * updateVocabulary call replaces it for any download still running.
 */
package com.galvifen.reader;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.galvifen.db.DBHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class DownloadFenjiCiku {

	public interface OnDownloadCikuListener{
		public void success();
		public void fail();
	}
	
	/**
	 * Set on every updateVocabulary call. It is read by both the HTTP callbacks and the task's
	 * onPostExecute.
	 */
	OnDownloadCikuListener onDownloadCikuListener;
	
	/**
	 * 更新词库的方法
	 * @param key 更新项 vocabulary_zhk 中考词汇  3ciku_rev
	 * @param vernew 最新版本
	 * @param listener 
	 */
	public void updateVocabulary(final String key, long vernew, OnDownloadCikuListener listener){
		this.onDownloadCikuListener = listener;
		
		// The local zip path is the key plus a fixed suffix inside DATA_PATH.
		final String pathName = DBHelper.DATA_PATH + key + "_rfv5gvdeedc.zip";
		// -1 means the version is unknown and is then read from rev.t after unzipping.
		final long ciku_rev = vernew;
		String url = "https://download.example/fenjiciku/" + key + ".zip";
		HttpUtils http = new HttpUtils();
		http.download(url, pathName, new RequestCallBack<File>() {
			
			@Override
			public void onStart() {
				// Deletes any stale zip at the target path before the new download writes there.
				super.onStart();
				try {
					File mfile = new File(pathName);
					if (mfile.exists()) {
						mfile.delete();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			@Override
			public void onCancelled() {
				super.onCancelled();
				if(onDownloadCikuListener!=null) {
					onDownloadCikuListener.fail();
				}
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
			
			@Override
			public void onSuccess(ResponseInfo<File> response) {
				// Unzipping and database writes run on the AsyncTask, and the listener is called
				// later from onPostExecute.
				new WriteTODatabaseTask(pathName, key, ciku_rev).execute((Void)null);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				if(onDownloadCikuListener!=null) {
					onDownloadCikuListener.fail();
				}
			}
		});
	}
	
	private class WriteTODatabaseTask extends AsyncTask<Void, Void, Boolean>{

		String zipPathName;
		String tableName;
		long ciku_rev;
		
		WriteTODatabaseTask(String zipPathName, String tableName, long ciku_rev){
			this.zipPathName = zipPathName;
			this.tableName = tableName;
			this.ciku_rev = ciku_rev;
		}
		
		
		/**
		 * A missing file is skipped silently. Each non-blank, trimmed line becomes one list entry,
		 * and the whole list goes to the database in one setEyeDialect call. The file is deleted
		 * after it has been read in full, before that write. A read error leaves the file in place
		 * and writes nothing.
		 */
		private void insertSql(String sqlName) {
			BufferedReader br = null;
			try {
				File f = new File(sqlName);
				if (!f.exists() || !f.isFile()) {
					return;
				}
				br = new BufferedReader(new InputStreamReader(new FileInputStream(sqlName), "UTF-8"));
				String line = null;
				List<String> sqlList = new ArrayList<String>();
				while ((line = br.readLine()) != null) {
					// trim only clears the ends; this also removes any tab, CR or LF inside the
					// line.
					line = line.trim().replaceAll("[\n\t\r]", "");
					if(!TextUtils.isEmpty(line)) sqlList.add(line);
				}
				br.close();
				br = null;
				f.delete();
				if (!sqlList.isEmpty()) {
					ReaderActivity.getDB().setEyeDialect(sqlList);
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null)
					try {
						br.close();
						br = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			try {
				if (!TextUtils.isEmpty(zipPathName)) {
					Util.unZipFile(zipPathName, DBHelper.DATA_PATH);
					File f = new File(zipPathName);
					if (f.exists())
						f.delete();
					// The three files are loaded in this fixed order: voc, voc_extra, then
					// voc_example.
					insertSql(DBHelper.DATA_PATH + "voc.t");
					insertSql(DBHelper.DATA_PATH + "voc_extra.t");
					insertSql(DBHelper.DATA_PATH + "voc_example.t");
					
					// 没有版本号时从rev.t中读取
					if (ciku_rev == -1) {
						BufferedReader br = null;
						try {
							File f1 = new File(DBHelper.DATA_PATH + "rev.t");
							if (!f1.exists() || !f1.isFile()) {
								ciku_rev = 0;
							} else {
								br = new BufferedReader(new InputStreamReader(new FileInputStream(DBHelper.DATA_PATH + "rev.t"), "UTF-8"));
								String line = br.readLine();
								if (line != null) {
									line = line.trim();
									try {
										ciku_rev = Long.parseLong(line);
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}
								br.close();
								br = null;
								f1.delete();
							}
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (br != null)
								try {
									br.close();
									br = null;
								} catch (IOException e) {
									e.printStackTrace();
								}
						}
					}
					
					String newkey = "3";
					// Maps the table key to a digit prefix, defaulting to "3". For example,
					// vocabulary_cet4 gives config key "7ciku_rev".
					switch (tableName == null ? "" : tableName) {
					case "vocabulary_zhk":
						newkey = "3";// 初中英语由3开头
						break;
					case "vocabulary_gk":
						newkey = "6";
						break;
					case "vocabulary_cet4":
						newkey = "7";
						break;
					case "vocabulary_cet6":
						newkey = "8";
						break;
					default:
					}
					newkey = newkey + "ciku_rev";//key值
					
					ReaderActivity.getDB().updateConfig("_key='"+ newkey+"'", newkey, ciku_rev);
				}
				// true is also returned when zipPathName is empty and nothing was loaded. Errors
				// inside insertSql are caught there, so only an exception caught here makes the
				// result false.
				return true;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				
				if(onDownloadCikuListener!=null) {
					onDownloadCikuListener.success();
				}
			}else {
				if(onDownloadCikuListener!=null) {
					onDownloadCikuListener.fail();
				}
			}
		}
	}
}
