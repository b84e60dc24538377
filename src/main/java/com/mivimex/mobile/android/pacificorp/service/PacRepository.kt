/*
 * Exposes the service calls as Observables. Each call wraps a new OnSubscribe object, runs its
 * subscribe on the io scheduler and delivers results on the Android main thread. Because
 * Observable.create is cold, a request is sent for each subscription, not when the Observable is
 * built. Enrollment, user details and balance also write their results into UserManager state in a
 * map step before passing on.
 */
package com.mivimex.mobile.android.pacificorp.service

import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.EnrollMfaResponse
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetAuthUrlResponse
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.ResendMfaResponse
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PacRepository : BaseRepository() {

    /**
     * Reads the authenticated user from UserManager on every access instead of holding a copy.
     */
    val user: PacUser
        get() = UserManager.getInstance().authenticatedUser

    /**
     * A getter, so each read builds a new Observable and a new GetAuthUrlOnSubscribe.
     */
    val authUrl: Observable<GetAuthUrlResponse>
        get() = Observable
                .create(GetAuthUrlOnSubscribe(this@PacRepository))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    fun getUserInformation(): Observable<PacUserResponse> = Observable
                .create(GetUserInformationOnSubscribe(this@PacRepository))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    fun enrollMfa(number: String, skipEmail: Boolean?): Observable<EnrollMfaResponse> {
        return Observable
                .create(EnrollMfaOnSubscribe(number, skipEmail, this@PacRepository))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map{
                    // Runs on the main thread after observeOn, and only for a successful response;
                    // errors skip the map. It sets MFA to ENABLED and stores the enrolled number
                    // as the device id, then passes the response on unchanged.
                    user.mfaStatus = PacUserResponse.MfaStatus.ENABLED
                    user.deviceId = number

                    it
                }
    }

    /**
     * existing is sent as both the change-existing flag and the skip-email flag of the request.
     */
    fun removeMfa(oneLoginId: String?, deviceId: String?, existing: Boolean?): Observable<Unit> {
        return Observable
                .create(RemoveMfaOnSubscribe(oneLoginId, deviceId, existing, this@PacRepository))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Argument order differs from VerifyMfaOnSubscribe's constructor, which takes deviceId before
     * code; the call below reorders them.
     */
    fun verifyMfa(code: String, deviceId: String, stateToken: String, oneLoginId: String?): Observable<Unit> {
        return Observable
                .create(VerifyMfaOnSubscribe(deviceId, code, stateToken, oneLoginId, this@PacRepository))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun resendMfa(deviceId: String, oneLoginId: String?): Observable<ResendMfaResponse> {
        return Observable
                .create(ResendMfaOnSubscribe(deviceId, oneLoginId, this@PacRepository))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun getUserDetails(callerTag: String): Observable<Unit> {
        return Observable
                .create(GetUserDetailsOnSubscribe(this@PacRepository, callerTag))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // The lambda's value is Unit, so subscribers receive only a completion signal
                    // while the energy accounts are stored in UserManager.
                    UserManager.getInstance().updateSelectedEnergyAccount(it.energyAccounts)
                }
    }

    fun getBalance(callerTag: String): Observable<Unit> {
        return Observable
                .create(GetBalanceOnSubscribe(callerTag, this@PacRepository))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map{
                    // Stores the balance in UserManager; the emitted value is Unit, not the
                    // balance.
                    UserManager.getInstance().currentBalance = it
                }
    }
}
