package kr.co.raltalin.library.http

import android.content.Context

import retrofit2.Call

/**
 * setParams returns the same service, so request can be chained right after it; results arrive
 * through the params callback.
 */
interface IApiService {
    /**
     * 设置参数
     */
    fun setParams(params: Params?): IApiService

    /**
     * Reset the Api Service, Release Call Resource And Params.
     */
    fun reset()

    /**
     * Reset the Api Service And Release Call Resource And Params.
     */
    fun release()

    /**
     * Http Request with the Given Params By HttpClient(default okhttp3).
     */
    fun request(context: Context): Call<String>?

    /**
     * Parse the Response With the Params By Http Response above onResponse.
     */
    fun parseResponse(content : String?,clz:Class<*>): Any?
}
