/*
 * Keeps an in-memory copy of the current 1048576-byte block of a file being downloaded, so the
 * block's bytes can be returned by `copyBuffer` for per-block checks. `readFromInput` copies
 * network data in chunks of up to 8192 bytes into the buffer and writes the same bytes to the file
 * through the writer. `loadTail` and `switchBlock` refill the buffer from bytes already on disk,
 * for resuming or moving to another block. Their `seek` and `read` calls move the writer's
 * random-access file pointer. `bufferLength` is shared by all methods as the count of valid bytes
 * at the start of `buffer`.
 */
package f.f.storage;

import app.download.log.DownloadLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用于处理缓存数据到本地文件的操作,单片最大 1M 数据,默认大小也是1M
 */
public class StreamBuffer {

    /**
     * 文件所下载起始位置
     */
    public int rangeStart;

    /**
     * 文件所下载的结束位置
     */
    public int rangeEnd;

    /**
     * 当前加载到缓冲区中的文件片索引
     */
    public int blockIndex;

    /**
     * 缓存区
     */
    public byte[] buffer;

    /**
     * 当前缓冲区的中的数据大小
     */
    public int bufferLength = 0;

    /**
     * 文件操作类
     */
    public RandomFileWriter writer;

    /**
     * 网络加载的数据流
     */
    public InputStream input;

    /**
     * Leaves `input` null, so `readFromInput` needs the two-argument constructor or `input`
     * assigned first.
     */
    public StreamBuffer(RandomFileWriter writer) {
        this.writer = writer;
        // 1M 缓冲区
        buffer = new byte[1048576];
    }

    public StreamBuffer(InputStream input, RandomFileWriter writer) {
        this(writer);
        this.input = input;
    }

    /**
     * 加载一个已经写入到文件中的最后一片内容到缓冲区
     *
     * @param position 下载任务的位置
     */
    public void loadTail(long position) throws IOException {
        // `len` is the number of bytes past the last full block. For example, position 2621440
        // gives len 524288, read from offset 2097152. A position that is a multiple of 1048576
        // leaves the buffer untouched.
        int len = (int) (position % 1048576L);
        if (len == 0) {
            return;
        }
        DownloadLogger.logMessage("读取上一次已经写入文件的内容, position:{} ,len:{}", position, len);
        long filePointer = position - len;
        this.writer.seek(filePointer);
        int total = 0;
        // Loops because a read may return fewer bytes than asked. It stops early at end of file,
        // so `bufferLength` can end up below `len`.
        while (total < len) {
            int n = this.writer.read(buffer, total, len - total);
            if (n <= 0) {
                break;
            }
            total += n;
        }
        // 将最后一块数据读到缓冲区
        bufferLength = total;
    }

    /**
     * 因为每次最多只能读取到1M,剩下的块应该是在文件中,因此需要加载剩下的文件到缓冲区
     *
     * @param index  当前文件片的索引
     * @param length 最新的文件大小
     */
    public void switchBlock(int index, long length) throws IOException {
        // Does nothing when the requested index is already loaded, which includes the index that
        // `setRange` recorded.
        if (blockIndex == index) {
            return;
        }
        // Index is 1-based, so block 1 starts at 0. With index 3 and length 2500000, start is
        // 2097152 and `blockEnd` is 402848, so 402848 bytes are read. If length is at or below
        // start, nothing is read and `bufferLength` becomes 0.
        long start = (index - 1L) * 1048576L;
        long blockEnd = length - start;
        long blockLength;
        if (blockEnd > 1048576L) {
            blockLength = 1048576L;
        } else {
            blockLength = blockEnd;
        }
        // 定位当前文件片需要的起始位置
        writer.seek(start);
        // 读取长度
        int total = 0;
        // 加载到缓冲区中,方便后续数据校验
        while (total < blockLength) {
            int n = writer.read(buffer, total, (int) blockLength - total);
            if (n <= 0) {
                break;
            }
            total += n;
        }
        bufferLength = total;
        blockIndex = index;
    }

    /**
     * @param start 开始位置
     * @param end   结束位置
     */
    public void setRange(int start, int end) {
        rangeStart = start;
        rangeEnd = end;
        // Recording `end` as the block index makes a following `switchBlock(end, ...)` a no-op.
        blockIndex = end;
        // An empty range skips the sync to disk.
        if (start == end) {
            return;
        }
        // 数据刷新到磁盘
        writer.syncQuietly();
    }

    public int getBlockIndex() {
        return blockIndex;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    /**
     * 用于计算一片内容的md5信息
     *
     * @return 单片文件的内容
     */
    public byte[] copyBuffer() {
        // A partial block is copied to an array of exactly `bufferLength` bytes. A full block
        // returns the live buffer itself, which the next `readFromInput` overwrites.
        if (bufferLength < 1048576) {
            byte[] copyBuffer = new byte[bufferLength];
            System.arraycopy(buffer, 0, copyBuffer, 0, bufferLength);
            return copyBuffer;
        }
        return buffer;
    }

    /**
     * 获取当前缓冲区的中数据大小
     */
    public int getBufferLength() {
        return bufferLength;
    }

    /**
     * 从输入流读取数据到缓冲区,并写入文件.
     */
    public int readFromInput() throws IOException {
        // This reads at most 8192 bytes per call. A buffer that was full is reset here, so the
        // next call starts a new block. A call that fills the buffer returns the negated count:
        // from 1044480 bytes, reading 4096 returns -4096. End of stream returns -1, as does a
        // one-byte read that fills the buffer; a full getBufferLength tells the two apart.
        int eachReadSize = 8192;
        if (1048576 == bufferLength) {
            bufferLength = 0;
        }
        int remain = 1048576 - bufferLength;
        if (remain > eachReadSize) {
            remain = eachReadSize;
        }
        // New bytes are appended at `bufferLength`, after the data already held.
        int len = input.read(buffer, bufferLength, remain);
        // At end of stream nothing is written and `bufferLength` stays unchanged.
        if (len != -1) {
            // 写入文件的同时保留在缓冲区
            writer.write(buffer, bufferLength, len);
            bufferLength = bufferLength + len;
        }
        if (1048576 == bufferLength) {
            // 缓冲区已满时返回负值
            return -len;
        }
        return len;
    }

    /**
     * 描述缓冲区开头的几个字节
     *
     * @return 开头字节的十六进制描述
     */
    public String describeHead() {
        StringBuilder sb = new StringBuilder();
        if (bufferLength == 0) {
            // Only the empty case ends with a newline.
            sb.append("first few bytes:无\n");
        } else {
            sb.append("first few bytes:");
            // Shows up to the first 10 bytes, each as a space plus two lowercase hex digits; for
            // example, byte 0x0A appears as " 0a".
            for (int i = 0; i < 10 && i < bufferLength; i++) {
                String hex = Integer.toHexString(buffer[i] & 0xFF);
                if (hex.length() == 1) {
                    sb.append(" 0");
                } else {
                    sb.append(" ");
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

    /**
     * 描述缓冲区数据末尾的几个字节
     *
     * @return 末尾字节的十六进制描述
     */
    public String describeTail() {
        StringBuilder sb = new StringBuilder();
        if (bufferLength == 0) {
            sb.append("last few bytes:无\n");
        } else {
            // Starts 10 bytes before the end, clamped to 0 when there are fewer; with 4 bytes
            // held, all 4 are shown.
            int start = bufferLength - 10;
            if (start < 0) {
                start = 0;
            }
            sb.append("last  few bytes:");
            for (int i = start; i < bufferLength; i++) {
                String hex = Integer.toHexString(buffer[i] & 0xFF);
                if (hex.length() == 1) {
                    sb.append(" 0");
                } else {
                    sb.append(" ");
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }
}
