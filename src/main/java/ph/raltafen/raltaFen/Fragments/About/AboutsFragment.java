/*
 * Builds the about menu. loadData fetches help-center data through the HTTP client and hands
 * either the raw response or the error to the list callback. onLoadData clears the adapter and
 * rebuilds the rows: three fixed pages under the host string resource, plus a help row only when
 * the received object parses as JSON with a title and a url. Selecting the help row opens its URL
 * through ACTION_VIEW, and any other row navigates in-app to the about fragment with its title and
 * url.
 */
package ph.raltafen.raltaFen.Fragments.About;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class AboutsFragment
  extends BaseListFragment<ListItem, AboutDataAdapter> {

  @Override
  public void loadData(boolean refresh, ResultInterface callback) {
    // The request sends no parameters; the map is passed empty.
    HashMap<String, Object> params = new HashMap<>();
    HttpClientApi.loadHelpCenter(
      params,
      response -> {
        callback.onComplete(response, null);
      },
      error -> {
        callback.onComplete(null, error);
      }
    );
  }

  @Override
  public void initialize() {
    super.initialize();

    // listEmpty is the base list's empty-state view, and its image is replaced with this screen's
    // drawable.
    ImageView emptyImage = (ImageView) listEmpty.findViewById(R.id.emptyImage);
    emptyImage.setImageDrawable(
      ContextCompat.getDrawable(getContext(), R.drawable.no_certs)
    );

    adapter.setOnItemSelectedListener(
      (view, position, object) -> {
        // The map is only filled and used for rows other than help.
        HashMap<String, Serializable> map = new HashMap<>();
        String id = object.getId();
        // Rows are told apart by id, so the help row must keep the id "help" to be opened outside
        // the app.
        if (id.equals("help")) {
          final Intent intent = new Intent(
            Intent.ACTION_VIEW,
            Uri.parse((String) object.getAttr("url"))
          );
          startActivity(intent);
        } else {
          map.put("title", (String) object.getAttr("value", ""));
          map.put("url", (String) object.getAttr("url", ""));
          NavigationManager.navigateFragment(
            view,
            R.id.aboutFragment,
            map
          );
        }
      }
    );
  }

  @Override
  public void onLoadData(Object object) {
    super.onLoadData(object);
    // Clearing first makes a refresh replace the rows rather than append another set.
    adapter.clear();

    List<ListItem> items = new ArrayList<>();

    ListItem aboutItem = new ListItem();
    aboutItem.setId("about");
    aboutItem.setAttr("value", "About this app");
    // Each fixed row's url is the host string resource plus a path, so changing that resource
    // moves all three pages.
    aboutItem.setAttr("url", getString(R.string.host) + "/app/about");
    items.add(aboutItem);

    ListItem termsItem = new ListItem();
    termsItem.setId("terms");
    termsItem.setAttr("value", "Terms of Use");
    termsItem.setAttr("url", getString(R.string.host) + "/app/terms");
    items.add(termsItem);

    ListItem privacyItem = new ListItem();
    privacyItem.setId("privacy");
    privacyItem.setAttr("value", "Privacy Policy");
    privacyItem.setAttr("url", getString(R.string.host) + "/app/privacy");
    items.add(privacyItem);

    JSONObject data = null;
    // A non-string object, invalid JSON, a missing title or url key, or a null user throws here
    // and lands in the empty catch, leaving only the three fixed rows.
    try {
      data = new JSONObject((String) object);
      ListItem helpCenterItem = new ListItem();
      User user = SessionManager.auth();
      helpCenterItem.setId("help");
      helpCenterItem.setAttr("value", data.getString("title"));
      String url = data.getString("url");
      if (url != null) {
        // Prefill the help center form with the signed-in user's details
        StringBuffer _url = new StringBuffer(url);
        // The first appended field opens the query with "?" and each later one uses "&"; with only
        // email and name set the result is
        // url?tf_anonymous_requester_email=<email>&tf_900013459523=<name>.
        String separator = "?";
        // Each user field is appended only when non-null and is percent-encoded with Uri.encode,
        // so missing fields are left out instead of sent empty.
        if (user.email != null) {
          _url.append(
            separator + "tf_anonymous_requester_email=" + Uri.encode(user.email)
          );
          separator = "&";
        }
        if (user.mobile != null) {
          _url.append(separator + "tf_900012469346=" + Uri.encode(user.mobile));
          separator = "&";
        }
        if (user.roll_number != null) {
          _url.append(separator + "tf_1900001334528=" + Uri.encode(user.roll_number));
          separator = "&";
        }
        if (user.name != null) {
          _url.append(separator + "tf_900013459523=" + Uri.encode(user.name));
          separator = "&";
        }
        if (user.birth_date != null) {
          // As the last field, it does not update the separator.
          _url.append(separator + "tf_900013459543=" + Uri.encode(user.birth_date));
        }
        url = _url.toString();
      }
      helpCenterItem.setAttr("url", url);
      items.add(helpCenterItem);
    } catch (Exception e) {}

    adapter.addItems(items);
  }

  @Override
  public ListItem newResource(String json) {
    return (ListItem) ListItem.initWithJson(json, ListItem.class);
  }

  @Override
  public AboutDataAdapter newAdapter() {
    // The adapter is built with this fragment's context, which its holders use for inflating icons
    // and resolving theme attributes.
    return new AboutDataAdapter(getContext());
  }
}
