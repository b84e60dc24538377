/*
 * Request bean pairing an energy account summary with an email address; it implements Request and
 * offers an empty constructor for filling through setters, plus a two-argument one that sets both
 * fields at once.
 */
package com.caltavik.stitchclientandroid.dto.request;

import com.caltavik.stitchclientandroid.dto.EnergyAccountSummary;

public class EBillEnrollRequest implements Request {

    private EnergyAccountSummary energyAccountSummary;
    private String email;

    public EBillEnrollRequest() {

    }

    /**
     * Both arguments are stored as given, with no null or format check on the email.
     */
    public EBillEnrollRequest(EnergyAccountSummary billTo, String emailAddress) {
        this.energyAccountSummary = billTo;
        this.email = emailAddress;

    }

    public EnergyAccountSummary getEnergyAccountSummary() {
        return energyAccountSummary;
    }

    public void setEnergyAccountSummary(EnergyAccountSummary energyAccountSummary) {
        this.energyAccountSummary = energyAccountSummary;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
