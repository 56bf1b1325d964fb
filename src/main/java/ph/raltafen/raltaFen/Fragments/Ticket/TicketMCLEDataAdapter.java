/*
 * Binds each TicketMCLE list item into a card that shows its title, a one-line date range, two
 * credit summaries, a list of speakers and a time-in/time-out table. The adapter builds its own
 * holder only for view type 0 and uses the base adapter's holder for every other type. On each
 * bind the holder empties its speaker container and its table, then rebuilds both from the item's
 * JSON arrays. A recycled holder therefore shows no rows left over from an earlier item.
 */
package ph.raltafen.raltaFen.Fragments.Ticket;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import ph.raltafen.raltaFen.Models.Services.Constants;
import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.Models.Speaker;
import ph.raltafen.raltaFen.R;
import ph.raltafen.raltaFen.Views.Components.Avatar;

public class TicketMCLEDataAdapter extends BaseListDataAdapter<TicketMCLE, BaseListViewHolder> {
    public TicketMCLEDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseListViewHolder baseViewHolder = super.onCreateViewHolder(parent, viewType);
        // View type 0 gets the MCLE item layout. The holder from the base adapter is created first
        // and returned for any other type.
        switch (viewType) {
            case 0:
                return new TicketMCLEViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.ticket_mcle_item_layout, parent, false));
            default:
                return baseViewHolder;
        }

    }

    static class TicketMCLEViewHolder extends BaseListViewHolder<TicketMCLE> {
        protected TextView vTitle;
        protected TextView vDescription;
        protected TextView vUserCreditSummary;
        protected TextView vCreditSummary;
        protected TableLayout vTable;
        protected LinearLayout vSpeakers;

        public TicketMCLEViewHolder(@NonNull View itemView) {
            super(itemView);
            vTable = (TableLayout) itemView.findViewById(R.id.table);
            vTitle = (TextView) itemView.findViewById(R.id.title);
            vDescription = (TextView) itemView.findViewById(R.id.description);
            vUserCreditSummary = (TextView) itemView.findViewById(R.id.user_credit_summary);
            vCreditSummary = (TextView) itemView.findViewById(R.id.credit_summary);
            vSpeakers = (LinearLayout) itemView.findViewById(R.id.speakers);
        }

        @Override
        public void onBind(TicketMCLE data, int position) {
            // The click listener is set again on every bind, so a recycled row always reports to
            // the listener it holds now.
            itemView.setOnClickListener(onClickListener);
            vTitle.setText(data.title);
            // The date range text may contain line breaks. They are turned into spaces so the
            // range reads as one line.
            vDescription.setText(Utilities.getDateRange(data.start, data.end).replaceAll("\n", " "));
            vUserCreditSummary.setText(data.user_credits_summary);
            vCreditSummary.setText(data.credits_summary);
            renderSpeakers(data);
            renderTable(data);
        }

        protected void renderSpeakers(TicketMCLE data){
            vSpeakers.removeAllViews();
            // With no speakers the container is set to GONE, which takes no space, so the card
            // leaves no empty gap.
            vSpeakers.setVisibility(data.event_speakers.size() > 0 ? View.VISIBLE : View.GONE);
            for(int i = 0; i < data.event_speakers.size(); i++){
                // Each speaker element must be a JSON object. It is turned back into a JSON string
                // and parsed by Speaker.initWithJson. Gson's getAsJsonObject throws on any other
                // element type.
                Speaker speaker = Speaker.initWithJson(data.event_speakers.get(i).getAsJsonObject().toString());
                // The layout is inflated against vSpeakers so its layout attributes resolve, but
                // it is not attached yet. The loop adds it below with explicit match-width params.
                View view = LayoutInflater.from(context).inflate(R.layout.ticket_mcle_speaker_item_layout, vSpeakers, false);
                TextView vName = (TextView) view.findViewById(R.id.name);
                TextView vPosition = (TextView) view.findViewById(R.id.position);
                Avatar vPhoto = (Avatar) view.findViewById(R.id.photo);
                vName.setText(speaker.name);
                vPosition.setText(speaker.position);
                vPhoto.setPhoto(speaker.photo);
                vSpeakers.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Builds one header row and then one row per entry in the item's "data" array. Every row
         * has three centred cells: time in, time out and minutes.
         */
        protected void renderTable(TicketMCLE data) {
            vTable.removeAllViews();
            /** header */
            TableRow mTableRow = new TableRow(context);
            // These three labels must match the three cells that each data row adds below.
            List<String> columns = Arrays.asList("TIME IN", "TIME OUT", "MINUTES");
            for (int j = 0; j < columns.size(); j++) {
                TextView mTextView = this.createText(R.style.AppTheme_TextAppearance_Footnote_Bold);
                // The typeface is forced to bold as well as set through the bold footnote style,
                // so the header stays bold whatever that style holds.
                mTextView.setTypeface(null, Typeface.BOLD);
                mTextView.setText(columns.get(j));
                TableRow.LayoutParams mLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mLayoutParams.column = 1;
                mTableRow.addView(mTextView, mLayoutParams);
            }
            vTable.addView(mTableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            /** data */
            JsonArray rows = data.data.getAsJsonArray("data");
            // When there are no rows, a placeholder row with empty times and 0 minutes is added to
            // the item's own array. The table then shows a single row of dashes and zero minutes
            // instead of a bare header. Because the placeholder stays in the array, later binds of
            // the same item find one row and add nothing more.
            if (rows.size() == 0) {
                JsonObject mRow = new JsonObject();
                mRow.addProperty("credit_in", "");
                mRow.addProperty("credit_out", "");
                mRow.addProperty("minutes", 0);
                rows.add(mRow);
            }
            for (int i = 0; i < rows.size(); i++) {
                JsonObject mRow = rows.get(i).getAsJsonObject();
                // Every row must carry credit_in, credit_out and minutes. JsonObject.get returns
                // null for a missing key, and the getAs calls then fail.
                String val_credit_in = mRow.get("credit_in").getAsString();
                String val_credit_out = mRow.get("credit_out").getAsString();
                Long val_minutes = mRow.get("minutes").getAsLong();
                TableRow.LayoutParams mLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mLayoutParams.column = 1;
                // A new TableRow is made for each entry. The variable still points at the header
                // row, which has already been added to the table.
                mTableRow = new TableRow(context);
                /** time in */
                TextView mTextView = this.createText(R.style.AppTheme_TextAppearance_Body_Regular);
                // An empty time string shows as "-". Any other value is formatted with the short
                // time format.
                mTextView.setText(val_credit_in.isEmpty() ? "-" :
                        Utilities.formatDate(val_credit_in, Constants.SHORT_TIME_FORMAT));
                mTableRow.addView(mTextView, mLayoutParams);
                /** time out */
                mTextView = this.createText(R.style.AppTheme_TextAppearance_Body_Regular);
                mTextView.setText(val_credit_out.isEmpty() ? "-" :
                        Utilities.formatDate(val_credit_out, Constants.SHORT_TIME_FORMAT));
                mTableRow.addView(mTextView, mLayoutParams);
                /** minutes */
                mTextView = this.createText(R.style.AppTheme_TextAppearance_Body_Regular);
                // Minutes go through the short number formatter. The placeholder row therefore
                // shows the formatted form of 0.
                mTextView.setText(Utilities.formatShortNumber(val_minutes.longValue()));
                mTableRow.addView(mTextView, mLayoutParams);
                vTable.addView(mTableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Logs the table's child count, which is the header plus one row per data entry, so an
            // empty log still gives 2.
            Log.e("TicketMCLEDataAdapter", "" + vTable.getChildCount());
        }

        /**
         * Makes a centred, match-width TextView styled with the given text appearance resource.
         * Every header and data cell is built here.
         */
        public TextView createText(int resStyle){
            TextView mTextView = new TextView(context);
            mTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // setTextAppearance(int) exists only from API 23. Older devices need the form that
            // also takes a Context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                mTextView.setTextAppearance(resStyle);
            else
                mTextView.setTextAppearance(context, resStyle);
            mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            return mTextView;
        }
    }
}
