/*
 * Lists events through the generic list activity with a ListEventFragment, and adds only the
 * toolbar title and back button.
 */
package ph.raltafen.raltaFen.Activities.Event;

import ph.raltafen.raltaFen.Activities.Base.BaseListActivity;
import ph.raltafen.raltaFen.Models.Event;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Lists.ListEventFragment;

public class EventsActivity extends BaseListActivity<Event, ListEventFragment> {
    protected String[] eventStatus;

    @Override
    protected void initialize() {
        super.initialize();
    }

    @Override
    protected void initializeUI(){
        super.initializeUI();
        appToolbar.setTitle(getString(R.string.TITLE_EVENTS));
        appToolbar.applyBackButton();
    }

    @Override
    public int getLayoutId(){
        return R.layout.events_activity;
    }

}
