/*
 * Models one IBP ID application record as a list item that Gson fills from a HAL JSON response. It
 * also holds integer codes for the replacement reason and the application status. Further records
 * embedded under "ibp_id" land in items, which getItems hands to the list framework. initWithJson
 * turns a raw response string into an IBPID.
 */
package ph.raltafen.raltaFen.Fragments.IBPID;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class IBPID extends ListItem {
    /**
     * Replacement-reason codes; replacement_reason itself is held as a String, so comparing it
     * with these needs a conversion.
     */
    public static final int IBP_ID_REPLACEMENT_REASON_DAMAGED_EXPIRED = 0;
    public static final int IBP_ID_REPLACEMENT_REASON_LOST = 1;

    /**
     * Status codes matched against status; the active screen requests 1, 2, 7 and 8, which are for
     * printing, printed, delivering and delivered.
     */
    public static final int IBP_ID_APPLICATION_STATUS_DRAFT = 0;
    public static final int IBP_ID_APPLICATION_STATUS_FOR_PRINTING = 1;
    public static final int IBP_ID_APPLICATION_STATUS_PRINTED = 2;
    public static final int IBP_ID_APPLICATION_STATUS_PAYMENT_PENDING = 3;
    public static final int IBP_ID_APPLICATION_STATUS_PAYMENT_SUCCESS = 4;
    public static final int IBP_ID_APPLICATION_STATUS_PAYMENT_FAILED = 5;
    public static final int IBP_ID_APPLICATION_STATUS_PAYMENT_CANCELLED = 6;
    public static final int IBP_ID_APPLICATION_STATUS_DELIVERING = 7;
    public static final int IBP_ID_APPLICATION_STATUS_DELIVERED = 8;
    public static final int IBP_ID_APPLICATION_STATUS_INVALID = 9;
    public static final int IBP_ID_APPLICATION_STATUS_FRAUDULENT = 10;
    public static final int IBP_ID_APPLICATION_STATUS_IN_REVIEW = 11;
    public static final int IBP_ID_APPLICATION_STATUS_REJECTED = 12;

    public String user_id;
    public String lifetime_roll_number;
    public String update_time;
    public String submit_time;
    public int status;
    public String insert_time;
    public String user_request_id;
    public String reviewer_notes;
    public String official_receipt;
    public String payment_date;
    public String replacement_reason;
    public String replacement_reason_notes;
    public String reason_rejection;
    public String channel;
    public String issue_date;
    public String first_name;
    public String last_name;
    public String photo;
    public int type;
    public int mode_delivery;
    public String delivery_address_name;
    public String delivery_address_street;
    public String delivery_address_building_name;
    public String delivery_address_baranggay;
    public String delivery_address_city;
    public String delivery_address_province;
    public String delivery_address_zip_code;
    public String delivery_mobile;
    public String proof;
    public String notes;
    public String qr_code_url;
    public String name;

    /**
     * Resources embedded under "ibp_id" are deserialized into this list as IBPID objects.
     */
    @HalEmbedded(name = "ibp_id")
    public List<IBPID> items = new ArrayList<>();

    @Override
    public List<IBPID> getItems() {
        return items;
    }

    /**
     * Registers a serializer and a deserializer for HalResource. The deserializer is bound to
     * IBPID, which is why the parsed result can be cast to IBPID. A new Gson is built on every
     * call.
     */
    public static IBPID initWithJson(String json) {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(HalResource.class, new HalSerializer());
        builder.registerTypeAdapter(HalResource.class, new HalDeserializer(IBPID.class));
        builder.setExclusionStrategies(new HalExclusionStrategy());
        return (IBPID) builder.create().fromJson(json, HalResource.class);
    }
}
