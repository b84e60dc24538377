/*
 * Extends CredentialsRequest with a contact id and two phone number strings, textPhoneNumber and
 * newTextPhoneNumber, kept as separate fields and each stored and returned unchanged.
 * ActivateTextContactRequest extends this class, so it carries these three fields as well.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

public class TextContactRequest extends CredentialsRequest{
    private String newTextPhoneNumber;
    private String textPhoneNumber;
    private String contactId;

    public String getNewTextPhoneNumber() {
        return newTextPhoneNumber;
    }

    public void setNewTextPhoneNumber(String newTextPhoneNumber) {
        this.newTextPhoneNumber = newTextPhoneNumber;
    }

    public String getTextPhoneNumber() {
        return textPhoneNumber;
    }

    public void setTextPhoneNumber(String textPhoneNumber) {
        this.textPhoneNumber = textPhoneNumber;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }


}
