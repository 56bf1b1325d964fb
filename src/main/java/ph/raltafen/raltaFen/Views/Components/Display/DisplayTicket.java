/*
 * Shows one ticket with a buy button and a sold-out chip, and styles its description and price
 * text. setTicket sets the visibility of both: the button only when the ticket is on sale with
 * stock above 0, the chip only when it is on sale with no stock, and neither when it is not on
 * sale. A buy click opens the cart form with the ticket id, quantity "1" and a null id.
 */
package ph.raltafen.raltaFen.Views.Components.Display;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.chip.Chip;

import java.io.Serializable;
import java.util.HashMap;

import ph.raltafen.raltaFen.Controllers.Order.FormTicketCartActivity;
import ph.raltafen.raltaFen.Models.Managers.NavigationManager;
import ph.raltafen.raltaFen.Models.Ticket;
import ph.raltafen.raltaFen.R;

public class DisplayTicket extends DisplayDefault {
    protected Ticket ticket;
    public AppCompatButton ticketBuy;
    protected Chip vChip;

    public DisplayTicket(Context context) {
        super(context);
    }

    public DisplayTicket(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void inflateLayout() {
        inflater.inflate(R.layout.display_ticket, this, true);
    }

    public void initialize() {
        super.initialize();
        ticketBuy = findViewById(R.id.ticketBuy);
        vChip = findViewById(R.id.soldOut);

        ticketBuy.setOnClickListener(v -> {
            // Clicks made before setTicket has run are ignored.
            if (ticket == null) return;

            HashMap<String, Serializable> params = new HashMap<>();
            params.put(getString(R.string.KEY_TICKET_ID), ticket.id);
            params.put(getString(R.string.KEY_QUANTITY), "1");
            params.put(getString(R.string.KEY_ID), null);

            NavigationManager.pushActivity(FormTicketCartActivity.class, params, 1095);
        });
    }

    public void setDescription(String description) {
        // A null description is handed to the superclass.
        if (description == null) super.setDescription(description);
        else {
            // Each "|" becomes a space, so the length stays the same and indices found in the
            // original still fit; e.g. "Early|Bird" shows "Early Bird" with primary color from
            // index 5 to the end.
            SpannableString string = new SpannableString(description.replace("|", " "));
            if (description.contains("|")) string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), description.indexOf("|"), string.length(), 0);
            displayDescription.setText(string);
            // description is non-null in this branch, so the view is always made visible here.
            displayDescription.setVisibility(description == null ? GONE : VISIBLE);
        }
    }

    public void setTicket(Ticket ticket) {
        this.ticket = ticket;
        ticketBuy.setVisibility(ticket.sale && ticket.available > 0 ? VISIBLE : GONE);
        vChip.setVisibility(!ticket.sale || ticket.available > 0 ? GONE : VISIBLE);
    }

    public void setValue(String value) {
        // For "100 - 80", gray starts at the dash (index 4) and strikethrough at index 5, so " 80"
        // is struck through; a "-" with no following space gives indexOf -1, and the strike then
        // covers the whole string.
        if (value != null && value.contains("-")) {
            SpannableStringBuilder builder = new SpannableStringBuilder(value);
            builder.setSpan(new StrikethroughSpan(), value.indexOf("- ") + 1, value.length(), 0);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorGray)), value.indexOf("-"), value.length(), 0);
            displayValue.setText(builder);
        }
        else displayValue.setText(value);
    }
}
