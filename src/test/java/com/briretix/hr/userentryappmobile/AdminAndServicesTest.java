/*
 * Checks how local broadcasts with an isAdmin extra move an activated device from the entry screen
 * to configuration. It also checks that the user and upload services run only while the entry
 * screen is shown and stop when the app is left. The last test counts threads to show that
 * UploadService starts a single worker loop for two start commands.
 */
package com.briretix.hr.userentryappmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briretix.hr.userentryappmobile.services.DateAndTimeService;
import com.briretix.hr.userentryappmobile.services.UploadService;
import com.briretix.hr.userentryappmobile.services.UserService;
import com.briretix.hr.userentryappmobile.stubs.Phone;
import com.briretix.hr.userentryappmobile.utils.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdminAndServicesTest {
    @Rule
    public Phone phone = new Phone();

    /**
     * advance(0) runs the main looper at the current time, so the receivers and the UI changes
     * they post finish before the asserts.
     */
    private void broadcast(String action, boolean isAdmin) {
        LocalBroadcastManager.getInstance(phone.app).sendBroadcast(new Intent(action).putExtra("isAdmin", isAdmin));
        phone.advance(0);
    }

    private boolean userAndUploadServicesRun() {
        return phone.isRunning(UserService.class) && phone.isRunning(UploadService.class);
    }

    @Test
    public void adminBroadcastSwitchesTheEntryScreenToConfiguration() {
        ActivatedDevice.storeLicence(phone);
        phone.launch();
        // With isAdmin false, the entry screen stays.
        broadcast("ADMIN", false);
        assertEquals("entry (attendance)", phone.screen());
        assertTrue(userAndUploadServicesRun());
        // A CONFIG_SERVICE broadcast sent while the app is left is not acted on, even after the
        // app comes back.
        phone.leave();
        broadcast("CONFIG_SERVICE", true);
        phone.comeBack();
        assertEquals("only while the app is shown", "entry (attendance)", phone.screen());

        // While the app is shown, CONFIG_SERVICE with isAdmin true switches to configuration and
        // stops both services.
        broadcast("CONFIG_SERVICE", true);
        assertEquals("configuration (activation)", phone.screen());
        assertFalse(phone.isRunning(UserService.class));
        assertFalse(phone.isRunning(UploadService.class));

        // On the configuration screen, a further NFC_FRAGMENT_CONFIG keeps that screen and the
        // services stay off.
        broadcast("NFC_FRAGMENT_CONFIG", true);
        assertEquals("configuration (activation)", phone.screen());
        assertFalse(phone.isRunning(UserService.class));
    }

    /** The threads, started since those given, that run a loop of this service. */
    private static long loopsStartedSince(Set<Thread> before, Class<?> service) {
        // A thread counts when it is new and some frame of its stack belongs to a class whose name
        // is the service's name plus "$", such as UploadService$1.
        return Thread.getAllStackTraces().entrySet().stream().filter(thread -> !before.contains(thread.getKey())
                && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith(service.getName() + "$"))).count();
    }

    @Test
    public void servicesRunWhileTheAppIsShownAndStartOnce() throws Exception {
        // Only companyId is stored, without licence_id, so the launch leaves the sync services
        // off.
        PreferencesUtil.putIntPreference(phone.app, "companyId", 3);
        phone.launch();
        assertTrue(phone.isRunning(DateAndTimeService.class));
        assertFalse("no licence, no sync", phone.isRunning(UserService.class));

        // After two changeFragment calls the screen must be entry with both services running.
        phone.activity.changeFragment();
        phone.activity.changeFragment();
        phone.advance(0);
        assertEquals("entry (attendance)", phone.screen());
        assertTrue(userAndUploadServicesRun());
        // Entering the screen must make exactly one backend request.
        assertTrue(phone.waitFor(() -> phone.finishedRequests == 1));
        assertEquals(1, phone.backend.requests.size());

        phone.leave();
        assertFalse(phone.isRunning(UserService.class));
        assertFalse(phone.isRunning(UploadService.class));

        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Two start commands on one created service must start one loop; the 200 ms sleep gives a
        // second loop time to appear.
        ServiceController<UploadService> upload = Robolectric.buildService(UploadService.class).create().startCommand(0, 1).startCommand(0, 2);
        Thread.sleep(200);
        assertEquals(1, loopsStartedSince(before, UploadService.class));
        upload.destroy();
    }
}
