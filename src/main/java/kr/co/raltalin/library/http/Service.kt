/*
 * Base for the per-verb HTTP services. request cancels any earlier call, builds a Retrofit
 * instance from the params, and lets the subclass's requestMethod create the call. It then
 * enqueues that call and forwards the outcome to the params callback. The held call and params are
 * shared state, and setParams must come before request, which throws when there is no usable URL.
 */
package kr.co.raltalin.library.http

import android.content.Context
import android.net.Uri
import android.text.TextUtils

import java.io.File

import okhttp3.Interceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * 服务抽象类
 * 供Class上游继承
 *
 */
internal abstract class Service : IApiService {

    /**
     * setParams sets this, every step of request reads it, and reset sets it back to null.
     */
    var params: Params? = null

    /**
     * Http call of request
     */
    private var call: Call<String>? = null

    companion object {

        /**
         * Maps a verb to its service. NONE maps to NoneService, whose request creates no call.
         */
        @JvmStatic
        fun getService(method: Method): IApiService {

            return when (method) {
                Method.GET -> GetService()
                Method.POST -> PostService()
                Method.PUT -> PutService()
                Method.DELETE -> DeleteService()
                else -> NoneService()
            }
        }

        /**
         * Static method Http Request With Params
         */

        @JvmStatic
        fun request(context: Context, params: Params): IApiService {

            // Picks the service the same way as getService. On the new instance it resets, stores
            // the params and starts the request at once. The returned service can later be reset
            // to cancel that call.
            with(when (params.method) {
                Method.GET -> GetService()
                Method.POST -> PostService()
                Method.PUT -> PutService()
                Method.DELETE -> DeleteService()
                else -> NoneService()
            }) {
                reset()
                setParams(params)
                request(context)
                return this
            }
        }
    }

    override fun release() {

        reset()
    }

    override fun reset() {

        cancelCall()
        // Only the reference is dropped, and the Params object is left as it is. Responses that
        // arrive later find no params, so no callback hears them.
        params?.apply { params = null }
    }

    override fun setParams(params: Params?): IApiService {

        this.params = params
        return this
    }

    override fun parseResponse(content: String?, clz: Class<*>): Any? {

        return ServiceHelper.parseResponse(content, clz)
    }

    /**
     * Cancel Http Request
     */
    fun cancelCall() {

        // Cancel errors are printed and swallowed, and the field is nulled either way, so a second
        // call does nothing.
        call?.apply {

            try {
                call?.cancel()//取消接口请求
            } catch (e: Exception) {
                e.printStackTrace()
            }
            call = null
        }
    }

    /**
     * Get Retrofit
     *
     * @param appContext Application Context
     */
    fun getRetrofit(appContext: Context): Retrofit {

        // Needs params and a url, or it falls through to the exception at the end.
        params?.apply {
            url?.apply {
                val uri = Uri.parse(this)
                val scheme = uri.scheme
                val host = uri.host
                // A url without a scheme or a host, such as a bare path, also ends at that
                // exception.
                if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(host)) {
                    val baseUrl = "$scheme://$host"
                    val cache = File(appContext.cacheDir, ServiceHelper.CACHE_DIR_LAST_PATH_SEGMENT_DEFAULT)
                    val converters =
                            arrayListOf<Converter.Factory>().apply {

                                // apply returns the converter itself, so the elvis throws only
                                // when params has no converter. Exactly one converter is
                                // registered.
                                params?.converter?.apply {
                                    add(this)
                                } ?: throw RuntimeException("No response converter.")
                            }
                    val headers = params?.headers
                    val interceptors =
                            arrayListOf<Interceptor>().apply {

                                // Adds one HeaderInterceptor per entry whose value is not null. A
                                // null or empty map adds none.
                                headers?.apply {
                                    if (!isNullOrEmpty()) {
                                        for (key in keys) {
                                            headers[key]?.apply { add(HeaderInterceptor(key, this)) }
                                        }
                                    }
                                }
                            }
                    // A new Retrofit is built on every request, with its cache size and directory
                    // taken from ServiceHelper constants.
                    return ServiceHelper.RetrofitBuilder()
                            .setBaseUrl(baseUrl)
                            .setSize(ServiceHelper.CACHE_SIZE_DEFAULT)
                            .setDir(cache)
                            .setConverters(converters)
                            .setInterceptors(interceptors)
                            .build()
                }
            }
        }
        throw RuntimeException(ServiceHelper.MESSAGE_EXCEPTION_HAS_NO_URL)
    }

    /**
     * Each subclass overrides this to call its own verb method. Returning null makes request
     * report a failure instead of enqueuing.
     */
    abstract fun requestMethod(context: Context, service: IRetrofitService): Call<String>?

    open fun get(context: Context, service: IRetrofitService): Call<String>? = null

    open fun post(context: Context, service: IRetrofitService): Call<String>? = null

    open fun put(context: Context, service: IRetrofitService): Call<String>? = null

    open fun delete(context: Context, service: IRetrofitService): Call<String>? = null

    /**
     * Request The Http Service
     */
    override fun request(context: Context): Call<String>? {

        // Only one call is held at a time, so a new request cancels the one before it.
        cancelCall()
        val service = getRetrofit(context)
                .create(IRetrofitService::class.java)
        // The wrapper looks up params.callback when the result arrives, not now. A reset or
        // setParams in between changes who is notified, or drops the notice.
        val callback: Callback<String> = object : Callback<String> {

            override fun onFailure(call: Call<String>, t: Throwable) {

                params?.callback?.onFailure(call, t)
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {

                params?.callback?.onResponse(call, response)
            }
        }
        call = requestMethod(context, service)
        // A null call is reported to the callback right away on the calling thread. A real call is
        // enqueued and answers later through Retrofit.
        if (call == null) {
            params?.callback?.onFailure(call, RuntimeException("Call is null."))
        } else
            call?.enqueue(callback)
        // Null when the verb created no call.
        return call
    }
}
