/*
 * Static helpers that build inputs for Stitch client requests. They make credentials with the org
 * id as brand, a random token, the selected account number, and URLs read from the "news" feature
 * of the app config. No state is kept between calls. Each helper reads current values from
 * PacificorpApp, UserManager or ConfigManager.
 */
package com.mivimex.mobile.android.pacificorp.manager;

import android.content.res.Resources;

import com.caltavik.stitchclientandroid.dto.Credentials;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount;

import java.util.UUID;

public class StitchClientRequestFactory {

    // Make base credentials using the given user id
    public static Credentials makeBaseCredentials(String userId) {
        Credentials credentials = new Credentials();
        credentials.setBrand(PacificorpApp.getOrgId());
        credentials.setUserId(userId);

        return credentials;
    }
    // Make base credentials using the given user id and selected account number
    public static Credentials makeBaseCredentials(String userId, String accountNumber) {
        // Builds on the one-argument form, so brand and user id are set the same way in both.
        Credentials credentials = makeBaseCredentials(userId);
        credentials.setAccountId(accountNumber);

        return credentials;
    }

    public static String makeToken() {
        // A new random UUID string on every call, 36 characters with hyphens.
        return UUID.randomUUID().toString();
    }

    /**
     * Each missing link in the chain of account, summary and customer account gives "" instead of
     * null, so callers always get a string to send.
     */
    public static String getSelectedAccountSafely() {
        EnergyAccount ea = UserManager.getInstance().getSelectedEnergyAccount();
        if (null == ea) {
            return "";
        }
        if (null == ea.getAccountSummary()) {
            return "";
        }
        String customerAccount = ea.getAccountSummary().getCustomerAccount();
        if (null == customerAccount) {
            return "";
        }
        return customerAccount;
    }

    public static Resources getResources() {
        return PacificorpApp.getContext().getResources();
    }

    public static String makeNewsRequest() {
        // Casts the global context, so that context must be the PacificorpApp instance.
        PacificorpApp app = (PacificorpApp) PacificorpApp.getContext();
        ConfigManager manager = ConfigManager.getInstance(app);

        // All three request helpers read the same "news" feature. This one takes its URL, and the
        // other two read named keys from it.
        return manager.getConfig().getFeatureByName("news").getUrl();
    }

    public static String makeSavingsRequest() {
        PacificorpApp app = (PacificorpApp) PacificorpApp.getContext();
        ConfigManager manager = ConfigManager.getInstance(app);

        return manager.getConfig().getFeatureByName("news").getValueForKey("savingsUrl");
    }

    public static String makeSlidesRequest() {
        PacificorpApp app = (PacificorpApp) PacificorpApp.getContext();
        ConfigManager manager = ConfigManager.getInstance(app);

        return manager.getConfig().getFeatureByName("news").getValueForKey("carouselPath");
    }
}
