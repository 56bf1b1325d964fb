/*
 * Holds one lifetime membership application as read from JSON, including HAL-embedded lists of
 * applications under "lifetime_member". The status fields are numeric codes, and the status code
 * also indexes a list of labels. Errors are kept as a loose list of objects and conventions as a
 * JSON text; getErrors and getConventions turn them into list items each time they are called.
 * getMax maps a certification type code to its limit.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership;

import android.util.Log;

import ch.halarious.core.HalEmbedded;

import com.pelvalin.core.Fragments.List.ListItem;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LifetimeMembershipApplication extends ListItem {
    /**
     * Status codes double as indices into LIFETIME_MEMBER_APPLICATION_STATUSES, so both must keep
     * the same order: 0 is "In Review", 4 is "To Pay".
     */
    public static final int LIFETIME_MEMBER_APPLICATION_STATUS_SUBMITTED = 0;
    public static final int LIFETIME_MEMBER_APPLICATION_STATUS_APPROVED = 1;
    public static final int LIFETIME_MEMBER_APPLICATION_STATUS_REJECTED = 2;
    public static final int LIFETIME_MEMBER_APPLICATION_STATUS_CLOSED = 3;
    public static final int LIFETIME_MEMBER_APPLICATION_STATUS_FOR_PAYMENT = 4;
    public static final List<String> LIFETIME_MEMBER_APPLICATION_STATUSES = Arrays.asList("In Review", "Approved", "Rejected", "Closed", "To Pay");

    /**
     * Certification type codes read by getMax.
     */
    public static final int LIFETIME_LAWYER_CERTIFICATION_TYPE_VOLUNTEER_IN_BAR_EXAMS = 0;
    public static final int LIFETIME_LAWYER_CERTIFICATION_TYPE_CERTIFICATE_OF_COMPLIANCE = 1;

    /**
     * Limits returned by getMax for each certification type.
     */
    public static final int LIFETIME_LAWYER_CERTIFICATION_TYPE_VOLUNTEER_IN_BAR_EXAMS_MAX = 4;
    public static final int LIFETIME_LAWYER_CERTIFICATION_TYPE_CERTIFICATE_OF_COMPLIANCE_MAX = 5;

    public int position;
    public int membership_status = -1;
    public String user_request_id;
    public int user_request_type;
    public String lifetime_roll_number;
    public String lifetime_membership_date;
    public String reviewer_id;
    public String delivery_address_name;
    public String delivery_address_street;
    public String delivery_address_baranggay;
    public String delivery_address_city;
    public String delivery_address_zip_code;
    public String delivery_address_province;
    public String delivery_mobile;
    public int mode_delivery;
    public String insert_time;
    public String payment_time;
    public String submit_time;
    public String review_time;
    public String update_time;
    public String reviewer_notes;
    public String reason_rejection;
    /**
     * Elements may be maps parsed from JSON or ready ListItems; getErrors converts each one.
     */
    public List<Object> errors = new ArrayList<>();
    public String notes;
    /**
     * A JSON array as text, parsed again on every getConventions call.
     */
    public String conventions;
    public String start_date;
    public String court;
    public String court_id;
    public int status;
    public String legal_aid_certificate;
    public String chapter_clearance;
    public String official_receipt;
    public String supporting_document;
    public String certificate_file;
    /**
     * Kept as text; getMax(String) parses it as an int, so a non-numeric value throws
     * NumberFormatException.
     */
    public String certification_type;

    public Map<String, Object> attrs = new HashMap<>();

    @HalEmbedded(name = "lifetime_member")
    public List<LifetimeMembershipApplication> items = new ArrayList<>();

    @Override
    public List<LifetimeMembershipApplication> getItems() {
        return items;
    }

    /**
     * status is used directly as a list index; only 0 to 4 are valid and any other value throws
     * IndexOutOfBoundsException, e.g. 4 gives "To Pay".
     */
    public String getStatusText() {
        return LIFETIME_MEMBER_APPLICATION_STATUSES.get(status);
    }

    /**
     * Builds one ListItem per error. Map entries give an id and "step" one below the stored step,
     * a numeric string or a number, e.g. "3" becomes "2", plus reason and notes; a missing step
     * gives no id. ListItem entries are used as they are; any other entry becomes an empty item.
     * An exception stops the loop and returns the items built so far.
     */
    public List<ListItem> getErrors() {
        List<ListItem> items = new ArrayList<>();

        try {
            if (this.errors != null) {
                List<Object> data = this.errors;
                for (int i = 0; i < data.size(); i++) {
                    ListItem item = new ListItem();

                    Object o = data.get(i);

                    // Gson produces LinkedTreeMap for JSON objects read as untyped values; the
                    // LinkedHashMap branch reads the same keys in the same way.
                    if (o instanceof LinkedTreeMap) {
                        LinkedTreeMap map = (LinkedTreeMap) o;

                        Integer step = Utilities.parseStep(map.get("step"));
                        if (step != null) {
                            item.setId(String.valueOf(step - 1));
                            item.setAttr("step", String.valueOf(step - 1));
                        }
                        item.setAttr("reason", (String) map.get("reason_rejection"));
                        item.setAttr("notes", (String) map.get("notes"));
                    } else if (o instanceof LinkedHashMap) {
                        LinkedHashMap map = (LinkedHashMap) o;

                        Integer step = Utilities.parseStep(map.get("step"));
                        if (step != null) {
                            item.setId(String.valueOf(step - 1));
                            item.setAttr("step", String.valueOf(step - 1));
                        }
                        item.setAttr("reason", (String) map.get("reason_rejection"));
                        item.setAttr("notes", (String) map.get("notes"));
                    } else if (o instanceof ListItem) {
                        item = (ListItem) o;
                    }

                    items.add(item);
                }
            }
        } catch (Exception e) {
            // Errors already built are kept; only the entries after the failing one are lost.
            Log.e("LifetimeMembershipApplication", "" + e.getMessage());
        }

        return items;
    }

    /**
     * Rebuilds the error list on each call and returns the first error whose id equals id, or null
     * if none does. Ids are already one below the stored step, so a stored step "3" is found with
     * "2".
     */
    public ListItem getErrorByStep(String id) {
        List<ListItem> errors = getErrors();
        ListItem item = null;
        for (int i = 0; i < errors.size(); i++) {
            item = errors.get(i);
            if (item.getId() != null && item.getId().equals(id)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Delegates after parsing; a null or non-numeric string throws NumberFormatException.
     */
    public static int getMax(String certificationType) {
        return getMax(Integer.parseInt(certificationType));
    }

    /**
     * Type 0 gives 4; every other value, 1 included, gives 5.
     */
    public static int getMax(int certificationType) {
        return certificationType == LifetimeMembershipApplication.LIFETIME_LAWYER_CERTIFICATION_TYPE_VOLUNTEER_IN_BAR_EXAMS ? LIFETIME_LAWYER_CERTIFICATION_TYPE_VOLUNTEER_IN_BAR_EXAMS_MAX : LIFETIME_LAWYER_CERTIFICATION_TYPE_CERTIFICATE_OF_COMPLIANCE_MAX;
    }

    /**
     * Parses the conventions text as a JsonArray and builds one Convention per element. A null
     * text gives an empty list. Malformed JSON, or a failure on any element, is caught and logged,
     * and the list built up to that point is returned.
     */
    public List<Convention> getConventions() {
        List<Convention> conventions = new ArrayList<>();

        try {
            if (this.conventions != null) {
                JsonArray data = new Gson().fromJson(this.conventions, JsonArray.class);
                for (int i = 0; i < data.size(); i++) {
                    Convention item = new Convention();

                    Object o = data.get(i);

                    if (o instanceof LinkedTreeMap) {
                        LinkedTreeMap map = (LinkedTreeMap) o;

                        item.setId((String) map.get("id"));
                        item.event_title = (String) map.get("event_title");
                        item.event_start = (String) map.get("event_start");
                        item.event_end = (String) map.get("event_end");
                        item.certificate_attendance = (String) map.get("certificate_attendance");
                    } else if (o instanceof LinkedHashMap) {
                        LinkedHashMap map = (LinkedHashMap) o;

                        item.setId((String) map.get("id"));
                        item.event_title = (String) map.get("event_title");
                        item.event_start = (String) map.get("event_start");
                        item.event_end = (String) map.get("event_end");
                        item.certificate_attendance = (String) map.get("certificate_attendance");
                    } else if (o instanceof String) {
                        item = (Convention) Convention.initWithJson((String) o, Convention.class);
                    } else if (o instanceof JsonObject) {
                        // id and certificate_attendance may be missing or JSON null, but
                        // event_title, event_start and event_end must be present and non-null;
                        // otherwise getAsString throws and the loop ends there.
                        JsonObject convention = (JsonObject) o;
                        item.setId(convention.get("id") != null && !convention.get("id").isJsonNull() ? convention.get("id").getAsString() : null);
                        item.event_title = convention.get("event_title").getAsString();
                        item.event_start = convention.get("event_start").getAsString();
                        item.event_end = convention.get("event_end").getAsString();
                        item.certificate_attendance = convention.get("certificate_attendance") != null && !convention.get("certificate_attendance").isJsonNull() ? convention.get("certificate_attendance").getAsString() : null;
                    } else if (o instanceof Convention) {
                        item = (Convention) o;
                    }

                    conventions.add(item);
                }
            }
        } catch (Exception e) {
            Log.e("LifetimeMembershipApplication", "" + e.getMessage());
        }

        return conventions;
    }
}
