/*
 * Shows one forum topic as a paginated list: a header row for the topic, then a page of its
 * comments, with a box below for posting a new comment. loadData fetches the topic into forum and
 * only then calls requestData for the comments, so forum is set by the time onLoadData builds the
 * header from it. Posting a comment, or returning with RESULT_OK from the edit form under request
 * code 1098, sets changed and reloads. onBackPress reads changed to finish with RESULT_OK, which
 * tells the opening screen to refresh. The options menu shows edit and remove only once the loaded
 * topic's user_id matches the signed-in user.
 */
package ph.raltafen.raltaFen.Fragments.Forum;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.OnBackListener;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.android.material.button.MaterialButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Controllers.Services.ForumFormActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class ForumFragment extends BaseListFragment<ListItem, ForumCommentDataAdapter> implements OnBackListener  {

    /**
     * Topic parsed from the loadTopic response. It stays null until the first load succeeds, yet
     * onLoadData and the share action read its fields without a check.
     */
    protected Forum forum = null;
    /**
     * Taken from the "id" argument and sent as topic_id when loading comments. It is also the id
     * used for posting, editing and deleting.
     */
    protected String forumId = null;
    /**
     * Set from the "focus" argument. Nothing clears it, so every render of the comment box focuses
     * the field and forces the keyboard open again.
     */
    protected boolean focus = false;
    /**
     * Set after a comment is posted or the topic is edited, so that leaving the screen reports
     * RESULT_OK.
     */
    protected boolean changed = false;
    /**
     * One-shot flag set after posting. The next onLoadData clears it and scrolls to position 1,
     * the first row below the header.
     */
    protected boolean scrollTo = false;

    @Override
    public void initialize() {
        paginated = true;
        setHasOptionsMenu(true);

        // Comments are sorted by update time, newest first, using keys from string resources.
        Map<String, String> sorts = new HashMap<>();
        sorts.put(getString(R.string.KEY_UPDATE_TIME), getString(R.string.KEY_DESC));

        putParam("sorts", sorts);

        super.initialize();

        // Without arguments, forumId stays null and no topic_id filter is added to params.
        Bundle args = getArguments();
        commentContainer = rootView.findViewById(R.id.commentContainer);

        if (args != null) {
            forumId = args.getString("id");
            params.put("topic_id", forumId);
            focus = args.getBoolean("focus", false);
        }

        // Also called from onResume, so the back handling is applied again whenever the fragment
        // returns to the foreground.
        applyBack();

        listView.addItemDecoration(new DividerItemDecoration(getContext(), listView.getOrientation()));
    }

    @Override
    public void onResume() {
        super.onResume();

        applyBack();
    }

    @Override
    public void loadData(boolean selectable, @NonNull ResultInterface result) {
        // Clears the current data before both requests start. A failure in either request reaches
        // result with null data and the error.
        resetData();
        setLoading(selectable);

        // The topic itself is loaded first, then its comments
        HttpClientApi.loadTopic(forumId, (res) -> {
            // The topic is replaced before the comments are requested, so onLoadData always sees
            // the topic from the same load.
            forum = Forum.initWithJson((String) res);

            requestData(result::onComplete);
        }, (err) -> {
            result.onComplete(null, err);
        });
    }

    @Override
    public void requestData(@NonNull ResultInterface result) {

        HttpClientApi.loadComments(params, (res) -> {
            result.onComplete(res, null);
        }, (err) -> {
            result.onComplete(null, err);
        });
    }

    @Override
    public void onLoadData(Object data) {
        // Each load rebuilds the whole list instead of appending, so only the current page of
        // comments is shown under the header.
        adapter.clear();

        resource = newResource((String) data);

        List<ListItem> items = new ArrayList<ListItem>();

        ListItem header = new ListItem();

        // Copies the server's total comment count into the topic so the header row can show it.
        forum.total_comments = resource.getTotalItems();

        header.setId("header");
        header.setAttr("forum", forum);
        header.setAttr("value", forum.title);
        // The header always takes position 0 and uses view type 10, so comment rows start at
        // position 1.
        header.setViewType(10);
        items.add(header);

        if (resource.getItems().size() > 0) {
            items.addAll(resource.getItems());
        }
        else {
            // When the page has no comments, a single empty-state row follows the header, so the
            // header still shows.
            ListItem empty = new ListItem();
            empty.setId("empty");
            empty.setViewType(BaseListDataAdapter.LIST_ITEM_EMPTY);
            empty.setAttr("message", "No comments.");

            items.add(empty);
        }

        listView.updatePagination(resource.getPage(), resource.getPageCount(), resource.getTotalItems());
        adapter.addItems(items);

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        searchView.setEnabled(true);
        searchView.setSubmitButtonEnabled(true);

        // Runs after addItems, so position 1 exists even when it holds only the empty-state row.
        if (scrollTo) {
            scrollTo = false;
            listView.smoothScrollToPosition(1);
        }

        renderComments();

        // Rebuilds the menu now that forum is set, so the author check in onCreateOptionsMenu can
        // pass.
        invalidateOptionsMenu();
    }

    /**
     * Assigned in initialize and again on each renderComments call.
     */
    LinearLayout commentContainer;

    public void renderComments() {
        commentContainer = rootView.findViewById(R.id.commentContainer);

        commentContainer.setVisibility(View.VISIBLE);

        if (focus) {
            View textView = commentContainer.findViewById(R.id.comment);
            textView.requestFocus();

            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        final EditText comment = commentContainer.findViewById(R.id.comment);
        final MaterialButton submit = commentContainer.findViewById(R.id.submit);

        final Activity activity = getActivity();

        // The listener is replaced on every render, so only one submit handler is attached at a
        // time.
        submit.setOnClickListener((v) -> {
            Utilities.hideKeyboard(activity);

            // Only an empty string is rejected, so a comment of spaces is still sent.
            if (comment.getText().toString().isEmpty()) {
                UIManager.showError("Comment field is required.");
            }
            else {
                UIManager.showProgress();

                HashMap<String, Object> data = new HashMap<>();

                // Payload: the signed-in user's id, the topic id and the typed message, with keys
                // from string resources.
                data.put(getString(R.string.KEY_USER_ID), SessionManager.auth().id);
                data.put(getString(R.string.KEY_TOPIC_ID), forumId);
                data.put(getString(R.string.KEY_MESSAGE), comment.getText().toString());

                // On success, the field is cleared and the list reloads. scrollTo then brings the
                // newest comment into view, since comments are sorted newest first.
                HttpClientApi.createComment(data, (res) -> {
                    UIManager.hideProgress();
                    comment.getText().clear();

                    scrollTo = true;
                    changed = true;

                    loadData();
                }, (err) -> {
                    UIManager.showError(err);
                });
            }
        });
    }

    @Override
    public ListItem newResource(String data) {
        // Parses one page of comments from the response, which provides its items, page, page
        // count and total.
        return (ListItem) ForumComment.initWithJson(data, ForumComment.class);
    }

    @Override
    public ForumCommentDataAdapter newAdapter() {
        return new ForumCommentDataAdapter(getContext());
    }

    /**
     * Before the first load forum is null, so only the inherited items appear.
     * invalidateOptionsMenu in onLoadData rebuilds the menu once the topic is known.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Only the author of the topic may edit or remove it
        if (forum != null && forum.user_id.equals(SessionManager.auth().id)) {
            inflater.inflate(R.menu.edit_action, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Attachment choice: two or more images use ACTION_SEND_MULTIPLE with the full URI
            // list, one image goes as a single stream, and without images the thumbnail is sent.
            // With none of these the share is plain text; for example, three images give
            // ACTION_SEND_MULTIPLE with three URIs.
            case R.id.action_share:

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, forum.title);
                intent.putExtra(Intent.EXTRA_TITLE, forum.title);
                intent.putExtra(Intent.EXTRA_TEXT, forum.description);

                if (forum.images.size() > 0) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    ArrayList<Uri> uris = new ArrayList<>();
                    for(String image : forum.images) {
                        Log.e(Constants.TAG, image);
                        uris.add(Uri.parse(image));
                    }

                    if (uris.size() > 1) {
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    }
                    else {
                        intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                    }

                    intent.setType("image/*");
                }
                else if (forum.thumbnail != null) {
                    intent.setType("image/*");
                    Uri uri = Uri.parse(forum.thumbnail);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                }
                else {
                    intent.setType("text/plain");
                }

                startActivity(Intent.createChooser(intent, getString(R.string.TITLE_SHARE)));
                break;
            // Opens the topic form in Update mode for this topic under request code 1098.
            // onActivityResult matches that code to reload.
            case R.id.action_edit:
                HashMap<String, Serializable> data = new HashMap<>();

                data.put(getString(R.string.KEY_ACTION), Constants.ActionType.Update);
                data.put(getString(R.string.KEY_TOPIC_ID), forumId);

                NavigationManager.pushActivity(ForumFormActivity.class, data, 1098);

                break;
            case R.id.action_remove:
                remove();
                break;
            default:
                break;
        }

        // Every item is passed on to the base class, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes the topic and, once the success dialog is dismissed, finishes with RESULT_OK so the
     * opening screen reloads.
     */
    public void delete() {
        UIManager.showProgress();

        HttpClientApi.deleteTopic(forumId, (res) -> {
            UIManager.hideProgress();
            UIManager.showOk(getString(R.string.MESSAGE_TOPIC_DELETED), getString(R.string.TITLE_SUCCESS), (dia) -> {
                NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
            });
        }, (err) -> {
            UIManager.showError(err);
        });
    }

    /**
     * Deletion runs only from the dialog's confirm action. The null second handler means declining
     * does nothing.
     */
    public void remove() {
        UIManager.showYesNo("You are about to delete this topic. You can't undo this action.", getString(R.string.TITLE_DELETE), (dia) -> {
            delete();
        }, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.forum_fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the edit form (request code 1098) that end in RESULT_OK trigger a
        // reload.
        if (resultCode == Activity.RESULT_OK && 1098 == requestCode) {
            changed = true;
            loadData();
        }
    }

    @Override
    public boolean onBackPress() {
        // Report a change to the caller so it can refresh its list
        if (changed) {
            NavigationManager.popActivity(Activity.RESULT_OK, new Intent());
        }
        else {
            NavigationManager.popActivity();
        }

        return true;
    }
}
