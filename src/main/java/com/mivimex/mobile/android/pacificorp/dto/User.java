package com.mivimex.mobile.android.pacificorp.dto;

import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser;

/**
 * The app's name for a user profile (id, email, names, MFA state and energy accounts).
 */
public class User extends PacUser {
}
