/*
 * Lists the user's purchases through the generic list activity, typed with the Purchase model and
 * its list fragment. This class only sets the layout and a toolbar with a title and a back button.
 */
package ph.raltafen.raltaFen.Activities.Purchase;

import ph.raltafen.raltaFen.Activities.Base.BaseListActivity;
import ph.raltafen.raltaFen.Models.Purchase;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Lists.ListPurchaseFragment;

/**
 * List Purchase Activity Implementation
 *
 */

public class PurchasesActivity extends BaseListActivity<Purchase, ListPurchaseFragment> {
    @Override
    protected void initializeUI()
    {
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_PURCHASE_HISTORY));
        appToolbar.applyBackButton();
    }

    @Override
    public int getLayoutId() {
        return R.layout.purchases_activity;
    }
}
