/*
 * Stitch callback typed to carry an EnrollMfaResponse, tied to the shared PacificorpStitchManager
 * instance when constructed.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback

import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.EnrollMfaResponse

class EnrollMfaCallback(tag: String) : StitchCallback<EnrollMfaResponse>(PacificorpStitchManager.getInstance(), tag)
