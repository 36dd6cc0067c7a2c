/*
 * STAND-IN for Splunk MINT's crash-reporting SDK, which no registry serves. Not the real SDK: the
 * crash-report service is not rebuilt here, so starting a session only records that it was asked
 * for. Holds the one member the app calls.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i("Mint", "crash reporting stand-in: session started for " + context.getPackageName());
    }
}
