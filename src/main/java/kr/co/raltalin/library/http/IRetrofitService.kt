/*
 * Declares the four HTTP verbs as Retrofit calls; the passed URL becomes the request URL, and a
 * null body is allowed on POST, PUT and DELETE.
 */
package kr.co.raltalin.library.http

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

/**
 * The Retrofit calls behind the services: each takes the full request URL and answers the body as
 * text.
 */
internal interface IRetrofitService {

    @GET
    fun get(@Url url: String): Call<String>

    @POST
    fun post(@Url url: String, @Body body: String?): Call<String>

    @PUT
    fun put(@Url url: String, @Body body: String?): Call<String>

    @HTTP(method = "DELETE", hasBody = true)
    fun delete(@Url url: String, @Body body: String?): Call<String>
}
