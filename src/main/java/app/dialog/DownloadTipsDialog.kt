/*
 * Shows a game's download details (logo, name, version and total size) with a confirm button.
 * Confirm either queues an APK download through DownloadManager or hands the plain download URL to
 * an external viewer. The queued path is chosen when install_switch is 1 and apk_url has a
 * non-empty url. Off Wi-Fi, the queued path first asks through MobileDataDialog. The description
 * text carries a clickable "举报" span that opens FeedbackActivity. Each button press is logged to
 * EventTracker before it acts.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import app.accelerate.DownloadManager
import app.image.load
import app.netutil.EventTracker
import app.netutil.FileSizeUtil
import app.netutil.NetworkUtils
import app.netutil.dpToPx
import app.netutil.dpToPxInt
import com.bumptech.glide.Glide
import com.google.android.material.shape.CornerFamily
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.databinding.DialogDownloadTipsBinding
import com.velnelin.fastkitty.entity.DownloadInfo
import com.velnelin.fastkitty.entity.Game
import com.velnelin.fastkitty.ui.feedback.FeedbackActivity

class DownloadTipsDialog(
    context: Context,
    downloadInfo: DownloadInfo,
    game: Game? = null
) : Dialog(context, R.style.CommonDialogStyle2) {
    private val binding = DialogDownloadTipsBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        // With cancelling disabled, the back key does not close the dialog. Only the two buttons
        // and the report link close it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        binding.tvCancel.setOnClickListener {
            trackClick("cancel")
            dismiss()
        }
        binding.tvDownload.setOnClickListener {
            trackClick("confirm")
            val installSwitch = downloadInfo.install_switch
            val apkUrl = downloadInfo.apk_url
            if (installSwitch == 1 && apkUrl != null && !TextUtils.isEmpty(apkUrl.url)) {
                if (NetworkUtils.instance.isWifiConnected()) {
                    // A game passed to the constructor takes precedence over downloadInfo.game.
                    // The last argument is true on Wi-Fi and false in the mobile-data branch.
                    if (game != null) {
                        DownloadManager.enqueueDownload(game, downloadInfo, true)
                    } else {
                        DownloadManager.enqueueDownload(downloadInfo.game, downloadInfo, true)
                    }
                } else {
                    // The prompt is shown on its own, and this dialog dismisses right after.
                    // Queueing then happens later, and only if the user confirms the prompt.
                    MobileDataDialog(binding.root.context).apply {
                        setListener(object : MobileDataDialog.Listener() {
                            override fun onConfirm() {
                                if (game != null) {
                                    DownloadManager.enqueueDownload(game, downloadInfo, false)
                                } else {
                                    DownloadManager.enqueueDownload(
                                        downloadInfo.game,
                                        downloadInfo,
                                        false
                                    )
                                }
                            }
                        })
                    }.show()
                }
                dismiss()
            } else {
                // Any exception from parsing or starting the view intent, for example when no app
                // handles the URL, is logged and shown in a toast. The dialog still closes
                // afterwards.
                try {
                    val downloadUrl = downloadInfo.url.url
                    val uri = Uri.parse(downloadUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    val message = "download url error! url: ${downloadInfo.url}"
                    Log.e("DownloadTipsDialog", message, e)
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
                dismiss()
            }
        }
        // Rebuilds the logo's shape so all four corners are rounded with a 16dp radius.
        binding.ivLogo.shapeAppearanceModel = binding.ivLogo.shapeAppearanceModel
            .toBuilder()
            .setAllCorners(CornerFamily.ROUNDED, dpToPxInt(16).toFloat())
            .build()
        // For an empty logo, clearing Glide first cancels any earlier request on this view, so a
        // late load can't replace the default icon.
        if (downloadInfo.game.logo.isEmpty()) {
            Glide.with(context).clear(binding.ivLogo)
            binding.ivLogo.setImageResource(R.drawable.ic_app_circle_default)
        } else {
            binding.ivLogo.load(
                downloadInfo.game.logo,
                R.drawable.ic_app_circle_default
            )
        }
        binding.tvGameName.text = downloadInfo.game.title
        binding.tvVersion.text = downloadInfo.version
        // This uses the same test as the click handler, so the size shown matches what will be
        // fetched. Example: an apk of 50 MB with obb files of 100 MB and 200 MB shows 350 MB. A
        // null obb_urls shows the apk size alone. Otherwise url.size is used.
        val fileSize: Long = when {
            downloadInfo.install_switch != 1 || downloadInfo.apk_url == null || downloadInfo.apk_url?.url.isNullOrEmpty() -> {
                downloadInfo.url.size
            }
            else -> {
                var size = downloadInfo.apk_url!!.size
                downloadInfo.obb_urls?.let {
                    for (obb in it) {
                        size += obb.size
                    }
                }
                size
            }
        }
        binding.tvSize.text = FileSizeUtil.instance.formatSize(fileSize)
        // The color span and the clickable span both cover the whole word. updateDrawState removes
        // the default underline.
        val concession = SpannableString("举报")
        concession.setSpan(
            ForegroundColorSpan(Color.parseColor("#2f80ed")),
            0,
            concession.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        concession.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                FeedbackActivity.launch(context, 0)
                dismiss()
            }
        }, 0, concession.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val sbdg = SpannableStringBuilder("下载资源由第三方提供，若该资源侵犯了您的合法 权益或违反当地法规，请点击")
        sbdg.append(concession)
        sbdg.append("，我们会尽快与 您联系并处理")

        // LinkMovementMethod is needed for the ClickableSpan to receive taps. The transparent
        // highlight stops a tap from painting a selection background.
        binding.tvDesc.highlightColor = context.resources.getColor(android.R.color.transparent)
        binding.tvDesc.movementMethod = LinkMovementMethod.getInstance()
        binding.tvDesc.text = sbdg
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.let {
            val lp: WindowManager.LayoutParams? = it.attributes
            lp?.width = dpToPx(300f).toInt()
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
    }

    /**
     * Sends the download_dialog_button_click event with the pressed button as its action value.
     */
    private fun trackClick(action: String) {
        EventTracker.instance.trackEvent(
            "download_dialog_button_click",
            mapOf("action" to action)
        )
    }
}
