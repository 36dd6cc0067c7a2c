/*
 * Application subclass created once per process: onCreate makes the one shared MediaPlayer,
 * records itself for getInstance, and starts the ad and Mint libraries before any activity runs.
 */
package com.talralix.hardapps;

import android.app.Application;
import android.media.MediaPlayer;

import com.facebook.ads.AudienceNetworkAds;
import com.splunk.mint.Mint;

public class TickSoundApp extends Application {
    public MediaPlayer mediaPlayer;
    private static TickSoundApp sInstance;


    public static TickSoundApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        sInstance = this;
        AudienceNetworkAds.initialize(this);
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
    }
}
