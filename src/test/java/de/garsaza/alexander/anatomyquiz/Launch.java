/*
 * Starts MainActivity under Robolectric and lets the main looper run through two seconds of
 * simulated time. It then prints the simple class name of the fragment in the fragment container,
 * and draws the window's decor view into an ARGB bitmap saved as a PNG. Native graphics mode is
 * set so that the drawing yields real pixels.
 */
package de.garsaza.alexander.anatomyquiz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric, its host here: mvn -B test -Dtest=Launch
 * Prints the screen shown and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling the looper runs posted and delayed startup work, so the fragment read next is the
        // one the user would see.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("Screen shown: " + activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer).getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so a missing target directory makes this
        // throw. Try-with-resources closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
