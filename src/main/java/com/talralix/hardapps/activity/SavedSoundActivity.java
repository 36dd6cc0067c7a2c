/*
 * Lists the files stored under ROOT_PATH as saved sounds and lets the user play, pause or delete
 * them. getAllSongFiles rebuilds listSongs from the directory, and the adapter reports row taps
 * back through onPlay and onDownload. Playback goes through BaseActivity's playSong and
 * pausePlayer, and each SongBean's isPlaying flag drives how its row is drawn. Deleting asks for
 * confirmation, removes the file and rescans the directory.
 */
package com.talralix.hardapps.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talralix.hardapps.R;
import com.talralix.hardapps.adapter.SavedSongsAdapter;
import com.talralix.hardapps.bean.SongBean;
import com.talralix.hardapps.custom.SimpleDividerItemDecoration;
import com.talralix.hardapps.util.onItemSelectionListener;
import com.talralix.hardapps.util.onPlayChange;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SavedSoundActivity extends BaseActivity implements onItemSelectionListener{
    private RecyclerView rvCategorySong;
    private SavedSongsAdapter songAdapter;
    private Toolbar toolbar;
    private TextView textNoSong;
    private List<SongBean> listSongs;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_category_songs);

        initControl();
    }

    private void initControl() {
        listSongs=new ArrayList<>();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Saved Songs");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        textNoSong = findViewById(R.id.textNoSong);
        textNoSong.setText("Any Sound Not Saved Yet :(");
        rvCategorySong = findViewById(R.id.rvCategorySong);
        rvCategorySong.setLayoutManager(new LinearLayoutManager(this));
        rvCategorySong.addItemDecoration(new SimpleDividerItemDecoration(this));
        // The activity is both the context and the row listener. The adapter holds listSongs
        // itself, so the list is changed in place and then announced with notifyDataSetChanged.
        songAdapter = new SavedSongsAdapter(this, listSongs,this);
        rvCategorySong.setAdapter(songAdapter);

        getAllSongFiles();
    }

    private void loadAds() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any sound still playing so audio does not go on after the screen is gone.
        pausePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every entry listFiles returns, directories included, becomes a row named by its file name
     * and pointing at its absolute path, and each row starts as not playing.
     */
    private void getAllSongFiles() {
        listSongs.clear();
        File directory = new File(ROOT_PATH);
        if (directory.exists()) {
            File[] files = directory.listFiles();
            // listFiles() returns null when the directory cannot be read
            if (files == null)
                files = new File[0];
            Log.d("Files", "Size: "+ files.length);
            for (int i = 0; i < files.length; i++)
            {
                SongBean musicObj=new SongBean();
                musicObj.name=files[i].getName();
                musicObj.song_url=files[i].getAbsolutePath();
                musicObj.isPlaying=false;
                listSongs.add(musicObj);
                Log.d("Files", "FileName:" + files[i].getName());
            }
            // If ROOT_PATH does not exist, the list has still been cleared above, so the empty
            // branch below shows the no-sound text.
            songAdapter.notifyDataSetChanged();
        }
        if(listSongs.isEmpty()){
            textNoSong.setVisibility(View.VISIBLE);
            rvCategorySong.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlay(final int position) {
        // A second tap on the playing row pauses it; the row's flag takes pausePlayer's return
        // value rather than a fixed false.
        if(listSongs.get(position).isPlaying){
            listSongs.get(position).isPlaying=pausePlayer();
            songAdapter.notifyDataSetChanged();
            return;
        }
        // playSong may report state later through this callback, which updates only this row's
        // flag. The loop after it at once marks this row playing and every other row stopped, so
        // at most one row looks active.
        playSong(listSongs, position, new onPlayChange() {
            @Override
            public void onStateChange(boolean isPlaying) {
                listSongs.get(position).isPlaying=isPlaying;
                songAdapter.notifyDataSetChanged();
            }
        });
        for(int i=0;i<listSongs.size();i++){
            listSongs.get(i).isPlaying=false;
            if(i==position)
                listSongs.get(i).isPlaying=true;
        }
    }

    @Override
    public void onDownload(final int position) {
        // Here the confirmation dialog reuses onPlayChange: true means the user confirmed removal,
        // and false leaves the file alone.
        utility.showConfirmationDialog("Do you want to remove this sound from your storage?", new onPlayChange() {
            @Override
            public void onStateChange(boolean isPlaying) {
                if(isPlaying){
                    boolean successFile=utility.deleteFile(listSongs.get(position).song_url);
                    if(successFile)
                        Snackbar.make(findViewById(android.R.id.content), "Sound Deleted Successfully", Snackbar.LENGTH_LONG).show();
                    else
                        Snackbar.make(findViewById(android.R.id.content), "Something went wrong. Please Try Again", Snackbar.LENGTH_LONG).show();
                    // Rescans whether or not the deletion succeeded, so the list matches what is
                    // on disk.
                    getAllSongFiles();
                }
            }
        });
    }
}
