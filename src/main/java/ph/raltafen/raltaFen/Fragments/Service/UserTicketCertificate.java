/*
 * Pairs an integer type and a title with a raw Gson JsonArray of certificates, which starts empty
 * rather than null.
 */
package ph.raltafen.raltaFen.Fragments.Service;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.JsonArray;

public class UserTicketCertificate extends ListItem<UserTicketCertificate> {
    public int type;
    public String title;
    public JsonArray certificates = new JsonArray();
}
