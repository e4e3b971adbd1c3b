package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.Util;
import com.galvifen.reader.Word;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DBManager:
 * 数据库表的操作都集合在这里
 */
public class DBManager {

    /**
     * 数据库对象
     */
    private SQLiteDatabase db;

    /**
     * 加载本地书架的数据
     * @return
     */
    public List<HashMap<String, Object>> loadLocalShelfData(){
        List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
        try {
            // Only shelf rows with state 1 are read, newest 20 by shelf timestamp.
            Cursor cursor = query("select a.id,a.type,a.subtype,a.x_id,a.icon,a.title,a.subject,c.timestamp from shelf"
                            + " as c inner join xilie as a on a.id=c.xilie_table_id where c.state=1 "
                            + "order by c.timestamp desc limit 20;",
                    null);
            if (cursor != null) {
                DataItem data = null;
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    // Rows whose type is 0 or below are skipped here. loadLocalSavedShelfData does
                    // not apply this filter.
                    if (type > 0) {
                        data = new DataItem();
                        data.xilie_table_id = cursor.getInt(cursor.getColumnIndex("id"));
                        data.type = type;
                        data.subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
                        data.x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
                        data.icon = cursor.getString(cursor.getColumnIndex("icon"));
                        data.title = cursor.getString(cursor.getColumnIndex("title"));
                        data.subject = cursor.getString(cursor.getColumnIndex("subject"));
                        data.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                        //get last change page
                        Cursor cursor0 = query("select * from page_content where type=? and x_id=? "
                                        + "order by timestamp desc limit 1;",
                                new String[]{
                                        String.valueOf(data.type),
                                        String.valueOf(data.x_id)
                                });
                        if (cursor0 != null) {
                            while (cursor0.moveToNext()) {
                                // limit 1 means this loop reads at most one row. With no matching
                                // row, these fields keep whatever DataItem starts with.
                                data.show = cursor0.getString(cursor0
                                        .getColumnIndex("show"));
                                data.url = cursor0.getString(cursor0
                                        .getColumnIndex("url"));
                                data.page_id = cursor0.getInt(cursor0
                                        .getColumnIndex("page_id"));
                                data.hOff = cursor0.getInt(cursor0.getColumnIndex("hOff"));
                                data.hVip = cursor0.getInt(cursor0.getColumnIndex("hVip"));
                                data.isVip = cursor0.getInt(cursor0.getColumnIndex("isVip"));
                                data.fzm = cursor0.getString(cursor0.getColumnIndex("fzm"));
                            }
                            cursor0.close();
                        }

                        Cursor cursor1 = query("select * from log_read where type=? and x_id=? "
                                        + "order by timestamp desc limit 1;",
                                new String[]{
                                        String.valueOf(data.type),
                                        String.valueOf(data.x_id)
                                });
                        if (cursor1 != null) {
                            while (cursor1.moveToNext()) {
                                // log_read is read after page_content, so its page_id always wins.
                                // Its url replaces the page_content url only when type is not 1,
                                // so type 1 keeps the page_content url.
                                data.page_id = cursor1.getInt(cursor1
                                        .getColumnIndex("page_id"));
                                if (data.type != 1) {
                                    data.url = cursor1.getString(cursor1
                                            .getColumnIndex("url"));
                                }
                            }
                            cursor1.close();
                        }

                        datas.add(data.getMap());
                        // This runs after the map is already in the list, so an icon fetched now
                        // shows up only on the next load. Rows that already have an icon send no
                        // request.
                        getIconForBlank(data.type, data.subtype, data.x_id, data.icon, data.xilie_table_id);

                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
        }
        // Any exception ends the scan and returns the rows gathered so far. The list is never
        // null.
        return datas;
    }

    /**
     * 封面图为空时，从服务器获取封面图并写回xilie表
     *
     * @param type
     * @param subtype
     * @param x_id
     * @param icon
     * @param xilie_table_id
     */
    private void getIconForBlank(int type, int subtype, int x_id, String icon, int xilie_table_id) {
        // A null or empty icon triggers a fetch. Each shelf row without an icon sends its own POST
        // on every load until the server supplies one.
        if (!TextUtils.isEmpty(icon)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", String.valueOf(type));
        params.addBodyParameter("subtype", String.valueOf(subtype));
        params.addBodyParameter("x_id", String.valueOf(x_id));
        params.addBodyParameter("op", "getIcon");
        new HttpUtils()
                .send(HttpRequest.HttpMethod.POST, "https://app.example/reader/load/list", params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> info) {
                                String result = info.result;
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // The reply must be JSON with "r" and "icon". getString throws
                                    // JSONException when a key is missing; the catch below takes
                                    // it and leaves icon empty, so the next load asks again.
                                    if (object.getString("r").equals("success")) {
                                        String newIcon = object.getString("icon");
                                        if (!TextUtils.isEmpty(newIcon)) {
                                            // The callback runs after getIconForBlank has
                                            // returned, so the write takes the same DBManager lock
                                            // as the synchronized writers in this class.
                                            synchronized (DBManager.this) {
                                                ContentValues cv = new ContentValues();
                                                cv.put("icon", newIcon);
                                                DBManager.this.db.update("xilie", cv, "id=?",
                                                        new String[]{String.valueOf(xilie_table_id)});
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(HttpException e, String msg) {
                            }

                            @Override
                            public void onStart() {
                            }
                        });
    }


    /**
     * 根据标签（类型-编号）读取书柜中的一条数据
     *
     * @return
     */
    public HashMap<String, Object> loadLocalShelfDataByTag(String tag) {
        HashMap<String, Object> datas = new HashMap<String, Object>();
        try {
            // The tag is "type-x_id", e.g. "1-123". Only the prefixes 1 and 12 are recognised.
            // "1-2-3" splits into three parts and gives an empty map. For 12, the second part is
            // passed through Util.getIntensiveReadingXidFromUrl before lookup.
            String[] s = tag.split("\\-");
            Cursor cursor = null;
            if (s.length == 2) {
                if ("1".equals(s[0])) {
                    cursor = query("select * from xilie where type=1 and x_id=? limit 1;", new String[]{s[1]});
                } else if ("12".equals(s[0])) {
                    //精读
                    cursor = query("select * from xilie where type=12 and x_id=? limit 1;", new String[]{
                            String.valueOf(Util.getIntensiveReadingXidFromUrl(s[1]))});
                }
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    DataItem data = null;
                    int type = cursor.getInt(cursor.getColumnIndex("type"));
                    if (type > 0) {
                        data = new DataItem();
                        data.xilie_table_id = cursor.getInt(cursor.getColumnIndex("id"));
                        data.type = type;
                        data.subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
                        data.x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
                        data.icon = cursor.getString(cursor.getColumnIndex("icon"));
                        data.title = cursor.getString(cursor.getColumnIndex("title"));
                        data.subject = cursor.getString(cursor.getColumnIndex("subject"));
                        data.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                        //get last change page
                        Cursor cursor0 = query("select * from page_content where type=? and x_id=? "
                                        + "order by timestamp desc limit 1;",
                                new String[]{
                                        String.valueOf(data.type),
                                        String.valueOf(data.x_id)
                                });
                        if (cursor0 != null) {
                            while (cursor0.moveToNext()) {
                                data.show = cursor0.getString(cursor0
                                        .getColumnIndex("show"));
                                data.url = cursor0.getString(cursor0
                                        .getColumnIndex("url"));
                                data.page_id = cursor0.getInt(cursor0
                                        .getColumnIndex("page_id"));
                                data.hOff = cursor0.getInt(cursor0.getColumnIndex("hOff"));
                                data.hVip = cursor0.getInt(cursor0.getColumnIndex("hVip"));
                                data.isVip = cursor0.getInt(cursor0.getColumnIndex("isVip"));
                                data.fzm = cursor0.getString(cursor0.getColumnIndex("fzm"));
                            }
                            cursor0.close();
                        }

                        Cursor cursor1 = query("select * from log_read where type=? and x_id=? "
                                        + "order by timestamp desc limit 1;",
                                new String[]{
                                        String.valueOf(data.type),
                                        String.valueOf(data.x_id)
                                });
                        if (cursor1 != null) {
                            while (cursor1.moveToNext()) {
                                data.page_id = cursor1.getInt(cursor1.getColumnIndex("page_id"));
                                if (data.type != 1) {
                                    data.url = cursor1.getString(cursor1.getColumnIndex("url"));
                                }
                            }
                            cursor1.close();
                        }
                        datas = data.getMap();
                    }
                }
                cursor.close();
            }

        } catch (Exception e) {
        }
        // An empty map, never null, is returned for an unknown tag, a missing row, a type of 0 or
        // below, or any exception.
        return datas;
    }

    /**
     * 加载收藏在本地的书柜数据
     *
     * @return
     */
    public List<HashMap<String, Object>> loadLocalSavedShelfData() {
        List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
        try {
            // Saved rows have state 2 and are capped at 50. Unlike loadLocalShelfData, there is no
            // type filter, no log_read lookup and no icon fetch, so page_id and url come from
            // page_content only.
            Cursor cursor = query(
                    "select a.id,a.type,a.subtype,a.x_id,a.icon,a.title,a.subject,c.timestamp from shelf"
                            + " as c join xilie as a on a.id=c.xilie_table_id where c.state="
                            + "2 order by c.timestamp desc limit 50;",
                    null);
            if (cursor != null) {
                DataItem data = null;
                while (cursor.moveToNext()) {
                    data = new DataItem();
                    data.xilie_table_id = cursor.getInt(cursor.getColumnIndex("id"));
                    data.type = cursor.getInt(cursor.getColumnIndex("type"));
                    data.subtype = cursor.getInt(cursor.getColumnIndex("subtype"));
                    data.x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
                    data.icon = cursor.getString(cursor.getColumnIndex("icon"));
                    data.title = cursor.getString(cursor.getColumnIndex("title"));
                    data.subject = cursor.getString(cursor.getColumnIndex("subject"));
                    data.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                    Cursor cursor1 = query("select * from page_content where type=? and x_id=? "
                                    + "order by timestamp desc limit 1;",
                            new String[]{
                                    String.valueOf(data.type),
                                    String.valueOf(data.x_id)
                            });
                    if (cursor1 != null) {
                        while (cursor1.moveToNext()) {
                            data.page_id = cursor1.getInt(cursor1
                                    .getColumnIndex("page_id"));
                            data.show = cursor1.getString(cursor1
                                    .getColumnIndex("show"));
                            data.url = cursor1.getString(cursor1
                                    .getColumnIndex("url"));
                        }
                        cursor1.close();
                    }
                    datas.add(data.getMap());
                }
                cursor.close();
            }

        } catch (Exception e) {
        }
        return datas;
    }

    /**
     * 判断某一页的关键词是否已经加载过
     *
     * @return
     */
    public boolean isLoadedKeWords(int kid, int page_num) {
        // Any query error also reports false, so a caller treats the page as not yet loaded.
        boolean loaded = false;
        try {
            Cursor cursor = query("select * from load_words_log where kid=? and page_num=? limit 1;",
                    new String[]{
                            String.valueOf(kid), String.valueOf(page_num)
                    });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    loaded = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return loaded;
    }


    /**
     * 记录关键词的加载
     *
     * @param kid
     * @param page_num
     */
    public void saveLoadKeWordsLog(int kid, int page_num) {
        synchronized (this) {
            try {
                // Time is stored in seconds: 5123 ms gives 5. insertNovel, insertConfigGraItem and
                // the cache inserts store whatever time the caller passes instead.
                Long time = System.currentTimeMillis() / 1000;
                ContentValues cv = new ContentValues();
                cv.put("kid", kid);
                cv.put("page_num", page_num);
                cv.put("timestamp", time);
                db.insert("load_words_log", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存关键词
     *
     * @param words
     */
    public void saveKeWords(List<Word> words) {
        synchronized (this) {
            try {
                Long time = System.currentTimeMillis() / 1000;
                db.beginTransaction();
                try {
                    for (Word word : words) {
                        ContentValues cv = new ContentValues();
                        cv.put("note", word.note);
                        cv.put("note_detail", word.note_detail);
                        cv.put("edittime", time);
                        cv.put("optime", time);
                        cv.put("score", -1);
                        cv.put("state", 1);

                        //如果这个单词已存在，更新生词
                        int ret = db.updateWithOnConflict("vocabulary", cv, "title=?", new String[]{
                                word.title
                        }, SQLiteDatabase.CONFLICT_NONE);
                        // updateWithOnConflict returns the number of rows changed, so 0 means no
                        // vocabulary row has this title and one is inserted with type and title
                        // added. An existing row keeps its type, but its note, note_detail, times,
                        // score (-1) and state (1) are overwritten.
                        if (ret <= 0) {
                            cv.put("type", word.type);
                            cv.put("title", word.title);
                            //如果从未添加过，添加生词
                            db.insertWithOnConflict("vocabulary", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    }
                    // All words share one transaction. If any word fails, every word in the list
                    // is rolled back, and the outer catch reports nothing.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 记录最近浏览过的口语页面
     *
     * @param url
     */
    public void saveOralPageLog(String url) {
        synchronized (this) {
            try {
                Long time = System.currentTimeMillis() / 1000;
                ContentValues cv = new ContentValues();
                cv.put("url", url);
                cv.put("timestamp", time);
                db.insert("log_oral", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 读取最近浏览过的口语页面
     *
     * @return
     */
    public String getLastOralPage() {
        String path = "";
        try {
            // "where 1" matches every row. An empty log gives "", and a row whose url is NULL
            // gives null.
            Cursor cursor = query("select * from log_oral where 1 order by timestamp desc limit 1;", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex("url"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * 记录听顺序正文上次听到的段落号
     *
     * @param bid
     * @param cid
     * @param pos
     */
    public void saveTingParagraphLog(int bid, int cid, int pos) {
        synchronized (this) {
            boolean haslearnd = false;
            try {
                // The lookup and the write sit under one lock. Two calls for the same volume and
                // chapter through this class cannot both find no row and both insert.
                Cursor cursor = query("select * from log_ting_Paragraph where last_ting_volume=? and last_ting_chapter=? limit 1;", new String[]{
                        String.valueOf(bid), String.valueOf(cid)
                });
                if (cursor != null) {
                    haslearnd = cursor.moveToFirst();
                    cursor.close();
                }
                if (haslearnd) {
                    //更新
                    Long time = System.currentTimeMillis() / 1000;
                    ContentValues cv = new ContentValues();
                    cv.put("last_ting_voice_paragraph", pos);
                    cv.put("timestamp", time);
                    db.update("log_ting_Paragraph", cv, "last_ting_volume=? and last_ting_chapter=?", new String[]{
                            String.valueOf(bid), String.valueOf(cid)
                    });
                } else {
                    //添加
                    Long time = System.currentTimeMillis() / 1000;
                    ContentValues cv = new ContentValues();
                    cv.put("last_ting_volume", bid);
                    cv.put("last_ting_chapter", cid);
                    cv.put("last_ting_voice_paragraph", pos);
                    cv.put("timestamp", time);
                    db.insert("log_ting_Paragraph", null, cv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取听顺序正文上次听到的段落号
     *
     * @param bid
     * @param cid
     * @return
     */
    public int getLastTingParagraph(int bid, int cid) {
        // 0 is returned both when no record exists and on any error, the same value as the first
        // paragraph.
        int pos = 0;
        try {
            Cursor cursor = query("select * from log_ting_Paragraph where last_ting_volume=? and last_ting_chapter=? limit 1;", new String[]{
                    String.valueOf(bid), String.valueOf(cid)
            });
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    pos = cursor.getInt(cursor.getColumnIndex("last_ting_voice_paragraph"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return pos;
    }

    /**
     * 创建一个参数
     *
     * @param _key
     * @param v1
     * @param v2
     * @param v3
     * @param v4
     * @return
     */
    public long insertConfig(String _key, String v1, int v2, long v3, String v4) {
        synchronized (this) {
            long id = 0;
            try {

                ContentValues cv = new ContentValues();
                cv.put("_key", _key);
                cv.put("v1", v1);
                cv.put("v2", v2);
                cv.put("v3", v3);
                cv.put("v4", v4);
                // db.insert returns -1 when the row cannot be written, and id stays 0 if an
                // exception is thrown first. Both mean no row was added.
                id = db.insert("config", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }
    }

    /**
     * 创建一条语音缓存记录
     * @param remoteurl
     * @param localpath
     * @param time
     * @return
     */
    public long insertConfigVoiceCache(String remoteurl, String localpath, long time) {
        synchronized (this) {
            long id = 0;
            try {

                ContentValues cv = new ContentValues();
                cv.put("remoteurl", remoteurl);
                cv.put("localpath", localpath);
                cv.put("time", time);
                id = db.insert("chatvoicecache", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }
    }

    /**
     * 创建一条用户缓存记录
     * @param uid
     * @param device_id
     * @param name
     * @param iconUrl
     * @param time
     * @return
     */
    public long insertConfigUserCache(String uid, String device_id, String name, String iconUrl, long time) {
        synchronized (this) {
            long id = 0;
            try {

                ContentValues cv = new ContentValues();
                cv.put("uid", uid);
                cv.put("device_id", device_id);
                cv.put("name", name);
                cv.put("iconUrl", iconUrl);
                cv.put("time", time);
                id = db.insert("usercache", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }
    }

    /**
     * 创建一条gra记录
     *
     * @return
     */
    public long insertConfigGraItem(String gid, String title, String content, String type, long timestamp) {
        synchronized (this) {
            long id = 0;
            try {
                ContentValues cv = new ContentValues();
                cv.put("gid", gid);
                cv.put("title", title);
                cv.put("content", content);
                cv.put("state", 1);
                cv.put("type", type);
                cv.put("timestamp", timestamp);
                id = db.insert("gra", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }
    }


    /**
     * 更新gra记录的状态
     *
     * @return 更新的行数
     * -------update["状态","时间"]   where("gid")
     */
    public int updateConfigGraItemState(String gid, int state) {
        synchronized (this) {
            int id = 0;
            try {

                ContentValues values = new ContentValues();
                if (!TextUtils.isEmpty(gid)) {
                    // Only states 1 and 2 put anything into values. Any other state leaves it
                    // empty, Android's update rejects empty values with IllegalArgumentException,
                    // the catch takes it, and 0 is returned. State 1 also refreshes timestamp;
                    // state 2 leaves it as it was.
                    if (state == 1) {
                        Long time = System.currentTimeMillis() / 1000;
                        values.put("state", state);
                        values.put("timestamp", time);
                    } else if (state == 2) {
                        values.put("state", state);
                    }
                    id = db.update("gra", values, "gid=?", new String[]{gid});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }
    }

    /**
     * 更新gra记录的内容
     *
     * @return 更新的行数
     */
    public int updateConfigGraItemContent(String gid, String content) {
        synchronized (this) {
            int id = 0;
            try {

                ContentValues values = new ContentValues();
                // An empty gid writes nothing and returns 0. A null content is written as NULL.
                if (!TextUtils.isEmpty(gid)) {
                    values.put("content", content);
                    id = db.update("gra", values, "gid=?", new String[]{gid});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }
    }


    /**
     * 创建一条新的小说阅读记录
     *
     * @return
     */
    public long insertNovel(String title, String path, int total_p, long timestamp) {
        synchronized (this) {
            long id = 0;
            try {

                ContentValues cv = new ContentValues();
                cv.put("title", title);
                cv.put("path", path);
                // A new novel starts with position 0 to 0 and state 1.
                cv.put("cur_p_start", 0);
                cv.put("cur_p_end", 0);
                cv.put("total_p", total_p);
                cv.put("timestamp", timestamp);
                cv.put("state", 1);
                id = db.insert("novel", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }
    }

    /**
     * 根据条件更新小说阅读记录
     *
     * @param whereClause
     * @param names,values
     */
    public void updateNovel(String whereClause, String[] names, String[] values) {
        synchronized (this) {
            try {
                ContentValues cv = new ContentValues();
                // names and values are paired by index. If values is shorter, the exception is
                // thrown before update, so nothing changes. Every value is stored as a string.
                for (int i = 0; i < names.length; i++) {
                    cv.put(names[i], values[i]);
                }
                // No whereArgs are bound, so whereClause must hold its values literally.
                db.update("novel", cv, whereClause, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据条件修改参数记录，null或-1的值不修改
     */
    public void updateConfig(String whereClause, String _key, String v1, int v2, long v3, String v4) {
        synchronized (this) {
            try {
                ContentValues cv = new ContentValues();
                if (_key != null) {
                    cv.put("_key", _key);
                }
                if (v1 != null) {
                    cv.put("v1", v1);
                }
                // -1 means "leave unchanged", so v2 and v3 can never be set to -1 here. If every
                // argument is null or -1, values is empty and the update throws; the catch takes
                // it.
                if (v2 != -1) {
                    cv.put("v2", v2);
                }
                if (v3 != -1) {
                    cv.put("v3", v3);
                }
                if (v4 != null) {
                    cv.put("v4", v4);
                }
                db.update("config", cv, whereClause, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rules as the overload above, except whereArgs fills the ? placeholders in whereClause.
     */
    public void updateConfig(String whereClause, String _key, String v1, int v2, long v3, String v4, String[] whereArgs) {
        synchronized (this) {
            try {
                ContentValues cv = new ContentValues();
                if (_key != null) {
                    cv.put("_key", _key);
                }
                if (v1 != null) {
                    cv.put("v1", v1);
                }
                if (v2 != -1) {
                    cv.put("v2", v2);
                }
                if (v3 != -1) {
                    cv.put("v3", v3);
                }
                if (v4 != null) {
                    cv.put("v4", v4);
                }
                db.update("config", cv, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建一条新的语法积累
     *
     * @param content 语法积累内容
     */
    public long insertLearn(String content) {
        synchronized (this) {
            long id = 0;
            try {
                Long time = System.currentTimeMillis() / 1000;
                ContentValues cv = new ContentValues();
                // The title is the creation second as text. Two entries made in the same second
                // share a title, so the title-keyed updates below change both.
                cv.put("title", String.valueOf(time));
                cv.put("content", content);
                cv.put("edittime", time);
                cv.put("optime", time);
                cv.put("state", 0);
                cv.put("editable", 1);
                id = db.insert("learn", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }
    }


    /**
     * 添加一条查词的纪录
     *
     * @param title
     * @return
     */
    public long insertFindWord(String title) {
        synchronized (this) {
            long id = 0;
            try {
                Long time = System.currentTimeMillis() / 1000;
                ContentValues cv = new ContentValues();
                cv.put("title", title);
                cv.put("timestamp", time);
                id = db.insert("log_dict", null, cv);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return id;
        }
    }


    /**
     * 自动采词历史记录
     * 以“,”分隔，除最后一段外循环插入记录
     *
     * @param title
     */
    public void insertAutoGetWord(String title) {
        synchronized (this) {
            try {

                Long time = System.currentTimeMillis() / 1000;

                //开启事务
                db.beginTransaction();
                // Only SQLException is caught here, so a null title throws NullPointerException
                // out to the caller. The transaction stores either every segment or none of them.
                try {
                    String[] ts = title.split(",");
                    // split(",") drops trailing empty strings, and the loop stops before the last
                    // element. So "a,b,c" stores a and b, "a,b," splits to a and b and stores only
                    // a, and a title with no comma stores nothing.
                    for (int i = 0; i < ts.length - 1; i++) {

                        db.execSQL("insert into autogetwords(title,timestamp) values(?,?)", new Object[]{ts[i], time});
                    }

                    //提交事务
                    db.setTransactionSuccessful();
                } finally {
                    //结束事务
                    db.endTransaction();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 根据条件更新语法积累内容
     *
     * @param whereClause
     * @param content
     * @param state
     */
    public void updateLearn(String whereClause, String content, int state) {
        synchronized (this) {
            try {
                ContentValues cv = new ContentValues();
                if (content != null) {
                    cv.put("content", content);
                }
                // If content is null and state is -1, values is empty; the update throws, the
                // catch takes it, and no row changes.
                if (state != -1) {
                    cv.put("state", state);
                }
                db.update("learn", cv, whereClause, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 根据条件更新语法积累的状态和操作时间
     *
     * @param whereClause
     * @param state
     */
    public void updateLearnState(String whereClause, int state) {
        synchronized (this) {
            try {
                Long time = System.currentTimeMillis() / 1000;
                ContentValues cv = new ContentValues();
                if (state != -1) {
                    cv.put("state", state);
                }
                // optime is always written, so values is never empty even when state is -1 and
                // left unchanged.
                cv.put("optime", time);
                db.update("learn", cv, whereClause, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新一条语法积累内容及操作时间
     * @param title
     * @param content
     */
    public void updateLearn(String title, String content) {
        synchronized (this) {
            try {
                Long time = System.currentTimeMillis() / 1000;
                ContentValues cv = new ContentValues();
                // Nothing is written when content is null or title is empty.
                if (content != null && !TextUtils.isEmpty(title)) {
                    cv.put("content", content);
                    cv.put("optime", time);
                    db.update("learn", cv, "title=?", new String[]{title});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新一条语法积累内容状态
     * @param title
     * @param state
     */
    public void updateLearn(String title, int state) {
        synchronized (this) {
            try {
                Long time = System.currentTimeMillis() / 1000;
                ContentValues cv = new ContentValues();
                // An empty title writes nothing. Otherwise optime is refreshed even when state is
                // -1 and kept.
                if (!TextUtils.isEmpty(title)) {
                    if (state != -1) {
                        cv.put("state", state);
                    }
                    cv.put("optime", time);
                    db.update("learn", cv, "title=?", new String[]{title});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新一条语法积累的stubborn值
     * @param title
     * @param stubborn
     */
    public void updateLearnStubborn(String title, int stubborn) {
        synchronized (this) {
            try {
                ContentValues cv = new ContentValues();
                // A stubborn value of -1 cannot be stored, and an empty title writes nothing.
                if (stubborn != -1 && !TextUtils.isEmpty(title)) {
                    cv.put("stubborn", stubborn);
                    db.update("learn", cv, "title=?", new String[]{title});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
