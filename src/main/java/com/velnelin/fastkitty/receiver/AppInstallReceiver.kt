/*
 * Receives package install and uninstall broadcasts once register has been called with a context.
 * Every intent is passed to DownloadManager first. For added or removed actions, the package name
 * is then taken from the data string and handed to the single listener, if one is set. unregister
 * must be given the same instance that register returned.
 */
package com.velnelin.fastkitty.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.download.DownloadManager

/**
 * 监听install/uninstall
 */
class AppInstallReceiver : BroadcastReceiver() {
    private var installListener: InstallListener? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.let {
            DownloadManager.getInstance().onPackageBroadcast(intent)
        }
        when (intent?.action) {
            "android.intent.action.PACKAGE_ADDED" -> {
                // The data string has the form "package:com.example.game", so dropping the first 8
                // characters leaves "com.example.game".
                val dataString = intent?.dataString
                val str:String? = dataString?.substring(8)
                str?.let {
                    installListener?.onAppInstalled(str)
                }
            }
            "android.intent.action.PACKAGE_REMOVED" -> {
                val dataString = intent?.dataString
                val str:String? = dataString?.substring(8)
                str?.let {
                    installListener?.onAppUninstalled(str)
                }
            }
        }
    }

    interface InstallListener {
        fun onAppInstalled(packageName: String)
        fun onAppUninstalled(packageName: String)
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and with none set the
     * package events are ignored.
     */
    fun setOnInstallListener(listener: InstallListener) {
        this.installListener = listener
    }

    companion object {
        fun register(context: Context): AppInstallReceiver {
            val receiver = AppInstallReceiver()
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            // Without the "package" data scheme, package broadcasts would not match this filter.
            filter.addDataScheme("package")
            context.registerReceiver(receiver, filter)
            return receiver
        }

        fun unregister(
            context: Context,
            receiver: AppInstallReceiver
        ) {
            context.unregisterReceiver(receiver)
        }
    }
}
