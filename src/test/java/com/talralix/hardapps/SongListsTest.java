/*
 * Robolectric tests for the song lists: the Home and Category tabs of MainActivity, and the
 * category, featured and search screens. They cover the play and pause buttons that share the one
 * MediaPlayer held by TickSoundApp, downloads into Constant.ROOT_PATH, and paging. Expected names
 * and counts are the ones the server answers with. pagesThrough runs the same paging checks,
 * including offline and failed requests, on three screens that each use a different API method.
 */
package com.talralix.hardapps;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.talralix.hardapps.activity.CategorySongsActivity;
import com.talralix.hardapps.activity.FeaturedSongsActivity;
import com.talralix.hardapps.activity.MainActivity;
import com.talralix.hardapps.activity.SearchActivity;
import com.talralix.hardapps.bean.CategoryBean;
import com.talralix.hardapps.bean.SongBean;
import com.talralix.hardapps.util.Constant;
import com.wefika.flowlayout.FlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongListsTest extends AppTestBase {

    /**
     * Builds the intent a category tag or link would send, with the CategoryBean as a parcelable
     * extra. setup() then takes the activity through create, start and resume without going
     * through MainActivity.
     */
    private static CategorySongsActivity openCategory(String id, String name) {
        CategoryBean category = new CategoryBean();
        category.id = id;
        category.name = name;
        Intent intent = new Intent(TickSoundApp.getInstance(), CategorySongsActivity.class).putExtra("category", category);
        return Robolectric.buildActivity(CategorySongsActivity.class, intent).setup().get();
    }

    @Test
    public void homeTabListsLatestSoundsWithUnderlinedCategory() {
        MainActivity activity = launch(MainActivity.class);
        // The Home tab is expected to show 20 rows.
        RecyclerView list = loaded(activity.findViewById(R.id.rvSong), 20);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Clown Horn", text(row(list, 0), R.id.textSongName));
        TextView category = row(list, 0).findViewById(R.id.textCategory);
        assertEquals("Funny", category.getText().toString());
        // Tests only the underline bit, so other paint flags on the view do not matter.
        assertTrue((category.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
    }

    @Test
    public void homeRowPlaysPausesAndCompletesThroughTheSharedPlayer() {
        MainActivity activity = launch(MainActivity.class);
        RecyclerView list = loaded(activity.findViewById(R.id.rvSong), 20);
        // The app holds one player, so every row's play button is judged against this same
        // instance.
        MediaPlayer player = TickSoundApp.getInstance().mediaPlayer;

        click(row(list, 0), R.id.imgPlay);
        idleFor(20);
        assertTrue(player.isPlaying());
        assertTrue(showsPause(list, 0));
        // A second tap on the playing row pauses it rather than restarting it.
        click(row(list, 0), R.id.imgPlay);
        assertFalse(player.isPlaying());
        assertFalse(showsPause(list, 0));

        click(row(list, 1), R.id.imgPlay);
        idleFor(20);
        assertTrue(showsPause(list, 1));
        // Waits long enough for the sound to finish; completion alone must turn the row's icon
        // back to play.
        idleFor(600);
        assertFalse(player.isPlaying());
        assertFalse(showsPause(list, 1));

        // Stopped elsewhere: switching tabs brings the Home row back in step.
        click(row(list, 2), R.id.imgPlay);
        idleFor(20);
        // Stopping the player directly bypasses the row's click handling, so the icon still shows
        // pause until something refreshes the list.
        player.stop();
        assertTrue(showsPause(list, 2));
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertFalse(showsPause(list, 2));
    }

    @Test
    public void downloadSavesTheSoundIntoRootPath() throws Exception {
        MainActivity activity = launch(MainActivity.class);
        RecyclerView list = loaded(activity.findViewById(R.id.rvSong), 20);
        File saved = new File(Constant.ROOT_PATH, "Clown Horn.mp3");

        // The download finishes after the click returns, so the test waits for its success toast.
        click(row(list, 0), R.id.imgDownload);
        waitFor(() -> "Sound Saved Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The first four bytes must read RIFF, the header of a WAV file, which shows the fetched
        // audio itself was written to disk.
        assertEquals("RIFF", new String(Files.readAllBytes(saved.toPath()), 0, 4));
    }

    @Test
    public void downloadRefusesSavedSoundsLocalUrlsAndMissingPermission() {
        MainActivity activity = launch(MainActivity.class);
        RecyclerView list = loaded(activity.findViewById(R.id.rvSong), 20);
        // The folder must exist before the directory below can be made in it.
        new File(Constant.ROOT_PATH).mkdirs();
        File saved = new File(Constant.ROOT_PATH, "Clown Horn.mp3");

        // Already saved: a snackbar, nothing fetched.
        assertTrue(saved.mkdir());
        click(row(list, 0), R.id.imgDownload);
        assertEquals("Sound Already Downloaded", snackbar(activity));
        // The entry is still a directory, so nothing was written over it.
        assertTrue(saved.isDirectory());

        // A song_url that is not http: a toast.
        SongBean local = new SongBean();
        local.name = "Local";
        local.song_url = "/sdcard/local.mp3";
        // No row carries a non-http URL, so the download is called directly with a hand-made bean.
        activity.downloadSound(local);
        assertEquals("Not Able to Download The Song.Try Again Later", ShadowToast.getTextOfLatestToast());

        // No permission: it is asked for and nothing is fetched.
        shadowOf(TickSoundApp.getInstance()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(row(list, 1), R.id.imgDownload);
        // 1 is the request code the activity uses when asking for storage permission.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Gives a download time to finish, if one had started, before the file is checked for.
        idleFor(500);
        assertFalse(new File(Constant.ROOT_PATH, text(row(list, 1), R.id.textSongName) + ".mp3").exists());
    }

    @Test
    public void categoryTabTagAndRowLinkOpenTheCategorySounds() {
        MainActivity activity = launch(MainActivity.class);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        FlowLayout tags = activity.findViewById(R.id.flowLayout);
        // The tags arrive after the tab is selected, so the test waits until all four are laid
        // out.
        waitFor(() -> tags.getChildCount() == 4);
        assertEquals("Music", ((TextView) tags.getChildAt(2)).getText().toString());

        tags.getChildAt(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategorySongsActivity.class.getName(), intent.getComponent().getClassName());
        // The third tag, shown as "Music", must carry category id "3".
        assertEquals("3", ((CategoryBean) intent.getParcelableExtra("category")).id);
        // The fromFragment flag tells the category screen it was opened from the tab.
        assertTrue(intent.getBooleanExtra("fromFragment", false));

        RecyclerView list = loaded(activity.findViewById(R.id.rvSong), 20);
        // The category link on row 2 opens that row's own category, here Dialogues.
        click(row(list, 2), R.id.textCategory);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Dialogues", ((CategoryBean) intent.getParcelableExtra("category")).name);
    }

    @Test
    public void categoryScreenListsItsSoundsOrSaysNone() {
        // The activity is opened with category id "4"; the title comes from the name passed in the
        // bean.
        CategorySongsActivity activity = openCategory("4", "Animals");
        RecyclerView list = loaded(activity.findViewById(R.id.rvCategorySong), 7);
        assertEquals("Animals", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Animals", text(row(list, 0), R.id.textCategory));

        // The toolbar's Up item finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());

        // Id "99" has no sounds, so the screen must show its no-song text and hide the list.
        CategorySongsActivity empty = openCategory("99", "Nothing");
        waitFor(() -> empty.findViewById(R.id.textNoSong).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.rvCategorySong).getVisibility());
    }

    @Test
    public void trendingScreenListsFeaturedSounds() {
        MainActivity main = launch(MainActivity.class);
        assertEquals(FeaturedSongsActivity.class.getName(), started(main, R.id.textTrendingSong).getComponent().getClassName());

        FeaturedSongsActivity activity = launch(FeaturedSongsActivity.class);
        RecyclerView list = loaded(activity.findViewById(R.id.rvCategorySong), 20);
        assertEquals("Featured", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // The newest featured sound, where the Home tab starts with the newest of all.
        assertEquals("Dog Bark", text(row(list, 0), R.id.textSongName));
    }

    @Test
    public void searchFindsSoundsOrSaysNone() {
        MainActivity main = launch(MainActivity.class);
        assertEquals(SearchActivity.class.getName(), started(main, R.id.fabSearch).getComponent().getClassName());

        SearchActivity activity = launch(SearchActivity.class);
        SearchView searchView = activity.findViewById(R.id.searchView);
        // The query is in upper case, yet "Drum Roll" is found, so matching ignores case.
        searchView.setQuery("DRUM", true);
        RecyclerView list = loaded(activity.findViewById(R.id.rvSearch), 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Drum Roll", text(row(list, 0), R.id.textSongName));

        // A term submitted offline is not searched: paging goes on with the term shown.
        searchView.setQuery("e", true);
        loaded(list, 20);
        // The offline submit must neither clear the rows nor replace the term, so scrolling to the
        // end still loads the next page of "e": 20 plus 1 gives 21.
        offline(() -> searchView.setQuery("drum", true));
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 21);

        // A new term clears the rows at once: scrolling before its answer binds no removed row.
        list.scrollBy(0, -100000);
        // Rows are cleared as the new term is submitted, so the scroll made before its answer
        // arrives finds no removed rows to bind.
        searchView.setQuery("zzz", true);
        list.scrollBy(0, 1000);
        waitFor(() -> activity.findViewById(R.id.textNoResult).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * Scrolls to the end: the next page is asked for, still after a scroll made offline and after a
     * failed request; after an empty page no more are.
     */
    private static void pagesThrough(RecyclerView list, String method, int total) throws Exception {
        // Waits for the first page of 20 rows before counting calls.
        loaded(list, 20);
        int calls = server.calls(method);
        // An offline scroll to the end asks for nothing; it must still leave the next page to be
        // asked for later.
        offline(() -> list.scrollBy(0, 100000));
        String proxyPort = System.getProperty("http.proxyPort");
        // Opens and at once closes a socket on a free port, so the proxy port then points at a
        // port nothing listens on and the next request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // Scrolling up and then back to the end reaches the end of the list again, which asks for
        // the page once more.
        list.scrollBy(0, -400);
        list.scrollBy(0, 100000);
        waitFor(() -> "Something went wrong. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // Restores the real proxy port so the retry below can reach the server.
        System.setProperty("http.proxyPort", proxyPort);
        list.scrollBy(0, -400);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == total);
        // Only one call is counted: the offline scroll never asked, and the failed request never
        // reached the server.
        assertEquals(calls + 1, server.calls(method));
        list.scrollBy(0, 100000);
        // One more scroll asks for the page after the last one, which comes back empty.
        waitFor(() -> server.calls(method) == calls + 2);
        settle();
        list.scrollBy(0, -400);
        // After the empty page, reaching the end again must ask for nothing, so the count stays at
        // two and the rows at total.
        list.scrollBy(0, 100000);
        settle();
        assertEquals(calls + 2, server.calls(method));
        assertEquals(total, list.getAdapter().getItemCount());
    }

    @Test
    public void pagingAsksForTheNextPageAndStopsAfterAnEmptyOne() throws Exception {
        // Each total is the first page of 20 plus what the second page adds: 2 for Funny, 7 for
        // Featured and 1 for the search "e".
        pagesThrough(openCategory("1", "Funny").findViewById(R.id.rvCategorySong), "getcatsongs", 22);
        pagesThrough(launch(FeaturedSongsActivity.class).findViewById(R.id.rvCategorySong), "getsongs", 27);
        SearchActivity search = launch(SearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("e", true);
        pagesThrough(search.findViewById(R.id.rvSearch), "getsearchsong", 21);
    }

    @Test
    public void onlyTheTappedRowPlaysUntilTappedAgainOrCompleted() {
        CategorySongsActivity activity = openCategory("2", "Dialogues");
        RecyclerView list = loaded(activity.findViewById(R.id.rvCategorySong), 8);
        click(row(list, 0), R.id.imgPlay);
        idleFor(20);
        // Starting a second row must turn the first row's icon back to play.
        click(row(list, 1), R.id.imgPlay);
        idleFor(20);
        assertFalse(showsPause(list, 0));
        assertTrue(showsPause(list, 1));
        click(row(list, 1), R.id.imgPlay);
        assertFalse(showsPause(list, 1));
        assertFalse(TickSoundApp.getInstance().mediaPlayer.isPlaying());
        click(row(list, 3), R.id.imgPlay);
        idleFor(20);
        assertTrue(showsPause(list, 3));
        // Waits for the sound to end, after which the row shows play again.
        idleFor(600);
        assertFalse(showsPause(list, 3));
        // Completion only resets the row's icon; the list keeps its rows.
        assertNotEquals(0, list.getAdapter().getItemCount());
    }
}
