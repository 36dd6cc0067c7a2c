/*
 * Base for the app's fragments: when created, it caches the host activity as a Context, as a
 * BaseActivity and wrapped in a Utility, and when destroyed it pauses the host's player.
 */
package com.talralix.hardapps.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.talralix.hardapps.activity.BaseActivity;
import com.talralix.hardapps.util.Constant;
import com.talralix.hardapps.util.Utility;

public class BaseFragment extends Fragment implements Constant {
    public Context context;
    public BaseActivity baseActivity;
    public Utility utility;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utility = new Utility(getActivity());
        context = getActivity();
        // The cast throws ClassCastException unless the host activity is a BaseActivity.
        baseActivity = (BaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying any subclass fragment pauses playback in the host activity.
        baseActivity.pausePlayer();
    }
}
