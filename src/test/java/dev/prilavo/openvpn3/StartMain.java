/*
 * Starts Main under Robolectric with native graphics on a 360 by 1000 dp screen. It prints the
 * visible views of the main window and of the latest dialog, which must exist, and saves both as
 * PNG files under target.
 */
package dev.prilavo.openvpn3;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start: Main under Robolectric, which does Android's part; prints the screen and saves a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class StartMain {
    @Test
    public void start() throws Exception {
        Main main = Android.startMain();
        View root = main.getWindow().getDecorView();
        print(root);
        assertNotNull(ShadowDialog.getLatestDialog());
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        print(notice);
        // FileOutputStream throws if the target directory does not exist.
        save(root, "target/start.png");
        save(notice, "target/start-notice.png");
        Android.stop();
    }

    private static void save(View view, String file) throws Exception {
        // createBitmap needs a width and height above zero, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the hint after the text, which reads "null" when no hint is set.
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + " " + text.getHint());
        } else if (!(view instanceof ViewGroup)) {
            // Only leaves print their class; groups show up only through their children.
            System.out.println(view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
