/*
 * Lets the user activate the device by scanning a QR code. A button swaps the main layout for the
 * camera scanner, and the decode callback parses the scanned JSON into a QRCode. activateDevice
 * then posts a Licence built from that code and the device UUID. On a reply with status 200, the
 * returned licence number and company id are stored in preferences, a success popup is shown and
 * the host activity switches fragments. Any other status shows a failure popup and the server's
 * message. The scanner, the view references and the Jackson mapper are fields set up in
 * onCreateView and shared by every callback.
 */
package com.briretix.hr.userentryappmobile.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.Result;
import com.briretix.hr.userentryappmobile.R;
import com.briretix.hr.userentryappmobile.activity.MainActivity;
import com.briretix.hr.userentryappmobile.database.model.Licence;
import com.briretix.hr.userentryappmobile.database.model.QRCode;
import com.briretix.hr.userentryappmobile.interfaces.VolleyCallback;
import com.briretix.hr.userentryappmobile.utils.DatabaseHelperUtil;
import com.briretix.hr.userentryappmobile.utils.DeviceUtils;
import com.briretix.hr.userentryappmobile.utils.ImagePopup;
import com.briretix.hr.userentryappmobile.utils.JSONUtils;
import com.briretix.hr.userentryappmobile.utils.PreferencesUtil;
import com.briretix.hr.userentryappmobile.utils.VolleyUtil;
import com.polyak.iconswitch.IconSwitch;

import java.util.List;

import org.json.JSONObject;

public class FragmentConfiguration extends Fragment {

    private static final String TAG = "FragmentConfiguration";
    private CodeScanner mCodeScanner;
    private View rootView;
    private ImageButton qrCodeBtn;
    private RelativeLayout rlScanner;
    private ConstraintLayout mainLayout;
    private CodeScannerView scannerView;
    private ImagePopup imagePopup;

    /**
     * Filled in onCreateView; index 0 is the default camera and index 1 is used only when the
     * switch sits on the right.
     */
    List<Integer> cameraIds;
    private IconSwitch cameraSwitch;
    private ObjectMapper mapper;

    private Boolean qrScanned = false;

    public FragmentConfiguration() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_configuration, container, false);

        // Unknown JSON properties are ignored, so extra fields in a scanned code or in the
        // server's result don't make parsing fail.
        mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        cameraIds = DeviceUtils.getCameraIds(getActivity());

        // Order matters. Widgets need cameraIds, and the scanner setup needs scannerView and
        // cameraSwitch from initWidgets.
        initWidgets();
        initClickActions();
        initScanner();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview is restarted on each resume because onPause releases the camera.
        mCodeScanner.startPreview();
    }

    @Override
    public void onPause() {
        mCodeScanner.releaseResources();
        super.onPause();
    }

    public void initWidgets() {
        mainLayout = rootView.findViewById(R.id.linearLayout1);
        rlScanner = rootView.findViewById(R.id.rlScanner);
        scannerView = rootView.findViewById(R.id.scanner_view);
        qrCodeBtn = rootView.findViewById(R.id.qrCodeBtn);
        cameraSwitch = rootView.findViewById(R.id.isCameraChange);

        // With a single camera there is nothing to switch to, so the toggle is hidden and the
        // listener's cameraIds.get(1) can't be reached from the UI.
        if (cameraIds.size() == 1)
            cameraSwitch.setVisibility(View.GONE);

        imagePopup = new ImagePopup(getActivity());
    }

    private void initScanner() {

        // The scanner opens the first camera id, so cameraIds must hold at least one entry or
        // get(0) throws.
        mCodeScanner = new CodeScanner(getActivity(), scannerView, cameraIds.get(0));

        // View changes and toasts made from this callback go through helpers that post to the UI
        // thread.
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(final Result result) {

                //Provjeri da li je QR validan
                if (!JSONUtils.isJSONValid(result.getText())) {
                    // Text that isn't JSON gets no message; the preview restarts so the user can
                    // scan again at once.
                    mCodeScanner.startPreview();
                    return;
                }

                QRCode qrCode;
                try {
                    qrCode = mapper.readValue(result.getText(), QRCode.class);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    // Unlike the non-JSON case, the preview is not restarted here; the user taps
                    // the scanner view to resume scanning.
                    DeviceUtils.showToastOnUiThread(getActivity(), "QR kod nije validan!", Toast.LENGTH_LONG);
                    return;
                }

                // The scanner is hidden before the checks below, so even a rejected code returns
                // the user to the main layout.
                toggleView();

                String deviceUUID = DeviceUtils.findDeviceUUID(rootView.getContext());

                Log.d("TESTER", "deviceUUID: " + deviceUUID);

                // Both numbers must be positive: for example, a code with id 5 and company id 0 is
                // rejected as invalid.
                if (qrCode.getId() > 0 && qrCode.getCompanyId() > 0) {
                    if (deviceUUID != null && deviceUUID.length() != 0) {
                        activateDevice(qrCode, deviceUUID);
                    } else {
                        DeviceUtils.showToastOnUiThread(getActivity(), "ID uređaja nije validan!", Toast.LENGTH_LONG);
                    }
                } else {
                    DeviceUtils.showToastOnUiThread(getActivity(), "QR kod nije validan!", Toast.LENGTH_LONG);
                }
            }
        });

        // Tapping the scanner view restarts the preview, which is how scanning resumes after a
        // decode.
        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCodeScanner.startPreview();
            }
        });

        cameraSwitch.setCheckedChangeListener(new IconSwitch.CheckedChangeListener() {
            @Override
            public void onCheckChanged(IconSwitch.Checked current) {
                // RIGHT selects the second camera id; any other state selects the first.
                mCodeScanner.setCamera(current.equals(IconSwitch.Checked.RIGHT) ? cameraIds.get(1) : cameraIds.get(0));
            }
        });
    }

    private void toggleView() {
        // Skipped when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mainLayout.setVisibility(View.VISIBLE);
                    rlScanner.setVisibility(View.GONE);
                }
            });
        }
    }

    private void openDialog(boolean licenceValid) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imagePopup.showPopup(licenceValid);
                }
            });
        }
    }

    public void initClickActions() {
        qrCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the scanner in place of the main layout; toggleView reverses this after a
                // decode.
                mainLayout.setVisibility(View.GONE);
                rlScanner.setVisibility(View.VISIBLE);
            }
        });
    }

    public void activateDevice(QRCode qrCode, String mobileUID) {

        String json;
        try {
            // The request body carries the QR id, the company id and the device UUID. If
            // serialization fails, no request is sent and nothing is shown.
            json = mapper.writeValueAsString(new Licence(qrCode.getId(), qrCode.getCompanyId(), mobileUID));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return;
        }

        VolleyUtil.volleyPostRequest(new VolleyCallback() {
            @Override
            public void VolleyPostResponse(String response) {
                Log.d("TESTER", "response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // The reply's "status" field picks the branch; "result" holds the licence JSON
                    // on 200 and a message otherwise.
                    if (json.getInt("status") == 200) {
                        Licence licence = mapper.readValue(json.getString("result"), Licence.class);
                        // The licence number from getRb is stored under "licence_id" and the
                        // company id under "companyId".
                        PreferencesUtil.putIntPreference(getContext(), "licence_id", licence.getRb());
                        PreferencesUtil.putIntPreference(getContext(), "companyId", licence.getCompanyId());

                        qrScanned = false;
                        // The popup is queued on the UI thread first, then the host is cast to
                        // MainActivity and changeFragment runs; any other host type ends in the
                        // catch below.
                        openDialog(true);

                        ((MainActivity) getActivity()).changeFragment();
                    } else {
                        qrScanned = false;
                        openDialog(false);
                        Toast.makeText(getActivity(), json.getString("result"), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    // A missing key, bad licence JSON or failed cast is only printed, so the user
                    // sees no feedback.
                    e.printStackTrace();
                }
            }

            // Error responses change nothing on screen.
            @Override
            public void VolleyOnErrorResponse(String response) {
            }
        }, json, rootView.getContext(), "activateDevice", DatabaseHelperUtil.getQueue());
    }
}
