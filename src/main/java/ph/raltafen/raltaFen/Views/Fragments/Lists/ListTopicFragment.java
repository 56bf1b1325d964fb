/*
 * Lists forum topics with server-side search and opens ForumActivity for a tapped topic.
 * setUserId() adds or removes a user-id parameter on later topic requests, so the same fragment
 * can serve either one user's topics or requests without a user id. Items are parsed with the
 * single-argument Topic.initWithJson.
 */
package ph.raltafen.raltaFen.Views.Fragments.Lists;

import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Controllers.Services.ForumActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Topic;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.TopicDataAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ListModelFragment;

public class ListTopicFragment extends ListModelFragment<Topic, TopicDataAdapter> {
    /**
     * Mirrors the last argument passed to setUserId().
     */
    String userId = null;

    @Override
    protected void initialize() {
        // The search settings are set before super.initialize(), so they are already in place when
        // the base setup runs.
        this.searchPlaceholder = this.getString(R.string.MESSAGE_SEARCH_TOPICS);
        this.isSearchServerSide = true;
        super.initialize();

        HashMap<String, String> sorts = new HashMap<>();
    }

    public void setUserId(String userId) {
        this.userId = userId;

        // A non-null id adds KEY_USER_ID to the request parameters, and null removes it, switching
        // back to requests without a user id.
        if (userId != null) {
            this.addParams(this.getString(R.string.KEY_USER_ID), userId);
        }
        else {
            this.removeParams(this.getString(R.string.KEY_USER_ID));
        }
    }

    @Override
    protected TopicDataAdapter getAdapter() {
        return new TopicDataAdapter(this.getContext(), this.items);
    }

    @Override
    protected void fetchData(Map<String, Object> params, final ResultInterface resultInterface) {
        // Forwards either the response string or the Volley error to onComplete, with the other
        // argument null.
        HttpClientApi.loadTopics(params, new Response.Listener<String>() {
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
    protected Topic getResourceFromJson(Object json) {
        // The json value must be a String; this initWithJson form takes only the string, unlike
        // the class-taking form used for events and users.
        return Topic.initWithJson((String) json);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Topic topic = this.items.get(position);
        HashMap<String, Serializable> params = new HashMap<>();
        // Passed under KEY_ID, the topic id the forum screen loads.
        params.put(getString(R.string.KEY_ID), topic.id);
        NavigationManager.pushActivity(ForumActivity.class, params);
    }
}
