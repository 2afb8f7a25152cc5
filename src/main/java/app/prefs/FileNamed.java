/*
 * Marks a preference item whose value lives in its own named preferences file instead of the
 * default one.
 */
package app.prefs;

public interface FileNamed {
    String getFileName();
}
