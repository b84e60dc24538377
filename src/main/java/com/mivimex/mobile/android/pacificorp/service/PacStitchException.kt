package com.mivimex.mobile.android.pacificorp.service

/**
 * PacStitchException is posted when a Stitch service call reports an error.
 */
class PacStitchException : IllegalStateException {
    /**
     * Null when the no-argument constructor is used or the callback's responseCode is null.
     */
    var errorCode: Int? = null

    /**
     * Leaves both the message and errorCode null.
     */
    constructor() {}

    constructor(errorMessage: String, errorCode: Int?) : super(errorMessage) {
        this.errorCode = errorCode
    }
}
