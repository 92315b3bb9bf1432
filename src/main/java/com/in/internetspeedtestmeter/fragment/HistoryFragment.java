/*
 * Lists thirty days of traffic from the monthdata preferences, newest first, each with download,
 * upload and their sum formatted by DataService. The view is inflated in onCreateView, and the
 * text is rebuilt on every onResume, which relies on historyText already being set.
 */
package com.in.internetspeedtestmeter.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.in.internetspeedtestmeter.R;
import com.in.internetspeedtestmeter.service.DataService;

import java.util.Calendar;

/**
 * Second tab: the last 30 days' usage that DataService kept in monthdata, today first.
 */
public class HistoryFragment extends Fragment {

    TextView historyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        historyText = view.findViewById(R.id.tv_history);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read afresh, so a reset in Settings shows on return.
        SharedPreferences month = getActivity().getSharedPreferences("monthdata", Context.MODE_PRIVATE);
        StringBuilder text = new StringBuilder();
        Calendar day = Calendar.getInstance();
        // Starts at the current moment and steps back one calendar day per pass, so i 0 is today
        // and i 29 is 29 days ago. A day with no entry shows zeros because getDayUsage falls back
        // to 0,0.
        for (int i = 0; i < 30; i++) {
            String date = DataService.DATE_FORMAT.format(day.getTime());
            long[] usage = DataService.getDayUsage(month, date);
            // The total adds the raw counts before formatting them, so 2048 and 1024 give 3072
            // bytes, shown as 3.0 KB, rather than adding rounded strings.
            text.append(date)
                    .append("\nDownload: ").append(DataService.format(usage[0]))
                    .append("   Upload: ").append(DataService.format(usage[1]))
                    .append("   Total: ").append(DataService.format(usage[0] + usage[1]))
                    .append("\n\n");
            // Calendar.add rolls over month and year boundaries, so stepping back from the first
            // of a month lands on the last day of the month before.
            day.add(Calendar.DATE, -1);
        }
        historyText.setText(text);
    }
}
