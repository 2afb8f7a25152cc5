/*
 * Downloads one byte range of a file over HTTP into an existing local file, resuming at the saved
 * position, and checks the data in 1048576-byte pieces as it arrives when the owning task allows
 * it. onProcessResponse streams the body through a StreamBuffer into a RandomFileWriter and passes
 * the buffer to verifyPiece whenever a piece is completed or the range end is passed. A short
 * body, a full disk or a failed piece hash moves position back to the start of a piece. Pieces are
 * numbered from 1, so piece n starts at byte (n - 1) * 1048576. The piece offsets and error count
 * are written to json so that loadFromJson can restore them.
 */
package app.download.head;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.download.error.DownloadIoException;
import app.download.error.NetworkException;
import app.download.log.DownloadLogger;
import f.f.storage.RandomFileWriter;
import f.f.storage.StreamBuffer;
import app.download.verify.PieceVerifier;
import app.util.JsonUtils;
import app.util.SizeFormatter;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PieceRangeTask extends RangeTask {

    /**
     * The same object as the listener given to the superclass, kept with its concrete type for the
     * piece-specific calls.
     */
    public PieceDownloadTask task;

    // 从第几个分片开始读取
    public int pieceVerifyOffset;

    /**
     * Created on first use by getPieceVerifier and released in clearLogContext.
     */
    public PieceVerifier pieceVerifier;

    // 合并的range中, 第一个分片
    public int startPieceOffset;
    // 合并的range中, 最后一个分片
    public int endPieceOffset;
    /**
     * Saved and loaded under the key "pieceVerifyErrorCount", not under the field name.
     */
    public int pieceErrorCount;

    public PieceRangeTask(PieceDownloadTask listener, JSONObject json) {
        super(listener, json);
        task = listener;
    }

    public final PieceVerifier getPieceVerifier() {
        // The verifier is built only once, on the first call made while verification is enabled;
        // after that the stored instance is returned even if shouldVerifyPieces later turns false.
        if (pieceVerifier == null && shouldVerifyPieces()) {
            long size = task.getHeadResponse().getTotalBytes();
            pieceVerifier = new PieceVerifier(task, this, size);
        }
        return pieceVerifier;
    }

    public final boolean shouldVerifyPieces() {
        return task.getTrSuccess();
    }

    @Override
    public void loadFromJson(JSONObject jsonObject) {
        super.loadFromJson(jsonObject);
        pieceVerifyOffset = JsonUtils.getInt("pieceVerifyOffset", jsonObject);
        startPieceOffset = JsonUtils.getInt("startPieceOffset", jsonObject);
        endPieceOffset = JsonUtils.getInt("endPieceOffset", jsonObject);
        pieceErrorCount = JsonUtils.getInt("pieceVerifyErrorCount", jsonObject);
    }

    @Override
    public void advancePosition(int len) {
        super.advancePosition(len);
    }

    /**
     * 写body到文件
     *
     * @throws IOException
     */
    @Override
    public void onProcessResponse(Response response) throws IOException {
        File file = new File(filePath);
        StreamBuffer streamBuffer = null;
        RandomFileWriter outputStream = null;
        InputStream inputStream = null;
        int lastLen = 0; // 上次读取的流长度
        int len = 0; // 本次读取的流的长度

        long pos = position;
        // pos and initialPosition keep this call's start offset, so the finally block can log the
        // bytes written by this response alone.
        initialPosition = position;
        long begin = System.currentTimeMillis();
        try {
            // 检测response状态
            if (!response.isSuccessful()) {
                DownloadLogger.logMessage("response isSuccessful:false, mErrorCount:{}, {}", mExecutionCount, response);
                throw new IOException("response.isSuccessful() return false");
            }

            inputStream = response.body().byteStream();

            if (!file.exists()) {
                throw new NetworkException("No such file or directory:" + file);
            }

            outputStream = new RandomFileWriter(file);

            // Writing resumes at the saved offset rather than at the start of the file.
            outputStream.seek(position);

            streamBuffer = new StreamBuffer(inputStream, outputStream);
            streamBuffer.loadTail(position);

            Thread thread = Thread.currentThread();
            while (true) {
                // readFromInput runs only when the task is neither cancelled nor interrupted, so a
                // cancelled task stops without reading more. The end of input ends the loop only
                // once fewer than 1048576 bytes remain buffered.
                if (isCancelled() || thread.isInterrupted() || ((len = streamBuffer.readFromInput()) == -1 && streamBuffer.getBufferLength() < 1048576) || mCallCancelled) {
                    // Passing endOffset means the range is complete; stopping earlier is treated
                    // as a broken body.
                    if (isCancelled() || position > endOffset || mCallCancelled) {
                        break;
                    } else {
                        DownloadLogger.logMessage("读流结束, 但已读取的字节数 {} 少于总字节数 {}, 异常重试", position, endOffset);
                        // Example: with pieceVerifyOffset 3, position goes back to 2097152, and
                        // advancePosition receives the negative difference so the progress from
                        // the unverified piece is removed before the retry.
                        long newPos = (pieceVerifyOffset - 1) * 1048576L;
                        int value = (int) (newPos - position);
                        position = newPos;
                        advancePosition(value);
                        throw new IOException("content len exception, expected " + (endOffset + 1) + " but " + position);
                    }
                }

                // 小于 0 时, 读取长度为 -len, 并校验到当前分片
                if (len < 0) {
                    // A negative return carries the byte count as -len; verification then runs up
                    // to the piece that position now falls in.
                    lastLen = -len;
                    len = lastLen;
                    position += lastLen;
                    pos += lastLen;

                    // Example: position 3670016 gives piece offset 3.
                    int pieceOffset = (int) (position / 1048576L);

                    streamBuffer.setRange(pieceVerifyOffset, pieceOffset);
                    verifyPiece(streamBuffer);

                } else {
                    lastLen = len;
                    position += lastLen;
                    pos += lastLen;

                    // The last piece may be shorter than 1048576 bytes, so it is verified as soon
                    // as the range end is passed.
                    if (position > endOffset) {
                        streamBuffer.setRange(pieceVerifyOffset, endPieceOffset);
                        verifyPiece(streamBuffer);
                    }
                }
                advancePosition(lastLen);
            }
            // Reached only through a clean break, so the retry counter is cleared only after a
            // complete or cancelled read.
            mExecutionCount = 0;
        } catch (IOException ioException) {
            // isNoSpace also moves position back, so this check must stay before the exception is
            // rethrown.
            if (isNoSpace(ioException)) {
                throw new DownloadIoException(ioException);
            }
            throw ioException;
        } finally {
            if (streamBuffer != null) {
                getLogger().logTailBytes(streamBuffer.copyBuffer(), streamBuffer.getBufferLength(), config, pos);
            }
            DownloadLogger.logMessage("写流结束：isCancelled={}, mCall.isCanceled={}, mCallCancelled={}, pos={}, lastLen={}, len={}", isCancelled(), mCall.isCanceled(), mCallCancelled, pos, lastLen, len);

            // Example: 3145728 bytes in 2.0 s gives an average of 1572864 bytes/s; a duration of
            // zero leaves the speed at 0.
            long fileSize = pos - initialPosition;
            double duration = (System.currentTimeMillis() - begin) / 1000.0;
            long speed = 0;
            if (duration > 0)
                speed = (long) (fileSize / duration);
            DownloadLogger.logMessage("此次下载下载时长:{}s, 总大小:{},  平均速度:{}/s", duration, SizeFormatter.formatSize(fileSize), SizeFormatter.formatSize(speed));

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    DownloadLogger.logMessage("inputStream 关闭失败");
                    DownloadLogger.logMessage(Log.getStackTraceString(e));
                }
            }
            // The writer is flushed before it is closed, and close still runs if the flush fails.
            // Failures here are only logged so they do not hide an exception from the try block.
            if (outputStream != null) {
                try {
                    try {
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    DownloadLogger.logMessage("outputStream 关闭失败");
                    DownloadLogger.logMessage(Log.getStackTraceString(e));
                }
            }
        }
    }

    @Override
    public void clearLogContext() {
        // The verifier is released before the superclass clears its own context.
        if (pieceVerifier != null) {
            pieceVerifier.release();
        }
        super.clearLogContext();
    }

    @Override
    public Request buildRequest() {
        DownloadLogger.logMessage("startPieceOffset:{}, endPieceOffset:{}, pieceOffset:{}", startPieceOffset, endPieceOffset, pieceVerifyOffset);
        return super.buildRequest();
    }

    @Override
    public boolean isNoSpace(IOException e) {
        String trace = Log.getStackTraceString(e);
        // The check uses the stack trace text, so any wrapped IOException that carries this
        // message also moves position back to the start of piece pieceVerifyOffset.
        if (trace != null && trace.contains("No space left on device")) {
            long newPos = (pieceVerifyOffset - 1) * 1048576L;
            int value = (int) (newPos - position);
            position = newPos;
            advancePosition(value);
            DownloadLogger.logMessage("空间不足, 回退进度到 " + position);
            return true;
        }
        return false;
    }

    /**
     * 进行分片校验
     *
     * @param streamBuffer 当前的数据缓存
     */
    public final void verifyPiece(StreamBuffer streamBuffer) {
        try {
            PieceVerifier verifier = getPieceVerifier();
            if (verifier != null) {
                verifier.verifyPieces(streamBuffer);
            }
        } catch (Exception e) {
            // Any verifier error turns piece checking off for the whole task and in config, and
            // the download goes on without it instead of failing.
            DownloadLogger.logMessage("分片验证发生错误, 切换成整个文件校验 : {}", e);
            task.setTrSuccess(false);
            config.set("download.tr.success", false);
            DownloadLogger.reportTrError(e, config);
        }
    }

    public void onPieceVerifyFailed(StreamBuffer buffer, String originHash, String hashBuffer) {
        if (buffer == null) {
            return;
        }
        // Example: block index 4 with position at 5242880 gives newPosition 3145728, so
        // advancePosition receives -2097152.
        int verifyPiece = buffer.getBlockIndex();
        long newPosition = (verifyPiece - 1) * 1048576L;
        int len = (int) (newPosition - position);
        advancePosition(len);
        DownloadLogger.logMessage("回退进度 position 从 {} 到 {}", position, newPosition);
        position = newPosition;
        pieceVerifyOffset = verifyPiece;

        JsonUtils.putValue("position", position, json);
        JsonUtils.putValue("pieceVerifyOffset", pieceVerifyOffset, json);

        // The task is told the raised count. After the fifth failure the count returns to 0, so
        // task.onPieceVerifyFailed sees values from 1 to 5.
        pieceErrorCount++;
        task.onPieceVerifyFailed(pieceErrorCount);

        if (pieceErrorCount > 4) {
            pieceErrorCount = 0;
        }
        JsonUtils.putValue("pieceVerifyErrorCount", pieceErrorCount, json);
        DownloadLogger.logMessage("片校验失败错误次数:{}", pieceErrorCount);

        getLogger().reportPieceCheck(getConfig(), responseInfo, buffer, startPieceOffset, endPieceOffset,
                position, originHash, hashBuffer);
        // Cancelling makes the read loop in onProcessResponse exit on its next check.
        cancel();
    }

    public void setPieceVerifyOffset(int currentOffset) {
        this.pieceVerifyOffset = currentOffset;
        // If the range ends inside piece currentOffset, verification goes on at endPieceOffset.
        // Example: with endOffset 5242879, currentOffset 5 keeps endPieceOffset, while
        // currentOffset 3 moves on to 4.
        if (endOffset <= (1048576L * currentOffset)) {
            this.pieceVerifyOffset = endPieceOffset;
        } else {
            this.pieceVerifyOffset = currentOffset + 1;
        }
        JsonUtils.putValue("pieceVerifyOffset", pieceVerifyOffset, json);
        // A piece that passed resets the saved error count, but the pieceErrorCount field itself
        // is not changed here.
        JsonUtils.putValue("pieceVerifyErrorCount", 0, json);
    }
}
