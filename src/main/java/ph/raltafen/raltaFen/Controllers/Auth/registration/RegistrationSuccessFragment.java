/*
 * Final registration screen that shows the status, reference code and submission time of the
 * returned registration and lets the user save a screenshot of it. initialize reads the
 * registration from the "data" argument and finds the views, and onLoadData fills them and
 * rebuilds the options menu, which offers Save only when a registration is present. Tapping the
 * reference opens the status check screen in a new activity and closes this one, and back finishes
 * the activity with RESULT_OK.
 */
package ph.raltafen.raltaFen.Controllers.Auth.registration;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Interfaces.OnBackListener;
import com.pelvalin.core.Services.FileUtils;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Auth.RegistrationFragmentController;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.PermissionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class RegistrationSuccessFragment extends BasePageFragment implements OnBackListener {
    UserRegistration request;

    protected TextView vStatus;
    protected LinearLayout vReference;
    protected TextView vReferenceNumber;
    protected TextView vDateSubmitted;
    protected LinearLayout vLoader;

    @Override
    public void initialize() {
        // Needed so that onCreateOptionsMenu is called and the Save item can appear.
        this.setHasOptionsMenu(true);
        Bundle data = getArguments();
        this.request = data != null ? (UserRegistration) data.get("data") : null;
        this.vStatus = rootView.findViewById(R.id.status);
        this.vReference = rootView.findViewById(R.id.reference);
        this.vReferenceNumber = rootView.findViewById(R.id.referenceNumber);
        this.vDateSubmitted = rootView.findViewById(R.id.dateSubmitted);
        this.vLoader = rootView.findViewById(R.id.loader);
        super.initialize();
        this.render();

        // Starts RegistrationFragmentController on checkStatusFragment of the registration graph,
        // then pops the current activity so back does not return to this screen.
        this.vReference.setOnClickListener(view -> {
            HashMap<String, Serializable> params = new HashMap<>();
            params.put("navigation_id", R.navigation.nav_registration_form);
            params.put("destination_id", R.id.checkStatusFragment);
            params.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);
            NavigationManager.pushActivity(RegistrationFragmentController.class, params);
            NavigationManager.popActivity();
        });
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        // vLoader is null until initialize() looks it up, so earlier calls only update the base
        // loading state.
        if(this.vLoader != null) {
            this.vLoader.setVisibility(loading ? LinearLayout.VISIBLE : LinearLayout.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        this.render();
    }

    @Override
    public void onLoadData(Object object) {
        super.onLoadData(object);
        this.vStatus.setText(this.request.getStatusText());
        this.vReferenceNumber.setText(this.request.reference_code);
        this.vDateSubmitted.setText(Utilities.formatDate(this.request.submit_time, Constants.SHORT_DATETIME_FORMAT));
        // Rebuilds the menu so the Save item reflects the request now shown.
        this.invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        if(request != null) {
            // Item id 0 is the id that onOptionsItemSelected checks before taking the screenshot.
            MenuItem item = menu.add(0, 0, 0, "Save");
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();
        if (id == 0) {
            this.takeScreenshot();
        }
        return super.onOptionsItemSelected(item);
    }

    private void takeScreenshot() {
        PermissionManager.checkAndRequestPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, (permission, granted) -> {
            if(granted) {
                try {
                    // get root view
                    View v = getActivity().getWindow().getDecorView().getRootView();
                    // The drawing cache is copied into a new Bitmap before the cache is disabled,
                    // since disabling it discards the cached image.
                    v.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
                    v.setDrawingCacheEnabled(false);

                   Uri uri = FileUtils.saveBitmap(getContext(), bitmap, 1, "REGISTRATION_REFERENCE_ID", Environment.DIRECTORY_PICTURES);
                   Activity activity = getActivity();
                   // Media scanning makes the saved image visible to other apps; its callback is
                   // not on the main thread, so the toast is posted with runOnUiThread.
                   MediaScannerConnection.scanFile(activity, new String[] {uri.getPath()}, new String[] { "image/*" }, (s, mediaUri) -> activity.runOnUiThread(() -> Toast.makeText(activity, "Screenshot is saved at " + uri.getPath(), Toast.LENGTH_SHORT).show()));
                } catch (Throwable x) {
                    x.printStackTrace();
                    // Errors without a message are only printed, not shown to the user.
                    if(x.getMessage() != null) {
                        UIManager.showError(x.getMessage());
                    }
                }
            }
        });
    }

    public void render() {}

    @Override
    protected int getLayoutId() {
        return R.layout.registration_success_fragment;
    }

    @Override
    public boolean onBackPress() {
        // Ends the activity with RESULT_OK and returns true so the base back handling does not
        // also run.
        NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
        return true;
    }
}
