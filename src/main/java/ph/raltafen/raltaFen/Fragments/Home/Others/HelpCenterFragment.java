/*
 * Lists help-center topics and opens the selected one in the about screen with its title and URL.
 * requestData fetches the help list with no parameters; onLoadData then parses the response as a
 * JSON array and turns each object into a ListItem with title, value, banner and url attributes.
 * Items are drawn by HelpCenterDataAdapter, whose selection callback is wired in initialize.
 */
package ph.raltafen.raltaFen.Fragments.Home.Others;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class HelpCenterFragment extends BaseListFragment<ListItem, HelpCenterDataAdapter> {

    @Override
    public void initialize() {
        super.initialize();
        // The listener is set after super.initialize(), once the base class has created the
        // adapter.
        this.adapter.setOnItemSelectedListener((v, p, item) -> {
            HashMap<String, Serializable> args = new HashMap<>();
            args.put("title", (String) item.getAttr("title"));
            args.put("url", (String) item.getAttr("url"));
            // Only the title and URL are forwarded; the about screen gets nothing else from the
            // item.
            NavigationManager.navigateFragment(v, R.id.aboutFragment, args);
        });
    }

    @Override
    public void requestData(ResultInterface ri) {
        HttpClientApi.loadHelp(
                new HashMap<>(),
                (s) -> {
                    ri.onComplete(s, null);
                },
                (err) -> {
                    ri.onComplete(null, err);
                }
        );
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);
        // Clearing first keeps a reload from appending a second copy of the list.
        adapter.clear();
        List<ListItem> items = new ArrayList<>();
        try {
            // Expects an array of objects, each with string title, banner and url. A missing key
            // or unreadable JSON stops parsing there, and the items built before that point are
            // still added.
            JSONArray array = new JSONArray((String) data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                ListItem item = new ListItem();
                // The id is just the item's position in the array, so "0" is the first topic.
                item.setId(i + "");
                item.setAttr("title", obj.getString("title"));
                // value repeats the title because the row holder shows the value text.
                item.setAttr("value", obj.getString("title"));
                item.setAttr("banner", obj.getString("banner"));
                item.setAttr("url", obj.getString("url"));
                items.add(item);
            }
        } catch (Exception ex) {
        }
        addItems(items);
    }

    @Override
    public ListItem newResource(String json) {
        // Builds a plain ListItem from JSON through the base helper.
        return (ListItem) ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public HelpCenterDataAdapter newAdapter() {
        return new HelpCenterDataAdapter(getContext());
    }
}
