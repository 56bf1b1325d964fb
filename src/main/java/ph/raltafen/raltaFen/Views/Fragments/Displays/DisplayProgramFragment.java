/*
 * Turns one Program into display rows: an optional notes row, one tappable row per speaker and one
 * per lecture material, where each tap opens a detail activity with that item passed as a JSON
 * string. Callers hand the program in through setProgram, which stores it and rebuilds the rows in
 * the base class's items list before refreshing its adapter. loadChapter is separate from this: it
 * hides the content behind a shimmer placeholder and shows it again 800 ms later. The two views it
 * swaps are looked up in onCreateView, so they stay null until the layout has been inflated.
 */
package ph.raltafen.raltaFen.Views.Fragments.Displays;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Activities.Event.EventPDFActivity;
import ph.raltafen.raltaFen.Activities.Event.EventSpeakerActivity;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.EventMaterial;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Program;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.Speaker;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class DisplayProgramFragment extends ComponentsFragment {
    /**
     * Content area and shimmer placeholder swapped by loadChapter; both are null until
     * onCreateView has run.
     */
    View mainContent;
    ShimmerFrameLayout pageLoader;
    /**
     * Program currently shown; render does nothing while this is null.
     */
    protected Program program;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        convertView = inflater.inflate(R.layout.fragment_display_list_2,  container, false);
        initialize();

        pageLoader = (ShimmerFrameLayout) convertView.findViewById(R.id.pagePlaceholder);
        mainContent = convertView.findViewById(R.id.mainContent);

        return convertView;
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * The list starts empty; rows only appear once render runs with a program.
     */
    @Override
    protected void initializeItems() {
        items.clear();
    }

    /**
     * Clears and rebuilds every row, so calling it again does not duplicate rows; the order is
     * notes, then speakers, then materials.
     */
    protected void render() {
        if (program == null)
            return;

        items.clear();
        // The notes row is skipped for both null and empty notes, so an empty string adds nothing.
        if (program.notes != null && !program.notes.isEmpty()) {
            DisplayItem item = new DisplayItem("notes", Constants.ComponentType.DisplayDefault, "What will you learn");
            item.setValue(program.notes);
            addItem(item);
        }

        for (Object speakerObj: program.event_speakers) {
            // The list holds untyped objects, so each one is turned back into JSON and parsed as a
            // Speaker.
            final Speaker speaker = Speaker.initWithJson(new Gson().toJson(speakerObj));

            // The row key includes the speaker id; for example, an id of 12 gives the key
            // speaker_12.
            DisplayItem item = new DisplayItem("speaker_" + speaker.id, Constants.ComponentType.DisplaySpeakerItem, "Speaker");
            item.putAttr(getString(R.string.KEY_SPEAKER), speaker);
            item.iconRight = getString(R.string.FA_ANGLE_RIGHT);
            item.setValue(speaker.name);
            item.description = speaker.position;
            item.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Serializable> params = new HashMap<>();
                    // The speaker travels as a JSON string, which keeps the params map
                    // Serializable.
                    params.put(getString(R.string.KEY_SPEAKER), new Gson().toJson(speaker));

                    NavigationManager.pushActivity(EventSpeakerActivity.class, params);
                }
            };
            addItem(item);
        }

        for (Object materialObj: program.event_materials) {
            // This uses the same JSON round trip as the speakers, turning each raw element into an
            // EventMaterial.
            final EventMaterial material = EventMaterial.initWithJson(new Gson().toJson(materialObj));

            // The file_ prefix keeps material keys apart from speaker keys that have the same id.
            DisplayItem item = new DisplayItem("file_" + material.id, Constants.ComponentType.DisplayDefault, "Lecture Materials");
            item.setValue(material.title);
            item.iconLeft = getString(R.string.FA_PDF);
            item.iconRight = getString(R.string.FA_ANGLE_RIGHT);
            item.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Serializable> params = new HashMap<>();
                    String json = new Gson().toJson(material);
                    params.put(getString(R.string.KEY_EVENT_MATERIAL), json);

                    NavigationManager.pushActivity(EventPDFActivity.class, params);
                }
            };
            addItem(item);
        }


        // One refresh after all rows are added.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the placeholder only when both views exist, then always schedules its removal; no data
     * is loaded here.
     */
    public void loadChapter() {
        if (mainContent != null && pageLoader != null) {
            mainContent.setVisibility(View.GONE);
            pageLoader.setVisibility(View.VISIBLE);
            pageLoader.startShimmer();
        }

        Utilities.setTimeout(new Runnable() {
            @Override
            public void run() {
                // The delayed task checks the views again, so it does nothing if it runs before
                // the layout has been inflated.
                if (mainContent == null || pageLoader == null)
                    return;
                mainContent.setVisibility(View.VISIBLE);
                pageLoader.setVisibility(View.GONE);
            }
        }, 800);
    }

    /**
     * Stores the program and rebuilds the rows at once.
     */
    public void setProgram(Program program) {
        this.program = program;
        render();
    }
}
