/*
 * Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), written for this project.
 * Holds the environment and client id the app configures; it is only carried in Intents.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public final class PayPalConfiguration implements Parcelable {

    private String environment;
    private String clientId;

    public PayPalConfiguration() {
    }

    private PayPalConfiguration(Parcel in) {
        environment = in.readString();
        clientId = in.readString();
    }

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(environment);
        dest.writeString(clientId);
    }

    public static final Parcelable.Creator<PayPalConfiguration> CREATOR =
            new Parcelable.Creator<PayPalConfiguration>() {
                @Override
                public PayPalConfiguration createFromParcel(Parcel in) {
                    return new PayPalConfiguration(in);
                }

                @Override
                public PayPalConfiguration[] newArray(int size) {
                    return new PayPalConfiguration[size];
                }
            };
}
