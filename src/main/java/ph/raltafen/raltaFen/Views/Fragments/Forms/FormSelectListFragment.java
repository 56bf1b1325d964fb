/*
 * Lists law schools or fields of specialization to pick from, with a leading "None" entry, and
 * reports the tapped row. The caller sets the list type, the currently selected id and a
 * ResultInterface before loading. loadData fetches the matching list from the server, and
 * renderList turns each model into an OptionItem, checking the one whose id equals selected. A tap
 * passes that row's OptionItem to the ResultInterface.
 */
package ph.raltafen.raltaFen.Views.Fragments.Forms;

import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Components.OptionItem;
import ph.raltafen.raltaFen.Models.FieldSpecialization;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.LawSchool;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.SelectDataAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class FormSelectListFragment extends ComponentsFragment<SelectDataAdapter> implements AdapterView.OnItemClickListener {

    /**
     * Id of the option to show as checked; compared as a string against each model id.
     */
    protected String selected;
    /**
     * Decides which list loadData fetches; it must be set before loadData runs.
     */
    protected Constants.SelectList type;
    protected ResultInterface resultInterface;

    @Override
    public SelectDataAdapter getAdapter() {
        // Reuses the existing adapter so it keeps pointing at the same items list that renderList
        // fills.
        if(adapter!=null){
            return adapter;
        }
        return new SelectDataAdapter(getContext(), items);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Registered after super.initialize(), which is expected to have set up listView by then.
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initializeItems() {

    }

    public void setType(Constants.SelectList type) {
        this.type = type;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    @Override
    public void loadData(){
        // Switching on a null type throws NullPointerException, and SelectList values other than
        // these two load nothing.
        switch (type){
            case LawSchool:
                loadLawSchool();
                break;
            case FieldSpecialization:
                loadFieldSpecialization();
                break;
        }
    }

    protected void loadFieldSpecialization(){
        UIManager.showProgress();
        HttpClientApi.loadFieldSpecialization(new HashMap<>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UIManager.hideProgress();
                // The response JSON is parsed into a model whose getItems() holds the individual
                // FieldSpecialization entries.
                Model fieldSpecialization = (Model) FieldSpecialization.initWithJson(response, FieldSpecialization.class);
                renderList(fieldSpecialization);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error nothing is rendered and the caller's ResultInterface is not notified.
                UIManager.showError(error);
            }
        });
    }

    protected void loadLawSchool(){
        UIManager.showProgress();
        HttpClientApi.loadLawSchool(new HashMap<>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UIManager.hideProgress();
                Model lawSchool = (Model) LawSchool.initWithJson(response, LawSchool.class);
                renderList(lawSchool);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.showError(error);
            }
        });
    }

    protected void renderList(Model model){

        OptionItem option;

        // Id "0" stands for no choice, matching the forms that treat ids of 0 or less as unset;
        // this option is never checked.
        option = new OptionItem("0");
        option.setValue(getString(R.string.TITLE_NONE));
        addItem(option);

        List<?> items = model.getItems();

        // Items are appended to whatever the list already holds, keeping the server's order after
        // "None".
        for (int i = 0; i < items.size(); i++){
            addItem(createItemFromModel((Model) items.get(i)));
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Builds an option from the model's id and display text, and returns null for any other model
     * type.
     */
    protected OptionItem createItemFromModel(Model model){

        OptionItem item = null;

        if(model instanceof FieldSpecialization){
            FieldSpecialization m = (FieldSpecialization) model;
            item = new OptionItem(m.id);
            item.setValue(m.field);
            // Comparing with m.id.equals(selected) means a null selected checks nothing.
            item.setChecked(m.id.equals(selected));
        }else if(model instanceof LawSchool){
            LawSchool m = (LawSchool) model;
            item = new OptionItem(m.id);
            item.setValue(m.school);
            item.setChecked(m.id.equals(selected));
        }

        return item;

    }

    public void setResultInterface(ResultInterface resultInterface) {
        this.resultInterface = resultInterface;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if(resultInterface!=null){
            // position indexes items directly, so position 0 delivers the "None" option with id
            // "0".
            resultInterface.onComplete(items.get(position), null);
        }
    }
}
