/*
 * Supplies the three navigation actions that leave the sign-in screen. They go to the dashboard
 * with no arguments, to password change with a required userId plus an optional securityToken and
 * email, and into the mfa graph with a showPicker flag. Each factory returns a new NavDirections
 * object whose setters chain and whose getArguments copies its fields into a fresh Bundle under
 * the destination's argument names. Equality and hashing cover every field plus the action id.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class SignInFragmentDirections {
  public static ActionSignInFragmentToDashboardFragment actionSignInFragmentToDashboardFragment(
      ) {
    return new ActionSignInFragmentToDashboardFragment();
  }

  /**
   * userId must be non-null, or the constructor throws IllegalArgumentException.
   */
  public static ActionSignInFragmentToChangePasswordFragment actionSignInFragmentToChangePasswordFragment(
      String userId) {
    return new ActionSignInFragmentToChangePasswordFragment(userId);
  }

  /**
   * showPicker starts as true, so a caller must call setShowPicker(false) to pass false.
   */
  public static ActionSignInFragmentToMfaGraph actionSignInFragmentToMfaGraph() {
    return new ActionSignInFragmentToMfaGraph();
  }

  /**
   * This action carries nothing but its action id, so every instance equals every other.
   */
  public static class ActionSignInFragmentToDashboardFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_signInFragment_to_dashboardFragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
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

      ActionSignInFragmentToDashboardFragment that = (ActionSignInFragmentToDashboardFragment) object;
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // The hash works out to 31 plus the action id, the same as the other argument-free actions.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSignInFragmentToDashboardFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }

  public static class ActionSignInFragmentToChangePasswordFragment implements NavDirections {
    private String userId;

    private String securityToken;

    private String email;

    /**
     * The null check runs after the fields are assigned, but the exception still keeps the object
     * from reaching the caller.
     */
    public ActionSignInFragmentToChangePasswordFragment(String userId) {
      this.securityToken = null;
      this.email = null;
      this.userId = userId;
      if (userId == null) {
        throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
      }
    }

    /**
     * This repeats the constructor's non-null rule, so userId stays non-null for the object's
     * whole life.
     */
    public ActionSignInFragmentToChangePasswordFragment setUserId(String userId) {
      if (userId == null) {
        throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
      }
      this.userId = userId;
      return this;
    }

    /**
     * Unlike userId, securityToken and email accept null, and null is their default.
     */
    public ActionSignInFragmentToChangePasswordFragment setSecurityToken(String securityToken) {
      this.securityToken = securityToken;
      return this;
    }

    public ActionSignInFragmentToChangePasswordFragment setEmail(String email) {
      this.email = email;
      return this;
    }

    @Override
    public int getActionId() {
      return R.id.action_signInFragment_toChangePasswordFragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      // A null token or email is still stored under its key as a null value, so the key is present
      // in the Bundle either way.
      Bundle __outBundle = new Bundle();
      __outBundle.putString("userId", this.userId);
      __outBundle.putString("securityToken", this.securityToken);
      __outBundle.putString("email", this.email);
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

      ActionSignInFragmentToChangePasswordFragment that = (ActionSignInFragmentToChangePasswordFragment) object;
      if (userId != null ? !userId.equals(that.userId) : that.userId != null) {
        return false;
      }
      // These null-safe comparisons are needed because securityToken and email may be null.
      if (securityToken != null ? !securityToken.equals(that.securityToken) : that.securityToken != null) {
        return false;
      }
      if (email != null ? !email.equals(that.email) : that.email != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (userId != null ? userId.hashCode() : 0);
      // A null field adds 0 to the hash, which matches equals treating two nulls as equal.
      result = 31 * result + (securityToken != null ? securityToken.hashCode() : 0);
      result = 31 * result + (email != null ? email.hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSignInFragmentToChangePasswordFragment(actionId=" + getActionId() + "){"
          + "userId=" + userId
          + ", securityToken=" + securityToken
          + ", email=" + email
          + "}";
    }
  }

  public static class ActionSignInFragmentToMfaGraph implements NavDirections {
    private boolean showPicker;

    /**
     * showPicker defaults to true when the caller never sets it.
     */
    public ActionSignInFragmentToMfaGraph() {
      this.showPicker = true;
    }

    public ActionSignInFragmentToMfaGraph setShowPicker(boolean showPicker) {
      this.showPicker = showPicker;
      return this;
    }

    @Override
    public int getActionId() {
      return R.id.action_signInFragment_to_mfa_graph;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // The flag is written with putBoolean, so the destination reads a boolean under showPicker.
      __outBundle.putBoolean("showPicker", this.showPicker);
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

      ActionSignInFragmentToMfaGraph that = (ActionSignInFragmentToMfaGraph) object;
      // The flag is compared and then the action id; the primitive needs no null check.
      if (showPicker != that.showPicker) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // The boolean hashes as 1 or 0: with showPicker true the running result is 31 * 1 + 1 = 32,
      // then 31 * 32 + actionId = 992 + actionId.
      result = 31 * result + (showPicker ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionSignInFragmentToMfaGraph(actionId=" + getActionId() + "){"
          + "showPicker=" + showPicker
          + "}";
    }
  }
}
