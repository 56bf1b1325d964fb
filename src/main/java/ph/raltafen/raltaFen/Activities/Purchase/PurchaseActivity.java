/*
 * Shows one purchase: initializeUI passes the purchase id from the launching intent to the display
 * fragment and sets up the toolbar. loadData then asks that fragment to load the purchase.
 */
package ph.raltafen.raltaFen.Activities.Purchase;

import android.os.Bundle;
import android.view.ViewGroup;

import ph.raltafen.raltaFen.Activities.Base.BaseFragmentActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Displays.DisplayPurchaseFragment;

/**
 * Show Purchase Details Activity Implementation
 *
 */

public class PurchaseActivity extends BaseFragmentActivity<DisplayPurchaseFragment> {

    @Override
    protected void initializeUI()
    {
        super.initializeUI();

        Bundle extras = getIntent().getExtras();
        // Falls back to "0" both when the intent carries no extras and when the id key is absent,
        // so the fragment always gets a non-null id.
        String purchaseId = (extras != null) ? extras.getString(getString(R.string.KEY_ID), "0") : "0";

        componentFragment.setPurchaseId(purchaseId);
        appToolbar.setTitle(getString(R.string.TITLE_PAYMENT_TRANSACTION_HISTORY));
        appToolbar.applyBackButton();

        // Makes the toolbar header wrap its content instead of keeping its layout width.
        ViewGroup.LayoutParams params = appToolbar.toolbarHeader.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        appToolbar.toolbarHeader.setLayoutParams(params);
    }

    @Override
    protected void loadData(boolean showProgress, ResultInterface resultInterface) {
        super.loadData(showProgress, resultInterface);
        componentFragment.loadPurchase();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.purchase_activity;
    }
}
