/*
 * Holds card-adding data: an Amount group plus attach, charge and quick-pay identifiers. Amount
 * can be written to and rebuilt from an Android Parcel, so its three amount strings can pass
 * between components, while the outer class itself is not Parcelable.
 */
package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddCardInfo {

    public Amount amount;
    public String attach;
    public String chargeId;
    public String quickPayId;

    public static class Amount implements Parcelable {
        public String deductionAmount;
        public String orderAmount;
        public String payOrderAmount;

        public Amount() {

        }

        /**
         * Reads the strings in the same order writeToParcel writes them (deduction, order,
         * pay-order); changing one order without the other swaps the values.
         */
        protected Amount(Parcel in) {
            deductionAmount = in.readString();
            orderAmount = in.readString();
            payOrderAmount = in.readString();
        }

        public static final Creator<Amount> CREATOR = new Creator<Amount>() {
            @Override
            public Amount createFromParcel(Parcel in) {
                return new Amount(in);
            }

            @Override
            public Amount[] newArray(int size) {
                return new Amount[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(deductionAmount);
            dest.writeString(orderAmount);
            dest.writeString(payOrderAmount);
        }
    }


}
