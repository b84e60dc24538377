/*
 * Stitch callback typed Unit, used where no response body is expected.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback

import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager

class RemoveMfaCallback(tag: String) : StitchCallback<Unit>(PacificorpStitchManager.getInstance(), tag)
