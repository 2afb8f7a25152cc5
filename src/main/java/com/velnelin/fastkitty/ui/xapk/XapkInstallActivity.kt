/*
 * Drives the screen that installs an XAPK archive given as this activity's intent data. It rejects
 * non-zip URIs, obtains storage permission and then the unknown-sources install permission, and
 * only then asks XapkInstallViewModel to parse the file. Icon, state, progress and the final
 * package name reach the screen through the view model's LiveData, which observeViewModel attaches
 * before any parsing starts. When a package name arrives, it is handed to XapkInstaller.installApk
 * and the activity closes. An AppInstallReceiver registered in onCreate opens MainActivity when an
 * install is reported, and onDestroy unregisters it.
 */
package com.velnelin.fastkitty.ui.xapk

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.accelerate.XapkInstaller
import app.dialog.CommonDialog
import app.netutil.EventTracker
import app.netutil.PermissionUtils
import app.netutil.ToastUtils
import app.netutil.dpToPxInt
import com.google.android.material.shape.CornerFamily
import com.velnelin.fastkitty.databinding.ActivityXapkInstallBinding
import com.velnelin.fastkitty.receiver.AppInstallReceiver
import com.velnelin.fastkitty.ui.BaseActivity
import com.velnelin.fastkitty.ui.MainActivity
import com.velnelin.fastkitty.ui.xapk.XapkInstallViewModel.LoadState

class XapkInstallActivity : BaseActivity() {

    /**
     * Request code for the unknown-sources settings page; onActivityResult matches it so that the
     * permission is checked again after the user returns.
     */
    private val requestCode = 11
    private lateinit var binding: ActivityXapkInstallBinding
    private lateinit var viewModel: XapkInstallViewModel
    //安装包，监听
    private var installReceiver: AppInstallReceiver? = null

    /**
     * From Android O on, installing needs the per-app unknown-sources grant; below O, or once it
     * is granted, parsing starts at once. Confirming opens the system page for this package, and
     * because onActivityResult calls back here, the dialog comes back until the user grants the
     * permission or cancels, and cancelling closes the activity.
     */
    @SuppressLint("NewApi")
    private fun requestInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
            CommonDialog(
                this, content = "需要获得允许安装未知来源应用权限，用于为你安装和更新游戏应用",
                cancelText = "取消", confirmText = "去授权"
            ).apply {
                setCallback(object : CommonDialog.Callback() {
                    override fun onCancel() {
                        finish()
                    }

                    override fun onConfirm() {
                        try {
                            val intent = Intent(
                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:${packageName}")
                            )
                            startActivityForResult(intent, requestCode)
                        } catch (ex: Throwable) {
                            ToastUtils.showMessage("跳转失败，请自行到设置中开启相应权限")
                        }
                    }
                })
            }.show()
        } else startParsing()
    }

    /**
     * 显示退出确认
     */
    private fun showExitConfirm() {
        // Shared by the system back key and the title bar back icon; only the confirm callback is
        // overridden, and it closes the activity.
        CommonDialog(
            this, content = "正在加载本地安装包资源，退出将中断加载，是否退出",
            cancelText = "取消", confirmText = "退出"
        ).apply {
            setCallback(object : CommonDialog.Callback() {
                override fun onConfirm() {
                    finish()
                }
            })
        }.show()
    }

    /**
     * 监听安装进度
     */
    private fun observeViewModel() {
        viewModel.installFileLiveData.observe(this) {
            try {
                // The icon stays hidden until an icon file is posted, is clipped to 16 dp rounded
                // corners, and any decoding error is caught so it does not interrupt the install
                // flow.
                binding.ivAppIcon.visibility = View.VISIBLE
                binding.ivAppIcon.shapeAppearanceModel = binding.ivAppIcon.shapeAppearanceModel
                    .toBuilder().setAllCorners(CornerFamily.ROUNDED, dpToPxInt(16).toFloat())
                    .build()
                binding.ivAppIcon.setImageBitmap(BitmapFactory.decodeFile(it.absolutePath))
            } catch (ex: Exception) {
            }
        }
        viewModel.stateLiveData.observe(this) {
            // Checking and Loading only change the tip text, but Loading also resets the bar to 0
            // so the extraction phase can climb from zero again under the check below; Failed
            // shows a toast and closes the activity.
            if (it == LoadState.Checking) {
                binding.tvTips.text = "正在检查游戏资源"
            } else if (it == LoadState.Loading) {
                binding.progressBar.progress = 0
                binding.tvTips.text = "正在加载本地安装包"
            } else if (it == LoadState.Failed) {
                ToastUtils.showMessage("加载异常，请检查安装包")
                finish()
            }
        }
        viewModel.extractProgressLiveData.observe(this) {
            // The bar updates only when the new value is at least 2 above the shown one, which
            // also ignores any lower value: with the bar at 40, 41 is skipped and 42 is shown.
            if (it - binding.progressBar.progress >= 2) binding.progressBar.progress = it
        }
        viewModel.installProgressLiveData.observe(this) {
            if (it - binding.progressBar.progress >= 2) binding.progressBar.progress = it
        }
        viewModel.packageNameLiveData.observe(this) {
            // Forced to 100 because the throttled updates above may stop just short of it.
            binding.progressBar.progress = 100
            // The value comes from XapkInstaller.findApkFile in the view model and is passed
            // unchanged to installApk.
            XapkInstaller.installApk(this, it)
            finish()
        }
    }

    private fun startParsing() {
        //开启解析
        val uri = intent.data!!
        viewModel.parseXapkFile(uri)
    }

    /**
     * Storage permission is settled here; the install-permission check comes next, and it starts
     * parsing in turn.
     */
    private fun proceedInstall() {
        requestInstallPermission()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 99 checks storage permission again and asks for it if it is still denied; the
        // unknown-sources code repeats that permission check after the settings page returns.
        if (requestCode == 99) {
            if (PermissionUtils.isPermissionDenied(WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE))
            } else proceedInstall()
        } else if (requestCode == this.requestCode) {
            requestInstallPermission()
        }
    }

    override fun onBackPressed() {
        showExitConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Removes any preferred-activity (default app) settings recorded for this package.
        packageManager.clearPackagePreferredActivities(packageName)
        binding = ActivityXapkInstallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleBar.setBackIconOnClickListener {
            showExitConfirm()
        }
        viewModel = ViewModelProvider(this)[XapkInstallViewModel::class.java]
        val uri = intent.data
        // An unsupported file ends the activity before the observers, permissions or receiver are
        // set up, so installReceiver stays null and onDestroy checks for that.
        if (!XapkInstaller.isZipUri(uri)) {
            ToastUtils.showMessage("不支持的文件格式")
            finish()
            return
        }
        EventTracker.trackEvent("install_xapk_by_fastkitty")
        // Observers are attached before any path can start parsing, so the screen follows the run
        // from its first posted value.
        observeViewModel()
        if (PermissionUtils.isPermissionDenied(WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(this, arrayOf(WRITE_EXTERNAL_STORAGE))
        } else proceedInstall()
        // Any reported install opens MainActivity with a "from" extra naming this activity;
        // uninstalls are ignored.
        installReceiver = AppInstallReceiver.register(this).apply {
            setOnInstallListener(object : AppInstallReceiver.InstallListener {
                override fun onAppInstalled(packageName: String) {
                    val intent = Intent(this@XapkInstallActivity, MainActivity::class.java)
                    intent.putExtra("from", "XapkInstallActivity")
                    startActivity(intent)
                }

                override fun onAppUninstalled(packageName: String) {}
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when a receiver was registered, which is skipped on the
        // unsupported-format exit.
        installReceiver?.let { AppInstallReceiver.unregister(this, it) }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for request code 98 are handled; empty arrays, which Android delivers when
        // the request is interrupted, are ignored.
        if (requestCode != 98) return
        if (permissions.isEmpty() || grantResults.isEmpty()) return
        if (grantResults[0] == PERMISSION_GRANTED) {
            if (permissions[0] == WRITE_EXTERNAL_STORAGE) {
                proceedInstall()
            }
        } else {
            // After a denial, a false rationale means the user chose not to be asked again, so the
            // app settings page is the only route left; otherwise the denial simply closes the
            // activity.
            if (!shouldShowRequestPermissionRationale(permissions[0])) {
                CommonDialog(
                    this, content = "前往设置，开启[存储]权限，以确xapk的正常安装",
                    cancelText = "以后再说", confirmText = "去设置"
                ).apply {
                    setCallback(object : CommonDialog.Callback() {
                        override fun onCancel() {
                            finish()
                        }

                        override fun onConfirm() {
                            PermissionUtils.openAppSettings(this@XapkInstallActivity)
                        }
                    })
                }.show()
            } else {
                finish()
            }
        }
    }
}
