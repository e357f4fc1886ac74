/*
 * Application subclass that, at process start, publishes itself as a static context and fills
 * shared Constants fields. It reads the application type from manifest meta-data, then uses that
 * type to pick a config group, from which it reads the server URL, the server folder and two
 * intervals.
 */
package com.briretix.hr.userentryappmobile;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.briretix.hr.userentryappmobile.utils.ConfigHelper;
import com.briretix.hr.userentryappmobile.utils.Constants;

public class UserEntryAppMobile extends Application {

    /**
     * Set in onCreate, so it is available only after the application object has been created.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        int versionCode = 10006;
        Log.d("Versions", "onCreate: "+versionCode);
        String versionName = "1.0.6";
        Log.d("Versions", "onCreate: "+versionName);

        try {
            ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            Constants.APPLICATION_TYPE = bundle.getString(Constants.APPLICATION_TYPE_BY_CONF);
        } catch (PackageManager.NameNotFoundException nnfe) {
            nnfe.printStackTrace();
        }

        // Each read below depends on APPLICATION_TYPE being set above. A type such as "demo"
        // selects the group "config_demo", and a missing integer value falls back to 0.
        Constants.SERVER_URL = ConfigHelper.getStringConfigValue(this, "config_" + Constants.APPLICATION_TYPE, Constants.SERVER_URL_BY_CONF);
        Constants.SERVER_FOLDER = ConfigHelper.getStringConfigValue(this, "config_" + Constants.APPLICATION_TYPE, Constants.SERVER_FOLDER_BY_CONF);
        Constants.USER_UPDATE_INTERVAL = ConfigHelper.getIntegerConfigValue(this, "config_" + Constants.APPLICATION_TYPE, Constants.USER_UPDATE_INTERVAL_BY_CONF, 0);
        Constants.ATTENDANCE_SEND_INTERVAL = ConfigHelper.getIntegerConfigValue(this, "config_" + Constants.APPLICATION_TYPE, Constants.ATTENDANCE_SEND_INTERVAL_BY_CONF, 0);

    }

}
