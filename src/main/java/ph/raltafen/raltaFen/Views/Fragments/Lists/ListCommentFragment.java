/*
 * Shows the comments of one topic as a list topped by a header that repeats the topic: the author
 * row, the title, the description and a horizontally snapping image carousel. initialize() adds a
 * newest-first sort, and initializeListView() builds the header and the carousel. setTopic() then
 * fills the header and adds the topic id to the request parameters. Comments are loaded through
 * HttpClientApi.loadComments and each item is parsed from its JSON string. setTopic() reads views
 * from the header built during list setup, so it has to be called after initializeListView().
 */
package ph.raltafen.raltaFen.Views.Fragments.Lists;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Activities.Members.MemberActivity;
import ph.raltafen.raltaFen.Models.Comment;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.Topic;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.CommentDataAdapter;
import ph.raltafen.raltaFen.Views.Adapters.ImageDataAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayTopic;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayUserHeader;
import ph.raltafen.raltaFen.Views.Components.PagerDecoration;
import ph.raltafen.raltaFen.Views.Fragments.Base.ListModelFragment;

public class ListCommentFragment extends ListModelFragment<Comment, CommentDataAdapter> {
    /**
     * Last topic passed to setTopic(); it is null until then, or after a null topic is passed.
     */
    Topic topic = null;
    DisplayTopic header;

    /**
     * Adapter behind the carousel; it is created empty in initializeGallery() and refilled by
     * setTopic().
     */
    ImageDataAdapter imageAdapter;
    RecyclerView carousel;

    @Override
    protected void initialize() {
        // Search is switched off before super.initialize(), so the flag is already set when the
        // base setup runs.
        this.hasSearch = false;
        super.initialize();

        // Sorts by update time descending, keyed through the string resources, so the newest
        // comments come first.
        HashMap<String, String> sorts = new HashMap<>();
        sorts.put(getString(R.string.KEY_UPDATE_TIME), getString(R.string.KEY_DESC));
        addParams("sorts", sorts);
    }

    @Override
    protected void initializeListView() {
        super.initializeListView();
        initializeHeader();
    }

    public void initializeHeader() {
        this.header = new DisplayTopic(this.getContext());
        View rootView = header.getRootView();
        initializeGallery(rootView);
        // The header is added to the list view as a header row, so it scrolls together with the
        // comments.
        this.listView.addHeaderView(this.header);
    }

    private void initializeGallery(View rootView) {
        this.carousel = rootView.findViewById(R.id.carousel);
        this.carousel.setHasFixedSize(true);

        // The layout is horizontal and not reversed, and the LinearSnapHelper settles each fling
        // on the item nearest the centre.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.carousel.setLayoutManager(layoutManager);
        this.carousel.setItemAnimator(new DefaultItemAnimator());
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(this.carousel);

        // The carousel starts with an empty image list, and pictures appear only once setTopic()
        // hands over topic.images.
        ArrayList<String> images = new ArrayList<>();
        imageAdapter = new ImageDataAdapter(images, false);
        this.carousel.setAdapter(imageAdapter);

        this.carousel.addItemDecoration(new PagerDecoration(this.getContext()));
    }

    public void setTopic(final Topic topic) {
        this.topic = topic;
        // A null topic is stored, but the topic-id parameter and the header keep whatever they
        // held before.
        if (topic == null) {
            return;
        }

        // Adds the topic id under KEY_TOPIC_ID, so later comment requests carry this topic's id.
        this.addParams(this.getString(R.string.KEY_TOPIC_ID), topic.id);

        DisplayUserHeader user = this.header.findViewById(R.id.user);
        // Initials are set only when both names are present and non-empty; for example, "Ana" and
        // "Cruz" give "AC". Otherwise the photo initials are left as they were.
        if (topic.given_name != null && topic.last_name != null
                && !topic.given_name.isEmpty() && !topic.last_name.isEmpty()) {
            String photoInitial = "";
            photoInitial += topic.given_name.charAt(0);
            photoInitial += topic.last_name.charAt(0);
            user.setPhotoInitials(photoInitial);
        }

        user.setValue(topic.given_name + " " + topic.last_name);
        user.setDescription(Utilities.timeAgo(this.getContext(), topic.update_time));
        user.setPhoto(topic.photo);
        // Tapping the author row opens MemberActivity with the topic's user_id under KEY_ID; the
        // listener captures the final topic parameter.
        user.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Serializable> params = new HashMap<>();
                params.put(ListCommentFragment.this.getString(R.string.KEY_ID), topic.user_id);
                NavigationManager.pushActivity(MemberActivity.class, params);
            }
        });

        TextView title = this.header.findViewById(R.id.title);
        TextView description = this.header.findViewById(R.id.description);

        title.setText(topic.title);
        description.setText(topic.description);

        // Replaces the carousel's empty starting list with the topic's images.
        this.imageAdapter.setItems(topic.images);
    }

    @Override
    protected CommentDataAdapter getAdapter() {
        return new CommentDataAdapter(this.getContext(), this.items);
    }

    @Override
    protected void fetchData(Map<String, Object> params, final ResultInterface resultInterface) {
        HttpClientApi.loadComments(params, new Response.Listener<String>() {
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
    protected Comment getResourceFromJson(Object json) {
        // The json value must be a String; anything else fails the cast with a ClassCastException.
        return Comment.initWithJson((String) json);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }
}
