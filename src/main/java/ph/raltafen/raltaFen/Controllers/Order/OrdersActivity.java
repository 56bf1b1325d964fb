package ph.raltafen.raltaFen.Controllers.Order;

import com.pelvalin.core.Activities.BaseActivity;

import ph.raltafen.raltaFen.R;

/**
 * Shopping cart screen. Its layout hosts TableOrderFragment, which lists the signed-in user's
 * cart, opens OrderActivity to edit a row, removes a row on long press, and pays through the
 * billing button in its total footer.
 */
public class OrdersActivity extends BaseActivity {

    @Override
    public void initialize() {
        super.initialize();
        // The cart is loaded by the fragment, which reloads on every start, so a return from
        // editing or billing shows the current cart. Nothing is loaded by this activity itself.
        mountable = false;

        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.TITLE_CHECKOUT));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.orders_activity;
    }
}
