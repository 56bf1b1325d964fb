/*
 * Lists user tickets, inflating ticket_item only when no recycled view is passed in. Each row has
 * an event line with a calendar icon, the event title and a date range, and a ticket line with a
 * ticket icon, the ticket title and the price as currency. Padding from dimension resources is
 * applied on every bind.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;
import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.UserTicket;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.GenericArrayAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayDefault;

public class TicketDataAdapter extends GenericArrayAdapter<UserTicket> {

    public TicketDataAdapter(Context context, List<UserTicket> objects) {
        super(context, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ticket_item, parent, false);
        }

        UserTicket item = data.get(position);
        DisplayDefault event = (DisplayDefault) convertView.findViewById(R.id.event);
        DisplayDefault ticket = (DisplayDefault) convertView.findViewById(R.id.ticket);

        event.setIconLeft(getContext().getString(R.string.FA_CALENDAR));
        event.setValue(item.event_title);
        // The description is null when either event date is missing.
        event.setDescription(_getDateRangeString(item));
        ticket.setIconLeft(getContext().getString(R.string.FA_TICKET));
        ticket.setValue(item.title);
        ticket.setDescription(Utilities.formatCurrency(item.price));

        applyPadding(convertView);

        return convertView;
    }

    private String _getDateRangeString(UserTicket ticket) {
        // A null ticket or a missing start or end date gives null instead of a partial range.
        if (ticket == null || ticket.event_start == null || ticket.event_end == null) {
            return null;
        }

        // Both dates are parsed with the date-only format. Each is then written with the "MMM dd,
        // yyyy" pattern, joined by " - ".
        Date start = Utilities.stringToDate(ticket.event_start, Constants.MYSQL_DATE_ONLY_FORMAT);
        Date end = Utilities.stringToDate(ticket.event_end, Constants.MYSQL_DATE_ONLY_FORMAT);

        String value = Constants.BLANK;
        value += DateFormat.format("MMM dd, yyyy", start) + " - ";
        value += DateFormat.format("MMM dd, yyyy", end);

        return value;
    }

    /**
     * PAGE_MARGIN sets the horizontal padding and DIMEN_5DP the vertical, both read from resources
     * as pixel offsets.
     */
    protected void applyPadding(View view) {
        int hc = getContext().getResources().getDimensionPixelOffset(R.dimen.PAGE_MARGIN);
        int vc = getContext().getResources().getDimensionPixelOffset(R.dimen.DIMEN_5DP);
        view.setPadding(hc, vc, hc, vc);
    }
}
