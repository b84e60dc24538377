/*
 * Holds an alerts program's details; every field except eligibleChannels can be reassigned after
 * construction.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

/**
 * Not a data class, so equality compares references rather than field values.
 */
class AlertsProgramItem(
        var code: String?,
        var name: String?,
        var description: String?,
        var enrolledChannels: List<String>,
        val eligibleChannels: List<String>,
        var threshold: String?,
        var isProgramEligible: Boolean
)
