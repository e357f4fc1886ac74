/*
 * Tests what the launch decides: configuration without a stored licence and entry with one. They
 * also cover how a denied storage permission is handled while location is granted, and a device
 * without NFC, which is told so and has its activity finished.
 */
package com.briretix.hr.userentryappmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.briretix.hr.userentryappmobile.activity.MainActivity;
import com.briretix.hr.userentryappmobile.stubs.Phone;
import com.briretix.hr.userentryappmobile.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public Phone phone = new Phone();

    @Test
    public void newDeviceShowsConfigurationAndActivatedDeviceShowsEntry() {
        phone.launch();
        assertEquals("configuration (activation)", phone.screen());
        phone.leave();

        // Storing licence_id and companyId between launches is enough to land on the entry screen.
        ActivatedDevice.storeLicence(phone);
        phone.launch();
        assertEquals("entry (attendance)", phone.screen());
        phone.leave();
    }

    @Test
    public void storageThatCanNotBeGrantedIsNotAskedForAgainAndGpsStarts() {
        // The field is static, so it is reset to drop any fix left over from another test.
        Constants.lastValidLocation = null;
        // The activity is built directly rather than through phone.launch, so the permission
        // request made during setup can be answered here.
        phone.controller = Robolectric.buildActivity(MainActivity.class).setup();
        phone.activity = phone.controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(phone.activity).getLastRequestedPermission();
        List<String> asked = Arrays.asList(request.requestedPermissions);
        int[] results = new int[asked.size()];
        // The results array starts at 0, which is PERMISSION_GRANTED, so every other permission
        // asked for is granted and only storage is denied.
        results[asked.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)] = PackageManager.PERMISSION_DENIED;
        // Granting location on the shadow app lets the activity's location permission checks pass.
        shadowOf(phone.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        phone.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // The same request object means the denied storage permission was not asked for a second
        // time.
        assertSame(request, shadowOf(phone.activity).getLastRequestedPermission());
        phone.giveGpsFix(45.815, 15.9819);
        assertEquals("45.815,15.9819", Constants.lastValidLocation);
    }

    @Test
    public void deviceWithoutNfcIsToldAndTheAppCloses() {
        // Turning off the NFC system feature drives the launch into its unsupported-device path.
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        MainActivity activity = phone.launch();
        assertTrue(activity.isFinishing());
        assertEquals("Uređaj ne podržava NFC čitač, aplikaciju nije moguće pokrenuti.", ShadowToast.getTextOfLatestToast());
    }
}
