/*
 * Runs the app end to end for someone to look at, with no assertions. It starts the server,
 * launches LibraryActivity, then waits until the library model has no state-changing operation
 * running and holds at least one folio. After that it idles the main looper for about two more
 * seconds, prints the text of every visible text view, and draws the window's decor view into a
 * PNG under target.
 */
package com.evmevex.varsity.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmevex.varsity.android.library.model.LibraryModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): starts the publisher's server stand-in, points the app at it, launches
 * LibraryActivity, lets the library update, prints what the screen shows and saves a picture of it
 * to target/library.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        System.out.println("Server stand-in at " + AppTestSupport.startServer().getUrl());
        // setup() takes the activity through create, start and resume, so its injected library
        // model is available from the next line.
        final LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        final LibraryModel libraryModel = activity._libraryModel;

        AppTestSupport.await(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // Each poll idles the main looper before checking, so work posted to the main
                // thread has run before the model is inspected.
                ShadowLooper.idleMainLooper();
                return libraryModel.getCurrentStateChangingOperation() == null && !libraryModel.getFolios().isEmpty();
            }
        });
        // 40 rounds of 50 ms, about two seconds, give work still posted after the model settles
        // time to run before the screen is read.
        for (int i = 0; i < 40; i++)
        {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("The library shows:");
        print(screen, "  ");
        // The bitmap takes the decor view's laid-out size; with the xhdpi qualifier at 2 pixels
        // per dp, a 411 dp wide screen comes to 822 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/library.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            // PNG is lossless, so the quality value of 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each visible TextView that has text. A view that
     * is not VISIBLE is skipped together with all its children. The indent is passed down
     * unchanged, so every printed line carries the same indent whatever its depth.
     */
    private static void print(View view, String indent)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
