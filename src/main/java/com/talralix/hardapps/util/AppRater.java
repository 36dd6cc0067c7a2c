/*
 * Gates the rating prompt with one preferences file. Each app_launched call bumps a launch counter
 * and records the first launch time. Once the fifth launch comes at least two days after the
 * first, a dialog offers to rate. Rating or declining sets a flag that stops all further counting
 * and prompting. Later leaves the counters alone, so the dialog returns on the next launch.
 */
package com.talralix.hardapps.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.talralix.hardapps.R;

/**
 * Counts launches and days since the first one; once both pass their threshold it asks for a
 * rating, until the user rates or declines.
 */
public class AppRater {
    private static final String PREF_NAME = "apprater";
    private static final int DAYS_UNTIL_PROMPT = 2;
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        // The counter is stored before the threshold check, so the launch that reaches five is
        // itself counted.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means nothing was stored yet, so the first call stamps the current time.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context).setTitle("Rate " + context.getString(R.string.app_name))
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the store is opened, so the prompt stays off
                        // even if opening the store fails.
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                        new Utility(context).rateTheApp();
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                }).show();
    }
}
