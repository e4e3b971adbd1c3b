package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.galvifen.reader.Word;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 存储db相关
public class DBManager {

	private SQLiteDatabase db;
	
	// 是否有生词
	public boolean isNewWords(String title){
		boolean result=true;
		try{
			Cursor cursor = query("select *  from vocabulary where title=? and (score>50 or state=2 or state=3) limit 1;",new String[]{title});
			if(cursor!=null){
				result=!cursor.moveToFirst();
				cursor.close();
			}
		}catch (Exception ex) {}
		return result;
	}
	
	// 查询注释
	public void getWordsRuby(List<Word> list){
		List<Word> list_data=new ArrayList<Word>();
		try{
			String q="";
			Map<String,Word> map=new HashMap<String,Word>();
			for (Word word : list) {
				String title=word.title;
				if(!TextUtils.isEmpty(word.origin)){
					title=word.origin;
				}
				if(!title.contains("'")){
					q+="'"+title+"',";
				}
				map.put(word.title, word);
			}
			q="("+q+"'')";
			Cursor cursor = query("select *  from ips.vocabulary_ips where title IN"+q+";",null);
			if(cursor!=null){
				while (cursor.moveToNext()) {
					String ext1=cursor.getString(cursor.getColumnIndex("UK"));
					if(TextUtils.isEmpty(ext1)){
						ext1=cursor.getString(cursor.getColumnIndex("US"));
					}
					if(!TextUtils.isEmpty(ext1)){
						String title=cursor.getString(cursor.getColumnIndex("title"));
						Word word=map.get(title);
						word.ext1=ext1;
						list_data.add(word);
					}
				}
				cursor.close();
			}
			if(list_data.size()==0){
				cursor = query("select *  from vocabulary where state IN(0,1,2) and title IN"+q+";",null);
				if(cursor!=null){
					while (cursor.moveToNext()) {
						String title=cursor.getString(cursor.getColumnIndex("title"));
						Word word=map.get(title);
						word.ext1=cursor.getString(cursor.getColumnIndex("ext1"));
					}
					cursor.close();
				}
			}
		
		}catch (Exception e) { }
	}
	
	// 获取笔记数据
	public byte[] getNoteData(int type,String s1,String cid) {
		byte[] result=null;
		try {
			Cursor cursor = query("select * from data_note where type=? and x_id=? and page_id=? order by id desc limit 1;",
					new String[] {String.valueOf(type),s1,cid});
			if (cursor != null) {
				if(cursor.moveToFirst()){
					result=cursor.getBlob(cursor.getColumnIndex("d"));
				}
				cursor.close();
			}
		} catch (Exception e) { }
		return result;
	}

		// 保存笔记
		public void saveNoteData(int type, String s1, String cid, byte[] bt) {
			synchronized (this) {
				try {
					Long timestamp = System.currentTimeMillis() / 1000;
					ContentValues values = new ContentValues();
					values.put("type", type);
					values.put("x_id", s1);
					values.put("page_id", cid);
					values.put("font_size", User.font_size);
					values.put("timestamp", timestamp);
					values.put("d", bt);
					db.insert("data_note", null, values);
				} catch (Exception ex) {
				}
			}
		}
		// 已读页数
		public int getReadPageCount() {
			int count=0;
			try{
				Cursor cursor = query("select count(distinct mark) as t from log_read;",null);
				if(cursor!=null){
					if(cursor.moveToFirst()){
						count=cursor.getInt(cursor.getColumnIndex("t"));
					}
					cursor.close();
				}
			}catch (Exception ex) { }
			return count;
		}
	
	// 已读单词
		public int getReadWordsCount() {
			synchronized (this) {
				int count = 0;
				int total_sum = 0;
				int total_phrase = 0;
				int total_html = 0;
				try {
					Cursor cursor = query("select sum(value) as t from config where _key=?;",new String[]{"total_words"});
					if (cursor != null) {
						if(cursor.moveToFirst()){
							total_sum = cursor.getInt(cursor.getColumnIndex("t"));
						}
						// 后续出错时返回已保存的总数
						count = total_sum;
						cursor.close();
					}
					cursor = query("select * from config where _key=? order by id desc limit 1;",new String[]{"total_words"});
					int send_time=0;
					if (cursor != null) {
						if(cursor.moveToFirst()){
							send_time = cursor.getInt(cursor.getColumnIndex("timestamp"));
						}
						cursor.close();
					}
					cursor = query("select b.content from log_read as a inner join page_content as b on a.type=b.type and a.x_id=b.x_id and a.page_id=b.page_id where a.timestamp>? group by a.mark;",
							new String []{String.valueOf(send_time)});
					if(cursor!=null){
						while (cursor.moveToNext()) {
							total_phrase+=Util.getWordsCountFromText(cursor.getString(cursor.getColumnIndex("content")));
						}
						cursor.close();
					}
					
					cursor = query("select html from log_read where timestamp>? group by mark order by id desc;",
							new String []{String.valueOf(send_time)});
					if(cursor!=null){
						while (cursor.moveToNext()) {
							total_html+=Util.getWordsCountFromText(cursor.getString(cursor.getColumnIndex("html")));
						}
						cursor.close();
					}
					count=total_sum+total_phrase+total_html;
					
					Long timestamp = System.currentTimeMillis() / 1000;
					if(total_phrase+total_html>0){
						ContentValues values = new ContentValues();
						values.put("_key", "total_words");
						values.put("value", String.valueOf(total_phrase+total_html));
						values.put("timestamp", timestamp);
						db.insert("config", null, values);
					}
				} catch (Exception ex) { }
				return count;
			}
		}
	
		//查询当前用户的单词数
		public int getWordsCount(){
			int count=0;
			try{
				Cursor cursor = query("select count(*) as t from vocabulary where state in(0,1,2);", null);
				if(cursor!=null){
					if(cursor.moveToFirst()){
						count=cursor.getInt(cursor.getColumnIndex("t"));
					}
					cursor.close();
				}
			}catch (Exception ex) { }
			return count;
		}
			//查询待复习的单词数
				public int getReviewWordsCount(){
					int count=0;
					try{
						Cursor cursor = query("select count(*) as t from vocabulary where state=1;", null);
						if(cursor!=null){
							if(cursor.moveToFirst()){
								count=cursor.getInt(cursor.getColumnIndex("t"));
							}
							cursor.close();
						}
					}catch (Exception ex) { }
					return count;
				}
			// 已记住的单词数
			public int getRemenberWordsCount() {
				int count = 0;
				try {
					Cursor cursor = query("select count(*) as t from vocabulary where state=2;", null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							count = cursor.getInt(cursor.getColumnIndex("t"));
						}
						cursor.close();
					}
				} catch (Exception ex) {}
				return count;
			}
			// 按日期获取熟悉个单词的总数
			public int getRemenberWordsCountByDate(String date) {
				int count = 0;
				try {
					Cursor cursor = query("select count(*) as t from vocabulary where state=2 AND strftime('%Y-%m-%d',optime,'unixepoch', 'localtime')=?;",
						new String[]{date});
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							count = cursor.getInt(cursor.getColumnIndex("t"));
						}
						cursor.close();
					}
				} catch (Exception ex) {}
				return count;
			}
			public int getReviewWordsCountByDate(String date) {
				int count = 0;
				try {
					date = Util.getNowReviewDate(date, "yyyy-MM-dd");
					String sql = " AND  strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') "
							+ Util.getDateInWhere(date);
					Cursor cursor = query("select count(*) as t from vocabulary where state=1 AND strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') "
							+ sql + "", null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							count = cursor.getInt(cursor.getColumnIndex("t"));
						}
						cursor.close();
					}
				} catch (Exception ex) {}
				return count;
			}
			// 更新词源数据
			public void setEtyma(List<String> list) {
				synchronized (this) {
					try {
						db.beginTransaction(); // 手动设置开始事务
						try {
							for (String q : list) {
								db.execSQL(q);
							}
							db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
						} finally {
							db.endTransaction(); // 处理完成
						}
					} catch (Exception ex) { }
				}
			}	
	// 查询词库总数量
	public int chechCommonVocabulary(){
		int count=0;
		try{
			Cursor cursor = query("select count(*) as t from vocabulary where 1 ", null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					count=cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return count;
	}
	
	// 查方言词总数量
	public int chechEyeVocabulary(){
		int count=0;
		try{
			Cursor cursor = query("select count(*) as t from xye where 1 ", null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					count=cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return count;
	}
	
	
	
	// 查询词源总数量
	public int chechEtyma(){
		int count=0;
		try{
			Cursor cursor = query("select count(*) as t from etyma where 1 ", null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					count=cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return count;
	}

	public HashMap<String, String> getWordEtyma(String title){
		HashMap<String, String> map=new HashMap<String, String>();
		try{
			Cursor cursor = query("select a.g as g,a.subject as subject,b.subject as g_title from etyma as a inner join etyma_group as b on a.g=b.g where a.title=?;",
					new String[]{title});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					String g=cursor.getString(cursor.getColumnIndex("g"));
					String g_title=cursor.getString(cursor.getColumnIndex("g_title"));
					String subject=cursor.getString(cursor.getColumnIndex("subject"));
					map.put("g", g);
					map.put("g_title", g_title);
					map.put("subject", subject);
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return map;
	}
	
	public List<HashMap<String, String>> getWordEtymaList(String g){
		List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
		try{
			Cursor cursor = query("select * from etyma where g=?;",new String[]{g});
			if(cursor!=null){
				while (cursor.moveToNext()) {
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("title", cursor.getString(cursor.getColumnIndex("title")));
					list.add(map);
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return list;
	}
	
	// 更新固定词组 词组用gra存储
	public void setCiku(List<Word> list) {
		synchronized (this) {
			try {
				db.beginTransaction(); // 手动设置开始事务
				try {
					for (Word word : list) {
						ContentValues values = new ContentValues();
						values.put("type", word.type);
						values.put("title", word.title);
						values.put("ext1", word.ext1);
						values.put("content", word.content);
						values.put("example_en", word.example_en);
						values.put("example_zh", word.example_zh);
						values.put("gra", word.gra);
						int isUpdate = db.updateWithOnConflict("vocabulary",
								values, "title=?", new String[] { word.title },
								SQLiteDatabase.CONFLICT_NONE);
						if (isUpdate <= 0) {
							db.insertWithOnConflict("vocabulary", null, values,
									SQLiteDatabase.CONFLICT_REPLACE);
						}
					}
					db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
				} finally {
					db.endTransaction(); // 处理完成
				}
			} catch (Exception ex) {
			}
		}
	}

	// 查询变形词数量
	public int chechVariants(){
		int count=0;
		try{
			Cursor cursor = query("select count(*) as t from variants where 1 ", null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					count=cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return count;
	}

	// 更新变形词词源
	public void setVariants(List<String> list) {
		synchronized (this) {
			try {
				db.beginTransaction(); // 手动设置开始事务
				try {
					for (String q : list) {
						db.execSQL(q);
					}
					db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
				} finally {
					db.endTransaction(); // 处理完成
				}
			} catch (Exception ex) { }
		}
	}
	
	public String getOrginTitle(String title){
		String t="";
		try{
			Cursor cursor = query("select * from variants where variant=? limit 1;",new String[]{title});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					t=cursor.getString(cursor.getColumnIndex("title"));
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return t;
	}
	
	public List<Word> getCizuAndGra(String title){
		List<Word> list=new ArrayList<Word>();
		try{
			Cursor cursor = query("select * from variants where title=? limit 10;",new String[]{title});
			String variant="";
			if(cursor!=null){
				while (cursor.moveToNext()) {
					variant+=cursor.getString(cursor.getColumnIndex("variant"))+"|";
				}
				cursor.close();
			}
			
			if(!TextUtils.isEmpty(variant)){
				variant="("+variant.substring(0, variant.length()-1)+"){1}";
			}
			cursor = query("select * from vocabulary where type=1 and (title LIKE ? or title LIKE ? or title LIKE ?) limit 10;",
					new String[]{"% "+title+" %", title+" %", "% "+title});
			if(cursor!=null){
				while (cursor.moveToNext()) {
					Word word=new Word();
					word.type=1;
					word.ext1="";
					word.title=cursor.getString(cursor.getColumnIndex("title"));
					word.show = word.title;
					word.content=cursor.getString(cursor.getColumnIndex("content"));
					word.gra=cursor.getString(cursor.getColumnIndex("gra"));
					if(TextUtils.isEmpty(word.gra)){
						word.gra=word.title;
					}
					if(!TextUtils.isEmpty(variant)){
						word.gra=word.gra.replaceAll("\\b"+title+"\\b", variant);
					}
					if(ReaderActivity.mUser.vip<=0&&User.cizu_match_count>=300){
						continue;
					}
					
					list.add(word);
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return list;
	}
	
	//查&方言数量
	public int chechEyeDialect() {
		int count=0;
		try{
			Cursor cursor = query("select count(*) as t from xye where 1 ", null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					count=cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return count;
	}

	// 保存美语&英式英语方言
public void setEyeDialect(List<String> list) {
	synchronized (this) {
		try {
			db.beginTransaction(); // 手动设置开始事务
			try {
				for (String q : list) {
					db.execSQL(q);
				}
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} finally {
				db.endTransaction(); // 处理完成
			}
		} catch (Exception ex) { }
	}
}

// 查询美语&英式英语方言
public boolean getEyeDialect(Word word){
	boolean result=false;
	try{
		Cursor cursor = query("select *  from xye where title=? limit 1",new String[]{Util.string_jiami(word.title)});
		if(cursor!=null){
			if(cursor.moveToFirst()){
				String subject = Util.string_jiemi(cursor.getString(cursor.getColumnIndex("subject")));
				String content = Util.string_jiemi(cursor.getString(cursor.getColumnIndex("content")));
				if(!TextUtils.isEmpty(subject)&&!TextUtils.isEmpty(content)){
					word.eye_dialect=subject+", "+content;
				}else if(!TextUtils.isEmpty(subject)&&TextUtils.isEmpty(content)){
					word.eye_dialect=subject;
				}else if(TextUtils.isEmpty(subject)&&!TextUtils.isEmpty(content)){
					word.eye_dialect=content;
				}
				result=true;
			}
			cursor.close();
		}
	}catch (Exception ex) { }
	return result;
}

// 加载字典提交记录
public List<HashMap<String, Object>> loadDictLog(int min_id){
	List<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
	try{
		Cursor cursor=null;
		if(min_id>0){
			cursor = query("select * from dict_log where state=1 and id<? order by id desc limit 8;",new String[]{String.valueOf(min_id)});
		}else{
			cursor = query("select * from dict_log where state=1 order by id desc limit 8;",null);
		}
		if(cursor!=null){
			while (cursor.moveToNext()) {
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
				map.put("content", cursor.getString(cursor.getColumnIndex("content")));
				map.put("timestamp", cursor.getString(cursor.getColumnIndex("timestamp")));
				list.add(0, map);
			}
			cursor.close();
		}
	}catch (Exception ex) { }
	return list;
}

// 删除字典提交记录
public void delDictLogItem(int id){
	synchronized (this) {
		try {
			ContentValues values = new ContentValues();
			values.put("state", 0);
			db.update("dict_log", values, "id=?",
					new String[] { String.valueOf(id) });
		} catch (Exception ex) {
		}
	}
}

// 保存字典提交记录
public long addDictLogItem(String title){
	long id=0;
	synchronized (this) {
		try {
			Long timestamp = System.currentTimeMillis() / 1000;
			ContentValues values = new ContentValues();
			values.put("state", 1);
			values.put("content", title);
			values.put("timestamp", timestamp);
			id=db.insert("dict_log", null, values);
		} catch (Exception ex) {
		}
	}
	return id;
}

// 更新字典提交记录
public void updateDictLogItem(String id,String content){
	synchronized (this) {
		try {
			Long timestamp = System.currentTimeMillis() / 1000;
			ContentValues values = new ContentValues();
			values.put("content", content);
			values.put("timestamp", timestamp);
			db.update("dict_log", values, "id=?",new String[] { id });
		} catch (Exception ex) {
		}
	}
}

// 保存删除的词
public void saveDeletedWordsFromSvr(final List<String> list) {
	ReaderActivity.getExecutorService().execute(new Runnable() {
		@Override
		public void run() {
			synchronized (DBManager.this) {
				try {
					db.beginTransaction(); // 手动设置开始事务
					try {
						String[] selectionArgs;
						for (String title : list) {
							selectionArgs = new String[] {title };
							ContentValues values = new ContentValues();
							values.put("title", title);
							values.put("state", 3);
							int isUpdate = db.updateWithOnConflict("vocabulary",
									values, "title=?", selectionArgs,
									SQLiteDatabase.CONFLICT_NONE);
							if (isUpdate <= 0) {
								db.insertWithOnConflict("vocabulary", null, values,
										SQLiteDatabase.CONFLICT_REPLACE);
							}
						}
						db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
					} finally {
						db.endTransaction(); // 处理完成
					}

				} catch (Exception ex) {
				}
			}
		}
	});
}

// 保存APP打开记录
public void saveUserOpenTime() {
	ReaderActivity.getExecutorService().execute(new Runnable() {
		@Override
		public void run() {
			synchronized (DBManager.this) {
				try {
					Long timestamp = System.currentTimeMillis() / 1000;
					ContentValues values = new ContentValues();
					values.put("timestamp", timestamp);
					values.put("uid", ReaderActivity.mUser.uid);
					db.insert("open_app_log", null, values);
				} catch (Exception ex) {
				}
			}
		}
	});
}

// 查询配音总数
public int getDubbingCount() {
	int count=0;
	try{
		Cursor cursor = query("select count(*) as t from dubbing_log where 1 ;", null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				count=cursor.getInt(cursor.getColumnIndex("t"));
			}
			cursor.close();
		}
	}catch (Exception ex) { }
	return count;
}

// 删除单词数
public int getDeletedWordsCount(){
	int count=0;
	try{
		Cursor cursor = query("select count(*) as t from vocabulary where state in(3,2);", null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				count=cursor.getInt(cursor.getColumnIndex("t"));
			}
			cursor.close();
		}
	}catch (Exception ex) { }
	return count;
}

// 距离第一次打开app的天数
public long getAppUsedDays(){
	long days=0;
	try{
		Cursor cursor = query("select *  from open_app_log where 1 order by id asc limit 1;",null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				long time=cursor.getLong(cursor.getColumnIndex("timestamp"));
				days=(Long.valueOf(System.currentTimeMillis() / 1000)-time)/(24*60*60);
			}
			cursor.close();
		}
	}catch (Exception ex) { }
	return days;
}

// 打开app的次数
public long getAppUsedCount(){
	long count=0;
	try{
		Cursor cursor = query("select count(*)  from open_app_log where 1 ;",null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				count=cursor.getInt(0);
			}
			cursor.close();
		}
	}catch (Exception ex) { }
	return count;
}

// 配音成绩
public float getdubbingScore(){
	float result=0.0f;
	try{
		Cursor cursor = query("select *  from dubbing_log where score>10 order by id desc limit 10;",null);
		int number=0;
		int total_score=0;
		if(cursor!=null){
			while (cursor.moveToNext()) {
				total_score+=cursor.getInt(cursor.getColumnIndex("score"));
				number++;
			}
			cursor.close();
		}
		if(number>0){
			result=1.0f*total_score/number;
		}
	}catch (Exception ex) { }
	return result;
}


}
