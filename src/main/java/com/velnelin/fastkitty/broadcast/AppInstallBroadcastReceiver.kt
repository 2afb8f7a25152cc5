/*
 * On a broadcast whose intent carries a "packageName" extra, it passes that name and the context
 * to DownloadManager.installDownloadedFile. It then cancels that package's notification through
 * DownloadManager's download service.
 */
package com.velnelin.fastkitty.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.accelerate.DownloadManager

class AppInstallBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a missing extra makes the receiver return without acting.
        if (intent != null) {
            val packageName = intent.getStringExtra("packageName")
            if (packageName != null) {
                val downloadManager = DownloadManager
                downloadManager.installDownloadedFile(packageName, context)
                val downloadService = downloadManager.downloadService
                // The safe call skips cancelling when downloadService is null.
                downloadService?.cancelNotification(packageName)
            }
        }
    }
}
