/*
 * Shows a placeholder row with an image and an optional message taken from the item's attributes.
 */
package com.pelvalin.core.Fragments.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ph.raltafen.raltaFen.R;

public class EmptyViewHolder extends BaseListViewHolder<ListItem> {

   protected ImageView emptyImage;
   protected TextView  emptyText;

   public static View getLayout(Context context, ViewGroup container) {

      return LayoutInflater.from(context).inflate(R.layout.base_list_empty_placeholder, container, false);
   }

   public EmptyViewHolder(View itemView) {

      super(itemView);

      emptyImage = itemView.findViewById(R.id.emptyImage);
      emptyText  = itemView.findViewById(R.id.emptyText );
   }

   @Override
   public void onBind(ListItem data, int position) {

      // A missing or null attribute yields no_certs; a stored value of 0 or less is swapped for
      // no_dues on the next line.
      int      cImage = (int)  data.getAttr(   getString(R.string.KEY_LAYOUT),   R.drawable.no_certs);
      String   cText  = (String) data.getAttr( getString(R.string.KEY_MESSAGE)   );

      emptyImage.setImageDrawable(context.getDrawable( cImage > 0 ? cImage : R.drawable.no_dues));

      // The message view is collapsed when the text is null or empty, so the image then stands
      // alone.
      if (cText  != null && !cText.isEmpty()) {

         emptyText.setText(cText);
         emptyText.setVisibility( View.VISIBLE );
      } else {

         emptyText.setVisibility(View.GONE);
      }
   }
}
