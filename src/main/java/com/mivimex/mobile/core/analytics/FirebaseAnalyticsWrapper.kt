/*
 * Sends analytics events to Firebase Analytics, obtaining the instance in startSession and
 * catching exceptions so logging does not throw to callers. startSession must run first; otherwise
 * the !! on the null instance throws, which is caught and logged, and the event is dropped.
 */
package com.mivimex.mobile.core.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsWrapper(private val context: Context) : AnalyticsWrapper {

    private var firebaseAnalytics : FirebaseAnalytics? = null

    override fun startSession() {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        }
        catch(e : Exception) {
            Log.e("Firebase init Failed", e.toString())
        }
    }

    override fun logEvent(eventName: String) {
        try {
            firebaseAnalytics!!.logEvent(eventName, null)
        }
        catch(e : Exception){
            Log.e("Firebase Logging Failed", e.toString())
        }

    }

    override fun logEvent(eventName: String, parameters: Map<String, String>?) {
        // Null or empty parameters fall back to the one-argument overload, which passes a null
        // Bundle.
        if (parameters == null || parameters.isEmpty()) {
            logEvent(eventName)
            return
        }

        val bundle = Bundle()
        // Each entry becomes a string extra under its own key.
        for (entry in parameters.entries) {
            bundle.putString(entry.key, entry.value)
        }
        try{
            firebaseAnalytics!!.logEvent(eventName, bundle)
        }
        catch(e: Exception){
            Log.e("Firebase Logging Failed", "Firebase logging failed with parameters. ErrorTrace: $e")
        }
    }
}
