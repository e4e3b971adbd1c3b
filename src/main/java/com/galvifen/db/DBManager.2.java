package com.galvifen.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Writes run either on ReaderActivity's executor or on the calling thread, and all of them
 * synchronize on this instance. Reads outside the log export methods take no lock.
 */
public class DBManager {
	private SQLiteDatabase db;

	// 【获取】Config某key的内容
	public String getConfigContentByKey(String key) {
		// Returns "" when the key has no row or an exception is thrown. If the key has several
		// rows, the one with the highest id wins.
		String value = "";
		try {
			Cursor cursor = query("select * from config where _key=? order by id desc limit 1;", new String[]{key});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					value = cursor.getString(cursor.getColumnIndex("content"));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return value;
	}

	// 【获取】上次复习时间
    public long getLastReviewTime() {
        long time = 0L;
        try {
			// There is no ordering, so any matching row may be read. Returns 0 when there is none.
			Cursor cursor = query("select * from config where _key=? limit 1;", new String[]{"last_review_time"});
			if (cursor != null) {
                if (cursor.moveToFirst()) {
                    time = cursor.getLong(cursor.getColumnIndex("timestamp"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return time;
    }

    // 【获取】系列ID最后读到的page_id
    public HashMap<String, String> getLastReadPageId(String type, String x_id) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.clear();
        try {
            Cursor cursor = query("select * from log_read where type=? and x_id=? order by id desc limit 1;", new String[]{type, x_id});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    map.put("page_id", cursor.getString(cursor.getColumnIndex("page_id")));
                    // timestamp is stored in seconds, so it is multiplied by 1000 for Date, e.g.
                    // 86400 becomes 86400000 ms.
                    String time = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(cursor.getLong(cursor.getColumnIndex("timestamp")) * 1000L));
                    map.put("date", time);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return map;
    }

    // 【获取】系列ID最后读到page_id, video_msec
    public HashMap<String, String> getLastReadLog(int type, PageId pid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.clear();
        try {
            // Returns an empty map when that exact page has no log row.
            Cursor cursor = query("select * from log_read where type=? and x_id=? and page_id=? order by id desc limit 1;", new String[]{String.valueOf(type), String.valueOf(pid.x_id), String.valueOf(pid.page_id)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    map.put("page_id", cursor.getString(cursor.getColumnIndex("page_id")));
                    map.put("video_msec", cursor.getString(cursor.getColumnIndex("video_msec")));
                    map.put("timestamp", cursor.getString(cursor.getColumnIndex("timestamp")));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return map;
    }

	// 【获取】某系列下最后阅读page
	public HashMap<String, Object> getAiLastReadLog(int type, int x_id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.clear();
		try {
			Cursor cursor = query("select * from log_read where type=? and x_id=?  order by id desc limit 1;", new String[]{String.valueOf(type), String.valueOf(x_id)});
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					map.put("type", type);
					map.put("x_id", x_id);
					// Both "id" and "page_id" hold the page_id column.
					map.put("id", cursor.getInt(cursor.getColumnIndex("page_id")));
					map.put("page_id", cursor.getInt(cursor.getColumnIndex("page_id")));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return map;
	}

    // 【插入】log_read，单页阅读记录
    public void insertLogRead(final int _type, final int _x_id, final int _page_id) {
        // Queued on the executor and serialized with the other writers through this instance's
        // lock. A type of 0 or below is dropped, and the caller gets no result.
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        if (_type > 0) {
                            Long _timestamp = System.currentTimeMillis() / 1000L;

                            ContentValues values = new ContentValues();
                            values.put("type", _type);
                            values.put("x_id", _x_id);
                            values.put("page_id", _page_id);
                            values.put("url", "");
                            values.put("html", "");
                            // The mark has a trailing dash and the url is empty, e.g. type 5, x_id
                            // 12, page 3 gives "5-12-3-".
                            values.put("mark", _type + "-" + _x_id + "-" + _page_id + "-");
                            values.put("timestamp", _timestamp);

                            db.insert("log_read", null, values);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // 【插入】log_read，单页阅读记录
    public long insertLogRead(final String str_type, final String chapterUrl, final String content, final HashMap<String, Object> map) {
        // Unlike the int overloads, this one runs on the caller's thread and holds the lock for
        // both the lookup and the write. It returns the number of rows updated, the new row id
        // from insert, or 0 when the type is rejected or an exception is thrown.
        synchronized (DBManager.this) {
            long returned = 0L;
            try {
                // A null or empty type and "0" are rejected.
                if (!"0".equals(str_type) && !TextUtils.isEmpty(str_type)) {
                    Long _timestamp = System.currentTimeMillis() / 1000L;

                    // A missing x_id becomes the text "null", which then goes into both the mark
                    // and the lookup.
                    String str_x_id = String.valueOf(map.get("x_id"));
                    // The page field of the mark is always 1, so there is one mark per type, x_id
                    // and chapter url, e.g. "6-42-1-" followed by the url.
                    String mark = str_type + "-" + str_x_id + "-1-" + chapterUrl;
                    // Matches only rows stored with page_id 1.
                    Cursor cursor = query("select * from log_read where  x_id=? and page_id=1 and mark=? order by id desc limit 1;", new String[]{str_x_id, mark});
                    boolean exist = false;
                    if (cursor != null) {
                        exist = cursor.moveToFirst();
                        cursor.close();
                    }

                    if (exist) {
                        ContentValues values = new ContentValues();
                        // An empty content keeps the stored html. The timestamp is always
                        // refreshed, while type and url stay as they are.
                        if (!TextUtils.isEmpty(content)) {
                            values.put("html", content);
                        }
                        values.put("timestamp", _timestamp);
                        returned = db.update("log_read", values, "x_id=? and page_id=1 and mark=?", new String[]{str_x_id, mark});
                    } else {
                        int _page_id = 1;
                        if (map.containsKey("page_id")) {
                            try {
                                // A page_id that is not numeric falls back to 1.
                                _page_id = Integer.parseInt(String.valueOf(map.get("page_id")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                _page_id = 1;
                            }
                        }
                        ContentValues values = new ContentValues();
                        values.put("type", str_type);
                        values.put("x_id", str_x_id);
                        values.put("page_id", _page_id);
                        values.put("url", chapterUrl);
                        values.put("html", content);
                        values.put("mark", mark);
                        values.put("timestamp", _timestamp);
                        returned = db.insert("log_read", null, values);
                    }
                }
            } catch (Exception e) {
            }
            return returned;
        }
    }

    // 【插入】log_read，单页阅读记录: 视频进度
    public void insertLogRead(final int type, final PageId pageId, final long video_msec) {
        // Every call adds a new row, and getLastReadLog returns the one with the highest id. The
        // mark uses the same format as the int overload.
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        if (type > 0) {
                            Long _timestamp = System.currentTimeMillis() / 1000L;

                            ContentValues values = new ContentValues();
                            values.put("type", type);
                            values.put("x_id", pageId.x_id);
                            values.put("page_id", pageId.page_id);
                            values.put("url", "");
                            values.put("html", "");
                            values.put("mark", type + "-" + pageId.x_id + "-" + pageId.page_id + "-");
                            values.put("video_msec", video_msec);
                            values.put("timestamp", _timestamp);

                            db.insert("log_read", null, values);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // 【插入】log_op, 操作记录
    public void insertLogOp(final int op_num) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        Long _timestamp = System.currentTimeMillis() / 1000L;

                        ContentValues values = new ContentValues();
                        values.put("op_number", op_num);
                        values.put("timestamp", _timestamp);

                        db.insert("log_op", null, values);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    // 【获取】log_read, 阅读记录
    public String getReadLogData() {
        String readLogData = "";
        synchronized (DBManager.this) {
            try {
                // Exports only rows newer than upload_log_time, then moves that cutoff to now.
                // getOpLogData reads and resets the same key, so whichever of the two runs second
                // sees only rows written after the first one reset it.
                Cursor cursor = query("select * from log_read where timestamp>?;", new String[]{String.valueOf(getConfigValueByKey("upload_log_time"))});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String str_type = cursor.getString(cursor.getColumnIndex("type"));
                        String str_x_id = cursor.getString(cursor.getColumnIndex("x_id"));
                        String str_page_id = cursor.getString(cursor.getColumnIndex("page_id"));
                        // The url is URL-encoded so that commas and pipes inside it cannot split
                        // the record.
                        String url = URLEncoder.encode(cursor.getString(cursor.getColumnIndex("url")), "UTF-8");
                        String str_timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));

                        // Each row is appended as "|type,x_id,page_id,url,timestamp" with a
                        // leading pipe, e.g. "|5,12,3,,1000". No matching rows gives "".
                        readLogData += "|" + str_type + "," + str_x_id + "," + str_page_id + "," + url + "," + str_timestamp;
                    }
                    cursor.close();
                }
                // The cutoff is written in seconds so it compares directly with the timestamp
                // column.
                updateConfig("_key='upload_log_time'", null, System.currentTimeMillis() / 1000L);
            } catch (Exception e) {
            }
        }

        return readLogData;
    }

    // 【获取】某系列的最后精读
    public String getLastIntensiveReadedPage(String x_id) {
        String resultUrl = "";
        try {
            // Takes the newest type 12 row by timestamp, or "" when there is none.
            Cursor cursor = query("select * from log_read where type=12 and x_id=? order by timestamp desc limit 1;", new String[]{String.valueOf(x_id)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    resultUrl = cursor.getString(cursor.getColumnIndex("url"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultUrl;
    }

    // 【获取】log_op, 操作记录
    public String getOpLogData() {
        String opLogData = "";
        synchronized (DBManager.this) {
            try {
                // Shares the upload_log_time cutoff with getReadLogData, so the order in which the
                // two are called decides which rows each one returns.
                Cursor cursor = query("select * from log_op where timestamp>?;", new String[]{String.valueOf(getConfigValueByKey("upload_log_time"))});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String op_number = cursor.getString(cursor.getColumnIndex("op_number"));
                        String str_timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));

                        opLogData += "|" + op_number + "," + str_timestamp;
                    }
                    cursor.close();
                }
                updateConfig("_key='upload_log_time'", null, System.currentTimeMillis() / 1000L);
            } catch (Exception e) {
            }
        }

        return opLogData;
    }

    // 【获取】本地历史List
    public List<HashMap<String, Object>> getHistoryList(int offset) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        list.clear();

        Cursor xilieCursor = null;
        Cursor logCursor = null;
        Cursor contentCursor = null;
        try {
			// Pages through the shelf by its timestamp, 10 entries at a time, starting at offset.
			String sql = "SELECT " +
					"a.id,a.type,a.subtype,a.x_id,a.icon,a.title,a.subject,c.timestamp " +
					"FROM " +
					"shelf AS c INNER JOIN xilie AS a " +
					"ON a.id=c.xilie_table_id " +
					"ORDER BY c.timestamp DESC " +
					"LIMIT ?,?;";

            String from = offset + "";
            String to = "10";
			xilieCursor = query(sql, new String[]{from, to});
            if (xilieCursor != null) {
                while (xilieCursor.moveToNext()) {
                	int type = xilieCursor.getInt(xilieCursor.getColumnIndex("type"));
                	// Entries with a type of 0 or below are skipped after the limit, so a page can
                	// hold fewer than 10 items.
                	if(type > 0) {
						DataItem item = new DataItem();
						item.xilie_table_id = xilieCursor.getInt(xilieCursor.getColumnIndex("id"));
						item.type = type;
						item.subtype = xilieCursor.getInt(xilieCursor.getColumnIndex("subtype"));
						item.x_id = xilieCursor.getInt(xilieCursor.getColumnIndex("x_id"));
						item.icon = xilieCursor.getString(xilieCursor.getColumnIndex("icon"));
						item.timestamp = xilieCursor.getLong(xilieCursor.getColumnIndex("timestamp"));

						// Type 10 always gets the fixed dictionary title. Any other empty title is
						// replaced with "无标题".
						item.title = (10 == item.type ? "词典" : xilieCursor.getString(xilieCursor.getColumnIndex("title")));
						item.title = TextUtils.isEmpty(item.title) ? "无标题" : item.title;

						item.subject = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(xilieCursor.getLong(xilieCursor.getColumnIndex("timestamp")) * 1000L));

						// The newest page_content row supplies show, url and the VIP fields. If
						// there is none, the item keeps its defaults.
						contentCursor = query("select * from page_content where type=? and x_id=? order by timestamp desc limit 1;", new String[]{String.valueOf(item.type), String.valueOf(item.x_id)});
						if (contentCursor != null) {
							while (contentCursor.moveToNext()) {
								item.show = contentCursor.getString(contentCursor.getColumnIndex("show"));
								item.url = contentCursor.getString(contentCursor.getColumnIndex("url"));
								item.hOff = contentCursor.getInt(contentCursor.getColumnIndex("hOff"));
								item.hVip = contentCursor.getInt(contentCursor.getColumnIndex("hVip"));
								item.isVip = contentCursor.getInt(contentCursor.getColumnIndex("isVip"));
								item.fzm = contentCursor.getString(contentCursor.getColumnIndex("fzm"));
							}
							contentCursor.close();
						}

						logCursor = query("select * from log_read where type=? and x_id=? order by timestamp desc limit 1;", new String[]{String.valueOf(item.type), String.valueOf(item.x_id)});
						if (logCursor != null) {
							while (logCursor.moveToNext()) {
								item.page_id = logCursor.getInt(logCursor.getColumnIndex("page_id"));

								// For type 1 the url from page_content is kept; every other type
								// takes the url from the newest log row.
								if (item.type != 1) {
									item.url = logCursor.getString(logCursor.getColumnIndex("url"));
								}
							}
							logCursor.close();
						}

						list.add(item.getMap());
					}
                }
                xilieCursor.close();
            }
        } catch (Exception e) {
        }
        return list;
    }

    // 【获取】Index界面本地历史List
    public List<HashMap<String, Object>> getIndexHistoryList(int offset) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        list.clear();

        try {
            // Type 6 rows match a series by url, type 12 rows by x_id but need a non-empty url,
            // and all other types need an empty url and match on type and x_id. Grouping by title
            // keeps one row per title, and SQLite picks which row's other columns come back.
            // Bookmarked rows sort first, then the newest.
            String sql = "select a.id,a.type,a.x_id,a.page_id,a.url,a.timestamp,a.setBookMark,b.title,b.icon " +
					"from log_read as a join xilie as b " +
					"on (a.type=b.type and a.type<>6 and a.type<>12 and a.x_id=b.x_id and a.url='') " +
					"or (a.type=6  and b.type=6  and a.url<>''  and a.url=b.url) " +
					"or (a.type=12 and b.type=12  and a.url<>''  and a.x_id=b.x_id) " +
					"group by b.title " +
					"order by a.setBookMark desc,a.timestamp desc limit ?,?;";

            // LIMIT ?,? takes the offset, then the count. Offset 20 returns grouped rows 21 to 30
            // before the filter below, so a page can hold fewer than 10 items.
            String from = offset + "";
            String to = "10";
            Cursor cursor = query(sql, new String[]{from, to});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DataItem item = new DataItem();
                    item.type = cursor.getInt(cursor.getColumnIndex("type"));
                    item.x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
                    item.page_id = cursor.getInt(cursor.getColumnIndex("page_id"));
                    item.url = cursor.getString(cursor.getColumnIndex("url"));
                    item.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

					item.title = (10 == item.type ? "词典" : cursor.getString(cursor.getColumnIndex("title")));
                    item.icon = cursor.getString(cursor.getColumnIndex("icon"));
                    String time = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(cursor.getLong(cursor.getColumnIndex("timestamp")) * 1000L));

					// The text "null" is treated the same as no url; the subject then becomes e.g.
					// "page 3, " followed by the date.
					if (!TextUtils.isEmpty(item.url) && !"null".equals(item.url)) {
						item.subject = item.url;
					} else {
                        item.subject = "page " + item.page_id + ", " + time;
                    }

                    HashMap<String, Object> _map = item.getMap();
                    // id is the log_read row id, which is what setBookMark takes.
                    _map.put("setBookMark", cursor.getString(cursor.getColumnIndex("setBookMark")));
                    _map.put("id", cursor.getString(cursor.getColumnIndex("id")));
                    // Dictionary entries (type 10) and rows whose title is empty or the text
                    // "null" are dropped after the limit has been applied.
                    if (item.type != 10 && !TextUtils.isEmpty(item.title) && !"null".equals(item.title)) {
                        list.add(_map);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        return list;
    }

	// 设置书签
	public void setBookMark(final String id, final String bookMarkJSON) {
		// Runs on the executor, so the caller returns before the update. An unknown id changes
		// nothing.
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						Cursor cursor = query("select * from log_read where id=?;", new String[]{String.valueOf(id)});
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								String _type = cursor.getString(cursor.getColumnIndex("type"));
								String _x_id = cursor.getString(cursor.getColumnIndex("x_id"));

								ContentValues values = new ContentValues();
								values.put("setBookMark", bookMarkJSON);

								// For type 6 the bookmark goes on that one row only. For any other
								// type it goes on every row of the series with the same type and
								// x_id.
								if ("6".equals(_type)) {
									db.update("log_read", values, "id=?", new String[]{id});
								} else {
									db.update("log_read", values, "type=? and x_id=?", new String[]{_type, _x_id});
								}
							}
							cursor.close();
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	// 【获取】某小说本地历史记录
    public HashMap<String, Object> getLocalNovelHistory(int type, int x_id) {
        HashMap<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.clear();
        try {
            // Returns an empty map when x_id has no type 5 row.
            Cursor cursor = query("select * from log_read where type=5 and x_id=? order by timestamp desc limit 1;", new String[]{String.valueOf(x_id)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    DataItem item = new DataItem();
                    item.type = cursor.getInt(cursor.getColumnIndex("type"));
                    item.x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
                    item.page_id = cursor.getInt(cursor.getColumnIndex("page_id"));
                    item.url = cursor.getString(cursor.getColumnIndex("url"));

                    itemMap.putAll(item.getMap());
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        return itemMap;
    }

    // 【获取】生词数，并按传入的数值记录或更新
    public int getTotalNewWords(final String tag, int new_words_count) {
        int total_new_words_count = 0;
        try {
            Cursor cursor = query("select * from new_words_count_log where tag=? limit 1;", new String[]{tag});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    total_new_words_count = cursor.getInt(cursor.getColumnIndex("count"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        // The stored count only grows. With a stored 30, passing 25 returns 30 and passing 40
        // returns 40 and queues an update. A count of 0 takes the insert branch.
        if (total_new_words_count == 0) {
            total_new_words_count = new_words_count;
            final int _new_words_count = new_words_count;
            // The write is queued, so for a short time the returned value can be ahead of what the
            // table holds.
            ReaderActivity.getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (DBManager.this) {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("tag", tag);
                            values.put("count", _new_words_count);
                            values.put("timestamp", System.currentTimeMillis() / 1000L);
                            db.insert("new_words_count_log", null, values);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } else {
            if (total_new_words_count < new_words_count) {
                total_new_words_count = new_words_count;

                final int _new_words_count = new_words_count;
                ReaderActivity.getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (DBManager.this) {
                            try {
                                ContentValues values = new ContentValues();
                                values.put("count", _new_words_count);

                                db.update("new_words_count_log", values, "tag=?", new String[]{tag});
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        }

        return total_new_words_count;
    }

    // 【更新】该阅读数对应的正确率 ratio_all_ok
    public void updateRatioAllOk(final String tag, final int ratio_all_ok) {
        // This also refreshes the timestamp, which makes the tag the newest one in canNextItem's
        // lookup.
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put("ratio_all_ok", ratio_all_ok);
                        values.put("timestamp", System.currentTimeMillis() / 1000L);

                        db.update("new_words_count_log", values, "tag=?", new String[]{tag});
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

	// 判断是否可切换下一批："can"，或正确率不足时返回最近一次的tag
    public String canNextItem(int type, String today_tag) {
		// Returns "can" when today's tag has a row or when no row exists at all, because the ratio
		// then stays at 100. It returns "no" only when an exception is thrown.
		String canNextItem = "no";
        String result;
        try {
            Cursor cursor = query("select * from new_words_count_log where tag=? order by timestamp desc limit 1;", new String[]{today_tag});
            result = "can";
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    canNextItem = "can";
                }
                cursor.close();
            }

            // 今天无记录时，按最近一次记录的正确率决定
            if (canNextItem.equals("no")) {
                String yestoday_tag = "";
				int yesterday_ok_ratio = 100;

                // Matches tags that start with the type and a dash: type 3 matches "3-..." but not
                // "30-...".
                Cursor cursor2 = query("select * from new_words_count_log where tag like ? order by timestamp desc limit 1;", new String[]{type + "-%"});
                if (cursor2 != null) {
                    if (cursor2.moveToFirst()) {
                        yesterday_ok_ratio = cursor2.getInt(cursor2.getColumnIndex("ratio_all_ok"));
                        yestoday_tag = cursor2.getString(cursor2.getColumnIndex("tag"));
                    }
                    cursor2.close();
                }

                // A ratio below 80 returns the latest tag instead of "can", e.g. 79 returns the
                // tag and 80 returns "can".
                if (yesterday_ok_ratio < 80) {
                    result = yestoday_tag;
                }
            } else {
                result = canNextItem;
            }
        } catch (Exception e) {
            result = canNextItem;
        }

        return result;
    }

    /**
     * Returns an empty map when the page is not stored. timestamp is returned as a Long.
     */
    public HashMap<String, Object> getPageData(int type, int x_id, int page_id) {
        HashMap<String, Object> pageMap = new HashMap<String, Object>();
        pageMap.clear();

        try {
            Cursor cursor = query("select * from page_content where type=? and x_id=? and page_id=?;", new String[]{String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    pageMap.put("type", cursor.getInt(cursor.getColumnIndex("type")));
                    pageMap.put("x_id", cursor.getInt(cursor.getColumnIndex("x_id")));
                    pageMap.put("page_id", cursor.getInt(cursor.getColumnIndex("page_id")));
                    pageMap.put("pre_id", cursor.getInt(cursor.getColumnIndex("pre_id")));
                    pageMap.put("next_id", cursor.getInt(cursor.getColumnIndex("next_id")));
                    pageMap.put("p_num_start", cursor.getInt(cursor.getColumnIndex("p_num_start")));
                    pageMap.put("p_num_end", cursor.getInt(cursor.getColumnIndex("p_num_end")));
                    pageMap.put("font_size", cursor.getInt(cursor.getColumnIndex("font_size")));
                    pageMap.put("show", cursor.getString(cursor.getColumnIndex("show")));
                    pageMap.put("content", cursor.getString(cursor.getColumnIndex("content")));
                    pageMap.put("ci_hui", cursor.getString(cursor.getColumnIndex("ci_hui")));
                    pageMap.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        return pageMap;
    }

}
