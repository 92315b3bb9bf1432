/*
 * Builds the main screen. onCreate calls loadFullscreenAd only when a connection is reported, then
 * calls setupViews. setupViews starts DataService when its static isRunning flag is false, sends a
 * broadcast, requests a native ad, wires the toolbar gift icon and attaches a three-page ViewPager
 * to the TabLayout. A back press shows an exit panel inside the layout instead of finishing, and
 * only that panel's exit button finishes the activity. The fullscreenAd and nativeAd fields are
 * shared between the loaders, the click listeners and onDestroy.
 */
package com.in.internetspeedtestmeter.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.j;
import com.facebook.ads.m;
import com.facebook.ads.p;
import com.facebook.ads.r;
import com.in.internetspeedtestmeter.R;
import com.in.internetspeedtestmeter.fragment.HistoryFragment;
import com.in.internetspeedtestmeter.fragment.LiveGraphFragment;
import com.in.internetspeedtestmeter.fragment.SpeedTestFragment;
import com.in.internetspeedtestmeter.service.DataService;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {

    Toolbar toolbar;

    TextView exitButton, yesButton, noButton;
    /**
     * Exit panel inside activity_home; its visibility is the only state onBackPressed checks to
     * decide whether to open it.
     */
    LinearLayout exitLayout;
    TextView exitTitle, exitText;
    /**
     * Replaced on each loadNativeAd call; the listener reads this field rather than its ad
     * argument, so it always uses the latest instance.
     */
    private p nativeAd;
    private LinearLayout adContainer;
    private LinearLayout adLayout;
    /**
     * Null until loadFullscreenAd runs, which happens only when a connection is reported or the
     * gift icon is tapped; the gift handler and onDestroy check for null for that reason.
     */
    j fullscreenAd;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    HomeActivity.TabPagerAdapter pagerAdapter;
    /**
     * Three fixed pages. pageCount, titles and the cases in getItem(int) must stay in step.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Must equal titles.length. A larger value would reach the null default in getItem(int) and
         * index past titles.
         */
        public final int pageCount = 3;
        /**
         * Read by getPageTitle; setupTabs repeats the same literals in its custom tab views, so a
         * renamed title must be changed in both places.
         */
        private final String[] titles = {"SPEED TEST", "30DAYS HISTORY", "LIVE SPEED GRAPH"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new SpeedTestFragment();
                case 1:
                    return new HistoryFragment();
                case 2:
                    return new LiveGraphFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No bounds check: the index must be in 0..pageCount-1, and any other position throws
            // ArrayIndexOutOfBoundsException.
            return titles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The network check guards only the fullscreen ad. setupViews runs either way, and any
        // exception while creating the ad is printed and ignored, so the screen is still built.
        if (isNetworkAvailable()){
            try {
                loadFullscreenAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setupViews();
    }

    private boolean isNetworkAvailable() {
        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network; the resulting
            // NullPointerException lands in the catch and yields false, as does any other failure.
            return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception e){
            return false;
        }
    }

    /**
     * Must run after setupWithViewPager, which creates one tab per adapter page; before that,
     * getTabAt returns null. Each tab gets its own inflated tab_indicator view, with its text set
     * by hand.
     */
    private void setupTabs() {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TextView tv = view.findViewById(R.id.slide_tab_text);
        tv.setText("SPEED TEST");
        tabLayout.getTabAt(0).setCustomView(view);

        View view1 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TextView tv1 = view1.findViewById(R.id.slide_tab_text);
        tv1.setText("30DAYS HISTORY");
        tabLayout.getTabAt(1).setCustomView(view1);

        View view2 = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        TextView tv2 = view2.findViewById(R.id.slide_tab_text);
        tv2.setText("LIVE SPEED GRAPH");
        tabLayout.getTabAt(2).setCustomView(view2);

    }

    /**
     * Each call creates a new instance from the fbfullscreen_gift string and calls a() on it
     * before attaching the listener. Only callback e() does anything: it casts its argument to j
     * and calls b(), the same call onDestroy makes on the field.
     */
    void loadFullscreenAd(){
        fullscreenAd = new j(this, getResources().getString(R.string.fbfullscreen_gift));
        fullscreenAd.a();

        fullscreenAd.a(new m() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {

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

            @Override
            public void e(com.facebook.ads.a_2 ad) {
                ((j) ad).b();
            }
        });
    }

    public void setupViews(){

        // Avoids a second startService while DataService reports itself running. The broadcast
        // below is sent on every setupViews call regardless of the flag.
        if (!DataService.isRunning) {
            startService(new Intent(this, DataService.class));
        }
        Intent iService = new Intent();
        iService.setAction("com.tofabd.internetmeter");
        sendBroadcast(iService);

        // The native ad listener looks up its own container by id, so this call does not depend on
        // the toolbar and pager setup that follows.
        loadNativeAd();

        Animation wobble = AnimationUtils.loadAnimation(this, R.anim.shake);

        toolbar = findViewById(R.id.toolbar);
        TextView tv_tital = toolbar.findViewById(R.id.tv_tital);
        ImageView iv_gift = toolbar.findViewById(R.id.iv_gift);
        // The wobble keeps running until the icon is tapped; the click handler clears it.
        iv_gift.setAnimation(wobble);
        tv_tital.setText(getResources().getString(R.string.app_name));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        iv_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls d() on the current instance if there is one, then replaces the field with
                // a fresh instance from loadFullscreenAd. onDestroy later reaches only the newest
                // instance.
                iv_gift.clearAnimation();
                if (fullscreenAd != null) {
                    fullscreenAd.d();
                }
                loadFullscreenAd();
            }
        });

        viewPager = findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every page attached from any position: on page 0,
        // pages 1 and 2 both stay alive.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new HomeActivity.TabPagerAdapter(getSupportFragmentManager());
        if (null != viewPager)
            viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter's count and titles; setupTabs then
        // replaces each tab's content with a custom view.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();

        // These lookups must finish before any back press, because onBackPressed dereferences them
        // without null checks.
        exitLayout = findViewById(R.id.loutExit);
        exitTitle = findViewById(R.id.tvTitle);
        exitText = findViewById(R.id.tvText);
        exitButton = findViewById(R.id.tvExit);
        yesButton = findViewById(R.id.tvYes);
        noButton = findViewById(R.id.tvNo);
    }

    /**
     * Replaces nativeAd with a new instance built from the fb_native_exit string, attaches the
     * listener, and only then calls i().
     */
    public void loadNativeAd() {

        nativeAd = new p (this, getResources().getString(R.string.fb_native_exit));
        nativeAd.a(new r() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {

                // Inflates native_ad_layout_main and appends it to native_ad_container1 without
                // clearing the container, so each delivery adds another layout. Unlike
                // SettingsActivity, this callback does not compare ad with nativeAd.
                adContainer = findViewById(R.id.native_ad_container1);

                LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
                adLayout = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_main, adContainer, false);
                adContainer.addView(adLayout);

                // Searched across the whole activity rather than inside adLayout, so it resolves
                // to the first view with this id in the hierarchy.
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                com.facebook.ads.b adChoicesView = new com.facebook.ads.b(HomeActivity.this, nativeAd, true);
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
                // INVISIBLE rather than GONE keeps the button's space in the layout when k() is
                // false.
                nativeAdCallToAction.setVisibility(nativeAd.k() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.o());
                sponsoredLabel.setText(nativeAd.q());

                // Only the title and the call-to-action button are registered as clickable; the
                // layout, media and icon views are passed alongside them to a(...).
                List<View> clickableView = new ArrayList<>();
                clickableView.add(nativeAdTitle);
                clickableView.add(nativeAdCallToAction);

                nativeAd.a(adLayout, nativeAdMedia, nativeAdIcon, clickableView);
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

    @Override
    public void onBackPressed() {

        // The first back press opens the panel. While it is visible, further back presses do
        // nothing, because super.onBackPressed is never called; only the panel's buttons close it.
        if (exitLayout.getVisibility() != View.VISIBLE) {
            exitLayout.setVisibility(View.VISIBLE);
            exitTitle.setText("Thanks for using this " + getResources().getString(R.string.app_name) + " Application.");
            exitText.setText("Would you like to try more apps from us?");

            // The three listeners are attached again each time the panel opens, replacing the
            // previous ones.
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The only path from the panel that finishes the activity; it reports
                    // RESULT_OK first.
                    setResult(RESULT_OK);
                    finish();
                }
            });

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hides the panel and opens the more_from_us URL with ACTION_VIEW, leaving
                    // this activity open underneath.
                    exitLayout.setVisibility(View.GONE);
                    String url = getString(R.string.more_from_us);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_setting is handled. Every item, handled or not, still reaches super, whose
        // return value is what the system receives.
        if (item.getItemId() == R.id.menu_setting) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // b() reaches only the instance currently held in fullscreenAd, and it runs before
        // super.onDestroy.
        if(fullscreenAd != null) {
            fullscreenAd.b();
        }

        super.onDestroy();
    }
}
