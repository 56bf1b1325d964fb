/*
 * Scans a QR code with the device camera and opens a verification page when the code is an http(s)
 * URL starting with the app host's /verify/user path. onStart checks camera permission and
 * requests it if needed. _renderUI then either shows the empty view or configures the scanner and
 * starts a one-shot decode after a short delay. A decoded code pauses the camera and goes to
 * onScan, which either pushes PageFragmentController with the URL or shows an error whose
 * dismissal restarts scanning. The toolbar action toggles between rear and front camera and
 * renders again.
 */
package ph.raltafen.raltaFen.Fragments.Scanner;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Controllers.PageFragmentController;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class IBPIDQRFragment extends BasePageFragment {
    /**
     * Camera ids passed to CameraSettings.setRequestedCameraId. The scanner starts on the rear
     * one.
     */
    public static final int CAMERA_FRONT = 1;
    public static final int CAMERA_REAR = 0;

    private DecoratedBarcodeView vBarcode;
    TextView vEmptyText;

    protected int camera = CAMERA_REAR;
    /**
     * Replaced by a fresh instance on each camera switch, then completed by _renderUI with focus
     * mode and camera id.
     */
    CameraSettings settings = new CameraSettings();

    @Override
    public void initialize() {
        super.initialize();

        vBarcode = rootView.findViewById(R.id.barcode);
        vEmptyText = vEmpty.findViewById(R.id.emptyText);
    }

    /**
     * onPause, onResume and _renderUI drive the camera only while this is true.
     */
    private boolean isGranted;

    public void setGranted(boolean granted) {
        isGranted = granted;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rechecked on every start, so a change to the permission made while the screen was away
        // is picked up.
        isGranted =  (PermissionManager.checkPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

        if (isGranted) _renderUI();
        else _requestPermission((granted, error) -> {
            setGranted(granted);
            _renderUI();
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // pauseAndWait blocks until the camera has closed before the fragment finishes pausing.
        if (isGranted) vBarcode.pauseAndWait();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isGranted) vBarcode.resume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ibpidqr_fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The switch-camera item gets id Menu.NONE, which is the id onOptionsItemSelected matches
        // on.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "")
            .setIcon(ContextCompat.getDrawable(getContext(), R.drawable.switch_camera))
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Any item whose id is Menu.NONE (0) triggers the switch, and the event still passes to
        // the superclass.
        if (item.getItemId() == Menu.NONE) {
            switchCameraClick();
        }

        return super.onOptionsItemSelected(item);
    }

    protected void switchCameraClick() {
        // The camera is paused before new settings are applied, and _renderUI resumes it after its
        // delay if the fragment is resumed.
        vBarcode.pause();

        settings = new CameraSettings();
        // Toggles between rear (0) and front (1).
        camera = (camera == CAMERA_REAR? CAMERA_FRONT : CAMERA_REAR);
        settings.setRequestedCameraId(camera);
        vBarcode.getBarcodeView().setCameraSettings(settings);

        _renderUI();
    }

    private void _renderUI() {
        if (!isGranted) {
            vEmpty.setVisibility(View.VISIBLE);
            vEmptyText.setText("Permission is required to access this feature.");
        } else {
            vEmpty.setVisibility(View.GONE);
            vBarcode.setStatusText("Scan QR found on the Lawyer Identification Card.");

            settings.setFocusMode(CameraSettings.FocusMode.MACRO);
            settings.setRequestedCameraId(camera);
            vBarcode.getBarcodeView().setCameraSettings(settings);

            // Start decoding after a short delay so the camera settings take effect
            // A paused screen leaves the camera to onResume.
            Handler handler = new Handler(msg -> {
                vBarcode.setVisibility(View.VISIBLE);
                if (isResumed()) vBarcode.resume();
                // decodeSingle delivers just one result, so every further scan needs another
                // _renderUI call, such as the one made when the error dialog closes.
                vBarcode.decodeSingle(new BarcodeCallback() {
                    @Override
                    public void barcodeResult(BarcodeResult result) {
                        // Pausing stops the preview while onScan navigates or shows its error.
                        vBarcode.pause();
                        onScan(result.getText());
                    }

                    @Override
                    public void possibleResultPoints(List<ResultPoint> resultPoints) {

                    }
                });
                return true;
            });

            // 500 ms delay. The handler ignores the message contents.
            handler.sendEmptyMessageDelayed(0, 500);
        }

        // The options menu is rebuilt after every render, whether or not permission was granted.
        invalidateOptionsMenu();
    }

    protected void onScan(String url) {
        Log.e("IBPIDQRFragment", url + "");

        HashMap<String, Serializable> params = new HashMap<>();

        String expectedURL = getString(R.string.host) + "/verify/user";
        Log.e("IBPIDQRFragment", expectedURL + "");

        // The string must both be an http or https URL and begin with the host's /verify/user
        // path.
        if ((URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) && matchesVerifyURL(url, expectedURL)) {
            // These keys tell PageFragmentController which navigation graph and destination to
            // open, and pass the scanned URL to the ibpIDQRViewerFragment destination.
            params.put("navigation_id", R.navigation.nav_main);
            params.put("destination_id", R.id.ibpIDQRViewerFragment);
            params.put("title", "Lawyer ID Verification");
            params.put("url", url);
            params.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);

            NavigationManager.pushActivity(PageFragmentController.class, params);
        } else {
            // Closing the error renders again, which starts a new delayed single decode.
            UIManager.showError("Invalid QR Code", dialog -> {
                _renderUI();
            });
        }
    }

    private static boolean matchesVerifyURL(String url, String expectedURL) {
        if (url == null) return false;
        if (!expectedURL.contains("://")) {
            int schemeEnd = url.indexOf("://");
            if (schemeEnd >= 0) url = url.substring(schemeEnd + 3);
        }
        return url.startsWith(expectedURL);
    }

    private void _requestPermission(ResultInterface<Boolean> resultInterface) {
        // Only the granted flag reaches the callback, and its error argument is always null.
        PermissionManager.checkAndRequestPermission(
            getActivity(),
            Manifest.permission.CAMERA,
            (permissions, granted) -> resultInterface.onComplete(granted, null)
        );
    }
}
