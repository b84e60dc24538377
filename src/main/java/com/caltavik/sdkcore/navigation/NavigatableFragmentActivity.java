/*
 * Routes back presses and fragment pushes from an activity to the NavigationControllerFragment in
 * its fragment container. It falls back to the default back behavior when the container holds
 * something else or the controller has nothing left to pop.
 */
package com.caltavik.sdkcore.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.caltavik.sdkcore.base.BaseActivity;

public abstract class NavigatableFragmentActivity extends BaseActivity
{

  // Since there's no tab bar, this activity pretty much just handles back button behavior


  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onBackPressed()
  {
    Fragment f = getSupportFragmentManager().findFragmentById(getFragmentContainer());
    if(f instanceof NavigationControllerFragment)
    {
      NavigationControllerFragment c = (NavigationControllerFragment)f;
      // The controller returns false when only its root entry remains, so the activity then
      // handles back itself.
      if(!c.onBackPressed())
      {
        super.onBackPressed();
      }
    }
    else
    {
      super.onBackPressed();
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
  }


  public void fragmentTransitionWithinNavigationControllerFragment(Fragment fragment)
  {
    // Assumes the container holds a NavigationControllerFragment; any other fragment fails the
    // cast.
    NavigationControllerFragment f = (NavigationControllerFragment) getSupportFragmentManager().findFragmentById(getFragmentContainer());
    f.fragmentTransition(fragment);
  }

  public void fragmentTransitionReplaceWithinNavigationControllerFragment(Fragment fragment)
  {
    NavigationControllerFragment f = (NavigationControllerFragment) getSupportFragmentManager().findFragmentById(getFragmentContainer());
    f.fragmentTransitionReplace(fragment);
  }

}
