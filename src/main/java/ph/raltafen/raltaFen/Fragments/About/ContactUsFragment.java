/*
 * Shows a chapter's contact details as tappable display rows. initialize reads the chapter id from
 * the fragment arguments, and loadChapter fetches the chapter when the view is created. setChapter
 * stores the result and calls render, which rebuilds the items into a phone group, an e-mail group
 * and a single app e-mail row. Tapping a row in the trunkline group dials it, and any other row
 * starts an e-mail to its value. Default display rows are coloured with the primary colour and
 * padded.
 */
package ph.raltafen.raltaFen.Fragments.About;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;

import ph.raltafen.raltaFen.Models.Chapter;
import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.ComponentsDataAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayDefault;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class ContactUsFragment
  extends ComponentsFragment
  implements AdapterView.OnItemClickListener {

  protected Chapter chapter;
  protected String chapterId;

  @Override
  protected void initializeItems() {
    // Starts with no rows; rows are only added by render once a chapter has been set.
    items.clear();
  }

  @Override
  public void initialize() {
    super.initialize();
    Bundle bundle = getArguments();
    // Only the id is taken from the argument's chapter, because the full chapter is fetched again
    // by loadChapter; without the key, chapterId keeps whatever setChapterId stored, or null.
    if (bundle != null && bundle.get(getString(R.string.KEY_CHAPTER)) != null) chapterId = ((Chapter) bundle.get(getString(R.string.KEY_CHAPTER))).id;
    listView.setOnItemClickListener(this);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Each time the view is created, the chapter is requested again with the current chapterId.
    loadChapter();
  }

  @Override
  public ComponentsDataAdapter<ComponentItem> getAdapter() {
    // Returns the existing adapter once there is one, so repeated calls do not replace it.
    if (adapter != null) return (ComponentsDataAdapter) adapter;
    return new ComponentsDataAdapter(getContext(), items) {
      @Override
      protected void renderView(
        final int position,
        final View convertView,
        final ComponentItem object
      ) {
        super.renderView(position, convertView, object);
        if (convertView instanceof DisplayDefault) {
          ((DisplayDefault) convertView).displayValue.setTextColor(
              getContext().getResources().getColor(R.color.colorPrimary)
            );
          // Padding is given in raw pixels, not dp, so its physical size varies with screen
          // density.
          convertView.setPadding(45, 30, 45, 30);
        }
      }
    };
  }

  protected void render() {
    // Nothing is drawn before a chapter is set, and setChapter is what calls render.
    if (chapter == null) return;
    items.clear();

    String group = getString(R.string.TITLE_TRUNKLINE);
    // Each comma-separated phone becomes one row with id phone_0, phone_1 and so on; "111, 222"
    // gives two rows, the second keeping its leading space.
    String[] phones = chapter.phone.split(",");
    for (int i = 0; i < phones.length; i++) {
      DisplayItem item = new DisplayItem(
        "phone_" + i,
        Constants.ComponentType.DisplayDefault,
        group
      );
      item.setValue(phones[i]);
      addItem(item);
    }

    group = getString(R.string.TITLE_EMAIL_US);
    String[] emails = chapter.email.split(",");
    for (int i = 0; i < emails.length; i++) {
      DisplayItem item = new DisplayItem(
        "email_" + i,
        Constants.ComponentType.DisplayDefault,
        group
      );
      item.setValue(emails[i]);
      addItem(item);
    }

    group = getString(R.string.TITLE_APP_RELATED_CONCERN);
    DisplayItem item = new DisplayItem(
      "app_email",
      Constants.ComponentType.DisplayDefault,
      group
    );
    item.setValue(chapter.app_email);
    addItem(item);

    // Rows added with addItem only appear after this notification.
    adapter.notifyDataSetChanged();
  }

  public void loadChapter() {
    UIManager.showProgress();
    HttpClientApi.loadChapter(
      chapterId,
      new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          // Hiding happens on success; the error path only calls showError.
          UIManager.hideProgress();
          setChapter(Chapter.initWithJson(response));
        }
      },
      new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          UIManager.showError(error);
        }
      }
    );
  }

  /**
   * Sets the id used by the next loadChapter, and initialize overwrites it when the arguments
   * carry a chapter.
   */
  public void setChapterId(String chapterId) {
    this.chapterId = chapterId;
  }

  public void setChapter(Chapter chapter) {
    this.chapter = chapter;
    render();
  }

  @Override
  public void onItemClick(
    AdapterView<?> adapterView,
    View view,
    int i,
    long l
  ) {
    // The click position indexes items directly, so the list view's rows must match items one to
    // one.
    DisplayItem item = (DisplayItem) items.get(i);

    // Trunkline rows dial the number; every other row opens an e-mail
    if (
      item.getRenderGroup().equals(getString(R.string.TITLE_TRUNKLINE))
    ) ShareManager.makePhoneCall((Activity) getContext(), item.getValue()); else ShareManager.sendEmail(
      getContext(),
      item.getValue(),
      null,
      null
    );
  }
}
