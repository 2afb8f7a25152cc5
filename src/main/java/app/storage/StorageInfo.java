/*
 * Describes one storage root as a path and a type code, and reports its free and total bytes
 * through StatFs. Construction creates the directory when it is missing, so building an entry has
 * a file system side effect. toString calls both space queries, so each log line that prints an
 * entry performs two StatFs reads.
 */
package app.storage;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import common.log.AppLogger;

import java.io.File;

/**
 * 存储信息实体
 */

public class StorageInfo {
    /**
     * 内部存储
     */
    public static final int TYPE_INTERNAL = 1;
    /**
     * 外部存储
     */
    public static final int TYPE_EXTERNAL = 2;

    /**
     * 存储路径
     */
    public String path;
    /**
     * 存储类型
     */
    public int storageType;

    /**
     * The directory is created if absent and the mkdirs result is ignored; a null path throws
     * NullPointerException from the File constructor.
     */
    public StorageInfo(String path) {
        this.path = path;
        File file = new File(this.path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * The one-argument form leaves storageType at 0, which matches neither TYPE_INTERNAL nor
     * TYPE_EXTERNAL.
     */
    public StorageInfo(String path, int storageType) {
        this(path);
        this.storageType = storageType;
    }

    /**
     * Gets available space.
     *
     * @return the available space
     */
    public long getAvailableSpace() {
        long availableSize = 0;
        try {
            // An empty path, a missing directory or any Throwable leaves the result at 0.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                StatFs stat = new StatFs(path);
                // Both branches use available blocks, which exclude blocks reserved for root.
                // Both factors are long, so 4096-byte blocks times
                // 1,000,000 blocks gives 4,096,000,000 bytes without int overflow.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    long blockSize = stat.getBlockSize();
                    long availableBlocks = stat.getAvailableBlocks();
                    availableSize = blockSize * availableBlocks;
                } else {
                    long blockSize = stat.getBlockSizeLong();
                    long availableBlocks = stat.getAvailableBlocksLong();
                    availableSize = blockSize * availableBlocks;
                }
            }
        } catch (Throwable throwable) {
            AppLogger.log(throwable);
        }
        return availableSize;
    }

    /**
     * Gets path.
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Gets storage type.
     *
     * @return the storage type
     */
    public int getStorageType() {
        return storageType;
    }

    /**
     * Gets total space.
     *
     * @return the total space
     */
    public long getTotalSpace() {
        long totalSize = 0;
        if (!TextUtils.isEmpty(path)) {
            try {
                // Unlike getAvailableSpace, this has no existence check; a StatFs failure on a
                // missing path is caught and logged, leaving 0. Total blocks include reserved
                // ones, so the result is at least the available space.
                StatFs stat = new StatFs(path);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    long blockSize = stat.getBlockSize();
                    long blockCount = stat.getBlockCount();
                    totalSize = blockSize * blockCount;
                } else {
                    long blockSize = stat.getBlockSizeLong();
                    long blockCount = stat.getBlockCountLong();
                    totalSize = blockSize * blockCount;
                }
            } catch (Throwable throwable) {
                AppLogger.log(throwable);
            }
        }
        return totalSize;
    }

    @Override
    public String toString() {
        return "StorageVolume{"
                + "mPath='"
                + path
                + '\''
                + ", mStorageType="
                + storageType
                + ",spaceInfo "
                + getAvailableSpace()
                + "/"
                + getTotalSpace()
                + '}';
    }
}
