/*
 * Shows the create or edit form for a forum topic and submits it. Loading first fetches the help
 * center entry to build a prefilled help link, then fetches the topic when a "topic_id" argument
 * was given. onLoadData parses the topic into forum, and loadItems builds the header, image,
 * title, description and footer fields. On publish, preSubmit splits the chosen images into hosted
 * URLs and local files, and requestSubmit creates or updates the topic without the local files.
 * requestUpload then sends those files before completing, and postSubmit shows the result.
 */
package ph.raltafen.raltaFen.Fragments.Forum;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.ListItemInterface;
import com.pelvalin.core.Fragments.List.ListItemViewHolder;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class ForumFormFragment extends BaseFormListFragment<ListItem, BaseFormListDataAdapter> {

    /**
     * Set from the arguments in initialize; null means create mode, and it also picks the title
     * and the success message.
     */
    protected String forumID = null;
    /**
     * Null until a topic is loaded; requestSubmit uses it to choose between update and create.
     */
    protected Forum forum = null;
    /**
     * Help center link built in loadData; it is null after a parse failure, which leaves the
     * footer without an anchor.
     */
    protected ListItem link = null;

    @Override
    public void initialize() {
        mountable = true;
        // Required for onCreateOptionsMenu to be called, so the Publish action appears.
        setHasOptionsMenu(true);
        super.initialize();

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        String title = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.forumID = bundle.getString("topic_id");
        }

        title = (this.forumID == null) ? "Create a Topic" : "Edit Topic";
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public void loadData(boolean clear, final ResultInterface result) {

        HashMap<String, Object> params = new HashMap<>();
        // The help center request runs first; if it fails, the result gets the error and the topic
        // is never requested.
        HttpClientApi.loadHelpCenter(params, (data) -> {
            try {

                link = new ListItem();
                JSONObject json = new JSONObject((String) data);
                User user = SessionManager.auth();
                link.setId("help");
                link.setAttr("value", json.getString("title"));
                String url = json.getString("url");
                if (url != null) {
                    StringBuffer buffer = new StringBuffer(url);
                    if(user.email != null) {
                        buffer.append("?tf_anonymous_requester_email=" + Uri.encode(user.email));
                    }
                    if(user.mobile != null) {
                        // The length comparison tells whether any parameter has been appended yet:
                        // only the first one present gets "?", later ones "&". With no email but a
                        // mobile number, for example, the mobile parameter starts the query.
                        buffer.append((buffer.length() == url.length() ? "?" : "&") + "tf_900012469346=" + Uri.encode(user.mobile));
                    }
                    if(user.roll_number != null) {
                        buffer.append((buffer.length() == url.length() ? "?" : "&") + "tf_1900001334528=" + Uri.encode(user.roll_number));
                    }
                    if(user.name != null) {
                        buffer.append((buffer.length() == url.length() ? "?" : "&") + "tf_900013459523=" + Uri.encode(user.name));
                    }
                    if(user.birth_date != null) {
                        buffer.append((buffer.length() == url.length() ? "?" : "&") + "tf_900013459543=" + Uri.encode(user.birth_date));
                    }
                    url = buffer.toString();
                }
                link.setAttr("url", url);

            } catch (Exception ex) {
                // Parsing errors are logged and the partial link is dropped. Loading still goes on
                // to the topic request below.
                Log.e(getClass().getSimpleName(), "" + ex.getMessage());
                link = null;
            }

            // Clears existing rows and marks loading before the topic request, however the link
            // step ended.
            resetData();
            setLoading(clear);
            requestData((data1, error) -> result.onComplete(data1, error));
        }, error -> result.onComplete(null, error));
    }

    @Override
    public void requestData(final ResultInterface result) {

        if(forumID == null) {
            // Create mode completes with no data, so onLoadData parses null and forum stays null.
            result.onComplete(null, null);
        }else{
            HttpClientApi.loadTopic(forumID, response -> result.onComplete(response, null),
                    error -> result.onComplete(null, error));
        }
    }

    @Override
    public void onLoadData(Object data) {
        // Null data gives a null forum, which leaves the fields empty for a new topic.
        forum = Forum.initWithJson((String)data);
        super.onLoadData(data);
        // refresh the options menu
        invalidateOptionsMenu();

        loadItems();
    }

    protected void loadItems() {
        // Rows are rebuilt from scratch on each load so repeated loads do not duplicate fields.
        adapter.clear();

        List<ListItem> items = new ArrayList<>();
        final HashMap<String, Object> item = new HashMap<>();

        ListItem header = new ListItem();
        header.setId("header");
        header.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        header.setAttr("description", getString(R.string.MESSAGE_FORUM_FORM_HEADER));
        items.add(header);

        ListItem image = new ListItem();
        // preSubmit reads this field's chosen files back under the same "image" key.
        image.setId("image");
        image.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_FILE_MULTIPLE);
        ArrayList<String> list = new ArrayList();
        image.setAttr(getString(R.string.KEY_VALUES), list);
        image.setAttr("label", "Cover Photo (Optional)");
        image.setAttr("placeholder", "Add Photo");
        if (forum != null) {
            image.setAttr("value", forum.images);
        }
        items.add(image);

        ListItem title = new ListItem();
        title.setId("title");
        title.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        title.setAttr("label", "Topic Title");
        title.setAttr("placeholder", "ex. Why IBP should have a stronger stance on...");
        title.setAttr(getString(R.string.required), true);
        Map<Constants.Validation,Object> rules = new HashMap<>();
        // The title has a Max rule of 100; the description below also has a Min rule of 20.
        rules.put(Constants.Validation.Max, 100);
        title.setAttr("rules", rules);
        if (forum != null) {
            title.setAttr("value", forum.title);
        }
        items.add(title);

        ListItem description = new ListItem();
        description.setId("description");
        description.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXTAREA);
        description.setAttr("label", "Description");
        description.setAttr("placeholder", "provide additional details about your topic");
        description.setAttr(getString(R.string.required), true);
        rules = new HashMap<>();
        rules.put(Constants.Validation.Max, 100);
        rules.put(Constants.Validation.Min, 20);
        description.setAttr("rules", rules);
        if (forum != null) {
            description.setAttr("value", forum.description);
        }
        items.add(description);

        ListItem footer = new ListItem();
        footer.setId("footer");
        footer.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        // With a link the footer ends in an anchor to its URL; otherwise it ends in plain words.
        String footerDescription = getString(R.string.MESSAGE_FORUM_FORM_FOOTER)+((link != null) ? " <a href='"+link.getAttr("url")+"'>Help Center</a>" : " Help Center");
        footer.setAttr("description", footerDescription);
        items.add(footer);

        addItems(items);
        invalidateOptionsMenu();
    }

    @Override
    public ListItem newResource(String jsonString) {
        return (ListItem) ListItem.initWithJson(jsonString, ListItem.class);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Item id 0 is what onOptionsItemSelected matches. The action is disabled while loading or
        // when the form is not enabled, and invalidateOptionsMenu calls rebuild it with fresh
        // state.
        menu.add(Menu.NONE, 0, Menu.NONE, "Publish")
                .setEnabled(!loading && enabled)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            submit();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public BaseFormListDataAdapter newAdapter() {
        return new BaseFormListDataAdapter(getContext()) {

            @Override
            public void onBindViewHolder(BaseListViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);

                if(holder instanceof ListItemViewHolder) {
                    final ListItemInterface item = (ListItemInterface) items.get(position);
                    TextView value = (TextView) (holder.itemView.findViewById(R.id.value));
                    // Each row's value text takes the colour resource in its KEY_COLOR attribute,
                    // or black when that attribute is unset.
                    value.setTextColor(ContextCompat.getColor(context, (Integer)item.getAttr(ForumFormFragment.this.getString(R.string.KEY_COLOR), R.color.black)));
                }
            }
        };
    }

    @Override
    public HashMap<String, Object> preSubmit() {
        HashMap<String, Object> item = super.preSubmit();

        // Every submission is stamped with the signed-in user's id and topic type 0.
        item.put("user_id", SessionManager.auth().getId());
        item.put("type", 0);

        List<String> files = (List<String>) item.get("image");
        List<String> images = new ArrayList<>();
        List<String> uploads = new ArrayList<>();

        if (files != null) {

            for (int i = 0; i < files.size(); i++) {

                String file = files.get(i);
                if (file.contains("http://") || file.contains("https://")) {
                    images.add(file);
                } else {
                    uploads.add(file);
                }
            }
        }

        item.put("images", images);
        item.put("upload_photos", uploads);

        return item;
    }

    @Override
    public void requestSubmit(HashMap<String, Object> data, ResultInterface result) {

        final List<String> files = (List<String>) data.get("upload_photos");
        // Local files are taken out so only the topic fields go to the create or update call.
        data.remove("upload_photos");

        if (forum != null) {
            // Edit mode updates by the id taken from the arguments.
            HttpClientApi.updateTopic(forumID, data,
                    response -> requestUpload(files, forumID, response, result),
                    (error) -> result.onComplete(null, error));
        } else {
            HttpClientApi.createTopic(data, response -> {
                // The new topic's id is only known from the create response, so the response is
                // parsed before uploading.
                Forum forum = Forum.initWithJson((String) response);
                requestUpload(files, forum.getId(), response, result);
            }, (error) -> result.onComplete(null, error));
        }
    }

    protected void requestUpload(List<String> images, String forumID, Object result, final ResultInterface resultInterface) {
        final HashMap<String, Object> fb = new HashMap<>();
        fb.put(getString(R.string.KEY_TOPIC_ID), forumID);
        fb.put(getString(R.string.KEY_TYPE), getString(R.string.KEY_TOPIC));

        // With no local files, the submit completes at once with the topic response.
        if(images != null && images.size() > 0) {
            HttpClientApi.uploadImage((ArrayList<String>)images, getString(R.string.KEY_TOPIC), getString(R.string.KEY_TOPIC_ID), forumID,
                    (data) -> {
                        if (resultInterface != null) {
                            // The upload reply is discarded; the caller gets the topic response
                            // instead.
                            resultInterface.onComplete(result, null);
                        }
                    },
                    (error) -> {
                        if (resultInterface != null ){
                            resultInterface.onComplete(null, error);
                        }
                    });
        } else {
            resultInterface.onComplete(result, null);
        }

    }

    @Override
    public void postSubmit(Object result) {
        super.postSubmit(result);

        // The message depends on forumID, and dismissing the dialog closes the activity with
        // RESULT_OK.
        UIManager.showSuccess(getString((forumID == null)?R.string.MESSAGE_TOPIC_CREATED:R.string.MESSAGE_TOPIC_UPDATED),
                (dialog) -> NavigationManager.popActivity(Activity.RESULT_OK, new Intent()));
    }

}
