package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.galvifen.reader.AESUtils;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Sentence;
import com.galvifen.reader.Util;
import com.galvifen.reader.VocabularySetup;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Writes run on the ReaderActivity executor inside synchronized(DBManager.this). They queue behind
 * one another and behind updateWordSample, which locks the same monitor.
 */
@SuppressWarnings("unchecked")
public class DBManager {

	private SQLiteDatabase db;
	
	
	//按难度等级获取未掌握的单词
		public List<HashMap<String, Object>> getNowReviewWordsFenji(String table,int paceLimit){	
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			try{	
				 // updateLevel must run before level1..level5 are read.
				 VocabularySetup.with().updateLevel();
	        	 String level1 = String.valueOf(VocabularySetup.with().level1);
	             String level2 = String.valueOf(VocabularySetup.with().level2);
	             String level3 = String.valueOf(VocabularySetup.with().level3);
	             String level4 = String.valueOf(VocabularySetup.with().level4);
	             String level5 = String.valueOf(VocabularySetup.with().level5);
				 
				// Only words with state other than 3, score below 50 and one of the five current
				// levels. The most recently studied local day comes first, then lowest score.
				String sql="select * from `"+VocabularySetup.with().cur_vocabulary+"`  where state<>3 AND score<50 AND difficulty in(?,?,?,?,?) " +
						"ORDER BY strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') desc,score asc,title COLLATE NOCASE asc,id asc limit "+paceLimit+";";
				Cursor c = query(sql,new String [] {level1,level2,level3,level4,level5});
				if (c != null){				
					while(c.moveToNext()){
						HashMap<String, Object> map = new HashMap<String, Object>();
						String title = c.getString(c.getColumnIndex("title"));
						map.put("origin",title);
						map.put("show", title);
						map.put("title", title);
						map.put("ext1", c.getString(c.getColumnIndex("IPS")));						
						
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
						// optime is in seconds, so it is multiplied by 1000 for Date. An optime of
						// 0 formats as the epoch start in local time.
						Date d=new Date(c.getLong(c.getColumnIndex("optime"))*1000);
						map.put("optime", sdf.format(d));
						
						
						map.put("note", c.getString(c.getColumnIndex("note")));
						map.put("note_detail", c.getString(c.getColumnIndex("note_detail")));				
						map.put("score", c.getString(c.getColumnIndex("score")));
									
						map.put("state", c.getString(c.getColumnIndex("state")));
						
						// Content is stored encrypted here and decrypted before display.
						map.put("content", AESUtils.decrypt(c.getString(c.getColumnIndex("content"))));
						map.put("f_content","");
						map.put("example_en", "");
						map.put("example_zh", "");
							// Only the first row of vocabulary_example is used. example_en gets an
							// HTML heading in front of it. Both example fields stay "" when no
							// example row exists.
							Cursor example = query("select * from `vocabulary_example` where title=?;", new String[]{title});
							if (example != null){
								if (example.moveToFirst()){
									map.put("example_en", "<br><font color=\"#009999\">例句与用法</font><br>"+example.getString(example.getColumnIndex("example_en")));
									map.put("example_zh", example.getString(example.getColumnIndex("example_zh")));
								}
							}
						list.add(map);
			        }
					c.close();
				}
			}catch(Exception e){}
			return list;
		}

	//获取指定单词的信息
	public HashMap<String, Object> getNowReviewWordsFenji(String title){	
		HashMap<String, Object> map = new HashMap<String, Object>();
		try{			
			VocabularySetup.with().updateLevel();

			Cursor c = query("select * from `"+VocabularySetup.with().cur_vocabulary+"`  where title=?;",new String [] {title});
			if (c != null){				
				if (c.moveToFirst()){
					String local_title = c.getString(c.getColumnIndex("title"));
					map.put("origin",local_title);
					map.put("show", local_title);
					map.put("title", local_title);
					map.put("ext1", c.getString(c.getColumnIndex("IPS")));						
					
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
					Date d=new Date(c.getLong(c.getColumnIndex("optime"))*1000);
					map.put("optime", sdf.format(d));
					
					
					map.put("note", c.getString(c.getColumnIndex("note")));
					map.put("note_detail", c.getString(c.getColumnIndex("note_detail")));				
					map.put("score", c.getString(c.getColumnIndex("score")));
								
					map.put("state", c.getString(c.getColumnIndex("state")));
					
					map.put("content", AESUtils.decrypt(c.getString(c.getColumnIndex("content"))));
					map.put("f_content","");
					map.put("example_en", "");
					map.put("example_zh", "");
						Cursor example = query("select * from `vocabulary_example` where title=?;", new String[]{local_title});
						if (example != null){
							if (example.moveToFirst()){
								map.put("example_en", "<br><font color=\"#009999\">例句与用法</font><br>"+example.getString(example.getColumnIndex("example_en")));
								map.put("example_zh", example.getString(example.getColumnIndex("example_zh")));
							}
						}
				}
				c.close();
			}
		}catch(Exception e){}
		return map;
	} 	
	public List<HashMap<String, Object>> getNowReviewWords(String table,int paceLimit){
		return getNowReviewWords(table, paceLimit, false);
	}	
	//获取待复习的单词
	public List<HashMap<String, Object>> getNowReviewWords(String table,int paceLimit, boolean filterTime){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			// Seconds since the epoch, the same unit optime is stored in (read with 'unixepoch').
			Long now = System.currentTimeMillis()/1000;
			Long repeat1 = now-43200L;
			Long repeat2 = now-604800L;
			Long repeat3 = now-2592000L;
			String where="";
			String time_filter=" ";
			// With paceLimit at 0 or below, at most 800 rows are returned.
			String limit=" limit 800";
			if(paceLimit>0)
				limit=" limit "+paceLimit;
			// When show_deleted is 1, rows with state 3 are left out, both here and in the
			// base-form lookups.
			if(VocabularySetup.with().show_deleted==1){
				where=" AND state<>3";
			}
			if(VocabularySetup.with().show_quxian==1 || filterTime){
				time_filter=" AND strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') "+Util.getDateInWhere(Util.getNowReviewDate(table, "yyyy-MM-dd"));
			}
			String sql="select * from vocabulary where score<100 "+time_filter+where+
					" ORDER BY score asc, CASE WHEN optime<=0 THEN 0 ELSE 1 END desc"+
					", title COLLATE NOCASE asc,id asc "+limit+";";	
			
			list=getReviewWordsList(sql,where);
			
			// Retry without the date filter only when show_quxian is 0, meaning the filter came
			// from filterTime alone. With show_quxian set, an empty result stays empty.
			if(list.isEmpty()){
					if(VocabularySetup.with().show_quxian == 0 ){
						sql="select * from vocabulary  where score<100 "+where+
								" ORDER BY score asc, CASE WHEN optime<=0 THEN 0 ELSE 1 END desc"+
								",title COLLATE NOCASE asc,id asc "+limit+";";	
						list=getReviewWordsList(sql, where);
					} 
			}
		}catch(Exception e){e.printStackTrace();}
		
		// Set only while the count is not positive, so an existing count is kept.
		if(VocabularySetup.with().play_word_count<=0)
			VocabularySetup.with().play_word_count=list.size();
		
		return list;
	} 
	
	//获取单词列表
	public List<HashMap<String, Object>> getReviewWordsList(String sql,String where){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			Cursor c = query(sql,null);
			if (c == null)
				return list;
			HashMap<String, Object> map;
			List<String> titleList = new ArrayList<String>();
			
			while(c.moveToNext()){
				String title=c.getString(c.getColumnIndex("origin"));
				int count = c.getInt(c.getColumnIndex("part_of_speech_count"));
				map = new HashMap<String, Object>();
				// A row with a non-empty origin and a part_of_speech_count of 1 is shown as the
				// row whose title equals that origin, using the same state filter.
				if (!TextUtils.isEmpty(title) && count == 1) {
					
					Cursor cf = query("select * from vocabulary where title=? "+where+";",new String [] {title});
					if (cf != null){				
						if (cf.moveToFirst()){
							String local_title = cf.getString(cf.getColumnIndex("title"));
							
							//不符合条件时改用当前行的词头
							if(!(titleList.contains(local_title) ||
									TextUtils.isEmpty(local_title)||
									local_title.startsWith("-") ||
									local_title.startsWith("'") ||
									local_title.startsWith("`") ||
									local_title.endsWith("-") ||
									local_title.endsWith("'") ||
									local_title.endsWith("`") ||
									((local_title.contains("'") || local_title.contains("`")) && !(local_title.contains("'")&&local_title.contains(" ")) &&
	                                !(local_title.contains("`") && local_title.contains(" "))) )){
							
							titleList.add(local_title);								
							map.put("origin",cf.getString(cf.getColumnIndex("origin")));
							map.put("show", local_title);
							map.put("title", local_title);
							map.put("state", cf.getString(cf.getColumnIndex("state")));
							// Content is copied as stored, unlike the getNowReviewWordsFenji
							// methods, which decrypt it.
							map.put("content", cf.getString(cf.getColumnIndex("content")));	
							map.put("f_content", cf.getString(cf.getColumnIndex("f_content")));
							map.put("ext1", cf.getString(cf.getColumnIndex("ext1")));
							map.put("ext2", cf.getString(cf.getColumnIndex("ext2")));
							map.put("ext3", cf.getString(cf.getColumnIndex("ext3")));
							map.put("ext4", cf.getString(cf.getColumnIndex("ext4")));
							Long time = cf.getLong(cf.getColumnIndex("optime"));
							// Minute precision here. An optime of 0 or less gives "" rather than
							// an epoch date.
							if(time>0){
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
								Date d=new Date(time*1000);
								map.put("optime", sdf.format(d));
							}else{
								map.put("optime", "");
							}
							map.put("explain_en", cf.getString(cf.getColumnIndex("explain_en")));
							map.put("example_en", cf.getString(cf.getColumnIndex("example_en")));
							map.put("example_zh", cf.getString(cf.getColumnIndex("example_zh")));
							map.put("f_example_en", cf.getString(cf.getColumnIndex("f_example_en")));
							map.put("f_example_zh", cf.getString(cf.getColumnIndex("f_example_zh")));
							map.put("stage", cf.getString(cf.getColumnIndex("stage")));
							map.put("score", cf.getString(cf.getColumnIndex("score")));
							map.put("note", cf.getString(cf.getColumnIndex("note")));
							map.put("note_detail", cf.getString(cf.getColumnIndex("note_detail")));
							map.put("is_person_name", cf.getString(cf.getColumnIndex("is_person_name")));
							map.put("is_place_name", cf.getString(cf.getColumnIndex("is_place_name")));
							map.put("is_abbreviation", cf.getString(cf.getColumnIndex("is_abbreviation")));
							}
						}
						cf.close();
					}
				}
				if (map.isEmpty()) {
					title=c.getString(c.getColumnIndex("title"));	
					//默认使用词头				
					if(titleList.contains(title) ||
							TextUtils.isEmpty(title)||	
							title.startsWith("-") ||
							title.startsWith("'") ||
							title.startsWith("`") ||
							title.endsWith("-") ||
							title.endsWith("'") ||
							title.endsWith("`") ||
							((title.contains("'") || title.contains("`")) && !(title.contains("'")&&title.contains(" ")) &&
                            !(title.contains("`") && title.contains(" "))) ){	
						continue;
					}
					
					titleList.add(title);				
					map.put("origin",c.getString(c.getColumnIndex("origin")));
					map.put("show", title);
					map.put("title", title);
					map.put("state", c.getString(c.getColumnIndex("state")));
					map.put("content", c.getString(c.getColumnIndex("content")));	
					map.put("f_content", c.getString(c.getColumnIndex("f_content")));
					map.put("ext1", c.getString(c.getColumnIndex("ext1")));
					map.put("ext2", c.getString(c.getColumnIndex("ext2")));
					map.put("ext3", c.getString(c.getColumnIndex("ext3")));
					map.put("ext4", c.getString(c.getColumnIndex("ext4")));
					Long time = c.getLong(c.getColumnIndex("optime"));
					if(time>0){
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
					Date d=new Date(time*1000);
					map.put("optime", sdf.format(d));
					}else{
						map.put("optime", "");
					}
					map.put("explain_en", c.getString(c.getColumnIndex("explain_en")));
					map.put("example_en", c.getString(c.getColumnIndex("example_en")));
					map.put("example_zh", c.getString(c.getColumnIndex("example_zh")));
					map.put("f_example_en", c.getString(c.getColumnIndex("f_example_en")));
					map.put("f_example_zh", c.getString(c.getColumnIndex("f_example_zh")));
					map.put("stage", c.getString(c.getColumnIndex("stage")));		
					map.put("score", c.getString(c.getColumnIndex("score")));					
					map.put("note", c.getString(c.getColumnIndex("note")));
					map.put("note_detail", c.getString(c.getColumnIndex("note_detail")));
					map.put("is_person_name", c.getString(c.getColumnIndex("is_person_name")));					
					map.put("is_place_name", c.getString(c.getColumnIndex("is_place_name")));					
					map.put("is_abbreviation", c.getString(c.getColumnIndex("is_abbreviation")));
				}
				
				if(!map.isEmpty()){
					list.add(map);				
				}
	        }
			c.close();
		}catch(Exception e){
			
		}
		return list;
	}
	/**
	 * Returns null when the word is missing or has no English example.
	 */
	public Sentence getWordSample(String title){
		Sentence sentence=null;
		try{
			Cursor c=query("select * from vocabulary where title=?;",new String[]{title});
			if(c!=null){
				if(c.moveToFirst()){
					String example_en=c.getString(c.getColumnIndex("example_en"));
					if(!TextUtils.isEmpty(example_en)){
						sentence=new Sentence();
						sentence.origin=example_en;
						sentence.translate= c.getString(c.getColumnIndex("example_zh"));
					}
				}
				c.close();
			}
		}catch(Exception e){}
		return sentence;
	}
	public void updateWordSample(String title,Sentence sentence){
		synchronized (this) {
			try{
				ContentValues cv = new ContentValues();
				cv.put("example_en", sentence.origin);
				cv.put("example_zh", sentence.translate);
				db.update("vocabulary", cv, "title=?", new String[]{title});
			}catch(Exception e){}
		}
	}
	public void setWordSeekCount(final String title,final int d_score){		
		// Runs later on the executor; the method returns before the update happens. seek_count is
		// set to d_score, not added to it.
		ReaderActivity.getExecutorService().execute(new Runnable(){
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try{						
					     db.execSQL("update `"+VocabularySetup.with().cur_vocabulary+"` set seek_count="+d_score+" where title=?", new String[]{title});
						
					}catch(Exception e){}
				}
			}			
		});
	}
	//更新分数
	public void updateScore(final int score,final String title,final HashMap<String, Object> title_map,final String title_text,final List<String> titleList){
		ReaderActivity.getExecutorService().execute(new Runnable(){
			@Override
			public void run() {
				synchronized (DBManager.this) {
					String score_short = "";
					String curTitle=title;
					// A title in title_map wins, "title" before "show". The title argument is used
					// only when the map has neither.
					if(title_map!=null){
						if(title_map.containsKey("title"))
							curTitle=String.valueOf(title_map.get("title"));
						else if(title_map.containsKey("show"))
							curTitle=String.valueOf(title_map.get("show"));
					}
					String text=title_text;
					// A non-null titleList replaces title_text, its entries joined by single
					// spaces.
					if(titleList!=null){
						text="";
						for(String t:titleList)
							text+=t+" ";
						text=text.trim();			
					}
					// The sign is put into the SQL text so it reads score=score+5 or
					// score=score-5. Math.abs keeps a negative score from producing "--".
					if(score >= 0)
						score_short = "+" + score;
					else
						score_short = "-" + Math.abs(score);
					if(!TextUtils.isEmpty(curTitle)){
						try{
						db.execSQL("update `"+VocabularySetup.with().cur_vocabulary+"` set score=score"+score_short+" where title=?", new String[]{curTitle});
						// When the current vocabulary table isn't the common one, the same change
						// is repeated on the common table so the two stay in step.
						if(!VocabularySetup.with().curTableIsCommon()){
							db.execSQL("update `"+VocabularySetup.with().commonTalbe()+"` set score=score"+score_short+" where title=?", new String[]{curTitle});
						}
						}catch(Exception e){}
					}else{	
						try{
									if(!TextUtils.isEmpty(text)){
										// Trim the text, then double each single quote so it stays
										// inside the SQL string literal. Each "%20", full-width
										// "，" or "," then becomes "','" to split the text into a
										// quoted list. For example, a%20b，c turns into
										// IN('a','b','c').
										text=text.trim().replace("'", "''").replaceAll("%20|，|,", "','");
										if(!TextUtils.isEmpty(text)){
											String sql="update "+VocabularySetup.with().cur_vocabulary+" set score=score"+score_short+" where title IN('"+text+"')";
											db.execSQL(sql);
											if(!VocabularySetup.with().curTableIsCommon()){
												String sql2="update "+VocabularySetup.with().commonTalbe()+" set score=score"+score_short+" where title IN('"+text+"')";
												db.execSQL(sql2);
											}
										}										
									}
						}catch(Exception e){}
					}
				}			
			}
			
		});
	}	
	public String getWordsScore(String text){
		String score_text="";
			try {
				// Only "%20" separates titles here; commas stay part of a title.
				text=text.trim().replace("'", "''").replace("%20", "','");
				Cursor c = query("select title,score "+" from vocabulary where title IN('"+text+"')",null);
				if (c != null){	
					while (c.moveToNext()){
						score_text+=c.getString(c.getColumnIndex("title"))+"#"+c.getInt(c.getColumnIndex("score"))+"##";					
			        }
					c.close();
				}
			}catch(Exception e){}
			if(!TextUtils.isEmpty(score_text))
				return score_text.substring(0, score_text.length()-2);
			return score_text;
	}	
	//获取当前测试单词分数
	public String getWordsTestScore(Long tag){
		// Same "title#score##" format as getWordsScore, read from the test log for one tag.
		String score_text="";
		try{
			Cursor c = query("select title,score "+" from vocabulary_test_log where tag=?;",new String[]{String.valueOf(tag)});
			if (c != null){
				while (c.moveToNext()){
					score_text+=c.getString(c.getColumnIndex("title"))+"#"+c.getInt(c.getColumnIndex("score"))+"##";					
		        }
				c.close();
				}
			}catch(Exception e){}
			if(!TextUtils.isEmpty(score_text))
				return score_text.substring(0, score_text.length()-2);
			return score_text;
		}
	public void writeWordTestScore(final String curTitle,final Long test_tag,final int score){
		ReaderActivity.getExecutorService().execute(new Runnable(){
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try{
						String score_short = "";
						if(score >= 0)
							score_short = "+" + score;
						else
							score_short = "-" + Math.abs(score);
						// Add the score to the existing (title, tag) row, or insert a new row
						// holding the score as its starting value.
						Cursor c = query("select * from vocabulary_test_log where title=? and tag=?;",new String[]{curTitle,String.valueOf(test_tag)});
						boolean is_save=true;
						if (c != null){
							if (c.moveToFirst()){
								is_save=false;
								String sql="";
								sql="update vocabulary_test_log set score=score"+score_short+" where title=? and tag=?;";
								db.execSQL(sql, new String[]{curTitle,String.valueOf(test_tag)});

							}
							c.close();
						}
						if(is_save){
							// The log timestamp is in seconds; tag identifies the test run.
							Long log_tag=System.currentTimeMillis()/1000;
							ContentValues cv = new ContentValues();
							cv.put("tag", test_tag);
							cv.put("title", curTitle);
							cv.put("score", score);
							cv.put("state", 0);
							cv.put("timestamp", log_tag);
							db.insert("vocabulary_test_log",null, cv);
						}
					}catch(Exception e){}				
				}
			}			
		});

	}
	//设置第一次学习时间
	public void setFirstOptime(final String title){
		ReaderActivity.getExecutorService().execute(new Runnable(){
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try{
						// Seconds, to match the 'unixepoch' date filters. state is reset to 0
						// together with the time.
						Long optime=System.currentTimeMillis()/1000;

						db.execSQL("update `"+VocabularySetup.with().cur_vocabulary+"` set state=0, optime="+optime+" where title=?", new String[]{title});
						if(!VocabularySetup.with().curTableIsCommon()){
							db.execSQL("update `"+VocabularySetup.with().commonTalbe()+"` set state=0, optime="+optime+" where title=?", new String[]{title});
						}

					}catch(Exception e){}
				}
			}			
		});
	}
	
	
	
}//end class DBManager
