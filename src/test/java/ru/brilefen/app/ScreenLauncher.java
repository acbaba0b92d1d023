/*
 * Builds one activity under Robolectric's native graphics, in a fixed phone-sized configuration,
 * then dumps its visible view tree as text and writes a bitmap of it. launch() builds and shows
 * the activity, idles the main looper, then calls print for the text dump and render for the
 * image. print walks the tree depth first, and render falls back to the display size when the
 * decor view has not been laid out.
 */
package ru.brilefen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import ru.brilefen.stubs.StubServices;

/**
 * Not a test: starts the app (MainActivity, or the activity named by -Dactivity) and shows what is
 * on its screen, the texts and what a WebView loaded, and writes a PNG of it.
 *   mvn -q test -Dtest=ScreenLauncher [-Dactivity=CalendarActivity] [-Dpng=target/screen.png]
 * Its name matches no surefire include pattern, so a plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ScreenLauncher {

    @Test
    public void launch() throws Exception {
        // StubServices.start() is called before any activity is built.
        StubServices.start();
        String name = System.getProperty("activity", "MainActivity");
        // A bare simple name is taken to be in the app's package; a name with a dot is used as
        // given.
        if (!name.contains(".")) name = "ru.brilefen.app." + name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // visible() attaches the window. Idling afterwards runs what is queued on the main looper,
        // so the dump shows the screen after start-up tasks.
        Activity activity = Robolectric.buildActivity(cls).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + name + " ===");
        print(root, 0);
        File png = new File(System.getProperty("png", "target/screen.png"));
        Bitmap bmp = render(activity, png);
        System.out.println("=== PNG " + png.getAbsolutePath() + " " + bmp.getWidth() + "x" + bmp.getHeight());
    }

    private static void print(View v, int depth) {
        // An invisible or gone view is skipped together with all of its children, so hidden panels
        // print nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                // Indentation is two spaces per depth level, so the printout follows the view
                // hierarchy.
                System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + ": " + t);
            }
        }
        if (v instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
            if (page != null && page.data != null) {
                System.out.println("  ".repeat(depth) + "WebView: "
                        + page.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), depth + 1);
        }
    }

    private static Bitmap render(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        // A decor view with no size is measured and laid out at exactly the display's pixel size.
        // For example, 411dp at xxhdpi's factor of 3 gives 1233 pixels wide.
        if (w == 0 || h == 0) {
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Parent directories are created first, so the default path works even when its directory
        // does not exist yet.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bmp;
    }
}
