/*
 * Stitch callback whose response is typed Any, so it fits wrapStitchNoContent's
 * StitchCallback<Any> bound.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback

import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.manager.StitchServiceManager

class EnrollTppCallback(sm: StitchServiceManager<out Any>, tag: String) : StitchCallback<Any>(sm, tag)
