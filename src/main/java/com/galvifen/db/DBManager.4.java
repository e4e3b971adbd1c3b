package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.galvifen.loader.AsyncImageLoader;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Reads and writes the xilie, page_content, data_img and data_voice tables. Every method swallows
 * its exceptions and returns its default: an empty string, an empty collection, null, 0 or false.
 * Stored timestamps are in whole seconds.
 */
public class DBManager {

    /**
     * Used without a null check. If it is not open, the failure ends up in a catch block and the
     * method returns its default value.
     */
    private SQLiteDatabase db;

    /**
     * 保存系列信息
     * type 7 和 8 不保存；type 6 按 url 判重，其他按 x_id 判重
     */
    public void saveXilieData(final HashMap<String, Object> map) {
        Runnable mRunnable = new Runnable() {

            @Override
            public void run() {
                // Locking on this DBManager keeps the existence check and the insert together with
                // respect to the other write methods here, which take the same lock. The getters
                // do not lock, so they can run at the same time as a write.
                synchronized (DBManager.this) {
                    try {
                        boolean isExistXilie = false;
                        String type = String.valueOf(map.get("type"));
                        // Types 7 and 8 are never written here. Type 6 is matched on type plus
                        // url, and every other type on type plus x_id. A duplicate leaves the
                        // existing row untouched, with no update.
                        if ("7".equals(type) || "8".equals(type)) {
                            return;
                        } else if ("6".equals(type)) {
                            Cursor cursorXilie = query("select * from xilie where type=? and url=?;", 
                                    new String[] { 
                                            type,
                                            String.valueOf(map.get("url"))
                                    });
                            if (cursorXilie != null) {
                                isExistXilie = cursorXilie.moveToFirst();
                                cursorXilie.close();
                            }
                            if (!isExistXilie) {
                                // Whole seconds since the epoch. For example, 123456789 ms becomes
                                // 123456.
                                Long timestamp = System.currentTimeMillis() / 1000;
                                ContentValues cv = new ContentValues();
                                // String.valueOf turns a missing map key into the four-character
                                // text "null", so absent fields are stored as that text rather
                                // than as SQL NULL.
                                cv.put("type", String.valueOf(map.get("type")));
                                cv.put("x_id", String.valueOf(map.get("x_id")));
                                cv.put("pages", String.valueOf(map.get("pages")));
                                cv.put("title", String.valueOf(map.get("title")));
                                cv.put("url", String.valueOf(map.get("url")));
                                cv.put("subject", String.valueOf(map.get("subject")));
                                cv.put("icon", String.valueOf(map.get("icon")));
                                cv.put("live_url", String.valueOf(map.get("live_url")));
                                cv.put("teacher_uid", String.valueOf(map.get("teacher_uid")));
                                cv.put("timestamp", timestamp);
                                db.insert("xilie", null, cv);
                            }
                        } else {
                            Cursor cursorXilie = query("select * from xilie where type=? and x_id=?;", 
                                    new String[] { 
                                            type,
                                            String.valueOf(map.get("x_id"))
                                    });
                            if (cursorXilie != null) {
                                isExistXilie = cursorXilie.moveToFirst();
                                cursorXilie.close();
                            }
                            if (!isExistXilie) {
                                Long timestamp = System.currentTimeMillis() / 1000;
                                ContentValues cv = new ContentValues();
                                cv.put("type", String.valueOf(map.get("type")));
                                cv.put("x_id", String.valueOf(map.get("x_id")));
                                cv.put("pages", String.valueOf(map.get("pages")));
                                cv.put("title", String.valueOf(map.get("title")));
                                cv.put("url", String.valueOf(map.get("url")));
                                cv.put("subject", String.valueOf(map.get("subject")));
                                cv.put("icon", String.valueOf(map.get("icon")));
                                cv.put("live_url", String.valueOf(map.get("live_url")));
                                cv.put("teacher_uid", String.valueOf(map.get("teacher_uid")));
                                cv.put("timestamp", timestamp);
                                db.insert("xilie", null, cv);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        // The insert runs later on the shared executor, so this method returns before the row
        // exists. A caller that reads xilie straight after calling it may not find the new series
        // yet.
        ExecutorService service = ReaderActivity.getExecutorService();
        service.execute(mRunnable);
    }

    /**
     * Finds or creates a web series keyed by type and subject, with x_id fixed at 0, and makes
     * sure a first page_content row exists. This runs synchronously on the calling thread, unlike
     * saveXilieData.
     */
    public HashMap<String, Object> saveWebXilieData(int type, String title, String subject) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        synchronized (DBManager.this) {
            try {
                boolean isExistXilie = false;
                Long timestamp = System.currentTimeMillis() / 1000;
                Cursor cursorXilie = query("select * from xilie where type=? and subject=?;", 
                        new String[] { 
                                String.valueOf(type),
                                String.valueOf(subject)
                        });
                if (cursorXilie != null) {
                    isExistXilie = cursorXilie.moveToFirst();
                    cursorXilie.close();
                }
                if (!isExistXilie) {
                    ContentValues cv = new ContentValues();
                    cv.put("type", type);
                    cv.put("x_id", 0);
                    cv.put("title", title);
                    cv.put("subject", subject);
                    cv.put("icon", "");
                    cv.put("live_url", "");
                    cv.put("teacher_uid", 0);
                    cv.put("timestamp", timestamp);
                    db.insert("xilie", null, cv);
                } else {
                    // An existing series keeps its old title unless a non-empty title is passed.
                    // Null and "" both count as empty.
                    if (!TextUtils.isEmpty(title)) {
                        ContentValues cv = new ContentValues();
                        cv.put("title", title);
                        db.update("xilie", cv, 
                                "type=? and subject=?", 
                                new String[] {
                                        String.valueOf(type),
                                        String.valueOf(subject)
                                });
                    }
                }
                // The map always describes a blank first page (page_id 1, no neighbours, empty
                // content). This holds whether or not rows already existed, so it does not reflect
                // stored page data. If an exception is thrown before this point, the map comes
                // back empty.
                map.put("type", type);
                map.put("x_id", 0);
                map.put("page_id", 1);
                map.put("pre_id", 0);
                map.put("next_id", 0);
                map.put("pages", "");
                map.put("p_num_start", 0);
                map.put("p_num_end", 0);
                map.put("font_size", 0);
                map.put("title", title);
                // The returned map puts the caller's subject under "show" and leaves "subject"
                // empty, the same as the page_content row. The xilie row, by contrast, stores it
                // under "subject".
                map.put("subject", "");
                map.put("show", subject);
                map.put("content", "");
                map.put("ci_hui", "");
                map.put("timestamp", timestamp);
                boolean isExistPageContent = false;
                // Both overloads look up page_content by type and show only, not by x_id. Two
                // series with the same type and subject share one page_content row.
                Cursor cursor = query("select * from page_content where type=? and show=?;", 
                        new String[] {
                                String.valueOf(type),
                                subject
                        });
                if (cursor != null) {
                    isExistPageContent = cursor.moveToFirst();
                    cursor.close();
                }
                if (!isExistPageContent) {
                    ContentValues cv = new ContentValues();
                    cv.put("type", type);
                    cv.put("x_id", 0);
                    cv.put("page_id", 1);
                    cv.put("pre_id", 0);
                    cv.put("next_id", 0);
                    cv.put("pages", "");
                    cv.put("title", title);
                    cv.put("subject", "");
                    cv.put("show", subject);
                    cv.put("content", "");
                    cv.put("ci_hui", "");
                    cv.put("timestamp", timestamp);
                    db.insert("page_content", null, cv);
                }
            } catch (Exception e) {
            }
        }
        return map;
    }

    /**
     * Same as the overload above, but the xilie row is matched on type and x_id rather than on
     * subject.
     */
    public HashMap<String, Object> saveWebXilieData(int type, int x_id, String title, String subject) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        synchronized (DBManager.this) {
            try {
                boolean isExistXilie = false;
                Long timestamp = System.currentTimeMillis() / 1000;
                Cursor cursor = query("select * from xilie where type=? and x_id=?;", 
                        new String[] { 
                                String.valueOf(type),
                                String.valueOf(x_id)
                        });
                if (cursor != null) {
                    isExistXilie = cursor.moveToFirst();
                    cursor.close();
                }
                if (!isExistXilie) {
                    ContentValues cv = new ContentValues();
                    cv.put("type", type);
                    cv.put("x_id", x_id);
                    cv.put("title", title);
                    cv.put("subject", subject);
                    cv.put("icon", "");
                    cv.put("live_url", "");
                    cv.put("teacher_uid", 0);
                    cv.put("timestamp", timestamp);
                    db.insert("xilie", null, cv);
                } else {
                    if (!TextUtils.isEmpty(title)) {
                        ContentValues cv = new ContentValues();
                        cv.put("title", title);
                        db.update("xilie", cv, 
                                "type=? and x_id=?", 
                                new String[] {
                                        String.valueOf(type),
                                        String.valueOf(x_id)
                                });
                    }
                }
                map.put("type", type);
                map.put("x_id", x_id);
                map.put("page_id", 1);
                map.put("pre_id", 0);
                map.put("next_id", 0);
                map.put("pages", "");
                map.put("p_num_start", 0);
                map.put("p_num_end", 0);
                map.put("font_size", 0);
                map.put("title", title);
                map.put("subject", "");
                map.put("show", subject);
                map.put("content", "");
                map.put("ci_hui", "");
                map.put("timestamp", timestamp);
                boolean isExistPageContent = false;
                cursor = query("select * from page_content where type=? and show=?;", 
                        new String[] {
                                String.valueOf(type),
                                subject
                        });
                if (cursor != null) {
                    isExistPageContent = cursor.moveToFirst();
                    cursor.close();
                }
                if (!isExistPageContent) {
                    ContentValues cv = new ContentValues();
                    cv.put("type", type);
                    cv.put("x_id", x_id);
                    cv.put("page_id", 1);
                    cv.put("pre_id", 0);
                    cv.put("next_id", 0);
                    cv.put("pages", "");
                    cv.put("title", title);
                    cv.put("subject", "");
                    cv.put("show", subject);
                    cv.put("content", "");
                    cv.put("ci_hui", "");
                    cv.put("timestamp", timestamp);
                    db.insert("page_content", null, cv);
                }
            } catch (Exception e) {
            }
        }
        return map;
    }

    public String getLiveUrl(int type, int x_id){
        String liveUrl = "";
        try {
            Cursor cursor = query("select * from xilie where type=? and x_id=?;", 
                    new String[] { 
                            String.valueOf(type),
                            String.valueOf(x_id)
                    });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is read. If there is no row, the result is "".
                    liveUrl = cursor.getString(cursor.getColumnIndex("live_url"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return liveUrl;
    }

    public String getTeacherUid(int type, int x_id){
        String teacherUid = "";
        try {
            Cursor cursor = query("select * from xilie where type=? and x_id=?;", 
                    new String[] { 
                            String.valueOf(type),
                            String.valueOf(x_id)
                    });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The value is read as text. Rows saved by saveXilieData hold whatever
                    // String.valueOf produced, which may be "null".
                    teacherUid = cursor.getString(cursor.getColumnIndex("teacher_uid"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return teacherUid;
    }

    public List<HashMap<String, Object>> loadShelfBooks(int start){
        List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        try {
            // The start argument is a row offset, not a page number, and each call returns at most
            // 10 rows, newest id first. For example, start 20 returns the 21st to 30th matching
            // rows.
            Cursor cursor = query("select * from xilie where type=5 or type=4 order by id desc limit ?,?;", 
                    new String[] { 
                            String.valueOf(start),
                            String.valueOf(10)
                    });
            if (cursor != null) {
                while(cursor.moveToNext()){
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    int x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
                    HashMap<String, String> mDatas = getLastReadPageId(String.valueOf(type), String.valueOf(x_id));
                    DataItem item = new DataItem();
                    item.type = type;
                    item.x_id = x_id;
                    // With no last-read record, the book opens at page 1 with an empty subject
                    // line. Otherwise the subject becomes, for example, "page 7, " followed by the
                    // stored date.
                    if (mDatas.isEmpty()) {
                        item.page_id = 1;
                    } else {
                        // A non-numeric page_id throws here. The catch then ends the whole loop,
                        // and only the items collected so far are returned.
                        item.page_id = Integer.parseInt(mDatas.get("page_id"));
                    }
                    item.title = cursor.getString(cursor.getColumnIndex("title"));
                    if (mDatas.isEmpty()) {
                        item.subject = "";
                    } else {
                        item.subject = "page " + mDatas.get("page_id") + ", " + mDatas.get("date");
                    }
                    item.icon = cursor.getString(cursor.getColumnIndex("icon"));
                    item.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    dataList.add(item.getMap());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return dataList;
    }

    public List<HashMap<String, Object>> loadShelfVideo(int start) {
        List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String,Object>>();
        try {
            // Only type 1 rows whose x_id is above 1000000000 are listed. Paging works as in
            // loadShelfBooks.
            Cursor cursor = query("select * from xilie where type=1 and x_id>1000000000 order by id desc limit ?,?;", 
                    new String[] { 
                            String.valueOf(start),
                            String.valueOf(10)
                    });
            if (cursor != null) {
                while(cursor.moveToNext()){
                    DataItem item = new DataItem();
                    item.type = cursor.getInt(cursor.getColumnIndex("type"));
                    item.x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
                    // For these entries page_id is set to x_id, not read from page_content.
                    item.page_id = item.x_id;
                    item.title = cursor.getString(cursor.getColumnIndex("title"));
                    item.icon = cursor.getString(cursor.getColumnIndex("icon"));
                    item.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                    dataList.add(item.getMap());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return dataList;
    }

    public HashMap<String, Object> loadLocalVideoByPath(String path) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            // Because of "limit 1", the loop below runs at most once and picks the lowest page_id
            // for this path. An unknown path gives an empty map.
            Cursor cursor = query("select * from page_content where type=1 and show=?  order by page_id asc limit 1;", 
                    new String[] { 
                            path
                    });
            if (cursor != null) {
                while(cursor.moveToNext()){
                    DataItem item = new DataItem();
                    item.type = cursor.getInt(cursor.getColumnIndex("type"));
                    item.x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
                    item.page_id = cursor.getInt(cursor.getColumnIndex("page_id"));
                    item.show = cursor.getString(cursor.getColumnIndex("show"));
                    map.putAll(item.getMap());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return map;
    }

    public String getPages(int type, int x_id){
        String pages = "";
        try {
            Cursor cursor = query("select * from xilie where type=? and x_id=?;", 
                    new String[] { 
                            String.valueOf(type),
                            String.valueOf(x_id)
                    });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    pages = cursor.getString(cursor.getColumnIndex("pages"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return pages;
    }

    public String getXilieTitle(int type, int x_id){
        String title = "";
        try {
            Cursor cursor = query("select * from xilie where type=? and x_id=?;", 
                    new String[] { 
                            String.valueOf(type),
                            String.valueOf(x_id)
                    });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    title = cursor.getString(cursor.getColumnIndex("title"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return title;
    }

    /**
     * Keeps at most one row per img_mark, as long as every write goes through this method. A
     * second save with the same mark is ignored, even if the data differs.
     */
    public void saveImage(String img_mark, byte[] data) {
        synchronized (DBManager.this) {
            try {
                boolean isExistData = false;
                Cursor cursor = query("select * from data_img where img_mark=?;", 
                        new String[] {
                                String.valueOf(img_mark)
                        });
                if (cursor != null) {
                    isExistData = cursor.moveToFirst();
                    cursor.close();
                }
                if (!isExistData) {
                    ContentValues cv = new ContentValues();
                    cv.put("img_mark", img_mark);
                    // The blob goes in as given. No timestamp is set here, so it is first written
                    // when getImage or getWordImageList touches the row.
                    cv.put("d", data);
                    db.insert("data_img", null, cv);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike saveImage, this does not check for an existing row, so one img_mark can hold many
     * rows. getWordImageList reads all of them back.
     */
    public void saveWordImage(String img_mark, byte[] data) {
        synchronized (DBManager.this) {
            try {
                ContentValues cv = new ContentValues();
                cv.put("img_mark", img_mark);
                cv.put("d", data);
                db.insert("data_img", null, cv);
            } catch (Exception e) {
            }
        }
    }

    public byte[] getImage(String img_mark){
        byte[] data = null;
        try {
            boolean isDo = false;
            // Stays 0 unless a row is found. It is captured as rowId only when isDo is true.
            int id = 0;
            Cursor cursor = query("select * from data_img where img_mark=?;", 
                    new String[] { 
                            img_mark
                    });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isDo = true;
                    data = cursor.getBlob(cursor.getColumnIndex("d"));
                    id = cursor.getInt(cursor.getColumnIndex("id"));
                }
                cursor.close();
            }
            // The access-time update is queued on the executor, so the caller gets the bytes
            // without waiting for the write lock. Nothing is queued when no row matched.
            if (isDo) {
                final int rowId = id;
                // 异步刷新该图片记录的访问时间
                Runnable mRunnable = new Runnable() {

                    @Override
                    public void run() {
                        synchronized (DBManager.this) {
                            try {
                                Long timestamp = System.currentTimeMillis() / 1000;
                                ContentValues cv = new ContentValues();
                                cv.put("timestamp", timestamp);
                                db.update("data_img", cv, "id=?", new String[] {String.valueOf(rowId)});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                ExecutorService service = ReaderActivity.getExecutorService();
                service.execute(mRunnable);
            }
        } catch (Exception e) {
        }
        return data;
    }

    public List<Bitmap> getWordImageList(String img_mark) {
        List<Bitmap> list = new ArrayList<Bitmap>();
        try {
            // Must be final (or effectively final) for the Runnable below to read it. It is filled
            // before the task is queued and not changed afterwards.
            final List<Integer> removeList = new ArrayList<Integer>();
            Cursor cursor = query("select * from data_img where img_mark=?;", 
                    new String[] { 
                            img_mark
                    });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    byte[] data = cursor.getBlob(cursor.getColumnIndex("d"));
                    Bitmap mBitmap = AsyncImageLoader.byteToBitmap(data, 160, 160);
                    // Rows whose bytes fail to decode are left out of the list but are still added
                    // to removeList, so their timestamp is refreshed as well.
                    if (mBitmap != null) {
                        list.add(mBitmap);
                    }
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    removeList.add(id);
                }
                cursor.close();
            }
            // This task is queued even when no rows matched. In that case the loop has nothing to
            // update.
            Runnable mRunnable = new Runnable() {

                @Override
                public void run() {
                    synchronized (DBManager.this) {
                        try {
                            // Each row gets its own update and its own seconds timestamp, all
                            // under one lock hold.
                            for (Integer rowId : removeList) {
                                Long timestamp = System.currentTimeMillis() / 1000;
                                ContentValues cv = new ContentValues();
                                cv.put("timestamp", timestamp);
                                db.update("data_img", cv, "id=?", new String[] {String.valueOf(rowId)});
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            ExecutorService service = ReaderActivity.getExecutorService();
            service.execute(mRunnable);
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Note the parameter order (dir first) differs from isExistVoiceData, which takes voice_mark
     * first. Callers must match each method's order.
     */
    public void saveVoice(String dir, String voice_mark, byte[] data, long duration) {
        synchronized (DBManager.this) {
            try {
                boolean isExistData = false;
                // A row is unique by the pair of voice_mark and dir. A repeat save keeps the first
                // data and duration.
                Cursor cursor = query("select * from data_voice where voice_mark=? and dir=?;", 
                        new String[] {
                                String.valueOf(voice_mark),
                                String.valueOf(dir)
                        });
                if (cursor != null) {
                    isExistData = cursor.moveToFirst();
                    cursor.close();
                }
                if (!isExistData) {
                    ContentValues cv = new ContentValues();
                    cv.put("voice_mark", voice_mark);
                    cv.put("dir", dir);
                    cv.put("d", data);
                    cv.put("duration", duration);
                    db.insert("data_voice", null, cv);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null when no row matches or the query fails. A hit also queues a timestamp refresh,
     * as getImage does.
     */
    public byte[] getVoice(String dir, String voice_mark) {
        byte[] data = null;
        try {
            boolean isDo = false;
            int id = 0;
            Cursor cursor = query("select * from data_voice where voice_mark=? and dir=?;", 
                    new String[] { 
                            String.valueOf(voice_mark),
                            String.valueOf(dir)
                    });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isDo = true;
                    data = cursor.getBlob(cursor.getColumnIndex("d"));
                    id = cursor.getInt(cursor.getColumnIndex("id"));
                }
                cursor.close();
            }
            if (isDo) {
                final int rowId = id;
                Runnable mRunnable = new Runnable() {

                    @Override
                    public void run() {
                        synchronized (DBManager.this) {
                            try {
                                Long timestamp = System.currentTimeMillis() / 1000;
                                ContentValues cv = new ContentValues();
                                cv.put("timestamp", timestamp);
                                db.update("data_voice", cv, "id=?", new String[] {String.valueOf(rowId)});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                ExecutorService service = ReaderActivity.getExecutorService();
                service.execute(mRunnable);
            }
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Returns 0 both when the clip is absent and when its stored duration is 0.
     */
    public long getVoiceDuration(String dir, String voice_mark) {
        long duration = 0;
        try {
            Cursor cursor = query("select * from data_voice where voice_mark=? and dir=?;", 
                    new String[] { 
                            String.valueOf(voice_mark),
                            String.valueOf(dir)
                    });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    duration = cursor.getLong(cursor.getColumnIndex("duration"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return duration;
    }

    public boolean isExistImgData(String img_mark){
        boolean isExist = false;
        try {
            Cursor cursor = query("select * from data_img where img_mark=?;", 
                    new String[] { 
                            img_mark
                    });
            if (cursor != null) {
                isExist = cursor.moveToFirst();
                cursor.close();
            }
        } catch (Exception e) {
        }
        return isExist;
    }

    public boolean isExistVoiceData(String voice_mark, String dir){
        // Argument order is voice_mark then dir, the reverse of saveVoice and getVoice.
        boolean isExist = false;
        try {
            Cursor cursor = query("select * from data_voice where voice_mark=? and dir=?;", 
                    new String[] { 
                            voice_mark, 
                            dir
                    });
            if (cursor != null) {
                isExist = cursor.moveToFirst();
                cursor.close();
            }
        } catch (Exception e) {
        }
        return isExist;
    }

    public PageId isExistPrePageData(int type, int x_id, Object pre_id){
        PageId pId = new PageId(type);
        try {
            String pre = String.valueOf(pre_id);
            // A pre_id of 0 means there is no previous page. It is reported as having content, so
            // the caller will not fetch one. In that case x_id and page_id are left as PageId's
            // defaults. A null pre_id becomes the text "null", matches no row, and so reports no
            // content.
            if ("0".equals(pre)) {
                pId.hasPageContent(true);
                return pId;
            }
            Cursor cursor = query("select * from page_content where type=? and x_id=? and page_id=?;", 
                    new String[] { 
                            String.valueOf(type),
                            String.valueOf(x_id),
                            pre
                    });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    pId.x_id = x_id;
                    // Runs only after a row matched on this same value, so the text is one that
                    // SQLite compared equal to a stored page_id.
                    pId.page_id = Integer.valueOf(pre);
                    pId.hasPageContent(true);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return pId;
    }

    public PageId isExistNextData(int type, int x_id, Object next_id){
        PageId nId = new PageId(type);
        try {
            String next = String.valueOf(next_id);
            // A next_id of 0 means there is no following page and is treated the same as pre_id 0
            // above.
            if ("0".equals(next)) {
                nId.hasPageContent(true);
                return nId;
            }
            Cursor cursor = query("select * from page_content where type=? and x_id=? and page_id=?;", 
                    new String[] { 
                            String.valueOf(type),
                            String.valueOf(x_id),
                            next
                    });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    nId.x_id = x_id;
                    nId.page_id = Integer.valueOf(next);
                    nId.hasPageContent(true);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return nId;
    }

}
