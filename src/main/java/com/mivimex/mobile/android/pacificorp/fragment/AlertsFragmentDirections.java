/*
 * Describes the one navigation action from the alerts screen to alert management as a
 * NavDirections value that carries no arguments. Equality and hash depend only on the action id,
 * so any two instances are equal.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class AlertsFragmentDirections {
  @NonNull
  public static ActionAlertsFragmentToAlertsManagementFragment actionAlertsFragmentToAlertsManagementFragment(
      ) {
    return new ActionAlertsFragmentToAlertsManagementFragment();
  }

  public static class ActionAlertsFragmentToAlertsManagementFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_alertsFragment_to_alertsManagementFragment;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
      // A new, empty Bundle is returned each time, because this action takes no arguments.
      Bundle __outArgs = new Bundle();
      return __outArgs;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionAlertsFragmentToAlertsManagementFragment that = (ActionAlertsFragmentToAlertsManagementFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Starting from 1, the hash works out to 31 plus the action id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionAlertsFragmentToAlertsManagementFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }
}
