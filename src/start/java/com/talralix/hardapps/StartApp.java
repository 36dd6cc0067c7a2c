/*
 * Single Robolectric test that boots MainActivity through its full lifecycle and prints what the
 * main screen shows. It prints the toolbar title, each tab with the selected one marked, and the
 * drawer entries. It then prints the Home list rows once loaded, the category tags after switching
 * to the second tab, and how many views the banner container holds. It asserts nothing itself; a
 * run fails when a view lookup or cast fails or when a wait times out after ten seconds.
 */
package com.talralix.hardapps;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talralix.hardapps.activity.MainActivity;
import com.wefika.flowlayout.FlowLayout;

import org.junit.Test;

/**
 * The start: launches the app under Robolectric, as Android does from the manifest, against the
 * sound API stand-in, and prints what the main screen shows. Run: mvn test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() {
        MainActivity activity = launch(MainActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.println("Toolbar: " + toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
        }
        for (int id : new int[]{R.id.textTrendingSong, R.id.textSavedSound, R.id.textRequestSound, R.id.textTagsForVideo,
                R.id.textRateTheApp, R.id.textShareTheApp, R.id.textPrivacyPolicy}) {
            System.out.println("Drawer: " + ((TextView) activity.findViewById(id)).getText());
        }
        RecyclerView rows = activity.findViewById(R.id.rvSong);
        // The rows come from a network answer, so the main looper is pumped until at least one row
        // is laid out.
        waitFor(() -> rows.getChildCount() > 0);
        // Child count covers only the rows on screen, while the adapter count covers the whole
        // list, so the two can differ.
        System.out.println("Home rows on screen: " + rows.getChildCount() + " of " + rows.getAdapter().getItemCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            System.out.println("Home row: " + ((TextView) row.findViewById(R.id.textSongName)).getText()
                    + "  [" + ((TextView) row.findViewById(R.id.textCategory)).getText() + "]");
        }
        // Selecting the second tab brings up the category view, whose tags are then awaited in the
        // same way as the rows.
        tabs.getTabAt(1).select();
        FlowLayout tags = activity.findViewById(R.id.flowLayout);
        waitFor(() -> tags.getChildCount() > 0);
        System.out.println("Selected tab: " + tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        for (int i = 0; i < tags.getChildCount(); i++) {
            System.out.println("Category tag: " + ((TextView) tags.getChildAt(i)).getText());
        }
        ViewGroup banner = activity.findViewById(R.id.banner_container);
        System.out.println("Banner container: " + banner.getChildCount() + " ad view(s)");
    }
}
