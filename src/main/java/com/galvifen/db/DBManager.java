package com.galvifen.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.galvifen.content.ContentEssayView;
import com.galvifen.content.ContentOralView;
import com.galvifen.data.ZmItem;
import com.galvifen.loader.AsyncImageLoader;
import com.galvifen.pannel.PannelVocabularySetup;
import com.galvifen.reader.AESUtils;
import com.galvifen.reader.AiSetup;
import com.galvifen.reader.ContentInfo;
import com.galvifen.reader.DataItem;
import com.galvifen.reader.DoneCallback;
import com.galvifen.reader.PageId;
import com.galvifen.reader.ReaderActivity;
import com.galvifen.reader.Sentence;
import com.galvifen.reader.User;
import com.galvifen.reader.Util;
import com.galvifen.reader.VocabularySetup;
import com.galvifen.reader.Word;
import com.galvifen.shortVideo.AutoCtlSetup;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one writable connection with side files attached under the aliases var, ips and userData.
 * Each alias can be attached only once per connection.
 */
@SuppressWarnings("unchecked")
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


	// ---- from part 2
/**
 * Writes run either on ReaderActivity's executor or on the calling thread, and all of them
 * synchronize on this instance. Reads outside the log export methods take no lock.
 */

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


	// ---- from part 3
	
	public List<HashMap<String, Object>> getPageVoiceData(int type, int x_id, int page_id){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			Cursor cursor = query("select * from page_voice where type=? and x_id=? and page_id=?;", 
					new String[] {String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id)});
			if(cursor != null){
				int i = 0;
				while(cursor.moveToNext()){
					i++;
					HashMap<String, Object> map = new HashMap<String, Object>();
					// "order" is the 1-based position in cursor order, so the third row returned
					// gets 3.
					map.put("order", i);
					map.put("type", cursor.getInt(cursor.getColumnIndex("type")));
					map.put("x_id", cursor.getInt(cursor.getColumnIndex("x_id")));
					map.put("page_id", cursor.getInt(cursor.getColumnIndex("page_id")));
					map.put("location", cursor.getString(cursor.getColumnIndex("location")));
					map.put("voice_mark_1", cursor.getString(cursor.getColumnIndex("voice_mark_1")));
					map.put("voice_mark_2", cursor.getString(cursor.getColumnIndex("voice_mark_2")));
					map.put("voice_mark_3", cursor.getString(cursor.getColumnIndex("voice_mark_3")));
					map.put("score", cursor.getInt(cursor.getColumnIndex("score")));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					map.put("show", content);
					String zh = cursor.getString(cursor.getColumnIndex("zh"));
					if(TextUtils.isEmpty(zh)){
						map.put("zh", "无翻译");
					}else{
						map.put("zh", zh);
					}
					// The tag strip removes everything from each '<' to the next '>', so
					// "a<b>x</b>c" becomes "axc". "show" keeps the raw markup for display.
					map.put("content", content.replaceAll("<[^<]*>", ""));
					map.put("ci_hui", cursor.getString(cursor.getColumnIndex("ci_hui")));
					map.put("duration", cursor.getLong(cursor.getColumnIndex("duration")));
					list.add(map);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		
		return list;
	}
	
	public List<HashMap<String, Object>> getPageVoiceData(int vip, int type, int x_id, int page_id){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			Cursor cursor = query("select * from page_voice where type=? and x_id=? and page_id=? and vip=?;", 
					new String[] {String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id), String.valueOf(vip>0?1:0)});
			if(cursor != null){
				int i = 0;
				while(cursor.moveToNext()){
					i++;
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("order", i);
					map.put("type", cursor.getInt(cursor.getColumnIndex("type")));
					map.put("x_id", cursor.getInt(cursor.getColumnIndex("x_id")));
					map.put("page_id", cursor.getInt(cursor.getColumnIndex("page_id")));
					map.put("location", cursor.getString(cursor.getColumnIndex("location")));
					map.put("voice_mark_1", cursor.getString(cursor.getColumnIndex("voice_mark_1")));
					map.put("voice_mark_2", cursor.getString(cursor.getColumnIndex("voice_mark_2")));
					map.put("voice_mark_3", cursor.getString(cursor.getColumnIndex("voice_mark_3")));
					map.put("score", cursor.getInt(cursor.getColumnIndex("score")));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					map.put("show", content);
					String zh = cursor.getString(cursor.getColumnIndex("zh"));
					if(TextUtils.isEmpty(zh)){
						map.put("zh", "无翻译");
					}else{
						map.put("zh", zh);
					}
					map.put("content", content.replaceAll("<[^<]*>", ""));
					map.put("ci_hui", cursor.getString(cursor.getColumnIndex("ci_hui")));
					map.put("duration", cursor.getLong(cursor.getColumnIndex("duration")));
					list.add(map);
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		
		return list;
	}
	
	public void clearOldZmData(int type, int x_id, int page_id){
		// Locks the same monitor as saveZmFileMd5 and the background task in saveContentInfo, so
		// writes to these tables do not interleave.
		synchronized (this) {
			try {
				Cursor cursor = query("select * from page_voice where type=? and x_id=? and page_id=?", 
						new String[] {String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id)});
				if(cursor != null){
					// The voice_mark_3 values must be read before the page_voice rows are deleted
					// below, or the matching data_voice rows could no longer be found. Only the
					// data_voice deletes share this transaction.
					db.beginTransaction();
					try {
						while(cursor.moveToNext()){
							String voice_mark_3 = cursor.getString(cursor.getColumnIndex("voice_mark_3"));
							delete("data_voice", "voice_mark=? and dir=?", 
									new String[] {voice_mark_3, "enmp3"});
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
					cursor.close();
				}
				delete("page_voice", "type=? and x_id=? and page_id=?", 
						new String[] {String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id)});
			} catch (Exception e) {
			}
		}
	}
	
	public void saveZmFileMd5(int type, int x_id, int page_id, String fzm_md5){
		synchronized (this) {
			try {
				ContentValues values = new ContentValues();
				values.put("fzm_MD5", fzm_md5);
				db.update("page_content", values, "type=? and x_id=? and page_id=?", new String[] {String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id)});
			} catch (Exception e) {
			}
		}
	}
	
	public List<HashMap<String, Object>> getShortVideoList(int page){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = null;
		try {
			// page from 1 to 999999999 lists backwards from that page_id, inclusive. page above
			// 1000000000 gets that exact row plus ids below the threshold. Zero, negatives and
			// exactly 1000000000 fall to the newest-by-id query. Each returns at most 9 rows.
			if(page>0 && page<1000000000){
				cursor = query("select * from page_content where type=1 and page_id<=? order by page_id desc limit 9;", new String[] {String.valueOf(page)});
			}else if(page>1000000000){
				cursor = query("select * from page_content where type=1 and (page_id=? or page_id<1000000000) order by page_id desc limit 9;", new String[] {String.valueOf(page)});
			}else{
				cursor = query("select * from page_content where type=1 and page_id<1000000000 order by id desc limit 9;", null);
			}
			if(cursor != null){
				int ad = 0;
				while(cursor.moveToNext()){
					// placeholder entry for an ad slot
					if(ReaderActivity.mUser.vip<=0 && User.show_ad==1 && (ad==4 || ad==8 || (page>0 && ad==1))){
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("type", "9");
						map.put("x_id", "0");
						map.put("page_id", "0");
						map.put("pre_id", "0");
						map.put("next_id", "0");
						map.put("pages", "0");
						map.put("p_num_start", "0");
						map.put("p_num_end", "0");
						map.put("font_size", "0");
						map.put("title", "");
						map.put("subject", "");
						map.put("show", "");
						map.put("content", "");
						map.put("subject", "");
						map.put("ci_hui", "");
						map.put("timestamp", "0");
						map.put("hOff", "0");
						map.put("hVip", "0");
						map.put("isVip", "0");
						map.put("fzm", "");
						list.add(map);
					}
					ad++;
					
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("type", cursor.getInt(cursor.getColumnIndex("type")));
					map.put("x_id", cursor.getInt(cursor.getColumnIndex("x_id")));
					map.put("page_id", cursor.getInt(cursor.getColumnIndex("page_id")));
					map.put("pre_id", cursor.getInt(cursor.getColumnIndex("pre_id")));
					map.put("next_id", cursor.getInt(cursor.getColumnIndex("next_id")));
					map.put("pages", cursor.getString(cursor.getColumnIndex("pages")));
					map.put("p_num_start", cursor.getInt(cursor.getColumnIndex("p_num_start")));
					map.put("p_num_end", cursor.getInt(cursor.getColumnIndex("p_num_end")));
					map.put("font_size", cursor.getInt(cursor.getColumnIndex("font_size")));
					map.put("title", cursor.getString(cursor.getColumnIndex("title")));
					map.put("subject", cursor.getString(cursor.getColumnIndex("subject")));
					map.put("show", cursor.getString(cursor.getColumnIndex("show")));
					map.put("content", cursor.getString(cursor.getColumnIndex("content")));
					map.put("subject", cursor.getString(cursor.getColumnIndex("subject")));
					map.put("ci_hui", cursor.getString(cursor.getColumnIndex("ci_hui")));
					map.put("timestamp", cursor.getLong(cursor.getColumnIndex("timestamp")));
					map.put("hOff", cursor.getInt(cursor.getColumnIndex("hOff")));
					map.put("hVip", cursor.getInt(cursor.getColumnIndex("hVip")));
					map.put("isVip", cursor.getInt(cursor.getColumnIndex("isVip")));
					map.put("fzm", cursor.getString(cursor.getColumnIndex("fzm")));
					list.add(map);
				}
				cursor.close();
			}
			// The leading entry is added only when something was found, so an empty query result
			// stays an empty list.
			if(!list.isEmpty()){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("type", "8");
				map.put("x_id", ReaderActivity.MAIN_PRODUCT);
				map.put("page_id", ReaderActivity.MAIN_PRODUCT);
				map.put("pre_id", "0");
				map.put("next_id", "0");
				map.put("pages", ReaderActivity.MAIN_PRODUCT);
				map.put("p_num_start", "0");
				map.put("p_num_end", "0");
				map.put("font_size", "16");
				map.put("title", "");
				map.put("subject", "");
				map.put("show", "https://www.app-host.example/client/detail/"+ReaderActivity.MAIN_PRODUCT);
				map.put("content", "load/node/image/"+ReaderActivity.MAIN_PRODUCT);
				map.put("ci_hui", "");
				map.put("timestamp", "0");
				map.put("hOff", "0");
				map.put("hVip", "0");
				map.put("isVip", "0");
				map.put("fzm", "");
				// Index 0 puts this entry ahead of all rows and ad slots.
				list.add(0, map);
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	public List<HashMap<String, Object>> getShortVideoLogById(int page_id){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			// With limit 1 the loop below runs at most once.
			Cursor cursor = query("select a.*,b.icon,b.title,b.subject from page_content as a join xilie as b on a.type=b.type and a.x_id=b.x_id where a.type=1 and a.page_id=? limit 1;", 
					new String[] {String.valueOf(page_id)});
			if(cursor != null){
				while(cursor.moveToNext()){
					DataItem item = new DataItem();
					item.type = cursor.getInt(cursor.getColumnIndex("type"));
					item.x_id = cursor.getInt(cursor.getColumnIndex("x_id"));
					item.page_id = cursor.getInt(cursor.getColumnIndex("page_id"));
					item.title = cursor.getString(cursor.getColumnIndex("title"));
					item.subject = cursor.getString(cursor.getColumnIndex("subject"));
					item.icon = cursor.getString(cursor.getColumnIndex("icon"));
					item.url = cursor.getString(cursor.getColumnIndex("url"));
					item.show = cursor.getString(cursor.getColumnIndex("show"));
					item.hOff = cursor.getInt(cursor.getColumnIndex("hOff"));
					item.hVip = cursor.getInt(cursor.getColumnIndex("hVip"));
					item.isVip = cursor.getInt(cursor.getColumnIndex("isVip"));
					item.fzm = cursor.getString(cursor.getColumnIndex("fzm"));
					item.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
					list.add(item.getMap());
				}
				cursor.close();
			}
			// Final order is the fixed entry at index 0, then the row, then a default type 8 item
			// for non-vip users when ads are shown.
			if(!list.isEmpty()){
				if(ReaderActivity.mUser.vip<=0 && User.show_ad==1){
					DataItem item = new DataItem();
					item.type = 8;
					list.add(item.getMap());
				}
				DataItem item = new DataItem();
				item.type = 8;
				item.x_id = ReaderActivity.MAIN_PRODUCT;
				item.page_id = ReaderActivity.MAIN_PRODUCT;
				item.show = "https://www.app-host.example/client/detail/"+ReaderActivity.MAIN_PRODUCT;
				item.icon = "load/node/image/"+ReaderActivity.MAIN_PRODUCT;
				list.add(0, item.getMap());
			}
		} catch (Exception e) {
		}
		
		return list;
	}
	
	public void saveContentInfo(final HashMap<String, Object> map){
		// The write runs later on the executor, and this method returns first. The x_id
		// replacement and xilie_table_id written back into map appear only after the task has run.
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						String type = String.valueOf(map.get("type")).trim();
						// Type 8 is what the list builders above use for their extra entries, so
						// those entries are never stored.
						if("7".equals(type) || "8".equals(type) || "0".equals(type) || TextUtils.isEmpty(type))
							return;
						int x_id = 0;
						Long xilie_table_id = 0L;
						try {
							// An unparsable x_id leaves 0, which sends the entry to the x_id-keyed
							// path below unless type is 6.
							x_id = Integer.parseInt(String.valueOf(map.get("x_id")));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						Long now = System.currentTimeMillis()/1000;
						Cursor cursor = null;
						boolean exist = false;
						// Type 6 and ids above 1000000000 are matched by the Util.getUrl form of
						// url instead of by x_id. On a match, the stored x_id replaces the one in
						// map, but the local x_id used further down keeps the parsed value.
						if("6".equals(type) || x_id>1000000000){
							String url = Util.getUrl(String.valueOf(map.get("url")));
							cursor = query("select * from xilie where type=? and url=?;", 
									new String[] {type, url});
							if(cursor != null){
								if(cursor.moveToFirst()) {
									map.put("x_id", cursor.getInt(cursor.getColumnIndex("x_id")));
									xilie_table_id = cursor.getLong(cursor.getColumnIndex("id"));
									exist = true;
								}
								cursor.close();
							}
							String icon = String.valueOf(map.get("icon"));
							if(!exist){
								ContentValues values = new ContentValues();
								values.put("type", String.valueOf(map.get("type")));
								values.put("x_id", String.valueOf(map.get("x_id")));
								values.put("pages", String.valueOf(map.get("pages")));
								values.put("title", String.valueOf(map.get("title")));
								values.put("url", url);
								values.put("subject", String.valueOf(map.get("subject")));
								values.put("icon", icon);
								values.put("live_url", String.valueOf(map.get("live_url")));
								values.put("teacher_uid", String.valueOf(map.get("teacher_uid")));
								values.put("timestamp", now);
								// SQLiteDatabase.insert returns -1 on failure. That value fails
								// the xilie_table_id > 0 check below, so no shelf row is written.
								xilie_table_id = db.insert("xilie", null, values);
							}else{
								ContentValues values = new ContentValues();
								values.put("title", String.valueOf(map.get("title")));
								if(!TextUtils.isEmpty(icon))
									values.put("icon", icon);
								db.update("xilie", values, "type=? and url=?", 
										new String[] {type, url});
							}
						}else {
							cursor = query("select * from xilie where type=? and x_id=?;", 
									new String[] {type, String.valueOf(map.get("x_id"))});
							if(cursor != null){
								if(cursor.moveToFirst()) {
									xilie_table_id = cursor.getLong(cursor.getColumnIndex("id"));
									exist = true;
								}
								cursor.close();
							}
							if(!exist){
								ContentValues values = new ContentValues();
								values.put("type", String.valueOf(map.get("type")));
								values.put("x_id", String.valueOf(map.get("x_id")));
								values.put("pages", String.valueOf(map.get("pages")));
								values.put("title", String.valueOf(map.get("title")));
								values.put("url", String.valueOf(map.get("url")));
								values.put("subject", String.valueOf(map.get("subject")));
								values.put("icon", String.valueOf(map.get("icon")));
								values.put("live_url", String.valueOf(map.get("live_url")));
								values.put("teacher_uid", String.valueOf(map.get("teacher_uid")));
								values.put("timestamp", now);
								if(map.containsKey("subtype"))
									values.put("subtype", String.valueOf(map.get("subtype")));
								// On insert, main-icon takes precedence over icon.
								if(!TextUtils.isEmpty(String.valueOf(map.get("main-icon"))))
									values.put("icon", String.valueOf(map.get("main-icon")));
								xilie_table_id = db.insert("xilie", null, values);
							}else if(map.containsKey("subtype")){
								String subtype = String.valueOf(map.get("subtype"));
								if("2".equals(subtype)){
									ContentValues values = new ContentValues();
									values.put("subtype", subtype);
									db.update("xilie", values, "type=? and x_id=?", 
											new String[] {type, String.valueOf(map.get("x_id"))});
								}
							}
						}
						
						// Only these types get a page_content row. For all others, only the xilie
						// and shelf steps apply.
						if("1".equals(type) || "6".equals(type) || "12".equals(type)
								 || "16".equals(type) || "18".equals(type)){
							String page_id = String.valueOf(map.get("page_id"));
							// These pages are deduplicated by show equal to the raw url, not the
							// Util.getUrl form used for xilie above.
							if(x_id>1000000000){
								cursor = query("select * from page_content where type=? and show=?;",
										new String[] {type, String.valueOf(map.get("url"))});
								exist = false;
								if(cursor != null){
									exist = cursor.moveToFirst();
									cursor.close();
								}
								
								if(!exist){
									String url = String.valueOf(map.get("url"));
									ContentValues values = new ContentValues();
									values.put("type", type);
									values.put("x_id", x_id);
									values.put("page_id", page_id);
									values.put("pre_id", 0);
									values.put("next_id", 0);
									values.put("show", url);
									values.put("url", url);
									values.put("timestamp", now);
									db.insert("page_content", null, values);
								}
							}else{
								// A page_content row that already exists is left unchanged. Only
								// missing pages are inserted.
								cursor = query("select * from page_content where type=? and x_id=? and page_id=?;", 
										new String[] {type, String.valueOf(x_id), page_id});
								exist = false;
								if(cursor != null){
									exist = cursor.moveToFirst();
									cursor.close();
								}
								
								if(!exist){
									String url = String.valueOf(map.get("url"));
									ContentValues values = new ContentValues();
									values.put("type", type);
									values.put("x_id", x_id);
									values.put("page_id", page_id);
									values.put("pre_id", 0);
									values.put("next_id", 0);
									values.put("show", url);
									values.put("url", url);
									values.put("content", String.valueOf(map.get("content")));
									values.put("hOff", String.valueOf(map.get("hOff")));
									values.put("hVip", String.valueOf(map.get("hVip")));
									values.put("isVip", String.valueOf(map.get("isVip")));
									values.put("fzm", String.valueOf(map.get("fzm")));
									values.put("timestamp", now);
									db.insert("page_content", null, values);
								}
							}
						}
						
						// A new shelf row starts in state 1. An existing row in state 3 is reset
						// to 1, and other states are kept. The timestamp is refreshed either way.
						if(xilie_table_id>0){
							cursor = query("select * from shelf where xilie_table_id=? limit 1;", new String[] {String.valueOf(xilie_table_id)});
							exist = false;
							int state = 0;
							if(cursor != null) {
								if(cursor.moveToFirst()) {
									state = cursor.getInt(cursor.getColumnIndex("state"));
									exist = true;
								}
								cursor.close();
							}
							if(!exist) {
								ContentValues values = new ContentValues();
								values.put("xilie_table_id", xilie_table_id);
								values.put("state", 1);
								values.put("timestamp", now);
								db.insert("shelf", null, values);
							}else{
								ContentValues values = new ContentValues();
								values.put("xilie_table_id", xilie_table_id);
								if(state==3) values.put("state", 1);
								values.put("timestamp", now);
								db.update("shelf", values, "xilie_table_id=?", new String[] {String.valueOf(xilie_table_id)});
							}
							// The write-back lets the caller's map carry the series row id once
							// the task finishes.
							map.put("xilie_table_id", xilie_table_id);
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}
	

	// ---- from part 4
/**
 * Reads and writes the xilie, page_content, data_img and data_voice tables. Every method swallows
 * its exceptions and returns its default: an empty string, an empty collection, null, 0 or false.
 * Stored timestamps are in whole seconds.
 */

    /**
     * Used without a null check. If it is not open, the failure ends up in a catch block and the
     * method returns its default value.
     */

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


	// ---- from part 5
/**
 * All writes lock this instance, including the two that run on the ReaderActivity executor, so
 * inserts never interleave with the duplicate checks that come before them. Errors are swallowed:
 * writers skip the row or batch, and readers return their empty default.
 */

	//初始化本地视频
	public void saveLocalVideoList(List<HashMap<String, String>> local_list){
		synchronized (this) {
			try {
				Long timestamp = System.currentTimeMillis()/1000;

				for(HashMap<String, String> li : local_list){
					// Each item gets its own second-based id one above the previous. For example,
					// a start of 1700000000 gives the first item 1700000001 and the second
					// 1700000002. Because these ids exceed 1000000000, getLocalVideoByTitle and
					// loadRandLocalVideo can pick local rows out with page_id>1000000000.
					timestamp += 1;
					String title = li.get("name"), video = li.get("video"), zm = li.get("zm");

					boolean is_xilie_page = false;
					String x_id = "";
					String query_sql = "select * from page_content where title=? and show=?;";
					// A local video is identified by its title and its file path together, and the
					// file path is stored in "show".
					Cursor c = query(query_sql, new String[]{title, video});
					if (c != null) {
						if(c.moveToFirst()) {
							is_xilie_page = true;
							x_id = c.getString(c.getColumnIndex("x_id"));
						}
						c.close();
					}

					// 不存在 - 添加
					if(!is_xilie_page){
						ContentValues values = new ContentValues();
						values.put("type", 1);//视频
						values.put("x_id", timestamp);
						values.put("page_id", timestamp);
						values.put("title", title);

						values.put("show", video);
						values.put("url", video);

						values.put("content", "");
						values.put("ci_hui", "");
						values.put("timestamp", timestamp);

						db.insert("page_content", null, values);
					}

					// 是否存在
					boolean is_xilie = false;
					// A series row is added unless the page already existed and its x_id already
					// has a type=1 series row.
					if(is_xilie_page){
						Cursor c1 = query("select * from xilie where type=1 and x_id=?;", new String[]{x_id});
						if (c1 != null) {
							is_xilie = c1.moveToFirst();
							c1.close();
						}
					}

					if(!is_xilie){
						ContentValues values = new ContentValues();
						values.put("type", 1);//视频
						values.put("x_id", timestamp);
						values.put("pages", "");

						values.put("url", video);
						values.put("title", title);

						values.put("subject", "");
						values.put("icon", "");

						values.put("live_url", "");
						values.put("teacher_uid", "0");
						values.put("timestamp", timestamp);

						db.insert("xilie", null, values);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	//视频_页面_添加
	public void saveVideoPageData(final int _type, final JSONObject page_item, final String path){
		// The insert happens later on the executor, so the caller returns before the row exists. A
		// missing JSON key throws, and the page is then skipped without notice.
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						Cursor c = query("select * from page_content where type=? and x_id=? and page_id=?;",
								new String[]{String.valueOf(_type),String.valueOf(page_item.getInt("x_id")),String.valueOf(page_item.getInt("page_id"))});
						boolean isPage = false;
						if (c != null) {
							isPage = c.moveToFirst();
							c.close();
						}

						if(!isPage){
							Long timestamp = System.currentTimeMillis()/1000;

							ContentValues values = new ContentValues();
							values.put("type", _type);
							values.put("x_id", page_item.getInt("x_id"));
							values.put("page_id", page_item.getInt("page_id"));
							values.put("pre_id", page_item.getInt("pre_id"));
							values.put("next_id", page_item.getInt("next_id"));
							values.put("title", page_item.getString("title"));
							values.put("subject", page_item.getString("subject"));
							values.put("show", page_item.getString("show"));

							values.put("content", page_item.getString("content"));
							values.put("ci_hui", page_item.getString("ci_hui"));
							values.put("timestamp", timestamp);

							db.insert("page_content", null, values);
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}
	//视频_语音_添加
	public void saveVideoVoiceData(int _type, JSONObject voice_item){
		synchronized (this) {
			try {
				// A voice row is unique per type, x_id, page_id and location. An existing row is
				// left unchanged.
				Cursor c = query("select * from page_voice where type=? and x_id=? and page_id=? and location=?;",
						new String[]{String.valueOf(_type),String.valueOf(voice_item.getInt("x_id")),String.valueOf(voice_item.getInt("page_id")),voice_item.getString("location")});
				boolean isPage = false;
				if (c != null) {
					isPage = c.moveToFirst();
					c.close();
				}


				if(!isPage){
					ContentValues values = new ContentValues();
					values.put("type", _type);
					values.put("x_id", voice_item.getInt("x_id"));
					values.put("page_id", voice_item.getInt("page_id"));
					values.put("location", voice_item.getString("location"));

					values.put("voice_mark_1", voice_item.getString("voice_mark_1"));
					values.put("voice_mark_2", voice_item.getString("voice_mark_2"));
					values.put("content", voice_item.getString("content"));
					values.put("duration", voice_item.getLong("duration"));

					db.insert("page_voice", null, values);
				}
			} catch (Exception e) {
			}
		}
	}

	//描述：添加视频字幕数据
	public void saveZimuData(List<ZmItem> zmList){
		synchronized (this) {
			try {
				if(db==null){
					return;
				}

				// One transaction for the whole subtitle list. Any exception, including a null
				// text_en, skips setTransactionSuccessful, and endTransaction then discards every
				// row of the batch.
				db.beginTransaction();
				try{
					for (ZmItem zm : zmList){
						int type = zm._type;
						PageId pid = zm.pageId;
						long strat_million = zm.strat_million, end_million = zm.end_million;
						String text_en = zm.text_en, text_zh = zm.text_zh;
						int vip = zm.vip;

						// The location key is "page_id|start|end" in milliseconds. For example,
						// page 5 from 1200 to 3400 gives "5|1200|3400" and a duration of 2200.
						String location = pid.page_id + "|" + strat_million + "|" + end_million;
						long duration = (end_million - strat_million);
						String ci_hui = "";
						// The text is split into English and ci_hui only when there are exactly
						// two parts. Any other count keeps the whole text and leaves ci_hui empty.
						// A trailing empty part is dropped by split, so "abc<3uedu>" counts as one
						// part.
						String[] texts = text_en.split("<3uedu>");
						if(texts.length == 2){
							text_en = texts[0].trim();
							ci_hui = texts[1].trim();
						}

						// The duplicate check uses the trimmed English text together with zh. A
						// matching row only has vip refreshed; its other columns stay as first
						// stored.
						Cursor c = query("select * from page_voice where type=? and x_id=? and page_id=? and location=? and content=? and zh=?;",
								new String[]{String.valueOf(type),String.valueOf(pid.x_id),String.valueOf(pid.page_id),location,text_en,text_zh});
						boolean isPage = false;
						if (c != null) {
							isPage = c.moveToFirst();
							c.close();
						}

						if(!isPage){
							ContentValues values = new ContentValues();
							values.put("type", type);
							values.put("x_id", pid.x_id);
							values.put("page_id", pid.page_id);
							values.put("location", location);

							values.put("voice_mark_1", "");
							values.put("voice_mark_2", "");
							values.put("content", text_en);
							values.put("ci_hui", ci_hui);
							values.put("zh", text_zh);
							values.put("duration", duration);
							values.put("vip", vip);

							db.insert("page_voice", null, values);
						}else{
							ContentValues values = new ContentValues();
							values.put("vip", vip);
							db.update("page_voice", values, "type=? and x_id=? and page_id=? and location=? and content=? and zh=?",
									new String[]{String.valueOf(type),String.valueOf(pid.x_id),String.valueOf(pid.page_id),location,text_en,text_zh});
						}

					}
					db.setTransactionSuccessful();
				}catch (Exception e){
				}finally{
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//描述：添加视频字幕数据
	public void saveZimuData(int type, PageId pid, long strat_million, long end_million, String text_en, String text_zh, int vip){
		synchronized (this) {
			try {
				// This handles the same location, split and dedupe rules as the list version, but
				// without a transaction or a null check on db.
				String location = pid.page_id + "|" + strat_million + "|" + end_million;
				long duration = (end_million - strat_million);
				String ci_hui = "";
				String[] texts = text_en.split("<3uedu>");
				if(texts.length == 2){
					text_en = texts[0].trim();
					ci_hui = texts[1].trim();
				}

				Cursor c = query("select * from page_voice where type=? and x_id=? and page_id=? and location=? and content=? and zh=?;",
						new String[]{String.valueOf(type),String.valueOf(pid.x_id),String.valueOf(pid.page_id),location,text_en,text_zh});
				boolean isPage = false;
				if (c != null) {
					isPage = c.moveToFirst();
					c.close();
				}

				if(!isPage){
					ContentValues values = new ContentValues();
					values.put("type", type);
					values.put("x_id", pid.x_id);
					values.put("page_id", pid.page_id);
					values.put("location", location);

					values.put("voice_mark_1", "");
					values.put("voice_mark_2", "");
					values.put("content", text_en);
					values.put("ci_hui", ci_hui);
					values.put("zh", text_zh);
					values.put("duration", duration);
					values.put("vip", vip);

					db.insert("page_voice", null, values);
				}else{
					ContentValues values = new ContentValues();
					values.put("vip", vip);
					db.update("page_voice", values, "type=? and x_id=? and page_id=? and location=? and content=? and zh=?",
							new String[]{String.valueOf(type),String.valueOf(pid.x_id),String.valueOf(pid.page_id),location,text_en,text_zh});
				}
			} catch (Exception e) {
			}
		}
	}


	/**--------------------特殊查询 Start-----------------------------*/
	//根据type、x_id查视频图标
	public String getVideoIcon(int type, int x_id){
		// "" is returned when the series is missing or the lookup fails.
		String icon = "";
		try {
			Cursor c = query("select * from xilie where type=? and x_id=?;",
					new String[]{String.valueOf(type),String.valueOf(x_id)});
			if (c != null) {
				if(c.moveToFirst()){
					icon = c.getString(c.getColumnIndex("icon"));
				}
				c.close();
			}
		} catch (Exception e) {
		}
		return icon;
	}

	//获取本地视频路径
	public String getLocalVideoByTitle(HashMap<String, Object> item) {
		String path = "";
		try {
			// Only rows made by saveLocalVideoList match, and the file path returned is the one
			// stored in "show". The result is "" when there is no match or on error.
			Cursor c = query("select * from page_content where x_id=? and page_id=? and type=1 and page_id>1000000000;",
					new String[]{String.valueOf(item.get("x_id")), String.valueOf(item.get("page_id"))});
			if (c != null) {
				if(c.moveToFirst()){
					path = c.getString(c.getColumnIndex("show"));
				}
				c.close();
			}
		} catch (Exception e) {}
		return path;
	}

	//随机读取2个本地视频
	public List<HashMap<String, String>> loadRandLocalVideo() {
		List<HashMap<String, String>> dItemList = new ArrayList<HashMap<String, String>>();

		try {
			// Rows are taken from the computed id upward in id order, so the list may hold fewer
			// than two entries, or none at all.
			String query_sql = "SELECT * FROM `page_content` AS t1 " +
					"JOIN (SELECT ROUND(random() * ((SELECT MAX(id) FROM `page_content` where type=1 and page_id>1000000000 )-(SELECT MIN(id) FROM `page_content` where type=1 and page_id>1000000000 ))+(SELECT MIN(id) FROM `page_content` where type=1 and page_id>1000000000 )) AS id) AS t2 " +
					"WHERE t1.id >= t2.id and t1.type=1 and t1.page_id>1000000000  ORDER BY t1.id LIMIT 2;";

			Cursor c = query(query_sql,null);
			if (c != null) {
				while(c.moveToNext()){
					String type = c.getString(c.getColumnIndex("type"));
					String x_id = c.getString(c.getColumnIndex("x_id"));
					String page_id = c.getString(c.getColumnIndex("page_id"));

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", type);
					map.put("x_id", x_id);
					map.put("page_id", page_id);
					// "pages" repeats page_id, and the remaining fields get fixed defaults because
					// page_content has no series data.
					map.put("pages", page_id);

					map.put("url", "");
					map.put("title", c.getString(c.getColumnIndex("title")));
					map.put("subject", "");
					map.put("icon", "");

					map.put("level", "0");
					map.put("live_url", "");
					map.put("live", "0");
					map.put("teacher_uid", "0");
					map.put("timestamp", c.getString(c.getColumnIndex("timestamp")));

					dItemList.add(map);
				}
				c.close();
			}
		} catch (Exception e) {}

		return dItemList;
	}
	//随机读取1个视频
	public List<HashMap<String, String>> loadRandVideo() {
		List<HashMap<String, String>> dItemList = new ArrayList<HashMap<String, String>>();

		try {
			String query_sql = "SELECT * FROM `page_content` AS t1 " +
					"JOIN (SELECT ROUND(random() * ((SELECT MAX(id) FROM `page_content` where type=1 )-(SELECT MIN(id) FROM `page_content` where type=1 ))+(SELECT MIN(id) FROM `page_content` where type=1 )) AS id) AS t2 " +
					"WHERE t1.id >= t2.id and t1.type=1  ORDER BY t1.id LIMIT 2;";
			Cursor c = query(query_sql,null);
			if (c != null) {
				// Only the first row is used, even though the query allows two.
				if(c.moveToFirst()){
					String type = c.getString(c.getColumnIndex("type"));
					String x_id = c.getString(c.getColumnIndex("x_id"));
					String page_id = c.getString(c.getColumnIndex("page_id"));

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", type);
					map.put("x_id", x_id);
					map.put("page_id", page_id);
					map.put("pages", page_id);

					map.put("url", "");
					map.put("title", c.getString(c.getColumnIndex("title")));
					map.put("subject", "");
					map.put("icon", "");

					map.put("level", "0");
					map.put("live_url", "");
					map.put("live", "0");
					map.put("teacher_uid", "0");
					map.put("timestamp", c.getString(c.getColumnIndex("timestamp")));

					dItemList.add(map);
				}
				c.close();
			}
		} catch (Exception e) {}

		return dItemList;
	}


	//下一个视频[顺序]
	public HashMap<String, Object> loadNextVideo(PageId pid){
		HashMap<String, Object> map = new HashMap<>();

		try {
			int rId = 0;
			String query_sql = "SELECT * FROM `page_content` where type=1 and x_id=? and page_id=? LIMIT 1;";
			Cursor c = query(query_sql, new String[]{String.valueOf(pid.x_id), String.valueOf(pid.page_id)});
			if (c != null) {
				if(c.moveToFirst()){
					rId = c.getInt(c.getColumnIndex("id"));
				}
				c.close();
			}

			// When the current page is not found, rId stays 0, so this returns a type=1 row with
			// any positive id.
			query_sql = "SELECT * FROM `page_content` where type=1 and id>? LIMIT 1;";
			Cursor c1 = query(query_sql, new String[]{String.valueOf(rId)});
			if (c1 != null) {
				if(c1.moveToFirst()){
					DataItem tmp = new DataItem();
					tmp.type = c1.getInt(c1.getColumnIndex("type"));
					tmp.x_id = c1.getInt(c1.getColumnIndex("x_id"));
					tmp.page_id = c1.getInt(c1.getColumnIndex("page_id"));
					tmp.pages = c1.getString(c1.getColumnIndex("page_id"));

					tmp.title = c1.getString(c1.getColumnIndex("title"));
					tmp.timestamp = c1.getLong(c1.getColumnIndex("timestamp"));

					map.putAll(tmp.getMap());
				}
				c1.close();
			}

			// After the last video, playback wraps around to a type=1 row with id>0.
			if(map.isEmpty()){
				query_sql = "SELECT * FROM `page_content` where type=1 and id>0 LIMIT 1;";
				Cursor c2 = query(query_sql, null);
				if (c2 != null) {
					if(c2.moveToFirst()){
						DataItem tmp = new DataItem();
						tmp.type = c2.getInt(c2.getColumnIndex("type"));
						tmp.x_id = c2.getInt(c2.getColumnIndex("x_id"));
						tmp.page_id = c2.getInt(c2.getColumnIndex("page_id"));
						tmp.pages = c2.getString(c2.getColumnIndex("page_id"));

						tmp.title = c2.getString(c2.getColumnIndex("title"));
						tmp.timestamp = c2.getLong(c2.getColumnIndex("timestamp"));

						map.putAll(tmp.getMap());
					}
					c2.close();
				}
			}
		} catch (Exception e) {
		}

		return map;
	}

	//短视频[云端]
	public void saveShortVideoPageList(final List<HashMap<String, Object>> list) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						Long timestamp = System.currentTimeMillis() / 1000;

						// If anything throws inside this loop, endTransaction rolls the whole page
						// batch back. The exception then reaches the outer catch, so the series
						// pass below never runs.
						db.beginTransaction();
						try {
							for (HashMap<String, Object> li : list) {
								// String.valueOf turns a missing key into the text "null", and
								// that text is what gets stored. Only type "1" entries are kept.
								String type = String.valueOf(li.get("type"));
								if (!"1".equals(type)) {
									continue;
								}

								int isPage = 0;
								ContentValues values = new ContentValues();
								values.put("type", "1");
								values.put("x_id", String.valueOf(li.get("x_id")));
								values.put("page_id", String.valueOf(li.get("page_id")));
								values.put("pages", String.valueOf(li.get("pages")));
								values.put("title", String.valueOf(li.get("title")));
								values.put("content", String.valueOf(li.get("content")));

								values.put("subject", String.valueOf(li.get("show")));

								values.put("hOff", String.valueOf(li.get("hOff")));
								values.put("hVip", String.valueOf(li.get("hVip")));
								values.put("isVip", String.valueOf(li.get("isVip")));
								values.put("fzm", String.valueOf(li.get("fzm")));

								values.put("timestamp", timestamp);

								// Updating first leaves "show" untouched, so a path saved by
								// updateShortVideoPath survives a later list refresh. "show" is
								// only written when no row matched and a new one is inserted.
								isPage = db.updateWithOnConflict("page_content", values, "type=1 and x_id=? and page_id=?",
										new String[]{String.valueOf(li.get("x_id")), String.valueOf(li.get("page_id"))}, SQLiteDatabase.CONFLICT_NONE);
								if (isPage <= 0) {
									values.put("show", String.valueOf(li.get("show")));
									db.insertWithOnConflict("page_content", null, values, SQLiteDatabase.CONFLICT_REPLACE);
								}
							}
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}


						db.beginTransaction();
						try {
							for (HashMap<String, Object> li : list) {
								Cursor c3 = query("select * from xilie where type=1 and x_id=?;", new String[]{String.valueOf(li.get("x_id"))});
								boolean is_xilie = false;
								if (c3 != null) {
									is_xilie = c3.moveToFirst();
									c3.close();
								}

								// Skip when the lookup gave no cursor or the series already
								// exists. Every row in this call shares the same timestamp.
								if (c3 == null || is_xilie) {
									continue;
								}

								String type = String.valueOf(li.get("type"));
								if (!"1".equals(type)) {
									continue;
								}

								ContentValues values = new ContentValues();
								values.put("type", "1");
								values.put("x_id", String.valueOf(li.get("x_id")));
								values.put("pages", String.valueOf(li.get("pages")));
								values.put("title", String.valueOf(li.get("title")));

								values.put("subject", String.valueOf(li.get("subject")));
								values.put("icon", String.valueOf(li.get("icon")));

								values.put("live_url", "");
								values.put("teacher_uid", "0");
								values.put("timestamp", timestamp);

								db.insert("xilie", null, values);
							}
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}
	//短视频[云端]-保存path
	public void updateShortVideoPath(HashMap<String, Object> detail) {
		synchronized (this) {
			try {
				ContentValues values = new ContentValues();
				values.put("show", String.valueOf(detail.get("show")));
				// Only type=1 rows are touched. Missing keys become the text "null", and that text
				// then matches no row.
				db.update("page_content", values, "type=1 and x_id=? and page_id=?", new String[]{String.valueOf(detail.get("x_id")), String.valueOf(detail.get("page_id"))});
			} catch (Exception e) {
			}
		}
	}


	//图文-添加
	public void saveImagePageData(int _type, JSONObject page_item){
		synchronized (this) {
			try {
				Cursor c = query("select * from page_content where type=? and x_id=? and page_id=?;",
						new String[]{String.valueOf(_type),String.valueOf(page_item.getInt("x_id")),String.valueOf(page_item.getInt("page_id"))});
				boolean isPage = false;
				if (c != null) {
					isPage = c.moveToFirst();
					c.close();
				}

				if(!isPage){
					Long timestamp = System.currentTimeMillis()/1000;
					String show = "", content = page_item.getString("content");
					// "show" becomes the src of the first <img> tag, with leading slashes removed.
					// For example, <img src="//a/b.png"> gives "a/b.png". It stays empty when
					// there is no tag or no double-quoted src.
					Pattern pattern = Pattern.compile("<img[^>]*>");
					Matcher matcher = pattern.matcher(content);
					if(matcher.find()){
						show = matcher.group(0);

						// 提取<img>标签的src
						Matcher matcher1 = Pattern.compile("<img.*src=\"/*([^\"]*)\"").matcher(show);
						if(matcher1.find()){
							show = matcher1.group(1);
						}else{
							show = "";
						}
					}


					ContentValues values = new ContentValues();
					values.put("type", _type);
					values.put("x_id", page_item.getInt("x_id"));
					values.put("page_id", page_item.getInt("page_id"));

					values.put("pre_id", page_item.getInt("pre_id"));
					values.put("next_id", page_item.getInt("next_id"));
					values.put("show", show);

					values.put("content", page_item.getString("content"));
					values.put("ci_hui", page_item.getString("ci_hui"));
					values.put("timestamp", timestamp);

					db.insert("page_content", null, values);
				}
			} catch (Exception e) {
			}
		}
	}
	//图文-语音-添加
	public void saveImageVoiceData(int _type, JSONObject voice_item){
		synchronized (this) {
			try {
				// The dedupe key matches saveVideoVoiceData, so an existing row is never
				// overwritten.
				Cursor c = query("select * from page_voice where type=? and x_id=? and page_id=? and location=?;",
						new String[]{String.valueOf(_type),String.valueOf(voice_item.getInt("x_id")),String.valueOf(voice_item.getInt("page_id")),voice_item.getString("location")});
				boolean isPage = false;
				if (c != null) {
					isPage = c.moveToFirst();
					c.close();
				}

				if(!isPage){

					ContentValues values = new ContentValues();
					values.put("type", _type);
					values.put("x_id", voice_item.getInt("x_id"));
					values.put("page_id", voice_item.getInt("page_id"));
					values.put("location", voice_item.getString("location"));

					values.put("voice_mark_1", voice_item.getString("voice_mark_1"));
					values.put("voice_mark_2", voice_item.getString("voice_mark_2"));
					values.put("content", voice_item.getString("content"));
					values.put("duration", voice_item.getLong("duration"));

					db.insert("page_voice", null, values);
				}
			} catch (Exception e) {
			}
		}
	}

	// ---- from part 6
/**
 * Local SQLite access: saves, reads and deletes novel, page, voice and dubbing records.
 */
	
	
	
	/***保存小说原文和位置*/
	public void saveNovelEn(int type, int x_id,String p_num,String content){
		// An existing row is never overwritten. The lookup and insert share the lock on this
		// instance, so two callers of it cannot both insert the same type, x_id and p_num.
		synchronized (this) {
			try {
				boolean is_have=false;
				Cursor cursor=query("select * from novel_content where type=? and x_id=? and p_num=?;", new String[]{String.valueOf(type), String.valueOf(x_id),String.valueOf(p_num)});
				if(cursor!=null){
					is_have=cursor.moveToFirst();
					cursor.close();
					}
				if(!is_have){
					ContentValues values= new ContentValues();
					values.put("type", type);
					values.put("x_id", x_id);
					values.put("p_num", p_num);
					values.put("content", content);
					db.insert("novel_content", null, values);
					}
				} catch (Exception e) {
				}
			}
		}
	
	/***保存小说汉语位置*/
	public void saveNovelZh(int type, int x_id,String p_num,String zh){
		// Update only: nothing is written unless saveNovelEn already created the row for this
		// type, x_id and p_num.
		synchronized (this) {
			try {
				ContentValues values= new ContentValues();
				values.put("zh", zh);
				db.update("novel_content", values, "type=? and x_id=? and p_num=?", new String[]{String.valueOf(type), String.valueOf(x_id),p_num});
				} catch (Exception e) {
				}
			}
		}
	
	/***保存小说词汇位置*/
	public void saveNovelCihui(int type, int x_id,String p_num,String ciHui){
		// Same rule as saveNovelZh: the row must already exist.
		synchronized (this) {
			try {
				ContentValues values= new ContentValues();
				values.put("ci_hui", ciHui);
				db.update("novel_content", values, "type=? and x_id=? and p_num=?", new String[]{String.valueOf(type), String.valueOf(x_id),p_num});
				} catch (Exception e) {
				}
			}
		}
	
	/***保存小说配音位置*/
	public void saveNovelVoice(int type, int x_id,String p_num,String voice_mark_1,String voice_mark_2,String duration){
		// Same rule as saveNovelZh: the row must already exist.
		synchronized (this) {
			try {
				ContentValues values= new ContentValues();
				values.put("voice_mark_1", voice_mark_1);
				values.put("voice_mark_2", voice_mark_2);
				values.put("duration", duration);
				db.update("novel_content", values, "type=? and x_id=? and p_num=?", new String[]{String.valueOf(type), String.valueOf(x_id),p_num});
				} catch (Exception e) {
				}
			}
		}

	
	
	/****读取页的 最后位置p_num_end*/
	public int prePageP_num(int type, int x_id,int page_id){
		int p_num_end=0;
		try {
			Cursor cursor=query("select * from page_content where type=? and x_id=? and page_id=?;", new String[]{String.valueOf(type), String.valueOf(x_id), String.valueOf(page_id)});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					// Stays 0 when the page has no row.
					p_num_end=cursor.getInt(cursor.getColumnIndex("p_num_end"));
					}
				cursor.close();
				}
			} catch (Exception e) {
			}
		return p_num_end;
		}
	
	/****读取 p_num之后的下一段原文*/
	public HashMap<String, Object> getP_data(int type, int x_id,int p_num){
		HashMap<String, Object> pDate=new HashMap<String, Object>();
		try {
			// Strictly after p_num, so passing the current paragraph returns the next one. The map
			// is empty when there is none, and duration is not copied.
			Cursor cursor=query("select * from novel_content where type=? and x_id=? and p_num>? order by p_num asc limit 1;", new String[]{String.valueOf(type),String.valueOf(x_id),String.valueOf(p_num)});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					pDate.put("type", cursor.getInt(cursor.getColumnIndex("type")));
					pDate.put("x_id", cursor.getInt(cursor.getColumnIndex("x_id")));
					pDate.put("p_num", cursor.getInt(cursor.getColumnIndex("p_num")));
					pDate.put("content", cursor.getString(cursor.getColumnIndex("content")));
					pDate.put("zh", cursor.getString(cursor.getColumnIndex("zh")));
					pDate.put("ci_hui", cursor.getString(cursor.getColumnIndex("ci_hui")));
					pDate.put("voice_mark_1", cursor.getString(cursor.getColumnIndex("voice_mark_1")));
					pDate.put("voice_mark_2", cursor.getString(cursor.getColumnIndex("voice_mark_2")));
					}
				cursor.close();
				}
			} catch (Exception e) {
			}
		return pDate;
		}
	
	/***保存小说句子配音地址*/
	public void saveNovelVoice_data(int type, int x_id,int page_id,HashMap<String, Object> map){
		synchronized (this) {
			try {
				boolean is_have=false;
				// A map without p_num gives location "null" through String.valueOf, and that text
				// is then the duplicate key.
				Cursor cursor=query("select * from page_voice where type=? and x_id=? and page_id=? and location=?;", new String[]{String.valueOf(type), String.valueOf(x_id),String.valueOf(page_id),String.valueOf(map.get("p_num"))});
				if(cursor!=null){
					is_have=cursor.moveToFirst();
					cursor.close();
					}
				if(is_have==false){
					ContentValues values= new ContentValues();
					values.put("type", type);
					values.put("x_id", x_id);
					values.put("page_id", page_id);
					values.put("location", String.valueOf(map.get("p_num")));
					values.put("voice_mark_1", String.valueOf(map.get("voice_mark_1")));
					values.put("voice_mark_2", String.valueOf(map.get("voice_mark_2")));
					values.put("content", String.valueOf(map.get("content")));
					db.insert("page_voice", null, values);
					}
				} catch (Exception e) {
				}
			}
		}
	
	
	
	/***保存小说页内容*/
	public void saveNovelPage_data(int type, int x_id,int page_id,int p_num_start, int p_num_end,int font_size,String show,String content,String ci_hui){
		synchronized (this) {
			try {
				boolean is_have=false;
				// An existing page is kept as is; to rebuild a page its rows have to be deleted
				// first.
				Cursor cursor=query("select * from page_content where type=? and x_id=? and page_id=?;", new String[]{String.valueOf(type), String.valueOf(x_id),String.valueOf(page_id)});
				if(cursor!=null){
					is_have=cursor.moveToFirst();
					cursor.close();
					}
				if(!is_have){
					// Seconds, not milliseconds.
					Long timestamp=System.currentTimeMillis()/1000;
					ContentValues values= new ContentValues();
					values.put("type", type);
					values.put("x_id", x_id);
					values.put("page_id", page_id);
					// Neighbours are taken as page_id minus and plus one, so page 1 gets pre_id 0
					// and the last page points at a next_id with no row.
					values.put("pre_id", page_id-1);
					values.put("next_id", page_id+1);
					values.put("p_num_start", p_num_start);
					values.put("p_num_end", p_num_end);
					values.put("font_size", font_size);
					values.put("show", show);
					values.put("content", content);
					values.put("ci_hui", ci_hui);
					values.put("timestamp", timestamp);
					db.insert("page_content", null, values);
					}
				} catch (Exception e) {
				}
			}
		}
	
	/****保存小说目录 到 novel_mulu*/
	public void saveNovelMulu(int type, int x_id,String title,String p_num){
		synchronized (this) {
			try {
				boolean is_have=false;
				Cursor cursor=query("select * from novel_mulu where type=? and x_id=? and p_num=?;", new String[]{String.valueOf(type), String.valueOf(x_id),String.valueOf(p_num)});
				if(cursor!=null){
					is_have=cursor.moveToFirst();
					cursor.close();
					}
				if(!is_have){	
					ContentValues values= new ContentValues();
					values.put("type", type);
					values.put("x_id", x_id);
					values.put("p_num", p_num);
					values.put("title", title);
					db.insert("novel_mulu", null, values);
					}
				} catch (Exception e) {
				}
			}
		}

	/****获取小说阅读进度*/
	public int getNovelReadProgress(String type, String x_id, String p_num){
		int novReadProgress=0;
		try {
			int all_p_count=0;
			int read_p_count=0;
			Cursor cursor=query("select count(*) as t from novel_content where type=? and x_id=?;", new String[]{type, x_id});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					all_p_count=cursor.getInt(cursor.getColumnIndex("t"));
					}
				cursor.close();
				}
			cursor=query("select count(*) as t from novel_content where type=? and x_id=? and p_num<?;", new String[]{type, x_id,p_num});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					read_p_count=cursor.getInt(cursor.getColumnIndex("t"));
					}
				cursor.close();
				}
			// Whole percent, truncated: 37 of 120 paragraphs before p_num gives 3700/120 = 30.
			// Stays in 0 to 100, and is 0 when the novel has no paragraphs.
			if(all_p_count>0)novReadProgress=read_p_count*100/all_p_count;
			} catch (Exception e) {
			}
		return novReadProgress;
		}
	
	/****小说目录列表*/
	public int getNovelMuluList(List<HashMap<String, Object>> muluDate,String type, String x_id, int page_id,String title){
		int mulu_current_index=0;
		// 按每10页分段的目录中当前页的位置
		int mulu_p_index=0;
		try {
			int mulu_last_page_id=0;
			Cursor last_cursor=query("select * from page_content where type=? and x_id=? order by page_id desc limit 1;", new String[]{type, x_id});
			if(last_cursor!=null){
				// Descending order with limit 1 gives at most one row, so this is the highest
				// page_id, or 0 when the novel has no pages.
				while(last_cursor.moveToNext()){
					mulu_last_page_id=last_cursor.getInt(last_cursor.getColumnIndex("page_id"));
					}
				last_cursor.close();
				}
			List<HashMap<String, Object>> muluList1=new ArrayList<HashMap<String,Object>>();
			List<HashMap<String, Object>> muluList2=new ArrayList<HashMap<String,Object>>();
			
			// No order by, so rows come in the order SQLite returns them, and "every tenth" counts
			// rows, not page ids.
			Cursor cursor=query("select * from page_content where type=? and x_id=?;", new String[]{type, x_id});
			if(cursor!=null){
				int i=0;
				int hCount=0;
				int pCount=0;
				int cur_x_id;
				String show;
				int cur_page_id;
				while (cursor.moveToNext()) {

					// The first row goes into both lists as the same map object and gets no number
					// here; it is labelled "1. " only when the fixed-step list is chosen.
					if(i==0){
						show=cursor.getString(cursor.getColumnIndex("show"));
						DataItem dataItem=new DataItem();
						dataItem.type=cursor.getInt(cursor.getColumnIndex("type"));
						dataItem.x_id=cursor.getInt(cursor.getColumnIndex("x_id"));
						dataItem.page_id=cursor.getInt(cursor.getColumnIndex("page_id"));
						dataItem.title=title;
						dataItem.show=show;
						dataItem.content=cursor.getString(cursor.getColumnIndex("content"));
						// Drops the leading run of tags, then cuts from the next tag on, keeping
						// the first text run: "<h2><b>Part 1</b> more" becomes "Part 1".
						dataItem.show=dataItem.show.replaceAll("^(<[^<]*>)+", "");
						dataItem.show=dataItem.show.replaceAll("<[^<]*>.*", "");
						String show1=null;
						if(TextUtils.isEmpty(dataItem.show)){
							// If that leaves nothing, every tag becomes a space and whitespace
							// runs collapse, so the whole show text is used instead.
							show1=show.replaceAll("<[^<]*>", " ");
							show1=show1.replaceAll("\\s+", " ");
							dataItem.show=show1;
							}
						HashMap<String, Object> muluMap=dataItem.getMap();
						muluMap.put("mulu_last_page_id",mulu_last_page_id);
						muluList1.add(muluMap);
						muluList2.add(muluMap);
						
						if(dataItem.page_id==page_id){
							mulu_p_index=pCount;
							mulu_current_index=hCount;
							}
						}else{
							
							cur_x_id=cursor.getInt(cursor.getColumnIndex("x_id"));
							show=cursor.getString(cursor.getColumnIndex("show"));
							cur_page_id=cursor.getInt(cursor.getColumnIndex("page_id"));
							// matches needs the whole string to fit and . does not cross line
							// breaks, so only a show that starts with <h and has no line break
							// counts as a heading.
							if(show.matches("^<h.*")){
								DataItem dataItem=new DataItem();
								dataItem.type=cursor.getInt(cursor.getColumnIndex("type"));
								dataItem.x_id=cur_x_id;
								dataItem.page_id=cur_page_id;
								dataItem.title=title;
								dataItem.show=show;
								dataItem.content=cursor.getString(cursor.getColumnIndex("content"));
								dataItem.show=dataItem.show.replaceAll("^(<[^<]*>)+", "");
								dataItem.show=dataItem.show.replaceAll("<[^<]*>.*", "");
								if(TextUtils.isEmpty(dataItem.show)){
									show=show.replaceAll("<[^<]*>", " ");
									show=show.replaceAll("\\s+", " ");
									dataItem.show=show;
									}
								HashMap<String, Object> muluMap=dataItem.getMap();
								muluMap.put("mulu_last_page_id",mulu_last_page_id);
								muluList1.add(muluMap);
								// hCount is raised after the add, so it equals the new entry's
								// index in muluList1.
								hCount++;
								}
							
							
							if(i%10==0){
								show=cursor.getString(cursor.getColumnIndex("show"));
								cur_page_id=cursor.getInt(cursor.getColumnIndex("page_id"));
								DataItem dataItem=new DataItem();
								dataItem.type=cursor.getInt(cursor.getColumnIndex("type"));
								dataItem.x_id=cursor.getInt(cursor.getColumnIndex("x_id"));
								dataItem.page_id=cur_page_id;
								dataItem.title=title;
								dataItem.show=show;
								dataItem.content=cursor.getString(cursor.getColumnIndex("content"));
								dataItem.show=dataItem.show.replaceAll("^(<[^<]*>)+", "");
								dataItem.show=dataItem.show.replaceAll("<[^<]*>.*", "");
								if(TextUtils.isEmpty(dataItem.show)){
									show=show.replaceAll("<[^<]*>", " ");
									show=show.replaceAll("\\s+", " ");
									dataItem.show=show;
									}
								// Numbers start at 2 because the first page takes "1. "; rows 10,
								// 20 and 30 become "2. ", "3. " and "4. ".
								dataItem.show=(pCount+2)+". "+dataItem.show;
								HashMap<String, Object> muluMap=dataItem.getMap();
								muluMap.put("mulu_last_page_id",mulu_last_page_id);
								muluList2.add(muluMap);
								pCount++;
								}
							// Runs for every later row, so a page that is neither a heading nor a
							// tenth row maps to the last entry added before it.
							if(cur_page_id==page_id){
								mulu_p_index=pCount;
								mulu_current_index=hCount;
								}
						}
					i++;
					}
				cursor.close();
				}
			
			// Size 1 means no heading beyond the first page. Equal sizes mean ten rows or fewer
			// with no headings, or no pages at all, in which case nothing is added and 0 is
			// returned. Otherwise muluList2 is the longer list with at least two entries, so
			// get(0) always has a row.
			if(muluList1.size()>1){
				muluDate.addAll(muluList1);
				}else if(muluList1.size()==muluList2.size()){
					muluDate.addAll(muluList1);
					}else{
						HashMap<String, Object> logMap=muluList2.get(0);
						logMap.put("show", "1. "+logMap.get("show"));
						muluDate.addAll(muluList2);
						mulu_current_index=mulu_p_index;
					}
			
			} catch (Exception e) {
				// The lists are copied into muluDate only after the loop, so an exception leaves
				// muluDate unchanged.
				mulu_current_index=0;
			}
		return mulu_current_index;
	}
	
	
	/***由页码查询 页id*/
	public int getNovelPageIdByPnum(String p_num){
		int page_id=0;
		try {
			// Both ends inclusive; 0 when no page range covers p_num.
			Cursor cursor=query("select * from page_content where p_num_start<=? and p_num_end>=? limit 1;", new String[]{p_num, p_num});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					page_id=cursor.getInt(cursor.getColumnIndex("page_id"));
					}
				cursor.close();
				}
			} catch (Exception e) {
			}
		return page_id;
		}
	
	
	/***获取小说 页码总数*/
	public int getNovelPCount(int type,int x_id){
		int p_count=0;//页码总数
		try {
			Cursor cursor=query("select count(*) as t from novel_content where type=? and x_id=?;", new String[]{String.valueOf(type), String.valueOf(x_id)});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					p_count=cursor.getInt(cursor.getColumnIndex("t"));
					}
				cursor.close();
				}
			} catch (Exception e) {
			}
		return p_count;
		}
	
	/***获取不大于给定值的最大页id，默认1*/
	public int getNovelPageId(int type,int x_id,int p_num){
		int page_id=1;
		try {
			// Highest page_id not above the passed value, compared against page_id itself; 1 when
			// none is found.
			Cursor cursor=query("select * from page_content where type=? and x_id=? and page_id<=? order by page_id desc limit 1;", new String[]{String.valueOf(type), String.valueOf(x_id), String.valueOf(p_num)});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					page_id=cursor.getInt(cursor.getColumnIndex("page_id"));
					}
				cursor.close();
				}
			} catch (Exception e) {
			}
		return page_id;
		}
	
	
	/*****由路径查询本地小说 x_id***/
	public int getLocalNovelByPath(String audio_path){
		int xid=0;
		try {
			// Only type 5 rows whose subject equals the path; 0 when none.
			Cursor cursor=query("select * from xilie where type=5 and subject=?  limit 1;", new String[]{String.valueOf(audio_path)});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					xid=cursor.getInt(cursor.getColumnIndex("x_id"));
					}
				cursor.close();
				}
			} catch (Exception e) {
			}
		return xid;
		}
	
	
	/****根据点读本type，xid 删除页面*/
	public void delNovelPageAndVoiceData(String type, String xid){
		synchronized (this) {
			try {
				// Only page_content rows are removed; page_voice rows for the novel stay.
				delete("page_content", "type=? and x_id=?", new String[]{type, xid});
				} catch (Exception e) {
				}
			}
		}
	
	
	
	/***从数据删除网页数据****/
	public void delWebData(){
		synchronized (this) {
			try {
			// If the first delete throws, the second is skipped.
			delete("xilie", "type=6", null);
			delete("log_read", "type=6", null);
			} catch (Exception e) {
			}
		}
	}
	
	
	/****保存配音句子音标*/
	public void saveDubbingVoice(int type, int x_id,int page_id,String location,String voice_mark_3,int score,byte[] data){
		synchronized (this) {
			try {
				ContentValues values= new ContentValues();
				values.put("voice_mark_3", voice_mark_3);
				values.put("score", score);
				// Updates only: no page_voice row is created and no dubbing_log entry is written.
				db.update("page_voice", values, "type=? and x_id=? and page_id=? and location=?", new String[]{String.valueOf(type), String.valueOf(x_id),String.valueOf(page_id),location});
				} catch (Exception e) {
				}
			}
		}
	
	/****保存配音句子音标*/
	public void saveDubbingVoice(int type, int x_id,int page_id,String location,String show,String voice_mark_3,int score){
		synchronized (this) {
			try {
				ContentValues values= new ContentValues();
				values.put("voice_mark_3", voice_mark_3);
				values.put("score", score);
				values.put("content", show);
				// The dubbing_log row is inserted even when this update matched no page_voice row,
				// so every call adds one log entry.
				db.update("page_voice", values, "type=? and x_id=? and page_id=? and location=?", new String[]{String.valueOf(type), String.valueOf(x_id),String.valueOf(page_id),location});
				
				Long timestamp=System.currentTimeMillis()/1000;
				ContentValues logValues= new ContentValues();
				logValues.put("type",type);
				logValues.put("x_id",x_id);
				logValues.put("page_id", page_id);
				logValues.put("location", location);
				logValues.put("con", show);
				logValues.put("score", score);
				logValues.put("timestamp", timestamp);
				db.insert("dubbing_log", null, logValues);
				
				} catch (Exception e) {
				}
			}
		}
	
	/****保存句子 音标、url 于page_voice*/
	public void saveDubbingVoice(int type, String x_id,String page_id,String file_path,int sen_num,String location,String show,String voice_mark_3,int score){
		synchronized (this) {
			try {
				
				
				// 更新page_voice中保存的句子音标
				ContentValues values= new ContentValues();
				values.put("type",type);
				values.put("x_id",x_id);
				values.put("page_id", page_id);
				values.put("url", file_path);
				values.put("sen_num", sen_num);
				values.put("location", location);
				values.put("voice_mark_3", voice_mark_3);
				values.put("score", score);
				values.put("content", show);
				boolean is_have_page_voice = false;
				// Updates the row for this type, x_id, page_id and location if one exists,
				// otherwise inserts; every call still adds one dubbing_log entry.
				Cursor cursor=query("select * from page_voice where type=? and x_id=? and page_id=? and location=?;",new String[]{String.valueOf(type),x_id,page_id,location});
				if(cursor!=null){
					if(cursor.moveToFirst()){
						db.update("page_voice", values, "type=? and x_id=? and page_id=? and location=?",new String[]{String.valueOf(type), x_id,page_id,location});
						is_have_page_voice=true;
						}
					cursor.close();
					}
				if(!is_have_page_voice){
					db.insert("page_voice", null, values);
					}
				
				//保存朗读记录dubbing_log
				Long timestamp=System.currentTimeMillis()/1000;
				ContentValues logValues= new ContentValues();
				logValues.put("type",type);
				logValues.put("x_id",x_id);
				logValues.put("page_id", page_id);
				logValues.put("location", location);
				logValues.put("con", show);
				logValues.put("score", score);
				logValues.put("timestamp", timestamp);
				db.insert("dubbing_log", null, logValues);
				
				} catch (Exception e) {
				}
			}
		}
	
	
	/*****获取精读url所在页面 所有句子的朗读信息*/
	public TreeMap<Integer, HashMap<String, Object>> getIntensiveCurPageVoiceData(String type, String x_id,String page_id,String url){
		TreeMap<Integer, HashMap<String, Object>> result=new TreeMap<Integer, HashMap<String,Object>>();
		try {
			Cursor cursor=query("select * from page_voice where type=? and x_id=? and page_id=? and url=?;", new String[]{type, x_id, page_id, url});
			if(cursor!=null){
				while (cursor.moveToNext()) {
					HashMap<String, Object> curMap=new HashMap<String, Object>();
					Integer sen_num=cursor.getInt(cursor.getColumnIndex("sen_num"));
					curMap.put("sen_num", sen_num);
					curMap.put("location", cursor.getString(cursor.getColumnIndex("location")));
					curMap.put("voice_mark_3", cursor.getString(cursor.getColumnIndex("voice_mark_3")));
					curMap.put("score", cursor.getInt(cursor.getColumnIndex("score")));
					curMap.put("show", cursor.getString(cursor.getColumnIndex("content")));
					// Keyed by sen_num, so entries come out in sentence order and a later row with
					// the same sen_num replaces an earlier one.
					result.put(sen_num, curMap);
					}
				cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
		}
		return result;
		}
	
	// 删除音频
	public void deleteVoice(String fileName,String dir) {
		synchronized (this) {
			try {
				db.delete("data_voice", "voice_mark=? and dir=?", new String[]{fileName,dir});
				} catch (Exception e) {
				}
			}
		}
	
	// 获取朗读用的音标
	public String getDubbingVoiceMark(String location,int sentenceNum) {
		String voice_marak_3 = "";
	try {
		// The key joins location and sentence number with a dash: "12" and 3 give "12-3". The last
		// matching row wins; "" when none matches.
		Cursor cursor=query("select *  from page_voice where location=? ;",new String[]{location+"-"+sentenceNum});
	if(cursor!=null){
		while(cursor.moveToNext()){
			voice_marak_3=cursor.getString(cursor.getColumnIndex("voice_mark_3"));
		}
		cursor.close();
	}
	}catch(Exception e){
	}
	 return voice_marak_3;
	}
	
	
	// 获取句子朗读信息score
		public int getDubbingScore(String location,int sentenceNum) {
			int score = 0;
			try {
				// Same key as getDubbingVoiceMark; the last matching row wins, 0 when none
				// matches.
				Cursor cursor = query(
						"select *  from page_voice where location=? ;", new String[]{location + "-" + sentenceNum});
				if (cursor != null) {
					while (cursor.moveToNext()) {
						score = cursor.getInt(cursor.getColumnIndex("score"));
					}
					cursor.close();
				}
			} catch (Exception e) {
			}
			return score;
		}
	
	
	/****
	 * 保存查到的单词到 vocabulary，已存在则更新
	 * ***/
	public long insertLearnFind( String type, Word word ,String means,String summary,String ext3 ,String ext4, int save_type) {
		synchronized (this) {
		long id = 0;
		 boolean isContain = false;
		 try{
			 int state=0;//是否收藏
			 Long edittime=System.currentTimeMillis()/1000;
			 // An existing title keeps its state, title and optime; only the fields set below are
			 // refreshed.
			 Cursor cursor = query("select * from vocabulary where title=?;", new String[]{word.title});
			 if(cursor!=null){
				 if(cursor.moveToFirst()){
					 state=cursor.getInt(cursor.getColumnIndex("state"));
					 isContain = true;
					 }
				 cursor.close();
				 }
			 ContentValues values= new ContentValues();
			 values.put("cid", type);
			 values.put("content", summary);
			 values.put("ext1", means);
			 values.put("ext4", "999999");
			 values.put("example_en", ext3);
			 values.put("example_zh", ext4);
			 values.put("edittime", edittime);
			 values.put("editable", 1);
			 values.put("is_person_name", word.is_person_name);//人名
			 values.put("is_place_name", word.is_place_name);//地名
			 values.put("is_abbreviation", word.is_abbreviation);
			 values.put("origin", word.origin);
			 values.put("o_title", word.o_title);
			 values.put("part_of_speech_count", word.part_of_speech_count);
			if(isContain){//已存在数据表 更新
				// Here id is the count of updated rows, not a row id; after insert it is the new
				// row id or -1, and 0 if an exception was thrown.
				id = db.update("vocabulary", values, "title=?", new String[]{word.title});
			}else{//新插入
				// A request for state 1 is stored as 0 when ReaderActivity.checkWordsRange()
				// returns false.
				if(save_type==1&&!ReaderActivity.checkWordsRange()){
					save_type = 0;
				}
				values.put("state", save_type);
				values.put("title", word.title);
				values.put("optime", 0);
				id = db.insert("vocabulary", null, values);
			}
			} catch (Exception e) {
			}
			return id;
			}
	}
	

	// ---- from part 7
/**
 * Reads and updates word records in the vocabulary tables. Reads run on the caller's thread and
 * return a default (false or an empty result) on any exception. Writes are queued on
 * ReaderActivity's executor and return at once.
 */
	/**
	 * Background writers lock on this DBManager instance, so writes queued on the executor do not
	 * overlap each other.
	 */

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

	// ---- from part 8
/**
 * Writes run on the ReaderActivity executor inside synchronized(DBManager.this). They queue behind
 * one another and behind updateWordSample, which locks the same monitor.
 */

	
	
	//按难度等级获取未掌握的单词
		public List<HashMap<String, Object>> getNowReviewWordsFenji(String table,int paceLimit){	
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			try{	
				 // updateLevel must run before level1..level5 are read.
				 VocabularySetup.with().updateLevel();
	        	 String level1 = String.valueOf(VocabularySetup.with().level1);
	             String level2 = String.valueOf(VocabularySetup.with().level2);
	             String level3 = String.valueOf(VocabularySetup.with().level3);
	             String level4 = String.valueOf(VocabularySetup.with().level4);
	             String level5 = String.valueOf(VocabularySetup.with().level5);
				 
				// Only words with state other than 3, score below 50 and one of the five current
				// levels. The most recently studied local day comes first, then lowest score.
				String sql="select * from `"+VocabularySetup.with().cur_vocabulary+"`  where state<>3 AND score<50 AND difficulty in(?,?,?,?,?) " +
						"ORDER BY strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') desc,score asc,title COLLATE NOCASE asc,id asc limit "+paceLimit+";";
				Cursor c = query(sql,new String [] {level1,level2,level3,level4,level5});
				if (c != null){				
					while(c.moveToNext()){
						HashMap<String, Object> map = new HashMap<String, Object>();
						String title = c.getString(c.getColumnIndex("title"));
						map.put("origin",title);
						map.put("show", title);
						map.put("title", title);
						map.put("ext1", c.getString(c.getColumnIndex("IPS")));						
						
						SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
						// optime is in seconds, so it is multiplied by 1000 for Date. An optime of
						// 0 formats as the epoch start in local time.
						Date d=new Date(c.getLong(c.getColumnIndex("optime"))*1000);
						map.put("optime", sdf.format(d));
						
						
						map.put("note", c.getString(c.getColumnIndex("note")));
						map.put("note_detail", c.getString(c.getColumnIndex("note_detail")));				
						map.put("score", c.getString(c.getColumnIndex("score")));
									
						map.put("state", c.getString(c.getColumnIndex("state")));
						
						// Content is stored encrypted here and decrypted before display.
						map.put("content", AESUtils.decrypt(c.getString(c.getColumnIndex("content"))));
						map.put("f_content","");
						map.put("example_en", "");
						map.put("example_zh", "");
							// Only the first row of vocabulary_example is used. example_en gets an
							// HTML heading in front of it. Both example fields stay "" when no
							// example row exists.
							Cursor example = query("select * from `vocabulary_example` where title=?;", new String[]{title});
							if (example != null){
								if (example.moveToFirst()){
									map.put("example_en", "<br><font color=\"#009999\">例句与用法</font><br>"+example.getString(example.getColumnIndex("example_en")));
									map.put("example_zh", example.getString(example.getColumnIndex("example_zh")));
								}
							}
						list.add(map);
			        }
					c.close();
				}
			}catch(Exception e){}
			return list;
		}

	//获取指定单词的信息
	public HashMap<String, Object> getNowReviewWordsFenji(String title){	
		HashMap<String, Object> map = new HashMap<String, Object>();
		try{			
			VocabularySetup.with().updateLevel();

			Cursor c = query("select * from `"+VocabularySetup.with().cur_vocabulary+"`  where title=?;",new String [] {title});
			if (c != null){				
				if (c.moveToFirst()){
					String local_title = c.getString(c.getColumnIndex("title"));
					map.put("origin",local_title);
					map.put("show", local_title);
					map.put("title", local_title);
					map.put("ext1", c.getString(c.getColumnIndex("IPS")));						
					
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
					Date d=new Date(c.getLong(c.getColumnIndex("optime"))*1000);
					map.put("optime", sdf.format(d));
					
					
					map.put("note", c.getString(c.getColumnIndex("note")));
					map.put("note_detail", c.getString(c.getColumnIndex("note_detail")));				
					map.put("score", c.getString(c.getColumnIndex("score")));
								
					map.put("state", c.getString(c.getColumnIndex("state")));
					
					map.put("content", AESUtils.decrypt(c.getString(c.getColumnIndex("content"))));
					map.put("f_content","");
					map.put("example_en", "");
					map.put("example_zh", "");
						Cursor example = query("select * from `vocabulary_example` where title=?;", new String[]{local_title});
						if (example != null){
							if (example.moveToFirst()){
								map.put("example_en", "<br><font color=\"#009999\">例句与用法</font><br>"+example.getString(example.getColumnIndex("example_en")));
								map.put("example_zh", example.getString(example.getColumnIndex("example_zh")));
							}
						}
				}
				c.close();
			}
		}catch(Exception e){}
		return map;
	} 	
	public List<HashMap<String, Object>> getNowReviewWords(String table,int paceLimit){
		return getNowReviewWords(table, paceLimit, false);
	}	
	//获取待复习的单词
	public List<HashMap<String, Object>> getNowReviewWords(String table,int paceLimit, boolean filterTime){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			// Seconds since the epoch, the same unit optime is stored in (read with 'unixepoch').
			Long now = System.currentTimeMillis()/1000;
			Long repeat1 = now-43200L;
			Long repeat2 = now-604800L;
			Long repeat3 = now-2592000L;
			String where="";
			String time_filter=" ";
			// With paceLimit at 0 or below, at most 800 rows are returned.
			String limit=" limit 800";
			if(paceLimit>0)
				limit=" limit "+paceLimit;
			// When show_deleted is 1, rows with state 3 are left out, both here and in the
			// base-form lookups.
			if(VocabularySetup.with().show_deleted==1){
				where=" AND state<>3";
			}
			if(VocabularySetup.with().show_quxian==1 || filterTime){
				time_filter=" AND strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') "+Util.getDateInWhere(Util.getNowReviewDate(table, "yyyy-MM-dd"));
			}
			String sql="select * from vocabulary where score<100 "+time_filter+where+
					" ORDER BY score asc, CASE WHEN optime<=0 THEN 0 ELSE 1 END desc"+
					", title COLLATE NOCASE asc,id asc "+limit+";";	
			
			list=getReviewWordsList(sql,where);
			
			// Retry without the date filter only when show_quxian is 0, meaning the filter came
			// from filterTime alone. With show_quxian set, an empty result stays empty.
			if(list.isEmpty()){
					if(VocabularySetup.with().show_quxian == 0 ){
						sql="select * from vocabulary  where score<100 "+where+
								" ORDER BY score asc, CASE WHEN optime<=0 THEN 0 ELSE 1 END desc"+
								",title COLLATE NOCASE asc,id asc "+limit+";";	
						list=getReviewWordsList(sql, where);
					} 
			}
		}catch(Exception e){e.printStackTrace();}
		
		// Set only while the count is not positive, so an existing count is kept.
		if(VocabularySetup.with().play_word_count<=0)
			VocabularySetup.with().play_word_count=list.size();
		
		return list;
	} 
	
	//获取单词列表
	public List<HashMap<String, Object>> getReviewWordsList(String sql,String where){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			Cursor c = query(sql,null);
			if (c == null)
				return list;
			HashMap<String, Object> map;
			List<String> titleList = new ArrayList<String>();
			
			while(c.moveToNext()){
				String title=c.getString(c.getColumnIndex("origin"));
				int count = c.getInt(c.getColumnIndex("part_of_speech_count"));
				map = new HashMap<String, Object>();
				// A row with a non-empty origin and a part_of_speech_count of 1 is shown as the
				// row whose title equals that origin, using the same state filter.
				if (!TextUtils.isEmpty(title) && count == 1) {
					
					Cursor cf = query("select * from vocabulary where title=? "+where+";",new String [] {title});
					if (cf != null){				
						if (cf.moveToFirst()){
							String local_title = cf.getString(cf.getColumnIndex("title"));
							
							//不符合条件时改用当前行的词头
							if(!(titleList.contains(local_title) ||
									TextUtils.isEmpty(local_title)||
									local_title.startsWith("-") ||
									local_title.startsWith("'") ||
									local_title.startsWith("`") ||
									local_title.endsWith("-") ||
									local_title.endsWith("'") ||
									local_title.endsWith("`") ||
									((local_title.contains("'") || local_title.contains("`")) && !(local_title.contains("'")&&local_title.contains(" ")) &&
	                                !(local_title.contains("`") && local_title.contains(" "))) )){
							
							titleList.add(local_title);								
							map.put("origin",cf.getString(cf.getColumnIndex("origin")));
							map.put("show", local_title);
							map.put("title", local_title);
							map.put("state", cf.getString(cf.getColumnIndex("state")));
							// Content is copied as stored, unlike the getNowReviewWordsFenji
							// methods, which decrypt it.
							map.put("content", cf.getString(cf.getColumnIndex("content")));	
							map.put("f_content", cf.getString(cf.getColumnIndex("f_content")));
							map.put("ext1", cf.getString(cf.getColumnIndex("ext1")));
							map.put("ext2", cf.getString(cf.getColumnIndex("ext2")));
							map.put("ext3", cf.getString(cf.getColumnIndex("ext3")));
							map.put("ext4", cf.getString(cf.getColumnIndex("ext4")));
							Long time = cf.getLong(cf.getColumnIndex("optime"));
							// Minute precision here. An optime of 0 or less gives "" rather than
							// an epoch date.
							if(time>0){
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
								Date d=new Date(time*1000);
								map.put("optime", sdf.format(d));
							}else{
								map.put("optime", "");
							}
							map.put("explain_en", cf.getString(cf.getColumnIndex("explain_en")));
							map.put("example_en", cf.getString(cf.getColumnIndex("example_en")));
							map.put("example_zh", cf.getString(cf.getColumnIndex("example_zh")));
							map.put("f_example_en", cf.getString(cf.getColumnIndex("f_example_en")));
							map.put("f_example_zh", cf.getString(cf.getColumnIndex("f_example_zh")));
							map.put("stage", cf.getString(cf.getColumnIndex("stage")));
							map.put("score", cf.getString(cf.getColumnIndex("score")));
							map.put("note", cf.getString(cf.getColumnIndex("note")));
							map.put("note_detail", cf.getString(cf.getColumnIndex("note_detail")));
							map.put("is_person_name", cf.getString(cf.getColumnIndex("is_person_name")));
							map.put("is_place_name", cf.getString(cf.getColumnIndex("is_place_name")));
							map.put("is_abbreviation", cf.getString(cf.getColumnIndex("is_abbreviation")));
							}
						}
						cf.close();
					}
				}
				if (map.isEmpty()) {
					title=c.getString(c.getColumnIndex("title"));	
					//默认使用词头				
					if(titleList.contains(title) ||
							TextUtils.isEmpty(title)||	
							title.startsWith("-") ||
							title.startsWith("'") ||
							title.startsWith("`") ||
							title.endsWith("-") ||
							title.endsWith("'") ||
							title.endsWith("`") ||
							((title.contains("'") || title.contains("`")) && !(title.contains("'")&&title.contains(" ")) &&
                            !(title.contains("`") && title.contains(" "))) ){	
						continue;
					}
					
					titleList.add(title);				
					map.put("origin",c.getString(c.getColumnIndex("origin")));
					map.put("show", title);
					map.put("title", title);
					map.put("state", c.getString(c.getColumnIndex("state")));
					map.put("content", c.getString(c.getColumnIndex("content")));	
					map.put("f_content", c.getString(c.getColumnIndex("f_content")));
					map.put("ext1", c.getString(c.getColumnIndex("ext1")));
					map.put("ext2", c.getString(c.getColumnIndex("ext2")));
					map.put("ext3", c.getString(c.getColumnIndex("ext3")));
					map.put("ext4", c.getString(c.getColumnIndex("ext4")));
					Long time = c.getLong(c.getColumnIndex("optime"));
					if(time>0){
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
					Date d=new Date(time*1000);
					map.put("optime", sdf.format(d));
					}else{
						map.put("optime", "");
					}
					map.put("explain_en", c.getString(c.getColumnIndex("explain_en")));
					map.put("example_en", c.getString(c.getColumnIndex("example_en")));
					map.put("example_zh", c.getString(c.getColumnIndex("example_zh")));
					map.put("f_example_en", c.getString(c.getColumnIndex("f_example_en")));
					map.put("f_example_zh", c.getString(c.getColumnIndex("f_example_zh")));
					map.put("stage", c.getString(c.getColumnIndex("stage")));		
					map.put("score", c.getString(c.getColumnIndex("score")));					
					map.put("note", c.getString(c.getColumnIndex("note")));
					map.put("note_detail", c.getString(c.getColumnIndex("note_detail")));
					map.put("is_person_name", c.getString(c.getColumnIndex("is_person_name")));					
					map.put("is_place_name", c.getString(c.getColumnIndex("is_place_name")));					
					map.put("is_abbreviation", c.getString(c.getColumnIndex("is_abbreviation")));
				}
				
				if(!map.isEmpty()){
					list.add(map);				
				}
	        }
			c.close();
		}catch(Exception e){
			
		}
		return list;
	}
	/**
	 * Returns null when the word is missing or has no English example.
	 */
	public Sentence getWordSample(String title){
		Sentence sentence=null;
		try{
			Cursor c=query("select * from vocabulary where title=?;",new String[]{title});
			if(c!=null){
				if(c.moveToFirst()){
					String example_en=c.getString(c.getColumnIndex("example_en"));
					if(!TextUtils.isEmpty(example_en)){
						sentence=new Sentence();
						sentence.origin=example_en;
						sentence.translate= c.getString(c.getColumnIndex("example_zh"));
					}
				}
				c.close();
			}
		}catch(Exception e){}
		return sentence;
	}
	public void updateWordSample(String title,Sentence sentence){
		synchronized (this) {
			try{
				ContentValues cv = new ContentValues();
				cv.put("example_en", sentence.origin);
				cv.put("example_zh", sentence.translate);
				db.update("vocabulary", cv, "title=?", new String[]{title});
			}catch(Exception e){}
		}
	}
	public void setWordSeekCount(final String title,final int d_score){		
		// Runs later on the executor; the method returns before the update happens. seek_count is
		// set to d_score, not added to it.
		ReaderActivity.getExecutorService().execute(new Runnable(){
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try{						
					     db.execSQL("update `"+VocabularySetup.with().cur_vocabulary+"` set seek_count="+d_score+" where title=?", new String[]{title});
						
					}catch(Exception e){}
				}
			}			
		});
	}
	//更新分数
	public void updateScore(final int score,final String title,final HashMap<String, Object> title_map,final String title_text,final List<String> titleList){
		ReaderActivity.getExecutorService().execute(new Runnable(){
			@Override
			public void run() {
				synchronized (DBManager.this) {
					String score_short = "";
					String curTitle=title;
					// A title in title_map wins, "title" before "show". The title argument is used
					// only when the map has neither.
					if(title_map!=null){
						if(title_map.containsKey("title"))
							curTitle=String.valueOf(title_map.get("title"));
						else if(title_map.containsKey("show"))
							curTitle=String.valueOf(title_map.get("show"));
					}
					String text=title_text;
					// A non-null titleList replaces title_text, its entries joined by single
					// spaces.
					if(titleList!=null){
						text="";
						for(String t:titleList)
							text+=t+" ";
						text=text.trim();			
					}
					// The sign is put into the SQL text so it reads score=score+5 or
					// score=score-5. Math.abs keeps a negative score from producing "--".
					if(score >= 0)
						score_short = "+" + score;
					else
						score_short = "-" + Math.abs(score);
					if(!TextUtils.isEmpty(curTitle)){
						try{
						db.execSQL("update `"+VocabularySetup.with().cur_vocabulary+"` set score=score"+score_short+" where title=?", new String[]{curTitle});
						// When the current vocabulary table isn't the common one, the same change
						// is repeated on the common table so the two stay in step.
						if(!VocabularySetup.with().curTableIsCommon()){
							db.execSQL("update `"+VocabularySetup.with().commonTalbe()+"` set score=score"+score_short+" where title=?", new String[]{curTitle});
						}
						}catch(Exception e){}
					}else{	
						try{
									if(!TextUtils.isEmpty(text)){
										// Trim the text, then double each single quote so it stays
										// inside the SQL string literal. Each "%20", full-width
										// "，" or "," then becomes "','" to split the text into a
										// quoted list. For example, a%20b，c turns into
										// IN('a','b','c').
										text=text.trim().replace("'", "''").replaceAll("%20|，|,", "','");
										if(!TextUtils.isEmpty(text)){
											String sql="update "+VocabularySetup.with().cur_vocabulary+" set score=score"+score_short+" where title IN('"+text+"')";
											db.execSQL(sql);
											if(!VocabularySetup.with().curTableIsCommon()){
												String sql2="update "+VocabularySetup.with().commonTalbe()+" set score=score"+score_short+" where title IN('"+text+"')";
												db.execSQL(sql2);
											}
										}										
									}
						}catch(Exception e){}
					}
				}			
			}
			
		});
	}	
	public String getWordsScore(String text){
		String score_text="";
			try {
				// Only "%20" separates titles here; commas stay part of a title.
				text=text.trim().replace("'", "''").replace("%20", "','");
				Cursor c = query("select title,score "+" from vocabulary where title IN('"+text+"')",null);
				if (c != null){	
					while (c.moveToNext()){
						score_text+=c.getString(c.getColumnIndex("title"))+"#"+c.getInt(c.getColumnIndex("score"))+"##";					
			        }
					c.close();
				}
			}catch(Exception e){}
			if(!TextUtils.isEmpty(score_text))
				return score_text.substring(0, score_text.length()-2);
			return score_text;
	}	
	//获取当前测试单词分数
	public String getWordsTestScore(Long tag){
		// Same "title#score##" format as getWordsScore, read from the test log for one tag.
		String score_text="";
		try{
			Cursor c = query("select title,score "+" from vocabulary_test_log where tag=?;",new String[]{String.valueOf(tag)});
			if (c != null){
				while (c.moveToNext()){
					score_text+=c.getString(c.getColumnIndex("title"))+"#"+c.getInt(c.getColumnIndex("score"))+"##";					
		        }
				c.close();
				}
			}catch(Exception e){}
			if(!TextUtils.isEmpty(score_text))
				return score_text.substring(0, score_text.length()-2);
			return score_text;
		}
	public void writeWordTestScore(final String curTitle,final Long test_tag,final int score){
		ReaderActivity.getExecutorService().execute(new Runnable(){
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try{
						String score_short = "";
						if(score >= 0)
							score_short = "+" + score;
						else
							score_short = "-" + Math.abs(score);
						// Add the score to the existing (title, tag) row, or insert a new row
						// holding the score as its starting value.
						Cursor c = query("select * from vocabulary_test_log where title=? and tag=?;",new String[]{curTitle,String.valueOf(test_tag)});
						boolean is_save=true;
						if (c != null){
							if (c.moveToFirst()){
								is_save=false;
								String sql="";
								sql="update vocabulary_test_log set score=score"+score_short+" where title=? and tag=?;";
								db.execSQL(sql, new String[]{curTitle,String.valueOf(test_tag)});

							}
							c.close();
						}
						if(is_save){
							// The log timestamp is in seconds; tag identifies the test run.
							Long log_tag=System.currentTimeMillis()/1000;
							ContentValues cv = new ContentValues();
							cv.put("tag", test_tag);
							cv.put("title", curTitle);
							cv.put("score", score);
							cv.put("state", 0);
							cv.put("timestamp", log_tag);
							db.insert("vocabulary_test_log",null, cv);
						}
					}catch(Exception e){}				
				}
			}			
		});

	}
	//设置第一次学习时间
	public void setFirstOptime(final String title){
		ReaderActivity.getExecutorService().execute(new Runnable(){
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try{
						// Seconds, to match the 'unixepoch' date filters. state is reset to 0
						// together with the time.
						Long optime=System.currentTimeMillis()/1000;

						db.execSQL("update `"+VocabularySetup.with().cur_vocabulary+"` set state=0, optime="+optime+" where title=?", new String[]{title});
						if(!VocabularySetup.with().curTableIsCommon()){
							db.execSQL("update `"+VocabularySetup.with().commonTalbe()+"` set state=0, optime="+optime+" where title=?", new String[]{title});
						}

					}catch(Exception e){}
				}
			}			
		});
	}
	
	
	

	// ---- from part 9
/**
 * Writes run on the shared executor and lock this instance, so they never overlap each other.
 */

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


	// ---- from part 10
// 存储db相关

	
	// 是否有生词
	public boolean isNewWords(String title){
		boolean result=true;
		try{
			Cursor cursor = query("select *  from vocabulary where title=? and (score>50 or state=2 or state=3) limit 1;",new String[]{title});
			if(cursor!=null){
				result=!cursor.moveToFirst();
				cursor.close();
			}
		}catch (Exception ex) {}
		return result;
	}
	
	// 查询注释
	public void getWordsRuby(List<Word> list){
		List<Word> list_data=new ArrayList<Word>();
		try{
			String q="";
			Map<String,Word> map=new HashMap<String,Word>();
			for (Word word : list) {
				String title=word.title;
				if(!TextUtils.isEmpty(word.origin)){
					title=word.origin;
				}
				if(!title.contains("'")){
					q+="'"+title+"',";
				}
				map.put(word.title, word);
			}
			q="("+q+"'')";
			Cursor cursor = query("select *  from ips.vocabulary_ips where title IN"+q+";",null);
			if(cursor!=null){
				while (cursor.moveToNext()) {
					String ext1=cursor.getString(cursor.getColumnIndex("UK"));
					if(TextUtils.isEmpty(ext1)){
						ext1=cursor.getString(cursor.getColumnIndex("US"));
					}
					if(!TextUtils.isEmpty(ext1)){
						String title=cursor.getString(cursor.getColumnIndex("title"));
						Word word=map.get(title);
						word.ext1=ext1;
						list_data.add(word);
					}
				}
				cursor.close();
			}
			if(list_data.size()==0){
				cursor = query("select *  from vocabulary where state IN(0,1,2) and title IN"+q+";",null);
				if(cursor!=null){
					while (cursor.moveToNext()) {
						String title=cursor.getString(cursor.getColumnIndex("title"));
						Word word=map.get(title);
						word.ext1=cursor.getString(cursor.getColumnIndex("ext1"));
					}
					cursor.close();
				}
			}
		
		}catch (Exception e) { }
	}
	
	// 获取笔记数据
	public byte[] getNoteData(int type,String s1,String cid) {
		byte[] result=null;
		try {
			Cursor cursor = query("select * from data_note where type=? and x_id=? and page_id=? order by id desc limit 1;",
					new String[] {String.valueOf(type),s1,cid});
			if (cursor != null) {
				if(cursor.moveToFirst()){
					result=cursor.getBlob(cursor.getColumnIndex("d"));
				}
				cursor.close();
			}
		} catch (Exception e) { }
		return result;
	}

		// 保存笔记
		public void saveNoteData(int type, String s1, String cid, byte[] bt) {
			synchronized (this) {
				try {
					Long timestamp = System.currentTimeMillis() / 1000;
					ContentValues values = new ContentValues();
					values.put("type", type);
					values.put("x_id", s1);
					values.put("page_id", cid);
					values.put("font_size", User.font_size);
					values.put("timestamp", timestamp);
					values.put("d", bt);
					db.insert("data_note", null, values);
				} catch (Exception ex) {
				}
			}
		}
		// 已读页数
		public int getReadPageCount() {
			int count=0;
			try{
				Cursor cursor = query("select count(distinct mark) as t from log_read;",null);
				if(cursor!=null){
					if(cursor.moveToFirst()){
						count=cursor.getInt(cursor.getColumnIndex("t"));
					}
					cursor.close();
				}
			}catch (Exception ex) { }
			return count;
		}
	
	// 已读单词
		public int getReadWordsCount() {
			synchronized (this) {
				int count = 0;
				int total_sum = 0;
				int total_phrase = 0;
				int total_html = 0;
				try {
					Cursor cursor = query("select sum(value) as t from config where _key=?;",new String[]{"total_words"});
					if (cursor != null) {
						if(cursor.moveToFirst()){
							total_sum = cursor.getInt(cursor.getColumnIndex("t"));
						}
						// 后续出错时返回已保存的总数
						count = total_sum;
						cursor.close();
					}
					cursor = query("select * from config where _key=? order by id desc limit 1;",new String[]{"total_words"});
					int send_time=0;
					if (cursor != null) {
						if(cursor.moveToFirst()){
							send_time = cursor.getInt(cursor.getColumnIndex("timestamp"));
						}
						cursor.close();
					}
					cursor = query("select b.content from log_read as a inner join page_content as b on a.type=b.type and a.x_id=b.x_id and a.page_id=b.page_id where a.timestamp>? group by a.mark;",
							new String []{String.valueOf(send_time)});
					if(cursor!=null){
						while (cursor.moveToNext()) {
							total_phrase+=Util.getWordsCountFromText(cursor.getString(cursor.getColumnIndex("content")));
						}
						cursor.close();
					}
					
					cursor = query("select html from log_read where timestamp>? group by mark order by id desc;",
							new String []{String.valueOf(send_time)});
					if(cursor!=null){
						while (cursor.moveToNext()) {
							total_html+=Util.getWordsCountFromText(cursor.getString(cursor.getColumnIndex("html")));
						}
						cursor.close();
					}
					count=total_sum+total_phrase+total_html;
					
					Long timestamp = System.currentTimeMillis() / 1000;
					if(total_phrase+total_html>0){
						ContentValues values = new ContentValues();
						values.put("_key", "total_words");
						values.put("value", String.valueOf(total_phrase+total_html));
						values.put("timestamp", timestamp);
						db.insert("config", null, values);
					}
				} catch (Exception ex) { }
				return count;
			}
		}
	
		//查询当前用户的单词数
		public int getWordsCount(){
			int count=0;
			try{
				Cursor cursor = query("select count(*) as t from vocabulary where state in(0,1,2);", null);
				if(cursor!=null){
					if(cursor.moveToFirst()){
						count=cursor.getInt(cursor.getColumnIndex("t"));
					}
					cursor.close();
				}
			}catch (Exception ex) { }
			return count;
		}
			//查询待复习的单词数
				public int getReviewWordsCount(){
					int count=0;
					try{
						Cursor cursor = query("select count(*) as t from vocabulary where state=1;", null);
						if(cursor!=null){
							if(cursor.moveToFirst()){
								count=cursor.getInt(cursor.getColumnIndex("t"));
							}
							cursor.close();
						}
					}catch (Exception ex) { }
					return count;
				}
			// 已记住的单词数
			public int getRemenberWordsCount() {
				int count = 0;
				try {
					Cursor cursor = query("select count(*) as t from vocabulary where state=2;", null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							count = cursor.getInt(cursor.getColumnIndex("t"));
						}
						cursor.close();
					}
				} catch (Exception ex) {}
				return count;
			}
			// 按日期获取熟悉个单词的总数
			public int getRemenberWordsCountByDate(String date) {
				int count = 0;
				try {
					Cursor cursor = query("select count(*) as t from vocabulary where state=2 AND strftime('%Y-%m-%d',optime,'unixepoch', 'localtime')=?;",
						new String[]{date});
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							count = cursor.getInt(cursor.getColumnIndex("t"));
						}
						cursor.close();
					}
				} catch (Exception ex) {}
				return count;
			}
			public int getReviewWordsCountByDate(String date) {
				int count = 0;
				try {
					List<String> dates = Util.getNowReviewDate(date, "yyyy-MM-dd");
					String sql = " AND  strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') "
							+ Util.getDateInWhere(dates);
					Cursor cursor = query("select count(*) as t from vocabulary where state=1 AND strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') "
							+ sql + "", null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							count = cursor.getInt(cursor.getColumnIndex("t"));
						}
						cursor.close();
					}
				} catch (Exception ex) {}
				return count;
			}
			// 更新词源数据
			public void setEtyma(List<String> list) {
				synchronized (this) {
					try {
						db.beginTransaction(); // 手动设置开始事务
						try {
							for (String q : list) {
								db.execSQL(q);
							}
							db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
						} finally {
							db.endTransaction(); // 处理完成
						}
					} catch (Exception ex) { }
				}
			}	
	// 查询词库总数量
	public int chechCommonVocabulary(){
		int count=0;
		try{
			Cursor cursor = query("select count(*) as t from vocabulary where 1 ", null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					count=cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return count;
	}
	
	// 查方言词总数量
	public int chechEyeVocabulary(){
		int count=0;
		try{
			Cursor cursor = query("select count(*) as t from xye where 1 ", null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					count=cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return count;
	}
	
	
	
	// 查询词源总数量
	public int chechEtyma(){
		int count=0;
		try{
			Cursor cursor = query("select count(*) as t from etyma where 1 ", null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					count=cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return count;
	}

	public HashMap<String, String> getWordEtyma(String title){
		HashMap<String, String> map=new HashMap<String, String>();
		try{
			Cursor cursor = query("select a.g as g,a.subject as subject,b.subject as g_title from etyma as a inner join etyma_group as b on a.g=b.g where a.title=?;",
					new String[]{title});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					String g=cursor.getString(cursor.getColumnIndex("g"));
					String g_title=cursor.getString(cursor.getColumnIndex("g_title"));
					String subject=cursor.getString(cursor.getColumnIndex("subject"));
					map.put("g", g);
					map.put("g_title", g_title);
					map.put("subject", subject);
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return map;
	}
	
	public List<HashMap<String, String>> getWordEtymaList(String g){
		List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
		try{
			Cursor cursor = query("select * from etyma where g=?;",new String[]{g});
			if(cursor!=null){
				while (cursor.moveToNext()) {
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("title", cursor.getString(cursor.getColumnIndex("title")));
					list.add(map);
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return list;
	}
	
	// 更新固定词组 词组用gra存储
	public void setCiku(List<Word> list) {
		synchronized (this) {
			try {
				db.beginTransaction(); // 手动设置开始事务
				try {
					for (Word word : list) {
						ContentValues values = new ContentValues();
						values.put("type", word.type);
						values.put("title", word.title);
						values.put("ext1", word.ext1);
						values.put("content", word.content);
						values.put("example_en", word.example_en);
						values.put("example_zh", word.example_zh);
						values.put("gra", word.gra);
						int isUpdate = db.updateWithOnConflict("vocabulary",
								values, "title=?", new String[] { word.title },
								SQLiteDatabase.CONFLICT_NONE);
						if (isUpdate <= 0) {
							db.insertWithOnConflict("vocabulary", null, values,
									SQLiteDatabase.CONFLICT_REPLACE);
						}
					}
					db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
				} finally {
					db.endTransaction(); // 处理完成
				}
			} catch (Exception ex) {
			}
		}
	}

	// 查询变形词数量
	public int chechVariants(){
		int count=0;
		try{
			Cursor cursor = query("select count(*) as t from variants where 1 ", null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					count=cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return count;
	}

	// 更新变形词词源
	public void setVariants(List<String> list) {
		synchronized (this) {
			try {
				db.beginTransaction(); // 手动设置开始事务
				try {
					for (String q : list) {
						db.execSQL(q);
					}
					db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
				} finally {
					db.endTransaction(); // 处理完成
				}
			} catch (Exception ex) { }
		}
	}
	
	public String getOrginTitle(String title){
		String t="";
		try{
			Cursor cursor = query("select * from variants where variant=? limit 1;",new String[]{title});
			if(cursor!=null){
				if(cursor.moveToFirst()){
					t=cursor.getString(cursor.getColumnIndex("title"));
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return t;
	}
	
	public List<Word> getCizuAndGra(String title){
		List<Word> list=new ArrayList<Word>();
		try{
			Cursor cursor = query("select * from variants where title=? limit 10;",new String[]{title});
			String variant="";
			if(cursor!=null){
				while (cursor.moveToNext()) {
					variant+=cursor.getString(cursor.getColumnIndex("variant"))+"|";
				}
				cursor.close();
			}
			
			if(!TextUtils.isEmpty(variant)){
				variant="("+variant.substring(0, variant.length()-1)+"){1}";
			}
			cursor = query("select * from vocabulary where type=1 and (title LIKE ? or title LIKE ? or title LIKE ?) limit 10;",
					new String[]{"% "+title+" %", title+" %", "% "+title});
			if(cursor!=null){
				while (cursor.moveToNext()) {
					Word word=new Word();
					word.type=1;
					word.ext1="";
					word.title=cursor.getString(cursor.getColumnIndex("title"));
					word.show = word.title;
					word.content=cursor.getString(cursor.getColumnIndex("content"));
					word.gra=cursor.getString(cursor.getColumnIndex("gra"));
					if(TextUtils.isEmpty(word.gra)){
						word.gra=word.title;
					}
					if(!TextUtils.isEmpty(variant)){
						word.gra=word.gra.replaceAll("\\b"+title+"\\b", variant);
					}
					if(ReaderActivity.mUser.vip<=0&&User.cizu_match_count>=300){
						continue;
					}
					
					list.add(word);
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return list;
	}
	
	//查&方言数量
	public int chechEyeDialect() {
		int count=0;
		try{
			Cursor cursor = query("select count(*) as t from xye where 1 ", null);
			if(cursor!=null){
				if(cursor.moveToFirst()){
					count=cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		}catch (Exception ex) { }
		return count;
	}

	// 保存美语&英式英语方言
public void setEyeDialect(List<String> list) {
	synchronized (this) {
		try {
			db.beginTransaction(); // 手动设置开始事务
			try {
				for (String q : list) {
					db.execSQL(q);
				}
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} finally {
				db.endTransaction(); // 处理完成
			}
		} catch (Exception ex) { }
	}
}

// 查询美语&英式英语方言
public boolean getEyeDialect(Word word){
	boolean result=false;
	try{
		Cursor cursor = query("select *  from xye where title=? limit 1",new String[]{Util.string_jiami(word.title)});
		if(cursor!=null){
			if(cursor.moveToFirst()){
				String subject = Util.string_jiemi(cursor.getString(cursor.getColumnIndex("subject")));
				String content = Util.string_jiemi(cursor.getString(cursor.getColumnIndex("content")));
				if(!TextUtils.isEmpty(subject)&&!TextUtils.isEmpty(content)){
					word.eye_dialect=subject+", "+content;
				}else if(!TextUtils.isEmpty(subject)&&TextUtils.isEmpty(content)){
					word.eye_dialect=subject;
				}else if(TextUtils.isEmpty(subject)&&!TextUtils.isEmpty(content)){
					word.eye_dialect=content;
				}
				result=true;
			}
			cursor.close();
		}
	}catch (Exception ex) { }
	return result;
}

// 加载字典提交记录
public List<HashMap<String, Object>> loadDictLog(int min_id){
	List<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();
	try{
		Cursor cursor=null;
		if(min_id>0){
			cursor = query("select * from dict_log where state=1 and id<? order by id desc limit 8;",new String[]{String.valueOf(min_id)});
		}else{
			cursor = query("select * from dict_log where state=1 order by id desc limit 8;",null);
		}
		if(cursor!=null){
			while (cursor.moveToNext()) {
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
				map.put("content", cursor.getString(cursor.getColumnIndex("content")));
				map.put("timestamp", cursor.getString(cursor.getColumnIndex("timestamp")));
				list.add(0, map);
			}
			cursor.close();
		}
	}catch (Exception ex) { }
	return list;
}

// 删除字典提交记录
public void delDictLogItem(int id){
	synchronized (this) {
		try {
			ContentValues values = new ContentValues();
			values.put("state", 0);
			db.update("dict_log", values, "id=?",
					new String[] { String.valueOf(id) });
		} catch (Exception ex) {
		}
	}
}

// 保存字典提交记录
public long addDictLogItem(String title){
	long id=0;
	synchronized (this) {
		try {
			Long timestamp = System.currentTimeMillis() / 1000;
			ContentValues values = new ContentValues();
			values.put("state", 1);
			values.put("content", title);
			values.put("timestamp", timestamp);
			id=db.insert("dict_log", null, values);
		} catch (Exception ex) {
		}
	}
	return id;
}

// 更新字典提交记录
public void updateDictLogItem(String id,String content){
	synchronized (this) {
		try {
			Long timestamp = System.currentTimeMillis() / 1000;
			ContentValues values = new ContentValues();
			values.put("content", content);
			values.put("timestamp", timestamp);
			db.update("dict_log", values, "id=?",new String[] { id });
		} catch (Exception ex) {
		}
	}
}

// 保存删除的词
public void saveDeletedWordsFromSvr(final List<String> list) {
	ReaderActivity.getExecutorService().execute(new Runnable() {
		@Override
		public void run() {
			synchronized (DBManager.this) {
				try {
					db.beginTransaction(); // 手动设置开始事务
					try {
						String[] selectionArgs;
						for (String title : list) {
							selectionArgs = new String[] {title };
							ContentValues values = new ContentValues();
							values.put("title", title);
							values.put("state", 3);
							int isUpdate = db.updateWithOnConflict("vocabulary",
									values, "title=?", selectionArgs,
									SQLiteDatabase.CONFLICT_NONE);
							if (isUpdate <= 0) {
								db.insertWithOnConflict("vocabulary", null, values,
										SQLiteDatabase.CONFLICT_REPLACE);
							}
						}
						db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
					} finally {
						db.endTransaction(); // 处理完成
					}

				} catch (Exception ex) {
				}
			}
		}
	});
}

// 保存APP打开记录
public void saveUserOpenTime() {
	ReaderActivity.getExecutorService().execute(new Runnable() {
		@Override
		public void run() {
			synchronized (DBManager.this) {
				try {
					Long timestamp = System.currentTimeMillis() / 1000;
					ContentValues values = new ContentValues();
					values.put("timestamp", timestamp);
					values.put("uid", ReaderActivity.mUser.uid);
					db.insert("open_app_log", null, values);
				} catch (Exception ex) {
				}
			}
		}
	});
}

// 查询配音总数
public int getDubbingCount() {
	int count=0;
	try{
		Cursor cursor = query("select count(*) as t from dubbing_log where 1 ;", null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				count=cursor.getInt(cursor.getColumnIndex("t"));
			}
			cursor.close();
		}
	}catch (Exception ex) { }
	return count;
}

// 删除单词数
public int getDeletedWordsCount(){
	int count=0;
	try{
		Cursor cursor = query("select count(*) as t from vocabulary where state in(3,2);", null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				count=cursor.getInt(cursor.getColumnIndex("t"));
			}
			cursor.close();
		}
	}catch (Exception ex) { }
	return count;
}

// 距离第一次打开app的天数
public long getAppUsedDays(){
	long days=0;
	try{
		Cursor cursor = query("select *  from open_app_log where 1 order by id asc limit 1;",null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				long time=cursor.getLong(cursor.getColumnIndex("timestamp"));
				days=(Long.valueOf(System.currentTimeMillis() / 1000)-time)/(24*60*60);
			}
			cursor.close();
		}
	}catch (Exception ex) { }
	return days;
}

// 打开app的次数
public long getAppUsedCount(){
	long count=0;
	try{
		Cursor cursor = query("select count(*)  from open_app_log where 1 ;",null);
		if(cursor!=null){
			if(cursor.moveToFirst()){
				count=cursor.getInt(0);
			}
			cursor.close();
		}
	}catch (Exception ex) { }
	return count;
}

// 配音成绩
public float getdubbingScore(){
	float result=0.0f;
	try{
		Cursor cursor = query("select *  from dubbing_log where score>10 order by id desc limit 10;",null);
		int number=0;
		int total_score=0;
		if(cursor!=null){
			while (cursor.moveToNext()) {
				total_score+=cursor.getInt(cursor.getColumnIndex("score"));
				number++;
			}
			cursor.close();
		}
		if(number>0){
			result=1.0f*total_score/number;
		}
	}catch (Exception ex) { }
	return result;
}



	// ---- from part 11
/**
 * Most methods catch and swallow their exceptions. A failed read yields an empty result, and a
 * failed write leaves the data unchanged. Writes lock on this instance, and reads take no lock.
 */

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


	// ---- from part 12
/**
 * DBManager:
 * 数据库表的操作都集合在这里
 */

    /**
     * 数据库对象
     */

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


	// ---- from part 13
/**
 * Writes and read-then-write sequences lock on this instance. Exceptions are printed and
 * swallowed, so callers get defaults (0, an empty list, 50) instead of errors.
 */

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


	// ---- from part 14
/**
 * Data access for the current vocabulary table, its `sentence_` table and the variant tables.
 * Writes lock on this instance, including the ones queued on the shared executor, so they never
 * run at the same time.
 */


	/**
	 * Counts difficulty-30 words with score below 100 under the filters switched on in the current
	 * settings. Returns 0 if the query fails.
	 */
	public int getDiff30_count() {
		int t = 0;
		try {
			String sql_deleted = "";
			String sql_seek = "";
			String sql_qx = "";
			
			if (VocabularySetup.with().show_quxian == 1) {
				sql_qx += " AND strftime('%Y-%m-%d',optime,'unixepoch', 'localtime') " + Util.getDateInWhere(Util.getNowReviewDate("", "yyyy-MM-dd"));
			}			
			
			if (VocabularySetup.with().show_deleted == 1) {
				sql_deleted += " and state<>3 ";
			}			
			if (VocabularySetup.with().show_seek == 1) {
				sql_seek += " and seek_count>0 ";
			}
			if (VocabularySetup.with().gp > 0) {
				sql_seek += " and gp=" + VocabularySetup.with().gp + " ";
			}			
			// Every optional fragment begins with AND, so any mix of switched-on filters can be
			// appended after the fixed conditions.
			String sql = "select count(*) as t from `" + VocabularySetup.with().cur_vocabulary + "` where difficulty=30 AND score<100 " + sql_deleted + sql_seek + sql_qx + ";";
			Cursor cursor = query(sql, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					t = cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}

		return t;
	}	
	
	
	/**
	 * order_titles is put into the SQL as it is, so it must already be a comma-separated list of
	 * quoted titles.
	 */
	public void updateDiff30(final String order_titles) {
		synchronized(this) {
			try {
				ContentValues updateValues = new ContentValues();
				updateValues.put("difficulty", 30);
				db.update(VocabularySetup.with().cur_vocabulary, updateValues, "title in(" + order_titles + ")", null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Value i of the list becomes `orders` of the i-th row in the table's natural row order. All
	 * rows change together or none do.
	 */
	public void updateOrders(ArrayList<Integer> list) {
		synchronized(this) {
			try {
				db.beginTransaction();
				try {
					for (int i = 0; i < list.size(); i++) {
						// "limit ?,1" skips i rows and takes one. With i = 0 it takes the first
						// row, and with i = 5 the sixth.
						String sql = "update `" + VocabularySetup.with().cur_vocabulary + "` set orders=? where id in(select id from `" + VocabularySetup.with().cur_vocabulary + "` where 1  limit ?,1);";
						db.execSQL(sql, new String[] { list.get(i) + "", i + "" });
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
	 * Sets word.origin to the base title of a variant. If no variant row matches, origin stays
	 * equal to the title.
	 */
	public void getOrginWords(Word word) {
		try  {
			word.origin = word.title;
			// The "var." prefix names an attached database schema, so it must be attached on this
			// connection.
			Cursor cursor = query(
				"select * from var.variantsAll where variant=? limit 1;", 
				new String[]{word.title}
			);
			if (cursor != null) {
				while (cursor.moveToNext()){
					word.origin= cursor.getString(cursor.getColumnIndex("title"));
				}
				cursor.close();
			}
		}catch (Exception e) {
		}
	}
	
	public java.util.List<String> getOrginWords(String title) {
		java.util.List<String> orgin_titles = new ArrayList<String>();
		try  {
			Cursor cursor = query(
				"select * from var.variantsAll where variant=?;", 
				new String[]{title}
			);
			if (cursor != null) {
				while (cursor.moveToNext()){
					String t = cursor.getString(cursor.getColumnIndex("title"));
					if (!orgin_titles.contains(t)) {
						orgin_titles.add(t);
					}
				}
				cursor.close();
			}
		}catch (Exception e) {
		}
		return orgin_titles;
	}
	
	/**
	 * Returns the variants of a title, never the title itself. An empty list means it has no
	 * variants.
	 */
	public List<String> getAllVariants(String title) {
		List<String> orgin_titles = new ArrayList<String>();
		// The title is added first so the duplicate check skips it. It is removed again before
		// returning.
		orgin_titles.add(title);
		try  {
			Cursor cursor = query(
				"select * from var.variantsAll where title=?;", 
				new String[]{title}
			);
			if (cursor != null) {
				while (cursor.moveToNext()){
					String t = cursor.getString(cursor.getColumnIndex("variant"));
					if (!orgin_titles.contains(t)) {
						orgin_titles.add(t);
					}
				}
				cursor.close();
			}
		}catch (Exception e) {
		}	
		orgin_titles.remove(title); 
		return orgin_titles;
	}	
	
	/**
	 * Score -1 marks a remembered sentence. The result is eids joined with a trailing comma, for
	 * example "3,7,", or "" when there are none.
	 */
	public String getOralRemenberedSentences() {
		String eids = "";
		try {
			Cursor cursor = query("select * from `sentence_"+VocabularySetup.with().cur_vocabulary+"` where score=-1 group by eid;", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					eids += cursor.getString(cursor.getColumnIndex("eid"))+",";
				}
				cursor.close();
			}
		} catch (Exception e) {}
		return eids;
	}
	
	/**
	 * Marks every word row of the sentence as remembered. The count and the two picking queries
	 * only read score >= 0, so these rows drop out of them.
	 */
	public void setOralRemenberedSentences(final int eid) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						ContentValues values = new ContentValues();
						values.put("score", -1);
						db.update("sentence_"+VocabularySetup.with().cur_vocabulary, values, "eid=?", new String[] { String.valueOf(eid) });
					} catch (Exception e) {}
				}
			}
		});
	}	
	
	public void resumeOralRemenberedSentences(final int eid) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						ContentValues values = new ContentValues();
						values.put("score", 0);
						// Only rows still marked remembered go back to 0. Scores already earned
						// stay as they are.
						db.update("sentence_"+VocabularySetup.with().cur_vocabulary, values, "eid=? and score<0", new String[] { String.valueOf(eid) });
					} catch (Exception e) {}
				}
			}
		});		
	}
	
	public void resumeOralRemenberedSentences() {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						ContentValues values = new ContentValues();
						values.put("score", 0);
						db.update("sentence_"+VocabularySetup.with().cur_vocabulary, values, "score=-1", null);
					} catch (Exception e) {}
				}
			}
		});	
	}

	/**
	 * Stores one row per sentence and word. Rows that are not tagged with this revision are
	 * dropped afterwards. Returns true only if the transaction committed.
	 */
	public boolean saveSentenceAndWords(HashMap<Integer, HashMap<String, Object>> sentences, long revision) {
		synchronized(this) {
			boolean bresult = false;
			try {
				db.beginTransaction();
				try {
					Iterator<Integer> iterator = sentences.keySet().iterator();
					while (iterator.hasNext()) {
						Integer eid = (Integer) iterator.next();
						HashMap<String, Object> st = sentences.get(eid);
						int len = String.valueOf(st.get("en")).length();
						// Removes a leading "#label:" or "#label：" and everything from the first
						// '<' onward. For example, "#词汇：apple, pear<br>x" becomes "apple, pear",
						// which is then split on ASCII or full-width commas.
						String title_string = String.valueOf(st.get("words")).replaceAll("^#[^：:]*[：:]{1}|<.*$", "").trim();
						String[] titles = title_string.split("\\,|，");
						for (String title : titles) {
							title = title.trim();
							if (!TextUtils.isEmpty(title)) {
								ContentValues values_sentence = new ContentValues();
								values_sentence.put("eid", eid);
								values_sentence.put("title", title);
								values_sentence.put("len", len);
								values_sentence.put("rev", revision);
								
								// Update comes first so an existing row keeps its score. Only when
								// no row matches is a new row inserted with score 0.
								int uNum = db.updateWithOnConflict("sentence_"+VocabularySetup.with().cur_vocabulary, values_sentence, "eid=? and title=?", new String[] { String.valueOf(eid), title }, SQLiteDatabase.CONFLICT_NONE);
								if(uNum<=0) {
									values_sentence.put("score", String.valueOf(0));
									db.insertWithOnConflict("sentence_"+VocabularySetup.with().cur_vocabulary, null, values_sentence, SQLiteDatabase.CONFLICT_REPLACE);
								}
							}
						}
					}
					db.setTransactionSuccessful();
					bresult = true;
				} finally {
					db.endTransaction();
				}
				// Drop rows left over from earlier revisions
				delete("sentence_"+VocabularySetup.with().cur_vocabulary, "rev<>?", new String[] { String.valueOf(revision)});
			} catch (Exception e) {
			}
			return bresult;
		}
	}	
	
	public int getOralSentenceCount() {
		// Returns 400 when the query fails or yields no row.
		int num = 400;
		try {
			String sql = "select count(*) as t from (select * from `sentence_"+VocabularySetup.with().cur_vocabulary+"` where score>=0 group by eid);";
			Cursor cursor = query(sql, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					num = cursor.getInt(cursor.getColumnIndex("t"));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return num;
	}	
	
	/**
	 * Takes the `limit` least-used sentences, keeps those whose not-remembered words have a score
	 * sum above 0, and orders them shortest first.
	 */
	public List<Integer> getOralSentence1(int limit) {
		List<Integer> eids = new ArrayList<Integer>();
		try {
			String sql = "select b.* from " +
				"         (select a.* from " +
				"               (select *,sum(score) as score_sum from `sentence_"+VocabularySetup.with().cur_vocabulary+"` where score>=0 group by eid) a " +
				"         where 1 order by a.used asc limit 0,?) b where b.score_sum>0 order by b.len asc;";
			Cursor cursor = query(sql, new String[] { String.valueOf(limit)});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					eids.add(cursor.getInt(cursor.getColumnIndex("eid")));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return eids;
	}	
	
	/**
	 * Same as getOralSentence1, but keeps the sentences whose score sum is exactly 0.
	 */
	public List<Integer> getOralSentence0(int limit) {
		List<Integer> eids = new ArrayList<Integer>();
		try {
			String sql = "select b.* from " +
				"    (select a.* from " +
				"         (select *,sum(score) as score_sum from `sentence_"+VocabularySetup.with().cur_vocabulary+"` where score>=0 group by eid) a " +
				"          where 1 order by a.used asc limit 0,?) b where b.score_sum=0 order by b.len asc;";
			Cursor cursor = query(sql, new String[] { String.valueOf(limit)});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					eids.add(cursor.getInt(cursor.getColumnIndex("eid")));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}
		return eids;
	}	
	
	/**
	 * A negative d_score lowers the sentence row by 1 only while it is above 0, so it stops at 0
	 * and never touches a -1 row. The word row is lowered by 1 without a floor. A zero d_score
	 * resets both rows. A positive one adds 10 to the sentence row and 1 to the word row.
	 */
	public void addOralWordScore(final int eid, final String title, final int d_score) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						if (d_score < 0) {
							db.execSQL("update `sentence_" + VocabularySetup.with().cur_vocabulary + "` set score=score-1 where score>0 and eid=? and title=?", new String[] { String.valueOf(eid), title });
							db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set score=score-1 where title=?", new String[] { title });
						} else if (d_score == 0) {
							db.execSQL("update `sentence_" + VocabularySetup.with().cur_vocabulary + "` set score=0 where eid=? and title=?", new String[] { String.valueOf(eid), title });

							db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set score=0 where title=?", new String[] { title });
						} else {
							db.execSQL("update `sentence_" + VocabularySetup.with().cur_vocabulary + "` set score=score+10 where score>=0 and eid=? and title=?", new String[] { String.valueOf(eid), title });
							db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set score=score+1 where title=?", new String[] { title });
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}	
	
	/**
	 * Picks at random one word of the sentence with score above 0 that also exists in the
	 * vocabulary table. Returns "" if there is none.
	 */
	public String getOralScore1Word(Integer eid) {
		String title = "";
		try {
			List<String> titles1 = new ArrayList<String>();
			String sql = "select a.title,b.IPS,b.content from `sentence_"+VocabularySetup.with().cur_vocabulary+"` a join `"+VocabularySetup.with().cur_vocabulary+"` b on a.title=b.title  where a.score>0 and a.eid=?;";
			Cursor cursor = query(sql, new String[] { String.valueOf(eid) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					titles1.add(cursor.getString(cursor.getColumnIndex("title")));
				}
				cursor.close();
			}
			if(titles1.size()>0) {
				title = titles1.get((int)(Math.random()*titles1.size()));
			}
		} catch (Exception e) {
		}

		return title;
	}	
	
	/**
	 * The list starts with the word itself when it is found. For titles longer than 3 characters,
	 * it then adds up to two other words within one character of its length. For "apple" that
	 * means lengths 4 to 6.
	 */
	public List<HashMap<String,Object>> getOralSameWordsList(final String title) {
		List<HashMap<String,Object>> words = new ArrayList<HashMap<String,Object>>();
		try {
			String sql = "select * from `"+VocabularySetup.with().cur_vocabulary+"`  where title=?;";
			Cursor cursor = query(sql, new String[] { title });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					HashMap<String,Object> word = new HashMap<String,Object>();
					word.put("title", cursor.getString(cursor.getColumnIndex("title")));
					word.put("IPS", cursor.getString(cursor.getColumnIndex("IPS")));
					word.put("content", AESUtils.decrypt(cursor.getString(cursor.getColumnIndex("content"))) );
					words.add(word);
				}
				cursor.close();
			}
			int len = title.length();
			if (len > 3) {
				int min = len - 1;
				int max = len + 1;
				List<HashMap<String,Object>> wordswords = new ArrayList<HashMap<String,Object>>();
				sql = "select * from (select *,LENGTH(title) as len from `"+VocabularySetup.with().cur_vocabulary+"`  where 1) a where a.len>="+min+" and a.len<="+max+" and a.title<>?;";
				cursor = query(sql, new String[] { title });
				if (cursor != null) {
					while (cursor.moveToNext()) {
						final int similar_value  = Util.compareStringDistance(title, cursor.getString(cursor.getColumnIndex("title")));
						HashMap<String,Object> word = new HashMap<String,Object>();
						word.put("title", cursor.getString(cursor.getColumnIndex("title")));
						word.put("IPS", cursor.getString(cursor.getColumnIndex("IPS")));
						word.put("content", AESUtils.decrypt(cursor.getString(cursor.getColumnIndex("content"))) );
						word.put("same_v", similar_value);
						wordswords.add(word);
						// When a third candidate arrives, the list is sorted by same_v ascending
						// and the largest is dropped, so the two smallest values are kept.
						if(wordswords.size()>2) {
							Collections.sort(wordswords, new Comparator<HashMap<String,Object>>() { 
								public int compare(HashMap<String,Object> s1, HashMap<String,Object> s2) {  
									return (Integer)s1.get("same_v") - (Integer)s2.get("same_v");  
								}  
							});
							wordswords.remove(wordswords.size()-1);
						}					
					}
					cursor.close();
				}
				words.addAll(wordswords);
			}
		} catch (Exception e) {
		}
		return words;
	}
	
	/**
	 * Returns one example chosen at random, or an empty map when the title has none.
	 */
	public HashMap<String,String> getOralRandomSample(String title) {
		List<HashMap<String,String>> samples = new ArrayList<HashMap<String,String>>();
		try {
			String sql = "select * from `vocabulary_example`  where title=?;";
			Cursor cursor = query(sql, new String[]{title});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					HashMap<String,String> s = new HashMap<String,String>();
					s.put("en", cursor.getString(cursor.getColumnIndex("example_en")));
					s.put("zh", cursor.getString(cursor.getColumnIndex("example_zh")));
					samples.add(s);
				}
				cursor.close();
			}
		} catch (Exception e) {}
		
		if(samples.size()>0) {
			return samples.get((int)(Math.random()*samples.size()));
		}
		
		return new HashMap<String,String>();
	}
	
	public HashMap<String,String> getOralFirstSample(String title) {
		HashMap<String,String> s = new HashMap<String,String>();
		try {
			String sql = "select * from `vocabulary_example`  where title=?;";
			Cursor cursor = query(sql, new String[]{title});
			if (cursor != null) {
				if(cursor.moveToFirst()) {
					s.put("en", cursor.getString(cursor.getColumnIndex("example_en")));
					s.put("zh", cursor.getString(cursor.getColumnIndex("example_zh")));	
				}				
				cursor.close();
			}
		} catch (Exception e) {}
		
		return s;
	}
	
	public List<String> getMarkedWordsByEid(Integer eid) {
		List<String> words = new ArrayList<String>();
		try {
			String sql = "select * from `sentence_"+VocabularySetup.with().cur_vocabulary+"`  where score>0 and eid=?;";
			Cursor cursor = query(sql, new String[] { String.valueOf(eid) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					words.add(cursor.getString(cursor.getColumnIndex("title")));
				}
				cursor.close();
			}
		} catch (Exception e) {
		}

		return words;
	}	
	
	/**
	 * Raises `used` by 1 on every word row of the sentence. The picking queries prefer sentences
	 * with lower `used`.
	 */
	public void addUsedToSentence(final Integer eid) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						String sql = "update `sentence_"+VocabularySetup.with().cur_vocabulary+"` set used=used+1 where eid=?";
						db.execSQL(sql, new String[]{String.valueOf(eid)});
					} catch (Exception e) {}
				}
			}
		});
	}
	
	/**
	 * Fills "ext" and "content" in place on the caller's maps, and only for titles that are
	 * already keys in words.
	 */
	public void updateWordsContent(Integer eid, HashMap<String,HashMap<String,Object>> words) {
		if(words==null) { return; }
		if(words.size()<=0) { return; }
		try {
			String sql = "select a.title,b.IPS,b.content from `sentence_"+VocabularySetup.with().cur_vocabulary+"` a join `"+VocabularySetup.with().cur_vocabulary+"` b on a.title=b.title where a.eid=?;";
			Cursor cursor = query(sql, new String[] { String.valueOf(eid) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String title = cursor.getString(cursor.getColumnIndex("title"));
					if(words.containsKey(title)) {
						HashMap<String,Object> w = words.get(title);
						w.put("ext", cursor.getString(cursor.getColumnIndex("IPS")));
						String content = AESUtils.decrypt(cursor.getString(cursor.getColumnIndex("content")));
						// Each row end becomes a newline and other tags are removed. For example,
						// "<tr><td>n.</td></tr>" becomes "n.".
						content = content.replaceAll("</tr>", "\n").replaceAll("<[^<]*>", "").trim();
						w.put("content",	content);
					} 					
				}
				cursor.close();
			}
		} catch (Exception e) { }
	}

    /**
     * Sets `time` to the current Unix time in seconds. The callback runs on the executor thread,
     * and only if the update did not throw.
     */
    public void updateFenjiWordsTime(final List<String> titles, final ContentOralView.UpdateWordsTimeCallback callback) {
        ReaderActivity.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DBManager.this) {
                    try {
                        long time = System.currentTimeMillis() / 1000;
                        String titles_string = "(";
                        Iterator<String> titles_iterator = titles.iterator();
                        while (titles_iterator.hasNext()) {
                            String t = titles_iterator.next();
                            // Titles are inlined as SQL string literals, so each single quote is
                            // doubled.
                            t = t.replaceAll("'", "''");
                            titles_string += "'" + t + "',";
                        }
                        // The closing '' after the last comma completes the list. An empty titles
                        // list gives "('')", which is still valid SQL.
                        titles_string += "'')";
                        String sql = "update `" + VocabularySetup.with().cur_vocabulary + "` set time=" + time + " where title in" + titles_string;
                        db.execSQL(sql);
                        if (callback != null) { callback.Updated(); }
                    } catch (Exception e) {}
                }
            }
        });
    }		
	
	/**
	 * show_count moves by d_score in either direction, or is reset to 0 when d_score is 0.
	 */
	public void addWordShowCount(final List<String> titles, final int d_score) {
		ReaderActivity.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (DBManager.this) {
					try {
						String titles_string = "(";
						Iterator<String> titles_iterator = titles.iterator();
						while (titles_iterator.hasNext()) {
							String t = titles_iterator.next();
							t = t.replaceAll("'", "''");
							titles_string += "'" + t + "',";
						}
						titles_string += "'')";
						if (d_score < 0) {							
							db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set show_count=show_count-"+Math.abs(d_score)+" where title in " + titles_string);
						} else if (d_score == 0) {
							db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set show_count=0 where title in " + titles_string);
						} else {
							db.execSQL("update `" + VocabularySetup.with().cur_vocabulary + "` set show_count=show_count+"+d_score+" where title in " + titles_string);							
						}
					} catch (Exception e) {
					}
				}
			}
		});
	}		



	// ---- from part 15
/**
 * Writes run on ReaderActivity's executor and are serialized on this instance's monitor.
 */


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


	// ---- from part 16
	
	public void saveOcrWords(final JsonArray words_json, final boolean add)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				// Every write in this class runs on the shared executor and locks this instance,
				// so two batches never interleave their reads and inserts.
				synchronized( DBManager.this )
				{
			        try
			        {
			        	// With no open database the batch is dropped without any error.
			        	if( db==null )
			        	{
			        		return;
			        	}
			        	// Any exception below is swallowed by the inner catch, so
			        	// setTransactionSuccessful is skipped and endTransaction rolls back the
			        	// whole batch, including the optime reset.
			        	db.beginTransaction();
			        	try{
				        	// when not adding, reset optime of every word in the current table
				        	if( !add )
				        	{
				        		// When add is false, every row's optime is zeroed first, so
				        		// afterwards only the words in this batch carry a nonzero optime.
				        		if( VocabularySetup.with().curTableIsCommon() )
				        		{
				        			ContentValues values = new ContentValues();
									values.put("optime", 0);
									// The where clause "1" matches every row of the table.
									db.update( VocabularySetup.with().commonTalbe(), values, "1", null );
				        		}
				        		else{
						    		ContentValues values = new ContentValues();
									values.put("optime", 0);
									db.update( VocabularySetup.with().cur_vocabulary, values, "1", null );
				        		}
				        	}
				        	// Seconds since the epoch, shared by every word in this batch.
				        	Long now = (System.currentTimeMillis()/1000);
							JsonObject obj;
							for( int i=0; i<words_json.size(); i++ )
							{
								String title="";
								String ips="";
								String explain="";
								try{
									obj = words_json.get(i).getAsJsonObject();
									// An entry missing any of the three keys keeps empty fields
									// and is skipped below. An element that is not an object
									// throws, which rolls back the batch.
									if( obj.has("word") && obj.has("IPS") && obj.has("explain") )
									{
										title = obj.get("word").getAsString();
										ips = obj.get("IPS").getAsString();
										explain = obj.get("explain").getAsString();
									}
								}catch(Exception e){
									throw new RuntimeException(e);
								}
								if( !TextUtils.isEmpty(title) && !TextUtils.isEmpty(ips) && !TextUtils.isEmpty(explain) )
								{
									// This puts a break before every run of Latin letters, so each
									// part-of-speech tag starts its own piece. Example: "n.1 v.2"
									// becomes "<br/>n.1 <br/>v.2". Meaning text that itself holds
									// Latin letters is also cut at each word.
									explain = explain.replaceAll("([a-zA-Z]+)", "<br/>$1");
									// The leading break leaves an empty first piece, which the
									// blank check below skips.
									String[] explains = explain.split("<br/>");
									String content = "";
									String acce;
									String pos;
									for( int j=0; j<explains.length; j++ )
									{
										if( !TextUtils.isEmpty(explains[j].trim()) )
										{
											// A piece of the form "letters.rest" gives pos
											// "letters." and the trimmed rest. Any other piece
											// goes whole into acce with an empty pos. Example:
											// "n.1 " gives ("n.", "1").
											Pattern pattern = Pattern.compile( "^([a-zA-Z]+)\\.(.*)$" );
											Matcher matcher = pattern.matcher( explains[j] );
											acce ="";
											pos ="";
											if( matcher.find() )
											{
												pos = matcher.group(1)+".";
												acce = matcher.group(2).trim();
											}
											else{
												acce = explains[j];
											}
											content+="<tr><td class=\"pos\">"+pos+"</td><td class=\"acce\">"+acce+"</td></tr>";
										}
									}
									// With no nonblank piece, content stays an empty string and is
									// stored without a table wrapper.
									if( !TextUtils.isEmpty(content) )
									{
										content = "<table>"+content+"</table>";
									}
									// The common table keeps the phonetic text in ext1 and the
									// content in plain text. The personal table keeps it in IPS,
									// encrypts content, and also fills difficulty, gp and time.
									if( VocabularySetup.with().curTableIsCommon() )
									{
					        			Cursor cursor = query("select * from "+VocabularySetup.with().commonTalbe()+" where title=?;", new String[]{title});
					    				boolean hascache;
					        			// A null cursor counts as no existing row, so the word is
					        			// inserted.
					        			if( cursor!=null )
					    				{
					    					hascache = cursor.moveToFirst();
					    					cursor.close();
					    				}
					    				else{
					    					hascache = false;
					    				}
					    				if( !hascache ){
											ContentValues values = new ContentValues();
											values.put("title", title);
											values.put("ext1", ips);
											values.put("content", content);
											values.put("optime", now);
											values.put("state", 1);
											db.insert( VocabularySetup.with().commonTalbe(), null, values );
					    				}
					    				else{
					    					ContentValues values = new ContentValues();
					    					values.put("optime", now);
											values.put("note_detail", explain);
											db.update( VocabularySetup.with().commonTalbe(), values, "title=?", new String[]{title} );
					    				}
									}
									else{
					        			Cursor cursor = query("select * from "+VocabularySetup.with().cur_vocabulary+" where title=?;", new String[]{title});
					    				boolean hascache;
					        			if( cursor!=null )
					    				{
					    					hascache = cursor.moveToFirst();
					    					cursor.close();
					    				}
					    				else{
					    					hascache = false;
					    				}
					    				if( !hascache ){
											ContentValues values = new ContentValues();
											values.put("title", title);
											values.put("IPS", ips);
											values.put("content", AESUtils.encrypt(content));
											values.put("difficulty", User.level);
											values.put("optime", now);
											values.put("state", 1);
											values.put("gp", 3);
											values.put("time", now);
											db.insert( VocabularySetup.with().cur_vocabulary, null, values );
					    				}
					    				else{
					    					ContentValues values = new ContentValues();
					    					values.put("optime", now);
											values.put("note_detail", explain);
											db.update( VocabularySetup.with().cur_vocabulary, values, "title=?", new String[]{title} );
					    				}
									}
								}
							}
							db.setTransactionSuccessful();
			        	}
			        	catch(Exception e){}
			        	finally{
						    	db.endTransaction();
			        	}
			        }
			        catch (Exception e){
			            e.printStackTrace();
			        }
				}
			}
		});
	}
	
	/**
	 * This works like saveOcrWords, but explain must already be split by <br/>. No optime reset is
	 * done, and existing rows also get state set back to 1.
	 */
	public void saveDictWordsToAllVocabulary(final List<HashMap<String, Object>> wordsList)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
			        try
			        {
			        	if( db==null )
			        	{
			        		return;
			        	}
			        	db.beginTransaction();
			        	try{
				        	Long now = (System.currentTimeMillis()/1000);
			        		HashMap<String,Object> map;
							for( int i=0; i<wordsList.size(); i++ )
							{
								String title="";
								String ips="";
								String explain="";
								try{
									map = wordsList.get(i);
									// String.valueOf turns a null value into the text "null",
									// which passes the empty checks below.
									if( map.containsKey("title") && map.containsKey("content") && map.containsKey("ext") )
									{
										title = String.valueOf(map.get("title"));
										ips = String.valueOf(map.get("ext"));
										explain = String.valueOf( map.get("content") );
									}
								}catch(Exception e){
									throw new RuntimeException(e);
								}
								if( !TextUtils.isEmpty(title) && !TextUtils.isEmpty(ips) && !TextUtils.isEmpty(explain) )
								{
									// No breaks are inserted here, so text without <br/> becomes a
									// single table row.
									String[] explains = explain.split("<br/>");
									String content = "";
									String acce;
									String pos;
									for( int j=0; j<explains.length; j++ )
									{
										if( !TextUtils.isEmpty(explains[j].trim()) )
										{
											Pattern pattern = Pattern.compile( "^([a-zA-Z]+)\\.(.*)$" );
											Matcher matcher = pattern.matcher( explains[j] );
											acce ="";
											pos ="";
											if( matcher.find() )
											{
												pos = matcher.group(1)+".";
												acce = matcher.group(2).trim();
											}
											else{
												acce = explains[j];
											}
											content+="<tr><td class=\"pos\">"+pos+"</td><td class=\"acce\">"+acce+"</td></tr>";
										}
									}
									if( !TextUtils.isEmpty(content) )
									{
										content = "<table>"+content+"</table>";
									}
									if( VocabularySetup.with().curTableIsCommon() )
									{
					        			Cursor cursor = query("select * from "+VocabularySetup.with().commonTalbe()+" where title=?;", new String[]{title});
					    				boolean hascache;
					        			if( cursor!=null )
					    				{
					    					hascache = cursor.moveToFirst();
					    					cursor.close();
					    				}
					    				else{
					    					hascache = false;
					    				}
					    				if( !hascache ){
											ContentValues values = new ContentValues();
											values.put("title", title);
											values.put("ext1", ips);
											values.put("content", content);
											values.put("optime", now);
											values.put("state", 1);
											db.insert( VocabularySetup.with().commonTalbe(), null, values );
					    				}
					    				else{
					    					ContentValues values = new ContentValues();
					    					values.put("optime", now);
					    					values.put("state", 1);
											values.put("note_detail", explain);
											db.update( VocabularySetup.with().commonTalbe(), values, "title=?", new String[]{title} );
					    				}
									}
									else{
					        			Cursor cursor = query("select * from "+VocabularySetup.with().cur_vocabulary+" where title=?;", new String[]{title});
					    				boolean hascache;
					        			if( cursor!=null )
					    				{
					    					hascache = cursor.moveToFirst();
					    					cursor.close();
					    				}
					    				else{
					    					hascache = false;
					    				}
					    				if( !hascache ){
											ContentValues values = new ContentValues();
											values.put("title", title);
											values.put("IPS", ips);
											values.put("content", AESUtils.encrypt(content));
											values.put("difficulty", User.level);
											values.put("optime", now);
											values.put("state", 1);
											values.put("gp", 3);
											values.put("time", now);
											db.insert( VocabularySetup.with().cur_vocabulary, null, values );
					    				}
					    				else{
					    					ContentValues values = new ContentValues();
					    					values.put("optime", now);
					    					values.put("state", 1);
											values.put("note_detail", explain);
											db.update( VocabularySetup.with().cur_vocabulary, values, "title=?", new String[]{title} );
					    				}
									}
								}
							}
							db.setTransactionSuccessful();
			        	}
			        	catch(Exception e){}
			        	finally{
						    	db.endTransaction();
			        	}
			        }
			        catch (Exception e){
			            e.printStackTrace();
			        }
				}
			}
		});
	}
	
	/**
	 * pager is a row offset, not a page number. Each call returns up to 20 rows newest first, so
	 * the next call passes 20 more. Rows of every state are listed.
	 */
	public List<HashMap<String, Object>> getReadingList( int pager )
	{
		List<HashMap<String, Object>> reading_list=new ArrayList<HashMap<String, Object>>();
		try{
			Cursor cursor = query("select a.*,b.continue_page_id from ai_reading a left join ai_reading_continue b on a.id=b.page_id where 1 order by a.id desc limit ?,20;", new String[]{String.valueOf(pager)});
			if( cursor!=null )
			{
				HashMap<String, Object> aiReading;
				String subject; 
				String date;
				Long timestamp;
				Integer ai_level;
				Integer reading_type;
				Integer reading_length;
				Integer used_by_word;
				while( cursor.moveToNext() )
				{
					aiReading = new HashMap<String, Object>();
					timestamp = cursor.getLong( cursor.getColumnIndex("timestamp") );
					// timestamp is in seconds, so it is multiplied by 1000 for Date. It is
					// formatted in the device's default time zone.
					date = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date(timestamp*1000));
					ai_level = cursor.getInt( cursor.getColumnIndex("ai_level") );
					reading_type = cursor.getInt( cursor.getColumnIndex("reading_type") );
					reading_length = cursor.getInt( cursor.getColumnIndex("reading_length") );
					used_by_word = cursor.getInt( cursor.getColumnIndex("used_by_word") );
					subject = AiSetup.with().getAiLevelName(ai_level)+" "+ AiSetup.with().getReadingTypeName(reading_type) + " Cite:"+used_by_word+" " + date;
					// Every row gets the same constant type and x_id. page_id and id both hold the
					// row id as a string.
					aiReading.put("type", 30);
					aiReading.put("x_id", 1);
					aiReading.put("page_id", cursor.getString( cursor.getColumnIndex("id") ));
					aiReading.put("id", cursor.getString( cursor.getColumnIndex("id") ));
					aiReading.put("title", cursor.getString( cursor.getColumnIndex("title") ));
					aiReading.put("subject", subject);
					aiReading.put("ai_level", ai_level);
					aiReading.put("reading_type", reading_type);
					aiReading.put("reading_length", reading_length);
					aiReading.put("used_by_word", used_by_word);
					aiReading.put("state", cursor.getInt( cursor.getColumnIndex("state") ));
					aiReading.put("timestamp", timestamp);
					// A reading without a matching ai_reading_continue row gets -1.
					if( cursor.isNull( cursor.getColumnIndex("continue_page_id") ) )
					{
						aiReading.put("continue_page_id", -1);
					}
					else{
						aiReading.put("continue_page_id", cursor.getInt( cursor.getColumnIndex("continue_page_id") ));
					}
					aiReading.put("showContinued", 0);
					reading_list.add( aiReading );
				}
				cursor.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return reading_list;
	}
	
	/**
	 * This returns the newest reading with state 0. The map is empty when there is none or when
	 * the read fails.
	 */
	public HashMap<String, Object> getLastAiReading()
	{
		HashMap<String, Object> aiReading = new HashMap<String, Object>();
		try{
			Cursor cursor = query("select * from ai_reading where state=0 order by id desc limit 1;", null);
			if( cursor!=null )
			{
				if( cursor.moveToFirst() )
				{
					String subject; 
					String date;
					Long timestamp;
					Integer ai_level;
					Integer reading_type;
					Integer reading_length;
					Integer used_by_word;
					timestamp = cursor.getLong( cursor.getColumnIndex("timestamp") );
					date = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date(timestamp*1000));
					ai_level = cursor.getInt( cursor.getColumnIndex("ai_level") );
					reading_type = cursor.getInt( cursor.getColumnIndex("reading_type") );
					reading_length = cursor.getInt( cursor.getColumnIndex("reading_length") );
					used_by_word = cursor.getInt( cursor.getColumnIndex("used_by_word") );
					subject = AiSetup.with().getAiLevelName(ai_level)+" "+ AiSetup.with().getReadingTypeName(reading_type) + " Cite:"+used_by_word+" " + date;
					aiReading.put("type", 30);
					aiReading.put("x_id", 1);
					aiReading.put("page_id", cursor.getString( cursor.getColumnIndex("id") ));
					aiReading.put("id", cursor.getString( cursor.getColumnIndex("id") ));
					aiReading.put("title", cursor.getString( cursor.getColumnIndex("title") ));
					aiReading.put("title_translation", cursor.getString( cursor.getColumnIndex("title_translation") ));
					aiReading.put("subject", subject);
					aiReading.put("ai_level", ai_level);
					aiReading.put("reading_type", reading_type);
					aiReading.put("reading_length", reading_length);
					aiReading.put("content", cursor.getString( cursor.getColumnIndex("content") ));
					aiReading.put("translation", cursor.getString( cursor.getColumnIndex("translation") ));
					aiReading.put("html", cursor.getString( cursor.getColumnIndex("html") ));
					aiReading.put("image_style", cursor.getString( cursor.getColumnIndex("image_style") ));
					aiReading.put("used_by_word", used_by_word);
					aiReading.put("timestamp", timestamp);
				}
				cursor.close();
			}
		}catch(Exception e){			
		}
		return aiReading;
	}
	
	/**
	 * A null or empty item, a missing row, or a failed read all give an empty map. The row is
	 * found through the item's page_id, not its id.
	 */
	public HashMap<String, Object> getAiReadingContent( HashMap<String, Object> readingListItem )
	{
		HashMap<String, Object> aiReading = new HashMap<String, Object>();
		if( readingListItem==null )
		{
			return aiReading;
		}
		if( readingListItem.isEmpty() )
		{
			return aiReading;
		}
		try{
			Cursor cursor = query("select * from ai_reading where id=? limit 1;", new String[]{ String.valueOf(readingListItem.get("page_id")) });
			if( cursor!=null )
			{
				if( cursor.moveToFirst() )
				{
					String subject; 
					String date;
					Long timestamp;
					Integer ai_level;
					Integer reading_type;
					Integer reading_length;
					Integer used_by_word;
					timestamp = cursor.getLong( cursor.getColumnIndex("timestamp") );
					date = (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(new Date(timestamp*1000));
					ai_level = cursor.getInt( cursor.getColumnIndex("ai_level") );
					reading_type = cursor.getInt( cursor.getColumnIndex("reading_type") );
					reading_length = cursor.getInt( cursor.getColumnIndex("reading_length") );
					used_by_word = cursor.getInt( cursor.getColumnIndex("used_by_word") );
					subject = AiSetup.with().getAiLevelName(ai_level)+" "+ AiSetup.with().getReadingTypeName(reading_type) + " Cite:"+used_by_word+" " + date;
					aiReading.put("type", 30);
					aiReading.put("x_id", 1);
					aiReading.put("page_id", cursor.getString( cursor.getColumnIndex("id") ));
					aiReading.put("id", cursor.getString( cursor.getColumnIndex("id") ));
					aiReading.put("title", cursor.getString( cursor.getColumnIndex("title") ));
					aiReading.put("title_translation", cursor.getString( cursor.getColumnIndex("title_translation") ));
					aiReading.put("subject", subject);
					aiReading.put("ai_level", ai_level);
					aiReading.put("reading_type", reading_type);
					aiReading.put("reading_length", reading_length);
					aiReading.put("content", cursor.getString( cursor.getColumnIndex("content") ));
					aiReading.put("translation", cursor.getString( cursor.getColumnIndex("translation") ));
					aiReading.put("html", cursor.getString( cursor.getColumnIndex("html") ));
					aiReading.put("image_style", cursor.getString( cursor.getColumnIndex("image_style") ));
					aiReading.put("used_by_word", used_by_word);
					// state is stored as a String here, while getReadingList stores it as an
					// Integer.
					aiReading.put("state", cursor.getString( cursor.getColumnIndex("state") ));
					aiReading.put("timestamp", timestamp);
				}
				cursor.close();
			}
		}catch(Exception e){			
		}
		return aiReading;
	}
	
	/**
	 * This returns "" when no row matches or the read fails. The stored content is returned as is.
	 */
	public String getAiReadingContentById( int page_id )
	{
		String content = "";
		try{
			Cursor cursor = query("select * from ai_reading where id=? limit 1;", new String[]{String.valueOf(page_id)});
			if( cursor!=null )
			{
				if( cursor.moveToFirst() )
				{
					content = cursor.getString( cursor.getColumnIndex("content") );
				}
				cursor.close();
			}
		}catch(Exception e){			
		}
		return content;
	}
	
	public void updateAIReadingTitle(final HashMap<String, Object> item, final String title)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
					ContentValues values = new ContentValues();
					values.put("title", title);
					// The row is found through the item's page_id.
					db.update( "ai_reading", values, "id=?", new String[]{String.valueOf(item.get("page_id"))} );
				}
			}
		});
	}
	
	/**
	 * This adds one to used_by_word for each listed reading, found by its id.
	 */
	public void updateAIReadingUsed(final List<HashMap<String, Object>> list)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
					String ids="";
					for( HashMap<String, Object> item : list ){
						// Each id is quoted as an SQL string literal before it is joined into the
						// statement.
						ids+= DatabaseUtils.sqlEscapeString( String.valueOf(item.get("id")) )+",";
					}
					// The trailing 0 ends the list after the last comma and keeps IN() valid for
					// an empty list. Example: ids 5 and 7 give IN('5','7',0).
					ids+= "0";
					String sql = "update ai_reading set used_by_word=used_by_word+1  where id IN("+ids+")";
					db.execSQL(sql);
				}
			}
		});
	}

	/**
	 * state 1 removes a reading from what getLastAiReading can return. updateAIReadingResume sets
	 * it back to 0.
	 */
	public void updateAIReadingDeleted(final List<HashMap<String, Object>> list)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
					String ids="";
					for( HashMap<String, Object> item : list ){
						ids+= DatabaseUtils.sqlEscapeString( String.valueOf(item.get("id")) )+",";
					}
					ids+= "0";
					String sql = "update ai_reading set state=1  where id IN("+ids+")";
					db.execSQL(sql);
				}
			}
		});
	}
	
	public void updateAIReadingResume(final List<HashMap<String, Object>> list)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
					String ids="";
					for( HashMap<String, Object> item : list ){
						ids+= DatabaseUtils.sqlEscapeString( String.valueOf(item.get("id")) )+",";
					}
					ids+= "0";
					String sql = "update ai_reading set state=0  where id IN("+ids+")";
					db.execSQL(sql);
				}
			}
		});
	}
	
	public void saveReadingAiImageStyle(final HashMap<String, Object> aiReading, final String image_style)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
			        try
			        {
							ContentValues values = new ContentValues();
							values.put("image_style", image_style);
							db.update( "ai_reading", values, "id=?", new String[]{String.valueOf(aiReading.get("page_id"))} );
			        }
			        catch (Exception e){}
				}
			}
		});
	}
	
	/**
	 * This writes to ai_writing, keyed by the item's page_id.
	 */
	public void saveWritingAiImageStyle(final HashMap<String, Object> aiReading, final String image_style)
	{
		ReaderActivity.getExecutorService().execute(new Runnable() {
			public void run() {
				synchronized( DBManager.this )
				{
			        try
			        {
							ContentValues values = new ContentValues();
							values.put("image_style", image_style);
							db.update( "ai_writing", values, "id=?", new String[]{String.valueOf(aiReading.get("page_id"))} );
			        }
			        catch (Exception e){}
				}
			}
		});
	}

	// ---- from part 17
/**
 * Reads and writes the ai_writing, ai_words_byhand and ai_image tables. Reads run on the caller's
 * thread and return empty results on error; writes are queued on ReaderActivity's executor and
 * hold this instance's lock.
 */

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
