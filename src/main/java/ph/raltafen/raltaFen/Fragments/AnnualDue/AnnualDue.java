/*
 * Holds one annual-due record as plain public fields and builds it from a HAL JSON response.
 * initWithJson sets up Gson with the HAL serializer, a deserializer bound to this class and the
 * HAL exclusion strategy. It then casts the parsed HalResource back to AnnualDue, and records
 * embedded under "annual_due" fill items, which getItems hands to the list base class.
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

public class AnnualDue extends ListItem<AnnualDue>
{
    /**
     * Values compared against type; the adapter's row shows a lifetime title only for
     * TYPE_LIFETIME_MEMBERSHIP, and any other value gets the plain year title.
     */
    public static final int TYPE_ANNUAL_MEMBERSHIP = 0;
    public static final int TYPE_LIFETIME_MEMBERSHIP = 1;

    public String user_id;
    public String given_name;
    public String last_name;
    public String middle_initial;
    public String region;
    public String chapter;
    public String lifetime_roll_number;
    public String lifetime_membership_date;
    public String payment_transaction_id;
    public float balance = 0;
    public float paid = 0;
    public float late_fee = 0;
    public float amount = 0;
    public String payment_mode;
    public String payment_date;
    public String channel;
    public String official_receipt;
    public String due_date;
    public String calendar_year;
    public String notes;
    public String insert_time;
    public String update_time;
    public int type;
    /**
     * Flag compared with 1; the adapter marks a penalty only when this is 1 and status is 0.
     */
    public int has_late_fee;
    public int status;

    /**
     * The annotation name selects which embedded collection of the response fills this list.
     */
    @HalEmbedded(name = "annual_due")
    public List<AnnualDue> items = new ArrayList<>();
    @Override
    public List<AnnualDue> getItems() {
        return items;
    }

    /**
     * Deserializes an AnnualDue from a HAL json string
     * @param json is generated from the HAL API as json string
     * @return the deserialized AnnualDue
     */
    public static AnnualDue initWithJson(String json)
    {
        // A fresh builder is made on each call; binding the deserializer to AnnualDue.class is
        // what makes the cast on the parsed result match the built object.
        final GsonBuilder builder = new GsonBuilder();
        builder
                .registerTypeAdapter(HalResource.class, new HalSerializer())
                .registerTypeAdapter(HalResource.class, new HalDeserializer(AnnualDue.class))
                .setExclusionStrategies(new HalExclusionStrategy());

        final Gson gson = builder.create();
        return (AnnualDue) gson.fromJson(json, HalResource.class);
    }
}
