package com.android.wechat.redpacket.fafa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 红包记录: 每个抢到的红包一行(发红包的人, 时间, 金额单位为分)
 */
public class RedPacketLogDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "redpacket_log.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE = "redpacket_log";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_VALUE = "value";

    private static RedPacketLogDBHelper sInstance;

    private RedPacketLogDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized RedPacketLogDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RedPacketLogDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_NAME + " TEXT, " + COLUMN_DATE + " INTEGER, " + COLUMN_VALUE + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(String name, long date, int value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_VALUE, value);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * 所有红包, 最新的在前
     */
    public Cursor queryAll() {
        return getReadableDatabase().query(TABLE, null, null, null, null, null, COLUMN_DATE + " DESC");
    }

    public long getTotalCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /**
     * 红包总金额, 单位为分
     */
    public long getTotalValue() {
        return DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT IFNULL(SUM(" + COLUMN_VALUE + "), 0) FROM " + TABLE, null);
    }
}
