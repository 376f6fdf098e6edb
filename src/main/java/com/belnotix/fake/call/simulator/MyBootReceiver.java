/*
 * Starts the call service through Helper on any broadcast this receiver gets, except when the
 * Intent is null.
 */
package com.belnotix.fake.call.simulator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        Helper.startCallService(context);
    }
}
