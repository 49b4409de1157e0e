/*
 * Runs the launcher path to the login screen, prints the text of its visible views and saves a PNG
 * of the window to target/login-screen.png. Native graphics mode makes the drawing produce real
 * pixels for that file.
 */
package nl.bratabex.ladidaar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import nl.bratabex.ladidaar.screens.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (see README): launches SplashActivity as the launcher does, against the
 * stand-ins, and shows the login screen it reaches as text and as target/login-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends LadidaarTestCase {

    @Test
    public void start() throws Exception {
        LoginActivity login = launch();
        View root = login.getWindow().getDecorView();
        System.out.println("Screen: " + login.getClass().getSimpleName());
        print(root);
        // Sized to the decor view as laid out by setup, so the whole window is captured.
        Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/login-screen.png");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets instead, so the output still shows what
            // the field is for.
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            // Walks the tree depth first, so the lines come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
