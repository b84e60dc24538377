/*
 * Pairs a Contact with a verificationSeqId string, which shares its name with a field on
 * ActivateTextContactRequest. Both fields start null, and the setters store them unchanged.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response;

import com.caltavik.stitchclientandroid.dto.notifi.Contact;

public class AddTextContactResponse {

    private Contact contact;
    private String verificationSeqId;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public String getVerificationSeqId() {
        return verificationSeqId;
    }

    public void setVerificationSeqId(String verificationSeqId) {
        this.verificationSeqId = verificationSeqId;
    }
}
