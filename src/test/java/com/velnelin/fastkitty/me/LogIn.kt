package com.velnelin.fastkitty.me

import app.accelerate.LoginSession
import app.repository.UserRepository
import kotlinx.coroutines.runBlocking

/** Signs in as 13800000001 the way the one-tap login does (oauth.json, then the session is saved); returns the token. */
fun logIn(): String = runBlocking {
    val result = UserRepository().loginByVerificationCode("onetap-token-0001").result!!
    LoginSession.saveLogin(result)
    result.token
}
