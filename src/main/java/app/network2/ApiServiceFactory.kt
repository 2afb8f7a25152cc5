package app.network2

import app.prefs2.AuthStore
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services of the app's API. Every request carries the login token, when
 * there is one, in the Authorization header.
 */
object ApiServiceFactory {

    /**
     * The API's base URL, ending in '/': the system property "fastkitty.api.base" when set. Runs
     * and tests point it at the local stand-in server.
     */
    @JvmStatic
    var baseUrl: String = System.getProperty("fastkitty.api.base") ?: "http://127.0.0.1:8090/"

    private val client by lazy {
        OkHttpClient.Builder().addInterceptor { chain ->
            val builder = chain.request().newBuilder()
            val token = AuthStore.getToken()
            if (!token.isNullOrEmpty()) {
                builder.header("Authorization", token)
            }
            chain.proceed(builder.build())
        }.build()
    }

    @JvmStatic
    fun <T> createService(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)
}
