package com.mivimex.mobile.android.pacificorp.manager;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.databinding.ObservableField;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddContactCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetMessagesCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.GenericNotificationRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.PacAddContactRequest;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.SharedPreferencesUtil;
import com.mivimex.mobile.gcm.CommonUtilities;
import com.mivimex.mobile.gcm.GcmMessageComparator;
import com.mivimex.mobile.gcm.GcmRegisterService;
import com.mivimex.mobile.gcm.model.GcmMessage;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.mime.TypedInput;

/**
 * Handles the download and management of alert/notification messages.
 *
 */
public class NotificationsManager {

    /**
     * Shared-preference keys. Renaming one orphans any value already stored under the old name.
     */
    private static final String UNREAD_ALERTS_COUNT_KEY = "UnreadAlertsCount";
    private static final String CACHED_MESSAGES_KEY = "CachedAlertMessageArray";
    private static final String HAS_UNREAD_ALERTS_KEY = "HasUnreadAlerts";

    /**
     * On failure the listener still receives the list, which by then holds whatever the cache
     * could supply.
     */
    public interface AlertsDownloadListener {
        void success(ArrayList<GcmMessage> alertList);
        void failure(String detailedError, ArrayList<GcmMessage> alertList);
    }

    public interface AddContactListener {
        void addContactSuccess();
        void addContactError(String errorMessage);
    }

    // Prevent the class from being instantiated outside of itself.
    private NotificationsManager() {
        // Registration lets the @Subscribe methods below receive request callbacks. getInstance
        // builds the singleton only once, so this runs once.
        StitchServiceBus.getInstance().register(this);
    }

    public static synchronized NotificationsManager getInstance() {
        if (singleton == null) {
            singleton = new NotificationsManager();
        }

        return singleton;
    }

    /**
     * Returns true only when Play services are available. For a user-resolvable error it shows the
     * error dialog (request code 9000) and returns false. On an unsupported device it finishes the
     * activity.
     */
    private static boolean checkPlayServices(Activity context) {
        boolean success = false;
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(resultCode)) {
                try {
                    availability.getErrorDialog(context, resultCode, CommonUtilities.GCM_PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
                catch(Exception ex) {
                    Log.e("ifdebug", "Failed to display error dialog");
                }
            }
            else {
                Log.i(CommonUtilities.getTag(), "This device is not supported.");
                context.finish();
            }
        }
        else {
            success = true;
        }

        return success;
    }

    /**
     * Registration starts only if the Play services check passed.
     */
    public static void registerDeviceOnNotifi(Activity context) {
        if (NotificationsManager.checkPlayServices(context)) {
            GcmRegisterService register = new GcmRegisterService();
            register.registerInBackground();
        }
    }

    private static String getAddContactTag() {
        return PacificorpApp.getContext().getResources().getString(R.string.notification_add_contact_tag);
    }

    private static String getGetMessagesTag() {
        return PacificorpApp.getContext().getResources().getString(R.string.notification_get_messages_tag);
    }

    /**
     * All state is static and shared. Each listener field keeps only the most recently passed
     * listener.
     */
    private static NotificationsManager singleton;
    private static ArrayList<GcmMessage> alertsList = new ArrayList<GcmMessage>();

    private static AlertsDownloadListener alertsDownloadListener;
    private static AddContactListener addContactListener;
    private static AtomicBoolean isDownloading = new AtomicBoolean(false);

    private void notifyAlertsAreDownloaded() {
        Intent intent = new Intent("alerts-downloaded");
        LocalBroadcastManager.getInstance(PacificorpApp.getContext().getApplicationContext()).sendBroadcast(intent);
    }

    public static void addContact(Context context, AddContactListener listener) {
        String deviceToken = CommonUtilities.getRegistrationId(context).getRegId();
        Credentials credentials = new Credentials();
        credentials.setUserId(UserManager.getInstance().getUsername());
        credentials.setAccountId(StitchClientRequestFactory.getSelectedAccountSafely());
        credentials.setBrand(PacificorpApp.getOrgId());
        PacAddContactRequest addContactRequest = new PacAddContactRequest();
        addContactRequest.setCredentials(credentials);
        addContactRequest.setDeviceToken(deviceToken);
        addContactRequest.setChannel(context.getString(R.string.notifi_push_channel));
        // Replaces any earlier listener, so an earlier, unfinished call reports its result to this
        // one.
        addContactListener = listener;

        ((PacStitchClient) PacificorpStitchManager.getInstance().getService(PacStitchClient.class)).addContact(addContactRequest, new AddContactCallback(NotificationsManager.getAddContactTag()));
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onAddContactRequestComplete(AddContactCallback addContactCallback) {
        // Only the reply to this manager's own request: the alerts screens send their contact
        // requests with the same callback type under other tags.
        if (!getAddContactTag().equals(addContactCallback.getTag())) {
            return;
        }
        // Listener exceptions, including a never-set listener, are caught and logged so they don't
        // escape the bus callback.
        if (!addContactCallback.hasError()) {
            Log.d(CommonUtilities.getTag(), "Add contact succeeded");
            try {
                addContactListener.addContactSuccess();
            }
            catch(Exception ex) {
                Log.e("ifdebug", "Failed to notify add contact success");
            }
        }
        else {
            Log.d(CommonUtilities.getTag(), "Add contact failed");
            try {
                addContactListener.addContactError(addContactCallback.getErrorMessage());
            }
            catch(Exception ex) {
                Log.e("ifdebug", "Failed to notify add contact failure");
            }
        }
    }

    /**
     * Returns the live list, not a copy. setAlertsList refills this same instance, so held
     * references see later changes.
     */
    public ArrayList<GcmMessage> getAlertsList() {
        return alertsList;
    }

    private void setAlertsList(ArrayList<GcmMessage> _alertsList) {
        alertsList.clear();
        alertsList.addAll(_alertsList);
    }

    /**
     * Leaves the list untouched when nothing is cached or the cached JSON fails to parse.
     */
    private void loadAlertsFromCache() {
        String localAlerts  = SharedPreferencesUtil.getString(CACHED_MESSAGES_KEY, null);
        if(null == localAlerts) {
            return;
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            ArrayList<GcmMessage> loaded = mapper.readValue(localAlerts, new TypeReference<ArrayList<GcmMessage>>() { });
            Collections.sort(loaded, new GcmMessageComparator());
            setAlertsList(loaded);
        }
        catch(Exception e) {
            Log.e("ifdebug", "Failed to load local messages.", e);
        }
    }

    private void saveAlertsToCache() {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Stored as a JSON array of the whole current list.
            SharedPreferencesUtil.putString(CACHED_MESSAGES_KEY, mapper.writeValueAsString(alertsList));
        }
        catch(Exception e) {
            Log.e("ifdebug", "Failed to save local messages.", e);
        }
    }

    // Observable unread count, persisted in shared preferences.
    public final ObservableField<Integer> unreadAlertsCount;
    {
        // Stored as a long but exposed as an int.
        long prevCount = SharedPreferencesUtil.getLong(UNREAD_ALERTS_COUNT_KEY, 0L);
        int initialCount = (int) prevCount;
        unreadAlertsCount = new ObservableField<Integer>(initialCount);
    }

    public int getUnreadCount() {
        return unreadAlertsCount.get();
    }

    /**
     * Resets the unread count and also removes every notification this app has posted.
     */
    public void clearAlerts() {
        setUnreadCount(0);
        NotificationManager nm = (NotificationManager) PacificorpApp.getContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Persists before updating the observable, so observers reading preferences see the new value.
     */
    public void setUnreadCount(int count) {
        SharedPreferencesUtil.putLong(UNREAD_ALERTS_COUNT_KEY, count);
        unreadAlertsCount.set(count);
    }

    /**
     * Returns the new total. A negative amount lowers it, with no clamping at zero.
     */
    public long increaseUnreadCount(int amountToIncrease) {
        int unreadCount = getUnreadCount();

        // increase count to a new value
        unreadCount = unreadCount + amountToIncrease;
        setUnreadCount(unreadCount);

        return unreadCount;
    }

    public void deleteMessage(int position) {
        // Ignored for out-of-range positions and while a download is in flight.
        if (position < 0 || position >= alertsList.size() || isDownloading.get()) {
            return;
        }

        alertsList.remove(position);
        saveAlertsToCache();
    }

    private void addDownloadedAlerts(String listOfAlertMessages) {
        // Seeds from the cache when empty. Otherwise the save below would overwrite the cached
        // alerts with only the downloaded ones.
        if(0 == alertsList.size()) {
            loadAlertsFromCache();
        }

        ObjectMapper mapper = new ObjectMapper();
        ArrayList<GcmMessage> downloaded;
        try {
            // Unknown fields in the server JSON are tolerated instead of failing the whole parse.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            downloaded = mapper.readValue(listOfAlertMessages, new TypeReference<ArrayList<GcmMessage>>() { });
        }
        catch(Exception e) {
            Log.e("ifdebug", "Error converting alert message.", e);
            // A parse failure, including an empty body, changes neither the list nor the cache.
            return;
        }

        boolean didSort = false;
        for (GcmMessage alert : downloaded) {
            Log.d("NEW_ALERT", "ALERT: " + alert.getCreatedAt().toString());
            // Duplicates are detected with GcmMessage.equals and skipped.
            if(!alertsList.contains(alert)) {
                alertsList.add(alert);
                didSort = true;
            }
        }

        // Re-sorts and persists only when at least one new alert was added.
        if(didSort) {
            Collections.sort(alertsList, new GcmMessageComparator());
            saveAlertsToCache();
        }
    }

    public synchronized void downloadAlertMessages(Context context, AlertsDownloadListener listener) {
        // Only one download at a time. A call made while one is pending returns at once and its
        // listener is never called. The flag is cleared only in onGetMessagesRequestComplete.
        if(isDownloading.getAndSet(true)) {
            return;
        }

        Credentials credentials = new Credentials();
        credentials.setUserId(UserManager.getInstance().getUsername());
        credentials.setBrand(PacificorpApp.getOrgId());

        GenericNotificationRequest request = new GenericNotificationRequest();
        request.setCredentials(credentials);
        request.setChannel(context.getString(R.string.notifi_push_channel));
        String deviceToken = CommonUtilities.getRegistrationId(context).getRegId();
        request.setDeviceToken(deviceToken);

        // Replaces any previous listener. The response is reported to the latest one.
        alertsDownloadListener = listener;

        ((PacStitchClient) PacificorpStitchManager.getInstance().getService(PacStitchClient.class)).getMessages(request, new GetMessagesCallback(NotificationsManager.getGetMessagesTag()));
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetMessagesRequestComplete(GetMessagesCallback getMessagesCallback) {
        if (!getMessagesCallback.hasError()) {
            String allMessagesAsString = retrofitResponseBodyToString(getMessagesCallback.getResponse().getBody());
            addDownloadedAlerts(allMessagesAsString);
            if(null != alertsDownloadListener) {
                alertsDownloadListener.success(NotificationsManager.getInstance().getAlertsList());
            }
            notifyAlertsAreDownloaded();
            // The flag is cleared only after the listener and broadcast run, so a new download
            // cannot start from within them.
            isDownloading.set(false);
        }
        else {
            // On error the in-memory list is replaced by the cached copy, if one exists.
            loadAlertsFromCache();
            if(null != alertsDownloadListener) {
                alertsDownloadListener.failure(getMessagesCallback.getErrorMessage(), NotificationsManager.getInstance().getAlertsList());
            }
            notifyAlertsAreDownloaded();
            // Cleared on the error path too, or no later download could start.
            isDownloading.set(false);
        }
    }

    // Reads the response body into a single string, dropping line breaks.
    private String retrofitResponseBodyToString(final TypedInput body) {
        // A missing body yields "", which then fails JSON parsing and leaves the list unchanged.
        if (null == body) {
            return "";
        }
        InputStreamReader reader = null;
        BufferedReader br = null;
        try {
            StringBuilder buffer = new StringBuilder();
            reader = new InputStreamReader(body.in());
            br = new BufferedReader(reader);
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }
                return buffer.toString();
            } catch (IOException ex) {
                ex.printStackTrace();
                // Read errors also yield "", with the same effect as a missing body.
                return "";
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * The count change is posted to the main thread. The extras are stored right away, so
     * getUnreadAlert can see them before the count changes.
     */
    public static void postUnreadAlert(String extras) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            getInstance().increaseUnreadCount(1);
        });
        // Only the latest extras are kept.
        SharedPreferencesUtil.putString(HAS_UNREAD_ALERTS_KEY, extras);
    }

    public static String getUnreadAlert() {
        return SharedPreferencesUtil.getString(HAS_UNREAD_ALERTS_KEY, null);
    }

    public static void clearUnreadAlert() {
        SharedPreferencesUtil.uncache(HAS_UNREAD_ALERTS_KEY);
    }
}
