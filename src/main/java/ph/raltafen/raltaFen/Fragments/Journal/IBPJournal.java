/*
 * Describes one journal issue, with its cover, PDF file, year and quarter. It also serves as a
 * list response: the HAL "journal" embedded entries land in items, which getItems returns.
 */
package ph.raltafen.raltaFen.Fragments.Journal;

import ch.halarious.core.HalEmbedded;

import com.pelvalin.core.Fragments.List.ListItem;

import java.util.ArrayList;
import java.util.List;

public class IBPJournal extends ListItem {

    public String admin_id;

    public String year;

    public String cover;
    public String file;

    public String quarter;
    public String title;
    public String description;

    @HalEmbedded(name = "journal")
    public List<IBPJournal> items = new ArrayList<>();


    @Override
    public List<IBPJournal> getItems() {
        return items;
    }

}
