/*
 * Per-context helper that bundles UI and I/O chores: a connectivity check that shows a toast on
 * failure, one reusable blocking progress dialog, form encoding of request parameters, and
 * downloading a sound into ROOT_PATH on a worker thread. It also builds confirmation dialogs that
 * report to listener interfaces, plus the store, share, keyboard and device-id calls. The progress
 * dialog is the only state kept between calls, so showProgress and hideProgress must be called on
 * the same instance. downloadFile relies on this when it hides the dialog from its main-thread
 * callback.
 */
package com.talralix.hardapps.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.talralix.hardapps.R;
import com.talralix.hardapps.bean.SongBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Connection check, progress dialog, request encoding, downloads and the app's dialogs and
 * intents, for one activity context.
 */
public class Utility {
    /**
     * Needs an activity context for its dialogs, because an application context cannot show an
     * AlertDialog or ProgressDialog.
     */
    private Context context;
    /**
     * Created lazily on the first showProgress and then reused, so repeated calls never stack
     * dialogs.
     */
    private ProgressDialog progressDialog;

    public Utility(Context context) {
        this.context = context;
    }

    /**
     * True when a network is connected; otherwise the user is told and false is returned.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active; that case and a network
        // that is not yet connected both count as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
        return false;
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
        }
        // The isShowing check turns a second call into a no-op while the dialog is already
        // visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        // Does nothing if showProgress was never called on this instance or the dialog is already
        // gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The map as URL-encoded key=value pairs joined by '&'.
     */
    public String generateQueryString(HashMap<String, String> params) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair except the first; for example, {a=1, b="x
                // y"} gives a=1&b=x+y, in HashMap iteration order, which is unspecified.
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this catch is not expected to run; if it did,
            // the pairs built so far would be returned.
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * The name a sound is saved under in ROOT_PATH.
     */
    public String getFileName(String name) {
        // Replaces each of the characters \ / : * ? " < > | with an underscore and appends .mp3;
        // for example, "Tick: Tock?" becomes "Tick_ Tock_.mp3".
        return name.replaceAll("[\\\\/:*?\"<>|]", "_") + ".mp3";
    }

    /**
     * Fetches song_url off the main thread into ROOT_PATH, then tells the user the outcome.
     */
    public void downloadFile(final SongBean songBean) {
        // Shown on the calling thread before the worker starts, and hidden only in the runnable
        // posted back when the download ends.
        showProgress();
        // Bound to the main looper, so hideProgress and the result toast run on the UI thread,
        // where dialogs and toasts must be touched.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, because network I/O on the main thread throws
                // NetworkOnMainThreadException.
                final boolean saved = saveUrl(songBean.song_url, new File(Constant.ROOT_PATH, getFileName(songBean.name)));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(context, saved ? "Sound Saved Successfully" : "Sound Not Downloaded. Try Again Later", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private boolean saveUrl(String url, File file) {
        // Creates ROOT_PATH if it is missing; the result is ignored, so a failure surfaces later
        // as an IOException when the file is opened.
        file.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode performs the request; any status other than 200 counts as a failure
            // and returns before any file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // try-with-resources closes both streams before the method returns, even when copying
            // throws.
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KiB chunks; read returns -1 at end of stream, and only the bytes
                // actually read are written.
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes a partly written file, so a failed copy does not leave a truncated sound in
            // the folder.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                // disconnect runs on every path, including the early return for a non-200 status.
                connection.disconnect();
            }
        }
    }

    public boolean deleteFile(String path) {
        // Returns false when the file is absent or cannot be removed; a missing path throws no
        // exception.
        return new File(path).delete();
    }

    /**
     * One button; its click dismisses the dialog and calls onPlay.
     */
    public void showConfirmationDialog(String message, String buttonText, final onItemSelectionListener listener) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Always passes position 0, so onPlay serves here as a plain callback for
                        // the single button.
                        listener.onPlay(0);
                    }
                }).show();
    }

    /**
     * Yes and no; the answer goes to onStateChange.
     */
    public void showConfirmationDialog(String message, final onPlayChange listener) {
        new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onStateChange(true);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onStateChange(false);
                    }
                }).show();
    }

    /**
     * This app's store page, or its web page where no store app handles the market: link.
     */
    public void rateTheApp() {
        try {
            // startActivity throws ActivityNotFoundException when nothing handles market: links,
            // which triggers the web fallback.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreLink())));
        }
    }

    public void shareTheApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + ": " + getStoreLink());
        // Wrapping the intent in a chooser shows the picker every time, instead of letting a
        // default app take the share.
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    private String getStoreLink() {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public void hideSoftKeyboard(Activity activity) {
        // Without a focused view there is no window token, so nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public String getDeviceId() {
        // Reads the per-device ANDROID_ID from secure settings; getString returns null when no
        // value is stored.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
