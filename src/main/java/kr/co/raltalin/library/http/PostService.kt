/*
 * Sends an HTTP POST with the params URL and optional body. requestMethod routes the base class's
 * request here, and a missing URL throws.
 */
package kr.co.raltalin.library.http

import android.content.Context

import retrofit2.Call

internal class PostService : Service() {

    override fun post(context: Context, service: IRetrofitService): Call<String>? {
        params?.apply {
            url?.apply {
                return service.post(this, params?.body)
            }
        }
        throw RuntimeException(ServiceHelper.MESSAGE_EXCEPTION_HAS_NO_URL)
    }

    override fun requestMethod(context: Context, service: IRetrofitService): Call<String>? {
        return post(context, service)
    }
}
