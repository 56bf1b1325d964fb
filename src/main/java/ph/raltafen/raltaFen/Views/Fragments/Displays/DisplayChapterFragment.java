/*
 * Shows a single chapter as a header row followed by one row per officer, each tagged with the
 * title of its officer section. Tapping an officer row opens the member screen. loadChapter
 * fetches the chapter for chapterId, parses it and renders it through setChapter, showing a
 * shimmer placeholder until 800 after the response or error. setChapterId must be called before
 * loadChapter, and setChapter renders an already-loaded chapter directly.
 */
package ph.raltafen.raltaFen.Views.Fragments.Displays;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Activities.Members.MemberActivity;
import ph.raltafen.raltaFen.Models.Chapter;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class DisplayChapterFragment extends ComponentsFragment implements AdapterView.OnItemClickListener {
    protected Chapter chapter;
    /**
     * These stay null until onCreateView looks them up, which is why the load code checks them
     * before use.
     */
    ShimmerFrameLayout pageLoader;
    View mainContent;
    /**
     * Sent with the load request and compared against "0" when a member is opened.
     */
    protected String chapterId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_display_list_2, container, false);
        // initialize runs inside onCreateView, and the placeholder views are looked up only after
        // it returns.
        initialize();

        pageLoader = convertView.findViewById(R.id.pagePlaceholder);
        mainContent = convertView.findViewById(R.id.mainContent);

        return convertView;
    }

    @Override
    public void initialize() {
        super.initialize();
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initializeItems() {
        // Leaves the list empty; rows appear only once a chapter is rendered.
        items.clear();
    }

    protected void render() {
        // With no chapter the current rows are kept as they are.
        if (chapter == null) return;

        // Clearing first makes a re-render replace the rows instead of appending to them.
        items.clear();

        // The first row is the chapter summary, which carries the whole Chapter object as an
        // attribute.
        DisplayItem chapterItem = new DisplayItem(getString(R.string.KEY_NAME),
                Constants.ComponentType.DisplayChapterItem);
        chapterItem.putAttr(getString(R.string.KEY_CHAPTER), chapter);
        addItem(chapterItem);

        // Each officers entry is round-tripped through Gson into a JSONObject, so any entry shape
        // works as long as it has a string "title" and a "data" array. For example, a title of
        // Board with two data elements yields two user rows grouped under Board.
        for (Object obj : chapter.officers) {
            try {
                JSONObject js = new JSONObject(new Gson().toJson(obj));
                String key = js.getString("title");
                JSONArray list = js.getJSONArray("data");

                for (int i = 0; i < list.length(); i++) {
                    // Each data element becomes a User, and its user_id is the row key that
                    // onItemClick later sends as the member id.
                    User user = (User) User.initWithJson(list.getJSONObject(i).toString(), User.class);
                    DisplayItem item = new DisplayItem(user.user_id,
                            Constants.ComponentType.DisplayUserItem,
                            key
                    );
                    // The group title and position are stored on the row so onItemClick can
                    // forward them.
                    item.iconRight = getString(R.string.FA_ANGLE_RIGHT);
                    item.putAttr(getString(R.string.KEY_GROUP), key);
                    item.putAttr(getString(R.string.KEY_USER), user);
                    item.putAttr(getString(R.string.KEY_POSITION), user.position);
                    addItem(item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(getClass().getSimpleName(), "" + ex.getMessage());
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void loadChapter() {
        // The placeholder is shown only if the views exist; the request is sent either way.
        if (mainContent != null && pageLoader != null) {
            mainContent.setVisibility(View.GONE);
            pageLoader.setVisibility(View.VISIBLE);
            pageLoader.startShimmer();
        }

        HttpClientApi.loadChapter(
                chapterId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Rows render immediately, while the placeholder is hidden only after the
                        // delay.
                        setChapter(Chapter.initWithJson(response));
                        Utilities.setTimeout(new Runnable() {
                            @Override
                            public void run() {
                                // Guards against the views not having been looked up yet.
                                if (mainContent == null || pageLoader == null) return;
                                mainContent.setVisibility(View.VISIBLE);
                                pageLoader.setVisibility(View.GONE);
                            }
                        }, 800);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the rows already rendered stay, and the placeholder is still
                        // hidden after the same delay.
                        UIManager.showError(error);
                        Utilities.setTimeout(new Runnable() {
                            @Override
                            public void run() {
                                if (mainContent == null || pageLoader == null) return;
                                mainContent.setVisibility(View.VISIBLE);
                                pageLoader.setVisibility(View.GONE);
                            }
                        }, 800);
                    }
                });
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * Renders at once, so the adapter must already exist. A null chapter leaves the current rows
     * as they are.
     */
    public void setChapter(Chapter chapter) {
        this.chapter = chapter;
        render();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only officer rows navigate; a tap on the chapter header row does nothing.
        DisplayItem item = (DisplayItem) items.get(i);
        if (item.getRenderType() != Constants.ComponentType.DisplayUserItem)
            return;

        HashMap<String, Serializable> params = new HashMap<>();
        params.put(getString(R.string.KEY_ID), item.getKey());
        // The flag is true only when chapterId is "0". A null chapterId throws here.
        params.put(getString(R.string.KEY_CHAPTER_LINK),
                chapterId.equals("0"));
        params.put(getString(R.string.KEY_SHOW_PHOTO), true);
        // The position and group title come from the row's attributes, and the group title is sent
        // as the member screen's title.
        params.put(getString(R.string.KEY_POSITION), (Serializable) item.getAttr(getString(R.string.KEY_POSITION)));
        params.put(getString(R.string.KEY_TITLE), (Serializable) item.getAttr(getString(R.string.KEY_GROUP)));
        NavigationManager.pushActivity(
                MemberActivity.class,
                params
        );
    }
}
