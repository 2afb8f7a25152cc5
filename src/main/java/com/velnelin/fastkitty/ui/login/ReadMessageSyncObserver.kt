/*
 * Clears the stored message nids whenever a read-message sync result is delivered, whatever its
 * content.
 */
package com.velnelin.fastkitty.ui.login

import androidx.lifecycle.Observer
import com.velnelin.fastkitty.api.message.ReadMessageSyncResult
import app.prefs2.MessageStore

object ReadMessageSyncObserver: Observer<ReadMessageSyncResult> {
    override fun onChanged(t: ReadMessageSyncResult?) {
        MessageStore.setNids("")
    }
}
