/*
 * Fills a GenericCredentialsRequest's brand, userId and password from non-null constructor
 * arguments in init, so callers need no setters.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request

import com.caltavik.stitchclientandroid.dto.request.GenericCredentialsRequest

class VerifyCredentialsRequest(brand: String, userId: String, password: String) : GenericCredentialsRequest() {
    init {
        this.brand = brand
        this.userId = userId
        this.password = password
    }
}
