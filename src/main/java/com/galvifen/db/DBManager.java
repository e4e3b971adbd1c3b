package com.galvifen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.User;
import com.galvifen.shortVideo.AutoCtlSetup;

import java.io.File;
import java.util.HashMap;

/**
 * Holds one writable connection with side files attached under the aliases var, ips and userData.
 * Each alias can be attached only once per connection.
 */
public class DBManager {

	/**
	 * Set true only when the helper opened and both attach calls returned. Otherwise db may be
	 * null, and most methods swallow the resulting exception and return their defaults.
	 */
	public boolean dbSeccess = false;
	private SQLiteDatabase db;
	private DBHelper helper;
	/**
	 * These flags keep repeated attach calls from reattaching an alias, which SQLite rejects.
	 */
	private boolean isAttachVariantsDatabase = false;
	private boolean isAttachIpsDatabase = false;

	public DBManager(Context context) {

		if (context != null) {
			if (DBHelper.getMyDatabaseName(context, "galvifen.d")) {
				try {
					helper = new DBHelper(context);
					db = helper.getWritableDatabase();
					attachVariantsDatabase();
					attachIpsDatabase();
					dbSeccess = true;
				} catch (SQLiteException e) {
					dbSeccess = false;
				}
			}
		}
	}

	/**
	 * Attaches the current user's file as userData only when main is not the default "galvifen.d"
	 * file. It does not detach an existing userData, so if that alias is already attached the
	 * ATTACH throws and the catch swallows it.
	 */
	public void changeDatabase() {
		try {
			int databaseType = 0; // 0确认失败 1默认用户 2其他
			Cursor cursor = db.rawQuery("PRAGMA database_list;", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String file = cursor.getString(cursor.getColumnIndex("file"));
					if (name.equals("main")) {
						if (file.endsWith("galvifen.d")) {
							databaseType = 1;
						} else {
							databaseType = 2;
						}
					}
				}
				cursor.close();
			}
			if (databaseType != 1) {
				if (!new File(DBHelper.mCurDatabasePath + ReaderActivity.mUser.uid).exists()) {
					try {
						new DBHelper(ReaderActivity.mUser, ReaderActivity.mUser.uid).getWritableDatabase();
					} catch (SQLiteException e) {
					}
				}
				db.execSQL(String.format("ATTACH DATABASE '%s' AS %s", DBHelper.mCurDatabasePath + ReaderActivity.mUser.uid, "userData"));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Makes sure the alias userData points at the file named by the current uid. If it points at
	 * another uid's file, it is detached and reattached; if it already matches, nothing is done.
	 */
	public void attachUserDatabase() {
		try {
			int databaseType = 0; // 0确认失败 1已经是要连接的库 2已经连接的不是要连接的文件
			Cursor cursor = db.rawQuery("PRAGMA database_list;", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String file = cursor.getString(cursor.getColumnIndex("file"));
					if (name.equals("userData")) {
						// Matching on "/" + uid keeps one uid from matching as a suffix of
						// another. For example, uid "23" does not match a file ending in "/123".
						if (file.endsWith("/" + ReaderActivity.mUser.uid)) {
							databaseType = 1;
						} else {
							db.execSQL("DETACH DATABASE 'userData';");
							databaseType = 2;
						}
					}
				}
				cursor.close();
			}
			// Reached both when no userData alias was listed (0) and after detaching the wrong one
			// (2).
			if (databaseType != 1) {
				// Opening a DBHelper for the uid creates the per-user file with its schema before
				// it is attached. A failure is swallowed and ATTACH is still tried.
				if (!new File(DBHelper.mCurDatabasePath + ReaderActivity.mUser.uid).exists()) {
					try {
						new DBHelper(ReaderActivity.mUser, ReaderActivity.mUser.uid).getWritableDatabase();
					} catch (SQLiteException e) {
					}
				}
				db.execSQL(String.format("ATTACH DATABASE '%s' AS %s", DBHelper.mCurDatabasePath + ReaderActivity.mUser.uid, "userData"));
			}
		} catch (Exception e) {
		}
	}

	public void attachVariantsDatabase() {
		if (isAttachVariantsDatabase)
			return;
		try {
			// A missing file leaves the flag false, so a later call attaches it once the file
			// exists.
			if (new File(DBHelper.mCurDatabasePath + "variants.d").exists()) {
				db.execSQL(String.format("ATTACH DATABASE '%s' AS %s", DBHelper.mCurDatabasePath + "variants.d", "var"));
				isAttachVariantsDatabase = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void attachIpsDatabase() {
		if (isAttachIpsDatabase)
			return;
		try {
			if (new File(DBHelper.mCurDatabasePath + "ips.d").exists()) {
				db.execSQL(String.format("ATTACH DATABASE '%s' AS %s", DBHelper.mCurDatabasePath + "ips.d", "ips"));
				isAttachIpsDatabase = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null on any error. Callers must check for null and close the cursor.
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
		}
		return cursor;
	}

	public Cursor query(String table, String groupBy, String orderBy, String selection) {
		Cursor cursor = null;
		if (TextUtils.isEmpty(table))
			return cursor;
		try {
			if (TextUtils.isEmpty(table) || TextUtils.isEmpty(table) || TextUtils.isEmpty(table) || TextUtils.isEmpty(table))
				return cursor;
			cursor = db.rawQuery("SELECT * FROM `?` WHERE ?  ORDER BY ? LIMIT ? ", new String[] { table, groupBy, orderBy, selection });
		} catch (Exception e) {
		}

		return cursor;
	}

	public Cursor query(String table, String groupBy, String orderBy) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM `?`  WHERE ?  ORDER BY ?  LIMIT ? ;", new String[] { table, groupBy, orderBy, "ASC" });
		} catch (Exception e) {
		}
		return cursor;
	}

	/**
	 * The result is 0 both for no matches and for any failure. table and having go into the SQL
	 * text as written, while the overload below binds having2 to the ? marks in having.
	 */
	public int count(String table, String having) {
		int r = 0;
		try {
			String sql = "SELECT count(*) FROM  " + table + " WHERE " + having;

			Cursor cursor = db.rawQuery(sql, null);

			if (cursor != null) {
				if (cursor.moveToFirst())
					r = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {

		}
		return r;
	}

	public int count(String table, String having, String[] having2) {
		int r = 0;
		try {
			String sql = "SELECT count(*) FROM  " + table + " WHERE " + having;

			Cursor cursor = db.rawQuery(sql, having2);

			if (cursor != null) {
				if (cursor.moveToFirst())
					r = cursor.getInt(0);
				cursor.close();
			}
		} catch (Exception e) {

		}
		return r;
	}

	/**
	 * Returns the number of rows deleted, or 0 on any error.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		int r = 0;
		try {
			r = db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			r = 0;
		}
		return r;
	}

	public void execSQL(String sql, String args) {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	public void closeDB() {
		try {
			db.close();
		} catch (Exception e) {
		}
	}

	public Cursor queryTheCursor(String table) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM `?`", new String[] { table });
		} catch (Exception e) {
		}
		return cursor;
	}

	public void saveDebug(String content) {
		synchronized (this) {
			try {
				// Timestamps here and elsewhere in this class are in seconds.
				Long timestamp = System.currentTimeMillis() / 1000L;
				ContentValues values = new ContentValues();
				values.put("content", content);
				values.put("timestamp", timestamp);
				this.db.insert("debug", null, values);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs on the executor, so the write happens after this method returns. An empty uid is stored
	 * as "0". A new timestamp is written, which makes this row the one getUser returns.
	 */
	public void saveUser(User user) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				// Every executor write locks the same monitor as saveDebug and saveUserCacheToDB.
				// This keeps each check-then-insert sequence from interleaving with another.
				synchronized (DBManager.this) {
					try {
						String uid = user.uid;
						if (TextUtils.isEmpty(uid)) {
							uid = "0";
						}
						Cursor cursor = query("select * from user where uid=?;", new String[] { uid });
						boolean isLocalIn = false;
						if (cursor != null) {
							isLocalIn = cursor.moveToFirst();
							cursor.close();
						}
						Long timestamp = System.currentTimeMillis() / 1000L;
						ContentValues values = new ContentValues();
						values.put("nickname", user.nickname);
						values.put("iconUrl", user.iconUrl);
						values.put("gender", user.gender);
						values.put("age", user.age);
						values.put("hash", user.hash);
						values.put("qq_openId", user.qq_openId);
						values.put("qq_openKey", user.qq_openKey);
						values.put("qq_expires", user.qq_expires);
						values.put("channel", user.channel);
						values.put("wx", user.wx);
						values.put("qq", user.qq);
						values.put("name", user.name);
						values.put("telephone_number", user.telephone_number);
						values.put("email", user.email);
						values.put("address", user.address);
						values.put("vip", user.vip);
						values.put("timestamp", timestamp);
						if (!isLocalIn) {
							values.put("uid", uid);
							db.insert("user", null, values);
						} else {
							db.update("user", values, "uid=?", new String[] { uid });
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Only updates a row that already exists and never inserts one. The timestamp is not touched,
	 * so getUser's ordering stays the same.
	 */
	public void updateUserVip(User user) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						String uid = user.uid;
						if (TextUtils.isEmpty(uid)) {
							uid = "0";
						}
						Cursor cursor = query("select * from user where uid=?;", new String[] { uid });
						boolean isLocalIn = false;
						if (cursor != null) {
							isLocalIn = cursor.moveToFirst();
							cursor.close();
						}
						ContentValues values = new ContentValues();
						values.put("vip", user.vip);
						if (isLocalIn) {
							db.update("user", values, "uid=?", new String[] { uid });
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Returns the user row with the latest timestamp, which need not be ReaderActivity.mUser. The
	 * map is empty when the table is empty or the query fails.
	 */
	public HashMap<String, String> getUser() {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			Cursor cursor = query("select * from user order by timestamp desc limit 1;", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					map.put("uid", cursor.getString(cursor.getColumnIndex("uid")));
					map.put("nickname", cursor.getString(cursor.getColumnIndex("nickname")));
					map.put("vip", cursor.getString(cursor.getColumnIndex("vip")));
					map.put("iconUrl", cursor.getString(cursor.getColumnIndex("iconUrl")));
					map.put("gender", cursor.getString(cursor.getColumnIndex("gender")));
					map.put("age", cursor.getString(cursor.getColumnIndex("age")));
					map.put("hash", cursor.getString(cursor.getColumnIndex("hash")));
					map.put("qq_openId", cursor.getString(cursor.getColumnIndex("qq_openId")));
					map.put("qq_openKey", cursor.getString(cursor.getColumnIndex("qq_openKey")));
					map.put("qq_expires", cursor.getString(cursor.getColumnIndex("qq_expires")));
					map.put("channel", cursor.getString(cursor.getColumnIndex("channel")));
					map.put("wx", cursor.getString(cursor.getColumnIndex("wx")));
					map.put("qq", cursor.getString(cursor.getColumnIndex("qq")));
					map.put("name", cursor.getString(cursor.getColumnIndex("name")));
					map.put("telephone_number", cursor.getString(cursor.getColumnIndex("telephone_number")));
					map.put("email", cursor.getString(cursor.getColumnIndex("email")));
					map.put("address", cursor.getString(cursor.getColumnIndex("address")));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return map;
	}

	/**
	 * The uid is read from ReaderActivity.mUser when the task runs, not when it is queued. A key
	 * missing from userInfo gives null, which writes NULL into that column.
	 */
	public void saveUserInfo(final HashMap<String, String> userInfo) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						String uid = ReaderActivity.mUser.uid;
						if (TextUtils.isEmpty(uid)) {
							uid = "0";
						}
						Cursor cursor = query("select * from user where uid=?;", new String[] { uid });
						boolean isLocalIn = false;
						if (cursor != null) {
							isLocalIn = cursor.moveToFirst();
							cursor.close();
						}
						Long timestamp = System.currentTimeMillis() / 1000L;
						ContentValues values = new ContentValues();
						values.put("wx", userInfo.get("wx"));
						values.put("qq", userInfo.get("qq"));
						values.put("name", userInfo.get("name"));
						values.put("telephone_number", userInfo.get("telephone_number"));
						values.put("email", userInfo.get("email"));
						values.put("address", userInfo.get("address"));
						values.put("timestamp", timestamp);
						if (!isLocalIn) {
							values.put("uid", uid);
							db.insert("user", null, values);
						} else {
							db.update("user", values, "uid=?", new String[] { uid });
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	public HashMap<String, String> getUserInfo() {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			String uid = ReaderActivity.mUser.uid;
			if (TextUtils.isEmpty(uid)) {
				uid = "0";
			}
			Cursor cursor = query("select * from user where uid=?;", new String[] { uid });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					map.put("uid", cursor.getString(cursor.getColumnIndex("uid")));
					map.put("wx", cursor.getString(cursor.getColumnIndex("wx")));
					map.put("qq", cursor.getString(cursor.getColumnIndex("qq")));
					map.put("name", cursor.getString(cursor.getColumnIndex("name")));
					map.put("telephone_number", cursor.getString(cursor.getColumnIndex("telephone_number")));
					map.put("email", cursor.getString(cursor.getColumnIndex("email")));
					map.put("address", cursor.getString(cursor.getColumnIndex("address")));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return map;
	}

	public User getUserCacheFromDB(final String theKey) {
		User user = null;
		try {
			// The cutoff is 30 days before now, in seconds. Example: with now = 1,700,000,000 the
			// cutoff is 1,697,408,000.
			final long time = System.currentTimeMillis() / 1000L - 3600 * 24 * 30;
			// 删除过期的
			ReaderActivity.getExecutorService().execute(new Runnable() {
				@Override
				public void run() {
					synchronized (DBManager.this) {
						try {
							delete("usercache", "time<?", new String[] { String.valueOf(time) });
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			// The purge above runs on the executor and may not have finished yet. The time>=?
			// condition keeps expired rows out either way.
			Cursor cursor = query("select * from usercache where uid=? and time>=? order by id desc limit 1;", new String[] { theKey, String.valueOf(time) });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String nickname = cursor.getString(cursor.getColumnIndex("name"));
					String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
					user = new User(theKey, nickname, iconUrl);
				}
				cursor.close();
			}

			// Fallback that treats theKey as a device id. The returned User takes its uid from the
			// row, not from theKey.
			if (user == null) {
				cursor = query("select * from usercache where device_id=? and time>=? order by id desc limit 1;", new String[] { theKey, String.valueOf(time) });
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						String uid = cursor.getString(cursor.getColumnIndex("uid"));
						String nickname = cursor.getString(cursor.getColumnIndex("name"));
						String iconUrl = cursor.getString(cursor.getColumnIndex("iconUrl"));
						user = new User(uid, nickname, iconUrl);
					}
					cursor.close();
				}
			}
		} catch (Exception e) {

		}
		return user;
	}

	/**
	 * Does nothing when a row for this uid already exists, since isInsert is then true; the stored
	 * name and icon are not refreshed. If uid, nickname or iconUrl is empty there is no lookup and
	 * insertConfigUserCache always runs, so repeated calls can add several rows.
	 * getUserCacheFromDB then reads the one with the highest id.
	 */
	public void saveUserCacheToDB(final User user, final String deviceId) {
		synchronized (this) {
			try {
				long time = System.currentTimeMillis() / 1000L;
				Cursor cursor;
				String uid = user.uid;
				String nickname = user.nickname;
				String iconUrl = user.iconUrl;
				boolean isInsert = false;
				if (!(TextUtils.isEmpty(uid) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(iconUrl))) {
					cursor = query("select * from usercache where uid=?   limit  1;", new String[] { uid });
					if (cursor != null) {
						isInsert = cursor.moveToFirst();
						cursor.close();
					}
				}
				if (!isInsert) {
					insertConfigUserCache(uid, deviceId, nickname, iconUrl, time);
				}
			} catch (Exception e) {
			}
		}
	}

	public HashMap<String, String> getReaderState() {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// Keys absent from config leave the matching static fields at their current values.
			Cursor cursor = query("select * from config where _key IN('voice_type','voice_play_type','pen_num','font_size','display_module','level','main_bt_num','show_ad','video_auto_ctl','showWordListLeftOrRightDrag','autoPause','autoPauseInterval','autoReplay','autoReplayTimesFrequency','showExplainDelay','showExplainDelayInterval','kuaiSuGenduPeiying','noDifNoPause','receiveChat');", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String _key = cursor.getString(cursor.getColumnIndex("_key"));
					if (_key.equals("voice_type")) {
						User.voice_type = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("voice_play_type")) {
						User.voice_play_type = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("pen_num")) {
						User.pen_num = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("font_size")) {
						User.font_size = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("day_night")) {
						User.display_module = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("level")) {
						User.level = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("main_bt_num")) {
						User.main_bt_num = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("show_ad")) {
						User.show_ad = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("video_auto_ctl")) {
						User.video_auto_ctl = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("showWordListLeftOrRightDrag")) {
						User.showWordListLeftOrRightDrag = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("autoPause")) {
						AutoCtlSetup.autoPause = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("autoPauseInterval")) {
						// The stored value is in milliseconds and becomes seconds as a float: 1500
						// gives 1.5f.
						AutoCtlSetup.autoPauseInterval = 1.0f * cursor.getInt(cursor.getColumnIndex("value")) / 1000f;
					} else if (_key.equals("autoReplay")) {
						AutoCtlSetup.autoReplay = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("autoReplayTimesFrequency")) {
						AutoCtlSetup.autoReplayTimesFrequency = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("showExplainDelay")) {
						AutoCtlSetup.showExplainDelay = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("showExplainDelayInterval")) {
						AutoCtlSetup.showExplainDelayInterval = 1.0f * cursor.getInt(cursor.getColumnIndex("value")) / 1000f;
					} else if (_key.equals("kuaiSuGenduPeiying")) {
						AutoCtlSetup.kuaiSuGenduPeiying = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("noDifNoPause")) {
						AutoCtlSetup.noDifNoPause = cursor.getInt(cursor.getColumnIndex("value"));
					} else if (_key.equals("receiveChat")) {
						AutoCtlSetup.receiveChat = cursor.getInt(cursor.getColumnIndex("value"));
					}
				}
				cursor.close();
			}
			// Takes the most recent log_read row. Fields that are not stored get fixed defaults,
			// and the map stays empty when there is no row.
			cursor = query("select * from log_read order by timestamp desc limit 1;", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					map.put("type", cursor.getString(cursor.getColumnIndex("type")));
					map.put("x_id", cursor.getString(cursor.getColumnIndex("x_id")));
					map.put("page_id", cursor.getString(cursor.getColumnIndex("page_id")));
					map.put("url", cursor.getString(cursor.getColumnIndex("url")));
					map.put("title", "");
					map.put("subject", "");
					map.put("icon", "");
					map.put("live_url", "");
					map.put("live", "0");
					map.put("teacher_uid", "0");
					map.put("timestamp", cursor.getString(cursor.getColumnIndex("timestamp")));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return map;
	}

	/**
	 * updateConfig passes where to SQLite as raw SQL with no bound args. A value of -1 leaves the
	 * stored value unchanged on update. If no row was updated and key is non-null, it inserts with
	 * CONFLICT_REPLACE, writing value as given (even -1) and empty content. With a null key and no
	 * matching row, nothing is written.
	 */
	public void updateConfig(final String where, final String key, final long value) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						Long timestamp = System.currentTimeMillis() / 1000L;
						ContentValues values = new ContentValues();
						if (key != null) {
							values.put("_key", key);
						}
						if (value != -1) {
							values.put("value", value);
						}
						values.put("timestamp", timestamp);

						// The update returns the number of rows changed, so 0 means no row matched
						// where and the insert fallback runs.
						long _id = db.updateWithOnConflict("config", values, where, null, 0);
						if (_id <= 0) {
							if (key != null) {
								values.put("_key", key);
								values.put("value", value);
								values.put("content", "");
								db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
							}
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Like updateConfig, but the insert fallback needs both key and content to be non-null, and it
	 * stores value 0.
	 */
	public void updateConfigContent(final String where, final String key, final String content) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						Long timestamp = System.currentTimeMillis() / 1000L;
						ContentValues values = new ContentValues();
						if (key != null) {
							values.put("_key", key);
						}
						if (content != null) {
							values.put("content", content);
						}
						values.put("timestamp", timestamp);

						long _id = db.updateWithOnConflict("config", values, where, null, 0);
						if (_id <= 0) {
							if (key != null && content != null) {
								values.put("_key", key);
								values.put("value", 0);
								values.put("content", content);
								db.insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
							}
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Reads the newest row (highest id) for the key. It returns 0 when the key is missing or the
	 * query fails, so that can't be told apart from a stored 0.
	 */
	public long getConfigValueByKey(String key) {
		long value = 0;
		try {
			Cursor cursor = query("select * from config where _key=? order by id desc limit 1;", new String[] { key });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					value = cursor.getLong(cursor.getColumnIndex("value"));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return value;
	}

}
