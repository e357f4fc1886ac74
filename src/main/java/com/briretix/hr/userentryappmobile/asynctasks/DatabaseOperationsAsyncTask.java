/*
 * Marks local records as uploaded once the server has confirmed them. The task is built with a
 * list of record ids, and `doInBackground` uses its first argument to choose attendance or
 * snapshot rows. Each row that is found gets `uploadTime` set to the current time and is written
 * back through its CRUD class.
 */
package com.briretix.hr.userentryappmobile.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import com.briretix.hr.userentryappmobile.database.crud.AttendanceRecordCRUD;
import com.briretix.hr.userentryappmobile.database.crud.SnapshotRecordCRUD;
import com.briretix.hr.userentryappmobile.database.model.AttendanceRecord;
import com.briretix.hr.userentryappmobile.database.model.SnapshotRecord;

import java.util.List;

public class DatabaseOperationsAsyncTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "DatabaseOperationsAsyncTask";
    public Context ctx;
    List<Integer> ids;

    public DatabaseOperationsAsyncTask(Context ctx, List<Integer> ids) {
        this.ctx = ctx;
        this.ids = ids;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... strings) {
        // Needs at least one argument. Both branches use the ids given to the constructor, and any
        // other command touches nothing but still returns "OK".
        if (strings[0].equals("updateAttendance")) {
            updateAttendance(ids);
        } else if(strings[0].equals("updateSnapshots")) {
            updateSnapshots(ids);
        }
        return "OK";
    }

    @Override
    protected void onPostExecute(String json) {

    }

    public void updateAttendance (List<Integer> ids) {
        // An id with no stored row is skipped. Each row takes its own `currentTimeMillis` reading,
        // so stamps within one batch can differ slightly.
        for (int id : ids) {
            AttendanceRecord attendanceRecord = AttendanceRecordCRUD.getById(id);
            if (attendanceRecord != null) {
                attendanceRecord.uploadTime = System.currentTimeMillis();
                AttendanceRecordCRUD.update(attendanceRecord);
            }
        }
    }

    public void updateSnapshots (List<Integer> ids) {
        for (int id : ids) {
            SnapshotRecord snapshotRecord = SnapshotRecordCRUD.getById(id);
            if (snapshotRecord != null) {
                snapshotRecord.uploadTime = System.currentTimeMillis();
                SnapshotRecordCRUD.update(snapshotRecord);
            }
        }
    }
}
