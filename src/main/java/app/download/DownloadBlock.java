package app.download;

/**
 * The sub-directory a download goes to, by its source (the task's errorType).
 */
public final class DownloadBlock {

    private DownloadBlock() {
    }

    /**
     * Source 2 is a plugin (.jar), 4 a patch, anything else an app package.
     */
    public static String getDirectoryName(int source) {
        switch (source) {
            case 2:
                return "plugin";
            case 4:
                return "patch";
            default:
                return "apk";
        }
    }
}
