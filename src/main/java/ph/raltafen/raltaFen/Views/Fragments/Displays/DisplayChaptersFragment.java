/*
 * Lists chapters as rows keyed by chapter id, labelled with the chapter name and carrying the
 * region, and opens the chapter screen for the tapped row. loadChapters fetches the list, parses
 * it into Chapter items and re-renders, showing a shimmer placeholder until 800 after the response
 * or error. The adapter is an anonymous ComponentsDataAdapter that adds fixed padding to every row
 * after the base rendering.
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

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Activities.Chapter.ChapterActivity;
import ph.raltafen.raltaFen.Models.Chapter;
import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.ComponentsDataAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class DisplayChaptersFragment extends ComponentsFragment implements AdapterView.OnItemClickListener {
    protected String chapterId;
    ShimmerFrameLayout pageLoader;
    View mainContent;
    protected List<Chapter> chapters;

    @Override
    public ComponentsDataAdapter<ComponentItem> getAdapter() {
        // Returns the stored adapter cast to this concrete type. Until one is stored, each call
        // builds a new adapter over the shared items list.
        if (adapter != null) {
            return (ComponentsDataAdapter<ComponentItem>) adapter;
        }

        return new ComponentsDataAdapter<ComponentItem>(getContext(), items) {
            @Override
            protected void renderView(int pos, View convertView, ComponentItem item) {
                super.renderView(pos, convertView, item);
                // The padding is taken from Utilities.dpToPixel with 10 vertical and 20
                // horizontal. It is applied after super.renderView, so it overrides any padding
                // set there.
                int yPad = Utilities.dpToPixel(10f);
                int xPad = Utilities.dpToPixel(20f);
                convertView.setPadding(xPad, yPad, xPad, yPad);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_display_list_2, container, false);
        // initialize runs before pageLoader and mainContent are looked up, so they are still null
        // during it.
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
        items.clear();
    }

    protected void render() {
        // Always clears first. A null list leaves the table empty but still notifies the adapter.
        items.clear();

        if (chapters != null) {
            for (int i = 0; i < chapters.size(); i++) {
                Chapter chapter = chapters.get(i);
                // The row key is the chapter id that onItemClick sends. The region fills the same
                // constructor slot that DisplayChapterFragment uses for the officer group title.
                DisplayItem item = new DisplayItem(chapter.id,
                        Constants.ComponentType.DisplayDefault,
                        chapter.region
                );
                item.setValue(chapter.name);
                addItem(item);
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void loadChapters() {
        if (mainContent != null && pageLoader != null) {
            mainContent.setVisibility(View.GONE);
            pageLoader.setVisibility(View.VISIBLE);
            pageLoader.startShimmer();
        }

        HttpClientApi.loadChapters(
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A parse failure is logged and the existing rows are kept, but the
                        // placeholder is still hidden below.
                        try {
                            // The response is parsed as one Chapter, whose getItems holds the list
                            // of chapters.
                            setChapters(Chapter.initWithJson(response).getItems());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e(Constants.TAG, "" + ex.getMessage());
                        }
                        // Runs after both a successful and a failed parse, so the placeholder
                        // never stays up after a response.
                        Utilities.setTimeout(new Runnable() {
                            @Override
                            public void run() {
                                if (mainContent == null || pageLoader == null) return;
                                mainContent.setVisibility(View.VISIBLE);
                                pageLoader.setVisibility(View.GONE);
                            }
                        }, 800);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the rows are unchanged, and the placeholder is still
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

    /**
     * Re-renders at once, so the adapter must exist before this is called.
     */
    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
        render();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The tapped position indexes items directly, and a null slot is ignored.
        ComponentItem item = (ComponentItem) items.get(i);
        if (item == null) return;

        HashMap<String, Serializable> params = new HashMap<>();
        // Only the chapter id is passed on; the chapter screen loads the rest itself.
        params.put(getString(R.string.KEY_ID),
                item.getKey());

        NavigationManager.pushActivity(
                ChapterActivity.class,
                params
        );
    }
}
