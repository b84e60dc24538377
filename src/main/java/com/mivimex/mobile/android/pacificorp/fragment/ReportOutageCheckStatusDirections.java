/*
 * Describes the navigation from the outage status screen to the outage confirmation screen as a
 * NavDirections object. The action carries only its id and an empty argument bundle. Equality,
 * hashing and the string form depend only on that id.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class ReportOutageCheckStatusDirections {
  public static ActionReportOutageCheckStatusToReportOutageConfirmation actionReportOutageCheckStatusToReportOutageConfirmation(
      ) {
    // Each call returns a new instance, but all instances compare equal because they share the
    // class and action id.
    return new ActionReportOutageCheckStatusToReportOutageConfirmation();
  }

  public static class ActionReportOutageCheckStatusToReportOutageConfirmation implements NavDirections {
    @Override
    public Bundle getArguments() {
      // Always empty, so callers that need the alerts flag pass their own bundle, as
      // ReportOutageCheckStatus does.
      Bundle __result = new Bundle();
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_reportOutageCheckStatus_to_reportOutageConfirmation;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionReportOutageCheckStatusToReportOutageConfirmation that = (ActionReportOutageCheckStatusToReportOutageConfirmation) object;
      if (getActionId() != that.getActionId()) {
          return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Consistent with equals, which compares only the action id: the result is 31 plus the id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionReportOutageCheckStatusToReportOutageConfirmation(actionId=" + getActionId() + "){"
          + "}";
    }
  }
}
