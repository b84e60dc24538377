/*
 * Shows a web page inside a modal screen under an app bar. The caller passes the URL, title and
 * analytics description as the three extras whose keys are in the companion object. onCreate reads
 * them, shows the progress bar, sets up the bar and back-key handling, then schedules
 * loadWebContent 700 ms later. loadWebContent loads the URL with a token header and attaches a
 * CustomWebClient that receives the progress bar. Hardware back steps through the web view's
 * history before leaving the screen.
 */
package com.mivimex.mobile.android.pacificorp.activity

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.PacModalActivity
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType
import com.mivimex.mobile.android.pacificorp.util.CustomWebClient
import com.mivimex.mobile.android.pacificorp.util.Log
import com.mivimex.mobile.android.pacificorp.view.PacBar

class WebViewActivity : PacModalActivity() {

    var url: String? = null
    var flurry: String? = null
    var titleText: String? = null

    /**
     * Returns the extra passed under INTENT_KEY_FLURRY, or null when the caller omits it.
     */
    override fun getAnalyticsEventDescription(): String? {
        return flurry
    }

    override fun getAuthenticationType(): ViewAuthenticationType {
        return ViewAuthenticationType.UNAUTHENTICATED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.pac_activity__webview)

        val intent = intent
        if (intent != null) {
            url = intent.getStringExtra(INTENT_KEY_URL)
            flurry = intent.getStringExtra(INTENT_KEY_FLURRY)
            titleText = intent.getStringExtra(INTENT_KEY_TITLE)
            findViewById<ProgressBar>(R.id.progress_bar).setVisibility(View.VISIBLE)
            setupAppBar()

            // On key-down, back goes to the previous page while the web view has history.
            // Returning false in all other cases lets the activity handle back once no history is
            // left.
            findViewById<WebView>(R.id.article_webview).setOnKeyListener(View.OnKeyListener { view, keyCode, event ->
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    val webView = view as WebView
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> if (webView.canGoBack()) {
                            webView.goBack()
                            return@OnKeyListener true
                        }
                    }
                }
                false
            })
            val handler = Handler()
            // A Handler created here posts to this thread's looper, so the load runs 700 ms later
            // on the UI thread.
            handler.postDelayed({ loadWebContent() }, 700)

        }
    }

    /**
     * The up arrow goes through onBackPressed, so it behaves like the system back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    protected fun setupAppBar() {
        val bar = findViewById<PacBar>(R.id.pac_bar)
        if (bar != null) {
            // A missing title extra shows as an empty title.
            bar.titleText = if (titleText != null) titleText!! else ""
            setSupportActionBar(bar.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            invalidateOptionsMenu()
        }
    }

    /**
     * If the URL extra is missing, url!! throws, and the catch block logs it instead of crashing.
     * The token is sent as the UserAuthToken request header on this first load.
     */
    fun loadWebContent() {
        try {
            val headers = HashMap<String, String>()
            headers.put("UserAuthToken", PacificorpStitchManager.getInstance().getToken())
            findViewById<WebView>(R.id.article_webview).loadUrl(this.url!!, headers)
            findViewById<WebView>(R.id.article_webview).settings.javaScriptEnabled = true
            // Load the WebViewClient
            findViewById<WebView>(R.id.article_webview).webViewClient = CustomWebClient(findViewById<ProgressBar>(R.id.progress_bar), resources)
        } catch (e: Exception) {
            Log.e("ifdebug", "Error: no valid URL provided.")
        }
    }

    /**
     * Extra keys that callers use when building the Intent and that onCreate reads back.
     */
    companion object {
        const val INTENT_KEY_URL = "INTENT_KEY_URL"
        const val INTENT_KEY_FLURRY = "INTENT_KEY_FLURRY"
        const val INTENT_KEY_TITLE = "INTENT_KEY_TITLE"
    }
}
