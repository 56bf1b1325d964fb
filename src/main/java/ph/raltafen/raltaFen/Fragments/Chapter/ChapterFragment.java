/*
 * Shows one chapter: a header row for the chapter, then one row per officer grouped under titles.
 * initialize reads the chapter id from the arguments, with "0" when absent, and sets the action
 * bar title. onViewCreated then calls loadChapter, which shows a shimmer placeholder, requests the
 * chapter and passes the parsed model to setChapter, which rebuilds the rows through render.
 * Tapping an officer row opens the member screen with that user's id, position and group.
 */
package ph.raltafen.raltaFen.Fragments.Chapter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.Navigation;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class ChapterFragment extends ComponentsFragment implements AdapterView.OnItemClickListener {

    /**
     * Chapter model from the Models package. It stays null until the first response, and render
     * does nothing while it is null.
     */
    protected ph.raltafen.raltaFen.Models.Chapter chapter;
    /**
     * Read by loadChapter at call time and by onItemClick to tell whether the national chapter
     * ("0") is shown.
     */
    protected String chapterId;
    View mainContent;
    ShimmerFrameLayout pageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_display_list_2, container, false);
        // initialize runs before pageLoader and mainContent are looked up, so at that point both
        // are still null.
        initialize();

        pageLoader = (ShimmerFrameLayout) convertView.findViewById(R.id.pagePlaceholder);
        mainContent = convertView.findViewById(R.id.mainContent);
        return convertView;
    }

    @Override
    public void initialize() {
        super.initialize();
        Bundle bundle = this.getArguments();
        // chapter id "0" stands for the national chapter
        if (bundle != null) {
            // A bundle without KEY_ID still gives "0", the same as having no bundle at all.
            this.chapterId = bundle.getString(this.getString(R.string.KEY_ID), "0");
        } else {
            this.chapterId = "0";
        }

        if (this.chapterId.equals("0")) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.ibp_national));
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.ibp_chapter));
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initializeItems() {
        this.items.clear();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load starts only after onCreateView has assigned the placeholder views, so
        // loadChapter can hide the content and start the shimmer.
        loadChapter();
    }

    protected void render() {
        if (this.chapter == null) return;
        // Clearing first makes a second render replace the rows instead of appending duplicates.
        this.items.clear();
        // The header row always goes first, so position 0 is never a user row, and onItemClick
        // ignores it.
        DisplayItem item = new DisplayItem(this.getString(R.string.KEY_NAME), Constants.ComponentType.DisplayChapterItem);
        item.putAttr(this.getString(R.string.KEY_CHAPTER), this.chapter);
        addItem(item);

        for (Object row : chapter.officers) {
            try {
                // Each officers entry is serialized back to JSON and read as an object with a
                // "title" string and a "data" array of users. For example
                // {"title":"Officers","data":[u1,u2]} adds two user rows, both grouped under
                // "Officers".
                JSONObject jsonObject = new JSONObject(new Gson().toJson(row));
                String title = jsonObject.getString("title");
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject dataObject = jsonArray.getJSONObject(i);
                    User user = (User) User.initWithJson(dataObject.toString(), User.class);
                    // The user_id becomes the row key, which onItemClick sends as KEY_ID. The
                    // group title goes both into the constructor and into the KEY_GROUP attribute.
                    item = new DisplayItem(user.user_id, Constants.ComponentType.DisplayUserItem, title);
                    item.iconRight = getString(R.string.FA_ANGLE_RIGHT);
                    item.putAttr(getString(R.string.KEY_GROUP), title);
                    item.putAttr(getString(R.string.KEY_USER), user);
                    item.putAttr(getString(R.string.KEY_POSITION), user.position);
                    addItem(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(this.getClass().getSimpleName(), e.getMessage() + " e");
            }

        }
        // Runs even when no officer rows were added, so the header row alone still shows.
        adapter.notifyDataSetChanged();
    }

    public void loadChapter() {
        // The placeholder is toggled only once onCreateView has found both views.
        if (this.mainContent != null && this.pageLoader != null) {
            this.mainContent.setVisibility(View.GONE);
            this.pageLoader.setVisibility(View.VISIBLE);
            this.pageLoader.startShimmer();
        }
        HttpClientApi.loadChapter(this.chapterId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // setChapter renders immediately. The content is revealed 800 ms later, on both
                // success and error. A screen left by then is not rendered.
                if (!isAdded()) return;
                setChapter(ph.raltafen.raltaFen.Models.Chapter.initWithJson(response));
                Utilities.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        mainContent.setVisibility(View.VISIBLE);
                        pageLoader.setVisibility(View.GONE);
                    }
                }, 800);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.showError(error);
                Utilities.setTimeout(new Runnable() {
                    @Override
                    public void run() {
                        mainContent.setVisibility(View.VISIBLE);
                        pageLoader.setVisibility(View.GONE);
                    }
                }, 800);
            }
        });
    }

    /**
     * Takes effect only for a later loadChapter, and it is lost if initialize runs afterwards,
     * because initialize always overwrites chapterId from the arguments.
     */
    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * Stores the model and rebuilds the rows at once. A null chapter leaves the current rows as
     * they are.
     */
    public void setChapter(ph.raltafen.raltaFen.Models.Chapter chapter) {
        this.chapter = chapter;
        render();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DisplayItem displayItem = (DisplayItem) this.items.get(position);
        // Only officer rows navigate. The header row and any other type do nothing.
        if (displayItem.getRenderType() != Constants.ComponentType.DisplayUserItem) return;
        HashMap<String, Object> args = new HashMap<>();
        args.put(getString(R.string.KEY_ID), displayItem.getKey());
        // True only when the screen shows the national chapter "0".
        args.put(getString(R.string.KEY_CHAPTER_LINK), this.chapterId.equals("0") ? true : false);
        args.put(getString(R.string.KEY_SHOW_PHOTO), true);
        // Position and group are copied from the attributes render set on the row, so the member
        // screen gets the same values that were shown in the list.
        args.put(getString(R.string.KEY_POSITION), (Serializable) displayItem.getAttr(getString(R.string.KEY_POSITION)));
        args.put(getString(R.string.KEY_TITLE), (Serializable) displayItem.getAttr(getString(R.string.KEY_GROUP)));
        Bundle bundle = new Bundle();
        if (!args.isEmpty()) {
            for (Map.Entry<String, Object> arg : args.entrySet()) {
                // Every value goes into the bundle as a Serializable under its resource-string
                // key.
                bundle.putSerializable(arg.getKey(), (Serializable) arg.getValue());
            }
        }
        // The NavController is looked up from the list view that received the click.
        Navigation.findNavController(parent).navigate(R.id.memberFragment, bundle);
    }
}
