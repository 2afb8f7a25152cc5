/*
 * Keeps acceleration-related on/off flags in SharedPreferences. The double-channel state and its
 * visibility flag are loaded once from "setting_file" when the object is first used and then held
 * in memory. Their setters update that cached value and then write the file, and their getters
 * read only the cache. The accelerated-start, check-setting-bar and delete-apk flags are instead
 * read from and written to their own preference files on every call.
 */
package app.prefs2

import android.content.Context
import androidx.core.content.edit
import com.velnelin.fastkitty.VPNApplication
import kotlin.properties.Delegates

object AccelerationSettings {
    /**
     * Delegates.notNull throws if this is read before it is assigned, which is why init sets both
     * cached fields before any getter can run.
     */
    private var doubleChannelAccelerationState: Boolean by Delegates.notNull()
    private var doubleChannelAccelerationStateVisiable: Boolean by Delegates.notNull()

    /**
     * Runs on first access to the object and reads through VPNApplication.context, so that context
     * must already be set by then.
     */
    init {
        val sp = VPNApplication.context.getSharedPreferences("setting_file", Context.MODE_PRIVATE)
        setDoubleChannelAccelerationStateProperty(
            sp.getBoolean("DoubleChannelAccelerationState", false)
        )
        setDoubleChannelAccelerationStateVisibleProperty(
            sp.getBoolean("DoubleChannelAccelerationStateVisiable", false)
        )
    }

    fun setAcceleratedStartGameState(context: Context, v: Boolean) {
        val sp = context.getSharedPreferences("setting_file", Context.MODE_PRIVATE)
        sp.edit {
            putBoolean("AcceleratedStartGameState", v)
        }
    }

    fun setCheckSettingBarState(context: Context, v: Boolean) {
        val sp = context.getSharedPreferences("check_setting_bar", Context.MODE_PRIVATE)
        sp.edit {
            putBoolean("CheckSettingBarState", v)
        }
    }

    fun setDeleteApkState(context: Context, v: Boolean) {
        val sp = context.getSharedPreferences("delete_apk_setting", Context.MODE_PRIVATE)
        sp.edit {
            putBoolean("DeleteApkState", v)
        }
    }

    fun setDoubleChannelAcceleration(context: Context, v: Boolean) {
        // The cache is updated before the write, which is queued asynchronously by apply, so
        // readers in this process see the new value at once.
        setDoubleChannelAccelerationStateProperty(v)
        val sp = context.getSharedPreferences("setting_file", Context.MODE_PRIVATE)
        sp.edit {
            putBoolean("DoubleChannelAccelerationState", v)
        }
    }

    fun isDoubleChannelAccelerationVisible(context: Context): Boolean {
        return getDoubleChannelAccelerationStateVisibleProperty()
    }

    /**
     * This method sets the flag only to true; making it false again goes through the public
     * property setter, which does not persist.
     */
    fun markDoubleChannelAccelerationVisible(context: Context) {
        setDoubleChannelAccelerationStateVisibleProperty(true)
        val sp = context.getSharedPreferences("setting_file", Context.MODE_PRIVATE)
        sp.edit {
            putBoolean("DoubleChannelAccelerationStateVisiable", true)
        }
    }

    fun isAcceleratedStartGame(context: Context): Boolean {
        val sp = context.getSharedPreferences("setting_file", Context.MODE_PRIVATE)
        // Defaults to true when nothing has been saved yet, unlike the other flags here.
        return sp.getBoolean("AcceleratedStartGameState", true)
    }

    fun isCheckSettingBarEnabled(context: Context): Boolean {
        val sp = context.getSharedPreferences("check_setting_bar", Context.MODE_PRIVATE)
        return sp.getBoolean("CheckSettingBarState", false)
    }

    fun isDeleteApkEnabled(context: Context): Boolean {
        val sp = context.getSharedPreferences("delete_apk_setting", Context.MODE_PRIVATE)
        return sp.getBoolean("DeleteApkState", false)
    }

    fun isDoubleChannelAccelerationEnabled(context: Context): Boolean {
        return getDoubleChannelAccelerationStateProperty()
    }

    /**
     * Changes only the in-memory value; without a matching preference write it is replaced by the
     * stored value on the next process start.
     */
    fun setDoubleChannelAccelerationStateProperty(value: Boolean) {
        doubleChannelAccelerationState = value
    }

    fun getDoubleChannelAccelerationStateProperty(): Boolean {
        return doubleChannelAccelerationState
    }

    fun setDoubleChannelAccelerationStateVisibleProperty(value: Boolean) {
        doubleChannelAccelerationStateVisiable = value
    }

    fun getDoubleChannelAccelerationStateVisibleProperty(): Boolean {
        return doubleChannelAccelerationStateVisiable
    }
}
