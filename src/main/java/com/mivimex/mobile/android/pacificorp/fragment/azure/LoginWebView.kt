/*
 * Shows a bottom sheet with a WebView for web sign-in and reports the outcome to the target
 * fragment through onActivityResult with REQUEST_CODE_WEB_SIGN_IN. When the view is created, it
 * subscribes to the view model's stateChange and asks LoginViewModel for the address.
 * STATE_URL_RECEIVED loads that address, and "DisplayErrorMessage" ends sign-in with an error
 * result. Any navigation or resource starting with "msauth:" is read for its query parameters
 * instead of being loaded, and the sheet then dismisses itself. The subscription lives from
 * onCreateView until onDestroyView clears it.
 */
package com.mivimex.mobile.android.pacificorp.fragment.azure

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.activity.CreateUserAccount
import com.mivimex.mobile.android.pacificorp.activity.ForgotLogin
import com.mivimex.mobile.android.pacificorp.fragment.SignInFragment
import com.mivimex.mobile.android.pacificorp.base.PacBaseActivity
import com.mivimex.mobile.android.pacificorp.util.Log
import com.mivimex.mobile.android.pacificorp.view.PacBar

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class LoginWebView : BottomSheetDialogFragment() {
    val targetUrl: String? = null
    /**
     * Holds the stateChange subscription. clear() rather than dispose() leaves it usable, so a
     * recreated view can add a new subscription.
     */
    var disposable = CompositeDisposable()
    /**
     * Takes 65% of the full physical screen height in pixels, for example 2000 * 65 / 100 = 1300.
     * Multiplying first keeps the integer division from truncating 65/100 to 0.
     */
    val bottomSheetHeight: Int get() {
        val deviceHeight = Resources.getSystem().displayMetrics.heightPixels
        return deviceHeight * 65/100
    }
    /**
     * requireView() throws before the view exists, so this is only called from onViewCreated. The
     * spinner stays visible until onPageFinished hides it.
     */
    private fun getAuthUrl() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar)?.visibility= View.VISIBLE
        viewModel.fetchAuthUrl()
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =  BottomSheetDialog(requireContext(), theme).apply {
            // The sheet opens collapsed at bottomSheetHeight rather than the default peek height.
            behavior.peekHeight = bottomSheetHeight
        }
        return dialog
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_webview, container, false)
        setupAppBar(v)

        // The cast with !! throws if the fragment is detached or the host is not a
        // PacBaseActivity. The same holds for the create-account button.
        v.findViewById<Button>(R.id.button_forgot).setOnClickListener { v ->
            (activity as PacBaseActivity?)!!.logAnalyticsEvent(R.string.flurry_event_tapped_forgot_login)
            startActivityForResult(Intent(activity, ForgotLogin::class.java), ForgotLogin.FORGOT_LOGIN_CODE)
        }
        v.findViewById<Button>(R.id.button_create).setOnClickListener { v ->
            (activity as PacBaseActivity?)!!.logAnalyticsEvent(R.string.flurry_event_tapped_create_an_account)
            startActivityForResult(Intent(activity, CreateUserAccount::class.java), CreateUserAccount.CREATE_USER_CODE)
        }

        // Events are observed on the main thread because onStateChanged touches views. Subscribing
        // here gives each new view its own subscription.
        disposable.add(viewModel.stateChange.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe { onStateChanged(it) })

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<PacBar>(R.id.pac_bar).titleText = "Sign In"
        // A fresh fetch starts every time the view is created, so recreating the view loads the
        // page again.
        getAuthUrl()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing stops state events from reaching a view that no longer exists, where
        // requireView() would throw.
        disposable.clear()
    }

    /**
     * Returns the instance scoped to this fragment from ViewModelProvider, so repeated calls share
     * one LoginViewModel.
     */
    inline fun <reified T : ViewModel> obtainViewModel(factory: () -> T) =
        ViewModelProvider(this)[T::class.java]

    /**
     * The getter resolves on every access but yields the same object, so authUrl written by
     * fetchAuthUrl is what loadWebContent reads.
     */
    val viewModel get() = obtainViewModel { LoginViewModel() }

    /**
     * Installs the PacBar's toolbar as the support action bar, with an up arrow and no title.
     * setHasOptionsMenu lets onOptionsItemSelected receive the home item. This requires an
     * AppCompatActivity host.
     */
    protected fun setupAppBar(view: View) {
        val mainToolbar = view.findViewById<PacBar>(com.mivimex.mobile.android.pacificpower.R.id.pac_bar)
        setHasOptionsMenu(true)
        activity!!.let { (it as AppCompatActivity).setSupportActionBar(mainToolbar.toolbar) }
        (activity as AppCompatActivity).let { it.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true) }
        (activity as AppCompatActivity).let { it.getSupportActionBar()?.setDisplayShowTitleEnabled(false) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        // The up arrow dismisses the sheet without sending any result to the target fragment.
        if (id == android.R.id.home) {
            dismiss()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun loadWebContent(view: View?) {
        // JavaScript and DOM storage are enabled for the sign-in page. The cache and all cookies
        // are then cleared, so no earlier session's cookies are sent.
        requireView().findViewById<WebView>(R.id.article_webview).settings.javaScriptEnabled = true;
        requireView().findViewById<WebView>(R.id.article_webview).settings.domStorageEnabled = true;
        requireView().findViewById<WebView>(R.id.article_webview).clearCache(false)
        clearCookies(requireContext())
        requireView().findViewById<WebView>(R.id.article_webview).setWebViewClient(object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                Log.d(TAG, "Error in page: $error")
                // Only a failure of the main page ends sign-in. Errors in images, scripts and
                // other sub-resources are only logged.
                if (request?.isForMainFrame == true) {
                    returnError()
                }
            }
            // HTTP error statuses are only logged, even for the main page, so the sheet stays open
            // showing the server's response.
            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                Log.d(TAG, "HTTP error in page: $errorResponse")
            }
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                this@LoginWebView.view?.findViewById<ProgressBar>(R.id.progress_bar)?.visibility= View.GONE
            }
            // Returning true means the WebView never navigates on its own. Ordinary URLs are
            // loaded explicitly, and redirect URLs are handled and never loaded.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (!url.startsWith(REDIRECT_PREFIX)) {
                    view.loadUrl(url)
                } else {
                    handleRedirect(url)
                }
                return true
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                if (url != null && url.startsWith(REDIRECT_PREFIX)) {
                    handleRedirect(url)
                } else {
                    super.onLoadResource(view, url)
                }
            }
        })

        // If authUrl is still null, nothing loads and the progress bar stays visible.
        viewModel.authUrl?.let { requireView().findViewById<WebView>(R.id.article_webview).loadUrl(it) }
    }

    fun handleRedirect(url: String) {
        Log.d(TAG, "redirect url: " + url)

        val uri = Uri.parse(url)
        // Read the query parameters from the redirect
        val error = uri.getQueryParameter(QUERY_PARAMETER_ERROR)
        if (error == null || error.isEmpty()) {
            // No error, read the query parameter with the key "code"
            val authorizationCode = uri.getQueryParameter(QUERY_PARAMETER_CODE)
            // Succeeded in retrieving the authorization code.
            // Use callback to return the auth code...
            targetFragment?.onActivityResult(SignInFragment.REQUEST_CODE_WEB_SIGN_IN, Activity.RESULT_OK, Intent().apply {
                // If the redirect has no "code" parameter, this extra is null but the result is
                // still RESULT_OK.
                putExtra("authorizationCode", authorizationCode)
            })
        } else {
            targetFragment?.onActivityResult(SignInFragment.REQUEST_CODE_WEB_SIGN_IN, SignInFragment.RESULT_CODE_WEB_SIGN_IN_ERROR, null)
        }
        // The sheet is dismissed on both outcomes. When the redirect carries an error, the target
        // fragment receives RESULT_CODE_WEB_SIGN_IN_ERROR with no intent.
        dismiss()
    }

    fun clearCookies(context: Context?) {
        // On API 22 and later, cookies are removed asynchronously and flush writes the change to
        // storage. Older versions go through CookieSyncManager, and nothing is cleared there if
        // context is null.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else if (context != null) {
            val cookieSyncMngr = CookieSyncManager.createInstance(context)
            cookieSyncMngr.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncMngr.stopSync()
            cookieSyncMngr.sync()
        }
    }
    /**
     * Any state other than these two strings is ignored.
     */
    fun onStateChanged(state: String) {
        if (state == STATE_URL_RECEIVED) {
            // The passed view may be null after the view is destroyed, but loadWebContent reads
            // the layout through requireView() regardless.
            loadWebContent(view)
        } else if (state == "DisplayErrorMessage") {
            returnError()
        }
    }

    fun returnError() {
        // This sends REQUEST_CODE_WEB_SIGN_IN with RESULT_CODE_WEB_SIGN_IN_ERROR and no intent. The
        // WebView is destroyed before dismissal, so it must not be used after this call.
        targetFragment?.onActivityResult(SignInFragment.REQUEST_CODE_WEB_SIGN_IN, SignInFragment.RESULT_CODE_WEB_SIGN_IN_ERROR, null)
        requireView().findViewById<WebView>(R.id.article_webview).stopLoading()
        requireView().findViewById<WebView>(R.id.article_webview).destroy()
        dismiss()
    }

    companion object {
        const val TAG = "Azure"
        /**
         * Matched with a case-sensitive startsWith against each URL the WebView navigates to or
         * loads.
         */
        const val REDIRECT_PREFIX = "msauth:"
        const val QUERY_PARAMETER_ERROR = "error"
        const val QUERY_PARAMETER_CODE = "code"
        const val STATE_URL_RECEIVED = "STATE_URL_RECEIVED"
    }

}
