package com.dalvito.android.cfgmgr.util;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a raw resource as UTF-8 text.
 */
public class FileReader {

    /**
     * Throws Resources.NotFoundException for an unknown id (such as 0) and IOException when the
     * resource can't be read.
     */
    public String readFileAsString(Resources resources, int resourceId) throws IOException {
        InputStream in = resources.openRawResource(resourceId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
