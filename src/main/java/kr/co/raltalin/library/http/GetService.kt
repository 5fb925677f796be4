/*
 * Sends an HTTP GET with only the params URL and no body. requestMethod routes the base class's
 * request here, and a missing URL throws.
 */
package kr.co.raltalin.library.http

import android.content.Context

import retrofit2.Call

internal class GetService : Service() {

    override fun get(context: Context, service: IRetrofitService): Call<String>? {
        params?.apply {
            url?.apply {
                return service.get(this)
            }
        }
        throw RuntimeException(ServiceHelper.MESSAGE_EXCEPTION_HAS_NO_URL)
    }

    override fun requestMethod(context: Context, service: IRetrofitService): Call<String>? {
        return get(context, service)
    }
}
