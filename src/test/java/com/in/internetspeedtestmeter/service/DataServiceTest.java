/*
 * Drives DataService with Robolectric, setting traffic counters through ShadowTrafficStats and
 * advancing main-looper time in whole seconds. Each test starts HomeActivity and builds the
 * service from the intent it requested. It then alternates between setting counters and advancing
 * time, and finally reads the preferences, the notification or the graph tab. tearDown destroys
 * the service so its tick and receiver stop.
 */
package com.in.internetspeedtestmeter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.in.internetspeedtestmeter.R;
import com.in.internetspeedtestmeter.activity.HomeActivity;
import com.in.internetspeedtestmeter.fragment.LiveGraphFragment;
import com.in.internetspeedtestmeter.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String today = DataService.DATE_FORMAT.format(new Date());
    private ServiceController<DataService> service;

    @After
    public void tearDown() {
        // Destroy removes the tick callback and unregisters the receiver, so no tick runs into the
        // next test.
        service.destroy();
    }

    // HomeActivity starts the service, which takes the first reading as its base.
    private HomeActivity start(int rx, int tx) {
        // Counters must be set before create, because the first tick posted there reads them as
        // the base and adds nothing.
        counters(rx, tx);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent intent = shadowOf(activity).getNextStartedService();
        service = Robolectric.buildService(DataService.class, intent).create();
        // Runs that first tick now, so the base is taken before the test changes the counters.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void counters(int rx, int tx) {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
    }

    private static void seconds(int count) {
        // Each second of looper time runs one more tick, each doing one measure and one
        // notification pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(count));
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void totalsLandInTodayAndMonthData() {
        // Trace: the base is 1000/100, the next tick adds 2000/300 and the next adds 3000/100.
        // That totals 5000 download and 400 upload, which monthdata stores as download,upload.
        start(1000, 100);
        counters(3000, 400);
        seconds(1);
        counters(6000, 500);
        seconds(1);
        assertEquals(5000, prefs("todaydata").getLong("download", 0));
        assertEquals("5000,400", prefs("monthdata").getString(today, null));
    }

    @Test
    public void notificationShowsSpeedOnlyWhilePreferenceIsOn() {
        // The service reads the preference on every tick, so it is set before start and flipped
        // mid-run without a restart.
        PreferenceHelper.setBoolean(context, "notification", true);
        start(0, 0);
        counters(2048, 1024);
        seconds(1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // 2048 and 1024 bytes in one second format as 2.0 KB and 1.0 KB per second.
        assertEquals("Down: 2.0 KB/s   Up: 1.0 KB/s", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        PreferenceHelper.setBoolean(context, "notification", false);
        seconds(1);
        // Once the preference is off, the next tick cancels the notification, leaving none.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void fallingCounterAddsNothing() {
        start(5000, 500);
        // A drop from 5000 to 1000 adds zero, and 1000 becomes the new base, so the rise to 1500
        // adds 500.
        counters(1000, 100);
        seconds(1);
        assertEquals(0, prefs("todaydata").getLong("download", -1));
        counters(1500, 100);
        seconds(1);
        assertEquals(500, prefs("todaydata").getLong("download", -1));
    }

    @Test
    public void newDayStartsFromZero() {
        // A stale date in todaydata makes the first tick discard the stored 999 and start today's
        // total at the new 100.
        prefs("todaydata").edit().putString("date", "2000-01-01").putLong("download", 999).apply();
        start(0, 0);
        counters(100, 10);
        seconds(1);
        assertEquals(today, prefs("todaydata").getString("date", null));
        assertEquals(100, prefs("todaydata").getLong("download", 0));
    }

    @Test
    public void graphTabShowsLiveSpeed() {
        HomeActivity activity = start(0, 0);
        counters(4096, 1024);
        // Over two seconds the service measures 4096 and 1024 once and zero after that. The graph
        // check therefore uses contains rather than the last sample.
        seconds(2);
        assertEquals("Download: 4.0 KB/s", ((TextView) activity.findViewById(R.id.tv_download)).getText().toString());
        LiveGraphFragment.GraphView graph = activity.findViewById(R.id.graph);
        assertTrue(graph.download.contains(4096L) && graph.upload.contains(1024L));
    }
}
