/*
 * Polls the server for user changes on a background thread every Constants.USER_UPDATE_INTERVAL
 * ms. Each round, generateJsonForRequest builds a GetUserDTO from the saved companyId, the last
 * confirmed update time and the current time, and saves that current time as tempUpdateUserMillis.
 * checkForUserChanges posts the JSON as "getUserData" through VolleyUtil. On status 200 the
 * returned users go to UserUtil.checkForChanges. On 200 or 204, tempUpdateUserMillis is copied to
 * lastUpdateUser, so the next request asks only for changes since then. The static mapper and ctx
 * are set in onStartCommand and shared by the thread and the callback.
 */
package com.briretix.hr.userentryappmobile.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briretix.hr.userentryappmobile.database.model.User;
import com.briretix.hr.userentryappmobile.dtos.GetUserDTO;
import com.briretix.hr.userentryappmobile.interfaces.VolleyCallback;
import com.briretix.hr.userentryappmobile.utils.Constants;
import com.briretix.hr.userentryappmobile.utils.DatabaseHelperUtil;
import com.briretix.hr.userentryappmobile.utils.PreferencesUtil;
import com.briretix.hr.userentryappmobile.utils.UserUtil;
import com.briretix.hr.userentryappmobile.utils.VolleyUtil;

import java.util.List;

import org.json.JSONObject;

public class UserService extends Service{
    private static final String TAG = UserService.class.getSimpleName();
    private final IBinder binder = new LocalBinder();
    private volatile boolean running = false;
    private Thread t = null;
    private static Context ctx = null;
    /**
     * Set to ignore unknown JSON properties, so extra fields in the server's user objects do not
     * fail deserialization.
     */
    private static ObjectMapper mapper;

    public class LocalBinder extends Binder {
        public UserService getService(){
            return UserService.this;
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
        // Created before the thread starts, so it exists before the first request is serialized.
        mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        running = true;
        ctx = this;
        t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    String json = generateJsonForRequest();
                    // An empty string means no company is selected or serialization failed. The
                    // round is skipped, but the loop keeps sleeping and trying again.
                    if(json.length() > 0) {
                        checkForUserChanges(ctx, json);
                    }
                    try {
                        Thread.sleep(Constants.USER_UPDATE_INTERVAL);
                    } catch (InterruptedException e) {
                        Log.v(TAG," User Service interrupted");
                    }
                    // The flag is read only after the sleep, so stopping can take up to one full
                    // interval.
                    if(!running)break;
                }
            }
        });
        t.start();
        return Service.START_NOT_STICKY;
    }

    private String generateJsonForRequest(){
        // First check if company is still selected, if not send no request
        int companyId = PreferencesUtil.getIntPreference(ctx, "companyId", 0);
        // 0 is the default when no companyId is saved, and it is read as "no company selected".
        if (companyId == 0) {
            return "";
        }

        long newRequestDate = System.currentTimeMillis();
        // Saved before sending, because the response callback reads it back from preferences
        // instead of taking it as an argument.
        PreferencesUtil.putLongPreference(ctx,"tempUpdateUserMillis",newRequestDate);
        // With no earlier success, lastUpdateUser is 0. E.g. companyId 5 gives a DTO holding 5, 0
        // and the current millis.
        GetUserDTO getDTO = new GetUserDTO(companyId, PreferencesUtil.getLongPreference(ctx, "lastUpdateUser", 0L), newRequestDate);
        try{
            return mapper.writeValueAsString(getDTO);
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Static, but it depends on the static mapper, which stays null until onStartCommand has run.
     * Parsing errors are caught and printed, and they leave lastUpdateUser unchanged, so the next
     * round sends the older time again.
     */
    public static void checkForUserChanges(Context context, String json){
        VolleyUtil.volleyPostRequest(new VolleyCallback() {
            @Override
            public void VolleyPostResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("status") == 200) {
                        // we got changes -> deserialize data
                        List<User> users = mapper.readValue(json.getString("result"), new TypeReference<List<User>>(){});
                        UserUtil.checkForChanges(users);
                        // Store the last updated time from user on the mobile, will be sent to the server with automated requests
                        // so that only the changes will be sent form server, not all users.
                        PreferencesUtil.putLongPreference(context, "lastUpdateUser",PreferencesUtil.getLongPreference(context,"tempUpdateUserMillis",0));
                    } else if (json.getInt("status") == 204) {
                        // No changes
                        PreferencesUtil.putLongPreference(context, "lastUpdateUser",PreferencesUtil.getLongPreference(context,"tempUpdateUserMillis",0));
                        return;
                    } else {
                        // Any other status only logs the result. lastUpdateUser stays as it was,
                        // so the same range is requested next round.
                        Log.d("TESTER", json.getString("result"));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void VolleyOnErrorResponse(String response) {
                // Network errors also leave lastUpdateUser unchanged.
                Log.d("TESTER", "error: " + response);
            }
        },json,context,"getUserData", DatabaseHelperUtil.getQueue());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
