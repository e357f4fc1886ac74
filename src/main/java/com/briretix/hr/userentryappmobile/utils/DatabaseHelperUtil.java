package com.briretix.hr.userentryappmobile.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.briretix.hr.userentryappmobile.database.DatabaseHelper;

/**
 * Holds the application's database helper, its context and the one Volley queue that every
 * request shares. setDataBaseHelper must run before any of the getters is used.
 */
public class DatabaseHelperUtil {
    private static Context context;
    private static DatabaseHelper dataBaseHelper;
    private static RequestQueue queue;

    /**
     * Keeps the helper of the running application; a new application (a new process) gets a new
     * helper and a new queue.
     */
    public static synchronized void setDataBaseHelper(Context ctx) {
        Context application = ctx.getApplicationContext();
        if (application != context) {
            if (queue != null) {
                queue.stop();
                queue = null;
            }
            context = application;
            dataBaseHelper = new DatabaseHelper(application);
        }
    }

    public static DatabaseHelper getDataBaseHelper() {
        return dataBaseHelper;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Made on first use, over OkHttpStack.
     */
    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(context, new OkHttpStack());
        }
        return queue;
    }
}
