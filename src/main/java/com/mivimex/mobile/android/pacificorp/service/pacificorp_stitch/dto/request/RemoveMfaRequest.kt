/*
 * Adds four nullable fields for MFA removal to NeedsCredentials; each stays null until the caller
 * sets it.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request

import com.mivimex.mobile.android.pacificorp.dto.NeedsCredentials

class RemoveMfaRequest : NeedsCredentials() {
    var changeExistingMFA: Boolean? = null
    var skipEmail: Boolean? = null
    var oneLoginId: String? = null
    var deviceId: String? = null
}
