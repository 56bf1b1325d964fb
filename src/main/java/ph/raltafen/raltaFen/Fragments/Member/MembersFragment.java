/*
 * Lists members in a searchable, server-side-filtered list sorted by name, and opens a member's
 * profile on tap. initialize sets the search options, adds a default name-ascending sort and
 * merges any "params" map from the arguments into the request parameters. onViewCreated then
 * starts loading: fetchData sends those parameters to the users endpoint, and each JSON result
 * becomes a User row. The chapterLinkable flag goes with the tapped member's id to the member
 * screen.
 */
package ph.raltafen.raltaFen.Fragments.Member;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.navigation.Navigation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.MemberDataAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ListModelFragment;

public class MembersFragment extends ListModelFragment<User, MemberDataAdapter> {

    protected boolean chapterLinkable = true;

    @Override
    protected void initialize () {
        // Search flags are set before super.initialize() so the base list sees them during its
        // setup.
        hasSearch = true;
        searchPlaceholder = getString(R.string.MESSAGE_SEARCH_MEMBERS);
        isSearchServerSide = true;
        super.initialize();

        HashMap<String, String> sorts = new HashMap<>();
        sorts.put(getString(R.string.KEY_NAME), getString(R.string.KEY_ASC));
        this.addParams("sorts", sorts);

        Bundle bundle = this.getArguments();
        if ( bundle != null ) {
            // The "params" argument must be a HashMap<String, Serializable>, or this cast throws
            // ClassCastException. Its entries are added after the default sort.
            HashMap<String, Serializable> params = (HashMap<String, Serializable>) bundle.get("params");
            if ( params != null && params.size() > 0 ) {
                for ( Map.Entry<String, Serializable> param : params.entrySet() ) {
                    this.addParams(param.getKey(), param.getValue());
                }
            }
        }

    }

    @Override
    protected MemberDataAdapter getAdapter() {
        return new MemberDataAdapter(getContext(), items);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    @Override
    protected void fetchData(Map<String, Object> params, ResultInterface ri) {
        // A null ri is allowed: the network call still runs and its result is dropped.
        HttpClientApi.loadUsers(params, response -> {
            if (ri != null) {
                ri.onComplete(response, null);
            }
        }, error -> {
            if (ri != null) {
                ri.onComplete(null, error);
            }
        });
    }

    @Override
    protected User getResourceFromJson(Object object) {
        return (User) User.initWithJson((String) object, User.class);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        User user = items.get(i);

        // The id and the flag are copied into a Bundle as Serializable values, so the navigation
        // to memberFragment receives them as arguments.
        HashMap<String, Serializable> params = new HashMap<>();
        params.put(getString(R.string.KEY_ID), user.id);
        params.put(getString(R.string.KEY_CHAPTER_LINK), this.chapterLinkable);
        Bundle b = new Bundle();

        if ( ! params.isEmpty() ) {
            for ( Map.Entry<String, Serializable> param : params.entrySet() ) {
                b.putSerializable(param.getKey(), param.getValue());
            }
        }

        Navigation.findNavController(adapterView).navigate(R.id.memberFragment, b);
    }

    public void setChapterLinkable(boolean viewable) {
        this.chapterLinkable = viewable;
    }
}
