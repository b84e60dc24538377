/*
 * Sorts GcmMessages by creation time, with the newest first.
 */
package com.mivimex.mobile.gcm;

import com.mivimex.mobile.gcm.model.GcmMessage;

import java.util.Comparator;

/**
 * Comparator for the GcmMessages, newest first.
 */
public class GcmMessageComparator implements Comparator<GcmMessage> {

    @Override
    public int compare(final GcmMessage first, final GcmMessage second) {

        // Negating compareTo reverses the order, so a later creation time sorts first.
        return (first.getCreatedAt().compareTo(second.getCreatedAt()) * -1);
    }
}
