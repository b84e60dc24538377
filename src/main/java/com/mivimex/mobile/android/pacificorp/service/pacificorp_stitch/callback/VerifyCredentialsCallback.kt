/*
 * Stitch callback typed Unit, so success is signalled only by the absence of an error.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback

import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager

class VerifyCredentialsCallback(tag: String) : StitchCallback<Unit>(PacificorpStitchManager.getInstance(), tag)
