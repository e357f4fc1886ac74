// Stand-in for the phone that hosts the app (see the README): Robolectric plays the device, and
// this class plays the phone's part and no more. Its one test, start, is the app's start command.
package com.briretix.hr.userentryappmobile.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.briretix.hr.userentryappmobile.R;
import com.briretix.hr.userentryappmobile.activity.MainActivity;
import com.briretix.hr.userentryappmobile.fragment.FragmentConfiguration;
import com.briretix.hr.userentryappmobile.fragment.FragmentUserEntry;
import com.briretix.hr.userentryappmobile.utils.Constants;
import com.briretix.hr.userentryappmobile.utils.DatabaseHelperUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone extends ExternalResource {
    /** The backend stand-in, started once at the port and folder of the app's config. */
    public static BackendStub backend;

    public Application app;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    /** How many of the app's requests have had their answer (or error) delivered. */
    public int finishedRequests;
    /** How many requests the app has queued, from any thread. */
    private final AtomicInteger queuedRequests = new AtomicInteger();
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private int startId;

    /** Before a test: a phone with NFC, two cameras, a device id, a network and a GPS receiver. */
    @Override
    public void before() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        PhoneCamera.lastOpened = null;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0e7a1d4e36");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startBackend();
    }

    /** After a test: the app is closed and its services end. */
    @Override
    public void after() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        advance(0);
        for (ServiceController<?> service : services.values()) {
            service.destroy();
        }
        services.clear();
        // A request still on its way would reach the backend during the next test.
        waitFor(() -> finishedRequests >= queuedRequests.get());
    }

    private void startBackend() {
        if (backend == null) {
            try {
                String url = Constants.SERVER_URL;
                backend = new BackendStub(Integer.parseInt(url.substring(url.indexOf(':') + 1)), Constants.SERVER_FOLDER, false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        backend.reset();
    }

    /** Starts the app from the launcher; the user grants every permission that it asks for. */
    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        if (activity.isFinishing()) {
            controller.destroy();
            return activity;
        }
        RequestQueue queue = DatabaseHelperUtil.getQueue();
        queue.addRequestFinishedListener(request -> finishedRequests++);
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queuedRequests.incrementAndGet();
            }
        });
        controller.start().postCreate(null).resume().visible();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        advance(0);
        return activity;
    }

    /** Leaves the app (home button): the activity stops. */
    public void leave() {
        controller.pause().stop();
        advance(0);
    }

    /** Goes back to the app left with leave(). */
    public void comeBack() {
        controller.restart().resume();
        advance(0);
    }

    /** Runs the services that the app started or stopped, as Android would. */
    private void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(serviceClass(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<?> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<android.app.Service> serviceClass(String name) {
        try {
            return (Class<android.app.Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isRunning(Class<?> service) {
        return services.containsKey(service.getName());
    }

    /** Lets the given time pass on the phone's clock. */
    public void advance(long millis) {
        for (long step = 0; step <= millis; step += 100) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - step)));
        }
        runServices();
    }

    /** Waits, in real time too, until the condition holds (for the network and the services' threads). */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            advance(0);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Holds an NFC card to the phone: the foreground dispatch hands its tag to the activity. */
    public void tapCard(long number) {
        byte[] id = new byte[8];
        for (int i = 0; i < id.length; i++) {
            id[i] = (byte) (number >>> (8 * i));
        }
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], SystemClock.elapsedRealtime());
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        if (adapter != null && shadowOf(adapter).getEnabledActivity() == activity) {
            // A resumed activity is paused for a new intent and resumed after it.
            controller.pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)).resume();
        }
        advance(0);
    }

    /** The camera that the app opened last. */
    public Camera camera() {
        return PhoneCamera.lastOpened;
    }

    /** Holds a QR code with this text to the open camera, as one preview frame (NV21). */
    public void showQrCode(String text) throws Exception {
        Camera camera = camera();
        if (camera == null || !shadowOf(camera).isPreviewing()) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        int left = (size.width - side) / 2;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x < left + side && y < side && code.get(x - left, y);
                frame[y * size.width + x] = dark ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        advance(0);
    }

    /** The GPS receiver gets a fix. */
    public void giveGpsFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        advance(0);
    }

    public String screen() {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        return shown instanceof FragmentConfiguration ? "configuration (activation)"
                : shown instanceof FragmentUserEntry ? "entry (attendance)" : "none";
    }

    public void screenshot(File file) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The app's start: a new phone launches it, lets it run a few seconds and shows its screen. */
    @Test
    public void start() throws Exception {
        before();
        launch();
        giveGpsFix(45.815, 15.9819);
        advance(3000);
        File shot = new File("target/screenshot.png");
        screenshot(shot);
        System.out.println("Screen: " + screen());
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        after();
    }

    /** The camera: as Robolectric's, and it remembers the camera opened last. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        static Camera lastOpened;

        @Implementation
        protected static Camera open(int cameraId) {
            lastOpened = ShadowCamera.open(cameraId);
            return lastOpened;
        }
    }
}
