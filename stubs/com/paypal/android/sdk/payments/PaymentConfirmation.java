/*
 * Stand-in for the PayPal Android SDK's PaymentConfirmation (com.paypal.android.sdk.payments),
 * written for this project. A Parcelable that carries the confirmation JSON as one string. The
 * stand-in PaymentActivity never creates one; it can only come from a Parcel through CREATOR.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable {

    private final String json;

    private PaymentConfirmation(Parcel in) {
        json = in.readString();
    }

    /** A new JSONObject parsed from the carried text; IllegalStateException if it is not JSON. */
    public JSONObject toJSONObject() {
        if (json == null) {
            throw new IllegalStateException("PaymentConfirmation carries no JSON");
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException("PaymentConfirmation carries malformed JSON", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Parcelable.Creator<PaymentConfirmation> CREATOR =
            new Parcelable.Creator<PaymentConfirmation>() {
                @Override
                public PaymentConfirmation createFromParcel(Parcel in) {
                    return new PaymentConfirmation(in);
                }

                @Override
                public PaymentConfirmation[] newArray(int size) {
                    return new PaymentConfirmation[size];
                }
            };
}
