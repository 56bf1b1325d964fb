/*
 * Holds one annual-dues dispute as public fields, which repeat the annual-due amounts and add
 * request and review details, and builds it from a HAL JSON response. initWithJson sets up Gson
 * with the HAL serializer, a deserializer bound to this class and the HAL exclusion strategy, then
 * casts the parsed HalResource back. Disputes embedded under "annual_dues_dispute" fill items,
 * which getItems returns to the list base class.
 */
package ph.raltafen.raltaFen.Fragments.AnnualDue;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class AnnualDueDispute extends ListItem<AnnualDueDispute>
{
    /**
     * Named values for status, running from submitted through updated to rejected; nothing in this
     * class checks that status stays within them.
     */
    public static final int ANNUAL_DUES_DISPUTE_STATUS_SUBMITTED = 0;
    public static final int ANNUAL_DUES_DISPUTE_STATUS_UPDATED = 1;
    public static final int ANNUAL_DUES_DISPUTE_STATUS_REJECTED = 2;
    public String user_id;
    public String given_name;
    public String last_name;
    public String chapter;
    public float balance = 0;
    public float paid = 0;
    public float late_fee = 0;
    public float amount = 0;
    public String payment_date;
    public String channel;
    public String official_receipt;
    public String calendar_year;
    public String user_request_id;
    public String mode_payment;
    public String additional_details;
    public String image;
    public String insert_time;
    public String update_time;
    public String reviewer_id;
    public String reviewer_notes;
    public String submit_time;
    public String review_time;
    public String reason_rejection;
    public int type;
    public int has_late_fee;
    public int status;

    /**
     * The annotation name selects which embedded collection of the response fills this list.
     */
    @HalEmbedded(name = "annual_dues_dispute")
    public List<AnnualDueDispute> items = new ArrayList<>();
    @Override
    public List<AnnualDueDispute> getItems() {
        return items;
    }

    /**
     * Deserializes an AnnualDueDispute from a HAL json string
     * @param json is generated from the HAL API as json string
     * @return the deserialized AnnualDueDispute
     */
    public static AnnualDueDispute initWithJson(String json)
    {
        // A new builder is made on each call; binding the deserializer to AnnualDueDispute.class
        // is what makes the cast on the parsed result match the built object.
        final GsonBuilder builder = new GsonBuilder();
        builder
                .registerTypeAdapter(HalResource.class, new HalSerializer())
                .registerTypeAdapter(HalResource.class, new HalDeserializer(AnnualDueDispute.class))
                .setExclusionStrategies(new HalExclusionStrategy());

        final Gson gson = builder.create();
        return (AnnualDueDispute) gson.fromJson(json, HalResource.class);
    }
}
