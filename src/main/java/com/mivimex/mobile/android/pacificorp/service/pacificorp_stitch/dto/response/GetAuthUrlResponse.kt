/*
 * Carries a single nullable authUrl string, null until set.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response

class GetAuthUrlResponse {
    var authUrl: String? = null
}
