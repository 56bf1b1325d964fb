/*
 * Maps a ticket owned by a user: its event details, attendee, code, QR link and flags for dues,
 * profile picture and MCLE credits. initWithJson deserializes the response, then, for each entry
 * embedded under "user_ticket", converts the raw certificate and material lists into typed
 * UserTicketCertificate and TicketMaterial lists kept in transient fields. This method does not
 * fill the top-level object's own typed lists.
 */
package ph.raltafen.raltaFen.Models;

import android.util.Log;

import ch.halarious.core.HalDeserializer;
import ch.halarious.core.HalEmbedded;
import ch.halarious.core.HalExclusionStrategy;
import ch.halarious.core.HalResource;
import ch.halarious.core.HalSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import ph.raltafen.raltaFen.Fragments.Service.UserTicketCertificate;
import ph.raltafen.raltaFen.Fragments.Ticket.TicketMaterial;
import ph.raltafen.raltaFen.Models.Services.Constants;

public class UserTicket extends Model {
    
    @HalEmbedded(name = "user_ticket")
    public List<UserTicket> items = new ArrayList<UserTicket>();
	
	public String ticket_id;

	public String event_id;

	public String title;

	public String attendee;

	public float price;

	public String code;

	public String qr_code_url;

	/**
	 * Raw entries as Gson reads them; parseCertificates converts them into _certificates.
	 */
	public List<Object> certificates;

	public List<Object> materials;

    public String event_title;

    public String event_venue;

    public String event_start;

    public String event_end;

    public String event_banner;

    public String event_thumbnail;

    public String user_id;

    public String is_transferable;

    public String file;

    public String insert_time;

    public String update_time;

    public boolean is_membership_dues_required;

    public boolean is_profile_picture_required;

    public boolean has_mcle_credits;

	/**
	 * transient keeps Gson from reading or writing these lists; initWithJson fills them from the
	 * raw certificates and materials.
	 */
	public transient List<UserTicketCertificate> _certificates = new ArrayList<UserTicketCertificate>();

	public transient List<TicketMaterial> _materials = new ArrayList<TicketMaterial>();

	@Override
	public List<UserTicket> getItems()
	{
		return this.items;
	}

	public static UserTicket initWithJson(String json)
    {

        GsonBuilder gsonBuilder = new GsonBuilder();

        gsonBuilder.registerTypeAdapter(HalResource.class, new HalSerializer());
        gsonBuilder.registerTypeAdapter(HalResource.class, new HalDeserializer(UserTicket.class));
        gsonBuilder.setExclusionStrategies(new HalExclusionStrategy());

        Gson gson = gsonBuilder.create();

        HalResource resource = gson.fromJson(json, HalResource.class);

        UserTicket ticket = (UserTicket) resource;

        // Works on the embedded list, so a response with no embedded entries gets no typed lists
        // here.
        for (int i = 0; i < ticket.items.size(); i++)
        {
        	UserTicket item = ticket.items.get(i);

        	item._certificates = parseCertificates(item.certificates);

        	item._materials = parseMaterials(item.materials);
    	}

        return ticket;

    }


    /**
     * Converts each raw entry back to JSON with Gson and parses it as a UserTicketCertificate. A
     * null list or an entry that throws ends the loop with a log line; entries parsed before it
     * are kept, so three entries with the second failing return a list of one.
     */
    public static List<UserTicketCertificate> parseCertificates(List<Object> items)
    {
        List<UserTicketCertificate> list = new ArrayList<>();

        try
        {

            for (int i = 0; i < items.size(); i++)
            {

                UserTicketCertificate item = (UserTicketCertificate) UserTicketCertificate.initWithJson(new Gson().toJson(items.get(i)), UserTicketCertificate.class);

                list.add(item);

            }
        }
        catch (Exception e)
        {
            Log.e(Constants.TAG, e.getMessage());
        }

        return list;

    }

    /**
     * Same as parseCertificates but for TicketMaterial, with the same partial result when an entry
     * fails.
     */
    public static List<TicketMaterial> parseMaterials(List<Object> items)
    {
        List<TicketMaterial> list = new ArrayList<>();

        try
        {

            for (int i = 0; i < items.size(); i++)
            {

                TicketMaterial item = (TicketMaterial) TicketMaterial.initWithJson(new Gson().toJson(items.get(i)), TicketMaterial.class);

                list.add(item);

            }
        }
        catch (Exception e)
        {
            Log.e(Constants.TAG, e.getMessage());
        }

        return list;

    }
	
}
