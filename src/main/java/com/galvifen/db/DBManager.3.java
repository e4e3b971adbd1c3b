package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBManager {
	private SQLiteDatabase db;
	
	public List<HashMap<String, Object>> getPageVoiceData(int type, int x_id, int page_id){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			Cursor cursor = query("select * from page_voice where type=? and x_id=? and page_id=?;", 
					new String[] {String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id)});
			if(cursor != null){
				int i = 0;
				while(cursor.moveToNext()){
					i++;
					HashMap<String, Object> map = new HashMap<String, Object>();
					// "order" is the 1-based position in cursor order, so the third row returned
					// gets 3.
					map.put("order", i);
					map.put("type", cursor.getInt(cursor.getColumnIndex("type")));
					map.put("x_id", cursor.getInt(cursor.getColumnIndex("x_id")));
					map.put("page_id", cursor.getInt(cursor.getColumnIndex("page_id")));
					map.put("location", cursor.getString(cursor.getColumnIndex("location")));
					map.put("voice_mark_1", cursor.getString(cursor.getColumnIndex("voice_mark_1")));
					map.put("voice_mark_2", cursor.getString(cursor.getColumnIndex("voice_mark_2")));
					map.put("voice_mark_3", cursor.getString(cursor.getColumnIndex("voice_mark_3")));
					map.put("score", cursor.getInt(cursor.getColumnIndex("score")));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					map.put("show", content);
					String zh = cursor.getString(cursor.getColumnIndex("zh"));
					if(TextUtils.isEmpty(zh)){
						map.put("zh", "无翻译");
					}else{
						map.put("zh", zh);
					}
					// The tag strip removes everything from each '<' to the next '>', so
					// "a<b>x</b>c" becomes "axc". "show" keeps the raw markup for display.
					map.put("content", content.replaceAll("<[^<]*>", ""));
					map.put("ci_hui", cursor.getString(cursor.getColumnIndex("ci_hui")));
					map.put("duration", cursor.getLong(cursor.getColumnIndex("duration")));
					list.add(map);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		
		return list;
	}
	
	public List<HashMap<String, Object>> getPageVoiceData(int vip, int type, int x_id, int page_id){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			Cursor cursor = query("select * from page_voice where type=? and x_id=? and page_id=? and vip=?;", 
					new String[] {String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id), String.valueOf(vip>0?1:0)});
			if(cursor != null){
				int i = 0;
				while(cursor.moveToNext()){
					i++;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("order", i);
					map.put("type", cursor.getInt(cursor.getColumnIndex("type")));
					map.put("x_id", cursor.getInt(cursor.getColumnIndex("x_id")));
					map.put("page_id", cursor.getInt(cursor.getColumnIndex("page_id")));
					map.put("location", cursor.getString(cursor.getColumnIndex("location")));
					map.put("voice_mark_1", cursor.getString(cursor.getColumnIndex("voice_mark_1")));
					map.put("voice_mark_2", cursor.getString(cursor.getColumnIndex("voice_mark_2")));
					map.put("voice_mark_3", cursor.getString(cursor.getColumnIndex("voice_mark_3")));
					map.put("score", cursor.getInt(cursor.getColumnIndex("score")));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					map.put("show", content);
					String zh = cursor.getString(cursor.getColumnIndex("zh"));
					if(TextUtils.isEmpty(zh)){
						map.put("zh", "无翻译");
					}else{
						map.put("zh", zh);
					}
					map.put("content", content.replaceAll("<[^<]*>", ""));
					map.put("ci_hui", cursor.getString(cursor.getColumnIndex("ci_hui")));
					map.put("duration", cursor.getLong(cursor.getColumnIndex("duration")));
					list.add(map);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		
		return list;
	}
	
	public void clearOldZmData(int type, int x_id, int page_id){
		// Locks the same monitor as saveZmFileMd5 and the background task in saveContentInfo, so
		// writes to these tables do not interleave.
		synchronized (this) {
			try {
				Cursor cursor = query("select * from page_voice where type=? and x_id=? and page_id=?", 
						new String[] {String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id)});
				if(cursor != null){
					// The voice_mark_3 values must be read before the page_voice rows are deleted
					// below, or the matching data_voice rows could no longer be found. Only the
					// data_voice deletes share this transaction.
					db.beginTransaction();
					try {
						while(cursor.moveToNext()){
							String voice_mark_3 = cursor.getString(cursor.getColumnIndex("voice_mark_3"));
							delete("data_voice", "voice_mark=? and dir=?", 
									new String[] {voice_mark_3, "enmp3"});
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
					cursor.close();
				}
				delete("page_voice", "type=? and x_id=? and page_id=?", 
						new String[] {String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id)});
			} catch (Exception e) {
			}
		}
	}
	
	public void saveZmFileMd5(int type, int x_id, int page_id, String fzm_md5){
		synchronized (this) {
			try {
				ContentValues values = new ContentValues();
				values.put("fzm_MD5", fzm_md5);
				db.update("page_content", values, "type=? and x_id=? and page_id=?", new String[] {String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id)});
			} catch (Exception e) {
			}
		}
	}
	
	public List<HashMap<String, Object>> getShortVideoList(int page){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = null;
		try {
			// page from 1 to 999999999 lists backwards from that page_id, inclusive. page above
			// 1000000000 gets that exact row plus ids below the threshold. Zero, negatives and
			// exactly 1000000000 fall to the newest-by-id query. Each returns at most 9 rows.
			if(page>0 && page<1000000000){
				cursor = query("select * from page_content where type=1 and page_id<=? order by page_id desc limit 9;", new String[] {String.valueOf(page)});
			}else if(page>1000000000){
				cursor = query("select * from page_content where type=1 and (page_id=? or page_id<1000000000) order by page_id desc limit 9;", new String[] {String.valueOf(page)});
			}else{
				cursor = query("select * from page_content where type=1 and page_id<1000000000 order by id desc limit 9;", null);
			}
			if(cursor != null){
				int ad = 0;
				while(cursor.moveToNext()){
					// placeholder entry for an ad slot
					if(ReaderActivity.mUser.vip<=0 && User.show_ad==1 && (ad==4 || ad==8 || (page>0 && ad==1))){
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("type", "9");
						map.put("x_id", "0");
						map.put("page_id", "0");
						map.put("pre_id", "0");
						map.put("next_id", "0");
						map.put("pages", "0");
						map.put("p_num_start", "0");
						map.put("p_num_end", "0");
						map.put("font_size", "0");
						map.put("title", "");
						map.put("subject", "");
						map.put("show", "");
						map.put("content", "");
						map.put("subject", "");
						map.put("ci_hui", "");
						map.put("timestamp", "0");
						map.put("hOff", "0");
						map.put("hVip", "0");
						map.put("isVip", "0");
						map.put("fzm", "");
						list.add(map);
					}
					ad++;
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("type", cursor.getInt(cursor.getColumnIndex("type")));
					map.put("x_id", cursor.getInt(cursor.getColumnIndex("x_id")));
					map.put("page_id", cursor.getInt(cursor.getColumnIndex("page_id")));
					map.put("pre_id", cursor.getInt(cursor.getColumnIndex("pre_id")));
					map.put("next_id", cursor.getInt(cursor.getColumnIndex("next_id")));
					map.put("pages", cursor.getString(cursor.getColumnIndex("pages")));
					map.put("p_num_start", cursor.getInt(cursor.getColumnIndex("p_num_start")));
					map.put("p_num_end", cursor.getInt(cursor.getColumnIndex("p_num_end")));
					map.put("font_size", cursor.getInt(cursor.getColumnIndex("font_size")));
					map.put("title", cursor.getString(cursor.getColumnIndex("title")));
					map.put("subject", cursor.getString(cursor.getColumnIndex("subject")));
					map.put("show", cursor.getString(cursor.getColumnIndex("show")));
					map.put("content", cursor.getString(cursor.getColumnIndex("content")));
					map.put("subject", cursor.getString(cursor.getColumnIndex("subject")));
					map.put("ci_hui", cursor.getString(cursor.getColumnIndex("ci_hui")));
					map.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
					map.put("hOff", cursor.getInt(cursor.getColumnIndex("hOff")));
					map.put("hVip", cursor.getInt(cursor.getColumnIndex("hVip")));
					map.put("isVip", cursor.getInt(cursor.getColumnIndex("isVip")));
					map.put("fzm", cursor.getString(cursor.getColumnIndex("fzm")));
					list.add(map);
				}
				cursor.close();
			}
			// The leading entry is added only when something was found, so an empty query result
			// stays an empty list.
			if(!list.isEmpty()){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", "8");
				map.put("x_id", ReaderActivity.MAIN_PRODUCT);
				map.put("page_id", ReaderActivity.MAIN_PRODUCT);
				map.put("pre_id", "0");
				map.put("next_id", "0");
				map.put("pages", ReaderActivity.MAIN_PRODUCT);
				map.put("p_num_start", "0");
				map.put("p_num_end", "0");
				map.put("font_size", "16");
				map.put("title", "");
				map.put("subject", "");
				map.put("show", "https://www.app-host.example/client/detail/"+ReaderActivity.MAIN_PRODUCT);
				map.put("content", "load/node/image/"+ReaderActivity.MAIN_PRODUCT);
				map.put("ci_hui", "");
				map.put("timestamp", "0");
				map.put("hOff", "0");
				map.put("hVip", "0");
				map.put("isVip", "0");
				map.put("fzm", "");
				// Index 0 puts this entry ahead of all rows and ad slots.
				list.add(0, map);
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	public List<HashMap<String, Object>> getShortVideoLogById(int page_id){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			// With limit 1 the loop below runs at most once.
			Cursor cursor = query("select a.*,b.icon,b.title,b.subject from page_content as a join xilie as b on a.type=b.type and a.x_id=b.x_id where a.type=1 and a.page_id=? limit 1;", 
					new String[] {String.valueOf(page_id)});
			if(cursor != null){
				while(cursor.moveToNext()){
					DataItem item = new DataItem();
					item.type = cursor.getInt(cursor.getColumnIndex("type"));
					item.x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
					item.page_id = cursor.getInt(cursor.getColumnIndex("page_id"));
					item.title = cursor.getString(cursor.getColumnIndex("title"));
					item.subject = cursor.getString(cursor.getColumnIndex("subject"));
					item.icon = cursor.getString(cursor.getColumnIndex("icon"));
					item.url = cursor.getString(cursor.getColumnIndex("url"));
					item.show = cursor.getString(cursor.getColumnIndex("show"));
					item.hOff = cursor.getInt(cursor.getColumnIndex("hOff"));
					item.hVip = cursor.getInt(cursor.getColumnIndex("hVip"));
					item.isVip = cursor.getInt(cursor.getColumnIndex("isVip"));
					item.fzm = cursor.getString(cursor.getColumnIndex("fzm"));
					item.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					list.add(item.getMap());
				}
				cursor.close();
			}
			// Final order is the fixed entry at index 0, then the row, then a default type 8 item
			// for non-vip users when ads are shown.
			if(!list.isEmpty()){
				if(ReaderActivity.mUser.vip<=0 && User.show_ad==1){
					DataItem item = new DataItem();
					item.type = 8;
					list.add(item.getMap());
				}
				DataItem item = new DataItem();
				item.type = 8;
				item.x_id = ReaderActivity.MAIN_PRODUCT;
				item.page_id = ReaderActivity.MAIN_PRODUCT;
				item.show = "https://www.app-host.example/client/detail/"+ReaderActivity.MAIN_PRODUCT;
				item.icon = "load/node/image/"+ReaderActivity.MAIN_PRODUCT;
				list.add(0, item.getMap());
			}
		} catch (Exception e) {
		}
		
		return list;
	}
	
	public void saveContentInfo(final HashMap<String, Object> map){
		// The write runs later on the executor, and this method returns first. The x_id
		// replacement and xilie_table_id written back into map appear only after the task has run.
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						String type = String.valueOf(map.get("type")).trim();
						// Type 8 is what the list builders above use for their extra entries, so
						// those entries are never stored.
						if("7".equals(type) || "8".equals(type) || "0".equals(type) || TextUtils.isEmpty(type))
							return;
						int x_id = 0;
						Long xilie_table_id = 0L;
						try {
							// An unparsable x_id leaves 0, which sends the entry to the x_id-keyed
							// path below unless type is 6.
							x_id = Integer.parseInt(String.valueOf(map.get("x_id")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						Long now = System.currentTimeMillis()/1000;
						Cursor cursor = null;
						boolean exist = false;
						// Type 6 and ids above 1000000000 are matched by the Util.getUrl form of
						// url instead of by x_id. On a match, the stored x_id replaces the one in
						// map, but the local x_id used further down keeps the parsed value.
						if("6".equals(type) || x_id>1000000000){
							String url = Util.getUrl(String.valueOf(map.get("url")));
							cursor = query("select * from xilie where type=? and url=?;", 
									new String[] {type, url});
							if(cursor != null){
								if(cursor.moveToFirst()) {
									map.put("x_id", cursor.getInt(cursor.getColumnIndex("x_id")));
									xilie_table_id = cursor.getLong(cursor.getColumnIndex("id"));
									exist = true;
								}
								cursor.close();
							}
							String icon = String.valueOf(map.get("icon"));
							if(!exist){
								ContentValues values = new ContentValues();
								values.put("type", String.valueOf(map.get("type")));
								values.put("x_id", String.valueOf(map.get("x_id")));
								values.put("pages", String.valueOf(map.get("pages")));
								values.put("title", String.valueOf(map.get("title")));
								values.put("url", url);
								values.put("subject", String.valueOf(map.get("subject")));
								values.put("icon", icon);
								values.put("live_url", String.valueOf(map.get("live_url")));
								values.put("teacher_uid", String.valueOf(map.get("teacher_uid")));
								values.put("timestamp", now);
								// SQLiteDatabase.insert returns -1 on failure. That value fails
								// the xilie_table_id > 0 check below, so no shelf row is written.
								xilie_table_id = db.insert("xilie", null, values);
							}else{
								ContentValues values = new ContentValues();
								values.put("title", String.valueOf(map.get("title")));
								if(!TextUtils.isEmpty(icon))
									values.put("icon", icon);
								db.update("xilie", values, "type=? and url=?", 
										new String[] {type, url});
							}
						}else {
							cursor = query("select * from xilie where type=? and x_id=?;", 
									new String[] {type, String.valueOf(map.get("x_id"))});
							if(cursor != null){
								if(cursor.moveToFirst()) {
									xilie_table_id = cursor.getLong(cursor.getColumnIndex("id"));
									exist = true;
								}
								cursor.close();
							}
							if(!exist){
								ContentValues values = new ContentValues();
								values.put("type", String.valueOf(map.get("type")));
								values.put("x_id", String.valueOf(map.get("x_id")));
								values.put("pages", String.valueOf(map.get("pages")));
								values.put("title", String.valueOf(map.get("title")));
								values.put("url", String.valueOf(map.get("url")));
								values.put("subject", String.valueOf(map.get("subject")));
								values.put("icon", String.valueOf(map.get("icon")));
								values.put("live_url", String.valueOf(map.get("live_url")));
								values.put("teacher_uid", String.valueOf(map.get("teacher_uid")));
								values.put("timestamp", now);
								if(map.containsKey("subtype"))
									values.put("subtype", String.valueOf(map.get("subtype")));
								// On insert, main-icon takes precedence over icon.
								if(!TextUtils.isEmpty(String.valueOf(map.get("main-icon"))))
									values.put("icon", String.valueOf(map.get("main-icon")));
								xilie_table_id = db.insert("xilie", null, values);
							}else if(map.containsKey("subtype")){
								String subtype = String.valueOf(map.get("subtype"));
								if("2".equals(subtype)){
									ContentValues values = new ContentValues();
									values.put("subtype", subtype);
									db.update("xilie", values, "type=? and x_id=?", 
											new String[] {type, String.valueOf(map.get("x_id"))});
								}
							}
						}
						
						// Only these types get a page_content row. For all others, only the xilie
						// and shelf steps apply.
						if("1".equals(type) || "6".equals(type) || "12".equals(type)
								 || "16".equals(type) || "18".equals(type)){
							String page_id = String.valueOf(map.get("page_id"));
							// These pages are deduplicated by show equal to the raw url, not the
							// Util.getUrl form used for xilie above.
							if(x_id>1000000000){
								cursor = query("select * from page_content where type=? and show=?;",
										new String[] {type, String.valueOf(map.get("url"))});
								exist = false;
								if(cursor != null){
									exist = cursor.moveToFirst();
									cursor.close();
								}
								
								if(!exist){
									String url = String.valueOf(map.get("url"));
									ContentValues values = new ContentValues();
									values.put("type", type);
									values.put("x_id", x_id);
									values.put("page_id", page_id);
									values.put("pre_id", 0);
									values.put("next_id", 0);
									values.put("show", url);
									values.put("url", url);
									values.put("timestamp", now);
									db.insert("page_content", null, values);
								}
							}else{
								// A page_content row that already exists is left unchanged. Only
								// missing pages are inserted.
								cursor = query("select * from page_content where type=? and x_id=? and page_id=?;", 
										new String[] {type, String.valueOf(x_id), page_id});
								exist = false;
								if(cursor != null){
									exist = cursor.moveToFirst();
									cursor.close();
								}
								
								if(!exist){
									String url = String.valueOf(map.get("url"));
									ContentValues values = new ContentValues();
									values.put("type", type);
									values.put("x_id", x_id);
									values.put("page_id", page_id);
									values.put("pre_id", 0);
									values.put("next_id", 0);
									values.put("show", url);
									values.put("url", url);
									values.put("content", String.valueOf(map.get("content")));
									values.put("hOff", String.valueOf(map.get("hOff")));
									values.put("hVip", String.valueOf(map.get("hVip")));
									values.put("isVip", String.valueOf(map.get("isVip")));
									values.put("fzm", String.valueOf(map.get("fzm")));
									values.put("timestamp", now);
									db.insert("page_content", null, values);
								}
							}
						}
						
						// A new shelf row starts in state 1. An existing row in state 3 is reset
						// to 1, and other states are kept. The timestamp is refreshed either way.
						if(xilie_table_id>0){
							cursor = query("select * from shelf where xilie_table_id=? limit 1;", new String[] {String.valueOf(xilie_table_id)});
							exist = false;
							int state = 0;
							if(cursor != null) {
								if(cursor.moveToFirst()) {
									state = cursor.getInt(cursor.getColumnIndex("state"));
									exist = true;
								}
								cursor.close();
							}
							if(!exist) {
								ContentValues values = new ContentValues();
								values.put("xilie_table_id", xilie_table_id);
								values.put("state", 1);
								values.put("timestamp", now);
								db.insert("shelf", null, values);
							}else{
								ContentValues values = new ContentValues();
								values.put("xilie_table_id", xilie_table_id);
								if(state==3) values.put("state", 1);
								values.put("timestamp", now);
								db.update("shelf", values, "xilie_table_id=?", new String[] {String.valueOf(xilie_table_id)});
							}
							// The write-back lets the caller's map carry the series row id once
							// the task finishes.
							map.put("xilie_table_id", xilie_table_id);
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}
	
}
