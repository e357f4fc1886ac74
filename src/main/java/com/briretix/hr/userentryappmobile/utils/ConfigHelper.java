/*
 * Reads single values from a java.util.Properties file stored as a raw resource and looked up by
 * name with Resources.getIdentifier. Each typed getter opens and parses the whole file again on
 * every call, then converts the key's text with Integer.parseInt, Double.parseDouble or
 * Boolean.parseBoolean. The shorter overloads supply defaults: "" for strings, -1 for int and
 * double, false for boolean. A getter returns its default only when the resource is not found or
 * reading fails; a missing key never reaches that return.
 */
package com.briretix.hr.userentryappmobile.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigHelper {
    private static final String TAG = "ConfigHelper";

    public static String getStringConfigValue(Context context, String configName, String key) {
        return getStringConfigValue(context, configName, key, "");
    }

    public static String getStringConfigValue(Context context, String configName, String key, String defaultValue) {
        try {
            Resources resources = context.getResources();

            // getIdentifier returns 0 when no raw resource has that name. openRawResource(0) then
            // throws Resources.NotFoundException, which is caught below and turns into
            // defaultValue.
            int rawResource = resources.getIdentifier(configName,
                    "raw", context.getPackageName());
            InputStream configFile = resources.openRawResource(rawResource);

            Properties properties = new Properties();
            // Reads key=value lines. An IOException here jumps straight to the catch and skips the
            // close call.
            properties.load(configFile);
            configFile.close();
            // An absent key returns null, not defaultValue, because only the two caught exceptions
            // fall through to the default.
            return properties.getProperty(key);
        } catch (Resources.NotFoundException nfe) {
            Log.e(TAG, "Unable to find config file: " + nfe.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Opening config file failed");
        }

        return defaultValue;
    }

    public static int getIntegerConfigValue(Context context, String configName, String key) {
        return getIntegerConfigValue(context, configName, key, -1);
    }

    public static int getIntegerConfigValue(Context context, String configName, String key, int defaultValue) {
        try {
            Resources resources = context.getResources();

            int rawResource = resources.getIdentifier(configName,
                    "raw", context.getPackageName());
            InputStream configFile = resources.openRawResource(rawResource);

            Properties properties = new Properties();
            properties.load(configFile);
            configFile.close();
            // A missing key passes null, and Integer.parseInt throws NumberFormatException for
            // null or non-numeric text. Neither is caught, so both reach the caller. E.g. "30000"
            // returns 30000.
            return Integer.parseInt(properties.getProperty(key));
        } catch (Resources.NotFoundException nfe) {
            Log.e(TAG, "Unable to find config file: " + nfe.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Opening config file failed");
        }

        return defaultValue;
    }

    public static double getDoubleConfigValue(Context context, String configName, String key) {
        return getDoubleConfigValue(context, configName, key, -1);
    }

    public static double getDoubleConfigValue(Context context, String configName, String key, double defaultValue) {
        try {
            Resources resources = context.getResources();

            int rawResource = resources.getIdentifier(configName,
                    "raw", context.getPackageName());
            InputStream configFile = resources.openRawResource(rawResource);

            Properties properties = new Properties();
            properties.load(configFile);
            configFile.close();
            // Double.parseDouble throws NullPointerException for a missing key and
            // NumberFormatException for malformed text. Neither is caught here.
            return Double.parseDouble(properties.getProperty(key));
        } catch (Resources.NotFoundException nfe) {
            Log.e(TAG, "Unable to find config file: " + nfe.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Opening config file failed");
        }

        return defaultValue;
    }

    public static boolean getBooleanConfigValue(Context context, String configName, String key) {
        return getBooleanConfigValue(context, configName, key, false);
    }

    public static boolean getBooleanConfigValue(Context context, String configName, String key,
                                                boolean defaultValue) {
        try {
            Resources resources = context.getResources();

            int rawResource = resources.getIdentifier(configName,
                    "raw", context.getPackageName());
            InputStream configFile = resources.openRawResource(rawResource);

            Properties properties = new Properties();
            properties.load(configFile);
            configFile.close();
            // Boolean.parseBoolean never throws. A missing key, or any text other than "true" in
            // any letter case, gives false rather than defaultValue, so a default of true applies
            // only when the file cannot be read.
            return Boolean.parseBoolean(properties.getProperty(key));
        } catch (Resources.NotFoundException nfe) {
            Log.e(TAG, "Unable to find config file: " + nfe.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Opening config file failed");
        }

        return defaultValue;
    }
}
