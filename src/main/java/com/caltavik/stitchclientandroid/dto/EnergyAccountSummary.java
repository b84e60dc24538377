package com.caltavik.stitchclientandroid.dto;

import java.io.Serializable;

/**
 * The identifying part of an energy account. Serializable, so EnergyAccount can parcel it with
 * writeValue.
 */
public class EnergyAccountSummary implements Serializable {

    private String customerAccount;
    private String nickname;
    /**
     * An AccountStatusType name such as "ACTIVE" or "CLOSED", in any case.
     */
    private String status;
    private String type;
    private boolean autoPayment;

    public String getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(String customerAccount) {
        this.customerAccount = customerAccount;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAutoPayment() {
        return autoPayment;
    }

    public void setAutoPayment(boolean autoPayment) {
        this.autoPayment = autoPayment;
    }
}
