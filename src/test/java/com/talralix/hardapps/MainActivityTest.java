package com.talralix.hardapps;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.talralix.hardapps.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTestBase {
    @Test
    public void homeTabListsLatestSounds() {
        MainActivity activity = launch(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        final RecyclerView rv = activity.findViewById(R.id.rvSong);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(20, rv.getAdapter().getItemCount());
    }
}
