/*
 * Base Retrofit callback whose response and failure handlers do nothing, so subclasses override
 * only what they need; it also carries an IApiService through a chained setter.
 */
package kr.co.raltalin.library.http

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class StringCallbackAdapter<T> : Callback<T> {
    private var service: IApiService? = null

    fun getService(): IApiService? = service

    override fun onFailure(
            call: Call<T>?,
            e: Throwable?) {}

    override fun onResponse(
            call: Call<T>?,
            response: Response<T>?) {}

    fun setService(service: IApiService?): StringCallbackAdapter<T> {
        this.service = service

        return this
    }
}
