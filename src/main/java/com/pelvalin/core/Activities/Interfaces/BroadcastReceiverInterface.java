package com.pelvalin.core.Activities.Interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public interface BroadcastReceiverInterface {

    default void removeBroadcast() {
        LocalBroadcastManager.getInstance((Context)this).unregisterReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBroadcastReceived(context, intent);
            }
        });
    }

    /**
     * Implementers must be a Context, or the cast throws ClassCastException. Registration is
     * skipped when the filter is null or has no actions.
     */
    default void initialize() {
        IntentFilter filter = getIntentFilter();
        Context context = (Context) this;
        if (filter != null && filter.countActions() > 0) {
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastReceived(context, intent);
                }
            }, filter);
        }
    }

    void onBroadcastReceived(Context context, Intent intent);

   IntentFilter getIntentFilter();
   void setIntentFilter(IntentFilter intentFilter);

  /**
   * Creates and stores the filter on first use and ignores actions already added. Call before
   * initialize, which skips registration when the filter has no actions.
   */
  default void registerIntentFilter(String action) {
      IntentFilter intentFilter = getIntentFilter();
      if (intentFilter == null) {
          intentFilter = new IntentFilter();
          setIntentFilter(intentFilter);
      }
      if (intentFilter != null && !intentFilter.hasAction(action))
          intentFilter.addAction(action);
   }
}
