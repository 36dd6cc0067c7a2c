/*
 * Hosts the home screen: a toolbar with a navigation drawer, a two-tab pager holding a song list
 * and a category list, a search button and a banner ad. onCreate calls initControl, which wires
 * the views and links tabs and pager both ways. It also makes this activity the click handler for
 * the drawer entries and search button, asks for permissions, loads the banner, and schedules a
 * daily notification while a stored flag is unset. The pager adapter keeps the song fragment it
 * creates so the tab listener can refresh it on each tab change. Back presses close the drawer
 * first, then need a second press within two seconds to exit.
 */
package com.talralix.hardapps.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.talralix.hardapps.R;
import com.talralix.hardapps.fragment.CategoryFragment;
import com.talralix.hardapps.fragment.SongFragment;
import com.talralix.hardapps.util.AlarmReceiver;
import com.talralix.hardapps.util.AppRater;
import com.talralix.hardapps.util.onItemSelectionListener;

import java.util.Calendar;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private DrawerLayout mDrawerLayout;
    private CategoryFragment categoryFragment;
    private SongFragment songFragment;
    private Toolbar toolbar;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentAdapter fragmentAdapter;
    private FloatingActionButton fabSearch;
    private TextView textRateTheApp;
    private TextView textShareTheApp;
    private TextView textPrivacyPolicy;
    private TextView textSavedSound;
    private TextView textTrendingSong;
    private TextView textTagsForVideo;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private TextView textRequestSound;
    private AdView adView;


    /**
     * Fires on every tab selection, not only Home, so switching to Category also reloads the song
     * list. The null check covers the time before the pager has built page 0 and assigned
     * songFragment.
     */
    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (songFragment != null) {
                songFragment.refreshData();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initControl();
        AppRater.app_launched(this);
    }

    private void initControl() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = findViewById(R.id.mDrawerLayout);
        // Both description strings reuse the app name; the toggle draws the drawer icon in the
        // toolbar and opens or closes the drawer when tapped.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);

        // Sync the toggle indicator once the drawer has been laid out.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mActionBarDrawerToggle.syncState();
            }
        });

        getSupportActionBar().setTitle(getString(R.string.app_name));
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        fabSearch = findViewById(R.id.fabSearch);
        fabSearch.setOnClickListener(this);
        // Tab order must match the adapter's positions: position 0 is Home and position 1 is
        // Category.
        tabLayout.addTab(tabLayout.newTab().setText("Home").setTag(1));
        tabLayout.addTab(tabLayout.newTab().setText("Category").setTag(2));

        // Passing getTabCount() keeps the page count equal to the tabs added above, so each new
        // tab needs a matching case in getItem.
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(fragmentAdapter);
        // These two listeners tie the tab strip and pager together: tapping a tab scrolls the
        // pager, and swiping the pager moves the tab indicator.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        viewPager.addOnPageChangeListener(this);


        textRateTheApp = findViewById(R.id.textRateTheApp);
        textShareTheApp = findViewById(R.id.textShareTheApp);
        textSavedSound = findViewById(R.id.textSavedSound);
        textPrivacyPolicy = findViewById(R.id.textPrivacyPolicy);
        textTrendingSong = findViewById(R.id.textTrendingSong);
        textTagsForVideo = findViewById(R.id.textTagsForVideo);
        textRequestSound = findViewById(R.id.textRequestSound);

        textRateTheApp.setOnClickListener(this);
        textShareTheApp.setOnClickListener(this);
        textSavedSound.setOnClickListener(this);
        textPrivacyPolicy.setOnClickListener(this);
        textTrendingSong.setOnClickListener(this);
        textTagsForVideo.setOnClickListener(this);
        textRequestSound.setOnClickListener(this);

        checkPermission();
        loadFbAD();

        // The alarm is registered only while the stored FirstTime flag reads false;
        // sendLocalNotificationDaily sets it to true once the alarm is set, so later launches skip
        // this.
        if (!sessionManagerUtil.getBooleanDetail("FirstTime")) {
            sendLocalNotificationDaily();

        }
    }

    private void sendLocalNotificationDaily() {
        // Builds the first trigger time from today's date with the clock set to 10:30, then moves
        // it one day ahead; seconds and milliseconds keep their current values. Launched at 09:00
        // or at 20:00 on the 5th, the first alarm is 10:30 on the 6th either way.
        Calendar calNotificationTime = Calendar.getInstance();
        calNotificationTime.set(Calendar.HOUR_OF_DAY, 10);
        calNotificationTime.set(Calendar.MINUTE, 30);

        // add 1 day
        calNotificationTime.add(Calendar.DAY_OF_MONTH, 1);

        Intent notificationIntent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent;
        // Request code 0 with the same intent and FLAG_UPDATE_CURRENT yields the same
        // PendingIntent each time, so a repeated call replaces the earlier alarm instead of adding
        // a second one.
        pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; INTERVAL_DAY repeats the broadcast
        // to AlarmReceiver every 24 hours after the first trigger.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calNotificationTime.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
        sessionManagerUtil.setBooleanDetail("FirstTime", true);
    }


    /**
     * Creates the pager's fragments by position and records each new instance in the activity
     * fields, which is how onTabSelected reaches the song fragment.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        private int tabCount;

        public FragmentAdapter(FragmentManager fragmentManager, int tabCount) {
            super(fragmentManager);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when the fragment manager holds no
            // fragment for that position, so these fields are set when a page is first built.
            if (position == 0) {
                songFragment = new SongFragment();
                return songFragment;
            } else if (position == 1) {
                categoryFragment = new CategoryFragment();
                return categoryFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return tabCount;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * One handler serves the search button and every drawer entry. Each branch matches the clicked
     * view by identity, and the drawer is closed afterwards whichever view was clicked.
     */
    @Override
    public void onClick(View v) {
        if (v == fabSearch)
            startActivity(new Intent(MainActivity.this, SearchActivity.class));
        else if (v == textRateTheApp) {
            utility.rateTheApp();
        } else if (v == textShareTheApp) {
            utility.shareTheApp();
        } else if (v == textSavedSound) {
            startActivity(new Intent(MainActivity.this, SavedSoundActivity.class));
        } else if (v == textPrivacyPolicy) {
            startActivity(new Intent(MainActivity.this, PrivacyPolicyActivity.class));
        } else if (v == textTrendingSong) {
            startActivity(new Intent(MainActivity.this, FeaturedSongsActivity.class));
        } else if (v == textTagsForVideo) {
            // The dialog only informs: both listener callbacks are empty, so confirming it
            // triggers no further action here.
            utility.showConfirmationDialog("This feature will available very soon :)", "OK", new onItemSelectionListener() {
                @Override
                public void onPlay(int position) {

                }

                @Override
                public void onDownload(int position) {

                }
            });
        } else if (v == textRequestSound) {
            startActivity(new Intent(MainActivity.this, RequestSongActivity.class));
        }
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        }

    }

    /**
     * Set by the first back press while the drawer is closed, and cleared by a delayed task 2000
     * ms later; a second press while it is set exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {

        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {

            // Example: presses at 0 s and 1.5 s exit on the second; presses at 0 s and 2.5 s show
            // the toast twice, because the flag was reset at 2 s.
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;

            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // new Handler() binds to the main thread's looper here, so the reset runs on the UI
            // thread alongside onBackPressed and needs no locking.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Keeps the drawer icon matched to the drawer's open state once creation completes;
        // initControl also posts a syncState for the same reason.
        mActionBarDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can reload its resources after rotation or another configuration
        // change.
        mActionBarDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Each ad is destroyed only if it was created; loadFbAD may have failed before adView was
        // assigned.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Starts another app by package name. When the package manager returns no launch intent
     * because that app is not installed, it opens the app's store page through a market: URI
     * instead. FLAG_ACTIVITY_NEW_TASK lets the target run in its own task.
     */
    public void openTikTok() {
        Intent pm = getPackageManager()
                .getLaunchIntentForPackage("com.zhiliaoapp.musically");
        if (pm == null) {
            pm = new Intent(Intent.ACTION_VIEW);
            pm.setData(Uri.parse("market://details?id=com.zhiliaoapp.musically"));
        }
        pm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(pm);
    }


    /**
     * Initialises the ad SDK, replaces whatever the banner container holds with a new 50 dp
     * banner, and starts loading it. Any exception, such as a missing container, is printed rather
     * than thrown, so the screen still opens without an ad.
     */
    private void loadFbAD() {
        try {
            AudienceNetworkAds.initialize(this);
            adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
