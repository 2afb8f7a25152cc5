/*
 * Wraps a single file opened for read-write random access. It offers a buffered output stream
 * built on that file's descriptor, plus `read`, `seek` and `setLength` on the random-access
 * handle. Written bytes stay in the stream buffer until `flush` or `close`. `flush` pushes them
 * out and then syncs the descriptor to storage. The quiet variants log failures instead of
 * throwing, and `closeQuietly` flushes before releasing both handles.
 */
package f.f.storage;

import android.util.Log;

import app.download.log.DownloadLogger;
import app.util.io.FileOutput;
import app.core.util.io.SyncRandomAccessFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 对RandomAccessFile和BufferedOutputStream做一个封装,对外提供一个输出流
 */
public class RandomFileWriter {

    /**
     * 文件随机访问
     */
    public final RandomAccessFile randomFile;

    /**
     * 需要写入的文件描述对象
     */
    public final FileDescriptor fileDescriptor;

    /**
     * 输出流
     */
    public BufferedOutputStream outputStream;

    /**
     * 初始化
     *
     * @param file 指定的文件
     */
    public RandomFileWriter(final File file) throws IOException {
        this.randomFile = new SyncRandomAccessFile(file, "rw");

        // The descriptor is captured once so that `flush` can sync it and the output stream can be
        // built on it.
        this.fileDescriptor = this.randomFile.getFD();

        // 设置缓冲区
        this.outputStream = new BufferedOutputStream( new FileOutput(file, fileDescriptor));
    }

    /**
     * 释放所有资源
     *
     * @throws IOException 关闭文件流异常
     */
    public void close() throws IOException {
        try {
            // Closing the buffered stream first writes its pending bytes. The `finally` still
            // closes the random-access file if that step throws.
            this.outputStream.close();
        } finally {
            this.randomFile.close();
        }
    }

    public void write(byte[] buffer, int offset, int count) throws IOException {
        this.outputStream.write(buffer, offset, count);
    }

    /**
     * 同步文件内容到磁盘
     *
     * @throws SyncFailedException 同步失败
     */
    public void flush() throws IOException {
        // 将缓冲区的内容写入到磁盘,然后再清空缓冲区
        this.outputStream.flush();
        // 将数据写入磁盘.
        this.fileDescriptor.sync();
    }

    /**
     * 同步文件内容到磁盘
     */
    public void syncQuietly() {
        try {
            // Failures during flush or sync are logged and swallowed, so callers cannot tell
            // whether the data reached storage.
            flush();
        } catch (IOException e) {
            DownloadLogger.logMessage("下载文件内容同步失败");
        }
    }

    /**
     * 释放所有资源
     */
    public void closeQuietly() {
        try {
            try {
                // Flushing happens before closing, and the `finally` closes even if the flush
                // fails. Any exception from either step is logged with its stack trace rather than
                // rethrown.
                flush();
            } finally {
                this.close();
            }
        } catch (Exception e) {
            DownloadLogger.logMessage("tr outputStream 关闭失败");
            DownloadLogger.logMessage(Log.getStackTraceString(e));
        }
    }

    /**
     * 设置文件指针
     *
     * @param offset 位置
     */
    public void seek(long offset) throws IOException {
        // Moves the random-access file pointer, which `read` then uses.
        this.randomFile.seek(offset);
    }

    public int read(byte[] buffer, int offset, int count) throws IOException {
        return this.randomFile.read(buffer, offset, count);
    }

    /**
     * 设置文件大小
     *
     * @param length 长度
     */
    public void setLength(long length) throws IOException {
        // May truncate or extend the file through the random-access handle.
        this.randomFile.setLength(length);
    }
}
