package com.caltavik.stitchclientandroid.dto.request;

/**
 * Asks for the budget billing (equal pay) details of one energy account. Adds nothing to GenericCredentialsRequest; only the type differs.
 */
public class BudgetBillingInfoRequest extends GenericCredentialsRequest {
}
