package com.talralix.hardapps.util;

/**
 * Receives the body of a successful API call.
 */
public interface onTaskComplete {
    void onComplete(String result);
}
