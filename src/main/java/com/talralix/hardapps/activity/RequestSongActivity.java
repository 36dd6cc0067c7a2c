/*
 * Shows a form for requesting that a sound be added, with fields for sound name, description, user
 * name and email. The request button runs checkValidataion only when utility reports a connection,
 * and that method calls requestSound once every field passes. requestSound packs the trimmed
 * fields and a device id into one query string and posts it with VolleyApiCall. It then reads the
 * JSON reply and shows either a success dialog or a failure toast. The toolbar's home arrow closes
 * the screen.
 */
package com.talralix.hardapps.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talralix.hardapps.R;
import com.talralix.hardapps.util.VolleyApiCall;
import com.talralix.hardapps.util.onItemSelectionListener;
import com.talralix.hardapps.util.onTaskComplete;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestSongActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private EditText editSoundName;
    private EditText editSoundDes;
    private EditText editName;
    private EditText editEmailId;
    private Button btnRequest;
    private VolleyApiCall volleyApiCall;
    /**
     * Reused for every request: the same five keys are overwritten on each submit, so no value
     * from an earlier attempt is left in it.
     */
    private HashMap<String, String> stringHashMap;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_song);

        initControl();
    }

    private void initControl() {
        stringHashMap = new HashMap<>();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Request A Sound");
        setSupportActionBar(toolbar);
        // Shows the up arrow; its tap arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        editSoundName=findViewById(R.id.editSoundName);
        editSoundDes=findViewById(R.id.editSoundDes);
        editName=findViewById(R.id.editName);
        editEmailId=findViewById(R.id.editEmailId);
        btnRequest=findViewById(R.id.btnRequest);
        btnRequest.setOnClickListener(this);

        loadAds();
    }

    private void loadAds() {
    }

    @Override
    public void onClick(View v) {
        if(v==btnRequest){
            // When checkInternetConnection returns false, nothing is validated or sent from here
            // and the form stays as it is.
            if(utility.checkInternetConnection()){
                checkValidataion();
            }
        }
    }

    /**
     * Fields are checked in order, and the first failing field gets focus and an error. A field
     * made only of spaces counts as empty, as it would be sent empty after trimming.
     */
    private void checkValidataion() {
        if(isEmpty(editSoundName))
            editSoundName.setError("Please enter valid sound name");
        else if(isEmpty(editSoundDes))
            editSoundDes.setError("Please specify description about sound");
        else if(isEmpty(editName))
            editName.setError("Please enter your name");
        else if(!isValidEmail(editEmailId.getText().toString().trim())){
            editEmailId.requestFocus();
            editEmailId.setError("Please enter valid email id");
        }
        else
            requestSound();
    }

    public boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity but still falls through to super, whose return value is what
        // the caller receives.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves focus to the field as a side effect when it is empty or blank.
     */
    private boolean isEmpty(EditText editText){
        if(TextUtils.isEmpty(editText.getText().toString().trim())){
            editText.requestFocus();
            return true;
        }
        return false;
    }

    @SuppressLint("HardwareIds")
    private void requestSound() {
        stringHashMap.put("song_name",editSoundName.getText().toString().trim());
        stringHashMap.put("song_desc",editSoundDes.getText().toString().trim());
        stringHashMap.put("user_name",editName.getText().toString().trim());
        stringHashMap.put("user_email",editEmailId.getText().toString().trim());
        // The user_mobile key carries the device id from utility, not a number typed by the user.
        stringHashMap.put("user_mobile",utility.getDeviceId());

        HashMap<String, String> oPostData = new HashMap<>();
        // The server receives a single form field, data, which holds all five values encoded by
        // generateQueryString, rather than one field per value.
        oPostData.put("data", utility.generateQueryString(stringHashMap));

        volleyApiCall = new VolleyApiCall(RequestSongActivity.this, "https://sounds-api.example/api/index/getsongrequest", oPostData);
        // A JSONException, including one for a missing data object or status key, is caught below
        // and shown with the same message as a failed status.
        volleyApiCall.callVolley(new onTaskComplete() {
            @Override
            public void onComplete(String string) {
                try{
                    JSONObject jsonObject=new JSONObject(string);
                    // The response is expected as {"data":{"status":n}}. Any other answer, or a
                    // status other than 1, tells the user that the request failed.
                    int status=jsonObject.getJSONObject("data").getInt("status");
                    if(status==1){
                        utility.showConfirmationDialog("Voila!Your Sound Request Placed Successfully. We Will Update The Sound Soon :)", "OK", new onItemSelectionListener() {
                            @Override
                            public void onPlay(int position) {
                                // Confirming the success dialog shows the interstitial if one is
                                // loaded; otherwise it closes the form right away.
                                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else {
                                    finish();
                                }
                            }

                            @Override
                            public void onDownload(int position) {

                            }
                        });
                    }
                    else
                        Toast.makeText(RequestSongActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                }catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RequestSongActivity.this, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
