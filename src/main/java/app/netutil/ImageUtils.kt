/*
 * Lets the user pick an image from the gallery, decodes it from a content Uri, names a cache file
 * for it and writes it back out as JPEG, optionally shrunk toward a size limit in KB. loadBitmap
 * and createTempImageFile read VPNApplication.context, so the application context must be set
 * before they run. saveBitmap chooses between compressToJpeg and compressBitmapToSize, and
 * compressBitmapToSize builds on compressToJpeg. Errors are printed or shown as a toast rather
 * than thrown, so callers see a null bitmap or a missing or incomplete file instead of an
 * exception.
 */
package app.netutil

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.velnelin.fastkitty.VPNApplication
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object ImageUtils {

    /**
     * 从系统相册选择图片
     */
    fun pickImageFromGallery(fragment: Fragment) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        try {
            // Request code 90 is what the fragment's onActivityResult receives along with the
            // picked image. If starting the activity fails, for example when no app handles
            // ACTION_PICK, a toast is shown instead.
            fragment.startActivityForResult(intent, 90)
        } catch (e: Exception) {
            ToastUtils.showMessage("打开系统相册异常")
        }
    }

    /**
     * 载入位图
     *
     * @param uri 通用资源标识
     * @return Bitmap
     */
    fun loadBitmap(uri: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // The !! turns a null descriptor into an exception that the catch below handles, so
            // the method returns null. A stream that BitmapFactory cannot decode also gives a null
            // bitmap.
            val parcelFileDescriptor: ParcelFileDescriptor = VPNApplication.context.contentResolver.openFileDescriptor(uri, "r")!!
            val fileDescriptor = parcelFileDescriptor.fileDescriptor
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor)
            parcelFileDescriptor.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * 在缓存目录中创建以时间戳命名的JPEG文件
     */
    fun createTempImageFile(sourceIdentity: Int): File {
        // externalCacheDir is null when external storage is unavailable, so the internal cache
        // directory is used instead.
        val cacheDir = VPNApplication.context.externalCacheDir ?: VPNApplication.context.cacheDir
        val cacheDirPath = cacheDir.absolutePath
        // Names follow yyyyMMddHHmmss_<sourceIdentity>.jpg with one-second resolution, so two
        // calls in the same second with the same sourceIdentity return the same path.
        val outputDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
        val fileName = outputDateFormat.format(Date()) + "_${sourceIdentity}.jpg"

        // This only builds the path; nothing is created on disk until saveBitmap opens it.
        return File(cacheDirPath, fileName)
    }

    /**
     * FileOutputStream replaces any existing content of file. sizeDetermine is the KB limit handed
     * to compressBitmapToSize and is ignored when isCompress is false.
     */
    fun saveBitmap(file: File, bitmap: Bitmap, isCompress: Boolean, sizeDetermine: Int) {
        try {
            val outputStream = FileOutputStream(file)
            try {
                if (isCompress) {
                    outputStream.write(compressBitmapToSize(bitmap, sizeDetermine))
                } else {
                    outputStream.write(compressToJpeg(bitmap))
                }

                outputStream.flush()
            } finally {
                // The finally closes the stream even when write throws, and the exception then
                // reaches the catch blocks below.
                outputStream.close()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Quality 100 gives the largest JPEG output. Closing a ByteArrayOutputStream does not clear
     * it, so toByteArray still returns the whole encoding.
     */
    fun compressToJpeg(bitmap: Bitmap): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        try {
            byteArrayOutputStream.flush()
            byteArrayOutputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return byteArrayOutputStream.toByteArray()
    }

    /**
     * 超过指定大小（KB）时按比例缩放位图后再压缩为JPEG
     */
    fun compressBitmapToSize(bitmap: Bitmap, whether: Int): ByteArray {
        val byteArray = compressToJpeg(bitmap)
        // This is the ratio of encoded size to the limit: 300 KB against whether = 100 gives 3.0.
        // whether must be positive, because 0 gives an infinite ratio, zero target dimensions
        // below, and a rejection from createScaledBitmap.
        val bitmapSize: Float = byteArray.size / 1024F / whether
        if (bitmapSize <= 1) {
            return byteArray
        }
        // Area shrinks by the ratio, so each side shrinks by its square root: a ratio of 3.0 turns
        // 3000x2000 into 1732x1154. JPEG size only roughly tracks pixel count, so this single pass
        // lands near the limit, not exactly under it.
        val scale = Math.sqrt(bitmapSize.toDouble())
        val scaleWidth = (bitmap.width / scale).toInt()
        val scaleHeight = (bitmap.height / scale).toInt()
        val dstBitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true)

        return compressToJpeg(dstBitmap)
    }

}
