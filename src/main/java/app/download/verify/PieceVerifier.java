/*
 * Checks downloaded pieces against their expected SHA-1 hashes. verifyPieces hashes each block of
 * a StreamBuffer range and compares the result with loadShaCode. loadShaCode takes the hash from
 * the task's stored JSON array when one is present, and otherwise reads it from the tr file, which
 * it opens once and keeps in mCacheFile. release closes that file, so it should be called after
 * verification ends.
 */
package app.download.verify;

import android.text.TextUtils;

import app.util.FileUtils;
import app.common.util.io.RandomAccessFileWrapper;
import app.download.DownloadTask;
import app.download.head.PieceDownloadTask;
import app.download.head.PieceRangeTask;
import app.download.log.DownloadLogger;
import f.f.storage.StreamBuffer;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public class PieceVerifier {

    public DownloadTask taskInfo;

    public PieceRangeTask pieceInfo;
    /**
     * Opened lazily by loadShaCode and reused by later calls.
     */
    public RandomAccessFileWrapper mCacheFile;
    public long pieceSize;

    public DownloadLogger logger;

    public PieceVerifier(PieceDownloadTask task, PieceRangeTask pieceTask, long pieceSize) {
        taskInfo = task.getTask();
        pieceInfo = pieceTask;
        this.pieceSize = pieceSize;
        this.logger = pieceTask.getLogger();
    }

    public boolean verifyPieces(StreamBuffer buffer) throws IOException, JSONException {
        int start = buffer.getRangeStart();
        int end = buffer.getRangeEnd();
        String shaCode;
        boolean result = true;
        // The range is inclusive. If start exceeds end, the loop is skipped and true is returned.
        for (int index = start; index <= end; index++) {
            buffer.switchBlock(index, pieceSize);
            byte[] bytes = TrFileUtils.sha1(buffer.copyBuffer());
            shaCode = TrFileUtils.toHex(bytes);
            // Buffer indices are one-based while stored hashes are zero-based, so block 1 is
            // checked against hash 0.
            String originShaCode = loadShaCode(index - 1);
            result = shaCode.equals(originShaCode);
            logger.appendTaggedLog("verifyInfo.", "第{}片, 文件内容sha值:{}, 验证情况 {} ", index, shaCode, result);
            if (result) {
                // Each match advances the verified offset. The first mismatch is reported and ends
                // the loop, so later blocks stay unchecked and false is returned.
                pieceInfo.setPieceVerifyOffset(index);
            } else {
                pieceInfo.onPieceVerifyFailed(buffer, shaCode, originShaCode);
                break;
            }
        }
        return result;
    }

    /**
     * 优先使用任务中保存的分片sha值，否则从tr文件读取
     */
    public final String loadShaCode(int piece) throws IOException, JSONException {
        String shaCode = TrFileUtils.getPieceSha(taskInfo, piece);
        if (!TextUtils.isEmpty(shaCode)) {
            logger.appendTaggedLog("verifyInfo.", "loadShaCodeFromModel return " + shaCode);
            return shaCode;
        }
        if (mCacheFile == null) {
            // Reads the path that TrFileUtils.getTrFilePath stores under this same key.
            String trFile = taskInfo.getExtraOrDefault("tr_file", "");
            mCacheFile = new RandomAccessFileWrapper(new File(trFile), "r");
        }
        shaCode = TrFileUtils.readPieceSha(mCacheFile, piece);
        logger.appendTaggedLog("verifyInfo.", "loadShaCodeFromFile return " + shaCode);
        return shaCode;
    }

    public void release() {
        FileUtils.closeQuietly(mCacheFile);
    }
}
