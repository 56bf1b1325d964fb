/*
 * Lists members with server-side search, sorted by name ascending, and opens MemberActivity for a
 * tapped member. The chapterLinkable flag is true unless setChapterLinkable() changes it, and it
 * travels with the member id so the member screen receives it. Subclasses such as the
 * ticket-transfer list reuse this search, sort and loading and replace only the tap handling.
 */
package ph.raltafen.raltaFen.Views.Fragments.Lists;

import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Activities.Members.MemberActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.MemberDataAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ListModelFragment;

public class ListMemberFragment extends ListModelFragment<User, MemberDataAdapter> {
    /**
     * Read at tap time, so a call to setChapterLinkable() takes effect for every later tap.
     */
    protected boolean chapterLinkable = true;

    @Override
    protected void initialize() {
        // The search settings are set before super.initialize(), so they are already in place when
        // the base setup runs.
        this.hasSearch = true;
        this.searchPlaceholder = getString(R.string.MESSAGE_SEARCH_MEMBERS);
        this.isSearchServerSide = true;
        super.initialize();

        // Sorts by name ascending, with both the key and the direction taken from string
        // resources.
        HashMap<String, String> sorts = new HashMap<>();
        sorts.put(getString(R.string.KEY_NAME), getString(R.string.KEY_ASC));
        addParams("sorts", sorts);
    }

    @Override
    protected MemberDataAdapter getAdapter() {
        return new MemberDataAdapter(this.getContext(), this.items);
    }

    @Override
    protected void fetchData(Map<String, Object> params, final ResultInterface resultInterface) {
        // Forwards either the response string or the Volley error to onComplete, never both;
        // nothing happens when resultInterface is null.
        HttpClientApi.loadUsers(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (resultInterface != null) {
                    resultInterface.onComplete(response, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (resultInterface != null) {
                    resultInterface.onComplete(null, error);
                }
            }
        });
    }

    @Override
    protected User getResourceFromJson(Object json) {
        // The json value must be a String, and the result of initWithJson is cast back to User.
        return (User) User.initWithJson((String) json, User.class);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        User user = this.items.get(position);
        HashMap<String, Serializable> params = new HashMap<>();
        params.put(getString(R.string.KEY_ID), user.id);
        // The flag is boxed as a Boolean, which is Serializable like the id, so it fits the params
        // map.
        params.put(getString(R.string.KEY_CHAPTER_LINK), this.chapterLinkable);
        NavigationManager.pushActivity(MemberActivity.class, params);
    }

    public void setChapterLinkable(boolean chapterLinkable) {
        this.chapterLinkable = chapterLinkable;
    }
}
