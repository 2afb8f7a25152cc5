/*
 * Styles a game row's action button from shared download, install and acceleration state, and
 * opens the acceleration screen, sometimes after a one-time dual-channel prompt. applyButtonState
 * reads DownloadManager and AccelerateManager, sets the button's background, text colour and
 * label, and writes a matching code into game.status. restyleWhileAttached re-runs a row's styling
 * whenever the acceleration message or download LiveData changes, but only while the row is
 * attached. The object holds no fields of its own.
 */
package app.ui.accelerate

import android.graphics.Color
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.accelerate.AccelerateManager
import app.accelerate.DownloadManager
import app.dialog.CommonDialog
import app.netutil.EventTracker
import app.netutil.VersionUtils
import app.prefs2.AccelerationSettings
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.api.node.VpnNode
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.ui.accelerate.AccelerateActivity

object GameButtonStyler {

    /**
     * Hands accelerate status and download changes to [restyle], for [owner], while [row] is
     * attached to the window, so a recycled row stops restyling once it leaves the list.
     */
    fun restyleWhileAttached(row: View, owner: LifecycleOwner, restyle: Observer<Any?>) {
        row.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Registered on every attach and removed on detach, so a row gets updates only
                // while in the window. LiveData also hands its latest value, if any, to a newly
                // active observer, which restyles the row right away.
                AccelerateManager.instance.messageLiveData.observe(owner, restyle)
                DownloadManager.downloadLiveData.observe(owner, restyle)
            }

            override fun onViewDetachedFromWindow(v: View) {
                AccelerateManager.instance.messageLiveData.removeObserver(restyle)
                DownloadManager.downloadLiveData.removeObserver(restyle)
            }
        })
    }

    /**
     * Branch order decides the result. A DownloadManager entry wins over an installed package,
     * which wins over the plain download label. Games whose type is not 0 skip all package checks.
     * A null localPackages counts as not installed.
     */
    fun applyButtonState(
        text: TextView,
        game: Game,
        localPackages: HashSet<String>?,
        packageVersion: HashMap<String, String>?,
        versionCodeByPackage: HashMap<String, Long>?,
        progressBar: ProgressBar?
    ) {
        // Hidden first because rows are reused, and only the active and resumable download
        // branches show it again.
        progressBar?.visibility = View.GONE

        if (game.type == 0) {
            // A null game.version is looked up as an empty string.
            if (DownloadManager.containsDownload(game.packageName, game.version ?: "")) {
                val task = DownloadManager.downloadManager.getTask(game.packageName)
                if (task != null) {
                    // A state outside the four handled groups changes neither the button nor
                    // game.status, apart from the bar hidden above.
                    val state = task.state
                    if (state == 0 || state == 1) {
                        text.setBackgroundResource(R.drawable.shape_accelerating_bg)
                        text.setTextColor(Color.parseColor("#FFFFFF"))
                        text.text = task.getPercentText()
                        progressBar?.visibility = View.VISIBLE
                        // Integer division, so a getProgressTenths() value of 457 sets progress
                        // 45.
                        progressBar?.progress = task.getProgressTenths() / 10
                        game.status = 6
                    } else if (state == 7 || state == 8) {
                        val downloadInfo =
                            DownloadManager.findDownloadInfo(game.packageName)
                        // A missing download record counts as not waiting, which gives the retry
                        // label in white on the install background.
                        val waiting = downloadInfo != null && downloadInfo.isWait
                        text.setBackgroundResource(
                            if (waiting) R.drawable.shape_accelerating_bg else R.drawable.shape_install_bg
                        )
                        text.setTextColor(Color.parseColor(if (waiting) "#24B0FF" else "#FFFFFF"))
                        text.text =
                            if (waiting) "等待" else "重试"
                        game.status = 7
                    } else if (state == 2 || state == 3 || state == 12 || state == 21) {
                        val downloadInfo =
                            DownloadManager.findDownloadInfo(game.packageName)
                        val waiting = downloadInfo != null && downloadInfo.isWait
                        text.setBackgroundResource(R.drawable.shape_accelerating_bg)
                        text.setTextColor(Color.parseColor(if (waiting) "#24B0FF" else "#FFFFFF"))
                        text.text =
                            if (waiting) "等待" else "继续"
                        // Here the bar appears only when not waiting, with the continue label; a
                        // waiting row reads wait in blue.
                        if (!waiting) {
                            progressBar?.visibility = View.VISIBLE
                            progressBar?.progress = task.getProgressTenths() / 10
                        }
                        game.status = 9
                    } else if (state == 4 || state == 17) {
                        text.setBackgroundResource(R.drawable.shape_accelerate_bg)
                        text.setTextColor(Color.parseColor("#FFFFFF"))
                        text.text = "安装"
                        game.status = 8
                    }
                } else {
                    // A recorded download without a task shows as waiting, with status 5.
                    text.setBackgroundResource(R.drawable.shape_accelerating_bg)
                    text.setTextColor(Color.parseColor("#24B0FF"))
                    text.text = "等待"
                    game.status = 5
                }
            } else if (localPackages != null && localPackages.contains(game.packageName)) {
                // A null isAccelerating counts as false. Only the package AccelerateManager is
                // currently on shows the live message.
                val pkg = AccelerateManager.isAccelerating.value?:false
                if (pkg &&
                    game.packageName == AccelerateManager.gamePackageName
                ) {
                    text.setBackgroundResource(R.drawable.shape_accelerating_bg)
                    text.setTextColor(Color.parseColor("#24B0FF"))
                    text.text = AccelerateManager.messageLiveData.value ?: ""
                    game.status = 3
                } else {
                    var needsUpdate = false
                    if (versionCodeByPackage != null) {
                        // A missing installed code becomes 0. With game.versionCode 15, an
                        // unrecorded package or an installed 12 gives update, and an installed 15
                        // does not.
                        needsUpdate =
                            (versionCodeByPackage[game.packageName] ?: 0L) < game.versionCode
                        // Version names are compared only when the game has no positive version
                        // code. An absent installed name becomes an empty string, and
                        // game.constraint == 1 is passed as the last flag.
                        if (!needsUpdate && game.versionCode <= 0L) {
                            needsUpdate = VersionUtils
                                .isNewerVersion(
                                    packageVersion?.get(game.packageName) ?: "", game.version ?: "",
                                    game.constraint == 1
                                )
                        }
                    }
                    // Without a version-code map, update depends only on game.isUpgrade together
                    // with constraint 1.
                    if (needsUpdate || (versionCodeByPackage == null && game.isUpgrade && game.constraint == 1)) {
                        text.setBackgroundResource(R.drawable.shape_install_bg)
                        text.setTextColor(Color.parseColor("#FFFFFF"))
                        text.text = "更新"
                        game.status = 1
                    } else {
                        text.setBackgroundResource(R.drawable.shape_accelerate_bg)
                        text.setTextColor(Color.parseColor("#FFFFFF"))
                        text.text = "加速"
                        game.status = 2
                    }
                }
            } else {
                // Neither downloading nor installed, so the row offers a download with status 4.
                text.setBackgroundResource(R.drawable.shape_install_bg)
                text.setTextColor(Color.parseColor("#FFFFFF"))
                text.text = "下载"
                game.status = 4
            }
        } else {
            val acceleratedState = AccelerateManager.isAccelerating.value?:false
            if (acceleratedState &&
                game.packageName == AccelerateManager.gamePackageName
            ) {
                text.setBackgroundResource(R.drawable.shape_accelerating_bg)
                text.setTextColor(Color.parseColor("#24B0FF"))
                text.text = AccelerateManager.messageLiveData.value ?: ""
                game.status = 3
            } else {
                text.setBackgroundResource(R.drawable.shape_accelerate_bg)
                text.setTextColor(Color.parseColor("#FFFFFF"))
                text.text = "加速"
                game.status = 2
            }
        }
    }

    fun showAccelerateDialog(
        context: FragmentActivity?,
        game: Game?,
        it: VpnNode
    ) {
        // Without an activity nothing happens, not even the accelerate screen.
        if (context == null) return
        // The prompt appears only while dual-channel acceleration is off and the visible mark is
        // unset; otherwise the screen opens directly.
        if (!AccelerationSettings.isDoubleChannelAccelerationEnabled(context) &&
            !AccelerationSettings.isDoubleChannelAccelerationVisible(context)) {
            // Marked before showing, not in a callback, so the mark is recorded even if no button
            // is pressed.
            AccelerationSettings.markDoubleChannelAccelerationVisible(context)
            val dialog = CommonDialog(
                context,
                content = context.getString(R.string.dialog_two_channel_open_prompt),
                cancelText = context.getString(R.string.double_channel_accelerate_dialog_negative),
                confirmText = context.getString(R.string.double_channel_accelerate_dialog_positive)
            )
            // Confirm turns dual-channel acceleration on. Both buttons report the choice under one
            // event name, with switch on or off.
            dialog.setCallback(object : CommonDialog.Callback() {
                override fun onConfirm() {
                    AccelerationSettings.setDoubleChannelAcceleration(
                        context,
                        true
                    )
                    EventTracker.trackEvent(
                        "two_channel_dialog_switch",
                        mapOf("switch" to "on")
                    )
                }

                override fun onCancel() {
                    EventTracker.trackEvent(
                        "two_channel_dialog_switch",
                        mapOf("switch" to "off")
                    )
                }

                // The screen starts from dismissal rather than from a button callback, and a null
                // game skips it here just as on the direct path.
                override fun onDismiss() {
                    if (game != null) {
                        AccelerateActivity.start(context, game, it)
                    }
                }
            })
            dialog.setConfirmTextColor(Color.parseColor("#2C7DFB"))
            dialog.show()
        } else if (game != null) {
            AccelerateActivity.start(context, game, it)
        }
    }
}
