/*
 * Exercises the community forum reached from the dashboard shortcut. It covers the two topic
 * lists, reading and commenting on a topic, and switching a topic's photos. It also posts, edits
 * and deletes a topic with a gallery photo, and checks the form's length rules and the
 * empty-comment rule. Each check compares on-screen texts with the server's "topic" and "comment"
 * records, read as raw JSON strings. pickPhoto answers the document picker with a small JPEG
 * written to the cache, so the new topic gets a real upload.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.Services.ForumActivity;
import ph.raltafen.raltaFen.Controllers.Services.ForumFormActivity;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        // Every test starts on the forum's first list.
        CommunitySteps.shortcut(host, "Forum");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void theTwoListsAndATopicWithANewComment() {
        // The first list and the topics list hold different topics, so each shows one of these
        // titles and not the other.
        assertTrue(host.screen(), host.texts().contains("Guidelines for the National Convention"));
        assertFalse(host.screen(), host.texts().contains("Tips for e-filing in the trial courts"));
        host.tap(host.activity.getString(R.string.TITLE_COMMUNITY_TOPICS));
        assertTrue(host.screen(), host.texts().contains("Tips for e-filing in the trial courts"));
        assertFalse(host.screen(), host.texts().contains("Guidelines for the National Convention"));

        host.tap("Tips for e-filing in the trial courts");
        assertEquals(host.screen(), ForumActivity.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("Keep the hard copies ready; some branches still ask for them."));
        ((EditText) host.activity.findViewById(R.id.commentContainer).findViewById(R.id.comment)).setText("The e-filing help desk answers within a day.");
        // The comment is typed straight into the EditText inside commentContainer and then posted.
        // It must show in the thread and in the server's comment records.
        host.tap(host.activity.getString(R.string.TITLE_POST));
        assertTrue(host.screen(), host.texts().contains("The e-filing help desk answers within a day."));
        assertTrue(host.server.records("comment").contains("The e-filing help desk answers within a day."));
    }

    @Test
    public void aTopicWithTwoPhotosSwitchesPhotoByItsDots() {
        host.tap("Guidelines for the National Convention");
        // The counter reads position over count, starting at 1 for the first photo.
        assertTrue(host.screen(), host.texts().contains("1 / 2"));
        ViewGroup dots = host.activity.findViewById(R.id.indicators);
        assertEquals(2, dots.getChildCount());
        // The second dot, at index 1, moves to the second photo; the settle lets the move finish
        // before the counter is read.
        dots.getChildAt(1).performClick();
        host.settle();
        assertTrue(host.screen(), host.texts().contains("2 / 2"));
        // the shown photo opens full screen
        ((RecyclerView) host.activity.findViewById(R.id.banners)).getLayoutManager().findViewByPosition(1).performClick();
        // Settling after the tap lets the full-screen dialog open. Its counter uses "of" where the
        // topic's counter uses a slash.
        host.settle();
        assertEquals("2 of 2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.counter)).getText().toString());
    }

    /** Picks a photo from the phone's gallery for the field whose button reads placeholder. */
    private void pickPhoto(String placeholder) throws Exception {
        // Precondition: placeholder is the text of a photo field's button on the current screen.
        // The library choice goes through allow before the picker intent is checked.
        host.tap(placeholder);
        host.tap(host.activity.getString(R.string.TITLE_PHOTO_LIBRARY));
        host.allow();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, host.external.getAction());
        // A 40 by 30 pixel bitmap is encoded as JPEG at quality 90 into the cache, giving the
        // picker's answer a real image file to return.
        File photo = new File(host.activity.getCacheDir(), "courtroom.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answering RESULT_OK with the file's URI plays the picker's reply, as if the member had
        // chosen this photo.
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void aNewTopicWithAPhotoIsPostedEditedAndDeleted() throws Exception {
        host.tap(host.activity.getString(R.string.TITLE_COMMUNITY_TOPICS));
        host.tap(host.activity.getString(R.string.TITLE_NEW_TOPIC));
        assertEquals(host.screen(), ForumFormActivity.class, host.activity.getClass());
        pickPhoto("Add Photo");
        host.fill("title", "Court attire in the summer months");
        // the description sits below the title: scroll down to it
        ((RecyclerView) host.activity.findViewById(R.id.listView)).scrollToPosition(4);
        // The description field sits at position 4 of the form's list, so the scroll and settle
        // lay it out before it is filled.
        host.settle();
        host.fill("description", "Does the dress code allow lighter barong fabrics in hearings?");
        host.tapMenu("Publish");
        // Publish is a menu action. The created message confirms the post before OK returns to the
        // list, which should now show the title.
        assertEquals(host.activity.getString(R.string.MESSAGE_TOPIC_CREATED), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertTrue(host.screen(), host.texts().contains("Court attire in the summer months"));
        String topics = host.server.records("topic");
        // The stored topic keeps title, description and images in this order, with the photo as a
        // server upload path. One substring check ties all three to a single record.
        assertTrue(topics, topics.contains("\"title\":\"Court attire in the summer months\",\"description\":\"Does the dress code allow lighter barong fabrics in hearings?\",\"images\":[\"/uploads/"));

        // the author edits the title; the photo stays
        host.tap("Court attire in the summer months");
        // Edit is reached from the open topic's menu. After publishing, the images array still
        // begins with an upload path, which shows the photo survived the edit.
        host.tapMenu("Edit");
        host.fill("title", "Court attire in the hot months");
        host.tapMenu("Publish");
        assertEquals(host.activity.getString(R.string.MESSAGE_TOPIC_UPDATED), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertEquals(host.screen(), ForumActivity.class, host.activity.getClass());
        assertTrue(host.screen(), host.texts().contains("Court attire in the hot months"));
        topics = host.server.records("topic");
        assertTrue(topics, topics.contains("\"title\":\"Court attire in the hot months\",\"description\":\"Does the dress code allow lighter barong fabrics in hearings?\",\"images\":[\"/uploads/"));

        // and deletes it
        host.tapMenu("Remove");
        // Remove asks for confirmation with Yes. After the deleted message and OK, the app is back
        // on MainActivity with the title gone from both the list and the server.
        host.tap(host.activity.getString(R.string.TITLE_YES));
        assertEquals(host.activity.getString(R.string.MESSAGE_TOPIC_DELETED), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.tap(host.activity.getString(R.string.TITLE_OK));
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        assertFalse(host.screen(), host.texts().contains("Court attire in the hot months"));
        assertFalse(host.server.records("topic").contains("Court attire"));
    }

    @Test
    public void aTopicNeedsATitleOfAtMost100AndADescriptionOf20To100Characters() {
        host.tap(host.activity.getString(R.string.TITLE_COMMUNITY_TOPICS));
        host.tap(host.activity.getString(R.string.TITLE_NEW_TOPIC));
        // 101 characters, one over the title limit of 100.
        host.fill("title", "T".repeat(101));
        ((RecyclerView) host.activity.findViewById(R.id.listView)).scrollToPosition(4);
        host.settle();
        // "Too short." has 10 characters, under the minimum of 20.
        host.fill("description", "Too short.");
        host.tapMenu("Publish");
        assertTrue(host.screen(), host.texts().contains("The title may not be greater than 100 characters."));
        assertTrue(host.screen(), host.texts().contains("The description must be at least 20 characters."));
        // a description is at most 100 characters too
        host.fill("description", "D".repeat(101));
        // 101 characters is one over the description limit, so the form must refuse again and stay
        // on ForumFormActivity.
        host.tapMenu("Publish");
        assertTrue(host.screen(), host.texts().contains("The description may not be greater than 100 characters."));
        assertEquals(host.screen(), ForumFormActivity.class, host.activity.getClass());
        // This passes only if no stored topic carries the id "4", so the refused form added no
        // such record.
        assertFalse(host.server.records("topic").contains("\"id\":\"4\""));
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        host.tap(host.activity.getString(R.string.TITLE_COMMUNITY_TOPICS));
        host.tap("Tips for e-filing in the trial courts");
        // Post with nothing typed is refused with the required-field message.
        host.tap(host.activity.getString(R.string.TITLE_POST));
        assertEquals("Comment field is required.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Splitting on the "message" key and subtracting one counts the stored comments. For
        // example, three keys give four pieces, so 3 means nothing was added.
        assertEquals(3, host.server.records("comment").split("\"message\"").length - 1);
    }
}
