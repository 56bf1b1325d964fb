/*
 * Wraps one shared PubNub client for chat: it builds the client for a user, keeps a local list of
 * joined channels and a list of online user ids, and turns incoming SDK events into app
 * broadcasts. start() creates the client only when the user's "chat" setting is "1".
 * registerAllChannels then loads the user's channels through PubnubApi and joins them, pairing
 * each subscription with GCM push registration for the device token unless the channel is muted.
 * Messages, invites and typing state go out by publish or presence state, and invites and the
 * online list both use the global channel. Most operations that touch the client return early, or
 * report an error to their callback, once stop() has cleared it.
 */
package ph.raltafen.raltaFen.Models.Managers;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNPushType;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNPublishResult;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.presence.PNHereNowChannelData;
import com.pubnub.api.models.consumer.presence.PNHereNowOccupantData;
import com.pubnub.api.models.consumer.presence.PNHereNowResult;
import com.pubnub.api.models.consumer.presence.PNSetStateResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.push.PNPushAddChannelResult;
import com.pubnub.api.models.consumer.push.PNPushRemoveAllChannelsResult;
import com.pubnub.api.models.consumer.push.PNPushRemoveChannelResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Models.Channel;
import ph.raltafen.raltaFen.Models.ChannelMessage;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Network.PubnubApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class PubnubManager {


    /**
     * Written only inside the synchronized block of getInstance(). volatile makes a fully built
     * instance visible to threads that skip the lock.
     */
    private static volatile PubnubManager instance;
    protected SubscribeCallback listener;
    protected PubNub pubnub;
    /**
     * Ids of other users seen on the global channel. The synchronized wrapper makes each single
     * add, remove or contains call exclusive. Filled by getOnlineUsers and by join and leave
     * presence events.
     */
    public List<String> onlineUsers  = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The user passed to initialize(). Compared against incoming invite and presence uuids so the
     * device ignores its own events.
     */
    protected User user;

    private PubnubManager() {

        // Throws if a second construction is attempted after the instance exists, for example
        // through reflection.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static PubnubManager getInstance() {

        if (instance == null) {
            synchronized (PubnubManager.class) {
                if (instance == null) {
                    instance = new PubnubManager();
                }
            }
        }

        return instance;

    }

    protected PubnubManager readResolve() {
        return getInstance();
    }


    /**
     * Local record of channels this manager treats as joined. It is replaced with a new list by
     * registerAllChannels and leaveAllChannels, and looked up by id in getChannelById and
     * getPositionById.
     */
    protected List<Channel> channels = new ArrayList<>();

    public static boolean isChatEnabled(User user){

        if(user == null) return false;

        // Only the exact string "1" enables chat. A missing setting, "0" or "true" all give false.
        String chatSetting = (String)user.getSettingByKey("chat");
        if(chatSetting != null && chatSetting.equals("1")){
            return true;
        }

        return false;
    }

    public static void initialize(final Context context, User user){

        // A second call is a no-op while a client exists, so a different user passed later does
        // not replace the first one's uuid. Call stop() first to rebuild.
        if(getInstance().pubnub != null){
            return;
        }

        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setSubscribeKey(Constants.PUBNUB_SUBSCRIBE_KEY);
        pnConfiguration.setPublishKey(Constants.PUBNUB_PUBLISH_KEY);
        // The realtime origin is a setting, like R.string.host for the API.
        Uri origin = Uri.parse(context.getString(R.string.pubnub_host));
        // Only the host part of the configured URI is given to the SDK. Its scheme decides TLS: an
        // "https" host gives secure true, any other scheme gives false.
        pnConfiguration.setOrigin(origin.getAuthority());
        pnConfiguration.setSecure("https".equals(origin.getScheme()));
        // The user id becomes the PubNub uuid. Presence events and message publishers carry this
        // id, which the receive methods compare against user.getId().
        pnConfiguration.setUuid(user.getId());

        getInstance().user = user;
        getInstance().pubnub = new PubNub(pnConfiguration);
        // One listener forwards every status, message and presence event to the static receive
        // methods, passing the application context to them.
        getInstance().pubnub.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
                PubnubManager.receiveStatus(context.getApplicationContext(),pubnub,status);
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {
                PubnubManager.receiveMessage(context.getApplicationContext(),pubnub,message);
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
                PubnubManager.receivePresence(context.getApplicationContext(),pubnub,presence);
            }
        });

    }

    public static void start(Context context, User user)
    {

        if(!isChatEnabled(user)){
            return;
        }

        initialize(context,user);
    }

    /**
     * registerAllChannels runs even when chat is disabled. In that case pubnub stays null and
     * joinChannelsWithPush reports the "not initialize" error to ri.
     */
    public static void start(Context context, User user, final ResultInterface ri)
    {
        PubnubManager.start(context, user);
        PubnubManager.registerAllChannels(context,user.getId(), ri);
    }

    public static void stop()
    {
        if(getInstance().pubnub == null){
            return;
        }

        // After forceDestroy the field is nulled so later calls take their early-return paths and
        // initialize() can build a new client. channels, user and onlineUsers keep their values.
        getInstance().pubnub.forceDestroy();
        getInstance().pubnub = null;

    }

    public static void registerAllChannels(Context context, String userId, final ResultInterface resultInterface){

        // The local list restarts with only the global channel before the network call. The
        // channels from the response are merged in later by joinChannelsWithPush.
        getInstance().channels = new ArrayList<>();
        getInstance().channels.add(getGlobalChannel());

        HashMap<String, Object> params = new HashMap<>();
        params.put(context.getString(R.string.KEY_IDS_ONLY), "1");
        params.put(context.getString(R.string.KEY_USER_ID), userId);
        PubnubApi.loadChannels(params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // The response holds the user's channel ids (KEY_IDS_ONLY is "1"). The global
                // channel is put first so it is always part of the subscription.
                Channel result = (Channel) Channel.initWithJson(response, Channel.class);
                List<Channel> channels = new ArrayList<>();
                channels.add(getGlobalChannel());
                channels.addAll(result.getItems());

                PubnubManager.joinChannelsWithPush(channels, resultInterface);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures go to the callback as (null, error). Nothing is subscribed in
                // that case.
                if(resultInterface != null)
                    resultInterface.onComplete(null, error);

            }
        });

    }

    public static void joinChannelsWithPush(List<Channel> subcriptionChannels, final ResultInterface resultInterface){

        if(getInstance().pubnub == null){
            if(resultInterface != null)
                resultInterface.onComplete(null, new Exception("Pubnub Manager not initialize"));
            return;
        }

        List<String> channels = new ArrayList<>();
        List<String> pushChannels = new ArrayList<>();

        for (Channel channel : subcriptionChannels) {

            // A channel is processed when it is absent from the local list, or when its id is
            // already in the SDK's subscribed set. Every processed channel is appended to the
            // local list.
            if(!getInstance().channels.contains(channel) || getInstance().pubnub.getSubscribedChannels().contains(channel.getId())){

                // A channel is muted only when its "mute" option parses as true ("true" in any
                // case). A missing option or any other text leaves push on.
                boolean mute = channel.getOption("mute") != null && Boolean.parseBoolean(channel.getOption("mute"));

                getInstance().channels.add(channel);
                channels.add(channel.getId());

                if(!mute) pushChannels.add(channel.getId());

            }

        }

        // Subscription and push registration are both started before the callback fires. The
        // callback reports true without waiting for the asynchronous push result.
        PubnubManager.joinChannels(channels);
        PubnubManager.joinPushNotification(pushChannels);

        if(resultInterface != null){
            resultInterface.onComplete(true,null);
        }

    }

    public static void joinChannels(List<String> channels){

        if(getInstance().pubnub == null) return;

        if(channels.size() > 0) {
            // withPresence also subscribes to presence events for these channels, which arrive
            // through the listener's presence() method. An empty list sends nothing.
            getInstance().pubnub.subscribe().channels(channels).withPresence().execute();
        }

    }

    public static void joinPushNotification(List<String> channels){

        if(getInstance().pubnub == null) return;

        if(channels.size() > 0) {

            // Registers the FCM/GCM token from NotificationManager for push on these channels. The
            // outcome is only logged, on error and on success alike.
            getInstance().pubnub.addPushNotificationsOnChannels().pushType(PNPushType.GCM).channels(channels).deviceId(NotificationManager.getToken())
                    .async(new PNCallback<PNPushAddChannelResult>() {
                        @Override
                        public void onResponse(PNPushAddChannelResult result, PNStatus status) {
                            if (status.isError()) {
                                Log.e(Constants.TAG, (status.getErrorData() != null ? status.getErrorData().toString() + " e" : status.getStatusCode() + "s") + " error");
                            }else Log.e(Constants.TAG, "" + status.getUuid());
                        }
                    });

        }

    }

    public static void leaveAllChannels(){

        if(getInstance().pubnub == null) return;

        // Clears the SDK subscriptions and the local list, then removes every push registration
        // tied to this device token in one request.
        getInstance().pubnub.unsubscribeAll();
        getInstance().channels = new ArrayList<>();

        getInstance().pubnub.removeAllPushNotificationsFromDeviceWithPushToken().pushType(PNPushType.GCM).deviceId(NotificationManager.getToken())
                .async(new PNCallback<PNPushRemoveAllChannelsResult>() {
                    @Override
                    public void onResponse(PNPushRemoveAllChannelsResult result, PNStatus status) {
                        if (status.isError()) {
                            Log.e(Constants.TAG, (status.getErrorData() != null ? status.getErrorData().getInformation() : status.getStatusCode()) + " error");
                        }
                    }
                });

    }

    public static void leaveChannelIdsWithPush(List<String> channelIds){
        leaveChannelIdsWithPush(channelIds,null);
    }

    public static void leaveChannelIdsWithPush(List<String> channelIds, final ResultInterface resultInterface){

        if(getInstance().pubnub == null){

            if(resultInterface != null)
                resultInterface.onComplete(null, new Exception("Pubnub Manager not initialize"));

            return;
        }

        List<Channel> channels = new ArrayList<>();
        // Each id is matched to the first tracked Channel with that id. Ids not in the local list
        // are dropped, so only tracked channels are unsubscribed.
        for (String channelId : channelIds) {

            for (Channel channel : getInstance().channels) {
               if(channel.getId().equals(channelId)){
                   channels.add(channel);
                   break;
               }
            }
        }

        leaveChannelsWithPush(channels,resultInterface);
    }

    public static void leaveChannelsWithPush(List<Channel> unsubcriptionChannels, final ResultInterface resultInterface){

        if(getInstance().pubnub == null){

            if(resultInterface != null)
                resultInterface.onComplete(null, new Exception("Pubnub Manager not initialize"));

            return;
        }

        List<String> channels = new ArrayList<>();
        for (Channel channel : unsubcriptionChannels) {
            // Each channel is removed from the local list and its id collected, so the unsubscribe
            // and the push removal cover the same ids.
            getInstance().channels.remove(channel);
            channels.add(channel.getId());
        }

        getInstance().pubnub.unsubscribe().channels(channels).execute();
        getInstance().pubnub.removePushNotificationsFromChannels().pushType(PNPushType.GCM).channels(channels).deviceId(NotificationManager.getToken()).async(new PNCallback<PNPushRemoveChannelResult>() {
            @Override
            public void onResponse(PNPushRemoveChannelResult result, PNStatus status) {
                if (status.isError()) {
                    Log.e(Constants.TAG, (status.getErrorData() != null ? status.getErrorData().getInformation() : status.getStatusCode()) + " error");
                }else Log.e(Constants.TAG, "" + status.getUuid());
            }
        });

        // Reports true as soon as both requests are sent. The push removal result is only logged.
        if(resultInterface != null)
            resultInterface.onComplete(true, null);

    }

    public static void leavePushNotification(List<String> channels){

        if(getInstance().pubnub == null) return;

        // Removes push for these channels but keeps their subscriptions. updateChannel uses this
        // when a channel becomes muted.
        getInstance().pubnub.removePushNotificationsFromChannels().pushType(PNPushType.GCM).channels(channels).deviceId(NotificationManager.getToken()).async(new PNCallback<PNPushRemoveChannelResult>() {
            @Override
            public void onResponse(PNPushRemoveChannelResult result, PNStatus status) {
                if (status.isError()) {
                    Log.e(Constants.TAG, (status.getErrorData() != null ? status.getErrorData().getInformation() : status.getStatusCode()) + " error");
                }else Log.e(Constants.TAG, "" + status.getUuid());
            }
        });


    }

    public static void updateChannel(Channel channel){

        if(channel == null) return;

        // Replaces the tracked copy in place so later getOption("mute") reads see the new options.
        // A channel that is not tracked is not added to the list.
        int position = PubnubManager.getPositionById(channel.getId());
        if(position > -1) {
            getInstance().channels.set(position, channel);
        }

        // Subscribes the channel if the SDK does not have it yet, then syncs push with the mute
        // flag.
        if(!getInstance().pubnub.getSubscribedChannels().contains(channel.getId())){
            PubnubManager.joinChannels(Arrays.asList(channel.getId()));
        }

        // When "mute" is true the channel's push registration is removed, otherwise it is added.
        boolean soundEnable = channel.getOption("mute") != null && Boolean.parseBoolean(channel.getOption("mute"));
        if(soundEnable){
            PubnubManager.leavePushNotification(Arrays.asList(channel.getId()));
        }
        else{
            PubnubManager.joinPushNotification(Arrays.asList(channel.getId()));
        }

    }

    public static void sendTypingState(boolean isTyping, String channelId, final ResultInterface resultInterface){

        JsonObject obj = new JsonObject();
        obj.addProperty("is_typing",isTyping);

        if(getInstance().pubnub != null) {
            // Sets {"is_typing": true/false} as this uuid's presence state on the channel. Other
            // members receive it as a "state-change" presence event, which receivePresence
            // broadcasts as "chat-state-changed".
            getInstance().pubnub.setPresenceState().channels(Arrays.asList(channelId)).state(obj).async(new PNCallback<PNSetStateResult>() {
                @Override
                public void onResponse(PNSetStateResult result, PNStatus status) {
                }
            });
        }

    }

    public static void sendMessage(ChannelMessage chatMessage, Channel chatChannel, String messageType, final ResultInterface resultInterface){

        HashMap<String, Object> message = new HashMap<>();

        // A message with a file_id other than null or "0" is sent as a file payload (id, text,
        // url, file id, preview, filename, type). For example, file_id "0" falls to the plain text
        // branch, which adds message_type only when one is given.
        if(chatMessage.file_id != null && !chatMessage.file_id.equals("0")){

            message.put("id", chatMessage.getId());
            message.put("text", chatMessage.message);
            message.put("url", chatMessage.url);
            message.put("file_id", chatMessage.file_id);
            message.put("preview", chatMessage.preview);
            message.put("filename", chatMessage.filename);
            message.put("type", chatMessage.type);

        }
        else{

            message.put("text", chatMessage.message);
            if(messageType != null)
                message.put("message_type", messageType);

        }

        PubnubManager.sendMessage(message, chatChannel, resultInterface);

    }

    public static void sendMessage(HashMap<String, Object> message, final Channel chatChannel, final ResultInterface resultInterface){

        if(getInstance().pubnub == null){

            if(resultInterface != null)
                resultInterface.onComplete(null, new Exception("Pubnub not initialize"));

            return;
        }

        // The sender comes from the stored session, not from the user passed to initialize(), so
        // SessionManager must hold a logged-in user here.
        User user = SessionManager.auth();

        JsonObject meta = new JsonObject();
        meta.addProperty("given_name", user.getFirstName());
        meta.addProperty("last_name", user.getLastName());

        // The photo goes into the metadata only when the user's "photo" field is public. Otherwise
        // the property is added as JSON null.
        String img = user.isPublicFieldVisible("photo") ? user.photo : null;
        meta.addProperty("photo", img);

        meta.addProperty("channel", chatChannel.name);

        user.getFullname();
        if(chatChannel.user_ids != null && !chatChannel.user_ids.isEmpty()){
            int totalUsers = chatChannel.user_ids.split(",").length;
        }

        // Publishes the payload to the channel id with the sender metadata. Receivers read that
        // metadata back through getUserMetadata() in receiveMessage.
        getInstance().pubnub.publish().message(message)
                .channel(chatChannel.getId()).meta(meta).async(new PNCallback<PNPublishResult>() {
            @Override
            public void onResponse(PNPublishResult result, PNStatus status) {

                if(resultInterface != null){
                    if(status.isError()){
                        // On failure the callback gets the SDK's throwable. On success it gets the
                        // PNPublishResult.
                        resultInterface.onComplete(null, status.getErrorData().getThrowable());
                    }
                    else{
                        resultInterface.onComplete(result, null);
                    }
                }

            }
        });

    }

    public static void inviteUsers(List<String> userIds, Channel channel, ResultInterface resultInterface){

        HashMap<String, Object> message = new HashMap<>();
        // An invite is a message on the global channel with type "invite", the invited ids in
        // "uuids", and the target channel's id, name and user_ids. receiveMessage on each device
        // broadcasts it only if its own id is listed.
        message.put("type","invite");

        JsonArray ids = new JsonArray();
        for(String id : userIds){
            ids.add(id);
        }

        message.put("uuids", ids);

        JsonObject obj = new JsonObject();
        obj.addProperty("id", channel.getId());
        obj.addProperty("name", channel.name);
        obj.addProperty("user_ids", channel.user_ids);

        message.put("channel",obj);

        Channel globalChannel = new Channel();
        globalChannel.id = "ibp-global";
        globalChannel.name = "ibp-global";

        PubnubManager.sendMessage(message, globalChannel, resultInterface);

    }

    public static void getOnlineUsers(){

        if(getInstance().pubnub == null) return;

        // Asks PubNub who is on the global channel. Each occupant uuid that is neither already
        // listed nor the current user is appended. Nothing is removed here; leave events do that
        // in updateOnlineUsers.
        getInstance().pubnub.hereNow().channels(Arrays.asList("ibp-global")).includeState(true).includeUUIDs(true).async(new PNCallback<PNHereNowResult>(){
            @Override
            public void onResponse(PNHereNowResult result, PNStatus status) {

                if(!status.isError()){

                    for(PNHereNowChannelData hereNow : result.getChannels().values()){
                        for(PNHereNowOccupantData occupant : hereNow.getOccupants()){
                            if(!getInstance().onlineUsers.contains(occupant.getUuid()) && !occupant.getUuid().equals(getInstance().user.getId())){
                                getInstance().onlineUsers.add(occupant.getUuid());
                            }
                        }
                    }

                }

            }
        });

    }

    public static boolean checkOnlineUsers(String user){
        return PubnubManager.checkOnlineUsers(Arrays.asList(user));
    }

    /**
     * True when at least one of the given ids is in the online list. An empty list gives false.
     */
    public static boolean checkOnlineUsers(List<String> users){

        List<String> onlineUsers = new ArrayList<String>();
        for(String user : users){
            if(getInstance().onlineUsers.contains(user)){
                onlineUsers.add(user);
            }
        }
        return onlineUsers.size() > 0;
    }

    public static void updateOnlineUsers(PNPresenceEventResult presence)
    {
        // Only the global channel's presence changes the online list. A "join" adds the uuid once,
        // a "leave" removes one occurrence, and any other event, such as timeout, changes nothing.
        if(presence.getChannel().equals("ibp-global")){

            boolean isJoin = presence.getEvent().equals("join");
            boolean isLeave = presence.getEvent().equals("leave");

            if(isJoin && !getInstance().onlineUsers.contains(presence.getUuid())){
                    getInstance().onlineUsers.add(presence.getUuid());
            }

            if(isLeave){
                getInstance().onlineUsers.remove(presence.getUuid());
            }

        }

    }


    private static void receiveStatus(Context context, PubNub pubnub, PNStatus status){

        // The online list is fetched only on connect events whose affected channels include
        // the global channel; other categories are just logged.
        if (status.getCategory() == PNStatusCategory.PNConnectedCategory){

            // Reads the channels affected by the connect event.
            List<String> list = status.getAffectedChannels();
            if(list.contains("ibp-global")){
                PubnubManager.getOnlineUsers();
            }

        }
        else{
            Log.e(Constants.TAG, status.getCategory() + " category");
        }

    }

    private static void receiveMessage(Context context, PubNub pubnub, PNMessageResult message){

        String channelId = message.getChannel();

        // On the global channel only invites are handled: the message must be a JSON object with
        // "type" and "uuids", and it is broadcast as "chat-invite" only when this user's id is
        // among the uuids. Any other global message is dropped by the return below.
        if(channelId.equals("ibp-global"))
        {
            JsonObject value = message.getMessage().getAsJsonObject();
            JsonArray uuids = value.getAsJsonArray("uuids");

            if(value.get("type").getAsString().equals("invite")){

                boolean isInvited = false;
                for(JsonElement uuid : uuids){
                    if(uuid.getAsString().equals(PubnubManager.getInstance().user.getId())){
                        isInvited = true;
                        break;
                    }
                }

                if(isInvited){

                    HashMap<String, Serializable> data = new HashMap<>();
                    data.put("data",value.toString());
                    data.put("sender_id", message.getPublisher());
                    data.put("channel", channelId);
                    data.put("metadata", User.initWithJson(new Gson().toJson(message.getUserMetadata())));
                    // PubNub timetokens count 100-nanosecond units. Dividing by 10^7 gives whole
                    // seconds and multiplying by 1000 gives milliseconds; for example
                    // 15000000001234567 becomes 1500000000000.
                    data.put("timestamp", (message.getTimetoken() / 10000000L) * 1000L);

                    BroadcastManager.sendBroadcast(context, "chat-invite", data);

                }

            }

            return;

        }

        // Messages on any other channel are broadcast as "chat-message-received" with the raw
        // payload as JSON, the publisher id, the channel and the sender metadata parsed as a User.
        HashMap<String, Serializable> data = new HashMap<>();
        data.put("message",new Gson().toJson(message.getMessage()));
        data.put("sender_id", message.getPublisher());
        data.put("channel", channelId);
        data.put("metadata", User.initWithJson(new Gson().toJson(message.getUserMetadata())));
        data.put("timestamp", (message.getTimetoken() / 10000000L) * 1000L);

        BroadcastManager.sendBroadcast(context, "chat-message-received", data);

    }

    private static void receivePresence(Context context, PubNub pubnub, PNPresenceEventResult presence){

        HashMap<String, Serializable> data = new HashMap<>();
        data.put("data",new Gson().toJson(presence.getState()));
        data.put("uuids", presence.getUuid());
        data.put("channel_id", presence.getChannel());
        data.put("timestamp", (presence.getTimetoken() / 10000000L) * 1000L);

        //avoid own presence
        if(getInstance().user == null || presence.getUuid() == null || presence.getUuid().equals(getInstance().user.getId())) return;

        // "state-change" events (such as typing state) only trigger "chat-state-changed". Every
        // other event also updates the online list before "chat-presence-changed" is sent.
        if(presence.getEvent().equals("state-change")){
            BroadcastManager.sendBroadcast(context, "chat-state-changed", data);
        }
        else{

            PubnubManager.updateOnlineUsers(presence);
            BroadcastManager.sendBroadcast(context, "chat-presence-changed", data);
        }

    }



    /**
     * Returns a new Channel each call, with id and name both set to the global channel id used by
     * invites, the online list and registerAllChannels.
     */
    public static Channel getGlobalChannel(){
        Channel channel = new Channel();
        channel.id = "ibp-global";
        channel.name = "ibp-global";
        return channel;
    }

    public static boolean isChannelMuted(String channelId){
        Channel channel = PubnubManager.getChannelById(channelId);
        // Boolean.parseBoolean returns false for null, so a tracked channel without a "mute"
        // option and an untracked id both count as not muted.
        return channel != null ? Boolean.parseBoolean(channel.getOption("mute")) : false;
    }

    /**
     * Scans the local list in order and returns the first channel whose id matches, or null.
     */
    public static Channel getChannelById(String channel_id){

        List<Channel> channels = getInstance().channels;
        if(channels.size() > 0){
            for (Channel channel : channels) {
                if(channel.getId().equals(channel_id)){
                    return channel;
                }
            }
        }

        return null;

    }

    /**
     * Same scan as getChannelById, returning the index of the first match or -1. updateChannel
     * uses the index to replace the channel in place.
     */
    public static int getPositionById(String channel_id){

        List<Channel> channels = getInstance().channels;
        if(channels.size() > 0){
            for (int i = 0; i < channels.size(); i++) {
                if(channels.get(i).getId().equals(channel_id)){
                    return i;
                }
            }
        }

        return -1;

    }

}
