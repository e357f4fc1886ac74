/*
 * Robolectric tests of the app's helper classes, run against the Phone rule's application or its
 * launched activity. Most tests launch the app first, call a helper, and read the effect back
 * through Robolectric shadows: activities started for a result, the latest dialog, views added to
 * the window manager, or sound resources played. The rest call a helper directly on the
 * application context, such as the unlock receiver with a listening context, config lookups with
 * their defaults, and the sound manager.
 */
package com.briretix.hr.userentryappmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.SoundPool;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.briretix.hr.userentryappmobile.database.model.User;
import com.briretix.hr.userentryappmobile.listener.PhoneUnlockedListener;
import com.briretix.hr.userentryappmobile.receiver.PhoneUnlockedReceiver;
import com.briretix.hr.userentryappmobile.stubs.Phone;
import com.briretix.hr.userentryappmobile.utils.ConfigHelper;
import com.briretix.hr.userentryappmobile.utils.Constants;
import com.briretix.hr.userentryappmobile.utils.DialogUtil;
import com.briretix.hr.userentryappmobile.utils.DisableStatusBarUtil;
import com.briretix.hr.userentryappmobile.utils.ImagePopup;
import com.briretix.hr.userentryappmobile.utils.PopupUtil;
import com.briretix.hr.userentryappmobile.utils.SoundManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Rule
    public Phone phone = new Phone();

    /**
     * Shows the settings dialog and returns it through Robolectric's record of the latest alert,
     * so each call yields a fresh dialog. The request code decides which settings screen its
     * positive button opens.
     */
    private AlertDialog alert(int requestCode) {
        DialogUtil.showAlertDialog(phone.activity, "Postavke", "Otvoriti postavke?", "Da", "Ne", requestCode);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void alertDialogOpensHomeOrOverlaySettingsOrOnlyCloses() {
        phone.launch();
        // Draining this queue means the next read below returns only what a dialog button starts.
        while (shadowOf(phone.activity).getNextStartedActivityForResult() != null) {
            // the permission request that the app made at start
        }
        // Both buttons are expected in colorPrimaryDark.
        int buttonColour = phone.app.getColor(R.color.colorPrimaryDark);
        AlertDialog dialog = alert(Constants.HOME_SETTINGS_REQ_CODE);
        assertEquals(buttonColour, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getCurrentTextColor());
        assertEquals(buttonColour, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getCurrentTextColor());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.advance(0);
        ShadowActivity.IntentForResult started = shadowOf(phone.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_HOME_SETTINGS, started.intent.getAction());
        assertEquals(Constants.HOME_SETTINGS_REQ_CODE, started.requestCode);

        // The overlay code opens the overlay-permission screen for this app's own package, given
        // as a package: URI.
        alert(Constants.OVERLAY_PERMISSION_REQ_CODE).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.advance(0);
        started = shadowOf(phone.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.getAction());
        assertEquals("package:com.briretix.hr.userentryappmobile", started.intent.getDataString());

        dialog = alert(Constants.HOME_SETTINGS_REQ_CODE);
        // The negative button only closes the dialog, so no activity is started.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        phone.advance(0);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(phone.activity).getNextStartedActivityForResult());
    }

    @Test
    public void popupsShowTheCardNumberAndTheSuccessAnimation() {
        phone.launch();
        PopupUtil cardPopup = new PopupUtil(phone.activity);
        // A null user opens no popup; a User opens one that shows its card number.
        cardPopup.showPopup(null);
        assertFalse(cardPopup.popupIsOpen());
        cardPopup.showPopup(new User(1, 101, 3, "1234567890", true, 0));
        assertTrue(cardPopup.popupIsOpen());
        assertEquals("1234567890", cardPopup.tvSerial.getText().toString());

        ImagePopup activation = new ImagePopup(phone.activity);
        // true selects the success message and animation. The popup then closes by itself, which
        // the wait below checks.
        activation.showPopup(true);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Aktivacija usješna!", ((TextView) shown.findViewById(R.id.dialogStatusMessage)).getText().toString());
        assertTrue(phone.waitFor(() -> !activation.popupIsOpen()));
        // The animation read after the popup has closed must still be the checkmark composition.
        assertTrue(((LottieAnimationView) shown.findViewById(R.id.animationView)).getComposition().toString().contains("checkmark"));
    }

    @Test
    public void statusBarOverlayIsAddedOnceAndRemovedAndNavigationIsHidden() {
        phone.launch();
        // Launch alone must already hide the navigation bar.
        assertTrue((phone.activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        ShadowWindowManagerImpl windows = Shadow.extract(phone.activity.getSystemService(Context.WINDOW_SERVICE));
        int before = windows.getViews().size();
        // A second call adds no second overlay, so the count grows by one across both calls.
        DisableStatusBarUtil.disableStatusBar(phone.activity);
        DisableStatusBarUtil.disableStatusBar(phone.activity);
        List<View> views = windows.getViews();
        assertEquals(before + 1, views.size());
        // The newest window view is the overlay, and it sits at the top of the screen.
        WindowManager.LayoutParams overlay = (WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams();
        assertEquals(android.view.Gravity.TOP, overlay.gravity);
        // It takes every touch for itself, returning true even for a null event.
        assertTrue(((DisableStatusBarUtil.CustomViewGroup) views.get(views.size() - 1)).onInterceptTouchEvent(null));
        // Enabling removes the overlay, bringing the count back to what it was before.
        DisableStatusBarUtil.enableStatusBar(phone.activity);
        assertEquals(before, windows.getViews().size());
    }

    /** A context that is a PhoneUnlockedListener, as the receiver needs. */
    static class ListeningContext extends ContextWrapper implements PhoneUnlockedListener {
        /**
         * Intents are kept in the order the receiver handed them over.
         */
        final List<Intent> heard = new ArrayList<>();

        ListeningContext(Context base) {
            super(base);
        }

        @Override
        public void onPhoneLockChange(Intent intent) {
            heard.add(intent);
        }
    }

    @Test
    public void phoneUnlockedReceiverHandsEachBroadcastToItsContext() {
        ListeningContext context = new ListeningContext(phone.app);
        Intent unlocked = new Intent(Intent.ACTION_USER_PRESENT);
        // The same broadcast sent twice is delivered twice, not filtered. The first delivery
        // passes the very object that was sent.
        new PhoneUnlockedReceiver().onReceive(context, unlocked);
        new PhoneUnlockedReceiver().onReceive(context, unlocked);
        assertEquals(2, context.heard.size());
        assertSame(unlocked, context.heard.get(0));
    }

    @Test
    public void configValuesAndDefaults() {
        String config = "config_production";
        // Values come from the config_production resource. A file that doesn't exist gives the
        // default passed in, or -1 for the integer and double lookups that take none.
        assertEquals("userentry", ConfigHelper.getStringConfigValue(phone.app, config, "server_folder"));
        assertEquals(60000, ConfigHelper.getIntegerConfigValue(phone.app, config, "attendance_send_interval"));
        assertEquals(60000.0, ConfigHelper.getDoubleConfigValue(phone.app, config, "user_update_interval"), 0);
        // server_folder holds userentry, which reads as false even with a default of true. The
        // default is used only when the file is missing, as the last line shows.
        assertFalse(ConfigHelper.getBooleanConfigValue(phone.app, config, "server_folder", true));
        assertEquals("none", ConfigHelper.getStringConfigValue(phone.app, "config_missing", "server_folder", "none"));
        assertEquals(-1, ConfigHelper.getIntegerConfigValue(phone.app, "config_missing", "attendance_send_interval"));
        assertEquals(-1.0, ConfigHelper.getDoubleConfigValue(phone.app, "config_missing", "user_update_interval"), 0);
        assertTrue(ConfigHelper.getBooleanConfigValue(phone.app, "config_missing", "server_folder", true));
    }

    @Test
    public void soundManagerPlaysTheSoundOfEachCode() {
        SoundManager.initialize(phone.app);
        // The private soundPool is read so Robolectric's shadow can tell which resources were
        // played.
        SoundPool sounds = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        // Each pair is a click code and the sound resource it must play.
        int[][] codeAndSound = {{333, R.raw.nfcsuccess}, {222, R.raw.nfcerror}, {111, R.raw.binsuccessshort}, {444, R.raw.timerbeepshort}};
        for (int[] pair : codeAndSound) {
            shadowOf(sounds).clearPlayed();
            SoundManager.getInstance().playClickSound(pair[0]);
            for (int[] other : codeAndSound) {
                // other == pair compares the arrays themselves, so only the resource of the code
                // just played may show as played. For example, 222 plays nfcerror and none of the
                // other three.
                assertEquals(other == pair, shadowOf(sounds).wasResourcePlayed(other[1]));
            }
        }
        shadowOf(sounds).clearPlayed();
        // AUDIO_VADER plays none of these four sounds.
        SoundManager.getInstance().playClickSound(Constants.AUDIO_VADER);
        for (int[] other : codeAndSound) {
            assertFalse(shadowOf(sounds).wasResourcePlayed(other[1]));
        }
    }
}
