/*
 * Builds an authentication key from bytes of a bundled asset, like the payments key. At each init,
 * though, the offsets are replaced by the feature positions from the app config, read through
 * ConfigManager. init loads the start of the asset into keyData, sized from those offsets. authKey
 * then reads one character per offset, in order. Until init has run, or if any pick fails, authKey
 * returns an empty string.
 */
package com.mivimex.mobile.android.pacificorp.manager;

import android.content.Context;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class SelfServiceProxyAuthMgr {

    private static int[] keyPositions = {6120,16857,1990,15580,677,4863,7389,13472,5670,6642,5241,6397,17795,13489,15185,11049,17246,11570,2652,4805,15937};
    private static byte[] keyData = null;

    // Put the bytes individually to avoid having the strings in the binary.
    private static final byte[] BASE_NAME_BYTES = {'i','c','o','n'};
    private static final byte[] EXTENSION_BYTES = {'p','n','g'};

    public static synchronized void init(Context context) {
        try {
            String fullyQualifiedAssetName = new String(BASE_NAME_BYTES) + "." + new String(EXTENSION_BYTES);
            // Any exception from here is only logged, including one raised while loading the
            // config positions.
            init(context.getAssets().open(fullyQualifiedAssetName));
        }
        catch (Exception e) {
            Log.e("ifactor", "Unable to extract authentication key");
        }
    }

    public static synchronized void init(InputStream inputStream) throws IOException {
        // The positions must be replaced first because the buffer size below comes from the
        // largest of them. A null array from the config makes the loop throw.
        updateAuthenticationKeyPosition();

        // Find the highest offset
        int y = 0;
        for (int x = 0; x < keyPositions.length; x++) {
            if (keyPositions[x] > y) {
                y = keyPositions[x];
            }
        }

        // Adds 1 to 100 bytes past the highest offset. A highest offset of 17795 gives a buffer of
        // 17796 to 17895 bytes.
        int processed = y + (( int )( Math.random() * 100 + 1 ));
        keyData = new byte[processed];

        inputStream.read(keyData, 0, keyData.length);
    }

    /**
     * Shares the class lock with both init methods. It casts the global context, so that context
     * must be the PacificorpApp instance.
     */
    protected static synchronized void updateAuthenticationKeyPosition() {
        PacificorpApp app = (PacificorpApp) PacificorpApp.getContext();
        keyPositions = ConfigManager.getInstance(app).getConfig().getFeaturePositions();
    }

    private static String assembleChars() {

        StringBuffer a = new StringBuffer();

        try {
            for (int x = 0; x < keyPositions.length; x++) {
                a.append((char) keyData[keyPositions[x]]);
            }
        }
        catch (Exception e) {
            // If keyData is null or an offset is past the buffer, the result is "" and not a
            // partial key.
            return "";
        }

        return a.toString();
    }

    public static String authKey() {
        return assembleChars();
    }

}
