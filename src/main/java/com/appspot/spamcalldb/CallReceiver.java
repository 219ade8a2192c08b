package com.appspot.spamcalldb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Registers the CallStateListener for call state changes on the first broadcast,
 * later broadcasts only hand it the current context.
 */
public class CallReceiver extends BroadcastReceiver {
    /**
     * Static so the single listener outlives this receiver instance; registering a new one on
     * every broadcast would stack call state callbacks.
     */
    private static CallStateListener phoneStateListener = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(phoneStateListener == null) {
            phoneStateListener = new CallStateListener(context);
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        else
        {
            // Later broadcasts only refresh the context that the existing listener uses.
            phoneStateListener.setContext(context);
        }
    }
}
