/*
 * Shows the ID record of one request as a two-row list. initialize reads user_request_id from the
 * arguments and sets the empty-state image and text. requestData sends that id to
 * HttpClientApi.loadIBPID, and onLoadData parses the JSON reply into IBPID, keeps its first item
 * and calls render. render replaces the adapter's rows with a header row (view type 2001) and an
 * ID card row (view type 2000), and both rows carry that same item under "value".
 */
package ph.raltafen.raltaFen.Fragments.IBPID;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class IBPIDFragment extends BaseListFragment<ListItem, IBPIDDataAdapter> {

    protected User user;
    protected String userRequestId;
    protected IBPID ibpID;
    /**
     * Passed to the card row as backID; nothing in this class changes it from false.
     */
    protected  boolean withBackID = false;
    @Override
    public void initialize() {

        Bundle bundle = getArguments();
        if(bundle != null) {
            // Without arguments, userRequestId stays null and is sent as null in requestData.
            userRequestId = bundle.getString("user_request_id");

        }

        super.initialize();

        ImageView vEmptyImage = listEmpty.findViewById(R.id.emptyImage);
        vEmptyImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.no_ibp_id));

        TextView vEmptyText = listEmpty.findViewById(R.id.emptyText);
        vEmptyText.setText("If you have previously applied for IBP ID through raltaFen, it will appear here. Only IBP IDs processed through raltaFen app appear here.");
    }

    @Override
    public void requestData(ResultInterface ri) {

        HashMap<String,Object> params = new HashMap<>();
        params.put("user_request_id",userRequestId);

        // Success and failure both end in ri.onComplete, with the other argument null.
        HttpClientApi.loadIBPID(params,o->ri.onComplete(o,null),e->ri.onComplete(null,e));

    }

    @Override
    public void onLoadData(Object obj) {
        super.onLoadData(obj);
        this.user = SessionManager.auth();

        IBPID dummyObj = IBPID.initWithJson((String)obj);

        // Only the first item is kept. With no items, ibpID keeps its earlier value, which is null
        // on a first load, so render adds nothing.
        if(dummyObj.getItems().size() > 0)
            this.ibpID = dummyObj.getItems().get(0);

        render();

    }


    @Override
    public IBPIDDataAdapter newAdapter() {
        return new IBPIDDataAdapter(getContext());
    }


    public void render(){
        if(ibpID != null) {
            // Cleared first so a reload replaces the two rows instead of adding two more.
            adapter.clear();
            List<ListItem> items = new ArrayList<>();

            // Header row
            ListItem item = new ListItem();
            item.setId("header");
            item.setViewType(2001);
            item.setAttr("value", ibpID);
            items.add(item);

            Log.e("IBP ID" ,""+ibpID.photo);

            // ID card row
            item = new ListItem();
            item.setId("id");
            item.setAttr("value", ibpID);
            item.setAttr("backID", withBackID);
            item.setViewType(2000);
            items.add(item);

            adapter.addItems(items);
        }
    }

    @Override
    public ListItem newResource(String rawJSON) {
        return (ListItem) ListItem.initWithJson(rawJSON,ListItem.class);
    }

}
