package com.briretix.hr.userentryappmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.briretix.hr.userentryappmobile.activity.MainActivity;
import com.briretix.hr.userentryappmobile.stubs.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public Phone phone = new Phone();

    @Test
    public void newDeviceShowsConfigurationAndActivatedDeviceShowsEntry() {
        phone.launch();
        assertEquals("configuration (activation)", phone.screen());
        phone.leave();

        ActivatedDevice.storeLicence(phone);
        phone.launch();
        assertEquals("entry (attendance)", phone.screen());
        phone.leave();
    }

    @Test
    public void deviceWithoutNfcIsToldAndTheAppCloses() {
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        MainActivity activity = phone.launch();
        assertTrue(activity.isFinishing());
        assertEquals("Uređaj ne podržava NFC čitač, aplikaciju nije moguće pokrenuti.", ShadowToast.getTextOfLatestToast());
    }
}
