/*
 * Polls the static speeds that DataService writes each second, shows them as text and feeds them
 * to a GraphView. The GraphView keeps a sliding window of 60 samples and redraws two lines from
 * it. The polling Runnable runs on the main looper from onResume until onPause. The view fields it
 * uses are set in onCreateView, which runs before onResume.
 */
package com.in.internetspeedtestmeter.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.in.internetspeedtestmeter.R;
import com.in.internetspeedtestmeter.service.DataService;

import java.util.Collections;
import java.util.LinkedList;

/**
 * Third tab: while shown, takes the speed DataService last measured once a second, shows it and
 * draws the last minute of it.
 */
public class LiveGraphFragment extends Fragment {

    TextView downloadText, uploadText;
    GraphView graph;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reschedules itself on every run, so the single post in onResume keeps it going at about
     * one-second spacing. With the graph's 60-sample window, that gives about one minute.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            downloadText.setText("Download: " + DataService.format(DataService.downloadSpeed) + "/s");
            uploadText.setText("Upload: " + DataService.format(DataService.uploadSpeed) + "/s");
            graph.add(DataService.downloadSpeed, DataService.uploadSpeed);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_graph, container, false);
        downloadText = view.findViewById(R.id.tv_download);
        uploadText = view.findViewById(R.id.tv_upload);
        graph = view.findViewById(R.id.graph);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // post rather than postDelayed shows a value as soon as the tab resumes.
        handler.post(tick);
    }

    @Override
    public void onPause() {
        // Removing the callback breaks the self-posting chain; without it the Runnable would keep
        // updating the views of a paused fragment.
        handler.removeCallbacks(tick);
        super.onPause();
    }

    /** The last minute of download (blue) and upload (red) speeds as two lines. */
    public static class GraphView extends View {
        /**
         * Parallel lists: index i of each holds the same tick, and add keeps them the same length.
         * DataServiceTest reads them directly.
         */
        public final LinkedList<Long> download = new LinkedList<>(), upload = new LinkedList<>();
        private final Paint paint = new Paint();

        public GraphView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setStrokeWidth(4);
        }

        /**
         * Drops the oldest sample once there are more than 60, so each list holds at most 60
         * points; invalidate then schedules onDraw.
         */
        void add(long downloadSpeed, long uploadSpeed) {
            download.add(downloadSpeed);
            upload.add(uploadSpeed);
            if (download.size() > 60) {
                download.removeFirst();
                upload.removeFirst();
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (download.isEmpty()) {
                return;
            }
            // 59 gaps across the width place 60 points from edge to edge; with fewer samples the
            // lines cover only the left part.
            float dx = getWidth() / 59f;
            // Scales both lines against the largest value in either list, so they share one axis.
            // Math.max(1, ...) avoids a division by zero when every sample is 0. For example, a
            // height of 300 px and a peak of 4096 give a dy of about 0.073, so 4096 maps to the
            // top edge.
            float dy = getHeight() / (float) Math.max(1, Math.max(Collections.max(download), Collections.max(upload)));
            // Each pass draws a segment from the previous point, so a single sample draws nothing.
            for (int i = 1; i < download.size(); i++) {
                paint.setColor(Color.BLUE);
                // Canvas y grows downward, so subtracting from the height puts larger speeds
                // higher.
                canvas.drawLine((i - 1) * dx, getHeight() - download.get(i - 1) * dy, i * dx, getHeight() - download.get(i) * dy, paint);
                paint.setColor(Color.RED);
                canvas.drawLine((i - 1) * dx, getHeight() - upload.get(i - 1) * dy, i * dx, getHeight() - upload.get(i) * dy, paint);
            }
        }
    }
}
