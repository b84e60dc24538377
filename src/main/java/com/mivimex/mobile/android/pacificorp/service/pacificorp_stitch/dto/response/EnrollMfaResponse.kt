package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response

/**
 * Reply of enrollMfa. Nothing is read from it: success alone marks MFA as enabled.
 */
class EnrollMfaResponse
