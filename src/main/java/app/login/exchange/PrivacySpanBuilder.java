/*
 * Builds the styled, clickable agreement text for the login page. formatPrivacyText first fills a
 * format string with every item name in holder order. buildPrivacyText then finds each name in
 * that text, colours it when a nonzero colour is set, and makes Privacy items clickable. A click
 * opens the agreement either in WoPrivacyContentActivity, using the model's animations, or in
 * PrivacyWebviewActivity. The choice comes from woPrivacyPage, which is fixed at construction.
 * Subclasses supply the Activity that each click launches from.
 */
package app.login.exchange;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import app.login.core.ActivityUtils;
import app.login.core.SdkContext;
import cn.com.chinatelecom.account.sdk.ui.PrivacyWebviewActivity;
import cn.m4399.login.union.api.LoginUiModel;
import cn.m4399.login.union.api.PrivacySpannableHolder;
import cn.m4399.login.union.wo.WoPrivacyContentActivity;

public abstract class PrivacySpanBuilder {
  /**
   * Read at click time through isWoPrivacyPage; true sends clicks to the Wo agreement page instead
   * of the web view page.
   */
  public final boolean woPrivacyPage;

  public PrivacySpanBuilder(boolean woPrivacyPage) {
    this.woPrivacyPage = woPrivacyPage;
  }

  /**
   * Called on every click with the clicked view. If ActivityUtils.isActivityAlive rejects the
   * returned Activity, the click does nothing.
   */
  public abstract Activity getActivity(View widget);

  public abstract static class PrivacyClickSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
      // 去除下划线
      ds.setUnderlineText(false);
    }
  }

  public SpannableStringBuilder buildPrivacyText(LoginUiModel uiModel) {
    PrivacySpannableHolder privacySpannableHolder = uiModel.privacySpannableHolder();
    // The text is built from the same names that are searched for below, so every name can be
    // found unless the format string drops one.
    String content = formatPrivacyText(privacySpannableHolder);
    SpannableStringBuilder ssb = new SpannableStringBuilder(content);

    try {
      for (PrivacySpannableHolder.Content contentHolder : privacySpannableHolder.contentHolders()) {
        String spannableContent = contentHolder.name();
        // indexOf takes the first occurrence, so a name that also appears earlier in the sentence
        // gets its span at that earlier spot. If a name is absent, indexOf gives -1 and setSpan
        // throws. The catch below then ends the loop, keeping the spans already set.
        int startIndex = content.indexOf(spannableContent);
        int endIndex = startIndex + spannableContent.length();

        // 文字颜色
        if (contentHolder.color() != 0x0) {
          ssb.setSpan(
              new ForegroundColorSpan(contentHolder.color()),
              startIndex,
              endIndex,
              Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // 用于点击，打开 web
        if (contentHolder instanceof PrivacySpannableHolder.Privacy) {
          final PrivacySpannableHolder.Privacy privacy =
              (PrivacySpannableHolder.Privacy) contentHolder;

          // The enter and exit animation ids are captured when the text is built. Only the Wo page
          // path of the click uses them.
          final int start = uiModel.startEnterAnimation();
          final int end = uiModel.startExitAnimation();
          ssb.setSpan(createPrivacyClickSpan(start, end, privacy), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
      }
    } catch (Exception e) {
      // The builder is still returned after an exception, possibly with only some of the items
      // styled.
      e.printStackTrace();
    }

    return ssb;
  }

  public final PrivacyClickSpan createPrivacyClickSpan(final int start, final int end, final PrivacySpannableHolder.Privacy privacy) {
    return new PrivacyClickSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        Activity activity = getActivity(widget);
        if (!ActivityUtils.isActivityAlive(activity)) {
          return;
        }

        try {
          // This is the only place woPrivacyPage is read, so subclasses choose the target page
          // only through the constructor flag.
          if (isWoPrivacyPage(PrivacySpanBuilder.this)) {
            Intent intent = new Intent(activity, WoPrivacyContentActivity.class);
            intent.putExtra("WoPrivacyContentActivity.KEY_TITLE", privacy.name());
            intent.putExtra("WoPrivacyContentActivity.KEY_ENTRY", privacy.url());
            activity.startActivity(intent);
            // Only the Wo page applies the captured animations; the web view path keeps the
            // default transition.
            activity.overridePendingTransition(start, end);
          } else {
            Intent intent = new Intent(activity, PrivacyWebviewActivity.class);
            intent.putExtra("privacyProtocolUrl", privacy.url());
            intent.putExtra("privacyProtocolTitle", privacy.name());
            activity.startActivity(intent);
          }
        } catch (Exception e) {
          // A failed launch, for example when no matching activity is declared, is printed and the
          // click is dropped.
          e.printStackTrace();
        }
      }
    };
  }

  public static boolean isWoPrivacyPage(PrivacySpanBuilder obj) {
    return obj.woPrivacyPage;
  }

  /**
   * Collects the item names as format arguments in holder order. For example, the format "Read %s
   * and %s" with names A and B gives "Read A and B".
   */
  public final String formatPrivacyText(PrivacySpannableHolder privacySpannableHolder) {
    PrivacySpannableHolder.Content[] contentHolders = privacySpannableHolder.contentHolders();
    String[] privacyItems = new String[contentHolders.length];

    for (int i = 0; i < contentHolders.length; i++) {
      privacyItems[i] = contentHolders[i].name();
    }

    // fmtValue takes precedence. Only when it is null is the string resource fmtId used, with the
    // same arguments.
    return privacySpannableHolder.fmtValue() != null ?
        String.format(privacySpannableHolder.fmtValue(), privacyItems) :
        SdkContext.getString(privacySpannableHolder.fmtId(), privacyItems);
  }
}
