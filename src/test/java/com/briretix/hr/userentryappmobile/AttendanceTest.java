/*
 * Robolectric tests of the attendance screen on an activated device with synced users. Choosing a
 * status button starts a countdown. A card tapped, or typed by an external scanner, within that
 * countdown is looked up, plays a sound, shows a result animation and stores a record that is
 * later uploaded. Further tests cover unknown cards, a card with no status chosen, the card-number
 * button, a countdown that runs out, and the clock driven by the date-and-time service.
 */
package com.briretix.hr.userentryappmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.briretix.hr.userentryappmobile.database.crud.AttendanceRecordCRUD;
import com.briretix.hr.userentryappmobile.database.model.AttendanceRecord;
import com.briretix.hr.userentryappmobile.stubs.Phone;
import com.briretix.hr.userentryappmobile.utils.SoundManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /**
     * This card belongs to the synced user whose records must carry userid 101.
     */
    private static final long ACTIVE_CARD = 1234567890L;

    @Rule
    public Phone phone = new Phone();

    /** An activated device whose users have been synced from the backend. */
    @Before
    public void activatedDeviceWithUsers() {
        ActivatedDevice.launchWithSyncedUsers(phone);
    }

    private View view(int id) {
        return phone.activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String string(int id) {
        return phone.app.getString(id);
    }

    /**
     * The Lottie composition may load later, so the helper waits until one is set before reading
     * its text.
     */
    private String animation() {
        assertTrue(phone.waitFor(() -> ((LottieAnimationView) view(R.id.animationIcon)).getComposition() != null));
        return ((LottieAnimationView) view(R.id.animationIcon)).getComposition().toString();
    }

    @Test
    public void statusThenCardStoresTheRecordWithTheLastGpsFixAndUploadsIt() {
        // Two fixes are given; the record must carry only the second, because each fix overwrites
        // the field.
        phone.giveGpsFix(45.1, 15.1);
        phone.giveGpsFix(45.815, 15.9819);
        // The SoundManager's private soundPool is read by reflection so its played sounds can be
        // cleared and checked.
        SoundPool sounds = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        shadowOf(sounds).clearPlayed();

        view(R.id.status_container_2_1).performClick();
        assertEquals(string(R.string.notification_read_card), text(R.id.notification_status_text));
        // One second after choosing a status, the two-digit counter shows 05.
        phone.advance(1000);
        assertEquals("05", text(R.id.info_logo_counter));

        phone.tapCard(ACTIVE_CARD);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.binsuccessshort));
        assertEquals(string(R.string.notification_thanks), text(R.id.notification_status_text));
        assertTrue(animation().contains("checkmark"));
        List<AttendanceRecord> records = AttendanceRecordCRUD.getAll();
        assertEquals(1, records.size());
        AttendanceRecord record = records.get(0);
        // The record takes user 101 from the card, check type 1 from the chosen button, GEOIP from
        // the last fix, licence 7 from ActivatedDevice, and a checkTime in DateUtil's format.
        assertEquals(101, record.getUserid());
        assertEquals(1, record.getCheckType());
        assertEquals("45.815,15.9819", record.getGEOIP());
        assertEquals(7, record.getLicenceId());
        assertTrue(record.getCheckTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // The upload runs in the background; the test waits for uploadTime to be set, then matches
        // the Logid the backend received.
        assertTrue(phone.waitFor(() -> AttendanceRecordCRUD.getById(record.getLogid()).getUploadTime() > 0));
        assertEquals(record.getLogid(), phone.backend.attendance.get(0).get("Logid").getAsInt());

        // While the result is shown the window ignores touches. 2.1 s later the flag is cleared,
        // the prompt returns and the animation is hidden.
        assertTrue((phone.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        phone.advance(2100);
        assertEquals(0, phone.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        assertEquals(string(R.string.notification_select_status), text(R.id.notification_status_text));
        assertEquals(View.GONE, view(R.id.animationIcon).getVisibility());
    }

    @Test
    public void unknownOrInactiveCardIsDeniedWithTheErrorSoundAndNothingIsStored() {
        SoundPool sounds = ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool");
        // Both cards must take the denial path: the error sound, no success sound, the error text
        // and the denied animation.
        for (long card : new long[]{3456789012L, 42L}) {
            shadowOf(sounds).clearPlayed();
            view(R.id.status_container_1_1).performClick();
            phone.tapCard(card);
            assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.nfcerror));
            assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.nfcsuccess));
            assertEquals(string(R.string.notification_card_error), text(R.id.notification_status_text));
            assertTrue(animation().contains("deniedmark"));
            // The result is waited out so the next pass starts from the idle screen.
            phone.advance(2100);
        }
        assertTrue(AttendanceRecordCRUD.getAll().isEmpty());
    }

    @Test
    public void cardWithoutStatusStoresNothing() {
        // With no status chosen, the card is ignored and the prompt stays.
        phone.tapCard(ACTIVE_CARD);
        assertTrue(AttendanceRecordCRUD.getAll().isEmpty());
        assertEquals(string(R.string.notification_select_status), text(R.id.notification_status_text));
    }

    @Test
    public void externalScannerTakesWhatIsTypedWithin700Ms() {
        TextView reader = (TextView) view(R.id.tv_nfc_reader);
        reader.append("42");
        // After 800 ms the stray "42" must be gone, or the number typed next would not match user
        // 101.
        phone.advance(800);
        view(R.id.status_container_1_2).performClick();
        for (char digit : String.valueOf(ACTIVE_CARD).toCharArray()) {
            reader.append(String.valueOf(digit));
        }
        // Nothing is stored 600 ms after the digits are typed, but by 800 ms the field is cleared
        // and one record exists.
        phone.advance(600);
        assertTrue(AttendanceRecordCRUD.getAll().isEmpty());
        phone.advance(200);
        assertEquals("", reader.getText().toString());
        List<AttendanceRecord> records = AttendanceRecordCRUD.getAll();
        assertEquals(1, records.size());
        assertEquals(2, records.get(0).getCheckType());
        assertEquals(101, records.get(0).getUserid());

        view(R.id.status_container_1_2).performClick();
        reader.append("1");
        // Recreating the activity with a partial number pending must not store a second record.
        phone.controller.recreate();
        phone.activity = phone.controller.get();
        phone.advance(800);
        assertEquals(1, AttendanceRecordCRUD.getAll().size());
    }

    @Test
    public void cardNumberButtonShowsTheNumberAndStoresNothing() {
        // This button shows the card number in place of storing a record.
        view(R.id.status_container_0_1).performClick();
        phone.tapCard(ACTIVE_CARD);
        assertEquals(String.valueOf(ACTIVE_CARD), text(R.id.notification_status_text));
        assertEquals(String.valueOf(ACTIVE_CARD), text(R.id.tv_card_number));
        assertEquals(View.VISIBLE, view(R.id.rl_card_number).getVisibility());
        assertTrue(AttendanceRecordCRUD.getAll().isEmpty());

        view(R.id.iv_close).performClick();
        assertEquals(View.GONE, view(R.id.rl_card_number).getVisibility());
    }

    @Test
    public void countdownRunningOutResetsTheButtonAndCardsAreIgnored() {
        View arrival = view(R.id.status_container_1_1);
        BitmapDrawable normal = (BitmapDrawable) arrival.getBackground();
        arrival.performClick();
        // Pixel (0,0) of the background bitmap tells the pressed look from the normal one.
        assertNotEquals(normal.getBitmap().getPixel(0, 0), ((BitmapDrawable) arrival.getBackground()).getBitmap().getPixel(0, 0));

        // After 6.1 s the countdown has run out: the button looks normal again, the counter is
        // hidden and the prompt is back.
        phone.advance(6100);
        assertEquals(normal.getBitmap().getPixel(0, 0), ((BitmapDrawable) arrival.getBackground()).getBitmap().getPixel(0, 0));
        assertEquals(View.INVISIBLE, view(R.id.counter_container).getVisibility());
        assertEquals(string(R.string.notification_select_status), text(R.id.notification_status_text));
        // A card tapped after the timeout stores nothing.
        phone.tapCard(ACTIVE_CARD);
        assertTrue(AttendanceRecordCRUD.getAll().isEmpty());
    }

    @Test
    public void clockShowsTheTimeAndDateThatTheServiceBroadcasts() {
        // The minute may roll over during the wait, so the minute from before or after the wait is
        // accepted.
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm");
        String before = hours.format(new Date());
        assertTrue(phone.waitFor(() -> !text(R.id.current_hour).isEmpty()));
        String after = hours.format(new Date());
        assertTrue(text(R.id.current_hour), text(R.id.current_hour).equals(before) || text(R.id.current_hour).equals(after));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), text(R.id.date_text));
    }
}
