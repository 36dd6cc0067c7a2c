/*
 * Screen that inflates the privacy policy layout under a toolbar titled "Privacy Policy", whose up
 * arrow finishes the activity and returns to the screen below it.
 */
package com.talralix.hardapps.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talralix.hardapps.R;

/**
 * Shows the privacy policy text from the string resources.
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // Must run after setContentView, because the toolbar lookup needs the inflated layout.
        initControl();
    }

    private void initControl() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Privacy Policy");
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null after setSupportActionBar, so these two display
        // flags must follow that call.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
