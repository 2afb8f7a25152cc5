/*
 * Asks the server how to handle an MD5 mismatch for a download and applies its answer to the
 * task's model. verifyMd5 picks the original URL if one is stored, else the current URL, and sends
 * the model's MD5 with the encoded URL through fetchServerMd5. Depending on the reply it replaces
 * the MD5, clears it, or stops the task; when downloading continues, the TR id is cleared as well.
 */
package app.download.redirect

import android.text.TextUtils
import app.common.core.ApplicationSwapper
import app.download.log.DownloadLogger
import app.download2.HttpClientHolder
import app.download.head.DownloadTask
import okhttp3.Request
import org.json.JSONObject
import java.net.URLEncoder

internal object Md5Checker {
    /** MD5 校验，根据服务端返回结果修改 downloadMd5
     * @param dr 下载请求
     * @return true 停止下载
     */
    fun verifyMd5(dr: DownloadTask<*>): Boolean {
        val log = dr.logger
        log.appendLog("接口MD5与CDN接口MD5不一致, 请求服务端进行校验")
        val downloadModel = dr.config

        var downloadUrl = downloadModel.getExtra<String>("download.original.url")
        if (TextUtils.isEmpty(downloadUrl)) {
            downloadUrl = downloadModel.url
        }
        val uri = downloadUrl.replace("(\\w*)://(.*?)/".toRegex(), "/")

        // The whole URL, scheme included, is encoded for the query parameter.
        val uriEncoded = URLEncoder.encode(downloadUrl)

        log.appendLog("ur:$uri, uriEncoded:$uriEncoded, apiMD5:${downloadModel.md5}")

        val md5 = downloadModel.md5
        val md5Result = fetchServerMd5(md5, uriEncoded, log)

        // A null result, from a failed request or a code other than 100, leaves the model
        // unchanged and returns false.
        if (null != md5Result) {
            if (!TextUtils.isEmpty(md5Result.md5File)) {
                log.appendLog("服务端返回的MD5不为空, 设置为接口MD5, 清空下载信息和种子信息, 使用整个文件校验")
                downloadModel.md5 = md5Result.md5File
                downloadModel.putExtra("download.tr.id", "")
            } else {
                // md5Check values other than 0 or 1 fall through and return false without changing
                // the model.
                if (md5Result.md5Check == 0) {
                    log.appendLog("服务端返回的MD5为空, md5Check为0, 进行下载, 清空MD5和种子信息, 不进行MD5校验")
                    downloadModel.md5 = ""
                    downloadModel.putExtra("download.tr.id", "")
                } else if (md5Result.md5Check == 1) {
                    log.appendLog("服务端返回的MD5为空, md5Check为1, 停止下载 变更为网络错误")
                    // 变更为网络错误
                    downloadModel.applyState(7)
                    downloadModel.cancel()
                    return true
                }
            }
        }
        return false
    }

    class Md5Result(val md5File: String, val md5Check: Int)

    fun fetchServerMd5(md5: String, uriEncoded: String, log: DownloadLogger): Md5Result? {
        var md5Result: Md5Result? = null
        try {
            val stringResolver = ApplicationSwapper.getInstance().getStringResolver()
            // The MD5 is appended as given, while the URI arrives already encoded.
            var url = stringResolver.getHostUrl(1) + "/android/box/game/v1.0/version-checkMd5.html?md5="
            url += md5
            url += "&uri=$uriEncoded"

            val request = Request.Builder()
                    .get()
                    .url(url)
                    .build()
            // execute() is synchronous, so the calling thread blocks until the server replies.
            val response = HttpClientHolder.client.newCall(request).execute()
            val responseBody = response.body
            if (null != responseBody) {
                val json = responseBody.string()
                if (null != json) {
                    log.appendLog("服务端返回json信息:{}", json)
                    val jsonObject = JSONObject(json)
                    val code = jsonObject.getInt("code")
                    // Only code 100 yields a result. optString gives "" for a missing md5_file and
                    // optInt gives 0 for a missing md5_check, so a result lacking both means
                    // continuing without MD5 verification.
                    if (100 == code) {
                        val `object` = jsonObject.getJSONObject("result")
                        val md5File = `object`.optString("md5_file")
                        val md5Check = `object`.optInt("md5_check")

                        md5Result = Md5Result(md5File, md5Check)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including network or JSON errors, is logged here and yields null.
            log.appendLog("请求下载地址对应的MD5失败, {} ", e)
        }
        return md5Result
    }
}
