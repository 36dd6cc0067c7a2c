/*
 * Settings screen that only shows activity_settings, because its initControl is empty and connects
 * no behavior in code.
 */
package com.talralix.hardapps.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.talralix.hardapps.R;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initControl();
    }

    private void initControl() {
    }
}
