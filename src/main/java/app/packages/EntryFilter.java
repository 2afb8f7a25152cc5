package app.packages;

/**
 * Archive entries that are not part of the package content and are left out when unpacking.
 */
public final class EntryFilter {

    private EntryFilter() {
    }

    /**
     * True for archiver leftovers such as "__MACOSX/..." folders and ".DS_Store" files.
     */
    public static boolean shouldSkip(String entryName) {
        if (entryName == null) {
            return true;
        }
        return entryName.startsWith("__MACOSX/") || entryName.endsWith(".DS_Store");
    }
}
