/*
 * Registers this MessagesService with ARouter under a route path and turns push clicks into
 * navigation. init must run first, because bringAppToFront reads mContext. dispatchMessage stores
 * the incoming data as the client id. handlePushContent reads that id back to tag its click event,
 * then routes on jumpType to an activity or a web page. Any exception falls back to bringing the
 * app's task to the front.
 */
package com.velnelin.fastkitty.service

import android.app.ActivityManager
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.velnelin.base.entity.PushContent
import com.velnelin.base.service.MessagesService
import app.netutil.AppEnvInfo
import app.netutil.EventTracker
import app.netutil.VersionUtils
import app.prefs2.MessageStore
import app.prefs2.ServerConfigStore

@Route(path = "/app/MessageServiceImpl")
class MessageServiceImpl : MessagesService {
    /**
     * Set only by init. Reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    override fun dispatchMessage(data: String) {
        MessageStore.setCid(data)
    }

    override fun init(context: Context) {
        this.mContext = context
    }

    override fun getMessageTag(context: Context): String {
        // Ignores the context and uses the app's version name as the tag.
        return AppEnvInfo.instance.getVersionName()
    }

    override fun isMessageVersionUpgrade(
        intallVersion: String,
        newVersion: String,
        isAlpha: Boolean
    ): Boolean {
        return VersionUtils.instance.isNewerVersion(intallVersion, newVersion, isAlpha)
    }

    /**
     * 推送点击时间的回调，接受到通知时的处理逻辑
     *   1 -> 首页
     *   4 -> 发现
     *   8 -> 提交工单
     *   其它未处理的数值或出错时将应用切回前台
     */
    override fun handlePushContent(pushContent: PushContent) {
        // The tracking call is inside the try as well, so a failure at any step ends in
        // bringAppToFront instead of reaching the caller.
        try {
            // The click is recorded before routing, so it is counted even when the branch below
            // does nothing or throws.
            EventTracker.instance.trackEvent(
                "getui_click_check",
                mapOf("push" to MessageStore.getCid())
            )
            when (pushContent.jumpType) {
                1 -> {
                    ARouter.getInstance().build("/app/MainActivity")
                        .withString("from", "MessageServiceImpl")
                        .withInt("index", 0)
                        .navigation()
                }
                // Types 2, 3 and 9 match empty branches. They do not navigate and do not fall
                // through to bringAppToFront.
                2 -> {
                }
                3 -> {
                }
                4 -> {
                    // A non-empty jumpTag becomes the tab index, so "3" opens index 3. A
                    // non-numeric tag such as "x" throws NumberFormatException, and the catch
                    // turns that into bringAppToFront. With no tag, index 1 opens.
                    if (pushContent.jumpTag.isNotEmpty()) {
                        ARouter.getInstance().build("/app/MainActivity")
                            .withString(
                                "from",
                                "DiscoverTab"
                            )
                            .withInt("index", pushContent.jumpTag.toInt())
                            .navigation()
                    } else {
                        ARouter.getInstance().build("/app/MainActivity")
                            .withString("from", "MessageServiceImpl")
                            .withInt("index", 1)
                            .navigation()
                    }
                }
                5 -> {
                    ARouter.getInstance().build("/app/MainActivity")
                        .withString("from", "MessageServiceImpl")
                        .withInt("index", 2)
                        .navigation()
                }
                6 -> {
                    // Types 6, 7 and 10 open a non-empty jumpTag as a URL in WebViewActivity with
                    // an empty title. They differ only in what happens when the tag is empty.
                    if (pushContent.jumpTag.isNotEmpty()) {
                        ARouter.getInstance().build("/app/WebViewActivity")
                            .withString(
                                "from",
                                "MessageServiceImpl"
                            )
                            .withString("pageUrl", pushContent.jumpTag)
                            .withString("pageTitle", "")
                            .navigation()
                    } else {
                        // Type 6 falls back to the server-configured question URL. If that is also
                        // empty, nothing opens.
                        val normalQuestionUrl = ServerConfigStore.getNormalQuestionUrl()
                        if (normalQuestionUrl.isNotEmpty())
                            ARouter.getInstance().build("/app/WebViewActivity")
                                .withString(
                                    "from",
                                    "MessageServiceImpl"
                                )
                                .withString("pageUrl", normalQuestionUrl)
                                .withString("pageTitle", "")
                                .navigation()
                    }
                }
                7 -> {
                    if (pushContent.jumpTag.isNotEmpty()) {
                        ARouter.getInstance().build("/app/WebViewActivity")
                            .withString(
                                "from",
                                "MessageServiceImpl"
                            )
                            .withString("pageUrl", pushContent.jumpTag)
                            .withString("pageTitle", "")
                            .navigation()
                    } else {
                        ARouter.getInstance().build("/app/MessageActivity")
                            .navigation()
                    }
                }
                8 -> {
                    ARouter.getInstance().build("/app/FeedbackActivity")
                        .navigation()
                }
                9 -> {
                }
                10 -> {
                    // Type 10 has no fallback, so an empty tag gives no navigation.
                    if (pushContent.jumpTag.isNotEmpty()) {
                        ARouter.getInstance().build("/app/WebViewActivity")
                            .withString(
                                "from",
                                "MessageServiceImpl"
                            )
                            .withString("pageUrl", pushContent.jumpTag)
                            .withString("pageTitle", "")
                            .navigation()
                    }
                }
                else -> {
                    bringAppToFront()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            bringAppToFront()
        }
    }

    override fun dispatchMessageWithParams(eventId: String, map: Map<String, String>?) {
        // Forwards directly to the tracker. A null map is passed on as is.
        EventTracker.instance.trackEvent(eventId, map)
    }

    private fun bringAppToFront() {
        // If the service is missing or not an ActivityManager, the method returns without doing
        // anything.
        val activityManager = mContext.getSystemService(Context.ACTIVITY_SERVICE)
                as? ActivityManager ?: return

        // Scans at most 100 tasks and moves each one whose top activity is in this package to the
        // front, in list order.
        val taskInfos = activityManager.getRunningTasks(100) ?: return
        for (task in taskInfos) {
            if (task.topActivity?.packageName == mContext.packageName) {
                activityManager.moveTaskToFront(task.id, 0)
            }
        }
    }
}
