/*
 * Handles Firebase Cloud Messaging events for the app. A refreshed token goes to the backend
 * through a new GcmRegisterService on the main thread. An incoming message's JSON "payload" entry
 * is parsed into a GcmMessage and posted as an unread alert through NotificationsManager. It is
 * then shown as a status-bar notification that opens SplashActivity. Messages with no payload, or
 * whose JSON fails to parse, are logged and otherwise dropped.
 */
package com.mivimex.mobile.gcm

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import android.app.NotificationManager
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.activity.SplashActivity
import com.mivimex.mobile.android.pacificorp.manager.NotificationsManager
import com.mivimex.mobile.android.pacificorp.util.Log
import com.mivimex.mobile.gcm.model.GcmMessage
import java.io.IOException

class PacFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Every notification uses this one ID, so a new push replaces the notification still on
         * screen instead of adding a second one.
         */
        private const val NOTIFICATION_ID = 1
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // Construction and the request both run inside the posted block, so the bus
            // registration in the constructor happens on the main thread. The instance unregisters
            // itself when its RegisterDeviceCallback arrives.
            GcmRegisterService().sendRegistrationIdToBackend(token)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A missing data map or a missing "payload" key yields null with no parsing attempted.
        val msg: GcmMessage? = remoteMessage.data?.get("payload")?.let {
            val mapper = jacksonObjectMapper().apply {
                setSerializationInclusion(JsonInclude.Include.NON_NULL)
            }
            // JsonParseException and JsonMappingException are subclasses of IOException, so their
            // handlers must come first to be reached. Every failure path logs and collapses to
            // null.
            try {
                mapper.readValue(it, object : TypeReference<GcmMessage>() {})
            } catch (e: JsonParseException) {
                Log.e("ifdebug", "Failed to parse JSON", e)
                null
            } catch (e: JsonMappingException) {
                Log.e("ifdebug", "Failed to map JSON to object", e)
                null
            } catch (e: IOException) {
                Log.e("ifdebug", "JSON IO failure", e)
                null
            } catch (e: Exception) {
                Log.e("ifdebug", "Failed to parse JSON", e)
                null
            }
        }

        // The unread alert is posted before the notification is attempted, so it is kept even if
        // displaying the notification throws.
        if (msg != null) {
            Log.e("ifdebug", "Received push message")
            // Post message as an unread alert
            NotificationsManager.postUnreadAlert(msg.message)

            // Any exception from building or posting the notification is only logged and does not
            // propagate out of onMessageReceived.
            try {
                // Display Android Notification
                sendNotification(msg)
            } catch (e: Exception) {
                Log.e("ifdebug", "Failed to display notification")
            }
        }
    }

    /**
     * Sends notification to status bar.
     * @param msg message to display.
     */
    private fun sendNotification(msg: GcmMessage?) {
        val context = PacificorpApp.getContext().applicationContext
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent(context, SplashActivity::class.java).apply {
            // Together these flags make an existing SplashActivity in the task come forward and
            // receive the intent, with activities above it cleared, rather than a new instance
            // stacking on top.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(getString(R.string.app_launch_source_key), getString(R.string.app_launch_source_notification))
        }
        // Request code 0 with an equal intent makes each notification reuse the same
        // PendingIntent. FLAG_IMMUTABLE stops the receiving side from changing its extras.
        val contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val contentTitle = context.getString(com.caltavik.sdkcore.R.string.app_name)
        // run, not apply: the style's own apply(NotificationBuilderWithBuilderAccessor) member
        // would take the lambda. bigText returns the style itself.
        val bigTextStyle = NotificationCompat.BigTextStyle().run {
            setBigContentTitle(contentTitle)
            bigText(msg?.message)
        }
        // On Android 8 and later, the notification is shown only if a channel with this ID has
        // already been created.
        val builder = NotificationCompat.Builder(context,
                getString(R.string.alerts__gcm_channel))
                .setContentTitle(contentTitle)
                .setContentText(msg?.message)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
                .setStyle(bigTextStyle)
                .setContentIntent(contentIntent)

        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }
}
