/*
 * Builds and submits a personal-details profile form as a list of items: a header, photo, married
 * name, gender, civil status, birth date and place of birth. Each field is prefilled from the
 * session user, with a switch for whether that field is public. The gender and civil-status change
 * listeners read each other's current value from the adapter and call renderMarried, which shows
 * the married-name field only for a married female. The Submit menu item calls submit(),
 * requestSubmit trims the payload, and postSubmit confirms and navigates back.
 */
package ph.raltafen.raltaFen.Fragments.Profile;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.Form.BaseFormListDataAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.navigation.Navigation;

import com.pelvalin.core.Fragments.List.Form.BaseFormListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ph.raltafen.raltaFen.Fragments.Profile.Adapters.PublicFormDataAdapter;
import ph.raltafen.raltaFen.Models.Listeners.ValueChangeListener;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

public class PersonalFormFragment extends BaseFormListFragment<ListItem, PublicFormDataAdapter> {

    /**
     * Captured from the session in initialize. When it is null, onLoadData gives every field a
     * null value and turns every switch off.
     */
    protected User user = null;

    public void initialize() {
        // Registers for the options menu so that onCreateOptionsMenu below adds the Submit item.
        setHasOptionsMenu(true);

        super.initialize();

        user = SessionManager.auth();

        applyClose();
    }

    @Override
    public void onLoadData(Object vResult) {
        super.onLoadData(vResult);

        List<ListItem> items = new ArrayList<>();

        List<ListItem> childItem = new ArrayList<>();

        ListItem header = new ListItem();
        header.setId("header");
        header.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        header.setAttr("description",getString(R.string.MESSAGE_TURN_ON_PUBLIC_FIELDS));

        items.add( header);

        ListItem photo = new ListItem();
        photo.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_AVATAR);
        photo.setId( getString(R.string.KEY_PHOTO) );
        photo.setAttr("label", "Photo");
        photo.setAttr("placeholder", "Upload Photo");
        photo.setAttr("value", user != null ?user.photo:null );
        // The switch shows whether the user has marked this field public, looked up by the item's
        // id.
        photo.setAttr("switch", user != null && user.isPublicFieldVisible(photo.getId()));
        items.add( photo );


        ListItem marriedField = new ListItem();
        marriedField.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        marriedField.setId( getString(R.string.KEY_MARRIED_NAME) );
        marriedField.setAttr("label", getString(R.string.TITLE_MARRIED_NAME));
        marriedField.setAttr("placeholder", getString(R.string.MESSAGE_MARRIED_NAME_PLACEHOLDER));
        marriedField.setAttr("value", user != null ?user.married_name:null );
        marriedField.setAttr("switch", user != null && user.isPublicFieldVisible(marriedField.getId()));
        // Initial visibility comes from the saved gender and civil status. The listeners below
        // update it as the user edits either field.
        marriedField.setAttr("visible", user != null && isMarried(user.gender,user.civil_status ));
        items.add( marriedField );

        ListItem genderField = new ListItem();
        genderField.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        genderField.setId( getString(R.string.KEY_GENDER) );
        genderField.setAttr("label", getString(R.string.TITLE_GENDER));
        genderField.setAttr("placeholder", getString(R.string.MESSAGE_GENDER_PLACEHOLDER));
        genderField.setAttr("value", user != null ?user.gender:null );
        genderField.setAttr("switch", user != null && user.isPublicFieldVisible(genderField.getId()));
        genderField.setAttr("change_listener", (ValueChangeListener) (s, newValue) -> {


            // Looks up the literal id civil_status, so it finds the field only when
            // KEY_CIVIL_STATUS resolves to that string. A miss passes null, which hides the
            // married name.
            ListItem civilStatusField = adapter.getItemById("civil_status");
            String civilStatus = civilStatusField != null ? ((String) (civilStatusField.getAttr("value"))):null;
            renderMarried( (String) newValue, civilStatus);

        });
        items.add( genderField );


        ListItem civilStatusField = new ListItem();
        civilStatusField.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_SELECT);
        civilStatusField.setId( getString(R.string.KEY_CIVIL_STATUS) );
        civilStatusField.setAttr("label", getString(R.string.TITLE_CIVIL_STATUS));
        civilStatusField.setAttr("placeholder", getString(R.string.MESSAGE_CIVIL_STATUS_PLACEHOLDER));
        civilStatusField.setAttr("switch", user != null && user.isPublicFieldVisible(civilStatusField.getId()));
        civilStatusField.setAttr("value", user != null ?user.civil_status:null );
        List<ListItem> options = new ArrayList<>();
        // Five fixed options, each built by passing one localized title for both arguments.
        options.add((ListItem) ListItem.newInstance(getString( R.string.TITLE_SINGLE ), getString( R.string.TITLE_SINGLE)));
        options.add((ListItem) ListItem.newInstance(getString( R.string.TITLE_MARRIED ), getString( R.string.TITLE_MARRIED)));
        options.add((ListItem) ListItem.newInstance(getString( R.string.TITLE_DIVORCED ), getString( R.string.TITLE_DIVORCED)));
        options.add((ListItem) ListItem.newInstance(getString( R.string.TITLE_SEPARATED ), getString( R.string.TITLE_SEPARATED)));
        options.add((ListItem) ListItem.newInstance(getString( R.string.TITLE_WIDOWED ), getString( R.string.TITLE_WIDOWED)));
        civilStatusField.setAttr("options", options);
        civilStatusField.setAttr("change_listener", (ValueChangeListener) (s, newValue) -> {

            // Fetches gender by its resource key, so the check uses the gender currently in the
            // form rather than the one loaded from the user.
            ListItem genderFieldCheck = adapter.getItemById(getString(R.string.KEY_GENDER));
            String gender = genderFieldCheck != null ? ((String) (genderFieldCheck.getAttr("value"))):null;
            renderMarried( gender , (String) newValue );


        });
        items.add(civilStatusField );

        ListItem dateOfBirthField = new ListItem();
        dateOfBirthField.setViewType(0);
        dateOfBirthField.setId( getString(R.string.KEY_BIRTH_DATE) );
        dateOfBirthField.setAttr("label", getString(R.string.TITLE_DATE_OF_BIRTH));
        dateOfBirthField.setAttr("placeholder", getString(R.string.MESSAGE_DATE_OF_BIRTH_PLACEHOLDER));
        dateOfBirthField.setAttr("switch", user != null && user.isPublicFieldVisible(dateOfBirthField.getId()));
        // The birth date is shown, formatted with SHORT_DATE_FORMAT, only when present.
        // requestSubmit drops this key, so the form never sends it back.
        dateOfBirthField.setAttr("value", user != null && user.birth_date != null?
                Utilities.formatDate(user.birth_date, Constants.SHORT_DATE_FORMAT):
                null );
        items.add(dateOfBirthField );

        ListItem placeOfBirthField = new ListItem();
        placeOfBirthField.setViewType(BaseFormListDataAdapter.LIST_ITEM_FORM_INPUT_TEXT);
        placeOfBirthField.setId( getString(R.string.KEY_PLACE_BIRTH) );
        placeOfBirthField.setAttr("label", getString(R.string.TITLE_PLACE_OF_BIRTH));
        placeOfBirthField.setAttr("placeholder", getString(R.string.MESSAGE_PLACE_OF_BIRTH_PLACEHOLDER));
        placeOfBirthField.setAttr("switch", user != null && user.isPublicFieldVisible(placeOfBirthField.getId()));
        placeOfBirthField.setAttr("value", user != null && user.place_birth != null ?user.place_birth:null );
        items.add( placeOfBirthField);

        // All seven items are handed to the adapter in one call, in the order built above.
        adapter.addItems( items );

        // Rebuilds the options menu after the data arrives, so the Submit item's enabled state is
        // read again from loading.
        invalidateOptionsMenu();
    }

    /**
     * True only when both values are non-null and, after trimming and ignoring case, civil status
     * equals TITLE_MARRIED and gender equals TITLE_FEMALE. For example, " MARRIED " matches a
     * title of "Married", while a null gender gives false.
     */
    public boolean isMarried(String gender, String civilStatus)
    {
        return civilStatus != null && gender != null &&
                civilStatus.trim().equalsIgnoreCase(getString( R.string.TITLE_MARRIED ).trim() )
                && gender.trim().equalsIgnoreCase(getString( R.string.TITLE_FEMALE ).trim());
    }

    public void renderMarried(String gender, String civilStatus) {
        // Looks up the literal id married_name, so it updates the field only when KEY_MARRIED_NAME
        // resolves to that string; otherwise nothing changes. Only the visible attribute is set
        // here.
        ListItem marriedField = adapter.getItemById("married_name");
        if(marriedField != null)
            marriedField.setAttr("visible",isMarried(gender, civilStatus));
    }

    /**
     * Adjusts the payload in place. A missing or empty photo is sent as an explicit null, a
     * non-empty photo is removed from the payload, and the birth date is always removed. The photo
     * value must be a String or null, or the cast throws.
     */
    @Override
    public void requestSubmit(HashMap<String, Object> vData, ResultInterface vCallback) {

        String photo = (String) vData.get("photo");
        // For example, a photo of "" becomes a null entry under photo, whereas any non-empty
        // string leaves no photo key at all.
        if(photo == null || photo.isEmpty()){
            vData.put("photo", null);
        }else{
            vData.remove("photo");
        }
        vData.remove(getString( R.string.KEY_BIRTH_DATE ));

    }

    @Override
    public void postSubmit(Object vResult) {
        super.postSubmit(vResult);
        // The confirmation dialog's callback navigates one level up through rootView's navigation
        // controller.
        UIManager.showOk("Your profile has been updated", "Success", vDialog -> {
            Navigation.findNavController(rootView).navigateUp();
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu vMenu, MenuInflater vInflater) {
        // Item id 0 is what onOptionsItemSelected matches. The item is disabled while loading is
        // true and is always shown in the action bar.
        vMenu.add(0, 0, 0, getString(R.string.TITLE_SUBMIT) ).setEnabled(!loading).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(vMenu, vInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem vItem) {

        // A Submit tap starts submit() and still falls through to the superclass handler.
        if (vItem.getItemId() == 0) {
            submit();
        }

        return super.onOptionsItemSelected(vItem);
    }

    @Override
    public ListItem newResource(String vJson) {
        return (ListItem) ListItem.initWithJson(vJson, ListItem.class);
    }

    @Override
    public PublicFormDataAdapter newAdapter() {
        return new PublicFormDataAdapter(getContext());
    }
}
