/*
 * Carries one energy account between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel must move the same thirteen fields in the same order. CREATOR builds instances
 * through that constructor.
 */
package com.caltavik.stitchclientandroid.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

import org.joda.time.LocalDate;

/**
 * One energy account of the signed-in user: its summary, contact phone, billing programs and the
 * current balance. Amounts are BigDecimal and dates LocalDate, as the balance reply gives them;
 * both stay null until set.
 */
public class EnergyAccount implements Parcelable {

    private EnergyAccountSummary accountSummary;
    /**
     * Starts as an empty string, not null. The setter accepts null, and writeString and readString
     * carry null through, so callers cannot rely on a non-null value.
     */
    private String phoneNumber = "";
    /**
     * The four flags start false until set.
     */
    private boolean paperlessBilling;
    private boolean paperlessBillingEligible;
    private boolean budgetBilling;
    private boolean budgetBillingEligible;

    private BigDecimal amountDue;
    private BigDecimal pastDueAmount;
    private BigDecimal totalAmountDue;
    private BigDecimal lastPaymentAmount;

    private LocalDate amountDueDate;
    private LocalDate pastDueDate;
    private LocalDate lastPaymentDate;

    public EnergyAccount() {
    }

    public EnergyAccountSummary getAccountSummary() {
        return accountSummary;
    }

    public void setAccountSummary(EnergyAccountSummary accountSummary) {
        this.accountSummary = accountSummary;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isPaperlessBilling() {
        return paperlessBilling;
    }

    public void setPaperlessBilling(boolean paperlessBilling) {
        this.paperlessBilling = paperlessBilling;
    }

    public boolean isPaperlessBillingEligible() {
        return paperlessBillingEligible;
    }

    public void setPaperlessBillingEligible(boolean paperlessBillingEligible) {
        this.paperlessBillingEligible = paperlessBillingEligible;
    }

    public boolean isBudgetBilling() {
        return budgetBilling;
    }

    public void setBudgetBilling(boolean budgetBilling) {
        this.budgetBilling = budgetBilling;
    }

    public boolean isBudgetBillingEligible() {
        return budgetBillingEligible;
    }

    public void setBudgetBillingEligible(boolean budgetBillingEligible) {
        this.budgetBillingEligible = budgetBillingEligible;
    }

    public BigDecimal getAmountDue() {
        return amountDue;
    }

    public void setAmountDue(BigDecimal amountDue) {
        this.amountDue = amountDue;
    }

    public BigDecimal getPastDueAmount() {
        return pastDueAmount;
    }

    public void setPastDueAmount(BigDecimal pastDueAmount) {
        this.pastDueAmount = pastDueAmount;
    }

    public BigDecimal getTotalAmountDue() {
        return totalAmountDue;
    }

    public void setTotalAmountDue(BigDecimal totalAmountDue) {
        this.totalAmountDue = totalAmountDue;
    }

    public BigDecimal getLastPaymentAmount() {
        return lastPaymentAmount;
    }

    public void setLastPaymentAmount(BigDecimal lastPaymentAmount) {
        this.lastPaymentAmount = lastPaymentAmount;
    }

    public LocalDate getAmountDueDate() {
        return amountDueDate;
    }

    public void setAmountDueDate(LocalDate amountDueDate) {
        this.amountDueDate = amountDueDate;
    }

    public LocalDate getPastDueDate() {
        return pastDueDate;
    }

    public void setPastDueDate(LocalDate pastDueDate) {
        this.pastDueDate = pastDueDate;
    }

    public LocalDate getLastPaymentDate() {
        return lastPaymentDate;
    }

    public void setLastPaymentDate(LocalDate lastPaymentDate) {
        this.lastPaymentDate = lastPaymentDate;
    }

    /**
     * Reads in the order writeToParcel writes. Subclasses read their own fields after this.
     */
    protected EnergyAccount(Parcel in) {
        // This loader lets readValue resolve the app's own classes written by writeValue, such as
        // EnergyAccountSummary.
        ClassLoader loader = EnergyAccount.class.getClassLoader();
        // writeValue stores a type tag before each value, so a null field is written as null and
        // read back as null.
        accountSummary = (EnergyAccountSummary) in.readValue(loader);
        phoneNumber = in.readString();
        // Each flag takes one byte. Any nonzero byte reads as true, and writeToParcel only writes
        // 1 or 0.
        paperlessBilling = in.readByte() != 0;
        paperlessBillingEligible = in.readByte() != 0;
        budgetBilling = in.readByte() != 0;
        budgetBillingEligible = in.readByte() != 0;
        // BigDecimal and Joda's LocalDate are not Parcelable. writeValue stores them as
        // Serializable objects, and these casts restore their types.
        amountDue = (BigDecimal) in.readValue(loader);
        pastDueAmount = (BigDecimal) in.readValue(loader);
        totalAmountDue = (BigDecimal) in.readValue(loader);
        lastPaymentAmount = (BigDecimal) in.readValue(loader);
        amountDueDate = (LocalDate) in.readValue(loader);
        pastDueDate = (LocalDate) in.readValue(loader);
        lastPaymentDate = (LocalDate) in.readValue(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must mirror the Parcel constructor exactly. A field added in one place but not
        // the other, or at a different position, shifts every later read, so the casts fail or
        // values land in the wrong fields.
        dest.writeValue(accountSummary);
        dest.writeString(phoneNumber);
        dest.writeByte((byte) (paperlessBilling ? 1 : 0));
        dest.writeByte((byte) (paperlessBillingEligible ? 1 : 0));
        dest.writeByte((byte) (budgetBilling ? 1 : 0));
        dest.writeByte((byte) (budgetBillingEligible ? 1 : 0));
        dest.writeValue(amountDue);
        dest.writeValue(pastDueAmount);
        dest.writeValue(totalAmountDue);
        dest.writeValue(lastPaymentAmount);
        dest.writeValue(amountDueDate);
        dest.writeValue(pastDueDate);
        dest.writeValue(lastPaymentDate);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR field. It always builds a plain EnergyAccount,
     * so a subclass that reads its own fields needs a CREATOR of its own.
     */
    public static final Creator<EnergyAccount> CREATOR = new Creator<EnergyAccount>() {
        @Override
        public EnergyAccount createFromParcel(Parcel in) {
            return new EnergyAccount(in);
        }

        @Override
        public EnergyAccount[] newArray(int size) {
            // Parcel calls this for typed arrays. Every element starts null.
            return new EnergyAccount[size];
        }
    };
}
