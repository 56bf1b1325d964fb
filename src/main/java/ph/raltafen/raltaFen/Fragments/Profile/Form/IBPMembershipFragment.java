/*
 * Shows the signed-in user's bar membership details as a read-only list. requestData completes at
 * once with the cached session user and no error, with no network call. onLoadData casts the data
 * it receives to User and turns each field into a ListItem: the id is a key string resource, and
 * label, placeholder and value are stored as attributes. The rows are handed to the base list in a
 * fixed order. Lifetime members get two extra rows.
 */
package ph.raltafen.raltaFen.Fragments.Profile.Form;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Fragments.Profile.Adapters.IBPMembershipDataAdapter;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class IBPMembershipFragment extends BaseListFragment<ListItem, IBPMembershipDataAdapter> {

    /**
     * Builds a plain ListItem from JSON through the library's initWithJson factory.
     */
    @Override
    public ListItem newResource(String json) {
        return ListItem.initWithJson(json, ListItem.class);
    }

    @Override
    public IBPMembershipDataAdapter newAdapter() {
        return new IBPMembershipDataAdapter(getContext());
    }

    /**
     * Reports whatever SessionManager currently holds, so the list shows the cached user rather
     * than fresh server data.
     */
    @Override
    public void requestData(ResultInterface result) {
        result.onComplete(SessionManager.auth(), null);
    }

    @Override
    public void onLoadData(Object data) {
        super.onLoadData(data);

        // Clearing after the base call and before addItems keeps a reload from showing rows from
        // an earlier load.
        adapter.clear();

        List<ListItem> items = new ArrayList<>();
        // Precondition: data must be a non-null User. A null value fails with a
        // NullPointerException at the first field read, and another type fails the cast.
        User user = (User) data;

        ListItem item = new ListItem<>();
        item = new ListItem<>();
        // Every row sets MESSAGE_NONE as its placeholder, except the membership type and lifetime
        // date rows.
        item.setId(getString(R.string.KEY_ROLL_NUMBER));
        item.setAttr(getString(R.string.label), getString(R.string.TITLE_ROLL_NUMBER));
        item.setAttr(getString(R.string.placeholder), getString(R.string.MESSAGE_NONE));
        item.setAttr(getString(R.string.value), user.roll_number);
        items.add(item);

        item = new ListItem<>();
        item.setId(getString(R.string.KEY_FIRST_NAME));
        item.setAttr(getString(R.string.label), getString(R.string.TITLE_FIRST_NAME_ROLL));
        item.setAttr(getString(R.string.placeholder), getString(R.string.MESSAGE_NONE));
        item.setAttr(getString(R.string.value), user.getFirstName());
        items.add(item);

        item = new ListItem<>();
        item.setId(getString(R.string.KEY_MIDDLE_NAME));
        item.setAttr(getString(R.string.label), getString(R.string.TITLE_MIDDLE_INITIAL_ROLL));
        item.setAttr(getString(R.string.placeholder), getString(R.string.MESSAGE_NONE));
        item.setAttr(getString(R.string.value), user.middle_name);
        items.add(item);

        item = new ListItem<>();
        item.setId(getString(R.string.KEY_LAST_NAME));
        item.setAttr(getString(R.string.label), getString(R.string.TITLE_LAST_NAME_ROLL));
        item.setAttr(getString(R.string.placeholder), getString(R.string.MESSAGE_NONE));
        item.setAttr(getString(R.string.value), user.getLastName());
        items.add(item);

        item = new ListItem<>();
        item.setId(getString(R.string.KEY_POST_NOMINAL_INITIAL));
        item.setAttr(getString(R.string.label), getString(R.string.TITLE_POST_NOMINAL_INITIAL_INPUT));
        item.setAttr(getString(R.string.placeholder), getString(R.string.MESSAGE_NONE));
        item.setAttr(getString(R.string.value), user.suffix);
        items.add(item);

        item = new ListItem<>();
        item.setId(getString(R.string.KEY_CHAPTER));
        item.setAttr(getString(R.string.label), getString(R.string.ibp_chapter));
        item.setAttr(getString(R.string.value), user.chapter);
        item.setAttr(getString(R.string.placeholder), getString(R.string.MESSAGE_NONE));
        // The chapter row carries chapter_id as an extra attribute alongside the displayed chapter
        // name.
        item.setAttr(getString(R.string.KEY_CHAPTER_ID), user.chapter_id);
        items.add(item);

        item = new ListItem<>();
        item.setId(getString(R.string.KEY_DATE_ADMITTED_BAR));
        item.setAttr(getString(R.string.label), getString(R.string.TITLE_DATE_ADMITTED_TO_BAR));
        item.setAttr(getString(R.string.placeholder), getString(R.string.MESSAGE_NONE));
        // The admitted date goes through formatDate with both the short and the MySQL date-only
        // format constants. The lifetime date below passes only the short format.
        item.setAttr(getString(R.string.value), Utilities.formatDate(user.admitted_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT));
        items.add(item);

        item = new ListItem<>();
        item.setId(getString(R.string.KEY_MEMBERSHIP));
        item.setAttr(getString(R.string.label), getString(R.string.TITLE_MEMBERSHIP_TYPE));
        // Only an exact match with USER_MEMBERSHIP_TYPE_ANNUAL shows Annual. Any other code,
        // including an unknown one, shows Lifetime.
        item.setAttr(getString(R.string.value), getString(user.membership_type == User.USER_MEMBERSHIP_TYPE_ANNUAL ? R.string.TITLE_ANNUAL : R.string.TITLE_LIFETIME));
        items.add(item);

        // The extra rows depend on an exact LIFETIME match. A type that is neither annual nor
        // lifetime is labelled Lifetime above but gets no lifetime number or date rows.
        if(user.membership_type == User.USER_MEMBERSHIP_TYPE_LIFETIME) {
            item = new ListItem<>();
            item.setId(getString(R.string.KEY_LIFETIME_MEMBER_NUMBER));
            item.setAttr(getString(R.string.label), getString(R.string.lifetime_member_number));
            item.setAttr(getString(R.string.placeholder), getString(R.string.MESSAGE_NONE));
            item.setAttr(getString(R.string.value), user.lifetime_roll_number);
            items.add(item);

            item = new ListItem<>();
            item.setId(getString(R.string.KEY_DATE_LIFETIME_MEMBERSHIP));
            item.setAttr(getString(R.string.label), getString(R.string.date_lifetime_membership));
            item.setAttr(getString(R.string.value), Utilities.formatDate(user.lifetime_membership_date, Constants.SHORT_DATE_FORMAT));
            items.add(item);
        }

        // Items reach the list in the order they were added here.
        addItems(items);
    }
}
