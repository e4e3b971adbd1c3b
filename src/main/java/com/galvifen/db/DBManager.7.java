package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.galvifen.reader.AESUtils;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Util;
import com.galvifen.reader.VocabularySetup;
import com.galvifen.reader.Word;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Reads and updates word records in the vocabulary tables. Reads run on the caller's thread and
 * return a default (false or an empty result) on any exception. Writes are queued on
 * ReaderActivity's executor and return at once.
 */
public class DBManager {
	/**
	 * Background writers lock on this DBManager instance, so writes queued on the executor do not
	 * overlap each other.
	 */
	private SQLiteDatabase db;

	public boolean isRememberWord(Word word) {
		boolean result = false;
		try {
			// Unix time in seconds; 60*60*24*7 = 604800 seconds.
			Long week_ago_time = (System.currentTimeMillis() / 1000) - (60*60*24*7);
			Cursor cursor = query("select * from vocabulary where title=?;", new String[] { word.title });
			boolean hasdata = false;
			if (cursor != null) {
				hasdata = cursor.moveToFirst();
				if (hasdata) {
					int state = cursor.getInt(cursor.getColumnIndex("state"));
					long score = cursor.getLong(cursor.getColumnIndex("score"));
					long optime = cursor.getLong(cursor.getColumnIndex("optime"));
					// A word counts as remembered if its state is 2 or 3, or if its score is above
					// 100, whatever the state.
					if (state == 2 || state == 3 || score>100 ) {
                        result = true;
                    }
					word.ext1 = cursor.getString(cursor.getColumnIndex("ext1"));
					// Newlines, tabs and carriage returns are stripped before getOriginMap parses
					// the content. A null content throws here, and the method returns whatever
					// result was already set.
					word.content = cursor.getString(cursor.getColumnIndex("content")).replaceAll("[\\n\\t\\r]+", "");

					HashMap<String, String> map =Util.getOriginMap(word.content);
					word.o_title = map.get("o_title");
					word.origin = map.get("origin");
				}
				cursor.close();
			}
			// A title with no vocabulary row but with a del_word row also counts as remembered.
			if (!hasdata) {//词库中没有时再检查是否在已删除的词里面
				Cursor del_cursor = query("select * from del_word where title=? limit 1;", new String[]{word.title});
				if (del_cursor!= null) { 
					if (del_cursor.moveToFirst()) {//is del word
						result = true;
					}
					del_cursor.close();
				}
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Returns true whenever a vocabulary row exists, whatever its state, and fills ext1, content,
	 * o_title and origin from that row.
	 */
	public boolean getExplainByWord(Word word) {
		boolean result = false;
		try {
			Cursor cursor = query("select * from vocabulary where title=?;", new String[] { word.title });
			if (cursor != null) {
				boolean hasdata = cursor.moveToFirst();
				if (hasdata) {
					int state = cursor.getInt(cursor.getColumnIndex("state"));
					result = true;
					word.ext1 = cursor.getString(cursor.getColumnIndex("ext1"));
					word.content = cursor.getString(cursor.getColumnIndex("content")).replaceAll("[\\n\\t\\r]+", "");

					HashMap<String, String> map =Util.getOriginMap(word.content);
					word.o_title = map.get("o_title");
					word.origin = map.get("origin");
				}
				cursor.close();
			}
		} catch (Exception e) {

		}
		return result;
	}
	
	/**
	 * Puts the word back into review (state 1) in the current vocabulary table. That table name is
	 * joined into the SQL because identifiers cannot be bound as parameters.
	 */
	public void setWordToReviewState_fromDict(final String title) {
		try {
			ReaderActivity.getExecutorService().execute(new Runnable() {
				public void run() {
					synchronized (DBManager.this) {
						try {
							Long optime = (System.currentTimeMillis() / 1000);
							DBManager.this.db.execSQL("update `"+ VocabularySetup.with().cur_vocabulary +"` set state=1,optime="+optime+" where title=?", new String[]{title});
							// The shared vocabulary table is also reset, with score -1, but only
							// when the current table is not the common one.
							if ( !VocabularySetup.with().curTableIsCommon()) {
								ContentValues cv = new ContentValues();
								cv.put("optime", optime);
								cv.put("score", -1);
								cv.put("state", 1);
								db.update("vocabulary", cv, "title=?", new String[] { title });
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike isRememberWord, score plays no part here. Content is kept unstripped, and ext1 and
	 * content are filled only for words that are not remembered.
	 */
	public boolean isRememberWord_shortVideo(Word word) {
		boolean result = false;
		try {
			Cursor cursor = query("select * from vocabulary where title=?;", new String[] { word.title });
			boolean hasdata = false;
			if (cursor != null) {
				hasdata = cursor.moveToFirst();
				if (hasdata) {
					int state = cursor.getInt(cursor.getColumnIndex("state"));
					if (state == 2 || state == 3) {
                        result = true;
                    }
					if(!result) {
						word.ext1 = cursor.getString(cursor.getColumnIndex("ext1"));
						word.content = cursor.getString(cursor.getColumnIndex("content"));
					}
				}
				cursor.close();
			}
			if (!hasdata) {//词库中没有时再检查是否在已删除的词里面
				Cursor del_cursor = query("select * from del_word where title=? limit 1;", new String[]{word.title});
				if (del_cursor!= null) { 
					if (del_cursor.moveToFirst()) {//is del word
						result = true;
					}
					del_cursor.close();
				}
			}
		} catch (Exception e) {
		}
		return result;

	}
	
	public boolean isExistWord(Word word) {
		boolean result = false;
		try {
			// Rows with empty content do not count. A NULL content also fails the <> comparison in
			// SQL, so those rows do not count either.
			Cursor cursor = query("select * from vocabulary where title=? and content<>'';", new String[] { word.title });
			if (cursor != null) {
				result = cursor.moveToFirst();
				cursor.close();
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Only the three name and abbreviation flags are written, and only when a row for the title
	 * already exists.
	 */
	public void updateWordState(final Word w, final int state) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized (DBManager.this) {
					try {
						Long optime = (System.currentTimeMillis() / 1000);
						ContentValues cv = new ContentValues();
						boolean hasData = false;
						Cursor cursor = query("select * from vocabulary where title=?;", new String[] { w.title });
						if (cursor != null) {
							hasData = cursor.moveToFirst();
							if (hasData) {
								int last_state = cursor.getInt(cursor.getColumnIndex("state"));
								// checkWordsRange runs only when the stored state moves from 0 to
								// 1.
								if (last_state == 0 && state == 1) {
									ReaderActivity.checkWordsRange();
								}
								cv.put("is_person_name", w.is_person_name);
								cv.put("is_place_name", w.is_place_name);
								cv.put("is_abbreviation", w.is_abbreviation);
							}
							cursor.close();
						}
						if (hasData) {
							db.update("vocabulary", cv, "title=?", new String[] { w.title });
						}
					} catch (Exception e) {

					}
				}
			}
		});
	}

	public void updateWord_isName(final HashMap<String, String> word) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized (DBManager.this) {
					try {
						ContentValues cv = new ContentValues();
						cv.put("is_person_name", 1);
						db.update("vocabulary", cv, "title=?", new String[] { word.get("title") });
					} catch (Exception e) {

					}
				}
			}
		});
	}

	public void updateWord_isAddress(final HashMap<String, String> word) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized (DBManager.this) {
					try {
						ContentValues cv = new ContentValues();
						cv.put("is_place_name", 1);
						db.update("vocabulary", cv, "title=?", new String[] { word.get("title") });
					} catch (Exception e) {

					}
				}
			}
		});
	}

	public void updateWord_isAd(final HashMap<String, String> word) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized (DBManager.this) {
					try {
						ContentValues cv = new ContentValues();
						cv.put("is_abbreviation", 1);
						db.update("vocabulary", cv, "title=?", new String[] { word.get("title") });
					} catch (Exception e) {

					}
				}
			}
		});
	}

	public void updateWord_remenber(final HashMap<String, String> word) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized (DBManager.this) {
					try {
						Long optime = (System.currentTimeMillis() / 1000);
						ContentValues cv = new ContentValues();
						cv.put("optime", optime);
						cv.put("state", 3);
						db.update("vocabulary", cv, "title=?", new String[] { word.get("title") });
					} catch (Exception e) {

					}
				}
			}
		});
	}

	/**
	 * Marks the word as remembered (state 3) in both the current table and the common table.
	 */
	public void updateWord_remenber(final String title) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized (DBManager.this) {
					try {
						Long optime = (System.currentTimeMillis() / 1000);
						ContentValues cv = new ContentValues();
						cv.put("optime", optime);
						cv.put("state", 3);
						db.update(VocabularySetup.with().cur_vocabulary, cv, "title=?", new String[] { title });
						int count = db.update(VocabularySetup.with().commonTalbe(), cv, "title=?", new String[] { title });
						// When the common table has no row for this title, the title is recorded
						// in del_word, so the lookups above still treat it as remembered.
						if (count <= 0) {
							boolean find = false;
							// The title is inserted only if it is not already present, so repeated
							// calls leave at most one del_word row.
							Cursor del_cursor = query("select * from del_word where title=?;", new String[]{title});
							if (del_cursor!= null) {
								find = del_cursor.moveToFirst();
								del_cursor.close();
							}
							if (!find) {
								ContentValues cv_del = new ContentValues();
								cv_del.put("title", title);
								db.insert("del_word", null, cv_del) ;//添加title
							}
						}
					} catch (Exception e) {

					}
				}
			}
		});
	}
	
	/**
	 * The where clause "1" matches every row: all states in the current table become 0, and
	 * del_word is emptied. The common table is left unchanged here.
	 */
	public void resumeWord_learn() {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized (DBManager.this) {
					try {
						Long optime = (System.currentTimeMillis() / 1000);
						ContentValues cv = new ContentValues();
						cv.put("state", 0);
						db.update(VocabularySetup.with().cur_vocabulary, cv, "1", null);
						db.delete("del_word", "1", null);
					} catch (Exception e) {

					}
				}
			}
		});
	}


	/**
	 * Undoes updateWord_remenber and updateWord_del for one title: the state becomes 0 in both
	 * tables, and any del_word entry is removed.
	 */
	public void resumeWord_learn(final String title) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized (DBManager.this) {
					try {
						Long optime = (System.currentTimeMillis() / 1000);
						ContentValues cv = new ContentValues();
						cv.put("state", 0);
						db.update(VocabularySetup.with().cur_vocabulary, cv, "title=?", new String[] { title });
						db.update(VocabularySetup.with().commonTalbe(), cv, "title=?", new String[] { title });
						db.delete("del_word", "title=?", new String[] { title });
					} catch (Exception e) {

					}
				}
			}
		});
	}


	/**
	 * Writes the same values and follows the same del_word fallback as
	 * updateWord_remenber(String).
	 */
	public void updateWord_del(final String title) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized (DBManager.this) {
					try {
						Long optime = (System.currentTimeMillis() / 1000);
						ContentValues cv = new ContentValues();
						cv.put("optime", optime);
						cv.put("state", 3);
						db.update(VocabularySetup.with().cur_vocabulary, cv, "title=?", new String[] { title });
						int count = db.update(VocabularySetup.with().commonTalbe(), cv, "title=?", new String[] { title });
						if (count <= 0) {
							boolean find = false;
							Cursor del_cursor = query("select * from del_word where title=?;", new String[]{title});
							if (del_cursor!= null) {
								find = del_cursor.moveToFirst();
								del_cursor.close();
							}
							if (!find) {
								ContentValues cv_del = new ContentValues();
								cv_del.put("title", title);
								db.insert("del_word", null, cv_del) ;//添加title
							}
						}
					} catch (Exception e) {

					}
				}
			}
		});
	}

	/**
	 * Puts the word back to state 1 and clears all three name and abbreviation flags.
	 */
	public void updateWordRe(final HashMap<String, String> word) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized (DBManager.this) {
					try {
						Long optime = (System.currentTimeMillis() / 1000);
						ContentValues cv = new ContentValues();
						cv.put("optime", optime);
						cv.put("state", 1);
						cv.put("is_person_name", 0);
						cv.put("is_place_name", 0);
						cv.put("is_abbreviation", 0);
						db.update("vocabulary", cv, "title=?", new String[] { word.get("title") });
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Returns an empty map when no row is found or a read fails, so callers must handle missing
	 * keys.
	 */
	public HashMap<String, Object> getWord(HashMap<String, String> w) {
		HashMap<String, Object> word = new HashMap<String, Object>();
		try {
			Cursor cursor = query("select * from vocabulary where title=?;", new String[] { w.get("title") });
			if (cursor != null) {
				boolean hasdata = cursor.moveToFirst();
				if (hasdata) {

					word.put("origin", cursor.getString(cursor.getColumnIndex("origin")));
					word.put("show", cursor.getString(cursor.getColumnIndex("title")));
					word.put("title", cursor.getString(cursor.getColumnIndex("title")));
					word.put("content", cursor.getString(cursor.getColumnIndex("content")));
					word.put("f_content", cursor.getString(cursor.getColumnIndex("f_content")));
					word.put("ext1", cursor.getString(cursor.getColumnIndex("ext1")));
					word.put("ext2", cursor.getString(cursor.getColumnIndex("ext2")));
					word.put("ext3", cursor.getString(cursor.getColumnIndex("ext3")));
					word.put("ext4", cursor.getString(cursor.getColumnIndex("ext4")));
					// optime is stored in seconds and Date takes milliseconds, so for example 60
					// becomes 60000.
					word.put("optime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
							new Date(cursor.getLong(cursor.getColumnIndex("optime")) * 1000)));
					word.put("explain_en", cursor.getString(cursor.getColumnIndex("explain_en")));
					word.put("example_en", cursor.getString(cursor.getColumnIndex("example_en")));
					word.put("example_zh", cursor.getString(cursor.getColumnIndex("example_zh")));
					word.put("f_example_en", cursor.getString(cursor.getColumnIndex("f_example_en")));
					word.put("f_example_zh", cursor.getString(cursor.getColumnIndex("f_example_zh")));
					word.put("stage", cursor.getString(cursor.getColumnIndex("stage")));
					word.put("score", cursor.getString(cursor.getColumnIndex("score")));
					word.put("is_person_name", cursor.getString(cursor.getColumnIndex("is_person_name")));
					word.put("is_place_name", cursor.getString(cursor.getColumnIndex("is_place_name")));
					word.put("is_abbreviation", cursor.getString(cursor.getColumnIndex("is_abbreviation")));
					word.put("state", cursor.getString(cursor.getColumnIndex("state")));
				}
				cursor.close();
			}
		} catch (Exception e) {

		}
		return word;
	}

    /**
     * Builds a display map from the current vocabulary table, where the IPS column is exposed
     * under the key ext1 and content is stored encrypted.
     */
    public HashMap<String, Object> getFenjiWord(String title) {
        HashMap<String, Object> word = new HashMap<String, Object>();
        try {
            Cursor cursor = query("select * from `"+ VocabularySetup.with().cur_vocabulary +"` where title=?;", new String[] { title });
            if (cursor != null) {
                boolean hasdata = cursor.moveToFirst();
                if (hasdata) {
                    word.put("origin", title);
                    word.put("show", title);
                    word.put("title", title);
					word.put("ext1", cursor.getString(cursor.getColumnIndex("IPS")));
					word.put("optime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
							new Date(cursor.getLong(cursor.getColumnIndex("optime")) * 1000)));
					word.put("note", cursor.getString(cursor.getColumnIndex("note")));
					word.put("note_detail", cursor.getString(cursor.getColumnIndex("note_detail")));
					word.put("score", cursor.getString(cursor.getColumnIndex("score")));
					word.put("state", cursor.getString(cursor.getColumnIndex("state")));
					word.put("seek_count", cursor.getInt(cursor.getColumnIndex("seek_count")));
					String content = AESUtils.decrypt(cursor.getString(cursor.getColumnIndex("content")));
					String extend = cursor.getString(cursor.getColumnIndex("extend"));
					word.put("extend", extend);
					if (! TextUtils.isEmpty(extend)) {//explain for words extend.
						// Removes one bracketed part, using ASCII or full-width brackets, together
						// with its contents. For example "abc(x),def" becomes "abc,def" before the
						// split on commas.
						extend = extend.replaceAll("[\\(（]{1}[^\\(（]*[）\\)]{1}", "");//去除括号及其中内容
						String[] extens = extend.split(",");
						content += "<br/><div><b><font color=\"#009999\">扩展词条</font></b></div>";
						int index = 0;
						for (String ext : extens) {
							// Extension titles with no vocabulary_extra row are skipped, and index
							// counts only the ones found.
							Cursor cursor_extra = query("select * from `vocabulary_extra` where title=?;", new String[] { ext });
							if (cursor_extra!= null && cursor_extra.moveToFirst()) {
								++index;
								// A line break is added only before the second entry that is
								// found, not between later ones.
								if (index == 2) {
									content += "<br/>";
								}
								content += "<div><b class=\"title\">"+ ext +"</b></div>";
								content += "<div>"+ cursor_extra.getString(cursor_extra.getColumnIndex("IPS")) +"</div>";
								content += AESUtils.decrypt(cursor_extra.getString(cursor_extra.getColumnIndex("content")));
							}
						}
					}
					word.put("content", content);
                    // These keys default to empty strings, so callers always get them when the
                    // main row exists.
                    word.put("f_content", "");
                    word.put("example_en", "");
                    word.put("example_zh", "");
                    Cursor cursor_example = query("select * from `vocabulary_example` where title=?;", new String[] { title });
                    if (cursor_example!= null && cursor_example.moveToFirst()) {
                        // The example block gets a heading only in example_en. example_zh is
                        // copied as it is.
                        word.put("example_en", "<br><font color=\"#009999\">例句与用法</font><br>"+ cursor_example.getString(cursor_example.getColumnIndex("example_en")));
						word.put("example_zh", cursor_example.getString(cursor_example.getColumnIndex("example_zh")));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {

        }
        return word;
    }
	
	/**
	 * Returns a list whose first entry is the word itself, followed by one entry per extension
	 * found. The list is empty if the title is not in the current table or a read fails.
	 */
	public List<HashMap<String, Object>> getPlayWordData(String title) {
		List<HashMap<String, Object>> wordlist = new ArrayList<HashMap<String, Object>>();
		try {
			Cursor cursor = query("select * from `"+ VocabularySetup.with().cur_vocabulary +"` where title=?;", new String[] { title });
			if (cursor != null) {
				boolean hasdata = cursor.moveToFirst();
				if (hasdata) {
					HashMap<String, Object> word = new HashMap<String, Object>();
					word.put("title", title);
					word.put("note", cursor.getString(cursor.getColumnIndex("note")));
					// Content in the common table is read as plain text. In other tables it is
					// decrypted, and f_content is left empty.
					if (VocabularySetup.with().curTableIsCommon()) {
						word.put("content", cursor.getString(cursor.getColumnIndex("content")));
						word.put("f_content", cursor.getString(cursor.getColumnIndex("f_content")));
					} else {
						word.put("content", AESUtils.decrypt(cursor.getString(cursor.getColumnIndex("content"))));
						word.put("f_content", "");
					}
					wordlist.add(word);
					// Extension entries are added only for tables other than the common one.
					if (! VocabularySetup.with().curTableIsCommon()) {
						String extend = cursor.getString(cursor.getColumnIndex("extend"));
						if (! TextUtils.isEmpty(extend)) {//explain for words extend.
							// Extensions are cleaned and split in the same way as in getFenjiWord.
							extend = extend.replaceAll("[\\(（]{1}[^\\(（]*[）\\)]{1}", "");//去除括号及其中内容
							String[] extens = extend.split(",");
							for (String ext : extens) {
								Cursor cursor_extra = query("select * from `vocabulary_extra` where title=?;", new String[] { ext });
								if (cursor_extra!= null && cursor_extra.moveToFirst()) {
									word = new HashMap<String, Object>();
									word.put("title", ext);
									word.put("note", cursor_extra.getString(cursor.getColumnIndex("note")));
									word.put("content", AESUtils.decrypt(cursor_extra.getString(cursor.getColumnIndex("content"))));
									word.put("f_content", "");
									wordlist.add(word);
								}
							}
						}
					}
				}
				cursor.close();
			}
		} catch (Exception e) {

		}
		return wordlist;
	}
}
