/*
 * Extends Credentials with an optional rememberMe flag, null until set.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request

import com.mivimex.mobile.android.pacificorp.dto.Credentials

class GetAuthUrlRequest : Credentials() {
    var rememberMe: Boolean? = null
}
