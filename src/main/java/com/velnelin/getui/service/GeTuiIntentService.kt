/*
 * Receives callbacks from the Getui push SDK and relays them into the app through the
 * MessagesService that ARouter resolves at "/app/MessageServiceImpl". Transmitted payloads go to
 * PushNotifier and then raise a "getui_push_success" event. Notification arrivals raise the same
 * event, clicks raise "getui_click_check", and a new client id goes to dispatchMessage. When the
 * route yields nothing, or something that is not a MessagesService, the safe casts make the
 * dispatch a no-op. The remaining callbacks only log.
 */
package com.velnelin.getui.service

import android.content.Context
import app.getui.push.PushNotifier
import com.alibaba.android.arouter.launcher.ARouter
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.velnelin.base.service.MessagesService
import com.velnelin.base.util.logger

class GeTuiIntentService : GTIntentService() {

    override fun onReceiveServicePid(context: Context?, pid: Int) {
        logger("onReceiveServicePid -> $pid")
    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        val appid = msg?.appid
        val taskid = msg?.taskId
        val messageid = msg?.messageId
        val payload = msg?.payload
        val pkgName = msg?.pkgName
        val cid = msg?.clientId

        // Feedback is sent for the task and message id with code 90001 before the payload is
        // examined, so it is sent even when the payload is null; its result is only logged.
        val result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001)
        logger("call sendFeedbackMessage = ${if (result) "success" else "failed"}")
        logger(
            """
                onReceiveMessageData -> appid = $appid
                taskid = $taskid
                messageid = $messageid
                pkg = $pkgName
                cid = $cid
                """.trimIndent()
        )
        // A null payload is logged only, so neither PushNotifier nor the app event sees it.
        if (payload == null) {
            logger("receiver payload = null")
        } else {
            // The raw payload bytes are decoded with the platform default charset.
            val data = String(payload)
            logger("receiver payload = $data")
            var message = data
            // Only this one fixed test text gets a counter suffix, so repeated test pushes stay
            // distinguishable; with transmitCount at 0 the first becomes "<text>-0" and the next
            // "<text>-1".
            if (data == "收到一条透传测试消息") {
                message = "$data-$transmitCount"
                transmitCount++
            }
            PushNotifier.handleCustomMessage(context!!, message)
            // The event carries the client id under the key "push", the same key the notification
            // callbacks use.
            ARouter.getInstance().build("/app/MessageServiceImpl").navigation()?.run {
                (this as? MessagesService)?.dispatchMessageWithParams("getui_push_success", mapOf("push" to cid!!))
            }
        }
        logger("onReceiveMessageData finished")
    }

    override fun onNotificationMessageArrived(context: Context?, message: GTNotificationMessage?) {
        logger(
            """
                onNotificationMessageArrived -> appid = ${message?.appid}
                taskid = ${message?.taskId}
                messageid = ${message?.messageId}
                pkg = ${message?.pkgName}
                cid = ${message?.clientId}
                title = ${message?.title}
                content = ${message?.content}
                """.trimIndent()
        )
        // An arriving notification raises the same event as a received payload, so the app reacts
        // to both in the same way.
        ARouter.getInstance().build("/app/MessageServiceImpl").navigation()?.run {
                (this as? MessagesService)?.dispatchMessageWithParams("getui_push_success", mapOf("push" to message!!.clientId))
            }
    }

    override fun onReceiveClientId(context: Context?, clientId: String?) {
        logger("onReceiveClientId -> clientid = $clientId")
        // Only a non-null client id is forwarded, as the plain message of dispatchMessage rather
        // than as a keyed event.
        clientId?.let {
            ARouter.getInstance().build("/app/MessageServiceImpl").navigation()?.run {
                (this as? MessagesService)?.dispatchMessage(it)
            }
        }
    }

    override fun onNotificationMessageClicked(context: Context?, message: GTNotificationMessage?) {
        logger(
            """
                onNotificationMessageClicked -> appid = ${message?.appid}
                taskid = ${message?.taskId}
                messageid = ${message?.messageId}
                pkg = ${message?.pkgName}
                cid = ${message?.clientId}
                title = ${message?.title}
                content = ${message?.content}
                """.trimIndent()
        )
        // Clicks raise a separate event name, which lets the app tell a tap apart from a delivery.
        ARouter.getInstance().build("/app/MessageServiceImpl").navigation()?.run {
                (this as? MessagesService)?.dispatchMessageWithParams("getui_click_check", mapOf("push" to message!!.clientId))
            }
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
        logger("onReceiveOnlineState -> ${if (online) "online" else "offline"}")
    }

    override fun onReceiveCommandResult(context: Context?, message: GTCmdMessage?) {
        logger("onReceiveCommandResult -> $message")
    }

    /**
     * The counter lives on the service instance, so it starts again at 0 whenever the SDK creates
     * a new one.
     */
    private var transmitCount = 0
}
