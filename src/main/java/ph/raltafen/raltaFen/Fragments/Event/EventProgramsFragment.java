/*
 * Shows an event's program list: it requests programs for the current user and event over HTTP,
 * parses the JSON reply into a Program whose items fill the list, and opens a detail screen when a
 * row is tapped. params collects the request fields: the user id is added in initialize and the
 * event id in setEventId, so setEventId must run before loadData for the event filter to be sent.
 * loadData swaps the list for a shimmer placeholder through setLoading, and fetchData runs the
 * request. Its callback then parses the reply, renders it and reports back.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Program;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.ProgramsAdapter;
import ph.raltafen.raltaFen.Views.Fragments.Base.ModelFragment;

public class EventProgramsFragment extends ModelFragment<Program, ProgramsAdapter>
        implements AdapterView.OnItemClickListener {

    /**
     * Last program tree parsed from the server; its getItems() supply the rows shown.
     */
    protected Program model;
    protected String eventId;
    /**
     * Request parameters passed as-is to every loadEventPrograms call; filled by initialize and
     * setEventId.
     */
    protected Map<String, Object> params = new HashMap<>();
    View mainContent;
    ShimmerFrameLayout pageLoader;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialize() runs before pageLoader and mainContent are looked up, so nothing it
        // triggers may call setLoading yet.
        convertView = inflater.inflate(R.layout.fragment_display_list_2, container, false);
        initialize();
        pageLoader = convertView.findViewById(R.id.pagePlaceholder);
        mainContent = convertView.findViewById(R.id.mainContent);
        return convertView;
    }

    @Override
    public void initialize() {
        super.initialize();
        // Without a signed-in user the user id is simply left out of the request.
        User acc = SessionManager.auth();
        if (null != acc) {
            params.put(
                    getString(R.string.KEY_USER_ID),
                    acc.id);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initializeItems() {

    }

    @Override
    public ProgramsAdapter getAdapter() {
        return new ProgramsAdapter(getContext(), items);
    }

    /**
     * Replaces the whole list, and a null model leaves it empty. Each program gets a group label
     * from its start time in day-week date form, or null when start is missing, so programs on the
     * same date share a label. The adapter is refreshed even when nothing changed, and then ri is
     * told the render finished.
     */
    public void renderModel(final Program model, final ResultInterface ri) {
        items.clear();
        if (null != model) {
            final List<Program> list = new ArrayList<>();
            for (int i=0; i < model.getItems().size(); i++) {
                final Program program = model.getItems().get(i);
                program.group = null == program.start ? null :
                        Utilities.formatDate(program.start, Constants.DAY_WEEK_DATE_FORMAT, Constants.MYSQL_DATE_FORMAT);
                list.add(program);
            }
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
        if (null != ri) ri.onComplete(true, null);
    }

    @Override
    public void loadData() {
        loadData(true, null);
    }

    @Override
    public void loadData(boolean hideLoader, final com.pelvalin.core.Interfaces.ResultInterface ri) {
        // The placeholder stays up for the whole request; with hideLoader false the caller must
        // hide it later.
        setLoading(true);
        fetchData((result, e) -> {
            // An error goes to the caller's ri when one is given, otherwise to onError; a success
            // reaches ri only after the list is rendered.
            if (null != e) {
                if (null != ri) ri.onComplete(null, e);
                else onError(e);
            }
            if (null != result) {
                model = (Program) Program.initWithJson((String) result, Program.class);
                renderModel(model, null);
            }
            if (null == e && null != ri) ri.onComplete(result, null);
            // The 800 ms delay keeps the shimmer on briefly after the reply; it also runs after an
            // error, so the loader is hidden whenever hideLoader is true.
            if (hideLoader) Utilities.setTimeout(() -> setLoading(false), 800);
        });
    }

    @Override
    public void onError(final Exception error) {
        UIManager.showError(error);
    }

    /**
     * Adapts Volley's separate success and error listeners into one callback, called as (response,
     * null) or (null, error).
     */
    protected void fetchData(final ResultInterface ri) {
        HttpClientApi.loadEventPrograms(
                params,
        (Response.Listener<String>) response -> {
            if (null != ri) ri.onComplete(response, null);
        }, error -> {
            if (null != ri) ri.onComplete(null, error);
        });
    }

    public void setEventId(final String eventId) {
        this.eventId = eventId;
        // getString needs the fragment attached to a context, so this must be called after attach.
        params.put(getString(R.string.KEY_EVENT_ID), eventId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped Program is passed as a Gson JSON string so it fits the Serializable argument
        // map.
        final Program item = items.get(position);
        final HashMap<String, Serializable> args = new HashMap<>();
        args.put(getString(R.string.KEY_PROGRAM), new Gson().toJson(item));
        NavigationManager.navigateFragment(view, R.id.eventProgramFragment, args);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen shows the content, even if a delayed hide from loadData has not
        // fired yet.
        setLoading(false);
    }

    @Override
    public void setLoading(boolean loading) {
        super.setLoading(loading);
        if (loading) {
            mainContent.setVisibility(View.GONE);
            pageLoader.setVisibility(View.VISIBLE);
            pageLoader.startShimmer();
        } else  {
            mainContent.setVisibility(View.VISIBLE);
            pageLoader.setVisibility(View.GONE);
        }
    }
}
