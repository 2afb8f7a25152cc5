/*
 * Reads a byte range from a RandomAccessFile and renders it as space-separated hex. readHex builds
 * on readBytes and turns its null failure result into the text "null".
 */
package app.download.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

    public static byte[] readBytes(RandomAccessFile randomAccessFile, long offset, int length) {
        byte[] bytes = new byte[length];
        try {
            randomAccessFile.seek(offset);
            // A short read leaves the rest of the array as zeros, because the full-length array is
            // still returned.
            randomAccessFile.read(bytes, 0, length);
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readHex(RandomAccessFile randomAccessFile, long offset, int length) {
        byte[] bytes = readBytes(randomAccessFile, offset, length);
        if (bytes == null) {
            return "null";
        }

        StringBuilder r = new StringBuilder();
        for (byte b : bytes) {
            // Masking keeps negative bytes positive, so byte -1 gives "ff". Single digits get a
            // leading zero, so bytes 0x0A and 0xFF become " 0a ff".
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                r.append(" 0");
            } else {
                r.append(" ");
            }
            r.append(hex);
        }
        return r.toString();
    }

}
