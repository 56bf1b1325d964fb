/*
 * A list item whose nested entries, read from the HAL embedded "compliance" array, are returned by
 * getItems.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import ch.halarious.core.HalEmbedded;

import com.pelvalin.core.Fragments.List.ListItem;

import java.util.ArrayList;
import java.util.List;

public class TicketMCLECompliance extends ListItem {
    @HalEmbedded(name = "compliance")
    public List<TicketMCLECompliance> items = new ArrayList<>();

    @Override
    public List<TicketMCLECompliance> getItems() {
        return items;
    }
}
