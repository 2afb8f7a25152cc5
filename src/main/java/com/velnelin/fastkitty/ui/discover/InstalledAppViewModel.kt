/*
 * Tracks the user-installed apps on the device, with their version names and codes, each in its
 * own LiveData. loadInstalledApps builds the full snapshot and must post it first. addPackage and
 * removePackage then edit those same collections in place and reassign them, so they do nothing
 * while the values are still null.
 */
package com.velnelin.fastkitty.ui.discover

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.MutableLiveData
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.ui.BaseViewModel
import java.util.HashMap
import java.util.HashSet

class InstalledAppViewModel : BaseViewModel() {
    val installedPackages = MutableLiveData<HashSet<String>>()
    val versionNames = MutableLiveData<HashMap<String, String>>()
    val versionCodes = MutableLiveData<HashMap<String, Long>>()

    fun addPackage(packageName: String) {
        // Reassigning the mutated set notifies observers, even though the set is the same
        // instance.
        installedPackages.value = installedPackages.value?.apply { add(packageName) }

        versionNames.value = versionNames.value?.apply {
            try {
                val packageInfo = VPNApplication.context.packageManager.getPackageInfo(packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // versionCodes is changed in place without a new value being set, and this
                    // only runs when versionNames is non-null.
                    versionCodes.value?.apply { this[packageName] = packageInfo?.longVersionCode ?: 0 }
                } else {
                    versionCodes.value?.apply { this[packageName] = packageInfo?.versionCode?.toLong() ?: 0 }
                }
                this[packageName] = packageInfo?.versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
    }

    fun removePackage(packageName: String) {
        installedPackages.value = installedPackages.value?.apply { remove(packageName) }
    }

    fun loadInstalledApps() {
        val packages = VPNApplication.context.packageManager.getInstalledPackages(0)
        val installedPackages = HashSet<String>()
        val versionNames = HashMap<String, String>()
        val versionCodes = HashMap<String, Long>()
        for (packageInfo in packages) {
            // Only apps whose FLAG_SYSTEM bit is clear are kept.
            if (packageInfo.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                installedPackages.add(packageInfo.packageName)
                versionNames[packageInfo.packageName] = packageInfo.versionName ?: ""
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCodes[packageInfo.packageName] = packageInfo.longVersionCode
                } else {
                    versionCodes[packageInfo.packageName] = packageInfo.versionCode.toLong()
                }
            }
        }
        this.installedPackages.postValue(installedPackages)
        this.versionNames.postValue(versionNames)
        this.versionCodes.postValue(versionCodes)
    }
}
