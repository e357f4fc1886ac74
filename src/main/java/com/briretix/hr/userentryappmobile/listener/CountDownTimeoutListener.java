package com.briretix.hr.userentryappmobile.listener;

/**
 * Listener is invoked when the time of CountDownTimer expires
 * e.g. {@link com.briretix.hr.userentryappmobile.utils.CountDownTimerUtil#startTimer}
 */
public interface CountDownTimeoutListener {
    /**
     * Called from the timer's onFinish after the countdown display has been reset.
     */
    void onCountDownTimeoutChange();
}
