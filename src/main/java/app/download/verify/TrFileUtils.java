/*
 * Manages tr data, which holds per-piece SHA-1 hashes for a download task. It locates and names
 * the tr file, builds its URL, and checks its piece table against an expected MD5. It stores
 * hashes either as the whole file or as a JSON array in the task extras, and reads single hashes
 * back. Each hash is 20 bytes, rendered by toHexRange as 40 lowercase hex characters, and
 * getPieceSha and readPieceSha are the two read paths PieceVerifier uses.
 */
package app.download.verify;

import android.text.TextUtils;

import app.prefs.PrefsFacade;
import app.util.FileUtils;
import app.common.util.io.RandomAccessFileWrapper;
import app.download.DownloadKeys;
import app.download.DownloadTask;
import app.download.TaskDatabase;
import app.download.log.DownloadLogger;
import f.f.storage.RandomFileWriter;
import app.download.util.DownloadUtils;
import app.download.verify.tr.TrInfo;
import app.download.verify.tr.TrParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;

public class TrFileUtils {

    public static String getTrFilePath(DownloadTask task) {
        String trFilePath = task.getExtraOrDefault("tr_file", "");
        // A stored path is reused, so the file name stays fixed after the first call.
        if (!TextUtils.isEmpty(trFilePath)) {
            return trFilePath;
        }
        final File taskFile = TaskDatabase.getTaskFile(task);
        if (!taskFile.exists()) {
            taskFile.mkdirs();
        }
        trFilePath = taskFile.getAbsolutePath()
                + File.separator
                + task.getName() + ".tr";
        // Saving the path lets later callers find the same file, including PieceVerifier, which
        // reads this key directly.
        task.putExtra("tr_file", trFilePath);
        return trFilePath;
    }

    public static String getTrUrl(DownloadTask task) {
        String trId = task.getExtraOrDefault("download.tr.id", "");
        DownloadLogger.logMessage("tr id {}", trId);
        // Without a tr id no URL can be built, so the empty string is returned.
        if (TextUtils.isEmpty(trId)) {
            return "";
        }
        String template = (String) PrefsFacade.get(DownloadKeys.DOWNLOAD_TR_TEMPLATE);
        // The template, whether from preferences or the built-in fallback, must hold one %s, which
        // receives the id.
        String trUrl = String.format(TextUtils.isEmpty(template) ? "https://cdn.downloads.example/android/box/game/v1.0/torrent-file-id-%s.html" : template, trId);
        return trUrl;
    }

    public static boolean checkTrFile(DownloadTask task) {
        RandomAccessFile raf = null;
        boolean verifyResult = false;
        try {
            raf = new RandomAccessFileWrapper(getTrFilePath(task), "r");
            // The whole file is read into memory and parsed before its piece table is hashed.
            TrInfo trInfo = TrParser.parse(app.download.util.FileUtils.readBytes(raf, 0, (int) raf.length()));
            String contentMd5 = task.getExtraOrDefault("download.tr.piece.md5", "");
            String pieceInfoMd5 = DownloadUtils.md5Hex(trInfo.getPieceInfo());
            DownloadLogger.logMessage("TR文件分片MD5:{}, 头部分片MD5:{}", pieceInfoMd5, contentMd5);
            // An empty expected MD5 counts as a pass. Otherwise the MD5 of the parsed piece table
            // must match it exactly.
            if (TextUtils.isEmpty(contentMd5) || contentMd5.equals(pieceInfoMd5)) {
                verifyResult = true;
            }
            if (!verifyResult) {
                DownloadLogger.reportTrErrorMessage(null, task, "");
            }
        } catch (Throwable e) {
            // Any failure, parse errors included, marks the tr download as failed in the extras
            // and leaves the result false.
            DownloadLogger.logMessage("校验种子文件分片信息时发生IO错误: {}", e);
            task.putExtra("download.tr.success", false);
            DownloadLogger.reportTrErrorMessage(e, task, "");
        } finally {
            FileUtils.closeQuietly(raf);
        }
        return verifyResult;
    }

    public static byte[] sha1(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return digest.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so that callers need not handle the checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * 分割每片sha值（每片20字节）
     * allPiece 开始Index须为0
     */
    public static String[] splitPieceHashes(byte[] allPiece) {
        if (allPiece == null) {
            throw new NullPointerException("param allPiece is null");
        }
        // Trailing bytes beyond a multiple of 20 are dropped, so 45 bytes give 2 hashes.
        int pieceCount = allPiece.length / 20;
        String[] pieceShaCode = new String[pieceCount];
        for (int i = 0; i < pieceCount; i++) {
            pieceShaCode[i] = toHexRange(allPiece, i * 20, i * 20 + 20);
        }
        return pieceShaCode;
    }

    public static void saveTrData(DownloadTask task, VerifyMode verifyMode, byte[] trData, byte[] allPieceInfo) throws IOException {
        // ALL keeps the raw tr data on disk for readPieceSha. Any other mode, null included,
        // stores hex hashes in the task extras for getPieceSha.
        if (verifyMode == VerifyMode.ALL) {
            RandomFileWriter raf = null;
            final File trFile = new File(getTrFilePath(task));
            try {
                raf = new RandomFileWriter(trFile);
                raf.write(trData, 0, trData.length);
            } finally {
                if (raf != null) {
                    raf.closeQuietly();
                }
            }
        } else {
            JSONArray pieceShaCode = new JSONArray();
            String[] pieceShaArray = splitPieceHashes(allPieceInfo);
            for (int i = 0; i < pieceShaArray.length; i++) {
                String hexString = pieceShaArray[i];
                DownloadLogger.logToThreadLogger("pieceInfo", "种子hash {}片:{}", i, hexString);
                // The startsWith test is a cheap filter before the regex. An all-zero hash aborts
                // the call before the array is persisted.
                if (hexString.startsWith("00") && hexString.matches("^0+$")) {
                    throw new IOException("种子分片 index " + i + ", sha值全0 , 非法的种子内容");
                }
                pieceShaCode.put(hexString);
            }
            task.putExtraAndPersist("download.tr.all.piece.sha.value", pieceShaCode, false);
        }
    }

    public static String toHex(byte[] piece) {
        return toHexRange(piece, 0, piece.length);
    }

    /**
     * end is exclusive. Bytes 0x0A and 0xFF give "0aff".
     */
    public static String toHexRange(byte[] piece, int start, int end) {
        if (piece == null) {
            throw new NullPointerException("param piece is null");
        }
        StringBuilder sb = new StringBuilder();
        for (int j = start; j < end; j++) {
            String hexString = Integer.toHexString(piece[j] & 0xFF);
            if (hexString.length() == 1) {
                sb.append("0");
            }
            sb.append(hexString);
        }
        return sb.toString();
    }

    public static String getPieceSha(DownloadTask taskInfo, int piece) throws JSONException {
        JSONArray shaCodeStore = (JSONArray) taskInfo.getExtra("download.tr.all.piece.sha.value");
        // A missing or empty array yields null, which sends loadShaCode to the file. An index past
        // the end makes getString throw JSONException.
        if (shaCodeStore != null && shaCodeStore.length() > 0) {
            return shaCodeStore.getString(piece);
        }
        return null;
    }

    public static String readPieceSha(RandomAccessFileWrapper fileWrapper, int piece) throws IOException {
        byte[] sha = new byte[20];
        // Hashes sit back to back from byte 0, so piece 3 occupies bytes 60 to 79.
        long offset = piece * 20;
        try {
            fileWrapper.seek(offset);
            // A short read near the end of the file leaves zeros in the unread bytes.
            fileWrapper.read(sha, 0, 20);
        } catch (IOException e) {
            DownloadLogger.logMessage("调用loadShaCode读取分片sha值失败 {} ", e.getMessage());
            throw new IOException("从tr文件获取内容失败", e);
        }
        return toHex(sha);
    }

    public static byte[] xorDecode(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            // XOR with the same constant is its own inverse, so calling this twice restores the
            // input. The array is changed in place and returned.
            buffer[i] = (byte) (buffer[i] ^ 0xAA);
        }
        return buffer;
    }

    public static boolean fileExists(File trSoPath) {
        // A null path is treated the same as a missing file.
        if (trSoPath == null || !trSoPath.exists()) {
            DownloadLogger.logMessage("TR so 文件不存在 {}", trSoPath);
            return false;
        }
        return true;
    }
}
