package app.download.verify.tr;

/**
 * The parsed content of a TR file: the 20-byte SHA-1 of every 1 MB piece, in order, and the MD5
 * of the whole file when the TR file carries one.
 */
public class TrInfo {

    public final byte[] pieces;
    public final String md5;

    public TrInfo(byte[] pieces, String md5) {
        this.pieces = pieces;
        this.md5 = md5;
    }

    public String getMd5() {
        return md5;
    }

    public byte[] getPieces() {
        return pieces;
    }

    /**
     * The piece table, whose MD5 the server sends as X-Pieces-Md5.
     */
    public byte[] getPieceInfo() {
        return pieces;
    }
}
