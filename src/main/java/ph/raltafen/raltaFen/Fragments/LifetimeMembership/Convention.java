/*
 * Holds one convention event as a list item, with its title used as the display text; items
 * carries the event_log entries embedded in a HAL response.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership;

import ch.halarious.core.HalEmbedded;

import com.pelvalin.core.Fragments.List.ListItem;

import java.util.ArrayList;
import java.util.List;

public class Convention extends ListItem {
    public String event_title;
    public String certificate_attendance;
    public String event_start;
    public String event_end;

    @HalEmbedded(name = "event_log")
    public List<Convention> items = new ArrayList<>();

    @Override
    public List<Convention> getItems() {
        return items;
    }

    public String getText() {
        return event_title;
    }
}
