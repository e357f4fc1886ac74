/*
 * Stateless helpers over Android system services: camera enumeration, toasts posted to the UI
 * thread, the device's ANDROID_ID and a connectivity check. Each call reads the system afresh.
 */
package com.briretix.hr.userentryappmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DeviceUtils {

    /**
     * The device's camera ids in order, empty when it has none.
     */
    public static List<Integer> getCameraIds(Activity activity) {
        List<Integer> cameraIds = new ArrayList<>();
        // Camera ids are the indexes 0 to n-1, so a device with two cameras gives [0, 1].
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            cameraIds.add(i);
        }
        return cameraIds;
    }

    /**
     * Safe to call from any thread.
     */
    public static void showToastOnUiThread(final Activity activity, final String message, final int duration) {
        // runOnUiThread runs the toast at once when already on the UI thread, and otherwise posts
        // it to the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }

    /**
     * The device's ANDROID_ID, or null when it has none.
     */
    public static String findDeviceUUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean checkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline. A
        // network that exists but is still connecting also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
