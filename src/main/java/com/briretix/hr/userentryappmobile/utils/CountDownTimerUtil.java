/*
 * Runs an on-screen countdown of Constants.STATUS_COUNTER ms inside an Activity that implements
 * CountDownTimeoutListener. startTimer finds and shows the counter views, then starts a
 * CountDownTimer that ticks each second and writes the whole seconds left as two digits. When it
 * finishes, it hides the counter, restores the status text and the button's background, clears
 * FLAG_NOT_TOUCHABLE on the window, and notifies the listener. pauseTimer cancels without any of
 * those finish steps. resetDisplay restores the views and needs setViewElements to have run first.
 */
package com.briretix.hr.userentryappmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.hr.userentryappmobile.R;
import com.briretix.hr.userentryappmobile.listener.CountDownTimeoutListener;

import java.util.Locale;

public class CountDownTimerUtil {
    private CountDownTimer countDownTimer;
    private long timeLeft;
    /**
     * Static, so each startTimer call replaces the listener for every instance.
     */
    public static CountDownTimeoutListener countDownTimeoutListener;
    RelativeLayout counterTextContainer;
    private TextView counterText;
    private TextView statusText;
    public boolean timerRunning;

    /**
     * context must be an Activity that implements CountDownTimeoutListener, otherwise the casts
     * throw ClassCastException.
     */
    public void startTimer(Context context, RelativeLayout button, Drawable drawable) {
        //Set listener to callback upon finish timeout
        countDownTimeoutListener = (CountDownTimeoutListener)context;
        //Set view elements
        setViewElements(context);
        // Set timeout to 6000 miliseconds
        timeLeft = Constants.STATUS_COUNTER;
        countDownTimer = new CountDownTimer(timeLeft,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeLeft = millisUntilFinished;
                updateCountDownTextMain(counterText);
            }

            @Override
            public void onFinish() {
                timerRunning = false;
                counterTextContainer.setVisibility(View.INVISIBLE);
                statusText.setText(R.string.notification_select_status);
                button.setBackgroundDrawable(drawable);
                ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                countDownTimeoutListener.onCountDownTimeoutChange();
            }
        }.start();
        timerRunning = true;
    }

    public void updateCountDownTextMain(TextView textViewTimer) {
        // The cast applies before the division, and the integer division truncates. E.g. a tick
        // with 4987 ms left shows "04".
        int timeCounterSeconds = (int) timeLeft / 1000;
        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d", timeCounterSeconds);
        textViewTimer.setText(timeLeftFormatted);

        // The last tick arrives with about one second left, and onFinish does not write to this
        // view, so "00" is posted one second later to show zero.
        if (timeCounterSeconds == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    textViewTimer.setText("00");
                }
            }, 1000);
        }
    }

    public void setViewElements(Context context){
        //Initialize view elements
        counterTextContainer = ((Activity)context).findViewById(R.id.counter_container);
        statusText = ((Activity)context).findViewById(R.id.notification_status_text);
        counterText = ((Activity)context).findViewById(R.id.info_logo_counter);
        counterTextContainer.setVisibility(View.VISIBLE);
        statusText.setText(R.string.notification_read_card);
    }

    /**
     * Cancels the countdown timer and marks it as not running.
     * @return always true
     */
    public boolean pauseTimer() {
        // The null check lets pauseTimer run before any startTimer. Cancelling means onFinish
        // never runs, so the window flag, the button and the listener are left untouched.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        timerRunning = false;
        return true;
    }

    public void resetDisplay(){
        timerRunning = false;
        // Throws NullPointerException if setViewElements has never run, since the view fields
        // start as null.
        counterTextContainer.setVisibility(View.INVISIBLE);
        statusText.setText(R.string.notification_select_status);
        counterText.setText("");
    }
}
