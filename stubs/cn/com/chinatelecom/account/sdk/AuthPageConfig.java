// Stand-in for the China Telecom one-tap login SDK's auth-page settings (the SDK is not served here):
// it keeps the layouts, view ids and transitions it is given.
package cn.com.chinatelecom.account.sdk;

public class AuthPageConfig {
    public int authActivityLayoutId;
    /** nav return, masked phone, brand, login button, loading, login text, other login way, privacy checkbox, privacy text. */
    public int[] authActivityViewIds = new int[0];
    public int privacyDialogLayoutId;
    public int[] privacyDialogViewIds = new int[0];
    public int webviewActivityLayoutId;
    public int[] webviewActivityViewIds = new int[0];
    public int startEnterAnim;
    public int startExitAnim;
    public int finishEnterAnim;
    public int finishExitAnim;

    public static class Builder {
        private final AuthPageConfig config = new AuthPageConfig();

        public Builder setAuthActivityLayoutId(int layoutId) {
            config.authActivityLayoutId = layoutId;
            return this;
        }

        public Builder setAuthActivityViewIds(int navReturn, int maskedPhone, int brand, int loginButton,
                                              int loading, int loginText, int otherLoginWay,
                                              int privacyCheckbox, int privacyText) {
            config.authActivityViewIds = new int[]{navReturn, maskedPhone, brand, loginButton, loading,
                    loginText, otherLoginWay, privacyCheckbox, privacyText};
            return this;
        }

        public Builder setPrivacyDialogLayoutId(int layoutId) {
            config.privacyDialogLayoutId = layoutId;
            return this;
        }

        public Builder setPrivacyDialogViewIds(int privacyText, int cancel, int confirm) {
            config.privacyDialogViewIds = new int[]{privacyText, cancel, confirm};
            return this;
        }

        public Builder setWebviewActivityLayoutId(int layoutId) {
            config.webviewActivityLayoutId = layoutId;
            return this;
        }

        public Builder setWebviewActivityViewIds(int navReturn, int progress, int webView) {
            config.webviewActivityViewIds = new int[]{navReturn, progress, webView};
            return this;
        }

        public Builder setStartActivityTransition(int enter, int exit) {
            config.startEnterAnim = enter;
            config.startExitAnim = exit;
            return this;
        }

        public Builder setFinishActivityTransition(int enter, int exit) {
            config.finishEnterAnim = enter;
            config.finishExitAnim = exit;
            return this;
        }

        public AuthPageConfig build() {
            return config;
        }
    }
}
