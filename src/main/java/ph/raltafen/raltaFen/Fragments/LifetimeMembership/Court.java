/*
 * Holds one court's location and branch as a list item, with items carrying the embedded court
 * list; the fields are package-private and read directly by the court form.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership;

import ch.halarious.core.HalEmbedded;

import com.pelvalin.core.Fragments.List.ListItem;

import java.util.ArrayList;
import java.util.List;

public class Court extends ListItem {
    String region;
    String municipality;
    String name;
    String type;
    String branch;

    @HalEmbedded(name = "court")
    public List<Court> items = new ArrayList<>();

    @Override
    public List<Court> getItems() {
        return items;
    }

    public String getText() {
        return this.name;
    }
}
