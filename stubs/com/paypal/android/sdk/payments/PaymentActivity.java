/*
 * Stand-in for the PayPal Android SDK's PaymentActivity (com.paypal.android.sdk.payments), written
 * for this project. PayPal billing is not rebuilt here, so this activity never takes a payment: it
 * finishes at once with RESULT_EXTRAS_INVALID when the intent lacks the PayPalPayment or the
 * PayPalConfiguration, and with RESULT_CANCELED otherwise. It never returns RESULT_OK.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PayPalPayment";
    public static final String EXTRA_RESULT_CONFIRMATION =
            "com.paypal.android.sdk.payments.PaymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = Activity.RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(hasValidExtras(getIntent()) ? RESULT_CANCELED : RESULT_EXTRAS_INVALID);
        finish();
    }

    @SuppressWarnings("deprecation") // the typed getParcelableExtra needs API 33
    private static boolean hasValidExtras(Intent intent) {
        if (intent == null) {
            return false;
        }
        try {
            return intent.getParcelableExtra(EXTRA_PAYMENT) instanceof PayPalPayment
                    && intent.getParcelableExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION)
                            instanceof PayPalConfiguration;
        } catch (RuntimeException e) {
            // An extra that cannot be unparcelled counts as missing.
            return false;
        }
    }
}
