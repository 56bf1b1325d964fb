/*
 * Lists chat channels fetched from the server as ChatKit dialogs and loads further pages as the
 * list scrolls. onCreateView builds the CustomDialogsList and the image loader. onViewCreated then
 * runs initialize, which reads the user from SessionManager.auth(), attaches the endless scroll
 * listener and creates the adapter; loadData and the click-listener setters depend on that order.
 * loadData and loadMore put the page and user id into one shared params map, and fetchData sends
 * it through HttpClientApi. The response is parsed into a Channel whose items either replace or
 * extend the items list. Every change rebuilds the whole dialog list and passes page counts to
 * updatePagination.
 */
package ph.raltafen.raltaFen.Views.Fragments.Chat;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Channel;
import ph.raltafen.raltaFen.Models.Chat.Dialog;
import ph.raltafen.raltaFen.Models.Chat.Message;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Listeners.EndlessRecyclerScrollListener;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Model;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.CustomDialogsList;

public class ListDialogsRecyclerFragment extends Fragment
{
    protected CustomDialogsList dialogsList;
    protected View convertView;
    protected User user;
    /**
     * Every channel loaded since the last clearing load. The shown dialogs are rebuilt from this
     * list.
     */
    protected List<Channel> items = new ArrayList<>();
    protected DialogsListAdapter<Dialog> dialogsAdapter;
    protected ImageLoader imageLoader;
    protected DialogsListAdapter.OnDialogClickListener<Dialog> dialogOnDialogClickListener;
    protected DialogsListAdapter.OnDialogLongClickListener<Dialog> dialogOnDialogLongClickListener;
    /**
     * The last parsed response, overwritten on each applied load even when it is null.
     */
    protected Channel resource;
    /**
     * Shared by loadData, loadMore and addParams/removeParams. Extra keys added by callers are
     * sent with every later request until removed, and the page key holds the last page requested.
     */
    protected Map<String, Object> params = new ArrayMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        convertView = new CustomDialogsList(getContext());

        // Created here so it exists before initializeAdapter passes it to the adapter.
        imageLoader = new ImageLoader()
        {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload)
            {
                Utilities.loadImage(getContext(), imageView, url);
            }
        };

        return convertView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        initialize();
    }

    public void initialize()
    {
        user = SessionManager.auth();

        dialogsList = (CustomDialogsList) convertView;
        // Calls loadMore with whatever page number the scroll listener supplies.
        dialogsList.setOnScrollListener(new EndlessRecyclerScrollListener(new LinearLayoutManager(getContext()))
        {
            @Override
            public void onLoadMore(int page)
            {
                loadMore(page);
            }
        });

        initializeAdapter();
    }

    public void initializeAdapter()
    {
        dialogsAdapter = new DialogsListAdapter<>(R.layout.chat_dialog_item, CustomDialogViewHolder.class, imageLoader);

        dialogsAdapter = new DialogsListAdapter<>(imageLoader);

        // The adapter starts empty. Later results replace its items with setItems.
        dialogsAdapter.setItems(new ArrayList<Dialog>());

        dialogsList.setAdapter(dialogsAdapter);
    }

    public void loadData()
    {
        loadData(true);
    }

    public void loadData(boolean clearItems)
    {
        loadData(clearItems, null);
    }

    public void loadData(final boolean clearItems, final ResultInterface callback)
    {
        // Always restarts at page 1 and scrolls to the top. With clearItems false, the page-1
        // results are appended to the existing items.
        dialogsList.smoothScrollToPosition(0);

        params.put(getString(R.string.KEY_PAGE), 1);
        params.put(getString(R.string.KEY_USER_ID), user.id);

        fetchData(params, new ResultInterface()
        {
            @Override
            public void onComplete(Object result, Exception e)
            {
                // The parsed result is applied before any error is shown. The caller's callback
                // runs last, with the raw response string and the error.
                dialogsList.requesting(false);
                setResource(getResourceFromJson(result), clearItems);

                if (e != null)
                {
                    UIManager.showError(e);
                }

                if (callback != null)
                    callback.onComplete(result, e);
            }
        });
    }

    protected void loadMore(int page)
    {
        // The list stays marked as requesting while the fetch runs. The flag is cleared whether or
        // not a result arrives.
        dialogsList.requesting(true);

        params.put(getString(R.string.KEY_PAGE), page);
        params.put(getString(R.string.KEY_USER_ID), user.id);

        fetchData(params, new ResultInterface()
        {
            @Override
            public void onComplete(Object result, Exception e)
            {
                // A failed page is dropped without notice. Only a non-null response is parsed and
                // appended, and earlier pages are never cleared here.
                if (result != null)
                {
                    setResource(getResourceFromJson(result), false);
                }

                dialogsList.requesting(false);
            }
        });
    }

    public void addParams(String key, Object value)
    {
        params.put(key, value);
    }

    public void removeParams(String key)
    {
        params.remove(key);
    }

    public void setResource(Channel resource, boolean clearItems)
    {
        // The field is assigned before the null check, so a null resource replaces it but leaves
        // items and the shown dialogs unchanged.
        this.resource = resource;

        if (resource == null)
            return;

        if (clearItems)
        {
            items.clear();
        }

        // Example: page 1 returns 10 channels and page 2 another 10. After both, items holds 20,
        // and setDialogItems rebuilds all 20 dialogs, not just the new ones.
        items.addAll(resource.getItems());
        setDialogItems();

        // pagination
        dialogsList.updatePagination(resource.page, resource.page_count, resource.total_items);
    }

    public void setDialogItems()
    {
        List<Dialog> chatDialogs = new ArrayList<>();

        for (Channel channel : items)
        {
            // Every dialog gets the same placeholder sender and the same logo URL built from the
            // host string. Only the channel id, name and insert_time vary.
            ph.raltafen.raltaFen.Models.Chat.User sender = new ph.raltafen.raltaFen.Models.Chat.User("0", "IBP", getString(R.string.host) + "/img/ibp-logo.png", false);

            // The last message text is fixed. Its date is the channel's insert_time parsed with
            // the MySQL date format.
            Message lastMessage = new Message("0", sender, "New conversation started.", Utilities.stringToDate(channel.insert_time, Constants.MYSQL_DATE_FORMAT));

            // The user list is always empty here.
            Dialog dialog = new Dialog(channel.id, channel.name, getString(R.string.host) + "/img/ibp-logo.png", new ArrayList<>(), lastMessage, 0);
            chatDialogs.add(dialog);
        }

        // setItems replaces the adapter's whole list, and notifyDataSetChanged then redraws every
        // row.
        dialogsAdapter.setItems(chatDialogs);
        dialogsAdapter.notifyDataSetChanged();
    }

    protected void fetchData(Map<String, Object> params, final ResultInterface resultInterface)
    {
        // Success passes the raw response string with a null error. Failure passes a null result
        // with the Volley error, so callers must handle a null result.
        HttpClientApi.loadChannels(params, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                if (resultInterface != null)
                    resultInterface.onComplete(response, null);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError e)
            {
                if (resultInterface != null)
                    resultInterface.onComplete(null, e);
            }
        });
    }

    protected Channel getResourceFromJson(Object result)
    {
        // The result must be the response String; any other type throws ClassCastException at the
        // cast.
        return (Channel) Model.initWithJson((String) result, Channel.class);
    }

    public void setDialogOnDialogClickListener(DialogsListAdapter.OnDialogClickListener<Dialog> listener)
    {
        dialogOnDialogClickListener = listener;
        // Requires initializeAdapter to have run, since dialogsAdapter is null before that.
        dialogsAdapter.setOnDialogClickListener(dialogOnDialogClickListener);
    }

    public void setDialogOnDialogLongClickListener(DialogsListAdapter.OnDialogLongClickListener<Dialog> listener)
    {
        dialogOnDialogLongClickListener = listener;
        dialogsAdapter.setOnDialogLongClickListener(dialogOnDialogLongClickListener);
    }

    public static class CustomDialogViewHolder extends DialogsListAdapter.DialogViewHolder<Dialog>
    {
        private final View onlineIndicator;

        public CustomDialogViewHolder(View itemView)
        {
            super(itemView);
            onlineIndicator = itemView.findViewById(R.id.onlineIndicator);
        }

        @Override
        public void onBind(Dialog dialog)
        {
            super.onBind(dialog);

            // Dialogs with more than one user hide the indicator. Otherwise the first user's
            // isOnline picks the online or offline bubble. An empty user list makes get(0) throw
            // IndexOutOfBoundsException.
            if (dialog.getUsers().size() > 1)
            {
                onlineIndicator.setVisibility(View.GONE);
            }
            else
            {
                boolean isOnline = dialog.getUsers().get(0).isOnline();
                onlineIndicator.setVisibility(View.VISIBLE);
                if (isOnline)
                {
                    onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_online);
                }
                else
                {
                    onlineIndicator.setBackgroundResource(R.drawable.shape_bubble_offline);
                }
            }
        }
    }
}
