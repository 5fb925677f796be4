/*
 * A fallback service whose request step creates no call, so request reports a failure.
 */
package kr.co.raltalin.library.http

import android.content.Context

import retrofit2.Call

internal class NoneService : Service() {

    override fun requestMethod(context: Context, service: IRetrofitService): Call<String>?  = null

}
