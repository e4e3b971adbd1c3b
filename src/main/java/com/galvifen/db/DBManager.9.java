package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Util;
import com.galvifen.reader.VocabularySetup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Writes run on the shared executor and lock this instance, so they never overlap each other.
 */
public class DBManager {
    private SQLiteDatabase db;

    // 只有第一次浏览（optime为0）时才写入操作时间
    public void setFirstOptimeIf0(final String title) {
        // The update runs later on the executor, so the caller returns before it is applied.
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized(DBManager.this) {
                    try {
                        // Time is stored in seconds, e.g. 1700000000123 ms becomes 1700000000.
                        Long optime = System.currentTimeMillis() / 1000;
                        // The "optime=0" condition means only the first view sets the time. Later
                        // calls match no rows.
                        db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set state=0" +
                                ", optime=" + optime + " where title=? and optime=0", new String[]{title});
                        // When the current table is not the common table, the common table gets
                        // the same first-view update.
                        if (! VocabularySetup.with().curTableIsCommon()) {
                            db.execSQL("update `" + VocabularySetup.with().commonTalbe() + "` set state=0" +
                                    ", optime=" + optime + " where title=? and optime=0", new String[]{title});
                        }
                    } catch (Exception e) {
                    }

                }
            }
        });
    }

    /**
     * Counts vocabulary rows whose stage contains any of the given values. Returns 0 for an empty
     * list or on any error.
     */
    public int getTotalCountByFenji(List<String> arrFj) {
        int num = 0;
        int fjCount = arrFj.size();
        if(fjCount > 0) {
            String fjStr = "";
            List<String> args = new ArrayList<String>();
            for(String f: arrFj) {
                // The value is bound between commas, so "3" matches ",3," but not ",13,". Stage
                // values without surrounding commas never match.
                fjStr += " stage LIKE ? OR";
                args.add("%," + f + ",%");
            }

            // This drops the trailing "OR". Two items give "( stage LIKE ? OR stage LIKE ? ) ".
            fjStr = " (" + fjStr.substring(0, fjStr.length() - 2) + ") ";
            try {
                Cursor cursor = query("select count(*) as t from vocabulary where " + fjStr + ";",
                        args.toArray(new String[0]));
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        // The column is read through the "t" alias set in the query.
                        num = cursor.getInt(cursor.getColumnIndex("t"));
                    }
                    cursor.close();
                }
            } catch (Exception e) {}
        }

        return num;
    }

    /**
     * Same as getTotalCountByFenji, restricted to rows with state=1 and score below 50.
     */
    public int getReciteCountByFenji(List<String> arrFj) {
        int num = 0;
        int fjCount = arrFj.size();
        if(fjCount > 0) {
            String fjStr = "";
            List<String> args = new ArrayList<String>();
            for(String f: arrFj) {
                fjStr += " stage LIKE ? OR";
                args.add("%," + f + ",%");
            }

            // The parentheses keep the ORs from binding to only the last AND condition.
            fjStr = " (" + fjStr.substring(0, fjStr.length() - 2) + ") ";
            try {
                Cursor cursor = query("select count(*) as t from vocabulary where state=1" +
                                " and score<50 and " + fjStr + ";", args.toArray(new String[0]));
                if(cursor != null) {
                    if(cursor.moveToFirst()) {
                        num = cursor.getInt(cursor.getColumnIndex("t"));
                    }
                    cursor.close();
                }
            } catch (Exception e) {}
        }

        return num;
    }

    // 保存我的笔记
    public void saveWordNote(final String title, final String note, final String noteDetail) {
        // The write is queued and not awaited. Only the current vocabulary table is changed, not
        // the common table.
        try {
            ReaderActivity.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (DBManager.this) {
                        try {
                            ContentValues cv = new ContentValues();
                            cv.put("note", note);
                            cv.put("note_detail", noteDetail);

                            // Every row with this title is updated. No row is created when the
                            // title is absent.
                            db.update(VocabularySetup.with().cur_vocabulary, cv, "title=?", new String[]{title});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch(Exception e) {}
    }



    // ============================================
    // 单词查看原文
    // ============================================
    public List<HashMap<String, Object>> getContentByWord(String word) {
        // Phase one copies new rows from the source tables into content_index. Phase two searches
        // that index for the word and its variants and returns at most 3 items, newest first.
        List<HashMap<String, Object>> arr = new ArrayList<HashMap<String, Object>>();
        try {
            // Each watermark is the con_id of the newest content_index row for that source. Source
            // rows with a larger id are treated as new. A value of 0 means the whole source table
            // is scanned.
            int last_id_news = 0;   // type in (12, 6, 20)
            int last_id_voc = 0;   // type in (4, 5)
            int last_id_voice = 0; // type in (1, 2)
            int last_id_reading = 0;
            int last_id_writing = 0;
            try{

                // The index row is picked by its own id, not by max(con_id), so the watermark
                // follows insertion order into content_index.
                Cursor cursor = query("select con_id from content_index where type=12 or type=6 or type=20 order by id desc limit 1;", null);
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        last_id_news = cursor.getInt(cursor.getColumnIndex("con_id"));
                    }
                    cursor.close();
                }

                cursor = query("select con_id from content_index where type=4 or type=5 " +
                        " order by id desc limit 1;", null);
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        last_id_voc = cursor.getInt(cursor.getColumnIndex("con_id"));
                    }
                    cursor.close();
                }

                cursor = query("select con_id from content_index where type=1 or type=2 order by id desc limit 1;", null);
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        last_id_voice = cursor.getInt(cursor.getColumnIndex("con_id"));
                    }
                    cursor.close();
                }
                // Reading and writing share type 30 and are told apart only by x_id, which phase
                // one sets itself (1 = reading, 2 = writing).
                cursor = query("select con_id from content_index where type=30 and x_id=1 order by id desc limit 1;", null);
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        last_id_reading = cursor.getInt(cursor.getColumnIndex("con_id"));
                    }
                    cursor.close();
                }
                cursor = query("select con_id from content_index where type=30 and x_id=2 order by id desc limit 1;", null);
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        last_id_writing = cursor.getInt(cursor.getColumnIndex("con_id"));
                    }
                    cursor.close();
                }
            }catch (Exception e) {
                // If the watermarks cannot be read, nothing is synced and an empty list is
                // returned.
                return arr;
            }

            // 将新增内容保存到自己的索引表里
            db.beginTransaction();
            // One transaction covers all five source scans. An exception skips
            // setTransactionSuccessful, so the finally block rolls everything back and the method
            // returns an empty list.
            try{

                Cursor cursor = query("select * from log_read where id>? and  (type=12 or type=6 or type=20);",
                        new String[]{String.valueOf(last_id_news)});
                if(cursor != null) {
                    while(cursor.moveToNext()) {
                        String cont = cursor.getString(cursor.getColumnIndex("html"));
                        // Curly quotes and backticks become ASCII apostrophes first, so the run
                        // rule below treats them all alike.
                        cont = cont.replaceAll("‘|’|`", "\'");
                        // Whole head, script, iframe and style blocks are removed before the
                        // generic tag strip on the next line. Reversing the order would leave
                        // their inner text in the searchable content.
                        cont = cont.replaceAll("<head[^><]*>[\\w|\\W]*<\\/head[^><]*>|<script[^><]*>[\\w|\\W]*?<\\/script[^><]*>|<iframe.*>[\\w|\\W]*?<\\/iframe[^><]*>|<style[^><]*>[\\w|\\W]*?<\\/style[^><]*>", " ");
                        cont = cont.replaceAll("<[^><]*>", " ");
                        // Entities with 1 to 8 characters between & and ; become a space, e.g.
                        // "&nbsp;" or "&#8217;".
                        cont = cont.replaceAll("&[^;]{1,8};", " ");
                        // Hyphens inside words survive ("well-known"). A dash with whitespace on
                        // either side, or a run of two or more dashes or apostrophes, becomes a
                        // space.
                        cont = cont.replaceAll("\\s+\\-|\\-\\s+|[\\-'`]{2,}", " ");
                        // Rows whose text is empty after cleaning are not indexed.
                        if(!TextUtils.isEmpty(cont)) {
                            cont.toLowerCase();
                            int type = cursor.getInt(cursor.getColumnIndex("type"));
                            int x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
                            int page_id = cursor.getInt(cursor.getColumnIndex("page_id"));
                            String url = cursor.getString(cursor.getColumnIndex("url"));
                            ContentValues cv = new ContentValues();
                            cv.put("con_id", cursor.getInt(cursor.getColumnIndex("id")));
                            cv.put("type", type);
                            cv.put("x_id", x_id);
                            cv.put("page_id", page_id);
                            cv.put("url", url);
                            cv.put("content", cont);

                            // An existing index row with the same type, x_id and cleaned content
                            // is overwritten rather than duplicated. A new row is inserted only
                            // when no row matched.
                            int lines = db.updateWithOnConflict("content_index", cv,
                                    "type=? and x_id=? and content=?",
                                    new String[]{String.valueOf(type), String.valueOf(x_id), cont}, SQLiteDatabase.CONFLICT_NONE);
                            if(lines <= 0) {
                                // With CONFLICT_REPLACE, a unique-constraint clash deletes the old
                                // row and inserts this one.
                                db.insertWithOnConflict("content_index", null, cv,
                                        SQLiteDatabase.CONFLICT_REPLACE);
                            }
                        }
                    }

                    cursor.close();
                }


                cursor = query("select * from page_content where id>? and  (type=4 or type=5);", new String[]{String.valueOf(last_id_voc)});
                if(cursor != null) {

                    while(cursor.moveToNext()) {
                        String cont = cursor.getString(cursor.getColumnIndex("content"));
                        cont = cont.replaceAll("‘|’|`", "\'");
                        cont = cont.replaceAll("<head[^><]*>[\\w|\\W]*<\\/head[^><]*>|<script[^><]*>[\\w|\\W]*?<\\/script[^><]*>|<iframe.*>[\\w|\\W]*?<\\/iframe[^><]*>|<style[^><]*>[\\w|\\W]*?<\\/style[^><]*>", " ");
                        cont = cont.replaceAll("<[^><]*>", " ");
                        cont = cont.replaceAll("&[^;]{1,8};", " ");
                        cont = cont.replaceAll("\\s+\\-|\\-\\s+|[\\-'`]{2,}", " ");
                        if(!TextUtils.isEmpty(cont)) {
                            cont.toLowerCase();
                            int type = cursor.getInt(cursor.getColumnIndex("type"));
                            int x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
                            int page_id = cursor.getInt(cursor.getColumnIndex("page_id"));
                            String url = cursor.getString(cursor.getColumnIndex("url"));
                            ContentValues cv = new ContentValues();
                            cv.put("con_id", cursor.getInt(cursor.getColumnIndex("id")));
                            cv.put("type", type);
                            cv.put("x_id", x_id);
                            cv.put("page_id", page_id);
                            cv.put("url", url);
                            cv.put("content", cont);



                            int lines = db.updateWithOnConflict("content_index", cv,
                                    "type=? and x_id=? and content=?",
                                    new String[]{String.valueOf(type), String.valueOf(x_id), cont}, SQLiteDatabase.CONFLICT_NONE);
                            if(lines <= 0) {
                                db.insertWithOnConflict("content_index", null, cv,
                                        SQLiteDatabase.CONFLICT_REPLACE);
                            }
                        }
                    }
                    cursor.close();
                }


                cursor = query("select * from page_voice where id>? and  (type=1 or type=2);", new String[]{String.valueOf(last_id_voice)});
                if(cursor != null) {

                    while(cursor.moveToNext()) {
                        String cont = cursor.getString(cursor.getColumnIndex("content"));

                        cont = cont.replaceAll("‘|’|`", "\'");
                        cont = cont.replaceAll("<head[^><]*>[\\w|\\W]*<\\/head[^><]*>|<script[^><]*>[\\w|\\W]*?<\\/script[^><]*>|<iframe.*>[\\w|\\W]*?<\\/iframe[^><]*>|<style[^><]*>[\\w|\\W]*?<\\/style[^><]*>", " ");
                        cont = cont.replaceAll("<[^><]*>", " ");
                        cont = cont.replaceAll("&[^;]{1,8};", " ");
                        cont = cont.replaceAll("\\s+\\-|\\-\\s+|[\\-'`]{2,}", " ");

                        if(!TextUtils.isEmpty(cont)) {
                            cont.toLowerCase();
                            int type = cursor.getInt(cursor.getColumnIndex("type"));
                            int x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
                            int page_id = cursor.getInt(cursor.getColumnIndex("page_id"));
                            String url = cursor.getString(cursor.getColumnIndex("url"));
                            ContentValues cv = new ContentValues();
                            cv.put("con_id", cursor.getInt(cursor.getColumnIndex("id")));
                            cv.put("type", type);
                            cv.put("x_id", x_id);
                            cv.put("page_id", page_id);
                            cv.put("url", url);
                            cv.put("content", cont);
                            int lines = db.updateWithOnConflict("content_index", cv,
                                    "type=? and x_id=? and content=?",
                                    new String[]{String.valueOf(type), String.valueOf(x_id), cont}, SQLiteDatabase.CONFLICT_NONE);
                            if(lines <= 0) {
                                db.insertWithOnConflict("content_index", null, cv,
                                        SQLiteDatabase.CONFLICT_REPLACE);
                            }
                        }
                    }

                    cursor.close();
                }
                cursor = query("select * from ai_reading where id>?;", new String[]{String.valueOf(last_id_reading)});
                if(cursor != null) {

                    while(cursor.moveToNext()) {
                        String cont = cursor.getString(cursor.getColumnIndex("content"));

                        cont = cont.replaceAll("‘|’|`", "\'");
                        cont = cont.replaceAll("<head[^><]*>[\\w|\\W]*<\\/head[^><]*>|<script[^><]*>[\\w|\\W]*?<\\/script[^><]*>|<iframe.*>[\\w|\\W]*?<\\/iframe[^><]*>|<style[^><]*>[\\w|\\W]*?<\\/style[^><]*>", " ");
                        cont = cont.replaceAll("<[^><]*>", " ");
                        cont = cont.replaceAll("&[^;]{1,8};", " ");
                        cont = cont.replaceAll("\\s+\\-|\\-\\s+|[\\-'`]{2,}", " ");

                        if(!TextUtils.isEmpty(cont)) {
                            cont.toLowerCase();
                            // ai_reading rows get a fixed type and x_id, use their own id as
                            // page_id, and have an empty url.
                            int type = 30;
                            int x_id = 1;//阅读
                            int id = cursor.getInt(cursor.getColumnIndex("id"));
                            int page_id = id;
                            String url = "";
                            ContentValues cv = new ContentValues();
                            cv.put("con_id", id);
                            cv.put("type", type);
                            cv.put("x_id", x_id);
                            cv.put("page_id", page_id);
                            cv.put("url", url);
                            cv.put("content", cont);
                            int lines = db.updateWithOnConflict("content_index", cv,
                                    "type=? and x_id=? and content=?",
                                    new String[]{String.valueOf(type), String.valueOf(x_id), cont}, SQLiteDatabase.CONFLICT_NONE);
                            if(lines <= 0) {
                                db.insertWithOnConflict("content_index", null, cv,
                                        SQLiteDatabase.CONFLICT_REPLACE);
                            }
                        }
                    }

                    cursor.close();
                }
                cursor = query("select * from ai_writing where id>?;", new String[]{String.valueOf(last_id_writing)});
                if(cursor != null) {

                    while(cursor.moveToNext()) {
                        // For writing, only the en_answer column is indexed.
                        String cont = cursor.getString(cursor.getColumnIndex("en_answer"));

                        cont = cont.replaceAll("‘|’|`", "\'");
                        cont = cont.replaceAll("<head[^><]*>[\\w|\\W]*<\\/head[^><]*>|<script[^><]*>[\\w|\\W]*?<\\/script[^><]*>|<iframe.*>[\\w|\\W]*?<\\/iframe[^><]*>|<style[^><]*>[\\w|\\W]*?<\\/style[^><]*>", " ");
                        cont = cont.replaceAll("<[^><]*>", " ");
                        cont = cont.replaceAll("&[^;]{1,8};", " ");
                        cont = cont.replaceAll("\\s+\\-|\\-\\s+|[\\-'`]{2,}", " ");

                        if(!TextUtils.isEmpty(cont)) {
                            cont.toLowerCase();
                            int type = 30;
                            int x_id = 2;//写作
                            int id = cursor.getInt(cursor.getColumnIndex("id"));
                            int page_id = id;
                            String url = "";
                            ContentValues cv = new ContentValues();
                            cv.put("con_id", id);
                            cv.put("type", type);
                            cv.put("x_id", x_id);
                            cv.put("page_id", page_id);
                            cv.put("url", url);
                            cv.put("content", cont);
                            int lines = db.updateWithOnConflict("content_index", cv,
                                    "type=? and x_id=? and content=?",
                                    new String[]{String.valueOf(type), String.valueOf(x_id), cont}, SQLiteDatabase.CONFLICT_NONE);
                            if(lines <= 0) {
                                db.insertWithOnConflict("content_index", null, cv,
                                        SQLiteDatabase.CONFLICT_REPLACE);
                            }
                        }
                    }

                    cursor.close();
                }

                db.setTransactionSuccessful();
            }catch (Exception e) {
                return arr;
            }finally {
                db.endTransaction();
            }

            try{
                word = word.toLowerCase();
                // Each variant and then the word itself become OR'd LIKE terms.
                List<String> arrVariants = ReaderActivity.getDB().getAllVariants(word);
                String variants_query = "";
                List<String> likeArgs = new ArrayList<String>();
                for(String var: arrVariants) {
                    variants_query += " content LIKE ? OR ";
                    likeArgs.add("%" + var + "%");
                }
                // The last term has no trailing OR, so the clause is well formed even when there
                // are no variants.
                variants_query += " content LIKE ?";
                likeArgs.add("%" + word + "%");
                // The word goes last, so for each row the variants are tried first and the first
                // whole-word match is used.
                arrVariants.add(word);

                Cursor cursor = null;
                boolean next_flag = true;
                int total = 0;
                // Rows are read 20 at a time, newest index id first. total is the offset: after
                // two full pages it is 40, giving "limit 40,20".
                while(next_flag) {
                    List<String> queryArgs = new ArrayList<String>(likeArgs);
                    // Bind order matches the placeholders: all LIKE arguments first, then the
                    // offset.
                    queryArgs.add(String.valueOf(total));
                    cursor = query("select * from content_index where " + variants_query + " order by id desc limit ?,20 ;", queryArgs.toArray(new String[0]));
                    if(cursor != null) {
                        int num = 0;
                        while(cursor.moveToNext()) {
                            num += 1;
                            total += 1;
                            // After 3 items are collected, the rest of the page is still counted
                            // but not processed.
                            if(next_flag) {
                                int type = cursor.getInt(cursor.getColumnIndex("type"));
                                String cont = cursor.getString(cursor.getColumnIndex("content"));
                                for (String iter : arrVariants) {
                                    // LIKE also matches inside longer words ("cat" in "category").
                                    // This case-insensitive word-boundary check keeps only
                                    // whole-word hits.
                                    Boolean bool = Pattern.compile("(?i)\\b" + iter + "\\b").matcher(cont).find();
                                    if (bool) {
                                        // 假如查找到的单词是某句子的首个单词，或者是尾个单词，那么要为它拼一下上下文
                                        if (type == 4 || type == 5 || type == 6 || type == 12 || type == 20 || type == 30) {
                                            // The split decides which context case applies: the
                                            // word at the start of the text, at the end, or with
                                            // text before it and possibly several later hits.
                                            String[] parts = cont.split("(?i)\\b" + iter + "\\b");
                                            if (parts.length == 1 && cont.startsWith(iter)) {
                                                int jj = 0;
                                                String rear = "";
                                                char[] ccc = cont.toCharArray();
                                                // Lowercase ASCII letters are always kept. Any other
                                                // character is kept only until more than 100
                                                // characters have been scanned, so a long run of
                                                // letters can run past the budget. Scanning stops at
                                                // the first Chinese character.
                                                for (char cx : ccc) {
                                                    if (cx >= 'a' && cx <= 'z') {
                                                        rear += cx;
                                                    } else if (jj > 100) {
                                                        break;
                                                    } else if (Util.isChineseChar(cx)) {
                                                        break;
                                                    } else {
                                                        rear += cx;
                                                    }
                                                    jj += 1;
                                                }
                                                cont = iter + " " + rear.trim();
                                            } else if (parts.length == 1 && cont.endsWith(iter)) {
                                                int jj = 0;
                                                String front = "";
                                                char[] ccc = cont.toCharArray();
                                                // This is the same budgeted scan run backwards from
                                                // the end of the text, prepending each kept
                                                // character.
                                                for (int ii = ccc.length - 1; ii >= 0; ii--) {
                                                    char cx = ccc[ii];
                                                    if (cx >= 'a' && cx <= 'z') {
                                                        front = cx + front;
                                                    } else if (jj > 100) {
                                                        break;
                                                    } else if (Util.isChineseChar(cx)) {
                                                        break;
                                                    } else {
                                                        front = cx + front;
                                                    }
                                                    jj += 1;
                                                }
                                                cont = front.trim() + " " + iter;
                                            } else if (parts.length >= 2) {
                                                // Context before the first hit is scanned backwards
                                                // from the end of parts[0]. All later parts then
                                                // share one jj budget, so trailing context adds up
                                                // to roughly 100 characters in total.
                                                int jj = 0;
                                                String front = "";
                                                char[] ccc = parts[0].toCharArray();
                                                for (int ii = ccc.length - 1; ii >= 0; ii--) {
                                                    char cx = ccc[ii];
                                                    if (cx >= 'a' && cx <= 'z') {
                                                        front = cx + front;
                                                    } else if (jj > 100) {
                                                        break;
                                                    } else if (Util.isChineseChar(cx)) {
                                                        break;
                                                    } else {
                                                        front = cx + front;
                                                    }
                                                    jj += 1;
                                                }
                                                cont = front.trim();
                                                jj = 0;

                                                for (int ai = 1; ai < parts.length; ai++) {
                                                    // Once the shared budget is spent, later occurrences
                                                    // and their context are left out of the snippet.
                                                    if (jj > 100)
                                                        break;
                                                    String rear = "";
                                                    char[] cc = parts[ai].toCharArray();
                                                    for (char cx : cc) {
                                                        if (cx >= 'a' && cx <= 'z') {
                                                            rear += cx;
                                                        } else if (jj > 100) {
                                                            break;
                                                        } else if (Util.isChineseChar(cx)) {
                                                            break;
                                                        } else {
                                                            rear += cx;
                                                        }
                                                        jj += 1;
                                                    }
                                                    cont += " " + iter + " " + rear.trim();
                                                }

                                            }
                                        }

                                        // 给单词染色
                                        cont = cont.replaceAll("\\[CN\\]|[\\d\\s]*$|^[\\d\\s]*", "");
                                        // The line above strips [CN] markers and leading and
                                        // trailing digits and whitespace. This line wraps each
                                        // whole-word hit in a font tag, and $1 keeps the matched
                                        // text's own case.
                                        cont = cont.replaceAll("(?i)\\b(" + iter + ")\\b",
                                                "<font color=\"#d67401\">$1</font>");

                                        DataItem item = new DataItem();
                                        item.type = type;
                                        item.x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
                                        item.page_id = cursor.getInt(cursor.getColumnIndex("page_id"));
                                        item.content = cont;
                                        // Display fields come from the newest page_content row
                                        // with the same type and x_id. If there is none, they keep
                                        // DataItem's defaults.
                                        Cursor c2 = query("select * from page_content where type=? and x_id=? " +
                                                        "order by timestamp desc limit 1;",
                                                new String[]{String.valueOf(item.type), String.valueOf(item.x_id)});
                                        if (c2 != null) {
                                            while (c2.moveToNext()) {
                                                item.show = c2.getString(c2.getColumnIndex("show"));
                                                item.url = c2.getString(c2.getColumnIndex("url"));
                                                item.hOff = c2.getInt(c2.getColumnIndex("hOff"));
                                                item.hVip = c2.getInt(c2.getColumnIndex("hVip"));
                                                item.isVip = c2.getInt(c2.getColumnIndex("isVip"));

                                                item.fzm = c2.getString(c2.getColumnIndex("fzm"));
                                            }
                                            c2.close();
                                        }

                                        // Only type 1 keeps the url from page_content. Every other
                                        // type uses the index row's url, which is empty for type
                                        // 30.
                                        if (item.type != 1) {
                                            item.url = cursor.getString(cursor.getColumnIndex("url"));
                                        }

                                        arr.add(item.getMap());
                                        if (arr.size() >= 3) {
                                            next_flag = false;
                                        }
                                        // At most one item is produced per index row.
                                        break;
                                    }
                                }
                            }
                        }
                        // A page shorter than 20 rows means there are no more matches.
                        if(num < 20) {
                            next_flag = false;
                        }
                        cursor.close();
                    }else
                        next_flag = false;
                }
            }catch (Exception e) {
            }
        }catch (Exception e) {
        }

        return arr;
    }

}
