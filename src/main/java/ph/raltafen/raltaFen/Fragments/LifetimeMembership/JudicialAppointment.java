package ph.raltafen.raltaFen.Fragments.LifetimeMembership;

import com.pelvalin.core.Fragments.List.ListItem;

/**
 * Data fields only, with no behaviour beyond ListItem.
 */
public class JudicialAppointment extends ListItem {
    String court;
    String user_id;
    String court_id;
    String start_date;
    String end_date;
    int position;
    String insert_time;
    String update_time;
}
