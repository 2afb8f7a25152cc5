/*
 * Works out the API host prefix and signs request parameters. resolveApiHost reads the host app's
 * package name and reflects into that package's BuildConfig to check FLAVOR. For an empty or
 * LocalTest flavor, or for two listed package names, it returns a server environment saved in the
 * default shared preferences; otherwise it returns an empty string. digestOfStrings concatenates
 * its arguments and passes the bytes to digestHex, which hashes them and renders the digest as
 * lowercase hex. Both rely on SdkContext already holding an application context.
 */
package app.login.exchange;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.login.core.Logger;
import app.login.core.SdkContext;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApiEnvResolver {

    public static String resolveApiHost() {
        String pkg = currentPackageName();
        // These two package names fall back to the saved environment even when no BuildConfig
        // class exists.
        boolean only4399OldApp = "com.m4399.gamecenter".equals(pkg) || "com.m4399.youpai".equals(pkg);
        try {
            // 从宿主 BuildConfig 获取 flavor
            Class<?> cls = Class.forName(pkg + ".BuildConfig");
            // Only public fields are scanned; a missing class or a FLAVOR that is not a String
            // lands in the catch and falls through to the package-name check.
            for (Field field : cls.getFields()) {
                if ("FLAVOR".equals(field.getName())) {
                    String val = (String) field.get(cls);
                    // A saved value is returned only if it is non-empty; otherwise the loop
                    // continues and the later checks still run.
                    if ("".equals(val) || "LocalTest".equals(val)) {
                        String saved = savedServerEnv();
                        if (!TextUtils.isEmpty(saved)) {
                            return saved;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.wtfObjectIfDebug("No BuildConfig or BuildConfig.FLAVOR");
        }
        Logger.info("Try get api: %s", pkg);
        if (only4399OldApp) {
            String saved = savedServerEnv();
            if (!TextUtils.isEmpty(saved)) {
                return saved;
            }
        }
        // Callers append a path to this value, so an empty result leaves only that path.
        return "";
    }

    static String savedServerEnv() {
        return PreferenceManager.getDefaultSharedPreferences(SdkContext.getAppContext())
                .getString("demo_key_server_env", "");
    }

    public static String currentPackageName() {
        return SdkContext.getAppContext().getPackageName();
    }

    public static String digestOfStrings(String... strings) {
        StringBuilder sb = new StringBuilder();
        for (String string : strings) {
            sb.append(string);
        }
        sb.append("");
        return digestHex(sb.toString().getBytes());
    }

    private static String digestHex(final byte[] bytes) {
        String hexValue = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] bytes2 = digest.digest(bytes);

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes2.length; i++) {
                // Masking with 0xFF turns a signed byte such as -1 into 255, so it prints as "ff"
                // and is not sign-extended; values below 0x10 get a leading 0 so every byte yields
                // two characters, e.g. 10 becomes "0a".
                int b = bytes2[i] & 0xFF;
                if (b < 0x10) {
                    sb.append(0);
                }
                sb.append(Integer.toHexString(b));
            }
            hexValue = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null is returned when MessageDigest.getInstance throws NoSuchAlgorithmException.
        return hexValue;
    }
}
