/*
 * Stand-in for the PayPal Android SDK's PayPalPayment (com.paypal.android.sdk.payments), written for
 * this project. A Parcelable description of the payment the app asks for.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public final class PayPalPayment implements Parcelable {

    public static final String PAYMENT_INTENT_SALE = "sale";

    private final BigDecimal amount;
    private final String currency;
    private final String shortDescription;
    private final String intent;
    private String invoiceNumber;

    public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String intent) {
        this.amount = amount;
        this.currency = currency;
        this.shortDescription = shortDescription;
        this.intent = intent;
    }

    private PayPalPayment(Parcel in) {
        String a = in.readString();
        amount = a == null ? null : new BigDecimal(a);
        currency = in.readString();
        shortDescription = in.readString();
        intent = in.readString();
        invoiceNumber = in.readString();
    }

    public PayPalPayment invoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount == null ? null : amount.toPlainString());
        dest.writeString(currency);
        dest.writeString(shortDescription);
        dest.writeString(intent);
        dest.writeString(invoiceNumber);
    }

    public static final Parcelable.Creator<PayPalPayment> CREATOR =
            new Parcelable.Creator<PayPalPayment>() {
                @Override
                public PayPalPayment createFromParcel(Parcel in) {
                    return new PayPalPayment(in);
                }

                @Override
                public PayPalPayment[] newArray(int size) {
                    return new PayPalPayment[size];
                }
            };
}
