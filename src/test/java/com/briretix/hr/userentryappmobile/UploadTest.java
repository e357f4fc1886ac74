/*
 * Tests the upload side of the app. Attendance records and camera snapshots are stored in the
 * database and sent by UploadService when a connection exists. The getAttendance and
 * getAllSnapshots commands send every stored row again. Preference caps limit how many rows are
 * kept, and the oldest row and its file go first. The stub backend records each request as text
 * starting with the command name, which the sent and count helpers filter on.
 */
package com.briretix.hr.userentryappmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.briretix.hr.userentryappmobile.asynctasks.ExecuteCommandAsyncTask;
import com.briretix.hr.userentryappmobile.database.DatabaseHelper;
import com.briretix.hr.userentryappmobile.database.crud.AttendanceRecordCRUD;
import com.briretix.hr.userentryappmobile.database.crud.SnapshotRecordCRUD;
import com.briretix.hr.userentryappmobile.database.model.AttendanceRecord;
import com.briretix.hr.userentryappmobile.database.model.SnapshotRecord;
import com.briretix.hr.userentryappmobile.services.UploadService;
import com.briretix.hr.userentryappmobile.stubs.Phone;
import com.briretix.hr.userentryappmobile.utils.Constants;
import com.briretix.hr.userentryappmobile.utils.DatabaseHelperUtil;
import com.briretix.hr.userentryappmobile.utils.PhotoHandler;
import com.briretix.hr.userentryappmobile.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    @Rule
    public Phone phone = new Phone();

    /** An activated device whose users have been synced from the backend. */
    @Before
    public void activatedDeviceWithUsers() {
        ActivatedDevice.launchWithSyncedUsers(phone);
    }

    private boolean sent(String name) {
        return count(name) > 0;
    }

    private long count(String name) {
        // A copy is streamed because background uploads can add requests while the count runs.
        return new ArrayList<>(phone.backend.requests).stream().filter(request -> request.startsWith(name + " ")).count();
    }

    /**
     * Only the user and check type are set. User 999 is used where a record must stay un-uploaded.
     */
    private static AttendanceRecord record(int userId) {
        AttendanceRecord record = new AttendanceRecord();
        record.setUserid(userId);
        record.setCheckType(0);
        return record;
    }

    @Test
    public void pendingAttendanceIsSentByTheUploadServiceOnceConnected() throws Exception {
        ConnectivityManager network = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the connection check fail, so the card's record is stored
        // with uploadTime 0.
        shadowOf(network).setActiveNetworkInfo(null);
        phone.activity.findViewById(R.id.status_container_1_1).performClick();
        phone.tapCard(1234567890L);
        phone.advance(2100);
        AttendanceRecord offline = AttendanceRecordCRUD.getAll().get(0);
        assertEquals(0, offline.getUploadTime());

        phone.leave();
        phone.comeBack();
        // The real sleep lets the service's background loop run, and advance(0) then flushes the
        // main looper.
        Thread.sleep(300);
        phone.advance(0);
        assertFalse("no connection, nothing sent", sent("saveFailedAttendance"));

        phone.leave();
        shadowOf(network).setActiveNetworkInfo(online);
        // This record is added while the app is left. After coming back, only the known user's
        // record gets an upload time, leaving one pending.
        long unknownUser = AttendanceRecordCRUD.add(record(999));
        phone.comeBack();
        assertTrue(phone.waitFor(() -> AttendanceRecordCRUD.getById(offline.getLogid()).getUploadTime() > 0));
        assertEquals(0, AttendanceRecordCRUD.getById(unknownUser).getUploadTime());
        assertEquals(1, AttendanceRecordCRUD.getAttendanceCountNotUploaded());
    }

    @Test
    public void noSecondAttendanceUploadStartsWhileOneRuns() throws Exception {
        AttendanceRecordCRUD.add(record(999));
        // With a 50 ms interval, uploads would start back to back. The count holding still for 300
        // ms shows that a new upload waits for the running one to end.
        Constants.ATTENDANCE_SEND_INTERVAL = 50;
        phone.leave();
        phone.comeBack();
        Thread.sleep(1000);
        long started = count("saveFailedAttendance");
        Thread.sleep(300);
        assertEquals(started, count("saveFailedAttendance"));
        assertTrue("the next upload starts once this one ends", phone.waitFor(() -> count("saveFailedAttendance") > started));

        phone.leave();
        Thread.sleep(100);
        // After leaving, isFree must turn true, meaning no upload is still marked as running.
        assertTrue(phone.waitFor(() -> UploadService.isFree));
    }

    @Test
    public void getAttendanceSendsEveryRowAgain() {
        // One row is already uploaded at time 1000 and one is pending. getAttendance must send
        // both rows and restamp the first.
        long first = AttendanceRecordCRUD.add(record(101));
        AttendanceRecord uploaded = AttendanceRecordCRUD.getById(first);
        uploaded.setUploadTime(1000);
        AttendanceRecordCRUD.update(uploaded);
        AttendanceRecordCRUD.add(record(102));

        new ExecuteCommandAsyncTask(phone.app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getAttendance");
        assertTrue(phone.waitFor(() -> AttendanceRecordCRUD.getAttendanceCountNotUploaded() == 0
                && AttendanceRecordCRUD.getById(first).getUploadTime() > 1000));
        assertEquals(2, phone.backend.attendance.size());
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 JPEG is made the same way on each call, so its length is a stable expected size.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void takePicture(String card) {
        // The camera callback is called directly with these JPEG bytes, standing in for a real
        // capture.
        new PhotoHandler(phone.app, card).onPictureTaken(jpeg(), Camera.open(0));
    }

    @Test
    public void snapshotIsPostedAtOnceWhenTheSenderIsOn() throws Exception {
        // With snapshootSender set to "true", the picture is posted right away.
        PreferencesUtil.putStringPreference(phone.app, "snapshootSender", "true");
        takePicture("1234567890");
        assertEquals(1, PhotoHandler.getDir().listFiles().length);
        SnapshotRecord snapshot = SnapshotRecordCRUD.getAll().get(0);
        // The name is the 14-digit yyyyMMddHHmmss time, an underscore, the card number and ".jpg".
        assertTrue(snapshot.getSnapshotName().matches("\\d{14}_1234567890\\.jpg"));
        long named = new SimpleDateFormat("yyyyMMddHHmmss").parse(snapshot.getSnapshotName().substring(0, 14)).getTime();
        assertTrue("named by the time it was taken", Math.abs(System.currentTimeMillis() - named) < 60000);
        assertTrue(phone.waitFor(() -> SnapshotRecordCRUD.getById(snapshot.getRb()).getUploadTime() > 0));
        // The backend's byte count must equal the size of the JPEG given to the callback.
        assertEquals(jpeg().length, phone.backend.snapshots.get(0).get("bytes").getAsInt());
    }

    @Test
    public void savedSnapshotsAreSentByTheUploadServiceAndByGetAllSnapshots() throws Exception {
        takePicture("1234567890");
        Thread.sleep(5);
        // The checked time falls between the two pictures, with 5 ms sleeps keeping the timestamps
        // apart. Only the later picture is then sent by the service, and the earlier stays at
        // uploadTime 0.
        PreferencesUtil.putLongPreference(phone.app, "snapshootSenderCheckedTime", System.currentTimeMillis());
        Thread.sleep(5);
        takePicture("2345678901");
        assertFalse(sent("saveImageFile"));
        List<SnapshotRecord> saved = SnapshotRecordCRUD.getAll();

        PreferencesUtil.putStringPreference(phone.app, "snapshootSender", "true");
        phone.leave();
        phone.comeBack();
        assertTrue(phone.waitFor(() -> SnapshotRecordCRUD.getById(saved.get(1).getRb()).getUploadTime() > 0));
        assertEquals(0, SnapshotRecordCRUD.getById(saved.get(0).getRb()).getUploadTime());
        assertEquals(1, phone.backend.snapshots.size());
        assertTrue(phone.backend.snapshots.get(0).get("bytes").getAsInt() > 0);

        // getAllSnapshots sends every saved snapshot, including the one already sent, so the
        // backend ends up with three.
        new ExecuteCommandAsyncTask(phone.app).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getAllSnapshots");
        assertTrue(phone.waitFor(() -> SnapshotRecordCRUD.getSnapshotCountNotUploaded() == 0));
        assertEquals(3, phone.backend.snapshots.size());
    }

    @Test
    public void capsRemoveTheOldestRowAndSnapshotFile() {
        PreferencesUtil.putStringPreference(phone.app, "maxAttendanceRecords", "2");
        long oldest = AttendanceRecordCRUD.add(record(101));
        AttendanceRecordCRUD.add(record(102));
        assertEquals(2, AttendanceRecordCRUD.getAttendanceCountTotal());
        // With a cap of 2, this third add removes the oldest row, so the total stays at 2.
        AttendanceRecordCRUD.add(record(101));
        assertEquals(2, AttendanceRecordCRUD.getAttendanceCountTotal());
        assertEquals(null, AttendanceRecordCRUD.getById(oldest));

        // With a cap of 1, each new picture must leave only its own row and its own file in the
        // directory.
        PreferencesUtil.putStringPreference(phone.app, "maxSnapshotRecords", "1");
        takePicture("1234567890");
        for (String card : new String[]{"2345678901", "3456789012", "4567890123", "5678901234"}) {
            takePicture(card);
            List<SnapshotRecord> left = SnapshotRecordCRUD.getAll();
            assertEquals(1, left.size());
            assertTrue(left.get(0).getSnapshotName().endsWith("_" + card + ".jpg"));
            assertEquals(Arrays.asList(left.get(0).getSnapshotName()),
                    Arrays.stream(PhotoHandler.getDir().listFiles()).map(java.io.File::getName).collect(Collectors.toList()));
        }
    }

    @Test
    public void upgradeRecreatesEveryTable() {
        AttendanceRecordCRUD.add(record(101));
        DatabaseHelper helper = DatabaseHelperUtil.getDataBaseHelper();
        // After onUpgrade from version 1 to 2, an insert must still return a positive id.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertTrue(AttendanceRecordCRUD.add(record(101)) > 0);
    }
}
