/*
 * Stitch callback typed to carry a ResendMfaResponse, tied to the shared PacificorpStitchManager
 * instance when constructed.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback

import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.ResendMfaResponse

class ResendMfaCallback(tag: String) : StitchCallback<ResendMfaResponse>(PacificorpStitchManager.getInstance(), tag)
