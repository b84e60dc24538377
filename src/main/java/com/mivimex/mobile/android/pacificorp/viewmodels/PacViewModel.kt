/*
 * Base view model that runs repository Observables off the main thread and reports their outcome
 * to the view through three channels. inProgress flags a pending request, errorMessage holds the
 * last failure text, and stateChange emits a state string such as STATE_SUCCESS or
 * STATE_DISPLAY_ERROR. wrapRepoRequest and concatRepoRequests register each subscription in
 * disposables. onCleared disposes those, together with cacheDisposable, when the ViewModel is
 * discarded. showError and guardDisabledFeature reuse the same error path without a request, while
 * the string and analytics helpers resolve resources through the application context.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import android.util.Log

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel

import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.manager.ConfigurationManagerAdapter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

// Slight abstraction of androidx.lifecycle.ViewModel to support Rx requests
@Suppress("MemberVisibilityCanBePrivate")
open class PacViewModel : ViewModel() {

    companion object {
        const val STATE_SUCCESS = "SUCCESS"

        const val STATE_DISPLAY_ERROR = "DisplayErrorMessage"

        const val TERMS_SUBSTRING = "Terms and Conditions"
    }

    // Choose between using observable(s) or subject(s) for interaction with the view
    val stateChange = PublishSubject.create<String>()

    /**
     * Set true when a request starts, and back to false on error, on completion, in showError and
     * in onCleared.
     */
    val inProgress = ObservableField<Boolean>(false)

    var errorMessage = ObservableField<String?>()

    val disposables = CompositeDisposable()

    /**
     * Kept outside disposables, so onCleared disposes it separately.
     */
    var cacheDisposable : Disposable? = null

    fun updateState(state: String) {
        stateChange.onNext(state)
    }

    fun getString(id: Int): String {
        return PacificorpApp.getContext().resources.getString(id)
    }

    fun getString(id: Int, vararg formatArgs: Any) : String = PacificorpApp.getContext().resources.getString(id, *formatArgs)


    // Convenience for setting/tracking success and errors
    fun <T> wrapRepoRequest(obs: Observable<T>, successState: String = "") {
        Log.e("Rx", "Wrapping: ${obs.javaClass.name} in ${javaClass.name}")
        inProgress.set(true)
        // subscribeOn runs the upstream work on the io scheduler, and observeOn delivers the
        // callbacks on the main thread, where the ObservableFields and the subject are updated.
        disposables.add(obs
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {
                    //grab data?
                }, { e ->
                    Log.e("Rx", "${e.message} (${javaClass.name})")
                    inProgress.set(false)
                    errorMessage.set(e.message)
                    // errorMessage is set before the state is emitted, so an observer reacting to
                    // STATE_DISPLAY_ERROR can already read it.
                    updateState(STATE_DISPLAY_ERROR)
                }, {
                    Log.d("Rx", "wrapRepoRequest: success")
                    inProgress.set(false)
                    // With the default empty successState, completion only clears inProgress and
                    // emits no state.
                    if (successState.isNotEmpty()) updateState(successState)
                }))
    }

    fun concatRepoRequests(successState: String = "", vararg obs: Observable<*>) {
        val concatList = ArrayList<Observable<*>>()
        for(observable in obs) {
            val concat = observable
                .subscribeOn(AndroidSchedulers.mainThread())
                 .observeOn(AndroidSchedulers.mainThread())
            concatList.add(concat)
        }
        // concat subscribes to the sources one after another, starting each only after the
        // previous one completes. An error in any source stops the rest and reaches the error
        // branch.
        val newObs = Observable.concat(concatList)
        wrapRepoRequest(newObs, successState)
    }


    override fun onCleared() {
        super.onCleared()
        Log.e("TAG","onCleared in $this with ${disposables.size()} disposables")

        inProgress.set(false)
        // clear disposes every added subscription but leaves the container usable.
        disposables.clear()
        cacheDisposable?.dispose()
    }


    fun logAnalyticsEvent(eventKey: String) {
        PacificorpApp.getInstance().analytics.logEvent(eventKey)
    }

    fun logAnalyticsEvent(eventKeyId: Int) {
        logAnalyticsEvent(getString(eventKeyId))
    }

    fun showError(message : String) : Unit {
        inProgress.set(false)
        errorMessage.set(message)
        updateState(STATE_DISPLAY_ERROR)
    }

    /*
        If the feature is disabled, shows its error message
        instead of running the guarded logic
     */
    fun guardDisabledFeature(key : String, guarded : () -> Unit) : Unit {
        // A non-null result is the message to show, and null means the feature is enabled.
        val errorMessage = ConfigurationManagerAdapter.isFeatureDisabled(key)
        errorMessage?.let{
            showError(it)
        } ?: guarded()
    }

}
