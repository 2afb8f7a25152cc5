/*
 * Keeps a per-device certificate string in an encrypted preferences file, keyed by device id, and
 * fills it from a background server request. getCert and hasCert read synchronously, but
 * downloadPrivateKey returns at once, so hasCert can still be false right after it is called.
 */
package app.accelerate

import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.network2.ApiServiceFactory
import app.netutil.DeviceInfo
import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.api.user.UserService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CertManager {

    private var prefs: SharedPreferences? = null


    /**
     * A missing key reads as an empty string, so this is true only after a non-empty value was
     * stored under uid.
     */
    fun hasCert(uid: String = DeviceInfo.getDeviceId()): Boolean {
        val cert = getCert(uid)
        return cert != null && cert.isNotEmpty()
    }

    fun getCert(uid: String = DeviceInfo.getDeviceId()): String? {
        return getPrefs().getString(uid, "")
    }



    /**
     * Builds the encrypted store on first use and reuses it afterwards; key names are encrypted
     * with AES256-SIV and values with AES256-GCM.
     */
    private fun getPrefs():SharedPreferences {
        if (prefs == null) {
            val masterKey = MasterKey.Builder(VPNApplication.instance)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            prefs = EncryptedSharedPreferences.create(VPNApplication.instance,
                "cert",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
        }
        return prefs as SharedPreferences
    }

    private fun putCert(key: String, value: String) {
        with(getPrefs().edit()){
            putString(key,value)
            apply()
        }
    }

    fun downloadPrivateKey() {
        val userService = ApiServiceFactory.createService(UserService::class.java)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A null result or null key stores nothing, and any failure is only printed, so
                // callers get no signal either way.
                userService.getPrivateKey().result?.key?.let {
                    putCert(DeviceInfo.getDeviceId(), it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
