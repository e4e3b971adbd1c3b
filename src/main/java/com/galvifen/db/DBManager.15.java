package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galvifen.content.ContentEssayView;
import com.galvifen.pannel.PannelVocabularySetup;
import com.galvifen.reader.AiSetup;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.reader.VocabularySetup;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Writes run on ReaderActivity's executor and are serialized on this instance's monitor.
 */
public class DBManager {

    private SQLiteDatabase db;

    /**
     * Fills essay.word with up to 8 words from the current vocabulary table, filtered by the five
     * level settings, state<>3 and the seek, group and recent options.
     */
    public void getWordToEssay(final ContentEssayView.WordToEssay essay) {
        try {
            VocabularySetup.with().updateLevel();

            String seek_count_word = " ";
            if (VocabularySetup.with().show_seek == 1) {
                seek_count_word = " and seek_count>0 ";
            }

            String group_word = " ";
            if (VocabularySetup.with().gp > 0) {
                group_word = " and gp=" + VocabularySetup.with().gp + " ";
            }

            String recent_day = " ";
            Long last_time = 0L;


            // Finds the newest time among the eligible words, without the group or recent filters.
            // That time anchors the day window built below.
            String sql = "select * from `" + VocabularySetup.with().cur_vocabulary + "` where difficulty in(?,?,?,?,?) and state<>" + 3 + seek_count_word + " order by time desc limit 1;";
            Cursor query = query(sql, new String[]{String.valueOf(VocabularySetup.with().level1), String.valueOf(VocabularySetup.with().level2), String.valueOf(VocabularySetup.with().level3), String.valueOf(VocabularySetup.with().level4), String.valueOf(VocabularySetup.with().level5)});
            if (query != null) {
                while (query.moveToFirst()) {
                    last_time = query.getLong(query.getColumnIndex("time"));
                    break;
                }
                query.close();
            }

            // show_recent 1, 2 or 3 reaches back 0, 1 or 2 days. Any other value leaves age at 0,
            // so no time filter is added. Times are in seconds, hence *1000 into Date and /1000
            // back out. Example: last_time 1700000000 with show_recent 2 gives age 1699913600,
            // then the local midnight of that date.
            if (last_time != 0) {
                // start of the day that lies 0, 1 or 2 days before the latest word
                Long age = 0L;
                if (VocabularySetup.with().show_recent == 1) {
                    age = last_time - 0L;
                } else if (VocabularySetup.with().show_recent == 2) {
                    age = last_time - 86400L;
                } else if (VocabularySetup.with().show_recent == 3) {
                    age = last_time - 172800L;
                }
                if (age > 0L) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String dString = formatter.format(new Date(age * 1000L));
                    dString = dString + " 00:00:00";
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Long default_time = sdf.parse(dString).getTime() / 1000L;
                    recent_day = " and time>=" + default_time;
                }
            }

            essay.word = "";
            essay.seek_words = "";
            // Defaults kept when no rows are found. On an exception the fields keep whatever was
            // built so far.
            essay.type = 2;


            int count = 0;

            List<String> words = new ArrayList<>();


            // Up to 8 words whose seek_count is highest, then lowest score. Only this query fills
            // seek_words and switches type from 2 to 1.
            sql = "select * from `" + VocabularySetup.with().cur_vocabulary + "` where difficulty in(?,?,?,?,?) and state<>" + 3 + seek_count_word
                    + recent_day + group_word
                    + " order by seek_count desc,score asc limit " + 8 + ";";
            query = query(sql, new String[]{String.valueOf(VocabularySetup.with().level1), String.valueOf(VocabularySetup.with().level2), String.valueOf(VocabularySetup.with().level3), String.valueOf(VocabularySetup.with().level4), String.valueOf(VocabularySetup.with().level5)});
            if (query != null) {
                while (query.moveToNext()) {
                    String title = query.getString(query.getColumnIndex("title"));
                    words.add(title);
                    essay.seek_words += title + " ";
                    essay.type = 1;
                    count++;
                }
                query.close();
            }


            // Top up with the lowest scored words. count carries over from the first query, so the
            // list stops at 8 entries in total. These rows are not filtered against the first
            // query's titles.
            if (count < 8) {

                sql = "select * from `" + VocabularySetup.with().cur_vocabulary + "` where difficulty in(?,?,?,?,?)  and state<>" + 3 + seek_count_word
                        + recent_day + group_word
                        + " order by score asc limit " + 8 + ";";
                query = query(sql, new String[]{String.valueOf(VocabularySetup.with().level1), String.valueOf(VocabularySetup.with().level2), String.valueOf(VocabularySetup.with().level3), String.valueOf(VocabularySetup.with().level4), String.valueOf(VocabularySetup.with().level5)});
                if (query != null) {
                    while (query.moveToNext()) {
                        String title = query.getString(query.getColumnIndex("title"));
                        count++;
                        words.add(title);
                        if (count >= 8) {
                            break;
                        }
                    }
                    query.close();
                }
            }

            // The marker index is drawn from 0 to words.size()+3, so with n words a word gets the
            // "+" prefix n out of n+4 times. With 8 words the index runs 0..11 and 8 of those 12
            // values mark a word. With no words nextInt(4) still works and nothing is marked.
            int random_index = new Random().nextInt(words.size() + 4);
            for (int i = 0; i < words.size(); i++) {
                String w = words.get(i);
                if (i == random_index) {
                    w = "+" + w;
                }
                essay.word += w + " ";
            }

        } catch (Exception e) {

        }
    }


    /**
     * True only when both group 1 and group 2 hold at least one row.
     */
    public boolean checkGroup() {
        try {
            int c = 0;
            String sql = "select count(*) as t from `" + VocabularySetup.with().cur_vocabulary + "` where gp=1;";
            Cursor query = query(sql, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    if (query.getInt(query.getColumnIndex("t")) > 0) {
                        c++;
                    }
                }
                query.close();
            }

            sql = "select count(*) as t from `" + VocabularySetup.with().cur_vocabulary + "` where gp=2;";
            query = query(sql, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    if (query.getInt(query.getColumnIndex("t")) > 0) {
                        c++;
                    }
                }
                query.close();
            }

            if (c == 2) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Titles in string1 go to group 1 and titles in string2 to group 2. A title listed in both
     * ends in group 2, because the second pass runs later. Blank entries from stray commas are
     * skipped. All updates commit together or not at all.
     */
    public void updateGroup(String string1, String string2, PannelVocabularySetup.OnCheckGroupListener listener) {
        synchronized (this) {
            try {

                db.beginTransaction();

                try {
                    String sql = "";

                    String[] split1 = string1.split(",");
                    for (int i = 0; i < split1.length; i++) {
                        String eid = split1[i].trim();
                        if (!TextUtils.isEmpty(eid)) {
                            sql = "update `" + VocabularySetup.with().cur_vocabulary + "` set gp=? where title=?;";
                            db.execSQL(sql, new String[]{"1", eid});
                        }
                    }

                    String[] split2 = string2.split(",");
                    for (int i = 0; i < split2.length; i++) {
                        String eid = split2[i].trim();
                        if (!TextUtils.isEmpty(eid)) {
                            sql = "update `" + VocabularySetup.with().cur_vocabulary + "` set gp=? where title=?;";
                            db.execSQL(sql, new String[]{"2", eid});
                        }
                    }

                    // Every row still in group 0 goes to group 3. Rows already in 1, 2 or 3 but
                    // not listed keep their group.
                    sql = "update `" + VocabularySetup.with().cur_vocabulary + "` set gp=? where gp=0;";
                    db.execSQL(sql, new String[]{"3"});

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }


                // The count runs after the commit, so the listener sees the new groups. On an
                // exception neither listener method is called.
                int c = 0;
                String sql = "select count(*) as t from `" + VocabularySetup.with().cur_vocabulary + "` where gp=1;";
                Cursor query = query(sql, null);
                if (query != null) {
                    if (query.moveToFirst()) {
                        if (query.getInt(query.getColumnIndex("t")) > 0) {
                            c++;
                        }
                    }
                    query.close();
                }
                sql = "select count(*) as t from `" + VocabularySetup.with().cur_vocabulary + "` where gp=2;";
                query = query(sql, null);
                if (query != null) {
                    if (query.moveToFirst()) {
                        if (query.getInt(query.getColumnIndex("t")) > 0) {
                            c++;
                        }
                    }
                    query.close();
                }


                if (c == 2) {
                    listener.checked();
                } else {
                    listener.unChecked();
                }

            } catch (Exception e) {

            }
        }
    }


    /**
     * Each entry reads "eid-gp-sort", e.g. "12-1-5" gives eid 12, gp 1, sort 5. Entries without
     * exactly three parts are skipped.
     */
    public void updateSentenceVocabulary(String sort, String level) {
        synchronized (this) {
            try {

                db.beginTransaction();

                try {
                    String[] split = sort.split(",");
                    for (String eid : split) {
                        String[] split1 = eid.split("-");
                        if (split1.length == 3) {
                            ContentValues values = new ContentValues();
                            values.put("eid", split1[0]);
                            values.put("level", level);
                            values.put("sort", split1[2]);
                            values.put("gp", split1[1]);
                            int rows = db.updateWithOnConflict("sentence_vocabulary", values, "eid=?", new String[]{split1[0]}, SQLiteDatabase.CONFLICT_NONE);
                            // Insert only when no row matched, with score 0, so existing scores
                            // survive a resort.
                            if (rows <= 0) {
                                values.put("score", String.valueOf(0));
                                db.insertWithOnConflict("sentence_vocabulary", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            }
                        }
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
     * Returns "eid:score," for each row with a trailing comma, or "" when the level has no rows.
     */
    public String getOrderedSentence(String level) {
        String r = "";
        try {
            String sql = "select * from sentence_vocabulary where level=? order by score desc, sort asc;";
            Cursor query = query(sql, new String[]{level});
            if (query != null) {
                while (query.moveToNext()) {
                    r += (query.getString(query.getColumnIndex("eid")) + ":" + query.getString(query.getColumnIndex("score")) + ",");
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    public void sentenceDown(final String eid) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        // Scores start at 0 and sentenceUp only raises them, so -1 sorts this eid
                        // after all others under "score desc".
                        db.execSQL("update `sentence_vocabulary` set score=-1 where eid=?", new String[]{eid});
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    public void sentenceUp(final String eid) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {


                        // New score is the highest score at User.level plus 1, so the eid moves to
                        // the top of that ordering. With no rows it becomes 1.
                        int score = 0;
                        String sql = "select * from sentence_vocabulary where level=? order by score desc limit 1;";
                        Cursor query = query(sql, new String[]{String.valueOf(User.level)});
                        if (query != null) {
                            while (query.moveToFirst()) {
                                score = query.getInt(query.getColumnIndex("score"));
                                break;
                            }
                            query.close();
                        }
                        score++;
                        db.execSQL("update `sentence_vocabulary` set score=? where eid=?", new String[]{String.valueOf(score), eid});
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Returns the eid after the given one in the same ordering, "-1" if the given eid is last, and
     * "0" if it is not found or there are no rows.
     */
    public String getNextSentenceEid(String eid) {
        String r = "0";
        try {
            String sql = "select * from sentence_vocabulary where level=? " + (VocabularySetup.with().gp != 0 ? (" and gp=" + VocabularySetup.with().gp) : "") + " order by score desc, sort asc;";
            Cursor query = query(sql, new String[]{String.valueOf(User.level)});
            int exit = 0;
            if (query != null) {
                while (query.moveToNext()) {
                    r = query.getString(query.getColumnIndex("eid"));
                    // After a match the loop runs once more to read the next eid, then stops.
                    if (exit == 1) {
                        break;
                    }
                    if (eid.equals(r)) {
                        exit++;
                        r = "-1";
                    } else {
                        r = "0";
                    }
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Returns the 1-based position of s_eid. If it is absent the result is the row count, and 0
     * for no rows.
     */
    public int getNumberByEid(int s_eid) {
        int r = 0;
        try {
            String sql = "select * from sentence_vocabulary where level=? " + (VocabularySetup.with().gp != 0 ? (" and gp=" + VocabularySetup.with().gp) : "") + " order by score desc, sort asc;";
            Cursor query = query(sql, new String[]{String.valueOf(User.level)});
            if (query != null) {
                while (query.moveToNext()) {
                    r++;
                    int eid = query.getInt(query.getColumnIndex("eid"));
                    if (s_eid == eid) {
                        break;
                    }
                }
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }


    public void saveAiReading(final String title, final String title_translation, final String content, final String translation, final String html, final int continue_page_id, final DoneCallback doneCallback) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        // Timestamps in this class are Unix seconds.
                        Long time = System.currentTimeMillis() / 1000;
                        ContentValues values = new ContentValues();
                        values.put("title", title);
                        values.put("title_translation", title_translation);
                        values.put("ai_level", AiSetup.with().ai_level);
                        values.put("reading_type", AiSetup.with().reading_type);
                        values.put("reading_length", AiSetup.with().reading_length);
                        values.put("content", content);
                        values.put("translation", translation);
                        values.put("html", html);
                        values.put("timestamp", time);
                        long page_id = db.insert("ai_reading", null, values);
                        // page_id is -1 when the insert fails. A continue_page_id of -1 means no
                        // link row is written.
                        if (page_id != -1 && continue_page_id != -1) {
                            ContentValues cv = new ContentValues();
                            cv.put("continue_page_id", continue_page_id);
                            cv.put("page_id", page_id);
                            values.put("timestamp", time);
                            db.insert("ai_reading_continue", null, cv);
                        }
                        if (doneCallback != null) {
                            doneCallback.ok("");
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }


    public void saveAiWriting(final JsonArray sentence_json, final DoneCallback doneCallback) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    synchronized (DBManager.this) {

                        // With no database the callback is never called.
                        if (db == null) return;

                        db.beginTransaction();

                        try {

                            Long time = System.currentTimeMillis() / 1000;
                            for (int i = 0; i < sentence_json.size(); i++) {
                                String en = "";
                                String cn = "";
                                String gra = "";

                                try {
                                    JsonObject json = sentence_json.get(i).getAsJsonObject();
                                    if (json.has("english") && json.has("translation") && json.has("grammar")) {
                                        en = json.get("english").getAsString();
                                        cn = json.get("translation").getAsString();
                                        gra = json.get("grammar").getAsString();
                                    }
                                } catch (Exception e) {
                                    // A malformed item is rethrown into the outer catch. The
                                    // transaction is then not marked successful, so the whole
                                    // batch rolls back and ok is not called.
                                    throw new RuntimeException(e);
                                }

                                // Items missing any of the three keys, or with an empty english or
                                // translation, are skipped.
                                if (TextUtils.isEmpty(en) || TextUtils.isEmpty(cn)) {
                                    continue;
                                }

                                String[] split = en.split(" ");
                                ContentValues values = new ContentValues();
                                values.put("title", cn);
                                values.put("ai_level", AiSetup.with().ai_level);
                                values.put("writing_type", AiSetup.with().writing_type);
                                values.put("writing_length", split.length);
                                values.put("en_answer", en);
                                values.put("en_me", "");
                                values.put("gra", gra);
                                values.put("ai_check", "");
                                values.put("timestamp", time);
                                db.insert("ai_writing", null, values);
                            }

                            db.setTransactionSuccessful();

                            // ok runs before endTransaction commits, still holding the lock.
                            if (doneCallback != null) {
                                doneCallback.ok("");
                            }
                        } catch (Exception e) {
                        } finally {
                            db.endTransaction();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void saveAiCheck(final HashMap<String, Object> map, final String check, final String my_answer) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        Long aLong = System.currentTimeMillis() / 1000;
                        ContentValues values = new ContentValues();
                        values.put("ai_check", check);
                        values.put("en_me", my_answer);
                        // String.valueOf turns a missing "page_id" into "null", which matches no
                        // id.
                        db.update("ai_writing", values, "id=?", new String[]{String.valueOf(map.get("page_id"))});
                    } catch (Exception e) {

                    }
                }
            }
        });
    }


    public void saveOcrData(final String photo_path, final String words_content, final DoneCallback doneCallback) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        Long time = System.currentTimeMillis() / 1000;
                        ContentValues values = new ContentValues();
                        // Placeholder title. words_content stays empty until saveAiParserWordsData
                        // fills it.
                        values.put("title", "未命名");
                        values.put("photo_path", photo_path);
                        values.put("words_ocr", words_content);
                        values.put("words_content", "");
                        values.put("timestamp", time);
                        long id = db.insert("ai_words_byhand", null, values);
                        if (doneCallback != null) {
                            // The callback gets the new row id, or "-1" if the insert failed.
                            doneCallback.ok(String.valueOf(id));
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public void saveAiParserWordsData(final String content, final String id) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        Long aLong = System.currentTimeMillis() / 1000;
                        ContentValues values = new ContentValues();
                        values.put("words_content", content);
                        // id is the row id passed out by saveOcrData.
                        db.update("ai_words_byhand", values, "id=?", new String[]{id});
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

}
