/*
 * Same design as MainDBManager but over the file variants.d: getDB keeps one shared instance, the
 * constructor opens the file only when it already exists, and query returns null on any failure.
 * getOrginWords resolves a word form to its base title and getAllVariants collects the other forms
 * of a title, both from the variantsAll table.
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

public class VariantsDBManager {

    private static VariantsDBManager VDB;
    private SQLiteDatabase db;
    /**
     * True only once variants.d was found and opened; while false, each getDB call builds a new
     * instance.
     */
    public boolean dbSeccess = false;

    public VariantsDBManager(Context context) {
        if (context != null) {
            try {
                String full_base_path = DBHelper.mCurDatabasePath + "variants.d";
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
     * Lazily creates the shared instance and replaces it on every later call as long as the
     * previous open did not succeed.
     */
    public static VariantsDBManager getDB(Context context) {
        if (VDB == null) {
            VDB = new VariantsDBManager(context);
        }
        if (VDB != null && !VDB.dbSeccess) {
            VDB = new VariantsDBManager(context);
        }
        return VDB;
    }

    /**
     * The callbacks are empty, so no table is created or migrated; version 16 is only what is
     * handed to SQLiteOpenHelper.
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
     * Any exception, including the one from a null db when the file was absent, is swallowed and
     * yields null.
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
     * Starts with origin equal to title and overwrites it with the title column of the first
     * matching variant row only; with a row variant ran and title run, ran resolves to run.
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
     * Collects distinct variants of title, using the seeded title to also filter it out, then
     * drops that seed; variant rows ran, runs, ran for run give [ran, runs], and failure yields an
     * empty list.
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
