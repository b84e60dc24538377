/*
 * Works as a command rather than a check: it resets the backend, launches the app from a MAIN or
 * VIEW intent, can sign a user in, then idles for three seconds before capturing the screen. The
 * capture goes two ways. A recursive walk prints the text of every shown TextView, and save draws
 * the window's decor view, with any showing dialog centred over it, into a bitmap written as PNG.
 * The qualifiers fix the display at 360x640 dp at xhdpi (twice density), so the image is 720x1280
 * pixels. NATIVE graphics mode lets the canvas hold rendered pixels.
 */
package testsupport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (not part of the default test run): starts the stand-in backend, launches
 * SplashActivity as the launcher does (with -Ddeeplink=URI as its data), follows it to
 * NewMainActivity, signs a seed user in first if -Duser=ID is given, prints the texts of the
 * visible screen and saves it as a PNG (-Dscreenshot=FILE, default target/start-screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        App.backend();
        // An empty value means no deep link, and the launch uses a plain MAIN intent.
        String deepLink = System.getProperty("deeplink", "");
        Intent launcher = deepLink.isEmpty()
                ? new Intent(Intent.ACTION_MAIN)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        NewMainActivity main = App.launch(launcher).get();
        String user = System.getProperty("user", "");
        // A failed sign-in is only reported, so the screen it stopped on is still printed and
        // saved.
        if (!user.isEmpty() && !App.signIn(main, user)) {
            System.out.println("Sign-in of " + user + " did not reach the dashboard.");
        }
        // Lets the screen's replies and images arrive.
        LocalHttp.await(() -> false, 3000);

        System.out.println("Screen: " + App.currentFragment(main).getClass().getSimpleName());
        View screen = main.getWindow().getDecorView();
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only a showing one is printed and drawn.
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (dialogView != null) {
            System.out.println("Dialog:");
            print(dialogView);
        }
        File png = new File(System.getProperty("screenshot", "target/start-screen.png"));
        save(main, screen, dialogView, png);
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    /** Draws the screen (and an open dialog, centred over it) into a PNG. */
    private static void save(Activity activity, View screen, View dialog, File png) throws Exception {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The decor view is measured exactly to the display size before drawing.
        layout(screen, width, View.MeasureSpec.EXACTLY, height, View.MeasureSpec.EXACTLY);
        screen.draw(canvas);
        if (dialog != null) {
            // AT_MOST lets the dialog keep its own size, capped by the screen. A 600-pixel-wide
            // dialog on 720 is then shifted right by 60.
            layout(dialog, width, View.MeasureSpec.AT_MOST, height, View.MeasureSpec.AT_MOST);
            canvas.translate((width - dialog.getWidth()) / 2f, (height - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        // Creates missing folders such as target for the default path.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void layout(View view, int width, int widthMode, int height, int heightMode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, widthMode), View.MeasureSpec.makeMeasureSpec(height, heightMode));
        // The view is placed at the origin with its measured size, since draw uses the laid-out
        // bounds.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
