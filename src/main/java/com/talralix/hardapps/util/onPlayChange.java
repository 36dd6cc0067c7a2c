package com.talralix.hardapps.util;

/**
 * Told the player's state after a change; also answers yes (true) or no (false) of a confirmation.
 */
public interface onPlayChange {
    void onStateChange(boolean isPlaying);
}
