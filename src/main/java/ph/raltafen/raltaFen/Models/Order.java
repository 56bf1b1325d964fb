/*
 * Maps one shopping-cart line, a ticket with its price, quantity and expiry, with the cart entries
 * of a list response embedded under "shopping_cart" and returned by getItems.
 */
package ph.raltafen.raltaFen.Models;

import ch.halarious.core.HalEmbedded;

import java.util.ArrayList;
import java.util.List;

public class Order extends Model {
    
    @HalEmbedded(name = "shopping_cart")
    public List<Order> items = new ArrayList<Order>();

	
    public String ticket_id;

    public String ticket_title;

    public String event_title;

    public String valid_until;

    public float price;

    public int quantity;

    public String insert_time;

    public String update_time;

    public boolean is_expired;

    public String user_id;

    public List<Order> getItems()
    {
        return this.items;
    }	
	
}
