/*
 * Describes three navigation actions out of the dashboard, to sign-in, user settings and account
 * selection, each as a NavDirections class built by a static factory that takes no arguments. None
 * of them carries arguments: getArguments returns a new empty Bundle each time. Each class's
 * identity is just its fixed action id, and equals, hashCode and toString are all derived from
 * that id.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class DashboardFragmentDirections {
  @NonNull
  public static ActionDashboardFragmentToSignInFragment actionDashboardFragmentToSignInFragment(
      ) {
    return new ActionDashboardFragmentToSignInFragment();
  }

  @NonNull
  public static ActionDashboardFragmentToUserSettingsFragment actionDashboardFragmentToUserSettingsFragment(
      ) {
    return new ActionDashboardFragmentToUserSettingsFragment();
  }

  @NonNull
  public static ActionDashboardFragmentToAccountSelectionFragment actionDashboardFragmentToAccountSelectionFragment(
      ) {
    return new ActionDashboardFragmentToAccountSelectionFragment();
  }

  /**
   * Sign-in action. Apart from the class name, getActionId is the only member that differs from
   * its two siblings.
   */
  public static class ActionDashboardFragmentToSignInFragment implements NavDirections {
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      return __outBundle;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object __another) {
      if (this == __another) return true;
      // Comparing getClass rather than using instanceof keeps the three action classes from ever
      // comparing equal to each other, even though they share the same shape.
      if (__another == null || getClass() != __another.getClass()) return false;
      ActionDashboardFragmentToSignInFragment that = (ActionDashboardFragmentToSignInFragment) __another;
      return true
          && getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Starting from 1, the hash is 31 * 1 + actionId, so an id of 100 would give 131. It depends
      // only on the id, which keeps it consistent with equals.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The empty braces at the end reflect that no arguments are held.
      return "ActionDashboardFragmentToSignInFragment(actionId=" + getActionId() + "){}";
    }

    @Override
    public int getActionId() {
      return R.id.action_dashboardFragment_to_signInFragment;
    }
  }

  /**
   * Same shape as the sign-in action; only the class name and the reported action id differ.
   */
  public static class ActionDashboardFragmentToUserSettingsFragment implements NavDirections {
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      return __outBundle;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object __another) {
      if (this == __another) return true;
      if (__another == null || getClass() != __another.getClass()) return false;
      ActionDashboardFragmentToUserSettingsFragment that = (ActionDashboardFragmentToUserSettingsFragment) __another;
      return true
          && getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionDashboardFragmentToUserSettingsFragment(actionId=" + getActionId() + "){}";
    }

    @Override
    public int getActionId() {
      return R.id.action_dashboardFragment_to_userSettingsFragment;
    }
  }

  /**
   * Account selection action. Like the others, it is equal only to instances of its own class, and
   * any two such instances always match because the action id is constant.
   */
  public static class ActionDashboardFragmentToAccountSelectionFragment implements NavDirections {
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      return __outBundle;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object __another) {
      if (this == __another) return true;
      if (__another == null || getClass() != __another.getClass()) return false;
      ActionDashboardFragmentToAccountSelectionFragment that = (ActionDashboardFragmentToAccountSelectionFragment) __another;
      return true
          && getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionDashboardFragmentToAccountSelectionFragment(actionId=" + getActionId() + "){}";
    }

    @Override
    public int getActionId() {
      // This id is what the navigation controller uses to resolve the destination, so it must
      // match the action declared in the navigation graph.
      return R.id.action_dashboardFragment_to_accountSelectionFragment;
    }
  }
}
