/*
 * Adds four nullable fields, among them otpToken and stateToken, to NeedsCredentials; all default
 * to null.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request

import com.mivimex.mobile.android.pacificorp.dto.NeedsCredentials

class VerifyMfaRequest : NeedsCredentials() {
    var otpToken: String? = null
    var oneLoginId: String? = null
    var deviceId: String? = null
    var stateToken: String? = null
}
