/*
 * Collects the navigation actions that lead from the alerts management screen to five
 * destinations: projected bill, bill notice, add text number, add secondary phone number, and the
 * WklyEnCostNotice fragment. Each static factory returns a new instance of its own nested action
 * class, which a caller can pass to a NavController, for example through
 * PacFragment.navigate(NavDirections). None of these actions takes arguments, so the classes
 * differ only in the action id they return. Equality and hashing rest on that id alone.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

public class AlertsManagementFragmentDirections {
  /**
   * Each call returns a distinct object, but any two results are equal because equals compares
   * only action ids.
   */
  @NonNull
  public static ActionAlertsManagementFragmentToAlertsProjectedBillFragment actionAlertsManagementFragmentToAlertsProjectedBillFragment(
      ) {
    return new ActionAlertsManagementFragmentToAlertsProjectedBillFragment();
  }

  @NonNull
  public static ActionAlertsManagementFragmentToAlertsBillNoticeFragment actionAlertsManagementFragmentToAlertsBillNoticeFragment(
      ) {
    return new ActionAlertsManagementFragmentToAlertsBillNoticeFragment();
  }

  @NonNull
  public static ActionAlertsManagementFragmentToAlertsAddTextNumberFragment actionAlertsManagementFragmentToAlertsAddTextNumberFragment(
      ) {
    return new ActionAlertsManagementFragmentToAlertsAddTextNumberFragment();
  }

  @NonNull
  public static ActionAlertsManagementFragmentToAddSecondaryPhoneNumberFragment actionAlertsManagementFragmentToAddSecondaryPhoneNumberFragment(
      ) {
    return new ActionAlertsManagementFragmentToAddSecondaryPhoneNumberFragment();
  }

  @NonNull
  public static ActionAlertsManagementFragmentToAlertsWklyEnCostNoticeFragment actionAlertsManagementFragmentToAlertsWklyEnCostNoticeFragment(
      ) {
    return new ActionAlertsManagementFragmentToAlertsWklyEnCostNoticeFragment();
  }

  /**
   * Action toward the projected bill fragment. It carries no arguments.
   */
  public static class ActionAlertsManagementFragmentToAlertsProjectedBillFragment implements NavDirections {
    @NonNull
    public Bundle getArguments() {
      // Returns a fresh empty Bundle each time, so anything a caller adds to it does not carry
      // over to later navigations.
      Bundle __result = new Bundle();
      return __result;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      // Comparing getClass rather than using instanceof means an action of any other class is
      // never equal to this one.
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionAlertsManagementFragmentToAlertsProjectedBillFragment that = (ActionAlertsManagementFragmentToAlertsProjectedBillFragment) object;
      return getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      // Only the action id feeds the hash, matching equals. For example, an id of 100 would hash
      // to 131.
      return 31 + getActionId();
    }

    @Override
    public String toString() {
      // The trailing "{}" lists no arguments because this action has none.
      return "ActionAlertsManagementFragmentToAlertsProjectedBillFragment(actionId=" + getActionId() + "){}";
    }

    @Override
    public int getActionId() {
      // This is the id of the graph action, not of the destination. NavController looks it up from
      // the current destination, so navigating with it works only where that action is defined.
      return com.mivimex.mobile.android.pacificorp.R.id.action_alertsManagementFragment_to_alertsProjectedBillFragment;
    }
  }

  /**
   * Action toward the bill notice fragment. It has the same shape as the projected-bill action,
   * with only its action id changed.
   */
  public static class ActionAlertsManagementFragmentToAlertsBillNoticeFragment implements NavDirections {
    @NonNull
    public Bundle getArguments() {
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
      ActionAlertsManagementFragmentToAlertsBillNoticeFragment that = (ActionAlertsManagementFragmentToAlertsBillNoticeFragment) object;
      return getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      return 31 + getActionId();
    }

    @Override
    public String toString() {
      return "ActionAlertsManagementFragmentToAlertsBillNoticeFragment(actionId=" + getActionId() + "){}";
    }

    @Override
    public int getActionId() {
      return com.mivimex.mobile.android.pacificorp.R.id.action_alertsManagementFragment_to_alertsBillNoticeFragment;
    }
  }

  /**
   * Action toward the add-text-number fragment, with its own action id and no arguments.
   */
  public static class ActionAlertsManagementFragmentToAlertsAddTextNumberFragment implements NavDirections {
    @NonNull
    public Bundle getArguments() {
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
      ActionAlertsManagementFragmentToAlertsAddTextNumberFragment that = (ActionAlertsManagementFragmentToAlertsAddTextNumberFragment) object;
      return getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      return 31 + getActionId();
    }

    @Override
    public String toString() {
      return "ActionAlertsManagementFragmentToAlertsAddTextNumberFragment(actionId=" + getActionId() + "){}";
    }

    @Override
    public int getActionId() {
      return com.mivimex.mobile.android.pacificorp.R.id.action_alertsManagementFragment_to_alertsAddTextNumberFragment;
    }
  }

  /**
   * Action toward the secondary phone number fragment. Like the others, it takes no arguments.
   */
  public static class ActionAlertsManagementFragmentToAddSecondaryPhoneNumberFragment implements NavDirections {
    @NonNull
    public Bundle getArguments() {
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
      ActionAlertsManagementFragmentToAddSecondaryPhoneNumberFragment that = (ActionAlertsManagementFragmentToAddSecondaryPhoneNumberFragment) object;
      return getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      return 31 + getActionId();
    }

    @Override
    public String toString() {
      return "ActionAlertsManagementFragmentToAddSecondaryPhoneNumberFragment(actionId=" + getActionId() + "){}";
    }

    @Override
    public int getActionId() {
      return com.mivimex.mobile.android.pacificorp.R.id.action_alertsManagementFragment_to_addSecondaryPhoneNumberFragment;
    }
  }

  /**
   * Action toward the WklyEnCostNotice fragment.
   */
  public static class ActionAlertsManagementFragmentToAlertsWklyEnCostNoticeFragment implements NavDirections {
    @NonNull
    public Bundle getArguments() {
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
      ActionAlertsManagementFragmentToAlertsWklyEnCostNoticeFragment that = (ActionAlertsManagementFragmentToAlertsWklyEnCostNoticeFragment) object;
      return getActionId() == that.getActionId();
    }

    @Override
    public int hashCode() {
      return 31 + getActionId();
    }

    @Override
    public String toString() {
      return "ActionAlertsManagementFragmentToAlertsWklyEnCostNoticeFragment(actionId=" + getActionId() + "){}";
    }

    @Override
    public int getActionId() {
      // This id's spelling, with an upper-case "AlertsManagementFragment", must stay exactly as
      // the navigation resources declare it.
      return com.mivimex.mobile.android.pacificorp.R.id.action_AlertsManagementFragment_to_alertsWklyEnCostNoticeFragment;
    }
  }
}
