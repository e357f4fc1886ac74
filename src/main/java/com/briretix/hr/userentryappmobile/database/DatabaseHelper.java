/*
 * Creates and upgrades the app's SQLite database through `SQLiteOpenHelper`. `onCreate` builds the
 * user, attendance and snapshot tables the first time the database is opened, and `onUpgrade`
 * drops all three tables and rebuilds them.
 */
package com.briretix.hr.userentryappmobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes `SQLiteOpenHelper` call `onUpgrade` on existing installs, which
     * discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "userEntry_db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps `rb` values from being reused after deletes.
        String createTable = "CREATE TABLE user("
                + "rb INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "Userid INTEGER,"
                + "companyId INTEGER,"
                + "Cardnum TEXT,"
                + "active BIT,"
                + "updateTime BIGINT"
                + ")";

        db.execSQL(createTable);

        // `uploadTime` holds the `currentTimeMillis` value written when the server confirms a row.
        createTable = "CREATE TABLE attendance("
                + "Logid INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "source_id INTEGER,"
                + "Userid INTEGER,"
                + "source_user INTEGER,"
                + "CheckTime TIMESTAMP,"
                + "source_time TIMESTAMP,"
                + "CheckType INTEGER,"
                + "source_type INTEGER,"
                + "data_source VARCHAR,"
                + "GEOIP VARCHAR,"
                + "uploadTime BIGINT,"
                + "licenceId INTEGER"
                + ")";

        db.execSQL(createTable);

        // The snapshot table stores only the file name. The image content is read from disk and
        // Base64-encoded at send time.
        createTable = "CREATE TABLE snapshot("
                + "rb INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "snapshotName TEXT,"
                + "uploadTime BIGINT,"
                + "saveTime BIGINT"
                + ")";

        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop the older tables if they exist
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS attendance");
        db.execSQL("DROP TABLE IF EXISTS snapshot");
        // Creating tables again
        onCreate(db);
    }
}
