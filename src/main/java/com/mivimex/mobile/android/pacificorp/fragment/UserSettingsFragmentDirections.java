/*
 * Navigation actions from the user settings screen to three destinations: fingerprint, change
 * password and MFA settings. The fingerprint and MFA actions carry no arguments, so any two
 * instances of the same one are equal. The change-password action needs a userId and can carry an
 * optional securityToken, and its equality covers both strings and the action id. Each action
 * implements NavDirections, so the navigator reads the destination id from getActionId and the
 * arguments from getArguments.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.mivimex.mobile.android.pacificorp.R;

public class UserSettingsFragmentDirections {
  @NonNull
  public static ActionUserSettingsFragmentToFingerprintFragment actionUserSettingsFragmentToFingerprintFragment(
      ) {
    return new ActionUserSettingsFragmentToFingerprintFragment();
  }

  @NonNull
  public static ActionUserSettingsFragmentToChangePasswordFragment actionUserSettingsFragmentToChangePasswordFragment(
      @NonNull String userId) {
    return new ActionUserSettingsFragmentToChangePasswordFragment(userId);
  }

  @NonNull
  public static ActionUserSettingsFragmentToMfaSettingsFragment actionUserSettingsFragmentToMfaSettingsFragment(
      ) {
    return new ActionUserSettingsFragmentToMfaSettingsFragment();
  }

  /**
   * Has no fields, so equals and hashCode depend only on the action id.
   */
  public static class ActionUserSettingsFragmentToFingerprintFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_userSettingsFragment_to_fingerprintFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      // Returns a new, empty Bundle on every call.
      Bundle __outBundle = new Bundle();
      return __outBundle;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionUserSettingsFragmentToFingerprintFragment that = (ActionUserSettingsFragmentToFingerprintFragment) object;
      if (getActionId() != that.getActionId()) {
          return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionUserSettingsFragmentToFingerprintFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }

  public static class ActionUserSettingsFragmentToChangePasswordFragment implements NavDirections {
    @NonNull
    private String userId;

    /**
     * Stays null unless setSecurityToken is called.
     */
    @Nullable
    private String securityToken = null;

    public ActionUserSettingsFragmentToChangePasswordFragment(@NonNull String userId) {
      // Enforces the non-null rule at run time by throwing IllegalArgumentException, not only
      // through the annotation.
      if (userId == null) {
        throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
      }
      this.userId = userId;
    }

    @NonNull
    public ActionUserSettingsFragmentToChangePasswordFragment setUserId(@NonNull String userId) {
      // Applies the same null check as the constructor, so userId can never become null.
      if (userId == null) {
        throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
      }
      this.userId = userId;
      return this;
    }

    @NonNull
    public ActionUserSettingsFragmentToChangePasswordFragment setSecurityToken(
        @Nullable String securityToken) {
      // Accepts null, which resets the token to its default.
      this.securityToken = securityToken;
      return this;
    }

    @Override
    public int getActionId() {
      return R.id.action_userSettingsFragment_to_changePasswordFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // Writes under the keys "userId" and "securityToken"; an unset token is still written, with
      // a null value.
      __outBundle.putString("userId", this.userId);
      __outBundle.putString("securityToken", this.securityToken);
      return __outBundle;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionUserSettingsFragmentToChangePasswordFragment that = (ActionUserSettingsFragmentToChangePasswordFragment) object;
      // Written in a null-tolerant form even though userId cannot be null after construction.
      if (userId != null ? !userId.equals(that.userId) : that.userId != null) {
          return false;
      }
      if (securityToken != null ? !securityToken.equals(that.securityToken) : that.securityToken != null) {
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
      // Combines userId, securityToken and the action id with a multiplier of 31, the same fields
      // equals uses.
      result = 31 * result + (userId != null ? userId.hashCode() : 0);
      result = 31 * result + (securityToken != null ? securityToken.hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionUserSettingsFragmentToChangePasswordFragment(actionId=" + getActionId() + "){"
          + "userId=" + userId
          + ", securityToken=" + securityToken
          + "}";
    }
  }

  /**
   * Same shape as the fingerprint action: it has no arguments, and equality depends only on the
   * action id.
   */
  public static class ActionUserSettingsFragmentToMfaSettingsFragment implements NavDirections {
    @Override
    public int getActionId() {
      return R.id.action_userSettingsFragment_to_mfaSettingsFragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      return __outBundle;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionUserSettingsFragmentToMfaSettingsFragment that = (ActionUserSettingsFragmentToMfaSettingsFragment) object;
      // Two instances of this class always share the same action id, so this check never fails
      // between them.
      if (getActionId() != that.getActionId()) {
          return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionUserSettingsFragmentToMfaSettingsFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }
}
