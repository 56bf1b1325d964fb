/*
 * Builds a form of cascading select fields, court type then region then municipality then
 * station/branch, from the full court list returned by one HTTP request. An optional court passed
 * in the arguments preselects every field. Each field's change listener rebuilds the options of
 * the fields after it from the shared courts list, clears or auto-fills their values, and calls
 * addBranch, which adds, updates or removes the branch field. On submit the chosen values are
 * matched back to one Court, which is returned with the caller's key in the result intent.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelvalin.core.Components.ListItemValueSort;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class CourtFormFragment extends BaseFormListFragment<ListItem, BaseFormListDataAdapter> {
    /**
     * Parsed server response; its items hold every court the cascading options are built from.
     */
    protected Court resource;
    protected List<ListItem> options;
    /**
     * Returned in the result intent under KEY_KEY so the caller can tell which field this answer
     * belongs to.
     */
    protected String key;
    /**
     * Court passed in by the caller; onLoadData swaps it for the matching instance from the
     * response by id.
     */
    protected Court value;

    @Override
    public void initialize() {
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            this.key = bundle.getString("key");
            this.value = (Court) bundle.get("value");
        }

        // Logs the preselected court as JSON, or null when none was passed.
        Log.e("CourtFormFragment", new Gson().toJson(this.value));

        super.initialize();
        applyClose();
    }

    @Override
    public void requestData(ResultInterface resultInterface) {
        HashMap<String, Object> parameters = new HashMap<>();

        // The empty parameter map requests the whole court list at once.
        HttpClientApi.getCourt(parameters, resultInterface);
    }

    /**
     * Replaces a null or empty branch, type or municipality with "None" on the resource's own
     * Court objects, so the list holds the same objects, now changed. Repeat calls leave them as
     * they are. This lets equals calls run without null checks, and addItemInArrayUnique then
     * drops those "None" values from the options. Region is not changed.
     */
    protected List<Court> getResourceItems() {
        List<Court> items = new ArrayList<>();
        for (int i = 0; i < resource.getItems().size(); i++) {
            Court item = resource.getItems().get(i);
            item.branch = item.branch != null && !item.branch.isEmpty() ? item.branch : "None";
            item.type = item.type != null && !item.type.isEmpty() ? item.type : "None";
            item.municipality = item.municipality != null && !item.municipality.isEmpty() ? item.municipality : "None";
            items.add(item);
        }

        return items;
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);

        // data is the raw JSON string of the response.
        resource = (Court)  Court.initWithJson((String) data, Court.class);

        List<ListItem> items = new ArrayList<>();

        ListItem item;

        options = new ArrayList<>();
        ListItem o = new ListItem();

        List<Court> courts = getResourceItems();

        // create type item
        {
            for (int i = 0; i < courts.size(); i++) {
                Court court = courts.get(i);

                // map value
                if (value != null && value.getId().equals(court.getId())) {
                    value = court;
                }

                // Option id and value are both the type string, so the field's value is the type
                // itself.
                o = (ListItem) ListItem.newInstance(court.type, court.type);
                // e.g. three courts of type "RTC" give a single "RTC" option.
                addItemInArrayUnique(options, o);
            }

            Collections.sort(options, new ListItemValueSort());

            item = new ListItem();
            item.setId("type");
            item.setAttr("required", true);
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
            item.setAttr("searchable", true);
            item.setAttr("validateName", "court");
            item.setAttr("label", "Court Type");
            item.setAttr("options", options);
            item.setAttr("value", value != null ? value.type : null);
            item.setAttr("placeholder", "Select court");
            // Inside the listener, value is the newly chosen type and shadows the field. Region
            // options are rebuilt for that type, region and municipality are cleared, and
            // addBranch gets no municipality, so the branch field is removed.
            item.setAttr("change_listener", (ValueChangeListener) (key, value) -> {

                // add region
                List<ListItem> options = new ArrayList<>();
                if (value != null) {
                    for (int j = 0; j < courts.size(); j++) {
                        Court court = courts.get(j);
                        if (court.type != null && court.type.equals(value)) {
                            ListItem option = (ListItem) ListItem.newInstance(court.region, court.region);
                            addItemInArrayUnique(options, option);
                        }
                    }
                }

                // The region and municipality items are found in the adapter, so this listener
                // relies on both having been added by addItems below.
                ListItem regionItem = (ListItem) adapter.getItemById("region");

                Collections.sort(options, new ListItemValueSort());
                regionItem.setAttr("options", options);
                regionItem.setAttr("value", null);

                adapter.updateItem(adapter.getPositionById("region"), regionItem);

                // set municipality value to null
                ListItem municipalityItem = (ListItem) adapter.getItemById("municipality");
                municipalityItem.setAttr("value", null);
                adapter.updateItem(adapter.getPositionById("municipality"), municipalityItem);

                // add branch if necessary
                addBranch(null, (String) value, null, null);
            });

            items.add(item);
        }

        // create region item
        {
            item = new ListItem();
            options = new ArrayList<>();
            if (value != null) {
                for (int i = 0; i < courts.size(); i++) {
                    Court court = courts.get(i);
                    // Regions are offered only for the preselected court's type, matching what the
                    // type listener would build.
                    if (court.type != null && court.type.equals(value.type)) {
                        o = (ListItem) ListItem.newInstance(court.region, court.region);
                        addItemInArrayUnique(options, o);
                    }
                }

                Collections.sort(options, new ListItemValueSort());
            }

            item.setId("region");
            item.setAttr("required", true);
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
            item.setAttr("searchable", true);
            item.setAttr("validateName", "region");
            item.setAttr("label", "Region");
            item.setAttr("options", options);
            item.setAttr("value", value != null ? value.region : null);
            item.setAttr("placeholder", "Select region");
            // Inside the listener, value is the chosen region. Municipalities are narrowed to
            // courts matching both the current type and this region.
            item.setAttr("change_listener", (ValueChangeListener) (key, value) -> {

                // get type
                ListItem typeItem = (ListItem) adapter.getItemById("type");
                String selectedType = (String) typeItem.getValue();

                // add municipality
                List<ListItem> options = new ArrayList<>();
                if (value != null) {
                    for (int j = 0; j < courts.size(); j++) {
                        Court court = courts.get(j);
                        if (court.type != null &&
                                court.type.equals(selectedType) &&
                                court.region != null &&
                                court.region.equals(value)) {
                            ListItem option = (ListItem) ListItem.newInstance(court.municipality, court.municipality);
                            addItemInArrayUnique(options, option);
                        }
                    }
                }

                ListItem municipalityItem = (ListItem) adapter.getItemById("municipality");

                Collections.sort(options, new ListItemValueSort());
                municipalityItem.setAttr("options", options);
                // With exactly one municipality it is chosen at once, e.g. a region holding only
                // "X" sets the value to "X". addBranch then receives "X" and can show branches
                // straight away.
                if (options.size() == 1) {
                    municipalityItem.setAttr("value", options.get(0).getId());
                } else {
                    municipalityItem.setAttr("value", null);
                }
                adapter.updateItem(adapter.getPositionById("municipality"), municipalityItem);

                // add branch if necessary
                addBranch(null, selectedType, (String) value, (String) municipalityItem.getValue());
            });

            items.add(item);
        }

        // create municipality item
        {
            item = new ListItem();
            options = new ArrayList<>();
            if (value != null) {
                for (int i = 0; i < courts.size(); i++) {
                    Court court = courts.get(i);
                    if (court.type != null &&
                            court.type.equals(value.type) &&
                            court.region != null &&
                            court.region.equals(value.region)) {
                        o = (ListItem) ListItem.newInstance(court.municipality, court.municipality);
                        addItemInArrayUnique(options, o);
                    }
                }

                Collections.sort(options, new ListItemValueSort());
            }

            item.setId("municipality");
            item.setAttr("required", true);
            item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
            item.setAttr("searchable", true);
            item.setAttr("validateName", "municipality");
            item.setAttr("label", "Municipality");
            item.setAttr("options", options);
            item.setAttr("value", value != null ? value.municipality : null);
            item.setAttr("placeholder", "Select municipality");
            // Reads the current type and region from their items so addBranch can filter on all
            // three levels.
            item.setAttr("change_listener", (ValueChangeListener) (key, value) -> {

                // get type
                ListItem typeItem = (ListItem) adapter.getItemById("type");
                String selectedType = (String) typeItem.getValue();

                // get region
                ListItem regionItem = (ListItem) adapter.getItemById("region");
                String selectedRegion = (String) regionItem.getValue();

                // add branch if necessary
                addBranch(null, selectedType, selectedRegion, (String) value);
            });

            items.add(item);
        }

        // The three fields are added first so that a branch field appended by addBranch comes
        // after them.
        adapter.addItems(items);

        // create branch item if necessary
        String selectedBranch =  value != null ? value.branch : null;
        String selectedType =  value != null ? value.type : null;
        String selectedRegion =  value != null ? value.region : null;
        String selectedMunicipality =  value != null ? value.municipality : null;

        addBranch(selectedBranch, selectedType, selectedRegion, selectedMunicipality);
        // Rebuilds the menu so the Submit item is created again with the current loading state.
        invalidateOptionsMenu();
    }

    /**
     * Rebuilds the branch field from courts matching type, region and municipality, reusing the
     * adapter's item if one exists. The field stays only if it has options; otherwise it is
     * removed. Where every matching court's branch is "None", all options are filtered out and the
     * form has no branch field.
     */
    public void addBranch(String selected, String type, String region, String municipality) {
        int pos = adapter.getPositionById("branch");
        List<Court> courts = getResourceItems();

        ListItem branch = pos > -1 ? (ListItem) adapter.getItemById("branch") : new ListItem();

        // map values
        List<ListItem> options = new ArrayList<>();

        // A null region is not checked here, but court.region.equals(null) is false, so a null
        // region also yields no options.
        if (type != null && municipality != null) {
            for (int i = 0; i < courts.size(); i++) {
                Court court = courts.get(i);
                if (court.type != null
                        && court.region != null
                        && court.municipality != null
                        && court.municipality.equals(municipality)
                        && court.region.equals(region)
                        && court.type.equals(type)
                ) {
                    ListItem o = (ListItem) ListItem.newInstance(court.branch, court.branch);
                    addItemInArrayUnique(options, o);
                }
            }
        }

        Collections.sort(options, new ListItemValueSort());
        branch.setId("branch");
        branch.setAttr("required", true);
        branch.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        branch.setAttr("searchable", true);
        branch.setAttr("validateName", "station / branch");
        branch.setAttr("label", "Station / Branch");
        branch.setAttr("options", options);
        branch.setAttr("placeholder", "Select station / branch");
        // An explicit selection wins; otherwise a single option is auto-chosen and two or more
        // leave the value empty, e.g. "Branch 1" and "Branch 2" give null.
        if (selected != null) {
            branch.setAttr("value", selected);
        } else {
            if (options.size() == 1) {
                branch.setAttr("value", options.get(0).getId());
            } else {
                branch.setAttr("value", null);
            }
        }

        // An item that already exists is updated in place; a new one is appended at the end of the
        // form.
        if (options.size() > 0) {
            if (pos > -1) {
                adapter.updateItem(pos, branch);
            } else {
                adapter.addItem(branch);
            }
        } else {
            adapter.removeItemById("branch");
        }
    }

    @Override
    public void postSubmit(Object result) {
        super.postSubmit(result);

        Intent intent = new Intent();
        intent.putExtra(getString(R.string.KEY_KEY), key);

        // preSubmit returns the form values; "None" is mapped to null for region, municipality and
        // branch. Type needs no mapping because "None" is never offered as a type option.
        HashMap<String, Object> parameters = preSubmit();
        parameters.put("region", parameters.get("region") != null && parameters.get("region").equals("None") ? null : parameters.get("region"));
        parameters.put("municipality", parameters.get("municipality") != null && parameters.get("municipality").equals("None") ? null : parameters.get("municipality"));
        parameters.put("branch", parameters.get("branch") != null  && parameters.get("branch").equals("None") ? null : parameters.get("branch"));

        Court selectedCourt = null;
        // getResourceItems changed empty fields on these same objects to "None", so each court's
        // fields are mapped back to null before comparing. A key absent from parameters reads as
        // null, which matches a court without that field.
        for (int i = 0; i < resource.getItems().size(); i++) {
            Court court = resource.getItems().get(i);

            String type = court.type != null && court.type.equals("None") ? null : court.type;
            String region = court.region != null && court.region.equals("None") ? null : court.region;
            String municipality = court.municipality != null && court.municipality.equals("None") ? null : court.municipality;
            String branch = court.branch != null && court.branch.equals("None") ? null : court.branch;

            if (Objects.equals(parameters.get("type"), type) &&
                    Objects.equals(parameters.get("region"), region) &&
                    Objects.equals(parameters.get("municipality"), municipality) &&
                    Objects.equals(parameters.get("branch"), branch)
            ) {
                // The first court matching all four values wins; if none matches, null is sent as
                // the value.
                selectedCourt = court;
                break;
            }
        }

        intent.putExtra("value", selectedCourt);

        // Passes -1 as the result code along with the intent holding the key and the court.
        NavigationManager.popActivity(-1, intent);
    }

    /**
     * Adds item unless an entry with the same non-null id is already present, the list already
     * contains an equal item, or its value is null or "None". The loop catches repeats by id; the
     * contains check uses the item's equals.
     */
    protected void addItemInArrayUnique(List<ListItem> lists, ListItem item) {
        boolean contains = false;
        for (int ix = 0; ix < lists.size(); ix++) {
            ListItem current = lists.get(ix);
            if (item.getId() != null && current.getId() != null && current.getId().equals(item.getId())) {
                contains = true;
                break;
            }
        }

        if (!lists.contains(item) && !contains && item.getValue() != null && !item.getValue().equals("None")) {
            lists.add(item);
        }
    }

    @Override
    public ListItem newResource(String json) {
        return (ListItem) ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public BaseFormListDataAdapter newAdapter() {
        return new BaseFormListDataAdapter(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Item id 0 is the Submit action; it stays disabled while loading is true.
        menu.add(0, 0, 0, getString(R.string.TITLE_SUBMIT)).setEnabled(!loading).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()){
            // Id 0 is the Submit item added in onCreateOptionsMenu; the base handler still runs
            // for every item and its result is returned.
            case 0:
                submit();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
