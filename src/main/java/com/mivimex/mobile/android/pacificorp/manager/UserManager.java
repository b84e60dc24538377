/*
 * Holds the app-wide user session as a lazily created singleton. authUser stores the signed-in
 * user and token, completeLogin then raises the observable loggedIn flag, and logOut clears both
 * and resets the service-point and auto-logout managers. The user, the name used before sign-in
 * and the tokens are shared state; the selected account index and the fingerprint, password and
 * remembered-id values live in shared preferences so they outlast the process. Account activation
 * and password recovery each go through their own handler plus a posted flag. The selected account
 * comes from the user's list when the stored index fits it, otherwise from the service-point
 * manager's selection.
 */
package com.mivimex.mobile.android.pacificorp.manager;

import android.content.Context;
import android.util.Base64;

import androidx.databinding.ObservableBoolean;

import co.infinum.goldfinger.Goldfinger;

import com.caltavik.stitchclientandroid.manager.ProxyAuthDelegate;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.model.activation_recovery.ActivationRecovery;
import com.mivimex.mobile.android.pacificorp.model.activation_recovery.ActivationRecoveryHandler;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.AccountBalance;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser;
import com.mivimex.mobile.android.pacificorp.util.SharedPreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UserManager {

    private static final String ACCOUNT_ACTIVATION_KEY = "ACCOUNT_ACTIVATION_KEY";
    private static final String PASSWORD_RECOVERY_KEY = "KEY_RECOVERY_TOKEN";
    private static final String USERNAME_KEY = "KEY_USERNAME";
    private static final String SELECTED_ACCOUNT_INDEX_KEY = "SELECTED_ACCOUNT_INDEX";
    private static final String ENCRYPTED_PASSWORD = "#encryptedPassword";
    private static final String FINGER_PRINT_ENABLED = "#fingerPrintEnabled";
    public static final String FINGERPRINT_STATUS_NOT_SET = "NOT SET";
    public static final String FINGERPRINT_STATUS_ENABLED = "ENABLED";
    public static final String FINGERPRINT_STATUS_DISABLED = "DISABLED";

    /**
     * Returned when no account index has been stored, so the stored-index range check fails until
     * an index is written.
     */
    private final int INVALID_ACCOUNT = -1;

    private static UserManager singleton;
    /**
     * Static, like the un-authenticated name below, so it belongs to the class rather than the
     * instance; a non-null value while loggedIn is false means sign-in is still in progress.
     */
    private static PacUser authenticatedUser;
    private String userAuthToken;
    private String encodedAuthToken;
    private static String unAuthUserName;
    private String creatorName;
    private AccountBalance currentBalance;

    /**
     * Starts true and is set true again on each successful authUser; only setDirty clears it.
     */
    private boolean isDirty = true;

    private boolean isAuthorizationExpired = false;

    public final ObservableBoolean loggedIn = new ObservableBoolean(false);

    private ActivationRecoveryHandler pendingAccountActivationHandler = new ActivationRecoveryHandler(ACCOUNT_ACTIVATION_KEY);
    private ActivationRecoveryHandler pendingPasswordRecoveryHandler = new ActivationRecoveryHandler(PASSWORD_RECOVERY_KEY);
    private boolean hasPostedActivation;
    private boolean hasPostedRecovery;

    private Goldfinger goldfinger;

    /**
     * Runs once, from getInstance, and ends with logOut, so a new instance starts signed out with
     * both tokens cleared; that call also reaches the service-point and auto-logout singletons.
     */
    private UserManager() {
        // Each handler was given its own preference key above, and old entries are retired before
        // this instance hands out any pending activation or recovery.
        pendingAccountActivationHandler.retireExpiredEntries();
        pendingPasswordRecoveryHandler.retireExpiredEntries();
        hasPostedActivation = false;
        hasPostedRecovery = false;
        isAuthorizationExpired = false;
        // Built with logging off and kept for the singleton's lifetime; callers reach it through
        // getGoldfinger.
        goldfinger = new Goldfinger.Builder(PacificorpApp.getContext()).setLogEnabled(false).build();
        logOut();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UserManager getInstance() {
        if (singleton == null) {
            singleton = new UserManager();
        }
        return singleton;
    }

    // Returns true, if user is authenticated.
    public synchronized boolean authUser(PacUser user, boolean rememberUser, String userAuthToken) {
        // A null user leaves all state untouched and returns false. Otherwise the session becomes
        // authenticated, but loggedIn stays false until completeLogin, so isAuthInProgress reports
        // true in between.
        boolean success = (user != null);
        if (success) {
            authenticatedUser = user;
            isDirty = true;
            setUserAuthToken(userAuthToken);
            isAuthorizationExpired = false;
            // The stored index may belong to an earlier user: index 3 with two accounts fails the
            // range check and is reset to 0. With zero accounts, 0 is still out of range, so the
            // selection falls back to the service-point manager.
            if (!isCurrentlySelectedAccounValid()) {
                setSelectedEnergyAccountIndex(0);
            }
            // Save or Forget User Id
            cacheUserId(rememberUser ? user.getId() : null);
        }
        return success;
    }

    public synchronized void completeLogin() {
        loggedIn.set(true);
    }

    public String getUserAuthToken() {
        return userAuthToken;
    }

    private void setUserAuthToken(String authToken) {
        this.userAuthToken = authToken;
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn.get();
    }

    public synchronized boolean isAuthInProgress() {
        // True only between a successful authUser and completeLogin.
        return authenticatedUser != null && !loggedIn.get();
    }

    /**
     * Clears the observable flag, the user and both token holders, then empties the service-point
     * selection and lets the auto-logout manager finish; the encoded token, balance and preference
     * values are left as they are.
     */
    public synchronized void logOut() {
        loggedIn.set(false);
        authenticatedUser = null;
        PacificorpStitchManager.getInstance().setToken(null);
        setUserAuthToken(null);
        ServicePointsManager.getInstance().clear();
        AutoLogoutManager.getInstance().finishLogOut();
    }

    public boolean isAuthorizationExpired() {
        return isAuthorizationExpired;
    }

    /**
     * Only sets the flag; the user and tokens remain, and the next successful authUser clears it
     * again.
     */
    public synchronized void expireAuthorization() {
        isAuthorizationExpired = true;
    }

    // Stores the user id in preferences.
    private void cacheUserId(String userId) {
        SharedPreferencesUtil.putString(USERNAME_KEY, userId);
    }

    public void forgetUserId() {
        SharedPreferencesUtil.uncache(USERNAME_KEY);
    }

    public String getCachedUserId() {
        return SharedPreferencesUtil.getString(USERNAME_KEY, null);
    }

    public PacUser getAuthenticatedUser() {
        return authenticatedUser;
    }

    public String getUsername() {
        // Falls back to the name given to setUnAuthUserName, which is null if that was never
        // called.
        return authenticatedUser != null ? authenticatedUser.getId() : unAuthUserName;
    }

    public static void setUnAuthUserName(String name) {
        unAuthUserName = name;
    }

    public String getUserEmail() {
        return authenticatedUser == null ? null : authenticatedUser.getEmail();
    }

    public String getFirstName() {
        return authenticatedUser == null ? null : authenticatedUser.getFirstName();
    }

    public String getLastName() {
        return authenticatedUser == null ? null : authenticatedUser.getLastName();
    }

    public List<EnergyAccount> getEnergyAccounts() {
        return authenticatedUser == null ? null : authenticatedUser.getEnergyAccounts();
    }

    /**
     * Ignored when no user is authenticated.
     */
    public void setEnergyAccounts(List<EnergyAccount> energyAccountList) {
        if (authenticatedUser != null) {
            authenticatedUser.setEnergyAccounts(energyAccountList);
        }
    }

    public void createAccountActivation(String accountNumber, String hash) {
        pendingAccountActivationHandler.createActivationRecovery(accountNumber, hash);
    }

    public void postAccountActivation(String accountNumber, String hash, String password, String passwordConfirmation) {
        hasPostedActivation = true;
        pendingAccountActivationHandler.postAccountActivationRecovery(accountNumber, hash, password, passwordConfirmation);
    }

    public void resetPostedAccountActivation() {
        hasPostedActivation = false;
    }

    public boolean hasPostedAccountActivation() {
        return hasPostedActivation;
    }

    public ActivationRecovery consumePendingActivation() {
        return pendingAccountActivationHandler.consumePendingActivationRecovery();
    }

    public void signalSuccessfulAccountActivation() {
        pendingAccountActivationHandler.signalSuccessfulAccountActivationRecovery();
    }

    public void createPasswordRecovery(String name, String hash) {
        pendingPasswordRecoveryHandler.createActivationRecovery(name, hash);
    }

    public void postPasswordRecovery(String name, String hash, String password, String passwordConfirmation) {
        hasPostedRecovery = true;
        pendingPasswordRecoveryHandler.postAccountActivationRecovery(name, hash, password, passwordConfirmation);
    }

    public void resetPostedPasswordRecovery() {
        hasPostedRecovery = false;
    }

    public boolean hasPostedPasswordRecovery() {
        return hasPostedRecovery;
    }

    public ActivationRecovery consumePendingPasswordRecovery() {
        return pendingPasswordRecoveryHandler.consumePendingActivationRecovery();
    }

    public void signalSuccessfulPasswordChange() {
        pendingPasswordRecoveryHandler.signalSuccessfulAccountActivationRecovery();
    }

    public void setSelectedEnergyAccountIndex(int selectedAccountIndex) {
        // Stored as a long in preferences and read back with an int cast.
        SharedPreferencesUtil.putLong(SELECTED_ACCOUNT_INDEX_KEY, selectedAccountIndex);
    }

    public int getSelectedEnergyAccountIndex() {
        return (int) SharedPreferencesUtil.getLong(SELECTED_ACCOUNT_INDEX_KEY, INVALID_ACCOUNT);
    }

    /**
     * Reads the stored index from preferences on each check; true only for an authenticated user
     * whose non-null list contains that index.
     */
    private boolean isCurrentlySelectedAccounValid() {
        return authenticatedUser != null &&
                authenticatedUser.getEnergyAccounts() != null &&
                getSelectedEnergyAccountIndex() >= 0 &&
                getSelectedEnergyAccountIndex() < authenticatedUser.getEnergyAccounts().size();
    }

    /**
     * The service-point manager is consulted only when the stored index does not fit the
     * authenticated user's list.
     */
    public EnergyAccount getSelectedEnergyAccount() {
        if (isCurrentlySelectedAccounValid()) {
            // Authenticated user with energy accounts
            return authenticatedUser.getEnergyAccounts().get(getSelectedEnergyAccountIndex());
        } else {
            // Un-authenticated user or User returned no accounts
            return ServicePointsManager.getInstance().getSelectedItem() != null ?
                    ServicePointsManager.getInstance().getSelectedItem().getEnergyAccount() : null;
        }
    }

    /**
     * Replaces the list element in place, or else the service-point selection's account; when
     * neither is available nothing changes.
     */
    public void updateSelectedEnergyAccount(EnergyAccount energyAccount) {
        if (isCurrentlySelectedAccounValid()) {
            authenticatedUser.getEnergyAccounts().set(getSelectedEnergyAccountIndex(), energyAccount);
        } else if (ServicePointsManager.getInstance().getSelectedItem() != null) {
            ServicePointsManager.getInstance().getSelectedItem().setEnergyAccount(energyAccount);
        }
    }

    public void updateSelectedEnergyAccount(List<EnergyAccount> energyAccountList) {
        // A list is applied only when it has exactly one element and the stored index fits the
        // user's list: a one-account response replaces the selected entry, while a two-account
        // response is ignored.
        if ((isCurrentlySelectedAccounValid()) && (energyAccountList.size() == 1)) {
            EnergyAccount updatedEnergyAccount = energyAccountList.get(0);
            updateSelectedEnergyAccount(updatedEnergyAccount);
        }
    }

    public String getEncodedAuthToken() {
        return encodedAuthToken;
    }

    public void setEncodedAuthToken(String encodedAuthToken) {
        this.encodedAuthToken = encodedAuthToken;
    }

    /**
     * Builds username:secret, with the secret taken from the delegate, encodes it as UTF-8 and
     * stores the Base64 result; NO_WRAP keeps line breaks out. For example, username ann and
     * secret xyz give ann:xyz, encoded as YW5uOnh5eg==.
     */
    public void makeEncodedUserAuthToken(Context context, int[] resourceIds, String username) {
        String pairCodePrefix = username + ":";
        ProxyAuthDelegate delegate = new ProxyAuthDelegate(context, resourceIds);
        String proxySecret = delegate.authKey();
        String nativeAuthToken = pairCodePrefix + proxySecret;
        // This empty array is replaced whenever UTF-8 encoding succeeds, and Java requires every
        // platform to support UTF-8.
        byte[] data = new byte[0];
        try {
            data = nativeAuthToken.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
        setEncodedAuthToken(base64);
    }

    /**
     * Copies the balance fields onto whichever account getSelectedEnergyAccount resolves, the
     * user's or the service-point one, then keeps the balance for getCurrentBalance.
     */
    public void setCurrentBalance(AccountBalance accountBalance) {
        EnergyAccount account = getSelectedEnergyAccount();
        account.setAmountDue(accountBalance.getCurrentChargesAmount());
        account.setAmountDueDate(accountBalance.getDueDate());
        account.setPastDueAmount(accountBalance.getPastAmountDue());
        account.setPastDueDate(accountBalance.getPastDueDate());
        account.setTotalAmountDue(accountBalance.getBalance());
        account.setLastPaymentAmount(accountBalance.getLastPayment().getAmount());
        account.setLastPaymentDate(accountBalance.getLastPayment().getPaidAt());
        currentBalance = accountBalance;
    }

    public AccountBalance getCurrentBalance() {
        return currentBalance;
    }

    public String getCreatorName() {
        // The tag is chosen only by whether a user is currently authenticated.
        if (authenticatedUser != null) {
            return "MBL";
        }
        return "MBLGO";
    }

    public Goldfinger getGoldfinger() {
        return goldfinger;
    }

    public String getFingerPrintStatus() {
        // Reads NOT SET until setFingerPrintStatus writes one of the status constants.
        return SharedPreferencesUtil.getString(FINGER_PRINT_ENABLED, FINGERPRINT_STATUS_NOT_SET);
    }

    public void setFingerPrintStatus(String goldfingerStatus) {
        SharedPreferencesUtil.putString(FINGER_PRINT_ENABLED, goldfingerStatus);
    }

    public String getEncryptedPassword() {
        // Null when nothing has been stored under this key.
        return SharedPreferencesUtil.getString(ENCRYPTED_PASSWORD, null);
    }

    public void setEncryptedPassword(String password) {
        SharedPreferencesUtil.putString(ENCRYPTED_PASSWORD, password);
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }
}
