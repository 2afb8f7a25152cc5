/*
 * Subclasses the AndroidX FileProvider without adding any behaviour of its own.
 */
package com.velnelin.fastkitty.fileprovider

import androidx.core.content.FileProvider

class FastKittyFileProvider : FileProvider() {
}
