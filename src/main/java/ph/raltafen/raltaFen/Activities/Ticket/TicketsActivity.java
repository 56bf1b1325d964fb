/*
 * Shows the user's tickets in two tabs, valid and used, each a ListTicketFragment filtered by
 * status and user id. Each tab's fragment fetches its data only when startFragment is called for
 * it. That happens on tab selection or reselection, on the delayed first load in loadData, and in
 * onStart. activeIndex records the last loaded tab so onStart can reload it when the screen comes
 * back.
 */
package ph.raltafen.raltaFen.Activities.Ticket;

import com.google.android.material.tabs.TabLayout;

import ph.raltafen.raltaFen.Activities.Base.BaseTabActivity;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.ListModelFragment;
import ph.raltafen.raltaFen.Views.Fragments.Lists.ListTicketFragment;

/**
 * Show User's Tickets Activity Implementation
 *
 */

public class TicketsActivity extends BaseTabActivity {
    /**
     * -1 means no tab has loaded yet, so onStart skips the reload on the first start.
     */
    protected int activeIndex = -1;

    @Override
    protected void initialize()
    {
        super.initialize();
    }

    @Override
    protected void initializeUI()
    {
        super.initializeUI();

        appToolbar.setTitle(getString(R.string.TITLE_TICKETS));
        appToolbar.applyBackButton();
    }

    @Override
    protected void loadData(boolean showProgress, ResultInterface resultInterface)
    {
        super.loadData(showProgress, resultInterface);

        // The first tab loads after a 500 ms delay rather than at once.
        Utilities.setTimeout(new Runnable() {
            @Override
            public void run() {
                startFragment(0);
            }
        }, 500);
    }

    @Override
    public void initializeFragments()
    {
        ListTicketFragment valid = new ListTicketFragment();
        // Status 0 selects valid tickets and 1 selects used ones. Tab positions follow the order
        // of addFragment, so position 0 is valid and position 1 is used.
        valid.addParams(getString(R.string.KEY_STATUS), 0);
        valid.addParams(getString(R.string.KEY_USER_ID), user.id);
        ListTicketFragment used = new ListTicketFragment();
        used.addParams(getString(R.string.KEY_STATUS), 1);
        used.addParams(getString(R.string.KEY_USER_ID), user.id);

        adapter.addFragment(valid, getString(R.string.TITLE_VALID));
        adapter.addFragment(used, getString(R.string.TITLE_USED));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab)
    {
        startFragment(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab)
    {
        // Reselecting a tab reloads it as well.
        startFragment(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    protected void startFragment(final int index) {

        activeIndex = index;

        // Treats the adapter page as a ListModelFragment; index is a tab position, 0 or 1.
        ListModelFragment fragment = (ListModelFragment) adapter.getItem(index);
        fragment.loadData();
    }


    @Override
    protected  void onStart()
    {
        super.onStart();


        if(activeIndex > -1) {
            startFragment(activeIndex);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.tickets_activity;
    }
}
