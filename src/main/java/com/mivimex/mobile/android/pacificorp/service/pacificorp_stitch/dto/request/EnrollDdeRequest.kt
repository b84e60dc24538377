/*
 * Declares an enrollment request that adds no fields to CredentialsRequest.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest

class EnrollDdeRequest : CredentialsRequest()
