package app.device;

import android.os.Build;

/**
 * The CPU of the device.
 */
public final class CpuUtils {

    private CpuUtils() {
    }

    /**
     * The preferred ABI, e.g. "arm64-v8a".
     */
    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
    }
}
