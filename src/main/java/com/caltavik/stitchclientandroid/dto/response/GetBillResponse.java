/*
 * Response bean holding bill document data in two string fields, pdfData and pdfBase64; the
 * one-argument constructor fills only pdfData, leaving pdfBase64 null until its setter runs.
 */
package com.caltavik.stitchclientandroid.dto.response;

public class GetBillResponse {
    private String pdfData;
    private String pdfBase64;

    public GetBillResponse() {

    }

    public GetBillResponse(String pdfData) {
        this.pdfData = pdfData;
    }

    public String getPdfData() {
        return pdfData;
    }

    public void setPdfData(String pdfData) {
        this.pdfData = pdfData;
    }

    public String getPdfBase64() {
        return pdfBase64;
    }

    public void setPdfBase64(String pdfBase64) {
        this.pdfBase64 = pdfBase64;
    }
}
