/*
 * Starts the shared VendorServer, launches the app's launcher activity under Robolectric, draws
 * its window into target/screen.png and prints every visible text on screen. Native graphics mode
 * makes the decor view's draw produce real pixels.
 */
package com.normelor.lingdong.tomoloo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.VendorServer;

/**
 * The README's start command (not part of the test run): starts the server stand-in, runs the launcher
 * activity as Android would, saves a screenshot to target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the launch, so it already runs when the first screen comes up.
        VendorServer.shared();
        Activity activity = App.launch();
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size. The quality argument 100 has no effect
        // on PNG, which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getName() + "; screenshot in target/screen.png");
        printTexts(root);
    }

    /**
     * Walks the view tree depth first. A view that isn't VISIBLE is skipped along with its whole
     * subtree. A TextView with empty text prints its hint instead, or nothing if the hint is empty
     * too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
