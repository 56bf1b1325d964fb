/*
 * Shows a user's profile as grouped read-only rows (photo, personal, contact, employment,
 * membership) and decides which rows appear. setUser stores the user and calls render. Unless
 * every item is visible, render first builds publicFields from the user's public_fields entries;
 * it then rebuilds all rows through the initialize methods and refreshes the adapter. Each row
 * passes through the overridden addItem, which keeps it only when the field is public and
 * non-empty, when it is the photo row, or when everything is visible. Tapping a row dials, opens a
 * map, composes an email or opens a browser, depending on the row's key.
 */
package ph.raltafen.raltaFen.Views.Fragments.Displays;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Models.Components.ComponentItem;
import ph.raltafen.raltaFen.Models.Components.DisplayItem;
import ph.raltafen.raltaFen.Models.Employment;
import ph.raltafen.raltaFen.Models.Interfaces.ResultInterface;
import ph.raltafen.raltaFen.Models.Managers.ShareManager;
import ph.raltafen.raltaFen.Models.Managers.UIManager;
import ph.raltafen.raltaFen.Models.Network.HttpClientApi;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Fragments.Base.ComponentsFragment;

public class DisplayProfileFragment extends ComponentsFragment implements AdapterView.OnItemClickListener{
    /**
     * Used only by loadUser to request the user.
     */
    protected String userId;
    /**
     * Copied onto the user object when the photo row is built.
     */
    protected String position;
    protected User user;
    /**
     * When true, the photo row's show-photo attribute is true whatever the public-field setting.
     */
    protected boolean photoVisible = false;
    /**
     * Passed to the photo row as its chapter-link attribute.
     */
    protected boolean chapterLinkable = true;
    /**
     * When true, addItem keeps every row and publicFields is not rebuilt. It can be set from the
     * layout attribute in onInflate.
     */
    protected boolean areAllItemsVisible = false;
    /**
     * Maps a row key to whether the user made that field public. Filled by getPublicFields and
     * read by addItem and the photo row; a missing key counts as not public.
     */
    protected Map<String, Boolean> publicFields = new HashMap<>();
    /**
     * Component type used for every text row; the photo row uses DisplayAvatar instead.
     */
    protected Constants.ComponentType defaultType = Constants.ComponentType.DisplayDefault;

    /**
     * Left empty because rows are built only once a user is set, in renderItems.
     */
    @Override
    protected void initializeItems() {

    }

    @Override
    public void initialize() {
        super.initialize();

        this.listView.setOnItemClickListener(this);

    }

    protected void renderItems(){
        // Clearing first lets repeated setUser calls replace the rows. The groups are added in
        // this order, so it is also the list order.
        this.items.clear();

        this.initializeProfile();
        this.initializeContact();
        this.initializeEmployment();
        this.initializeMembership();
    }

    protected void initializeProfile(){
        String renderGroup = getString(R.string.TITLE_PERSONAL);

        // The photo row has no render group. addItem always keeps it, so the avatar shows even
        // when no field is public.
        DisplayItem displayItem = new DisplayItem(getString(R.string.KEY_PHOTO), Constants.ComponentType.DisplayAvatar);
        displayItem.putAttr(getString(R.string.KEY_CHAPTER_LINK), this.chapterLinkable);

        if(this.user != null){
            // This writes the position onto the shared User object, so a caller reading getUser
            // sees it too.
            this.user.position = this.position;
            displayItem.putAttr(getString(R.string.KEY_USER), this.user);

            if(this.publicFields != null){
                Object isFieldPublic = publicFields.get(displayItem.getKey());

                // The photo shows if any of the three holds. For example, with both flags false
                // and the photo key mapped to false, the attribute is false, yet the row is still
                // added.
                displayItem.putAttr(getString(R.string.KEY_SHOW_PHOTO), this.areAllItemsVisible || this.photoVisible ||
                        ((isFieldPublic != null) && (boolean) isFieldPublic));
            }
        }

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_DISPLAY_NAME), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_DISPLAY_NAME);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.setValue(this.user != null ? this.user.display_name : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_MARRIED_NAME), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_MARRIED_NAME);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.setValue(this.user != null ? this.user.married_name : null);

        // Only a user whose gender matches the female title and whose civil status matches the
        // married title, both compared case-insensitively, gets a visible married-name row.
        displayItem.visible = this.user != null && (this.user.gender != null && this.user.civil_status != null
                && getString(R.string.TITLE_FEMALE).equalsIgnoreCase(this.user.gender)
                && getString(R.string.TITLE_MARRIED).equalsIgnoreCase(this.user.civil_status));

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_GENDER), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_GENDER);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.setValue(this.user != null ? this.user.gender : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_CIVIL_STATUS), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_CIVIL_STATUS);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.setValue(this.user != null ? this.user.civil_status : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_BIRTH_DATE), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_DATE_OF_BIRTH);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        // Birth date is converted with Utilities.formatDate between the two formats named in
        // Constants; a null birth date leaves the value null.
        displayItem.setValue(this.user != null && this.user.birth_date != null ?
                Utilities.formatDate(this.user.birth_date, Constants.SHORT_DATE_FORMAT,
                        Constants.MYSQL_DATE_ONLY_FORMAT) : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_PLACE_BIRTH), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_PLACE_OF_BIRTH);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.setValue(this.user != null ? this.user.place_birth : null);

        this.addItem(displayItem);
    }

    protected void initializeContact(){
        String renderGroup = getString(R.string.TITLE_CONTACT);

        DisplayItem displayItem = new DisplayItem(getString(R.string.KEY_EMAIL), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_EMAIL);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.iconRight = getString(R.string.FA_ENVELOPE);
        displayItem.setValue(this.user != null ? this.user.email : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_PHONE), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_TELEPHONE_NUMBER);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.iconRight = getString(R.string.FA_PHONE);
        displayItem.setValue(this.user != null ? this.user.phone : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_MOBILE), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_MOBILE_NUMBER);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.iconRight = getString(R.string.FA_MOBILE_PHONE);
        displayItem.setValue(this.user != null ? this.user.mobile : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_CURRENT_ADDRESS), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_CURRENT_ADDRESS);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);

        // The arrow icon and value are set only when an address exists. Otherwise the value stays
        // unset, and addItem drops the row unless every item is visible.
        if(this.user != null && this.user.current_address != null){
            displayItem.iconRight = getString(R.string.FA_ANGLE_RIGHT);
            displayItem.setValue(this.user.current_address.getText());
        }

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_PREFERRED_MAIL_CORRESPONDENCE), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_PREFERRED_MAIL_CORRESPONDENCE);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        // A code of 0 shows "Current Address" and any other number shows "Billing Address". These
        // labels are literals, not string resources.
        displayItem.setValue(this.user != null ?
                this.user.preferred_mail_correspondence == 0 ? "Current Address" : "Billing Address"
                : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_EMERGENCY_CONTACT_PERSON), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_EMERGENCY_CONTACT_PERSON);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.setValue(this.user != null ? this.user.emergency_contact_person : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_EMERGENCY_CONTACT_NUMBER), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_EMERGENCY_CONTACT_NUMBER);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.iconRight = getString(R.string.FA_MOBILE_PHONE);
        displayItem.setValue(this.user != null ? this.user.emergency_contact_number : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_EMERGENCY_CONTACT_ADDRESS), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_EMERGENCY_CONTACT_ADDRESS);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);

        if(this.user != null && this.user.emergency_contact_address != null){
            displayItem.iconRight = getString(R.string.FA_ANGLE_RIGHT);
            displayItem.setValue(this.user.emergency_contact_address.getText());
        }

        this.addItem(displayItem);
    }

    protected void initializeEmployment(){
        // Null when either the user or the user's employment is missing. Every employment row then
        // gets a null value and is filtered out unless every item is visible.
        Employment employment = this.user != null && this.user.employment != null ? this.user.employment: null;
        String renderGroup = getString(R.string.TITLE_EMPLOYMENT);

        DisplayItem displayItem = new DisplayItem(getString(R.string.KEY_OCCUPATION),
                this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_OCCUPATION);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.setValue(employment != null ? employment.occupation : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_FIELD_SPECIALIZATION_ID), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_FIELD_OF_SPECIALIZATION);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.setValue(employment != null ? employment.field_specialization : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_FIRM), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_FIRM);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.setValue(employment != null ? employment.firm : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_BUSINESS_ADDRESS), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_BUSINESS_ADDRESS);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);

        if(employment != null && employment.business_address != null){
            displayItem.iconRight = getString(R.string.FA_ANGLE_RIGHT);
            displayItem.setValue(employment.business_address.getText());
        }

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_BUSINESS_PHONE), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_BUSINESS_TELEPHONE_NUMBER);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.iconRight = getString(R.string.FA_PHONE);
        displayItem.setValue(employment != null ? employment.business_phone : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_BUSINESS_EMAIL), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_BUSINESS_EMAIL);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.iconRight = getString(R.string.FA_ENVELOPE);
        displayItem.setValue(employment != null ? employment.business_email : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_BUSINESS_WEBSITE), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_BUSINESS_WEBSITE);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.iconRight = getString(R.string.FA_EXTERNAL_LINK);
        displayItem.setValue(employment != null ? employment.business_website : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_LAW_SCHOOL_ID), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_LAW_SCHOOL);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.setValue(employment != null ? employment.law_school : null);

        this.addItem(displayItem);

        displayItem = new DisplayItem(getString(R.string.KEY_YEAR_GRADUATED), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_DATE_OF_GRADUATION);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.setValue(employment != null ? employment.year_graduated : null);

        this.addItem(displayItem);
    }

    protected void initializeMembership(){
        String renderGroup = getString(R.string.TITLE_MEMBERSHIP);

        // The membership group holds a single row.
        DisplayItem displayItem = new DisplayItem(getString(R.string.KEY_YEAR_ADMITTED_BAR), this.defaultType, renderGroup);
        displayItem.label = getString(R.string.TITLE_DATE_ADMITTED_TO_BAR);
        displayItem.placeholder = getString(R.string.MESSAGE_NOT_SPECIFIED);
        displayItem.setValue(this.user != null ? this.user.year_admitted_bar : null);

        this.addItem(displayItem);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        // Index 0 of the Component styleable is read as the all-visible flag, defaulting to false.
        // The TypedArray is recycled once the value is read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Component);

        this.setAreAllItemsVisible(array.getBoolean(0, false));

        array.recycle();
    }

    protected void render(){
        // Without a user there is nothing to filter or show, so the list is left as it was.
        if(this.user == null)
            return;

        this.showPublicFields();
    }

    protected void showPublicFields(){
        // When every item is visible, the existing publicFields map is kept as it is, since
        // addItem ignores it in that case.
        if(!this.areAllItemsVisible)
            this.publicFields = this.getPublicFields();

        this.renderItems();
        // The adapter is refreshed after the whole rebuild, so the list redraws once.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void addItem(ComponentItem item){
        // Example: a key mapped to true but holding an empty string gives isFieldEnabled false, so
        // the row is dropped unless it is the photo row or every item is visible. A key absent
        // from the map also gives false.
        Object isFieldPublic = publicFields.get(item.getKey());
        boolean isFieldEnabled = (isFieldPublic != null) && (boolean) isFieldPublic &&
                item.getValue() != null && !item.getValue().isEmpty();

        boolean isMarried = this.user != null && (this.user.gender != null && this.user.civil_status != null
                    && getString(R.string.TITLE_FEMALE).equalsIgnoreCase(this.user.gender)
                    && getString(R.string.TITLE_MARRIED).equalsIgnoreCase(this.user.civil_status));

        // The branches are checked in order: everything when all items are visible, the
        // married-name row only for a married female user with the field enabled, then any enabled
        // field or the photo row.
        if(this.areAllItemsVisible)
            super.addItem(item);
        else if(item.getKey().equals(getString(R.string.KEY_MARRIED_NAME)) && isFieldEnabled && isMarried)
            super.addItem(item);
        else if(isFieldEnabled || item.getKey().equals(getString(R.string.KEY_PHOTO)))
            super.addItem(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Only rows that addItem kept are in items, so position lines up with the visible rows.
        DisplayItem displayItem = (DisplayItem) this.items.get(position);
        HashMap<String, Serializable> data;

        // For the phone-type keys a call starts only when the value is non-empty.
        // KEY_BUSINESS_MOBILE is matched here, although no row with that key is built in this
        // class.
        if((displayItem.getKey().equals(getString(R.string.KEY_PHONE)) ||
                displayItem.getKey().equals(getString(R.string.KEY_MOBILE)) ||
                displayItem.getKey().equals(getString(R.string.KEY_BUSINESS_PHONE)) ||
                displayItem.getKey().equals(getString(R.string.KEY_BUSINESS_MOBILE)) ||
                displayItem.getKey().equals(getString(R.string.KEY_EMERGENCY_CONTACT_NUMBER)))){
            if(displayItem.getValue() != null && !displayItem.getValue().isEmpty())
                ShareManager.makePhoneCall(this.getActivity(), displayItem.getValue());
        }else if((displayItem.getKey().equals(getString(R.string.KEY_EMERGENCY_CONTACT_ADDRESS)) ||
                displayItem.getKey().equals(getString(R.string.KEY_CURRENT_ADDRESS)) ||
                displayItem.getKey().equals(getString(R.string.KEY_BUSINESS_ADDRESS)))){
            // The map screen receives the row key, the address text and the row label as its
            // title. An empty address opens nothing.
            data = new HashMap<>();

            data.put(getString(R.string.KEY_KEY), displayItem.getKey());
            data.put(getString(R.string.KEY_ADDRESS), displayItem.getValue());
            data.put(getString(R.string.KEY_TITLE), displayItem.label);

            if(displayItem.getValue() != null && !displayItem.getValue().isEmpty())
                ShareManager.showMap(this.getActivity(), data);
        }else if(displayItem.getKey().equals(getString(R.string.KEY_EMAIL)) ||
                displayItem.getKey().equals(getString(R.string.KEY_BUSINESS_EMAIL))){
            if(displayItem.getValue() != null && !displayItem.getValue().isEmpty())
                ShareManager.sendEmail(this.getActivity(), displayItem.getValue(), null, null);
        }else if (displayItem.getKey().equals(getString(R.string.KEY_BUSINESS_WEBSITE))){
            // The website opens only if URLUtil recognises it as http or https; a value without
            // either scheme does nothing.
            if(displayItem.getValue() != null && !displayItem.getValue().isEmpty() &&
                    (URLUtil.isHttpsUrl(displayItem.getValue()) || URLUtil.isHttpUrl(displayItem.getValue())))
                ShareManager.openBrowser(this.getActivity(), displayItem.getValue());
        }
    }

    /**
     * On success the parsed user goes through setUser, which renders, and the optional callback
     * then gets the user. On error the error is shown and the callback gets null plus the error.
     * No progress indicator is used here.
     */
    public void loadUser(final ResultInterface resultInterface){
        HttpClientApi.loadUser(this.userId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                User user = User.initWithJson(response);

                setUser(user);

                if(resultInterface != null)
                    resultInterface.onComplete(user, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIManager.showError(error);

                if(resultInterface != null)
                    resultInterface.onComplete(null, error);
            }
        });
    }

    /**
     * Each public_fields entry is serialised with Gson and re-read as a JSONObject. Its "field"
     * string becomes the key, and "public" == 1 becomes true. An entry missing either property
     * throws JSONException, which is logged and the entry skipped. user.public_fields must be
     * non-null.
     */
    protected Map<String, Boolean> getPublicFields(){
        Map<String, Boolean> fields = new HashMap<>();

        for (Object publicField : this.user.public_fields) {
            try {
                JSONObject object = new JSONObject(new Gson().toJson(publicField));
                String key = object.getString("field");
                boolean isPublic = object.getInt("public") == 1;

                // Unlike addItem, gender is lowercased and compared exactly against the female
                // title. For example, a single user with "public": 1 on this field still gets
                // false.
                if(key.equals(getString(R.string.KEY_MARRIED_NAME))){
                    // the married name is only public for married female users
                    boolean isVisible = this.user.civil_status != null && this.user.gender != null &&
                            this.user.civil_status.equalsIgnoreCase(getString(R.string.TITLE_MARRIED)) &&
                                    this.user.gender.toLowerCase().equals(getString(R.string.TITLE_FEMALE)) && isPublic;

                    fields.put(key, isVisible);
                }else
                    fields.put(key, isPublic);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return fields;
    }

    /**
     * Nothing is refreshed on resume; rows change only through setUser.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPosition(String position){
        this.position = position;
    }

    /**
     * Any exception from rendering is logged under the class name instead of reaching the caller,
     * such as the network callback in loadUser. The list may then be left partly rebuilt.
     */
    public void setUser(User user) {
        this.user = user;

        try{
            this.render();
        } catch (Exception error) {
            Log.e(getClass().getSimpleName(), "error " + error.getMessage());
        }
    }

    /**
     * Takes effect only at the next render, so it must be set before setUser.
     */
    public void setAreAllItemsVisible(boolean areAllItemsVisible){
        this.areAllItemsVisible = areAllItemsVisible;
    }

    /**
     * Read when the photo row is built, so it must be set before setUser.
     */
    public void setChapterLinkable(boolean chapterLinkable) {
        this.chapterLinkable = chapterLinkable;
    }

    /**
     * Read only while building the photo row during the next render.
     */
    public void setPhotoVisible(boolean photoVisible) {
        this.photoVisible = photoVisible;
    }

    public User getUser(){
        return this.user;
    }
}
