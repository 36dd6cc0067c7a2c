package com.talralix.hardapps.util;

/**
 * Row actions of the song lists: the play icon and the download (or delete) icon.
 */
public interface onItemSelectionListener {
    void onPlay(int position);

    void onDownload(int position);
}
