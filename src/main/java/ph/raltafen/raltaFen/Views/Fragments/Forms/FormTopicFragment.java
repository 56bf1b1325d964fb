/*
 * Builds a form to create or edit a topic, with a multiple-image row at list position 0 followed
 * by required title and description inputs. Callers set the topic and action first: initializeData
 * copies the topic's title, description and images into the form, and onSubmit shows progress and
 * then creates the topic or updates it by id. Both paths end in uploadPhoto, which uploads any
 * photos against the topic id before hiding progress and passing the first request's response to
 * the callback. Failures go to showError and reach the callback with the VolleyError.
 */
package ph.raltafen.raltaFen.Views.Fragments.Forms;

import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Topic;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.FormDataAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayMultipleImage;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class FormTopicFragment extends FormFragment {

    /**
     * Set through setTopic when editing, or parsed from the createTopic response so that
     * uploadPhoto has the new id.
     */
    protected Topic topic;
    protected String topicId = null;
    /**
     * Defaults to Create; switching to Update also needs a topic set, because edit reads topic.id.
     */
    Constants.ActionType action = Constants.ActionType.Create;

    @Override
    protected void initializeItems() {

        // The list is cleared first, so calling this again does not duplicate rows.
        items.clear();

        DisplayItem photos = new DisplayItem(
                getString(R.string.KEY_IMAGES),
                Constants.ComponentType.DisplayMultipleImage);

        photos.label = "Photos";

        List<String> values = new ArrayList<>();
        // The image row starts with an empty values list. It is added first because other methods
        // fetch its view as adapter.getViews().get(0).
        photos.putAttr(getString(R.string.KEY_VALUES), values);

        addItem(photos);

        FormItem title = new FormItem(
                getString(R.string.KEY_TITLE),
                Constants.ComponentType.FormInputText);

        title.label = getString(R.string.TITLE_TITLE);
        title.validations.put(Constants.Validation.Required, true);
        title.validations.put(Constants.Validation.Max, 100);
        title.placeholder = "add a title for your topic";
        title.putAttr(getString(R.string.KEY_LINES), 1);

        addItem(title);

        FormItem description = new FormItem(
                getString(R.string.KEY_DESCRIPTION),
                Constants.ComponentType.FormInputText);

        description.label = getString(R.string.TITLE_DESCRIPTION);
        description.validations.put(Constants.Validation.Required, true);
        description.validations.put(Constants.Validation.Min, 20);
        description.validations.put(Constants.Validation.Max, 1000);
        description.placeholder = "write description or details about your topic";

        addItem(description);
    }

    @Override
    public void initializeData() {
        super.initializeData();

        // With no topic, as when creating, the form keeps the defaults from initializeItems.
        if (topic == null)
            return;

        Map<String, Object> values = new HashMap<>();

        values.put(getString(R.string.KEY_TITLE), topic.title);
        values.put(getString(R.string.KEY_DESCRIPTION), topic.description);

        setValues(values);

        // Posting to the list view delays the lookup until queued work on the UI thread has run,
        // once the adapter has built its views.
        listView.post(new Runnable() {
            @Override
            public void run() {
                DisplayMultipleImage multipleImage = (DisplayMultipleImage) adapter.getViews().get(0);

                for (String image : topic.images)
                    multipleImage.addValue(image);
            }

        });
    }

    /**
     * Only one request code is handled. Its extras name the target field key and the value: a
     * value for the images key is added to the image row, and any other key sets that field's
     * value.
     */
    @Override
    public void onActivityResult(int requestCode, Intent data) {
        switch (requestCode) {
            // result of the picker screen
            case 1092:

                String key = data.getStringExtra(getString(R.string.KEY_KEY));
                String value = data.getStringExtra(getString(R.string.KEY_VALUE));

                if (key.equals(getString(R.string.KEY_IMAGES))) {
                    DisplayMultipleImage image = (DisplayMultipleImage) adapter.getViews().get(0);
                    image.addValue(value);
                } else {
                    setValue(key, value, true);
                }

                break;
        }
    }

    /**
     * Posts the form values plus the session user id through createTopic, without the image list.
     * On success it stores the parsed topic, so uploadPhoto can attach photos to the new id.
     */
    public void create(final ResultInterface onComplete) {

        HashMap<String, Object> data = (HashMap<String, Object>) getValues();
        final User user = SessionManager.auth();

        data.put(getString(R.string.KEY_USER_ID), user.id);

        DisplayMultipleImage image = (DisplayMultipleImage) adapter.getViews().get(0);

        HttpClientApi.createTopic(data, new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                topic = Topic.initWithJson((String) response);

                uploadPhoto(onComplete, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                UIManager.showError(error);

                if (onComplete != null)
                    onComplete.onComplete(null, error);
            }
        });
    }

    /**
     * Unlike create, includes the image row's current values under the images key, then updates
     * the topic by topic.id before continuing to uploadPhoto.
     */
    public void edit(final ResultInterface onComplete) {

        final HashMap<String, Object> data = (HashMap<String, Object>) getValues();
        final User user = SessionManager.auth();

        data.put(getString(R.string.KEY_USER_ID), user.id);

        DisplayMultipleImage multipleImage = (DisplayMultipleImage) adapter.getViews().get(0);

        data.put(getString(R.string.KEY_IMAGES), multipleImage.getValues());

        HttpClientApi.updateTopic(topic.id, data, new Response.Listener() {
            @Override
            public void onResponse(Object response) {

                uploadPhoto(onComplete, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                UIManager.showError(error);

                if (onComplete != null)
                    onComplete.onComplete(null, error);
            }
        });

    }

    /**
     * If getPhotos returns a non-empty list, it is uploaded under the topic key with topic.id. On
     * success, progress is hidden and the caller receives the earlier create or update response,
     * not the upload's. An empty list completes at once with that same response. The cast requires
     * getPhotos to return an ArrayList.
     */
    protected void uploadPhoto(final ResultInterface onComplete, final Object response) {

        DisplayMultipleImage image = (DisplayMultipleImage) adapter.getViews().get(0);
        List<String> newValues = image.getPhotos();

        if (newValues.size() > 0) {
            Map<String, Object> values = new HashMap<>();

            values.put(getString(R.string.KEY_TOPIC_ID), topic.id);
            values.put(getString(R.string.KEY_TYPE), getString(R.string.KEY_TOPIC));

            HttpClientApi.uploadImage((ArrayList<String>) newValues,
                    getString(R.string.KEY_TOPIC),
                    getString(R.string.KEY_TOPIC_ID),
                    topic.id, new Response.Listener() {

                        @Override
                        public void onResponse(Object obj) {

                            UIManager.hideProgress();

                            if (onComplete != null)
                                onComplete.onComplete(response, null);

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            UIManager.showError(error);
                            if (onComplete != null)
                                onComplete.onComplete(null, error);
                        }
                    });
        } else {

            UIManager.hideProgress();

            if (onComplete != null)
                onComplete.onComplete(response, null);
        }
    }

    @Override
    protected void onSubmit(final ResultInterface onComplete) {
        // Progress is shown once here and hidden in uploadPhoto when everything succeeds; the
        // create and update requests do not hide it themselves.
        UIManager.showProgress();
        switch (action) {
            case Update:
                edit(onComplete);
                break;
            case Create:
                create(onComplete);
                break;
        }
    }

    /**
     * Chooses whether onSubmit calls create or edit.
     */
    public void setAction(Constants.ActionType action) {
        this.action = action;
    }

    /**
     * Supplies the topic that initializeData shows and that edit updates by id.
     */
    public void setTopic(Topic topic) {
        this.topic = topic;
    }
}
