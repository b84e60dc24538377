/*
 * Displays a PDF in one of two ways. It can copy the bundled viewer page with the document's
 * location filled in and load that copy in this WebView, or it can hide the view and hand the file
 * to an outside app through a FileProvider URI and a chooser. Layout attributes can start a load
 * during inflation, and setResourcePDF loads or replaces a document later. The first JavaScript
 * error the page logs flips a static flag, so from then on every instance in the process goes
 * straight to the outside app.
 */
package com.caltavik.sdkcore.ui.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.ui.ViewUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class PDFView extends WebView {

    /**
     * Both fields are set only by setResourcePDF and are read again by showExternalPDF, which can
     * run later from a console error.
     */
    private String resourcePath;
    private String fileProviderPackage;
    /**
     * Shared by all instances and only ever changed from true to false, in
     * WebClient.onConsoleMessage.
     */
    private static boolean hasEmbeddedCapability = true;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        initCustomAttributes(attributeset);
    }

    public PDFView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
        initCustomAttributes(attributeset);
    }

    public PDFView(Context context, AttributeSet attributeset, int i, int j) {
        super(context, attributeset, i, j);
        initCustomAttributes(attributeset);
    }

    /**
     * Without a pdf_resource attribute nothing loads; the TypedArray is recycled in finally even
     * if loading throws.
     */
    private void initCustomAttributes(AttributeSet attributeSet) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attributeSet, R.styleable.IFactorPDF, 0, 0);

        try {
            String resourcePath = a.getString(R.styleable.IFactorPDF_pdf_resource);
            String fileProviderPackage = a.getString(R.styleable.IFactorPDF_provider_package_name);

            if(resourcePath != null) {
                setResourcePDF(resourcePath, fileProviderPackage);
            }
        } finally {
            a.recycle();
        }
    }

    /**
     * Determines whether the device is capable of displaying a PDF file embedded within an activity
     * @return true while the embedded viewer has not reported a problem
     */
    public boolean hasEmbeddedCapability() {
        return hasEmbeddedCapability;
    }

    public void setResourcePDF(String resourcePath, String fileProviderPackage) {
        this.resourcePath = resourcePath;
        this.fileProviderPackage = fileProviderPackage;

        if(hasEmbeddedCapability) {
            WebSettings webSettings = getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowFileAccessFromFileURLs(true);
                webSettings.setAllowUniversalAccessFromFileURLs(true);
            }


            webSettings.setBuiltInZoomControls ( true );
            setWebChromeClient(new WebClient());
            Uri path = Uri.parse(resourcePath);
            try {
                //open the viewer's index.html and put it in a string
                String data = getStringFromInputStream(getContext().getAssets().open("pdfviewer/index.html"));
                // Nothing is written when the template lacks the placeholder, and an IOException
                // is only logged; in both cases the load below still opens whatever index.html is
                // already in the private files directory.
                if(data.contains("THE_FILE")) {
                    data = data.replace("THE_FILE", encodeForViewer(path.toString()));
                    FileOutputStream os = getContext().openFileOutput("index.html", Context.MODE_PRIVATE);
                    os.write(data.getBytes());
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            loadUrl("file://" + getContext().getFilesDir() + "/index.html");
        } else {
            showExternalPDF();
        }

    }

    /**
     * Percent-encodes control characters, space, DEL, quotes, angle brackets, backslash and
     * backtick as two upper-case hex digits, so a b"c becomes a%20b%22c; an existing % is kept, so
     * already encoded input is not encoded twice.
     */
    private static String encodeForViewer(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c <= ' ' || c == 0x7f || c == '"' || c == '\'' || c == '<' || c == '>'
                    || c == '\\' || c == '`') {
                out.append(String.format(Locale.ROOT, "%%%02X", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * readLine drops line breaks, so lines ab and cd come back as abcd; a read error is only
     * logged and returns what was read so far, and closing the reader in finally also closes the
     * stream.
     */
    private static String getStringFromInputStream(InputStream stream) {
        BufferedReader r = null;
        StringBuilder total = new StringBuilder();
        try {
            r = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return total.toString();
    }

    /**
     * The content URI uses fileProviderPackage as its authority, the read grant lets the chosen
     * app open it, and NO_HISTORY keeps that app's screen off the back stack once the user leaves
     * it.
     */
    private void showExternalPDF() {

        setVisibility(View.GONE);

        File file = new File(resourcePath);

        Uri uri = FileProvider.getUriForFile(getContext(), fileProviderPackage, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Querying first shows the install dialog instead of an empty chooser; the catch shows the
        // same dialog if the launch still finds no activity.
        List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent, 0);
        if(list.size() > 0) {
            Intent intent1 = Intent.createChooser(intent, "Open File");
            try {
                getContext().startActivity(intent1);
            } catch(ActivityNotFoundException e) {
                ViewUtil.createOkDialog(getContext(), "No PDF Application Detected", "Please install an application that can view pdf formatted documents before continuing", null);
            }
        } else {
            ViewUtil.createOkDialog(getContext(), "No PDF Application Detected","Please install an application that can view pdf formatted documents before continuing", null);
        }
    }

    private class WebClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage message) {
            // Only the first ERROR-level message while the flag is true switches to the outside
            // app; later errors from any instance only reach the default handler.
            if(hasEmbeddedCapability && message.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                hasEmbeddedCapability = false;
                showExternalPDF();
            }
            return super.onConsoleMessage(message);
        }
    }
}
