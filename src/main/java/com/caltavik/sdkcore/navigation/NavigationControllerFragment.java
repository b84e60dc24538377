/*
 * Hosts a stack of child fragments in its contentView: each push adds the new fragment on top,
 * hides the previous one and records a back stack entry, so hidden fragments keep their views and
 * state. Every child is tagged with the back stack count at the moment it is added, and goBack
 * uses that tag to find the fragment beneath the top. A back press with more than one entry slides
 * the top view out, then shows the previous child, refreshes the host activity's action bar and
 * pops. The uniqueName lets TabbedActivity tell controllers apart and is saved with instance state
 * so it survives recreation.
 */
package com.caltavik.sdkcore.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.base.BaseActivity;
import com.nineoldandroids.animation.Animator;

public class NavigationControllerFragment extends Fragment
{
    // This navigation controller allows fragments to push other fragments to the backstack and still allow restoration and navigation

    // ---------------------------------------------------------------
    // ++++++++++++++++++++++++++ Instantiation +++++++++++++++++++++++++++++++
    // ---------------------------------------------------------------

    private static final String NAME_PARAM = "name";
    private Fragment initialFragment;


    private String uniqueName;

    /**
     * Leaves uniqueName null, so a name lookup in TabbedActivity cannot find this controller.
     */
    @Deprecated
    public static final NavigationControllerFragment newInstance(Fragment initialFragment)
    {
        NavigationControllerFragment frag = new NavigationControllerFragment();
        frag.initialFragment = initialFragment;
        return frag;
    }

    //Pass in a unique name to differentiate navigationControllerFragments in the backstack
    public static final NavigationControllerFragment newInstance(Fragment initialFragment, String uniqueName) {
        NavigationControllerFragment frag = new NavigationControllerFragment();
        frag.initialFragment = initialFragment;
        frag.uniqueName = uniqueName;
        return frag;
    }

    public NavigationControllerFragment() { } //Required empty constructor for process death

    // ---------------------------------------------------------------
    // ++++++++++++++++++++++++++ Lifecycle ++++++++++++++++++++++++++++++++
    // ---------------------------------------------------------------

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // uniqueName is set only by newInstance, not from arguments, so it is written here and
        // read back in onCreateView.
        super.onSaveInstanceState(outState);
        //Save unique name to differentiate navigation controllers in the backstack
        outState.putString(NAME_PARAM, uniqueName);


    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Hides every child except the one in contentView, so only the top of the stack is visible
        // when the fragment starts again.
        refreshFragmentState();
    }


  public String getName() {
    return uniqueName;
  }

    private void refreshFragmentState()
    {
        Fragment current = getChildFragmentManager().findFragmentById(getContentView());

        for (Fragment f : getChildFragmentManager().getFragments())
        {
            if (current != f && f != null)
            {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.hide(f);
                ft.commit();
                getChildFragmentManager().executePendingTransactions();
            }
        }
    }

    public boolean onBackPressed()
    {
        // More than one entry means there is a fragment beneath the top to return to; with only
        // the root left it returns false so the host activity decides.
        if (getChildFragmentManager().getBackStackEntryCount() > 1)
        {

            goBack();

            return true;
        }
        else
        {
            return false;
        }
    }

    public int getContentView()
    {
        return R.id.contentView;
    }

    public Fragment getActiveFragment()
    {
        if (isAdded())
        {
            FragmentManager fm = getChildFragmentManager();
            return fm.findFragmentById(getContentView());
        }
        return null;
    }

    /**
     * Relies on each child's tag being the back stack count when it was added: with three entries
     * tagged 0, 1 and 2, the top is 2 and the fragment to show is tagged 1.
     */
    private void goBack()
    {
        // Get previous fragment to go back to
        // Re-populate main screen (then go back previous fragment with animation)

        final Fragment back = getChildFragmentManager().findFragmentByTag(String.valueOf(getChildFragmentManager().getBackStackEntryCount() - 2));

        Fragment front = getChildFragmentManager().findFragmentById(getContentView());

        YoYo.with(Techniques.SlideOutLeft).duration(200).withListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                // The animation ends 200 ms later; if the fragment has left its activity by then,
                // the pop is skipped.
                if (getActivity() != null)
                {

                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();

                    // back was hidden when the top was pushed, so it is shown explicitly before
                    // the pop removes the top entry, and executePendingTransactions applies the
                    // pop at once.
                    ft.show(back);

                    ft.commit();

                    setUpActionBar(back);

                    getChildFragmentManager().popBackStack();
                    getChildFragmentManager().executePendingTransactions();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        }).playOn(front.getView());

    }

    public Fragment getCurrentFragment()
    {
        return getChildFragmentManager().findFragmentById(getContentView());
    }

    public void fragmentTransition(Fragment fragment)
    {

        Fragment oldFrag = getChildFragmentManager().findFragmentById(getContentView());
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The tag is the entry count before this push, e.g. the first push over the root is tagged
        // 1.
        ft.add(getContentView(), fragment,String.valueOf(getChildFragmentManager().getBackStackEntryCount()));

        if (oldFrag != null)
        {
            ft.hide(oldFrag);
        }

        ft.addToBackStack(null);
        ft.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    public void fragmentTransitionReplace(Fragment fragment)
    {
        // Pops the top synchronously, so the replacement gets the tag the removed fragment had,
        // e.g. tags 0, 1, 2 become 0, 1 and a new 2.
        getChildFragmentManager().popBackStackImmediate();
        fragmentTransition(fragment);
    }

    public void fragmentTransitionReset(Fragment fragment)
    {
        // An inclusive pop of the first entry clears the whole stack, root included, so the new
        // fragment becomes the root tagged 0.
        getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentTransition(fragment);
    }

    public void setUpActionBar(Fragment fragment)
    {
        if (getActivity() instanceof BaseActivity)
        {
            ((BaseActivity) getActivity()).setUpActionBar(fragment);
        }
    }

    public void popToFirst()
    {
        FragmentManager fm = getChildFragmentManager();
        // popBackStack is asynchronous, so the count does not shrink inside the loop: with 4
        // entries it queues 3 pops, leaving the root, and executePendingTransactions then applies
        // them.
        for (int i = 0; i < fm.getBackStackEntryCount() - 1; i++) //to pop all the way to the first fragment, pop the backstack (size) - 1 times
        {
            fm.popBackStack();
        }
        fm.executePendingTransactions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        getChildFragmentManager().findFragmentById(getContentView()).onActivityResult(requestCode, resultCode, data); //for fragment transitions
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Restore Persisted State

        if (savedInstanceState != null)
        {
            uniqueName = savedInstanceState.getString(NAME_PARAM);

        }
        View view = inflater.inflate(R.layout.core_navigation_controller_fragment, container, false);

        // After recreation the child manager restores its own back stack, so the initial fragment,
        // which the empty constructor leaves null, is added only on a first creation, tagged 0.
        if(getChildFragmentManager().getBackStackEntryCount() == 0)
        {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            
            ft.replace(getContentView(), initialFragment,String.valueOf(getChildFragmentManager().getBackStackEntryCount()));
            ft.addToBackStack(null);
            ft.commit();
            getChildFragmentManager().executePendingTransactions();
        }
        return view;
    }

}
