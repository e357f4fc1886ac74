/*
 * Handles a card scan on an activity screen. It checks the card number against locally stored
 * active users, records an attendance entry, and shows a checkmark or a denied animation that a
 * two-second timer then clears. manageCardUID caches the views, the clicked button and the
 * drawable in static fields, then wraps the number as a JSON object and passes it to checkUID.
 * checkUID, sendData and showSuccessMessage all read those static fields, so manageCardUID must
 * run first on the same activity. sendData stores the record with upload time 0, posts it to
 * saveAttendance, and stamps the upload time when the server answers with status 200 and the
 * record's id.
 */
package com.briretix.hr.userentryappmobile.utils;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.briretix.hr.userentryappmobile.R;
import com.briretix.hr.userentryappmobile.database.crud.AttendanceRecordCRUD;
import com.briretix.hr.userentryappmobile.database.crud.UserCRUD;
import com.briretix.hr.userentryappmobile.database.model.AttendanceRecord;
import com.briretix.hr.userentryappmobile.database.model.User;
import com.briretix.hr.userentryappmobile.interfaces.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageCardUIDUtil {
    /**
     * These static view references are refilled on each manageCardUID call and point into the last
     * activity passed in.
     */
    static LottieAnimationView animationView;
    static TextView status;
    static TextView tvCardNumber;
    static RelativeLayout rlCardNumber;
    static TextView counterText;
    static RelativeLayout clickedButton;
    static Drawable drawable;
    public Activity activity;
    static RelativeLayout container;


    /**
     * With enable false, nothing happens beyond the view setup here. A type of -1 only displays
     * the number; any other type is checked against users and stored as the attendance check type.
     */
    public static void manageCardUID(Activity act, Boolean enable, int type, String decNum, RelativeLayout button, Drawable draw){

        status = act.findViewById(R.id.notification_status_text);
        tvCardNumber = act.findViewById(R.id.tv_card_number);
        container = act.findViewById(R.id.counter_container);
        rlCardNumber = act.findViewById(R.id.rl_card_number);
        counterText = act.findViewById(R.id.info_logo_counter);
        clickedButton = button;
        drawable = draw;

        animationView = act.findViewById(R.id.animationIcon);
        animationView.setDrawingCacheEnabled(true);
        animationView.enableMergePathsForKitKatAndAbove(true);

        // Single playback means each scan shows its animation exactly once.
        animationView.loop(false);

        // The view is the same on every scan, so the listener of the last scan is replaced.
        animationView.removeAllAnimatorListeners();
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("debugApp", "Animation start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("debugApp", "Animation end");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // The number goes under the key "data" because checkUID reads it back from that key; a
        // JSONException from put skips checkUID entirely.
        JSONObject json = new JSONObject();
        try {
            json.put("data", decNum);
            checkUID(act,enable, type, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void checkUID(Activity act, Boolean enabled, int type,  JSONObject json){

        // A null json or a false flag changes nothing on screen and starts no timer.
        if (json != null) {
            try {
                if (enabled) {
                    // Type -1 shows the raw number in a toast and in the status text with a
                    // checkmark, without a database lookup or a stored record.
                    if (type == -1){
                        Toast.makeText(act.getBaseContext(), json.getString("data"), Toast.LENGTH_LONG).show();
                        status.setText(json.getString("data"));


                        // Only the button with id status_container_0_1 also fills in and reveals
                        // the card number row.
                        if (clickedButton.getId() == R.id.status_container_0_1){

                            tvCardNumber.setText(json.getString("data"));
                            rlCardNumber.setVisibility(View.VISIBLE);
                        }

                        container.setVisibility(View.VISIBLE);
                        counterText.setVisibility(View.GONE);

                        animationView.setVisibility(View.VISIBLE);
                        animationView.setAnimation(R.raw.checkmark);
                        animationView.playAnimation();

                        clickedButton.setBackgroundDrawable(drawable);
                    }else {
                        //check user in database
                        if (checkIfUserOK(json.getString("data"), act)) {

                            //if sound is enabled play
                            if (SwitchUtil.getValue(PreferencesUtil.getStringPreference(act.getApplicationContext(), "enableSound", ""))) {
                                SoundManager.getInstance().playClickSound(Constants.AUDIO_BIN_SUCCESS_SHORT);
                            }
                            sendData(json.getString("data"), act, type);
                        }else{
                            //if sound is enabled play
                            if (SwitchUtil.getValue(PreferencesUtil.getStringPreference(act.getApplicationContext(), "enableSound", ""))) {
                                SoundManager.getInstance().playClickSound(Constants.AUDIO_NFC_ERROR);
                            }

                            status.setText(R.string.notification_card_error);
                            container.setVisibility(View.VISIBLE);
                            counterText.setVisibility(View.GONE);

                            animationView.setVisibility(View.VISIBLE);
                            animationView.setAnimation(R.raw.deniedmark);
                            animationView.playAnimation();
                            clickedButton.setBackgroundDrawable(drawable);

                        }
                    }
                    // This runs after every enabled branch. After 2000 ms, onFinish puts the
                    // screen back to idle: it hides the container and the animation, shows the
                    // counter, resets the status text and re-enables touch. onTick is empty, so
                    // the 1000 ms interval has no visible effect.
                    new CountDownTimer(2000, 1000) {
                        public void onTick(long millisUntilFinished) {}
                        public void onFinish() {
                            container.setVisibility(View.INVISIBLE);
                            counterText.setVisibility(View.VISIBLE);
                            animationView.setVisibility(View.GONE);
                            status.setText(R.string.notification_select_status);
                            // This clears the FLAG_NOT_TOUCHABLE that showSuccessMessage sets; on
                            // branches that never set it, clearFlags leaves the window as it was.
                            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        }
                    }.start();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns true exactly when getActiveUserByCardUID finds a user for the number.
     */
    public static boolean checkIfUserOK(String data, Activity act){

        User user = UserCRUD.getActiveUserByCardUID(data);

        //user is valid if an active user with this card exists in the database
        if(user!=null){

            return true;
        }else{

            return false;
        }
    }


    /**
     * Builds the record from the active user matched by the card number: the check and source
     * fields get the same user id, the same current timestamp and the same type.
     */
    public static void sendData(String data, Activity act, int type){

        Gson gson = new Gson();

        AttendanceRecord attendanceRecord = new AttendanceRecord();

        User user = UserCRUD.getActiveUserByCardUID(data);

        attendanceRecord.setUserid(user.getUserid());
        attendanceRecord.setSource_user(user.getUserid());
        attendanceRecord.setCheckTime(DateUtil.getCurrentTimeStamp());
        attendanceRecord.setSource_time(DateUtil.getCurrentTimeStamp());
        attendanceRecord.setCheckType(type);
        attendanceRecord.setSource_type(type);
        attendanceRecord.setData_source(Constants.DATASOURCE);
        attendanceRecord.setGEOIP(Constants.lastValidLocation);
        // An upload time of 0 marks the record as not yet sent; the success callback below
        // replaces it with the current millis.
        attendanceRecord.setUploadTime(0L);
        attendanceRecord.setLicenceId(PreferencesUtil.getIntPreference(act.getApplicationContext(), "licence_id", -1));

        //ADD attendance to db
        attendanceRecord.Logid = (int) AttendanceRecordCRUD.add(attendanceRecord);

        // Success is shown before the network call, so the screen confirms the scan even when the
        // post fails or there is no connection.
        showSuccessMessage(act);

        VolleyUtil.volleyPostRequest(new VolleyCallback() {
            @Override
            public void VolleyPostResponse(String result) {
                try {
                    JSONObject responseObj = new JSONObject(result);

                    // Only status 200 marks the record as uploaded. Other statuses are logged,
                    // parse errors are printed, and the empty error callback leaves uploadTime at
                    // 0.
                    if (responseObj.getInt("status") == 200) {

                        //get saved attendance from DB by id returned from server
                        AttendanceRecord savedRecord = AttendanceRecordCRUD.getById(responseObj.getInt("id"));

                        if (savedRecord != null) {

                            savedRecord.uploadTime = System.currentTimeMillis();

                            AttendanceRecordCRUD.update(savedRecord);
                        }
                    } else {

                        Log.d("TESTER", responseObj.getString("result"));
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void VolleyOnErrorResponse(String error) {

            }
        }, gson.toJson(attendanceRecord), act, "saveAttendance", DatabaseHelperUtil.getQueue());
    }


    public static void showSuccessMessage(Activity act){

        // FLAG_NOT_TOUCHABLE blocks touches on the activity window until the timer in checkUID
        // clears it; checkUID starts that timer after sendData returns.
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        status.setText(R.string.notification_thanks);

        container.setVisibility(View.VISIBLE);
        counterText.setVisibility(View.GONE);

        animationView.setVisibility(View.VISIBLE);
        animationView.setAnimation(R.raw.checkmark);
        animationView.playAnimation();
        clickedButton.setBackgroundDrawable(drawable);
    }
}
