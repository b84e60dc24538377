/*
 * Stitch callback typed to carry a GetAuthUrlResponse, tied to the shared PacificorpStitchManager
 * instance when constructed.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback

import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetAuthUrlResponse

class GetAuthUrlCallback(tag: String) : StitchCallback<GetAuthUrlResponse>(PacificorpStitchManager.getInstance(), tag)
