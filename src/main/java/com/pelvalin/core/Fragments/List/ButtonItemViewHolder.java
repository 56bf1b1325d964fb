/*
 * Binds a list item to a single Material button, reading the text, enabled state, click handler
 * and color style from the item's attributes.
 */
package com.pelvalin.core.Fragments.List;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;

import ph.raltafen.raltaFen.R;

public class ButtonItemViewHolder extends BaseListViewHolder<ListItem> {

   protected MaterialButton   vButton;

   private ColorStateList     defaultBackgroundTint;
   private ColorStateList     defaultTextColors;

   public   static View getLayout(Context context, ViewGroup container) {

      return LayoutInflater.from(context).inflate(R.layout.button_view_holder, container, false);
   }

   public ButtonItemViewHolder(View itemView) {

      super(itemView);

      vButton = itemView.findViewById(R.id.button);

      // The layout's own colors are captured once here, because a recycled holder may last have
      // been bound with reversed colors and must be able to return to the originals.
      defaultBackgroundTint = vButton.getBackgroundTintList();
      defaultTextColors     = vButton.getTextColors();
   }

   @Override
   public void onBind(ListItem data, int position) {

      String         text     = (String) data.getAttr("text");
      // Missing or null attributes fall back to these defaults: not reversed, enabled.
      boolean        reversed = (boolean) data.getAttr("reverseColor", false);
      boolean        enabled  = (boolean) data.getAttr("enabled", true);
      View.OnClickListener
                     onClick  = (View.OnClickListener) data.getAttr("onClick");

      vButton.setText   (text);
      vButton.setEnabled(enabled);
      // An onClick stored on the item takes precedence over the listener given to the holder.
      vButton.setOnClickListener(onClick != null ? onClick : onClickListener);

      // The reversed style is applied here. Otherwise the layout's original colors are restored.
      if (reversed) {

         vButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
         vButton.setTextColor         (ContextCompat.getColor(context, R.color.colorPrimary));
      } else {

         vButton.setBackgroundTintList(defaultBackgroundTint);
         vButton.setTextColor         (defaultTextColors);
      }

   }

}
