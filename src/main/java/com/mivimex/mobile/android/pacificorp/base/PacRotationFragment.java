package com.mivimex.mobile.android.pacificorp.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that re-inflates its layout on a configuration change, so orientation-specific layouts
 * apply without the fragment being recreated.
 */
public abstract class PacRotationFragment extends PacFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout specific to this fragment, but provide
        // a method for subclasses to inflate their layout else where
        return setUpView(inflater, container, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Remove all elements from the current view and re-inflate our new view
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

    private void populateViewForOrientation(final LayoutInflater inflater, final ViewGroup viewGroup) {
        // The old children are removed without requesting a layout. The new layout then goes into
        // the same root view, so getView stays the same object.
        viewGroup.removeAllViewsInLayout();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With attachToRoot true, inflate returns viewGroup, so onViewSetup receives the
                // old root here rather than the freshly inflated layout.
                setUpView(inflater, viewGroup, true);
            }
        // Give the view time to update before re-inflating it
        }, 150);
    }

    private View setUpView (LayoutInflater inflater, ViewGroup viewGroup, boolean attachToRoot) {
        View view = inflater.inflate(getLayoutResourceId(), viewGroup, attachToRoot);

        // The subclass gets the view to wire up and returns the view to use, which becomes the
        // fragment's view on first creation.
        return onViewSetup(view);
    }

    //Allow subclasses to specify their orientation layout
    protected abstract int getLayoutResourceId();
    protected abstract View onViewSetup(View view);


}
