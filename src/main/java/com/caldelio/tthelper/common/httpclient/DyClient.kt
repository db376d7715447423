/*
 * Builds one shared Retrofit instance with Gson and RxJava3 support on an OkHttp client that does
 * not follow redirects. Each request passes through the logging, header and redirect interceptors
 * in that order. The redirect interceptor only logs a 3xx code and its Location header, then
 * returns the response unchanged, so callers receive redirects themselves. Services come from the
 * lazily built singleton.
 */
package com.caldelio.tthelper.common.httpclient

import android.util.Log
import com.caldelio.tthelper.AppConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class DyClient {

    val TAG = "DyClient"

    val retrofit: Retrofit

    init {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // Level NONE makes this interceptor log nothing; raise it to see request and response
        // traffic.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE

        // With redirects off, a 3xx reply becomes the final response instead of being followed.
        val httpClient: OkHttpClient = OkHttpClient.Builder()
            .followRedirects(false)
            .addInterceptor(httpLoggingInterceptor)
            .addInterceptor(headerInterceptor())
            .addInterceptor(redirectInterceptor()).build()

        this.retrofit = Retrofit.Builder()
            .baseUrl(AppConfig.DOU_YIN_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(httpClient).build()
    }

    private fun headerInterceptor(): Interceptor {
        return Interceptor { chain ->
            Log.d(TAG, "header interceptor!!!!!!!")
            Log.d(TAG, chain.request().url.toString())
            val original = chain.request()
            val request = original.newBuilder()
                .addHeader("key", "value")
                .build()
            chain.proceed(request)
        }
    }

    private fun redirectInterceptor(): Interceptor {
        return Interceptor { chain ->
            Log.d(TAG, "redirect interceptor!!!!!!!")
            Log.d(TAG, chain.request().url.toString())
            // Proceeds first so the response can be inspected; it is returned as-is in every case.
            val real = chain.proceed(chain.request())
            if (real.isRedirect) {
                val code = real.code
                val url = real.headers["Location"]
                Log.d(TAG, code.toString())
                Log.d(TAG, url.toString())
            }
            real
        }
    }

    companion object {
        val instance: DyClient by lazy { DyClient() }
        /**
         * Creates a service proxy from the shared retrofit; the first call constructs DyClient.
         */
        fun <T> createService(service: Class<T>): T {
            return instance.retrofit.create(service)
        }
    }

}
