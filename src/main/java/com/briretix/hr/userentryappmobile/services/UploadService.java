package com.briretix.hr.userentryappmobile.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.briretix.hr.userentryappmobile.asynctasks.ExecuteCommandAsyncTask;
import com.briretix.hr.userentryappmobile.database.crud.AttendanceRecordCRUD;
import com.briretix.hr.userentryappmobile.database.crud.SnapshotRecordCRUD;
import com.briretix.hr.userentryappmobile.utils.Constants;
import com.briretix.hr.userentryappmobile.utils.DeviceUtils;
import com.briretix.hr.userentryappmobile.utils.PreferencesUtil;

/**
 * Periodically starts uploads of attendance records and, when enabled, snapshots while the device
 * has a connection.
 */
public class UploadService extends Service{
    private static final String TAG = UploadService.class.getSimpleName();
    private final IBinder binder = new LocalBinder();
    /**
     * Set to false whenever an attendance upload is started; only resetIsFree sets it back to
     * true. No attendance upload starts while it is false.
     */
    public static volatile boolean isFree = true;
    private volatile boolean running = false;
    private Thread t = null;
    private static Context ctx = null;

    public static void resetIsFree(){
        isFree = true;
    }

    public class LocalBinder extends Binder {
        public UploadService getService(){
            return UploadService.this;
        }
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start command while the loop runs starts no second loop.
        if (running) return Service.START_NOT_STICKY;
        running = true;
        // Kept in a static field so the worker thread uses the service context.
        ctx = this;
        t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    checkForUploads(ctx);
                    try {
                        // ATTENDANCE_SEND_INTERVAL is in milliseconds; at 0 the loop runs without
                        // pausing.
                        Thread.sleep(Constants.ATTENDANCE_SEND_INTERVAL);
                    } catch (InterruptedException e) {
                        Log.v(TAG," User Service interrupted");
                    }
                    if(!running)break;
                }
            }
        });
        t.start();
        return Service.START_NOT_STICKY;
    }

    /**
     * Returns at once without a connection, so nothing is queued while offline.
     */
    private void checkForUploads(Context context){
        // Check if connected
        if(!DeviceUtils.checkConnection(context))return;
        // First check if there are attendance records to be uploaded.
        int elementsNotSaved = AttendanceRecordCRUD.getAttendanceCountNotUploaded();
        if(elementsNotSaved > 0 && isFree) {
            // Cleared before the task starts, so isFree is already false while the upload runs.
            isFree = false;
            new ExecuteCommandAsyncTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "notUploadedAttendance");
        }

        // Now check if there are snapshoots to be uploaded if it has beens turned on earlier
        if(PreferencesUtil.getStringPreference(context,"snapshootSender","").equals("true")){
            // Only the ones after the time of switching the option off-> on is sent.
            long snapshootSenderCheckedTime = PreferencesUtil.getLongPreference(context,"snapshootSenderCheckedTime",0);
            // Only snapshots saved after the time the sender option was switched on are counted.
            int snapshotNotSavedCount = SnapshotRecordCRUD.getSnapshotCountNotUploadedBySaveTime(snapshootSenderCheckedTime);
            if(snapshotNotSavedCount > 0){
                new ExecuteCommandAsyncTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "notUploadedSnapshots");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
