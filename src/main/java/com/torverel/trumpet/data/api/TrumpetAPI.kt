/*
 * A process-wide client for the promo service. getInstance creates one TrumpetAPI, whose Retrofit
 * service runs on an OkHttp client with a 60-second call timeout, a disk cache under the app cache
 * directory, and a lenient Gson converter. Both public calls pass a caller-supplied URL to the
 * service unchanged. They return Retrofit Calls that the caller must still execute or enqueue.
 */
package com.torverel.trumpet.data.api

import android.content.Context
import com.google.gson.GsonBuilder
import com.torverel.trumpet.model.GlobalConfig
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class TrumpetAPI internal constructor(context: Context) {
    companion object {
        private const val BASE_URL = "https://api.example"
        private const val TIMEOUT = 60L
        /**
         * 50 × 1024 × 1024 = 52,428,800 bytes of cache.
         */
        private const val MAX_DISK_CACHE_BYTES = 50 * 1024 * 1024L

        private var INSTANCE: TrumpetAPI? = null

        /**
         * Synchronized so that concurrent first calls build only one instance. Later calls ignore
         * their context argument.
         */
        @Synchronized
        fun getInstance(context: Context): TrumpetAPI {
            if (INSTANCE == null) {
                INSTANCE = TrumpetAPI(context)
            }

            return INSTANCE!!
        }
    }

    private val service: TrumpetApiService = run {
        val okHttpBuilder = OkHttpClient.Builder()
            .callTimeout(TIMEOUT, TimeUnit.SECONDS)
            .cache(
                Cache(
                    File(context.cacheDir, "trumpet_cache"),
                    MAX_DISK_CACHE_BYTES
                )
            )
        val logging = HttpLoggingInterceptor()
        // At level NONE the interceptor logs nothing.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE)

        okHttpBuilder.addInterceptor(logging)
        val client = okHttpBuilder.build()
        val gson = GsonBuilder()
            // accept malformed JSON
            .setLenient()
            .create()
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(TrumpetApiService::class.java)
    }

    /**
     * The response is parsed as a map of string keys to maps of GlobalConfig, keyed by string.
     */
    fun globalConfigs(url: String): Call<Map<String, Map<String, GlobalConfig>>> {
        return service.globalConfigs(url)
    }

    fun messages(url: String): Call<InboxResponse> {
        return service.inbox(url)
    }
}
