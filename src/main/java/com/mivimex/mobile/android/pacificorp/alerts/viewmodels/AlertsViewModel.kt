/*
 * Fetches the onLoad response through wrapRepoRequest when start is called.
 */
package com.mivimex.mobile.android.pacificorp.alerts.viewmodels

class AlertsViewModel : BaseAlertsViewModel() {

    fun start(){
        wrapRepoRequest(repo.getOnLoad(true))
    }
}
