/*
 * Shows the signed-in user's surveys in a paged list and decides what happens when one is tapped,
 * based on its numeric type. Types 0, 1 and 3 open SurveyActivity with the survey id under request
 * code 1098, and type 2 moves to the about screen with the survey's title and url. When
 * SurveyActivity comes back with RESULT_OK for that request code, the list is loaded again.
 * requestData turns the success and error callbacks of loadDataCollections into one
 * ResultInterface call, and newResource builds each row with Survey.initWithJson.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Services.SurveyActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class SurveysFragment extends BaseListFragment<Survey, SurveysDataAdapter> {

    @Override
    public void initialize() {
        // Set before super.initialize(), so the flag is already in place while the base class does
        // its setup.
        this.paginated = true;

        super.initialize();

        // Setup empty view image
        ((ImageView)listEmpty.findViewById(R.id.emptyImage)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_survey));

        // adapter and listEmpty are used only after super.initialize() has run.
        this.adapter.setOnItemSelectedListener((view, position, item) -> {
            HashMap<String, Serializable> bundle = new HashMap<>();
            Survey survey = item;

            // Any type other than 0 to 3 matches no case, so tapping such a survey does nothing.
            switch (survey.type) {
                case 0: {
                    bundle.put("id", survey.getId());
                    // 1098 is the request code that onActivityResult checks before reloading the
                    // list.
                    NavigationManager.pushActivity(SurveyActivity.class, bundle, 1098);
                    }
                    break;
                case 1: {
                    bundle.put("id", survey.getId());
                    NavigationManager.pushActivity(SurveyActivity.class, bundle, 1098);
                    }
                    break;
                // Type 2 stays inside this activity and does not use the 1098 request code, so
                // returning from it does not reload the list.
                case 2:
                    bundle.put("title", survey.title);
                    bundle.put("url", survey.url);
                    NavigationManager.navigateFragment(view, R.id.aboutFragment, bundle);
                    break;
                case 3: {
                    bundle.put("id", survey.getId());
                    NavigationManager.pushActivity(SurveyActivity.class, bundle, 1098);
                    }
                    break;
            }
        });
    }

    @Override
    public void requestData(ResultInterface ri) {
        // put replaces the value stored on earlier requests, so the user id is never added twice
        // when later pages load.
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());

        // Success is passed on as (obj, null) and failure as (null, error), so ri receives exactly
        // one of the two.
        HttpClientApi.loadDataCollections(
            params,
            (obj) -> { ri.onComplete(obj, null); },
            (error) -> { ri.onComplete(null, error); }
        );
    }

    @Override
    public void onLoadData(Object obj) {
        // The base class handles the result first, and then the options menu is rebuilt to match
        // the new data.
        super.onLoadData(obj);

        // Invalidate options menu
        invalidateOptionsMenu();
    }

    @Override
    public SurveysDataAdapter newAdapter() {
        return new SurveysDataAdapter(getContext());
    }

    @Override
    public Survey newResource(String result) {
        return Survey.initWithJson(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both conditions must hold. A cancelled survey, or a result for some other request code,
        // leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1098) {
                // Reload data
                this.loadData();
            }
        }
    }
}
