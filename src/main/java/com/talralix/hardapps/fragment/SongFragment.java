/*
 * Lists the latest songs from a remote endpoint and lets the user play, pause or download each one
 * through the host BaseActivity. onViewCreated binds the RecyclerView to a SongAdapter over
 * listSongs and fetches songs only when online. The adapter receives this fragment as its
 * onItemSelectionListener, and onPlay and onDownload act on the given position. The adapter draws
 * from playingPos and each SongBean's isPlaying flag, and refreshData brings that flag back in
 * line with the player.
 */
package com.talralix.hardapps.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.talralix.hardapps.R;
import com.talralix.hardapps.adapter.SongAdapter;
import com.talralix.hardapps.bean.SongBean;
import com.talralix.hardapps.custom.SimpleDividerItemDecoration;
import com.talralix.hardapps.util.VolleyApiCall;
import com.talralix.hardapps.util.onItemSelectionListener;
import com.talralix.hardapps.util.onPlayChange;
import com.talralix.hardapps.util.onTaskComplete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongFragment extends BaseFragment implements onItemSelectionListener {
    private List<SongBean> listSongs;
    private VolleyApiCall volleyApiCall;
    private HashMap<String, String> stringHashMap;

    private RecyclerView rvSong;
    private SongAdapter songAdapter;
    private int playingPos;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context was set in BaseFragment.onCreate, which runs before this method.
        return View.inflate(context, R.layout.fragment_song, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControl(view);
    }

    private void initControl(View view) {
        listSongs = new ArrayList<>();

        rvSong = view.findViewById(R.id.rvSong);
        rvSong.setLayoutManager(new LinearLayoutManager(context));
        rvSong.addItemDecoration(new SimpleDividerItemDecoration(context));

        songAdapter = new SongAdapter(context, listSongs, this);
        rvSong.setAdapter(songAdapter);

        if (utility.checkInternetConnection())
            loadSongs();
    }

    private void loadSongs() {
        stringHashMap = new HashMap<>();
        stringHashMap.put("sortby", "latest");
        HashMap<String, String> map = new HashMap<>();
        // The request sends one data parameter, which holds the query string that utility builds
        // from the sortby map.
        map.put("data", utility.generateQueryString(stringHashMap));

        volleyApiCall = new VolleyApiCall(context, "http://songs.example/api/index/getsongs", map);
        volleyApiCall.callVolley(new onTaskComplete() {
            @Override
            public void onComplete(String result) {
                try {
                    // Uses the same response shape as the category call. Any status other than 1,
                    // or a JSONException, leaves the list empty.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    if (jsonObject.getInt("status") == 1) {
                        Gson gson = new Gson();
                        JSONArray jsonArray = jsonObject.getJSONArray("data_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SongBean songBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), SongBean.class);
                            listSongs.add(songBean);
                        }
                        songAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the player's current state onto the song at playingPos, then redraws. playingPos
     * starts at 0, so before any tap the first song receives the flag. A call made before
     * onViewCreated, while listSongs is still null, ends in the catch and is only logged.
     */
    public void refreshData() {
        try {
            if (!listSongs.isEmpty()) {
                listSongs.get(playingPos).isPlaying = baseActivity.isPlayerPlaying();
            }
            songAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlay(final int position) {
        playingPos = position;
        // Tapping the song that is playing pauses it, and its flag takes the value that
        // pausePlayer returns.
        if (listSongs.get(position).isPlaying) {
            listSongs.get(position).isPlaying = baseActivity.pausePlayer();
            songAdapter.notifyDataSetChanged();

        } else {
            // When the player later changes state, the callback updates only the tapped position.
            baseActivity.playSong(listSongs, position, new onPlayChange() {
                @Override
                public void onStateChange(boolean isPlaying) {
                    listSongs.get(position).isPlaying = isPlaying;
                    songAdapter.notifyDataSetChanged();
                }
            });

            // Marks the tapped song as playing and clears every other flag at once, so tapping row
            // 3 sets only index 3 to true before the callback reports the real state.
            for (int i = 0; i < listSongs.size(); i++)
                listSongs.get(i).isPlaying = i == position;
        }
    }

    @Override
    public void onDownload(int position) {
        baseActivity.downloadSound(listSongs.get(position));
    }
}
