/*
 * Shows a two-field name form (given name, last name) and returns what the user entered to the
 * previous activity. Initial values arrive in the fragment arguments as a "form" map and a "key"
 * string. onLoadData builds the text-input rows from that map, and the Submit menu item appears
 * only when not loading. postSubmit sends the key and the preSubmit result back with RESULT_OK.
 */
package ph.raltafen.raltaFen.Fragments.Billing;

import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.R;

public class BillingUserFormFragment extends BaseFormListFragment<ListItem, BillingFormDataAdapter> {
    /**
     * Prefilled values by field id; it stays an empty map when no arguments are given, so the
     * form.get lookups in onLoadData never hit null.
     */
    HashMap<String, Object> form = new HashMap();

    /**
     * Taken from the arguments and handed back unchanged in the result, so the caller can tell
     * which entry was edited.
     */
    String key = null;

    @Override
    public void initialize(){
        setHasOptionsMenu(true);
        // setHasOptionsMenu runs before the base initialization so the fragment takes part in the
        // options menu.
        super.initialize();
        applyClose();

        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_back_black_24dp));
        Bundle arguments = this.getArguments();
        if(arguments != null){
            // The "form" argument must be a HashMap<String, Object>; a missing one is swapped for
            // an empty map just below.
            form = (HashMap<String, Object>) arguments.get("form");
            if(form == null){
                form = new HashMap<>();
            }

            key = arguments.getString("key", null);
        }
    }

    @Override
    public void onLoadData(Object object){
        super.onLoadData(object);

        List<ListItem> items = new ArrayList<>();
        ListItem item  = new ListItem();

        item = new ListItem();
        item.setId("given_name");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr("label", getString(R.string.TITLE_FIRST_NAME));
        item.setAttr("placeholder", getString(R.string.MESSAGE_FIRST_NAME_PLACEHOLDER));
        // A missing key gives a null value, so the row starts empty.
        item.setAttr("value", form.get("given_name"));
        items.add(item);

        item = new ListItem();
        item.setId("last_name");
        item.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        item.setAttr("label", getString(R.string.TITLE_LAST_NAME));
        item.setAttr("placeholder", getString(R.string.MESSAGE_LAST_NAME_PLACEHOLDER));
        item.setAttr("value", form.get("last_name"));
        items.add(item);

        adapter.addItems(items);
        // Rebuilds the menu so onCreateOptionsMenu checks the loading flag again and can now show
        // Submit.
        invalidateOptionsMenu();
    }


    @Override
    public void postSubmit(Object object){
        Intent intent = new Intent();
        // The result carries the original key and whatever preSubmit returns, stored under the
        // extra names held in string resources.
        intent.putExtra(getString(R.string.KEY_KEY), key);
        intent.putExtra(getString(R.string.KEY_VALUE), preSubmit());
        NavigationManager.popActivity(Activity.RESULT_OK, intent);
    }

    @Override
    public ListItem newResource(String item){
        return ListItem.initWithJson(item, ListItem.class);
    }

    @Override
    public BillingFormDataAdapter newAdapter(){
        return new BillingFormDataAdapter(getContext());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // Submit is left off while loading, so it can't be pressed before the rows exist.
        if(!loading){
            menu.add(0, 0, 0, getString(R.string.TITLE_SUBMIT)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Id 0 is the Submit item added in onCreateOptionsMenu.
        if(item.getItemId() == 0){
            submit();
        }

        return super.onOptionsItemSelected(item);
    }
}
