/*
 * Robolectric tests of MainActivity at launch and from its drawer. They cover the toolbar and
 * tabs, the daily reminder alarm and its notification, the privacy policy screen, and the rating
 * and share intents. They also cover the storage permission flow, double back to exit, opening
 * another app or its store page, and ad views loading without a network. Every test launches fresh
 * activities through AppTestBase, which before each test grants storage access and empties the
 * sound folder. Results are read from Robolectric shadows such as the alarm manager, dialogs,
 * toasts and started intents.
 */
package com.talralix.hardapps;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.ViewGroup;

import com.talralix.hardapps.activity.MainActivity;
import com.talralix.hardapps.activity.PrivacyPolicyActivity;
import com.talralix.hardapps.activity.SearchActivity;
import com.talralix.hardapps.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    /**
     * Both storage permissions, denied or answered together in the permission tests.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void firstLaunchShowsMainScreenSchedulesReminderAndAsksForStorage() {
        // Denying the grant made in setup makes MainActivity request storage on launch, which the
        // request code 1 check below relies on.
        shadowOf(TickSoundApp.getInstance()).denyPermissions(STORAGE);
        MainActivity activity = launch(MainActivity.class);
        assertEquals("Tick Sound", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Category", tabs.getTabAt(1).getText().toString());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The apprater counter reads 1, so this single launch was counted once.
        assertEquals(1, activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // The reminder must fall at 10:30 local time, later than now, and repeat every day.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    @Test
    public void dailyReminderPostsNotificationThatOpensTheApp() {
        MainActivity activity = launch(MainActivity.class);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Firing delivers the alarm's broadcast; idling 10 ms lets the main looper run the
        // receiver before the notifications are read.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        idleFor(10);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Tick Sound", shadowOf(notification).getContentTitle().toString());
        // The saved intent behind the notification's pending intent names the activity that a tap
        // would open.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void privacyPolicyOpensFromDrawerAndCloses() {
        MainActivity main = launch(MainActivity.class);
        // started() returns the intent the drawer click issued; Robolectric does not start the new
        // screen, so it is launched separately here.
        assertEquals(PrivacyPolicyActivity.class.getName(), started(main, R.id.textPrivacyPolicy).getComponent().getClassName());
        PrivacyPolicyActivity activity = launch(PrivacyPolicyActivity.class);
        assertEquals("Privacy Policy", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // Simulates a tap on the toolbar's up arrow.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensStorePageAndPromptComesAfterEnoughLaunches() {
        MainActivity main = launch(MainActivity.class);
        // The drawer entry opens the market link directly, and a first launch shows no rating
        // prompt.
        Intent store = started(main, R.id.textRateTheApp);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.talralix.hardapps", store.getDataString());
        assertNull(alert());

        SharedPreferences prefs = main.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // With four stored launches and a first launch three days back, the next launch becomes
        // the fifth and is past the two-day threshold, so the prompt appears.
        prefs.edit().putLong("launch_count", 4).putLong("date_firstlaunch", System.currentTimeMillis() - 3 * AlarmManager.INTERVAL_DAY).apply();
        MainActivity later = launch(MainActivity.class);
        assertTrue(alert().isShowing());
        answerDialog(BUTTON_POSITIVE);
        // Rate Now both opens the store page and sets dontshowagain.
        assertEquals("market://details?id=com.talralix.hardapps", shadowOf(later).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));
    }

    @Test
    public void shareOffersTheStoreLink() {
        Intent chooser = started(launch(MainActivity.class), R.id.textShareTheApp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The actual share intent travels inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.talralix.hardapps"));
    }

    @Test
    public void tagsForVideoSaysComingSoon() {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.textTagsForVideo).performClick();
        // This drawer entry only shows an informational dialog, and its single button closes it.
        assertEquals("This feature will available very soon :)", dialogMessage());
        answerDialog(BUTTON_POSITIVE);
        assertFalse(alert().isShowing());
    }

    @Test
    public void deniedStoragePermissionOffersRetryOrSettings() {
        shadowOf(TickSoundApp.getInstance()).denyPermissions(STORAGE);
        MainActivity activity = launch(MainActivity.class);
        int denied = PackageManager.PERMISSION_DENIED;
        // With a rationale allowed, the denial dialog offers RE-TRY, whose click issues a new
        // permission request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{denied, denied});
        Object asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals("RE-TRY", alert().getButton(BUTTON_POSITIVE).getText().toString());
        answerDialog(BUTTON_POSITIVE);
        // assertNotSame compares identities, proving that a new request was recorded rather than
        // the earlier one.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        // Without a rationale, as after the user chose not to be asked again, the dialog switches
        // to opening the app's settings page.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], false);
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{denied, denied});
        assertEquals("Open Setting", alert().getButton(BUTTON_POSITIVE).getText().toString());
        answerDialog(BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.talralix.hardapps", settings.getDataString());

        // Granted: no dialog.
        ShadowDialog.reset();
        // The shown dialogs were cleared just before, so alert() stays null unless this grant
        // raises a new dialog.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(alert());
    }

    @Test
    public void backClosesDrawerThenNeedsTwoPressesWithinTwoSeconds() {
        MainActivity activity = launch(MainActivity.class);
        DrawerLayout drawer = activity.findViewById(R.id.mDrawerLayout);
        // Opens without animation, so the drawer is fully open at once.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        // Sixty frames of 16 ms, about one second, give the close animation time to finish;
        // computeScroll advances the drawer's scroller on each frame.
        for (int frame = 0; frame < 60; frame++) {
            // The frames that draw the closing drawer.
            idleFor(16);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // With the drawer closed, the first back press only warns with a toast.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // After 2.1 s the first press has expired, so this press counts as a new first press and
        // does not exit.
        idleFor(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // One second later falls inside the two-second window, so this press finishes the
        // activity.
        idleFor(1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsScreenOpens() {
        SettingActivity activity = launch(SettingActivity.class);
        // The content root holds one child, showing that something was inflated into the settings
        // screen.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openTikTokLaunchesTheAppOrItsStorePage() {
        MainActivity activity = launch(MainActivity.class);
        // With no launcher activity registered for the target package, openTikTok falls back to
        // that package's store page in a new task.
        activity.openTikTok();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.zhiliaoapp.musically", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.zhiliaoapp.musically";
        info.activityInfo.name = "com.zhiliaoapp.musically.Main";
        // Registering a launcher activity for the package makes the next call start that activity
        // instead of the store page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.zhiliaoapp.musically"), info);
        activity.openTikTok();
        assertEquals("com.zhiliaoapp.musically.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adsLoadIntoTheirViewsWithoutNetwork() {
        MainActivity main = launch(MainActivity.class);
        ViewGroup banner = main.findViewById(R.id.banner_container);
        // The banner container receives an ad view as its first child even without any network
        // answer.
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);

        SearchActivity search = launch(SearchActivity.class);
        // SearchActivity's layout provides its ad view directly under this id.
        assertTrue(search.findViewById(R.id.adView) instanceof com.google.android.gms.ads.AdView);
        // No interstitial has loaded, so back just leaves.
        search.onBackPressed();
        assertTrue(search.isFinishing());
    }
}
