/*
 * Loads the data behind the home list and turns it into three rows, links, events and help, which
 * IBPDataAdapter renders. requestData chains four asynchronous calls: refresh the user, fetch
 * badges, fetch events, then fetch help. It stores the badge and events in fields and passes the
 * help JSON to the callback. onLoadData reads those fields, so it relies on requestData having
 * finished first. A fragment argument can trigger a one-time jump to the pro bono screen, and
 * badge events can reload the list or ask for an app rating.
 */
package ph.raltafen.raltaFen.Fragments.Home.Others;

import ph.raltafen.raltaFen.Models.User;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.android.volley.error.VolleyError;
import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.OnBadgeChangeListener;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Controllers.Services.ProBonoActivity;
import ph.raltafen.raltaFen.Fragments.Home.Dashboard.Banner;
import ph.raltafen.raltaFen.Models.Event;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class IBPFragment extends BaseListFragment<ListItem, IBPDataAdapter> implements OnBadgeChangeListener {

    /**
     * Set by requestData and read by onLoadData when building the link row; null when the server
     * returned no embedded badge.
     */
    UserBadge badge;
    /**
     * Taken from the "banner" fragment argument; when it is non-null, onLoadData opens the pro
     * bono screen once after loading.
     */
    Banner banner;
    /**
     * Events response kept by requestData; onLoadData walks its items to build the events gallery.
     */
    Event event;

    public void requestData(final ResultInterface callback) {
        // Request parameters for the events call, asking for the first page only.
        final Map map = new HashMap<String, String>();
        map.put("page", "1");
        // Each stage starts only after the previous one succeeds; the first failure goes to the
        // callback with a null result, and the later stages never run.
        SessionManager.updateUser((user, error) -> {
            if (user != null) {
                HttpClientApi.requestUserBadge((data, errors) -> {
                    if (errors != null) {
                        callback.onComplete(null, errors);
                    } else {
                        UserBadge userBadge = (UserBadge) UserBadge.initWithJson((String) data, UserBadge.class);
                        // Only the first embedded badge is kept. An empty list leaves it null.
                        badge = userBadge.items.isEmpty() ? null : userBadge.items.get(0);
                        HttpClientApi.loadEvents(map, (dataEvents) -> {
                            event = Event.initWithJson((String) dataEvents);
                            HttpClientApi.loadHelp(new HashMap<>(), (data2) -> {
                                // The help response becomes the resource passed to onLoadData; the
                                // badge and events reach it through the fields instead.
                                callback.onComplete(data2, null);
                            }, (VolleyError errors2) -> {
                                callback.onComplete(null, errors2);
                            });
                        }, (VolleyError errors3) -> {
                            callback.onComplete(null, errors3);
                        });
                    }
                });
            } else {
                callback.onComplete(null, error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void onLoadData(Object resource) {
        super.onLoadData(resource);
        // Rebuilds the whole list, so repeated loads don't append duplicate rows.
        adapter.clear();
        List<ListItem> items = new ArrayList<>();
        ListItem linkItem = new ListItem();
        linkItem.setId("link");
        linkItem.setViewType(IBPDataAdapter.LIST_ITEM_IBP_LINK);
        linkItem.setAttr("badge", badge);
        items.add(linkItem);
        ListItem eventsItem = new ListItem();
        eventsItem.setId("events");
        eventsItem.setAttr("title", "Events");
        eventsItem.setViewType(IBPDataAdapter.LIST_ITEM_IBP_HELP_CENTER);
        List<ListItem> eventsList = new ArrayList<>();
        for (int i = 0; i < event.getItems().size(); i++) {
            Event ev = event.getItems().get(i);
            ListItem li = new ListItem();
            li.setId(ev.getId());
            // "preview" holds the full banner, and "banner" holds the thumbnail when it is
            // non-empty and the full banner otherwise; the gallery holder prefers "preview" for
            // its lightbox.
            li.setAttr("preview", ev.banner);
            li.setAttr("banner", ev.thumbnail != null && !ev.thumbnail.isEmpty() ? ev.thumbnail : ev.banner);
            li.setAttr("title", ev.title);
            li.setAttr("programs", ev.programs);
            eventsList.add(li);
        }
        eventsItem.setAttr("items", eventsList);
        items.add(eventsItem);
        ListItem helpItem = new ListItem();
        helpItem.setId("help");
        helpItem.setAttr("title", "Need help");
        helpItem.setViewType(IBPDataAdapter.LIST_ITEM_IBP_HELP_CENTER);
        List<ListItem> helpList = new ArrayList<>();
        try {
            // Expects a JSON array of objects with title, banner and url strings; entry ids are
            // their positions, "0", "1" and so on.
            JSONArray jHelpList = new JSONArray((String) resource);
            for (int i = 0; i < jHelpList.length(); i++) {
                JSONObject j = jHelpList.getJSONObject(i);
                ListItem li = new ListItem();
                li.setId("" + i);
                li.setAttr("title", j.getString("title"));
                li.setAttr("banner", j.getString("banner"));
                li.setAttr("url", j.getString("url"));
                helpList.add(li);
            }
        } catch ( Exception e) {
            // A malformed entry or missing field stops parsing but keeps the entries already read,
            // so the help row may be partly filled or show its empty state.
            Log.e("Others", "Unable to parse help list", e);
        }
        helpItem.setAttr("items", helpList);
        items.add(helpItem);
        addItems(items);
        // Happens at most once per argument: the field is cleared right after the 800 ms delayed
        // push is scheduled, so later reloads do not reopen the screen.
        if (banner != null) {
            Utilities.setTimeout(()->{
                NavigationManager.pushActivity(ProBonoActivity.class);
            }, 800);
            banner = null;
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        Bundle bundle = getArguments();
        if (bundle != null) {
            banner = (Banner) bundle.get("banner");
        }
        ((ImageView)listEmpty.findViewById(R.id.emptyImage)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_certs));
    }

    public ListItem newResource(String data) {
        // Parses one list item from JSON as a ListItem.
        return (ListItem) ListItem.initWithJson(data, ListItem.class);
    }

    public IBPDataAdapter newAdapter() {
        return new IBPDataAdapter(getContext());
    }

    @Override
    public void onBadgeChange(String id, String type) {
        try {
            // The id argument is parsed as a JSON object whose "data" string is matched against
            // marker substrings.
            JSONObject data = new JSONObject(id);
            String badgeData = data.getString("data");
            Log.e("Others", "" + badgeData);
            // On an identity-validation event, a visible list reloads silently, and the rating
            // prompt appears only if the refreshed user's identification status is now valid.
            if (badgeData != null && badgeData.contains("valid-id")) {
                if (isVisible()) {
                    loadDataSilent((result, error) -> {
                        if (SessionManager.auth().valid_identification_status == User.VALID_IDENTIFICATION_STATUS_VALID) {
                            ShareManager.rateApp(getContext(), getActivity(), null);
                        }
                    });
                }
            }
            // A change-request update asks for a rating directly, without reloading, and only
            // while the fragment is visible.
            if (badgeData != null && badgeData.contains("change-request-updated")) {
                if (isVisible()) {
                    ShareManager.rateApp(getContext(), getActivity(), null);
                }
            }
            // Runs for every badge event whose JSON parses, even when neither marker matches.
            invalidateOptionsMenu();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
