/*
 * Adds one fixed header name and value to every request passing through OkHttp by rebuilding the
 * request before it goes down the chain.
 */
package kr.co.raltalin.library.http

import okhttp3.Interceptor
import okhttp3.Response

internal class HeaderInterceptor(

        private val key: String,
        private val value: String
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
                chain
                        .request()
                        .newBuilder()
                        .addHeader(key, value)
                        .build())
    }
}
