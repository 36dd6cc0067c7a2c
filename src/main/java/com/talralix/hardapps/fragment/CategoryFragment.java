/*
 * Fetches the song categories from a remote endpoint and shows each one as a clickable tag in a
 * flow layout. Creating the view starts the request only when utility reports a connection. The
 * callback parses the JSON into CategoryBean objects, appends them to listCategories and rebuilds
 * the tags. Tapping a tag opens CategorySongsActivity with the chosen category and a flag marking
 * that it was opened from a fragment.
 */
package com.talralix.hardapps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talralix.hardapps.R;
import com.talralix.hardapps.activity.CategorySongsActivity;
import com.talralix.hardapps.bean.CategoryBean;
import com.talralix.hardapps.util.VolleyApiCall;
import com.talralix.hardapps.util.onTaskComplete;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment {
    private FlowLayout flowLayout;
    private VolleyApiCall volleyApiCall;
    private HashMap<String, String> stringHashMap;
    private List<CategoryBean> listCategories;

    /**
     * Attaches an empty argument bundle, because the fragment reads no arguments.
     */
    public static CategoryFragment newInstance() {
        Bundle args = new Bundle();
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        initControl(view);
        return view;
    }

    private void initControl(View view) {
        flowLayout = view.findViewById(R.id.flowLayout);
        stringHashMap = new HashMap<>();
        listCategories = new ArrayList<>();

        // Without a connection nothing is fetched and the layout stays empty; nothing here retries
        // later.
        if (utility.checkInternetConnection())
            getCategories();
    }

    private void getCategories() {
        volleyApiCall = new VolleyApiCall(context, "http://songs.example/api/index/getcategories", null);
        volleyApiCall.callVolley(new onTaskComplete() {
            @Override
            public void onComplete(String result) {
                try {
                    // Expects a response shaped like data → status and data_arr. A missing key or
                    // malformed text throws JSONException, which is only logged, so no tags
                    // appear; a status other than 1 is skipped silently.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data_arr");
                        Gson gson = new Gson();
                        for (int i = 0 ; i < jsonArray.length(); i++){
                            // Each array element is turned back into a string so that Gson can map
                            // its keys onto CategoryBean fields.
                            listCategories.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), CategoryBean.class));
                        }
                        createTags(listCategories);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void createTags(final List<CategoryBean> listCategories) {
        // Clears any earlier tags before the whole list is laid out again.
        flowLayout.removeAllViews();

        for (int count = 0; count < listCategories.size(); count++) {
            final TextView textTags = new TextView(context);
            textTags.setTextColor(Color.WHITE);
            textTags.setTextSize(16);
            textTags.setPadding(10, 0, 10, 0);
            textTags.setBackground(ContextCompat.getDrawable(context, R.drawable.tag_border));
            textTags.setText(listCategories.get(count).name);
            // The tag holds the list index, for example 2 for the third category, and the click
            // handler parses it back to look up the category.
            textTags.setTag(count);

            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(15, 15, 15, 15);
            textTags.setLayoutParams(lp);
            textTags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CategorySongsActivity.class);
                    // The CategoryBean goes into the intent as an extra, so it has to be
                    // Serializable or Parcelable.
                    intent.putExtra("category", listCategories.get(Integer.parseInt(textTags.getTag().toString())));
                    intent.putExtra("fromFragment", true);
                    startActivity(intent);
                    utility.hideSoftKeyboard((Activity) context);
                }
            });

            flowLayout.addView(textTags);
        }
    }
}
