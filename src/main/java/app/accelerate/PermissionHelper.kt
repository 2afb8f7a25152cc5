/*
 * Walks the user through storage access and, when asked, the permission to install unknown apps,
 * then reports success through PermissionCallback. target must be a Fragment or an Activity for
 * requests and dialogs to start, and activity is only used for the storage rationale check.
 * Dialogs open system settings pages with request codes 98 and 10. The callback is not called when
 * a request or settings page is started, so the outcome must be handled by whoever receives the
 * result.
 */
package app.accelerate

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import app.dialog.CommonDialog
import app.netutil.PermissionUtils
import app.netutil.ToastUtils

class PermissionHelper(target: Any?, callback: PermissionCallback,activity: Activity?) {

    var target: Any? = null
    var activity: Activity? = null
    var callback: PermissionCallback? = null

    init {
        this.target = target
        this.callback = callback
        this.activity = activity
    }

    /**
     * When storage is denied it only asks for it; when storage is granted it either goes on to the
     * install check if needPermit is set, or reports success at once.
     */
    fun requestStoragePermission(needPermit: Boolean = false, sdk: Int = Build.VERSION_CODES.R) {
        if (PermissionUtils.isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            target?.let { it ->
                if(it is Fragment) {
                    PermissionUtils.requestPermissions(it,arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                }else if(it is Activity){
                    PermissionUtils.requestPermissions(it,arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                }

            }
        } else {
            if (needPermit) {
                checkInstallPermission(sdk)
            } else {
                callback?.let {
                    it.onPermissionGranted()
                }
            }
        }
    }

    /**
     * Devices below sdk, a target with no context, and apps already allowed to install all count
     * as granted. Otherwise a dialog offers the unknown-sources settings screen, and cancelling it
     * leaves the callback uncalled.
     */
    fun checkInstallPermission(sdk: Int) {
        if (Build.VERSION.SDK_INT >= sdk) {
            var context: Context? = null
            target?.let {
                if (it is Fragment) {
                    context = it.context
                } else if (it is Activity) {
                    // For an Activity target, the dialog is built on the Activity itself.
                    context = it
                }
            }
            if (context != null) {
                context?.let {
                    val packageManager = it.packageManager
                    if (packageManager != null && !packageManager.canRequestPackageInstalls()) {
                        // The dialog text explains that install permission is needed to install
                        // and update games.
                        val dialog = CommonDialog(context = it, content ="需要获得允许安装未知来源应用权限，用于为你安装和更新游戏应用" ,cancelText = "取消", confirmText = "去授权")
                        dialog.setCallback(object :
                            CommonDialog.Callback() {
                            override fun onConfirm() {
                                try {
                                    // The settings screen is opened for this app's own package,
                                    // taken from the dialog's context.
                                    val uri: Uri? = Uri.parse("package:" + dialog.context.packageName)
                                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                                    target?.let {
                                        if(it is Fragment) {
                                            it.startActivityForResult(intent, 98)
                                        }else if(it is Activity){
                                            it.startActivityForResult(intent, 98)
                                        }
                                    }
                                } catch (e: Throwable) {
                                    // If starting the screen throws, a toast asks the user to
                                    // enable the permission in settings by hand.
                                    ToastUtils.showMessage("跳转失败，请自行到设置中开启相应权限")
                                }
                            }

                            override fun onCancel() {

                            }
                        })
                        dialog.show()
                    } else {
                        callback?.let {
                            it.onPermissionGranted()
                        }
                    }
                }
            }else{
                callback?.let {
                    it.onPermissionGranted()
                }
            }
        } else {
            callback?.let {
                it.onPermissionGranted()
            }
        }

    }


    /**
     * Does nothing when activity is null. The dialog appears only when
     * shouldShowRequestPermissionRationale is false, which holds both before the first request and
     * after the user chose not to be asked again.
     */
    fun showStorageRationale() {
        activity?.let {
            val shouldShow = !ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (shouldShow) {
                var context: Context? = null
                target?.let {
                    if (it is Fragment) {
                        context = it.context
                    } else if (it is Activity) {
                        context = it
                    }
                }
                context?.let {
                    val dialog = CommonDialog(context = it, content ="星鹿需要获得存储权限，用于游戏下载和图片上传功能" ,cancelText = "取消", confirmText = "去授权")
                    dialog.setCallback(object :
                        CommonDialog.Callback() {
                        override fun onConfirm() {
                            try {
                                val uri: Uri? = Uri.parse("package:" + dialog.context.packageName)
                                // Opens the app's details page, where storage can be enabled by
                                // hand, under request code 10.
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                                target?.let {
                                    if (it is Fragment) {
                                        it.startActivityForResult(intent, 10)
                                    } else if (it is Activity) {
                                        it.startActivityForResult(intent, 10)
                                    }
                                }
                            } catch (e: Throwable) {
                                ToastUtils.showMessage("跳转失败，请自行到设置中开启相应权限")
                            }
                        }

                        override fun onCancel() {

                        }
                    })
                    dialog.show()
                }
            }
        }
    }

    /**
     * Called only on success paths; a denial or a cancelled dialog produces no call.
     */
    public interface PermissionCallback {
        fun onPermissionGranted()
    }

}
