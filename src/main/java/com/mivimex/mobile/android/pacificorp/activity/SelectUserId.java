/*
 * Lists the user IDs passed in by ForgotLogin and returns the one tapped as the activity result.
 * The list arrives as an ArrayList extra. A click that passes throttling stores the choice and
 * finishes with RESULT_OK, while back finishes with RESULT_CANCELED and no extra.
 */
package com.mivimex.mobile.android.pacificorp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacModalActivity;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.view.UserIdListView;

import java.util.ArrayList;

public class SelectUserId extends PacModalActivity implements AdapterView.OnItemClickListener {

  public static final String SELECTED_USER_ID_LIST_KEY = "UserIdList";
  public static final String SELECTED_USER_ID_KEY = "UserId";
  /**
   * Request code ForgotLogin uses to start this screen and to recognise its result.
   */
  public static final int SELECT_USER_ID_CODE = 1002;

  private UserIdListView listView;
  /**
   * Set only by an accepted click and read by respondToCallingActivity.
   */
  private String selectedItem = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.select_user_id);

    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    // The intent must carry extras with a list under SELECTED_USER_ID_LIST_KEY, which is how
    // ForgotLogin builds it.
    ArrayList<String> userIdList = bundle.getStringArrayList(SELECTED_USER_ID_LIST_KEY);

    // Set up the user ID list
    listView = findViewById(R.id.listview);
    listView.setStringList(userIdList);
    listView.setOnItemClickListener(this);
  }

  @Override
  public ViewAuthenticationType getAuthenticationType() {
    return ViewAuthenticationType.UNAUTHENTICATED;
  }

  @Override
  public String getAnalyticsEventDescription() {
    return getString(R.string.flurry_node_select_user_id);
  }

  /**
   * Only RESULT_OK attaches selectedItem under SELECTED_USER_ID_KEY, the same "UserId" string
   * ForgotLogin reads. The screen then closes with a slide-out animation.
   */
  void respondToCallingActivity(final int resultCode) {
    Intent retIntent = new Intent();
    if (resultCode == RESULT_OK) {
      Bundle extras = new Bundle();
      extras.putString(SELECTED_USER_ID_KEY, selectedItem);
      retIntent.putExtras(extras);
    }
    setResult(resultCode, retIntent);
    finish();
    overridePendingTransition(R.animator.hold, R.animator.slide_right);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    respondToCallingActivity(RESULT_CANCELED);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Clicks that ClickThrottling rejects are dropped before any result is set.
    if (!ClickThrottling.allowClick()) return;
    selectedItem = (String) parent.getItemAtPosition(position);
    respondToCallingActivity(RESULT_OK);
  }
}
