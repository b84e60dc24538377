/*
 * Carries the account type and password protection status from an account validation response;
 * both are plain strings, so callers must interpret their text.
 */
package com.mivimex.mobile.android.pacificorp.dto.responses;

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
