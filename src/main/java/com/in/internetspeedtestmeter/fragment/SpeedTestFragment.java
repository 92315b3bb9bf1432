/*
 * Runs a download speed test on a background thread when the start button is pressed, and shows
 * the result in Mbit/s or a fixed error text. The click handler sets a testing flag and starts a
 * thread that calls measure. The result is posted back through the main-thread Handler, which
 * clears the flag and sets the text, so both writes to the flag happen on the main thread.
 */
package com.in.internetspeedtestmeter.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.in.internetspeedtestmeter.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * First tab: start downloads from the speed-test server (R.string.speed_test_url) and shows the
 * download speed, or an error text when the server can't be reached.
 */
public class SpeedTestFragment extends Fragment {

    TextView speedText;
    private boolean testing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speed_test, container, false);
        speedText = view.findViewById(R.id.tv_speed);
        Button startButton = view.findViewById(R.id.btn_start);
        // Resolved while the fragment is attached, so the background thread gets only a String and
        // needs no Context.
        final String url = getString(R.string.speed_test_url);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One test at a time.
                if (testing) {
                    return;
                }
                // Set before the thread starts, so a second tap during a test returns early; it is
                // cleared only in the posted Runnable on the main thread.
                testing = true;
                speedText.setText("Testing...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String result = measure(url);
                        // Views may be touched only on the main thread, so the result goes through
                        // the Handler instead of being set here.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                testing = false;
                                speedText.setText(result);
                            }
                        });
                    }
                }).start();
            }
        });
        return view;
    }

    // Downloads the whole response and returns bytes over elapsed time in Mbit/s.
    private static String measure(String url) {
        try {
            URLConnection connection = new URL(url).openConnection();
            // Connecting is bounded to 5 seconds; a timeout is an IOException and ends in the
            // error text.
            connection.setConnectTimeout(5000);
            // The clock starts before getInputStream, so connecting and the response headers count
            // in the elapsed time.
            long start = System.nanoTime();
            long bytes = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream()) {
                // Reads to end of stream, counting bytes and discarding the data into the one
                // reused 8 KB buffer.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes += n;
                }
            }
            double seconds = (System.nanoTime() - start) / 1e9;
            // Bytes times 8 give bits, which are divided by seconds and by 1e6 to get megabits per
            // second. For example, 1250000 bytes in 0.5 s give 10000000 bits / 0.5 / 1e6 = 20.00.
            // Locale.US keeps the decimal mark a dot.
            return String.format(Locale.US, "%.2f Mbit/s", bytes * 8 / seconds / 1e6);
        } catch (IOException e) {
            // Any I/O failure, such as a refused connection or a timeout, maps to this one
            // message, which HomeActivityTest checks after stopping its server.
            return "Server not reachable";
        }
    }
}
