/*
 * Adds nullable oneLoginId and deviceId fields to NeedsCredentials, each null until assigned.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request

import com.mivimex.mobile.android.pacificorp.dto.NeedsCredentials

class ResendMfaRequest : NeedsCredentials() {
    var oneLoginId: String? = null
    var deviceId: String? = null
}
