/*
 * Extends the library EnergyAccount with a budget-billing object, a TppInfo and a DdeInfo, and
 * carries them all through a Parcel. The parent writes and reads its own fields first, and these
 * three follow in a fixed order. The Parcel constructor must read them back in that same order.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EnergyAccount extends com.caltavik.stitchclientandroid.dto.EnergyAccount implements Parcelable {

    BudgetBillingInfo budgetBillingInfo;
    TppInfo tppInfo;
    DdeInfo ddeInfo;

    public TppInfo getTppInfo() {
        return tppInfo;
    }

    public void setTppInfo(TppInfo tppInfo) {
        this.tppInfo = tppInfo;
    }

    public DdeInfo getDdeInfo() {
        return ddeInfo;
    }

    public void setDdeInfo(DdeInfo ddeInfo) {
        this.ddeInfo = ddeInfo;
    }

    public BudgetBillingInfo getBudgetBillingInfo() {
        return budgetBillingInfo;
    }

    public void setBudgetBillingInfo(BudgetBillingInfo budgetBillingInfo) {
        this.budgetBillingInfo = budgetBillingInfo;
    }


    protected EnergyAccount(Parcel in) {
        super(in);
        // readValue returns whatever writeValue stored, null included, and uses the given class
        // loader to rebuild the object. A missing budgetBillingInfo therefore comes back as null.
        budgetBillingInfo = (BudgetBillingInfo) in.readValue(BudgetBillingInfo.class.getClassLoader());
        tppInfo = (TppInfo) in.readValue(TppInfo.class.getClassLoader());
        ddeInfo = (DdeInfo) in.readValue(DdeInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields go first, so super(in) in the Parcel constructor finds them where it
        // starts reading.
        super.writeToParcel(dest, flags);
        dest.writeValue(budgetBillingInfo);
        dest.writeValue(tppInfo);
        dest.writeValue(ddeInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EnergyAccount> CREATOR = new Creator<EnergyAccount>() {
        @Override
        public EnergyAccount createFromParcel(Parcel in) {
            return new EnergyAccount(in);
        }

        @Override
        public EnergyAccount[] newArray(int size) {
            return new EnergyAccount[size];
        }
    };
}
