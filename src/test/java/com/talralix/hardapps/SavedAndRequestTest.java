/*
 * Robolectric tests for the saved-sounds screen and the sound-request form. Each test launches
 * activities through the base class, drives views by id, and then checks visible text, the shared
 * media player, files under Constant.ROOT_PATH and the server's call counters. Counters are read
 * before the action and compared afterwards, so requests left by earlier tests or launches do not
 * change the outcome.
 */
package com.talralix.hardapps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talralix.hardapps.activity.MainActivity;
import com.talralix.hardapps.activity.RequestSongActivity;
import com.talralix.hardapps.activity.SavedSoundActivity;
import com.talralix.hardapps.activity.SearchActivity;
import com.talralix.hardapps.util.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SavedAndRequestTest extends AppTestBase {

    /**
     * Types all four fields and presses Request, so each call runs the form's checks again.
     * Passing empty strings for the later fields lets a test reach one check at a time.
     */
    private static void fill(RequestSongActivity activity, String sound, String description, String name, String email) {
        ((EditText) activity.findViewById(R.id.editSoundName)).setText(sound);
        ((EditText) activity.findViewById(R.id.editSoundDes)).setText(description);
        ((EditText) activity.findViewById(R.id.editName)).setText(name);
        ((EditText) activity.findViewById(R.id.editEmailId)).setText(email);
        activity.findViewById(R.id.btnRequest).performClick();
    }

    /**
     * Returns the error text set on the field, or null when the field shows no error.
     */
    private static CharSequence error(RequestSongActivity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void savedSoundsAreListedPlayedAndDeletedAfterConfirming() throws IOException {
        // The saved file is written before the screen is launched so that the list built on launch
        // already contains it.
        File root = new File(Constant.ROOT_PATH);
        root.mkdirs();
        File saved = new File(root, "Cat Meow.mp3");
        Files.write(saved.toPath(), new byte[]{1, 2, 3});
        MainActivity main = launch(MainActivity.class);
        // Only the class of the started intent is checked; the screen is then launched directly
        // rather than through that intent.
        assertEquals(SavedSoundActivity.class.getName(), started(main, R.id.textSavedSound).getComponent().getClassName());

        SavedSoundActivity activity = launch(SavedSoundActivity.class);
        // The expected count of 1 matches the single file written above.
        RecyclerView list = loaded(activity.findViewById(R.id.rvCategorySong), 1);
        assertEquals("Cat Meow.mp3", text(row(list, 0), R.id.textSongName));
        click(row(list, 0), R.id.imgPlay);
        // Gives the player time to start before isPlaying is read.
        idleFor(20);
        assertTrue(TickSoundApp.getInstance().mediaPlayer.isPlaying());
        assertTrue(showsPause(list, 0));

        click(row(list, 0), R.id.imgDelete);
        assertEquals("Do you want to remove this sound from your storage?", dialogMessage());
        // Declining must leave the file on disk. Delete is then tapped again because the first
        // dialog has been dismissed.
        answerDialog(BUTTON_NEGATIVE);
        assertTrue(saved.exists());
        click(row(list, 0), R.id.imgDelete);
        answerDialog(BUTTON_POSITIVE);
        assertFalse(saved.exists());
        assertEquals("Sound Deleted Successfully", snackbar(activity));
        // With its only row deleted, the screen must switch to its empty-state text.
        TextView empty = activity.findViewById(R.id.textNoSong);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Any Sound Not Saved Yet :(", empty.getText().toString());
    }

    @Test
    public void requestIsPostedAndConfirmed() {
        MainActivity main = launch(MainActivity.class);
        assertEquals(RequestSongActivity.class.getName(), started(main, R.id.textRequestSound).getComponent().getClassName());

        RequestSongActivity activity = launch(RequestSongActivity.class);
        // Both counts are taken first: the request this test posts is then found at index before,
        // and exactly one more TLS call is expected.
        int before = server.requests().size();
        int overTls = server.tlsCalls("getsongrequest");
        // The spaces around the sound name check that it is trimmed before posting, since the
        // request is expected to carry "Door Creak".
        fill(activity, " Door Creak ", "An old door", "Ann", "ann@example.com");
        // Posting does not finish inside the click, so the test polls until the confirmation
        // dialog appears.
        waitFor(() -> alert() != null);
        assertEquals("Voila!Your Sound Request Placed Successfully. We Will Update The Sound Soon :)", dialogMessage());
        Map<String, String> request = server.requests().get(before);
        assertEquals("Door Creak", request.get("song_name"));
        assertEquals("ann@example.com", request.get("user_email"));
        // No field in the form holds user_mobile, so the app must fill it itself; only its
        // presence is checked.
        assertFalse(request.get("user_mobile").isEmpty());
        // Name, e-mail and device id travel encrypted.
        assertEquals(overTls + 1, server.tlsCalls("getsongrequest"));
        answerDialog(BUTTON_POSITIVE);
        // Confirming the success dialog closes the form.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestFormStopsAtTheFirstBadField() {
        RequestSongActivity activity = launch(RequestSongActivity.class);
        // Counted first so that any request sent by the form, even a late one, shows up as a
        // difference.
        int before = server.calls("getsongrequest");
        // Each fill makes one more field valid, so the error moves one field down the form per
        // call.
        fill(activity, "", "", "", "");
        assertEquals("Please enter valid sound name", error(activity, R.id.editSoundName));
        fill(activity, "Door", "", "", "");
        assertEquals("Please specify description about sound", error(activity, R.id.editSoundDes));
        fill(activity, "Door", "Old", "", "");
        assertEquals("Please enter your name", error(activity, R.id.editName));
        // "ann@" has no domain, so only the e-mail check fails.
        fill(activity, "Door", "Old", "Ann", "ann@");
        assertEquals("Please enter valid email id", error(activity, R.id.editEmailId));
        // The failing field also takes focus, so the user lands on it.
        assertTrue(activity.findViewById(R.id.editEmailId).hasFocus());
        // Lets pending work run, so a request sent after the click would still be counted below.
        settle();
        assertEquals(before, server.calls("getsongrequest"));
        assertNull(alert());
    }

    @Test
    public void withoutConnectionNothingIsRequestedAndTheUserIsTold() {
        ConnectivityManager connectivity = (ConnectivityManager) TickSoundApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Baselines for every API method the launched screens could call, compared once everything
        // has settled.
        int songs = server.calls("getsongs");
        int categories = server.calls("getcategories");
        int others = server.calls("getsongrequest") + server.calls("getsearchsong");
        launch(MainActivity.class);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        // Home and Category tabs each say so.
        assertEquals(2, ShadowToast.shownToastCount());

        RequestSongActivity request = launch(RequestSongActivity.class);
        fill(request, "Door", "Old", "Ann", "ann@example.com");
        SearchActivity search = launch(SearchActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("drum", true);
        // Two more toasts than before: one from the request button and one from the submitted
        // search, four in all.
        assertEquals(4, ShadowToast.shownToastCount());

        settle();
        assertEquals(songs, server.calls("getsongs"));
        assertEquals(categories, server.calls("getcategories"));
        // Request and search calls are summed, so a call to either one fails the test.
        assertEquals(0, server.calls("getsongrequest") + server.calls("getsearchsong") - others);
    }
}
