package com.briretix.hr.userentryappmobile.utils;

/**
 * Fields ending in _BY_CONF hold property key names. The fields they fill stay 0 or null until
 * something assigns them.
 */
public class Constants {
    // Application type
    public static String APPLICATION_TYPE_BY_CONF = "databaseType";
    public static String APPLICATION_TYPE;
    public static String DATASOURCE = "ANDROID";

    //SERVER URL and Folder
    public static int USER_UPDATE_INTERVAL;
    /**
     * Used as milliseconds by the polling loop in UploadService.
     */
    public static int ATTENDANCE_SEND_INTERVAL;
    public static String SERVER_URL;
    public static String SERVER_URL_BY_CONF = "server_url";
    public static String SERVER_FOLDER;
    public static String SERVER_FOLDER_BY_CONF = "server_folder";

    // user update intervals from properties file
    public static String USER_UPDATE_INTERVAL_BY_CONF = "user_update_interval";
    // attendance send intervals from properties file
    public static String ATTENDANCE_SEND_INTERVAL_BY_CONF = "attendance_send_interval";

    public static final int AUDIO_BIN_SUCCESS_SHORT = 111;
    public static final int AUDIO_NFC_ERROR = 222;
    public static final int AUDIO_NFC_SUCCESS = 333;
    public static final int AUDIO_TIMER_BEEP_SHORT = 444;
    public static final int AUDIO_VADER = 555;

    public static final int HOME_SETTINGS_REQ_CODE = 1111;
    public static final int OVERLAY_PERMISSION_REQ_CODE = 2222;

    /**
     * Countdown length in milliseconds: 6000 gives 6 one-second ticks.
     */
    public static final int STATUS_COUNTER = 6000;

    /**
     * The newest GPS fix, as "latitude,longitude" in degrees (e.g. "45.815,15.9819"); set only by
     * MyServiceGPS and stored as each record's GEOIP. Null until the first fix.
     */
    public static String lastValidLocation;

    // max attendance/snapshot records
    public static final int MAX_ATTENDANCE_RECORDS = 1500000;
    public static final int MAX_SNAPSHOT_RECORDS = 10000;
}
