package ph.raltafen.raltaFen;

import android.app.Dialog;

import org.robolectric.shadows.ShadowDialog;

/** What a member does on the IBP tab, shared by the community tests. */
final class CommunitySteps {
    private CommunitySteps() {
    }

    /** From Main: closes the new banner if it shows, opens the IBP tab and taps the shortcut card with the given title. */
    static void shortcut(AppHost host, String card) {
        host.settle();
        Dialog banner = ShadowDialog.getLatestDialog();
        if (banner != null && banner.isShowing()) banner.dismiss();
        host.tap("IBP");
        host.tap(card);
    }
}
