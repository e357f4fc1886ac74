/*
 * Passes every broadcast it receives, unchanged, to the Context it was delivered with, then logs a
 * verbose line.
 */
package com.briretix.hr.userentryappmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.briretix.hr.userentryappmobile.listener.PhoneUnlockedListener;

public class PhoneUnlockedReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneUnlockedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cast throws ClassCastException if that Context does not implement
        // PhoneUnlockedListener.
        PhoneUnlockedListener listener = (PhoneUnlockedListener) context;
        listener.onPhoneLockChange(intent);

        Log.v(TAG, "onReceive: Receiver working!");
    }
}
