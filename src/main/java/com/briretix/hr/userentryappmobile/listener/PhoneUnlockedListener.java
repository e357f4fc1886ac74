/*
 * Declares onPhoneLockChange, which PhoneUnlockedReceiver calls with every broadcast Intent it
 * receives.
 */
package com.briretix.hr.userentryappmobile.listener;

import android.content.Intent;

public interface PhoneUnlockedListener {
    void onPhoneLockChange(Intent intent);
}
