/*
 * Builds the navigation action from the add-text-number screen to the number validation screen.
 * The static factory returns a new action object, and because the action takes no arguments, only
 * its action id identifies it.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

public class AlertsAddTextNumberFragmentDirections {
  @NonNull
  public static ActionAlertsAddTextNumberFragmentToAlertsValidateNumberFragment actionAlertsAddTextNumberFragmentToAlertsValidateNumberFragment(
      ) {
    return new ActionAlertsAddTextNumberFragmentToAlertsValidateNumberFragment();
  }

  public static class ActionAlertsAddTextNumberFragmentToAlertsValidateNumberFragment implements NavDirections {
    @NonNull
    public Bundle getArguments() {
      // Returns a new empty Bundle on every call, since this action defines no arguments.
      Bundle __result = new Bundle();
      return __result;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionAlertsAddTextNumberFragmentToAlertsValidateNumberFragment that = (ActionAlertsAddTextNumberFragmentToAlertsValidateNumberFragment) object;
      // Two instances are equal whenever their action ids match, and every instance of this class
      // returns the same id.
      return getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      // The hash depends only on the action id, which keeps it consistent with equals.
      return 31 + getActionId();
    }

    @Override
    public String toString() {
      return "ActionAlertsAddTextNumberFragmentToAlertsValidateNumberFragment(actionId=" + getActionId() + "){}";
    }

    @Override
    public int getActionId() {
      return com.mivimex.mobile.android.pacificorp.R.id.action_alertsAddTextNumberFragment_to_alertsValidateNumberFragment;
    }
  }
}
