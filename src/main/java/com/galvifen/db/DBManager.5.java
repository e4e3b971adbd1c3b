package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.galvifen.data.ZmItem;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

/**
 * All writes lock this instance, including the two that run on the ReaderActivity executor, so
 * inserts never interleave with the duplicate checks that come before them. Errors are swallowed:
 * writers skip the row or batch, and readers return their empty default.
 */
public class DBManager {
	private SQLiteDatabase db;

	//初始化本地视频
	public void saveLocalVideoList(List<HashMap<String, String>> local_list){
		synchronized (this) {
			try {
				Long timestamp = System.currentTimeMillis()/1000;

				for(HashMap<String, String> li : local_list){
					// Each item gets its own second-based id one above the previous. For example,
					// a start of 1700000000 gives the first item 1700000001 and the second
					// 1700000002. Because these ids exceed 1000000000, getLocalVideoByTitle and
					// loadRandLocalVideo can pick local rows out with page_id>1000000000.
					timestamp += 1;
					String title = li.get("name"), video = li.get("video"), zm = li.get("zm");

					boolean is_xilie_page = false;
					String x_id = "";
					String query_sql = "select * from page_content where title=? and show=?;";
					// A local video is identified by its title and its file path together, and the
					// file path is stored in "show".
					Cursor c = query(query_sql, new String[]{title, video});
					if (c != null) {
						if(c.moveToFirst()) {
							is_xilie_page = true;
							x_id = c.getString(c.getColumnIndex("x_id"));
						}
						c.close();
					}

					// 不存在 - 添加
					if(!is_xilie_page){
						ContentValues values = new ContentValues();
						values.put("type", 1);//视频
						values.put("x_id", timestamp);
						values.put("page_id", timestamp);
						values.put("title", title);

						values.put("show", video);
						values.put("url", video);

						values.put("content", "");
						values.put("ci_hui", "");
						values.put("timestamp", timestamp);

						db.insert("page_content", null, values);
					}

					// 是否存在
					boolean is_xilie = false;
					// A series row is added unless the page already existed and its x_id already
					// has a type=1 series row.
					if(is_xilie_page){
						Cursor c1 = query("select * from xilie where type=1 and x_id=?;", new String[]{x_id});
						if (c1 != null) {
							is_xilie = c1.moveToFirst();
							c1.close();
						}
					}

					if(!is_xilie){
						ContentValues values = new ContentValues();
						values.put("type", 1);//视频
						values.put("x_id", timestamp);
						values.put("pages", "");

						values.put("url", video);
						values.put("title", title);

						values.put("subject", "");
						values.put("icon", "");

						values.put("live_url", "");
						values.put("teacher_uid", "0");
						values.put("timestamp", timestamp);

						db.insert("xilie", null, values);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	//视频_页面_添加
	public void saveVideoPageData(final int _type, final JSONObject page_item, final String path){
		// The insert happens later on the executor, so the caller returns before the row exists. A
		// missing JSON key throws, and the page is then skipped without notice.
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						Cursor c = query("select * from page_content where type=? and x_id=? and page_id=?;",
								new String[]{String.valueOf(_type),String.valueOf(page_item.getInt("x_id")),String.valueOf(page_item.getInt("page_id"))});
						boolean isPage = false;
						if (c != null) {
							isPage = c.moveToFirst();
							c.close();
						}

						if(!isPage){
							Long timestamp = System.currentTimeMillis()/1000;

							ContentValues values = new ContentValues();
							values.put("type", _type);
							values.put("x_id", page_item.getInt("x_id"));
							values.put("page_id", page_item.getInt("page_id"));
							values.put("pre_id", page_item.getInt("pre_id"));
							values.put("next_id", page_item.getInt("next_id"));
							values.put("title", page_item.getString("title"));
							values.put("subject", page_item.getString("subject"));
							values.put("show", page_item.getString("show"));

							values.put("content", page_item.getString("content"));
							values.put("ci_hui", page_item.getString("ci_hui"));
							values.put("timestamp", timestamp);

							db.insert("page_content", null, values);
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}
	//视频_语音_添加
	public void saveVideoVoiceData(int _type, JSONObject voice_item){
		synchronized (this) {
			try {
				// A voice row is unique per type, x_id, page_id and location. An existing row is
				// left unchanged.
				Cursor c = query("select * from page_voice where type=? and x_id=? and page_id=? and location=?;",
						new String[]{String.valueOf(_type),String.valueOf(voice_item.getInt("x_id")),String.valueOf(voice_item.getInt("page_id")),voice_item.getString("location")});
				boolean isPage = false;
				if (c != null) {
					isPage = c.moveToFirst();
					c.close();
				}


				if(!isPage){
					ContentValues values = new ContentValues();
					values.put("type", _type);
					values.put("x_id", voice_item.getInt("x_id"));
					values.put("page_id", voice_item.getInt("page_id"));
					values.put("location", voice_item.getString("location"));

					values.put("voice_mark_1", voice_item.getString("voice_mark_1"));
					values.put("voice_mark_2", voice_item.getString("voice_mark_2"));
					values.put("content", voice_item.getString("content"));
					values.put("duration", voice_item.getLong("duration"));

					db.insert("page_voice", null, values);
				}
			} catch (Exception e) {
			}
		}
	}

	//描述：添加视频字幕数据
	public void saveZimuData(List<ZmItem> zmList){
		synchronized (this) {
			try {
				if(db==null){
					return;
				}

				// One transaction for the whole subtitle list. Any exception, including a null
				// text_en, skips setTransactionSuccessful, and endTransaction then discards every
				// row of the batch.
				db.beginTransaction();
				try{
					for (ZmItem zm : zmList){
						int type = zm._type;
						PageId pid = zm.pageId;
						long strat_million = zm.strat_million, end_million = zm.end_million;
						String text_en = zm.text_en, text_zh = zm.text_zh;
						int vip = zm.vip;

						// The location key is "page_id|start|end" in milliseconds. For example,
						// page 5 from 1200 to 3400 gives "5|1200|3400" and a duration of 2200.
						String location = pid.page_id + "|" + strat_million + "|" + end_million;
						long duration = (end_million - strat_million);
						String ci_hui = "";
						// The text is split into English and ci_hui only when there are exactly
						// two parts. Any other count keeps the whole text and leaves ci_hui empty.
						// A trailing empty part is dropped by split, so "abc<3uedu>" counts as one
						// part.
						String[] texts = text_en.split("<3uedu>");
						if(texts.length == 2){
							text_en = texts[0].trim();
							ci_hui = texts[1].trim();
						}

						// The duplicate check uses the trimmed English text together with zh. A
						// matching row only has vip refreshed; its other columns stay as first
						// stored.
						Cursor c = query("select * from page_voice where type=? and x_id=? and page_id=? and location=? and content=? and zh=?;",
								new String[]{String.valueOf(type),String.valueOf(pid.x_id),String.valueOf(pid.page_id),location,text_en,text_zh});
						boolean isPage = false;
						if (c != null) {
							isPage = c.moveToFirst();
							c.close();
						}

						if(!isPage){
							ContentValues values = new ContentValues();
							values.put("type", type);
							values.put("x_id", pid.x_id);
							values.put("page_id", pid.page_id);
							values.put("location", location);

							values.put("voice_mark_1", "");
							values.put("voice_mark_2", "");
							values.put("content", text_en);
							values.put("ci_hui", ci_hui);
							values.put("zh", text_zh);
							values.put("duration", duration);
							values.put("vip", vip);

							db.insert("page_voice", null, values);
						}else{
							ContentValues values = new ContentValues();
							values.put("vip", vip);
							db.update("page_voice", values, "type=? and x_id=? and page_id=? and location=? and content=? and zh=?",
									new String[]{String.valueOf(type),String.valueOf(pid.x_id),String.valueOf(pid.page_id),location,text_en,text_zh});
						}

					}
					db.setTransactionSuccessful();
				}catch (Exception e){
				}finally{
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//描述：添加视频字幕数据
	public void saveZimuData(int type, PageId pid, long strat_million, long end_million, String text_en, String text_zh, int vip){
		synchronized (this) {
			try {
				// This handles the same location, split and dedupe rules as the list version, but
				// without a transaction or a null check on db.
				String location = pid.page_id + "|" + strat_million + "|" + end_million;
				long duration = (end_million - strat_million);
				String ci_hui = "";
				String[] texts = text_en.split("<3uedu>");
				if(texts.length == 2){
					text_en = texts[0].trim();
					ci_hui = texts[1].trim();
				}

				Cursor c = query("select * from page_voice where type=? and x_id=? and page_id=? and location=? and content=? and zh=?;",
						new String[]{String.valueOf(type),String.valueOf(pid.x_id),String.valueOf(pid.page_id),location,text_en,text_zh});
				boolean isPage = false;
				if (c != null) {
					isPage = c.moveToFirst();
					c.close();
				}

				if(!isPage){
					ContentValues values = new ContentValues();
					values.put("type", type);
					values.put("x_id", pid.x_id);
					values.put("page_id", pid.page_id);
					values.put("location", location);

					values.put("voice_mark_1", "");
					values.put("voice_mark_2", "");
					values.put("content", text_en);
					values.put("ci_hui", ci_hui);
					values.put("zh", text_zh);
					values.put("duration", duration);
					values.put("vip", vip);

					db.insert("page_voice", null, values);
				}else{
					ContentValues values = new ContentValues();
					values.put("vip", vip);
					db.update("page_voice", values, "type=? and x_id=? and page_id=? and location=? and content=? and zh=?",
							new String[]{String.valueOf(type),String.valueOf(pid.x_id),String.valueOf(pid.page_id),location,text_en,text_zh});
				}
			} catch (Exception e) {
			}
		}
	}


	/**--------------------特殊查询 Start-----------------------------*/
	//根据type、x_id查视频图标
	public String getVideoIcon(int type, int x_id){
		// "" is returned when the series is missing or the lookup fails.
		String icon = "";
		try {
			Cursor c = query("select * from xilie where type=? and x_id=?;",
					new String[]{String.valueOf(type),String.valueOf(x_id)});
			if (c != null) {
				if(c.moveToFirst()){
					icon = c.getString(c.getColumnIndex("icon"));
				}
				c.close();
			}
		} catch (Exception e) {
		}
		return icon;
	}

	//获取本地视频路径
	public String getLocalVideoByTitle(HashMap<String, Object> item) {
		String path = "";
		try {
			// Only rows made by saveLocalVideoList match, and the file path returned is the one
			// stored in "show". The result is "" when there is no match or on error.
			Cursor c = query("select * from page_content where x_id=? and page_id=? and type=1 and page_id>1000000000;",
					new String[]{String.valueOf(item.get("x_id")), String.valueOf(item.get("page_id"))});
			if (c != null) {
				if(c.moveToFirst()){
					path = c.getString(c.getColumnIndex("show"));
				}
				c.close();
			}
		} catch (Exception e) {}
		return path;
	}

	//随机读取2个本地视频
	public List<HashMap<String, String>> loadRandLocalVideo() {
		List<HashMap<String, String>> dItemList = new ArrayList<HashMap<String, String>>();

		try {
			// Rows are taken from the computed id upward in id order, so the list may hold fewer
			// than two entries, or none at all.
			String query_sql = "SELECT * FROM `page_content` AS t1 " +
					"JOIN (SELECT ROUND(random() * ((SELECT MAX(id) FROM `page_content` where type=1 and page_id>1000000000 )-(SELECT MIN(id) FROM `page_content` where type=1 and page_id>1000000000 ))+(SELECT MIN(id) FROM `page_content` where type=1 and page_id>1000000000 )) AS id) AS t2 " +
					"WHERE t1.id >= t2.id and t1.type=1 and t1.page_id>1000000000  ORDER BY t1.id LIMIT 2;";

			Cursor c = query(query_sql,null);
			if (c != null) {
				while(c.moveToNext()){
					String type = c.getString(c.getColumnIndex("type"));
					String x_id = c.getString(c.getColumnIndex("x_id"));
					String page_id = c.getString(c.getColumnIndex("page_id"));

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", type);
					map.put("x_id", x_id);
					map.put("page_id", page_id);
					// "pages" repeats page_id, and the remaining fields get fixed defaults because
					// page_content has no series data.
					map.put("pages", page_id);

					map.put("url", "");
					map.put("title", c.getString(c.getColumnIndex("title")));
					map.put("subject", "");
					map.put("icon", "");

					map.put("level", "0");
					map.put("live_url", "");
					map.put("live", "0");
					map.put("teacher_uid", "0");
					map.put("timestamp", c.getString(c.getColumnIndex("timestamp")));

					dItemList.add(map);
				}
				c.close();
			}
		} catch (Exception e) {}

		return dItemList;
	}
	//随机读取1个视频
	public List<HashMap<String, String>> loadRandVideo() {
		List<HashMap<String, String>> dItemList = new ArrayList<HashMap<String, String>>();

		try {
			String query_sql = "SELECT * FROM `page_content` AS t1 " +
					"JOIN (SELECT ROUND(random() * ((SELECT MAX(id) FROM `page_content` where type=1 )-(SELECT MIN(id) FROM `page_content` where type=1 ))+(SELECT MIN(id) FROM `page_content` where type=1 )) AS id) AS t2 " +
					"WHERE t1.id >= t2.id and t1.type=1  ORDER BY t1.id LIMIT 2;";
			Cursor c = query(query_sql,null);
			if (c != null) {
				// Only the first row is used, even though the query allows two.
				if(c.moveToFirst()){
					String type = c.getString(c.getColumnIndex("type"));
					String x_id = c.getString(c.getColumnIndex("x_id"));
					String page_id = c.getString(c.getColumnIndex("page_id"));

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", type);
					map.put("x_id", x_id);
					map.put("page_id", page_id);
					map.put("pages", page_id);

					map.put("url", "");
					map.put("title", c.getString(c.getColumnIndex("title")));
					map.put("subject", "");
					map.put("icon", "");

					map.put("level", "0");
					map.put("live_url", "");
					map.put("live", "0");
					map.put("teacher_uid", "0");
					map.put("timestamp", c.getString(c.getColumnIndex("timestamp")));

					dItemList.add(map);
				}
				c.close();
			}
		} catch (Exception e) {}

		return dItemList;
	}


	//下一个视频[顺序]
	public HashMap<String, Object> loadNextVideo(PageId pid){
		HashMap<String, Object> map = new HashMap<>();

		try {
			int rId = 0;
			String query_sql = "SELECT * FROM `page_content` where type=1 and x_id=? and page_id=? LIMIT 1;";
			Cursor c = query(query_sql, new String[]{String.valueOf(pid.x_id), String.valueOf(pid.page_id)});
			if (c != null) {
				if(c.moveToFirst()){
					rId = c.getInt(c.getColumnIndex("id"));
				}
				c.close();
			}

			// When the current page is not found, rId stays 0, so this returns a type=1 row with
			// any positive id.
			query_sql = "SELECT * FROM `page_content` where type=1 and id>? LIMIT 1;";
			Cursor c1 = query(query_sql, new String[]{String.valueOf(rId)});
			if (c1 != null) {
				if(c1.moveToFirst()){
					DataItem tmp = new DataItem();
					tmp.type = c1.getInt(c1.getColumnIndex("type"));
					tmp.x_id = c1.getInt(c1.getColumnIndex("x_id"));
					tmp.page_id = c1.getInt(c1.getColumnIndex("page_id"));
					tmp.pages = c1.getString(c1.getColumnIndex("page_id"));

					tmp.title = c1.getString(c1.getColumnIndex("title"));
					tmp.timestamp = c1.getLong(c1.getColumnIndex("timestamp"));

					map.putAll(tmp.getMap());
				}
				c1.close();
			}

			// After the last video, playback wraps around to a type=1 row with id>0.
			if(map.isEmpty()){
				query_sql = "SELECT * FROM `page_content` where type=1 and id>0 LIMIT 1;";
				Cursor c2 = query(query_sql, null);
				if (c2 != null) {
					if(c2.moveToFirst()){
						DataItem tmp = new DataItem();
						tmp.type = c2.getInt(c2.getColumnIndex("type"));
						tmp.x_id = c2.getInt(c2.getColumnIndex("x_id"));
						tmp.page_id = c2.getInt(c2.getColumnIndex("page_id"));
						tmp.pages = c2.getString(c2.getColumnIndex("page_id"));

						tmp.title = c2.getString(c2.getColumnIndex("title"));
						tmp.timestamp = c2.getLong(c2.getColumnIndex("timestamp"));

						map.putAll(tmp.getMap());
					}
					c2.close();
				}
			}
		} catch (Exception e) {
		}

		return map;
	}

	//短视频[云端]
	public void saveShortVideoPageList(final List<HashMap<String, Object>> list) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						Long timestamp = System.currentTimeMillis() / 1000;

						// If anything throws inside this loop, endTransaction rolls the whole page
						// batch back. The exception then reaches the outer catch, so the series
						// pass below never runs.
						db.beginTransaction();
						try {
							for (HashMap<String, Object> li : list) {
								// String.valueOf turns a missing key into the text "null", and
								// that text is what gets stored. Only type "1" entries are kept.
								String type = String.valueOf(li.get("type"));
								if (!"1".equals(type)) {
									continue;
								}

								int isPage = 0;
								ContentValues values = new ContentValues();
								values.put("type", "1");
								values.put("x_id", String.valueOf(li.get("x_id")));
								values.put("page_id", String.valueOf(li.get("page_id")));
								values.put("pages", String.valueOf(li.get("pages")));
								values.put("title", String.valueOf(li.get("title")));
								values.put("content", String.valueOf(li.get("content")));

								values.put("subject", String.valueOf(li.get("show")));

								values.put("hOff", String.valueOf(li.get("hOff")));
								values.put("hVip", String.valueOf(li.get("hVip")));
								values.put("isVip", String.valueOf(li.get("isVip")));
								values.put("fzm", String.valueOf(li.get("fzm")));

								values.put("timestamp", timestamp);

								// Updating first leaves "show" untouched, so a path saved by
								// updateShortVideoPath survives a later list refresh. "show" is
								// only written when no row matched and a new one is inserted.
								isPage = db.updateWithOnConflict("page_content", values, "type=1 and x_id=? and page_id=?",
										new String[]{String.valueOf(li.get("x_id")), String.valueOf(li.get("page_id"))}, SQLiteDatabase.CONFLICT_NONE);
								if (isPage <= 0) {
									values.put("show", String.valueOf(li.get("show")));
									db.insertWithOnConflict("page_content", null, values, SQLiteDatabase.CONFLICT_REPLACE);
								}
							}
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}


						db.beginTransaction();
						try {
							for (HashMap<String, Object> li : list) {
								Cursor c3 = query("select * from xilie where type=1 and x_id=?;", new String[]{String.valueOf(li.get("x_id"))});
								boolean is_xilie = false;
								if (c3 != null) {
									is_xilie = c3.moveToFirst();
									c3.close();
								}

								// Skip when the lookup gave no cursor or the series already
								// exists. Every row in this call shares the same timestamp.
								if (c3 == null || is_xilie) {
									continue;
								}

								String type = String.valueOf(li.get("type"));
								if (!"1".equals(type)) {
									continue;
								}

								ContentValues values = new ContentValues();
								values.put("type", "1");
								values.put("x_id", String.valueOf(li.get("x_id")));
								values.put("pages", String.valueOf(li.get("pages")));
								values.put("title", String.valueOf(li.get("title")));

								values.put("subject", String.valueOf(li.get("subject")));
								values.put("icon", String.valueOf(li.get("icon")));

								values.put("live_url", "");
								values.put("teacher_uid", "0");
								values.put("timestamp", timestamp);

								db.insert("xilie", null, values);
							}
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}
	//短视频[云端]-保存path
	public void updateShortVideoPath(HashMap<String, Object> detail) {
		synchronized (this) {
			try {
				ContentValues values = new ContentValues();
				values.put("show", String.valueOf(detail.get("show")));
				// Only type=1 rows are touched. Missing keys become the text "null", and that text
				// then matches no row.
				db.update("page_content", values, "type=1 and x_id=? and page_id=?", new String[]{String.valueOf(detail.get("x_id")), String.valueOf(detail.get("page_id"))});
			} catch (Exception e) {
			}
		}
	}


	//图文-添加
	public void saveImagePageData(int _type, JSONObject page_item){
		synchronized (this) {
			try {
				Cursor c = query("select * from page_content where type=? and x_id=? and page_id=?;",
						new String[]{String.valueOf(_type),String.valueOf(page_item.getInt("x_id")),String.valueOf(page_item.getInt("page_id"))});
				boolean isPage = false;
				if (c != null) {
					isPage = c.moveToFirst();
					c.close();
				}

				if(!isPage){
					Long timestamp = System.currentTimeMillis()/1000;
					String show = "", content = page_item.getString("content");
					// "show" becomes the src of the first <img> tag, with leading slashes removed.
					// For example, <img src="//a/b.png"> gives "a/b.png". It stays empty when
					// there is no tag or no double-quoted src.
					Pattern pattern = Pattern.compile("<img[^>]*>");
					Matcher matcher = pattern.matcher(content);
					if(matcher.find()){
						show = matcher.group(0);

						// 提取<img>标签的src
						Matcher matcher1 = Pattern.compile("<img.*src=\"/*([^\"]*)\"").matcher(show);
						if(matcher1.find()){
							show = matcher1.group(1);
						}else{
							show = "";
						}
					}


					ContentValues values = new ContentValues();
					values.put("type", _type);
					values.put("x_id", page_item.getInt("x_id"));
					values.put("page_id", page_item.getInt("page_id"));

					values.put("pre_id", page_item.getInt("pre_id"));
					values.put("next_id", page_item.getInt("next_id"));
					values.put("show", show);

					values.put("content", page_item.getString("content"));
					values.put("ci_hui", page_item.getString("ci_hui"));
					values.put("timestamp", timestamp);

					db.insert("page_content", null, values);
				}
			} catch (Exception e) {
			}
		}
	}
	//图文-语音-添加
	public void saveImageVoiceData(int _type, JSONObject voice_item){
		synchronized (this) {
			try {
				// The dedupe key matches saveVideoVoiceData, so an existing row is never
				// overwritten.
				Cursor c = query("select * from page_voice where type=? and x_id=? and page_id=? and location=?;",
						new String[]{String.valueOf(_type),String.valueOf(voice_item.getInt("x_id")),String.valueOf(voice_item.getInt("page_id")),voice_item.getString("location")});
				boolean isPage = false;
				if (c != null) {
					isPage = c.moveToFirst();
					c.close();
				}

				if(!isPage){

					ContentValues values = new ContentValues();
					values.put("type", _type);
					values.put("x_id", voice_item.getInt("x_id"));
					values.put("page_id", voice_item.getInt("page_id"));
					values.put("location", voice_item.getString("location"));

					values.put("voice_mark_1", voice_item.getString("voice_mark_1"));
					values.put("voice_mark_2", voice_item.getString("voice_mark_2"));
					values.put("content", voice_item.getString("content"));
					values.put("duration", voice_item.getLong("duration"));

					db.insert("page_voice", null, values);
				}
			} catch (Exception e) {
			}
		}
	}
}
