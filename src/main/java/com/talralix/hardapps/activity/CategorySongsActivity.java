/*
 * Screen listing the songs of one category, passed in the intent as "category", paged twenty at a
 * time from the server and played or downloaded through BaseActivity. The first page loads in
 * initControl with a progress indicator. Later pages are requested by the scroll listener when the
 * last row comes into view, and each reply is appended to listSongs, which the adapter displays.
 * pageNo and loading are shared between the scroll listener and the request callbacks, which move
 * them forward or back. Taps from the adapter arrive as onPlay and onDownload.
 */
package com.talralix.hardapps.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.talralix.hardapps.R;
import com.talralix.hardapps.adapter.SongAdapter;
import com.talralix.hardapps.bean.CategoryBean;
import com.talralix.hardapps.bean.SongBean;
import com.talralix.hardapps.custom.SimpleDividerItemDecoration;
import com.talralix.hardapps.util.VolleyApiCall;
import com.talralix.hardapps.util.onItemSelectionListener;
import com.talralix.hardapps.util.onPlayChange;
import com.talralix.hardapps.util.onTaskComplete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorySongsActivity extends BaseActivity implements onItemSelectionListener {

    private Toolbar toolbar;
    private RecyclerView rvCategorySong;
    private List<SongBean> listSongs;
    private CategoryBean categoryBean;
    private VolleyApiCall volleyApiCall;
    private HashMap<String, String> stringHashMap;
    private SongAdapter songAdapter;
    private LinearLayoutManager linearLayoutManager;
    private TextView textNoSong;
    /**
     * Read from the intent extra. While true, destroying this screen leaves playback running;
     * tapping play here clears it.
     */
    private boolean fromFragment = false;
    private AdView mAdView;

    private InterstitialAd mInterstitialAd;
    /**
     * Snapshots of the layout manager, taken on each downward scroll to test whether the last row
     * is visible.
     */
    private int visibleItemCount, pastVisiblesItems, totalItemCount;

    /**
     * Allows one next-page request. It is cleared when that request is made and set again when a
     * page returns rows or the page fails, so an empty page ends paging.
     */
    private boolean loading = true;
    /**
     * pageNo is the page most recently asked for; pageSize is sent as page_size with each request.
     */
    int pageNo = 1, pageSize = 20;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_category_songs);
        initControl();
    }

    private void initControl() {
        listSongs = new ArrayList<>();
        // getParcelableExtra gives null when the extra is absent, and categoryBean.name below
        // would then throw, so callers must put a CategoryBean under "category".
        categoryBean = getIntent().getParcelableExtra("category");
        fromFragment = getIntent().getBooleanExtra("fromFragment", false);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(categoryBean.name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        textNoSong = findViewById(R.id.textNoSong);
        rvCategorySong = findViewById(R.id.rvCategorySong);
        linearLayoutManager = new LinearLayoutManager(this);
        rvCategorySong.setLayoutManager(linearLayoutManager);
        rvCategorySong.addItemDecoration(new SimpleDividerItemDecoration(this));
        songAdapter = new SongAdapter(this, listSongs, this);
        rvCategorySong.setAdapter(songAdapter);
        rvCategorySong.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can start a request.
                if (dy > 0) {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Example: 8 rows visible starting at position 12 gives 20, which meets 20
                        // loaded rows, so page 2 is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.v("...", "Last Item Wow !");
                            // Do pagination.. i.e. fetch new data. Offline, nothing changes, so the
                            // next scroll to the end tries again.
                            if (utility.checkInternetConnection()) {
                                pageNo++;
                                loading = false;
                                loadSongs(false);
                            }
                        }
                    }
                }
            }
        });

        // Offline at start, no first request is made.
        if (utility.checkInternetConnection()) {
            loadSongs(true);
        }
        loadAds();
    }

    private void loadAds() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Packs catid, page_no and page_size into one query string sent as the single "data"
     * parameter. isProgressRequire is passed to VolleyApiCall and is true only for the first load.
     */
    private void loadSongs(boolean isProgressRequire) {

        stringHashMap = new HashMap<>();
        stringHashMap.put("catid", categoryBean.id);
        stringHashMap.put("page_no", pageNo + "");
        stringHashMap.put("page_size", pageSize + "");
        HashMap<String, String> params = new HashMap<>();
        params.put("data", utility.generateQueryString(stringHashMap));
        volleyApiCall = new VolleyApiCall(this, "http://soundapi.example/api/index/getcatsongs", params, isProgressRequire);
        volleyApiCall.callVolley(new onTaskComplete() {
            @Override
            public void onComplete(String result) {
                try {
                    // The expected reply is an object whose "data" holds "status" and, on status
                    // 1, the "data_arr" row array. Any other status, or JSON that does not match,
                    // goes to onError.
                    JSONObject mainObj = new JSONObject(result);
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    int status = dataObj.getInt("status");
                    if (status == 1) {
                        Gson gson = new Gson();
                        JSONArray mJSONArray = dataObj.getJSONArray("data_arr");
                        // An empty page stops pagination.
                        loading = mJSONArray.length() != 0;
                        // Rows are appended, never replaced, so page 2 follows page 1 in the same
                        // list the adapter holds.
                        for (int i = 0; i < mJSONArray.length(); i++) {
                            listSongs.add(gson.fromJson(mJSONArray.getJSONObject(i).toString(), SongBean.class));
                        }
                        // The no-song text shows only while no page has yielded any song.
                        if (!listSongs.isEmpty()) {
                            textNoSong.setVisibility(View.GONE);
                            rvCategorySong.setVisibility(View.VISIBLE);
                            songAdapter.notifyDataSetChanged();
                        } else {
                            rvCategorySong.setVisibility(View.GONE);
                            textNoSong.setVisibility(View.VISIBLE);
                        }
                    } else {
                        onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError();
                }
            }

            @Override
            public void onError() {
                // The page did not arrive: the next scroll to the end asks for it again.
                pageNo--;
                loading = true;
            }
        });
    }

    @Override
    public void onPlay(final int position) {
        // Playback started here belongs to this screen, so onDestroy will stop it.
        fromFragment = false;
        if (listSongs.get(position).isPlaying) {
            listSongs.get(position).isPlaying = pausePlayer();
            songAdapter.notifyDataSetChanged();
            return;
        }

        // The callback writes the player state back to this row when playback starts and again
        // when it ends.
        playSong(listSongs, position, new onPlayChange() {
            @Override
            public void onStateChange(boolean playState) {
                listSongs.get(position).isPlaying = playState;
                songAdapter.notifyDataSetChanged();
            }
        });

        // Marks only the tapped row as playing right away, before preparation finishes, and clears
        // every other row.
        for (int i = 0; i < listSongs.size(); i++) {
            listSongs.get(i).isPlaying = i == position;
        }

    }

    @Override
    public void onDownload(int position) {
        downloadSound(listSongs.get(position));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen opened from a fragment keeps the player running after it closes, unless a song
        // was played here.
        if (!fromFragment)
            pausePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
