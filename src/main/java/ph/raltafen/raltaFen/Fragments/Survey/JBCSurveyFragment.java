/*
 * Shows one applicant's JBC surveys as a list of rows: a header with the applicant, a position
 * picker when there is more than one survey, the selected survey's content, and an action row. It
 * loads the applicant's surveys from the server, keeps selected pointing at the chosen survey, and
 * rebuilds the rows whenever data arrives or the picker changes. A child screen returning OK for
 * request 1098 triggers a reload and marks the screen changed, so going back reports OK to the
 * caller.
 */
package ph.raltafen.raltaFen.Fragments.Survey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.OnBackListener;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;

public class JBCSurveyFragment extends BaseListFragment<JBCSurvey, JBCSurveyDataAdapter> implements OnBackListener {

    /**
     * Both come from the arguments; selected is later replaced with fresh instances from the
     * server.
     */
    protected String id;
    protected JBCSurvey selected;

    /**
     * Set once a child screen reports a change; it decides the result sent back on back press.
     */
    protected boolean changed = false;

    @Override
    public void initialize() {

        // Arguments are read before the base initialization, so id and selected are already set
        // when it runs.
        Bundle args = getArguments();

        if(args!=null) {
            id = args.getString("id");
            selected = (JBCSurvey) args.get("jbc_survey");
        }

        super.initialize();

        applyBack();

    }

    @Override
    public void onResume() {
        super.onResume();
        applyBack();
    }

    @Override
    public void requestData(ResultInterface postHandle) {

        HashMap<String, Object> params = new HashMap<>();
        // Fetches the surveys for this applicant, together with the signed-in user's id.
        params.put("applicant_user_id", id);
        params.put("user_id", SessionManager.auth().getId());

        HttpClientApi.loadJBCSurveys(params, postHandle);

    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);

        resource = JBCSurvey.initWithJson((String) data);

        // Points selected at the freshly parsed survey with the same id, so the rows show current
        // data; if none matches, the object passed in is kept.
        if(selected!=null && resource.getJBCItems().size() > 0) {

            for(int i=0; i<resource.getJBCItems().size(); i++) {

                JBCSurvey surveyItem = resource.getJBCItems().get(i);

                if(surveyItem.getId().equals(selected.getId())) {
                    selected = surveyItem;
                    break;
                }

            }
        }

        loadItems();

    }

    protected void loadItems() {

        adapter.clear();

        List<JBCSurvey> items = resource.getJBCItems();
        List<ListItem> listData = new ArrayList<>();

        ListItem listItem = new ListItem();

        ListItem header = new ListItem();
        header.setId("survey");
        header.setViewType(JBCSurveyDataAdapter.LIST_ITEM_JBC_HEADER);
        header.setAttr("value", selected);
        listData.add(header);

        // The picker is added only for several surveys: with one survey the list has three rows,
        // with several it has four.
        if(items.size() > 1) {

            ListItem position = new ListItem();
            position.setViewType(JBCSurveyDataAdapter.LIST_ITEM_JBC_POSITION);
            position.setId("position");
            position.setAttr("label", "Position Applied For");
            position.setAttr("placeholder", "Select one");

            List<ListItem> items_dropdown = new ArrayList<>();

            for(int i=0; i<items.size(); i++) {
                JBCSurvey item = items.get(i);

                // Each option's id is the survey id, so picker values compare with
                // selected.getId(). The court becomes the tag, and the survey is attached for the
                // vote line.
                ListItem option = (ListItem) ListItem.newInstance(item.getId(), item.title);
                option.setAttr("data", item);
                option.setAttr("tag", item.court);
                option.setAttr("survey", item);

                items_dropdown.add(option);

            }

            position.setAttr("options", items_dropdown);
            position.setAttr("value", selected.getId());
            position.setAttr("onChange", (ValueChangeListener) (name, value) -> {

                // A null or empty value, as from Select with nothing checked, changes nothing. An
                // id that matches no survey keeps the previous selection, which is still reloaded.
                if(value!=null && !((String) value).isEmpty()) {

                    for(int i=0; i<items.size(); i++) {

                        JBCSurvey item = items.get(i);

                        if(item.getId().equals(value)) {
                            selected = item;
                            break;
                        }
                    }

                    if(selected!=null) {
                        selected.apply();

                        setLoading(true);

                        // After 800 ms the rows are rebuilt around the new selection and the
                        // loading state is cleared.
                        Utilities.setTimeout(() -> {
                            loadItems();
                            setLoading(false);
                        }, 800);

                    }

                }

            });

            listData.add(position);

        }

        listItem = new ListItem();
        listItem.setId("survey");
        listItem.setViewType(10);
        listItem.setAttr("value", selected);
        // The content row hides its title when the picker already names the position.
        listItem.setAttr("hideTitle", items.size() > 1 ? true : false);
        listData.add(listItem);

        listItem = new ListItem();
        listItem.setId("action");
        listItem.setViewType(12);
        listItem.setAttr("value", selected);
        listData.add(listItem);

        adapter.setItems(listData);

        invalidateOptionsMenu();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 1098 counts as a change, and it reloads from the server.
        if(resultCode == Activity.RESULT_OK && requestCode== 1098)  {
            changed = true;
            loadData();
        }

    }


    @Override
    public boolean onBackPress() {

        // After a change, the screen closes with RESULT_OK, which JBCSurveysFragment treats as a
        // reason to reload for request 1098.
        if(changed) {
            Intent result = new Intent();
            NavigationManager.popActivity(Activity.RESULT_OK, result);
        } else
            NavigationManager.popActivity();

        return true;

    }

    @Override
    public JBCSurvey newResource(String data) {
        return JBCSurvey.initWithJson(data);
    }

    @Override
    public JBCSurveyDataAdapter newAdapter() {
        return new JBCSurveyDataAdapter(getContext());
    }

}
