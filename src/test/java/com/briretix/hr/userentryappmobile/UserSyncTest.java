/*
 * Robolectric tests of how the app pulls its company's users from the backend. Each test starts
 * the app through the Phone rule and triggers or waits for a user sync. It then checks the local
 * user table through UserCRUD and the sync times kept in preferences. lastUpdateUser is expected
 * to take the value tempUpdateUserMillis held when the request went out, and only after an answer
 * the app accepts. A last test checks that User parses its active flag from several JSON forms.
 */
package com.briretix.hr.userentryappmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briretix.hr.userentryappmobile.database.crud.UserCRUD;
import com.briretix.hr.userentryappmobile.database.model.User;
import com.briretix.hr.userentryappmobile.interfaces.VolleyCallback;
import com.briretix.hr.userentryappmobile.services.UserService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briretix.hr.userentryappmobile.stubs.Phone;
import com.briretix.hr.userentryappmobile.utils.PreferencesUtil;
import com.briretix.hr.userentryappmobile.utils.VolleyUtil;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSyncTest {
    @Rule
    public Phone phone = new Phone();

    @Test
    public void activatedDeviceSyncsItsCompanysUsers() {
        ActivatedDevice.storeLicence(phone);
        phone.launch();

        // Three users are expected, one of them inactive. The wait covers the sync that runs in
        // the background after launch.
        assertTrue(phone.waitFor(() -> UserCRUD.getAllUsers().size() == 3));
        assertTrue(UserCRUD.getActiveUserByCardUID("1234567890") != null);
        assertFalse(UserCRUD.getUserByCardUID("3456789012").getActive());
        // This is the time the app stored when it sent the request; the sync counts as complete
        // once lastUpdateUser has been set to it.
        long requested = PreferencesUtil.getLongPreference(phone.app, "tempUpdateUserMillis", 0);
        assertTrue(phone.waitFor(() -> PreferencesUtil.getLongPreference(phone.app, "lastUpdateUser", 0) == requested));
    }

    @Test
    public void lastUpdateMovesOnlyOnAnswersWithOrWithoutChanges() throws Exception {
        PreferencesUtil.putIntPreference(phone.app, "licence_id", 7);
        phone.launch();
        // The pause lets any request made at launch reach the backend before the empty list is
        // checked.
        Thread.sleep(300);
        phone.advance(0);
        assertTrue("no companyId, no request", phone.backend.requests.isEmpty());

        PreferencesUtil.putLongPreference(phone.app, "tempUpdateUserMillis", 1700000500000L);
        // An answer with no user changes still moves lastUpdateUser to tempUpdateUserMillis
        // (1700000500000 here), while the user table stays empty.
        UserService.checkForUserChanges(phone.app, "{\"companyId\":3,\"lastUpdateTime\":1700000400000,\"currentTime\":1700000500000}");
        assertTrue(phone.waitFor(() -> phone.finishedRequests == 1));
        assertEquals(1700000500000L, PreferencesUtil.getLongPreference(phone.app, "lastUpdateUser", 0));

        PreferencesUtil.putLongPreference(phone.app, "tempUpdateUserMillis", 1800000000000L);
        // This body has no lastUpdateTime or currentTime. Its answer must leave lastUpdateUser at
        // 1700000500000 rather than copy the new 1800000000000.
        UserService.checkForUserChanges(phone.app, "{\"companyId\":3}");
        assertTrue(phone.waitFor(() -> phone.finishedRequests == 2));
        assertEquals(1700000500000L, PreferencesUtil.getLongPreference(phone.app, "lastUpdateUser", 0));
        assertTrue(UserCRUD.getAllUsers().isEmpty());

        // The callbacks are empty, so only the count of finished requests shows the call went
        // through; null is passed as the last argument.
        VolleyUtil.volleyPostRequest(new VolleyCallback() {
            public void VolleyPostResponse(String result) {
            }

            public void VolleyOnErrorResponse(String error) {
            }
        }, "{\"companyId\":3}", phone.app, "getUserData", null);
        assertTrue("a request without a queue of its own goes through the shared one", phone.waitFor(() -> phone.finishedRequests == 3));
    }

    @Test
    public void activeIsReadAsNumberStringOrBoolean() throws Exception {
        // Worked: 1 and "1" give true, "0" gives false, and JSON booleans pass through, so the
        // five values read true, false, true, false, true.
        User[] users = new ObjectMapper().readValue("[{\"active\":1},{\"active\":\"0\"},{\"active\":\"1\"},{\"active\":false},{\"active\":true}]", User[].class);
        assertEquals("[true, false, true, false, true]", Arrays.toString(Arrays.stream(users).map(User::getActive).toArray()));
    }
}
