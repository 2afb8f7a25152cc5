/*
 * Forwards login, verification-code and logout requests to the user service. Three of the four
 * calls attach MessageStore.getCid(), read fresh on every call rather than cached, so a changed
 * value applies to the next request at once.
 */
package app.repository

import app.network2.ApiServiceFactory
import app.prefs2.MessageStore
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.user.LoginResult
import com.velnelin.fastkitty.api.user.UserService

class UserRepository {

    private val userService =
        ApiServiceFactory.createService(UserService::class.java)

    suspend fun loginByVerificationCode(code: String): Response<LoginResult> =
        userService.aKeyLogin(MessageStore.getCid(), code)

    suspend fun requestVerificationCode(phone: String): Response<Any> =
        userService.sendCode(phone)

    suspend fun loginByPassword(phone: String, code: String): Response<LoginResult> =
        userService.login(phone, code, MessageStore.getCid())

    suspend fun logout(): Response<Any> =
        userService.loginOut(MessageStore.getCid())
}
