package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.galvifen.reader.Util;
import com.galvifen.reader.VocabularySetup;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Writes and read-then-write sequences lock on this instance. Exceptions are printed and
 * swallowed, so callers get defaults (0, an empty list, 50) instead of errors.
 */
public class DBManager {
    private SQLiteDatabase db;

	public void updateLearnCount(final String title,
                                 final String field)
	{
       synchronized (this) {
           try {
               if (TextUtils.isEmpty(field) || TextUtils.isEmpty(title)) {
                   return;
               }
               // -1: no cursor, -2: no row yet, -3: unknown column
               Integer oldV = -1;
               // The title is bound as a parameter. The field is used as a column name only after
               // getColumnIndex has found it in the returned row.
               Cursor oldCursor = query("select * from log_count where title=?  ORDER BY id desc limit  1;", new String[] {title});
               if (oldCursor != null) {
                   if (oldCursor.moveToFirst()) {
                       int vindex = oldCursor.getColumnIndex(field);
                       if (vindex < 0) {
                           oldV = -3;
                       } else {
                           oldV = oldCursor.getInt(vindex);
                       }

                   } else {
                       oldV = -2;
                   }
                   oldCursor.close();
               }
               // A field name that is not a column of log_count (-3) writes nothing. Putting an
               // unknown column would make both the insert and the update fail.
               if (oldV != -3) {
                   ContentValues values = new ContentValues();
                   // On the first use of a title, a row is inserted with the field at 0. The code
                   // then falls through so the update below raises it to 1. A second call reads 1
                   // and writes 2.
                   if (oldV == -2) {
                       oldV = 0;
                       values.put("title", title);
                       values.put(field, oldV);
                       db.insert("log_count", null, values);
                   }
                   // A missing cursor (-1) counts from 0, so the update writes 1. If no row for
                   // the title exists, the update changes nothing.
                   if (oldV == null || oldV == -1) {
                       oldV = 0;
                   }
                   values.clear();
                   values.put(field, oldV + 1);
                   // This update writes every row with this title, while the read above took only
                   // the row with the highest id.
                   db.update("log_count", values, "title=?", new String[] {title });
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
	}

	public void updateLearnExt2(final String title, final String ext2)
	{
        synchronized (this) {
            try {
                ContentValues values = new ContentValues();
                if (TextUtils.isEmpty(ext2) && !TextUtils.isEmpty(title)) {
                    values.put("ext2", ext2);
                    db.update("learn", values, "title=?", new String[]{title});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	public void logReviewDate(final String title, final long tm,
                              final String ext1)
	{
        if (TextUtils.isEmpty(title)) return;
        synchronized (this) {
            try {
                // There is at most one review row per title per local calendar day. ext1 must be a
                // day in yyyy-MM-dd form. It is compared with the row's timestamp, which is read
                // as Unix seconds and converted to local time, so tm must also be in seconds. The
                // check and the insert share the lock, so two calls on this instance cannot both
                // insert for the same day.
                Cursor oldCursor = query("select * from log_review where title=? AND strftime('%Y-%m-%d',timestamp, 'unixepoch', 'localtime')=?  limit  1;", new String[]{title, ext1});
                if (oldCursor != null) {
                    if (!oldCursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        values.put("title", title);
                        values.put("timestamp", tm);
                        db.insert("log_review", null, values);
                    }
                    oldCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}


	/**
	 * Returns the new row id, -1 when SQLiteDatabase.insert reports a failure, or 0 when an
	 * exception is thrown. The timestamp is in Unix seconds.
	 */
	public long insertDecoration(int my_id, int goods_id,String screen,float x,float y
            ,float scale,float rotation) {

		synchronized (this) {
			try {
				Long ot = System.currentTimeMillis() / 1000;
				ContentValues values = new ContentValues();
				values.put("my_id", my_id);
                values.put("goods_id", goods_id);
                values.put("screen", screen);
                values.put("x", x);
                values.put("y", y);
                values.put("scale", scale);
                values.put("rotation", rotation);
                values.put("timestamp", ot);
				return db.insert("decoration", null, values);
			} catch (Exception e) {

				e.printStackTrace();
			}
			return 0;
		}
	}

	/**
	 * Updates every decoration row with this my_id. goods_id keeps the value it was inserted with.
	 */
	public void updateDecoration(int my_id,String screen,float x,float y
            ,float scale,float rotation) {
		synchronized (this) {
			try {
				Long ot = System.currentTimeMillis() / 1000;
				ContentValues values = new ContentValues();
				values.put("screen", screen);
                values.put("x", x);
                values.put("y", y);
                values.put("scale", scale);
                values.put("rotation", rotation);
				values.put("timestamp", ot);
				db.update("decoration", values, "my_id=?", new String[] { String.valueOf(my_id) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    public long insertGoodsIconData(int goods_id, byte[] icon) {

        synchronized (this) {
            try {
                ContentValues values = new ContentValues();
                values.put("goods_id", goods_id);
                values.put("icon_d", icon);
                return db.insert("goods_data_icon", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
    /**
     * This only updates. If no row exists for goods_id, nothing is written, so insertGoodsIconData
     * must run first. The image and theme update methods below follow the same rule.
     */
    public void updateGoodsIconData(int goods_id, byte[] icon) {

        synchronized (this) {
            try {
                ContentValues values = new ContentValues();
                values.put("icon_d", icon);
                db.update("goods_data_icon", values, "goods_id=?",  new String[] { String.valueOf(goods_id) });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public long insertGoodsImgData(int goods_id, byte[] img) {

        synchronized (this) {
            try {
                ContentValues values = new ContentValues();
                values.put("goods_id", goods_id);
                values.put("img_d", img);
                return db.insert("goods_data_img", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
    public void updateGoodsImgData(int goods_id, byte[] img) {

        synchronized (this) {
            try {
                ContentValues values = new ContentValues();
                values.put("img_d", img);
                db.update("goods_data_img", values, "goods_id=?",  new String[] { String.valueOf(goods_id) });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public long insertThemeImgData(int goods_id, String theme_name,String img, byte[] img_d) {

        synchronized (this) {
            try {
                ContentValues values = new ContentValues();
                values.put("goods_id", goods_id);
                values.put("theme_name", theme_name);
                values.put("img",img);
                values.put("img_d", img_d);
                return db.insert("theme_data", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
    public void updateThemeImgData(String theme_name,String img, byte[] img_d) {

        synchronized (this) {
            try {
                ContentValues values = new ContentValues();
                values.put("img_d", img_d);
                // A theme image row is identified by the pair of theme_name and img, not by
                // goods_id.
                db.update("theme_data", values, "theme_name=?  and img=?",  new String[] { theme_name,img });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * Returns 1 when the table has at least one row, and 0 when it is empty, missing or the query
	 * fails. A table name cannot be bound as a ? parameter, so it is spliced inside backticks. It
	 * must be a table name chosen by the app.
	 */
	public int checkVocabularyDownload(String tablename) {
        int downed = 0;
        try {

            Cursor oldCursor = query("select * from `"+tablename+"` where 1 limit 1;", null);

            if (oldCursor != null) {
                if (oldCursor.moveToFirst()) {
                    downed = 1;
                }
                oldCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  downed;
	}

    /**
     * There are two paths. A non-common current table returns its own filtered count at once,
     * without the 800 cap; it returns 50 if the query gives no cursor or anything throws. The
     * common table counts the vocabulary table and falls back to an undated count when today's
     * review set is empty. That count is capped at 800.
     */
    public int getVocabularyCount() {

        int vocabulary_count = 50;
        String optime_sql = "";
        String quxian_sql = " ";
        try {
            if (VocabularySetup.with().curTableIsCommon()) {
                Long currentTime = System.currentTimeMillis() / 1000;
                Long timestamp = currentTime - 12 * 3600;
                Long timestamp1 = currentTime - 7 * 24 * 3600;
                Long timestamp2 = currentTime - 30 * 24 * 3600;
                if (VocabularySetup.with().show_deleted == 1) {
                    // When show_deleted is 1, rows with state 3 are left out of the count.
                    optime_sql = " AND state<>3";
                }
                if (VocabularySetup.with().show_quxian == 1) {
                    quxian_sql = " AND strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') "+Util.getDateInWhere(Util.getNowReviewDate("", "yyyy-MM-dd"));
                }
            } else {
                // updateLevel runs first so that the five difficulty levels bound below are
                // current.
                VocabularySetup.with().updateLevel();
                String vocabulary_optime_sql = " ";
                if (VocabularySetup.with().show_quxian == 1) {
                    vocabulary_optime_sql = " AND strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') "+Util.getDateInWhere(Util.getNowReviewDate("", "yyyy-MM-dd"));
                }
                String deletedsql = " ";
                if (VocabularySetup.with().show_deleted == 1) {
                    deletedsql = " and state<>3 ";
                }
                String seek_count_sql = " ";
                if (VocabularySetup.with().show_seek == 1) {
                    seek_count_sql = " and seek_count>0 ";
                }
                String gp_sql = VocabularySetup.with().gp > 0 ? " and gp=" + VocabularySetup.with().gp + " " : " ";

                Long late_timestamp = 0L;
                // The newest time is taken before the gp filter is applied. The recent window is
                // anchored on the newest word across all groups that pass the other filters.
                Cursor ct = query("select * from `" + VocabularySetup.with().cur_vocabulary + "` where difficulty in(?,?,?,?,?)  AND score<100 " + deletedsql + seek_count_sql + vocabulary_optime_sql + " order by time desc limit 1;", new String[]{String.valueOf(VocabularySetup.with().level1), String.valueOf(VocabularySetup.with().level2), String.valueOf(VocabularySetup.with().level3), String.valueOf(VocabularySetup.with().level4), String.valueOf(VocabularySetup.with().level5)});
                if (ct != null) {
                    if (ct.moveToFirst()) {
                        late_timestamp = ct.getLong(ct.getColumnIndex("time"));
                    }
                    ct.close();
                }
                String local_time_sql = " ";
                if (late_timestamp != 0) {
                    Long timestamp = 0L;
                    if (VocabularySetup.with().show_recent == 1) {
                        timestamp = late_timestamp - 0L;
                    } else if (VocabularySetup.with().show_recent == 2) {
                        // With show_recent 2 the start moves back 86400 s. After flooring to local
                        // midnight, the filter keeps words timed from the start of the day before
                        // the newest word. With 3 it moves back 172800 s, which is two days. Any
                        // other show_recent value leaves the start at 0 and adds no time filter.
                        timestamp = late_timestamp - 24 * 3600;
                    } else if (VocabularySetup.with().show_recent == 3) {
                        timestamp = late_timestamp - 24 * 3600 * 2;
                    }
                    if (timestamp > 0) {
                        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // The start is floored through a local-time string: the day is formatted,
                        // midnight is appended, and the result is parsed back. The bound is
                        // therefore local midnight in seconds. The time column holds seconds,
                        // hence the *1000 before formatting and the /1000 after parsing.
                        String optime_begin = df1.format(new Date(timestamp * 1000)) + " 00:00:00";
                        Date d = df2.parse(optime_begin);
                        local_time_sql = " and time>=" + d.getTime() / 1000;
                    }
                }
                Cursor oldCursor = query("select count(*) as t from `" + VocabularySetup.with().cur_vocabulary + "` where difficulty in(?,?,?,?,?)  AND score<100 " + deletedsql + seek_count_sql + local_time_sql + gp_sql + vocabulary_optime_sql + " limit 1;", new String[]{String.valueOf(VocabularySetup.with().level1), String.valueOf(VocabularySetup.with().level2), String.valueOf(VocabularySetup.with().level3), String.valueOf(VocabularySetup.with().level4), String.valueOf(VocabularySetup.with().level5)});

                if (oldCursor != null) {
                    if (oldCursor.moveToFirst()) {
                        vocabulary_count = oldCursor.getInt(oldCursor.getColumnIndex("t"));
                    }
                    oldCursor.close();
                } else {
                    vocabulary_count = 50;
                }
                return vocabulary_count;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return vocabulary_count;
        }

        // The count is reset from the default 50, so a failed or empty count on the common path
        // yields 0 rather than 50.
        vocabulary_count = 0;
        try {
            Cursor oldCursor = query("select count(*) as t from vocabulary where score<100 " + quxian_sql + optime_sql + ";", new String[]{});
            if (oldCursor != null) {
                if (oldCursor.moveToFirst()) {
                    vocabulary_count = oldCursor.getInt(oldCursor.getColumnIndex("t"));
                }
                oldCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return vocabulary_count;
        }

        // nothing left for today's review: count without the date filter
        if (vocabulary_count == 0) {
            try {
                Cursor oldCursor = query("select count(*) as t from vocabulary where score<100 " + optime_sql + ";", new String[]{});
                if (oldCursor != null) {
                    if (oldCursor.moveToFirst()) {
                        vocabulary_count = oldCursor.getInt(oldCursor.getColumnIndex("t"));
                    }
                    oldCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return vocabulary_count;
            }
        }
        if (vocabulary_count > 800) {
            vocabulary_count = 800;
        }

        return vocabulary_count;
    }
    /**
     * Counts every row of the current table. Returns 0 when the table is empty, missing or the
     * query fails.
     */
    public int getVocabularyCountTotal() {

        int vocabulary_count = 0;
        {

            try {

                Cursor oldCursor = query("select count(*) as t from `"+ VocabularySetup.with().cur_vocabulary +"` where 1 limit 1;", null);

                if (oldCursor != null) {
                    if (oldCursor.moveToFirst()) {
                        vocabulary_count = oldCursor.getInt(oldCursor.getColumnIndex("t"));

                    } else {
                        vocabulary_count = 0;
                    }
                    oldCursor.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return vocabulary_count;
    }

    public List<HashMap<String,Object>> getCurTableWords(String tablename,int limitcount) {
        return getCurTableWords(tablename,limitcount,false);
    }
    /**
     * A limitcount of 0 or less means no limit. forcequxian applies the review-date filter even
     * when show_quxian is off.
     */
    public List<HashMap<String,Object>> getCurTableWords(String tablename,int limitcount,boolean forcequxian) {

        List<HashMap<String,Object>> datas =   new ArrayList<HashMap<String,Object>>();


        int max_seek = 0;

        {


            try {


                String orderby_sql ;

                VocabularySetup.with().updateLevel();

                String vocabulary_optime_sql = " ";
                if (forcequxian || VocabularySetup.with().show_quxian == 1) {
                    vocabulary_optime_sql = " AND strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') "+Util.getDateInWhere(Util.getNowReviewDate("", "yyyy-MM-dd"));
                }
                String deletedsql=" " ;
                if (VocabularySetup.with().show_deleted == 1) {
                    deletedsql = " and state<>3 ";
                }
                String seek_count_sql = " ";
                if (VocabularySetup.with().show_seek == 1) {
                    seek_count_sql = " and seek_count>0 ";
                }
                String gp_sql = " ";
                if (VocabularySetup.with().gp>0)gp_sql = " and gp="+VocabularySetup.with().gp+" ";

                Long late_timestamp = 0L;
                // This uses the same newest-time anchor and recent window as getVocabularyCount.
                // The anchor is read from tablename, and gp is not yet applied.
                Cursor ct = query("select * from `" + tablename + "` where difficulty in(?,?,?,?,?)  AND score<100 " + deletedsql + seek_count_sql + vocabulary_optime_sql + " order by time desc limit 1;", new String[]{String.valueOf(VocabularySetup.with().level1), String.valueOf(VocabularySetup.with().level2), String.valueOf(VocabularySetup.with().level3), String.valueOf(VocabularySetup.with().level4), String.valueOf(VocabularySetup.with().level5)});
                if (ct != null) {
                    if (ct.moveToFirst()) {
                        late_timestamp = ct.getLong(ct.getColumnIndex("time"));
                    }
                    ct.close();
                }
                String time_begin_sql = " ";
                if (late_timestamp != 0 ) {
                    Long timestamp = 0L;
                    if (VocabularySetup.with().show_recent == 1) {
                        timestamp = late_timestamp - 0L;
                    } else if (VocabularySetup.with().show_recent == 2) {
                        timestamp = late_timestamp - 24 * 3600;
                    } else if (VocabularySetup.with().show_recent == 3) {
                        timestamp = late_timestamp - 24 * 3600 * 2;
                    }
                    if (timestamp > 0) {
                        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        String optime_begin = df1.format(new Date(timestamp * 1000)) + " 00:00:00";
                        Date d = df2.parse(optime_begin);
                        time_begin_sql = " and time>=" + d.getTime()/1000;
                    }
                }
                String local_time_sql = time_begin_sql;


                String sql = "";
                String sql_limit = "";
                if (limitcount > 0) {
                    sql_limit = " limit "+limitcount;
                }
                String score_sql = "select * from `"+tablename+"` where difficulty in(?,?,?,?,?)  AND score<100 order by score asc, substr(title,1,2) asc " + sql_limit+";";
                if (VocabularySetup.with().orderby == 2) {
                    // Rows sort first by the first two characters of the title, ignoring case;
                    // this mode sorts them descending and the default sorts them ascending. Rows
                    // with optime above 0 come next, before rows at 0 or below, and ties go to the
                    // lowest score.
                    orderby_sql = " order by substr(title,1,2)  COLLATE NOCASE desc, CASE WHEN optime<=0 THEN 0 ELSE 1 END desc, score asc ";
                    sql = "select * from `"+tablename+"` where difficulty in(?,?,?,?,?) AND score<100 " + deletedsql + seek_count_sql + local_time_sql + gp_sql + vocabulary_optime_sql + orderby_sql + sql_limit+";";
                } else if (VocabularySetup.with().orderby == 3) {
                    orderby_sql = " order by orders asc ";
                    sql = "select * from `"+tablename+"` where difficulty in(?,?,?,?,?) AND score<100 " + deletedsql + seek_count_sql + local_time_sql + gp_sql + vocabulary_optime_sql + orderby_sql + sql_limit+";";
                } else if (VocabularySetup.with().orderby == 4) {
                    orderby_sql = " order by length(title) asc, score asc ";
                    sql = "select * from `"+tablename+"` where difficulty in(?,?,?,?,?) AND score<100 " + deletedsql + seek_count_sql + local_time_sql + gp_sql + vocabulary_optime_sql + orderby_sql + sql_limit+";";
                } else if (VocabularySetup.with().orderby == 5) {
                    orderby_sql = " order by length(title) desc, score asc ";
                    sql = "select * from `"+tablename+"` where difficulty in(?,?,?,?,?) AND score<100 " + deletedsql + seek_count_sql + local_time_sql + gp_sql + vocabulary_optime_sql + orderby_sql + sql_limit+";";
                } else if (VocabularySetup.with().orderby == 6) {
                    // Sorts by how often a word was looked up, fewest first here and most first in
                    // mode 7.
                    orderby_sql = " order by seek_count asc, CASE WHEN optime<=0 THEN 0 ELSE 1 END desc, score asc ";
                    sql = "select * from `" + tablename + "` where difficulty in(?,?,?,?,?) AND score<100 " + deletedsql + seek_count_sql + local_time_sql + gp_sql + vocabulary_optime_sql + orderby_sql + sql_limit + ";";
                } else if (VocabularySetup.with().orderby == 7) {
                    orderby_sql = " order by seek_count desc, CASE WHEN optime<=0 THEN 0 ELSE 1 END desc, score asc ";
                    sql = "select * from `" + tablename + "` where difficulty in(?,?,?,?,?) AND score<100 " + deletedsql + seek_count_sql + local_time_sql + gp_sql + vocabulary_optime_sql + orderby_sql + sql_limit + ";";
                }else {
                    orderby_sql = " order by substr(title,1,2)  COLLATE NOCASE asc, CASE WHEN optime<=0 THEN 0 ELSE 1 END desc, score asc ";
                    sql = "select * from `"+tablename+"` where difficulty in(?,?,?,?,?) AND score<100 " + deletedsql + seek_count_sql + local_time_sql + gp_sql + vocabulary_optime_sql + orderby_sql + sql_limit+";";
                }

                Cursor cursor = query(sql, new String[]{String.valueOf(VocabularySetup.with().level1), String.valueOf(VocabularySetup.with().level2), String.valueOf(VocabularySetup.with().level3), String.valueOf(VocabularySetup.with().level4), String.valueOf(VocabularySetup.with().level5)});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String title_temp = cursor.getString(cursor.getColumnIndex("title"));
                        HashMap<String,Object> data_temp = new HashMap<String,Object>();
                        data_temp.put("title",title_temp);
                        // show starts out equal to title.
                        data_temp.put("show",title_temp);
                        data_temp.put("state",cursor.getString(cursor.getColumnIndex("state")));
                        int seek_count = cursor.getInt(cursor.getColumnIndex("seek_count"));
                        if (seek_count>max_seek) {
                            max_seek = seek_count;
                        }

                        if (!data_temp.isEmpty()) {
                            datas.add(data_temp);
                        }
                    }
                    cursor.close();

                }


            } catch (Exception e) {
                // errors keep the words collected so far
            }
        }

        // play_word_count is filled in only when it is not positive, so a count set elsewhere is
        // kept. max_seek_count is always overwritten, with 0 for an empty result.
        if (VocabularySetup.with().play_word_count <=0 ) VocabularySetup.with().play_word_count = datas.size();
        VocabularySetup.with().max_seek_count = max_seek;
        return datas;
    }

}
