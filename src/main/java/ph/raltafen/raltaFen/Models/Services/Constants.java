/*
 * Holds the app's fixed values: date-format patterns, text keys and int codes for payments, chat,
 * notifications and forms, request codes for activity results, and enums that sort UI components,
 * form inputs and validation rules. The only behaviour is a lazily created single instance and a
 * lookup from text to ActionType. getInstance builds that instance once under a class lock, and
 * the private constructor refuses any later construction. Every other member is static, so callers
 * use it without an instance.
 */
package ph.raltafen.raltaFen.Models.Services;

public class Constants {

    public static String API_VERSION = "2.4.4";
    public static String BLANK = "";
    public static final String CIPHERTEXT_WRAPPER = "ciphertext_wrapper";


    /**
     * The time part uses hyphens instead of colons so the formatted text can be part of a file
     * name; field for field it matches MYSQL_DATE_FORMAT.
     */
    public static String FILE_DATE_FORMAT         = "yyyy-MM-dd HH-mm-ss";

    /**
     * The patterns use the java.text date letters: HH is the 24-hour clock, hh the 12-hour clock
     * that needs the a marker to tell morning from afternoon, MMM a short month name and E a short
     * weekday.
     */
    public static String MYSQL_DATE_FORMAT         = "yyyy-MM-dd HH:mm:ss";
    public static String MYSQL_DATE_ONLY_FORMAT    = "yyyy-MM-dd";
    public static String SHORT_DATE_FORMAT         = "MMM d, yyyy";
    public static String SHORT_DATETIME_FORMAT     = "MMM d, yyyy hh:mm a";
    public static String SHORT_TIME_FORMAT         = "hh:mm a";
    public static String DAY_WEEK_DATE_FORMAT      = "E, MMM d yyyy";
    public static String SHORT_YEAR_FORMAT         = "yyyy";
    public static String SHORT_MONTH_DAY_FORMAT    = "MMM d";
    /**
     * This is the same pattern as MYSQL_DATE_ONLY_FORMAT, so the two always give identical text.
     */
    public static String SHORT_DATE_MONTH_FORMAT   = "yyyy-MM-dd";

    /**
     * The @ is not a pattern letter, so it is printed as a literal and needs no quoting.
     */
    public static String TICKET_CERTIFICATE_DATETIME_FORMAT = "MMM d, yyyy @ hh:mm a";

    public static String TAG    = "debug";
    public static final String KEY_MCLE   = "MCLE";

    /**
     * These texts are a separate form of PaymentType with no conversion kept here; PaymentType
     * also has IBPID, which has no text counterpart.
     */
    public static final String PAYMENT_TYPE_MEMBERSHIP = "membership";
    public static final String PAYMENT_TYPE_TICKETS    = "tickets";
    public static final String PAYMENT_TYPE_USER_REQUEST = "user-request";

    /**
     * Payment methods
     */
    public static final String PAYMENT_METHOD_KEY_PAYNAMICS = "paynamics";
    /**
     * These are text keys for the same three payment methods that the PAYMENT_METHOD_ int codes
     * below number 0 to 2; no mapping between the two forms is kept here.
     */
    public static final String PAYMENT_METHOD_KEY_PAY_MAYA = "maya";
    public static final String PAYMENT_METHOD_KEY_BAYAD_ONLINE = "bayad_online";

    public static String PUBNUB_PUBLISH_KEY     = "YOUR_PUBNUB_PUBLISH_KEY";
    public static String PUBNUB_SUBSCRIBE_KEY   = "YOUR_PUBNUB_SUBSCRIBE_KEY";
    public static String PUBNUB_SECRET_KEY      = "YOUR_PUBNUB_SECRET_KEY";

    /**
     * Main chat channel
     */
    public static final String CHAT_GLOBAL_CHANNEL  = "ibp-global";

    /**
     * Chat notification types
     */
    public static final String CHAT_NOTIFICATION_STATE_CHANGED  = "state-change";
    /**
     * These texts share the CHAT_MESSAGE_TYPE_ prefix with the int message codes below but are a
     * separate set; each text is the lower-case form of its own constant name.
     */
    public static final String CHAT_MESSAGE_TYPE_CREATED = "chat_message_type_created";
    public static final String CHAT_MESSAGE_TYPE_ROOM_NAME_CHANGED = "chat_message_type_room_name_changed";
    public static final String CHAT_MESSAGE_TYPE_MUTE    = "chat_message_type_mute";
    public static final String CHAT_MESSAGE_TYPE_LEAVE   = "chat_message_type_leave";

    /**
     * Chat message types
     */
    public static final int CHAT_MESSAGE_TYPE_MESSAGE = 0;
    /**
     * The five int values 0 to 4 are all distinct, so one value picks exactly one message kind; a
     * new kind needs a value outside this range.
     */
    public static final int CHAT_MESSAGE_TYPE_HEADER  = 1;
    public static final int CHAT_MESSAGE_TYPE_TYPING  = 2;
    public static final int CHAT_MESSAGE_TYPE_MESSAGE_INCOMING  = 3;
    public static final int CHAT_MESSAGE_TYPE_MESSAGE_OUTCOMING = 4;

    /**
     * Notifications
     */
    public static final String NOTIFICATION_CATEGORY_CERTIFICATION = "certification";
    public static final String NOTIFICATION_CATEGORY_VALID_ID = "valid-id";
    public static final String NOTIFICATION_CATEGORY_IBP_ID = "ibp-id";
    public static final String NOTIFICATION_CATEGORY_PENDING_CASE = "pending-case";

    public static final String NOTIFICATION_CATEGORY_DISPUTE = "dispute";

    public static final String NOTIFICATION_CATEGORY_CHANGE_REQUEST = "change-request";
    public static final String NOTIFICATION_CATEGORY_CHANGE_REQUEST_UPDATED = "change-request-updated";

    public static final String NOTIFICATION_CATEGORY_ANNOUNCEMENT = "announcement";

    /**
     * User Requests
     */
    public static final String USER_REQUEST_ACTION_CREATE = "create";
    public static final String USER_REQUEST_ACTION_VALIDATE = "validate";
    public static final String USER_REQUEST_ACTION_PROCESS = "process";

    /**
     * Payment methods
     */
    public static final int PAYMENT_METHOD_PAYNAMICS  = 0;
    public static final int PAYMENT_METHOD_BAYAD      = 1;
    public static final int PAYMENT_METHOD_MAYA       = 2;

    /**
     * Payment statuses
     */
    public static final int PAYMENT_STATUS_PROCESSING = 0;
    /**
     * Statuses take 0 to 4 with no repeats, and processing is 0.
     */
    public static final int PAYMENT_STATUS_SUCCESS    = 1;
    public static final int PAYMENT_STATUS_FAILED     = 2;
    public static final int PAYMENT_STATUS_CANCELLED  = 3;
    public static final int PAYMENT_STATUS_PENDING    = 4;

    /**
     * Dispute types
     */
    public static final int DISPUTE_TYPE_MEMBERSHIP = 0;

    public static final String GOOGLE_DOCS = "https://docs.google.com/viewer?url=";

    /**
     * Special error codes
     */
    public final static int tERROR_CODE_NO_GOOD_STANDING = 8;
    /**
     * The four codes are distinct but not consecutive, so a new code must not reuse 1, 2, 8 or 99.
     */
    public final static int tERROR_CODE_NO_GOOD_STANDING_PENDING_CASE = 1;
    public final static int tERROR_CODE_PENDING_CASE = 2;
    public final static int tERROR_CODE_INVALID_ID = 99;

    /**
     * Image upload form
     */
    public static final int INPUT_TAKE_PHOTO = 1;
    /**
     * These input choices are 1 and 2 and are separate from the activity request codes further
     * down, which start at 1089.
     */
    public static final int INPUT_PHOTO_LIBRARY = 2;

    public static final String SHARED_PREFS_FILENAME = "biometric_prefs";

    /* Font awesome */
    public static final String FONT_AWESOME_PATH = "fonts/fontawesome-webfont.ttf";

    public static final int NOTIFICATION_TYPE_DEFAULT   = 0;
    public static final int NOTIFICATION_TYPE_TICKET    = 1;

    public static final int SCAN_LOG_TYPE_TIME_IN = 0;
    public static final int SCAN_LOG_TYPE_TIME_OUT = 1;

    public static final int MODE_DELIVERY_TYPE_COURIER = 0;
    public static final int MODE_DELIVERY_TYPE_PICKUP = 1;

    public static final int TOPIC_STATUS_ARCHIVED = 0;
    public static final int TOPIC_STATUS_PUBLISHED = 1;

    public static final int FORUM_TYPE_COMMUNITY = 0;
    public static final int FORUM_TYPE_IBP_TOPIC = 1;

    /**
     * volatile lets a thread that reads instance outside the lock in getInstance see a fully built
     * object.
     */
    private static volatile Constants instance;

    private Constants() {
        // The first construction passes because instance is still null; any construction after
        // getInstance has set it, for example through reflection, throws.
        if (instance!= null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static Constants getInstance() {
        // The outer check skips the lock once the instance exists. The inner check, under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) { //if there is no instance available... create new one
            synchronized (Constants.class) {
                if (instance == null) instance = new Constants();
            }
        }

        return instance;
    }

    //Make singleton from serialize and deserialize operation.
    protected Constants readResolve() {
        // Hands back the object from getInstance, so a Constants obtained this way is the same
        // single instance.
        return getInstance();
    }

    /**
     * Compares the text with each ActionType's toString, which is its declared name because the
     * enum does not override it. The match is exact and case-sensitive: "Update" gives Update,
     * while "update", an unknown text or null gives null.
     */
    public static ActionType getActionTypeFromString(String string) {
        for(ActionType a : ActionType.values()) {
            if (a.toString().equals(string))  {
                return a;
            }
        }
        return null;
    }

    public enum ActionType { Create, Update, Remove }
    public enum SelectReturn { Key, Value }
    public enum Size { XS, SM, MD, LG, XL, XXL }
    public enum PaymentType { Membership, Tickets, UserRequest, IBPID }

    public enum DisputeType { Membership }

    public enum DisplayType {
        Default, Avatar, SegmentHeader, ChapterHeader, UserHeader
    }

    public enum SelectList {
        FieldSpecialization, LawSchool
    }

    /* Form input validation */
    public enum Validation {
        Required, Min, Max, isDate, MinDate, MaxDate, MinFloat, MaxFloat, Email, EqualsTo, Url
    }

    public enum FormInputType {
        Default, Text, Date, Select, SelectList, Avatar, Address, Membership
    }

    public enum ModelType {
        LawSchool, FieldSpecialization, Chapter
    }

    public enum NotificationType {
        General, User, Property
    }

    public enum AlertDialogButtonType {
        Neutral, Positive, Negative
    }

    public enum ListItemType {
        NORMAL, HEADER
    }

    public static final int EVENT_LOG_GROUP_TYPE_NONE = 0;
    /**
     * Group types are 0 for none and 1 for event.
     */
    public static final int EVENT_LOG_GROUP_TYPE_EVENT = 1;



    /**
     * Names are grouped by prefix. The FormInput names cover FormInputType's values except
     * Membership, and add Password, Increment and Year.
     */
    public enum ComponentType  {
        ImageView, TextView, TextViewT1, Description, Header, Header2, Link, Profile, ProfileLinks,
        DisplayDefault, DisplayAvatar, DisplaySegmentHeader, DisplayChapterItem, DisplayUserItem,
        DisplaySpeakerItem, DisplayMembershipItem, DisplayMapItem, DisplayTicketItem,
        DisplayTablePurchase, DisplayMultipleImage,
        FormInputDefault, FormInputText, FormInputPassword, FormInputDate, FormInputSelect,
        FormInputSelectList, FormInputAvatar, FormInputAddress, FormInputIncrement, FormInputYear
    }
    public enum WebViewType {
        IBPJournal
    }

    public enum PopPage  {
        SLIDE_LEFT_RIGHT, SLIDE_UP_DOWN, NONE
    }

    public enum ChannelMessageType {
        CHANNEL_MESSAGE_TYPE_MESSAGE,
        CHANNEL_MESSAGE_TYPE_DATE_HEADER,
        CHANNEL_MESSAGE_TYPE_IMAGE,
        CHANNEL_MESSAGE_TYPE_FILE
    }

    /**
     * Request codes use every value from 1089 to 1105 with none repeated, though not in
     * declaration order. A new code must avoid that whole range, so 1106 is the next free value
     * above it.
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 1090;
    public static final int PHOTO_LIBRARY_REQUEST_CODE = 1091;
    public static final int UPDATE_PROFILE_REQUEST_CODE = 1093;
    public static final int CART_ITEM_ADDED_REQUEST_CODE = 1094;
    public static final int CART_ITEM_UPDATED_REQUEST_CODE = 1095;
    public static final int SIGN_IN_REQUEST_CODE = 1096;
    public static final int USER_PHOTO_REQUEST_CODE = 1097;
    public static final int REQUEST_CODE_RELOAD = 1098;
    public static final int REQUEST_CODE_CHAT_SETTINGS = 1099;
    public static final int INPUT_ACTIVITY_REQUEST_CODE = 1092;
    public static final int INPUT_ACTIVITY_REQUEST_CODE_TERMS = 1089;
    public static final int REQUEST_CODE_IBP_ID_RELOAD = 1100;
    public static final int REQUEST_CODE_ANNUAL_DUE_DISPUTE_FORM = 1101;
    public static final int REQUEST_CODE_CERTIFICATE_RELOAD = 1102;
    public static final int REQUEST_CODE_IBP_ID_FORM = 1103;
    public static final int REQUEST_CODE_UPLOAD = 1104;
    public static final int REQUEST_CODE_PAYMENT_FORM = 1105;

}
