/*
 * Parcelable response carrying an AccountBalance and a list of PaymentMethod entries.
 * writeToParcel writes the balance with writeValue, then a one-byte marker: 0x00 for a null list,
 * or 0x01 followed by the list. The Parcel constructor reads these back in the same order, so
 * changing the order on one side would make the other misread the stream. CREATOR rebuilds
 * instances from a Parcel.
 */
package com.caltavik.stitchclientandroid.dto.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltavik.stitchclientandroid.dto.AccountBalance;
import com.caltavik.stitchclientandroid.dto.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class PaymentInfoResponse implements Parcelable {

    private AccountBalance accountBalance;
    private List<PaymentMethod> paymentMethods;

    public AccountBalance getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(AccountBalance accountBalance) {
        this.accountBalance = accountBalance;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    protected PaymentInfoResponse(Parcel in) {
        // readValue returns whatever writeValue stored, including null, so a missing balance comes
        // back as null; the cast expects the stored value to be an AccountBalance.
        accountBalance = (AccountBalance) in.readValue(AccountBalance.class.getClassLoader());
        // The marker keeps null and empty apart: a null list writes 0x00 and reads back as null,
        // while an empty list writes 0x01 and reads back as an empty ArrayList.
        if (in.readByte() == 0x01) {
            paymentMethods = new ArrayList<PaymentMethod>();
            in.readList(paymentMethods, PaymentMethod.class.getClassLoader());
        } else {
            paymentMethods = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(accountBalance);
        if (paymentMethods == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(paymentMethods);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentInfoResponse> CREATOR = new Creator<PaymentInfoResponse>() {
        @Override
        public PaymentInfoResponse createFromParcel(Parcel in) {
            return new PaymentInfoResponse(in);
        }

        @Override
        public PaymentInfoResponse[] newArray(int size) {
            return new PaymentInfoResponse[size];
        }
    };
}
