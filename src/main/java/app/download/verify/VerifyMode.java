/*
 * Selects how saveTrData stores piece hashes: the whole file or a per-piece list.
 */
package app.download.verify;

public enum VerifyMode {
    ALL, Pieces
}
