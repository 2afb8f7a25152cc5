/*
 * Registers the SDK's PushService unchanged under this app's own class name.
 */
package com.velnelin.getui.service

import com.igexin.sdk.PushService

class GeTuiPushService : PushService()
