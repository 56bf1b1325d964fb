/*
 * Maps a member's profile from a HAL JSON response, with integer codes for membership type, dues
 * status, ID-check status and account status. initWithJson runs the generic HAL parse, then
 * re-parses the nested address, employment and judicial appointment objects from the raw JSON
 * through the static helpers, each of which yields null when its key is missing or fails to parse.
 * The settings and public_fields arrays stay raw and are turned into maps on each call to
 * getSettings or getPublicFields. getText, getJson and getValue implement the form field
 * default-value interface.
 */
package ph.raltafen.raltaFen.Models;

import android.util.Log;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.pelvalin.core.Components.Form.FormFieldDefaultValueInterface;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ph.raltafen.raltaFen.Fragments.LifetimeMembership.JudicialAppointment;

public class User extends Model implements FormFieldDefaultValueInterface {

    /**
     * Codes for membership_type; of these, only the lifetime code is checked in this class, by
     * isLifetimeMember.
     */
    public static final int USER_MEMBERSHIP_TYPE_ANNUAL = 0;
    public static final int USER_MEMBERSHIP_TYPE_LIFETIME = 1;

    public static final int MEMBERSHIP_STATUS_WITH_ARREARS = 0;
    public static final int MEMBERSHIP_STATUS_PAID = 1;

    /**
     * Codes for valid_identification_status, which is initialised to NONE.
     */
    public static final int VALID_IDENTIFICATION_STATUS_NONE = 0;
    public static final int VALID_IDENTIFICATION_STATUS_VALID = 1;
    public static final int VALID_IDENTIFICATION_STATUS_SUBMITTED = 2;
    public static final int VALID_IDENTIFICATION_STATUS_INVALID = 3;
    public static final int VALID_IDENTIFICATION_STATUS_EXPIRED = 4;

    public static final int USER_STATUS_NOT_REGISTERED = 0;
    public static final int USER_STATUS_NEW = 1;
    public static final int USER_STATUS_ACTIVE = 2;
    public static final int USER_STATUS_INACTIVE = 3;
    public static final int USER_STATUS_DEACTIVATED = 4;

	@HalEmbedded(name = "user")
    public List<User> items = new ArrayList<User>();

	public Map<String, Object> attrs = new HashMap<String, Object>();

	@HalEmbedded
    public Employment employment;

	public String username;

	public String password;

	public String email;

	public String given_name;

	public String middle_name;

	public String middle_initial;

	public String last_name;

	public String married_name;

	public String birth_date;

	public String death_date;

	public String gender;

	public String display_name;

	public String phone;

	public String mobile;

	public String date_admitted_bar;

	public String year_admitted_bar;

	public String roll_number;

	public String place_birth;
	public boolean has_pending_case;
	public String valid_identification_file;
	public String valid_identification_number;
	public String valid_identification_issue_date;
	public String valid_identification_expiration_date;
	public int valid_identification_type = -1;
	public String valid_identification_reason_rejection;
	public String valid_identification_status_description;
	public int valid_identification_status = VALID_IDENTIFICATION_STATUS_NONE;
	public String valid_identification_submit_date;

	public String description;

	public int preferred_mail_correspondence;

	public String photo;

	public int status;

	public boolean paynamics_payment;

	public boolean allow_payment;

	public String user_registration_id;

	public String user_registration_status;

	/**
	 * Raw entries, each read as holding a "field" name and a "public" flag; getPublicFields turns
	 * them into a map.
	 */
	public Object[] public_fields;

	@HalEmbedded
    public Address current_address;

	@HalEmbedded
    public Address emergency_contact_address;

    public String emergency_contact_number;

    public String emergency_contact_person;

    public int type;

    public String membership_calendar_year;

    public int membership_years;
    public String chapter;
    public int chapter_id;
    /**
     * Raw key/value entries; getSettings rebuilds a map from them on every call.
     */
    public Object[] settings;
    public String user_id;

    public String admitted_date;

    public String position;

    public String disbarred_date;

    public String name;

    public boolean require_employment;

    public String civil_status;

    public String timestamp;

    public String user_timestamp;

    public String channel;

    public String suffix;

    public boolean maya_payment;

    public String display_name_public;

    public String photo_public;

    public String membership_status;

    public int membership_type;

    public String lifetime_membership_date;

    public String lifetime_roll_number;

    public boolean pro_bono_portal;

    public String pro_bono_portal_opt_in_date_time;

    public String notify_payment;

    public boolean allow_certificate_life_membership;

    public boolean bayad_online_payment;

    @HalEmbedded(name = "judicial_appointment")
    public JudicialAppointment judicialAppointment;

    /**
     * Parses the whole user with the HAL deserializer, then replaces the four nested objects by
     * parsing them again from the raw JSON text; a missing or unparsable nested object becomes
     * null instead of failing the whole parse.
     */
    public static User initWithJson(String json)
    {

        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(User.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());

        Gson gson = gsonBuilder.create();

        HalResource resource = gson.fromJson(json, HalResource.class);

        User contact = (User) resource;

        contact.current_address = getAddress(json, "current_address");

        contact.emergency_contact_address = getAddress(json, "emergency_contact_address");

        contact.employment = getEmployment(json);

        contact.judicialAppointment = getDataByType(json, "judicial_appointment", JudicialAppointment.class);

        // Discards anything the parse put into attrs, so each parsed user starts with an empty
        // map.
        contact.attrs = new HashMap<String, Object>();

        return contact;

    }

    @Override
    public List<User> getItems()
    {
        return this.items;
    }

    public String getFullname()
    {
        return this.name;
    }

    public String getLastName()
    {
        return this.last_name;
    }

    public String getFirstName()
    {
        return this.given_name;
    }

    public String getMiddleInitial()
    {
        return this.middle_initial;
    }

    /**
     * Only code 1 counts; any other value, including the default 0 (annual), reads as not
     * lifetime.
     */
    public boolean isLifetimeMember()
    {
        return this.membership_type == User.USER_MEMBERSHIP_TYPE_LIFETIME;
    }

    public boolean isBayadOnline()
    {
        return this.bayad_online_payment;
    }


    public boolean isProBonoOnline()
    {
        return this.pro_bono_portal;
    }

    /**
     * Takes the first letter of the given and last names, for example "Ana" and "Reyes" give "AR".
     * A null or empty name is skipped.
     */
    public String getInitials()
    {
        String initials = "";


        if (this.getFirstName() != null && !this.getFirstName().isEmpty())
        {
            initials += this.getFirstName().substring(0, 1);
        }

        if (this.getLastName() != null && !this.getLastName().isEmpty())
        {
            initials += this.getLastName().substring(0, 1);
        }

        return initials;
    }

    /**
     * Requires settings to be non-null. Each raw entry is re-serialized with Gson and read back as
     * a JSONObject, and its "key" and "value" strings become one map entry. An entry missing
     * either is printed and skipped, and a repeated key keeps the last value: entries a=1 then a=2
     * give a map holding a="2".
     */
    public Map<String, Object> getSettings()
    {


        Map<String, Object> map = new HashMap<String, Object>();

        for (Object object : this.settings)
        {

            try {
                JSONObject setting = new JSONObject(new Gson().toJson(object));

                map.put(setting.getString("key"), setting.getString("value"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }

        return map;
    }

    /**
     * Rebuilds the whole settings map on every lookup and returns null for an unknown key.
     */
    public Object getSettingByKey(String key)
    {
        return getSettings().get(key);
    }

    /**
     * Parses the JSON text, takes the value under the given key and runs it through
     * Model.initWithJson with class_. A missing key makes JSONObject.get throw rather than return
     * null, so that case, like any parse failure, is logged and the method returns null.
     */
    public static <T> T getDataByType(String data, String type, Class class_)
    {
        T object = null;

        try
        {

            JSONObject json = new JSONObject(data);

            Object data_object = json.get(type);

            if (data_object != null)
            {
                object = (T) Model.initWithJson(data_object.toString(), class_);
            }

        }
        catch (Exception e)
        {

            Log.e("User", e.getMessage());

        }

        return object;
    }

    /**
     * Same lookup as getDataByType, fixed to Address, with failures swallowed without logging; a
     * missing key or bad data gives null.
     */
    public static Address getAddress(String data, String type)
    {
        Address address = null;

        try
        {

            JSONObject json = new JSONObject(data);

            Object data_object = json.get(type);

            if (data_object != null)
            {
                address = (Address) Address.initWithJson(data_object.toString(), Address.class);
            }

        }
        catch (Exception e)
        {
        }

        return address;
    }

    /**
     * Package-private; Membership.initWithJson calls it. Returns null when "chapter" is missing or
     * fails to parse.
     */
    static Chapter getChapter(String data)
    {
        Chapter chapter = null;

        try
        {

            JSONObject json = new JSONObject(data);

            Object data_object = json.get("chapter");

            if (data_object != null)
            {
                chapter = (Chapter) Chapter.initWithJson(data_object.toString(), Chapter.class);
            }

        }
        catch (Exception e)
        {
        }

        return chapter;
    }

    /**
     * Parses the "employment" object, then its nested "business_address" through getAddress. The
     * inner try keeps a parsed employment even when the address step throws, and the outer try
     * turns a missing "employment" key into a null result.
     */
    public static Employment getEmployment(String data)
    {
        Employment employment = null;

        try
        {
            JSONObject json = new JSONObject(data);

            Object data_object = json.get("employment");

            if (data_object != null)
            {
                employment = (Employment) Employment.initWithJson(data_object.toString(), Employment.class);
                
                try
                {
                    employment.business_address = getAddress(data_object.toString(), "business_address");
                }
                catch (Exception e)
                {
                }

            }

        }
        catch (Exception e)
        {

        }

        return employment;
    }

	/**
	 * Joins given and last name with a space; string concatenation prints a null part as "null",
	 * so given "Ana" and no last name give "Ana null".
	 */
	@Override
	public String getText() {
		return this.given_name + " " + this.last_name;
	}

	/**
	 * Serializes only id, first_name and last_name into a small JSON object, not the full user.
	 */
	@Override
	public String getJson() {

		Map map = new HashMap<>();

		map.put("id", this.id);
		map.put("first_name", this.getFirstName());
		map.put("last_name", this.getLastName());

		return new Gson().toJson(map);

	}

	/**
	 * The form value is the same three-field JSON that getJson builds.
	 */
	@Override
	public String getValue() {
		return this.getJson();
	}

    /**
     * Requires public_fields to be non-null. Each raw entry is re-serialized and read as a
     * JSONObject, and its "field" name maps to true only when "public" is the integer 1, so 0 or 2
     * give false. Entries lacking either key are printed and skipped.
     */
    public Map<String, Boolean> getPublicFields()
    {
        Map<String, Boolean> map = new HashMap<String, Boolean>();

        for (Object object : this.public_fields)
        {


            try {

                JSONObject publicField = new JSONObject(new Gson().toJson(object));

                map.put(publicField.getString("field"), publicField.getInt("public") == 1);

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        return map;
    }


    /**
     * Checks for null first because getPublicFields iterates the array directly. An unknown key,
     * an empty map or a false flag all give false.
     */
    public boolean isPublicFieldVisible(String key)
    {
        if (this.public_fields == null)
        {
            return false;
        }

        Map<String, Boolean> _public_fields = getPublicFields();

        if (_public_fields.size() > 0)
        {
            for (Map.Entry<String, Boolean> entry : _public_fields.entrySet())
            {

                if(entry.getKey().equals(key))
                {
                    return entry.getValue();
                }
            }           
        }

        return false;
    }

	/**
	 * Nested model for a per-field user record with user id, field name and timestamps;
	 * initWithJson parses it with a HAL deserializer bound to Field and casts the result.
	 */
	public static class Field extends Model {

		public String user_id;

		public String field;

		public String insert_time;

		public String update_time;

		public String id;

		public static Field initWithJson(String json)
	    {

	        GsonBuilder gsonBuilder = new GsonBuilder();

	        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
	        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(Field.class));
	        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());

	        Gson gson = gsonBuilder.create();

	        return (Field) gson.fromJson(json, HalResource.class);

	    }

	}    
	


}
