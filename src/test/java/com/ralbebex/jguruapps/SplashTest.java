/*
 * A Robolectric test of the launch path. SplashActivity starts DictionaryActivity and finishes
 * when no ad loads. The test then starts the dictionary with that same intent, checks its first
 * state, and draws the laid-out window into a bitmap. Native graphics mode and the fixed 400×720
 * dp xhdpi qualifiers give that drawing real pixels and a known size.
 */
package com.ralbebex.jguruapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralbebex.jguruapps.Activity.DictionaryActivity;
import com.ralbebex.jguruapps.Activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the launcher's splash, the failed ad, then the dictionary. It also saves the
 * dictionary's first screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class SplashTest {

    @Test
    public void splashGoesOnToDictionaryWhenNoAdLoads() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs what the splash posted, which is where it moves on to the next activity.
        TestSupport.idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DictionaryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Reusing the splash's intent starts the dictionary as the launcher path would; false
        // means the first-run dialog counts as already answered.
        ActivityController<DictionaryActivity> controller = TestSupport.startDictionary(next, false);
        DictionaryActivity dictionary = controller.get();
        assertEquals(0, dictionary.getCurrentTab());
        // Once the start-up database work is done, the main animator shows its second child.
        assertEquals(1, dictionary.mainViewAnimator.getDisplayedChild());
        // The screen is measured at the start, and this package has no built-in keyboard.
        assertTrue(dictionary.getMaxDrowdownHeight() > 0);
        assertFalse(dictionary.isBuiltInKeyboardAvailble());

        View screen = dictionary.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so this works only because setup()
        // laid out the decor view at the configured screen size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start screen: " + png.getAbsolutePath());
    }
}
