package com.talralix.hardapps.util;

/**
 * Receives the body of a successful API call, or hears that the call failed.
 */
public interface onTaskComplete {
    void onComplete(String result);

    default void onError() {
    }
}
