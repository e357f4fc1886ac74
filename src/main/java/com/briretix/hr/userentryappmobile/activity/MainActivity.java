/*
 * Hosts the app's single screen. It shows either a configuration fragment or the user-entry
 * fragment, depending on whether a licence_id preference is stored. It reads NFC tags through
 * foreground dispatch and hands each card number to ManageCardUIDUtil, together with the entry
 * fragment's timer and button state. The canScan flag blocks taps from a scan until the next
 * resume or admin broadcast. The servicesStarted flag keeps UserService and UploadService from
 * being started or stopped twice across onStart, onStop, changeFragment and the admin broadcast.
 * It also asks for runtime permissions and starts GPS once location access is available.
 */
package com.briretix.hr.userentryappmobile.activity;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.briretix.hr.userentryappmobile.R;
import com.briretix.hr.userentryappmobile.database.crud.UserCRUD;
import com.briretix.hr.userentryappmobile.database.model.User;
import com.briretix.hr.userentryappmobile.fragment.FragmentConfiguration;
import com.briretix.hr.userentryappmobile.fragment.FragmentUserEntry;
import com.briretix.hr.userentryappmobile.listener.CountDownTimeoutListener;
import com.briretix.hr.userentryappmobile.listener.ExternalScannerListener;
import com.briretix.hr.userentryappmobile.services.DateAndTimeService;
import com.briretix.hr.userentryappmobile.services.UploadService;
import com.briretix.hr.userentryappmobile.services.UserService;
import com.briretix.hr.userentryappmobile.services.gps.MyServiceGPS;
import com.briretix.hr.userentryappmobile.utils.DatabaseHelperUtil;
import com.briretix.hr.userentryappmobile.utils.DisableNavigationButtonsUtil;
import com.briretix.hr.userentryappmobile.utils.ManageCardUIDUtil;
import com.briretix.hr.userentryappmobile.utils.PreferencesUtil;
import com.briretix.hr.userentryappmobile.utils.SoundManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity implements CountDownTimeoutListener, ExternalScannerListener {

    private static final String TAG = "MainActivity";
    private static final int REQUEST_PERMISSIONS_CODE = 101;

    FragmentConfiguration fragmentConfiguration;
    FragmentUserEntry fragmentUserEntry;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private MyServiceGPS gps;

    boolean manifestPermissionsOk;

    /**
     * Cleared by scanFinished so that later tags are ignored; set back to true in onResume and
     * when an admin broadcast returns to configuration.
     */
    Boolean canScan = true;
    /**
     * Guards startServices and stopServices so the service pair is started once and stopped only
     * after a start; the Intents below are null while this is false.
     */
    Boolean servicesStarted = false;

    Intent userService, uploadService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //check if NFC is on phone
        if(!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
            Toast.makeText(this, "Uređaj ne podržava NFC čitač, aplikaciju nije moguće pokrenuti.", Toast.LENGTH_LONG).show();
            // finish() inside onCreate makes the system go straight to onDestroy, skipping onStart
            // and onResume, so nfcAdapter, which setupNFC never set, is not touched.
            this.finish();
            return;
        }

        setContentView(R.layout.activity_main);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ObjectMapper mapper = new ObjectMapper();
        // Called before the UserCRUD read below and before the fragments are created.
        DatabaseHelperUtil.setDataBaseHelper(this);

        // Logs every stored user as JSON under the TESTER tag; a user that fails to serialize is
        // printed and skipped, and the loop goes on.
        List<User> list = UserCRUD.getAllUsers();
        for (User user : list) {
            try {
                String json = mapper.writeValueAsString(user);
                Log.d("TESTER", json);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        fragmentConfiguration = new FragmentConfiguration();
        fragmentUserEntry = new FragmentUserEntry();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // -1 is the default when no licence_id is stored and leads to the configuration fragment;
        // any stored id opens user entry instead.
        int licence_id = PreferencesUtil.getIntPreference(this, "licence_id", -1);

        if(licence_id == -1) {
            fragmentTransaction.replace(R.id.main_fragment_container, fragmentConfiguration);
        } else {
            fragmentTransaction.replace(R.id.main_fragment_container, fragmentUserEntry);
        }

        //init sound manager
        SoundManager.initialize(getApplicationContext());

        fragmentTransaction.commit();

        setupNFC();

        // Every creation stores the current time under both update keys and resets configUpdated
        // to false.
        PreferencesUtil.putLongPreference(this, "lastUpdateCommand", System.currentTimeMillis());
        PreferencesUtil.putLongPreference(this, "lastUpdateDeviceConfig", System.currentTimeMillis());
        PreferencesUtil.putBooleanPreference(this, "configUpdated", false);

        //hide buttons on navigation bar
        DisableNavigationButtonsUtil.immerseNavigationButtons(this);

        List<String> permissions = permissionsCheck(Arrays.asList(
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE
        ));

        // Runtime requests exist only from Android M on; before that, permissions are granted at
        // install, so GPS starts at once. permissionsCheck never returns null, so an empty list is
        // what sends the M branch to startGps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions != null && permissions.size() > 0) {
                requestPermissions(permissions);
            } else {
                startGps();
            }
        } else {
            startGps();
        }

    }


    //permission checkiranje
    private List<String> permissionsCheck(List<String> permissions) {
        // Collects only the permissions still denied, keeping the input order; an empty result
        // means all are granted.
        List<String> permRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) ==
                    PackageManager.PERMISSION_DENIED) {
                permRequest.add(permission);
            }
        }
        return permRequest;

    }

    //permission request
    private void requestPermissions(List<String> permRequest) {
        // The answer arrives in onRequestPermissionsResult under REQUEST_PERMISSIONS_CODE.
        ActivityCompat.requestPermissions(
                this,
                permRequest.toArray(new String[permRequest.size()]),
                REQUEST_PERMISSIONS_CODE);

    }

    //treba će ispisati zahtjev za dozvolu permissiona
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The results are index-aligned with permissions. Denied permissions that may still be
        // asked for are requested again; once none is left, GPS starts if location is granted.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            List<String> permRequest = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    permRequest.add(permissions[i]);
                }
            }
            if (permRequest.size() > 0) {
                requestPermissions(permRequest);
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startGps();
            }

        }

    }

    //pokretanje gps-a
    private void startGps() {
        // Replaces any earlier instance; this can run from onCreate or from the permission result.
        gps = new MyServiceGPS(this);
    }

    @Override
    protected void onResume() {
        Log.d("TESTER", "MainActivity onResume");
        super.onResume();
        // With null filters and tech lists, every tag seen while the activity is resumed goes to
        // pendingIntent.
        nfcAdapter.enableForegroundDispatch(this,pendingIntent, null, null);
        // The same receiver is added for three actions; the single unregisterReceiver call in
        // onPause removes all three registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("ADMIN"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("CONFIG_SERVICE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("NFC_FRAGMENT_CONFIG"));
        canScan = true;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        // Registered again in onResume, so the receiver acts only while the activity is resumed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onStart() {
        Log.d("TESTER", "MainActivity onStart");
        super.onStart();
        // DateAndTimeService starts on every onStart whatever the licence state and is not stopped
        // in onStop, unlike the services started below.
        Intent intent = new Intent(this, DateAndTimeService.class);
        startService(intent);

        int licence_id = PreferencesUtil.getIntPreference(this, "licence_id", -1);

        if(licence_id != -1) {
            startServices();
        }
    }

    //da sve prestane raditi
    @Override
    protected void onStop() {
        Log.d("TESTER", "MainActivity onStop");
        // Only UserService and UploadService are stopped; onStart starts them again if a licence
        // is stored.
        stopServices();
        super.onStop();
    }

    /**
     * Reads the tag id as an unsigned little-endian number: byte 0 is least significant, and each
     * next byte is worth 256 times more. For id {0x04, 0x01} the result is 4 + 1*256 = 260; an
     * empty array gives 0.
     */
    private long getDec(byte[] bytes)
    {
        long result = 0;
        long factor = 1;
        for (int i = 0; i < bytes.length; ++i)
        {
            long value = bytes[i] & 0xffl;
            result += value * factor;
            factor *= 256l;
        }
        return result;
    }

    //očitani tag
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("TESTER", "MainActivity onNewIntent");
        Tag card = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        // Intents without a tag extra, and tags arriving while canScan is false, are ignored; the
        // decimal string of the id is passed on as the card UID.
        if(card != null) {

            if(canScan == true) {
                String strCardUID = String.valueOf(getDec(card.getId()));

                scanFinished(strCardUID);
            }
        }
    }



    //pokretanje nfc-a
    private void setupNFC() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The Intent targets this activity's own class with SINGLE_TOP, so a tag reaches
        // onNewIntent on the running instance instead of creating a new one.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    //treba će vratiti poruku da je istekao countDownTimer
    @Override
    public void onCountDownTimeoutChange() {
        // Called when the countdown runs out; only the entry fragment's timer is cleared, and
        // canScan is not changed here.
        fragmentUserEntry.clearTimer();
    }

    @Override
    public void scanFinished(String id) {
        // Serves NFC taps from onNewIntent and, through ExternalScannerListener, any other scanner
        // that calls it.
        Log.d("TESTER", "id: " + id);
        canScan = false;

        //stop counting down
        fragmentUserEntry.pauseTimer();

        ManageCardUIDUtil.manageCardUID(this, fragmentUserEntry.isCounterActive(), fragmentUserEntry.getStatusId(), id, fragmentUserEntry.getClickedButton(), fragmentUserEntry.getOriginalDrawable());

        // Scanning stays blocked after this until canScan is set again.
        fragmentUserEntry.clearTimer();
    }


    //da se promijeni fragment u MainFragmentContainer, pokreće servise kada se učita fragmententry
    public void changeFragment() {
        // Services start before the fragment swap; servicesStarted turns a repeat call into a
        // no-op.
        startServices();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment_container, fragmentUserEntry);
        fragmentTransaction.commit();
    }

    public void startServices() {
        // No-op when already started, so onStart and changeFragment can both call it.
        if(servicesStarted == false) {
            servicesStarted = true;

            userService = new Intent(this, UserService.class);
            startService(userService);

            uploadService = new Intent(this, UploadService.class);
            startService(uploadService);
        }
    }

    public void stopServices() {
        // No-op when not started; the Intents are cleared so a later start builds fresh ones.
        if(servicesStarted == true) {
            servicesStarted = false;
            stopService(userService);
            stopService(uploadService);
            userService = null;
            uploadService = null;
        }
    }




    /**
     * Acts only when user entry is showing and the intent carries isAdmin=true. In that case
     * services stop, scanning is re-enabled and the configuration fragment replaces user entry.
     * Any of the three registered actions can trigger it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.main_fragment_container);
            if(fragment instanceof FragmentUserEntry) {
                Boolean isAdmin = intent.getBooleanExtra("isAdmin", false);

                if(isAdmin) {
                    stopServices();
                    canScan = true;
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.main_fragment_container, fragmentConfiguration);
                    fragmentTransaction.commit();
                }

            }
        }
    };


}
