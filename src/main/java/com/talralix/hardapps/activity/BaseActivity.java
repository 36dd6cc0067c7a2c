/*
 * Base activity that gives its subclasses storage-permission handling, sound downloading, and
 * playback through the MediaPlayer held by the application object. Subclasses call playSong with
 * their list, a position and a callback. The player is reset, prepared asynchronously and started,
 * and the callback hears the playing state when playback starts and again after completion resets
 * the player. downloadSound checks the URL, then soundDownload asks for storage permission and
 * skips files already under the root path. Permission results lead back to checkPermission through
 * a retry dialog, or on to the app's settings page.
 */
package com.talralix.hardapps.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.talralix.hardapps.R;
import com.talralix.hardapps.TickSoundApp;
import com.talralix.hardapps.bean.SongBean;
import com.talralix.hardapps.util.Constant;
import com.talralix.hardapps.util.SessionManagerUtil;
import com.talralix.hardapps.util.Utility;
import com.talralix.hardapps.util.onPlayChange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnCompletionListener so that playSong can register this activity on the shared
 * player.
 */
public class BaseActivity extends AppCompatActivity implements Constant, MediaPlayer.OnCompletionListener {
    /**
     * Taken from TickSoundApp.getInstance in onCreate, so every player call below needs onCreate
     * to have run first.
     */
    private TickSoundApp tickSoundApp;
    public Utility utility;
    private List<SongBean> listSongs;
    /**
     * Callback from the most recent playSong call; onPrepared and onCompletion report to it, and
     * each call replaces it.
     */
    private onPlayChange playChangeInterface;
    /**
     * Static, so one value is shared by every instance of this class and its subclasses; playSong
     * overwrites it through this.
     */
    private static int currentPos;
    public String FCM_TOKEN = "";
    public SessionManagerUtil sessionManagerUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utility = new Utility(this);
        tickSoundApp = TickSoundApp.getInstance();
        listSongs = new ArrayList<>();
        sessionManagerUtil = new SessionManagerUtil(this);
    }

    /**
     * Returns true only when both storage permissions are already granted. Otherwise it asks for
     * the missing ones with request code 1 and returns false, so the caller's work waits on
     * onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        int WritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (WritePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ReadPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            return false;
        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1, the one checkPermission uses, is handled.
        switch (requestCode) {
            case 1:
                boolean isGranted = true;
                boolean showRationale = true;

                // isGranted keeps the result of the last permission in the array, and
                // showRationale changes only for denied ones, so it stays true when nothing was
                // denied.
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    }
                }

                // With a rationale still allowed and a denial, a retry dialog is offered. A false
                // showRationale after a denial means the system will no longer show the request,
                // so the user is sent to the app's settings instead.
                if (showRationale) {
                    if (!isGranted)
                        alertView();
                } else {
                    new AlertDialog.Builder(BaseActivity.this).setTitle("Permission Denied").setIcon(R.mipmap.ic_launcher)
                            .setCancelable(false).setMessage("Without those permission the app is unable to save sound. App needs to save sound in your external storage. Please allow it to access")
                            .setPositiveButton("Open Setting", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Opens this app's details page in system settings, where the
                                    // permissions can be switched on by hand.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivityForResult(intent, 1);
                                }
                            }).show();
                }
        }
    }

    private void alertView() {
        new AlertDialog.Builder(BaseActivity.this).setTitle("Permission Denied").setIcon(R.mipmap.ic_launcher)
                .setCancelable(false).setMessage("Without those permission the app is unable to save sound. App needs to save sound in your external storage. Please allow it to access")
                .setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry asks again for whichever permissions are still missing, which
                        // lands back in onRequestPermissionsResult.
                        checkPermission();
                    }
                }).show();
    }

    /**
     * Downloads only when permission is granted, the device is online, and no file with the name
     * utility.getFileName gives for the song exists in Constant.ROOT_PATH. An existing file shows
     * a snackbar instead. When permission has to be asked for, nothing is downloaded in this call.
     */
    public void soundDownload(SongBean songBean) {

        if (checkPermission()) {
            File mFile = new File(Constant.ROOT_PATH, utility.getFileName(songBean.name));

            if (!mFile.exists()) {
                if (utility.checkInternetConnection()) {
                    utility.downloadFile(songBean);
                }
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Sound Already Downloaded", Snackbar.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Stops rather than pauses, so the player has to be reset and prepared again before the next
     * start, which playSong does. It returns the playing state afterwards, which is false once
     * stopped.
     */
    public boolean pausePlayer() {

        synchronized (this) {
            if (tickSoundApp.mediaPlayer != null && tickSoundApp.mediaPlayer.isPlaying()) {
                tickSoundApp.mediaPlayer.stop();
            }
            return isPlayerPlaying();
        }
    }

    public boolean isPlayerPlaying() {
        if (tickSoundApp.mediaPlayer != null) {
            return tickSoundApp.mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Does nothing when the position is outside the list. Otherwise the shared player is reloaded
     * with that song's URL, and onPrepared hides the progress, starts playback and reports the
     * state to the callback.
     */
    public void playSong(List<SongBean> listSongs, final int currentPos, onPlayChange onPlayChange) {
        this.listSongs = listSongs;
        this.currentPos = currentPos;
        this.playChangeInterface = onPlayChange;
        // Position 3 plays only when the list holds at least 4 songs; negative positions are
        // ignored.
        if (this.listSongs.size() > this.currentPos && this.currentPos >= 0) {

            if (tickSoundApp.mediaPlayer != null) {
                utility.showProgress();
                // reset returns the shared player to its idle state, whatever it was playing,
                // which setDataSource requires.
                tickSoundApp.mediaPlayer.reset();
                tickSoundApp.mediaPlayer.setOnCompletionListener(this);
                tickSoundApp.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    // Streams from song_url. If setDataSource fails, the progress is hidden and
                    // prepareAsync is never reached, so no prepared callback follows.
                    tickSoundApp.mediaPlayer.setDataSource(this.listSongs.get(this.currentPos).song_url);
                    tickSoundApp.mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    utility.hideProgress();
                }
                tickSoundApp.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        utility.hideProgress();
                        tickSoundApp.mediaPlayer.start();
                        if (playChangeInterface != null) {
                            playChangeInterface.onStateChange(tickSoundApp.mediaPlayer.isPlaying());
                        }
                    }
                });

            } else {
                utility.hideProgress();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // Resetting after a track ends makes isPlaying report false, so listeners mark the song as
        // stopped; the next playSong sets the source again.
        tickSoundApp.mediaPlayer.reset();
        if (playChangeInterface != null) {
            playChangeInterface.onStateChange(tickSoundApp.mediaPlayer.isPlaying());
        }

    }

    public void downloadSound(SongBean songBean) {

        // Only URLs containing "http" anywhere in them are passed on; any other URL shows a toast.
        if (songBean.song_url.contains("http")) {
            soundDownload(songBean);
        } else {
            Toast.makeText(this, "Not Able to Download The Song.Try Again Later", Toast.LENGTH_SHORT).show();
        }

    }
}
