/*
 * Fetches grayscale download-engine rules and plugin-deletion rules from a server, then uses the
 * rules to choose an engine per download task. pullGrayscaleConfig starts both fetches
 * concurrently in the background. The first fetch refills configMap, keyed by package name. The
 * second fetch applies deletion rules through deleteOldPlugin until one of them matches. Later,
 * selectDownloadImpl looks up a task's package in configMap and checks the rule's time window. It
 * then asks the server through checkMaxConcurrency before switching the engine, and it marks the
 * task so this decision is made at most once.
 */
package app.download.grayscale

import app.download.DownloadKeys.DOWNLOAD_LOAD_PLUGIN_PATH
import app.download.DownloadKeys.DOWNLOAD_LOAD_PLUGIN_VERSION
import app.download.DownloadManager
import app.download.DownloadTask
import app.download.HttpClientType
import app.download.log.DownloadLogger
import app.download2.HttpClientHolder
import app.prefs.PrefsFacade
import app.util.AppContext
import app.util.AppUtils
import common.log.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * 下载引擎灰度测试
 */
object GrayscaleTest {
    @JvmStatic val instance get() = this

    /**
     * Only read by pullGrayscaleConfig; when it is false, no rules are fetched and configMap stays
     * empty.
     */
    private var enabled = true

    /**
     * Written from an IO coroutine during a refresh while selectDownloadImpl may be reading it,
     * which is why it is a concurrent map.
     */
    val configMap = ConcurrentHashMap<String, GrayConfig>()

    var versionCode: Int = 0
        private set

    init {
        // Read once when the object is first used, falling back to 0 when package info is
        // unavailable; it is sent as the version query parameter.
        versionCode = AppUtils.getPackageInfo2()?.versionCode ?: 0
    }

    /**
     * 灰度测试入口
     */
    fun pullGrayscaleConfig() {
        if (!enabled) {
            return//禁用灰度测试
        }
        // In any other process configMap is never filled, so selectDownloadImpl there leaves every
        // task's engine unchanged.
        if (AppUtils.getProcessName(AppContext.getContext()) != "com.example.app") {
            return//只有主进程才会请求
        }
        // The two child coroutines run side by side; each one switches to the IO dispatcher and
        // catches its own exceptions.
        GlobalScope.launch {
            launch {
                syncGetGrayScaleConfig()
            }

            launch {
                syncGetDeletePluginConfig()
            }
        }
    }

    /**
     * 请求灰度配置数据
     */
    suspend fun syncGetGrayScaleConfig() {
        withContext(Dispatchers.IO) {
            try {
                val request = Request.Builder().get()
                    .url("https://gray.example/api/v1/gd/limit?packag=all&version=${versionCode}").build()
                val response = HttpClientHolder.getClient().newCall(request).execute()
                // A missing body ends the call and leaves the previous configMap untouched.
                val body = response.body ?: return@withContext
                val resultString = body.string() ?: return@withContext
                val resultJson = JSONObject(resultString)
                if (100 == resultJson.getInt("code")) {
                    val dataList = resultJson.getJSONArray("result")
                    // The map is cleared only after a code-100 reply, so packages dropped by the
                    // server lose their rule. Lookups made during the refill can see a partial
                    // map. If a package name appears twice, the later entry wins.
                    configMap.clear()
                    (0 until dataList.length()).forEach {
                        val config = GrayConfig.parse(dataList.getJSONObject(it))
                        configMap[config.packageName] = config
                        AppLogger.debug("灰度配置解析成功 ${config}")
                    }
                }
            } catch (e: Exception) {
                // A failure partway through the loop leaves only the rules parsed before it.
                AppLogger.error("请求灰度配置数据失败 ", e)
            }
        }
    }

    /**
     * 获取删除旧插件的标识
     */
    suspend fun syncGetDeletePluginConfig() {
        withContext(Dispatchers.IO) {
            try {
                val request = Request.Builder().get()
                    .url("https://gray.example/api/v1/plugins/del").build()
                val response = HttpClientHolder.getClient().newCall(request).execute()
                val body = response.body ?: return@withContext
                val resultString = body.string() ?: return@withContext
                val resultJson = JSONObject(resultString)
                if (100 == resultJson.getInt("code")) {
                    val dataList = resultJson.getJSONArray("result")
                    (0 until dataList.length()).forEach {
                        val config = PluginConfig.parse(dataList.getJSONObject(it))
                        val isDeleted = deleteOldPlugin(config)
                        if (isDeleted) {
                            //删除成功即退出
                            return@withContext
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.error("请求灰度配置数据失败 ", e)
            }
        }
    }

    /**
     * 下载引擎灰度测试入口方法
     */
    fun selectDownloadImpl(model: DownloadTask): HttpClientType {
        //是否尚未设置过灰度参数
        val validTime = model.getExtraOrDefault("download.task.argrayscale.test", true)
        // A task is marked false once its check has run inside a rule's window, so later calls
        // return its current engine unchanged.
        if (validTime == false) {
            DownloadLogger.logMessage("已设置过灰度测试类型, 不再设置灰度参数")
            return model.engineType
        }
        val pkgName = model.packageName
        // With no rule for the package, the marker stays true, so a later call can still apply a
        // rule after configMap is refreshed.
        val grayConfig = configMap[pkgName]
        if (grayConfig != null) {
            val currentTimeMillis = System.currentTimeMillis()
            DownloadLogger.logMessage("当前时间:{}, 灰度开始时间:{},灰度结束时间:{}", currentTimeMillis, grayConfig.beginTime, grayConfig.endTime)
            // Both bounds are exclusive: with begin 1000 and end 2000, a time of 1000 or 2000 is
            // outside the window.
            if (currentTimeMillis > grayConfig.beginTime && currentTimeMillis < grayConfig.endTime) {
                // Inside the window, the marker is set to false whether or not the concurrency
                // check passes, so each task gets one chance. Outside the window, the marker stays
                // true.
                DownloadLogger.logMessage("符合灰度时间配置条件, 开始请求最大并发数")
                //满足是否最大并发数
                if (checkMaxConcurrency(model.packageName)) {
                    //切换为灰度配置的下载引擎类型
                    model.clearEngine(HttpClientType.valueOf(grayConfig.type))
                }
                //设置过灰度参数后, 不再设置
                model.putExtra("download.task.argrayscale.test", false)
            }
        }
        return model.engineType
    }

    /**
     * 最大并发数请求
     */
    fun checkMaxConcurrency(pkg: String): Boolean {
        // The post-decrement runs the body for count values 3, 2 and 1, so there are exactly three
        // attempts.
        var count = 3
        while (count-- > 0) {
            try {
                val request = Request.Builder().get()
                    .url("https://gray.example/api/v1/gdc/check?packag=${pkg}&version=${versionCode}").build()
                // Each attempt uses a derived client with a 2-second connect timeout and no
                // connection retry. This call blocks the calling thread.
                val response = HttpClientHolder.getClient().newBuilder()
                    .retryOnConnectionFailure(false)
                    .connectTimeout(2000, TimeUnit.MILLISECONDS)
                    .build().newCall(request).execute()
                // A missing body, like a non-100 code or an exception, uses up one attempt.
                val body = response.body ?: continue
                val resultString = body.string() ?: continue
                val resultJson = JSONObject(resultString)
                if (100 == resultJson.getInt("code")) {
                    // The server's verdict; a missing "result" means the task does not switch
                    // engines.
                    val config = resultJson.optBoolean("result", false)
                    DownloadLogger.logMessage("是否符合最大并发数:{}", config)
                    return config
                }
            } catch (e: Exception) {
                DownloadLogger.logMessage("请求灰度配置数据失败,{}", e)
            }
        }
        return false//多次重试失败后默认值
    }

    fun deleteOldPlugin(config: PluginConfig): Boolean {
        // A null stored version never equals the non-null config version, so nothing is deleted.
        val version = PrefsFacade.get<Int?>(DOWNLOAD_LOAD_PLUGIN_VERSION)
        if (config.version != version) {
            return false
        }

        PrefsFacade.get<Any?>(DOWNLOAD_LOAD_PLUGIN_PATH)?.let {
            val pluginPath = it as String?
            if (pluginPath != null) {
                // The delete result is only logged; the stored path is cleared even if the file
                // remains.
                val del = File(pluginPath).delete()
                AppLogger.debug("delete plugin file $pluginPath, result: $del")
                PrefsFacade.set(DOWNLOAD_LOAD_PLUGIN_PATH, "")
                AppLogger.debug("set DOWNLOAD_LOAD_PLUGIN_PATH to ''")
            }
        }


        // The stored version is reset whether or not a path was stored.
        PrefsFacade.set(DOWNLOAD_LOAD_PLUGIN_VERSION, 0)

        if (config.deleteTask) {
            val manager = DownloadManager.getInstance()
            val tasks = manager.allTasks
            // 遍历副本, 删除任务时不影响原集合
            for (task in tasks.toMap().values) {
                // Only tasks on the TRShare engine are cancelled.
                if (task.engineType == HttpClientType.TRShare) {
                    manager.cancelTask(task)
                    AppLogger.debug("remove task " + task.packageName)
                }
            }
        }

        // Reports true whenever the version matched, which stops the caller from trying further
        // rules.
        return true
    }

}
