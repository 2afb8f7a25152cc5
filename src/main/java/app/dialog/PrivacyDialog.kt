/*
 * Shows a non-cancellable privacy dialog whose HTML text has its links rewritten to open pages in
 * the app's WebViewActivity, and reports the user's choice through Callback. The init block wires
 * up the binding, the buttons and the text. buildLinks and replaceUrlSpan turn each HTML link into
 * a WebLinkSpan. onCreate then sizes the window.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.WindowManager
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import app.netutil.dpToPx
import com.velnelin.fastkitty.R
import com.velnelin.fastkitty.api.launch.Privacy
import com.velnelin.fastkitty.databinding.DialogPrivacyProtocolBinding
import com.velnelin.fastkitty.ui.web.WebViewActivity

class PrivacyDialog(
    context: Context,
    privacy: Privacy,
    dialgCallback: Callback
) : Dialog(context, R.style.AlertDialog) {

    interface Callback {
        fun onAgree()
        fun onDisagree()
    }

    /**
     * Field initializers run before the init block, so the binding is already inflated when init
     * calls setContentView.
     */
    val binding: DialogPrivacyProtocolBinding =
        DialogPrivacyProtocolBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        // With back-press and outside taps both disabled, only the two buttons can close the
        // dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        binding.tvProtocol.apply {
            // Without LinkMovementMethod, taps on ClickableSpan regions never reach onClick.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = resources.getColor(android.R.color.transparent)
        }

        // The callback fires before dismiss, so the caller's handler still sees the dialog
        // showing.
        binding.tvAgree.setOnClickListener {
            dialgCallback.onAgree()
            dismiss()
        }
        binding.tvDisagree.setOnClickListener{
            dialgCallback.onDisagree()
            dismiss()
        }

        // A null content or title leaves the layout's own text in place.
        privacy.content?.let {
            binding.tvProtocol.text = buildLinks(it)
        }
        privacy.title?.let {
            binding.tvTitle.text = it
        }
    }

    /**
     * Parses the HTML, then copies it into a mutable builder so link spans can be swapped in
     * place. For example, <a href="u">Terms</a> becomes the text "Terms" carrying WebLinkSpan("u",
     * "Terms").
     */
    fun buildLinks(text: String): CharSequence {
        val spanned = Html.fromHtml(text)
        return SpannableStringBuilder(spanned).apply {
            // getSpans returns an array, so removing spans inside the loop doesn't change what is
            // iterated.
            getSpans(0, spanned.length, URLSpan::class.java).forEach {
                replaceUrlSpan(this, it)
            }
        }
    }

    // Swaps the plain link for a span that opens the page inside the app
    fun replaceUrlSpan(builder: SpannableStringBuilder, span: URLSpan) {
        val start = builder.getSpanStart(span)
        val end = builder.getSpanEnd(span)
        // The original flags are reused so the new span keeps the same extension behaviour at its
        // edges.
        val flags = builder.getSpanFlags(span)
        val title = builder.subSequence(start, end).toString()
        val url = span.url
        val linkSpan = WebLinkSpan(url, title)
        builder.removeSpan(span)
        builder.setSpan(linkSpan, start, end, flags)
    }

    /**
     * Holds the link target and its visible text, so a tap can open the page with that text as the
     * title.
     */
    class WebLinkSpan(
        val url: String?, val text: String?
    ) : ClickableSpan() {

        override fun onClick(view: View) {
            // A null or empty url makes the tap do nothing.
            if (!url.isNullOrEmpty()) {
                WebViewActivity.start(view.context, url, text ?: "")
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = Color.parseColor("#2c7dfb")
            ds.isUnderlineText = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.run {
            attributes = attributes?.apply {
                // The width is fixed at 300dp converted to pixels, while the height follows the
                // content.
                width = dpToPx(300f).toInt()

                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
    }
}
