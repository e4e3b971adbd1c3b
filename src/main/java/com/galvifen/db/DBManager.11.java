package com.galvifen.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.galvifen.reader.ContentInfo;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.VocabularySetup;
import com.galvifen.reader.Word;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most methods catch and swallow their exceptions. A failed read yields an empty result, and a
 * failed write leaves the data unchanged. Writes lock on this instance, and reads take no lock.
 */
public class DBManager {
    private SQLiteDatabase db;

    // 加载复习设置：ctr_t=1 为指定内容，其余为内容类型
    @SuppressLint("UseSparseArrays")
    public void initReviewSetting() {
        try {
            String sql = "select * from review_setting order by id desc limit 50;";
            Cursor c = query(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    if (c.getInt(c.getColumnIndex("ctr_t")) == 1) {
                        ContentInfo info = new ContentInfo();
                        info.type = c.getInt(c.getColumnIndex("type"));
                        info.x_id = c.getInt(c.getColumnIndex("x_id"));
                        info.title = c.getString(c.getColumnIndex("title"));
                        ReaderActivity.allowedContent.add(info);
                    } else {
                        ReaderActivity.allowedContentType.add(c.getInt(c
                                .getColumnIndex("type")));
                    }
                }
                c.close();
            }
        } catch (Exception e) {
        }

    }

    // 添加review设置
    public void addReviewSetting(int ctr_t, int type, int x_id, String title) {
        synchronized (this) {
            try {
                Long cur_time = System.currentTimeMillis() / 1000;
                ContentValues values = new ContentValues();
                values.put("ctr_t", ctr_t);
                values.put("type", type);
                values.put("x_id", x_id);
                values.put("title", title);
                db.insert("review_setting", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 删除review设置
    public void delReviewSetting(int ctr_t, int type, int x_id, String title) {
        synchronized (this) {
            try {
                // ctr_t=1 deletes only the row for that exact content. Any other ctr_t deletes all
                // rows of that ctr_t and type, whatever their x_id and title.
                if (ctr_t == 1) {
                    delete("review_setting",
                            "ctr_t=? and type=? and x_id=? and title=?",
                            new String[]{String.valueOf(ctr_t),
                                    String.valueOf(type), String.valueOf(x_id),
                                    title});
                } else {
                    delete("review_setting", "ctr_t=? and type=?",
                            new String[]{String.valueOf(ctr_t),
                                    String.valueOf(type)});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 获取话题类型设置
    public List<HashMap<String, Object>> getReviewSetting_1() {
        List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
        try {
            String sql = "select * from review_setting where ctr_t=1 order by id desc limit 20;";
            Cursor c = query(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    HashMap<String, Object> row = new HashMap<String, Object>();
                    // _t=1 marks rows from review_setting. getXilieList marks its rows with _t=2,
                    // so callers can tell the two apart in one list.
                    row.put("_t", 1);
                    row.put("type", c.getInt(c.getColumnIndex("type")));
                    row.put("x_id", c.getInt(c.getColumnIndex("x_id")));
                    row.put("title", c.getString(c.getColumnIndex("title")));
                    results.add(row);
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return results;
    }

    // 获取分类设置
    public List<Integer> getReviewSetting_2() {
        List<Integer> results = new ArrayList<Integer>();
        try {
            String sql = "select * from review_setting where ctr_t=2 order by id desc limit 20;";
            Cursor c = query(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    results.add(c.getInt(c.getColumnIndex("type")));
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return results;
    }

    // 获取系列列表
    public List<HashMap<String, Object>> getXilieList() {
        List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
        try {
            // Type 1 rows are included only when x_id exceeds 1000000000. Types 4, 5, 6, 2 and 12
            // are included whatever their x_id.
            String sql = "select * from xilie where (type=1 and x_id>1000000000) or type in(4,5,6,2,12)  order by id desc limit 50;";
            Cursor c = query(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    HashMap<String, Object> row = new HashMap<String, Object>();
                    row.put("_t", 2);
                    int type = c.getInt(c.getColumnIndex("type"));
                    row.put("type", type);
                    row.put("x_id", c.getInt(c.getColumnIndex("x_id")));
                    // Type 6 rows keep their display name in the subject column, so it is returned
                    // under the "title" key.
                    if (type == 6) {
                        row.put("title", c.getString(c.getColumnIndex("subject"))); // 实际是对应到
                        // title
                    } else {
                        row.put("title", c.getString(c.getColumnIndex("title")));
                    }
                    results.add(row);
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return results;
    }

    // 保存分级词库
    public void setFenjiCiku(List<Word> words, Integer ciku_num, String title) {
        synchronized (this) {
            try {
                Long cur_time = System.currentTimeMillis() / 1000;
                db.beginTransaction();
                try {
                    for (Word word : words) {
                        // Stage is a comma-wrapped list of ciku numbers, e.g. ciku_num 5 gives
                        // ",5,". Wrapping each number in commas lets contains() match whole
                        // entries, so ",5," is not found inside ",15,".
                        String stage = "," + ciku_num + ",";
                        String sql = "select * from vocabulary where title=?;";
                        Cursor c = query(sql, new String[]{word.title});
                        if (c != null) {
                            while (c.moveToNext()) {
                                String prev_stage = c.getString(c
                                        .getColumnIndex("stage"));
                                // 如果不是逗号拼接的
                                if (!prev_stage.contains(",")) {
                                    try {
                                        Integer tmpstage = Integer
                                                .valueOf(Integer
                                                        .parseInt(prev_stage));
                                        if (tmpstage > 0) {
                                            // replaceAll with an empty pattern puts a comma before
                                            // every character and after the last, so a bare "3"
                                            // becomes ",3," and joins the comma-wrapped form.
                                            prev_stage = prev_stage.replaceAll(
                                                    "", ",");
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                if (prev_stage.contains(stage)) {
                                    stage = prev_stage;
                                } else {
                                    // Example: prev_stage ",3," with stage ",5," gives ",,3,,5,",
                                    // and the collapse below turns it into ",3,5,". If the word
                                    // has several rows, each row is merged into the running value
                                    // in turn.
                                    stage = "," + prev_stage + stage;
                                }
                            }
                            c.close();
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("ext1", word.ext1);
                        // 更新本地释义
                        cv.put("f_content", word.content);
                        cv.put("f_example_en", word.example_en);
                        cv.put("f_example_zh", word.example_zh);
                        cv.put("edittime", cur_time);
                        // Collapses runs of commas left by the joins above, so stored values keep
                        // exactly one comma between entries.
                        cv.put("stage", stage.replaceAll(",+", ","));
                        int c_result = db.updateWithOnConflict("vocabulary", cv,
                                "title=?", new String[]{word.title},
                                SQLiteDatabase.CONFLICT_NONE);
                        // cv keeps every field set so far. This second update rewrites the same
                        // fields plus optime=0, but only on rows whose score is 0.
                        cv.put("optime", 0);
                        db.updateWithOnConflict("vocabulary", cv,
                                "title=? and score=0", new String[]{word.title},
                                SQLiteDatabase.CONFLICT_NONE);
                        // The third update also sets state=1, only on rows still in state 0. Rows
                        // in any other state keep their state.
                        cv.put("state", 1);
                        db.updateWithOnConflict("vocabulary", cv,
                                "title=? and state=0", new String[]{word.title},
                                SQLiteDatabase.CONFLICT_NONE);
                        // c_result counts only the first, unconditional update. Zero means no row
                        // has this title, so a new row is inserted. It carries the optime=0 and
                        // state=1 already in cv.
                        if (c_result <= 0) {
                            cv.put("type", word.type);// 检测到本地没有单词信息
                            cv.put("title", word.title);
                            cv.put("gra", word.gra);
                            // 如果没有，则插入
                            db.insertWithOnConflict("vocabulary", null, cv,
                                    SQLiteDatabase.CONFLICT_REPLACE);
                        }

                    }
                    // Any exception inside the loop skips this line. endTransaction then rolls
                    // back every word, and the outer catch skips the download log as well.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // 记录已下载的词库
                ContentValues cv = new ContentValues();
                cv.put("ciku_num", ciku_num);
                cv.put("count", words.size());
                cv.put("title", title);
                // Every save writes isSet=0, so saving a ciku again clears its review selection.
                cv.put("isSet", 0);
                cv.put("timestamp", cur_time);
                // Update first and insert only when no row matched, so each ciku_num keeps one log
                // row.
                int result = db.updateWithOnConflict("ciku_download_log", cv,
                        "ciku_num=?", new String[]{String.valueOf(ciku_num)},
                        SQLiteDatabase.CONFLICT_NONE);
                if (result <= 0) {
                    db.insertWithOnConflict("ciku_download_log",
                            null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (Exception e) {

            }
        }
    }

    public List<String> getReviewCikuNum() {
        // Always returns a new empty list.
        return new ArrayList<String>();
    }

    // 删除记忆词库设置
    public void delReviewCikuSetting(Integer ciku_num) {
        synchronized (this) {
            try {
                ContentValues values = new ContentValues();
                values.put("isSet", 0);
                db.update("ciku_download_log", values, "ciku_num=?",
                        new String[]{String.valueOf(ciku_num)});
            } catch (Exception e) {
            }

        }
    }

    // 添加记忆词库设置
    public void addReviewCikuSetting(Integer ciku_num) {
        synchronized (this) {
            try {
                ContentValues values = new ContentValues();
                values.put("isSet", 1);
                db.update("ciku_download_log", values, "ciku_num=?",
                        new String[]{String.valueOf(ciku_num)});
            } catch (Exception e) {
            }

        }
    }

    // 获取已下载的词库列表
    @SuppressLint("UseSparseArrays")
    public HashMap<String, Integer> getReviewCikuDownloaded() {
        // Keyed by ciku_num as text. If two rows share a ciku_num, the later row read wins.
        HashMap<String, Integer> results = new HashMap<String, Integer>();
        try {
            String sql = "select * from ciku_download_log where 1;";
            Cursor c = query(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    results.put(
                            c.getString(c.getColumnIndex("ciku_num")),
                            c.getInt(c.getColumnIndex("count")));
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return results;
    }

    /**
     * Returns the title of the last matching log row, or "" when the ciku_num has none.
     */
    public String getStageName(String stage) {
        String name = "";
        try {
            String sql = "select * from ciku_download_log where ciku_num=?;";
            Cursor c = query(sql, new String[]{stage});
            if (c != null) {
                while (c.moveToNext()) {
                    name = c.getString(c.getColumnIndex("title"));
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return name;
    }

    @SuppressLint("UseSparseArrays")
    public HashMap<String, Integer> getWordStage(String title) {
        // Returns an empty map when the title has no row, so callers must check for the key before
        // unboxing.
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        try {
            String sql = "select stage,state from vocabulary where title=? limit 1;";
            Cursor c = query(sql, new String[]{title});
            if (c != null) {
                while (c.moveToNext()) {
                    result.put("stage", c.getInt(c.getColumnIndex("stage")));
                    result.put("state", c.getInt(c.getColumnIndex("state")));
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    // 是否在当前词库里
    public boolean inCurVocabulary(String title) {
        if (VocabularySetup.with().curTableIsCommon()) {
            return false;
        }
        boolean result = false;
        try {
            // The table name comes from cur_vocabulary and is built into the SQL, because a bound
            // parameter cannot name a table. Rows with state 3 never count as a match.
            String sql = "select * from `" + VocabularySetup.with().cur_vocabulary
                    + "` where difficulty in(?,?,?,?,?)  AND title=? and state<>3"
                    + " limit 1;";
            Cursor c = query(sql, new String[]{String.valueOf(VocabularySetup.with().level1),
                    String.valueOf(VocabularySetup.with().level2), String.valueOf(VocabularySetup.with().level3),
                    String.valueOf(VocabularySetup.with().level4), String.valueOf(VocabularySetup.with().level5), title});
            if (c != null) {
                while (c.moveToNext()) {
                    result = true;
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    // 确认是否需要高亮显示
    public boolean highlightVocabulary(String title) {
        // The query has six placeholders, so every array here must hold exactly five difficulty
        // values followed by the title.
        String[] levels = new String[]{
                String.valueOf(VocabularySetup.with().level1), String.valueOf(VocabularySetup.with().level2),
                String.valueOf(VocabularySetup.with().level3), String.valueOf(VocabularySetup.with().level4),
                String.valueOf(VocabularySetup.with().level5), title,
        };
        if (VocabularySetup.with().curTableIsCommon()) {
            return false;
        } else if (VocabularySetup.with().curTableIsZhk()) {
            levels = new String[]{
                    String.valueOf(-1),
                    String.valueOf(3),
                    String.valueOf(-1),
                    String.valueOf(-1),
                    String.valueOf(30), title,};
        } else if (VocabularySetup.with().curTableIsGk()) {
            levels = new String[]{String.valueOf(-1), String.valueOf(-1),
                    String.valueOf(6), String.valueOf(21), String.valueOf(30),
                    title, };
        } else if (VocabularySetup.with().curTableIsCet4()) {
            levels = new String[]{String.valueOf(-1), String.valueOf(-1),
                    String.valueOf(7), String.valueOf(-1), String.valueOf(30),
                    title, };
        } else if (VocabularySetup.with().curTableIsCet6()) {
            levels = new String[]{String.valueOf(-1), String.valueOf(-1),
                    String.valueOf(-1), String.valueOf(8), String.valueOf(30),
                    title, };
        }
        boolean result = false;
        try {
            String sql = "select * from `" + VocabularySetup.with().cur_vocabulary
                    + "` where difficulty in(?,?,?,?,?)  AND title=? and state<>3"
                    + " limit 1;";
            Cursor c = query(sql, levels);
            if (c != null) {
                while (c.moveToNext()) {
                    result = true;
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    // 短文章
    @SuppressLint("UseSparseArrays")
    public void setShortTextIdLog(int max_id) {
        int _max_id = 0;
        try {
            String sql = "select * from short_text_data_log where 1 order by id desc limit 1;";
            Cursor c = query(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    _max_id = c.getInt(c.getColumnIndex("id"));
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns early when the stored ids already reach max_id, e.g. stored 13 and max_id 13.
        if (_max_id >= max_id) {
            return;
        }
        synchronized (this) {
            try {
                db.beginTransaction();
                try {
                    // Fills every missing id from the highest stored one up to max_id in one
                    // transaction. Example: stored 10 and max_id 13 insert 11, 12 and 13.
                    for (int i = _max_id + 1; i <= max_id; i++) {
                        ContentValues values = new ContentValues();
                        values.put("id", i);
                        // With CONFLICT_REPLACE an id that already exists is deleted and inserted
                        // again with only id set. Its other columns take their defaults.
                        db.insertWithOnConflict("short_text_data_log", null,
                                values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {

            }
        }
    }

    // 获取最新的最少使用的几篇文章id列表
    @SuppressLint("UseSparseArrays")
    public List<Integer> getNewShortTextIds() {
        List<Integer> results = new ArrayList<Integer>();
        try {
            // Least-used ids come first, and the newest among equal counts. The update below
            // raises their count, so the next call returns other ids.
            String sql = "select * from short_text_data_log where 1 order by count asc, id desc limit 8;";
            String ids = "";
            Cursor c = query(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    Integer id = Integer
                            .valueOf(c.getInt(c.getColumnIndex("id")));
                    results.add(id);
                    ids += id + ",";
                }
                c.close();
            }
            synchronized (this) {
                try {
                    // Drops the trailing comma, e.g. "9,8,7," becomes "9,8,7". With no rows the
                    // string is empty, substring throws, the catch swallows it and no update runs.
                    ids = ids.substring(0, ids.length() - 1);
                    sql = "update short_text_data_log set count=count+1,timestamp="
                            + System.currentTimeMillis() / 1000 + " where id IN(" + ids + ")";
                    db.execSQL(sql);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return results;
    }

    @SuppressLint("UseSparseArrays")
    public List<Integer> getMoreShortTextIds(int lowest_id) {
        List<Integer> results = new ArrayList<Integer>();
        try {
            // Same as getNewShortTextIds but only ids below lowest_id. Both methods bump the count
            // of every id they return.
            String sql = "select * from short_text_data_log where id<? order by count asc, id desc limit 8;";
            String ids = "";
            Cursor c = query(
                    sql,
                    new String[]{String.valueOf(lowest_id),});
            if (c != null) {
                while (c.moveToNext()) {
                    Integer id = Integer
                            .valueOf(c.getInt(c.getColumnIndex("id")));
                    results.add(Integer.valueOf(c.getInt(c.getColumnIndex("id"))));
                    ids += id + ",";
                }
                c.close();
            }
            synchronized (this) {
                try {
                    ids = ids.substring(0, ids.length() - 1);
                    sql = "update short_text_data_log set count=count+1,timestamp="
                            + System.currentTimeMillis() / 1000 + " where id IN(" + ids + ")";
                    db.execSQL(sql);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return results;
    }

    // 搞笑图片
    @SuppressLint("UseSparseArrays")
    public void setJokeImgIdLog(int max_id) {
        int _max_id = 0;
        try {
            String sql = "select * from joke_img_data_log where 1 order by id desc limit 1;";
            Cursor c = query(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    _max_id = c.getInt(c.getColumnIndex("id"));
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (_max_id >= max_id) {
            return;
        }
        synchronized (this) {
            try {
                db.beginTransaction();
                try {
                    for (int i = _max_id + 1; i <= max_id; i++) {
                        ContentValues values = new ContentValues();
                        values.put("id", i);
                        db.insertWithOnConflict("joke_img_data_log", null,
                                values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {

            }
        }
    }

    // 获取最新的最少使用的几张图片id列表
    @SuppressLint("UseSparseArrays")
    public List<Integer> getNewJokeImgIds() {
        List<Integer> results = new ArrayList<Integer>();
        try {
            String sql = "select * from joke_img_data_log where 1 order by count asc, id desc limit 4;";
            String ids = "";
            Cursor c = query(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    Integer id = Integer
                            .valueOf(c.getInt(c.getColumnIndex("id")));
                    results.add(id);
                    ids += id + ",";
                }
                c.close();
            }
            synchronized (this) {
                try {
                    ids = ids.substring(0, ids.length() - 1);
                    sql = "update joke_img_data_log set count=count+1,timestamp="
                            + System.currentTimeMillis() / 1000 + " where id IN(" + ids + ")";
                    db.execSQL(sql);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return results;
    }

    @SuppressLint("UseSparseArrays")
    public List<Integer> getMoreJokeImgIds(int lowest_id) {
        List<Integer> results = new ArrayList<Integer>();
        try {
            String sql = "select * from joke_img_data_log where id<? order by count asc, id desc limit 4;";
            String ids = "";
            Cursor c = query(
                    sql,
                    new String[]{String.valueOf(lowest_id),});
            if (c != null) {
                while (c.moveToNext()) {
                    Integer id = Integer
                            .valueOf(c.getInt(c.getColumnIndex("id")));
                    results.add(Integer.valueOf(c.getInt(c.getColumnIndex("id"))));
                    ids += id + ",";
                }
                c.close();
            }
            synchronized (this) {
                try {
                    ids = ids.substring(0, ids.length() - 1);
                    sql = "update joke_img_data_log set count=count+1,timestamp="
                            + System.currentTimeMillis() / 1000 + " where id IN(" + ids + ")";
                    db.execSQL(sql);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return results;
    }

    // 短视频内容
    public void setShortVideoIdLog(int max_id) {
        // The range starts at 74, so an empty table gets ids from 75 onward. A stored row
        // overrides this value.
        int _max_id = 74; // 只使用74以后建立的
        try {
            String sql = "select * from short_video_data_log where 1 order by id desc limit 1;";
            Cursor c = query(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    _max_id = c.getInt(c.getColumnIndex("id"));
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (_max_id >= max_id) {
            return;
        }
        synchronized (this) {
            try {
                db.beginTransaction();
                try {
                    for (int i = _max_id + 1; i <= max_id; i++) {
                        ContentValues values = new ContentValues();
                        values.put("id", i);
                        db.insertWithOnConflict("short_video_data_log", null,
                                values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {

            }
        }
    }


    // 获取最新的最少使用的几个视频id列表
    @SuppressLint("UseSparseArrays")
    public List<Integer> getNewShortVideoIds() {
        // Unlike the text and image lists, this read does not raise count. Video counts rise only
        // through saveShortViedoPlayCount.
        List<Integer> results = new ArrayList<Integer>();
        try {
            String sql = "select * from short_video_data_log where 1 order by count asc, id desc limit 20;";
            String ids = "";
            Cursor c = query(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    Integer id = Integer
                            .valueOf(c.getInt(c.getColumnIndex("id")));
                    results.add(id);
                    ids += id + ",";
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return results;
    }

    @SuppressLint("UseSparseArrays")
    public List<Integer> getMoreShortVideoIds(int lowest_id) {
        List<Integer> results = new ArrayList<Integer>();
        try {
            String sql = "select * from short_video_data_log where id<? order by count asc, id desc limit 20;";
            String ids = "";
            Cursor c = query(
                    sql,
                    new String[]{String.valueOf(lowest_id),});
            if (c != null) {
                while (c.moveToNext()) {
                    Integer id = Integer
                            .valueOf(c.getInt(c.getColumnIndex("id")));
                    results.add(Integer.valueOf(c.getInt(c.getColumnIndex("id"))));
                    ids += id + ",";
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return results;
    }

    // 保存视频的播放count
    public List<Integer> saveShortViedoPlayCount(int id) {
        List<Integer> results = new ArrayList<Integer>();
        try {
            synchronized (this) {
                try {
                    // id is an int, so building it into the SQL text cannot add anything but
                    // digits.
                    String sql = "update short_video_data_log set count=count+1,timestamp="
                            + System.currentTimeMillis() / 1000 + " where id=" + id;
                    db.execSQL(sql);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return results;
    }

    // 书架批量保存选中的图书
    public void saveShelfBooks(final HashMap<String, Object> books) {
        // Runs later on the shared executor, so the update may not have happened when this method
        // returns. It locks on DBManager.this, the same monitor the synchronized(this) blocks use.
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        // String.valueOf turns a missing key into "null", which matches no shelf
                        // row, so nothing changes.
                        String xilie_table_id = String
                                .valueOf(books.get("xilie_table_id"));
                        Long cur_time = System.currentTimeMillis() / 1000;
                        ContentValues values = new ContentValues();
                        // State 2 marks a saved book. deleteShelfBooks sets 3 and resumeShelfBooks
                        // sets 1.
                        values.put("state", 2);
                        values.put("timestamp", cur_time);
                        db.update("shelf", values, "xilie_table_id=?",
                                new String[]{xilie_table_id});
                    } catch (Exception e) {
                    }
                }

            }
        });
    }

    // 书架批量删除选中的图书
    public void deleteShelfBooks(final HashMap<String, Object> books) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        String xilie_table_id = String
                                .valueOf(books.get("xilie_table_id"));
                        Long cur_time = System.currentTimeMillis() / 1000;
                        ContentValues values = new ContentValues();
                        // The delete only sets state 3 and keeps the row, so resumeShelfBooks can
                        // bring it back.
                        values.put("state", 3);
                        values.put("timestamp", cur_time);
                        db.update("shelf", values, "xilie_table_id=?",
                                new String[]{xilie_table_id});
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // 书架图书恢复到正常状态
    public void resumeShelfBooks(final HashMap<String, Object> books) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        String xilie_table_id = String
                                .valueOf(books.get("xilie_table_id"));
                        Long cur_time = System.currentTimeMillis() / 1000;
                        ContentValues values = new ContentValues();
                        values.put("state", 1);
                        values.put("timestamp", cur_time);
                        db.update("shelf", values, "xilie_table_id=?",
                                new String[]{xilie_table_id});
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // 更新书籍的阅读时间
    public void updateShelfReadTime(final HashMap<String, Object> books) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        String xilie_table_id = String
                                .valueOf(books.get("xilie_table_id"));
                        Long cur_time = System.currentTimeMillis() / 1000;
                        ContentValues values = new ContentValues();
                        // Only timestamp changes, so the book keeps its state.
                        values.put("timestamp", cur_time);
                        db.update("shelf", values, "xilie_table_id=?",
                                new String[]{xilie_table_id});
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

}
