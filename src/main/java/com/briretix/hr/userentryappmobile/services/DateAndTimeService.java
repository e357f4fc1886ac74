/*
 * Runs one background thread that broadcasts the current time and date every 500 ms through
 * LocalBroadcastManager, using action "NOW" and extras "hours" and "date". onStartCommand starts
 * the thread only when none is running. onDestroy clears running; the thread then finishes its
 * current sleep, calls stopSelf and exits. Bound clients get this instance through LocalBinder.
 */
package com.briretix.hr.userentryappmobile.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateAndTimeService extends Service {
    private static final String TAG = DateAndTimeService.class.getSimpleName();
    private final IBinder binder = new LocalBinder();
    private static final long INTERVAL = 500;
    /**
     * Volatile so the loop thread sees the false written by onDestroy on the main thread.
     */
    private volatile boolean running = false;
    private Thread t = null;

    public class LocalBinder extends Binder {
        public DateAndTimeService getService(){
            return DateAndTimeService.this;
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command while the loop runs starts no second thread; the thread loops until
        // running is false.
        if (running) return Service.START_NOT_STICKY;
        running = true;

        t = new Thread(new Runnable() {
            @Override
            public void run() {
                // running is checked only after sendDates and the sleep, so one more broadcast can
                // go out after onDestroy. An interrupt only cuts the sleep short.
                while (true) {
                    sendDates();
                    try {
                        Thread.sleep(INTERVAL);
                    } catch (InterruptedException e) {
                    }
                    if(!running){
                        stopSelf();
                        break;
                    }
                }
            }
        });
        t.start();
        return Service.START_NOT_STICKY;
    }

    private void sendDates(){
        Intent intent = new Intent();
        // Each call builds new formatters with the default locale and time zone; e.g. a quarter
        // past nine in the evening gives "21:15".
        intent.putExtra("hours",new SimpleDateFormat("HH:mm").format(new Date()));
        intent.putExtra("date", new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
        intent.setAction("NOW");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
