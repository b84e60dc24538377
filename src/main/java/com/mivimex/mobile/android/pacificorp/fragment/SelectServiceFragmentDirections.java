/*
 * Describes the argument-free navigation action from service selection to the outage check status
 * screen; equality and hashing depend only on the action id.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class SelectServiceFragmentDirections {
  public static ActionSelectServiceFragmentToReportOutageCheckStatus actionSelectServiceFragmentToReportOutageCheckStatus(
      ) {
    // Each call returns a new instance, and all instances are equal to one another.
    return new ActionSelectServiceFragmentToReportOutageCheckStatus();
  }

  public static class ActionSelectServiceFragmentToReportOutageCheckStatus implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_selectServiceFragment_to_reportOutageCheckStatus;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // The Bundle is always empty, so nothing travels with this action; SelectServiceFragment
      // stores the eligible outage response in ServicePointsManager before navigating.
      Bundle __outBundle = new Bundle();
      return __outBundle;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }

      ActionSelectServiceFragmentToReportOutageCheckStatus that = (ActionSelectServiceFragmentToReportOutageCheckStatus) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // The hash works out to 31 * 1 + actionId, that is 31 plus the action id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSelectServiceFragmentToReportOutageCheckStatus(actionId=" + getActionId() + "){"
          + "}";
    }
  }
}
