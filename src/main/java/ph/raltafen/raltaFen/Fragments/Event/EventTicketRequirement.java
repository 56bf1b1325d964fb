/*
 * Result of one ticket requirement, looked up by one of three keys: a message to show and whether
 * the check passed.
 */
package ph.raltafen.raltaFen.Fragments.Event;

import com.pelvalin.core.Fragments.List.ListItem;

public class EventTicketRequirement
        extends ListItem {

    public static final String MEMBERSHIP_DUES = "membership_dues";
    public static final String MAX_COUNT = "max_count";
    public static final String PROFILE_PICTURE = "profile_picture";

    public String message;
    public boolean passed;

}
