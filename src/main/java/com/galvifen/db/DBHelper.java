/*
 * Creates the app's SQLite database, and the folders around it, under a root directory held in
 * static fields. Callers assign thisRootDir, call setPath() to recompute every derived path, may
 * call getMyDatabaseName() to make the database and novel folders, and then construct the helper,
 * which captures the database path at that moment. On the first open of a file with no version
 * stamp, onCreate builds every table and unique index at the current schema, seeds config rows and
 * marks a word list in vocabulary. On a file stamped lower than DATABASE_VERSION, onUpgrade calls
 * the update_db_to_N steps in ascending order. Most steps do nothing when their change is already
 * present; the data-changing ones test oldVersion.
 */
package com.galvifen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvifen.reader.Util;

import java.io.File;
import java.util.Locale;

/**
 * Extends SQLiteOpenHelper, so no table work happens at construction. The first
 * getWritableDatabase or getReadableDatabase call opens the file and runs onCreate or onUpgrade
 * inside a transaction the framework opens around the callback and commits only if the callback
 * returns normally.
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Version stamped into the file. When the stored stamp is lower, the framework calls onUpgrade
	 * with the stamp as oldVersion and this value as newVersion. It equals the number of the last
	 * update_db_to step onUpgrade calls, 43, so a new step and a higher value belong together. A
	 * file already at 43 triggers neither onCreate nor onUpgrade.
	 */
	private static final int DATABASE_VERSION = 43;
	
	public static boolean notFirstCreate = true;
	
	/**
	 * Root every path in this class is built from. Assigning it changes nothing by itself, because
	 * the derived fields are plain strings computed earlier. They follow only after setPath()
	 * runs, and helpers built before that keep the old path.
	 */
	public static String thisRootDir = "";

	/**
	 * File name joined onto the database folder. The static initialisers and setPath() both use
	 * it, so mCurDatabaseName and the tail of mCurDatabaseFullName always equal it after either
	 * has run.
	 */
	public static final String DATABASE_NAME = "galvifen.d";
	public static final String DATABASE_KEY = "YOUR_DATABASE_KEY";
	
	/**
	 * Folder used by the two-argument constructor and by getMyDatabaseName(). The "" given here
	 * does not last: mCurDatabaseName's neighbour, the chained initialiser of mCurDatabasePath,
	 * runs later in textual order and overwrites it with "/database/" while the class is still
	 * loading.
	 */
	public static String DATABASE_PATH = "";
	/**
	 * Folder getMyDatabaseName() creates beside the database folder. The chained assignments keep
	 * it equal to mCurNovelPath.
	 */
	private static String NOVEL_PATH = "";
	private static String VIDEO_CACHE_PATH = "";
	private static String VOICE_CACHE_PATH = "";
	
	/**
	 * These initialisers read thisRootDir while it still holds "", since it is declared and set
	 * above them. Until setPath() runs, every path is therefore rooted at "/": DATA_PATH is "/"
	 * and mCurDatabaseFullName is "/database/galvifen.d".
	 */
	public static String DATA_PATH = thisRootDir+"/";
	/**
	 * Folder isDatabaseExists() looks in. DATABASE_PATH is set in the same chained statement, so
	 * the two fields hold the same string after class loading and after every setPath().
	 */
	public static String mCurDatabasePath = DATABASE_PATH = thisRootDir+"/database/";
	public static String mCurDatabaseName = DATABASE_NAME;
	/**
	 * Full path the one-argument constructor gives SQLiteOpenHelper as the database name. Because
	 * the string starts with a path separator, the framework opens that exact file instead of a
	 * name inside the app's default database folder. Before setPath() runs, it is
	 * "/database/galvifen.d", at the filesystem root.
	 */
	public static String mCurDatabaseFullName = thisRootDir+"/database/"+DATABASE_NAME;
	
	/**
	 * Novel folder path, kept equal to NOVEL_PATH by this chained assignment.
	 */
	public static String mCurNovelPath = NOVEL_PATH = thisRootDir+"/novel/";
	/**
	 * Read by update_db_to_7 when it probes for cached video files. That step therefore depends on
	 * setPath() having run before the helper first opens an old file; otherwise it probes under
	 * "/video-cache/".
	 */
	public static String mCurVideoCachePath = VIDEO_CACHE_PATH = thisRootDir+"/video-cache/";
	/**
	 * Voice cache folder path, kept equal to VOICE_CACHE_PATH by this chained assignment.
	 */
	public static String mCurVoiceCachePath = VOICE_CACHE_PATH = thisRootDir+"/voice-cache/";

	/**
	 * Reads mCurDatabaseFullName once, here. A later setPath() does not move a helper already
	 * built, so rebuild the helper after changing the root. The file is not opened yet; opening
	 * happens on the first database request.
	 */
	public DBHelper(Context context) {
		super(context, mCurDatabaseFullName, null, DATABASE_VERSION);
	}

	/**
	 * Opens a file called name inside DATABASE_PATH. Example: with thisRootDir "/r" and setPath()
	 * done, name "other.d" opens "/r/database/other.d". Both constructors share DATABASE_VERSION,
	 * onCreate and onUpgrade, so a file opened this way also gets the full schema.
	 */
	public DBHelper(Context context, String name) {
		super(context, DATABASE_PATH + name, null, DATABASE_VERSION);
	}
	
	/**
	 * Checks only that a file of that name is present in mCurDatabasePath. It neither opens it nor
	 * checks that it holds a database. Example: mCurDatabasePath "/r/database/" and dbName
	 * "galvifen.d" tests "/r/database/galvifen.d". The result follows whatever root the last
	 * setPath() used.
	 */
	public static boolean isDatabaseExists(Context context, String dbName) {
        java.io.File dbFile = new java.io.File(mCurDatabasePath + dbName);
        if (!dbFile.exists()) return false;
        return true;
    }
	
	/**
	 * Recomputes every derived path from the current thisRootDir. The derived fields are copies
	 * taken at this moment, so call this after assigning thisRootDir. It must also run before a
	 * DBHelper is built with the one-argument constructor, which reads mCurDatabaseFullName once.
	 * Example: thisRootDir "/data/x" gives DATABASE_PATH "/data/x/database/", mCurDatabaseFullName
	 * "/data/x/database/galvifen.d" and mCurNovelPath "/data/x/novel/". Each chained assignment
	 * keeps a public mCur field equal to its private twin.
	 */
	public static void setPath() {
		DATA_PATH = thisRootDir+"/";
		mCurDatabasePath = DATABASE_PATH = thisRootDir+"/database/";
		mCurDatabaseName = DATABASE_NAME;
		mCurDatabaseFullName = thisRootDir+"/database/"+DATABASE_NAME;
		mCurNovelPath = NOVEL_PATH = thisRootDir+"/novel/";
		mCurVideoCachePath = VIDEO_CACHE_PATH = thisRootDir+"/video-cache/";
		mCurVoiceCachePath = VOICE_CACHE_PATH = thisRootDir+"/voice-cache/";
	}
	
	/**
	 * Makes sure the database and novel folders exist. The result speaks only for the database
	 * folder: true when it already existed or mkdirs() made it, false when creation failed. The
	 * novel folder is created if absent, but its outcome is not reported.
	 */
	public static boolean getMyDatabaseName(Context mContext,String dbPath) {
		boolean success = false;
		try {
			// DATABASE_PATH rather than mCurDatabasePath is checked; the chained assignments keep
			// them equal.
			File path = new File(DATABASE_PATH);
			if (path.exists()) {
				success = true;
			} else {
				// mkdirs() also creates missing parent folders, so a brand new thisRootDir tree is
				// made in one call. It returns false when creation fails, and success then stays
				// false.
				if (path.mkdirs()) {
					success = true;
				}
			}
			// Done after the database folder and regardless of its outcome. A failure here leaves
			// success as it was.
			File file = new File(NOVEL_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
		} catch (SecurityException e) {
		}
		// A SecurityException from either folder is swallowed. If it comes while the novel folder
		// is made, success may already be true, so a true result does not promise that the novel
		// folder exists.
		return success;
	}
	
    /**
     * Runs only for a file with no version stamp, inside the framework's transaction, so an
     * exception thrown out of here leaves no partial schema behind. Every CREATE uses IF NOT
     * EXISTS. The column lists here are the reference layout; every column an upgrade step adds
     * with ALTER must also appear here, or fresh files would lack it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //用户
        db.execSQL("CREATE TABLE IF NOT EXISTS `user` (" +
                                            "`id`	INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "`uid`	INTEGER DEFAULT 0, " +
                                            "`nickname`	VARCHAR DEFAULT '', " +
                                            "`name`	VARCHAR DEFAULT '', " +
                                            "`vip`	INTEGER DEFAULT 0, " +
                                            "`iconUrl`	VARCHAR DEFAULT '', " +
                                            "`gender`	VARCHAR DEFAULT '', " +
                                            "`age`	INTEGER DEFAULT 0, " +
                                            "`telephone_number`	VARCHAR DEFAULT '', " +
                                            "`email`	VARCHAR DEFAULT '', " +
                                            "`address`	VARCHAR DEFAULT '', " +
                                            "`qq`	VARCHAR DEFAULT '', " +
                                            "`wx`	VARCHAR DEFAULT '', " +
                                            "`hash`	VARCHAR DEFAULT '', " +
                                            "`qq_openId`	VARCHAR DEFAULT '', " +
                                            "`qq_openKey`	VARCHAR DEFAULT '', " +
                                            "`qq_expires`	VARCHAR DEFAULT '', " +
                                            "`channel`	VARCHAR DEFAULT '', " +
                                            "`timestamp`	LONG DEFAULT 0)");
        
        // Cached user entries, with the picture stored inline in the icon BLOB. update_db_to_8
        // empties this table on every upgrade, so rows here never survive a version change.
        db.execSQL("CREATE TABLE IF NOT EXISTS `usercache` ( " +
                                            "`id`	INTEGER PRIMARY KEY AUTOINCREMENT, " +
                                            "`uid`	VARCHAR DEFAULT '', " +
                                            "`device_id`	VARCHAR DEFAULT '', " +
                                            "`name`	VARCHAR DEFAULT '', " +
                                            "`iconUrl`	VARCHAR DEFAULT '', " +
                                            "`icon`	BLOB, " +
                                            "`time`	LONG DEFAULT 0)");

    	// Example sentences per word. The unique index i_title_en on (title, example_en), created
    	// below, lets a word have many examples but rejects the same word and English sentence a
    	// second time. update_db_to_36 creates the same table for older files.
    	db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_example`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "example_en  VARCHAR DEFAULT '',"+
                                            "example_zh  VARCHAR DEFAULT '',"+
                                            "time LONG DEFAULT 0)");
        
    	// First of five word tables with identical columns: zhk, gk, cet4, cet6 and extra. Each
    	// gets a unique index on title below, so a plain insert of a word already present fails.
    	// Upgraded files receive these tables from update_db_to_36 and the last three columns from
    	// update_db_to_39 and 40. There seek_count, show_count and gp end up after time, so only
    	// reads and writes that name columns behave the same on fresh and upgraded files.
    	db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_zhk`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "cid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "IPS  VARCHAR DEFAULT '',"+
                                            "content TEXT DEFAULT '',"+
                                            "extend  VARCHAR DEFAULT '',"+
                                            "difficulty  INTEGER DEFAULT 0,"+
                                            "orders  INTEGER DEFAULT 0,"+
                                            "optime  LONG DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "note  VARCHAR DEFAULT '',"+
                                            "note_detail  VARCHAR DEFAULT '',"+
                                            "seek_count  INTEGER DEFAULT 0,"+
                                            "show_count  INTEGER DEFAULT 0,"+
                                            "gp  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");

    	// Same layout and unique title index as vocabulary_zhk. A column change here has to be
    	// repeated in all five word tables, and for older files as a guarded ALTER step like
    	// update_db_to_39.
    	db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_gk`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "cid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "IPS  VARCHAR DEFAULT '',"+
                                            "content TEXT DEFAULT '',"+
                                            "extend  VARCHAR DEFAULT '',"+
                                            "difficulty  INTEGER DEFAULT 0,"+
                                            "orders  INTEGER DEFAULT 0,"+
                                            "optime  LONG DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "note  VARCHAR DEFAULT '',"+
                                            "note_detail  VARCHAR DEFAULT '',"+
                                            "seek_count  INTEGER DEFAULT 0,"+
                                            "show_count  INTEGER DEFAULT 0,"+
                                            "gp  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");
    	
    	// Same layout as vocabulary_zhk, with its own unique index i_title_cet4. Upgraded files
    	// get the table from update_db_to_36 and the counters and gp from update_db_to_39 and 40.
    	db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_cet4`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "cid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "IPS  VARCHAR DEFAULT '',"+
                                            "content TEXT DEFAULT '',"+
                                            "extend  VARCHAR DEFAULT '',"+
                                            "difficulty  INTEGER DEFAULT 0,"+
                                            "orders  INTEGER DEFAULT 0,"+
                                            "optime  LONG DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "note  VARCHAR DEFAULT '',"+
                                            "note_detail  VARCHAR DEFAULT '',"+
                                            "seek_count  INTEGER DEFAULT 0,"+
                                            "show_count  INTEGER DEFAULT 0,"+
                                            "gp  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");
    	
    	// Same layout as vocabulary_zhk, with unique index i_title_cet6 on title below.
    	db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_cet6`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "cid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "IPS  VARCHAR DEFAULT '',"+
                                            "content TEXT DEFAULT '',"+
                                            "extend  VARCHAR DEFAULT '',"+
                                            "difficulty  INTEGER DEFAULT 0,"+
                                            "orders  INTEGER DEFAULT 0,"+
                                            "optime  LONG DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "note  VARCHAR DEFAULT '',"+
                                            "note_detail  VARCHAR DEFAULT '',"+
                                            "seek_count  INTEGER DEFAULT 0,"+
                                            "show_count  INTEGER DEFAULT 0,"+
                                            "gp  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");
        
    	// Fifth table of the identical set, indexed by i_title_extra. Like the others, it is
    	// created for older files by update_db_to_36 and widened by update_db_to_39 and 40.
    	db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_extra`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "cid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "IPS  VARCHAR DEFAULT '',"+
                                            "content TEXT DEFAULT '',"+
                                            "extend  VARCHAR DEFAULT '',"+
                                            "difficulty  INTEGER DEFAULT 0,"+
                                            "orders  INTEGER DEFAULT 0,"+
                                            "optime  LONG DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "note  VARCHAR DEFAULT '',"+
                                            "note_detail  VARCHAR DEFAULT '',"+
                                            "seek_count  INTEGER DEFAULT 0,"+
                                            "show_count  INTEGER DEFAULT 0,"+
                                            "gp  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");

    	
    	// One row per eid: the unique index i_eid below rejects a second row with the same eid, so
    	// writers must update an existing row rather than insert again. update_db_to_41 creates
    	// the same table and index for older files.
    	db.execSQL("CREATE TABLE IF NOT EXISTS `sentence_vocabulary`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "eid  INTEGER DEFAULT 0,"+
                                            "level  INTEGER DEFAULT '',"+
                                            "sort  INTEGER DEFAULT 0,"+//一级排序
                                            "gp  INTEGER DEFAULT 0,"+//二级排序
                                            "score  INTEGER DEFAULT 0,"+//权重
                                            "time LONG DEFAULT 0)");
        
    	// Pairs an example id with a word title. The unique index on (eid, title) lets one word
    	// appear in many examples and one example list many words, but each pair only once. The
    	// four tables of this layout are created for older files by update_db_to_37.
    	db.execSQL("CREATE TABLE IF NOT EXISTS `sentence_vocabulary_zhk`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "eid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "len  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "rev  INTEGER DEFAULT 0,"+
                                            "used  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");
    	
    	// Same layout as sentence_vocabulary_zhk, with unique index i_eid_title_gk on (eid,
    	// title).
    	db.execSQL("CREATE TABLE IF NOT EXISTS `sentence_vocabulary_gk`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "eid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "len  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "rev  INTEGER DEFAULT 0,"+
                                            "used  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");
    	
    	// Same layout as sentence_vocabulary_zhk, with unique index i_eid_title_cet4.
    	db.execSQL("CREATE TABLE IF NOT EXISTS `sentence_vocabulary_cet4`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "eid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "len  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "rev  INTEGER DEFAULT 0,"+
                                            "used  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");
        
    	// Same layout as sentence_vocabulary_zhk, with unique index i_eid_title_cet6.
    	db.execSQL("CREATE TABLE IF NOT EXISTS `sentence_vocabulary_cet6`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "eid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "len  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "rev  INTEGER DEFAULT 0,"+
                                            "used  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");
        
    	// Main word table. No index on title is created in this class, so one row per title
    	// depends on writers such as setPreFilterWords, which updates by title before inserting.
    	// The columns origin, o_title, part_of_speech_count, score, type, gra, f_content,
    	// f_example_en, f_example_zh, note and note_detail are also added to older files by
    	// upgrade steps, so they have to stay in this statement too.
    	db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "cid  INTEGER DEFAULT 0,"+
                                            "type  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "origin  VARCHAR DEFAULT '',"+
                                            "o_title  VARCHAR DEFAULT '',"+
                                            "part_of_speech_count  INTEGER DEFAULT 0,"+//词性的种类数
                                            "ext1  VARCHAR DEFAULT '',"+
                                            "ext2  VARCHAR DEFAULT '',"+
                                            "ext3  VARCHAR DEFAULT '',"+
                                            "ext4  VARCHAR DEFAULT '',"+
                                            "content TEXT DEFAULT '',"+
                                            "gra  VARCHAR DEFAULT '',"+
                                            "explain_en  TEXT DEFAULT '',"+
                                            "edittime  LONG DEFAULT 0,"+
                                            "optime  LONG DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "editable  INTEGER DEFAULT 0,"+
                                            "stubborn  INTEGER DEFAULT 0,"+
                                            "resouse  VARCHAR DEFAULT '',"+
                                            "example_en  VARCHAR DEFAULT '',"+
                                            "example_zh  VARCHAR DEFAULT '',"+
                                            "f_content  VARCHAR DEFAULT '',"+
                                            "f_example_en  VARCHAR DEFAULT '',"+
                                            "f_example_zh  VARCHAR DEFAULT '',"+
                                            "note  VARCHAR DEFAULT '',"+//提示词
                                            "note_detail  VARCHAR DEFAULT '',"+
                                            "is_person_name  INTEGER DEFAULT 0,"+//是人名
                                            "is_place_name  INTEGER DEFAULT 0,"+//是地名
                                            "is_abbreviation  INTEGER DEFAULT 0,"+//是缩写
                                            "stage  VARCHAR DEFAULT '')");//背单词阶段
        // Per-test results grouped by tag. The tag is LONG, so under SQLite's naming rules it gets
        // NUMERIC affinity and numeric values stay numbers. update_db_to_28 creates the same table
        // for older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_test_log`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "tag  LONG DEFAULT 0,"+//每组测试的基于时间戳的tag
                                            "title  VARCHAR DEFAULT '',"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "timestamp  LONG DEFAULT 0)");
        // Fresh files get ratio_all_ok before timestamp. Files created through update_db_to_29 get
        // it appended after timestamp by update_db_to_30, so column order differs between the two.
        db.execSQL("CREATE TABLE IF NOT EXISTS `new_words_count_log`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "tag  VARCHAR DEFAULT '',"+
                                            "count  INTEGER DEFAULT 0,"+
                                            "ratio_all_ok  INTEGER DEFAULT 0,"+
                                            "timestamp  LONG DEFAULT 0)");
        // English and Chinese text is held in TEXT columns here and in VARCHAR columns elsewhere.
        // SQLite gives both names TEXT affinity, so the choice does not change how values are
        // stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sentence`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "example_en  TEXT DEFAULT '',"+
                                            "example_zh  TEXT DEFAULT '',"+
                                            "resouse  VARCHAR DEFAULT '')");//来源

        //日志
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_read`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "type  INTEGER DEFAULT 0,"+
                                            "x_id  INTEGER DEFAULT 0,"+
                                            "page_id  INTEGER DEFAULT 1,"+
                                            "url  VARCHAR DEFAULT '',"+
                                            "mark  VARCHAR DEFAULT '',"+
                                            "html  TEXT DEFAULT '',"+
                                            "video_msec  LONG DEFAULT 0,"+
                                            "setBookMark  INTEGER DEFAULT 0,"+
                                            "timestamp  LONG DEFAULT 0)");
        
        // Holds only a URL and a time per row. update_db_to_31 creates it for older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_oral`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "url  VARCHAR DEFAULT '',"+
                                            "timestamp  LONG DEFAULT 0)");
        
        //日志 当前听单队ID
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_ting_Paragraph`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "last_ting_volume  INTEGER DEFAULT 0,"+//听单队ID
                                            "last_ting_chapter  INTEGER DEFAULT 0,"+//章节
                                            "last_ting_voice_paragraph  INTEGER DEFAULT 0,"+//语音段落
                                            "timestamp  LONG DEFAULT 0)");
        
        // A count per row with its time; the column types give both NUMERIC or INTEGER affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_op`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "op_number  INTEGER DEFAULT 0,"+//操作数
                                            "timestamp  LONG DEFAULT 0)");

        // Binary note data per page, keyed by the type, x_id and page_id triple that log_read,
        // page_content and page_voice also carry. page_id defaults to 1 and font_size to 16, as in
        // page_content.
        db.execSQL("CREATE TABLE IF NOT EXISTS `data_note`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "type  INTEGER DEFAULT 0," +
                                            "x_id  INTEGER DEFAULT 0," +
                                            "page_id  INTEGER DEFAULT 1," +
                                            "font_size  INTEGER DEFAULT 16," +//字号
                                            "d  BLOB," +
                                            "timestamp  LONG DEFAULT 0)");
        
        // Settings keyed by _key. There is no unique constraint on _key, so nothing here stops two
        // rows for one key. LONG contains none of SQLite's type keywords, so value gets NUMERIC
        // affinity and numeric strings such as "18" are stored as integers. Fresh files put
        // content before timestamp; files rebuilt by update_db_to_3 and widened by update_db_to_36
        // put it last.
        db.execSQL("CREATE TABLE IF NOT EXISTS `config`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "_key  VARCHAR DEFAULT ''," +
                                            "value  LONG DEFAULT 0," +
                                            "content  TEXT DEFAULT ''," +
                                            "timestamp  LONG DEFAULT 0)");
        
        // Series entries keyed by type and x_id. For older files, update_db_to_23 adds url and
        // update_db_to_27 adds subtype with the same default of 1, so rows written before the
        // upgrade read as subtype 1. Rows of type 12 are deleted by update_db_to_13 and 15.
        db.execSQL("CREATE TABLE IF NOT EXISTS `xilie`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "type  INTEGER DEFAULT 0," +
                                            "subtype  INTEGER DEFAULT 1," +
                                            "x_id  INTEGER DEFAULT 0," +
                                            "url  VARCHAR DEFAULT '',"+
                                            "pages  VARCHAR DEFAULT '',"+
                                            "icon  VARCHAR DEFAULT ''," +
                                            "title  VARCHAR DEFAULT ''," +
                                            "subject  VARCHAR DEFAULT ''," +
                                            "live_url  VARCHAR DEFAULT ''," +
                                            "teacher_uid  VARCHAR DEFAULT ''," +
                                            "timestamp  LONG DEFAULT 0)");
        
        // Per-page content keyed by type, x_id and page_id. hOff, hVip, isVip and fzm are added to
        // older files by update_db_to_3, and url and fzm_MD5 by update_db_to_23, with the same
        // defaults of 1, 2, 2, '', '' and ''. Keeping the defaults identical in both places makes
        // old and fresh rows read alike.
        db.execSQL("CREATE TABLE IF NOT EXISTS `page_content`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "type  INTEGER DEFAULT 0," +
                                            "x_id  INTEGER DEFAULT 0," +
                                            "page_id  INTEGER DEFAULT 1," +
                                            "pre_id  INTEGER DEFAULT 0," +
                                            "next_id  INTEGER DEFAULT 0," +
                                            "p_num_start  INTEGER DEFAULT 0," +
                                            "p_num_end  INTEGER DEFAULT 0," +
                                            "font_size  INTEGER DEFAULT 16," +//字号
                                            "show  TEXT DEFAULT ''," +//显示的内容
                                            "content  TEXT DEFAULT ''," +
                                            "url  VARCHAR DEFAULT ''," +//URL
                                            "ci_hui  TEXT DEFAULT ''," +//词汇
                                            "hOff  INTEGER DEFAULT 1," +
                                            "hVip  INTEGER DEFAULT 2," +
                                            "isVip  INTEGER DEFAULT 2," +
                                            "fzm  VARCHAR DEFAULT '',"+
                                            "fzm_MD5  VARCHAR DEFAULT '',"+
                                            "timestamp  LONG DEFAULT 0)");

        // Voice segments per page, keyed like page_content plus location. url and sen_num reach
        // older files through update_db_to_9. state defaults to 1, unlike most state columns here,
        // which default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `page_voice`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "type  INTEGER DEFAULT 0," +
                                            "x_id  INTEGER DEFAULT 0," +
                                            "page_id  INTEGER DEFAULT 1," +
                                            "location  VARCHAR DEFAULT '',"+
                                            "voice_mark_1  VARCHAR DEFAULT ''," +
                                            "voice_mark_2  VARCHAR DEFAULT ''," +
                                            "voice_mark_3  VARCHAR DEFAULT ''," +
                                            "score  INTEGER DEFAULT 0," +
                                            "sen_num  INTEGER DEFAULT 0," +
                                            "content  TEXT DEFAULT ''," +//英
                                            "url  VARCHAR DEFAULT ''," +//URL
                                            "ci_hui  TEXT DEFAULT ''," +//词汇
                                            "zh  TEXT DEFAULT ''," +//译文
                                            "state  INTEGER DEFAULT 1," +
                                            "vip  INTEGER DEFAULT 0," +
                                            "duration  LONG DEFAULT 0)");
        
        //ai阅读
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_reading`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "title  VARCHAR DEFAULT ''," +//标题-英
                                            "title_translation  VARCHAR DEFAULT ''," +//标题-zh
                                            "ai_level  INTEGER DEFAULT 0," +//ai阅读等级
                                            "reading_type  INTEGER DEFAULT 0," +//ai文章类型
                                            "reading_length  INTEGER DEFAULT 0," +//ai文章长度
                                            "content  TEXT DEFAULT ''," +//完整内容
                                            "translation  TEXT DEFAULT ''," +//中译
                                            "html  TEXT DEFAULT ''," +//文章中单词的html内容
                                            "test_questions  TEXT DEFAULT ''," +//测试题目
                                            "test_answer  TEXT DEFAULT ''," +//测试答案
                                            "image_style  TEXT DEFAULT ''," +//图片的描述
                                            "used_by_word  INTEGER DEFAULT 0," +//用到的单词数
                                            "state  INTEGER DEFAULT 0," +
                                            "timestamp  LONG DEFAULT 0)");

        //ai写作
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_writing`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "title  VARCHAR DEFAULT ''," +
                                            "ai_level  INTEGER DEFAULT 0," +//ai作文等级
                                            "writing_type  INTEGER DEFAULT 0," +//ai作文类型
                                            "writing_length  INTEGER DEFAULT 0," +//ai作文长度
                                            "en_answer  VARCHAR DEFAULT ''," +//回答-参考内容
                                            "en_me  VARCHAR DEFAULT ''," +//回答-用户作答
                                            "gra  TEXT DEFAULT ''," +
                                            "ai_check  TEXT DEFAULT ''," +//AI批改内容
                                            "test_questions  TEXT DEFAULT ''," +//测试题目
                                            "test_answer  TEXT DEFAULT ''," +//测试答案
                                            "image_style  VARCHAR DEFAULT ''," +//图片的描述
                                            "used_by_word  INTEGER DEFAULT 0," +//用到的单词数
                                            "state  INTEGER DEFAULT 0," +
                                            "timestamp  LONG DEFAULT 0)");

        // Created identically for older files by update_db_to_42, together with ai_reading,
        // ai_writing and ai_image.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_words_byhand`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "title  VARCHAR DEFAULT '',"+//主题
                                            "photo_path  VARCHAR DEFAULT '',"+//原始图片
                                            "words_ocr  TEXT DEFAULT '',"+//ocr后的单词
                                            "words_content  TEXT DEFAULT '',"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "timestamp  LONG DEFAULT 0)");

        //ai图片集合
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_image`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "type  INTEGER DEFAULT 0," +//外类型
                                            "x_id  INTEGER DEFAULT 0," +//外id
                                            "page_id  INTEGER DEFAULT 0," +//外page id
                                            "paragraph_index  INTEGER DEFAULT 0," +//段落索引
                                            "task_id  VARCHAR DEFAULT ''," +//生成图片的任务 id
                                            "image_url  VARCHAR DEFAULT ''," +//远程图片链接
                                            "video_url  VARCHAR DEFAULT ''," +//远程视频链接
                                            "timestamp  LONG DEFAULT 0)");

        //ai阅读续集
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_reading_continue`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "continue_page_id  INTEGER DEFAULT 0," +//续集的page_id
                                            "page_id  INTEGER DEFAULT 0," +//本条数据的page id
                                            "timestamp  LONG DEFAULT 0)");

        //小说目录
        db.execSQL("CREATE TABLE IF NOT EXISTS `novel_mulu`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "type  INTEGER DEFAULT 0," +
                                            "x_id  INTEGER DEFAULT 0," +
                                            "p_num  INTEGER DEFAULT 0," +
                                            "title  VARCHAR DEFAULT '')");
        
        // Shares type, x_id and p_num with novel_mulu. The body, word notes and translation are
        // TEXT; duration is LONG with NUMERIC affinity.
        db.execSQL("CREATE TABLE IF NOT EXISTS `novel_content`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "type  INTEGER DEFAULT 0," +
                                            "x_id  INTEGER DEFAULT 0," +
                                            "p_num  INTEGER DEFAULT 0," +
                                            "voice_mark_1  VARCHAR DEFAULT ''," +
                                            "duration  LONG DEFAULT 0," +
                                            "voice_mark_2  VARCHAR DEFAULT ''," +
                                            "content  TEXT DEFAULT ''," +//英
                                            "ci_hui  TEXT DEFAULT ''," +//词汇
                                            "zh  TEXT DEFAULT '')");//译文
        
        // Audio stored inline as a BLOB next to a folder path in dir. Android reads rows through a
        // fixed-size cursor window, so one very large BLOB can fail to load through a normal
        // query.
        db.execSQL("CREATE TABLE IF NOT EXISTS `data_voice`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "voice_mark  VARCHAR DEFAULT ''," +
                                            "dir  VARCHAR DEFAULT ''," +//路径
                                            "timestamp  LONG DEFAULT 0," +
                                            "d  BLOB," +
                                            "duration  LONG DEFAULT 0)");

        // Images stored inline as a BLOB, found by img_mark. The same cursor-window limit on row
        // size applies as for data_voice.
        db.execSQL("CREATE TABLE IF NOT EXISTS `data_img`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "img_mark  VARCHAR DEFAULT ''," +
                                            "timestamp  LONG DEFAULT 0," +
                                            "d  BLOB)");
        
        //词根表
        db.execSQL("CREATE TABLE IF NOT EXISTS `etyma_group`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "g  INTEGER DEFAULT 0," +
                                            "subject  VARCHAR DEFAULT '')");

        // Both etyma tables carry a g column. update_db_to_2 creates the same pair for older
        // files, before it alters vocabulary.
        db.execSQL("CREATE TABLE IF NOT EXISTS `etyma`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "g  INTEGER DEFAULT 0," +
                                            "title  VARCHAR DEFAULT '',"+
                                            "subject  VARCHAR DEFAULT '')");

        // Single-column list of titles. update_db_to_3 creates it for older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS `del_word`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "title  VARCHAR DEFAULT '')");

        // Word variants by title. update_db_to_6 creates it for older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS `variants`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "title  VARCHAR DEFAULT '',"+
                                            "variant  VARCHAR DEFAULT '',"+
                                            "variant_name  VARCHAR DEFAULT '')");

        // update_db_to_7 creates the same table for older files, with the same column name
        // resoure.
        db.execSQL("CREATE TABLE IF NOT EXISTS `xye`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "subject  VARCHAR DEFAULT '',"+
                                            "content  VARCHAR DEFAULT '',"+
                                            "remark  VARCHAR DEFAULT '',"+
                                            "book  VARCHAR DEFAULT '',"+
                                            "resoure  VARCHAR DEFAULT '')");

        // state defaults to 1 here. update_db_to_7 creates the same table for older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dict_log`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "content  VARCHAR DEFAULT ''," +
                                            "state  INTEGER DEFAULT 1," +
                                            "timestamp  LONG DEFAULT 0 )");

        // App-open records per uid. update_db_to_9 creates it for older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS `open_app_log`(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uid  VARCHAR DEFAULT ''," +
                    "timestamp  LONG DEFAULT 0 )");

        // Created for older files by update_db_to_9 with the same definition, defaults included.
        db.execSQL("CREATE TABLE IF NOT EXISTS `dubbing_log`(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "type  INTEGER DEFAULT ''," +  //  类型
                    "x_id  INTEGER DEFAULT ''," +
                    "page_id  INTEGER DEFAULT ''," +
                    "location  VARCHAR DEFAULT ''," +
                    "con  VARCHAR DEFAULT ''," +  //  对比结果
                    "score  INTEGER DEFAULT ''," + //  评分
                    "timestamp  LONG DEFAULT 0 )");

        // Fresh files get no row here. update_db_to_11 seeds one row, but only for files at
        // version 10 or below.
        db.execSQL("CREATE TABLE IF NOT EXISTS `review_setting`(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ctr_t  INTEGER DEFAULT ''," +
                    "type  INTEGER DEFAULT ''," +
                    "x_id  INTEGER DEFAULT ''," +
                    "title  VARCHAR DEFAULT ''," +
                    "timestamp  LONG DEFAULT 0 )");

        // The quoted '0' defaults are converted to the integer 0 by INTEGER affinity. ciku_num
        // codes 21 to 51 in older files are renumbered 1 to 8 by update_db_to_20.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ciku_download_log`(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ciku_num  INTEGER DEFAULT '0'," +
                    "count  INTEGER DEFAULT '0'," +
                    "title  VARCHAR DEFAULT ''," +
                    "isSet  INTEGER DEFAULT '0'," +
                    "timestamp  LONG DEFAULT 0 )");

        // The primary key here is _id, so id is an ordinary column that can repeat.
        // joke_img_data_log and short_video_data_log share this layout and are created for older
        // files by update_db_to_17 and 19.
        db.execSQL("CREATE TABLE IF NOT EXISTS `short_text_data_log`(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id  INTEGER DEFAULT '0'," +
                    "count  INTEGER DEFAULT '0'," +
                    "timestamp  LONG DEFAULT 0 )");

        // Same layout as short_text_data_log; update_db_to_17 creates it for older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS `joke_img_data_log`(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id  INTEGER DEFAULT '0'," +
                    "count  INTEGER DEFAULT '0'," +
                    "timestamp  LONG DEFAULT 0 )");

        // Same layout as short_text_data_log; update_db_to_19 creates it for older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS `short_video_data_log`(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id  INTEGER DEFAULT '0'," +
                    "count  INTEGER DEFAULT '0'," +
                    "timestamp  LONG DEFAULT 0 )");

        // Points at xilie rows through xilie_table_id, with no foreign key, so deleting a series
        // row leaves its shelf row in place. update_db_to_21 creates it for older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS `shelf`(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "xilie_table_id  INTEGER DEFAULT 0," +
                "state  INTEGER DEFAULT '0'," +
                "timestamp  LONG DEFAULT 0)");

        //维护信息展示
        db.execSQL("CREATE TABLE IF NOT EXISTS `debug`(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "content  VARCHAR DEFAULT ''," +
                "timestamp  LONG DEFAULT 0)");

        //目录
        db.execSQL("CREATE TABLE IF NOT EXISTS `content_index`(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "con_id  INTEGER DEFAULT 0," +
                "type  INTEGER DEFAULT 0," +
                "x_id  INTEGER DEFAULT 0," +
                "page_id  INTEGER DEFAULT 0," +
                "url  VARCHAR DEFAULT ''," +
                "content  TEXT DEFAULT ''," +
                "timestamp  LONG DEFAULT 0)");

        //记录加载到查看单词
        db.execSQL("CREATE TABLE IF NOT EXISTS `load_words_log`(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "kid  INTEGER DEFAULT 0," +//加载的单词类型
                "page_num  INTEGER DEFAULT '0'," +//第几页
                "timestamp  LONG DEFAULT 0)");

        // The same unique indexes update_db_to_38 adds to older files. Building a unique index
        // fails if the table already holds a repeated key; on a fresh file the tables have just
        // been made empty, so these succeed.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_title_cet6 on vocabulary_cet6(title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_title_cet4 on vocabulary_cet4(title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_title_gk on vocabulary_gk(title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_title_zhk on vocabulary_zhk(title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_title_extra on vocabulary_extra(title);");
        // Covers the pair (title, example_en), not title alone.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_title_en on vocabulary_example(title,example_en);");

        // Unique per (eid, title) pair; update_db_to_38 adds the same four to older files.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_eid_title_cet6 on sentence_vocabulary_cet6(eid,title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_eid_title_cet4 on sentence_vocabulary_cet4(eid,title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_eid_title_gk on sentence_vocabulary_gk(eid,title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_eid_title_zhk on sentence_vocabulary_zhk(eid,title);");

        // Matches update_db_to_41, which adds this index for files created before it.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_eid on sentence_vocabulary(eid);");

        // Seconds, not milliseconds: integer division drops the remainder, so 90,500 ms becomes
        // 90. Every seeded config row gets the same stamp.
        Long tsLong = System.currentTimeMillis() / 1000;

        // Locks the SQLiteDatabase object's monitor. That excludes only other code synchronized on
        // the same object, not other database users.
        synchronized (db) {
            try {
                // Nested inside the framework's onCreate transaction. Android counts the nesting,
                // so these rows reach disk only when the outer transaction commits after onCreate
                // returns.
                db.beginTransaction();

                // Twelve keys. On an upgraded file, update_db_to_3 inserts the first ten,
                // update_db_to_4 adds showWordListLeftOrRightDrag and update_db_to_30 adds
                // re_play_spell_speed, so both paths end with the same key set.
                initConfig(db, "voice_type", 1, tsLong);
                initConfig(db, "voice_play_type", 2, tsLong);  //播放模式
                initConfig(db, "pen_num", 2, tsLong);
                initConfig(db, "font_size", 18, tsLong);
                initConfig(db, "display_module", 0, tsLong);
                initConfig(db, "level", 0, tsLong);
                initConfig(db, "main_bt_num", 2, tsLong);
                initConfig(db, "upload_log_time", 0, tsLong);//日志上传标志
                initConfig(db, "show_ad", 0, tsLong);
                initConfig(db, "last_review_time", 0, tsLong);//上次进入复习页面时间戳
                initConfig(db, "showWordListLeftOrRightDrag", 0, tsLong);//词表显示左右拖动
                initConfig(db, "re_play_spell_speed", 1, tsLong);//复读模式下拼读速度

                // Reached even when an insert fails, because initConfig catches its own
                // exceptions. A failed key is simply absent and the other rows still commit.
                db.setTransactionSuccessful();
            } finally {
                // In finally so the nesting count stays balanced when something throws. Without
                // it, the outer framework transaction could not finish.
                db.endTransaction();
            }
        }
        // Runs after the config block has closed its own nested transaction, in a new one of its
        // own.
        setPreFilterWords(db);
    }

    /**
     * Inserts one config row with no check for an existing key, so two calls for one key leave two
     * rows. onCreate and update_db_to_30 call it. SQLiteDatabase.insert reports most SQL errors by
     * returning -1 rather than throwing, so the catch mainly guards the value puts and unexpected
     * runtime errors.
     */
    private void initConfig(SQLiteDatabase db, String _key, long value, long now) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("_key", _key);
            cv.put("value", value);
            cv.put("timestamp", now);
            db.insert("config", null, cv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks every word returned by Util.reguleWords_v3() in vocabulary with type 1 and state 2,
     * inserting the word if it is missing. The whole list goes in one transaction, which is always
     * marked successful, so words written before a failure are kept. The catches swallow any
     * exception, including one from building the list, so onCreate still returns. Under Android's
     * nesting rules a nested transaction that ended without being marked successful would make
     * the enclosing one, which SQLiteOpenHelper opened around onCreate, roll back.
     */
    private void setPreFilterWords(SQLiteDatabase db){
        synchronized (db) {
            try {
                db.beginTransaction();
                try {
                    // An empty array writes nothing, and the transaction still commits.
                    String[] preFilterWords = Util.reguleWords_v3();
                    for (String str : preFilterWords){
                        // A one-element argument array for the single title=? placeholder.
                        String[] tArr = new String[1];tArr[0] = str;
                        ContentValues cv = new ContentValues();
                        cv.put("type", 1);
                        cv.put("title", str);
                        cv.put("state", 2);

                        // Changes every row with this title, repeats included, setting type 1 and
                        // state 2 and leaving the other columns alone. The return value is the
                        // number of rows changed, 0 when none match.
                        int success = db.updateWithOnConflict("vocabulary", cv, "title=?", tArr, SQLiteDatabase.CONFLICT_NONE);
                        if (success <= 0){//没有更新到行，插入
                            // Only reached when no row has the title. CONFLICT_REPLACE acts only
                            // on a constraint clash; no id is supplied and this class makes no
                            // unique index on title, so this acts as a plain insert, with defaults
                            // in the other columns. Example: a list holding "apple" twice inserts
                            // it the first time and updates that row the second time.
                            db.insertWithOnConflict("vocabulary",null,cv,SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Must come before endTransaction; the order in this finally block matters.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Every step runs, whatever oldVersion is. Each step either tests oldVersion or does nothing
     * when its tables and columns already exist. A step that throws ends onUpgrade, and the
     * framework rolls back the whole upgrade, so the file keeps its old version and is upgraded
     * again on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: a file at version 41 passes through every call. Only update_db_to_42 and 43
        // create anything new, update_db_to_8 still empties usercache, and every other step finds
        // its work done or is skipped by its oldVersion test.
        update_db_to_2(db, oldVersion, newVersion);
        update_db_to_3(db, oldVersion, newVersion);
        // Must follow update_db_to_3: its four-value positional INSERT matches config only while
        // config has the four columns that step built.
        update_db_to_4(db, oldVersion, newVersion);
        update_db_to_5(db, oldVersion, newVersion);
        update_db_to_6(db, oldVersion, newVersion);
        update_db_to_7(db, oldVersion, newVersion);
        // Unconditional, unlike most data-changing steps.
        update_db_to_8(db, oldVersion, newVersion);
        update_db_to_9(db, oldVersion, newVersion);
        update_db_to_11(db, oldVersion, newVersion);
        update_db_to_12(db, oldVersion, newVersion);
        update_db_to_13(db, oldVersion, newVersion);
        update_db_to_14(db, oldVersion, newVersion);
        // Runs after update_db_to_13, and for files at 12 or below repeats the same deletes.
        update_db_to_15(db, oldVersion, newVersion);
        update_db_to_16(db, oldVersion, newVersion);
        update_db_to_17(db, oldVersion, newVersion);
        update_db_to_19(db, oldVersion, newVersion);
        // Runs after update_db_to_14 has created ciku_download_log, which this step renumbers.
        update_db_to_20(db, oldVersion, newVersion);
        update_db_to_21(db, oldVersion, newVersion);
        update_db_to_22(db, oldVersion, newVersion);
        update_db_to_23(db, oldVersion, newVersion);
        update_db_to_24(db, oldVersion, newVersion);
        update_db_to_25(db, oldVersion, newVersion);
        update_db_to_26(db, oldVersion, newVersion);
        update_db_to_27(db, oldVersion, newVersion);
        update_db_to_28(db, oldVersion, newVersion);
        // update_db_to_29 creates the table that update_db_to_30, next, widens, so these two stay
        // in this order.
        update_db_to_29(db, oldVersion, newVersion);
        update_db_to_30(db, oldVersion, newVersion);
        update_db_to_31(db, oldVersion, newVersion);
        update_db_to_33(db, oldVersion, newVersion);
        // Creates the five word tables that update_db_to_38 indexes and update_db_to_39 and 40
        // widen, so it has to stay ahead of them. It also appends config.content, after the
        // positional config inserts of steps 3 and 4.
        update_db_to_36(db, oldVersion, newVersion);
        update_db_to_37(db, oldVersion, newVersion);
        update_db_to_38(db, oldVersion, newVersion);
        update_db_to_39(db, oldVersion, newVersion);
        update_db_to_40(db, oldVersion, newVersion);
        update_db_to_41(db, oldVersion, newVersion);
        update_db_to_42(db, oldVersion, newVersion);//AI阅读
        // The newest step. A later schema change is added as a new step after this call, together
        // with a higher DATABASE_VERSION and the matching change in onCreate.
        update_db_to_43(db, oldVersion, newVersion);//ai阅读续集
    }

    /**
     * Adds the two etyma tables and three vocabulary columns. Each column is probed with a
     * zero-row SELECT *: the cursor still carries column names, and getColumnIndex returns -1 for
     * a name that is absent. The ALTER runs only in that case, so repeating this step on later
     * upgrades changes nothing.
     */
    private void update_db_to_2(SQLiteDatabase db, int oldVersion,  int newVersion) {
        Cursor cursor = null;
        db.execSQL("CREATE TABLE IF NOT EXISTS `etyma_group`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "g  INTEGER DEFAULT 0," +
                                            "subject  VARCHAR DEFAULT '')");

        db.execSQL("CREATE TABLE IF NOT EXISTS `etyma`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "g  INTEGER DEFAULT 0," +
                                            "title  VARCHAR DEFAULT '',"+
                                            "subject  VARCHAR DEFAULT '')");


        boolean hasOrigin = false;
        try {
            // If the vocabulary table itself does not exist, rawQuery throws, the catch leaves the
            // flag false, and the ALTER below throws out of onUpgrade.
            cursor  = db.rawQuery("SELECT * FROM vocabulary LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("origin") != -1) {
                    hasOrigin = true;
                }
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the cursor whether or not the probe threw. Setting it to
            // null lets the next probe reuse the variable without a stale reference.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!hasOrigin) {
            // ADD with DEFAULT gives every existing row the empty string without touching the
            // rows.
            db.execSQL("ALTER TABLE 'vocabulary' ADD  'origin' VARCHAR DEFAULT ''");
        }

        boolean has_o_title = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("o_title") != -1) {
                    has_o_title = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_o_title) {
            db.execSQL("ALTER TABLE 'vocabulary' ADD  'o_title' VARCHAR DEFAULT ''");
        }

        boolean has_part_of_speech_count = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("part_of_speech_count") != -1) {
                    has_part_of_speech_count = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_part_of_speech_count) {
            db.execSQL("ALTER TABLE 'vocabulary' ADD  'part_of_speech_count' INTEGER DEFAULT 0");
        }
    }

    /**
     * For files at version 1 or 2, config is dropped and rebuilt, so any stored settings are lost,
     * and ten default rows are inserted. Then, for every file, del_word is created if absent and
     * four page_content columns are added if absent. The four flags are declared up front and each
     * is set only by its own probe.
     */
    private void update_db_to_3(SQLiteDatabase db, int oldVersion,  int newVersion) {
        Cursor cursor = null;
        boolean hasfzm = false;
        boolean hasisVip = false;
        boolean hashVip = false;
        boolean hashOff = false;

        // An equality test, not a range, so files at 3 or above keep their config rows untouched.
        if(oldVersion == 1 || oldVersion == 2) {//1,2以下
            db.execSQL("DROP TABLE config;");
            // Four columns, with no content column; update_db_to_36 appends that later. The
            // positional inserts below and in update_db_to_4 rely on this four-column shape.
            db.execSQL("CREATE TABLE IF NOT EXISTS `config`(" +
                                                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                "_key  VARCHAR DEFAULT ''," +
                                                "value  LONG DEFAULT 0," +
                                                "timestamp  LONG DEFAULT 0)");

            Long tsLong = System.currentTimeMillis() / 1000;
            // null lets AUTOINCREMENT choose the id. The values are strings, but the value
            // column's NUMERIC affinity stores "1" as the integer 1, so readers see numbers as
            // they do for rows from initConfig.
            db.execSQL("INSERT INTO config VALUES(null, ?, ?, ?)", new Object[]{"voice_type", "1" ,tsLong});
            db.execSQL("INSERT INTO config VALUES(null, ?, ?, ?)", new Object[]{"voice_play_type", "1" ,tsLong});  //播放模式
            db.execSQL("INSERT INTO config VALUES(null, ?, ?, ?)", new Object[]{"pen_num", "2" ,tsLong});
            db.execSQL("INSERT INTO config VALUES(null, ?, ?, ?)", new Object[]{"font_size", "18" ,tsLong});
            db.execSQL("INSERT INTO config VALUES(null, ?, ?, ?)", new Object[]{"display_module", "0",tsLong});
            db.execSQL("INSERT INTO config VALUES(null, ?, ?, ?)", new Object[]{"level", "0",tsLong});
            db.execSQL("INSERT INTO config VALUES(null, ?, ?, ?)", new Object[]{"main_bt_num", "2",tsLong});
            db.execSQL("INSERT INTO config VALUES(null, ?, ?, ?)", new Object[]{"upload_log_time", "0",tsLong});//日志上传标志
            db.execSQL("INSERT INTO config VALUES(null, ?, ?, ?)", new Object[]{"show_ad", "0",tsLong});
            db.execSQL("INSERT INTO config VALUES(null, ?, ?, ?)", new Object[]{"last_review_time", "0",tsLong});//上次进入复习页面时间戳
        }

        // Runs for every upgrade; IF NOT EXISTS leaves an existing table as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS `del_word`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "title  VARCHAR DEFAULT '')");
        try {
            // Same zero-row probe as in update_db_to_2, here against page_content.
            cursor  = db.rawQuery("SELECT * FROM page_content LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("hOff") != -1) {
                    hashOff = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!hashOff) {
            // The defaults 1, 2, 2 and '' match page_content in onCreate, so rows from before the
            // upgrade read like fresh ones.
            db.execSQL("ALTER TABLE 'page_content' ADD  'hOff' INTEGER DEFAULT 1");
        }

        try {
            cursor  = db.rawQuery("SELECT * FROM page_content LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("hVip") != -1) {
                    hashVip = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!hashVip) {
            db.execSQL("ALTER TABLE 'page_content' ADD  'hVip' INTEGER DEFAULT 2");
        }

        try {
            cursor  = db.rawQuery("SELECT * FROM page_content LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("isVip") != -1) {
                    hasisVip = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!hasisVip) {
            db.execSQL("ALTER TABLE 'page_content' ADD  'isVip' INTEGER DEFAULT 2");
        }

        try {
            cursor  = db.rawQuery("SELECT * FROM page_content LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("fzm") != -1) {
                    hasfzm = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!hasfzm) {
            db.execSQL("ALTER TABLE 'page_content' ADD  'fzm' VARCHAR DEFAULT ''");
        }
    }

    /**
     * Adds the one setting introduced after version 3. The positional four-value INSERT fits
     * because config still has four columns here; content arrives only in update_db_to_36.
     */
    private void update_db_to_4(SQLiteDatabase db, int oldVersion,  int newVersion) {
        // Files at 1 or 2 arrive after update_db_to_3 rebuilt config without this key, so every
        // file older than 4 gains it exactly once.
        if(oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {//1,2,3以下
            Long tsLong = System.currentTimeMillis() / 1000;
            db.execSQL("INSERT INTO config VALUES(null, ?, ?, ?)", new Object[]{"showWordListLeftOrRightDrag", "0",tsLong});//词表显示左右拖动
        }
    }

    /**
     * Adds vocabulary.score with default 0 when absent, using the same probe pattern; no
     * oldVersion test is needed.
     */
    private void update_db_to_5(SQLiteDatabase db, int oldVersion,  int newVersion) {
        Cursor cursor = null;
        boolean has_score = false;

        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("score") != -1) {
                    has_score = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_score) {
            db.execSQL("ALTER TABLE 'vocabulary' ADD  'score' INTEGER DEFAULT 0");
        }
    }

    /**
     * Creates variants and adds vocabulary.type and gra when absent. The shared cursor variable is
     * reset after each probe.
     */
    private void update_db_to_6(SQLiteDatabase db, int oldVersion,  int newVersion) {
        Cursor cursor = null;
        db.execSQL("CREATE TABLE IF NOT EXISTS `variants`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "title  VARCHAR DEFAULT '',"+
                                            "variant  VARCHAR DEFAULT '',"+
                                            "variant_name  VARCHAR DEFAULT '')");
        boolean has_type = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("type") != -1) {
                    has_type = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        if (!has_type) {
            db.execSQL("ALTER TABLE 'vocabulary' ADD  'type' INTEGER DEFAULT 0");
        }
        boolean has_gra = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("gra") != -1) {
                    has_gra = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_gra) {
            db.execSQL("ALTER TABLE 'vocabulary' ADD  'gra' VARCHAR DEFAULT ''");
        }
    }

    /**
     * Creates xye and dict_log when absent. For files older than 7, it also rewrites show on
     * type-1 page_content rows so that a locally cached video is used when one exists.
     */
    private void update_db_to_7(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `xye`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "subject  VARCHAR DEFAULT '',"+
                                            "content  VARCHAR DEFAULT '',"+
                                            "remark  VARCHAR DEFAULT '',"+
                                            "book  VARCHAR DEFAULT '',"+
                                            "resoure  VARCHAR DEFAULT '')");

        db.execSQL("CREATE TABLE IF NOT EXISTS `dict_log`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "content  VARCHAR DEFAULT ''," +
                                            "state  INTEGER DEFAULT 1," +
                                            "timestamp  LONG DEFAULT 0 )");
        // The only oldVersion-guarded part; the two CREATEs above run on every upgrade.
        if (oldVersion < 7) {
            String select_d = "select * from page_content where type=1 and x_id<1000000000;";
            Cursor cursor_d = null;
            try {
                cursor_d = db.rawQuery(select_d, null);
                if (cursor_d != null) {
                    while (cursor_d.moveToNext()) {
                        String page_id = cursor_d.getString(cursor_d.getColumnIndex("page_id"));
                        String title = cursor_d.getString(cursor_d.getColumnIndex("title"));
                        String subject = cursor_d.getString(cursor_d.getColumnIndex("show"));

                        // The extension runs from the last dot to the end and is lowercased with
                        // the default locale. A value with no dot is skipped, and its row is left
                        // unchanged. Example: show "clip.MP4" gives ".mp4".
                        int dotIndex = subject.lastIndexOf(".");
                        if (dotIndex >= 0) {
                            String exts = subject.substring(dotIndex, subject.length()).toLowerCase(Locale.getDefault());
                            // 本地缓存存在时指向本地文件
                            if (new java.io.File(mCurVideoCachePath+title+exts).exists()) {

                                // Matches on type and page_id, not on id, so every type-1 row
                                // sharing this page_id receives the same values.
                                String sql_update = "type=1 and page_id=?";
                                String[] tArgs = new String[1];tArgs[0] = page_id;

                                ContentValues cv_update = new ContentValues();
                                cv_update.put("show", mCurVideoCachePath+title+exts);
                                cv_update.put("subject", subject);
                                db.update("page_content", cv_update,sql_update, tArgs);
                            } else{
                                // Without a local file, show keeps its value and subject receives
                                // a copy of it.
                                ContentValues cv_update = new ContentValues();
                                cv_update.put("show", subject);
                                cv_update.put("subject", subject);

                                String sql_update = "type=1 and page_id=?";
                                String[] tArgs = new String[1];tArgs[0] = page_id;

                                db.update("page_content", cv_update,sql_update, tArgs);
                            }
                        }
                    }
                    // Closed here on normal completion; the finally block covers the path where an
                    // exception left the loop.
                    cursor_d.close();
                }
            } catch (Exception e) {

            } finally {
                // An exception on any row, for example a null value from getString, ends the whole
                // pass through the catch, leaving later rows unchanged while the upgrade carries
                // on.
                if (cursor_d != null && !cursor_d.isClosed()) {
                    cursor_d.close();
                }
            }
        }
    }

    private void update_db_to_8(SQLiteDatabase db,int oldVersion,  int newVersion) {
        // The where clause "1" is true for every row, so usercache is emptied on every upgrade
        // from any older version.
        db.delete("usercache", "1", null);
    }

    /**
     * Creates open_app_log and dubbing_log, and adds page_voice.url and sen_num when absent.
     */
    private void update_db_to_9(SQLiteDatabase db,int oldVersion,  int newVersion) {
        Cursor cursor = null;
        db.execSQL("CREATE TABLE IF NOT EXISTS `open_app_log`(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "uid  VARCHAR DEFAULT ''," +
                    "timestamp  LONG DEFAULT 0 )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `dubbing_log`(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "type  INTEGER DEFAULT ''," +  //  类型
                    "x_id  INTEGER DEFAULT ''," +
                    "page_id  INTEGER DEFAULT ''," +
                    "location  VARCHAR DEFAULT ''," +
                    "con  VARCHAR DEFAULT ''," +  //  对比结果
                    "score  INTEGER DEFAULT ''," + //  评分
                    "timestamp  LONG DEFAULT 0 )");

        boolean has_url = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM page_voice LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("url") != -1) {
                    has_url = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        if (!has_url) {
            db.execSQL("ALTER TABLE 'page_voice' ADD  'url' VARCHAR DEFAULT ''");
        }

        boolean has_sen_num = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM page_voice LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("sen_num") != -1) {
                    has_sen_num = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_sen_num) {
            db.execSQL("ALTER TABLE 'page_voice' ADD  'sen_num' INTEGER DEFAULT 0");
        }

    }

    /**
     * Creates review_setting for every file and seeds one row only for files at 10 or below, so
     * newer files and fresh files start with no row.
     */
    private void update_db_to_11(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `review_setting`(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ctr_t  INTEGER DEFAULT ''," +
                    "type  INTEGER DEFAULT ''," +
                    "x_id  INTEGER DEFAULT ''," +
                    "title  VARCHAR DEFAULT ''," +
                    "timestamp  LONG DEFAULT 0 )");

        if(oldVersion <= 10) {
            // Positional: ctr_t "2", type "10", x_id "0", title "" and timestamp "0", with null
            // filling id. INTEGER and NUMERIC affinity turn the numeric strings into integers.
            db.execSQL("INSERT INTO review_setting VALUES(null, ?, ?, ?, ?, ?)", new Object[]{ "2", "10", "0", "", "0"});
        }
    }

    /**
     * Adds log_read.setBookMark with default 0 when absent.
     */
    private void update_db_to_12(SQLiteDatabase db,int oldVersion,  int newVersion) {
        Cursor cursor = null;
        boolean has_setBookMark = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM log_read LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("setBookMark") != -1) {
                    has_setBookMark = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_setBookMark) {
            db.execSQL("ALTER TABLE 'log_read' ADD  'setBookMark' INTEGER DEFAULT 0");
        }
    }

    /**
     * Deletes type-12 rows from log_read and xilie for files at 12 or below. Files at 12 or below
     * also run the same deletes in update_db_to_15, where they usually find nothing left.
     */
    private void update_db_to_13(SQLiteDatabase db,int oldVersion,  int newVersion) {
        if(oldVersion <= 12) {
            db.delete("log_read", "type=12", null);
            db.delete("xilie", "type=12", null);
        }
    }

    /**
     * Creates the download log that update_db_to_20 later renumbers.
     */
    private void update_db_to_14(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `ciku_download_log`(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "ciku_num  INTEGER DEFAULT '0'," +
                    "count  INTEGER DEFAULT '0'," +
                    "title  VARCHAR DEFAULT ''," +
                    "isSet  INTEGER DEFAULT '0'," +
                    "timestamp  LONG DEFAULT 0 )");
    }

    /**
     * Same deletes as update_db_to_13, now for files up to 14, so files at 13 and 14 get them too.
     */
    private void update_db_to_15(SQLiteDatabase db,int oldVersion,  int newVersion) {
        if(oldVersion <= 14) {
            db.delete("log_read", "type=12", null);
            db.delete("xilie", "type=12", null);
        }
    }

    /**
     * Adds f_content as TEXT and the two f_example columns as VARCHAR. Both names give TEXT
     * affinity, as the onCreate definitions do.
     */
    private void update_db_to_16(SQLiteDatabase db,int oldVersion,  int newVersion) {
        Cursor cursor = null;
        boolean has_f_content = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("f_content") != -1) {
                    has_f_content = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        if (!has_f_content) {
            db.execSQL("ALTER TABLE 'vocabulary' ADD  'f_content' TEXT DEFAULT ''");
        }

        boolean has_f_example_en = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("f_example_en") != -1) {
                    has_f_example_en = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_f_example_en) {
            db.execSQL("ALTER TABLE 'vocabulary' ADD  'f_example_en' VARCHAR DEFAULT ''");
        }

        boolean has_f_example_zh = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("f_example_zh") != -1) {
                    has_f_example_zh = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_f_example_zh) {
            db.execSQL("ALTER TABLE 'vocabulary' ADD  'f_example_zh' VARCHAR DEFAULT ''");
        }
    }

    /**
     * Creates short_text_data_log and joke_img_data_log, each keyed by _id.
     */
    private void update_db_to_17(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `short_text_data_log`(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id  INTEGER DEFAULT '0'," +
                    "count  INTEGER DEFAULT '0'," +
                    "timestamp  LONG DEFAULT 0 )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `joke_img_data_log`(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id  INTEGER DEFAULT '0'," +
                    "count  INTEGER DEFAULT '0'," +
                    "timestamp  LONG DEFAULT 0 )");
    }

    /**
     * Creates the third log of the _id layout.
     */
    private void update_db_to_19(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `short_video_data_log`(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "id  INTEGER DEFAULT '0'," +
                    "count  INTEGER DEFAULT '0'," +
                    "timestamp  LONG DEFAULT 0 )");
    }

    /**
     * For files at 19 or below, renumbers the codes 21, 22, 23, 31, 32, 33, 41 and 51 to 1 through
     * 8 in both vocabulary.stage and ciku_download_log.ciku_num.
     */
    private void update_db_to_20(SQLiteDatabase db,int oldVersion,  int newVersion) {
        if(oldVersion <= 19) {
            // No target number equals any source code, so the statements cannot chain one rename
            // into another and their order does not matter. Example: stage 32 becomes 5. stage has
            // TEXT affinity, so SQLite compares and stores these numbers as text.
            db.execSQL("UPDATE vocabulary SET stage=1 WHERE stage=21");
            db.execSQL("UPDATE vocabulary SET stage=2 WHERE stage=22");
            db.execSQL("UPDATE vocabulary SET stage=3 WHERE stage=23");
            db.execSQL("UPDATE vocabulary SET stage=4 WHERE stage=31");
            db.execSQL("UPDATE vocabulary SET stage=5 WHERE stage=32");
            db.execSQL("UPDATE vocabulary SET stage=6 WHERE stage=33");
            db.execSQL("UPDATE vocabulary SET stage=7 WHERE stage=41");
            db.execSQL("UPDATE vocabulary SET stage=8 WHERE stage=51");
            // Same mapping as for stage; ciku_num has INTEGER affinity, so the comparison is
            // numeric.
            db.execSQL("UPDATE ciku_download_log SET ciku_num=1 WHERE ciku_num=21");
            db.execSQL("UPDATE ciku_download_log SET ciku_num=2 WHERE ciku_num=22");
            db.execSQL("UPDATE ciku_download_log SET ciku_num=3 WHERE ciku_num=23");
            db.execSQL("UPDATE ciku_download_log SET ciku_num=4 WHERE ciku_num=31");
            db.execSQL("UPDATE ciku_download_log SET ciku_num=5 WHERE ciku_num=32");
            db.execSQL("UPDATE ciku_download_log SET ciku_num=6 WHERE ciku_num=33");
            db.execSQL("UPDATE ciku_download_log SET ciku_num=7 WHERE ciku_num=41");
            db.execSQL("UPDATE ciku_download_log SET ciku_num=8 WHERE ciku_num=51");
        }
    }

    /**
     * Creates shelf when absent, for every upgrade.
     */
    private void update_db_to_21(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `shelf`(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "xilie_table_id  INTEGER DEFAULT 0," +
                "state  INTEGER DEFAULT '0'," +
                "timestamp  LONG DEFAULT 0)");
    }

    /**
     * Creates debug when absent, for every upgrade.
     */
    private void update_db_to_22(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `debug`(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "content  VARCHAR DEFAULT ''," +
                "timestamp  LONG DEFAULT 0)");
    }
    /**
     * Adds xilie.url, page_content.url and page_content.fzm_MD5 when absent, probing two tables
     * with the same cursor variable.
     */
    private void update_db_to_23(SQLiteDatabase db,int oldVersion,  int newVersion) {
        Cursor cursor = null;
        boolean has_url = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM xilie LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("url") != -1) {
                    has_url = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        if (!has_url) {
            db.execSQL("ALTER TABLE 'xilie' ADD  'url' VARCHAR DEFAULT ''");
        }

        boolean has_url_p = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM page_content LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("url") != -1) {
                    has_url_p = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        if (!has_url_p) {
            db.execSQL("ALTER TABLE 'page_content' ADD  'url' VARCHAR DEFAULT ''");
        }

        boolean has_fzm_MD5 = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM page_content LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("fzm_MD5") != -1) {
                    has_fzm_MD5 = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_fzm_MD5) {
            db.execSQL("ALTER TABLE 'page_content' ADD  'fzm_MD5' VARCHAR DEFAULT ''");
        }

    }

    /**
     * Creates content_index when absent, with the same definition as onCreate.
     */
    private void update_db_to_24(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `content_index`(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "con_id  INTEGER DEFAULT 0," +
                "type  INTEGER DEFAULT 0," +
                "x_id  INTEGER DEFAULT 0," +
                "page_id  INTEGER DEFAULT 0," +
                "url  VARCHAR DEFAULT ''," +
                "content  TEXT DEFAULT ''," +
                "timestamp  LONG DEFAULT 0)");
    }

    /**
     * Adds vocabulary.note and note_detail, both VARCHAR with default '', when absent.
     */
    private void update_db_to_25(SQLiteDatabase db,int oldVersion,  int newVersion) {
        Cursor cursor = null;
        boolean has_note = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("note") != -1) {
                    has_note = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_note) {
            db.execSQL("ALTER TABLE 'vocabulary' ADD  'note' VARCHAR DEFAULT ''");
        }

        boolean has_note_detail = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("note_detail") != -1) {
                    has_note_detail = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        if (!has_note_detail) {
            db.execSQL("ALTER TABLE 'vocabulary' ADD  'note_detail' VARCHAR DEFAULT ''");
        }
    }

    /**
     * Creates load_words_log when absent; page_num's quoted default becomes the integer 0 under
     * INTEGER affinity.
     */
    private void update_db_to_26(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `load_words_log`(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "kid  INTEGER DEFAULT 0," +//加载的单词类型
                "page_num  INTEGER DEFAULT '0'," +//第几页
                "timestamp  LONG DEFAULT 0)");
    }

    /**
     * Adds xilie.subtype with default 1, matching onCreate, so existing series rows read as
     * subtype 1.
     */
    private void update_db_to_27(SQLiteDatabase db,int oldVersion,  int newVersion) {
        Cursor cursor = null;
        boolean has_subtype = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM xilie LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("subtype") != -1) {
                    has_subtype = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_subtype) {
            db.execSQL("ALTER TABLE 'xilie' ADD  'subtype' INTEGER DEFAULT 1");
        }

    }

    /**
     * Creates vocabulary_test_log when absent, identical to the onCreate definition.
     */
    private void update_db_to_28(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_test_log`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "tag  LONG DEFAULT 0,"+//每组测试的基于时间戳的tag
                                            "title  VARCHAR DEFAULT '',"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "timestamp  LONG DEFAULT 0)");
    }

    /**
     * Creates the table without ratio_all_ok; update_db_to_30, called next, appends it.
     */
    private void update_db_to_29(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `new_words_count_log`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "tag  VARCHAR DEFAULT '',"+
                                            "count  INTEGER DEFAULT 0,"+
                                            "timestamp  LONG DEFAULT 0)");
    }

    /**
     * Adds ratio_all_ok to the table from update_db_to_29, then, for files older than 30, inserts
     * the re_play_spell_speed config row that onCreate seeds for fresh files.
     */
    private void update_db_to_30(SQLiteDatabase db,int oldVersion,  int newVersion) {
        Cursor cursor = null;
        boolean has_ratio_all_ok = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM new_words_count_log LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("ratio_all_ok") != -1) {
                    has_ratio_all_ok = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        if (!has_ratio_all_ok) {
            db.execSQL("ALTER TABLE 'new_words_count_log' ADD  'ratio_all_ok' INTEGER DEFAULT 0");
        }
        // initConfig inserts without looking for an existing key, so this test is what keeps files
        // at 30 or later from getting a second re_play_spell_speed row.
        if (oldVersion < 30) {
            Long tsLong = System.currentTimeMillis() / 1000;
            initConfig(db, "re_play_spell_speed", 1, tsLong);
        }
    }

    /**
     * Creates log_oral when absent.
     */
    private void update_db_to_31(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_oral`(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                            "url  VARCHAR DEFAULT '',"+
                            "timestamp  LONG DEFAULT 0)");
    }

    private void update_db_to_32(SQLiteDatabase db,int oldVersion,  int newVersion) {
    }

    /**
     * Creates log_ting_Paragraph when absent, with the same definition as onCreate.
     */
    private void update_db_to_33(SQLiteDatabase db,int oldVersion,  int newVersion) { //当前听单队ID
        db.execSQL("CREATE TABLE IF NOT EXISTS `log_ting_Paragraph`(" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                            "last_ting_volume  INTEGER DEFAULT 0,"+//听单队ID
                            "last_ting_chapter  INTEGER DEFAULT 0,"+//章节
                            "last_ting_voice_paragraph  INTEGER DEFAULT 0,"+//语音段落
                            "timestamp  LONG DEFAULT 0)");
    }

    /**
     * Appends config.content and creates the five word tables. These copies lack seek_count,
     * show_count and gp; update_db_to_39 and 40 add them afterwards, so in a table created here
     * those columns follow time.
     */
    private void update_db_to_36(SQLiteDatabase db,int oldVersion,  int newVersion) {
        Cursor cursor = null;
        boolean has_content = false;
        try {
            // If a file lacked config here, the probe would throw and the ALTER below would also
            // throw, ending the upgrade.
            cursor  = db.rawQuery("SELECT * FROM config LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("content") != -1) {
                    has_content = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        // Appended after timestamp, so an upgraded config orders its columns differently from a
        // fresh one.
        if (!has_content) {
            db.execSQL("ALTER TABLE 'config' ADD  'content' TEXT DEFAULT ''");
        }

        db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_example`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "example_en  VARCHAR DEFAULT '',"+
                                            "example_zh  VARCHAR DEFAULT '',"+
                                            "time LONG DEFAULT 0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_zhk`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "cid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "IPS  VARCHAR DEFAULT '',"+
                                            "content TEXT DEFAULT '',"+
                                            "extend  VARCHAR DEFAULT '',"+
                                            "difficulty  INTEGER DEFAULT 0,"+
                                            "orders  INTEGER DEFAULT 0,"+
                                            "optime  LONG DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "note  VARCHAR DEFAULT '',"+
                                            "note_detail  VARCHAR DEFAULT '',"+
                                            "time LONG DEFAULT 0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_gk`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "cid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "IPS  VARCHAR DEFAULT '',"+
                                            "content TEXT DEFAULT '',"+
                                            "extend  VARCHAR DEFAULT '',"+
                                            "difficulty  INTEGER DEFAULT 0,"+
                                            "orders  INTEGER DEFAULT 0,"+
                                            "optime  LONG DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "note  VARCHAR DEFAULT '',"+
                                            "note_detail  VARCHAR DEFAULT '',"+
                                            "time LONG DEFAULT 0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_cet4`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "cid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "IPS  VARCHAR DEFAULT '',"+
                                            "content TEXT DEFAULT '',"+
                                            "extend  VARCHAR DEFAULT '',"+
                                            "difficulty  INTEGER DEFAULT 0,"+
                                            "orders  INTEGER DEFAULT 0,"+
                                            "optime  LONG DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "note  VARCHAR DEFAULT '',"+
                                            "note_detail  VARCHAR DEFAULT '',"+
                                            "time LONG DEFAULT 0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_cet6`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "cid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "IPS  VARCHAR DEFAULT '',"+
                                            "content TEXT DEFAULT '',"+
                                            "extend  VARCHAR DEFAULT '',"+
                                            "difficulty  INTEGER DEFAULT 0,"+
                                            "orders  INTEGER DEFAULT 0,"+
                                            "optime  LONG DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "note  VARCHAR DEFAULT '',"+
                                            "note_detail  VARCHAR DEFAULT '',"+
                                            "time LONG DEFAULT 0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS `vocabulary_extra`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "cid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "IPS  VARCHAR DEFAULT '',"+
                                            "content TEXT DEFAULT '',"+
                                            "extend  VARCHAR DEFAULT '',"+
                                            "difficulty  INTEGER DEFAULT 0,"+
                                            "orders  INTEGER DEFAULT 0,"+
                                            "optime  LONG DEFAULT 0,"+
                                            "state  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "note  VARCHAR DEFAULT '',"+
                                            "note_detail  VARCHAR DEFAULT '',"+
                                            "time LONG DEFAULT 0)");
    }

    private void update_db_to_37(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `sentence_vocabulary_zhk`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "eid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "len  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "rev  INTEGER DEFAULT 0,"+
                                            "used  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS `sentence_vocabulary_gk`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "eid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "len  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "rev  INTEGER DEFAULT 0,"+
                                            "used  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS `sentence_vocabulary_cet4`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "eid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "len  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "rev  INTEGER DEFAULT 0,"+
                                            "used  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS `sentence_vocabulary_cet6`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "eid  INTEGER DEFAULT 0,"+
                                            "title  VARCHAR DEFAULT '',"+
                                            "len  INTEGER DEFAULT 0,"+
                                            "score  INTEGER DEFAULT 0,"+
                                            "rev  INTEGER DEFAULT 0,"+
                                            "used  INTEGER DEFAULT 0,"+
                                            "time LONG DEFAULT 0)");
    }

    /**
     * Builds the unique indexes for files at 38 or below. CREATE UNIQUE INDEX fails if a table
     * already holds a repeated key. That exception leaves onUpgrade, the framework rolls back the
     * whole upgrade, and the file keeps its old version.
     */
    private void update_db_to_38(SQLiteDatabase db,int oldVersion,  int newVersion) {
        // Files above 38 already have the indexes and skip the step.
        if (oldVersion > 38) {
            return;
        }

        // The tables exist by now because update_db_to_36 has just run with IF NOT EXISTS.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_title_cet6 on vocabulary_cet6(title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_title_cet4 on vocabulary_cet4(title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_title_gk on vocabulary_gk(title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_title_zhk on vocabulary_zhk(title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_title_extra on vocabulary_extra(title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_title_en on vocabulary_example(title,example_en);");
        
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_eid_title_cet6 on sentence_vocabulary_cet6(eid,title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_eid_title_cet4 on sentence_vocabulary_cet4(eid,title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_eid_title_gk on sentence_vocabulary_gk(eid,title);");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_eid_title_zhk on sentence_vocabulary_zhk(eid,title);");
    }

    /**
     * Adds seek_count and show_count to each of the five word tables when absent: ten probes, each
     * followed by its own conditional ALTER.
     */
    private void update_db_to_39(SQLiteDatabase db,int oldVersion,  int newVersion) {
        Cursor cursor = null;
        boolean has_seek_count = false;
        boolean has_show_count = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_zhk LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("seek_count") != -1) {
                    has_seek_count = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_seek_count) {
            db.execSQL("ALTER TABLE 'vocabulary_zhk' ADD  'seek_count' INTEGER DEFAULT 0");
        }

        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_zhk LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("show_count") != -1) {
                    has_show_count = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_show_count) {
            db.execSQL("ALTER TABLE 'vocabulary_zhk' ADD  'show_count' INTEGER DEFAULT 0");
        }

        // Each flag is reset before the next table's probe. A true left over from the previous
        // table would otherwise skip this table's ALTER whenever the probe threw.
        has_seek_count = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_gk LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("seek_count") != -1) {
                    has_seek_count = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_seek_count) {
            db.execSQL("ALTER TABLE 'vocabulary_gk' ADD  'seek_count' INTEGER DEFAULT 0");
        }

        has_show_count = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_gk LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("show_count") != -1) {
                    has_show_count = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_show_count) {
            db.execSQL("ALTER TABLE 'vocabulary_gk' ADD  'show_count' INTEGER DEFAULT 0");
        }

        has_seek_count = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_cet4 LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("seek_count") != -1) {
                    has_seek_count = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_seek_count) {
            db.execSQL("ALTER TABLE 'vocabulary_cet4' ADD  'seek_count' INTEGER DEFAULT 0");
        }

        has_show_count = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_cet4 LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("show_count") != -1) {
                    has_show_count = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_show_count) {
            db.execSQL("ALTER TABLE 'vocabulary_cet4' ADD  'show_count' INTEGER DEFAULT 0");
        }

        has_seek_count = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_cet6 LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("seek_count") != -1) {
                    has_seek_count = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_seek_count) {
            db.execSQL("ALTER TABLE 'vocabulary_cet6' ADD  'seek_count' INTEGER DEFAULT 0");
        }

        has_show_count = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_cet6 LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("show_count") != -1) {
                    has_show_count = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_show_count) {
            db.execSQL("ALTER TABLE 'vocabulary_cet6' ADD  'show_count' INTEGER DEFAULT 0");
        }

        has_seek_count = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_extra LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("seek_count") != -1) {
                    has_seek_count = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_seek_count) {
            db.execSQL("ALTER TABLE 'vocabulary_extra' ADD  'seek_count' INTEGER DEFAULT 0");
        }

        has_show_count = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_extra LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("show_count") != -1) {
                    has_show_count = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_show_count) {
            db.execSQL("ALTER TABLE 'vocabulary_extra' ADD  'show_count' INTEGER DEFAULT 0");
        }
    }

    /**
     * Adds gp with default 0 to each of the five word tables when absent, with the same
     * probe-then-ALTER sequence as update_db_to_39.
     */
    private void update_db_to_40(SQLiteDatabase db,int oldVersion,  int newVersion) {
        Cursor cursor = null;
        boolean has_gp = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_zhk LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("gp") != -1) {
                    has_gp = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_gp) {
            db.execSQL("ALTER TABLE 'vocabulary_zhk' ADD  'gp' INTEGER DEFAULT 0");
        }

        // Reset for the same reason as in update_db_to_39: a true carried over from the previous
        // table would skip this ALTER if the probe threw.
        has_gp = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_gk LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("gp") != -1) {
                    has_gp = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_gp) {
            db.execSQL("ALTER TABLE 'vocabulary_gk' ADD  'gp' INTEGER DEFAULT 0");
        }

        has_gp = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_cet4 LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("gp") != -1) {
                    has_gp = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_gp) {
            db.execSQL("ALTER TABLE 'vocabulary_cet4' ADD  'gp' INTEGER DEFAULT 0");
        }

        has_gp = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_cet6 LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("gp") != -1) {
                    has_gp = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_gp) {
            db.execSQL("ALTER TABLE 'vocabulary_cet6' ADD  'gp' INTEGER DEFAULT 0");
        }

        has_gp = false;
        try {
            cursor  = db.rawQuery("SELECT * FROM vocabulary_extra LIMIT 0", null);
            if (cursor != null) {
                if (cursor.getColumnIndex("gp") != -1) {
                    has_gp = true;
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }

        if (!has_gp) {
            db.execSQL("ALTER TABLE 'vocabulary_extra' ADD  'gp' INTEGER DEFAULT 0");
        }
    }

    /**
     * Creates sentence_vocabulary and its unique eid index for files made before either existed.
     */
    private void update_db_to_41(SQLiteDatabase db,int oldVersion,  int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `sentence_vocabulary` (" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                                            "eid  INTEGER DEFAULT 0,"+
                                            "level  INTEGER DEFAULT '',"+
                                            "sort  INTEGER DEFAULT 0,"+//一级排序
                                            "gp  INTEGER DEFAULT 0,"+//二级排序
                                            "score  INTEGER DEFAULT 0,"+//权重
                                            "time LONG DEFAULT 0)");
        // On an existing table holding a repeated eid, this throws and rolls back the upgrade, as
        // in update_db_to_38.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS i_eid on sentence_vocabulary(eid);");
    }

    /**
     * Creates the four AI tables when absent, each identical to its onCreate definition, so fresh
     * and upgraded files share their column order.
     */
    private void update_db_to_42(SQLiteDatabase db,int oldVersion,  int newVersion) {

        //ai阅读
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_reading`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "title  VARCHAR DEFAULT ''," +//标题-英
                                            "title_translation  VARCHAR DEFAULT ''," +//标题-zh
                                            "ai_level  INTEGER DEFAULT 0," +//ai阅读等级
                                            "reading_type  INTEGER DEFAULT 0," +//ai文章类型
                                            "reading_length  INTEGER DEFAULT 0," +//ai文章长度
                                            "content  TEXT DEFAULT ''," +//完整内容
                                            "translation  TEXT DEFAULT ''," +//中译
                                            "html  TEXT DEFAULT ''," +//文章中单词的html内容
                                            "test_questions  TEXT DEFAULT ''," +//测试题目
                                            "test_answer  TEXT DEFAULT ''," +//测试答案
                                            "image_style  TEXT DEFAULT ''," +//图片的描述
                                            "used_by_word  INTEGER DEFAULT 0," +//用到的单词数
                                            "state  INTEGER DEFAULT 0," +
                                            "timestamp  LONG DEFAULT 0)");

        //ai写作
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_writing`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "title  VARCHAR DEFAULT ''," +
                                            "ai_level  INTEGER DEFAULT 0," +//ai作文等级
                                            "writing_type  INTEGER DEFAULT 0," +//ai作文类型
                                            "writing_length  INTEGER DEFAULT 0," +//ai作文长度
                                            "en_answer  VARCHAR DEFAULT ''," +//回答-参考内容
                                            "en_me  VARCHAR DEFAULT ''," +//回答-用户作答
                                            "gra  TEXT DEFAULT ''," +
                                            "ai_check  TEXT DEFAULT ''," +//AI批改内容
                                            "test_questions  TEXT DEFAULT ''," +//测试题目
                                            "test_answer  TEXT DEFAULT ''," +//测试答案
                                            "image_style  VARCHAR DEFAULT ''," +//图片的描述
                                            "used_by_word  INTEGER DEFAULT 0," +//用到的单词数
                                            "state  INTEGER DEFAULT 0," +
                                            "timestamp  LONG DEFAULT 0)");

        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_words_byhand`(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "title  VARCHAR DEFAULT '',"+//主题
                "photo_path  VARCHAR DEFAULT '',"+//原始图片
                "words_ocr  TEXT DEFAULT '',"+//ocr后的单词
                "words_content  TEXT DEFAULT '',"+
                "state  INTEGER DEFAULT 0,"+
                "timestamp  LONG DEFAULT 0)");

        //ai图片集合
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_image`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "type  INTEGER DEFAULT 0," +//外类型
                                            "x_id  INTEGER DEFAULT 0," +//外id
                                            "page_id  INTEGER DEFAULT 0," +//外page id
                                            "paragraph_index  INTEGER DEFAULT 0," +//段落索引
                                            "task_id  VARCHAR DEFAULT ''," +//生成图片的任务 id
                                            "image_url  VARCHAR DEFAULT ''," +//远程图片链接
                                            "video_url  VARCHAR DEFAULT ''," +//远程视频链接
                                            "timestamp  LONG DEFAULT 0)");
    }

    /**
     * Creates ai_reading_continue when absent; it is the last step onUpgrade calls and matches
     * DATABASE_VERSION.
     */
    private void update_db_to_43(SQLiteDatabase db,int oldVersion,  int newVersion) {
        //ai阅读续集
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_reading_continue`(" +
                                            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                            "continue_page_id  INTEGER DEFAULT 0," +//续集的page_id
                                            "page_id  INTEGER DEFAULT 0," +//本条数据的page id
                                            "timestamp  LONG DEFAULT 0)");
    }
}
