/*
 * Runs an in-app update download. downLoadApk queues the file with the system DownloadManager and
 * registers a one-shot receiver for download-complete broadcasts on the application context. That
 * receiver ignores broadcasts for other downloads and unregisters itself when its own download
 * completes. install then reads the final status and starts the package installer only for a
 * successful download. Nothing is returned to the caller; a failure ends in a log line.
 */
package com.meltatec.ibms.appupdate;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.meltatec.ibms.util.LogUtil;

/**
 * Downloads a new version of the app with the system DownloadManager and, when the download has
 * finished, hands the APK to the package installer.
 */
public class AppInnerDownLoder {

    private static final String TAG = "AppInnerDownLoder";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Enqueues url as appName.apk in the app's download folder, shown in the notification with
     * title and description.
     */
    public static void downLoadApk(Activity activity, String url, String appName, String title, String description) {
        // A missing activity or an empty URL returns quietly without queueing anything.
        if (activity == null || url == null || url.isEmpty()) {
            return;
        }
        // The application context, not the activity, owns the receiver, so the completion can
        // still be handled after the activity is gone.
        final Context context = activity.getApplicationContext();
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType(APK_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // App-specific external storage is used; for example, appName "demo" is saved as demo.apk
        // in the downloads folder.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
        // This id is the only link between the request and its completion broadcast, and the
        // receiver below captures it.
        final long downloadId = manager.enqueue(request);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Every completed download raises this broadcast. The -1 default, used when the
                // extra is missing, never equals an id returned by enqueue.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // The receiver is unregistered before installing, so it acts at most once.
                context.unregisterReceiver(this);
                install(context, manager, downloadId);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Android 13 added the exported flag for runtime receivers, and newer target levels
        // require it at registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // sent by the download provider, another app
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private static void install(Context context, DownloadManager manager, long downloadId) {
        // The status stays -1 when the query finds no row, for example when the download was
        // removed, and the log then shows status -1.
        int status = -1;
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        }
        // The file's URI is requested only for a successful status. Any other status, or a null
        // URI, leads to the log and an early return.
        Uri apk = status == DownloadManager.STATUS_SUCCESSFUL ? manager.getUriForDownloadedFile(downloadId) : null;
        if (apk == null) {
            LogUtil.e(TAG, "download " + downloadId + " failed, status " + status);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apk, APK_TYPE);
        // NEW_TASK is needed because the start comes from an application context. The read grant
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
