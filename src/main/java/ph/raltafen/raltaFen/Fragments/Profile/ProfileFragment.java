/*
 * Builds a profile list for the session user: the base list fragment loads data through
 * requestData, then onLoadData takes the user from SessionManager.auth() and render rebuilds every
 * adapter row. render stacks a header, an optional links block, a public-profile sub-header and
 * four sections, each built by a get…Items method that keeps a field row only when isFieldVisible
 * accepts it. Visibility combines the user's public_fields settings, parsed by getPublicFields,
 * with whether the row's value is a non-empty string. Each render clears the adapter first, so
 * reloads triggered from onResume replace the rows instead of appending to them.
 */
package ph.raltafen.raltaFen.Fragments.Profile;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import android.os.Bundle;

import com.pelvalin.core.Fragments.List.BaseListFragment;
import com.pelvalin.core.Fragments.List.ListItem;
import com.pelvalin.core.Interfaces.ResultInterface;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Fragments.Profile.Adapters.ProfileDataAdapter;
import ph.raltafen.raltaFen.Models.Employment;
import ph.raltafen.raltaFen.Models.Managers.SessionManager;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.User;
import ph.raltafen.raltaFen.R;

/**
 * Overrides BaseListFragment hooks for ListItem rows shown by ProfileDataAdapter; user is shared
 * by render, the section builders and the visibility checks.
 */
public class ProfileFragment extends BaseListFragment<ListItem, ProfileDataAdapter> {

    /*
     * Parameters
     */
    protected String userId;
    protected String position;
    /**
     * These defaults hold only when no arguments bundle exists; with a bundle, initialize
     * overwrites them, so chapterLinkable turns false unless its key is present.
     */
    protected boolean showLinks = false;
    protected boolean photoVisible = false;
    protected boolean chapterLinkable = true;

    /**
     * Flag for showing all info
     */
    protected boolean showAll = true;

    /*
     * Data
     */
    protected User user;

    /**
     * Initialize and request data
     */
    @Override
    public void initialize() {
        // Arguments are read before super.initialize, so the flags already hold their bundle
        // values when the base setup runs.
        Bundle args = this.getArguments();

        if (args != null) {
            // A missing id key falls back to the string "0".
            userId = args.getString(getString(R.string.KEY_ID), "0");
            chapterLinkable = args.getBoolean(getString(R.string.KEY_CHAPTER_LINK), false);
            photoVisible = args.getBoolean(getString(R.string.KEY_SHOW_PHOTO), false);
            position = args.getString(getString(R.string.KEY_POSITION), null);
            showLinks = args.getBoolean(getString(R.string.KEY_SHOW_LINKS), false);
        }
        // Called last so the base class sees the parsed arguments.
        super.initialize();
    }

    /**
     * Request data
     * @param callback
     */
    @Override
    public void requestData(ResultInterface callback) {
        // Refreshes the session user and hands the result and error to the callback unchanged; the
        // user itself is read afterwards from SessionManager.auth() in onLoadData.
        SessionManager.updateUser(((result, error) -> {
            callback.onComplete(result, error);
        }));
    }

    /**
     * Load data and render
     * @param data
     */
    @Override
    public void onLoadData(Object data) {
        // Base handling runs first; render later passes the base class's data field to the links
        // row.
        super.onLoadData(data);

        // Get logged user
        user = SessionManager.auth();

        // render reads user, so it must be assigned before this call.
        render ();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload is skipped while one is already running, so returning to the screen refreshes
        // the profile without stacking requests.
        if (!loading) {
            loadData();
        }
    }

    /**
     * Render profile
     */
    public void render () {
        // Clear adapter
        adapter.clear();

        // Rows collect in a local list and go to the adapter in one addItems call after the clear,
        // so each render replaces the whole list.
        List<ListItem> items = new ArrayList<ListItem>();

        // Profile header
        ListItem header = new ListItem();
        header.setId("header");
        header.setAttr(getString(R.string.KEY_USER), user);
        // Raw view type 4 with the whole User under KEY_USER; this row is always added first.
        header.setViewType(4);

        items.add(header);

        // User links
        if (showLinks) {
            // Header: Profile
            ListItem myProfileHeader = new ListItem();
            // Only with showLinks set does an edit-profile sub-header plus a links row appear
            // between the header and the public section.
            myProfileHeader.setId("header_edit_profile");
            myProfileHeader.setAttr(getString(R.string.KEY_VALUE), getString(R.string.TITLE_EDIT_PROFILE));
            myProfileHeader.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
            items.add(myProfileHeader);

            // Links
            ListItem links = new ListItem<>();
            links.setId("links");
            // The links row carries the base class's data field, not the user field.
            links.setAttr(getString(R.string.KEY_USER), this.data);
            // Raw view type 5 marks the links row.
            links.setViewType(5);

            items.add(links);
        }

        // Public profile
        ListItem headerPublicProfile = new ListItem();
        // The public-profile sub-header is always added, even when every section below ends up
        // empty.
        headerPublicProfile.setId("header_public_profile");
        headerPublicProfile.setAttr(getString(R.string.KEY_VALUE), getString(R.string.public_profile));
        headerPublicProfile.setViewType(BaseListDataAdapter.LIST_ITEM_SUB_HEADER);
        items.add(headerPublicProfile);

        // Sections: Personal, Contact, Employment, Membership
        List<ListItem> publicItems = new ArrayList<>();
        // Each builder returns either its header plus at least one visible field, or an empty
        // list, so publicItems holds only non-empty sections in the order personal, contact,
        // employment, membership.
        publicItems.addAll(getPersonalItems());
        publicItems.addAll(getContactItems());
        publicItems.addAll(getEmploymentItems());
        publicItems.addAll(getMembershipItems());

        // When all four sections are empty, for example every field private or blank, one
        // empty-state row with the private-profile drawable takes their place.
        if (publicItems.size() > 0) {
            items.addAll(publicItems);
        } else {
            // The placeholder uses the empty-item view type and a fixed message rather than any
            // user data.
            ListItem phi = new ListItem<>();
            phi.setViewType(BaseListDataAdapter.LIST_ITEM_EMPTY);
            phi.setId("public_profile_placeholder");
            phi.setAttr(getString(R.string.KEY_MESSAGE), "Lawyer details are set to private");
            phi.setAttr(getString(R.string.KEY_LAYOUT), R.drawable.profile_private);

            items.add(phi);
        }

        // Add items
        adapter.addItems(items);
    }

    /**
     * Get personal info
     * @return
     */
    public List<ListItem> getPersonalItems() {
        // Info
        List<ListItem> personalInfo = new ArrayList<>();

        // Section main
        ListItem personal = new ListItem<>();
        // The section header sits at index 0, so the size check at the end drops the section when
        // no field row followed it.
        personal.setId("personal");
        personal.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        personal.setAttr(getString(R.string.KEY_VALUE), getString(R.string.TITLE_PERSONAL));

        // Add to info
        personalInfo.add(personal);

        // Married name (if female and married)
        if (user != null && user.gender != null && user.civil_status != null) {
            // The married-name row is built only for a female, married user, both compared
            // case-insensitively against string resources; isFieldVisible and getPublicFields test
            // this again.
            if (getString(R.string.TITLE_FEMALE).equalsIgnoreCase(user.gender) && getString(R.string.TITLE_MARRIED).equalsIgnoreCase(user.civil_status)) {
                // Info: Married name
                ListItem lastname = new ListItem<>();
                lastname.setId(getString(R.string.KEY_MARRIED_NAME));
                lastname.setAttr(getString(R.string.label), getString(R.string.TITLE_MARRIED_NAME));
                // The outer check already ensures user is non-null here.
                lastname.setAttr(getString(R.string.value), user != null ? user.married_name : null);

                // Check field visibility
                if (isFieldVisible(lastname)) {
                    // Add to info
                    personalInfo.add(lastname);
                }
            }
        }

        // Gender
        ListItem gender = new ListItem<>();
        gender.setId(getString(R.string.KEY_GENDER));
        gender.setAttr(getString(R.string.label), getString(R.string.TITLE_GENDER));
        // Each field row stores its label and value under the label and value resource keys; the
        // id set above is the key looked up in the public-field map.
        gender.setAttr(getString(R.string.value), user != null ? user.gender : null);

        // Check field visibility
        if (isFieldVisible(gender)) {
            // Add to info
            personalInfo.add(gender);
        }

        // Civil Status
        ListItem civilStatus = new ListItem<>();
        civilStatus.setId(getString(R.string.KEY_CIVIL_STATUS));
        civilStatus.setAttr(getString(R.string.label), getString(R.string.TITLE_CIVIL_STATUS));
        civilStatus.setAttr(getString(R.string.value), user != null ? user.civil_status : null);

        // Check field visibility
        if (isFieldVisible(civilStatus)) {
            // Add to info
            personalInfo.add(civilStatus);
        }

        // Date of Birth
        ListItem dob = new ListItem<>();
        dob.setId(getString(R.string.KEY_BIRTH_DATE));
        dob.setAttr(getString(R.string.label), getString(R.string.TITLE_DATE_OF_BIRTH));
        // The birth date goes through Utilities.formatDate with the two date-format constants; a
        // missing birth date stays null and the row is hidden.
        dob.setAttr(getString(R.string.value), user != null && user.birth_date != null ? Utilities.formatDate(user.birth_date, Constants.SHORT_DATE_FORMAT, Constants.MYSQL_DATE_ONLY_FORMAT) : null);

        // Check field visibility
        if (isFieldVisible(dob)) {
            // Add to info
            personalInfo.add(dob);
        }

        // Place of Birth
        ListItem pob = new ListItem<>();
        pob.setId(getString(R.string.KEY_PLACE_BIRTH));
        pob.setAttr(getString(R.string.label), getString(R.string.TITLE_PLACE_OF_BIRTH));
        pob.setAttr(getString(R.string.value), user != null ? user.place_birth : null);

        // Check field visibility
        if (isFieldVisible(pob)) {
            // Add to info
            personalInfo.add(pob);
        }

        // Check items added
        if (personalInfo.size() < 2) {
            // Example: if every field was rejected, only the header remains, size is 1, and the
            // list is emptied so no bare header shows.
            personalInfo.clear();
        }

        return personalInfo;
    }

    /**
     * Get contact info
     * @return
     */
    public List<ListItem> getContactItems() {
        // Info
        List<ListItem> contactInfo = new ArrayList<>();

        // Section main
        ListItem contact = new ListItem<>();
        contact.setId("contact");
        contact.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        contact.setAttr(getString(R.string.KEY_VALUE), getString(R.string.contact_info));

        // Add to info
        contactInfo.add(contact);

        // Email Address
        ListItem email = new ListItem<>();
        email.setId(getString(R.string.KEY_EMAIL));
        email.setAttr(getString(R.string.label), getString(R.string.TITLE_EMAIL));
        email.setAttr(getString(R.string.value), user != null ? user.email : null);
        // KEY_TYPE tags a contact row with a value kind (email, phone, address, url), stored
        // beside its label and value.
        email.setAttr(getString(R.string.KEY_TYPE), "email");

        // Check field visibility
        if (isFieldVisible(email)) {
            // Add to info
            contactInfo.add(email);
        }

        // Telephone Number
        ListItem phone = new ListItem<>();
        phone.setId(getString(R.string.KEY_PHONE));
        phone.setAttr(getString(R.string.label), getString(R.string.TITLE_TELEPHONE_NUMBER));
        phone.setAttr(getString(R.string.value), user != null ? user.phone : null);
        phone.setAttr(getString(R.string.KEY_TYPE), "phone");

        // Check field visibility
        if (isFieldVisible(phone)) {
            // Add to info
            contactInfo.add(phone);
        }

        // Mobile Number
        ListItem mobile = new ListItem<>();
        mobile.setId(getString(R.string.KEY_MOBILE));
        mobile.setAttr(getString(R.string.label), getString(R.string.TITLE_MOBILE_NUMBER));
        mobile.setAttr(getString(R.string.value), user != null ? user.mobile : null);
        mobile.setAttr(getString(R.string.KEY_TYPE), "mobile");

        // Check field visibility
        if (isFieldVisible(mobile)) {
            // Add to info
            contactInfo.add(mobile);
        }

        // Current residence
        ListItem currAddress = new ListItem<>();
        currAddress.setId(getString(R.string.KEY_CURRENT_ADDRESS));
        currAddress.setAttr(getString(R.string.label), getString(R.string.TITLE_CURRENT_ADDRESS));
        // Addresses are objects whose getText() supplies the shown string; a missing address
        // yields null.
        currAddress.setAttr(getString(R.string.value), user != null && user.current_address != null ? user.current_address.getText() : null);
        currAddress.setAttr(getString(R.string.KEY_TYPE), "address");

        // Check field visibility
        if (isFieldVisible(currAddress)) {
            // Add to info
            contactInfo.add(currAddress);
        }

        // Preferred mail correspondence
        ListItem prefMailCorresp = new ListItem<>();
        prefMailCorresp.setId(getString(R.string.KEY_PREFERRED_MAIL_CORRESPONDENCE));
        prefMailCorresp.setAttr(getString(R.string.label), getString(R.string.TITLE_PREFERRED_MAIL_CORRESPONDENCE));
        // Example: preferred_mail_correspondence 0 gives "Current Address"; any other number, such
        // as 1, gives "Billing Address". With a user present the value is never null, so only the
        // public setting decides this row.
        prefMailCorresp.setAttr(getString(R.string.value), user != null ? user.preferred_mail_correspondence == 0 ? "Current Address" : "Billing Address" : null);
        prefMailCorresp.setAttr(getString(R.string.KEY_TYPE), "address");

        // Check field visibility
        if (isFieldVisible(prefMailCorresp)) {
            // Add to info
            contactInfo.add(prefMailCorresp);
        }

        // Emergency Contact Person
        ListItem ecp = new ListItem<>();
        ecp.setId(getString(R.string.KEY_EMERGENCY_CONTACT_PERSON));
        ecp.setAttr(getString(R.string.label), getString(R.string.TITLE_EMERGENCY_CONTACT_PERSON));
        ecp.setAttr(getString(R.string.value), user != null ? user.emergency_contact_person : null);

        // Check field visibility
        if (isFieldVisible(ecp)) {
            // Add to info
            contactInfo.add(ecp);
        }

        // Emergency Contact Number
        ListItem ecn = new ListItem<>();
        ecn.setId(getString(R.string.KEY_EMERGENCY_CONTACT_NUMBER));
        ecn.setAttr(getString(R.string.label), getString(R.string.TITLE_EMERGENCY_CONTACT_NUMBER));
        ecn.setAttr(getString(R.string.value), user != null ? user.emergency_contact_number : null);
        ecn.setAttr(getString(R.string.KEY_TYPE), "phone");

        // Check field visibility
        if (isFieldVisible(ecn)) {
            // Add to info
            contactInfo.add(ecn);
        }

        // Emergency Contact Address
        ListItem ecAddress = new ListItem<>();
        ecAddress.setId(getString(R.string.KEY_EMERGENCY_CONTACT_ADDRESS));
        ecAddress.setAttr(getString(R.string.label), getString(R.string.TITLE_EMERGENCY_CONTACT_ADDRESS));
        ecAddress.setAttr(getString(R.string.value), user != null && user.emergency_contact_address != null ? user.emergency_contact_address.getText() : null);
        ecAddress.setAttr(getString(R.string.KEY_TYPE), "address");

        // Check field visibility
        if (isFieldVisible(ecAddress)) {
            // Add to info
            contactInfo.add(ecAddress);
        }

        // Check items added
        if (contactInfo.size() < 2) {
            // Same rule as the other sections: a header with no field rows is dropped.
            contactInfo.clear();
        }

        return contactInfo;
    }

    /**
     * Get employment info
     * @return
     */
    public List<ListItem> getEmploymentItems() {
        // Employment
        Employment employment = user != null && user.employment != null ? user.employment : null;

        // Info
        List<ListItem> employmentInfo = new ArrayList<>();

        // Section main
        ListItem employmentSection = new ListItem<>();
        employmentSection.setId("employment");
        employmentSection.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        employmentSection.setAttr(getString(R.string.KEY_VALUE), getString(R.string.TITLE_EMPLOYMENT));

        // Add to info
        employmentInfo.add(employmentSection);

        // Employment
        ListItem emp = new ListItem<>();
        emp.setId(getString(R.string.KEY_EMPLOYMENT));
        emp.setAttr(getString(R.string.label), getString(R.string.TITLE_EMPLOYMENT));
        // employment is null when either the user or its employment record is missing; every value
        // in this section then becomes null and the section collapses.
        emp.setAttr(getString(R.string.value), employment != null ? employment.employment : null);

        // Check field visibility
        if (isFieldVisible(emp)) {
            // Add to info
            employmentInfo.add(emp);
        }

        // Occupation
        ListItem occupation = new ListItem<>();
        occupation.setId(getString(R.string.KEY_OCCUPATION));
        occupation.setAttr(getString(R.string.label), getString(R.string.TITLE_OCCUPATION));
        occupation.setAttr(getString(R.string.value), employment != null ? employment.occupation : null);

        // Check field visibility
        if (isFieldVisible(occupation)) {
            // Add to info
            employmentInfo.add(occupation);
        }

        // Field of Specialization
        ListItem spec = new ListItem<>();
        spec.setId(getString(R.string.KEY_FIELD_SPECIALIZATION_ID));
        spec.setAttr(getString(R.string.label), getString(R.string.TITLE_FIELD_OF_SPECIALIZATION));
        spec.setAttr(getString(R.string.value), employment != null ? employment.field_specialization : null);
        if (isFieldVisible(spec)) {
            // Add to info
            employmentInfo.add(spec);
        }

        // Firm
        ListItem firm = new ListItem<>();
        firm.setId(getString(R.string.KEY_FIRM));
        firm.setAttr(getString(R.string.label), getString(R.string.TITLE_FIRM));
        firm.setAttr(getString(R.string.value), employment != null ? employment.firm : null);

        // Check field visibility
        if (isFieldVisible(firm)) {
            // Add to info
            employmentInfo.add(firm);
        }

        // Address
        ListItem workAddress = new ListItem<>();
        workAddress.setId(getString(R.string.KEY_BUSINESS_ADDRESS));
        workAddress.setAttr(getString(R.string.label), getString(R.string.TITLE_BUSINESS_ADDRESS));
        // The business address is an object read through getText(), null when absent.
        workAddress.setAttr(getString(R.string.value), employment != null && employment.business_address != null ? employment.business_address.getText() : null);
        workAddress.setAttr(getString(R.string.KEY_TYPE), "address");

        // Check field visibility
        if (isFieldVisible(workAddress)) {
            // Add to info
            employmentInfo.add(workAddress);
        }

        // Phone
        ListItem workPhone = new ListItem<>();
        workPhone.setId(getString(R.string.KEY_BUSINESS_PHONE));
        workPhone.setAttr(getString(R.string.label), getString(R.string.TITLE_BUSINESS_TELEPHONE_NUMBER));
        workPhone.setAttr(getString(R.string.value), employment != null ? employment.business_phone : null);
        workPhone.setAttr(getString(R.string.KEY_TYPE), "phone");

        // Check field visibility
        if (isFieldVisible(workPhone)) {
            // Add to info
            employmentInfo.add(workPhone);
        }

        // Email
        ListItem workEmail = new ListItem<>();
        workEmail.setId(getString(R.string.KEY_BUSINESS_EMAIL));
        workEmail.setAttr(getString(R.string.label), getString(R.string.TITLE_BUSINESS_EMAIL));
        workEmail.setAttr(getString(R.string.value), employment != null ? employment.business_email : null);
        workEmail.setAttr(getString(R.string.KEY_TYPE), "email");

        // Check field visibility
        if (isFieldVisible(workEmail)) {
            // Add to info
            employmentInfo.add(workEmail);
        }

        // Website
        ListItem workWebsite = new ListItem<>();
        workWebsite.setId(getString(R.string.KEY_BUSINESS_WEBSITE));
        workWebsite.setAttr(getString(R.string.label), getString(R.string.TITLE_BUSINESS_WEBSITE));
        workWebsite.setAttr(getString(R.string.value), employment != null ? employment.business_website : null);
        workWebsite.setAttr(getString(R.string.KEY_TYPE), "url");

        // Check field visibility
        if (isFieldVisible(workWebsite)) {
            // Add to info
            employmentInfo.add(workWebsite);
        }

        // Law school
        ListItem lawSchool = new ListItem<>();
        lawSchool.setId(getString(R.string.KEY_LAW_SCHOOL_ID));
        lawSchool.setAttr(getString(R.string.label), getString(R.string.TITLE_LAW_SCHOOL));
        lawSchool.setAttr(getString(R.string.value), employment != null ? employment.law_school : null);
        if (isFieldVisible(lawSchool)) {
            // Add to info
            employmentInfo.add(lawSchool);
        }

        // Year graduated
        ListItem yearGraduated = new ListItem<>();
        yearGraduated.setId(getString(R.string.KEY_YEAR_GRADUATED));
        yearGraduated.setAttr(getString(R.string.label), getString(R.string.TITLE_DATE_OF_GRADUATION));
        yearGraduated.setAttr(getString(R.string.value), employment != null ? employment.year_graduated : null);

        // Check field visibility
        if (isFieldVisible(yearGraduated)) {
            // Add to info
            employmentInfo.add(yearGraduated);
        }

        // Check items added
        if (employmentInfo.size() < 2) {
            // An employment section with no visible field rows is removed entirely.
            employmentInfo.clear ();
        }

        return employmentInfo;
    }

    /**
     * Get membership info
     * @return
     */
    public List<ListItem> getMembershipItems() {
        // Info
        List<ListItem> membershipInfo = new ArrayList<>();

        // Section main
        ListItem membership = new ListItem<>();
        membership.setId("membership");
        membership.setViewType(BaseListDataAdapter.LIST_ITEM_HEADER);
        membership.setAttr(getString(R.string.KEY_VALUE), getString(R.string.TITLE_MEMBERSHIP));

        // Add to info
        membershipInfo.add(membership);

        // Year Admitted to Bar
        ListItem yearAdmitted = new ListItem<>();
        yearAdmitted.setId(getString(R.string.KEY_YEAR_ADMITTED_BAR));
        yearAdmitted.setAttr(getString(R.string.label), getString(R.string.TITLE_DATE_ADMITTED_TO_BAR));
        // Membership has a single field, so this section shows only when year_admitted_bar is
        // public and non-empty.
        yearAdmitted.setAttr(getString(R.string.value), user != null ? user.year_admitted_bar : null);

        // Check field visibility
        if (isFieldVisible(yearAdmitted)) {
            // Add to info
            membershipInfo.add(yearAdmitted);
        }

        // Check items added
        if (membershipInfo.size() < 2) {
            // Example: a private year_admitted_bar leaves size 1, so the list is cleared.
            membershipInfo.clear();
        }

        return membershipInfo;
    }

    /**
     * Create new resource
     * @param data
     * @return
     */
    @Override
    public ListItem newResource(String data) {
        // Builds one row from a JSON string through ListItem.initWithJson; the cast narrows its
        // return to ListItem.
        return (ListItem) ListItem.initWithJson(data, ListItem.class);
    }

    /**
     * Generate new adapter
     * @return
     */
    @Override
    public ProfileDataAdapter newAdapter() {
        // The adapter receives showAll, which is true by default and not reassigned in this class.
        return new ProfileDataAdapter(getContext(), showAll);
    }

    /**
     * Check if field should be visible in profile
     * @param listItem
     * @return
     */
    protected boolean isFieldVisible(ListItem listItem) {
        // Starts hidden; the result depends on the public-field map, the row's value and, for two
        // special ids, extra rules below.
        boolean visible = false;

        // Public setting
        Boolean isPublic = getPublicFields().get(listItem.getId());

        // getPublicFields rebuilds the whole map from user.public_fields on each call; an id
        // missing from it gives null and counts as private. hasValue needs the field marked public
        // and its value attr a non-empty string, so a public field with value "" stays hidden.
        boolean hasValue = isPublic != null && isPublic && listItem.getAttr(getString(R.string.KEY_VALUE)) != null && !((String)listItem.getAttr(getString(R.string.KEY_VALUE))).isEmpty();

        // Check if female and married
        boolean isMarried = user != null && user.gender != null && user.civil_status != null &&
                getString(R.string.TITLE_FEMALE).equalsIgnoreCase(user.gender) &&
                getString(R.string.TITLE_MARRIED).equalsIgnoreCase(user.civil_status);

        // Married name with value of a married female
        if (listItem.getId().equals(getString(R.string.KEY_MARRIED_NAME)) && hasValue && isMarried) {
            // A married female's married name with a public, non-empty value is shown directly;
            // for other users getPublicFields already forces this field private.
            return true;
        }

        // Check if has value or is photo
        visible = hasValue || listItem.getId().equals(getString(R.string.KEY_PHOTO));

        // The result is hasValue, or true for the photo id whatever its setting or value.
        return visible;
    }

    /**
     * Get public fields from user settings
     * @return
     */
    protected Map<String, Boolean> getPublicFields() {
        // user.public_fields is read without a null check, so user must be set before any caller
        // reaches here.
        Map<String, Boolean> publicFields = new HashMap<>();

        // Loop through public fields
        for (Object obj: user.public_fields) {
            // Convert to JSON
            try {
                // Each entry's type is not fixed here, so it is serialized with Gson and re-parsed
                // as a JSONObject to reach its field and public keys.
                JSONObject jsonObj = new JSONObject(new Gson().toJson(obj));

                // Get field and public setting
                String field = jsonObj.getString("field");
                // Only public == 1 counts as public; 0 or any other number is private. The
                // married-name entry is further forced private unless the user is married and
                // female, where the gender is lowercased and compared exactly, not
                // case-insensitively.
                boolean isPublic = jsonObj.getInt("public") == 1 ? true : false;

                // Check key is married
                if (field.equals(getString(R.string.KEY_MARRIED_NAME))) {
                    // Public only for a married female who set it public
                    publicFields.put(field, user.civil_status != null && (
                            user.gender != null && user.civil_status.equalsIgnoreCase(getString(R.string.TITLE_MARRIED)) &&
                            user.gender.toLowerCase().equals(getString(R.string.TITLE_FEMALE)) && isPublic));
                } else {
                    // Add to map
                    publicFields.put(field, isPublic);
                }
            } catch (JSONException e) {
                // An entry missing field or public, or with a non-numeric public, is logged and
                // skipped, leaving that field absent and therefore hidden.
                e.printStackTrace();
            }
        }

        // Duplicate field names keep the last entry read, since put overwrites earlier values.
        return publicFields;
    }
}
