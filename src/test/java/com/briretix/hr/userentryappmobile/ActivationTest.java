/*
 * Robolectric tests of device activation from the configuration screen. A scanned QR code carrying
 * an id and a companyId, together with the device's ANDROID_ID, is checked and sent to the stub
 * backend as an activateDevice request. A refusal shows as a toast and a popup, and the app
 * returns to the idle configuration screen. Further tests check that bad codes or a missing device
 * id send nothing, and that the camera switch toggles between cameras 0 and 1.
 */
package com.briretix.hr.userentryappmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.briretix.hr.userentryappmobile.stubs.Phone;
import com.briretix.hr.userentryappmobile.utils.PreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /**
     * This is the exact toast expected when the backend refuses the activation.
     */
    private static final String REFUSED = "Aktivacija odbijena: licencni poslužitelj ne izdaje licence.";

    @Rule
    public Phone phone = new Phone();

    private View view(int id) {
        return phone.activity.findViewById(id);
    }

    /**
     * No licence is stored, so the launch lands on the configuration screen, which holds the QR
     * button.
     */
    private void openScanner() {
        phone.launch();
        view(R.id.qrCodeBtn).performClick();
        assertEquals(View.VISIBLE, view(R.id.rlScanner).getVisibility());
    }

    @Test
    public void licenceServerRefusesTheScannedDevice() throws Exception {
        openScanner();
        phone.showQrCode("{\"id\":7,\"companyId\":3}");

        assertTrue(phone.waitFor(() -> REFUSED.equals(ShadowToast.getTextOfLatestToast())));
        // The newest request text is the command name followed by its JSON body. rb carries the QR
        // id, and mobileUID carries the ANDROID_ID the Phone rule provides.
        String sent = phone.backend.requests.get(phone.backend.requests.size() - 1);
        assertTrue(sent, sent.startsWith("activateDevice {") && sent.contains("\"rb\":7")
                && sent.contains("\"companyId\":3") && sent.contains("\"mobileUID\":\"5f2b9c0e7a1d4e36\""));
        // The denied animation has played to its end, which closes the popup.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Aktivacija neusješna!", ((TextView) popup.findViewById(R.id.dialogStatusMessage)).getText().toString());
        assertTrue(((LottieAnimationView) popup.findViewById(R.id.animationView)).getComposition().toString().contains("deniedmark"));
        assertTrue(shadowOf(popup).hasBeenDismissed());
        // Reading back the -1 default shows no licence was stored after the refusal.
        assertEquals(-1, PreferencesUtil.getIntPreference(phone.app, "licence_id", -1));
        assertEquals(View.GONE, view(R.id.rlScanner).getVisibility());
        assertEquals("configuration (activation)", phone.screen());
    }

    @Test
    public void invalidCodesAndDeviceIdsSendNothing() throws Exception {
        openScanner();
        // Text that isn't JSON is ignored silently: no toast, and the preview keeps running so
        // scanning continues.
        phone.showQrCode("plain text");
        assertNull(ShadowToast.getLatestToast());
        assertTrue(shadowOf(phone.camera()).isPreviewing());

        // An id of 0 is rejected with a toast, and the preview stops until the scanner view is
        // tapped.
        phone.showQrCode("{\"id\":0,\"companyId\":3}");
        assertEquals("QR kod nije validan!", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(phone.camera()).isPreviewing());

        view(R.id.scanner_view).performClick();
        assertTrue(shadowOf(phone.camera()).isPreviewing());
        // Clearing ANDROID_ID makes findDeviceUUID return null, which is refused before any
        // request is made.
        Settings.Secure.putString(phone.app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        phone.showQrCode("{\"id\":7,\"companyId\":3}");
        assertEquals("ID uređaja nije validan!", ShadowToast.getTextOfLatestToast());

        // Time is advanced so any delayed request would have gone out before the empty check.
        phone.advance(500);
        assertTrue(phone.backend.requests.isEmpty());
    }

    @Test
    public void switchPicksTheSecondCameraAndBack() {
        openScanner();
        // Each tap reopens the other camera and restarts its preview: first 0 to 1, then back to
        // 0.
        view(R.id.isCameraChange).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(phone.camera()).isPreviewing());
        view(R.id.isCameraChange).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }
}
