/*
 * Exposes the inherited login error codes under this public api package.
 */
package cn.m4399.login.union.api;

import app.login.exchange.LoginErrorCodes;

public final class Code extends LoginErrorCodes {
}
