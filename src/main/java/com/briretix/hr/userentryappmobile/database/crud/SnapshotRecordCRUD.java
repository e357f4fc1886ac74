/*
 * Keeps snapshot records in the local SQLite "snapshot" table, keyed by rb, while each image lives
 * as a file named snapshotName under PhotoHandler.getDir(). add sets saveTime to the current time
 * and inserts the row. cyclicDelete then compares the row count with the "maxSnapshotRecords"
 * preference, and when the count is over it, deleteOldest picks the smallest rb and deleteFirst
 * drops both that row and its file. Reads build SnapshotRecord objects from rb, snapshotName,
 * uploadTime and saveTime. An uploadTime of 0 marks a record not yet uploaded, and the saveTime
 * queries keep only records saved after a given time.
 */
package com.briretix.hr.userentryappmobile.database.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briretix.hr.userentryappmobile.database.model.SnapshotRecord;
import com.briretix.hr.userentryappmobile.utils.DatabaseHelperUtil;
import com.briretix.hr.userentryappmobile.utils.PhotoHandler;
import com.briretix.hr.userentryappmobile.utils.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SnapshotRecordCRUD {

    /**
     * Overwrites the caller's saveTime with the current time in milliseconds before inserting, so
     * the passed object carries the stored value afterwards. rb is not put, which leaves it to the
     * table definition. Returns db.insert's result, -1 on failure.
     */
    public static long add(SnapshotRecord snapshot) {
        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();
        snapshot.saveTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("snapshotName", snapshot.snapshotName);
        values.put("uploadTime", snapshot.uploadTime);
        values.put("saveTime", snapshot.saveTime);

        long id = db.insert("snapshot", null, values);
        // Runs after the insert so the new row is counted, and removes at most one snapshot per
        // call: with a cap of 50 and a 51st insert, one row and its image file go.
        cyclicDelete();
        return id;
    }

    /**
     * Reads the cap as a string preference and parses it with Integer.valueOf on every call. Only
     * a count strictly above the cap removes anything, so a table at exactly the cap is left
     * alone.
     */
    public static void cyclicDelete() {
        String countQuery = "SELECT COUNT(*) as count FROM snapshot";

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(countQuery, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        if (count > Integer.valueOf(PreferencesUtil.getStringPreference(DatabaseHelperUtil.getContext(), "maxSnapshotRecords", ""))) {
            deleteOldest();
        }
    }

    /**
     * Finds the smallest rb, taken as the oldest snapshot, and passes it to deleteFirst.
     */
    public static void deleteOldest() {
        // MIN over rb names the snapshot that deleteFirst will remove, both the row and the file.
        String minQuery = "SELECT (MIN(rb)) as min  FROM snapshot";

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(minQuery, null);
        int rb = 0;
        if (cursor != null && cursor.moveToFirst()) {
            rb = cursor.getInt(cursor.getColumnIndex("min"));
        }
        cursor.close();
        // This step runs only when the count exceeds the cap, so the table has rows and rb is an
        // existing key.
        deleteFirst(rb);

    }

    /**
     * Removes the row whose rb equals id, then that row's image file from the snapshot directory.
     */
    public static void deleteFirst(int id) {
        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();
        // The record is read before the delete because its snapshotName is needed to find the
        // image file, and that name can no longer be looked up once the row is gone.
        SnapshotRecord snapshot = getById(id);
        db.delete("snapshot", "rb = ?",
                new String[]{String.valueOf(id)});

        // The file is removed after the row. File.delete returns false rather than throwing when
        // the file is absent, and that result is not checked here.
        File pictureFileDir = PhotoHandler.getDir();
        new File(pictureFileDir, snapshot.snapshotName).delete();
    }

    /**
     * Writes snapshotName, uploadTime and saveTime into the row whose rb matches. Unlike add, it
     * keeps the record's own saveTime. Returns the number of rows changed, 0 when no row has that
     * rb.
     */
    public static int update(SnapshotRecord snapshot) {

        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("snapshotName", snapshot.snapshotName);
        values.put("uploadTime", snapshot.uploadTime);
        values.put("saveTime", snapshot.saveTime);

        return db.update("snapshot", values, "rb = ?",
                new String[]{String.valueOf(snapshot.getRb())});

    }

    /**
     * Gives null either when the query returns no cursor or when no row has this rb. Otherwise it
     * builds the record from the first row, passing rb, snapshotName, uploadTime and saveTime by
     * position to the constructor.
     */
    public static SnapshotRecord getById(long id) {
        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();

        Cursor cursor = db.query("snapshot", new String[]{
                        "rb",
                        "snapshotName",
                        "uploadTime",
                        "saveTime"},
                "rb=?", new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        SnapshotRecord snapshot = new SnapshotRecord(cursor.getInt(cursor.getColumnIndex("rb")),
                cursor.getString(cursor.getColumnIndex("snapshotName")),
                cursor.getLong(cursor.getColumnIndex("uploadTime")),
                cursor.getLong(cursor.getColumnIndex("saveTime")));

        cursor.close();
        return snapshot;
    }

    /**
     * Fills each record through setters, not the four-argument constructor used by getById. An
     * empty table gives an empty list.
     */
    public static List<SnapshotRecord> getAll() {

        List<SnapshotRecord> snapshots = new ArrayList<>();
        String selectAll = "SELECT * FROM snapshot";

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(selectAll, null);
        if (cursor.moveToFirst()) {
            do {
                SnapshotRecord snapshot = new SnapshotRecord();
                snapshot.setRb(cursor.getInt(cursor.getColumnIndex("rb")));
                snapshot.setSnapshotName(cursor.getString(cursor.getColumnIndex("snapshotName")));
                snapshot.setUploadTime(cursor.getLong(cursor.getColumnIndex("uploadTime")));
                snapshot.setSaveTime(cursor.getLong(cursor.getColumnIndex("saveTime")));

                snapshots.add(snapshot);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return snapshots;

    }

    /**
     * Returns every record with uploadTime 0 in one list, with no paging;
     * getAllNotUploadedWithLimit offers the paged form of the same filter.
     */
    public static List<SnapshotRecord> getAllToUpload() {

        List<SnapshotRecord> snapshots = new ArrayList<>();
        String selectAllToUpload = "SELECT * FROM snapshot WHERE uploadTime=0";

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(selectAllToUpload, null);
        if (cursor.moveToFirst()) {
            do {
                SnapshotRecord snapshot = new SnapshotRecord();
                snapshot.setRb(cursor.getInt(cursor.getColumnIndex("rb")));
                snapshot.setSnapshotName(cursor.getString(cursor.getColumnIndex("snapshotName")));
                snapshot.setUploadTime(cursor.getLong(cursor.getColumnIndex("uploadTime")));
                snapshot.setSaveTime(cursor.getLong(cursor.getColumnIndex("saveTime")));

                snapshots.add(snapshot);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return snapshots;

    }

    /**
     * Method used to get every not uploaded snapshot record store by the application in local database starting from given saveTime in miliseconds
     *
     * @param saveTime    a value (in miliseconds) of saveTime, which function will retrieve records from.
     *                    It is usually set as lastSnapshotSavingTime to get every snapshot stored in database since this time.
     * @param rangeOffset An int equal to the number of results that were skipped up to the first result returned. An offset value of 0 indicates no skipping (i.e. skip 0 results).
     * @param rangeLimit  An int equal to maximum number of results returned.
     * @return Returns a List containing SnapshotRecord objects constructed from each record retrieved from snapshot table.
     *                    Returns null if saveTime is 0, or an empty list if no records were found.
     */
    public static List<SnapshotRecord> getAllBySaveTimeWithLimit(Long saveTime, int rangeOffset, int rangeLimit) {
        // A value other than 0 gets the paged query below.
        if (saveTime==0){
            return null;
        }
        List<SnapshotRecord> snapshotRecords = new ArrayList<>();
        // The comparison is strict: with saveTime 1000, a row saved at 1000 is skipped and one
        // saved at 1001 is kept. Rows must also still have uploadTime 0.
        String selectAllBySaveTimeWithRange =
                "SELECT * FROM snapshot WHERE " +
                        "uploadTime=0 AND " +
                        "saveTime>" + saveTime +
                        " LIMIT " + rangeLimit + " OFFSET " + rangeOffset;

        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();
        Cursor cursor = db.rawQuery(selectAllBySaveTimeWithRange, null);
        if (cursor.moveToFirst()) {
            do {
                SnapshotRecord snapshot = new SnapshotRecord();
                snapshot.setRb(cursor.getInt(cursor.getColumnIndex("rb")));
                snapshot.setSnapshotName(cursor.getString(cursor.getColumnIndex("snapshotName")));
                snapshot.setUploadTime(cursor.getLong(cursor.getColumnIndex("uploadTime")));
                snapshot.setSaveTime(cursor.getLong(cursor.getColumnIndex("saveTime")));

                snapshotRecords.add(snapshot);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return snapshotRecords;

    }


    /**
     * Unlike every other method here it is an instance method, so callers need an object. It
     * removes only the database row and leaves the image file on disk, where deleteFirst removes
     * both.
     */
    public void delete(SnapshotRecord snapshot) {
        SQLiteDatabase db = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase();
        db.delete("snapshot", "rb = ?",
                new String[]{String.valueOf(snapshot.getRb())});

    }

    /**
     * Counts with the same filter as getAllBySaveTimeWithLimit, but a saveTime of 0 gets no
     * special case here: it counts every not-uploaded row saved after time 0.
     */
    public static int getSnapshotCountNotUploadedBySaveTime(long saveTime) {

        String countSnapNotUploadedBySaveTime =
                "SELECT COUNT(*) as count FROM snapshot WHERE " +
                        "uploadTime=0 AND " +
                        "saveTime>" + saveTime;

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(countSnapNotUploadedBySaveTime, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;

    }

    /**
     * Counts the same rows that getAllToUpload returns, those with uploadTime 0.
     */
    public static int getSnapshotCountNotUploaded() {

        String selectAllNotUploaded = "SELECT COUNT(*) as count FROM snapshot WHERE uploadTime=0";

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(selectAllNotUploaded, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;

    }

    /**
     * Runs the same total count that cyclicDelete compares against the cap.
     */
    public static int getSnapshotCount() {

        String selectAll = "SELECT COUNT(*) as count FROM snapshot";

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(selectAll, null);
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;

    }

    /**
     * Pages over the rows with uploadTime 0: offset 20 and limit 10 return at most the 21st to
     * 30th such rows, in SQLite's default order.
     */
    public static List<SnapshotRecord> getAllNotUploadedWithLimit(int offset, int limit) {

        List<SnapshotRecord> snapshots = new ArrayList<>();
        String selectAllNotUploadedWithLimit = "SELECT * FROM snapshot WHERE uploadTime=0 LIMIT " + limit + " OFFSET " + offset;

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(selectAllNotUploadedWithLimit, null);
        if (cursor.moveToFirst()) {
            do {
                SnapshotRecord snapshot = new SnapshotRecord();
                snapshot.setRb(cursor.getInt(cursor.getColumnIndex("rb")));
                snapshot.setSnapshotName(cursor.getString(cursor.getColumnIndex("snapshotName")));
                snapshot.setUploadTime(cursor.getLong(cursor.getColumnIndex("uploadTime")));
                snapshot.setSaveTime(cursor.getLong(cursor.getColumnIndex("saveTime")));

                snapshots.add(snapshot);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return snapshots;

    }

    /**
     * Pages over every snapshot row whatever its upload state. With no ORDER BY, the pages follow
     * SQLite's default row order.
     */
    public static List<SnapshotRecord> getAllWithLimit(int offset, int limit) {

        List<SnapshotRecord> snapshots = new ArrayList<>();
        String selectAllWithLimit = "SELECT * FROM snapshot LIMIT " + limit + " OFFSET " + offset;

        Cursor cursor = DatabaseHelperUtil.getDataBaseHelper().getWritableDatabase().rawQuery(selectAllWithLimit, null);
        if (cursor.moveToFirst()) {
            do {
                SnapshotRecord snapshot = new SnapshotRecord();
                snapshot.setRb(cursor.getInt(cursor.getColumnIndex("rb")));
                snapshot.setSnapshotName(cursor.getString(cursor.getColumnIndex("snapshotName")));
                snapshot.setUploadTime(cursor.getLong(cursor.getColumnIndex("uploadTime")));
                snapshot.setSaveTime(cursor.getLong(cursor.getColumnIndex("saveTime")));

                snapshots.add(snapshot);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return snapshots;

    }

}
