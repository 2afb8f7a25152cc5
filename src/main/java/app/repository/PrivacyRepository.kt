/*
 * Supplies the privacy protocol from two sources. The remote launch service returns a raw
 * Response. A bundled asset text is read into a Privacy with a fixed title. agreePrivacy sends the
 * accepted version and discards the reply.
 */
package app.repository

import com.velnelin.fastkitty.VPNApplication
import com.velnelin.fastkitty.api.Response
import com.velnelin.fastkitty.api.launch.LaunchService
import com.velnelin.fastkitty.api.launch.Privacy
import app.network2.ApiServiceFactory
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class PrivacyRepository {

    private val launchService =
        ApiServiceFactory.createService(LaunchService::class.java)

    suspend fun fetchPrivacyProtocol(): Response<Privacy> =
        launchService.getPrivacyProtocol()

    //读取本地资源文件  文件名 fastkitty_privacy_protocol_content.txt
    fun loadLocalPrivacy(): Privacy? {
        var bufferedReader: BufferedReader? = null
        var inputStream: InputStream? = null

        return try {
            inputStream =
                VPNApplication.context.resources.assets.open(
                    "fastkitty_privacy_protocol_content.txt"
                )

            bufferedReader = BufferedReader(InputStreamReader(inputStream))

            val stringBuilder = StringBuilder()
            var line: String?

            while (bufferedReader.readLine().also { line = it } != null) {
                stringBuilder.append(line)
            }

            Privacy(
                title = "欢迎使用",
                content = stringBuilder.toString()
            )
        } catch (e: Exception) {
            // Any failure, such as a missing asset or a read error, yields null instead of
            // throwing.
            null
        } finally {
            // Either may still be null if open failed, hence the safe calls.
            bufferedReader?.close()
            inputStream?.close()
        }
    }

    suspend fun agreePrivacy(version: String) {
        launchService.agreeProtocol(version)
    }
}
