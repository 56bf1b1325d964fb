/*
 * Robolectric tests that sign in as a member, open the "About IBP" shortcut and check the screens
 * its list leads to. setUp runs before each test and fails early unless sign-in lands on
 * MainActivity; tearDown stops the AppHost afterwards. One test reads each listed page back from
 * the web view over HTTP and checks its URL, then checks that "Help Center" leaves the app as a
 * VIEW intent. The other checks that back and up each return exactly one screen.
 */
package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        CommunitySteps.shortcut(host, "About IBP");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The page the shown web view loaded, as the host serves it. */
    private String shownPage() throws Exception {
        // The URL is fetched for real, so the host must serve it; the URL leads the returned text
        // so a failed assertion names the page.
        String url = shadowOf((WebView) host.activity.findViewById(R.id.viewer)).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return url + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aboutTermsAndPrivacyOpenTheHostsPagesAndHelpOpensOutside() throws Exception {
        // This local shadows the field, so the field is reached as this.host in this method.
        String host = this.host.activity.getString(R.string.host);
        String[][] pages = {{"About this app", "/app/about"}, {"Terms of Use", "/app/terms"}, {"Privacy Policy", "/app/privacy"}};
        for (String[] page : pages) {
            this.host.tap(page[0]);
            String shown = shownPage();
            // The space after the path makes the match exact: host + "/app/about " fails for a URL
            // such as host + "/app/about2".
            assertTrue(shown, shown.startsWith(host + page[1] + " "));
            // back to the list
            this.host.activity.onBackPressed();
            this.host.settle();
        }
        this.host.tap("Help Center");
        Intent help = this.host.external;
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // the help desk's form is prefilled with the member's details
        assertTrue(help.getDataString(), help.getDataString().startsWith(host + "/help/page/0?"));
        assertTrue(help.getDataString(), help.getDataString().contains("tf_1900001334528=12345"));
    }

    @Test
    public void backAndUpReturnOnePageEachInMain() {
        host.tap("About this app");
        host.activity.onBackPressed();
        host.follow();
        // Back from a page must return to the list, not finish the activity.
        assertFalse(host.screen(), host.activity.isFinishing());
        assertTrue(host.screen(), host.texts().contains("Terms of Use"));
        ((AppCompatActivity) host.activity).onSupportNavigateUp();
        host.follow();
        // Up from the list must then return to MainActivity itself.
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        assertFalse(host.screen(), host.activity.isFinishing());
        assertTrue(host.screen(), host.texts().contains("IBP Members"));
    }
}
