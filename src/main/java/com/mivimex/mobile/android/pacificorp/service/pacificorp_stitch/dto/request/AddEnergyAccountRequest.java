/*
 * Request body for adding an energy account to the signed-in user, on top of the credentials that
 * CredentialsRequest carries. Every field is a String that starts null, and each setter stores its
 * value as given, with no checks or trimming.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

/**
 * Adds an energy account (named by credentials.accountId) to the signed-in user, with the
 * nickname to show for it.
 */
public class AddEnergyAccountRequest extends CredentialsRequest {
    /**
     * email, firstName and lastName are separate from the base-class credentials; nothing here
     * fills them from the account.
     */
    private String email;
    private String nickname;
    private String firstName;
    private String lastName;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
