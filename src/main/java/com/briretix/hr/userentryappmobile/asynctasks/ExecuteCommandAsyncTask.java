/*
 * Uploads attendance and snapshot rows from the local database to the server in pages. For each
 * page the server accepts, it starts a `DatabaseOperationsAsyncTask` that stamps the returned ids
 * as uploaded. `doInBackground` picks one of four send methods by its first argument. Each method
 * counts rows, works out the page count, loads each page by offset and limit, serialises it with
 * Gson and posts it through `VolleyUtil` with the same callback shape. The shared `ObjectMapper`
 * turns each response's ids array into integers, and `onPostExecute` then calls
 * `UploadService.resetIsFree`.
 */
package com.briretix.hr.userentryappmobile.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.briretix.hr.userentryappmobile.database.crud.AttendanceRecordCRUD;
import com.briretix.hr.userentryappmobile.database.crud.SnapshotRecordCRUD;
import com.briretix.hr.userentryappmobile.database.model.AttendanceRecord;
import com.briretix.hr.userentryappmobile.database.model.SnapshotRecord;
import com.briretix.hr.userentryappmobile.interfaces.VolleyCallback;
import com.briretix.hr.userentryappmobile.services.UploadService;
import com.briretix.hr.userentryappmobile.utils.DatabaseHelperUtil;
import com.briretix.hr.userentryappmobile.utils.FileUtils;
import com.briretix.hr.userentryappmobile.utils.PreferencesUtil;
import com.briretix.hr.userentryappmobile.utils.VolleyUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExecuteCommandAsyncTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "ExecuteCommandAsyncTask";
    private ObjectMapper mapper;

    TextView image, status;
    RelativeLayout container;

    public Context ctx;

    /**
     * The context is kept for `PreferencesUtil`, `VolleyUtil` and the
     * `DatabaseOperationsAsyncTask` instances started from the response callbacks.
     */
    public ExecuteCommandAsyncTask(Context ctx) {
        this.ctx = ctx;
        this.mapper = new ObjectMapper();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... strings) {
        // Needs at least one argument. An unmatched command sends nothing, but `onPostExecute`
        // still runs.
        if (strings[0].equals("getAttendance")) {
            sendAttendance();
        } else if(strings[0].equals("getAllSnapshots")){
            sendSnapshots();
        } else if (strings[0].equals("notUploadedAttendance")) {
            sendNotUploadedAttendance();
        } else if(strings[0].equals("notUploadedSnapshots")){
            sendNotUploadedSnapshots();
        }
        return "OK";
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);

    }

    @Override
    protected void onPostExecute(String json) {
        // Runs on the UI thread once `doInBackground` has returned, after every page of the chosen
        // command has been handed to `VolleyUtil`.
        UploadService.resetIsFree();
    }

    public void sendAttendance () {
        int i, offset = 0;
        // Page size for attendance. For example, 27000 rows give ceil(2.08) = 3 pages, read at
        // offsets 0, 13000 and 26000, and the last page holds 1000 rows.
        final int limit = 13000;

        // A zero count returns before any request is built.
        int elementsNotSaved = AttendanceRecordCRUD.getAttendanceCountTotal();

        if(elementsNotSaved == 0){
            Log.d("TESTER","No attendance to save!");
            return;
        }

        // The cast to double keeps the fraction. Integer division would round down and drop the
        // partial last page.
        int numberOfForeachCycles = (int) Math.ceil((double) elementsNotSaved / limit);

        if(numberOfForeachCycles == 0) {
            numberOfForeachCycles = 1;
        }

        for (i = 0; i < numberOfForeachCycles; i++) {

            List<AttendanceRecord> attendanceRecordList = AttendanceRecordCRUD.getAllWithLimit(offset, limit);
            // The offset is advanced before the request is sent, so the next page is read right
            // after this one however this post ends.
            offset+= limit;

            Gson gson = new Gson();

            VolleyUtil.volleyPostRequest(new VolleyCallback() {
                public void VolleyPostResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Only a body with status 200 leads to stamping. Its ids array is read
                        // through Jackson into `Integer[]`, and the update runs on the thread pool
                        // executor rather than on the callback's thread. Any parse error,
                        // including a missing key, is caught and printed.
                        if (json.getInt("status") == 200) {
                            JSONArray jsonArray = json.getJSONArray("ids");
                            List<Integer> ids = Arrays.asList(mapper.readValue(jsonArray.toString(), Integer[].class));

                            new DatabaseOperationsAsyncTask(ctx, ids).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "updateAttendance");
                        } else {
                            // A non-200 status only logs the server's result text, and nothing is
                            // stamped for that page.
                            Log.d("TESTER", json.getString("result"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void VolleyOnErrorResponse(String error) {
                    Log.d("debugApp",error);
                }
            }, gson.toJson(attendanceRecordList), ctx, "saveFailedAttendance", DatabaseHelperUtil.getQueue());

            Log.d("TESTER", gson.toJson(attendanceRecordList));

        }
    }

    public void sendSnapshots () {
        int i, offset = 0;
        // Snapshot page size. For example, 250 snapshots give ceil(2.5) = 3 pages of 100, 100 and
        // 50 rows.
        final int limit = 100;

        int elementsNotSaved = SnapshotRecordCRUD.getSnapshotCount();

        if(elementsNotSaved == 0){
            Log.d("TESTER","No snapshots to save!");
            return ;
        }

        int numberOfForeachCycles = (int) Math.ceil((double) elementsNotSaved / limit);

        if(numberOfForeachCycles == 0) {
            numberOfForeachCycles = 1;
        }

        for (i = 0; i < numberOfForeachCycles; i++) {

            List<SnapshotRecord> snapshotRecordList = SnapshotRecordCRUD.getAllWithLimit(offset, limit);

            // Fills each record's data field with the Base64 form of the file named by
            // `snapshotName`, so the file content travels inside the Gson JSON.
            for (SnapshotRecord snapshotRecord : snapshotRecordList) {
                snapshotRecord.data = FileUtils.getBase64(snapshotRecord.snapshotName);
            }
            offset+= limit;

            Gson gson = new Gson();

            VolleyUtil.volleyPostRequest(new VolleyCallback() {
                public void VolleyPostResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("status") == 200) {
                            JSONArray jsonArray = json.getJSONArray("ids");
                            List<Integer> ids = Arrays.asList(mapper.readValue(jsonArray.toString(), Integer[].class));

                            new DatabaseOperationsAsyncTask(ctx, ids).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "updateSnapshots");
                        } else {
                            Log.d("TESTER", json.getString("result"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Nothing is logged here, unlike the attendance error callback in
                // `sendAttendance`.
                public void VolleyOnErrorResponse(String error) {

                }
            }, gson.toJson(snapshotRecordList), ctx, "saveFailedSnapshoots", DatabaseHelperUtil.getQueue());

        }
    }

    public void sendNotUploadedAttendance() {
        int i, offset = 0;
        final int limit = 13000;

        // Counts only rows not yet uploaded. Pages then come from getAllNotUploadedWithLimit,
        // using the same offset stepping as sendAttendance.
        int elementsNotSaved = AttendanceRecordCRUD.getAttendanceCountNotUploaded();

        if(elementsNotSaved == 0) {
            Log.d("TESTER","No attendance to save!");
            return;
        }

        int numberOfForeachCycles = (int) Math.ceil((double) elementsNotSaved / limit);

        if(numberOfForeachCycles == 0) {
            numberOfForeachCycles = 1;
        }

        for (i = 0; i < numberOfForeachCycles; i++) {

            List<AttendanceRecord> attendanceRecordList = AttendanceRecordCRUD.getAllNotUploadedWithLimit(offset, limit);
            offset+= limit;

            Gson gson = new Gson();

            VolleyUtil.volleyPostRequest(new VolleyCallback() {
                public void VolleyPostResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("status") == 200) {
                            JSONArray jsonArray = json.getJSONArray("ids");
                            List<Integer> ids = Arrays.asList(mapper.readValue(jsonArray.toString(), Integer[].class));

                            // Only the ids the server lists are stamped, which may be fewer than
                            // the page held.
                            new DatabaseOperationsAsyncTask(ctx, ids).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "updateAttendance");
                        } else {
                            Log.d("TESTER", json.getString("result"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void VolleyOnErrorResponse(String error) {

                }
            }, gson.toJson(attendanceRecordList), ctx, "saveFailedAttendance", DatabaseHelperUtil.getQueue());
        }
    }

    public void sendNotUploadedSnapshots() {
        int i, offset = 0;
        final int limit = 100;

        // The stored `snapshootSenderCheckedTime` value, 0 when never set, goes to the count and
        // is read again for every page query. A change to the preference between pages therefore
        // affects later pages.
        int elementsNotSaved = SnapshotRecordCRUD.getSnapshotCountNotUploadedBySaveTime(PreferencesUtil.getLongPreference(ctx, "snapshootSenderCheckedTime", 0L));

        if(elementsNotSaved == 0){
            Log.d("TESTER","No snapshots to save!");
            return ;
        }

        int numberOfForeachCycles = (int) Math.ceil((double) elementsNotSaved / limit);

        if(numberOfForeachCycles == 0) {
            numberOfForeachCycles = 1;
        }

        for (i = 0; i < numberOfForeachCycles; i++) {

            List<SnapshotRecord> snapshotRecordList = SnapshotRecordCRUD.getAllBySaveTimeWithLimit(PreferencesUtil.getLongPreference(ctx, "snapshootSenderCheckedTime", 0L), offset, limit);

            // A null page posts nothing and leaves the offset unchanged, so the next cycle asks
            // for the same offset again.
            if (snapshotRecordList != null) {
                for (SnapshotRecord snapshotRecord : snapshotRecordList) {
                    snapshotRecord.data = FileUtils.getBase64(snapshotRecord.snapshotName);
                }

                offset += limit;

                Gson gson = new Gson();

                VolleyUtil.volleyPostRequest(new VolleyCallback() {
                    public void VolleyPostResponse(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("status") == 200) {
                                JSONArray jsonArray = json.getJSONArray("ids");
                                List<Integer> ids = Arrays.asList(mapper.readValue(jsonArray.toString(), Integer[].class));

                                new DatabaseOperationsAsyncTask(ctx, ids).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "updateSnapshots");
                            } else {
                                Log.d("TESTER", json.getString("result"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    public void VolleyOnErrorResponse(String error) {

                    }
                }, gson.toJson(snapshotRecordList), ctx, "saveFailedSnapshoots", DatabaseHelperUtil.getQueue());
            }

        }
    }
}
