/*
 * An activity that extends BaseFragmentActivity without adding anything, so all its behavior is
 * inherited.
 */
package ph.raltafen.raltaFen.Controllers;

import com.pelvalin.core.Activities.BaseFragmentActivity;

public class TestController extends BaseFragmentActivity {
}
