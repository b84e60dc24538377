/*
 * Launch screen that shows the logo and then, on each start, checks whether the launch URI is an
 * account activation or password recovery link. If it is, it forwards the link's query values to
 * UserManager. It then opens NewMainActivity and finishes itself. The link type comes from
 * isRecoveryOrActivation, which needs both scheme and host to match the app's intent filter
 * strings before it compares the path.
 */
package com.mivimex.mobile.android.pacificorp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacBaseActivity;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * SplashActivity is the launch screen that displays the app logo, handles account activation and
 * password recovery links, and then opens the main screen
 */
public class SplashActivity extends PacBaseActivity {

  /**
   * Return codes of isRecoveryOrActivation; AR_NONE means there is no link to handle.
   */
  private final int AR_NONE = 0;
  private final int AR_ACTIVATION = 1;
  private final int AR_RECOVERY = 2;
  private static boolean isProduction;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);

    isProduction = PacificorpApp.getContext().getResources().getBoolean(R.bool.is_release);

    ImageView logoView = findViewById(R.id.launch_logo);
    logoView.setImageResource(R.drawable.launch_logo);
    // Clears the app's starting-up flag once the splash is created.
    PacificorpApp.getInstance().isStartingUp = false;
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Routing runs in onStart, so the screen moves on as soon as it starts.
    finishLoading();
  }

  @Override
  public ViewAuthenticationType getAuthenticationType() {
    return ViewAuthenticationType.IGNORE;
  }

  @Override
  public String getAnalyticsEventDescription() {
    return getString(R.string.flurry_node_splash_screen);
  }

  /**
   * Pending link actions are posted before the main screen starts, and finish removes the splash
   * from the back stack.
   */
  protected void finishLoading() {
    routePendingActions();
    startActivity(new Intent(getContext(), NewMainActivity.class));
    overridePendingTransition(R.animator.fade_in, R.animator.hold);
    finish();
  }

  private int isRecoveryOrActivation() {
    Intent launchedIntent = getIntent();

    // A launch with no data URI has no link to handle.
    if (launchedIntent == null || launchedIntent.getData() == null) {
      return AR_NONE;
    }

    Uri data = launchedIntent.getData();
    String scheme = data.getScheme();
    String host = data.getHost();
    String path = data.getPath();

    // Scheme and host must both match. A matching scheme with another host gives AR_NONE.
    if (!(scheme.equals(getString(R.string.intent_filter_scheme))
        && host.equals(getString(R.string.intent_filter_host_name)))) {
      return AR_NONE;
    }

    if (path.equals(getString(R.string.recover_password_path))) {
      return AR_RECOVERY;
    }

    if (path.equals(getString(R.string.activate_user_path))) {
      return AR_ACTIVATION;
    }

    // A matching scheme and host with any other path is also ignored.
    return AR_NONE;
  }

  private void routePendingActions() {
    int mode = isRecoveryOrActivation();
    if (mode != AR_NONE) {
      Uri data = getIntent().getData();

      // The id, code, mail and uid parameters are read for both modes. A missing one is null and
      // passed on as is.
      String mailStationId = data.getQueryParameter("id");
      String key = data.getQueryParameter("code");
      String notificationIdBase64 = data.getQueryParameter("mail");
      String userId = data.getQueryParameter("uid");

      switch (mode) {
        case AR_ACTIVATION:
          try {
            // For activation only, getQueryParameter returns the decoded code, which is
            // URL-encoded again before posting; for example, a decoded "/" becomes "%2F". Recovery
            // passes the decoded code unchanged.
            if (key != null) {
              key = URLEncoder.encode(key, StandardCharsets.UTF_8.toString());
            }
          } catch (UnsupportedEncodingException e) {
            // The checked exception has to be caught. If it were raised, the decoded code would be
            // posted.
            Log.e("ERROR", "Unable to encode to UTF_8 because: " + e.getMessage());
          }
          UserManager.getInstance()
              .postAccountActivation(userId, mailStationId, key, notificationIdBase64);
          break;
        case AR_RECOVERY:
          UserManager.getInstance()
              .postPasswordRecovery(userId, mailStationId, key, notificationIdBase64);
          break;
      }
    }
  }

  /**
   * Returns this, typed as the activity, for use as the Intent's context.
   */
  private SplashActivity getContext() {
    return this;
  }
}
