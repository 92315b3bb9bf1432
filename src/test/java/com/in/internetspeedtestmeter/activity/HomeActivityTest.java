/*
 * Robolectric tests of HomeActivity's screen: the launcher entry, the title and three tabs, the
 * gift button and ads, the exit overlay, the settings menu, the speed test against a local server,
 * and the history text. setUp gives each test a fresh activity that is already created, started
 * and resumed. The controller is kept so tests can pause and resume the activity again.
 */
package com.in.internetspeedtestmeter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.in.internetspeedtestmeter.MyApplication;
import com.in.internetspeedtestmeter.R;
import com.in.internetspeedtestmeter.service.DataService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import server.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsFromManifest() {
        // The static appContext must be the very Application instance the activity runs under.
        assertSame(activity.getApplication(), MyApplication.appContext);
        assertEquals(HomeActivity.class.getName(),
                activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent().getClassName());
    }

    @Test
    public void showsTitleTabsAndPages() {
        assertEquals("Internet Speed Meter", text(R.id.tv_tital));
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"SPEED TEST", "30DAYS HISTORY", "LIVE SPEED GRAPH"};
        // Titles are read from each tab's custom view, not from the tab's own text.
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        // Selecting the third tab must move the ViewPager to index 2, which shows the tabs and
        // pager are linked.
        tabs.getTabAt(2).select();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void giftStopsWobbleAndLoadsNextAd() {
        ImageView gift = activity.findViewById(R.id.iv_gift);
        // The gift has an animation running after setup; a click must clear it and put a different
        // object in fullscreenAd.
        assertNotNull(gift.getAnimation());
        Object shown = activity.fullscreenAd;
        gift.performClick();
        assertNull(gift.getAnimation());
        assertNotSame(shown, activity.fullscreenAd);
    }

    @Test
    public void fillsNativeAd() {
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.native_ad_container1)).getChildCount());
        // Expects exactly one view added to the ad container, with the ad's title shown in it.
        assertEquals("Stand-in ad", text(R.id.native_ad_title));
    }

    @Test
    public void backShowsExitOverlay() {
        // Back reopens the overlay for each of three rounds: No hides it, Yes opens the
        // more_from_us link, and Exit sets RESULT_OK and finishes.
        activity.onBackPressed();
        assertEquals("Thanks for using this Internet Speed Meter Application.", text(R.id.tvTitle));
        activity.noButton.performClick();
        assertEquals(View.GONE, activity.exitLayout.getVisibility());

        activity.onBackPressed();
        activity.yesButton.performClick();
        // Compares against the string resource, so the link can change in resources without
        // breaking the test.
        assertEquals(activity.getString(R.string.more_from_us), shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        activity.exitButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensSettings() {
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private String runSpeedTest() throws InterruptedException {
        activity.findViewById(R.id.btn_start).performClick();
        // Polls up to 200 times at 50 ms, about 10 seconds, and stops as soon as the text leaves
        // Testing.... The looper must be idled on each pass, or the posted result never arrives.
        for (int i = 0; i < 200 && text(R.id.tv_speed).equals("Testing..."); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return text(R.id.tv_speed);
    }

    @Test
    public void speedTestMeasuresServerOrShowsError() throws Exception {
        // Opens the local server on the port taken from speed_test_url, so the app's configured
        // address reaches it. The URL must name its port, or getPort returns -1.
        HttpServer server = SpeedTestServer.start(Uri.parse(activity.getString(R.string.speed_test_url)).getPort());
        try {
            String speed = runSpeedTest();
            // Strips the unit and parses the number; the message argument shows the raw text if
            // the check fails.
            assertTrue(speed, Double.parseDouble(speed.replace(" Mbit/s", "")) > 0);
        } finally {
            // stop(0) closes the server at once, so the second run must fail to connect and show
            // the error text.
            server.stop(0);
        }
        assertEquals("Server not reachable", runSpeedTest());
    }

    @Test
    public void historyShowsStoredDayAndZerosAfterReset() {
        // Uses the same DATE_FORMAT as the fragment, so the key matches today's entry.
        String today = DataService.DATE_FORMAT.format(new Date());
        SharedPreferences month = activity.getSharedPreferences("monthdata", Context.MODE_PRIVATE);
        month.edit().putString(today, "2048,1024").apply();
        // History is rebuilt only in onResume, so pause and resume make it reread monthdata.
        controller.pause().resume();
        // 2048 and 1024 bytes format as 2.0 KB and 1.0 KB, and their 3072-byte total as 3.0 KB.
        assertTrue(text(R.id.tv_history).startsWith(today + "\nDownload: 2.0 KB   Upload: 1.0 KB   Total: 3.0 KB"));
        month.edit().clear().apply();
        controller.pause().resume();
        // With the file cleared, getDayUsage falls back to zeros, and each value under 1024 prints
        // in bytes as 0 B.
        assertTrue(text(R.id.tv_history).startsWith(today + "\nDownload: 0 B   Upload: 0 B   Total: 0 B"));
    }
}
