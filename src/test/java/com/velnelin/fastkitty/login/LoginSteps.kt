package com.velnelin.fastkitty.login

import app.accelerate.LoginSession
import app.repository.UserRepository
import backend.LocalBackend
import kotlinx.coroutines.runBlocking

/**
 * Signs [phone] in as the SMS screen's chain does (send_code.json, login.json, LoginSession.saveLogin)
 * and returns the session token.
 */
fun signIn(backend: LocalBackend, phone: String): String = runBlocking {
    val users = UserRepository()
    users.requestVerificationCode(phone)
    val result = users.loginByPassword(phone, backend.lastCode(phone)!!).result!!
    LoginSession.saveLogin(result)
    result.token
}
