/*
 * Measures file and directory sizes, formats byte counts as B/K/M/G text with 1024-based steps,
 * sums OBB sizes, and deletes directory trees. getDirectorySize walks the tree through
 * getFileSize, and deleteRecursively works depth-first.
 */
package app.netutil

import com.velnelin.fastkitty.entity.ObbInfo
import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat

object FileSizeUtil {
    @JvmStatic val instance get() = this
    /**
     * Treats as empty the zero strings that the formatters can produce, plus the fixed "no cache"
     * message; every other string counts as valid.
     */
    fun isValidCacheSize(cacheSize: String): Boolean {
        if (cacheSize == "0B" || cacheSize == "0K" || cacheSize == "0M" || cacheSize == "0G" || cacheSize == "未占用缓存，无需清理") {
            return false
        }
        return true
    }

    /**
     * 取得文件大小
     */
    fun getFileSize(file: File): Long {
        var size: Long = 0
        if (file.exists()) {
            size = file.length()
        } else {
            file.createNewFile()
        }
        return size
    }


    fun getDirectorySize(f: File): Long {
        var size: Long = 0
        // A directory that cannot be listed, or a plain file, contributes 0.
        val flist: Array<File> = f.listFiles() ?: return size
        for (i in 0 until flist.size) {
            size += if (flist[i].isDirectory) {
                getDirectorySize(flist[i])
            } else {
                getFileSize(flist[i])
            }
        }
        return size
    }

    /**
     * Expects a number followed by exactly three suffix characters and rounds the number to one
     * decimal, so "12.34 MB" gives "12.3 MB". A non-numeric prefix or input shorter than three
     * characters throws.
     */
    fun formatSizeText(digital: String): String {
        val df = DecimalFormat("###0.0")
        val s = digital.substring(0, digital.length - 3)
        val s1 = digital.substring(digital.length - 3)
        return df.format(s.toDouble()) + s1

    }

    /**
     * Uses 1024-based units. With leftBackStyle, two decimals are always shown, so 1536 gives
     * "1.50K" instead of "1.5K", and 512 gives "512.00B". Zero is always "0B".
     */
    fun formatSize(size: Long, leftBackStyle: Boolean = false): String {
        val fileSize: String
        val df: DecimalFormat
        df = if (leftBackStyle)
            DecimalFormat("#.00")
        else {
            DecimalFormat("#.##")
        }
        fileSize = if (size == 0L) {
            "0B"
        } else if (size < 1024) {
            df.format(size.toDouble()).toString() + "B"
        } else if (size < 1048576) {
            df.format(size.toDouble() / 1024).toString() + "K"
        } else if (size < 1073741824) {
            df.format(size.toDouble() / 1048576).toString() + "M"
        } else {
            df.format(size.toDouble() / 1073741824).toString() + "G"
        }

        return fileSize
    }

    fun formatSizeCompact(size: Long): String {
        val fileSize: String
        val df: DecimalFormat
        df = DecimalFormat("#.##")
        // Any size below 1024, including non-zero sizes such as 1000, shows as "0B".
        fileSize = if (size < 1024) {
            "0B"
        } else if (size < 1048576) {
            df.format(size.toDouble() / 1024).toString() + "K"
        } else if (size < 1073741824) {
            df.format(size.toDouble() / 1048576).toString() + "M"
        } else {
            df.format(size.toDouble() / 1073741824).toString() + "G"
        }

        return fileSize
    }

    fun totalObbSize(obb: List<ObbInfo>?): Long {
        var total = 0L
        // A null list (a game without OBB files) or an empty list gives 0.
        for (file in obb.orEmpty()) {
            total += file.size
        }
        return total

    }


    // 递归删除目录下的所有文件及子目录下所有文件
    fun deleteRecursively(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children: Array<String> = dir.list() ?: return false
            for (i in children.indices) {
                val success = deleteRecursively(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            return dir.delete()
        } else if (dir != null) {
            return dir.delete()
        } else {
            return false
        }
    }
}
