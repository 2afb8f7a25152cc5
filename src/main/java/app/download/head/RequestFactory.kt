/*
 * Chooses the download task implementation for a model, running on the IO dispatcher. A model with
 * OBB files always gets an OBB task. Otherwise a TR task is used when the TR checks and the P2P
 * check pass, and a piece task when the TR checks and piece verification pass; a head task is the
 * fallback. A fresh OKHttp download is first switched to single-thread piece mode if an MD5 error
 * was recorded earlier.
 */
package app.download.head

import android.text.TextUtils
import app.prefs.PrefsFacade
import app.download.DownloadKeys
import app.download.DownloadManager
import app.download.DownloadTask as DownloadModel
import app.download.HttpClientType
import app.download.grayscale.GrayscaleTest
import app.download.log.DownloadLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RequestFactory {

    /**
     * 创建请求
     */
    @JvmStatic
    suspend fun createRequest(model: DownloadModel): DownloadTask<*> = withContext(Dispatchers.IO) {

        val defEngineType = model.engineType

        DownloadLogger.logMessage("默认下载类型为:{}", defEngineType)

        // This grayscale result is only used in the MD5-error check below; the support checks read
        // model.engineType instead.
        val engineType = GrayscaleTest.instance.selectDownloadImpl(model)

        DownloadLogger.logMessage("灰度配置后下载类型为:{}", engineType)

        if (model.getObbFiles() != null) {
            DownloadLogger.logMessage("ppkModel 不为空, PPK 类型下载")
            model.clearEngine(HttpClientType.OKHttp)
            return@withContext ObbDownloadTask(model)
        }

        // Only a download with zero completed bytes is switched, so a partly downloaded file keeps
        // its engine and thread count.
        if (model.completedBytes == 0L && engineType == HttpClientType.OKHttp) {

            if (PrefsFacade.get<Boolean>(DownloadKeys.DOWNLOAD_FILE_MD5_ERROR)) {
                DownloadLogger.logMessage("出现过MD5错误, 默认改成单线程 和 分片校验")
                model.clearEngine(HttpClientType.OKHttpPiece)
                model.putExtra("download.concurrent.download.thread", 1)
            }
        }

        val downloadTrSupported = supportsTrDownload(model)
        DownloadLogger.logMessage("是否支持分片下载:{}", downloadTrSupported)

        // Order matters: both branches need supportsTrDownload, and P2P is tried first; e.g. a 20
        // MiB file with a TR id but an OKHttpPiece engine fails P2P and becomes a piece task if
        // the piece-verify pref is on.
        if (downloadTrSupported && supportsP2P(model)) {  // P2P下载
            TrDownloadTask(model)
        } else if (downloadTrSupported && supportsPieceVerify(model)) { // 分片下载
            PieceDownloadTask(model)
        } else {
            HeadDownloadTask(model)
        }
    }

    /**
     * 检查是否支持 P2P 下载
     */
    @JvmStatic
    fun supportsP2P(model: DownloadModel): Boolean {
        if (model.engineType != HttpClientType.TRShare) {
            DownloadLogger.logMessage("下载类型:{}, 不支持P2P下载", model.engineType)
            return false
        }

        val canDownloadTr: Boolean = true

        val dm = DownloadManager.getInstance()
        // toTypedArray iterates a copy of the task values. Any other TRShare task with a different
        // file name blocks P2P, while tasks with the same file name, including this model's own
        // entry, are skipped.
        for (task in dm.allTasks.values.toTypedArray()) {
            if (task.engineType != HttpClientType.TRShare) {
                continue
            }

            if (model.fileName != task.fileName) {
                DownloadLogger.logMessage("已存在一条TR类型的下载记录, 包名:{}", task.fileName)
                return false
            }
        }
        return canDownloadTr
    }

    /**
     * 是否支持 tr 下载(非PPK, 非增量更新, 文件大小超过10M, trId 不为空)
     *
     * @return true 支持trShare下载
     */
    @JvmStatic
    fun supportsTrDownload(model: DownloadModel): Boolean {

        if (model.getObbFiles() != null) {
            // PPK 类型的游戏，不支持 tr 下载
            DownloadLogger.logTaskTagged(model, "checkDownloadType", "PPK类型的游戏，不支持tr下载")
            return false
        }

        // 增量更新判断
        if (model.isCancelled) {
            DownloadLogger.logTaskTagged(model, "checkDownloadType", "增量更新，不支持tr下载")
            return false
        }

        // 检查文件大小
        if (model.totalBytes <= 10 * 1024 * 1024) {
            DownloadLogger.logTaskTagged(model, "checkDownloadType", "游戏大小小于10M，不支持tr下载")
            return false
        }

        // 检查种子
        val trId = model.getExtra("download.tr.id", "")

        // Both an empty id and the literal "0" count as having no seed.
        if (TextUtils.isEmpty(trId) || "0" == trId) {
            DownloadLogger.logTaskTagged(model, "checkDownloadType", "trId 为空，不支持tr下载")
            return false
        }

        return true
    }

    fun supportsPieceVerify(model: DownloadModel): Boolean {
        var enablePieceVerify = PrefsFacade.get<Boolean>(DownloadKeys.DOWNLOAD_ENABLE_PIECE_VERIFY)
        // Piece verification needs both the preference flag and the OKHttpPiece engine; either
        // being false gives false.
        enablePieceVerify = enablePieceVerify && model.engineType == HttpClientType.OKHttpPiece
        return enablePieceVerify
    }
}
