/*
 * Adapts IBPJournal entries to list rows. View type 0 inflates the journal row layout into an
 * IBPJournalViewHolder, and any other type keeps the holder from the base class. Binding fills the
 * cover, title, quarter with year, and description, and hands the adapter's onClickListener to
 * each row.
 */
package ph.raltafen.raltaFen.Fragments.Journal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.core.Fragments.List.BaseListDataAdapter;
import com.pelvalin.core.Fragments.List.BaseListViewHolder;

import ph.raltafen.raltaFen.Models.Services.Utilities;
import ph.raltafen.raltaFen.R;

public class IBPJournalsDataAdapter extends BaseListDataAdapter<IBPJournal,BaseListViewHolder> {

    public IBPJournalsDataAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The base holder is the fallback for view types other than 0.
        BaseListViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);

        switch (viewType){
            case 0:
                viewHolder = new IBPJournalViewHolder(LayoutInflater.from(context).
                        inflate(R.layout.ibp_journals_list_item, parent, false));
                break;

        }

        return viewHolder;
    }


    public class IBPJournalViewHolder extends BaseListViewHolder <IBPJournal>{

        protected ImageView vCover;
        protected TextView vTitle;
        protected TextView vQuarter;
        protected TextView vDescription;

        public IBPJournalViewHolder(View view) {
            super(view);
            vCover = view.findViewById(R.id.cover);
            vTitle = view.findViewById(R.id.title);
            vQuarter = view.findViewById(R.id.quarter);
            vDescription = view.findViewById(R.id.description);
        }

        @Override
        public void onBind(IBPJournal data, int position) {
            // The listener is set on every bind, so a recycled row always carries the adapter's
            // current listener.
            itemView.setOnClickListener(onClickListener);

            Utilities.loadImage(context,vCover,data.cover);
            vTitle.setText(data.title);
            // Quarter and year share one line: "Q3" and "2020" show "Q3 2020".
            vQuarter.setText(data.quarter + " " + data.year);

            vDescription.setText(data.description);

        }
    }



}
