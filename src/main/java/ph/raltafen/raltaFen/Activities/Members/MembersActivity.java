/*
 * Lists members through a ListMemberFragment. Without extras it is the top-level members page with
 * chapter links enabled. With extras it becomes an inner page, taking its title, query parameters
 * and chapter-link flag from the intent.
 */
package ph.raltafen.raltaFen.Activities.Members;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import ph.raltafen.raltaFen.Activities.Base.BaseListActivity;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Lists.ListMemberFragment;

public class MembersActivity extends BaseListActivity<User, ListMemberFragment> {

    @Override
    public int getLayoutId() {

        // The layout depends only on whether extras exist: no extras gives members_activity, any
        // extras give members_as_inner_page_activity.
        return getIntent().getExtras() == null ? R.layout.members_activity : R.layout.members_as_inner_page_activity;
    }

    @Override
    protected void initialize() {
        super.initialize();
        getIntent().getExtras();
    }

    @Override
    protected void initializeUI() {
        super.initializeUI();
        Bundle args = getIntent().getExtras();
        appToolbar.applyBackButton();
        if (args != null) {
            appToolbar.setTitle(args.getString(getString(R.string.KEY_TITLE), getString(R.string.TITLE_IBP_MEMBERS)));
            appToolbar.applyBackButton();

            // The "params" extra is cast to a HashMap, and each entry is forwarded to the list
            // fragment as a query parameter.
            HashMap<String, Object> params = (HashMap<String, Object>)args.get("params");

            if (params != null && params.size() > 0) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    listModelFragment.addParams(entry.getKey(), entry.getValue());
                }
            }
            // getBoolean returns false when "chapter-linkable" is absent, whereas the no-extras
            // branch below uses true.
            listModelFragment.setChapterLinkable(args.getBoolean("chapter-linkable"));
        } else {
            appToolbar.setTitle(getString(R.string.TITLE_IBP_MEMBERS));
            listModelFragment.setChapterLinkable(true);
        }
    }

}
