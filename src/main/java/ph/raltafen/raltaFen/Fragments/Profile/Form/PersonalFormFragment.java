/*
 * Edits the signed-in user's personal profile fields, most with a switch that marks the field
 * public, and submits the values together with those switch states. Loading first fetches a help
 * center entry and builds a link whose URL is prefilled with the user's details. It then rebuilds
 * the items so the closing note can embed that link, and fills the values from the session user
 * after a delay. The gender and civil status listeners show or hide the married name field.
 * Submitting sends the profile update and, when a new photo is set, chains an image upload before
 * the result callback runs.
 */
package ph.raltafen.raltaFen.Fragments.Profile.Form;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.navigation.Navigation;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.pelvalin.core.Fragments.List.ListItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Components.FormItem;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Form.FormInput;
import ph.raltafen.raltaFen.Views.Fragments.Base.FormFragment;

public class PersonalFormFragment extends FormFragment {
    /**
     * Snapshot of the session user, taken in initializeData. updateUser compares the current photo
     * against it.
     */
    protected User user;
    /**
     * Help center link: null until the help center load succeeds, and reset to null if parsing
     * fails. initializeItems reads it to build the closing note.
     */
    protected ListItem link;

    @Override
    public void onViewCreated (View convertView, Bundle savedInstanceState) {
        super.onViewCreated (convertView, savedInstanceState);
        this.loadData ();
    }

    @Override
    public void initialize () {
        // Set before the base initialization, together with the menu request, so the base setup
        // sees both.
        this.switchable = true;
        this.setHasOptionsMenu (true);
        super.initialize ();
    }

    @Override
    protected void initializeItems () {
        // Cleared because initializeItems runs again after the help center response; without this
        // every item would appear twice.
        this.items.clear ();
        FormItem item;


        item = new FormItem ("header", Constants.ComponentType.Description);
        item.setValue (getString (R.string.MESSAGE_TURN_ON_PUBLIC_FIELDS));
        this.addItem (item);

        item = new FormItem (getString (R.string.KEY_PHOTO), Constants.ComponentType.FormInputAvatar);
        item.hasSwitch = true;
        this.addItem (item);

        item = new FormItem (getString (R.string.KEY_MARRIED_NAME), Constants.ComponentType.FormInputText);
        item.label = getString (R.string.TITLE_MARRIED_NAME);
        item.placeholder = getString (R.string.MESSAGE_MARRIED_NAME_PLACEHOLDER);
        item.hasSwitch = true;
        // Hidden by default. It appears only when _renderMarriedInput finds a married female
        // selection.
        item.visible = false;
        this.addItem (item);

        item = new FormItem (getString (R.string.KEY_GENDER), Constants.ComponentType.FormInputSelect);
        item.label = getString (R.string.TITLE_GENDER);
        item.placeholder = getString (R.string.MESSAGE_GENDER_PLACEHOLDER);
        item.hasSwitch = true;
        // The selects return the option text, and _renderMarriedInput compares that text against
        // string resources.
        item.putAttr (getString (R.string.KEY_RETURN_TYPE), Constants.SelectReturn.Value);
        item.options = new ArrayList<> ();
        // The empty first option allows "nothing chosen".
        item.options.add ("");
        item.options.add ("Male");
        item.options.add ("Female");
        item.options.add ("LGBTQ+");
        // Either select can change the married name field's visibility, so both register the same
        // listener.
        item.valueChangeListener = (key, value) -> {
            this._renderMarriedInput (key, value);
        };
        this.addItem (item);

        item = new FormItem (getString (R.string.KEY_CIVIL_STATUS), Constants.ComponentType.FormInputSelect);
        item.label = getString (R.string.TITLE_CIVIL_STATUS);
        item.placeholder = getString (R.string.MESSAGE_CIVIL_STATUS_PLACEHOLDER);
        item.putAttr (getString (R.string.KEY_RETURN_TYPE), Constants.SelectReturn.Value);
        item.hasSwitch = true;
        item.valueChangeListener = (key, value) -> {
            this._renderMarriedInput (key, value);
        };
        item.options = new ArrayList<> ();
        item.options.add ("");
        item.options.add (getString (R.string.TITLE_SINGLE));
        item.options.add (getString (R.string.TITLE_MARRIED));
        item.options.add (getString (R.string.TITLE_DIVORCED));
        item.options.add (getString (R.string.TITLE_SEPARATED));
        item.options.add (getString (R.string.TITLE_WIDOWED));
        this.addItem (item);

        item = new FormItem (getString (R.string.KEY_PLACE_BIRTH), Constants.ComponentType.FormInputText);
        item.label = getString (R.string.TITLE_PLACE_OF_BIRTH);
        item.placeholder = getString (R.string.MESSAGE_PLACE_OF_BIRTH_PLACEHOLDER);
        item.hasSwitch = true;
        this.addItem (item);

        item = new FormItem (getString (R.string.KEY_BIRTH_DATE), Constants.ComponentType.FormInputDefault);
        item.label = getString (R.string.TITLE_DATE_OF_BIRTH);
        item.placeholder = getString (R.string.MESSAGE_DATE_OF_BIRTH_PLACEHOLDER);
        item.hasSwitch = true;
        this.addItem (item);


        String content = getString (R.string.MESSAGE_DATE_OF_BIRTH_HELP_CENTER);
        // Before the help center loads, or after it fails, the note ends with plain "Help Center"
        // text instead of an anchor.
        if (this.link != null) content += " <a href='" + this.link.getAttr ("url") + "'>Help Center</a>";
        else content += " Help Center";

        item = new FormItem ("header", Constants.ComponentType.Description);
        item.setValue (content);
        this.addItem (item);
    }

    @Override
    protected void onSubmit (ResultInterface ri) {
        this.updateUser (ri);
    }

    @Override
    public void onLoadData (Object data) {
        // On a network error the error is shown and the items are not rebuilt, so the first set of
        // items built without the link stays.
        HttpClientApi.loadHelpCenter (new HashMap<> (), response -> {
            try {
                this.link = new ListItem ();
                // Expects a JSON string with title and url. A missing key throws and is handled by
                // the catch below.
                JSONObject help = new JSONObject ((String) response);

                User user = SessionManager.auth ();

                this.link.setId ("help");
                this.link.setAttr ("value", help.getString ("title"));
                String url = help.getString ("url");
                if (url != null) {
                    // Prefill the help center request form with the user's details
                    StringBuffer buffer = new StringBuffer (url);
                    // Only the email parameter opens with '?'; each later one is joined with '&'.
                    if (user.email != null) buffer.append ("?tf_anonymous_requester_email=" + Uri.encode (user.email));
                    if (user.mobile != null) buffer.append ("&tf_900012469346=" + Uri.encode (user.mobile));
                    if (user.roll_number != null) buffer.append ("&tf_1900001334528=" + Uri.encode (user.roll_number));
                    if (user.name != null) buffer.append ("&tf_900013459523=" + Uri.encode (user.name));
                    if (user.birth_date != null) buffer.append ("&tf_900013459543=" + Uri.encode (user.birth_date));
                    // Fixes the separator when email is absent. For example, url "h" plus
                    // "&tf_900012469346=5" makes the character at index 1 '&', which becomes '?'.
                    // If email was added, that character is already '?'. If nothing was added, the
                    // lengths match and nothing changes.
                    if (buffer.length () > url.length ()) buffer.setCharAt (url.length (), '?');
                    url = buffer.toString ();
                }
                this.link.setAttr ("url", url);
            } catch (Exception e) {
                // Any failure, such as bad JSON, missing keys or a null session user, drops the
                // link so the note falls back to plain text.
                this.link = null;
                Log.e (this.getClass ().getSimpleName (), e.getMessage ());
            }

            // Rebuilds the items with the new link, fills the values after 800 ms, and reapplies
            // the current loading state so the indicator and menu refresh.
            this.resetData ();
            this.initializeItems ();
            Utilities.setTimeout (this::initializeData, 800);
            this.setLoading (this.loading);
        }, UIManager::showError);
    }

    @Override
    public void initializeData () {
        super.initializeData ();
        this.user = SessionManager.auth ();
        FormItem avatarItem = (FormItem) this.getItemByKey (R.string.KEY_PHOTO);
        // With no photo, the avatar item shows the user's initials; notifying the adapter redraws
        // it.
        avatarItem.placeholder = this.user.getInitials ();
        this.getAdapter ().notifyDataSetChanged ();

        Map<String, Object> data = new HashMap<> ();
        data.put (getString (R.string.KEY_PHOTO), this.user.photo);
        data.put (getString (R.string.KEY_FIRST_NAME), this.user.getFirstName ());
        data.put (getString (R.string.KEY_DISPLAY_NAME), this.user.display_name);
        data.put (getString (R.string.KEY_LAST_NAME), this.user.getLastName ());
        data.put (getString (R.string.KEY_MIDDLE_INITIAL), this.user.getMiddleInitial ());
        data.put (getString (R.string.KEY_MARRIED_NAME), this.user.married_name);
        data.put (getString (R.string.KEY_GENDER), this.user.gender);
        data.put (getString (R.string.KEY_CIVIL_STATUS), this.user.civil_status);
        // The birth date arrives in MySQL date-only form and is shown in the short format. It is
        // display-only, because updateUser removes it before sending.
        data.put (getString (R.string.KEY_BIRTH_DATE), Utilities.formatDate (this.user.birth_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT));
        data.put (getString (R.string.KEY_PLACE_BIRTH), this.user.place_birth);
        this.setValues (data);

        Map<String, Boolean> switchValues = new HashMap<> ();
        // Each public_fields entry is serialized with Gson and reparsed to read its "field" name
        // and "public" flag; 1 means on. Entries that fail to parse are skipped after a stack
        // trace.
        for (Object item : this.user.public_fields) {
            try {
                JSONObject field = new JSONObject (new Gson ().toJson (item));
                String key = field.getString ("field");
                int value = field.getInt ("public");
                switchValues.put (key, value == 1);
            } catch (JSONException e) {
                e.printStackTrace ();
            }
        }
        this.setSwitchValues (switchValues);
    }

    private void _renderMarriedInput (String key, Object value) {
        // For the field that just changed, the incoming value is used; the other field is read
        // from the form.
        String gender = key.equals (getString (R.string.KEY_GENDER)) ? (String) value : this.getValue (getString (R.string.KEY_GENDER));
        String civilStatus = key.equals (getString (R.string.KEY_CIVIL_STATUS)) ? (String) value : this.getValue (getString (R.string.KEY_CIVIL_STATUS));

        // Case-insensitive: "married" plus "FEMALE" shows the field, while any null or other pair
        // hides it.
        boolean hasVisible = (civilStatus != null && gender != null) &&
                civilStatus.equalsIgnoreCase (getString (R.string.TITLE_MARRIED)) &&
                gender.equalsIgnoreCase (getString (R.string.TITLE_FEMALE));

        FormItem item = (FormItem) this.getItemByKey (getString (R.string.KEY_MARRIED_NAME));
        FormInput marriedInput = this.adapter.getInputByKey (getString (R.string.KEY_MARRIED_NAME));

        // Both the item flag and the live view are updated, so the choice holds when the adapter
        // rebinds views.
        if (item != null) item.visible = hasVisible;
        if (marriedInput != null) marriedInput.setVisibility (hasVisible ? View.VISIBLE : View.GONE);
    }

    protected void updateUser (ResultInterface resultInterface) {
        boolean isAvatarUpdate = false;
        String avatarUrl = this.getValue (getString (R.string.KEY_PHOTO));
        HashMap<String, Object> data = (HashMap<String, Object>) this.getValues ();

        // A non-empty photo is left out of the update body and uploaded afterwards. An empty one
        // is sent as null.
        if (avatarUrl != null && !avatarUrl.isEmpty ()) {
            data.remove (getString (R.string.KEY_PHOTO));
            isAvatarUpdate = this.user == null || this.user.photo == null || this.user.photo != avatarUrl;
        } else data.put (getString (R.string.KEY_PHOTO), null);

        // The birth date is never sent in the update.
        data.remove (getString (R.string.KEY_BIRTH_DATE));

        List<?> fields = this.getPublicFields ();
        // Public flags travel in the same request as the profile values.
        data.put (getString (R.string.KEY_PUBLIC_FIELDS), fields);

        // Copied into a final local so the anonymous listener can read it.
        boolean uploadPhoto = isAvatarUpdate;
        UIManager.showProgress ();
        HttpClientApi.updateUser (data, new Response.Listener () {
            @Override
            public void onResponse (Object response) {
                // The progress indicator stays up during the upload and is hidden in
                // uploadAvatar's callbacks.
                if (uploadPhoto) {
                    uploadAvatar (getValue (getString (R.string.KEY_PHOTO)), resultInterface);
                } else {
                    UIManager.hideProgress ();
                    if (resultInterface != null) resultInterface.onComplete (response, null);
                }
            }
        }, new Response.ErrorListener () {
            @Override
            public void onErrorResponse (final VolleyError error) {
                UIManager.hideProgress ();
                if (resultInterface != null) resultInterface.onComplete (null, error);
                else UIManager.showError (error);
            }
        });
    }

    protected void uploadAvatar (String photo, ResultInterface resultInterface) {
        ArrayList<String> images = new ArrayList<> ();
        images.add (photo);
        User user = SessionManager.auth ();
        // Uploads the single photo against the session user's id, using the user and user-id key
        // resources.
        HttpClientApi.uploadImage (images, getString (R.string.KEY_USER), getString (R.string.KEY_USER_ID), user.id, new Response.Listener () {
            @Override
            public void onResponse (Object response) {
                UIManager.hideProgress ();
                if (resultInterface != null) resultInterface.onComplete (response, null);
            }
        }, new Response.ErrorListener () {
            @Override
            public void onErrorResponse (VolleyError error) {
                UIManager.hideProgress ();
                if (resultInterface != null) resultInterface.onComplete (null, error);
                else UIManager.showError (error);
            }
        });
    }

    /**
     * Turns each switch entry into a one-entry map, so {gender: true, photo: false} becomes
     * [{gender: true}, {photo: false}] in map iteration order.
     */
    public List<?> getPublicFields () {
        List list = new ArrayList ();
        Map<?, ?> values = this.getSwitchValues ();
        for (Map.Entry<?, ?> entry : values.entrySet ()) {
            Map<String, Object> field = new HashMap<> ();
            field.put ((String) entry.getKey (), entry.getValue ());
            list.add (field);
        }
        return list;
    }

    @Override
    public void setLoading (boolean loading) {
        super.setLoading (loading);
        if (loading) startLoading ();
        else stopLoading (null);
        // Refreshes the menu so the Submit item follows the loading state.
        if (getActivity () != null) getActivity ().invalidateOptionsMenu ();
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        if (!this.loading) {
            // Item id 0 is what onOptionsItemSelected checks for.
            MenuItem item = menu.add (0, 0, 0, getString (R.string.TITLE_SUBMIT));
            item.setShowAsAction (MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu (menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId ();
        if (id == 0) {
            this.submitForm ((result, error) -> {
                if (result != null) {
                    // The dialog's dismissal navigates back to the previous screen.
                    UIManager.showOk ("Your profile has been updated", "Success", dialog ->
                            Navigation.findNavController (this.convertView).navigateUp ()
                    );
                } else if (error != null) {
                    UIManager.showError (error);
                }
            });
        }
        return super.onOptionsItemSelected (item);
    }
}
