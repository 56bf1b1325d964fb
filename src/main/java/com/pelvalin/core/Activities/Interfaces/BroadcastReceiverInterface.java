/*
 * Ties each implementer, which must itself be a Context, to one LocalBroadcastManager receiver.
 * The receiver forwards every matching intent to onBroadcastReceived. Callers add actions with
 * registerIntentFilter, then call initialize to register the receiver, and later call
 * removeBroadcast to unregister it. The receivers are kept in one shared map, so removal can find
 * the receiver that initialize created.
 */
package com.pelvalin.core.Activities.Interfaces;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public interface BroadcastReceiverInterface {

    /**
     * A single map shared by all implementers, keyed by implementer and synchronized for access
     * from several threads.
     */
    Map<BroadcastReceiverInterface, BroadcastReceiver> REGISTERED_RECEIVERS =
            Collections.synchronizedMap(new WeakHashMap<BroadcastReceiverInterface, BroadcastReceiver>());

    default void removeBroadcast() {
        BroadcastReceiver receiver = REGISTERED_RECEIVERS.remove(this);
        if (receiver != null) {
            // The cast requires the implementer to be a Context; the same cast is made in
            // initialize.
            LocalBroadcastManager.getInstance((Context)this).unregisterReceiver(receiver);
        }
    }

    default void initialize() {
        IntentFilter filter = getIntentFilter();
        Context context = (Context) this;
        // With no filter, or a filter without actions, nothing is registered and removeBroadcast
        // later finds nothing to unregister.
        if (filter != null && filter.countActions() > 0) {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastReceived(context, intent);
                }
            };
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
            REGISTERED_RECEIVERS.put(this, receiver);
        }
    }

    void onBroadcastReceived(Context context, Intent intent);

   IntentFilter getIntentFilter();
   void setIntentFilter(IntentFilter intentFilter);

  /**
   * Creates the filter on first use and skips actions it already holds. Actions must be added
   * before initialize for it to register anything.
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
