package app.download.verify.tr;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Parses decoded TR data: the piece hashes (20 bytes each, so piece n starts at byte n * 20, as
 * TrFileUtils.readPieceSha reads them), optionally followed by the 32 hex digits of the file MD5.
 */
public final class TrParser {

    private static final int HASH_SIZE = 20;
    private static final int MD5_HEX_SIZE = 32;

    private TrParser() {
    }

    /**
     * Throws IllegalArgumentException when the data is not a whole number of piece hashes.
     */
    public static TrInfo parse(byte[] data) {
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("empty tr data");
        }
        if (data.length % HASH_SIZE == 0) {
            return new TrInfo(data, "");
        }
        int pieceLength = data.length - MD5_HEX_SIZE;
        if (pieceLength > 0 && pieceLength % HASH_SIZE == 0) {
            String md5 = new String(data, pieceLength, MD5_HEX_SIZE, Charset.forName("US-ASCII"));
            return new TrInfo(Arrays.copyOf(data, pieceLength), md5);
        }
        throw new IllegalArgumentException("bad tr data length " + data.length);
    }
}
