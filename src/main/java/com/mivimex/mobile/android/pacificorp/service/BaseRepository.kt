package com.mivimex.mobile.android.pacificorp.service

import android.os.Handler
import android.os.Looper
import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.dto.Credentials
import com.caltavik.stitchclientandroid.manager.StitchServiceManager
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base Repository for communication with Stitch services.  Adds useful high level functions,
 * as well as helpers for retrieving various boilerplate information and credentials.
 */
open class BaseRepository {
    /**
     * Retrieves the StitchServiceManager for use with the Stitch server.
     *
     * @return A StitchServiceManager with the expected type
     */
    var sm: StitchServiceManager<PacStitchClient> = PacificorpStitchManager.getInstance()
        get() = PacificorpStitchManager.getInstance()
        /**
         * The getter never reads the backing field, so every access calls getInstance() again. The
         * initializer value is only computed once, at construction.
         */
        private set

    /**
     * Retrieves the PacStitchClient service.  Can then be used to make service calls with the wrapStitch and
     * wrapStitchNoContent functions.
     *
     * @return A registered PacStitchClient for interacting with the Stitch server
     */
    var pacApi: PacStitchClient = sm.getService(PacStitchClient::class.java)
        get() = sm.getService(PacStitchClient::class.java)
        /**
         * Each read calls sm.getService again instead of returning the value stored at
         * construction.
         */
        private set

    /**
     * Retrieves the customer account of the selected energy account.
     *
     * @return The customer account of the selected account
     */
    var accountId: String = ""
        get() = UserManager.getInstance().selectedEnergyAccount.accountSummary.customerAccount
        /**
         * Read on every access from the currently selected energy account. The empty default is
         * never returned by the getter.
         */
        private set

    /**
     * Retrieves the username of the current logged in user.
     *
     * @return The username of the current user
     */
    var userId: String = ""
        get() = UserManager.getInstance().username
        /**
         * Also read on every access, so it reflects whoever is logged in at that moment.
         */
        private set

    /**
     * Creates a credentials object with the proper brandCode, accountId, and userId populated.  Can then be passed into
     * the PacStitchClient calls.
     *
     * @return Credentials object with basic information populated.
     */
    fun makeCredentials(): Credentials {
        val c = Credentials()
        // accountId and userId are looked up when this runs, so build the credentials just before
        // the call that uses them.
        c.setBrand(PacificorpApp.getOrgId())
        c.setAccountId(accountId)
        c.setUserId(userId)

        return c
    }

    /**
     * Wraps a Stitch service call in an rx Observable with Scheduler on IO and Observe on MainThread (Android).  Should
     * be used to wrap StitchServiceCalls if there is an expected return body or value.
     *
     * @param <T> The return type of the Stitch service call
     * @param <V> The StitchCallback return wrapper type of the Stitch call
     * @param makeServiceCall A function making a Stitch PacStitchClient service call and returning its callback
     * @return A wrapped Observable
     */
    inline fun <T, reified V : StitchCallback<T>> wrapStitch(crossinline makeServiceCall: () -> V): Observable<T> {
        // This single ObservableOnSubscribe serves every subscriber. Each subscribe replaces
        // emitter, so events go to the most recent subscriber only.
        val observable = Observable.create(object : ObservableOnSubscribe<T> {
            internal var emitter: ObservableEmitter<T>? = null
            @Volatile internal var callback: V? = null
            internal val registered = AtomicBoolean(false)

            @Throws(Exception::class)
            override fun subscribe(e: ObservableEmitter<T>) {
                emitter = e

                // Make the registration call on main thread to ensure we are registered on the bus.
                Handler(Looper.getMainLooper()).postAtFrontOfQueue {
                    StitchServiceBus.getInstance().register(this)
                    registered.set(true)
                }
                // Leave the bus when the subscriber disposes before a reply arrives.
                e.setCancellable {
                    Handler(Looper.getMainLooper()).post {
                        if (registered.compareAndSet(true, false)) StitchServiceBus.getInstance().unregister(this)
                    }
                }

                // Call the actual Stitch service call
                callback = makeServiceCall()
            }

            @Subscribe
            fun onEvent(event: StitchCallback<*>) {
                // The handler accepts any StitchCallback. Other calls' events, of any type, are
                // ignored without unregistering, so this object stays on the bus until its own
                // callback arrives.
                if (event !== callback) {
                    return
                }
                // Unregister immediately so we don't get duplicate notifications
                if (registered.compareAndSet(true, false)) StitchServiceBus.getInstance().unregister(this)

                if (!event.hasError()) {
                    emitter?.onNext(event.response as T)
                    emitter?.onComplete()
                } else {
                    emitter?.onError(PacStitchException(event.errorMessage as String, event.responseCode))
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

        // subscribeOn puts subscribe() and makeServiceCall on an IO thread. observeOn delivers
        // onNext, onComplete and onError on the main thread.
        return observable
    }

    /**
     * Wraps a Stitch service call in an rx Observable with Scheduler on IO and Observe on MainThread (Android).  Should
     * be used to wrap StitchServiceCalls if there is no expected return body or value.
     *
     * @param <T> The StitchCallback return wrapper type of the Stitch call
     * @param makeServiceCall A function making a Stitch PacStitchClient service call and returning its callback
     * @return A wrapped Observable
     */
    fun <T : StitchCallback<Any>> wrapStitchNoContent(makeServiceCall: () -> T): Observable<Any> {
        // Only the callback that makeServiceCall returns completes this Observable; other calls'
        // events are ignored.
        val sbo = object : ObservableOnSubscribe<Any> {
            internal var emitter: ObservableEmitter<Any>? = null
            @Volatile internal var callback: T? = null

            @Throws(Exception::class)
            override fun subscribe(e: ObservableEmitter<Any>) {
                emitter = e

                // Call the Stitch service call
                callback = makeServiceCall()
            }

            @Subscribe
            fun onEvent(event: StitchCallback<*>) {
                if (event !== callback) {
                    return
                }
                // Unregister immediately so we don't get duplicate notifications
                StitchServiceBus.getInstance().unregister(this)

                if (!event.hasError()) {
                    emitter?.onNext(event.response)
                    emitter?.onComplete()
                } else {
                    emitter?.onError(PacStitchException(event.errorMessage as String, event.responseCode))
                }
            }
        }
        // Register on the bus here to ensure we get all events
        StitchServiceBus.getInstance().register(sbo)

        // Registration has already happened by this point, when the function ran, not on
        // subscribe. An event posted before anyone subscribes is another call's and is ignored.
        val observable = Observable.create(sbo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        return observable
    }
}
