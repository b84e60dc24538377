/*
 * Stand-in for the Bouncer CardScan library (com.getbouncer:cardscan), which is not served here:
 * the scanning screen. There is no camera here, so it "scans" the card number it is given,
 * through the intent extra ScanActivity.RESULT_CARD_NUMBER or the static scannedCardNumber (set by
 * a test), returns it with RESULT_OK and finishes. With no number it finishes with
 * RESULT_CANCELED, as when the user backs out of a scan.
 */
package com.getbouncer.cardscan.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.getbouncer.cardscan.ScanActivity;

public class ScanActivityImpl extends Activity {

    /**
     * The number the next scan returns when the starting intent gives none.
     */
    public static String scannedCardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String number = getIntent().getStringExtra(ScanActivity.RESULT_CARD_NUMBER);
        if (number == null) {
            number = scannedCardNumber;
        }
        if (number != null) {
            setResult(RESULT_OK, new Intent().putExtra(ScanActivity.RESULT_CARD_NUMBER, number));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
