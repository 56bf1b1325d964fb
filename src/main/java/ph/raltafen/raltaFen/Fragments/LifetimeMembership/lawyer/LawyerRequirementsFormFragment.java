/*
 * Shows a lawyer's eligibility checklist for a lifetime membership request and gates a "Next" menu
 * item on it. loadData first loads notices; only if that succeeds does it request the form data.
 * The notice loader fills the three notice fields through the NoticesUIInterface setters.
 * renderItems turns the session's membership data and those fields into rows marked with a warning
 * or a check, and isEnabled applies the same tests to enable Next. Selecting Next calls submit,
 * and postSubmit passes the form and application on to the clearance form.
 */
package ph.raltafen.raltaFen.Fragments.LifetimeMembership.lawyer;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Fragments.Service.NoticesUIInterface;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.R;

public class LawyerRequirementsFormFragment extends BaseLawyerRequestFormFragment implements NoticesUIInterface {
  /**
   * Null means there is no notice of that kind. A non-null annual-due or pending-case notice
   * blocks Next and flags its row.
   */
  protected String noticeID = null;
  protected String noticePendingCase = null;
  protected String noticeAnnualDue = null;
  protected LinearLayout notice;

  @Override
  protected int getLayoutId() {
    return R.layout.services_fragment;
  }

  /**
   * Supplies the membership years that both the continuous-membership row and isEnabled compare
   * against 10.
   */
  protected int getYears() {
    return SessionManager.auth().membership_years;
  }

  @Override
  public void initialize() {
    // Asking for an options menu is what makes the Next item in onCreateOptionsMenu appear.
    setHasOptionsMenu(true);
    super.initialize();

    notice = rootView.findViewById(R.id.notice);
  }

  @Override
  public void onLoadData(Object data) {
    super.onLoadData(data);
    renderNotices(getContext());
  }

  @Override
  public void renderItems() {
    // The adapter is emptied so that re-rendering after each load does not duplicate rows.
    adapter.clear();
    List<ListItem> items = new ArrayList<>();
    ListItem item = new ListItem();
    List<String> checked = new ArrayList<>();
    HashMap<String, Object> attr = new HashMap<>();
    int years = getYears();

    item = new ListItem();
    item.setId("header");
    item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
    item.setAttr("value", "Requirements from IBP National");
    items.add(item);

    item = new ListItem();
    item.setId("annual_dues_status");
    item.setAttr("label", "Annual Dues Status");
    // The list is indexed by membership_status: 0 gives "With Arrears" and 1 gives "Updated…". For
    // example, status "1" with a calendar year set reads "Updated up to CY" followed by that year.
    // Any annual-due notice forces index 0.
    List<String> annual_dues_values = Arrays.asList(
      "With Arrears",
      SessionManager.auth().membership_calendar_year != null ? "Updated up to CY " + SessionManager.auth().membership_calendar_year : "Updated"
    );
    // parseInt throws on a null or non-numeric status. A number outside 0–1 leaves the value null,
    // so the "---" placeholder shows.
    int membership_status = Integer.parseInt(SessionManager.auth().membership_status);
    item.setAttr("placeholder", "---");
    item.setAttr("value", noticeAnnualDue != null ? annual_dues_values.get(0) : (annual_dues_values.size() > membership_status && membership_status > -1 ? annual_dues_values.get(membership_status) : null));
    // The row is checked only when the status is nonzero and there is no annual-due notice;
    // otherwise it shows a warning. For example, status 2 with no notice is checked but has no
    // value text.
    if (membership_status != 0 && noticeAnnualDue == null) {
      item.setAttr("checked", true);
    } else {
      item.setAttr("warning", true);
    }
    items.add(item);

    item = new ListItem();
    item.setId("pending_case");
    item.setAttr("label", "Pending Case");
    item.setAttr("placeholder", "---");
    item.setAttr("value", noticePendingCase != null ? "Yes" : "No");
    item.setAttr("warning", noticePendingCase != null);
    item.setAttr("checked", noticePendingCase == null);
    items.add(item);

    item = new ListItem();
    item.setId("continuous_membership_header");
    item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
    item.setAttr("value", "Continuous Membership");
    items.add(item);

    item = new ListItem();
    item.setId("continuous_membership");
    item.setAttr("label", "Years of Continuous Membership (10 years and above)");
    item.setAttr("value", years+"");
    // The threshold is 10 years: 9 shows a warning, while 10 or more shows a check.
    item.setAttr("warning", years < 10);
    item.setAttr("checked", years >= 10);
    items.add(item);

    // The explanatory text reuses the header view type and carries only a description attribute.
    item = new ListItem();
    item.setId("description");
    item.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
    item.setAttr("description", "\"Continuous membership\" shall mean continuous payment of the annual membership dues to the IBP and shall not include the years when a member incurs arrears. \n\nFor a member who was disbarred or whose membership was terminated, \"continuous membership\" shall start on the date of reinstatement.");
    items.add(item);

    adapter.addItems(items);
  }

  @Override
  protected boolean isEnabled() {
    // Uses the same tests as the rows, plus not loading. For example, 12 years, status "1", no
    // notices and not loading gives true; any one of them failing gives false.
    return getYears() >= 10 && Integer.parseInt(SessionManager.auth().membership_status) != 0 && noticeAnnualDue == null && noticePendingCase == null && !loading;
  }

  @Override
  public void loadData(boolean clearForms, ResultInterface resultInterface) {
    // Old data is cleared first, and the loading indicator is shown only when forms are being
    // cleared.
    resetData();
    setLoading(clearForms);
    // The notices gate Next, so a failed notice load is reported and no request data is loaded.
    loadNotices(getContext(), 9, (aBoolean, error) -> {
      if (error != null) resultInterface.onComplete(null, error);
      else requestData(resultInterface);
    });
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Item id 0 is what onOptionsItemSelected matches. Its enabled state is taken when the menu is
    // created.
    menu.add(Menu.NONE, 0, Menu.NONE, "Next")
      .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
      .setEnabled(isEnabled());

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    // Selection still falls through to the superclass after submit.
    if (item.getItemId() == 0) {
      submit();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void postSubmit(Object data) {
    // The next fragment receives the current form and application under the keys "form" and
    // "application".
    HashMap<String, Serializable> args = new HashMap<>();
    args.put("form", getForm());
    args.put("application", application);
    NavigationManager.navigateFragment(
      rootView,
      R.id.lawyerClearanceFormFragment,
      args
    );
  }

  /**
   * Returns the notice container found in initialize, so the notice rendering has somewhere to
   * draw.
   */
  @Override
  public LinearLayout getNotice() {
    return notice;
  }

  @Override
  public String getNoticeID() {
    return noticeID;
  }

  @Override
  public String getNoticeAnnualDue() {
    return noticeAnnualDue;
  }

  @Override
  public String getNoticePendingCase() {
    return noticePendingCase;
  }

  @Override
  public void setNoticeID(String noticeID) {
    this.noticeID = noticeID;
  }

  @Override
  public void setNoticeAnnualDue(String noticeAnnualDue) {
    this.noticeAnnualDue = noticeAnnualDue;
  }

  @Override
  public void setNoticePendingCase(String noticePendingCase) {
    this.noticePendingCase = noticePendingCase;
  }
}
