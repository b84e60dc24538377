/*
 * Holds the typed arguments for the change-password screen: a required userId and an optional
 * securityToken that defaults to null. fromBundle reads and checks the arguments, and toBundle
 * writes both keys back. Builder creates a new set of arguments or copies an existing one for
 * editing. equals and hashCode compare both fields in a null-safe way.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ChangePasswordFragmentArgs {
  private String userId;

  private String securityToken = null;

  private ChangePasswordFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static ChangePasswordFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ChangePasswordFragmentArgs __result = new ChangePasswordFragmentArgs();
    // The class loader is set before reading, so values unparcelled from the Bundle resolve with
    // this class's loader.
    bundle.setClassLoader(ChangePasswordFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("userId")) {
      String userId;
      userId = bundle.getString("userId");
      // If the key is present but its value is null, an exception is thrown, just as when the key
      // is missing.
      if (userId == null) {
        throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
      }
      __result.userId = userId;
    } else {
      throw new IllegalArgumentException("Required argument \"userId\" is missing and does not have an android:defaultValue");
    }
    // An absent key keeps the null default, and a key mapped to null is also accepted, so this
    // argument is never rejected.
    if (bundle.containsKey("securityToken")) {
      String securityToken;
      securityToken = bundle.getString("securityToken");
      __result.securityToken = securityToken;
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getUserId() {
    return userId;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getSecurityToken() {
    return securityToken;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __outBundle = new Bundle();
    __outBundle.putString("userId", this.userId);
    // securityToken is written even when it is null. fromBundle on this output therefore finds the
    // key and restores the same null value.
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
    ChangePasswordFragmentArgs that = (ChangePasswordFragmentArgs) object;
    if (userId != null ? !userId.equals(that.userId) : that.userId != null) {
      return false;
    }
    if (securityToken != null ? !securityToken.equals(that.securityToken) : that.securityToken != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // A null field adds 0. With both fields null the result is 31 * (31 * 1 + 0) + 0 = 961.
    result = 31 * result + (userId != null ? userId.hashCode() : 0);
    result = 31 * result + (securityToken != null ? securityToken.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ChangePasswordFragmentArgs{"
        + "userId=" + userId
        + ", securityToken=" + securityToken
        + "}";
  }

  public static class Builder {
    private String userId;

    private String securityToken = null;

    /**
     * The values are copied without checking them again, so the builder starts exactly from an
     * existing args object.
     */
    public Builder(@NonNull ChangePasswordFragmentArgs original) {
      this.userId = original.userId;
      this.securityToken = original.securityToken;
    }

    public Builder(@NonNull String userId) {
      // This is where a null userId is rejected, so build never needs to check it.
      if (userId == null) {
        throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
      }
      this.userId = userId;
    }

    @NonNull
    public ChangePasswordFragmentArgs build() {
      // build does no checks of its own. It relies on this builder's userId constructor and setter
      // rejecting null, while the copy constructor copies userId unchecked.
      ChangePasswordFragmentArgs result = new ChangePasswordFragmentArgs();
      result.userId = this.userId;
      result.securityToken = this.securityToken;
      return result;
    }

    @NonNull
    public Builder setUserId(@NonNull String userId) {
      if (userId == null) {
        throw new IllegalArgumentException("Argument \"userId\" is marked as non-null but was passed a null value.");
      }
      this.userId = userId;
      return this;
    }

    @NonNull
    public Builder setSecurityToken(@Nullable String securityToken) {
      this.securityToken = securityToken;
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getUserId() {
      return userId;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getSecurityToken() {
      return securityToken;
    }
  }
}
