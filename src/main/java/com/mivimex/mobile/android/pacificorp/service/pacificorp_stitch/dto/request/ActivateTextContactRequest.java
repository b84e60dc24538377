/*
 * Extends TextContactRequest with a verification code and a verification sequence id, so one
 * object carries the inherited phone and contact fields together with both verification strings.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

public class ActivateTextContactRequest  extends TextContactRequest{
    private String verificationCode;
    private String verificationSeqId;

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getVerificationSeqId() {
        return verificationSeqId;
    }

    public void setVerificationSeqId(String verificationSeqId) {
        this.verificationSeqId = verificationSeqId;
    }

}
