/*
 * Lists forum topics of one type at a time, switched by a segmented control that also shows the
 * add button only for community topics. Each request sends the current type with a newest-first
 * sort. Tapping a row, a row's comments button, or the add button opens another screen under
 * request code 1098. A RESULT_OK result for that code reloads the list, so edits, deletions and
 * new topics show up on return.
 */
package ph.raltafen.raltaFen.Fragments.Forum;

import ph.raltafen.raltaFen.Models.Services.Constants;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Controllers.Services.ForumActivity;
import ph.raltafen.raltaFen.Controllers.Services.ForumFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.R;

public class ForumsFragment extends BaseListFragment<ListItem, ForumsDataAdapter>  {

    ExtendedFloatingActionButton add;
    /**
     * Starts on the non-community topic type, which matches the list loaded before any segment is
     * tapped.
     */
    int type = Constants.FORUM_TYPE_IBP_TOPIC;

    @Override
    public void initialize() {

        // The first request starts from page 1.
        params.put("page", 1);

        paginated = true;

        super.initialize();

        add = rootView.findViewById(R.id.add);

        // Replaces the image in the base class's empty-state view with a forum-specific drawable.
        ImageView emptyImage = listEmpty.findViewById(R.id.emptyImage);
        emptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.no_forum));

        SegmentedGroup segmentedGroup = rootView.findViewById(R.id.segmentGroup);

        segmentedGroup.setOnCheckedChangeListener((v, id) -> {
            // Any checked id other than the topic button maps to the community type.
            type = id == R.id.btnIBPTopic ? Constants.FORUM_TYPE_IBP_TOPIC : Constants.FORUM_TYPE_COMMUNITY;

            Log.e("Type", "" + type + " - " + id + " - " + R.id.btnIBPTopic + " - " + (id == R.id.btnIBPTopic));

            // Members can only add topics of type 0
            add.setVisibility(type != Constants.FORUM_TYPE_COMMUNITY ? View.GONE : View.VISIBLE);

            // Reloads so requestData sends the newly chosen type.
            loadData();
        });

        // The local params map shadows the fragment's request params; it only carries the tapped
        // topic's id to the detail screen.
        adapter.setOnItemSelectedListener((v, pos, data) -> {
            HashMap<String, Serializable> params = new HashMap<>();

            params.put(getString(R.string.KEY_ID), data.getId());

            NavigationManager.pushActivity(ForumActivity.class, params, 1098);
        });

        add.setOnClickListener((v) -> {
            // Opens a blank form, which the form screen can treat as creating a new topic.
            NavigationManager.pushActivity(ForumFormActivity.class, new HashMap<String, Serializable>(), 1098);
        });
    }

    @Override
    public void requestData(@NonNull ResultInterface result) {
        // Sort and type are written into params on every request, so paging and reloads always use
        // the current segment.
        Map<String, String> sorts = new HashMap<>();
        sorts.put("update_time", "DESC");

        params.put("sorts", sorts);
        params.put("type", type);

        HttpClientApi.loadTopics(params, (res) -> {
            result.onComplete(res, null);
        }, (err) -> {
            result.onComplete(null, err);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("Tag", resultCode + " - " + (1098 == requestCode));

        // Any 1098 result with RESULT_OK reloads, whether it came from the detail screen or from
        // the form.
        if (resultCode == Activity.RESULT_OK && 1098 == requestCode) {
            loadData();
        }
    }

    @Override
    public ListItem newResource(String data) {
        // Parses a page of topics from the response into the list resource.
        return Forum.initWithJson(data);
    }

    @Override
    public ForumsDataAdapter newAdapter() {
        return new ForumsDataAdapter(getContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forums_fragment;
    }

    @Override
    public void setLoading(boolean value) {
        // The menu is rebuilt each time the loading state changes.
        super.setLoading(value);

        invalidateOptionsMenu();
    }
}
