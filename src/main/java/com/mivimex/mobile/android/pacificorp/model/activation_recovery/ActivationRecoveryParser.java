/*
 * Holds a list of activation and recovery records parsed from JSON and serializes it back. Records
 * are keyed by user id when added and looked up by token when loaded or removed. A null list
 * stands for empty or missing input and is created lazily on the first add.
 */
package com.mivimex.mobile.android.pacificorp.model.activation_recovery;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivimex.mobile.android.pacificorp.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivationRecoveryParser {
    private List<ActivationRecovery> records;

    public ActivationRecoveryParser(String record) {
        // Empty or null input gives a null list rather than an empty one.
        this.records = new Gson().fromJson(record, new TypeToken<List<ActivationRecovery>>(){}.getType());
    }

    public void add(ActivationRecovery record) {
        if (this.records == null) {
            this.records = new ArrayList<>();
        }

        // User id acts as the key: the first record with the same id gets the new token and
        // expiry.
        for (ActivationRecovery checkRecord : this.records) {
            if (checkRecord.getUserId().equals(record.getUserId())) {
                checkRecord.setToken(record.getToken());
                checkRecord.setExpirationDate(record.getExpirationDate());
                return;
            }
        }

        this.records.add(record);
    }

    public String getRecordString() {
        if (this.records == null) {
            return null;
        }

        return new Gson().toJson(this.records);
    }

    /**
     * Returns the first record whose token matches, or null. Removing inside the loop is safe only
     * because the method returns at once.
     */
    private ActivationRecovery consume(String token, boolean deleteFromRecords) {
        if (this.records == null) {
            return null;
        }
        for (ActivationRecovery record : this.records) {
            if (record.getToken().equals(token)) {
                if (deleteFromRecords) {
                    this.records.remove(record);
                }
                return record;
            }
        }
        return null;
    }

    public ActivationRecovery loadInMemory(String token) {
        return this.consume(token, false);
    }

    public ActivationRecovery loadAndDestroy(String token) {
        return this.consume(token, true);
    }

    public void removeExpiredEntries() {
        if (this.records == null) {
            return;
        }

        // Builds a new list rather than removing during iteration.
        List<ActivationRecovery> freshRecords = new ArrayList<>();
        for (ActivationRecovery record : this.records) {
            if (!DateUtils.isDateExpired(record.getExpirationDate())) {
                freshRecords.add(record);
            }
        }

        this.records = freshRecords;
    }
}
