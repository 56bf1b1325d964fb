/*
 * Binds a header row: a title plus an optional HTML description with clickable links. The static
 * getLayout picks either the header or subheader layout and colors its background.
 */
package com.pelvalin.core.Fragments.List;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import ph.raltafen.raltaFen.R;

public class HeaderViewHolder extends BaseListViewHolder<ListItem> {

   public   TextView header;
   public   TextView description;

   public static View        getLayout(Context context, ViewGroup container, boolean header) {

      // header true gives the header layout on white, false gives the subheader layout on the
      // accent color.
      int      layoutId = header ? R.layout.header_view_holder : R.layout.subheader_view_holder;
      View     view     = LayoutInflater.from(context).inflate(layoutId, container, false);
      int      color    = header ? R.color.white : R.color.colorAccent;

      view.setBackgroundColor(ContextCompat.getColor(context, color));

      return view;
   }

   public HeaderViewHolder(View itemView) {

      super(itemView);

      header      = itemView.findViewById(R.id.header     );
      description = itemView.findViewById(R.id.description);

   }

   @Override
   public   void onBind(ListItem data, int position) {

      // The title defaults to "" and is hidden when empty.
      String   headerText      = (String) data.getAttr(getString(R.string.KEY_VALUE),       "");
      String   descriptionText = (String) data.getAttr(getString(R.string.KEY_DESCRIPTION) );

      header.setText(headerText);
      header.setVisibility(headerText != null && !headerText.isEmpty() ? View.VISIBLE : View.GONE);

      // Newlines become <br/> before HTML parsing, because HTML would otherwise fold them into
      // spaces; flag 0 is the legacy parsing mode.
      description.setText(descriptionText != null ? HtmlCompat.fromHtml(descriptionText.replaceAll("\n", "<br/>"), 0) : null);
      // Makes links in the parsed description respond to taps.
      description.setMovementMethod(LinkMovementMethod.getInstance());
      description.setVisibility(descriptionText != null && !descriptionText.isEmpty() ? View.VISIBLE : View.GONE);

   }

   public TextView getVHeader() {

      return header;
   }

   public TextView getVDescription() {

      return description;
   }
}
