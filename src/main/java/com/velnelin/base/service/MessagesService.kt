package com.velnelin.base.service

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider
import com.velnelin.base.entity.PushContent

/**
 * The app's push-message service, looked up through ARouter at /app/MessageServiceImpl by the push
 * receivers and the notifier.
 */
interface MessagesService : IProvider {
    /** Receives the push client id. */
    fun dispatchMessage(data: String)

    /** The version the app compares a message's version tag with. */
    fun getMessageTag(context: Context): String

    /** Whether newVersion is newer than intallVersion; a false isAlpha always answers false. */
    fun isMessageVersionUpgrade(intallVersion: String, newVersion: String, isAlpha: Boolean = true): Boolean

    /** Opens what a tapped push notification points at. */
    fun handlePushContent(pushContent: PushContent)

    /** Records a push event with its parameters. */
    fun dispatchMessageWithParams(eventId: String, map: Map<String, String>?)
}
