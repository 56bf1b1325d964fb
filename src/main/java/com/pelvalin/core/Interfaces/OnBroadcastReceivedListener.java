/*
 * Callback that receives a broadcast's identifier string and its Android Bundle payload.
 */
package com.pelvalin.core.Interfaces;

import android.os.Bundle;

public interface OnBroadcastReceivedListener {
    void onBroadcastReceived(String id, Bundle bundle);
}
