package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.galvifen.content.ContentOralView;
import com.galvifen.reader.AESUtils;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Util;
import com.galvifen.reader.VocabularySetup;
import com.galvifen.reader.Word;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Data access for the current vocabulary table, its `sentence_` table and the variant tables.
 * Writes lock on this instance, including the ones queued on the shared executor, so they never
 * run at the same time.
 */
public class DBManager {

    private SQLiteDatabase db;

	/**
	 * Counts difficulty-30 words with score below 100 under the filters switched on in the current
	 * settings. Returns 0 if the query fails.
	 */
	public int getDiff30_count() {
		int t = 0;
		try {
			String sql_deleted = "";
			String sql_seek = "";
			String sql_qx = "";
			
			if (VocabularySetup.with().show_quxian == 1) {
				sql_qx += " AND strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') " + Util.getDateInWhere(Util.getNowReviewDate("", "yyyy-MM-dd"));
			}			
			
			if (VocabularySetup.with().show_deleted == 1) {
				sql_deleted += " and state<>3 ";
			}			
			if (VocabularySetup.with().show_seek == 1) {
				sql_seek += " and seek_count>0 ";
			}
			if (VocabularySetup.with().gp > 0) {
				sql_seek += " and gp=" + VocabularySetup.with().gp + " ";
			}			
			// Every optional fragment begins with AND, so any mix of switched-on filters can be
			// appended after the fixed conditions.
			String sql = "select count(*) as t from `" + VocabularySetup.with().cur_vocabulary + "` where difficulty=30 AND score<100 " + sql_deleted + sql_seek + sql_qx + ";";
			Cursor cursor = query(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					t = cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}

		return t;
	}	
	
	
	/**
	 * order_titles is put into the SQL as it is, so it must already be a comma-separated list of
	 * quoted titles.
	 */
	public void updateDiff30(final String order_titles) {
		synchronized(this) {
			try {
				ContentValues updateValues = new ContentValues();
				updateValues.put("difficulty", 30);
				db.update(VocabularySetup.with().cur_vocabulary, updateValues, "title in(" + order_titles + ")", null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Value i of the list becomes `orders` of the i-th row in the table's natural row order. All
	 * rows change together or none do.
	 */
	public void updateOrders(ArrayList<Integer> list) {
		synchronized(this) {
			try {
				db.beginTransaction();
				try {
					for (int i = 0; i < list.size(); i++) {
						// "limit ?,1" skips i rows and takes one. With i = 0 it takes the first
						// row, and with i = 5 the sixth.
						String sql = "update `" + VocabularySetup.with().cur_vocabulary + "` set orders=? where id in(select id from `" + VocabularySetup.with().cur_vocabulary + "` where 1  limit ?,1);";
						db.execSQL(sql, new String[] { list.get(i) + "", i + "" });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Sets word.origin to the base title of a variant. If no variant row matches, origin stays
	 * equal to the title.
	 */
	public void getOrginWords(Word word) {
		try  {
			word.origin = word.title;
			// The "var." prefix names an attached database schema, so it must be attached on this
			// connection.
			Cursor cursor = query(
				"select * from var.variantsAll where variant=? limit 1;", 
				new String[]{word.title}
			);
			if (cursor != null) {
				while (cursor.moveToNext()){
					word.origin= cursor.getString(cursor.getColumnIndex("title"));
				}
				cursor.close();
			}
		}catch (Exception e) {
		}
	}
	
	public java.util.List<String> getOrginWords(String title) {
		java.util.List<String> orgin_titles = new ArrayList<String>();
		try  {
			Cursor cursor = query(
				"select * from var.variantsAll where variant=?;", 
				new String[]{title}
			);
			if (cursor != null) {
				while (cursor.moveToNext()){
					String t = cursor.getString(cursor.getColumnIndex("title"));
					if (!orgin_titles.contains(t)) {
						orgin_titles.add(t);
					}
				}
				cursor.close();
			}
		}catch (Exception e) {
		}
		return orgin_titles;
	}
	
	/**
	 * Returns the variants of a title, never the title itself. An empty list means it has no
	 * variants.
	 */
	public List<String> getAllVariants(String title) {
		List<String> orgin_titles = new ArrayList<String>();
		// The title is added first so the duplicate check skips it. It is removed again before
		// returning.
		orgin_titles.add(title);
		try  {
			Cursor cursor = query(
				"select * from var.variantsAll where title=?;", 
				new String[]{title}
			);
			if (cursor != null) {
				while (cursor.moveToNext()){
					String t = cursor.getString(cursor.getColumnIndex("variant"));
					if (!orgin_titles.contains(t)) {
						orgin_titles.add(t);
					}
				}
				cursor.close();
			}
		}catch (Exception e) {
		}	
		orgin_titles.remove(title); 
		return orgin_titles;
	}	
	
	/**
	 * Score -1 marks a remembered sentence. The result is eids joined with a trailing comma, for
	 * example "3,7,", or "" when there are none.
	 */
	public String getOralRemenberedSentences() {
		String eids = "";
		try {
			Cursor cursor = query("select * from `sentence_"+VocabularySetup.with().cur_vocabulary+"` where score=-1 group by eid;", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					eids += cursor.getString(cursor.getColumnIndex("eid"))+",";
				}
				cursor.close();
			}
		} catch (Exception e) {}
		return eids;
	}
	
	/**
	 * Marks every word row of the sentence as remembered. The count and the two picking queries
	 * only read score >= 0, so these rows drop out of them.
	 */
	public void setOralRemenberedSentences(final int eid) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						ContentValues values = new ContentValues();
						values.put("score", -1);
						db.update("sentence_"+VocabularySetup.with().cur_vocabulary, values, "eid=?", new String[] { String.valueOf(eid) });
					} catch (Exception e) {}
				}
			}
		});
	}	
	
	public void resumeOralRemenberedSentences(final int eid) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						ContentValues values = new ContentValues();
						values.put("score", 0);
						// Only rows still marked remembered go back to 0. Scores already earned
						// stay as they are.
						db.update("sentence_"+VocabularySetup.with().cur_vocabulary, values, "eid=? and score<0", new String[] { String.valueOf(eid) });
					} catch (Exception e) {}
				}
			}
		});		
	}
	
	public void resumeOralRemenberedSentences() {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						ContentValues values = new ContentValues();
						values.put("score", 0);
						db.update("sentence_"+VocabularySetup.with().cur_vocabulary, values, "score=-1", null);
					} catch (Exception e) {}
				}
			}
		});	
	}

	/**
	 * Stores one row per sentence and word. Rows that are not tagged with this revision are
	 * dropped afterwards. Returns true only if the transaction committed.
	 */
	public boolean saveSentenceAndWords(HashMap<Integer, HashMap<String, Object>> sentences, long revision) {
		synchronized(this) {
			boolean bresult = false;
			try {
				db.beginTransaction();
				try {
					Iterator<Integer> iterator = sentences.keySet().iterator();
					while (iterator.hasNext()) {
						Integer eid = (Integer) iterator.next();
						HashMap<String, Object> st = sentences.get(eid);
						int len = String.valueOf(st.get("en")).length();
						// Removes a leading "#label:" or "#label：" and everything from the first
						// '<' onward. For example, "#词汇：apple, pear<br>x" becomes "apple, pear",
						// which is then split on ASCII or full-width commas.
						String title_string = String.valueOf(st.get("words")).replaceAll("^#[^：:]*[：:]{1}|<.*$", "").trim();
						String[] titles = title_string.split("\\,|，");
						for (String title : titles) {
							title = title.trim();
							if (!TextUtils.isEmpty(title)) {
								ContentValues values_sentence = new ContentValues();
								values_sentence.put("eid", eid);
								values_sentence.put("title", title);
								values_sentence.put("len", len);
								values_sentence.put("rev", revision);
								
								// Update comes first so an existing row keeps its score. Only when
								// no row matches is a new row inserted with score 0.
								int uNum = db.updateWithOnConflict("sentence_"+VocabularySetup.with().cur_vocabulary, values_sentence, "eid=? and title=?", new String[] { String.valueOf(eid), title }, SQLiteDatabase.CONFLICT_NONE);
								if(uNum<=0) {
									values_sentence.put("score", String.valueOf(0));
									db.insertWithOnConflict("sentence_"+VocabularySetup.with().cur_vocabulary, null, values_sentence, SQLiteDatabase.CONFLICT_REPLACE);
								}
							}
						}
					}
					db.setTransactionSuccessful();
					bresult = true;
				} finally {
					db.endTransaction();
				}
				// Drop rows left over from earlier revisions
				delete("sentence_"+VocabularySetup.with().cur_vocabulary, "rev<>?", new String[] { String.valueOf(revision)});
			} catch (Exception e) {
			}
			return bresult;
		}
	}	
	
	public int getOralSentenceCount() {
		// Returns 400 when the query fails or yields no row.
		int num = 400;
		try {
			String sql = "select count(*) as t from (select * from `sentence_"+VocabularySetup.with().cur_vocabulary+"` where score>=0 group by eid);";
			Cursor cursor = query(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					num = cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return num;
	}	
	
	/**
	 * Takes the `limit` least-used sentences, keeps those whose not-remembered words have a score
	 * sum above 0, and orders them shortest first.
	 */
	public List<Integer> getOralSentence1(int limit) {
		List<Integer> eids = new ArrayList<Integer>();
		try {
			String sql = "select b.* from " +
				"         (select a.* from " +
				"               (select *,sum(score) as score_sum from `sentence_"+VocabularySetup.with().cur_vocabulary+"` where score>=0 group by eid) a " +
				"         where 1 order by a.used asc limit 0,?) b where b.score_sum>0 order by b.len asc;";
			Cursor cursor = query(sql, new String[] { String.valueOf(limit)});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					eids.add(cursor.getInt(cursor.getColumnIndex("eid")));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return eids;
	}	
	
	/**
	 * Same as getOralSentence1, but keeps the sentences whose score sum is exactly 0.
	 */
	public List<Integer> getOralSentence0(int limit) {
		List<Integer> eids = new ArrayList<Integer>();
		try {
			String sql = "select b.* from " +
				"    (select a.* from " +
				"         (select *,sum(score) as score_sum from `sentence_"+VocabularySetup.with().cur_vocabulary+"` where score>=0 group by eid) a " +
				"          where 1 order by a.used asc limit 0,?) b where b.score_sum=0 order by b.len asc;";
			Cursor cursor = query(sql, new String[] { String.valueOf(limit)});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					eids.add(cursor.getInt(cursor.getColumnIndex("eid")));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return eids;
	}	
	
	/**
	 * A negative d_score lowers the sentence row by 1 only while it is above 0, so it stops at 0
	 * and never touches a -1 row. The word row is lowered by 1 without a floor. A zero d_score
	 * resets both rows. A positive one adds 10 to the sentence row and 1 to the word row.
	 */
	public void addOralWordScore(final int eid, final String title, final int d_score) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						if (d_score < 0) {
							db.execSQL("update `sentence_" + VocabularySetup.with().cur_vocabulary + "` set score=score-1 where score>0 and eid=? and title=?", new String[] { String.valueOf(eid), title });
							db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set score=score-1 where title=?", new String[] { title });
						} else if (d_score == 0) {
							db.execSQL("update `sentence_" + VocabularySetup.with().cur_vocabulary + "` set score=0 where eid=? and title=?", new String[] { String.valueOf(eid), title });

							db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set score=0 where title=?", new String[] { title });
						} else {
							db.execSQL("update `sentence_" + VocabularySetup.with().cur_vocabulary + "` set score=score+10 where score>=0 and eid=? and title=?", new String[] { String.valueOf(eid), title });
							db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set score=score+1 where title=?", new String[] { title });
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}	
	
	/**
	 * Picks at random one word of the sentence with score above 0 that also exists in the
	 * vocabulary table. Returns "" if there is none.
	 */
	public String getOralScore1Word(Integer eid) {
		String title = "";
		try {
			List<String> titles1 = new ArrayList<String>();
			String sql = "select a.title,b.IPS,b.content from `sentence_"+VocabularySetup.with().cur_vocabulary+"` a join `"+VocabularySetup.with().cur_vocabulary+"` b on a.title=b.title  where a.score>0 and a.eid=?;";
			Cursor cursor = query(sql, new String[] { String.valueOf(eid) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					titles1.add(cursor.getString(cursor.getColumnIndex("title")));
				}
				cursor.close();
			}
			if(titles1.size()>0) {
				title = titles1.get((int)(Math.random()*titles1.size()));
			}
		} catch (Exception e) {
		}

		return title;
	}	
	
	/**
	 * The list starts with the word itself when it is found. For titles longer than 3 characters,
	 * it then adds up to two other words within one character of its length. For "apple" that
	 * means lengths 4 to 6.
	 */
	public List<HashMap<String,Object>> getOralSameWordsList(final String title) {
		List<HashMap<String,Object>> words = new ArrayList<HashMap<String,Object>>();
		try {
			String sql = "select * from `"+VocabularySetup.with().cur_vocabulary+"`  where title=?;";
			Cursor cursor = query(sql, new String[] { title });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					HashMap<String,Object> word = new HashMap<String,Object>();
					word.put("title", cursor.getString(cursor.getColumnIndex("title")));
					word.put("IPS", cursor.getString(cursor.getColumnIndex("IPS")));
					word.put("content", AESUtils.decrypt(cursor.getString(cursor.getColumnIndex("content"))) );
					words.add(word);
				}
				cursor.close();
			}
			int len = title.length();
			if (len > 3) {
				int min = len - 1;
				int max = len + 1;
				List<HashMap<String,Object>> wordswords = new ArrayList<HashMap<String,Object>>();
				sql = "select * from (select *,LENGTH(title) as len from `"+VocabularySetup.with().cur_vocabulary+"`  where 1) a where a.len>="+min+" and a.len<="+max+" and a.title<>?;";
				cursor = query(sql, new String[] { title });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						final int similar_value  = Util.compareStringDistance(title, cursor.getString(cursor.getColumnIndex("title")));
						HashMap<String,Object> word = new HashMap<String,Object>();
						word.put("title", cursor.getString(cursor.getColumnIndex("title")));
						word.put("IPS", cursor.getString(cursor.getColumnIndex("IPS")));
						word.put("content", AESUtils.decrypt(cursor.getString(cursor.getColumnIndex("content"))) );
						word.put("same_v", similar_value);
						wordswords.add(word);
						// When a third candidate arrives, the list is sorted by same_v ascending
						// and the largest is dropped, so the two smallest values are kept.
						if(wordswords.size()>2) {
							Collections.sort(wordswords, new Comparator<HashMap<String,Object>>() { 
								public int compare(HashMap<String,Object> s1, HashMap<String,Object> s2) {  
									return (Integer)s1.get("same_v") - (Integer)s2.get("same_v");  
								}  
							});
							wordswords.remove(wordswords.size()-1);
						}					
					}
					cursor.close();
				}
				words.addAll(wordswords);
			}
		} catch (Exception e) {
		}
		return words;
	}
	
	/**
	 * Returns one example chosen at random, or an empty map when the title has none.
	 */
	public HashMap<String,String> getOralRandomSample(String title) {
		List<HashMap<String,String>> samples = new ArrayList<HashMap<String,String>>();
		try {
			String sql = "select * from `vocabulary_example`  where title=?;";
			Cursor cursor = query(sql, new String[]{title});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					HashMap<String,String> s = new HashMap<String,String>();
					s.put("en", cursor.getString(cursor.getColumnIndex("example_en")));
					s.put("zh", cursor.getString(cursor.getColumnIndex("example_zh")));
					samples.add(s);
				}
				cursor.close();
			}
		} catch (Exception e) {}
		
		if(samples.size()>0) {
			return samples.get((int)(Math.random()*samples.size()));
		}
		
		return new HashMap<String,String>();
	}
	
	public HashMap<String,String> getOralFirstSample(String title) {
		HashMap<String,String> s = new HashMap<String,String>();
		try {
			String sql = "select * from `vocabulary_example`  where title=?;";
			Cursor cursor = query(sql, new String[]{title});
			if (cursor != null) {
				if(cursor.moveToFirst()) {
					s.put("en", cursor.getString(cursor.getColumnIndex("example_en")));
					s.put("zh", cursor.getString(cursor.getColumnIndex("example_zh")));	
				}				
				cursor.close();
			}
		} catch (Exception e) {}
		
		return s;
	}
	
	public List<String> getMarkedWordsByEid(Integer eid) {
		List<String> words = new ArrayList<String>();
		try {
			String sql = "select * from `sentence_"+VocabularySetup.with().cur_vocabulary+"`  where score>0 and eid=?;";
			Cursor cursor = query(sql, new String[] { String.valueOf(eid) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					words.add(cursor.getString(cursor.getColumnIndex("title")));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}

		return words;
	}	
	
	/**
	 * Raises `used` by 1 on every word row of the sentence. The picking queries prefer sentences
	 * with lower `used`.
	 */
	public void addUsedToSentence(final Integer eid) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						String sql = "update `sentence_"+VocabularySetup.with().cur_vocabulary+"` set used=used+1 where eid=?";
						db.execSQL(sql, new String[]{String.valueOf(eid)});
					} catch (Exception e) {}
				}
			}
		});
	}
	
	/**
	 * Fills "ext" and "content" in place on the caller's maps, and only for titles that are
	 * already keys in words.
	 */
	public void updateWordsContent(Integer eid, HashMap<String,HashMap<String,Object>> words) {
		if(words==null) { return; }
		if(words.size()<=0) { return; }
		try {
			String sql = "select a.title,b.IPS,b.content from `sentence_"+VocabularySetup.with().cur_vocabulary+"` a join `"+VocabularySetup.with().cur_vocabulary+"` b on a.title=b.title where a.eid=?;";
			Cursor cursor = query(sql, new String[] { String.valueOf(eid) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String title = cursor.getString(cursor.getColumnIndex("title"));
					if(words.containsKey(title)) {
						HashMap<String,Object> w = words.get(title);
						w.put("ext", cursor.getString(cursor.getColumnIndex("IPS")));
						String content = AESUtils.decrypt(cursor.getString(cursor.getColumnIndex("content")));
						// Each row end becomes a newline and other tags are removed. For example,
						// "<tr><td>n.</td></tr>" becomes "n.".
						content = content.replaceAll("</tr>", "\n").replaceAll("<[^<]*>", "").trim();
						w.put("content",	content);
					} 					
				}
				cursor.close();
			}
		} catch (Exception e) { }
	}

    /**
     * Sets `time` to the current Unix time in seconds. The callback runs on the executor thread,
     * and only if the update did not throw.
     */
    public void updateFenjiWordsTime(final List<String> titles, final ContentOralView.UpdateWordsTimeCallback callback) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        long time = System.currentTimeMillis() / 1000;
                        String titles_string = "(";
                        Iterator<String> titles_iterator = titles.iterator();
                        while (titles_iterator.hasNext()) {
                            String t = titles_iterator.next();
                            // Titles are inlined as SQL string literals, so each single quote is
                            // doubled.
                            t = t.replaceAll("'", "''");
                            titles_string += "'" + t + "',";
                        }
                        // The closing '' after the last comma completes the list. An empty titles
                        // list gives "('')", which is still valid SQL.
                        titles_string += "'')";
                        String sql = "update `" + VocabularySetup.with().cur_vocabulary + "` set time=" + time + " where title in" + titles_string;
                        db.execSQL(sql);
                        if (callback != null) { callback.Updated(); }
                    } catch (Exception e) {}
                }
            }
        });
    }		
	
	/**
	 * show_count moves by d_score in either direction, or is reset to 0 when d_score is 0.
	 */
	public void addWordShowCount(final List<String> titles, final int d_score) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						String titles_string = "(";
						Iterator<String> titles_iterator = titles.iterator();
						while (titles_iterator.hasNext()) {
							String t = titles_iterator.next();
							t = t.replaceAll("'", "''");
							titles_string += "'" + t + "',";
						}
						titles_string += "'')";
						if (d_score < 0) {							
							db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set show_count=show_count-"+Math.abs(d_score)+" where title in " + titles_string);
						} else if (d_score == 0) {
							db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set show_count=0 where title in " + titles_string);
						} else {
							db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set show_count=show_count+"+d_score+" where title in " + titles_string);							
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}		


}
