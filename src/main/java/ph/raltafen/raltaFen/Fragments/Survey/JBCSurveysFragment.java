/*
 * Paginated, searchable list of JBC surveys for the signed-in user. Each response is parsed into a
 * JBCSurvey whose embedded items either replace the list or are appended, and the pagination
 * controls are updated from its page data. Picking a row opens the survey screen with request code
 * 1098, and an OK result reloads the list.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.OnItemSelectedListener;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Services.JBCSurveyActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class JBCSurveysFragment extends BaseListFragment<JBCSurvey, JBCSurveysDataAdapter> implements OnItemSelectedListener<JBCSurvey> {

    @Override
    public void initialize() {

        // Set before super.initialize() so the base list is built as paginated.
        paginated = true;

        super.initialize();

        searchView.setVisibility(View.VISIBLE);

        ((ImageView) listEmpty.findViewById(R.id.emptyImage)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_survey));

        adapter.setOnItemSelectedListener(this);

        listView.applyDivider();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.jbc_surveys_fragment;
    }

    @Override
    public void requestData(ResultInterface postHandle) {

        // Adds the user id to the shared params map; other entries already in it are kept.
        params.put(getString(R.string.KEY_USER_ID), SessionManager.auth().getId());

        HttpClientApi.loadJBCSurveys(params, postHandle);
    }

    @Override
    public JBCSurvey newResource(String data) {
        return (JBCSurvey) JBCSurvey.initWithJson(data, JBCSurvey.class);
    }

    @Override
    public JBCSurveysDataAdapter newAdapter() {
        return new JBCSurveysDataAdapter(getContext());
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        invalidateOptionsMenu();
    }

    @Override
    public void setResource(JBCSurvey item, boolean replace) {

        this.resource = item;

        // When replace is true, the list takes the new page's items; when it is false, they are
        // appended as the next page.
        if(replace)
            setItems(item.getJBCItems());
        else
            addItems(item.getJBCItems());

        listView.updatePagination(item.getPage(), item.getPageCount(), item.getTotalItems());

    }

    @Override
    public void onItemSelected(View view, int position, JBCSurvey data) {

        HashMap<String, Serializable> args = new HashMap<>();
        // These keys match the ones JBCSurveyFragment reads from its arguments, and the survey
        // goes in as a Serializable.
        args.put("id", data.applicant_user_id);
        args.put("jbc_survey", data);

        NavigationManager.pushActivity(JBCSurveyActivity.class, args, 1098);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == Activity.RESULT_OK && requestCode== 1098)  {
            // A detail screen that closed with changes triggers a fresh load of the list.
            loadData();
        }

    }

}
