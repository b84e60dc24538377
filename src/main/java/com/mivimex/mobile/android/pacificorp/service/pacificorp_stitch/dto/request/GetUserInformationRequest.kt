/*
 * Fills an AuthenticateUserRequest's brand and userId from constructor arguments at construction;
 * userId may be null.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request

import com.caltavik.stitchclientandroid.dto.request.AuthenticateUserRequest

class GetUserInformationRequest(brand: String, userId: String?) : AuthenticateUserRequest() {
    init {
        this.brand = brand
        this.userId = userId
    }

}
