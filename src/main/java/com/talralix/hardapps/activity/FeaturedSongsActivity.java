/*
 * Screen listing featured songs (sortby=featured), paged twenty at a time and played or downloaded
 * through BaseActivity. It works like the category screen: the first page loads on start with a
 * progress indicator, the scroll listener asks for the next page when the last row shows, and
 * replies are appended to listSongs behind the adapter. It has no empty-list view, and it always
 * stops the shared player when destroyed.
 */
package com.talralix.hardapps.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedSongsActivity extends BaseActivity implements onItemSelectionListener {

    private Toolbar toolbar;
    private RecyclerView rvFeaturedSong;
    private List<SongBean> listSongs;
    private VolleyApiCall volleyApiCall;
    private HashMap<String, String> stringHashMap;
    private SongAdapter songAdapter;
    private LinearLayoutManager linearLayoutManager;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private int visibleItemCount, pastVisiblesItems, totalItemCount;
    /**
     * Allows one next-page request. It is cleared when that request starts and set again when a
     * page returns rows or fails, so an empty page ends paging.
     */
    private boolean loading = true;
    /**
     * pageNo is the page most recently asked for; the two values go out as page_no and page_size.
     */
    int pageNo = 1, pageSize = 20;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the category screen's layout, so the list is found by the rvCategorySong id.
        setContentView(R.layout.activty_category_songs);
        initControl();
    }

    private void initControl() {
        listSongs = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Featured");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rvFeaturedSong = findViewById(R.id.rvCategorySong);
        linearLayoutManager = new LinearLayoutManager(this);
        rvFeaturedSong.setLayoutManager(linearLayoutManager);
        rvFeaturedSong.addItemDecoration(new SimpleDividerItemDecoration(this));
        songAdapter = new SongAdapter(this, listSongs, this);
        rvFeaturedSong.setAdapter(songAdapter);
        rvFeaturedSong.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can start a request.
                if (dy > 0) {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Example: 5 rows visible from position 15 with 20 loaded gives 5 + 15 =
                        // 20, which reaches the end, so page 2 is requested.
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
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player whatever started it, so playback does not outlive this screen.
        pausePlayer();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends sortby, page_no and page_size, packed by utility.generateQueryString into the single
     * "data" parameter. Progress is requested only for the first load.
     */
    private void loadSongs(boolean isProgressRequire) {

        stringHashMap = new HashMap<>();
        stringHashMap.put("sortby", "featured");
        stringHashMap.put("page_no", pageNo + "");
        stringHashMap.put("page_size", pageSize + "");
        HashMap<String, String> params = new HashMap<>();
        params.put("data", utility.generateQueryString(stringHashMap));
        volleyApiCall = new VolleyApiCall(this, "http://soundapi.example/api/index/getsongs", params, isProgressRequire);
        volleyApiCall.callVolley(new onTaskComplete() {
            @Override
            public void onComplete(String result) {
                try {
                    // The reply must hold "data" with "status", and with "data_arr" when status is
                    // 1. Other statuses and unparsable JSON go to onError.
                    JSONObject mainObj = new JSONObject(result);
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    int status = dataObj.getInt("status");
                    if (status == 1) {
                        Gson gson = new Gson();
                        JSONArray mJSONArray = dataObj.getJSONArray("data_arr");
                        // An empty page ends pagination.
                        loading = mJSONArray.length() != 0;
                        // Rows are appended so each page extends the list the adapter already
                        // holds; the adapter is refreshed even when the page was empty.
                        for (int i = 0; i < mJSONArray.length(); i++) {
                            listSongs.add(gson.fromJson(mJSONArray.getJSONObject(i).toString(), SongBean.class));
                        }
                        songAdapter.notifyDataSetChanged();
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
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPlay(final int position) {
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

        // Marks only the tapped row as playing before preparation finishes, clearing every other
        // row.
        for (int i = 0; i < listSongs.size(); i++) {
            listSongs.get(i).isPlaying = i == position;
        }

    }

    @Override
    public void onDownload(int position) {
        downloadSound(listSongs.get(position));
    }
}
