/*
 * Persists activation and recovery records as one JSON string in shared preferences under the
 * given key. Each public operation parses the stored string afresh, changes it through the parser
 * and, where needed, writes it back. A record is created with a token and expiry, later loaded by
 * token into memory as the pending record, and removed from storage once success is signaled.
 * postAccountActivationRecovery must therefore run before
 * signalSuccessfulAccountActivationRecovery on the same handler instance.
 */
package com.mivimex.mobile.android.pacificorp.model.activation_recovery;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.util.DateUtils;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.SharedPreferencesUtil;

public class ActivationRecoveryHandler {
    private String keystoreName;
    private ActivationRecovery pendingActivationRecovery = null;
    private static final String tag = "ActivationRecoveryHandler";

    public ActivationRecoveryHandler(String keystoreName) {
        this.keystoreName = keystoreName;
    }

    /**
     * A missing key yields an empty string, which Gson parses to null, leaving the parser with no
     * record list.
     */
    private ActivationRecoveryParser openDatabase() {
        String value = SharedPreferencesUtil.getString(this.keystoreName, "");

        return new ActivationRecoveryParser(value);
    }

    private void commitToDatabase(ActivationRecoveryParser db) {
        String value = db.getRecordString();

        // A parser with no record list returns null; an empty string is stored instead so the key
        // stays readable.
        if (value == null) {
            value = "";
        }

        SharedPreferencesUtil.putString(this.keystoreName, value);
    }

    public void createActivationRecovery(String userId, String token) {
        ActivationRecoveryParser db = this.openDatabase();
        ActivationRecovery record;
        // Expiry length in days comes from an integer resource, turned into a date string by
        // DateUtils.
        int days = PacificorpApp.getContext().getResources().getInteger(R.integer.unused_token_expiration_days);
        record = new ActivationRecovery(token, userId, DateUtils.getExpirationDateAsString(days));
        // Replaces token and expiry on an existing record for the same user id, otherwise appends
        // a new one.
        db.add(record);

        this.commitToDatabase(db);
    }

    public void postAccountActivationRecovery(String userId, String token, String pacCodeToken, String email) {
        ActivationRecoveryParser db = this.openDatabase();
        // Only the in-memory copy is updated; nothing is committed, so the stored record keeps its
        // earlier fields.
        this.pendingActivationRecovery = db.loadInMemory(token);
        if (this.pendingActivationRecovery != null) {
            this.pendingActivationRecovery.setPacCodeToken(pacCodeToken);
            this.pendingActivationRecovery.setEmail(email);
            this.pendingActivationRecovery.setUserId(userId);
        }
    }

    /**
     * Returns the pending record without clearing it; only a successful signal resets it.
     */
    public ActivationRecovery consumePendingActivationRecovery() {
        if (this.pendingActivationRecovery != null) {
            return this.pendingActivationRecovery;
        }
        return null;
    }

    public void signalSuccessfulAccountActivationRecovery() {
        ActivationRecoveryParser db = this.openDatabase();
        // Deletes the stored record matching the pending token and commits; without a pending
        // record nothing is written and an error is logged.
        if(this.pendingActivationRecovery != null && this.pendingActivationRecovery.getToken() != null) {
            db.loadAndDestroy(this.pendingActivationRecovery.getToken());
            this.pendingActivationRecovery = null;
            this.commitToDatabase(db);
        } else {
            Log.e(tag, "Signaled successful activation/recovery, but token is not in memory.");
        }
    }

    /**
     * Drops entries that DateUtils reports as expired, then writes the remainder back.
     */
    public void retireExpiredEntries() {
        ActivationRecoveryParser db = this.openDatabase();
        db.removeExpiredEntries();
        this.commitToDatabase(db);
    }
}
