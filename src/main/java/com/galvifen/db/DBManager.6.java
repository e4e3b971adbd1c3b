package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Word;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Local SQLite access: saves, reads and deletes novel, page, voice and dubbing records.
 */
public class DBManager {
	private SQLiteDatabase db;
	
	
	
	/***保存小说原文和位置*/
	public void saveNovelEn(int type, int x_id,String p_num,String content){
		// An existing row is never overwritten. The lookup and insert share the lock on this
		// instance, so two callers of it cannot both insert the same type, x_id and p_num.
		synchronized (this) {
			try {
				boolean is_have=false;
				Cursor cursor=query("select * from novel_content where type=? and x_id=? and p_num=?;", new String[]{String.valueOf(type), String.valueOf(x_id),String.valueOf(p_num)});
				if(cursor!=null){
					is_have=cursor.moveToFirst();
					cursor.close();
					}
				if(!is_have){
					ContentValues values= new ContentValues();
					values.put("type", type);
					values.put("x_id", x_id);
					values.put("p_num", p_num);
					values.put("content", content);
					db.insert("novel_content", null, values);
					}
				} catch (Exception e) {
				}
			}
		}
	
	/***保存小说汉语位置*/
	public void saveNovelZh(int type, int x_id,String p_num,String zh){
		// Update only: nothing is written unless saveNovelEn already created the row for this
		// type, x_id and p_num.
		synchronized (this) {
			try {
				ContentValues values= new ContentValues();
				values.put("zh", zh);
				db.update("novel_content", values, "type=? and x_id=? and p_num=?", new String[]{String.valueOf(type), String.valueOf(x_id),p_num});
				} catch (Exception e) {
				}
			}
		}
	
	/***保存小说词汇位置*/
	public void saveNovelCihui(int type, int x_id,String p_num,String ciHui){
		// Same rule as saveNovelZh: the row must already exist.
		synchronized (this) {
			try {
				ContentValues values= new ContentValues();
				values.put("ci_hui", ciHui);
				db.update("novel_content", values, "type=? and x_id=? and p_num=?", new String[]{String.valueOf(type), String.valueOf(x_id),p_num});
				} catch (Exception e) {
				}
			}
		}
	
	/***保存小说配音位置*/
	public void saveNovelVoice(int type, int x_id,String p_num,String voice_mark_1,String voice_mark_2,String duration){
		// Same rule as saveNovelZh: the row must already exist.
		synchronized (this) {
			try {
				ContentValues values= new ContentValues();
				values.put("voice_mark_1", voice_mark_1);
				values.put("voice_mark_2", voice_mark_2);
				values.put("duration", duration);
				db.update("novel_content", values, "type=? and x_id=? and p_num=?", new String[]{String.valueOf(type), String.valueOf(x_id),p_num});
				} catch (Exception e) {
				}
			}
		}

	
	
	/****读取页的 最后位置p_num_end*/
	public int prePageP_num(int type, int x_id,int page_id){
		int p_num_end=0;
		try {
			Cursor cursor=query("select * from page_content where type=? and x_id=? and page_id=?;", new String[]{String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id)});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					// Stays 0 when the page has no row.
					p_num_end=cursor.getInt(cursor.getColumnIndex("p_num_end"));
					}
				cursor.close();
				}
			} catch (Exception e) {
			}
		return p_num_end;
		}
	
	/****读取 p_num之后的下一段原文*/
	public HashMap<String, Object> getP_data(int type, int x_id,int p_num){
		HashMap<String, Object> pDate=new HashMap<String, Object>();
		try {
			// Strictly after p_num, so passing the current paragraph returns the next one. The map
			// is empty when there is none, and duration is not copied.
			Cursor cursor=query("select * from novel_content where type=? and x_id=? and p_num>? order by p_num asc limit 1;", new String[]{String.valueOf(type),String.valueOf(x_id),String.valueOf(p_num)});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					pDate.put("type", cursor.getInt(cursor.getColumnIndex("type")));
					pDate.put("x_id", cursor.getInt(cursor.getColumnIndex("x_id")));
					pDate.put("p_num", cursor.getInt(cursor.getColumnIndex("p_num")));
					pDate.put("content", cursor.getString(cursor.getColumnIndex("content")));
					pDate.put("zh", cursor.getString(cursor.getColumnIndex("zh")));
					pDate.put("ci_hui", cursor.getString(cursor.getColumnIndex("ci_hui")));
					pDate.put("voice_mark_1", cursor.getString(cursor.getColumnIndex("voice_mark_1")));
					pDate.put("voice_mark_2", cursor.getString(cursor.getColumnIndex("voice_mark_2")));
					}
				cursor.close();
				}
			} catch (Exception e) {
			}
		return pDate;
		}
	
	/***保存小说句子配音地址*/
	public void saveNovelVoice_data(int type, int x_id,int page_id,HashMap<String, Object> map){
		synchronized (this) {
			try {
				boolean is_have=false;
				// A map without p_num gives location "null" through String.valueOf, and that text
				// is then the duplicate key.
				Cursor cursor=query("select * from page_voice where type=? and x_id=? and page_id=? and location=?;", new String[]{String.valueOf(type), String.valueOf(x_id),String.valueOf(page_id),String.valueOf(map.get("p_num"))});
				if(cursor!=null){
					is_have=cursor.moveToFirst();
					cursor.close();
					}
				if(is_have==false){
					ContentValues values= new ContentValues();
					values.put("type", type);
					values.put("x_id", x_id);
					values.put("page_id", page_id);
					values.put("location", String.valueOf(map.get("p_num")));
					values.put("voice_mark_1", String.valueOf(map.get("voice_mark_1")));
					values.put("voice_mark_2", String.valueOf(map.get("voice_mark_2")));
					values.put("content", String.valueOf(map.get("content")));
					db.insert("page_voice", null, values);
					}
				} catch (Exception e) {
				}
			}
		}
	
	
	
	/***保存小说页内容*/
	public void saveNovelPage_data(int type, int x_id,int page_id,int p_num_start, int p_num_end,int font_size,String show,String content,String ci_hui){
		synchronized (this) {
			try {
				boolean is_have=false;
				// An existing page is kept as is; to rebuild a page its rows have to be deleted
				// first.
				Cursor cursor=query("select * from page_content where type=? and x_id=? and page_id=?;", new String[]{String.valueOf(type), String.valueOf(x_id),String.valueOf(page_id)});
				if(cursor!=null){
					is_have=cursor.moveToFirst();
					cursor.close();
					}
				if(!is_have){
					// Seconds, not milliseconds.
					Long timestamp=System.currentTimeMillis()/1000;
					ContentValues values= new ContentValues();
					values.put("type", type);
					values.put("x_id", x_id);
					values.put("page_id", page_id);
					// Neighbours are taken as page_id minus and plus one, so page 1 gets pre_id 0
					// and the last page points at a next_id with no row.
					values.put("pre_id", page_id-1);
					values.put("next_id", page_id+1);
					values.put("p_num_start", p_num_start);
					values.put("p_num_end", p_num_end);
					values.put("font_size", font_size);
					values.put("show", show);
					values.put("content", content);
					values.put("ci_hui", ci_hui);
					values.put("timestamp", timestamp);
					db.insert("page_content", null, values);
					}
				} catch (Exception e) {
				}
			}
		}
	
	/****保存小说目录 到 novel_mulu*/
	public void saveNovelMulu(int type, int x_id,String title,String p_num){
		synchronized (this) {
			try {
				boolean is_have=false;
				Cursor cursor=query("select * from novel_mulu where type=? and x_id=? and p_num=?;", new String[]{String.valueOf(type), String.valueOf(x_id),String.valueOf(p_num)});
				if(cursor!=null){
					is_have=cursor.moveToFirst();
					cursor.close();
					}
				if(!is_have){	
					ContentValues values= new ContentValues();
					values.put("type", type);
					values.put("x_id", x_id);
					values.put("p_num", p_num);
					values.put("title", title);
					db.insert("novel_mulu", null, values);
					}
				} catch (Exception e) {
				}
			}
		}

	/****获取小说阅读进度*/
	public int getNovelReadProgress(String type, String x_id, String p_num){
		int novReadProgress=0;
		try {
			int all_p_count=0;
			int read_p_count=0;
			Cursor cursor=query("select count(*) as t from novel_content where type=? and x_id=?;", new String[]{type, x_id});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					all_p_count=cursor.getInt(cursor.getColumnIndex("t"));
					}
				cursor.close();
				}
			cursor=query("select count(*) as t from novel_content where type=? and x_id=? and p_num<?;", new String[]{type, x_id,p_num});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					read_p_count=cursor.getInt(cursor.getColumnIndex("t"));
					}
				cursor.close();
				}
			// Whole percent, truncated: 37 of 120 paragraphs before p_num gives 3700/120 = 30.
			// Stays in 0 to 100, and is 0 when the novel has no paragraphs.
			if(all_p_count>0)novReadProgress=read_p_count*100/all_p_count;
			} catch (Exception e) {
			}
		return novReadProgress;
		}
	
	/****小说目录列表*/
	public int getNovelMuluList(List<HashMap<String, Object>> muluDate,String type, String x_id, int page_id,String title){
		int mulu_current_index=0;
		// 按每10页分段的目录中当前页的位置
		int mulu_p_index=0;
		try {
			int mulu_last_page_id=0;
			Cursor last_cursor=query("select * from page_content where type=? and x_id=? order by page_id desc limit 1;", new String[]{type, x_id});
			if(last_cursor!=null){
				// Descending order with limit 1 gives at most one row, so this is the highest
				// page_id, or 0 when the novel has no pages.
				while(last_cursor.moveToNext()){
					mulu_last_page_id=last_cursor.getInt(last_cursor.getColumnIndex("page_id"));
					}
				last_cursor.close();
				}
			List<HashMap<String, Object>> muluList1=new ArrayList<HashMap<String,Object>>();
			List<HashMap<String, Object>> muluList2=new ArrayList<HashMap<String,Object>>();
			
			// No order by, so rows come in the order SQLite returns them, and "every tenth" counts
			// rows, not page ids.
			Cursor cursor=query("select * from page_content where type=? and x_id=?;", new String[]{type, x_id});
			if(cursor!=null){
				int i=0;
				int hCount=0;
				int pCount=0;
				int cur_x_id;
				String show;
				int cur_page_id;
				while (cursor.moveToNext()) {

					// The first row goes into both lists as the same map object and gets no number
					// here; it is labelled "1. " only when the fixed-step list is chosen.
					if(i==0){
						show=cursor.getString(cursor.getColumnIndex("show"));
						DataItem dataItem=new DataItem();
						dataItem.type=cursor.getInt(cursor.getColumnIndex("type"));
						dataItem.x_id=cursor.getInt(cursor.getColumnIndex("x_id"));
						dataItem.page_id=cursor.getInt(cursor.getColumnIndex("page_id"));
						dataItem.title=title;
						dataItem.show=show;
						dataItem.content=cursor.getString(cursor.getColumnIndex("content"));
						// Drops the leading run of tags, then cuts from the next tag on, keeping
						// the first text run: "<h2><b>Part 1</b> more" becomes "Part 1".
						dataItem.show=dataItem.show.replaceAll("^(<[^<]*>)+", "");
						dataItem.show=dataItem.show.replaceAll("<[^<]*>.*", "");
						String show1=null;
						if(TextUtils.isEmpty(dataItem.show)){
							// If that leaves nothing, every tag becomes a space and whitespace
							// runs collapse, so the whole show text is used instead.
							show1=show.replaceAll("<[^<]*>", " ");
							show1=show1.replaceAll("\\s+", " ");
							dataItem.show=show1;
							}
						HashMap<String, Object> muluMap=dataItem.getMap();
						muluMap.put("mulu_last_page_id",mulu_last_page_id);
						muluList1.add(muluMap);
						muluList2.add(muluMap);
						
						if(dataItem.page_id==page_id){
							mulu_p_index=pCount;
							mulu_current_index=hCount;
							}
						}else{
							
							cur_x_id=cursor.getInt(cursor.getColumnIndex("x_id"));
							show=cursor.getString(cursor.getColumnIndex("show"));
							cur_page_id=cursor.getInt(cursor.getColumnIndex("page_id"));
							// matches needs the whole string to fit and . does not cross line
							// breaks, so only a show that starts with <h and has no line break
							// counts as a heading.
							if(show.matches("^<h.*")){
								DataItem dataItem=new DataItem();
								dataItem.type=cursor.getInt(cursor.getColumnIndex("type"));
								dataItem.x_id=cur_x_id;
								dataItem.page_id=cur_page_id;
								dataItem.title=title;
								dataItem.show=show;
								dataItem.content=cursor.getString(cursor.getColumnIndex("content"));
								dataItem.show=dataItem.show.replaceAll("^(<[^<]*>)+", "");
								dataItem.show=dataItem.show.replaceAll("<[^<]*>.*", "");
								if(TextUtils.isEmpty(dataItem.show)){
									show=show.replaceAll("<[^<]*>", " ");
									show=show.replaceAll("\\s+", " ");
									dataItem.show=show;
									}
								HashMap<String, Object> muluMap=dataItem.getMap();
								muluMap.put("mulu_last_page_id",mulu_last_page_id);
								muluList1.add(muluMap);
								// hCount is raised after the add, so it equals the new entry's
								// index in muluList1.
								hCount++;
								}
							
							
							if(i%10==0){
								show=cursor.getString(cursor.getColumnIndex("show"));
								cur_page_id=cursor.getInt(cursor.getColumnIndex("page_id"));
								DataItem dataItem=new DataItem();
								dataItem.type=cursor.getInt(cursor.getColumnIndex("type"));
								dataItem.x_id=cursor.getInt(cursor.getColumnIndex("x_id"));
								dataItem.page_id=cur_page_id;
								dataItem.title=title;
								dataItem.show=show;
								dataItem.content=cursor.getString(cursor.getColumnIndex("content"));
								dataItem.show=dataItem.show.replaceAll("^(<[^<]*>)+", "");
								dataItem.show=dataItem.show.replaceAll("<[^<]*>.*", "");
								if(TextUtils.isEmpty(dataItem.show)){
									show=show.replaceAll("<[^<]*>", " ");
									show=show.replaceAll("\\s+", " ");
									dataItem.show=show;
									}
								// Numbers start at 2 because the first page takes "1. "; rows 10,
								// 20 and 30 become "2. ", "3. " and "4. ".
								dataItem.show=(pCount+2)+". "+dataItem.show;
								HashMap<String, Object> muluMap=dataItem.getMap();
								muluMap.put("mulu_last_page_id",mulu_last_page_id);
								muluList2.add(muluMap);
								pCount++;
								}
							// Runs for every later row, so a page that is neither a heading nor a
							// tenth row maps to the last entry added before it.
							if(cur_page_id==page_id){
								mulu_p_index=pCount;
								mulu_current_index=hCount;
								}
						}
					i++;
					}
				cursor.close();
				}
			
			// Size 1 means no heading beyond the first page. Equal sizes mean ten rows or fewer
			// with no headings, or no pages at all, in which case nothing is added and 0 is
			// returned. Otherwise muluList2 is the longer list with at least two entries, so
			// get(0) always has a row.
			if(muluList1.size()>1){
				muluDate.addAll(muluList1);
				}else if(muluList1.size()==muluList2.size()){
					muluDate.addAll(muluList1);
					}else{
						HashMap<String, Object> logMap=muluList2.get(0);
						logMap.put("show", "1. "+logMap.get("show"));
						muluDate.addAll(muluList2);
						mulu_current_index=mulu_p_index;
					}
			
			} catch (Exception e) {
				// The lists are copied into muluDate only after the loop, so an exception leaves
				// muluDate unchanged.
				mulu_current_index=0;
			}
		return mulu_current_index;
	}
	
	
	/***由页码查询 页id*/
	public int getNovelPageIdByPnum(String p_num){
		int page_id=0;
		try {
			// Both ends inclusive; 0 when no page range covers p_num.
			Cursor cursor=query("select * from page_content where p_num_start<=? and p_num_end>=? limit 1;", new String[]{p_num, p_num});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					page_id=cursor.getInt(cursor.getColumnIndex("page_id"));
					}
				cursor.close();
				}
			} catch (Exception e) {
			}
		return page_id;
		}
	
	
	/***获取小说 页码总数*/
	public int getNovelPCount(int type,int x_id){
		int p_count=0;//页码总数
		try {
			Cursor cursor=query("select count(*) as t from novel_content where type=? and x_id=?;", new String[]{String.valueOf(type), String.valueOf(x_id)});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					p_count=cursor.getInt(cursor.getColumnIndex("t"));
					}
				cursor.close();
				}
			} catch (Exception e) {
			}
		return p_count;
		}
	
	/***获取不大于给定值的最大页id，默认1*/
	public int getNovelPageId(int type,int x_id,int p_num){
		int page_id=1;
		try {
			// Highest page_id not above the passed value, compared against page_id itself; 1 when
			// none is found.
			Cursor cursor=query("select * from page_content where type=? and x_id=? and page_id<=? order by page_id desc limit 1;", new String[]{String.valueOf(type), String.valueOf(x_id), String.valueOf(p_num)});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					page_id=cursor.getInt(cursor.getColumnIndex("page_id"));
					}
				cursor.close();
				}
			} catch (Exception e) {
			}
		return page_id;
		}
	
	
	/*****由路径查询本地小说 x_id***/
	public int getLocalNovelByPath(String audio_path){
		int xid=0;
		try {
			// Only type 5 rows whose subject equals the path; 0 when none.
			Cursor cursor=query("select * from xilie where type=5 and subject=?  limit 1;", new String[]{String.valueOf(audio_path)});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					xid=cursor.getInt(cursor.getColumnIndex("x_id"));
					}
				cursor.close();
				}
			} catch (Exception e) {
			}
		return xid;
		}
	
	
	/****根据点读本type，xid 删除页面*/
	public void delNovelPageAndVoiceData(String type, String xid){
		synchronized (this) {
			try {
				// Only page_content rows are removed; page_voice rows for the novel stay.
				delete("page_content", "type=? and x_id=?", new String[]{type, xid});
				} catch (Exception e) {
				}
			}
		}
	
	
	
	/***从数据删除网页数据****/
	public void delWebData(){
		synchronized (this) {
			try {
			// If the first delete throws, the second is skipped.
			delete("xilie", "type=6", null);
			delete("log_read", "type=6", null);
			} catch (Exception e) {
			}
		}
	}
	
	
	/****保存配音句子音标*/
	public void saveDubbingVoice(int type, int x_id,int page_id,String location,String voice_mark_3,int score,byte[] data){
		synchronized (this) {
			try {
				ContentValues values= new ContentValues();
				values.put("voice_mark_3", voice_mark_3);
				values.put("score", score);
				// Updates only: no page_voice row is created and no dubbing_log entry is written.
				db.update("page_voice", values, "type=? and x_id=? and page_id=? and location=?", new String[]{String.valueOf(type), String.valueOf(x_id),String.valueOf(page_id),location});
				} catch (Exception e) {
				}
			}
		}
	
	/****保存配音句子音标*/
	public void saveDubbingVoice(int type, int x_id,int page_id,String location,String show,String voice_mark_3,int score){
		synchronized (this) {
			try {
				ContentValues values= new ContentValues();
				values.put("voice_mark_3", voice_mark_3);
				values.put("score", score);
				values.put("content", show);
				// The dubbing_log row is inserted even when this update matched no page_voice row,
				// so every call adds one log entry.
				db.update("page_voice", values, "type=? and x_id=? and page_id=? and location=?", new String[]{String.valueOf(type), String.valueOf(x_id),String.valueOf(page_id),location});
				
				Long timestamp=System.currentTimeMillis()/1000;
				ContentValues logValues= new ContentValues();
				logValues.put("type",type);
				logValues.put("x_id",x_id);
				logValues.put("page_id", page_id);
				logValues.put("location", location);
				logValues.put("con", show);
				logValues.put("score", score);
				logValues.put("timestamp", timestamp);
				db.insert("dubbing_log", null, logValues);
				
				} catch (Exception e) {
				}
			}
		}
	
	/****保存句子 音标、url 于page_voice*/
	public void saveDubbingVoice(int type, String x_id,String page_id,String file_path,int sen_num,String location,String show,String voice_mark_3,int score){
		synchronized (this) {
			try {
				
				
				// 更新page_voice中保存的句子音标
				ContentValues values= new ContentValues();
				values.put("type",type);
				values.put("x_id",x_id);
				values.put("page_id", page_id);
				values.put("url", file_path);
				values.put("sen_num", sen_num);
				values.put("location", location);
				values.put("voice_mark_3", voice_mark_3);
				values.put("score", score);
				values.put("content", show);
				boolean is_have_page_voice = false;
				// Updates the row for this type, x_id, page_id and location if one exists,
				// otherwise inserts; every call still adds one dubbing_log entry.
				Cursor cursor=query("select * from page_voice where type=? and x_id=? and page_id=? and location=?;",new String[]{String.valueOf(type),x_id,page_id,location});
				if(cursor!=null){
					if(cursor.moveToFirst()){
						db.update("page_voice", values, "type=? and x_id=? and page_id=? and location=?",new String[]{String.valueOf(type), x_id,page_id,location});
						is_have_page_voice=true;
						}
					cursor.close();
					}
				if(!is_have_page_voice){
					db.insert("page_voice", null, values);
					}
				
				//保存朗读记录dubbing_log
				Long timestamp=System.currentTimeMillis()/1000;
				ContentValues logValues= new ContentValues();
				logValues.put("type",type);
				logValues.put("x_id",x_id);
				logValues.put("page_id", page_id);
				logValues.put("location", location);
				logValues.put("con", show);
				logValues.put("score", score);
				logValues.put("timestamp", timestamp);
				db.insert("dubbing_log", null, logValues);
				
				} catch (Exception e) {
				}
			}
		}
	
	
	/*****获取精读url所在页面 所有句子的朗读信息*/
	public TreeMap<Integer, HashMap<String, Object>> getIntensiveCurPageVoiceData(String type, String x_id,String page_id,String url){
		TreeMap<Integer, HashMap<String, Object>> result=new TreeMap<Integer, HashMap<String,Object>>();
		try {
			Cursor cursor=query("select * from page_voice where type=? and x_id=? and page_id=? and url=?;", new String[]{type, x_id, page_id, url});
			if(cursor!=null){
				while (cursor.moveToNext()) {
					HashMap<String, Object> curMap=new HashMap<String, Object>();
					Integer sen_num=cursor.getInt(cursor.getColumnIndex("sen_num"));
					curMap.put("sen_num", sen_num);
					curMap.put("location", cursor.getString(cursor.getColumnIndex("location")));
					curMap.put("voice_mark_3", cursor.getString(cursor.getColumnIndex("voice_mark_3")));
					curMap.put("score", cursor.getInt(cursor.getColumnIndex("score")));
					curMap.put("show", cursor.getString(cursor.getColumnIndex("content")));
					// Keyed by sen_num, so entries come out in sentence order and a later row with
					// the same sen_num replaces an earlier one.
					result.put(sen_num, curMap);
					}
				cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
		}
		return result;
		}
	
	// 删除音频
	public void deleteVoice(String fileName,String dir) {
		synchronized (this) {
			try {
				db.delete("data_voice", "voice_mark=? and dir=?", new String[]{fileName,dir});
				} catch (Exception e) {
				}
			}
		}
	
	// 获取朗读用的音标
	public String getDubbingVoiceMark(String location,int sentenceNum) {
		String voice_marak_3 = "";
	try {
		// The key joins location and sentence number with a dash: "12" and 3 give "12-3". The last
		// matching row wins; "" when none matches.
		Cursor cursor=query("select *  from page_voice where location=? ;",new String[]{location+"-"+sentenceNum});
	if(cursor!=null){
		while(cursor.moveToNext()){
			voice_marak_3=cursor.getString(cursor.getColumnIndex("voice_mark_3"));
		}
		cursor.close();
	}
	}catch(Exception e){
	}
	 return voice_marak_3;
	}
	
	
	// 获取句子朗读信息score
		public int getDubbingScore(String location,int sentenceNum) {
			int score = 0;
			try {
				// Same key as getDubbingVoiceMark; the last matching row wins, 0 when none
				// matches.
				Cursor cursor = query(
						"select *  from page_voice where location=? ;", new String[]{location + "-" + sentenceNum});
				if (cursor != null) {
					while (cursor.moveToNext()) {
						score = cursor.getInt(cursor.getColumnIndex("score"));
					}
					cursor.close();
				}
			} catch (Exception e) {
			}
			return score;
		}
	
	
	/****
	 * 保存查到的单词到 vocabulary，已存在则更新
	 * ***/
	public long insertLearnFind( String type, Word word ,String means,String summary,String ext3 ,String ext4, int save_type) {
		synchronized (this) {
		long id = 0;
		 boolean isContain = false;
		 try{
			 int state=0;//是否收藏
			 Long edittime=System.currentTimeMillis()/1000;
			 // An existing title keeps its state, title and optime; only the fields set below are
			 // refreshed.
			 Cursor cursor = query("select * from vocabulary where title=?;", new String[]{word.title});
			 if(cursor!=null){
				 if(cursor.moveToFirst()){
					 state=cursor.getInt(cursor.getColumnIndex("state"));
					 isContain = true;
					 }
				 cursor.close();
				 }
			 ContentValues values= new ContentValues();
			 values.put("cid", type);
			 values.put("content", summary);
			 values.put("ext1", means);
			 values.put("ext4", "999999");
			 values.put("example_en", ext3);
			 values.put("example_zh", ext4);
			 values.put("edittime", edittime);
			 values.put("editable", 1);
			 values.put("is_person_name", word.is_person_name);//人名
			 values.put("is_place_name", word.is_place_name);//地名
			 values.put("is_abbreviation", word.is_abbreviation);
			 values.put("origin", word.origin);
			 values.put("o_title", word.o_title);
			 values.put("part_of_speech_count", word.part_of_speech_count);
			if(isContain){//已存在数据表 更新
				// Here id is the count of updated rows, not a row id; after insert it is the new
				// row id or -1, and 0 if an exception was thrown.
				id = db.update("vocabulary", values, "title=?", new String[]{word.title});
			}else{//新插入
				// A request for state 1 is stored as 0 when ReaderActivity.checkWordsRange()
				// returns false.
				if(save_type==1&&!ReaderActivity.checkWordsRange()){
					save_type = 0;
				}
				values.put("state", save_type);
				values.put("title", word.title);
				values.put("optime", 0);
				id = db.insert("vocabulary", null, values);
			}
			} catch (Exception e) {
			}
			return id;
			}
	}
	
}
