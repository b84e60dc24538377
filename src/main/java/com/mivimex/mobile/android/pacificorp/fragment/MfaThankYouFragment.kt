/*
 * Inflates the thank-you layout and sends both the done button and the back dispatcher to one
 * finishFlow, so the two exits behave the same. It reports itself as unauthenticated to the base
 * fragment.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.addCallback
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.PacFragment
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType

/**
 * The last screen of the MFA enrolment (destination mfaThankYouFragment). Done, like back, ends
 * MfaActivity with RESULT_OK.
 */
class MfaThankYouFragment : PacFragment() {

    override fun getAnalyticsEventDescription(): String = "MFA thank you"

    override fun getAuthenticationType(): ViewAuthenticationType = ViewAuthenticationType.UNAUTHENTICATED

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.pac_fragment__mfa__thank_you, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_done).setOnClickListener { finishFlow() }
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // back then gets its default handling again.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { finishFlow() }
    }

    private fun finishFlow() {
        // With ?. both steps do nothing if the fragment is already detached from its activity.
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }
}
