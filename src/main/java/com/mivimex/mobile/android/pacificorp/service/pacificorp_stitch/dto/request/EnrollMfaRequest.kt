package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request

import com.mivimex.mobile.android.pacificorp.dto.NeedsCredentials

/**
 * Enrolls a phone number for MFA. Every field starts null; skipEmail null leaves the choice to
 * the server.
 */
class EnrollMfaRequest : NeedsCredentials() {
    var number: String? = null
    var displayName: String? = null
    var skipEmail: Boolean? = null
}
