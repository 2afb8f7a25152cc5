/*
 * Persists a login result and announces login state changes over EventBus. saveLogin stores the
 * token and the user, initializes AppInfo if it is not yet initialized, then posts
 * "login_success". logout clears both stores and posts "login_out". The session counts as logged
 * in whenever LoginUserStore holds a non-empty user id.
 */
package app.accelerate

import app.prefs2.AuthStore
import app.prefs2.LoginUserStore
import app.search.model.SearchAction
import com.velnelin.fastkitty.api.user.LoginResult
import org.greenrobot.eventbus.EventBus

/*
用户登录会话管理，负责登录状态维护与用户信息持久化，处理登录态的存储、清除及全局广播事件。
 */
object LoginSession {
    @JvmStatic val instance get() = this

    // 保存登录状态并更新用户信息
    fun saveLogin(loginResult: LoginResult) {
        // 登录令牌持久化
        AuthStore.saveToken(loginResult.token)
        // 保存用户信息
        LoginUserStore.saveUser(loginResult.user)
        // 未初始化时执行初始化
        if (!AppInfo.isInitialized()) {
            AppInfo.initialize()
        }
        // 通知全局用户已登录
        EventBus.getDefault().post(SearchAction("login_success"))
    }

    // 清除登录状态与用户信息
    fun logout() {
        // When no user id is stored, logout does nothing, so calling it twice posts "login_out"
        // only once.
        if (isLoggedIn()) {
            // 清除登录令牌
            AuthStore.saveToken("")
            // 清理本地用户信息
            LoginUserStore.clearUser()
            // 全局广播登出事件
            EventBus.getDefault().post(SearchAction("login_out"))
        }
    }

    // 检测用户是否已完成认证
    fun isLoggedIn(): Boolean {
        return LoginUserStore.getUserId().isNotEmpty()
    }
}
