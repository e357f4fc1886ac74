/*
 * Describes a row of the snapshot table and holds the SQL that creates it, with columns rb,
 * snapshotName, uploadTime and saveTime. The data field has no column in CREATE_TABLE, so it lives
 * only on the object. The four-argument constructor leaves data null, while the five-argument one
 * sets it.
 */
package com.briretix.hr.userentryappmobile.database.model;

public class SnapshotRecord {

    public static final String TABLE_NAME = "snapshot";

    public static final String COLUMN_RB = "rb";
    public static final String COLUMN_SNAPSHOT_NAME = "snapshotName";
    public static final String COLUMN_UPLOAD_TIME = "uploadTime";
    public static final String COLUMN_SAVE_TIME = "saveTime";

    /**
     * rb is an INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it on insert and never hands
     * out a used value again; BIGINT gives both time columns INTEGER affinity.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "
            +TABLE_NAME + "(" + COLUMN_RB + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_SNAPSHOT_NAME + " TEXT,"
            + COLUMN_UPLOAD_TIME + " BIGINT,"
            + COLUMN_SAVE_TIME + " BIGINT)";

    public int rb;
    public String snapshotName;
    public long uploadTime;
    public long saveTime;

    /**
     * Not part of the table, so writing a row from the four column constants does not keep this
     * value.
     */
    public String data;

    public void setData(String data) {
        this.data = data;
    }

    public void setRb(int rb) {
        this.rb = rb;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public void setSnapshotName(String snapshotName) {
        this.snapshotName = snapshotName;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public SnapshotRecord() {

    }

    public SnapshotRecord(int rb, String snapshotName, long uploadTime, long saveTime, String data) {
        this.rb = rb;
        this.snapshotName = snapshotName;
        this.uploadTime = uploadTime;
        this.saveTime = saveTime;
        this.data = data;
    }

    public int getRb() {
        return rb;
    }

    public String getSnapshotName() {
        return snapshotName;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public String getData() {
        return data;
    }

    public SnapshotRecord(int rb, String snapshotName, long uploadTime, long saveTime) {
        this.rb = rb;
        this.snapshotName = snapshotName;
        this.uploadTime = uploadTime;
        this.saveTime = saveTime;
    }
}
