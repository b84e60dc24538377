/*
 * Holds a single byte array, and the getter returns that stored array itself, not a copy.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response;

public class GetBillResponse {
    byte[] pdfBase64;

    public byte[] getPdfBase64() {
        return pdfBase64;
    }

    public void setPdfBase64(byte[] pdfBase64) {
        this.pdfBase64 = pdfBase64;
    }

}
