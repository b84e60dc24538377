/*
 * Holds the typed arguments for a common confirmation screen: a title and a body, both required.
 * fromBundle throws if either key is missing, but it only checks that the key is present, not its
 * value. Builder sets both values in its constructor and through setters, with no null checks.
 * equals and hashCode cover both strings.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;

public class CommonConfirmationFragmentArgs {
  private String title;

  private String body;

  private CommonConfirmationFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static CommonConfirmationFragmentArgs fromBundle(@NonNull Bundle bundle) {
    CommonConfirmationFragmentArgs __result = new CommonConfirmationFragmentArgs();
    bundle.setClassLoader(CommonConfirmationFragmentArgs.class.getClassLoader());
    // Only the key's presence is checked. A "title" key mapped to null yields a null title, even
    // though the getter is marked @NonNull.
    if (bundle.containsKey("title")) {
      String title;
      title = bundle.getString("title");
      __result.title = title;
    } else {
      throw new IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue");
    }
    // The same rule applies to "body": a missing key throws, and a null value is stored as is.
    if (bundle.containsKey("body")) {
      String body;
      body = bundle.getString("body");
      __result.body = body;
    } else {
      throw new IllegalArgumentException("Required argument \"body\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getTitle() {
    return title;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getBody() {
    return body;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __outBundle = new Bundle();
    __outBundle.putString("title", this.title);
    __outBundle.putString("body", this.body);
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
    CommonConfirmationFragmentArgs that = (CommonConfirmationFragmentArgs) object;
    if (title != null ? !title.equals(that.title) : that.title != null) {
      return false;
    }
    if (body != null ? !body.equals(that.body) : that.body != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // A null string adds 0. With a null title and a null body the hash is 31 * 31 = 961.
    result = 31 * result + (title != null ? title.hashCode() : 0);
    result = 31 * result + (body != null ? body.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CommonConfirmationFragmentArgs{"
        + "title=" + title
        + ", body=" + body
        + "}";
  }

  public static class Builder {
    private String title;

    private String body;

    /**
     * There are no null checks here or in the setters, so nulls passed in go straight through to
     * build.
     */
    public Builder(@NonNull String title, @NonNull String body) {
      this.title = title;
      this.body = body;
    }

    public Builder(@NonNull CommonConfirmationFragmentArgs original) {
      this.title = original.title;
      this.body = original.body;
    }

    @NonNull
    public CommonConfirmationFragmentArgs build() {
      // Builds a new args object from the builder's current title and body. Later setter calls do
      // not change objects already built.
      CommonConfirmationFragmentArgs result = new CommonConfirmationFragmentArgs();
      result.title = this.title;
      result.body = this.body;
      return result;
    }

    @NonNull
    public Builder setTitle(@NonNull String title) {
      this.title = title;
      return this;
    }

    @NonNull
    public Builder setBody(@NonNull String body) {
      this.body = body;
      return this;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getTitle() {
      return title;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getBody() {
      return body;
    }
  }
}
