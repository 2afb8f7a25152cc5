package com.velnelin.base.util

import android.util.Log

/**
 * Writes a line of the push code's debug log.
 */
fun logger(message: String) {
    Log.d("GeTui", message)
}
