/*
 * Stores and reads attendance check records in the local SQLite "attendance" table through static
 * methods. Each method takes the writable database from DatabaseHelperUtil, and the class keeps no
 * state between calls. Inserts go through add, which then calls cyclicDelete. cyclicDelete
 * compares the row count with a cap kept in preferences and, when the count is over it,
 * deleteOldest finds the smallest Logid and deleteFirst removes that row. Every read maps cursor
 * rows into AttendanceRecord objects from the same twelve columns, and the "not uploaded" queries
 * select rows whose uploadTime is 0.
 */
package com.briretix.hr.userentryappmobile.database.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briretix.hr.userentryappmobile.database.model.AttendanceRecord;
import com.briretix.hr.userentryappmobile.utils.Constants;
import com.briretix.hr.userentryappmobile.utils.DatabaseHelperUtil;
import com.briretix.hr.userentryappmobile.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class AttendanceRecordCRUD {
    /**
     * Puts every column except Logid and source_id, so the insert leaves those two to the table
     * definition. Returns the id from db.insert, which is -1 when SQLiteDatabase fails to insert.
     */
    public static long add(AttendanceRecord attendanceRecord){
        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Userid", attendanceRecord.getUserid());
        values.put("source_user", attendanceRecord.getSource_user());
        values.put("CheckTime", attendanceRecord.getCheckTime());
        values.put("source_time", attendanceRecord.getSource_time());
        values.put("CheckType", attendanceRecord.getCheckType());
        values.put("source_type", attendanceRecord.getSource_type());
        values.put("data_source", attendanceRecord.getData_source());
        values.put("GEOIP", attendanceRecord.getGEOIP());
        values.put("uploadTime", attendanceRecord.getUploadTime());
        values.put("licenceId", attendanceRecord.getLicenceId());
        long id = db.insert("attendance", null, values);
        // Runs after the insert so the new row is counted. It removes at most one row per call:
        // with a cap of 100 and 100 rows, the next insert makes 101, 101 > 100, and the smallest
        // Logid is deleted, leaving 100.
        cyclicDelete();
        return id;
    }

    /**
     *  each time add is executed check if there are more records than max allowed
     *  and delete first if so
     *  */
    public static void cyclicDelete(){
        String countQuery = "SELECT COUNT(*) as count FROM attendance";

        // Opens its own cursor on the writable database rather than reusing db from add, so
        // cyclicDelete also works when called on its own.
        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(countQuery, null);
        int count = 0;
        // If the query returns no row, count stays 0 and the cap check below never deletes
        // anything.
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        // The cap is kept as a string preference and parsed on every call; MAX_ATTENDANCE_RECORDS
        // applies when "maxAttendanceRecords" is unset. Only a count strictly above the cap triggers removal,
        // so a table at exactly the cap is left alone.
        if(count>Integer.valueOf(PreferencesUtil.getStringPreference(DatabaseHelperUtil.getContext(), "maxAttendanceRecords", String.valueOf(Constants.MAX_ATTENDANCE_RECORDS)))){
            deleteOldest();
        }
    }

    /**
     * Finds the smallest Logid, taken as the oldest row, and deletes that row.
     */
    public static void deleteOldest(){
        // The smallest Logid is the row that deleteFirst will remove.
        String minQuery = "SELECT (MIN(Logid)) as min  FROM attendance";

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(minQuery, null);
        // cyclicDelete calls this only when the count exceeds the cap, so the table has rows here
        // and MIN names a real Logid. logid stays 0 only when the cursor has no row.
        int logid = 0;
        if (cursor != null && cursor.moveToFirst()) {
            logid = cursor.getInt(cursor.getColumnIndex("min"));
        }
        cursor.close();
        deleteFirst(logid);

    }

    /**
     * Deletes the row whose Logid equals id, whatever that id is; an id that matches no row
     * deletes nothing and raises no error.
     */
    public static void deleteFirst(int id){
        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();
        db.delete("attendance", "Logid = ?",
                new String[]{String.valueOf(id)});


    }

    /**
     * Unlike add, this also writes source_id. The row is chosen by the record's Logid, and the
     * return value is the number of rows changed, 0 when no row has that Logid.
     */
    public static int update(AttendanceRecord attendanceRecord) {

        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("source_id", attendanceRecord.getSource_id());
        values.put("Userid", attendanceRecord.getUserid());
        values.put("source_user", attendanceRecord.getSource_user());
        values.put("CheckTime", attendanceRecord.getCheckTime());
        values.put("source_time", attendanceRecord.getSource_time());
        values.put("CheckType", attendanceRecord.getCheckType());
        values.put("source_type", attendanceRecord.getSource_type());
        values.put("data_source", attendanceRecord.getData_source());
        values.put("GEOIP", attendanceRecord.getGEOIP());
        values.put("uploadTime", attendanceRecord.getUploadTime());
        values.put("licenceId", attendanceRecord.getLicenceId());

        return db.update("attendance", values, "Logid = ?",
                new String[]{String.valueOf(attendanceRecord.getLogid())});

    }

    /**
     * Gives null in two cases: the query returns no cursor, or no row has this Logid; the second
     * case closes the cursor first. Otherwise it builds a record from the single matching row.
     */
    public static AttendanceRecord getById(long id) {
        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();

        Cursor cursor = db.query("attendance", new String[]{"Logid"
                , "source_id",
                "Userid",
                "source_user",
                "CheckTime",
                "source_time",
                "CheckType",
                "source_type",
                "data_source",
                "GEOIP",
                "uploadTime",
                "licenceId"},
                "Logid=?", new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // Values are passed by position, so this column order must stay in step with
        // AttendanceRecord's constructor. uploadTime is read as a long, the text columns as String
        // and the rest as int.
        AttendanceRecord attendance = new AttendanceRecord(cursor.getInt(cursor.getColumnIndex("Logid")),
                cursor.getInt(cursor.getColumnIndex("source_id")),
              cursor.getInt(cursor.getColumnIndex("Userid")),
                cursor.getInt(cursor.getColumnIndex("source_user")),
                cursor.getString(cursor.getColumnIndex("CheckTime")),
                cursor.getString(cursor.getColumnIndex("source_time")),
                cursor.getInt(cursor.getColumnIndex("CheckType")),
                cursor.getInt(cursor.getColumnIndex("source_type")),
                cursor.getString(cursor.getColumnIndex("data_source")),
                cursor.getString(cursor.getColumnIndex("GEOIP")),
                cursor.getLong(cursor.getColumnIndex("uploadTime")),
                cursor.getInt(cursor.getColumnIndex("licenceId")));


        cursor.close();
        return attendance;
    }

    /**
     * Reads the whole table with no ORDER BY, so rows arrive in SQLite's default order. An empty
     * table gives an empty list, never null.
     */
    public static List<AttendanceRecord> getAll() {

        List<AttendanceRecord> attendanceRecords = new ArrayList<>();
        String selectAll = "SELECT * FROM attendance";

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(selectAll, null);
        // moveToFirst returns false on an empty result, which skips the do-while loop; otherwise
        // the loop reads the first row before testing moveToNext.
        if (cursor.moveToFirst()) {
            do {
                AttendanceRecord attendance = new AttendanceRecord(cursor.getInt(cursor.getColumnIndex("Logid")),
                        cursor.getInt(cursor.getColumnIndex("source_id")),
                        cursor.getInt(cursor.getColumnIndex("Userid")),
                        cursor.getInt(cursor.getColumnIndex("source_user")),
                        cursor.getString(cursor.getColumnIndex("CheckTime")),
                        cursor.getString(cursor.getColumnIndex("source_time")),
                        cursor.getInt(cursor.getColumnIndex("CheckType")),
                        cursor.getInt(cursor.getColumnIndex("source_type")),
                        cursor.getString(cursor.getColumnIndex("data_source")),
                        cursor.getString(cursor.getColumnIndex("GEOIP")),
                        cursor.getLong(cursor.getColumnIndex("uploadTime")),
                        cursor.getInt(cursor.getColumnIndex("licenceId")));
                attendanceRecords.add(attendance);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return attendanceRecords;

    }

    /**
     * A row counts as not uploaded when its uploadTime is 0. The arguments page through those
     * rows: offset 40 and limit 20 give at most the 41st to 60th matching rows. If uploadTime
     * values change between page calls, the filtered set shifts under the same offsets.
     */
    public static List<AttendanceRecord> getAllNotUploadedWithLimit(int offset, int limit) {

        List<AttendanceRecord> attendanceRecords = new ArrayList<>();
        String selectAllNotUploaded = "SELECT * FROM attendance WHERE uploadTime=0" +
                " LIMIT " + limit + " OFFSET " + offset;

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(selectAllNotUploaded, null);
        if (cursor.moveToFirst()) {
            do {
                AttendanceRecord attendance = new AttendanceRecord(cursor.getInt(cursor.getColumnIndex("Logid")),
                        cursor.getInt(cursor.getColumnIndex("source_id")),
                        cursor.getInt(cursor.getColumnIndex("Userid")),
                        cursor.getInt(cursor.getColumnIndex("source_user")),
                        cursor.getString(cursor.getColumnIndex("CheckTime")),
                        cursor.getString(cursor.getColumnIndex("source_time")),
                        cursor.getInt(cursor.getColumnIndex("CheckType")),
                        cursor.getInt(cursor.getColumnIndex("source_type")),
                        cursor.getString(cursor.getColumnIndex("data_source")),
                        cursor.getString(cursor.getColumnIndex("GEOIP")),
                        cursor.getLong(cursor.getColumnIndex("uploadTime")),
                        cursor.getInt(cursor.getColumnIndex("licenceId")));

                attendanceRecords.add(attendance);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return attendanceRecords;

    }

    /**
     * Matches only on the record's Logid; its other fields play no part in choosing the row.
     */
    public static void delete(AttendanceRecord attendanceRecord) {
        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();
        db.delete("attendance", "Logid = ?",
                new String[]{String.valueOf(attendanceRecord.getLogid())});

    }

    /**
     * Uses the same uploadTime=0 filter as getAllNotUploadedWithLimit, so its count bounds the
     * offsets worth requesting from that method.
     */
    public static int getAttendanceCountNotUploaded() {

        String selectAllNotUploaded = "SELECT COUNT(*) as count FROM attendance WHERE uploadTime=0";

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(selectAllNotUploaded, null);
        int count=0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;

    }

    /**
     * Runs the same count query that cyclicDelete compares against the cap.
     */
    public static int getAttendanceCountTotal() {

        String countAll = "SELECT COUNT(*) as count FROM attendance";

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(countAll, null);
        int count=0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;

    }

    /**
     * Pages over every row whatever its upload state. For example, offset 0 and limit 50 return
     * the first 50 rows in SQLite's default order, or fewer when the table is smaller.
     */
    public static List<AttendanceRecord> getAllWithLimit(int offset, int limit) {

        List<AttendanceRecord> attendanceRecords = new ArrayList<>();
        String selectAll = "SELECT * FROM attendance LIMIT " + limit + " OFFSET " + offset;

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(selectAll, null);
        if (cursor.moveToFirst()) {
            do {
                AttendanceRecord attendance = new AttendanceRecord(cursor.getInt(cursor.getColumnIndex("Logid")),
                        cursor.getInt(cursor.getColumnIndex("source_id")),
                        cursor.getInt(cursor.getColumnIndex("Userid")),
                        cursor.getInt(cursor.getColumnIndex("source_user")),
                        cursor.getString(cursor.getColumnIndex("CheckTime")),
                        cursor.getString(cursor.getColumnIndex("source_time")),
                        cursor.getInt(cursor.getColumnIndex("CheckType")),
                        cursor.getInt(cursor.getColumnIndex("source_type")),
                        cursor.getString(cursor.getColumnIndex("data_source")),
                        cursor.getString(cursor.getColumnIndex("GEOIP")),
                        cursor.getLong(cursor.getColumnIndex("uploadTime")),
                        cursor.getInt(cursor.getColumnIndex("licenceId")));
                attendanceRecords.add(attendance);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return attendanceRecords;

    }
}
