/*
 * Starts the app through its manifest launcher intent, creates DataService from the intent the
 * activity requested, and lets its ticks run. It then taps the speed-test button and dumps the
 * text of every visible TextView plus a PNG of the window. It asserts nothing; its output is the
 * printed text and target/screen.png.
 */
package com.in.internetspeedtestmeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.in.internetspeedtestmeter.service.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/** The start (README): opens the launcher activity, taps start, prints and saves the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.in.internetspeedtestmeter");
        // The launcher class is looked up by name from the manifest, and setup drives it through
        // create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Robolectric records startService instead of running the service, so the service is
        // created here from the recorded intent.
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(DataService.class, service).create();
        // Advances main-looper time by three seconds, so DataService's one-second tick runs
        // several times before the screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        activity.findViewById(R.id.btn_start).performClick();
        // The speed test runs on a real thread, so this waits about 5 seconds in real time. It
        // drains the main looper every 50 ms so the posted result reaches the view.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        print(screen);
        // createBitmap needs a laid-out window with nonzero size, which the fixed 360x640 dp
        // qualifiers provide.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the view tree depth first, printing a TextView's text only when it is visible and has
     * an on-screen rectangle. A hidden group prunes its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect())) {
            if (view instanceof TextView) {
                System.out.println(((TextView) view).getText());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
