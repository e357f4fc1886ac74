package com.briretix.hr.userentryappmobile;

import static org.junit.Assert.assertTrue;

import com.briretix.hr.userentryappmobile.database.crud.UserCRUD;
import com.briretix.hr.userentryappmobile.stubs.Phone;
import com.briretix.hr.userentryappmobile.utils.PreferencesUtil;

/**
 * Tests that begin behind the licence check store the licence as an activated device holds it.
 */
final class ActivatedDevice {

    static void storeLicence(Phone phone) {
        PreferencesUtil.putIntPreference(phone.app, "licence_id", 7);
        PreferencesUtil.putIntPreference(phone.app, "companyId", 3);
    }

    /** Launches the app on an activated device and waits for its company's users to sync. */
    static void launchWithSyncedUsers(Phone phone) {
        storeLicence(phone);
        phone.launch();
        assertTrue(phone.waitFor(() -> UserCRUD.getAllUsers().size() == 3));
    }
}
