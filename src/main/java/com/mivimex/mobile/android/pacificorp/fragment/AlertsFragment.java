/*
 * Shows the signed-in user's alert messages in a list. Each refresh clears the alerts held by
 * NotificationsManager, shows a progress dialog, downloads the messages again and then either
 * fills the list or fades in a "no alerts" message. Refreshes come from four places: resuming,
 * pulling down, deleting an alert after a long press and confirm, and any Boolean posted on the
 * static Otto bus. On resume the fragment registers on that bus, creating a new one if needed, and
 * on pause it unregisters and drops it. The toolbar button opens alert management unless
 * notifications are disabled.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigurationManagerAdapter;
import com.mivimex.mobile.android.pacificorp.manager.NotificationsManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.AnimationUtils;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.view.AlertsListView;
import com.mivimex.mobile.gcm.model.GcmMessage;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;

public class AlertsFragment extends PacFragment implements View.OnClickListener {

    private DialogNotifier dialog;

    private AlertsListView listView;
    private TextView noAlertsTextMessage;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Public static flag that other code can read; it is set to true when this fragment's view is
     * created.
     */
    public static boolean isAlertFragmentAlreadyRunning = false;
    /**
     * Shared through getNotificationRefreshBus so other code can post refresh events. It is null
     * between onPause and the next onResume.
     */
    private static Bus notificationRefreshBus;

    public static AlertsFragment newInstance() {
        return new AlertsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_alerts, container, false);

        // Set here rather than in onResume, so it turns true as soon as the view exists.
        isAlertFragmentAlreadyRunning = true;

        noAlertsTextMessage = (TextView) layoutView.findViewById(R.id.no_alerts_text_message);

        // we may show a progress bar on the way in so init the dialog up front
        dialog = new DialogNotifier(getActivity());

        listView = (AlertsListView) layoutView.findViewById(R.id.listview);
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> pParent, View pView, final int pPosition, long pId) {
                try {
                    dialog.makeYesNoDialog("Delete Alert Message?", "Delete", "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list position is passed unchanged to deleteAlertMessage, which
                            // deletes by that index and refreshes.
                            deleteAlertMessage(pPosition);
                        }
                    }, null).show();
                } catch (Exception e) {
                    Log.e("ifdebug", "Failed to display error dialog");
                }

                // Returning false reports the long click as not consumed, even though the confirm
                // dialog is shown.
                return false;
            }
        });

        refreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.swiperefresh);
        // A pull-down gesture runs the same full refresh as resuming. The spinner is turned off in
        // updateAlertsList.
        refreshLayout.setOnRefreshListener(() -> refreshAlerts());

        // Creating the bus here means getNotificationRefreshBus returns a non-null bus as soon as
        // the view exists, before onResume runs.
        notificationRefreshBus = getBusInstance();

        return layoutView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getPacBar().setButtonOnClickListener(this);
    }

    public static Bus getNotificationRefreshBus() {
        return notificationRefreshBus;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause nulls the bus, so every resume after a pause builds a new one. A poster that
        // kept the old instance no longer reaches this fragment.
        if (notificationRefreshBus == null) {
            notificationRefreshBus = getBusInstance();
        }
        notificationRefreshBus.register(this);

        // Each resume reloads from the network, including the first one after the view is created.
        refreshAlerts();
    }

    @Override
    public void onPause() {
        super.onPause();

        notificationRefreshBus.unregister(this);
        // Unregistering happens before the bus is dropped, so this fragment is not left subscribed
        // to a bus it can no longer reach.
        notificationRefreshBus = null;
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_alerts);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    @Override
    public void onClick(View view) {
        if (!ClickThrottling.allowClick()) return;

        int id = view.getId();
        if (id == com.mivimex.mobile.android.pacificpower.R.id.toolbarButton) {
            logAnalyticsEvent(R.string.flurry_event_tap_alert_settings);

            // A null result lets navigation go ahead. Any other string is shown word for word as
            // the message of an "Unavailable" dialog.
            String disabledStatus = ConfigurationManagerAdapter.isNotificationsDisabled();
            if (disabledStatus == null) {
                navigate(R.id.action_alertsFragment_to_alertsManagementFragment);
            } else {
                DialogNotifier dialog = new DialogNotifier(getActivity());
                dialog.makeInfoNotification(disabledStatus, "Unavailable", "Ok", null).show();
            }
        }
    }

    private void refreshAlerts() {
        // The held alerts are cleared before the download, and the empty message is faded out
        // while the progress dialog is shown.
        NotificationsManager.getInstance().clearAlerts();
        AnimationUtils.fadeOut(noAlertsTextMessage);
        dialog.progressBarDialog();
        NotificationsManager.getInstance().downloadAlertMessages(getActivity(), new NotificationsManager.AlertsDownloadListener() {
            @Override
            public void success(ArrayList<GcmMessage> gcmMessages) {
                dialog.dismiss();
                updateAlertsList(gcmMessages);
            }

            @Override
            public void failure(String error, ArrayList<GcmMessage> gcmMessages) {
                // The failure callback still receives a list and renders it the same way as on
                // success, after logging.
                dialog.dismiss();
                Log.e("ifdebug", "Failed to download alerts.");
                updateAlertsList(gcmMessages);
            }

            private void updateAlertsList(ArrayList<GcmMessage> gcmMessages) {
                try {
                    // An empty list fades in the message and hides the list view. A
                    // null list throws here, which is logged, and refreshing still stops below.
                    if (gcmMessages.size() == 0) {
                        listView.setVisibility(View.GONE);
                        // Show the message that there are no alerts
                        AnimationUtils.fadeIn(noAlertsTextMessage);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        listView.reloadAlerts(gcmMessages);
                    }
                } catch (Exception e) {
                    Log.e("ifdebug", "Failed to reload alerts");
                }

                // turn off pull down refresh
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private Bus getBusInstance() {
        // ThreadEnforcer.MAIN makes Otto require that register, unregister and post are called on
        // the main thread.
        return new Bus(ThreadEnforcer.MAIN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void deleteAlertMessage(int position) {
        NotificationsManager.getInstance().deleteMessage(position);

        // After a delete the list is not edited in place. Alerts are cleared and downloaded again.
        refreshAlerts();
    }

    // Reloads the alerts whenever a refresh event is posted on the bus
    @Subscribe
    public void refreshNotificationsList(Boolean success) {
        // Otto picks subscribers by parameter type, so any Boolean posted on this bus triggers a
        // refresh. Its value is ignored.
        refreshAlerts();
    }
}
