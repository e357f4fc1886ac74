/*
 * Holds one attendance entry and the SQL that creates its attendance table. The first twelve
 * fields line up with the table's columns, each spelled like its column constant. Sensorid,
 * WorkType, AttFlag, Checked, Exported, OpenDoorFlag and deleted have no column and exist only on
 * the object, starting from their declared defaults. Objects come from the empty constructor plus
 * setters, or from one of two constructors that differ only in whether those seven extra fields
 * are given.
 */
package com.briretix.hr.userentryappmobile.database.model;

public class AttendanceRecord {

    public static final String TABLE_NAME = "attendance";

    /**
     * Mixed casing such as Logid beside source_id is kept as written; SQLite itself compares
     * column names without regard to ASCII case.
     */
    public static final String COLUMN_LOG_ID = "Logid";
    public static final String COLUMN_SOURCE_ID = "source_id";
    public static final String COLUMN_USER_ID = "Userid";
    public static final String COLUMN_SOURCE_USER = "source_user";
    public static final String COLUMN_CHECK_TIME = "CheckTime";
    public static final String COLUMN_SOURCE_TIME = "source_time";
    public static final String COLUMN_CHECK_TYPE = "CheckType";
    public static final String COLUMN_SOURCE_TYPE = "source_type";
    public static final String COLUMN_DATA_SOURCE = "data_source";
    public static final String COLUMN_GEOIP = "GEOIP";
    public static final String COLUMN_UPLOAD_TIME = "uploadTime";
    public static final String COLUMN_LICENCE_ID = "licenceId";

    /**
     * Logid is an INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases the rowid and SQLite never
     * reuses an id, even after deletes. TIMESTAMP columns get NUMERIC affinity, so CheckTime and
     * source_time strings that do not read as numbers stay text. VARCHAR maps to TEXT affinity and
     * BIGINT to INTEGER affinity.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "
            +TABLE_NAME + "(" + COLUMN_LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_SOURCE_ID + " INTEGER,"
            + COLUMN_USER_ID + " INTEGER,"
            + COLUMN_SOURCE_USER + " INTEGER,"
            + COLUMN_CHECK_TIME + " TIMESTAMP,"
            + COLUMN_SOURCE_TIME + " TIMESTAMP,"
            + COLUMN_CHECK_TYPE + " INTEGER,"
            + COLUMN_SOURCE_TYPE + " INTEGER,"
            + COLUMN_DATA_SOURCE + " VARCHAR,"
            + COLUMN_GEOIP + " VARCHAR,"
            + COLUMN_UPLOAD_TIME + " BIGINT,"
            + COLUMN_LICENCE_ID + " INTEGER)";

    /**
     * Public and mutable, so code may read or write these fields directly as well as through the
     * getters and setters.
     */
    public int Logid;
    public int source_id;
    public int Userid;
    public int source_user;
    /**
     * The times are kept as strings even though their columns are typed TIMESTAMP; this class
     * neither parses nor formats them.
     */
    public String CheckTime;
    public String source_time;
    public int CheckType;
    public int source_type;
    public String data_source;
    public String GEOIP;
    public long uploadTime;
    public int licenceId;

    /**
     * None of these appear in CREATE_TABLE, so a row of the attendance table cannot hold them;
     * they keep these defaults unless set.
     */
    public String Sensorid = "0";
    public int WorkType = 0;
    public int AttFlag = 0;
    public boolean Checked = false;
    public boolean Exported = false;
    public boolean OpenDoorFlag = false;
    public boolean deleted = false;

    public void setAttFlag(int attFlag) {
        AttFlag = attFlag;
    }

    public void setCheckTime(String checkTime) {
        CheckTime = checkTime;
    }

    public void setCheckType(int checkType) {
        CheckType = checkType;
    }

    public void setChecked(boolean checked) {
        Checked = checked;
    }

    public void setData_source(String data_source) {
        this.data_source = data_source;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setExported(boolean exported) {
        Exported = exported;
    }

    public void setGEOIP(String GEOIP) {
        this.GEOIP = GEOIP;
    }

    public void setLicenceId(int licenceId) {
        this.licenceId = licenceId;
    }

    public void setLogid(int logid) {
        Logid = logid;
    }

    public void setOpenDoorFlag(boolean openDoorFlag) {
        OpenDoorFlag = openDoorFlag;
    }

    public void setSensorid(String sensorid) {
        Sensorid = sensorid;
    }

    public void setSource_id(int source_id) {
        this.source_id = source_id;
    }

    public void setSource_time(String source_time) {
        this.source_time = source_time;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public void setSource_user(int source_user) {
        this.source_user = source_user;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setUserid(int userid) {
        Userid = userid;
    }

    public void setWorkType(int workType) {
        WorkType = workType;
    }

    /**
     * Leaves the column fields at Java defaults (0 or null) and the extra fields at the defaults
     * declared above.
     */
    public AttendanceRecord() {

    }

    /**
     * Sets all nineteen fields: the twelve column-backed ones followed by the seven that have no
     * column.
     */
    public AttendanceRecord(int logid, int source_id, int userid, int source_user, String checkTime, String source_time, int checkType, int source_type, String data_source, String GEOIP, long uploadTime, int licenceId, String sensorid, int workType, int attFlag, boolean checked, boolean exported, boolean openDoorFlag, boolean deleted) {
        Logid = logid;
        this.source_id = source_id;
        Userid = userid;
        this.source_user = source_user;
        CheckTime = checkTime;
        this.source_time = source_time;
        CheckType = checkType;
        this.source_type = source_type;
        this.data_source = data_source;
        this.GEOIP = GEOIP;
        this.uploadTime = uploadTime;
        this.licenceId = licenceId;
        Sensorid = sensorid;
        WorkType = workType;
        AttFlag = attFlag;
        Checked = checked;
        Exported = exported;
        OpenDoorFlag = openDoorFlag;
        this.deleted = deleted;
    }

    public int getLogid() {
        return Logid;
    }

    public int getSource_id() {
        return source_id;
    }

    public int getUserid() {
        return Userid;
    }

    public int getSource_user() {
        return source_user;
    }

    public String getCheckTime() {
        return CheckTime;
    }

    public String getSource_time() {
        return source_time;
    }

    public int getCheckType() {
        return CheckType;
    }

    public int getSource_type() {
        return source_type;
    }

    public String getData_source() {
        return data_source;
    }

    public String getGEOIP() {
        return GEOIP;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public int getLicenceId() {
        return licenceId;
    }

    /**
     * Sets only the twelve column-backed fields. Sensorid stays "0", WorkType and AttFlag stay 0,
     * and the four flags stay false, matching the shape of an attendance row.
     */
    public AttendanceRecord(int logid, int source_id, int userid, int source_user, String checkTime, String source_time, int checkType, int source_type, String data_source, String GEOIP, long uploadTime, int licenceId) {
        Logid = logid;
        this.source_id = source_id;
        Userid = userid;
        this.source_user = source_user;
        CheckTime = checkTime;
        this.source_time = source_time;
        CheckType = checkType;
        this.source_type = source_type;
        this.data_source = data_source;
        this.GEOIP = GEOIP;
        this.uploadTime = uploadTime;
        this.licenceId = licenceId;
    }
    
    public String getSensorid() {
        return Sensorid;
    }

    public int getWorkType() {
        return WorkType;
    }

    public int getAttFlag() {
        return AttFlag;
    }

    public boolean isChecked() {
        return Checked;
    }

    public boolean isExported() {
        return Exported;
    }

    public boolean isOpenDoorFlag() {
        return OpenDoorFlag;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
