/*
 * Robolectric tests of SettingsActivity: the loading dialog around the ad, the up arrow, the
 * notification switch and its stored value, the reset dialog, and the share and rate intents.
 * setUp builds a fully set-up activity for most tests. The ad test builds its own activity and
 * only creates it, so it can see the dialog before the main looper runs.
 */
package com.in.internetspeedtestmeter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.in.internetspeedtestmeter.R;
import com.in.internetspeedtestmeter.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void adsLoadingGoesOnceTheAdLoads() {
        // Only create has run, so the ad load posted to the looper hasn't completed and the dialog
        // still shows. Idling lets the load callback run, after which the dialog must be hidden
        // and one ad view added.
        SettingsActivity loading = Robolectric.buildActivity(SettingsActivity.class).create().get();
        assertTrue(loading.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.progressDialog.isShowing());
        assertEquals(1, ((LinearLayout) loading.findViewById(R.id.native_ad_container)).getChildCount());
    }

    @Test
    public void upArrowFinishes() {
        // The navigation button is found by type among the toolbar's children and clicked.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) {
                activity.toolbar.getChildAt(i).performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    private int switchIcon() {
        // Identifies the switch image by the drawable resource id its background was created from.
        return shadowOf(activity.notificationSwitch.getBackground()).getCreatedFromResId();
    }

    @Test
    public void notificationSwitchFlipsSavedValueAndIcon() {
        // The preference starts at the default false, so the first click turns it on and the
        // second turns it off. Each click must update both the saved value and the icon.
        activity.notificationLayout.performClick();
        assertTrue(PreferenceHelper.getBoolean(activity, "notification"));
        assertEquals(R.drawable.iv_switch_on, switchIcon());
        activity.notificationLayout.performClick();
        assertFalse(PreferenceHelper.getBoolean(activity, "notification"));
        assertEquals(R.drawable.iv_switch_off, switchIcon());
    }

    private void answerReset(int button) {
        // Opens the reset dialog and presses the given button on the newest dialog; idling runs
        // anything the click posted.
        activity.resetLayout.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resetClearsDataOnlyOnYes() {
        SharedPreferences today = activity.getSharedPreferences("todaydata", Context.MODE_PRIVATE);
        SharedPreferences month = activity.getSharedPreferences("monthdata", Context.MODE_PRIVATE);
        // Seeds both files, so a cleared file can be told apart from an untouched one.
        today.edit().putLong("download", 5).apply();
        month.edit().putString("2026-01-01", "1,2").apply();
        // Negative must leave both entries; positive must empty both files and show the toast.
        answerReset(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(today.contains("download") && month.contains("2026-01-01"));
        answerReset(DialogInterface.BUTTON_POSITIVE);
        assertTrue(today.getAll().isEmpty() && month.getAll().isEmpty());
        assertEquals("Data Removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsChooser() {
        activity.shareLayout.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rateOpensStoreLink() {
        activity.rateLayout.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.in.internetspeedtestmeter",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
