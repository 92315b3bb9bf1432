package com.in.internetspeedtestmeter.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.in.internetspeedtestmeter.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Measures the traffic once a second, adds it to today's totals in todaydata and to the day's entry
 * in monthdata, and shows the speed in a notification while the "notification" preference is on.
 */
public class DataService extends Service {

    public static boolean isRunning;
    /** Bytes received and sent in the last second; LiveGraphFragment reads them. */
    public static long downloadSpeed, uploadSpeed;
    /** Dates in todaydata and keys in monthdata. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "speed";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastRx = -1, lastTx = -1;
    private NotificationManager notificationManager;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            measure();
            showNotification();
            handler.postDelayed(this, 1000);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotification();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Speed", NotificationManager.IMPORTANCE_LOW));
        }
        registerReceiver(receiver, new IntentFilter("com.tofabd.internetmeter"));
        handler.post(tick);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        unregisterReceiver(receiver);
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The download and upload that monthdata holds for a date; zeros for a day with nothing. */
    public static long[] getDayUsage(SharedPreferences month, String date) {
        String[] entry = month.getString(date, "0,0").split(",");
        return new long[]{Long.parseLong(entry[0]), Long.parseLong(entry[1])};
    }

    /** A byte count for people, in B, KB, MB or GB. */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = Math.min(3, (63 - Long.numberOfLeadingZeros(bytes)) / 10);
        return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(1024, unit), " KMG".charAt(unit));
    }

    // The first reading, an unsupported (-1) and a falling counter add nothing.
    private static long rise(long now, long before) {
        return before < 0 || now < before ? 0 : now - before;
    }

    private void measure() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        downloadSpeed = rise(rx, lastRx);
        uploadSpeed = rise(tx, lastTx);
        lastRx = rx;
        lastTx = tx;

        String date = DATE_FORMAT.format(new Date());
        SharedPreferences today = getSharedPreferences("todaydata", MODE_PRIVATE);
        // Another day's totals, or none after a reset, count from zero.
        boolean sameDay = date.equals(today.getString("date", null));
        today.edit().putString("date", date)
                .putLong("download", (sameDay ? today.getLong("download", 0) : 0) + downloadSpeed)
                .putLong("upload", (sameDay ? today.getLong("upload", 0) : 0) + uploadSpeed)
                .apply();

        SharedPreferences month = getSharedPreferences("monthdata", MODE_PRIVATE);
        long[] usage = getDayUsage(month, date);
        month.edit().putString(date, (usage[0] + downloadSpeed) + "," + (usage[1] + uploadSpeed)).apply();
    }

    private void showNotification() {
        if (!PreferenceHelper.getBoolean(this, "notification")) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        SharedPreferences today = getSharedPreferences("todaydata", MODE_PRIVATE);
        long used = today.getLong("download", 0) + today.getLong("upload", 0);
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Down: " + format(downloadSpeed) + "/s   Up: " + format(uploadSpeed) + "/s")
                .setContentText("Today: " + format(used))
                .setOngoing(true)
                .build());
    }
}
