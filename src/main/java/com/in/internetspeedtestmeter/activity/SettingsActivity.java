/*
 * Settings screen. When a connection is reported, onCreate shows a non-cancelable progress dialog
 * and calls loadFullscreenAd, whose listener dismisses the dialog. loadNativeAd then registers a
 * listener that fills native_ad_container through populateNativeAd, and setupViews wires the
 * toolbar and four rows. The rows flip the "notification" boolean through PreferenceHelper, clear
 * the todaydata and monthdata preference files after confirmation, share a store link and open the
 * store page. progressDialog and fullscreenAd are shared by onCreate, the ad listener and
 * onDestroy, which dismisses the dialog and calls b() on the ad.
 */
package com.in.internetspeedtestmeter.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.j;
import com.facebook.ads.m;
import com.facebook.ads.p;
import com.facebook.ads.r;
import com.in.internetspeedtestmeter.R;
import com.in.internetspeedtestmeter.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {
    Toolbar toolbar;
    RelativeLayout notificationLayout, resetLayout, shareLayout, rateLayout;
    ImageView notificationSwitch;

    /**
     * Created only when a connection is reported and null otherwise; every dismiss site checks for
     * null.
     */
    ProgressDialog progressDialog;

    /**
     * Assigned in onCreate before loadNativeAd runs; populateNativeAd adds views to it and would
     * fail if it were still null.
     */
    private LinearLayout adContainer;
    private p nativeAd;

    j fullscreenAd;

    /**
     * Runs only after the listener confirms that the delivered ad is nativeAd. It calls v() on the
     * ad, then inflates native_ad_layout_main and appends it to adContainer without removing
     * earlier children, so each call adds one more layout.
     */
    private void populateNativeAd(p nativeAd){
        nativeAd.v();

        LayoutInflater inflater = LayoutInflater.from(SettingsActivity.this);
        LinearLayout adLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_main, adContainer, false);
        adContainer.addView(adLayout);

        // Searched inside the freshly inflated adLayout, so the AdChoices view always lands in
        // this ad's own layout.
        LinearLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
        com.facebook.ads.b adChoicesView = new com.facebook.ads.b(SettingsActivity.this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        AdIconView nativeAdIcon = adLayout.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adLayout.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adLayout.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adLayout.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adLayout.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adLayout.findViewById(R.id.native_ad_call_to_action);

        nativeAdTitle.setText(nativeAd.m());
        nativeAdBody.setText(nativeAd.n());
        nativeAdSocialContext.setText(nativeAd.p());
        nativeAdCallToAction.setVisibility(nativeAd.k() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.o());
        sponsoredLabel.setText(nativeAd.q());

        // The title and the call-to-action button are the only views registered as clickable; icon
        // and media are passed separately to a(...).
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.a(adLayout, nativeAdMedia, nativeAdIcon, clickableViews);

    }

    /**
     * Replaces nativeAd with a new instance built from fb_native_settings, attaches the listener,
     * then calls i().
     */
    private void loadNativeAd() {
        nativeAd = new p(this, getResources().getString(R.string.fb_native_settings));

        nativeAd.a(new r() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {
                // The identity check drops callbacks from any instance other than the one
                // currently in nativeAd, such as an earlier instance left over after the field was
                // reassigned, so only the current ad is drawn.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                populateNativeAd(nativeAd);
            }

            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c adError) {

            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void d(com.facebook.ads.a_2 ad) {

            }
        });

        nativeAd.i();

    }

    /**
     * Yields false when there is no active network: getActiveNetworkInfo then returns null, and
     * the dereference throws into the catch.
     */
    private boolean isNetworkAvailable() {
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Built from the fbfullscreen_settings string, with the listener attached after a(). The
     * listener closes onCreate's progress dialog: a(ad) dismisses it and calls d(), a(ad, error)
     * and e(ad) only dismiss it, and b, c and d leave it showing.
     */
    void loadFullscreenAd(){
        fullscreenAd = new j(this, getResources().getString(R.string.fbfullscreen_settings));
        fullscreenAd.a();

        fullscreenAd.a(new m() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Acts on the fullscreenAd field rather than the ad argument, so it affects
                // whichever instance the field holds when the callback fires.
                fullscreenAd.d();
            }

            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c adError) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void d(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void e(com.facebook.ads.a_2 ad) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }

    public void setupViews()
    {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Settings");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toolbar navigation finishes with RESULT_OK, the same result HomeActivity's exit
                // button sets.
                setResult(RESULT_OK);
                finish();
            }
        });

        notificationLayout = findViewById(R.id.lout_notification);
        resetLayout = findViewById(R.id.lout_reset);
        shareLayout = findViewById(R.id.lout_share);
        rateLayout = findViewById(R.id.lout_rate);

        notificationSwitch = findViewById(R.id.ivnotification);

        // The starting switch drawable mirrors the stored "notification" value; the click handler
        // keeps the two in step.
        if (PreferenceHelper.getBoolean(getApplicationContext(), "notification")) {
            notificationSwitch.setBackgroundResource(R.drawable.iv_switch_on);
        } else {
            notificationSwitch.setBackgroundResource(R.drawable.iv_switch_off);
        }

        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored value on every click instead of caching it, so each tap flips
                // what is persisted and redraws the switch to match.
                if (PreferenceHelper.getBoolean(getApplicationContext(), "notification")) {
                    PreferenceHelper.setBoolean(getApplicationContext(), "notification", false);
                    notificationSwitch.setBackgroundResource(R.drawable.iv_switch_off);
                } else {
                    PreferenceHelper.setBoolean(getApplicationContext(), "notification", true);
                    notificationSwitch.setBackgroundResource(R.drawable.iv_switch_on);
                }
            }
        });

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With setCancelable(false), the dialog closes only through Yes or No. Yes clears
                // both todaydata and monthdata, and No cancels without changes.
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(SettingsActivity.this);
                builder.setMessage("All data will be removed!").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences today = getApplication().getSharedPreferences("todaydata", Context.MODE_PRIVATE);
                                SharedPreferences month = getApplication().getSharedPreferences("monthdata", Context.MODE_PRIVATE);
                                SharedPreferences.Editor today_sp_editor = today.edit();
                                SharedPreferences.Editor month_sp_editor = month.edit();
                                today_sp_editor.clear();
                                month_sp_editor.clear();
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background, so the toast appears without waiting for
                                // the write.
                                today_sp_editor.apply();
                                month_sp_editor.apply();
                                Toast.makeText(getApplicationContext(), "Data Removed", Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.setTitle("Do you want to reset data?");
                dialog.show();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while building or launching the share chooser is swallowed, so a
                // failure leaves the screen unchanged.
                try {
                    Intent shareIntent = new Intent(
                            Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // The link ends with getPackageName(), so it names whatever package this build
                    // is installed as.
                    String shareBody = "\n Internet Speed Meter & Speed Test Show Speed Notification Bar And Use Reports, " +
                            "Please Download It Now :\n\n" +
                            "https://play.google.com/store/apps/details?id="
                            + getPackageName();
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            shareBody);
                    startActivity(Intent.createChooser(shareIntent, "Choose One"));
                } catch (Exception e) {
                }
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store page for this package with ACTION_VIEW; unlike share, this call
                // has no try/catch.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + getPackageName()));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        adContainer = findViewById(R.id.native_ad_container);

        // The dialog cannot be cancelled and is dismissed only by the listener in
        // loadFullscreenAd or onDestroy. If that method throws before the listener is attached,
        // the dialog stays up until onDestroy.
        if (isNetworkAvailable()){
            progressDialog = new ProgressDialog(SettingsActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Ads Loading....");
            progressDialog.show();
            try {
                loadFullscreenAd();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Runs whether or not a connection was reported; only the fullscreen ad and its dialog
        // depend on that check.
        loadNativeAd();
        setupViews();
    }

    @Override
    protected void onDestroy() {

        // b() is called on the current fullscreenAd before the dialog is dismissed and
        // super.onDestroy runs.
        if (fullscreenAd != null) {
            fullscreenAd.b();
        }
        // Dismissing here keeps the dialog from outliving the activity when no listener callback
        // has closed it.
        if (progressDialog != null)
            progressDialog.dismiss();

        super.onDestroy();
    }
}
