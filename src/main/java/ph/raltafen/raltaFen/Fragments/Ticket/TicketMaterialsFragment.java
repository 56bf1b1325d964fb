/*
 * Shows a ticket's materials, taken both from the loaded resource and from the materials embedded
 * in the UserTicket passed in the arguments. Tapping a material opens the PDF viewer on its file.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.os.Bundle;
import android.view.View;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Fragments.List.OnItemSelectedListener;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;

public class TicketMaterialsFragment extends BaseListFragment<TicketMaterial, TicketMaterialsDataAdapter> implements OnItemSelectedListener<ListItem> {

    protected UserTicket ticket;

    @Override
    public void initialize() {
        Bundle bundle = getArguments();
        if(bundle != null)
            ticket = (UserTicket) bundle.get("ticket");
        super.initialize();
        adapter.setOnItemSelectedListener(this);
    }

    @Override
    public void onLoadData(Object result) {
        super.onLoadData(result);

        // After the base class handles a load, each material embedded in the ticket is appended
        // unless the adapter already holds its id. Repeated loads therefore add no duplicates.
        for(int i = 0; i < ticket._materials.size(); i++){
            TicketMaterial material = ticket._materials.get(i);

            if(!adapter.hasId(material.getId()))
                adapter.addItem(material);
        }
    }

    @Override
    public TicketMaterial newResource(String result) {
        return TicketMaterial.initWithJson(result);
    }

    @Override
    public TicketMaterialsDataAdapter newAdapter() {
        return new TicketMaterialsDataAdapter(getContext());
    }

    @Override
    public void onItemSelected(View view, int position, ListItem data) {
        if(data instanceof TicketMaterial){
            TicketMaterial material = (TicketMaterial) data;

            HashMap<String, Serializable> args = new HashMap<>();
            args.put("title", material.title);
            // The viewer receives the material's title both as the screen title and as the
            // filename, and its file field as the URL.
            args.put("url", material.file);
            args.put("filename", material.title);
            NavigationManager.navigateFragment(view, R.id.pdfViewerFragment, args);
        }
    }
}
