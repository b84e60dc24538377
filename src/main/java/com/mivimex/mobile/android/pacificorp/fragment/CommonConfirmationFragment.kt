/*
 * Shows a reusable confirmation screen whose title, body, toolbar title and optional return
 * destination all come from the arguments built by newInstanceBundle. The OK button either pops
 * back to that destination, keeping it on the stack, or does a single pop. The app bar is
 * installed without an up arrow or a default title.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.view.PacBar

class CommonConfirmationFragment : MvvmPacFragment<CommonConfirmationViewModel>() {

    companion object {
        /**
         * Null strings are stored as null, which leaves the matching text empty. popTo is written
         * only when it is non-null, and that is what makes the containsKey check in onViewCreated
         * meaningful.
         */
        fun newInstanceBundle(toolbarTitle : String?, title : String?, body : String?, popTo : Int?) =
                Bundle().apply {
                    putString("title", title)
                    putString("body", body)
                    putString("toolbarTitle", toolbarTitle)
                    if (popTo != null) {
                        putInt("popTo", popTo)
                    }
                }
    }

    override fun getViewModel(): CommonConfirmationViewModel {
        return ViewModelProvider(this).get(CommonConfirmationViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pac__fragment__confirmation, container, false)
    }

    override fun getAnalyticsEventDescription(): String {
        return "Confirmation"
    }

    override fun setupAppBar(view: View) {
        // When the layout has no PacBar, the activity's action bar is left unchanged.
        val pacBar: PacBar? = view.findViewById(com.mivimex.mobile.android.pacificpower.R.id.pac_bar)
        if (null != pacBar) {
            setHasOptionsMenu(false)
            (activity as AppCompatActivity).run {
                setSupportActionBar(pacBar.toolbar)
                supportActionBar!!.setDisplayHomeAsUpEnabled(false)
                supportActionBar!!.setDisplayShowTitleEnabled(false)
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClick(requireView().findViewById<Button>(R.id.btnOk)) {
            // getInt falls back to 0 when no popTo was passed, so only read it when present
            val popTo = arguments?.takeIf { it.containsKey("popTo") }?.getInt("popTo")
            if (popTo != null){
                // Back to the flow's first screen, which stays (e.g. more time to pay)
                popFlow(popTo, false)
            }else{
                pop()
            }
        }

        val title = requireView().findViewById<TextView>(R.id.tvTitle)
        title.text = arguments?.getString("title")

        val body = requireView().findViewById<TextView>(R.id.tvBodyText)
        body.text = arguments?.getString("body")

        val toolbarTitle = requireView().findViewById<PacBar>(R.id.pac_bar)
        // A missing toolbar title falls back to an empty string, while a missing title or body is
        // set as null.
        toolbarTitle.titleText = arguments?.getString("toolbarTitle") ?: ""
    }
}
