package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

import com.mivimex.mobile.android.pacificorp.dto.Address;

/**
 * One service point (premise and meter) of an account, as listed by getServicePoints and
 * getMeteredAgreements. The energy account is filled in by the app when the user, signed in or
 * not, works on this service point.
 */
public class ServicePoint {
    private String id;
    private String agreementId;
    private String meterId;
    /**
     * The account status text, e.g. "ACTIVE" or "CLOSED".
     */
    private String status;
    private Address address;
    private EnergyAccount energyAccount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAgreementId() {
        return agreementId;
    }

    public void setAgreementId(String agreementId) {
        this.agreementId = agreementId;
    }

    public String getMeterId() {
        return meterId;
    }

    public void setMeterId(String meterId) {
        this.meterId = meterId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public EnergyAccount getEnergyAccount() {
        return energyAccount;
    }

    public void setEnergyAccount(EnergyAccount energyAccount) {
        this.energyAccount = energyAccount;
    }
}
