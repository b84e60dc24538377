/*
 * Stitch callback typed Unit, tied to the shared PacificorpStitchManager when constructed.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback

import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager

class VerifyMfaCallback(tag: String) : StitchCallback<Unit>(PacificorpStitchManager.getInstance(), tag)
