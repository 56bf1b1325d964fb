/*
 * Builds list rows for notifications. getView reuses a recycled row when one is passed in;
 * otherwise it creates a DisplayDefault and stores a new NotificationHolder as that view's tag.
 * The holder then fills the row with the formatted insert time as the label and the message as the
 * value, and sets the right icon by message type. Padding is reapplied on every call, so reused
 * rows look the same as new ones.
 */
package ph.raltafen.raltaFen.Views.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ph.raltafen.raltaFen.Models.Notification;
import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Adapters.Base.GenericArrayAdapter;
import ph.raltafen.raltaFen.Views.Components.Display.DisplayDefault;

public class NotificationDataAdapter extends GenericArrayAdapter<Notification> {

    public NotificationDataAdapter(Context context, List objects) {
        super(context, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        NotificationHolder holder;

        // A new row gets its holder through setTag, and a recycled row reads it back with getTag.
        // This means any convertView passed in must carry a NotificationHolder tag set here.
        if (convertView == null) {
            view = new DisplayDefault(getContext());
            holder = new NotificationHolder(getContext(), view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NotificationHolder) convertView.getTag();
        }

        holder.setNotification(data.get(position));

        // The values are 20dp horizontal and 5dp vertical, converted to pixels each time a row is
        // bound.
        int hc =  Utilities.dpToPixel(20);
        int vc =  Utilities.dpToPixel(5);
        view.setPadding(hc, vc, hc, vc);

        return view;
    }

    static class NotificationHolder {
        protected DisplayDefault displayDefault;
        protected Notification notification;
        protected Context context;

        public NotificationHolder(Context context, View view) {
            this.context = context;
            this.displayDefault = (DisplayDefault) view;
        }

        /**
         * Setting a notification renders it at once. render reads context, so the holder must be
         * built with a non-null Context.
         */
        public void setNotification(Notification notification) {
            this.notification = notification;
            render();
        }

        public void render() {
            // insert_time is parsed with MYSQL_DATE_FORMAT and written back out with
            // SHORT_DATETIME_FORMAT.
            final String date = Utilities.formatDate(
                    notification.insert_time,
                    Constants.SHORT_DATETIME_FORMAT,
                    Constants.MYSQL_DATE_FORMAT
            );

            displayDefault.setLabel(date);
            displayDefault.setValue(notification.message);

            // Only a non-zero message_type shows the right-angle icon; otherwise it is hidden.
            if (notification.message_type != Constants.NOTIFICATION_TYPE_DEFAULT) {
                displayDefault.setIconRight(context.getString(R.string.FA_ANGLE_RIGHT));
            } else {
                displayDefault.setIconRight(null);
            }
        }
    }
}
