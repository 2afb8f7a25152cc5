/*
 * File system helpers built on java.io and Android's TextUtils: existence checks, recursive
 * delete, rename, a write probe, text reading, stream copying and closing. Most methods report
 * failure as false or an empty string instead of throwing. writeStreamToFile chains copyStream and
 * closeQuietly, and deleteByPath hands off to deleteRecursively. openZipFile can still raise an
 * exception, which it rethrows unchecked through sneakyThrow.
 */
package app.util;

import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.zip.ZipFile;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * True when the path is not empty and a file exists there.
     */
    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean deleteByPath(String propertyPath) {
        // A null or empty path returns false rather than counting as already deleted, unlike
        // deleteRecursively, which returns true for a missing file.
        if (!TextUtils.isEmpty(propertyPath)) return deleteRecursively(new File(propertyPath));
        return false;
    }

    /**
     * description: 设置目录及其所有父目录(到cache目录为止)为world accessible. SDK >= 9使用系统API设置可读 可执行, SDK < 9使用chmod 777
     *
     * @param file dir
     */
    public static void setWorldAccessible(final File file) {
        if (file == null) {
            return;
        }
        // Recursion stops at a path ending in "cache", so that directory and its ancestors are
        // left unchanged; a path with no such ancestor is walked up to the root.
        if (file.getPath().endsWith("cache") || file.getPath().endsWith("cache/")) {
            return;
        }
        if (file.getParentFile() != null) {
            // Parents are handled before the file itself, so permissions are applied from the
            // outermost directory inward.
            setWorldAccessible(file.getParentFile());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Passing false for ownerOnly grants read and execute to all users, not just the
            // owner.
            file.setReadable(true, false);
            file.setExecutable(true, false);
        } else {
            try {
                Runtime.getRuntime().exec("chmod 777 " + file.getPath());
            } catch (IOException e) {
                //ignore
            }
        }
    }

    /**
     * 递归删除文件夹
     *
     * @param fileOrDirectory 需要删除的文件或文件夹对象
     * @return 是否成功删除，即使文件或文件夹本身就不存在, 也返回true
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        try {
            if (fileOrDirectory == null || !fileOrDirectory.exists()) {
                return true;
            }

            // Children are removed depth-first because File.delete cannot remove a non-empty
            // directory.
            if (fileOrDirectory.exists() && fileOrDirectory.isDirectory()) {
                File[] rf = fileOrDirectory.listFiles();
                if (rf.length > 0) {
                    for (File file : rf) {
                        deleteRecursively(file);
                    }
                }
                // The directory itself is deleted only after every entry is gone. If entries
                // remain, the directory is reported as not deleted.
                if (fileOrDirectory.listFiles().length == 0) {
                    return fileOrDirectory.delete();
                }
                return false;
            } else if (fileOrDirectory.isFile()) {
                return fileOrDirectory.delete();
            }
            // An entry that exists but is neither a file nor a directory counts as success.
            return true;
        } catch (Exception e) {
            // Any exception thrown while listing or deleting is reported as false.
            return false;
        }
    }

    /**
     * description: 打开zip文件, 失败时重试, 最多3次. 最后一次的IOException会被原样抛出(未声明)
     */
    public static ZipFile openZipFile(File file) {
        IOException lastException = null;
        // Up to three attempts, with a 16 ms pause after each failure, including the last; an
        // interrupt during the pause is swallowed and the loop continues.
        for (int i = 0; i < 3; i++) {
            try {
                return new ZipFile(file);
            } catch (IOException e) {
                lastException = e;
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e1) {
                }
            }
        }
        // lastException is non-null here because the loop only ends by returning or after three
        // failures. sneakyThrow rethrows this checked IOException although the method declares no
        // throws clause.
        throw FileUtils.<RuntimeException>sneakyThrow(lastException);
    }

    /**
     * description: 重命名
     */
    public static boolean renameFile(String srcFileName, String newFileName) {
        if (TextUtils.isEmpty(srcFileName) || TextUtils.isEmpty(newFileName)) {
            return false;
        }
        File srcFile = new File(srcFileName);
        if (!srcFile.exists()) {
            return false;
        }
        File dstFile = new File(newFileName);
        // The absolute form is used so that a bare file name still resolves to a parent directory
        // (the working directory) instead of null.
        File dstParent = dstFile.getAbsoluteFile().getParentFile();
        if (dstParent == null || !dstParent.exists() || !dstParent.canWrite()) {
            return false;
        }
        return srcFile.renameTo(dstFile);
    }

    /**
     * description: 是否文件夹可写
     */
    public static boolean canWriteDirectory(File basePath) {
        boolean canWriteDirectory = false;
        try {
            // A probe file in basePath: any earlier copy is deleted, then a fresh one is created
            // and written, and the probe is left in place afterwards.
            File file = new File(basePath, ".test.txt");
            if (file.exists()) {
                file.delete();
            }
            if (!file.exists()) {
                RandomAccessFile randFile = new RandomAccessFile(file, "rw");
                try {
                    // writeChars stores "ok" as two 2-byte chars, 4 bytes in all; reaching the
                    // flag means creation and write both succeeded.
                    randFile.writeChars("ok");
                    randFile.close();
                    canWriteDirectory = true;
                } finally {
                    // Also runs after the explicit close, where a second close of the same file is
                    // harmless; when an exception is thrown it is the only close.
                    closeQuietly(randFile);
                }
            }
        } catch (Exception e) {
        }
        // Any failure, for example a missing or read-only directory, leaves the result false.
        return canWriteDirectory;
    }

    public static String readTextFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            // The buffer is sized from available(), filled with one read and decoded as UTF-8; a
            // missing file or an IOException yields "".
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            //ignore
        } finally {
            closeQuietly(inputStream);
        }
        return "";
    }

    /**
     * description: 关闭
     */
    public static void closeQuietly(final Object... closeable) {
        // A null array is ignored; elements are closed in order, and an IOException from one does
        // not stop the rest.
        if (closeable == null) {
            return;
        }
        for (Object c : closeable) {
            try {
                if (c != null) {
                    // The ZipFile and Cursor branches are tested before Closeable. An OutputStream
                    // is flushed before closing so buffered bytes are written, and objects of no
                    // listed type are skipped.
                    if (c instanceof ZipFile) {
                        ((ZipFile) c).close();
                    } else if (c instanceof Cursor) {
                        ((Cursor) c).close();
                    } else if (c instanceof FileChannel) {
                        ((FileChannel) c).close();
                    } else if (c instanceof RandomAccessFile) {
                        ((RandomAccessFile) c).close();
                    } else if (c instanceof InputStream) {
                        ((InputStream) c).close();
                    } else if (c instanceof OutputStream) {
                        ((OutputStream) c).flush();
                        ((OutputStream) c).close();
                    } else if (c instanceof Closeable) {
                        ((Closeable) c).close();
                    }
                }
            } catch (IOException e) {
                //ignore
            }
        }
    }

    /**
     * description:将字节输入流写入文件
     * @param in  字节输入流
     * @param file 输出文件
     */
    public static boolean writeStreamToFile(InputStream in, File file) {
        boolean result = false;
        FileOutputStream out = null;
        try {
            if (file.exists()) {
                // An existing file is deleted first so that the stream replaces it entirely.
                file.delete();
            }
            out = new FileOutputStream(file);
            copyStream(in, out);
            // sync forces the written bytes to the storage device before success is reported; the
            // input stream is not closed here and stays the caller's to close.
            out.getFD().sync();
            result = true;
        } catch (IOException e) {
            result = false;
        } finally {
            closeQuietly(out);
        }
        return result;
    }

    /**
     * description: 拷贝流
     */
    public static boolean copyStream(InputStream input, OutputStream output) {
        try {
            // Copies in 8 KiB chunks until read returns -1, then flushes; neither stream is
            // closed.
            byte[] buffer = new byte[8 * 1024];
            int count = 0;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            output.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged; T is inferred as
        // RuntimeException at the call site, which lets a checked exception escape without a
        // throws clause.
        throw (T) thrown;
    }
}
