/*
 * Turns a pass-through push payload into a system notification. handleCustomMessage parses the
 * JSON string into a PushContent and hands it to showNotification. showNotification drops payloads
 * with type 0 or whose version rule fails matchCondition, then builds and posts the notification.
 * matchCondition looks up a MessagesService through ARouter by path to read the current message
 * tag and compare versions. Tapping a notification sends a broadcast to NotificationClickReceiver
 * with the PushContent in the extra "pushContent".
 */
package app.getui.push

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import app.utils.JsonParser
import app.utils.TimeUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.velnelin.base.entity.PushContent
import com.velnelin.base.service.MessagesService
import com.velnelin.getui.R
import com.velnelin.getui.broadcast.NotificationClickReceiver
import java.text.ParseException

object PushNotifier {
    const val channelId = "getui"

    /**
     * 处理消息
     * @param context 上下文
     * @param customMessageData 透传内容
     */
    @Throws(ParseException::class)
    fun handleCustomMessage(context: Context, customMessageData: String) {
        val message = "个推自定义消息内容：$customMessageData"
        // 日志 tag 取类名，最长 23 个字符
        val tag = PushNotifier::class.java.simpleName.let {
            // A blank simple class name throws IllegalStateException; a longer name is cut to its
            // first 23 characters.
            if (it.isBlank()) throw IllegalStateException("tag is empty")
            if (it.length > 23) it.substring(0, 23) else it
        }
        // If the parser yields null, the non-null assertion on the next line throws a
        // NullPointerException.
        val content = JsonParser().fromJson(customMessageData, PushContent::class.java)
        showNotification(context, content!!)
    }

    /**
     * 显示通知消息
     * @param context 上下文
     * @param content 透传内容
     */
    @Throws(ParseException::class)
    fun showNotification(context: Context, content: PushContent) {
        // A type of 0 means no notification is shown at all.
        if (content.type == 0) {
            return
        }
        // Payloads whose version rule doesn't match the installed message tag are dropped
        // silently.
        if (!matchCondition(context, content.version, content.versionTag)) {
            return
        }
        // 通知
        val notification: Notification
        // 服务通知的管理器
        val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 建造者模式
        val builder: Notification.Builder = Notification.Builder(context)
        // logo 是否为空都使用应用图标
        if (content.logo.isEmpty()) {
            builder.setSmallIcon(R.mipmap.ic_launcher)
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher)
        }
        // 设置标题
        builder.setContentTitle(content.title)
        // 设置内容
        builder.setContentText(content.content)
        // 设置时间
        builder.setWhen(TimeUtils.normalizeTime(content.sendTime))
        // 跟随系统默认
        builder.setDefaults(Notification.DEFAULT_SOUND)
        // This second setDefaults call replaces the first, leaving both sound and vibration on.
        builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
        // 初始化手机呼吸灯
        builder.setLights(Color.GREEN, 1000, 2000)
        // 点击之后在状态栏是否删除
        builder.setAutoCancel(true)
        // Carries the whole PushContent, so the receiver gets the full payload when the
        // notification is tapped.
        val intent = Intent(context, NotificationClickReceiver::class.java)
        intent.putExtra("pushContent", content)
        // The current time truncated to an Int serves as the request code. Each notification thus
        // gets its own PendingIntent, and FLAG_UPDATE_CURRENT doesn't overwrite the extras of an
        // earlier one.
        builder.setContentIntent(
            PendingIntent.getBroadcast(
                context,
                System.currentTimeMillis().toInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT,
            )
        )
        // 设置优先级，针对 Android 4.1以上的机器
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            // Priority is set through reflection in setPriorityCompat instead of a direct call.
            setPriorityCompat(Notification.PRIORITY_HIGH, builder)
        }
        // 服务通知相关，Android L 及以上
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_SERVICE)
            // 通知只在本设备显示
            builder.setLocalOnly(true)
        }
        // 安卓8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when absent; once it exists, the system keeps its
            // settings.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                // 确保channel存在
                notificationManager.createNotificationChannel(
                    NotificationChannel(
                        channelId,
                        "message_inform", //通知渠道
                        NotificationManager.IMPORTANCE_LOW
                    )
                )
            }
            // From Android O on, a notification without a channel id isn't shown, so the id must
            // match the channel ensured above.
            builder.setChannelId(channelId)
        }
        notification = builder.build()
        // 利用时间作为random
        notificationManager.notify(System.currentTimeMillis().toInt(), notification)
    }

    /**
     * 设置优先级，通过反射调用 setPriority
     * */
    @TargetApi(16)
    fun setPriorityCompat(priority: Int, builder: Notification.Builder) {
        // A priority of 0, the default, skips the reflective call.
        if (priority != 0) {
            try {
                val priorityField = builder.javaClass.getMethod("setPriority", Int::class.java)
                priorityField.invoke(builder, priority)
                builder.javaClass.getMethod("setUsesChronometer", Boolean::class.java)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 匹配条件，判断当前消息版本是否满足推送条件
     * @param context 上下文
     * @param tag 消息版本号
     * @param gt  比较方式（eq、ne、lt、le、gt、ge）
     */
    fun matchCondition(context: Context, tag: String?, gt: String?): Boolean {
        // 版本号 tag 为空的话就直接返回
        if (tag.isNullOrEmpty()) {
            // No version tag on the message means no restriction, so it always passes.
            return true
        }
        // The service is resolved by its ARouter path. A null from navigation or a null tag ends
        // in a NullPointerException through the non-null assertion.
        val currentTag = (ARouter.getInstance().build("/app/MessageServiceImpl")
            .navigation() as? MessagesService)?.getMessageTag(context)!!
        // 比较方式为空时按 ge 处理
        if (gt.isNullOrEmpty()) {
            // An empty comparison mode is treated like "ge": the result is the negation of
            // isMessageVersionUpgrade(currentTag, tag).
            return !(ARouter.getInstance().build("/app/MessageServiceImpl").navigation() as? MessagesService)?.isMessageVersionUpgrade(
                currentTag, tag
            )!!
        }
        // "eq" and "ne" compare the strings directly. "lt" returns isMessageVersionUpgrade as is,
        // and "le" also accepts equal tags. "gt" negates it and requires different tags, while
        // "ge" only negates it. Any other mode lets the message through.
        return when (gt) {
            "eq" -> currentTag == tag
            "ne" -> currentTag != tag
            "lt" -> (ARouter.getInstance().build("/app/MessageServiceImpl").navigation() as? MessagesService)?.isMessageVersionUpgrade(
                currentTag, tag
            )!!
            "le" -> (ARouter.getInstance().build("/app/MessageServiceImpl").navigation() as? MessagesService)?.isMessageVersionUpgrade(
                currentTag, tag
            )!! || currentTag == tag
            "gt" -> !(ARouter.getInstance().build("/app/MessageServiceImpl").navigation() as? MessagesService)?.isMessageVersionUpgrade(
                currentTag, tag
            )!! && currentTag != tag
            "ge" -> !(ARouter.getInstance().build("/app/MessageServiceImpl").navigation() as? MessagesService)?.isMessageVersionUpgrade(
                currentTag, tag
            )!!
            // 不匹配条件
            else -> true
        }
    }
}
