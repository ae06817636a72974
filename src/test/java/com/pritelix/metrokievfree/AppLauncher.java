/*
 * One JUnit method serves as a launcher. It starts StubServer and creates MainActivity2 through
 * Robolectric, then waits five seconds of wall time while running the main looper. It then lays
 * the window out at a fixed size, draws it into a bitmap and walks its views. NATIVE graphics mode
 * makes the drawing produce real pixels, and PAUSED looper mode is why the main looper is run by
 * hand here.
 */
package com.pritelix.metrokievfree;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import stubs.server.StubServer;

/**
 * The app's start under Robolectric, its host here (not a test; the README's start command runs
 * it): the server stand-in starts on port 8080 (the app's default source URL), then MyApplication
 * and MainActivity2 start as a device starts them, the main screen is written
 * to a PNG file (-Dscreenshot=path, default target/main-screen.png) and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("port", 8080));
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Fifty rounds of a 100 ms sleep and a looper idle: the sleeps give work on other threads
        // time to post results, and each idle runs what was posted.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        // The view is measured and laid out by hand at 1080 x 1920, the bitmap's size, since no
        // display does it under Robolectric.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
        printTexts(root);
        server.stop();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints the hint instead; a null hint becomes the string "null" through
            // String.valueOf and is skipped below.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!"null".equals(shown)) System.out.println("Text: " + shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
