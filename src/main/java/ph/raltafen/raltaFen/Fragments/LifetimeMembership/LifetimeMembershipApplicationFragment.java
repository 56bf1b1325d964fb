/*
 * Lets the user choose between a judge and a lawyer lifetime membership application, and then
 * moves on to the form for that choice. Request settings are fetched through requestData and
 * stored as JSON by onLoadData; renderDescription later parses the lifetime fee out of that JSON.
 * The field type holds the current choice, with -1 meaning none. The card click listeners change
 * type and redraw the cards. The options menu reads type to enable its Next item, and reads it
 * again when Next is tapped to pick where to go.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership;

import android.content.res.ColorStateList;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.BasePageFragment;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.Services.LifetimeMembershipFragmentController;
import ph.raltafen.raltaFen.Fragments.Service.RequestSetting;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class LifetimeMembershipApplicationFragment extends BasePageFragment {

    /**
     * Values stored in type for each card; -1 is used alongside them to mean nothing is selected.
     */
    public static int TYPE_JUDGE = 0;
    public static int TYPE_LAWYER = 1;

    protected CardView vJudge;
    protected TextView vJudgeFootnote;
    protected CardView vLawyer;
    protected TextView vLawyerFootnote;

    protected CardView vContentDescription;

    /**
     * Raw settings JSON from the last load; it stays null until onLoadData runs, and
     * getLifetimeFee then falls back to 0.
     */
    protected String requestSettingJSON = null;
    protected boolean popup = false;
    protected int type = -1;

    protected LifetimeMembershipApplication application = null;

    protected boolean isJudge() {
        return SessionManager.auth().judicialAppointment != null;
    }

    @Override
    public void initialize() {
        this.setHasOptionsMenu(true);
        // The options menu is turned on before the base setup runs, so the Next item can be
        // created for this page.
        super.initialize();

        this.vJudge = rootView.findViewById(R.id.judge);
        this.vLawyer = rootView.findViewById(R.id.lawyer);
        this.vJudgeFootnote = rootView.findViewById(R.id.judgeFootnote);
        this.vLawyerFootnote = rootView.findViewById(R.id.lawyerFootnote);
        this.vContentDescription = rootView.findViewById(R.id.contentDescription);

        vJudge.setOnClickListener( v -> {
            // Tapping the card that is already selected clears the choice back to -1; tapping the
            // other card switches to it.
            this.type = (this.type == TYPE_JUDGE ? -1 : TYPE_JUDGE);
            this.renderDescription();
        });

        vLawyer.setOnClickListener(v -> {
            this.type = (this.type == TYPE_LAWYER ? -1 : TYPE_LAWYER);
            this.renderDescription();
        });
    }

    @Override
    public void requestData(ResultInterface ri) {
        // The base page's data request is routed to the settings endpoint, so this page only loads
        // request settings.
        this.requestSettings(ri);
    }

    public void requestSettings(ResultInterface<String> ri) {
        HttpClientApi.loadRequestSettings(new HashMap<>(), (json) -> {
            // The success payload is cast to String and passed on with a null error; on failure
            // only the error is passed on.
            ri.onComplete((String) json, null);
        }, (error) -> {
            ri.onComplete(null, error);
        });
    }

    @Override
    public void onLoadData(Object o) {
        // The JSON is stored before the base handler runs, so it is ready when the page draws from
        // the loaded data.
        this.requestSettingJSON = (String) o;
        super.onLoadData(o);
    }

    protected void renderDescription() {
        int white = ContextCompat.getColor(this.getContext(), R.color.white);
        int colorPrimary = ContextCompat.getColor(this.getContext(), R.color.colorPrimary);
        double lifetimeFee = this.getLifetimeFee();

        HashMap<String, String> tags = new HashMap<>();
        // The %lifetime_fee% tag in both footnotes is filled with the formatted fee, 0 if no fee
        // setting was found.
        tags.put("%lifetime_fee%", Utilities.formatCurrency(lifetimeFee));
        // The text is read back from the view itself, so the substitution works on whatever the
        // footnote currently shows, not on a fixed template.
        this.vJudgeFootnote.setText(Utilities.substitute(this.vJudgeFootnote.getText().toString(), tags));
        this.vLawyerFootnote.setText(Utilities.substitute(this.vLawyerFootnote.getText().toString(), tags));
        
        // Both cards are first reset to the plain look, and the selected one is highlighted
        // afterwards; with type -1 both stay plain and the description stays hidden.
        this.vJudge.setCardBackgroundColor(white);
        this.vLawyer.setCardBackgroundColor(white);
        
        this.vContentDescription.setVisibility(View.GONE);
        LinearLayout vJudgeLayout = (LinearLayout) this.vContentDescription.findViewById(R.id.judgeDescription);
        LinearLayout vLawyerLayout = (LinearLayout) this.vContentDescription.findViewById(R.id.lawyerDescription);
        TextView vJudgeTitle = (TextView) this.vJudge.findViewById(R.id.title);
        ImageView vJudgeImage = (ImageView) this.vJudge.findViewById(R.id.image);
        TextView vLawyerTitle = (TextView) this.vLawyer.findViewById(R.id.title);
        ImageView vLawyerImage = (ImageView) this.vLawyer.findViewById(R.id.image);

        vJudgeTitle.setTextColor(colorPrimary);
        vJudgeImage.setImageTintList(ColorStateList.valueOf(colorPrimary));
        vJudgeLayout.setVisibility(View.GONE);

        vLawyerTitle.setTextColor(colorPrimary);
        vLawyerImage.setImageTintList(ColorStateList.valueOf(colorPrimary));
        vLawyerLayout.setVisibility(View.GONE);
        
        if (this.type == TYPE_JUDGE) {
            this.vJudge.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this.getContext(), R.color.colorPrimary)));
            vJudgeTitle.setTextColor(white);
            vJudgeImage.setImageTintList(ColorStateList.valueOf(white));
            vJudgeLayout.setVisibility(View.VISIBLE);
            this.vContentDescription.setVisibility(View.VISIBLE);
        }

        if (this.type == TYPE_LAWYER) {
            this.vLawyer.setCardBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this.getContext(), R.color.colorPrimary)));
            vLawyerTitle.setTextColor(white);
            vLawyerImage.setImageTintList(ColorStateList.valueOf(white));
            vLawyerLayout.setVisibility(View.VISIBLE);
            this.vContentDescription.setVisibility(View.VISIBLE);
        }

        // The menu is rebuilt so the Next item's enabled state follows the new selection.
        this.invalidateOptionsMenu();
    }

    /**
     * Scans the request_settings array and returns the processing fee of the first matching entry.
     * Any exception, such as null or malformed JSON, is printed and gives 0.
     */
    protected double getLifetimeFee() {
        double fee = 0;
        try {
            JSONObject wrapper = new JSONObject(this.requestSettingJSON);
            for (int i = 0; i < wrapper.getJSONArray("request_settings").length(); i++) {
                RequestSetting data = RequestSetting.initWithJson(wrapper.getJSONArray("request_settings").getString(i));
                // request setting type 9 holds the lifetime membership fee
                if (data.type == 9) {
                    return Double.parseDouble("" + data.processing_fee);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fee;
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        // The only item uses id 0, and onOptionsItemSelected matches on that id; it stays disabled
        // until a card is selected.
        menu.add(0, 0, 0, "Next").setEnabled((this.type > -1)).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ){

        if (item.getItemId() == 0) {
            if (this.type == TYPE_JUDGE) {
                HashMap<String, Serializable> urlParams = new HashMap<>();

                // A judge stays in the current navigation graph and goes to the judge form, with
                // no parameters.
                NavigationManager.navigateFragment(this.rootView, R.id.lifetimeMembershipJudgeForm, urlParams);
            } else if (this.type == TYPE_LAWYER) {
                HashMap<String, Serializable> urlParams = new HashMap<>();
                urlParams.put("navigation_id", R.navigation.nav_lifetime);
                urlParams.put("destination_id", R.id.lawyerRequirementsFormFragment);
                urlParams.put("pop", Constants.PopPage.SLIDE_LEFT_RIGHT);

                // A lawyer leaves this activity and opens the controller activity with request
                // code 1100, which starts the nav_lifetime graph at the lawyer requirements form
                // with a left-right slide.
                NavigationManager.popActivity();
                NavigationManager.pushActivity(LifetimeMembershipFragmentController.class, urlParams, 1100);
            }
        }
        // The base handler runs for every item, including after navigation.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lifetime_membership_application_form_fragment;
    }
}
