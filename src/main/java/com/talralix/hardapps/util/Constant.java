package com.talralix.hardapps.util;

import android.os.Environment;

import java.io.File;

public interface Constant {
    /**
     * Folder on external storage where downloaded sounds are saved and that Saved sounds lists.
     */
    String ROOT_PATH = new File(Environment.getExternalStorageDirectory(), "TickSound").getAbsolutePath();
}
