/*
 * Typed getters and setters on the app's default SharedPreferences. Each call first applies the
 * defaults from R.xml.preferences and then reads or writes a single key. Because readAgain is
 * false, those defaults are written only on the first pass and never overwrite stored values. All
 * writes use apply(), which updates the in-memory values at once and saves to disk in the
 * background.
 */
package com.briretix.hr.userentryappmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briretix.hr.userentryappmobile.R;

public class PreferencesUtil {
    /**
     * getting shared preference Int
     */
    public static int getIntPreference(Context context, String key, int defaultValue) {

        // A missing key returns defaultValue; reading a key that was stored with another type
        // throws ClassCastException.
        PreferenceManager.setDefaultValues(context,R.xml.preferences, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(key, defaultValue);
    }

    /**
     * Saving shared preference Int
     */
    public static void putIntPreference(Context context, String key, int value) {

        PreferenceManager.setDefaultValues(context,R.xml.preferences, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The new value is visible to the next read right away, even before the background save
        // finishes.
        sp.edit().putInt(key, value).apply();
    }

    /**
     * getting shared preference double (stored as float)
     */
    public static double getDoublePreference(Context context, String key, float defaultValue) {
        PreferenceManager.setDefaultValues(context,R.xml.preferences, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getFloat(key, defaultValue);
    }

    /**
     * Saving shared Preference double (stored as float)
     */
    public static void putDoublePreference(Context context, String key, float value) {
        // Callers pass a float, so a double never reaches storage.
        PreferenceManager.setDefaultValues(context,R.xml.preferences, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putFloat(key, value).apply();
    }

    /**
     * Getting shared preference string
     */
    public static String getStringPreference(Context context, String key, String defaultValue) {
        PreferenceManager.setDefaultValues(context,R.xml.preferences, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // With default "", callers such as SwitchUtil.getValue read an unset switch as off.
        return sp.getString(key, defaultValue);
    }

    /**
     * Save shared Preference as string
     */
    public static void putStringPreference(Context context, String key, String value) {
        PreferenceManager.setDefaultValues(context,R.xml.preferences, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(key, value).apply();
    }

    /**
     * Getting Long Shared preference
     */
    public static long getLongPreference(Context context, String key, long defaultValue) {

        PreferenceManager.setDefaultValues(context,R.xml.preferences, false);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Longs suit millisecond timestamps, which overflow an int.
        return sp.getLong(key, defaultValue);
    }

    /**
     * Saving Long Shared Preference
     */
    public static void putLongPreference(Context context, String key, long value) {

        PreferenceManager.setDefaultValues(context,R.xml.preferences, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putLong(key, value).apply();
    }

    /**
     * Getting Shared Preference Boolean
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {

        PreferenceManager.setDefaultValues(context,R.xml.preferences, false);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // As with the other getters, the XML defaults take precedence over defaultValue once they
        // have been applied.
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * Saving Shared Preference Boolean
     */
    public static void putBooleanPreference(Context context, String key, boolean value) {

        PreferenceManager.setDefaultValues(context,R.xml.preferences, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(key, value).apply();
    }
}
