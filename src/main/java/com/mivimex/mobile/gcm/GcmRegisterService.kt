/*
 * Registers the device's Firebase Cloud Messaging token with the Stitch-based backend.
 * registerInBackground fetches the token asynchronously and hands it to
 * sendRegistrationIdToBackend. That method builds a RegisterDeviceRequest from app and device
 * details, dispatches it through PacStitchClient and stores the token locally. The outcome returns
 * as a RegisterDeviceCallback event on StitchServiceBus, so the instance registers on the bus in
 * its constructor, before any request can be sent.
 */
package com.mivimex.mobile.gcm

import android.content.pm.PackageManager
import android.os.Build
import com.google.firebase.messaging.FirebaseMessaging
import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.dto.Credentials
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RegisterDeviceCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.RegisterDeviceRequest
import com.mivimex.mobile.android.pacificorp.util.Log
import com.mivimex.mobile.gcm.model.GcmRegistration
import com.squareup.otto.Subscribe

/**
 * Each instance subscribes to the bus when built and unsubscribes after its first
 * RegisterDeviceCallback or a failed token fetch, so one instance serves a single registration round.
 */
class GcmRegisterService {
    /**
     * Registering at construction means the subscription already exists when the completion event
     * is posted, so onRegisterDeviceRequestComplete can receive it.
     */
    init {
        StitchServiceBus.getInstance().register(this)
    }

    fun registerInBackground() {
        val registration = GcmRegistration()
        // The listener runs later, when the token task finishes, so this method returns before any
        // token is known.
        FirebaseMessaging.getInstance().token.addOnCompleteListener (
            { task ->
                if (!task.isSuccessful) {
                    Log.e(CommonUtilities.getTag(), "Failed fetching FCM token.")
                    // No request is sent on this path, so no callback will arrive to unregister
                    // the instance; it unregisters here to end the round.
                    StitchServiceBus.getInstance().unregister(this@GcmRegisterService)
                    return@addOnCompleteListener
                }

                // Store the fetched FCM token
                registration.regId = task.getResult()
                Log.i(CommonUtilities.getTag(), "Registration concluded")
                sendRegistrationIdToBackend(registration.regId)
            }
        )
    }

    fun sendRegistrationIdToBackend(token: String) {
        Log.d(CommonUtilities.getTag(), "Sending new token to Notifi: $token")

        val credentials = Credentials()
        credentials.setBrand(PacificorpApp.getOrgId())

        val requestObject = RegisterDeviceRequest()
        requestObject.setDeviceToken(token)
        requestObject.setChannel(PacificorpApp.getContext().getString(R.string.notifi_push_channel))
        requestObject.setDeviceType(Build.MODEL)
        requestObject.setOperatingSystem("Android " + Build.VERSION.RELEASE)
        // If the package lookup throws NameNotFoundException, the application version stays unset
        // and the request is still sent without it.
        try {
            requestObject.setApplicationVersion(
                    PacificorpApp.getContext().getPackageManager().getPackageInfo(
                            PacificorpApp.getContext().getPackageName(), 0).versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        requestObject.setCredentials(credentials)

        (PacificorpStitchManager.getInstance().getService(PacStitchClient::class.java) as PacStitchClient)
                .register(requestObject, RegisterDeviceCallback(
                        StitchClientRequestFactory.getResources().getString(R.string.register_device_tag)))

        // The token is stored as soon as the request is dispatched, without waiting for the
        // callback's success or failure.
        CommonUtilities.storeRegistrationId(PacificorpApp.getContext(), token)
    }

    @Subscribe
    fun onRegisterDeviceRequestComplete(registerDeviceCallback: RegisterDeviceCallback) {
        if (!registerDeviceCallback.hasError()) {
            Log.d(CommonUtilities.getTag(), "Notifi checkin succeeded.")
        } else {
            Log.d(CommonUtilities.getTag(), "Notifi checkin failed.")
        }
        // Unregisters on both success and failure, which ends this instance's single registration
        // round.
        StitchServiceBus.getInstance().unregister(this)
    }
}
