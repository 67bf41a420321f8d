/*
 * Starts MainActivity for the first time with the seed data, a phone number and handwriting
 * candidates taken from system properties. It skips onboarding, confirms the dialog, and waits for
 * the home screen's category button and visible pay button. It then draws the window's decor view
 * into a bitmap and saves it as a PNG. Its `waitFor` polling helper is also used by the other UI
 * tests.
 */
package com.zenvodor.retailx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start command of the README: a first start with the seed of stubs/, through onboarding and
 * sign-up to the home screen, saved as target/screenshots/main-activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest {

    /**
     * Runs up to 200 rounds, each moving the main looper's clock on 50 ms and sleeping 50 ms, so
     * about 10 seconds. A final idle runs what was posted during the last sleep, and a condition
     * still false fails the test with "timed out".
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // the main looper's clock moves on with each round, so delayed posts run too
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void firstStartReachesTheHomeScreen() throws Exception {
        // A value already given as a system property is kept, and the default is used only when
        // none is set.
        System.setProperty("retailx.firestore.seed", System.getProperty("retailx.firestore.seed", "stubs/seed.json"));
        System.setProperty("retailx.phone", System.getProperty("retailx.phone", "+919876543210"));
        System.setProperty("retailx.handwriting.candidates", System.getProperty("retailx.handwriting.candidates", "அரிசி,அரசி"));

        // `setup()` takes the activity through create, start and resume before the waits begin.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.skip) != null);
        activity.findViewById(R.id.skip).performClick();
        // Skipping onboarding opens a dialog, and its positive button is pressed to continue
        // sign-up.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The home screen is reached when the first category button exists and the pay button is
        // visible.
        waitFor(() -> activity.findViewById(R.id.category_button_1) != null && activity.findViewById(R.id.pay_button) != null
                && activity.findViewById(R.id.pay_button).getVisibility() == View.VISIBLE);
        assertNotNull("handwriting canvas", activity.findViewById(1001));
        assertEquals("அரிசி", ((Button) activity.findViewById(R.id.category_button_1)).getText().toString());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes `draw`
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/main-activity.png");
        // The screenshots folder is created if missing; `compress` must report success for the
        // test to pass.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
