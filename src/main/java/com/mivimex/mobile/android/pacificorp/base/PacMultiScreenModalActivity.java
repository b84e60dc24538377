/*
 * On configuration changes such as rotation, finds the fragment shown in fragment_container and
 * resets its root view's top and side padding from the modal dimension resources, keeping its
 * bottom padding. Each step logs and returns if the fragment or its view is missing or the lookup
 * throws.
 */
package com.mivimex.mobile.android.pacificorp.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.content.res.Configuration;
import android.view.View;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.util.Log;

public abstract class PacMultiScreenModalActivity extends PacBaseActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Try to get the currently active fragment
        FragmentManager manager = getSupportFragmentManager();
        final Fragment fragment;
        try {
            // This ID needs to be set on the FrameLayout that contains the fragments
            int fragmentContainerId = R.id.fragment_container;
            // Returns the fragment currently shown in that container. If the container is empty,
            // nothing is adjusted.
            fragment = manager.findFragmentById(fragmentContainerId);
            if (fragment == null) {
                Log.e("ifdebug", "The FrameLayout that contains the fragments should have ID 'fragment_container'");
                return;
            }
        } catch (final Exception exception) {
            Log.e("ifdebug", "Failed to find current fragment");
            return;
        }

        // Try to update the fragment's view
        try {
            final View rootView = fragment.getView();
            if (rootView == null) {
                Log.e("ifdebug", "The outermost layout of the XML file should have ID 'root'");
                return;
            }

            // Adjust the modal's padding to the new orientation
            int paddingTop = (int) getResources().getDimension(R.dimen.modal_external_padding_vertical);
            int paddingLeft = (int) getResources().getDimension(R.dimen.modal_external_padding_horizontal);
            // Both sides get the same horizontal padding, and the existing bottom padding is kept.
            rootView.setPadding(paddingLeft, paddingTop, paddingLeft, rootView.getPaddingBottom());
            Log.d("ifdebug", "MultiScreenModalActivity: changed orientation and padding");
        } catch (final Exception exception) {
            Log.e("ifdebug", "Failed to update view");
        }
    }
}
