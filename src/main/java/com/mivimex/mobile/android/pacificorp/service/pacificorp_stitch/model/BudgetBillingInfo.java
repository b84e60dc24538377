/*
 * Holds budget-billing settings and copies them through an Android Parcel as one byte, one double,
 * one int and one string, in that order in both writeToParcel and the Parcel constructor. Only the
 * Parcel constructor is declared, so there is no no-argument constructor. Code outside this
 * package and its subclasses gets instances through CREATOR.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BudgetBillingInfo implements Parcelable {

    /**
     * These fields have package access, so classes in this package can read them without the
     * getters.
     */
    boolean includesAllAgreements;
    double paymentAmount;
    int reviewMonth;
    String reviewType;

    public boolean isIncludesAllAgreements() {
        return includesAllAgreements;
    }

    public void setIncludesAllAgreements(boolean includesAllAgreements) {
        this.includesAllAgreements = includesAllAgreements;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public int getReviewMonth() {
        return reviewMonth;
    }

    public void setReviewMonth(int reviewMonth) {
        this.reviewMonth = reviewMonth;
    }

    public String getReviewType() {
        return reviewType;
    }

    public void setReviewType(String reviewType) {
        this.reviewType = reviewType;
    }

    protected BudgetBillingInfo(Parcel in) {
        // Any non-zero byte reads as true, which matches the 1 or 0 that writeToParcel stores for
        // the boolean.
        includesAllAgreements = in.readByte() != 0;
        paymentAmount = in.readDouble();
        reviewMonth = in.readInt();
        reviewType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (includesAllAgreements ? 1 : 0));
        dest.writeDouble(paymentAmount);
        dest.writeInt(reviewMonth);
        dest.writeString(reviewType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BudgetBillingInfo> CREATOR = new Creator<BudgetBillingInfo>() {
        @Override
        public BudgetBillingInfo createFromParcel(Parcel in) {
            return new BudgetBillingInfo(in);
        }

        @Override
        public BudgetBillingInfo[] newArray(int size) {
            return new BudgetBillingInfo[size];
        }
    };
}
