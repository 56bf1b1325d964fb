/*
 * Lets the signed-in member check their details and submit an ID request built from the "params"
 * argument. requestData refreshes the member through SessionManager.updateUser, then render fills
 * the card from SessionManager.auth() and wires the confirmation switch. The switch state, kept in
 * confirmed, gates the Submit menu item. submit sends params through requestSubmit, which splits
 * local files from remote URLs before HttpClientApi.postIBPID. postSubmit then reads
 * user_request_id from the reply and opens FormBillingActivity for payment, while renderNotices
 * offers a link to the correction form.
 */
package ph.raltafen.raltaFen.Fragments.IBPID;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidmads.library.qrgenearator.QRGEncoder;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.zxing.WriterException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Components.CardVerification;
import ph.raltafen.raltaFen.Controllers.Home.Form.FormBillingActivity;
import ph.raltafen.raltaFen.Controllers.Services.CorrectionNameFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class IBPIDGenerateIDFragment extends BasePageFragment {

    protected ImageView vQRCode;
    protected ImageView vPhoto;
    protected TextView vLastName;
    protected TextView vFirstName;
    protected TextView vMiddleName;
    protected TextView vBirthdate;
    protected TextView vRollNumber;
    protected TextView vIBPChapter;
    protected LinearLayout vLifetimeMemberContainer;
    protected  TextView vLifetime;
    protected TextView vLifetimeMemberNumber;
    protected LinearLayout vSwitchContainer;
    protected Switch vSwitch;

    protected LinearLayout notice;


    /**
     * Request fields such as photo and proof. They are replaced by the "params" argument when
     * arguments exist, and their text form also feeds the QR code.
     */
    protected HashMap<String,Object> params = new HashMap<>();
    /**
     * Set only by the confirmation switch; Submit stays disabled while this is false.
     */
    protected boolean confirmed = false;

    @Override
    public void initialize() {
        setHasOptionsMenu(true);

        notice = rootView.findViewById(R.id.notice);

        super.initialize();

        vQRCode = rootView.findViewById(R.id.qrCode);
        vPhoto = rootView.findViewById(R.id.photo);
        vLastName = rootView.findViewById(R.id.lastName);
        vFirstName = rootView.findViewById(R.id.firstName);
        vMiddleName = rootView.findViewById(R.id.middleName);
        vBirthdate = rootView.findViewById(R.id.birthdate);
        vRollNumber = rootView.findViewById(R.id.rollNumber);
        vIBPChapter = rootView.findViewById(R.id.ibpChapter);

        vLifetimeMemberContainer = rootView.findViewById(R.id.lifetimeMemberContainer);
        vLifetime = rootView.findViewById(R.id.lifetime);
        vLifetimeMemberNumber = rootView.findViewById(R.id.lifetimeMemberNumber);

        vSwitchContainer = rootView.findViewById(R.id.switchContainer);
        vSwitch = rootView.findViewById(R.id.switchButton);



        Bundle bundle = getArguments();
        if(bundle != null) {
            params = (HashMap<String,Object>)bundle.get("params");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ibp_id_generate_fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        applyBack();
    }

    /**
     * The refresh's result and error are passed to ri unchanged.
     */
    @Override
    public void requestData(ResultInterface ri) {

        // sync member details
        SessionManager.updateUser((o,e)->ri.onComplete(o,e));

    }

    @Override
    public void onLoadData(Object obj) {
        super.onLoadData(obj);

        render();
    }

    @Override
    public void setLoading(boolean state) {
        super.setLoading(state);
    }

    public void render(){
        generateQRCode();
        Utilities.loadImage(getContext(),vPhoto,(String)params.get("photo"));
        final User user = SessionManager.auth();

        vQRCode.setVisibility(View.GONE);

        // A suffix is appended after a comma only when present: last name Lopez with suffix Jr.
        // shows "Lopez, Jr.", while a null or empty suffix shows just "Lopez".
        vLastName.setText(user.getLastName() + (user.suffix != null && !user.suffix.isEmpty() ? ", " + user.suffix:""));
        vFirstName.setText(user.getFirstName());
        vMiddleName.setText(user.middle_name);
        vBirthdate.setText(Utilities.formatDate(user.birth_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT));
        vRollNumber.setText(user.roll_number);
        vIBPChapter.setText((user.chapter != null? user.chapter:null));

        // Both lifetime views show only for USER_MEMBERSHIP_TYPE_LIFETIME. The lifetime number is
        // still set for other members but stays hidden.
        vLifetimeMemberContainer.setVisibility(user.membership_type == User.USER_MEMBERSHIP_TYPE_LIFETIME ? View.VISIBLE: View.GONE);
        vLifetime.setVisibility(user.membership_type == User.USER_MEMBERSHIP_TYPE_LIFETIME ? View.VISIBLE: View.GONE);
        vLifetimeMemberNumber.setText(user.lifetime_roll_number);

        vSwitchContainer.setVisibility(View.VISIBLE);
        // Restores the switch from confirmed so a re-render keeps the member's earlier choice.
        vSwitch.setChecked(confirmed);

        // Submitting is only enabled once the user confirms the details
        vSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            this.confirmed = isChecked;
            invalidateOptionsMenu();
        });


        renderNotices();
        // Rebuilds the menu so the Submit item's enabled state matches confirmed and loading after
        // this render.
        invalidateOptionsMenu();
    }

    protected void submit(){
        setLoading(true);
        UIManager.showProgress();

        // Progress is hidden on both outcomes; an error goes to onError and skips navigation.
        requestSubmit(params, (Object obj,Exception ex)->{
            UIManager.hideProgress();

            if(ex != null){
                onError(ex);
                return;
            }

            postSubmit(obj);
        });
    }

    private void postSubmit(Object obj){

        // Shadows the params field. This map holds only the payment type and the request id for
        // the billing screen.
        HashMap<String,Serializable> params  = new HashMap<>();
        params.put(getString(R.string.KEY_TYPE), Constants.PaymentType.IBPID);

        IBPID ibpID = IBPID.initWithJson((String)obj);

        // The id comes from the submit reply, so billing refers to the request just created. The
        // billing screen's result returns under request code 1103.
        params.put("user_request_id",ibpID.user_request_id);
        NavigationManager.pushActivity(FormBillingActivity.class, params,1103);
    }

    public void requestSubmit(HashMap<String,Object> params,ResultInterface ri){

        // Copied so that removing the file entries leaves the params field intact.
        HashMap<String,Object> requestParams  = new HashMap<>(params);
        Map<String,String> fileParams = new HashMap<>();

        // URLUtil.isNetworkUrl is true for http and https addresses, so such a photo or proof
        // stays a plain field. Anything else, such as a local file path, moves into fileParams
        // under the same key for upload.
        String photo = (String) requestParams.get("photo");
        String proof = (String) requestParams.get("proof");

        // Local files are uploaded separately; remote URLs are sent as-is
        if(!URLUtil.isNetworkUrl(photo)) {
            requestParams.remove("photo");
            fileParams.put("photo", photo);
        }

        if(!URLUtil.isNetworkUrl(proof)) {
            requestParams.remove("proof");
            fileParams.put("proof", proof);
        }

        HttpClientApi.postIBPID(requestParams,fileParams,ri);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // Item id 0 is the one onOptionsItemSelected maps to submit. It is enabled only when not
        // loading and the details are confirmed.
        menu.add(0, 0, 0,getString(R.string.TITLE_SUBMIT))
                .setEnabled(!loading && confirmed)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu,menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case 0:
                submit();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void generateQRCode() {

        // Without an attached activity there is no window service to size the code, so nothing is
        // drawn.
        if(getActivity() == null) return;

        WindowManager manager = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);

        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        // Three quarters of the shorter screen side, multiplied before dividing to keep integer
        // precision: a 1080 by 1920 screen gives 1080 * 3 / 4 = 810 pixels.
        smallerDimension = smallerDimension * 3 / 4;

        // The encoded text is the map's toString form of params, so it changes whenever any
        // request field does.
        QRGEncoder qrgEncoder = new QRGEncoder(params.toString(), null, "TEXT_TYPE", smallerDimension);
        try {
            Bitmap bitmap = qrgEncoder.encodeAsBitmap();
            vQRCode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            // On an encoding failure the error is logged and the image view keeps its previous
            // content.
            Log.e("Tag", e.toString());
        }

    }



    // Notices
    public void renderNotices(){
        // Cleared first so each render shows one notice card rather than stacking them.
        notice.removeAllViews();

        final CardVerification cardVerification = new CardVerification(getContext());
        cardVerification.setIcon(R.drawable.id_required);
        cardVerification.setTitle("Need to update your IBP membership details?");
        cardVerification.setMessage("Submit a change request form before continuing with your ID request");
        cardVerification.setLink(true, v->{
            // Update later
            notice.removeAllViews();
        });

        // Tapping the card opens the correction form with no extras.
        cardVerification.setOnClickListener(v->{
            NavigationManager.presentActivity(CorrectionNameFormActivity.class,null);
        });
        notice.addView(cardVerification);
    }

}
