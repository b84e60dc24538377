/*
 * Builds an authentication key string from single bytes spread through a bundled asset. init reads
 * the start of the asset into keyData. authKey then takes the byte at each entry of keyPositions,
 * in array order, as one character. init must run before authKey; until it has, or if any pick
 * fails, authKey returns an empty string.
 */
package com.mivimex.mobile.android.pacificorp.manager;

import android.content.Context;

import com.mivimex.mobile.android.pacificorp.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class PaymentsProxyAuthMgr {

    /**
     * Byte offsets into keyData; their order is the order of the characters in the key.
     */
    private static int[] keyPositions = {8383,14636,2985,11705,8436,18795,3780,16407,5847,9732,977,5411,18197,14535,13388,13499,5134,17482,8312,10831};
    private static byte[] keyData = null;

    // Put the bytes individually to avoid having the strings in the binary.
    private static final byte[] BASE_NAME_BYTES = {'i','c','o','n'};
    private static final byte[] EXTENSION_BYTES = {'p','n','g'};

    public static synchronized void init(Context context) {
        try {
            // The asset name is the two byte arrays joined by a dot.
            String fullyQualifiedAssetName = new String(BASE_NAME_BYTES) + "." + new String(EXTENSION_BYTES);
            PaymentsProxyAuthMgr.init(context.getAssets().open(fullyQualifiedAssetName));
        }
        catch (Exception e) {
            Log.e("ifactor", "Unable to extract authentication key");
        }
    }

    public static synchronized void init(InputStream inputStream) throws IOException {

        // Find the highest offset
        int y = 0;
        for (int x = 0; x < keyPositions.length; x++) {
            if (keyPositions[x] > y) {
                y = keyPositions[x];
            }
        }

        // Math.random() is in [0,1), so this adds 1 to 100. With a highest offset of 18795 the
        // buffer is 18796 to 18895 bytes, so every offset falls inside it.
        int processed = y + (( int )( Math.random() * 100 + 1 ));
        keyData = new byte[processed];

        inputStream.read(keyData, 0, keyData.length);

    }

    private static String assembleChars() {

        StringBuffer a = new StringBuffer();

        try {
            for (int x = 0; x < keyPositions.length; x++) {
                a.append((char) keyData[keyPositions[x]]);
            }
        }
        catch (Exception e) {
            // A null keyData, because init never ran, lands here and gives "" rather than a
            // partial key.
            return "";
        }

        return a.toString();
    }

    public static String authKey() {
        return assembleChars();
    }

}
