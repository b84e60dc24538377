/*
 * Extends GenericCredentialsRequest with a monthly amount and a review type string, each stored
 * and returned unchanged.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.GenericCredentialsRequest;

public class BudgetBillingEnrollmentRequest extends GenericCredentialsRequest{
    /**
     * This is a boxed Double, so an amount that was never set reads as null rather than 0.0.
     */
    private Double monthlyAmount;
    private String reviewType;

    public Double getMonthlyAmount() {
        return monthlyAmount;
    }

    public void setMonthlyAmount(Double monthlyAmount) {
        this.monthlyAmount = monthlyAmount;
    }

    public String getReviewType() {
        return reviewType;
    }

    public void setReviewType(String reviewType) {
        this.reviewType = reviewType;
    }
}
