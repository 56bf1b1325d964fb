/*
 * Turns each app operation into one REST call by joining a fixed path with caller parameters and
 * handing both to request helpers inherited from HttpClient. Every static method goes through one
 * lazily created instance, which holds the shared _context and _token that the wrappers read.
 * Calls that resolve string resources read that context, so a context has to be supplied through
 * initialize or setContext before them. Results return in one of two ways: a Volley Listener and
 * ErrorListener pair, or a ResultInterface whose onComplete gets either (result, null) or (null,
 * error). Several wrappers add entries to the caller's own params map before sending it.
 */
package ph.raltafen.raltaFen.Models.Network;

import android.content.Context;

import com.android.volley.Response;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ph.raltafen.raltaFen.Models.Managers.NotificationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.OAuth2.Token;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

/**
 * Extends HttpClient so that each wrapper can reach the inherited restGet, restPost, restPut,
 * restDelete and restGetArray helpers, and the _context and _token fields, through the single
 * instance.
 */
public class HttpClientApi extends HttpClient {

    /**
     * Declared volatile for the double-checked locking in getInstance, so a thread that sees a
     * non-null reference also sees the fully constructed object. Because it is public, it can also
     * be read directly, but it only becomes non-null through getInstance.
     */
    public static volatile HttpClientApi instance;

    /**
     * Uses double-checked locking. The outer null test skips the lock once the instance exists.
     * The inner test, under the class lock, stops two threads that both saw null from each
     * building an instance. Later calls return the same object.
     */
    public static HttpClientApi getInstance() {
        if (instance == null) {
            synchronized (HttpClientApi.class) {
                if (instance == null) {
                    // Only constructs the object. No context or OAuth setup happens here, so those
                    // stay unset until initialize, setContext or initializeOAuth run.
                    instance = new HttpClientApi();
                }
            }
        }
        return instance;
    }

    /**
     * A private constructor keeps creation inside getInstance. The field is assigned only after
     * the constructor returns, so the first construction passes this guard. A later reflective
     * call finds the field set and throws.
     */
    private HttpClientApi(){
        // Protect from the reflection api because of SINGLETON
        if (instance != null)
        {
            throw new RuntimeException(
                    "Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * If an instance is ever deserialized, Java serialization calls readResolve and keeps its
     * return value. The copy is replaced by the shared instance, so only one object remains.
     */
    protected HttpClientApi readResolve() {
        return getInstance();
    }

    /* STATIC METHOD */
    private static void _addList(HashMap<String, Object> params, String key, List<?> values) {
        int i = 0;
        for (Object v : values) {
            // The post-increment uses the current index in the key and then advances it, so
            // numbering starts at 0 and has no gaps.
            params.put(key + "[" + i++ + "]", v.toString());
        }
    }

    /**
     * Resolves a string resource through the singleton's _context. It works only after a context
     * has been assigned, and most wrappers that build keys from R.string depend on it.
     */
    public static String getString(int resource) {
        return HttpClientApi.getInstance()._context.getString(resource);
    }

    /* INITIALIZATION */
    public static void initialize(Context context) {
        // Creates the singleton if needed, then passes the context to the inherited init along
        // with the flag true.
        HttpClientApi.getInstance().init(context, true);
    }

    /**
     * Replaces only the context used for resource lookups. Nothing else that init set up is run
     * again.
     */
    public static void setContext(Context context) {
        HttpClientApi.getInstance()._context = context;
    }

    /* STATUS API */
    public static void getStatus(Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        // Sends no query parameters. The plain String listener type lets callers read the body
        // without a cast.
        HttpClientApi.getInstance().restGet("/status", null, successListener, errorListener);
    }

    /* AUTHENTICATION API */
    public static void initializeOAuth(String username, String password) {
        // Hands the credentials to the inherited OAuth2 setup on the shared instance, so later
        // requests share whatever state that setup stores.
        HttpClientApi.getInstance().initializeOAuth2Manager(username, password);
    }

    /**
     * Signing out locally takes two steps. The inherited user state is cleared first, then the
     * stored access token is removed from SessionManager under the key named by KEY_ACCESS_TOKEN.
     * The key comes from a resource lookup, so a context must already be set.
     */
    public static void destroy() {
        HttpClientApi.getInstance()._clearUser();
        SessionManager.removeData(HttpClientApi.getString(R.string.KEY_ACCESS_TOKEN));
    }

    public static void loginUser(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        // Writes into the caller's map, so it must be mutable. An immutable map such as one from
        // Map.of throws UnsupportedOperationException here, and any existing "device" entry is
        // replaced.
        params.put("device", Utilities.getDeviceDetails());
        HttpClientApi.getInstance().restPost("/authentication", params, successListener, errorListener);
    }

    /**
     * Uses the same /authentication path as loginUser. The request differs only in its params:
     * this one adds an entry whose key is the KEY_RESET string and whose value is the KEY_PASSWORD
     * string, and it adds no device entry. The caller's map is changed in place.
     */
    public static void resetPassword(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        params.put(HttpClientApi.getString(R.string.KEY_RESET), HttpClientApi.getString(R.string.KEY_PASSWORD));
        HttpClientApi.getInstance().restPost("/authentication", params, successListener, errorListener);
    }

    public static void signUp(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPost("/user", params, successListener, errorListener);
    }

    /**
     * Builds a fresh map, so caller data is never changed. The push token comes from
     * NotificationManager, and the boolean becomes "1" or "0". For example, allDevice = true with
     * user "42" sends user id "42", logout "1" and all_devices "1" as a GET to /authentication.
     */
    public static void signOut(String userId, boolean allDevice, Response.Listener successListener, Response.ErrorListener errorListener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(HttpClientApi.getString(R.string.KEY_USER_ID), userId);
        params.put(HttpClientApi.getString(R.string.KEY_TOKEN), NotificationManager.getToken());
        params.put("logout", "1");
        params.put("device", Utilities.getDeviceDetails());
        params.put("all_devices", allDevice  ? "1" : "0");
        HttpClientApi.getInstance().restGet("/authentication", params, successListener, errorListener);
    }

    public static void registerDevice(String model, String fcmToken, String userId, Response.Listener successListener, Response.ErrorListener errorListener) {
        HashMap<String, Object> params = new HashMap<>();
        // A raw HashMap, so get returns Object and a missing "uuid" or "os" key simply puts null
        // into params.
        HashMap details = Utilities.getDeviceDetails();
        params.put(HttpClientApi.getInstance()._context.getString(R.string.KEY_USER_ID), userId);
        params.put(HttpClientApi.getInstance()._context.getString(R.string.KEY_MODEL), model);
        params.put("uuid", details.get("uuid"));
        // The same fcmToken is sent under two keys, KEY_TOKEN and KEY_FCM_TOKEN, so both resolved
        // names carry one value.
        params.put(HttpClientApi.getInstance()._context.getString(R.string.KEY_TOKEN), fcmToken);
        params.put(HttpClientApi.getInstance()._context.getString(R.string.KEY_FCM_TOKEN), fcmToken);
        params.put(HttpClientApi.getInstance()._context.getString(R.string.KEY_OS), details.get("os"));
        HttpClientApi.getInstance().restPost("/device", params, successListener, errorListener);
    }

    /* USER API */
    public static void loadUsers(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/user", params, successListener, errorListener);
    }

    public static void loadUser(String userId, Response.Listener successListener, Response.ErrorListener errorListener) {
        // The id is joined straight into the path. A null id becomes the literal segment "null",
        // for example "/user/null".
        HttpClientApi.getInstance().restGet("/user/" + userId, null, successListener, errorListener);
    }

    public static void postUser(final HashMap<String, Object> params, ResultInterface<String> result) {
        // Delegates with an empty files map, so both postUser forms go through the same
        // multipart-capable restPost.
        postUser(params, new HashMap<>(), result);
    }

    public static void postUser(final HashMap<String, Object> params, Map<String, String> files, ResultInterface<String> result) {
        // Adapts the Volley callbacks to ResultInterface. Success casts the response to String and
        // passes a null error. Failure passes a null result and the Volley error. A response that
        // is not a String throws ClassCastException inside the listener.
        HttpClientApi.getInstance().restPost("/user", params, files, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }

    public static void updateUser(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        // The target id comes from the signed-in session, not from a parameter, so this can only
        // update the current user and needs SessionManager.auth() to hold a user.
        HttpClientApi.getInstance().restPut("/user/" + SessionManager.auth().id, params, successListener, errorListener);
    }

    public static void updateEmployment(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        // Employment changes go by POST with no id in the path. postEmployment below sends the
        // same request through a ResultInterface.
        HttpClientApi.getInstance().restPost("/employment", params, successListener, errorListener);
    }

    /* MEMBERSHIP API */
    public static void loadMembership(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/membership", params, successListener, errorListener);
    }

    /* NOTIFICATION API */
    public static void loadNotification(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/notification", params, successListener, errorListener);
    }

    public static void loadBadge(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/alert", params, successListener, errorListener);
    }

    /* CHAPTER API */
    public static void loadChapters(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/chapter", params, successListener, errorListener);
    }

    public static void loadChaptersByRegion(Response.Listener successListener, Response.ErrorListener errorListener) {
        // A fresh map with by_region = 1 is the only difference from the parameterless
        // loadChapters overload, which sends null.
        HashMap<String, Object> chapterParams = new HashMap<>();
        chapterParams.put("by_region", 1);
        HttpClientApi.getInstance().restGet("/chapter", chapterParams, successListener, errorListener);
    }

    public static void loadChapters(Response.Listener successListener, Response.ErrorListener errorListener) {
        // The Map overload above accepts the same null, so both overloads can produce the same
        // request.
        HttpClientApi.getInstance().restGet("/chapter", null, successListener, errorListener);
    }

    public static void loadChapter(String chapterId, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/chapter/" + chapterId, null, successListener, errorListener);
    }

    /* EVENT API */
    public static void loadEvents(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/event", params, successListener, errorListener);
    }

    public static void loadEvent(String gEventId, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/event/" + gEventId, null, successListener, errorListener);
    }

    public static void loadEventPrograms(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/program", params, successListener, errorListener);
    }

    /* FILE API */
    public static void loadLawSchool(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/law-school", params, successListener, errorListener);
    }

    public static void loadFieldSpecialization(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/field-specialization", params, successListener, errorListener);
    }


    /**
     * typeName is used as a key at runtime. For example, typeName "user_id", typeValue "42" and
     * type "avatar" produce {"user_id": "42", <KEY_TYPE>: "avatar"}. If typeName equals the
     * KEY_TYPE string, the second put overwrites the first value.
     */
    public static void uploadImage(ArrayList<String> imagePaths, String type, String typeName, String typeValue, Response.Listener successListener, Response.ErrorListener errorListener) {
        HashMap<String, Object> uploadParams = new HashMap<>();
        uploadParams.put(typeName, typeValue);
        uploadParams.put(HttpClientApi.getInstance()._context.getString(R.string.KEY_TYPE), type);
        // Calls the restPost overload that takes a list of local paths in addition to params.
        // uploadTopicImages and uploadFiles use the same overload.
        HttpClientApi.getInstance().restPost("/photo", uploadParams, imagePaths, successListener, errorListener);
    }

    /* CART, ORDER, TICKET API */

    public static void loadOrders(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        // Order operations are split across paths. Listing, updating and removing use
        // /shopping-cart, while loadOrder and createOrder use /ticket.
        HttpClientApi.getInstance().restGet("/shopping-cart", params, successListener, errorListener);
    }

    public static void loadOrder(String orderId, Response.Listener successListener, Response.ErrorListener errorListener) {
        // Sends the same request as loadTicket: a GET to /ticket/ with the id appended.
        HttpClientApi.getInstance().restGet("/ticket/" + orderId, null, successListener, errorListener);
    }

    public static void createOrder(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPost("/ticket", params, successListener, errorListener);
    }

    public static void updateOrder(String orderId, Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPut("/shopping-cart/" + orderId, params, successListener, errorListener);
    }

    public static void removeOrder(String orderId, Response.Listener successListener, Response.ErrorListener errorListener) {
        // Passes null params, as the id alone identifies the cart entry to delete.
        HttpClientApi.getInstance().restDelete("/shopping-cart/" + orderId, null, successListener, errorListener);
    }

    public static void loadUserTickets(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/user-ticket", params, successListener, errorListener);
    }

    public static void loadTickets(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/ticket", params, successListener, errorListener);
    }

    public static void loadTicket(String ticketId, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/ticket/" + ticketId, null, successListener, errorListener);
    }

    public static void loadShoppingCartTicket(String ticketId, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/shopping-cart-ticket/" + ticketId, null, successListener, errorListener);
    }

    /* DISPUTE API */
    public static void sendDispute(Map<String, Object> params, Response.Listener<String> successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restPost("/dispute", params, successListener, errorListener);
    }

    /* TICKET */

    public static void transferTicket(String ticketId, Map<String, Object> params, Response.Listener<String> successListener, Response.ErrorListener errorListener){
        // Transfers by PUT to the user ticket, with the target details supplied entirely by the
        // caller's params.
        HttpClientApi.getInstance().restPut("/user-ticket/" + ticketId, params, successListener, errorListener);
    }

    /* PURCHASE */

    public static void loadPurchases(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/transaction", params, successListener, errorListener);
    }

    /**
     * Java picks the more specific overload, so an argument typed HashMap lands here and one typed
     * Map lands on the previous method. Both send the same GET to /transaction.
     */
    public static void loadPurchases(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/transaction", params, successListener, errorListener);
    }

    public static void loadPurchase(String refId, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/transaction/" + refId, null, successListener, errorListener);
    }

    /* TOPIC */

    public static void loadTopics(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/topic", params, successListener, errorListener);
    }

    public static void loadTopic(String topicId, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/topic/" + topicId, null, successListener, errorListener);
    }

    /**
     * Topic creation posts; updates and deletes below put the id in the path instead.
     */
    public static void createTopic(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPost("/topic", params, successListener, errorListener);
    }

    public static void updateTopic(String topicId, HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPut("/topic/" + topicId, params, successListener, errorListener);
    }

    public static void deleteTopic(String topicId, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restDelete("/topic/" + topicId, null, successListener, errorListener);
    }

    /**
     * Only params and the image paths reach the request. The userId argument is not added to
     * params here.
     */
    public static void uploadTopicImages(HashMap<String, Object> params, ArrayList<String> imagePaths, String userId, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPost("/photo", params, imagePaths, successListener, errorListener);
    }

    /* COMMENT */

    public static void loadComments(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/comment", params, successListener, errorListener);
    }

    public static void createComment(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPost("/comment", params, successListener, errorListener);
    }

    /* CHANNEL */

    public static void loadChannels(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/channel", params, successListener, errorListener);
    }

    public static void loadChannel(String channelId, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/channel/" + channelId, null, successListener, errorListener);
    }

    /* MESSAGE */

    public static void loadChannelMessages(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/message", params, successListener, errorListener);
    }

    public static void createChannelMessage(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPost("/message", params, successListener, errorListener);
    }

    public static void createChannel(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPost("/channel", params, successListener, errorListener);
    }

    public static void updateChannel(String channelId, HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPut("/channel/" + channelId, params, successListener, errorListener);
    }

    /* USER SETTINGS */

    public static void updateUserSettings(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restPost("/user-settings", params, successListener, errorListener);
    }

    /* FILE */
    public static void uploadFiles(ArrayList<String> filePaths, String userId, Response.Listener successListener, Response.ErrorListener errorListener){
        HashMap<String, Object> params = new HashMap<>();
        // A fresh map holds only the user id, resolved through _context, so a context must be set
        // first.
        params.put(HttpClientApi.getInstance()._context.getString(R.string.KEY_USER_ID), userId);
        HttpClientApi.getInstance().restPost("/file", params, filePaths, successListener, errorListener);
    }

    /* ANNOUNCEMENT API */
    public static void loadAnnouncements(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/announcement", params, successListener, errorListener);
    }

    /* USER DUES */
    public static void loadAnnualDues(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // Overloading matters here. A params argument typed HashMap selects the loadAnnualDues
        // further down, which uses restGetArray on /membership. Only an argument typed Map reaches
        // this version and its path.
        HttpClientApi.getInstance().restGet("/user-", params, successListener, errorListener);
    }

    /* CERTIFICATE */
    public static void loadUserCertificates(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // A HashMap-typed argument resolves to the loadUserCertificates overload below instead.
        // Both send the same GET to /user-certificate.
        HttpClientApi.getInstance().restGet("/user-certificate", params, successListener, errorListener);
    }

    /* REQUEST */
    public static void loadUserRequests(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/user-request", params, successListener, errorListener);
    }

    public static void createUserRequest(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // No action entry is added. A HashMap-typed argument binds to the other createUserRequest,
        // which adds action "create", so the declared type of the caller's variable changes the
        // request.
        HttpClientApi.getInstance().restPost("/user-request", params, successListener, errorListener);
    }

    public static void updateUserRequest(String id, Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // Updates by PUT with the id in the path. The single-argument updateUserRequest below
        // instead POSTs to the collection path with action "process".
        HttpClientApi.getInstance().restPut("/user-request/" + id, params, successListener, errorListener);
    }

    public static void loadUserRequest(String id, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/user-request/" + id, null, successListener, errorListener);
    }

    public static void requestUserIBPID(String fileKey, HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // Adds the action entry to the caller's map in place, then uses the restPost overload that
        // takes params plus a single String key.
        params.put(HttpClientApi.getString(R.string.KEY_ACTION), "upload-valid-identification");
        HttpClientApi.getInstance().restPost("/user-valid-identification", params, fileKey, successListener, errorListener);
    }

    /* MEMBERSHIP */

    public static void loadMembershipDues(Map<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/membership-due", params, successListener, errorListener);
    }

    public static void loadAnnualDues(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // Uses restGetArray, as loadCalendarYears, loadHelp and requestCountries do. The other GET
        // wrappers use restGet.
        HttpClientApi.getInstance().restGetArray("/membership", params, successListener, errorListener);
    }

    /* SETTINGS */

    public static void loadCalendarYears(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // Adds calendar_years = 1 to the caller's map. Reusing the same map in another call
        // therefore carries this flag along.
        params.put("calendar_years", 1);
        HttpClientApi.getInstance().restGetArray("/request-settings", params, successListener, errorListener);
    }

    /* DISPUTES */

    public static void loadAnnualDueDispute(String queryId, Response.Listener successListener, Response.ErrorListener errorListener){
        // The query id is sent as user_request_id rather than in the path, unlike
        // updateAnnualDueDispute, which appends its id.
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_request_id", queryId);
        HttpClientApi.getInstance().restGet("/annual-dues-dispute", params, successListener, errorListener);
    }

    public static void createAnnualDueDispute(String fileKey, HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // Sends params plus one String key through the same restPost overload as requestUserIBPID
        // and createChangeRequest.
        HttpClientApi.getInstance().restPost("/annual-dues-dispute", params, fileKey, successListener, errorListener);
    }
    public static void updateAnnualDueDispute(String id, HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restPut("/annual-dues-dispute/" + id, params, successListener, errorListener);
    }

    /* REQUEST */

    public static void loadVerifyUserRequest(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // Despite the load prefix, this POSTs to /user-request with action "validate", written
        // into the caller's map.
        params.put("action", "validate");
        HttpClientApi.getInstance().restPost("/user-request", params, successListener, errorListener);
    }

    /**
     * The ResultInterface is raw, so the response object goes through uncast, unlike the typed
     * wrappers that cast to String. The session's user id is always written into params,
     * overwriting any user_id the caller set.
     */
    public static void loadRequestSettings(HashMap<String, Object> params, ResultInterface result){
        params.put("user_id", SessionManager.auth().getId());
        HttpClientApi.getInstance().restGet("/request-settings", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    /**
     * Same request as the ResultInterface overload above, with Volley callbacks instead.
     */
    public static void loadRequestSettings(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        params.put("user_id", SessionManager.auth().getId());
        HttpClientApi.getInstance().restGet("/request-settings", params, successListener, errorListener);
    }

    public static void createUserRequest(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // Tags the POST with action "create". It shares /user-request with loadVerifyUserRequest
        // and the updateUserRequest below, and only the action value tells these three POSTs
        // apart.
        params.put("action", "create");
        HttpClientApi.getInstance().restPost("/user-request", params, successListener, errorListener);
    }

    public static void updateUserRequest(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // Tags the POST with action "process", overwriting any action the caller put in the map.
        params.put("action", "process");
        HttpClientApi.getInstance().restPost("/user-request", params, successListener, errorListener);
    }

    /* CERTIFICATE */
    public static void loadUserCertificates(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/user-certificate", params, successListener, errorListener);
    }

    /* ACTIVITY */

    public static void loadUserActivities(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/user-activity", params, successListener, errorListener);
    }

    /* IBP HELP CENTER */
    public static void loadHelpCenter(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/help/help-center", params, successListener, errorListener);
    }

    /* IBP HELP */
    public static void loadHelp(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // Uses restGetArray on /help. postComputeTransactionFee POSTs to the same path.
        HttpClientApi.getInstance().restGetArray("/help", params, successListener, errorListener);
    }

    /* IBP IBP ID */

    public static void loadIBPIDActive(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        // Sends exactly the same GET to /ibp-id as the Volley form of loadIBPID below. Only the
        // method name differs.
        HttpClientApi.getInstance().restGet("/ibp-id", params, successListener, errorListener);
    }

    public static void loadIBPID(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/ibp-id", params, successListener, errorListener);
    }

    public static void loadIBPID(HashMap<String, Object> params, ResultInterface<String> result){
        // The String-cast ResultInterface form of the /ibp-id GET.
        HttpClientApi.getInstance().restGet("/ibp-id", params, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }

    public static void createIBPID(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restPost("/ibp-id", params, successListener, errorListener);
    }

    public static void createIBPIDWithFile(HashMap<String, Object> params, String jsonKey, Response.Listener successListener, Response.ErrorListener errorListener){
        // Passes one extra String key with params through restPost. The map-of-files form is
        // postIBPID further down.
        HttpClientApi.getInstance().restPost("/ibp-id", params, jsonKey, successListener, errorListener);
    }

    /* IBP CHANGE INFO REQUEST */

    public static void loadChangeRequestById(String id, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/change-request/" + id, null, successListener, errorListener);
    }

    public static void loadChangeRequestByRequestId(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restGet("/change-request", params, successListener, errorListener);
    }

    public static void createChangeRequest(HashMap<String, Object> params, String jsonKey, Response.Listener successListener, Response.ErrorListener errorListener){
        // Creation posts params plus one String key. Lookups use either the id in the path or the
        // caller's params.
        HttpClientApi.getInstance().restPost("/change-request", params, jsonKey, successListener, errorListener);
    }

    public static void updateChangeRequest(String id, HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener){
        HttpClientApi.getInstance().restPut("/change-request/" + id, params, successListener, errorListener);
    }

    /* SURVEY, DATA COLLECTION, AND UPDATE USER INFO*/
    public static Token getToken(){
        // Returns the token field held by the singleton without any network call. Its value
        // depends on what the inherited OAuth setup has stored.
        return HttpClientApi.getInstance()._token;
    }

    public static void loadSurvey(String link, Response.Listener successListener, Response.ErrorListener errorListener) {
        // Passes an empty map instead of null. The link is appended straight into the path.
        HttpClientApi.getInstance().restGet("/survey/" + link, new HashMap<>(), successListener, errorListener);
    }

    public static void loadSurveys(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/survey", params, successListener, errorListener);
    }

    public static void loadDataCollection(String link, Response.Listener successListener, Response.ErrorListener errorListener) {
        // Same pattern as loadSurvey: path segment from the link and an empty params map.
        HttpClientApi.getInstance().restGet("/data-collection/" + link, new HashMap<>(), successListener, errorListener);
    }

    public static void loadDataCollections(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restGet("/data-collection", params, successListener, errorListener);
    }

    public static void loadJBCSurveys(HashMap<String, Object> params, ResultInterface<String> result){
        // The String-cast ResultInterface adapter, as in postUser.
        HttpClientApi.getInstance().restGet("/jbc-survey", params, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }
    public static void postJBCSurvey(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPost("/jbc-survey", params, successListener, errorListener);
    }

    public static void postDataCollection(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPost("/data-collection", params, successListener, errorListener);
    }

    public static void postComputeTransactionFee(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        // Posts to /help, the path that loadHelp reads with restGetArray.
        HttpClientApi.getInstance().restPost("/help", params, successListener, errorListener);
    }

    public static void loadMCLELogs(HashMap<String, Object> params, ResultInterface<String> result) {
        // Uses the same /program GET as loadEventPrograms, but reports through a String-cast
        // ResultInterface.
        HttpClientApi.getInstance().restGet("/program", params, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }

    public static void requestCompliance(HashMap<String, Object> params, ResultInterface<String> result){
        HttpClientApi.getInstance().restGet("/compliance", params, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }

    public static void postCompliance(HashMap<String, Object> params, ResultInterface<String> result){
        HttpClientApi.getInstance().restPost("/compliance", params, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }

    public static void loadScanLogs(HashMap<String, Object> params, ResultInterface<String> result) {
        // Sends the same request as requestEventLog below. The two differ only in name.
        HttpClientApi.getInstance().restGet("/event-log", params, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }

    public static void postPaymentMethod(HashMap<String, Object> params, Response.Listener successListener, Response.ErrorListener errorListener) {
        HttpClientApi.getInstance().restPost("/payment", params, successListener, errorListener);
    }

    /* EMPLOYMENT */
    public static void requestEmployments(HashMap<String, Object> params, ResultInterface result){
        // A raw ResultInterface, so the response reaches onComplete uncast.
        HttpClientApi.getInstance().restGet("/employment", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    /* BANNERS */
    public static void requestBanners(HashMap<String, Object> params, ResultInterface result){
        HttpClientApi.getInstance().restGet("/banner", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    public static void postProBono(HashMap<String, Object> params, ResultInterface result){
        // The nested path sends the caller's params unchanged as a POST.
        HttpClientApi.getInstance().restPost("/integration/pro-bono-portal", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    /* PROVINCES */
    public static void requestProvinces(ResultInterface result){
        // Uses a fresh map, so no caller data is touched. The json value picks the data set served
        // from /file, fetched with restGet.
        HashMap<String, Object> params = new HashMap<>();
        params.put("json", "ph-provinces");
        HttpClientApi.getInstance().restGet("/file", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    /* COUNTRIES */

    public static void requestCountries(ResultInterface result){
        HashMap<String, Object> params = new HashMap<>();
        // Same /file path as requestProvinces, but through restGetArray with a different json
        // value.
        params.put("json", "countries");
        HttpClientApi.getInstance().restGetArray("/file", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    public static void requestUserBadge(ResultInterface result){
        // Always queries the signed-in user with type 0. Nothing from the caller reaches the
        // request, so SessionManager.auth() must hold a user.
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", SessionManager.auth().getId());
        params.put("type", 0);
        HttpClientApi.getInstance().restGet("/user-badge", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    /* IBP JOURNAL */
    public static void requestIBPJournals(HashMap<String, Object> params, ResultInterface result){
        // Writes the session user id into the caller's map, overwriting any user_id already there.
        params.put("user_id", SessionManager.auth().getId());
        HttpClientApi.getInstance().restGet("/journal", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }
    public static void requestIBPJournal(String id, HashMap<String, Object> params, ResultInterface result){
        // The id goes in the path and the caller's params go along too. Unlike the list call, no
        // user id is added.
        HttpClientApi.getInstance().restGet("/journal/" + id, params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    /* Payment Items*/
    public static void requestPaymentSummary(HashMap<String, Object> params, ResultInterface result) {
        // A raw-interface GET with the caller's params passed through unchanged.
        HttpClientApi.getInstance().restGet("/payment-item", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    public static void postEmployment(Map<String, Object> params, ResultInterface result){
        // Same path as updateEmployment, but reported through ResultInterface.
        HttpClientApi.getInstance().restPost("/employment", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    public static void getUserCertificate(Map<String, Object> params, ResultInterface result){
        // Reports through ResultInterface. The GET matches both loadUserCertificates overloads.
        HttpClientApi.getInstance().restGet("/user-certificate", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    public static void postUserCertificate(Map<String, Object> params, ResultInterface result){
        HttpClientApi.getInstance().restPost("/user-certificate", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    /** Lifetime Membership Application **/
    public static void requestLifetimeMembershipApplication(Map<String, Object> params, ResultInterface result){
        HttpClientApi.getInstance().restGet("/lifetime-member", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    public static void postLifetimeMembershipApplication(HashMap<String, Object> params, Map<String, String> files, ResultInterface<String> result){
        // Uses the files-map restPost overload with String-cast results, as postUser does.
        HttpClientApi.getInstance().restPost("/lifetime-member", params, files, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }

    public static void requestLifetimeMembershipApplicationLawyer(Map<String, Object> params, ResultInterface result){
        HttpClientApi.getInstance().restGet("/lifetime-member-lawyer", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    public static void postLifetimeMembershipApplicationLawyer(HashMap<String, Object> params, Map<String, String> files, ResultInterface<String> result){
        // Same shape as postLifetimeMembershipApplication, aimed at the lawyer variant path.
        HttpClientApi.getInstance().restPost("/lifetime-member-lawyer", params, files, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }

    /** Get court list **/
    public static void getCourt(Map<String, Object> params, ResultInterface result){
        // The caller's params go through unchanged to the /court GET.
        HttpClientApi.getInstance().restGet("/court", params, r -> result.onComplete(r, null), e -> result.onComplete(null, e));
    }

    /* Event Registration */
    public static void postRegistration(final HashMap<String, Object> params, ResultInterface<String> result){
        // Delegates with an empty String-to-String files map, so registrations without attachments
        // use the same multipart path.
        postRegistration(params, new HashMap<String,String>(), result);
    }

    public static void getRegistrationByID(String registrationId, HashMap<String, Object> params, ResultInterface<String> result){
        // Sends both a path id and caller params. A null registrationId becomes the literal "null"
        // segment.
        HttpClientApi.getInstance().restGet("/registration/" + registrationId, params, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }

    public static void requestEventLog(HashMap<String, Object> params, ResultInterface<String> result){
        HttpClientApi.getInstance().restGet("/event-log", params, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }

    public static void postRegistration(final HashMap<String, Object> params, Map<String, String> files, ResultInterface<String> result){
        // Sends the registration with the files map via the multipart restPost overload, with
        // String-cast results.
        HttpClientApi.getInstance().restPost("/registration", params, files, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }


    /* Access Token */
    public static void  postGenerateAccessToken(HashMap<String, Object> params, ResultInterface<String> result){
        // Sets action to "generate-token" in the caller's map, replacing any earlier action,
        // before posting to /access.
        params.put("action", "generate-token");
        HttpClientApi.getInstance().restPost("/access", params, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }

    /* Post IBP ID */
    public static void postIBPID(final HashMap<String, Object> params, Map<String, String> files, ResultInterface<String> result){
        // Files-map counterpart of createIBPIDWithFile on the same /ibp-id path, reporting through
        // ResultInterface.
        HttpClientApi.getInstance().restPost("/ibp-id", params, files, r -> result.onComplete((String) r, null), e -> result.onComplete(null, e));
    }

    /* Url Builder */
    public static String buildGetUrl(String url, Map<String, Object> params){
        // Exposes the inherited URL builder so callers can get the GET URL for a path and params
        // without sending a request.
        return HttpClientApi.getInstance()._buildGetURL(url, params);
    }


}
