/*
 * Stitch callback typed to carry an EnrollDdeResponse; the caller passes in both the service
 * manager and the tag.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback

import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.manager.StitchServiceManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.EnrollDdeResponse

class EnrollDdeCallback(sm: StitchServiceManager<out Any>, tag: String) : StitchCallback<EnrollDdeResponse>(sm, tag)
