/*
 * Lists every chapter returned by the regional chapters request, one row per chapter showing its
 * region and name. After the view is created, loadChapters shows a shimmer placeholder, parses the
 * response as a root chapter and hands its embedded list to setChapters. setChapters then rebuilds
 * the rows through render. Tapping a row navigates to the chapter screen, passing the chapter id
 * under KEY_ID, the same argument key ChapterFragment reads.
 */
package ph.raltafen.raltaFen.Fragments.Chapter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.navigation.Navigation;

import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.ComponentsDataAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class ChaptersFragment extends ComponentsFragment implements AdapterView.OnItemClickListener {

    /**
     * Null until the first successful parse, and render then shows an empty list.
     */
    protected List<ph.raltafen.raltaFen.Models.Chapter> chapters;
    protected String chapterId;
    View mainContent;
    ShimmerFrameLayout pageLoader;

    @Override
    public ComponentsDataAdapter<ComponentItem> getAdapter() {
        // Reuses the existing adapter. Otherwise it builds one over the shared items list, so that
        // addItem and notifyDataSetChanged in render reach it.
        if (this.adapter != null) {
            return (ComponentsDataAdapter) this.adapter;
        }
        return new ComponentsDataAdapter<ComponentItem>(getContext(), this.items) {
            @Override
            protected void renderView(int position, View view, ComponentItem componentItem) {
                // Padding is applied after the base rendering, so it overrides any padding set
                // there: 20 dp left and right and 10 dp top and bottom, converted by
                // Utilities.dpToPixel.
                super.renderView(position, view, componentItem);
                int offsetYDp = 10;
                int offsetXDp = 20;
                int offsetY = Utilities.dpToPixel(offsetYDp);
                int offsetX = Utilities.dpToPixel(offsetXDp);
                view.setPadding(offsetX, offsetY, offsetX, offsetY);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_display_list_2, container, false);
        // initialize runs before the placeholder views are assigned, so it must not touch
        // pageLoader or mainContent.
        initialize();

        pageLoader = (ShimmerFrameLayout) convertView.findViewById(R.id.pagePlaceholder);
        mainContent = convertView.findViewById(R.id.mainContent);
        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts after onCreateView has assigned the placeholder views, so loadChapters
        // can toggle them.
        loadChapters();
    }

    @Override
    public void initialize() {
        super.initialize();
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initializeItems() {
        this.items.clear();
    }

    protected void render() {
        // Clearing first makes each render replace the rows instead of adding to them.
        this.items.clear();
        DisplayItem item;
        if (this.chapters != null) {
            for (int i = 0; i < this.chapters.size(); i++) {
                ph.raltafen.raltaFen.Models.Chapter chapter = chapters.get(i);
                // The chapter id becomes the row key that onItemClick forwards. The region is the
                // third constructor argument, and the name is set as the row value.
                item = new DisplayItem(chapter.id, Constants.ComponentType.DisplayDefault, chapter.region);
                item.setValue(chapter.name);
                addItem(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void loadChapters() {
        if (this.mainContent != null && this.pageLoader != null) {
            this.mainContent.setVisibility(View.GONE);
            this.pageLoader.setVisibility(View.VISIBLE);
            this.pageLoader.startShimmer();
        }
        HttpClientApi.loadChaptersByRegion(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response is one root chapter whose embedded "chapter" entries are the
                    // list to show.
                    ph.raltafen.raltaFen.Models.Chapter root = ph.raltafen.raltaFen.Models.Chapter.initWithJson(response);
                    setChapters(root.getItems());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(this.getClass().getSimpleName(), e.getMessage() + "");
                    UIManager.showError(new ParseError(e));
                }
                // Runs whether or not parsing succeeded, so the placeholder is always replaced by
                // the content 800 ms after a response.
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
                // On a network error the content is revealed after the same 800 ms, still showing
                // whatever rows it had before.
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

    public void setChapters(List<ph.raltafen.raltaFen.Models.Chapter> chapters) {
        // Accepts null, and render then clears the list.
        this.chapters = chapters;
        render();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ComponentItem item = (ComponentItem) this.items.get(position);
        // Any row can be tapped. Only its key is forwarded.
        if (item == null) return;
        HashMap<String, Object> args = new HashMap<>();
        args.put(getString(R.string.KEY_ID), item.getKey());
        Bundle bundle = new Bundle();
        if (!args.isEmpty()) {
            for (Map.Entry<String, Object> arg : args.entrySet()) {
                bundle.putSerializable(arg.getKey(), (Serializable) arg.getValue());
            }
        }
        // The target screen receives just the chapter id, and with it picks the national or
        // chapter title.
        Navigation.findNavController(parent).navigate(R.id.chapterFragment, bundle);
    }
}
