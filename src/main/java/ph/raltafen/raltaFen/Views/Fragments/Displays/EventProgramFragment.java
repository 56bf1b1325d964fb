/*
 * Lists an event's programs, fetched from the server using the signed-in user's id and the event
 * id as request parameters, and opens a program's detail activity when a row is tapped. loadData
 * shows progress and a shimmer placeholder. fetchData sends the request and reports the raw
 * response or the error through a ResultInterface. The response is parsed into a Program whose
 * child items become the list rows, each given a group label built from its start date. setEventId
 * puts the event id into the shared params map, so it has to be called before loadData for the
 * request to carry it.
 */
package ph.raltafen.raltaFen.Views.Fragments.Displays;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Activities.Event.EventProgramActivity;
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

public class EventProgramFragment extends ModelFragment<Program, ProgramsAdapter> implements AdapterView.OnItemClickListener {
    /**
     * Event whose programs are listed; setEventId also copies it into params.
     */
    protected String eventId;
    View mainContent;
    /**
     * Program parsed from the latest successful response.
     */
    protected Program model;
    ShimmerFrameLayout pageLoader;
    /**
     * Request parameters read by fetchData: the user id added in initialize and the event id added
     * in setEventId.
     */
    protected Map<String, Object> params = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_display_list_2,  container, false);
        initialize();

        pageLoader = (ShimmerFrameLayout) convertView.findViewById(R.id.pagePlaceholder);
        mainContent = convertView.findViewById(R.id.mainContent);

        return convertView;
    }

    @Override
    public void initialize() {
        super.initialize();

        // load user id
        User auth = SessionManager.auth();
        // Without a signed-in user, the request is sent with no user id.
        if (auth != null) {
            params.put(getString(R.string.KEY_USER_ID), auth.id);
        }

        // The fragment itself handles row taps through onItemClick.
        listView.setOnItemClickListener(this);
    }

    @Override
    public ProgramsAdapter getAdapter() {
        // The adapter wraps the same items list, so changes to items appear after
        // notifyDataSetChanged.
        return new ProgramsAdapter(getContext(), items);
    }

    /**
     * Left empty because rows come only from renderModel.
     */
    @Override
    protected void initializeItems() {

    }

    /**
     * Replaces the rows with the model's child items, not the model itself; a null model leaves
     * the list empty. The callback always receives true with no error.
     */
    public void renderModel(Program model, ResultInterface callback) {
        items.clear();

        if (model != null) {
            List<Program> list = new ArrayList<>();
            for(int i = 0; i < model.getItems().size(); i++){
                Program p = model.getItems().get(i);
                // Programs with no start date get a null group; others get their start date
                // reformatted from the MySQL pattern into a day-of-week date.
                p.group = (p.start == null? null: Utilities.formatDate(p.start, Constants.DAY_WEEK_DATE_FORMAT, Constants.MYSQL_DATE_FORMAT));
                list.add(p);
            }
            items.addAll(list);
        }

        adapter.notifyDataSetChanged();

        if (callback != null) {
            callback.onComplete(true, null);
        }
    }


    @Override
    public void loadData() {
        // The default call shows progress and the placeholder, and reports errors through onError.
        loadData(true, null);
    }

    @Override
    public void loadData(final boolean loading, final com.pelvalin.core.Interfaces.ResultInterface callback) {
        if (loading)
            UIManager.showProgress(getString(R.string.MESSAGE_SENDING_REQUEST));

        // The placeholder appears only on loading calls, and only once the views exist.
        if (mainContent != null && pageLoader != null && loading) {
            mainContent.setVisibility(View.GONE);
            pageLoader.setVisibility(View.VISIBLE);
            pageLoader.startShimmer();
        }

        fetchData(new ResultInterface() {
            @Override
            public void onComplete(Object result, Exception error) {
                if (loading)
                    UIManager.hideProgress();

                // An error goes to the caller's callback when one is given, and to onError
                // otherwise.
                if (error != null) {
                    if (callback != null) {callback.onComplete(null, error);} else {onError(error);}
                }
                if (result != null) {
                    // result is the raw JSON string from fetchData; it is parsed into a Program
                    // and its items are rendered.
                    model = (Program) Program.initWithJson((String)result, Program.class);
                    renderModel(model, null);
                }

                // Success is reported after rendering, with the raw string as the result.
                if (error == null && callback != null) {callback.onComplete(result, null);}
                // The content comes back 800 ms after completion, on both success and error.
                if (loading) {
                    Utilities.setTimeout(new Runnable() {
                        @Override
                        public void run() {
                            mainContent.setVisibility(View.VISIBLE);
                            pageLoader.setVisibility(View.GONE);
                        }
                    }, 800);
                }
            }
        });
    }

    @Override
    public void onError(Exception error) {
        UIManager.showError(error);
    }

    /**
     * The callback receives either the response string or the Volley error, never both.
     */
    protected void fetchData(final ResultInterface resultInterface) {
        HttpClientApi.loadEventPrograms(params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (resultInterface != null) {resultInterface.onComplete(response, null);}
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (resultInterface != null) {resultInterface.onComplete(null, error);}
                    }
                }
        );
    }

    public void setEventId(String eventId) {
        // getString requires the fragment to be attached to a context when this is called.
        this.eventId = eventId;

        // key event id
        params.put(getString(R.string.KEY_EVENT_ID), eventId);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes items directly, since the adapter is built over that same list.
        Program program = items.get(i);

        HashMap<String, Serializable> params = new HashMap<>();
        // The tapped program travels to EventProgramActivity as a JSON string under KEY_PROGRAM.
        params.put(getString(R.string.KEY_PROGRAM), new Gson().toJson(program));

        NavigationManager.pushActivity(EventProgramActivity.class, params);
    }
}
