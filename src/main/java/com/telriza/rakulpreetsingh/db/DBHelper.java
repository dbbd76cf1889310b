/*
 * A SQLite helper for a database with one favorites table: an auto-increment id, a unique integer
 * pid and a required json text column. The schema version is 5, and any version change drops the
 * table and recreates it empty.
 */
package com.telriza.rakulpreetsingh.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "RakulPreetSingh";

    public static final String TABLE_NAME = "favorites";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PID = "pid";
    public static final String COLUMN_JSON = "json";

    public DBHelper(Context context) {
        // Raising this version makes onUpgrade run on devices that hold an older database.
        super(context, DATABASE_NAME, null, 5);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // UNIQUE on pid makes a second row with the same pid fail the constraint. The json
        // column's declared type contains TEXT, so SQLite gives it text affinity.
        String sql =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        COLUMN_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        COLUMN_PID + " INTEGER not null UNIQUE," +
                        COLUMN_JSON + " long text not null" +
                        ")";

        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Stored favorites are lost on every upgrade, because the table is dropped and recreated
        // rather than migrated.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }
}
