package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.galvifen.reader.AiSetup;
import com.galvifen.reader.ReaderActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Reads and writes the ai_writing, ai_words_byhand and ai_image tables. Reads run on the caller's
 * thread and return empty results on error; writes are queued on ReaderActivity's executor and
 * hold this instance's lock.
 */
public class DBManager {
    private SQLiteDatabase db;

    /**
     * Returns at most 20 writing rows, newest id first. An exception stops the read, and the rows
     * gathered so far are still returned.
     */
    public List<HashMap<String, Object>> getWritingList(int page, boolean show_deleted) {
        List<HashMap<String, Object>> book_tree_list = new ArrayList<>();
        String check_deleted = "state=0";
        if (show_deleted) {
            check_deleted = "1";
        }
        try {
            // page is the number of rows skipped, not a page count: page=40 returns the 41st to
            // 60th newest rows. With show_deleted the filter becomes the always-true "1", so rows
            // with state=1 are listed too.
            Cursor book_cursor = query("select * from ai_writing where " + check_deleted + " order by id desc limit ?,20;", new String[]{String.valueOf(page)});
            if (book_cursor != null) {
                while (book_cursor.moveToNext()) {
                    HashMap<String, Object> map = new HashMap<>();
                    long timestamp = book_cursor.getLong(book_cursor.getColumnIndex("timestamp"));
                    // timestamp is stored in seconds and Date needs milliseconds, so 1,700,000,000
                    // becomes 1,700,000,000,000. SimpleDateFormat uses the device's default time
                    // zone.
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestamp * 1000));
                    Integer ai_level = book_cursor.getInt(book_cursor.getColumnIndex("ai_level"));
                    Integer writing_type = book_cursor.getInt(book_cursor.getColumnIndex("writing_type"));
                    Integer writing_length = book_cursor.getInt(book_cursor.getColumnIndex("writing_length"));
                    Integer used_by_word = book_cursor.getInt(book_cursor.getColumnIndex("used_by_word"));
                    Integer state = book_cursor.getInt(book_cursor.getColumnIndex("state"));

                    // used_by_word in the subject is the counter that updateAIWritingUsed raises
                    // by one per call.
                    String subject = AiSetup.with().getAiLevelName(ai_level) + " " + AiSetup.with().getWritingTypeName(writing_type) + " Cite:" + used_by_word + " " + date;

                    // type and x_id are fixed for every writing row; with page_id they are the
                    // keys getAiImageList and saveAiImageTask read, so this map can be passed
                    // there as is.
                    map.put("type", 30);
                    map.put("x_id", 2);
                    map.put("page_id", book_cursor.getString(book_cursor.getColumnIndex("id")));
                    map.put("id", book_cursor.getString(book_cursor.getColumnIndex("id")));
                    map.put("title", book_cursor.getString(book_cursor.getColumnIndex("title")));
                    map.put("subject", subject);
                    map.put("ai_level", ai_level);
                    map.put("writing_type", writing_type);
                    map.put("writing_length", writing_length);
                    map.put("en_answer", book_cursor.getString(book_cursor.getColumnIndex("en_answer")));
                    map.put("en_me", book_cursor.getString(book_cursor.getColumnIndex("en_me")));
                    map.put("gra", book_cursor.getString(book_cursor.getColumnIndex("gra")));
                    map.put("ai_check", book_cursor.getString(book_cursor.getColumnIndex("ai_check")));
                    map.put("image_style", book_cursor.getString(book_cursor.getColumnIndex("image_style")));
                    map.put("used_by_word", used_by_word);
                    map.put("state", state);
                    map.put("timestamp", timestamp);

                    book_tree_list.add(map);
                }
                book_cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return book_tree_list;
    }

    public HashMap<String, Object> getLastAiWriting() {
        HashMap<String, Object> map = new HashMap<>();
        try {
            // Deleted rows are included, since the filter is always true. With no rows the map
            // comes back empty, and any error is dropped silently.
            Cursor book_cursor = query("select * from ai_writing where 1 order by id desc limit 1;", null);
            if (book_cursor != null) {
                if (book_cursor.moveToFirst()) {
                    long timestamp = book_cursor.getLong(book_cursor.getColumnIndex("timestamp"));
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestamp * 1000));
                    Integer ai_level = book_cursor.getInt(book_cursor.getColumnIndex("ai_level"));
                    Integer writing_type = book_cursor.getInt(book_cursor.getColumnIndex("writing_type"));
                    Integer writing_length = book_cursor.getInt(book_cursor.getColumnIndex("writing_length"));
                    Integer used_by_word = book_cursor.getInt(book_cursor.getColumnIndex("used_by_word"));
                    Integer state = book_cursor.getInt(book_cursor.getColumnIndex("state"));

                    String subject = AiSetup.with().getAiLevelName(ai_level) + " " + AiSetup.with().getWritingTypeName(writing_type) + " Cite:" + used_by_word + " " + date;

                    map.put("type", 30);
                    map.put("x_id", 2);
                    map.put("page_id", book_cursor.getString(book_cursor.getColumnIndex("id")));
                    map.put("id", book_cursor.getString(book_cursor.getColumnIndex("id")));
                    map.put("title", book_cursor.getString(book_cursor.getColumnIndex("title")));
                    map.put("subject", subject);
                    map.put("ai_level", ai_level);
                    map.put("writing_type", writing_type);
                    map.put("writing_length", writing_length);
                    map.put("en_answer", book_cursor.getString(book_cursor.getColumnIndex("en_answer")));
                    map.put("en_me", book_cursor.getString(book_cursor.getColumnIndex("en_me")));
                    map.put("gra", book_cursor.getString(book_cursor.getColumnIndex("gra")));
                    map.put("ai_check", book_cursor.getString(book_cursor.getColumnIndex("ai_check")));
                    map.put("image_style", book_cursor.getString(book_cursor.getColumnIndex("image_style")));
                    map.put("used_by_word", used_by_word);
                    map.put("state", state);
                    map.put("timestamp", timestamp);
                }
                book_cursor.close();
            }
        } catch (Exception e) {
        }

        return map;
    }

    /**
     * Only the page_id entry of the argument is read. The row is rebuilt with the same keys as
     * getWritingList, or an empty map comes back when that id is absent.
     */
    public HashMap<String, Object> getAiWritingContent(HashMap<String, Object> map) {
        HashMap<String, Object> map2 = new HashMap<>();
        try {
            Cursor book_cursor = query("select * from ai_writing where id=? order by id asc limit 1;", new String[]{String.valueOf(map.get("page_id"))});
            if (book_cursor != null) {
                if (book_cursor.moveToFirst()) {
                    long timestamp = book_cursor.getLong(book_cursor.getColumnIndex("timestamp"));
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestamp * 1000));
                    Integer ai_level = book_cursor.getInt(book_cursor.getColumnIndex("ai_level"));
                    Integer writing_type = book_cursor.getInt(book_cursor.getColumnIndex("writing_type"));
                    Integer writing_length = book_cursor.getInt(book_cursor.getColumnIndex("writing_length"));
                    Integer used_by_word = book_cursor.getInt(book_cursor.getColumnIndex("used_by_word"));
                    Integer state = book_cursor.getInt(book_cursor.getColumnIndex("state"));

                    String subject = AiSetup.with().getAiLevelName(ai_level) + " " + AiSetup.with().getWritingTypeName(writing_type) + " Cite:" + used_by_word + " " + date;

                    map2.put("type", 30);
                    map2.put("x_id", 2);
                    map2.put("page_id", book_cursor.getString(book_cursor.getColumnIndex("id")));
                    map2.put("id", book_cursor.getString(book_cursor.getColumnIndex("id")));
                    map2.put("title", book_cursor.getString(book_cursor.getColumnIndex("title")));
                    map2.put("subject", subject);
                    map2.put("ai_level", ai_level);
                    map2.put("writing_type", writing_type);
                    map2.put("writing_length", writing_length);
                    map2.put("en_answer", book_cursor.getString(book_cursor.getColumnIndex("en_answer")));
                    map2.put("en_me", book_cursor.getString(book_cursor.getColumnIndex("en_me")));
                    map2.put("gra", book_cursor.getString(book_cursor.getColumnIndex("gra")));
                    map2.put("ai_check", book_cursor.getString(book_cursor.getColumnIndex("ai_check")));
                    map2.put("image_style", book_cursor.getString(book_cursor.getColumnIndex("image_style")));
                    map2.put("used_by_word", used_by_word);
                    map2.put("state", state);
                    map2.put("timestamp", timestamp);
                }
                book_cursor.close();
            }
        } catch (Exception e) {
        }

        return map2;
    }

    public void updateAIWritingUsed(final List<HashMap<String, Object>> book_id_list) {
        ExecutorService exe = ReaderActivity.getExecutorService();
        // The write runs later on the shared executor, so a read made right after this call may
        // not see it yet. Locking on DBManager.this keeps it from interleaving with the other
        // writers in this class.
        exe.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    String book_id_in = "";
                    for (HashMap<String, Object> book_map : book_id_list) {
                        book_id_in += book_map.get("id") + ",";
                    }
                    book_id_in += "0";//0不合法id,防止book_id_in为空时sql语句出错

                    // Ids listed twice still add only one, because IN matches each row once; with
                    // ids 5 and 9 the clause reads IN(5,9,0).
                    String sql = "update ai_writing set used_by_word=used_by_word+1  where id IN(" + book_id_in + ")";
                    db.execSQL(sql);
                }
            }
        });
    }

    public void deleteAiWriting(final HashMap<String, Object> map) {
        ExecutorService exe = ReaderActivity.getExecutorService();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        ContentValues cv = new ContentValues();
                        // state=1 hides the row without removing it; resumeAiWriting sets it back
                        // to 0, and getWritingList shows it again only when show_deleted is set.
                        cv.put("state", 1);
                        String where = "id=?";
                        // Reads page_id, not id; maps built by this class put the same row id
                        // under both keys.
                        String[] whereValue = { String.valueOf(map.get("page_id")) };
                        db.update("ai_writing", cv, where, whereValue);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public void resumeAiWriting(final HashMap<String, Object> map) {
        ExecutorService exe = ReaderActivity.getExecutorService();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("state", 0);
                        String where = "id=?";
                        String[] whereValue = { String.valueOf(map.get("page_id")) };
                        db.update("ai_writing", cv, where, whereValue);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public void editAiWriting(final HashMap<String, Object> map) {
        ExecutorService exe = ReaderActivity.getExecutorService();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        ContentValues cv = new ContentValues();
                        // String.valueOf turns a missing key into the text "null", and that text
                        // is what gets stored.
                        cv.put("title", String.valueOf(map.get("title")));
                        cv.put("en_answer", String.valueOf(map.get("en_answer")));
                        String where = "id=?";
                        String[] whereValue = { String.valueOf(map.get("page_id")) };
                        db.update("ai_writing", cv, where, whereValue);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public List<HashMap<String, Object>> getWordsByhand(int page) {
        List<HashMap<String, Object>> book_tree_list = new ArrayList<>();
        try {
            // Same offset rule as getWritingList: page rows are skipped and at most 20 non-deleted
            // rows are returned, newest id first.
            Cursor book_cursor = query("select * from ai_words_byhand where state=0 order by id desc limit ?,20;", new String[]{String.valueOf(page)});
            if (book_cursor != null) {
                while (book_cursor.moveToNext()) {
                    HashMap<String, Object> map = new HashMap<>();
                    long timestamp = book_cursor.getLong(book_cursor.getColumnIndex("timestamp"));
                    String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(timestamp * 1000));

                    // words_content is trimmed first, so a value of only spaces also counts as
                    // empty and gets the marker appended to the date.
                    String content = book_cursor.getString(book_cursor.getColumnIndex("words_content")).trim();
                    if (TextUtils.isEmpty(content)) {
                        date = date + " 未解析";
                    }

                    map.put("id", book_cursor.getString(book_cursor.getColumnIndex("id")));
                    map.put("title", book_cursor.getString(book_cursor.getColumnIndex("title")));
                    map.put("subject", date);
                    map.put("photo_path", book_cursor.getString(book_cursor.getColumnIndex("photo_path")));
                    map.put("words_ocr", book_cursor.getString(book_cursor.getColumnIndex("words_ocr")));
                    map.put("words_content", content);
                    map.put("timestamp", timestamp);
                    book_tree_list.add(map);
                }
                book_cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return book_tree_list;
    }

    public void deleteAiWordsByhand(final List<HashMap<String, Object>> map) {
        ExecutorService exe = ReaderActivity.getExecutorService();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("state", 1);

                        String book_id_in = "";
                        for (HashMap<String, Object> book_map : map) {
                            book_id_in += book_map.get("id") + ",";
                        }
                        book_id_in += "0";//0不合法id,防止book_id_in为空时sql语句出错

                        // Soft delete: rows get state=1 and stay in the table, and getWordsByhand
                        // skips them because it reads only state=0. With ids 3 and 7 the clause is
                        // id in(3,7,0).
                        String where = "id in(" + book_id_in + ")";
                        db.update("ai_words_byhand", cv, where, null);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public void editAiWordsByhand(final HashMap<String, Object> map, final String new_title) {
        ExecutorService exe = ReaderActivity.getExecutorService();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("title", new_title);
                        String where = "id=?";
                        // Keyed by id here, while the ai_writing writers key by page_id.
                        String[] whereValue = { String.valueOf(map.get("id")) };
                        db.update("ai_words_byhand", cv, where, whereValue);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public void saveAiImageTask(final HashMap<String, Object> map/*xid和bookid*/, final Integer paragraph_index, final String task_id) {
        ExecutorService exe = ReaderActivity.getExecutorService();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        // Whole seconds since the epoch; the fraction of a second is dropped.
                        Long tsLong = System.currentTimeMillis()/1000;

                        ContentValues values = new ContentValues();
                        values.put("type", String.valueOf(map.get("type")));
                        values.put("x_id", String.valueOf(map.get("x_id")));
                        values.put("page_id", String.valueOf(map.get("page_id")));
                        // paragraph_index -1 is the value getAiImage2 looks up; other values are
                        // read per paragraph by getAiParagraphImageList.
                        values.put("paragraph_index", paragraph_index);
                        values.put("task_id", task_id);
                        values.put("timestamp", tsLong);

                        db.insert("ai_image", null, values);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public void saveAiImage(final HashMap<String, Object> map, final String image_url) {
        ExecutorService exe = ReaderActivity.getExecutorService();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        Long tsLong = System.currentTimeMillis()/1000;

                        ContentValues cv = new ContentValues();
                        cv.put("image_url", image_url);
                        String where = "task_id=?";
                        String[] whereValue = { String.valueOf(map.get("task_id")) };
                        // Update only: when no ai_image row carries this task_id yet, nothing
                        // changes, so saveAiImageTask has to have stored the task first. Failures
                        // are dropped silently.
                        db.update("ai_image", cv, where, whereValue);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public void saveAiVideo(final HashMap<String, Object> map, final String video_url) {
        ExecutorService exe = ReaderActivity.getExecutorService();
        exe.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        Long tsLong = System.currentTimeMillis()/1000;

                        ContentValues cv = new ContentValues();
                        cv.put("video_url", video_url);
                        String where = "task_id=?";
                        // Same rule as saveAiImage: no matching task_id row means nothing is
                        // written.
                        String[] whereValue = { String.valueOf(map.get("task_id")) };
                        db.update("ai_image", cv, where, whereValue);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    public List<HashMap<String, Object>> getAiImageList(HashMap<String, Object> map) {
        List<HashMap<String, Object>> book_tree_list = new ArrayList<>();

        try {
            // Columns come back as strings, paragraph_index included, while timestamp stays a
            // long. Rows arrive in ascending paragraph_index.
            Cursor book_cursor = query("select * from ai_image where type=? and x_id=? and page_id=? order by paragraph_index asc;", new String[]{ String.valueOf(map.get("type")), String.valueOf(map.get("x_id")), String.valueOf(map.get("page_id")) });
            if (book_cursor != null) {
                while (book_cursor.moveToNext()) {
                    HashMap<String, Object> map2 = new HashMap<>();
                    map2.put("type", book_cursor.getString(book_cursor.getColumnIndex("type")));
                    map2.put("x_id", book_cursor.getString(book_cursor.getColumnIndex("x_id")));
                    map2.put("page_id", book_cursor.getString(book_cursor.getColumnIndex("page_id")));
                    map2.put("paragraph_index", book_cursor.getString(book_cursor.getColumnIndex("paragraph_index")));
                    map2.put("task_id", book_cursor.getString(book_cursor.getColumnIndex("task_id")));
                    map2.put("image_url", book_cursor.getString(book_cursor.getColumnIndex("image_url")));
                    map2.put("video_url", book_cursor.getString(book_cursor.getColumnIndex("video_url")));
                    map2.put("timestamp", book_cursor.getLong(book_cursor.getColumnIndex("timestamp")));

                    book_tree_list.add(map2);
                }
                book_cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return book_tree_list;
    }

    public List<HashMap<String, Object>> getAiParagraphImageList(HashMap<String, Object> map, Integer paragraph_index) {
        List<HashMap<String, Object>> book_tree_list = new ArrayList<>();

        try {
            // The ORDER BY column is already fixed by the WHERE, so images of one paragraph come
            // back in whatever order SQLite yields.
            Cursor book_cursor = query("select * from ai_image where type=? and x_id=? and page_id=? and paragraph_index=? order by paragraph_index asc;", new String[]{ String.valueOf(map.get("type")), String.valueOf(map.get("x_id")), String.valueOf(map.get("page_id")), String.valueOf(paragraph_index) });
            if (book_cursor != null) {
                while (book_cursor.moveToNext()) {
                    HashMap<String, Object> map2 = new HashMap<>();
                    map2.put("type", book_cursor.getString(book_cursor.getColumnIndex("type")));
                    map2.put("x_id", book_cursor.getString(book_cursor.getColumnIndex("x_id")));
                    map2.put("page_id", book_cursor.getString(book_cursor.getColumnIndex("page_id")));
                    map2.put("paragraph_index", book_cursor.getString(book_cursor.getColumnIndex("paragraph_index")));
                    map2.put("task_id", book_cursor.getString(book_cursor.getColumnIndex("task_id")));
                    map2.put("image_url", book_cursor.getString(book_cursor.getColumnIndex("image_url")));
                    map2.put("video_url", book_cursor.getString(book_cursor.getColumnIndex("video_url")));
                    map2.put("timestamp", book_cursor.getLong(book_cursor.getColumnIndex("timestamp")));

                    book_tree_list.add(map2);
                }
                book_cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return book_tree_list;
    }

    public HashMap<String, Object> getAiImage(String task_id) {
        HashMap<String, Object> map = new HashMap<>();

        try {
            Cursor book_cursor = query("select * from ai_image where task_id=?;", new String[]{ task_id });
            if (book_cursor != null) {
                // Each row overwrites the same keys, so if several rows share task_id the last one
                // wins; with no row the map comes back empty.
                while (book_cursor.moveToNext()) {
                    map.put("type", book_cursor.getString(book_cursor.getColumnIndex("type")));
                    map.put("x_id", book_cursor.getString(book_cursor.getColumnIndex("x_id")));
                    map.put("page_id", book_cursor.getString(book_cursor.getColumnIndex("page_id")));
                    map.put("paragraph_index", book_cursor.getString(book_cursor.getColumnIndex("paragraph_index")));
                    map.put("task_id", book_cursor.getString(book_cursor.getColumnIndex("task_id")));
                    map.put("image_url", book_cursor.getString(book_cursor.getColumnIndex("image_url")));
                    map.put("video_url", book_cursor.getString(book_cursor.getColumnIndex("video_url")));
                    map.put("timestamp", book_cursor.getLong(book_cursor.getColumnIndex("timestamp")));
                }
                book_cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public HashMap<String, Object> getAiImage2(HashMap<String, Object> map) {
        HashMap<String, Object> map2 = new HashMap<>();

        try {
            // Only rows with paragraph_index -1 are read here. Every match shares that value, so
            // the ORDER BY does not choose among them; when several match, the last row the cursor
            // yields fills the map.
            Cursor book_cursor = query("select * from ai_image where type=? and x_id=? and page_id=? and paragraph_index=-1 order by paragraph_index asc;", new String[]{ String.valueOf(map.get("type")), String.valueOf(map.get("x_id")), String.valueOf(map.get("page_id")) });
            if (book_cursor != null) {
                while (book_cursor.moveToNext()) {
                    map2.put("type", book_cursor.getString(book_cursor.getColumnIndex("type")));
                    map2.put("x_id", book_cursor.getString(book_cursor.getColumnIndex("x_id")));
                    map2.put("page_id", book_cursor.getString(book_cursor.getColumnIndex("page_id")));
                    map2.put("paragraph_index", book_cursor.getString(book_cursor.getColumnIndex("paragraph_index")));
                    map2.put("task_id", book_cursor.getString(book_cursor.getColumnIndex("task_id")));
                    map2.put("image_url", book_cursor.getString(book_cursor.getColumnIndex("image_url")));
                    map2.put("video_url", book_cursor.getString(book_cursor.getColumnIndex("video_url")));
                    map2.put("timestamp", book_cursor.getLong(book_cursor.getColumnIndex("timestamp")));

                }
                book_cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map2;
    }


    public void deleteAiImage(String task_id) {
        try {
            String where = "task_id=?";
            String[] whereValue = { task_id };
            // Runs on the calling thread and does not take the DBManager.this lock itself, unlike
            // the other writers in this class.
            delete("ai_image", where, whereValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void biji() {}

    private void blobData() {}

    private void bubbing() {}

    private void cihui() {}

    private void etyma() {}

    private void image() {}

    private void line1() {}

    private void log() {}

    private void novel() {}

    private void oral() {}

    private void page() {}

    private void preLoad() {}

    private void shelf() {}

    private void tongji() {}

    private void user() {}

    private void video() {}

    private void web() {}

    private void xilie() {}

    public void createUserDatabase() {}

}
