/*
 * Tests PDFView, which shows a local PDF either in an embedded page or through an external viewer.
 * With no viewer app registered, setResourcePDF writes index.html into the files directory and
 * loads it in the web view. A console error from that page hides the view and shows a dialog. When
 * the package manager resolves a viewer for the FileProvider content URI, a new PDFView instead
 * starts a chooser for that URI and hides itself.
 */
package com.caltavik.sdkcore.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.ConsoleMessage;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PDFViewTest {

    /**
     * This value is passed to setResourcePDF and is also used to build the content URI that the
     * fake viewer is registered for, so the two must match.
     */
    private static final String AUTHORITY = "com.mivimex.mobile.android.pacificpower.fileprovider";

    @Test
    public void showsThePdfInTheViewerPageThenOpensItExternally() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The space in the name checks URL escaping in both the page and the content URI.
        File pdf = new File(activity.getFilesDir(), "bill 2024.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            // Only a PDF header line is written, so the file exists and is non-empty.
            out.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        }
        PDFView view = new PDFView(activity);
        view.setResourcePDF(pdf.getPath(), AUTHORITY);
        assertTrue(view.hasEmbeddedCapability());
        // The page is loaded from a file URL inside the app's files directory.
        assertEquals("file://" + activity.getFilesDir() + "/index.html", shadowOf(view).getLastLoadedUrl());
        String page = new String(Files.readAllBytes(new File(activity.getFilesDir(), "index.html").toPath()), StandardCharsets.UTF_8);
        // The object tag's data attribute holds the file path with each space written as %20.
        assertTrue(page.contains("data=\"" + pdf.getPath().replace(" ", "%20") + "\""));

        // The page reports that it cannot show the PDF and no viewer app is installed.
        shadowOf(view).getWebChromeClient().onConsoleMessage(new ConsoleMessage("no pdf", "index.html", 1, ConsoleMessage.MessageLevel.ERROR));
        // Both results follow the console error: the view hides itself and a dialog is shown.
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With a viewer installed, the PDF goes to it through the FileProvider.
        Intent view_pdf = new Intent(Intent.ACTION_VIEW);
        // The expected URI joins the authority, a "files" segment and the escaped file name.
        // Robolectric only resolves an intent whose data and type equal this one.
        Uri uri = Uri.parse("content://" + AUTHORITY + "/files/bill%202024.pdf");
        view_pdf.setDataAndType(uri, "application/pdf");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.pdf";
        viewer.activityInfo.name = "Viewer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view_pdf, viewer);

        // A fresh view is needed because the first has already taken the embedded path.
        PDFView second = new PDFView(activity);
        second.setResourcePDF(pdf.getPath(), AUTHORITY);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent opened = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, opened.getData());
        assertEquals("application/pdf", opened.getType());
        // Masking keeps only the two flags under test, so any other flags set on the intent do not
        // affect the comparison.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY,
                opened.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY));
        assertEquals(View.GONE, second.getVisibility());
    }
}
