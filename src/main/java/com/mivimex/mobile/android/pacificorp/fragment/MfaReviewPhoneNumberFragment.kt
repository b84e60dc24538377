/*
 * Shows the phone number on file so the user can confirm it during multi-factor enrollment, then
 * moves on according to the states its view model reports. The view model fills the number and the
 * no-access text. That text becomes an in-app update link for authenticated users, or dialable
 * phone links for anyone else. The continue and cancel buttons hand off to submit and cancel. The
 * view model is started only after every listener is set, and its state strings lead to the
 * thank-you screen, a pop back, or an error message.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.activity.MfaActivity
import com.mivimex.mobile.android.pacificorp.base.MvvmMfaBaseFragment
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType
import com.mivimex.mobile.android.pacificorp.util.TextUtil
import com.mivimex.mobile.android.pacificorp.viewmodels.MfaReviewPhoneNumberViewModel

class MfaReviewPhoneNumberFragment : MvvmMfaBaseFragment<MfaReviewPhoneNumberViewModel>() {
    override fun getViewModel(): MfaReviewPhoneNumberViewModel =
        ViewModelProvider(this).get(MfaReviewPhoneNumberViewModel::class.java)

    override fun getAnalyticsEventDescription(): String = getString(R.string.flurry_node_mfa_review_phone)

    override fun getAuthenticationType(): ViewAuthenticationType = ViewAuthenticationType.AUTHENTICATED

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pac_fragment__mfa__review_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pn = this.vm.phoneNumber
        bind(pn , requireView().findViewById<TextView>(R.id.tv_phone_number))

        // The text is set before the links are added, because Linkify.addLinks scans text that is
        // already in the view.
        requireView().findViewById<TextView>(R.id.tv_no_access).text = vm.getNoAccessText()
        // Authenticated users get a tappable link to the phone-number entry screen; otherwise only
        // the phone numbers found in the text become dialable.
        if (this.vm.isAuthenticated()) {
            TextUtil.setClickableLink(
                requireView().findViewById(R.id.tv_no_access),
                getString(R.string.mfa_review_phone__no_access_update_link),
                {
                    logAnalyticsEvent(R.string.flurry_event_mfa_tap_on_update_phone)
                    navigate(R.id.action_mfaReviewPhoneNumberFragment_to_mfaPhoneNumberFragment2)
                }
            )
        } else {
            Linkify.addLinks(
                requireView().findViewById<TextView>(R.id.tv_no_access),
                Linkify.PHONE_NUMBERS
            )
        }
        requireView().findViewById<Button>(R.id.btn_continue).setOnClickListener {
            vm.submit()
        }

        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            vm.cancel()
        }

        // Html.fromHtml turns the markup in the conditions string into spans, and the
        // LinkMovementMethod set below is what lets its links respond to taps.
        requireView().findViewById<TextView>(R.id.tv_conditions).text = Html.fromHtml(
            resources.getString(R.string.mfa_review_phone__conditions)
        )

        requireView().findViewById<TextView>(R.id.tv_conditions).movementMethod = LinkMovementMethod.getInstance()

        // Started after the buttons and text are wired, so any state it reports finds the screen
        // already set up.
        vm.start()
    }

    /**
     * Opens MfaActivity with a "mode" extra, the same key MfaPickerFragment reads back from its
     * activity intent, using request code 1753.
     */
    fun showMfa(mode: String) {
        val intent = Intent(activity, MfaActivity::class.java)
        intent.putExtra("mode", mode)
        startActivityForResult(intent, 1753)
    }

    override fun onStateChanged(state: String) {
        when (state) {
            "STATE_DONE" -> {
                navigate(R.id.action_mfaReviewPhoneNumberFragment_to_mfaThankYouFragment)
            }

            "STATE_CLOSE" -> {
                // Cancelling returns to the previous screen in the navigation stack instead of
                // finishing the activity.
                pop()
            }
            "DisplayErrorMessage" -> {
                showError()
            }
        }
    }
}
