// Stand-in for the Umeng update SDK, which can't be had here. The update server is the URL that the
// system property umeng.update.url names; it serves a properties text with version_code, version,
// update_log and path (the URL of the new package). Checks and downloads run off the UI thread and
// report on it.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Checks for a newer version on a background thread by loading the served properties and comparing
 * version_code with the installed versionCode, then posts the status to the update listener on the
 * main looper and, for status 0 with auto-popup on, shows the dialog, whose update button leads to
 * startDownload. The listeners and options are shared statics, read when each result is posted.
 * Unlike the Umeng SDK, which asks Umeng's own servers, this stub asks only the URL in the
 * umeng.update.url property.
 */
public class UmengUpdateAgent
{
    private static final Handler ui = new Handler(Looper.getMainLooper());
    private static boolean autoPopup = true;
    private static boolean onlyWifi = true;
    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;
    private static UmengDownloadListener downloadListener;

    public static void setUpdateAutoPopup(boolean popup)
    {
        autoPopup = popup;
    }

    public static void setUpdateOnlyWifi(boolean wifi)
    {
        onlyWifi = wifi;
    }

    public static void setUpdateListener(UmengUpdateListener listener)
    {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener)
    {
        dialogListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener)
    {
        downloadListener = listener;
    }

    /** Status 0: a newer version, 1: none, 2: not on Wi-Fi while only Wi-Fi is allowed, 3: time out. */
    public static void update(final Context context)
    {
        new Thread(() -> {
            int status;
            UpdateResponse response = null;
            if (onlyWifi && !onWifi(context)) {
                status = 2;
            } else {
                try (InputStream in = new URL(System.getProperty("umeng.update.url")).openStream()) {
                    Properties served = new Properties();
                    served.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    int installed = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    UpdateResponse newer = new UpdateResponse(served);
                    if (newer.versionCode > installed) {
                        status = 0;
                        response = newer;
                    } else {
                        status = 1;
                    }
                } catch (Exception e) {
                    status = 3;
                }
            }
            final int result = status;
            final UpdateResponse info = response;
            ui.post(() -> {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(result, info);
                }
                if (result == 0 && autoPopup) {
                    showUpdateDialog(context, info);
                }
            });
        }).start();
    }

    private static boolean onWifi(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Update now reports 5 and starts the download, later 6, ignore 7 (and remembers the version). */
    public static void showUpdateDialog(final Context context, final UpdateResponse response)
    {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + response.version)
                .setMessage(response.updateLog)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    clicked(5);
                    startDownload(context, response);
                })
                .setNegativeButton("以后再说", (dialog, which) -> clicked(6))
                .setNeutralButton("忽略该版", (dialog, which) -> {
                    prefs(context).edit().putString("ignore", response.version).apply();
                    clicked(7);
                })
                .show();
    }

    private static void clicked(int status)
    {
        if (dialogListener != null) {
            dialogListener.onClick(status);
        }
    }

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences("umeng_update", Context.MODE_PRIVATE);
    }

    public static boolean isIgnore(Context context, UpdateResponse response)
    {
        return response.version.equals(prefs(context).getString("ignore", null));
    }

    /** Downloads the package into the cache, reporting its progress in percent. */
    public static void startDownload(final Context context, final UpdateResponse response)
    {
        final File file = new File(context.getCacheDir(), new File(response.path).getName());
        ui.post(() -> downloadListener.OnDownloadStart());
        new Thread(() -> {
            boolean done = false;
            try {
                URLConnection connection = new URL(response.path).openConnection();
                long length = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long read = 0;
                    int shown = -1;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        read += n;
                        final int percent = length > 0 ? (int) (read * 100 / length) : 0;
                        if (percent != shown) {
                            shown = percent;
                            ui.post(() -> downloadListener.OnDownloadUpdate(percent));
                        }
                    }
                }
                done = true;
            } catch (Exception e) {
                file.delete();
            }
            final boolean ok = done;
            ui.post(() -> downloadListener.OnDownloadEnd(ok ? 1 : 0, ok ? file.getPath() : null));
        }).start();
    }
}
