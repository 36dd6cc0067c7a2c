/*
 * Runs a paged song search. Submitting a term clears listSongs and fetches page 1, and each later
 * scroll to the end of the list fetches the next 20 results for the same term and appends them.
 * listSongs is the same list the SongAdapter shows, so every change to it is followed by
 * notifyDataSetChanged. query, pageNo, loading and volleyApiCall are shared by the submit
 * listener, the scroll listener and the response callbacks. Play and download taps come back from
 * the adapter through onItemSelectionListener and go to the inherited playSong, pausePlayer and
 * downloadSound. Banner and interstitial ads are requested at startup, and the interstitial is
 * shown on back press once it has loaded.
 */
package com.talralix.hardapps.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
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

public class SearchActivity extends BaseActivity implements onItemSelectionListener {

    private SearchView searchView;
    private VolleyApiCall volleyApiCall;
    private Toolbar toolbar;
    private SongAdapter songAdapter;
    private RecyclerView rvSearch;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Created once in initControl and handed to SongAdapter. After that it is only cleared or
     * appended to, never replaced, so the adapter keeps seeing the current rows.
     */
    private List<SongBean> listSongs;
    private HashMap<String, String> stringHashMap;
    /**
     * Written and read only inside onScrolled; they hold the layout manager's counts from the
     * latest downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Gate for paging: true means another page may be requested. It is cleared when a page request
     * fires and set again when a response brings a non-empty page or the page fails.
     */
    private boolean loading = true;
    /**
     * The last submitted term. Scroll paging reuses it and never reads the search box.
     */
    private String query = "";
    /**
     * One-based number of the page last requested. A submit resets it to 1, a scroll raises it and
     * a failure lowers it again.
     */
    private int pageNo = 1;
    private TextView textNoResult;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initControl();
    }

    /**
     * The list has to exist before the adapter is built, and the adapter before the listeners that
     * fill it.
     */
    private void initControl() {
        listSongs = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Search Sound");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        textNoResult = findViewById(R.id.textNoResult);
        rvSearch = findViewById(R.id.rvSearch);
        linearLayoutManager = new LinearLayoutManager(SearchActivity.this);
        rvSearch.setLayoutManager(linearLayoutManager);
        rvSearch.addItemDecoration(new SimpleDividerItemDecoration(this));
        songAdapter = new SongAdapter(SearchActivity.this, listSongs, this);
        rvSearch.setAdapter(songAdapter);
        searchView = findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>Type word here for find sound...</font>"));
        // Opening the search field at once and giving it focus lets the user type without tapping
        // the icon first.
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
        // search_src_text is the SearchView's own input field. The hint is made white through HTML
        // above, and the typed text is set to white here.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // With no connection nothing is reset: the old results, term and page number stay.
                if (utility.checkInternetConnection()) {
                    // Kept in a field so later scroll-triggered pages reuse the last searched term.
                    query = s;
                    listSongs.clear();
                    songAdapter.notifyDataSetChanged();
                    pageNo = 1;
                    searchView.clearFocus();
                    searchSongs(query, true);
                }
                // Returning false lets SearchView still do its default handling of the submit
                // after the search has started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        rvSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
                // Paging is checked only when scrolling down; upward or sideways scrolls never
                // start a request.
                if (dy > 0)
                    //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // For example, with 20 rows loaded, the first visible at position 14 and 6
                        // rows on screen, 14 + 6 = 20 reaches the total, so page 2 is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            Log.v("...", "Last Item Wow !");
                            // pageNo is advanced before the request because searchSongs reads the
                            // field, not a parameter. Offline, nothing changes, so the next scroll
                            // to the end tries again.
                            if (utility.checkInternetConnection()) {
                                pageNo = pageNo + 1;
                                loading = false;
                                searchSongs(query, false);
                            }
                        }
                    }
                }

            }
        });

        loadAds();
    }

    /**
     * Both ads are requested once, at creation. The interstitial is not shown here; onBackPressed
     * checks whether it has loaded.
     */
    private void loadAds() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstial_ad_unit_id));
        mInterstitialAd.loadAd(interstitialAdRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
            mInterstitialAd.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any sound this screen started so it does not keep playing after the activity is
        // gone.
        pausePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initControl finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the current pageNo field. The response is appended to listSongs, and the caller clears
     * the list for a new term. Only the answer to the latest request is used.
     */
    private void searchSongs(String query, boolean showProgressDialog) {
        // A new map is built for each request, holding the term, the current page and a fixed page
        // size of 20.
        stringHashMap = new HashMap<>();
        stringHashMap.put("term", query);
        stringHashMap.put("page_no", "" + pageNo);
        stringHashMap.put("page_size", "20");
        HashMap<String, String> paramsTemp = new HashMap<>();
        // The three values are not sent as separate fields. utility.generateQueryString encodes
        // them together into one "data" parameter.
        paramsTemp.put("data", utility.generateQueryString(stringHashMap));
        // The field always points at the newest request. Each callback keeps its own call in the
        // local so it can tell whether a newer request has replaced it.
        final VolleyApiCall call = volleyApiCall = new VolleyApiCall(this, "http://sounds.example/api/index/getsearchsong", paramsTemp, showProgressDialog);
        call.callVolley(new onTaskComplete() {
            @Override
            public void onComplete(String response) {
                // A page asked for before a newer request, such as one for the previous term, is
                // dropped.
                if (call != volleyApiCall) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonResponse = jsonObject.getJSONObject("data");
                    // Only status 1 fills the list. Any other status leaves the list and the views
                    // unchanged.
                    int status = jsonResponse.getInt("status");
                    if (status == 1) {
                        Gson gson = new Gson();
                        JSONArray jsonArray = jsonResponse.getJSONArray("data_arr");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SongBean songBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), SongBean.class);
                            listSongs.add(songBean);
                        }
                        // A page with items allows another scroll request. An empty page means the
                        // results have run out, so paging stays off until a later response turns
                        // it on.
                        loading = jsonArray.length() != 0;
                        // Playback is paused each time a page arrives, before the list is redrawn.
                        pausePlayer();
                        // The list is checked after appending, so it is empty only when page 1
                        // came back with no items. An empty page 3 after 40 rows leaves the list
                        // visible.
                        if (listSongs.isEmpty()) {
                            rvSearch.setVisibility(View.GONE);
                            textNoResult.setVisibility(View.VISIBLE);
                        } else {
                            rvSearch.setVisibility(View.VISIBLE);
                            textNoResult.setVisibility(View.GONE);
                            songAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A status other than 1 goes through onError, so the page number is rolled
                        // back as for a failed request.
                        onError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is handled like a failed request.
                    onError();
                }
            }

            @Override
            public void onError() {
                // The page did not arrive: the next scroll to the end asks for it again.
                if (call == volleyApiCall) {
                    // For example, if the request for page 3 fails, pageNo goes back to 2 and the
                    // next scroll to the end asks for page 3 again.
                    pageNo--;
                    loading = true;
                }
            }
        });
    }

    /**
     * A tap on the playing row pauses it and stores what pausePlayer returns as that row's flag. A
     * tap on any other row starts playSong, whose callback later records the real state. The loop
     * sets the flags straight away so only the tapped row is marked as playing.
     */
    @Override
    public void onPlay(int position) {
        if (listSongs.get(position).isPlaying) {
            listSongs.get(position).isPlaying = pausePlayer();
            songAdapter.notifyDataSetChanged();
        } else {
            playSong(listSongs, position, new onPlayChange() {
                @Override
                public void onStateChange(boolean state) {
                    listSongs.get(position).isPlaying = state;
                    songAdapter.notifyDataSetChanged();
                }
            });
            for (int i = 0; i < listSongs.size(); i++) {
                listSongs.get(i).isPlaying = i == position;
            }
        }
    }

    @Override
    public void onDownload(int position) {
        // The chosen song bean is passed to the inherited downloadSound.
        downloadSound(listSongs.get(position));
    }
}
