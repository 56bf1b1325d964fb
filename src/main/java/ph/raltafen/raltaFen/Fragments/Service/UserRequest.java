/*
 * Models a member's service request: its type and status codes, contact and delivery fields, and
 * embedded files. Three static lists map each status code to a label, a background color and a
 * text color. The class also parses HAL JSON into a request or a list of requests, and turns a
 * type code into a title. ServicesFragment switches on these type and status codes to decide where
 * a tapped request leads.
 */
package ph.raltafen.raltaFen.Fragments.Service;

import android.util.Log;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;

public class UserRequest extends ListItem {
    /**
     * Type codes run from 0 to 10, then jump to 21 for annual dues disputes; ServicesFragment
     * branches on these values.
     */
    public static final int USER_REQUEST_TYPE_ID = 0;
    public static final int USER_REQUEST_TYPE_CERTIFICATE_GOOD_STANDING_NO_PENDING_CASE = 1;
    public static final int USER_REQUEST_TYPE_CERTIFICATE_NO_PENDING_CASE = 2;
    public static final int USER_REQUEST_TYPE_CHANGE_REQUEST = 3;
    public static final int USER_REQUEST_TYPE_APPLICATION = 4;
    public static final int USER_REQUEST_TYPE_CERTIFICATE_LIFETIME_MEMBERSHIP = 5;
    public static final int USER_REQUEST_TYPE_CERTIFICATE_ATTENDANCE = 6;
    public static final int USER_REQUEST_TYPE_CERTIFICATE_PARTICIPATION = 7;
    public static final int USER_REQUEST_TYPE_CERTIFICATE_GOOD_STANDING = 8;
    public static final int USER_REQUEST_TYPE_LIFETIME_MEMBERSHIP = 9;
    public static final int USER_REQUEST_TYPE_LIFETIME_MEMBERSHIP_LAWYER = 10;

    public static final int USER_REQUEST_TYPE_ANNUAL_DUES_DISPUTE = 21;


    /**
     * Status codes 0 to 12 double as indexes into the three lists below, so all four must keep the
     * same order and length; a new status needs an entry at the matching index in every list.
     */
    public static final int USER_REQUEST_STATUS_PAYMENT_PENDING = 0;
    public static final int USER_REQUEST_STATUS_PAYMENT_SUCCESS = 1;
    public static final int USER_REQUEST_STATUS_PAYMENT_FAILED = 2;
    public static final int USER_REQUEST_STATUS_PAYMENT_CANCELLED = 3;
    public static final int USER_REQUEST_STATUS_DELIVERED = 4;
    public static final int USER_REQUEST_STATUS_SUBMITTED = 5;
    public static final int USER_REQUEST_STATUS_UPDATED = 6;
    public static final int USER_REQUEST_STATUS_REJECTED = 7;
    public static final int USER_REQUEST_STATUS_FOR_PRINTING = 8;
    public static final int USER_REQUEST_STATUS_PRINTED = 9;
    public static final int USER_REQUEST_STATUS_DELIVERING = 10;
    public static final int USER_REQUEST_STATUS_CLOSED = 11;
    public static final int USER_REQUEST_STATUS_IN_REVIEW = 12;



    /**
     * Label for each status index; for example, status 7 (REJECTED) is shown as "Resubmit" and
     * status 6 (UPDATED) as "Approved".
     */
    public static List<String> USER_REQUEST_STATUSES = Arrays.asList(
            "Processing Payments",
            "Paid",
            "Payment Failed",
            "Cancelled",
            "Delivered",
            "Pending Review",
            "Approved",
            "Resubmit",
            "For Printing",
            "Printed",
            "Delivering",
            "Closed",
            "In Review"
    );

    /**
     * Background color resource for each status index, in the same order as the labels.
     */
    public static List<Integer> USER_REQUEST_STATUSES_BG_COLOR = Arrays.asList(
            R.color.colorRequestToPay,
            R.color.colorRequestToPay,
            R.color.colorRequestToPay,
            R.color.colorRequestToPay,
            R.color.transparent,
            R.color.colorDisputePendingReview,
            R.color.colorDisputeApproved,
            R.color.colorDisputeUnverified,
            R.color.colorRequestToPay,
            R.color.transparent,
            R.color.transparent,
            R.color.transparent,
            R.color.colorDisputePendingReview
    );

    /**
     * Text color resource for each status index; the black entries at 4, 9, 10 and 11 are the ones
     * whose background is transparent.
     */
    public static List<Integer> USER_REQUEST_STATUSES_COLOR = Arrays.asList(
            R.color.white,
            R.color.white,
            R.color.white,
            R.color.white,
            R.color.black,
            R.color.white,
            R.color.white,
            R.color.white,
            R.color.white,
            R.color.black,
            R.color.black,
            R.color.black,
            R.color.white
    );




    public String first_name;
    public String last_name;
    public String middle_initial;
    public String chapter;
    public String roll_number;
    public int mode_delivery;
    public String tags;

    public int    status;
    public String insert_time;
    public String update_time;

    public String display_name;
    public String name;

    public String mobile;
    public String photo;
    public String email;
    public String description;
    public String purpose;

    public String official_receipt;
    public String payment_transaction_id;
    /**
     * Files embedded in the HAL response for this request.
     */
    @HalEmbedded public UserRequestFile[] files;
    public int type;
    public int issue_date_preference;


    /**
     * Embedded entries named user_request fill this list when a list response is parsed.
     */
    @HalEmbedded(name = "user_request")
    public List<UserRequest> items = new ArrayList<>();


    @Override
    public List<UserRequest> getItems() { return items; }


    /**
     * Builds a new Gson on each call, with HAL handling bound to UserRequest, and casts the parsed
     * root.
     */
    public static UserRequest initWithJson(String json) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(UserRequest.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());
        Gson gson = gsonBuilder.create();

        return (UserRequest) gson.fromJson(json, HalResource.class);
    }


    /**
     * Returns null when the JSON cannot be parsed or has no "files" array, since getJSONArray
     * throws and the exception is caught and logged. An empty array gives a zero-length result.
     * Each element is parsed on its own through UserRequestFile.initWithJson.
     */
    public static UserRequestFile[] getFilesFromJson(String json) {
        UserRequestFile[] files = null;
        try {
            JSONObject response = new JSONObject(json);
            JSONArray filesArray = response.getJSONArray("files");
            if (filesArray != null) {
                List<UserRequestFile> fileList = new ArrayList<>();
                for (int i = 0; i < filesArray.length(); i++) {
                    fileList.add(UserRequestFile.initWithJson(filesArray.get(i).toString()));
                }
                files = fileList.toArray(new UserRequestFile[0]);
            }
        } catch (Exception e) {
            Log.e(Constants.TAG, e.getMessage());
        }
        return files;
    }


    /**
     * Uses the full title for type 1, since omitNoPendingCase is false.
     */
    public static String getTitle(int type) { return getTitle(type, false); }


    /**
     * When omitNoPendingCase is true, type 1 is titled just "Certificate of Good Standing". Types
     * without a case, such as 4, return null.
     */
    public static String getTitle(int type, boolean omitNoPendingCase) {
        String title = null;
        switch (type) {
            case UserRequest.USER_REQUEST_TYPE_ID:
                title = "IBP ID";
                break;

            case UserRequest.USER_REQUEST_TYPE_CERTIFICATE_GOOD_STANDING_NO_PENDING_CASE:
                title = "Certificate of Good Standing and No Pending Case";
                if (omitNoPendingCase) {
                    title = "Certificate of Good Standing";
                }
                break;

            case UserRequest.USER_REQUEST_TYPE_CERTIFICATE_NO_PENDING_CASE:
                title = "Certificate of No Pending Case";
                break;

            case UserRequest.USER_REQUEST_TYPE_CHANGE_REQUEST:
                title = "Change Request";
                break;

            case UserRequest.USER_REQUEST_TYPE_CERTIFICATE_LIFETIME_MEMBERSHIP:
                title = "Certificate of Life Membership";
                break;

            case UserRequest.USER_REQUEST_TYPE_CERTIFICATE_ATTENDANCE:
                title = "Certificate of Attendance/Appearance";
                break;

            case UserRequest.USER_REQUEST_TYPE_CERTIFICATE_PARTICIPATION:
                title = "Certificate of Participation";
                break;

            case UserRequest.USER_REQUEST_TYPE_CERTIFICATE_GOOD_STANDING:
                title = "Certificate of Good Standing";
                break;

            // Both lifetime membership types, judge and lawyer, share one title.
            case UserRequest.USER_REQUEST_TYPE_LIFETIME_MEMBERSHIP:
            case UserRequest.USER_REQUEST_TYPE_LIFETIME_MEMBERSHIP_LAWYER:
                title = "Lifetime Membership";
                break;

            case UserRequest.USER_REQUEST_TYPE_ANNUAL_DUES_DISPUTE:
                title = "Annual Dues Disputes";
                break;
        }

        return title;
    }


    public String getStatus() {
        return getStatus(false);
    }

    /**
     * The pending flag is not used. status must be within 0 to 12, or the list lookup throws
     * IndexOutOfBoundsException.
     */
    public String getStatus(boolean pending) {
        return UserRequest.USER_REQUEST_STATUSES.get(status);
    }


    /**
     * The type argument is not used; the color comes from status alone. For example, status 9
     * (PRINTED) gives colorRequestToPay, while status 4 (DELIVERED) and 11 (CLOSED) have no case
     * and fall through to white.
     */
    public int getColor(int type) {
        switch (status) {
            case UserRequest.USER_REQUEST_STATUS_PAYMENT_PENDING:
            case UserRequest.USER_REQUEST_STATUS_PAYMENT_SUCCESS:
            case UserRequest.USER_REQUEST_STATUS_PAYMENT_FAILED:
            case UserRequest.USER_REQUEST_STATUS_PAYMENT_CANCELLED:
            case UserRequest.USER_REQUEST_STATUS_FOR_PRINTING:
            case UserRequest.USER_REQUEST_STATUS_PRINTED:
                return R.color.colorRequestToPay;

            case UserRequest.USER_REQUEST_STATUS_SUBMITTED:
                return R.color.colorDisputePendingReview;

            case UserRequest.USER_REQUEST_STATUS_UPDATED:
                return R.color.colorDisputeApproved;

            case UserRequest.USER_REQUEST_STATUS_REJECTED:
                return R.color.colorDisputeUnverified;
        }

        return R.color.white;
    }
}
