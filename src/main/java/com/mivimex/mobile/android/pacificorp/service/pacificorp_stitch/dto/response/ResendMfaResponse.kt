/*
 * Holds nullable stateToken and deviceId values, each defaulting to null.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response

class ResendMfaResponse(
        var stateToken: String? = null,
        var deviceId: String? = null
)
