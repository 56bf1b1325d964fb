package ph.raltafen.raltaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import ph.raltafen.raltaFen.Controllers.Home.MainActivity;
import ph.raltafen.raltaFen.Controllers.PageFragmentController;

@RunWith(RobolectricTestRunner.class)
public class VerifyQrTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AccountSteps.signInAsMember(host);
        assertEquals(host.screen(), MainActivity.class, host.activity.getClass());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CommunitySteps.shortcut(host, "Verify a Lawyer's ID");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The text of the QR printed on Maria S. Reyes's IBP ID (card 1), for the given site. */
    private static String idQr(String site) {
        Base64.Encoder b64 = Base64.getEncoder();
        return site + "/verify/user?id=" + b64.encodeToString("1".getBytes()) + "&ibp_id=" + b64.encodeToString("1".getBytes());
    }

    @Test
    public void aScannedIdOpensTheVerifyPageWithAGeneratedAccessToken() throws Exception {
        String site = host.activity.getString(R.string.host);
        host.scan(idQr(site));
        String shown = shadowOf((WebView) host.activity.findViewById(R.id.viewer)).getLastLoadedUrl();
        assertTrue(shown, shown.startsWith(idQr(site) + "&key="));
        String key = shown.substring(shown.indexOf("&key=") + 5);
        assertTrue(host.server.records("access_key"), host.server.records("access_key").contains("\"key\":\"" + key + "\""));
        // the host's page accepts the token and shows the lawyer
        try (InputStream in = new URL(shown).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Maria S. Reyes") && page.contains("In good standing"));
        }
    }

    @Test
    public void aQrOfAnotherHostIsRefused() {
        host.scan(idQr("https://verify.example.org"));
        assertEquals("Invalid QR Code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(host.screen(), PageFragmentController.class, host.activity.getClass());
        assertEquals("[]", host.server.records("access_key"));
    }
}
