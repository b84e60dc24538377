/*
 * Contract for an analytics backend: start a session, then log named events.
 */
package com.mivimex.mobile.core.analytics

interface AnalyticsWrapper {
    fun logEvent(eventName: String)

    fun logEvent(eventName: String, parameters: Map<String, String>?)

    fun startSession()
}
