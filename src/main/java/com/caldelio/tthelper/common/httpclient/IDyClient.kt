package com.caldelio.tthelper.common.httpclient

import com.caldelio.tthelper.AppConfig
import retrofit2.Retrofit

/**
 * The item-info API's client: DyClient's Retrofit, converters and OkHttp client on another base URL.
 */
object IDyClient {
    /**
     * Built on first use, when AppConfig's property is read, so the base URL must be set before
     * then.
     */
    private val retrofit: Retrofit by lazy {
        DyClient.instance.retrofit.newBuilder().baseUrl(AppConfig.ITEM_INFO_BASE_URL).build()
    }

    fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }
}
