/*
 * Carries two text values from an account check, the account type and the password-protected
 * marker, without conversion, so callers compare the returned strings themselves.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response;

public class ValidateAccountResponse {
    private String accountType;
    private String passwordProtectedAccount;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getPasswordProtectedAccount() {
        return passwordProtectedAccount;
    }

    public void setPasswordProtectedAccount(String passwordProtectedAccount) {
        this.passwordProtectedAccount = passwordProtectedAccount;
    }
}
