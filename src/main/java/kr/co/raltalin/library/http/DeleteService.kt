/*
 * Sends an HTTP DELETE through the Retrofit interface, using the URL and optional body from the
 * shared params. requestMethod routes the base class's request here.
 */
package kr.co.raltalin.library.http

import android.content.Context

import retrofit2.Call

internal class DeleteService : Service() {

    override fun delete(context: Context, service: IRetrofitService): Call<String>? {
        params?.apply {
            url?.apply {
                return service.delete(this, params?.body)
            }
        }
        // Reached when params or its url is null, and the exception leaves request.
        throw RuntimeException(ServiceHelper.MESSAGE_EXCEPTION_HAS_NO_URL)
    }

    override fun requestMethod(context: Context, service: IRetrofitService): Call<String>? {
        return delete(context, service)
    }
}
