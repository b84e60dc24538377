/*
 * Gives alert view models the AlertsRepository from ServiceLocator. At construction it subscribes
 * to the repository's on-load stream on the main thread and passes each response to onLoadUpdated
 * for subclasses to handle. wrapDirtyRepoRequest runs a change and then a forced on-load refresh.
 */
package com.mivimex.mobile.android.pacificorp.alerts.viewmodels

import com.mivimex.mobile.android.pacificorp.alerts.services.AlertsRepository
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.OnLoadResponse
import com.mivimex.mobile.android.pacificorp.viewmodels.PacViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

open class BaseAlertsViewModel : PacViewModel() {
    val repo = ServiceLocator.get(AlertsRepository::class.java)

    init {
        cacheDisposable = repo.onLoadObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onLoadUpdated(it) }
    }

    /**
     * Does nothing by default.
     */
    open fun onLoadUpdated(response: OnLoadResponse) {
    }

    fun <T> wrapDirtyRepoRequest(obs: Observable<T>, successState: String = "") {
        // concat subscribes to the refresh only after obs completes. If obs errors, doOnError
        // starts a separate forced refresh and ignores its result and error.
        wrapRepoRequest(Observable.concat(obs, repo.getOnLoad(force = true))
                .doOnError {
                    // Update on Load either way
                    disposables.add(repo.getOnLoad(force = true).subscribe({}, {}))
                }, successState)
    }
}
