/*
 * Gives shared access to a prebuilt SQLite file named galvifen.d under DBHelper.mCurDatabasePath:
 * getDB hands out one instance, the constructor opens the file only if it already exists, and
 * query wraps rawQuery so failures come back as null. On top of that, getOrginWords maps a word
 * form to its base title and getAllVariants lists the other forms of a title, both read from the
 * variantsAll table.
 */
package com.galvifen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvifen.reader.Word;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainDBManager {

    private static MainDBManager MDB;
    private SQLiteDatabase db;
    /**
     * Set true only after the file was found and opened; getDB treats false as a reason to try
     * again.
     */
    public boolean dbSeccess = false;

    public MainDBManager(Context context) {
        if (context != null) {
            try {
                String full_base_path = DBHelper.mCurDatabasePath + "galvifen.d";
                File f = new File(full_base_path);

                if (f.exists() && f.isFile()) {
                    db = new VDBHelper(context, full_base_path).getWritableDatabase();
                    dbSeccess = true;
                }
            } catch (SQLiteException e) {
                dbSeccess = false;
            }
        }
    }

    /**
     * Builds the instance on first use and rebuilds it on any later call while the last attempt
     * failed, so a missing file is retried on each call rather than remembered.
     */
    public static MainDBManager getDB(Context context) {
        if (MDB == null) {
            MDB = new MainDBManager(context);
        }
        if (MDB != null && !MDB.dbSeccess) {
            MDB = new MainDBManager(context);
        }
        return MDB;
    }

    /**
     * Empty onCreate and onUpgrade mean opening never creates or changes tables, so the file's
     * tables are used as they are, with version 16 passed to the base helper.
     */
    public class VDBHelper extends SQLiteOpenHelper {

        private static final int DB_VERSION = 16;

        public VDBHelper(Context context, String path) {
            super(context, path, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }


    /**
     * Returns null instead of throwing, including when db is null because the file never opened,
     * so every caller must check the cursor.
     */
    public Cursor query(String sql, String[] args) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * Defaults origin to the title, then takes the title column of the first variantsAll row whose
     * variant equals it; if a row maps ran to run, a word titled ran gets origin run. No row or
     * any error leaves origin equal to title.
     */
    public void getOrginWords(Word word) {
        try {
            word.origin = word.title;
            String sql = "select * from variantsAll where variant=? limit 1;";
            Cursor rs = query(sql, new String[]{word.title});
            if (rs != null) {
                while (rs.moveToNext()) {
                    String title = rs.getString(rs.getColumnIndex("title"));
                    word.origin = title;
                    break;
                }
                rs.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Seeds the list with title so the contains check also skips rows that repeat it, then removes
     * it at the end; rows ran, runs, ran for title run give [ran, runs], and no rows or an error
     * give an empty list.
     */
    public List<String> getAllVariants(String title) {
        List<String> variantTitles = new ArrayList<>();
        variantTitles.add(title);
        try {
            String sql = "select * from variantsAll where title=?;";
            Cursor rs = query(sql, new String[]{title});
            if (rs != null) {
                while (rs.moveToNext()) {
                    String variant = rs.getString(rs.getColumnIndex("variant"));
                    if (!variantTitles.contains(variant))
                        variantTitles.add(variant);
                }
                rs.close();
            }
        } catch (Exception e) {
        }
        variantTitles.remove(title);
        return variantTitles;
    }
}
