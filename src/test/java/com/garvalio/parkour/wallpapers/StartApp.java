/*
 * Runs as a JUnit test so that Robolectric can host the app. It reuses Gallery94975Test.launch, so
 * the thumbnails are loaded before anything is drawn. The tap step clicks a real thumbnail, then
 * builds the photo screen from the intent Robolectric recorded and waits for its photo before
 * drawing it.
 */
package com.garvalio.parkour.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command, not a test: launches the app under Robolectric, writes a screenshot
 * of its window to target/screenshot.png and prints the screen's title and thumbnail count;
 * with -Dtap=N it then taps thumbnail N and writes the photo screen to target/photo.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Gallery94975 gallery = Gallery94975Test.launch();
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        screenshot(gallery, "target/screenshot.png");
        System.out.println("Thumbnails: " + recycler.getChildCount());
        // -Dtap=N then taps thumbnail N, as a user would, and shows the photo screen it opens.
        if (System.getProperty("tap") != null) {
            // The property must be a number below the thumbnail count, so -Dtap=1 opens photo_2;
            // any other value ends the run with an exception from parseInt or from getChildAt's
            // null.
            recycler.getChildAt(Integer.parseInt(System.getProperty("tap"))).performClick();
            Activity photo = Robolectric.buildActivity(Gallery94975_Content.class,
                    shadowOf(gallery).getNextStartedActivity()).setup().get();
            Gallery94975Test.awaitDrawable(photo.findViewById(R.id.photo));
            screenshot(photo, "target/photo.png");
        }
    }

    private static void screenshot(Activity activity, String file) throws IOException {
        View window = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so the window must be laid out first.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The path is relative to the working directory, so the target folder must already exist
        // there.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + ": title " + activity.getTitle() + ", screenshot " + file);
    }
}
