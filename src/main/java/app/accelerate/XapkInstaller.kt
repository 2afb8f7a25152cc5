/*
 * Brings an archive-packaged app onto the device. copyXapkToCache copies the picked Uri to a fixed
 * temp file in the external cache. extractXapk unpacks that file into the unzip directory, placing
 * .obb entries under the storage root, and reports progress. findApkFile then locates an .apk
 * there, and installApk hands it to the system installer. extractIcon separately writes a .png
 * from the archive to a cache file. The copy and extraction loops stop writing once the caller's
 * CoroutineScope is cancelled.
 */
package app.accelerate

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import app.netutil.ToastUtils
import com.velnelin.fastkitty.VPNApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipFile

/*
应用安装管理器，提供从压缩包提取安装程序、解压文件到指定路径以及启动应用安装的完整流程管理。
 */
object XapkInstaller {

    // 是否是xapk文件
    fun isZipUri(uri: Uri?): Boolean {
        uri ?: return false
        // Opening or reading the Uri may throw; any exception yields false instead of propagating.
        return runCatching {
            val inputStream = VPNApplication.context.contentResolver.openInputStream(uri)
                ?: return false
            inputStream.use { stream ->
                val buffer = ByteArray(7)
                stream.read(buffer, 0, 7)
                // The first seven bytes are rendered as uppercase hex and compared with a fixed
                // header string. Content shorter than seven bytes leaves trailing zero bytes in
                // the buffer.
                val headHexStr = bytesToHex(buffer)
                "504B0304140008" == headHexStr
            }
        }.getOrDefault(false)
    }

    // 进度监听
    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    // 获取解压缩的目录路径
    fun getUnzipDir(): String {
        return Environment.getExternalStorageDirectory().absolutePath + File.separator + "FastKittyXapk"
    }

    // 获取存储根目录
    private fun getStorageRoot(): String {
        // When external storage is not mounted, the parent of the data directory is used instead.
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // sd卡目录
            Environment.getExternalStorageDirectory().path
        } else {
            // data/data 目录
            Environment.getDataDirectory().parentFile.toString()
        }
    }

    // 获取xapk缓存目录路径
    fun getXapkCacheDir(): String {
        return VPNApplication.context.externalCacheDir.toString() + File.separator + "xapk"
    }

    // 弹窗提示安装失败
    fun showInstallFailedToast() {
        ToastUtils.instance.showMessage("安装失败，请检查安装包")
    }

    // 查找解压缩目录下的apk文件
    fun findApkFile(): String {
        val dir = File(getUnzipDir())
        // Returns the first .apk in listing order, which the file system does not guarantee to be
        // sorted. Returns an empty string if the directory cannot be listed or holds no .apk.
        for (f in dir.listFiles() ?: return "") {
            if (f.isFile && f.name.endsWith(".apk")) {
                return f.absolutePath
            }
        }
        return ""
    }

    // 字节数组转换为十六进制字符串
    private fun bytesToHex(bytes: ByteArray?): String? {
        if (bytes == null || bytes.isEmpty()) {
            return null
        } else {
            val sb = StringBuilder()
            for (b in bytes) {
                // Single-digit values get a leading zero, e.g. 0x04 gives "4", which becomes "04";
                // 0x50 stays "50".
                val hex = Integer.toHexString(b.toInt())
                if (hex.length < 2) {
                    sb.append(0)
                }
                sb.append(hex)
            }
            return sb.toString().uppercase()
        }
    }

    // 从指定的URI中拷贝.xapk文件到本地
    fun copyXapkToCache(
        scope: CoroutineScope,
        uri: Uri,
        onProgressListener: ProgressListener
    ): String {
        // The temp file always has the same name, so each copy replaces the previous one;
        // deleteTempXapk removes that same path.
        val dir = getXapkCacheDir()
        val path = "$dir${File.separator}xapkTemp.xapk"
        val dirFile = File(dir)
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }
        val fileApk = File(path)
        if (fileApk.exists()) {
            fileApk.delete()
        }
        fileApk.createNewFile()
        val assetFileDescriptor =
            VPNApplication.context.contentResolver.openFileDescriptor(uri, "r")
        // The total size comes from the file descriptor's statSize and falls back to 0 when no
        // descriptor is returned.
        val totalSize = assetFileDescriptor?.statSize ?: 0L
        assetFileDescriptor?.close()
        var totalBytes = 0L
        val inStream = VPNApplication.context.contentResolver.openInputStream(uri)
        inStream?.use { inputStream ->
            FileOutputStream(fileApk).use { out ->
                var copyBuffer: ByteArray
                val byteLen = 1024 * 8
                copyBuffer = ByteArray(byteLen)
                var readSize = inputStream.read(copyBuffer)
                // Progress is bytes copied over total size: 4 MiB copied out of 16 MiB reports 25.
                // The path is returned whether the loop ended at end of stream or by cancellation.
                while (readSize >= 0 && scope.isActive) {
                    out.write(copyBuffer, 0, readSize)
                    totalBytes += readSize
                    readSize = inputStream.read(copyBuffer)
                    // 回调进度
                    val progress = (totalBytes.toFloat() / totalSize * 100).toInt()
                    onProgressListener.onProgress(progress)
                }
            }
        }
        return path
    }

    // 删除临时的.xapk文件
    fun deleteTempXapk() {
        val path = "${getXapkCacheDir()}${File.separator}xapkTemp.xapk"
        val fileApk = File(path)
        if (fileApk.exists()) {
            fileApk.delete()
        }
    }

    // 提取xapk文件中的icon图片
    fun extractIcon(xapkFile: File): File? {
        val zipFile = ZipFile(xapkFile)
        val entries = zipFile.entries()
        var icon: File? = null
        // 遍历压缩包
        while (entries.hasMoreElements()) {
            val zipEntry = entries.nextElement()
            // 判断是否为目标文件
            if (zipEntry.name.endsWith(".png")) {
                val dir =
                    VPNApplication.context.externalCacheDir.toString() + File.separator + "xapkImg"
                val path = dir + File.separator + "icon.png"
                val dirFile = File(dir)
                if (!dirFile.exists()) {
                    dirFile.mkdirs()
                }
                val fileImg = File(path)
                icon = fileImg
                if (fileImg.exists()) {
                    fileImg.delete()
                }
                fileImg.createNewFile()
                val inputStream: InputStream? = zipFile.getInputStream(zipEntry)
                inputStream?.use { inStream ->
                    FileOutputStream(fileImg).use { fout ->
                        inStream.copyTo(fout)
                    }
                }
            }
        }
        zipFile.close()
        // 返回最终的icon文件对象
        return icon
    }

    // 解压xapk文件
    fun extractXapk(
        scope: CoroutineScope,
        xapkFile: File,
        onProgressListener: ProgressListener
    ) {
        val zipFile = ZipFile(xapkFile)
        // try/finally closes the archive even if extraction throws.
        try {
        val entries = zipFile.entries()
        val dirFile = File(getUnzipDir())
        // Only the directory's direct children are deleted, because File.delete does not recurse.
        if (dirFile.exists()) {
            for (file in dirFile.listFiles() ?: emptyArray()) {
                if (file.exists()) {
                    file.delete()
                }
            }
        }
        var totalBytes = 0L
        var totalSize = 0L
        // 计算总大小
        while (entries.hasMoreElements()) {
            val entry = entries.nextElement()
            totalSize += entry.size
        }
        // 遍历压缩包
        val entries2 = zipFile.entries()
        while (entries2.hasMoreElements()) {
            val zipEntry = entries2.nextElement()
            // 解压
            var entryBase = getUnzipDir()
            // obb文件解压到存储根目录下
            if (zipEntry.name.endsWith(".obb")) {
                entryBase = getStorageRoot()
            }
            val entryPath = entryBase + File.separator + zipEntry.name
            // 跳过落在目标目录之外的条目
            if (!isInsideDir(entryBase, entryPath)) {
                continue
            }
            // 判断是目录还是文件
            if (zipEntry.isDirectory) {
                val pathFile = File(entryPath)
                pathFile.mkdirs()
            } else {
                // 检查父目录
                val parentPath = entryPath.substring(0, entryPath.lastIndexOf('/'))
                val parentFile = File(parentPath)
                if (!parentFile.exists()) {
                    parentFile.mkdirs()
                }
                // 获取文件输出
                val entryFile = File(entryPath)
                if (entryFile.exists()) {
                    entryFile.delete()
                }
                entryFile.createNewFile()
                // 读取压缩包，写入文件
                val inputStream: InputStream? = zipFile.getInputStream(zipEntry)
                inputStream?.use { inStream ->
                    FileOutputStream(entryFile).use { out ->
                        var buffer: ByteArray
                        val byteLen = 1024 * 8
                        buffer = ByteArray(byteLen)
                        var readSize = inStream.read(buffer)
                        // totalBytes accumulates across entries, so the reported percentage rises
                        // monotonically over the whole extraction.
                        while (readSize >= 0 && scope.isActive) {
                            out.write(buffer, 0, readSize)
                            totalBytes += readSize
                            readSize = inStream.read(buffer)
                            // 回调进度
                            val progress = (totalBytes.toFloat() / totalSize * 100).toInt()
                            onProgressListener.onProgress(progress)
                        }
                    }
                }
            }
        }
        } finally {
            zipFile.close()
        }
    }

    // 判断路径是否位于指定目录之内
    private fun isInsideDir(baseDir: String, path: String): Boolean {
        val base = File(baseDir).canonicalPath
        val target = File(path).canonicalPath
        // The separator is appended before comparing, so with base /a/b the path /a/bc/x is
        // rejected while /a/b/x is accepted.
        return target == base || target.startsWith(base + File.separator)
    }

    // 安装APK文件
    fun installApk(
        context: Context,
        filePath: String
    ) {
        // android7 FileProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            var file = File(filePath)
            if (filePath.startsWith("file://")) {
                file = File(filePath.substring(7))
            }
            val contentUri = FileProvider.getUriForFile(
                context, context.packageName + ".fileprovider.provider", file
            )
            intent.setData(contentUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The first attempt uses ACTION_INSTALL_PACKAGE without FLAG_ACTIVITY_NEW_TASK. If
            // starting it throws, an ACTION_VIEW intent with the package MIME type and NEW_TASK is
            // tried, and if that also throws a toast is shown.
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                val intent2 = Intent(Intent.ACTION_VIEW)
                intent2.setDataAndType(contentUri, "application/vnd.android.package-archive")
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    context.startActivity(intent2)
                } catch (e: Exception) {
                    showInstallFailedToast()
                }
            }
            // android7以前
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            // Before API 24 a plain file Uri is passed straight to ACTION_VIEW.
            intent.setDataAndType(Uri.fromFile(File(filePath)), "application/vnd.android.package-archive")
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                showInstallFailedToast()
            }
        }
    }
}
