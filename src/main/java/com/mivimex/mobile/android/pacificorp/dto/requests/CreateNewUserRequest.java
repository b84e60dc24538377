/*
 * Credentialed request that pairs a User with a verification URL string.
 */
package com.mivimex.mobile.android.pacificorp.dto.requests;

import com.mivimex.mobile.android.pacificorp.dto.NeedsCredentials;
import com.mivimex.mobile.android.pacificorp.dto.User;

public class CreateNewUserRequest extends NeedsCredentials {
    /**
     * The setter stores the User reference as given, so later changes to that object show up in
     * this request.
     */
    private User user;
    private String verificationUrl;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

	public String getVerificationUrl() {
		return verificationUrl;
	}

	public void setVerificationUrl(String verificationUrl) {
		this.verificationUrl = verificationUrl;
	}
}
