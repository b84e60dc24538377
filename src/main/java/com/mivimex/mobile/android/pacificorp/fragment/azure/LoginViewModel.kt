/*
 * Fetches the sign-in address from the repository and keeps it in authUrl. It then passes that
 * request with the STATE_URL_RECEIVED state name, on which LoginWebView loads the stored address,
 * to wrapRepoRequest.
 */
package com.mivimex.mobile.android.pacificorp.fragment.azure

import com.mivimex.mobile.android.pacificorp.service.PacRepository
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator
import com.mivimex.mobile.android.pacificorp.viewmodels.PacViewModel

class LoginViewModel: PacViewModel() {
    val repo = ServiceLocator.get(PacRepository::class.java)
    var authUrl: String? = null
    fun fetchAuthUrl() {

        val observable = repo.authUrl
                .map { authUrl ->
                    this.authUrl = authUrl.authUrl
                }
        wrapRepoRequest(observable, LoginWebView.STATE_URL_RECEIVED)
    }
}
