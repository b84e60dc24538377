/*
 * Stand-in for the Bouncer CardScan library (com.getbouncer:cardscan), which is not served here:
 * the entry points the app calls around a scan. The scan itself (a camera) is stood in for by
 * com.getbouncer.cardscan.base.ScanActivityImpl.
 */
package com.getbouncer.cardscan;

import android.app.Activity;
import android.content.Intent;

public class ScanActivity {

    /**
     * Boolean result extra, true when the scanner could not run at all.
     */
    public static final String RESULT_FATAL_ERROR = "result_fatal_error";

    /**
     * String result extra holding the scanned card number.
     */
    public static final String RESULT_CARD_NUMBER = "result_card_number";

    private ScanActivity() {
    }

    /**
     * Prepares the scanner before the first scan. The stand-in has nothing to prepare.
     */
    public static void warmUp(Activity activity) {
    }

    /**
     * The card a finished scan returned, or null when the result holds none.
     */
    public static CreditCard creditCardFromResult(Intent data) {
        String number = data == null ? null : data.getStringExtra(RESULT_CARD_NUMBER);
        return number == null ? null : new CreditCard(number);
    }
}
