/*
 * Handles a notification-click broadcast by reading the PushContent extra "pushContent" and
 * passing it to handlePushContent on the MessagesService found at ARouter route
 * "/app/MessageServiceImpl"; nothing is handled when that route yields no MessagesService.
 */
package com.velnelin.getui.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.velnelin.base.entity.PushContent
import com.velnelin.base.service.MessagesService
import com.velnelin.base.util.logger

class NotificationClickReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        intent.getParcelableExtra<PushContent>("pushContent").also {
            logger("NotificationClickReceiver pushContent:$it")
            ARouter.getInstance().build("/app/MessageServiceImpl").navigation()?.run {
                (this as? MessagesService)?.handlePushContent(it!!)
            }
        }
    }
}
