package com.sysato.videoeditor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sysato.videoeditor.app.App;
import com.sysato.videoeditor.model.ShareVideoModel;

import java.util.ArrayList;

/**
 * The user's studio: one row per video file, keyed by its file name, in a SQLite table.
 */
public class ShareDataUtils {

    private static final String DB_NAME = "videoeditor.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "share_video";

    private static final String FILE_NAME = "file_name";
    private static final String FILE_PATH = "file_path";
    private static final String COVER_PATH = "cover_path";
    private static final String CREATE_AT = "create_at";
    private static final String DATE = "date";
    private static final String IS_SHARED = "is_shared";
    private static final String ID = "id";
    private static final String KEY = "key";
    private static final String THEME = "theme";
    private static final String SPEED = "speed";
    private static final String IS_FROM_NET = "is_from_net";

    private static DbHelper sHelper;

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + FILE_NAME + " TEXT UNIQUE, " + FILE_PATH + " TEXT, "
                    + COVER_PATH + " TEXT, " + CREATE_AT + " TEXT, " + DATE + " TEXT, " + IS_SHARED
                    + " INTEGER DEFAULT 0, " + ID + " TEXT, " + KEY + " TEXT, " + THEME + " TEXT, " + SPEED
                    + " REAL DEFAULT 1, " + IS_FROM_NET + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db() {
        if (sHelper == null) {
            sHelper = new DbHelper(App.getApplication());
        }
        return sHelper.getWritableDatabase();
    }

    private static int update(ContentValues values, String fileName) {
        return db().update(TABLE, values, FILE_NAME + " = ?", new String[] {fileName});
    }

    public static boolean isExitsFile(String fileName) {
        Cursor c = db().query(TABLE, new String[] {FILE_NAME}, FILE_NAME + " = ?", new String[] {fileName}, null,
                null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public static void addShareVideoFileData(ShareVideoModel model) {
        ContentValues values = new ContentValues();
        values.put(FILE_NAME, model.getFileName());
        values.put(FILE_PATH, model.getFilePath());
        values.put(COVER_PATH, model.getCoverPath());
        values.put(CREATE_AT, model.getCreate_at());
        values.put(DATE, model.getDate());
        values.put(IS_SHARED, model.getIsShared());
        values.put(ID, model.getId());
        values.put(KEY, model.getKey());
        values.put(THEME, model.getTheme());
        values.put(SPEED, model.getSpeed());
        values.put(IS_FROM_NET, model.mIsFromNet);
        db().insert(TABLE, null, values);
    }

    /** Newest first, so that the rows of one date stand together. */
    public static ArrayList<ShareVideoModel> queryShareVideoFileData() {
        ArrayList<ShareVideoModel> list = new ArrayList<ShareVideoModel>();
        Cursor c = db().query(TABLE, null, null, null, null, null, CREATE_AT + " DESC");
        try {
            while (c.moveToNext()) {
                ShareVideoModel model = new ShareVideoModel();
                model.setFileName(c.getString(c.getColumnIndexOrThrow(FILE_NAME)));
                model.setFilePath(c.getString(c.getColumnIndexOrThrow(FILE_PATH)));
                model.setCoverPath(c.getString(c.getColumnIndexOrThrow(COVER_PATH)));
                model.setCreate_at(c.getString(c.getColumnIndexOrThrow(CREATE_AT)));
                model.setDate(c.getString(c.getColumnIndexOrThrow(DATE)));
                model.setIsShared(c.getInt(c.getColumnIndexOrThrow(IS_SHARED)));
                model.setId(c.getString(c.getColumnIndexOrThrow(ID)));
                model.setKey(c.getString(c.getColumnIndexOrThrow(KEY)));
                model.setTheme(c.getString(c.getColumnIndexOrThrow(THEME)));
                model.setSpeed(c.getFloat(c.getColumnIndexOrThrow(SPEED)));
                model.mIsFromNet = c.getInt(c.getColumnIndexOrThrow(IS_FROM_NET));
                list.add(model);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static void updateShareVideoId(String fileName, String id, String coverPath, int isFromNet) {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(COVER_PATH, coverPath);
        values.put(IS_FROM_NET, isFromNet);
        update(values, fileName);
    }

    public static void deleteShareVideoFile(String fileName) {
        db().delete(TABLE, FILE_NAME + " = ?", new String[] {fileName});
    }

    public static void updateShareStatus(String fileName) {
        ContentValues values = new ContentValues();
        values.put(IS_SHARED, 1);
        update(values, fileName);
    }

    /** The upload key of the file at this path; null when it has none. */
    public static String getShareVideoKey(String filePath) {
        Cursor c = db().query(TABLE, new String[] {KEY}, FILE_PATH + " = ?", new String[] {filePath}, null, null,
                null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static void updateShareVideoFileData(String oldName, String newName, String newPath, String key) {
        ContentValues values = new ContentValues();
        values.put(FILE_NAME, newName);
        values.put(FILE_PATH, newPath);
        values.put(KEY, key);
        update(values, oldName);
    }

    /** Nothing is stored for a null file name. */
    public static void updateShareVideoCoverPath(String fileName, String coverPath) {
        if (fileName == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COVER_PATH, coverPath);
        update(values, fileName);
    }
}
