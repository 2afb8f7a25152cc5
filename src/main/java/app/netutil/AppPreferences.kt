/*
 * Stores the app's small settings and flags in one private SharedPreferences file. Each value has
 * a setter and a getter that share one string key. Setters write through the androidx edit block,
 * which applies the change asynchronously by default, and the in-memory value is visible to
 * getters right away. Getters return a fixed default when a key was never written.
 */
package app.netutil

import android.content.Context
import androidx.core.content.edit
import com.velnelin.fastkitty.VPNApplication

object AppPreferences {
    @JvmStatic val instance get() = this
    /**
     * Opened when the object is first touched, so VPNApplication.context must already be set by
     * then.
     */
    private val prefs =
        VPNApplication.context.getSharedPreferences("fastkitty_config", Context.MODE_PRIVATE)

    fun setFeedbackContact(contact: String) {
        prefs.edit {
            putString("feedback_contact", contact)
        }
    }

    fun getFeedbackContact() = prefs.getString("feedback_contact", "")

    fun setAgreePrivacyProtocol(agree: Boolean) {
        prefs.edit {
            putBoolean("agree_privacy_protocol", agree)
        }
    }

    fun getAgreePrivacyProtocol() = prefs.getBoolean("agree_privacy_protocol", false)

    fun setAgreeLoginPagePrivacy(agree: Boolean) {
        prefs.edit {
            putBoolean("agree_login_page_privacy", agree)
        }
    }

    fun getAgreeLoginPagePrivacy() = prefs.getBoolean("agree_login_page_privacy", false)

    fun setShowAccelerateHelpDialog(show: Boolean) {
        prefs.edit {
            putBoolean("show_accelerate_help_dialog", show)
        }
    }

    fun setLastLoginPhoneNumber(contact: String) {
        prefs.edit {
            putString("last_login_phone_number", contact)
        }
    }

    fun getLastLoginPhoneNumber() = prefs.getString("last_login_phone_number", "")

    /**
     * Defaults to true, so the help dialog counts as enabled until
     * setShowAccelerateHelpDialog(false) is called.
     */
    fun getShowAccelerateHelpDialog() = prefs.getBoolean("show_accelerate_help_dialog", true)

    fun setAccHelpDialogShowTimes(time: Int) {
        prefs.edit {
            putInt("acc_help_dialog_show_times", time)
        }
    }

    fun setLeaveLoginPageTime(time: Long) {
        prefs.edit {
            putLong("leave_login_page_time", time)
        }
    }

    /**
     * -1 marks that no leave time was ever saved.
     */
    fun getLeaveLoginPageTime() = prefs.getLong("leave_login_page_time", -1L)

    fun setHasLocalGame(hasLocal: Boolean) {
        prefs.edit {
            putBoolean("has_local_game", hasLocal)
        }
    }

    fun getHasLocalGame() = prefs.getBoolean("has_local_game", false)

    fun getAccHelpDialogShowTimes() = prefs.getInt("acc_help_dialog_show_times", 0)
    /**
     * Keeps one key per game id, so gid 42 writes lastSelectedGameArea-42. getLastSelectedGameArea
     * returns -1 for a game whose area was never stored.
     */
    fun setLastSelectedGameArea(gid: Int, area: Int) {
        prefs.edit {
            putInt("lastSelectedGameArea-$gid", area)
        }
    }

    fun getLastSelectedGameArea(gid: Int) = prefs.getInt("lastSelectedGameArea-$gid", -1)

    /**
     * 获取手机验证码的剩余时间
     */
    fun getLoginPhoneCodeRemainTime() =
        prefs.getLong("login_phone_code_remain_time", -1L)

    fun setLoginPhoneCodeRemainTime(remainTime: Long) {
        prefs.edit {
            putLong("login_phone_code_remain_time", remainTime)
        }
    }
}
