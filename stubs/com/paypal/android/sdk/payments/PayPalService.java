/*
 * Stand-in for the PayPal Android SDK's PayPalService (com.paypal.android.sdk.payments), written for
 * this project. PayPal billing is not rebuilt here: this is a valid started service that holds
 * nothing and does nothing.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class PayPalService extends Service {

    public static final String EXTRA_PAYPAL_CONFIGURATION =
            "com.paypal.android.sdk.payments.PayPalConfiguration";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
