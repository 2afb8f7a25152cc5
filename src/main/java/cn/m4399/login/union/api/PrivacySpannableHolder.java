package cn.m4399.login.union.api;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import cn.m4399.login.union.R;

import app.login.core.SdkContext;
import app.login.exchange.CarrierType;

/**
 * Privacy tip text, given either as a format string resource (fmtId) or a literal (fmtValue), plus
 * the pieces to highlight.
 */
public class PrivacySpannableHolder {
    @StringRes
    public int fmtId;
    public String fmtValue;
    /**
     * Starts empty, never null, so validate can read length directly. Passing null holders keeps
     * it empty.
     */
    public Content[] contentHolders = new Content[0];

    public static class Content {
        public final String name;
        public final int color;

        public Content(String name, @ColorInt int color) {
            this.name = name;
            this.color = color;
        }

        /**
         * Both resource ids are resolved here at construction, not when the text is shown.
         */
        public Content(@StringRes int name, @ColorRes int color) {
            this.name = _String(name);
            this.color = _Color(color);
        }

        public int color() {
            return color;
        }

        public String name() {
            return name;
        }
    }

    public static class Privacy extends Content {
        public final String url;

        public Privacy(String name, @ColorInt int color, String url) {
            super(name, color);
            this.url = url;
        }

        public Privacy(@StringRes int name, @ColorRes int color, @StringRes int url) {
            super(name, color);
            this.url = _String(url);
        }

        public String url() {
            return url;
        }
    }

    /**
     * Name and url are not stored. They are recomputed from CarrierType.current() on every call,
     * so they follow the carrier at read time.
     */
    public static class OperatorPrivacy extends Privacy {
        public OperatorPrivacy(@ColorRes int color) {
            // Name and url are resolved from the current carrier
            super("", _Color(color), "");
        }

        @Override
        public String name() {
            return _String(R.string.ct_account_fmt_link_privacy_span,
                    _String(CarrierType.current().displayName()));
        }

        @Override
        public String url() {
            return _String(CarrierType.current().privacyProtocol());
        }
    }

    public static int _Color(@ColorRes int color) {
        // Resource id 0 skips the lookup and yields color 0, so 0 can stand for no color.
        return (0 == color) ? 0 : SdkContext.getAppContext().getResources().getColor(color);
    }

    /**
     * args are passed on as format arguments of the string resource.
     */
    public static String _String(@StringRes int string, Object... args) {
        return SdkContext.getString(string, args);
    }

    /**
     * Construct the spannable's holder with pure string.
     *
     * @param value The value of string.
     */
    public PrivacySpannableHolder(String value, Content... contentHolders) {
        // fmtId stays 0 in this form.
        fmtValue = value;
        if (contentHolders != null) {
            this.contentHolders = contentHolders;
        }
    }

    /**
     * Construct the spannable's holder with string and its placeholders.
     * <p/>
     * Once the placeholder should be highlighted, must add the highlight color,
     * and the privacy url if possible. Then just call
     * {@link LoginUiModel#privacySpans(PrivacySpannableHolder)}
     *
     * @param fmtId         the string res of privacy spannable text
     * @param contentHolders the contentHolders
     */
    public PrivacySpannableHolder(@StringRes int fmtId, Content... contentHolders) {
        // fmtValue stays null in this form.
        this.fmtId = fmtId;
        if (contentHolders != null) {
            this.contentHolders = contentHolders;
        }
    }

    @StringRes
    public int fmtId() {
        return fmtId;
    }

    public String fmtValue() {
        return fmtValue;
    }

    public Content[] contentHolders() {
        return contentHolders;
    }

    /**
     * Returns 0 when valid, otherwise the string res of the error.
     */
    public final int validate() {
        // No holders at all is valid. Otherwise at least one must be an OperatorPrivacy. For
        // example, [Content, OperatorPrivacy] gives 0, while [Privacy] gives the error string.
        if (contentHolders.length == 0) {
            return 0;
        }

        for (Content content : contentHolders) {
            if (content instanceof OperatorPrivacy) {
                return 0;
            }
        }
        return R.string.m4399_login_error_no_operator_privacy;
    }
}
