package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ph.raltafen.raltaFen.Activities.Chat.ChatActivity;
import ph.raltafen.raltaFen.Activities.Chat.ChatCreateActivity;
import ph.raltafen.raltaFen.Activities.Chat.ChatSearchActivity;
import ph.raltafen.raltaFen.Activities.Chat.ChatSettingActivity;
import ph.raltafen.raltaFen.Activities.Chat.ChatsActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.NotificationManager;
import ph.raltafen.raltaFen.Models.Services.Constants;

/**
 * Chat between the signed-in member 12345 (Maria Reyes, user 1) on the app and another member
 * whose app is stood in for by a second PubNub client on the PubNub stand-in, as that app would
 * publish (message with the sender in meta, typing state, presence).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class ChatTest {
    private AppHost host;
    /**
     * The other member's client is null until connect runs, which is why tearDown checks it before
     * destroying it.
     */
    private PubNub other;
    /** What the other member's client received: messages and presence events, as text. */
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        // getLatestDialog can return a dialog that is already dismissed, so the banner is closed
        // only if it is still showing.
        Dialog banner = ShadowDialog.getLatestDialog();
        if (banner != null && banner.isShowing()) banner.dismiss();
        openChats();
    }

    @After
    public void tearDown() {
        // Destroys the second client before stopping the host; other stays null in tests that
        // never call connect.
        if (other != null) other.forceDestroy();
        host.stop();
    }

    /** From the IBP tab, the chat shortcut. */
    private void openChats() {
        // Navigates straight to the IBP tab through the nav graph rather than tapping the tab bar.
        Navigation.findNavController(host.activity, R.id.fragmentContainerView).navigate(R.id.ibpFragment);
        host.settle();
        View shortcut = host.activity.findViewById(R.id.btnChat);
        // The shortcut is clicked only when it exists and is shown; otherwise the fallback below
        // opens the list the same way.
        if (shortcut != null && shortcut.isShown()) {
            shortcut.performClick();
            host.follow();
        }
        if (!(host.activity instanceof ChatsActivity)) {
            // what the shortcut does (IBPDataAdapter.IBPLinkViewHolder), while the tab has no
            // tappable shortcut
            NavigationManager.pushActivity(ChatsActivity.class);
            host.follow();
        }
        // Every test starts from here, so a failed open stops setUp with the current screen as the
        // message.
        assertEquals(host.screen(), ChatsActivity.class, host.activity.getClass());
    }

    /** The other member's app: subscribed to the global channel and the given ones, with presence. */
    private PubNub connect(String userId, String... channels) {
        PNConfiguration c = new PNConfiguration();
        c.setSubscribeKey(Constants.PUBNUB_SUBSCRIBE_KEY);
        c.setPublishKey(Constants.PUBNUB_PUBLISH_KEY);
        c.setOrigin("127.0.0.1:" + host.pubnub.port());
        c.setSecure(false);
        c.setUuid(userId);
        other = new PubNub(c);
        other.addListener(new SubscribeCallback() {
            @Override
            public void status(PubNub pubnub, PNStatus status) {
            }

            @Override
            public void message(PubNub pubnub, PNMessageResult message) {
                // Callbacks run on the client's own threads while the test thread scans received,
                // hence the copy-on-write list. Each message is stored as "channel message".
                received.add(message.getChannel() + " " + message.getMessage());
            }

            @Override
            public void presence(PubNub pubnub, PNPresenceEventResult presence) {
                // A presence entry reads "channel event uuid state". For example, when user 1
                // starts typing in room 1 the entry is 1 state-change 1 {"is_typing":true}, the
                // string the message test waits for.
                received.add(presence.getChannel() + " " + presence.getEvent() + " " + presence.getUuid() + " " + presence.getState());
            }
        });
        List<String> list = new ArrayList<>(Arrays.asList(channels));
        // ibp-global is always added, so invites and other global traffic reach the listener
        // whatever rooms are passed.
        list.add("ibp-global");
        // Subscribing only starts the poll; nothing published counts as seen until the wait below
        // confirms both clients are polling.
        other.subscribe().channels(list).withPresence().execute();
        // both apps listen on the rooms: the other member's and this member's
        until(() -> host.pubnub.polling(userId).containsAll(list) && host.pubnub.polling("1").containsAll(list));
        return other;
    }

    /** Lets the app work until done holds (realtime replies, which the main looper does not wait for), up to 30 s. */
    private boolean until(BooleanSupplier done) {
        // Uses a wall-clock deadline, and the condition is checked before each settle, so a
        // condition that already holds returns at once without settling.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // On timeout it returns false instead of throwing; callers that need success wrap the
            // call in assertTrue.
            if (System.currentTimeMillis() >= end) return false;
            host.settle();
        }
        return true;
    }

    private boolean receivedContains(String text) {
        // Matches a substring of any entry, so a JSON fragment such as "filename":"minutes.pdf"
        // matches inside a whole message.
        return until(() -> received.stream().anyMatch(r -> r.contains(text)));
    }

    /** As the other member's app sends a message: the text, with the sender's name in meta. */
    private void publishAs(String channel, String text, String givenName, String lastName, String channelName) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("text", text);
        JsonObject meta = new JsonObject();
        meta.addProperty("given_name", givenName);
        meta.addProperty("last_name", lastName);
        meta.addProperty("channel", channelName);
        // sync publishes on the test thread and returns once the server answers. meta carries the
        // sender's names and the room's display name next to the text payload.
        other.publish().channel(channel).message(message).meta(meta).sync();
    }

    /** Taps the text once the app shows it (after a realtime reply, which the main looper does not wait for). */
    private void tapWhenShown(String text) {
        // Looks in the latest dialog that is showing first, then in the activity window, since the
        // text can be on either; the tap runs once the wait ends.
        until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) return true;
            return find(host.activity.getWindow().getDecorView(), text) != null;
        });
        host.tap(text);
    }

    /** The list row that shows the given text. */
    private View row(String text) {
        // Precondition: the text is shown. The walk climbs from the matching TextView to the view
        // whose parent is the RecyclerView, which is the row's item view, so row-level children
        // such as the online indicator can be looked up on it.
        View view = find(host.activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static View find(View view, String text) {
        // Searches depth-first in child order and returns the first TextView whose text equals the
        // string exactly. contentEquals compares the CharSequence, so styled text matches too.
        // Hidden views are searched as well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sets the box's text directly, then settles so the app reacts as it would to typing; in the
     * message test this is what makes the other client see a typing state.
     */
    private void type(String text) {
        ((EditText) host.activity.findViewById(R.id.txtMessage)).setText(text);
        host.settle();
    }

    private boolean shows(String text) {
        // Waits for an exact match among the shown texts and returns false after 30 seconds.
        return until(() -> host.texts().contains(text));
    }

    @Test
    public void turningChatOffAndOnSavesTheSettingAndListsTheChannels() {
        // The list loads over the network, so the first row is waited for; later checks on the
        // same load use texts() directly.
        assertTrue(host.screen(), shows("Maria Reyes, Andres Bonifacio"));
        assertTrue(host.screen(), host.texts().contains("Chapter Officers"));

        // btnRight on the list turns chat off after a Yes. The list then offers Turn on chat and
        // drops the group room.
        host.activity.findViewById(R.id.btnRight).performClick();
        host.tap(host.activity.getString(R.string.TITLE_YES));
        assertTrue(host.screen(), host.texts().contains(host.activity.getString(R.string.TITLE_TURN_ON_CHAT)));
        assertFalse(host.screen(), host.texts().contains("Chapter Officers"));
        // The setting is saved as a user record with key chat: value "0" when off and "1" once
        // turned back on.
        assertTrue(host.server.records("user"), host.server.records("user").contains("{\"id\":\"1\",\"key\":\"chat\",\"value\":\"0\""));

        host.tap(host.activity.getString(R.string.TITLE_TURN_ON_CHAT));
        host.tap(host.activity.getString(R.string.TITLE_YES));
        assertTrue(host.screen(), shows("Chapter Officers"));
        assertTrue(host.server.records("user"), host.server.records("user").contains("{\"id\":\"1\",\"key\":\"chat\",\"value\":\"1\""));
    }

    @Test
    public void aMessageReachesTheOtherMemberLiveWithTypingAndPresence() throws Exception {
        assertTrue(host.screen(), shows("Maria Reyes, Andres Bonifacio"));
        host.tap("Maria Reyes, Andres Bonifacio");

        assertEquals(host.screen(), ChatActivity.class, host.activity.getClass());
        assertTrue(host.screen(), shows("Yes, I will be there at 3 PM."));
        // Connects as user 9 on room "1", the one-to-one room just opened.
        connect("9", "1");

        // Andres starts and stops typing before anyone writes today: the typing row goes, the
        // earlier messages stay
        JsonObject typing = JsonParser.parseString("{\"is_typing\":true}").getAsJsonObject();
        // Typing travels as presence state on room 1, not as a message: the typing row appears
        // while is_typing is true and goes when it turns false.
        other.setPresenceState().channels(Arrays.asList("1")).state(typing).sync();
        assertTrue(host.screen(), shows(host.activity.getString(R.string.MESSAGE_TYPING)));
        JsonObject stopped = JsonParser.parseString("{\"is_typing\":false}").getAsJsonObject();
        other.setPresenceState().channels(Arrays.asList("1")).state(stopped).sync();
        assertTrue(host.screen(), until(() -> !host.texts().contains(host.activity.getString(R.string.MESSAGE_TYPING))));
        assertTrue(host.screen(), host.texts().contains("Yes, I will be there at 3 PM."));

        // Maria types: Andres sees her typing; she sends: the message is stored and reaches him
        type("See you at the meeting.");
        // Typing in the box must reach the other client as a state change from uuid 1 on room 1.
        assertTrue(received.toString(), receivedContains("1 state-change 1 {\"is_typing\":true}"));
        host.tap(host.activity.getString(R.string.TITLE_SEND));
        assertTrue(host.server.records("message"), host.server.records("message").contains("See you at the meeting."));
        assertTrue(received.toString(), receivedContains("See you at the meeting."));
        assertTrue(host.screen(), shows("See you at the meeting."));

        // Andres types and answers: the typing row, then his message, live, with him shown online;
        // what he sent to another room before it stays out of this one
        other.setPresenceState().channels(Arrays.asList("1")).state(typing).sync();
        assertTrue(host.screen(), shows(host.activity.getString(R.string.MESSAGE_TYPING)));
        // Room 2's message is published first. When room 1's message is later shown, the absence
        // of room 2's text proves the app filters by channel rather than just not having received
        // it yet.
        publishAs("2", "Agenda attached.", "Andres", "Bonifacio", "Chapter Officers");
        publishAs("1", "On my way.", "Andres", "Bonifacio", "Maria Reyes, Andres Bonifacio");
        assertTrue(host.screen(), shows("On my way."));
        assertFalse(host.screen(), host.texts().contains("Agenda attached."));
        // The arriving message also clears the typing row, and the indicator on its row shows the
        // sender as online.
        assertFalse(host.screen(), host.texts().contains(host.activity.getString(R.string.MESSAGE_TYPING)));
        View indicator = row("On my way.").findViewById(R.id.indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
    }

    @Test
    public void aFileIsAttachedUploadedAndShownInTheConversation() throws Exception {
        host.tap("Maria Reyes, Andres Bonifacio");
        connect("9", "1");
        // A small file starting with a PDF header, in the app's cache directory, is what the
        // picker will hand back; read permission is granted so the app can open it.
        File file = new File(host.activity.getCacheDir(), "minutes.pdf");
        Files.write(file.toPath(), "%PDF-1.4 minutes".getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // the picker is another app: it answers with the file the member chose
        host.tap(host.activity.getString(R.string.TITLE_ATTACH));
        host.tap("Files");
        // The launched picker request is read from host.external, and answer returns RESULT_OK
        // with the file's URI to the chat.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, host.external.getAction());
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(host.screen(), ChatActivity.class, host.activity.getClass());
        // Before sending, the input shows the chosen file's name.
        assertTrue(host.screen(), host.texts().contains("minutes.pdf"));

        host.tap(host.activity.getString(R.string.TITLE_SEND));
        // Sending stores a file record with the name and publishes a message that carries it. Once
        // uploaded, the conversation shows a path under /uploads/ ending in .pdf, which is polled
        // because it comes back over realtime.
        assertTrue(host.server.records("file"), host.server.records("file").contains("\"filename\":\"minutes.pdf\""));
        assertTrue(received.toString(), receivedContains("\"filename\":\"minutes.pdf\""));
        assertTrue(host.screen(), until(() -> host.texts().stream().anyMatch(t -> t.contains("/uploads/") && t.endsWith(".pdf"))));
    }

    @Test
    public void aPhotoFromTheCameraIsAttachedSentAndShownInTheConversation() throws Exception {
        host.tap("Maria Reyes, Andres Bonifacio");
        connect("9", "1");
        // The photo comes from ServiceSteps.photo, given the Attach label and the Take a Photo
        // choice. Afterwards the input's image preview must show and hold a bitmap.
        ServiceSteps.photo(host, host.activity.getString(R.string.TITLE_ATTACH), "Take a Photo");
        assertEquals(host.screen(), ChatActivity.class, host.activity.getClass());
        ImageView preview = host.activity.findViewById(R.id.input).findViewById(R.id.image);
        assertTrue(host.screen(), preview.isShown());
        assertTrue(host.screen(), preview.getDrawable() instanceof BitmapDrawable);

        host.tap(host.activity.getString(R.string.TITLE_SEND));
        // A .jpg file record and an image-typed message on the other client show the photo was
        // uploaded and sent.
        assertTrue(host.server.records("file"), host.server.records("file").contains(".jpg\""));
        assertTrue(received.toString(), receivedContains("\"type\":\"image\""));
        // Once sending ends, the preview hides and the text box is enabled again.
        assertFalse(host.screen(), preview.isShown());
        assertTrue(host.activity.findViewById(R.id.txtMessage).isEnabled());
        // The search starts at the messages list, so the input's own preview is never matched. The
        // result is polled because the photo arrives over realtime and is decoded later.
        assertTrue(host.screen(), until(() -> photoShown(host.activity.findViewById(R.id.messages)) != null));
    }

    /** A photo a message of the open conversation shows: cropped to its view, unlike the small placeholder. */
    private ImageView photoShown(View view) {
        // Matches a shown view with id image that holds a bitmap exactly as wide as the view. The
        // width check separates a photo fitted to its view from the smaller placeholder. Search is
        // depth-first and returns the first match.
        if (view.isShown() && view.getId() == R.id.image && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() == view.getWidth()) return (ImageView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = photoShown(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aNewChatWithAChosenMemberIsCreatedAndTheInviteReachesThem() throws Exception {
        // The other client is user 2, subscribed only to the global channel, where the invite is
        // published.
        connect("2");
        host.activity.findViewById(R.id.btnCreate).performClick();
        host.follow();
        assertEquals(host.screen(), ChatCreateActivity.class, host.activity.getClass());
        String jose = named("Jose", "Cruz");
        host.tap(jose);
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        // The room is saved with user_ids "1,2", creator first. The invite published on ibp-global
        // must name both uuids.
        assertTrue(host.server.records("channel"), host.server.records("channel").contains("\"user_ids\":\"1,2\""));
        assertTrue(received.toString(), receivedContains("\"type\":\"invite\""));
        assertTrue(received.toString(), receivedContains("\"uuids\":[\"1\",\"2\"]"));
        // The OK dialog comes only after the realtime reply, hence the wait before tapping it.
        tapWhenShown(host.activity.getString(R.string.TITLE_OK));
        assertEquals(host.screen(), ChatActivity.class, host.activity.getClass());
        assertTrue(host.screen(), shows("Maria Reyes started a conversation."));
    }

    @Test
    public void groupSettingsRenameMuteListMembersAndLeave() throws Exception {
        // Before muting, the device token is registered for push on room "2"; after the mute it
        // must no longer be.
        String token = NotificationManager.getToken();
        assertTrue(host.pubnub.pushChannels(token).toString(), host.pubnub.pushChannels(token).contains("2"));
        host.tap("Chapter Officers");
        host.activity.findViewById(R.id.btnRight).performClick();
        host.follow();
        assertEquals(host.screen(), ChatSettingActivity.class, host.activity.getClass());

        // members, and a search among them
        host.tap(host.activity.getString(R.string.TITLE_MEMBERS));
        assertEquals(host.screen(), ChatSearchActivity.class, host.activity.getClass());
        // named waits for both members to be listed; the query must then leave only the member
        // searched for.
        String gabriela = named("Gabriela", "Dela Cruz");
        assertNotNull(named("Andres", "Bonifacio"));
        ((SearchView) host.activity.findViewById(R.id.searchView)).setQuery("Gabriela", true);
        host.settle();
        assertTrue(host.screen(), host.texts().contains(gabriela));
        assertTrue(host.screen(), host.texts().stream().noneMatch(t -> t.startsWith("Andres")));
        host.activity.onBackPressed();
        host.follow();

        // rename and mute: the name is saved, the room is told, and push stops for the room
        ((EditText) host.activity.findViewById(R.id.txtName)).setText("Officers Room");
        // Rename and mute are submitted together, and one confirmation returns from the settings
        // to the room.
        host.activity.findViewById(R.id.swtMute).performClick();
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        tapWhenShown(host.activity.getString(R.string.TITLE_OK));
        assertEquals(host.screen(), ChatActivity.class, host.activity.getClass());
        assertTrue(host.server.records("channel"), host.server.records("channel").contains("\"name\":\"Officers Room\""));
        assertTrue(host.screen(), shows("Maria Reyes changed the room name to Officers Room."));
        // Muting removes the room from the token's push channels.
        assertFalse(host.pubnub.pushChannels(token).toString(), host.pubnub.pushChannels(token).contains("2"));

        // leave: the member is gone from the room and back on the list without it
        host.activity.findViewById(R.id.btnRight).performClick();
        host.follow();
        host.tap(host.activity.getString(R.string.TITLE_LEAVE_ROOM));
        host.tap(host.activity.getString(R.string.TITLE_YES));
        tapWhenShown(host.activity.getString(R.string.TITLE_OK));
        // "You left the room.": once from the leave itself, once more as the leave notice comes back
        while (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            host.tap(host.activity.getString(R.string.TITLE_OK));
        }
        // After leaving, the room's record lists only the two other members, 9 and 10.
        assertTrue(host.server.records("channel"), host.server.records("channel").contains("\"user_ids\":\"9,10\""));
        assertEquals(host.screen(), ChatsActivity.class, host.activity.getClass());
        assertTrue(host.screen(), shows("Maria Reyes, Andres Bonifacio"));
        assertFalse(host.screen(), host.texts().contains("Officers Room"));
    }

    @Test
    public void invitesCreateAndSettingsRefuseOrSkipWhatTheyMust() throws Exception {
        // an invite names its members: one for others is ignored, one for this member joins the room
        connect("9");
        // invite("77", "10") names only member 10, so the app must not join that room.
        // invite("78", "1") names this member, who must then appear in room 78's here-now list.
        invite("77", "10");
        invite("78", "1");
        assertTrue(host.pubnub.hereNow("78").toString(), until(() -> host.pubnub.hereNow("78").contains("1")));
        assertFalse(host.pubnub.hereNow("77").contains("1"));

        // a new chat needs a chosen member
        host.activity.findViewById(R.id.btnCreate).performClick();
        host.follow();
        // Submitting with nobody chosen shows the no-member error in a dialog.
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        assertTrue(host.screen(), ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.activity.getString(R.string.MESSAGE_ERROR_NO_MEMBER_SELECTED)));
        host.tap(host.activity.getString(R.string.TITLE_OK));

        // a one-to-one chat that exists already opens as it is: no new room, no invite
        String channels = host.server.records("channel");
        host.tap(named("Andres", "Bonifacio"));
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        assertEquals(host.screen(), ChatActivity.class, host.activity.getClass());
        assertTrue(host.screen(), shows("Yes, I will be there at 3 PM."));
        assertEquals(channels, host.server.records("channel"));
        // No invite for users 1 and 9 may appear on the global channel.
        assertTrue(host.pubnub.messages("ibp-global").toString(), host.pubnub.messages("ibp-global").stream().noneMatch(m -> m.contains("\"user_ids\":\"1,9\"")));

        // a room needs a name
        host.activity.onBackPressed();
        host.follow();
        host.tap("Chapter Officers");
        host.activity.findViewById(R.id.btnRight).performClick();
        host.follow();
        ((EditText) host.activity.findViewById(R.id.txtName)).setText("");
        // An empty name is refused with a dialog, and the saved record keeps the old name.
        host.tap(host.activity.getString(R.string.TITLE_SUBMIT));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please enter a name for this room"));
        assertTrue(host.server.records("channel"), host.server.records("channel").contains("\"name\":\"Chapter Officers\""));
    }

    /** As another member's app invites members to a room, on the global channel. */
    private void invite(String channelId, String... userIds) throws Exception {
        JsonObject channel = new JsonObject();
        channel.addProperty("id", channelId);
        channel.addProperty("name", "Room " + channelId);
        // user_ids always starts with the sender 9. For example, invite("78", "1") gives "9,1",
        // while uuids holds only the invited ids, ["1"].
        channel.addProperty("user_ids", "9," + String.join(",", userIds));
        JsonObject message = new JsonObject();
        message.addProperty("type", "invite");
        // Gson turns the varargs array into a JSON array of strings.
        message.add("uuids", new com.google.gson.Gson().toJsonTree(userIds));
        message.add("channel", channel);
        JsonObject meta = new JsonObject();
        meta.addProperty("given_name", "Andres");
        meta.addProperty("last_name", "Bonifacio");
        // Sent as from member 9's app on the global channel, which is where invites travel.
        meta.addProperty("channel", "ibp-global");
        other.publish().channel("ibp-global").message(message).meta(meta).sync();
    }

    /** The shown text that names the member (the directory writes the full name). */
    private String named(String first, String last) {
        // Waits for a match, then returns the first shown text that starts with the given name and
        // ends with the surname, so a middle name or initial between them still matches. If none
        // appears, it throws with the screen.
        until(() -> host.texts().stream().anyMatch(t -> t.startsWith(first) && t.endsWith(last)));
        for (String t : host.texts()) if (t.startsWith(first) && t.endsWith(last)) return t;
        throw new AssertionError("No " + first + " " + last + " on " + host.screen());
    }
}
