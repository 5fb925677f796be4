/*
 * Holds the settings of one HTTP request: verb, URL, body, response converter, headers and result
 * callback. A chainable Builder collects them. The builder and the data class can each be reset to
 * NONE and nulls. Service reads these fields when it builds and sends the request.
 */
package kr.co.raltalin.library.http

import java.util.HashMap

import retrofit2.Callback
import retrofit2.Converter

data class Params(

        var method: Method,
        var url: String?,
        var body: String?,
        var converter: Converter.Factory?,
        var headers: HashMap<String, String>?,
        var callback: Callback<String>?
) {

    class Builder() {

        private var method: Method = Method.NONE
        private var url: String? = null
        private var body: String? = null
        private var converter: Converter.Factory? = null
        private var headers: HashMap<String, String>? = null
        private var callback: Callback<String>? = null

        fun reset(): Builder {

            method = Method.NONE
            url = null
            body = null
            converter = null
            // Clearing before dropping empties the map object itself, which the caller and any
            // Params built from this builder still hold.
            headers?.clear()
            headers = null
            callback = null

            return this
        }

        fun setMethod(method: Method): Builder {

            this.method = method
            return this
        }

        fun setUrl(url: String?): Builder {

            this.url = url
            return this
        }

        fun setBody(body: String?): Builder {

            this.body = body
            return this
        }

        fun setConverter(converter: Converter.Factory?): Builder {

            this.converter = converter
            return this
        }

        /**
         * The map is stored as given, not copied, so a built Params shares it with the caller.
         */
        fun setHeader(headers: HashMap<String, String>?): Builder {

            this.headers = headers
            return this
        }

        fun setCallback(callback: Callback<String>?): Builder {

            this.callback = callback
            return this
        }

        fun build(): Params {

            return Params(method, url, body, converter, headers, callback)
        }
    }

    fun clear() {

        method = Method.NONE
        url = null
        body = null
        converter = null
        // This empties the shared headers map for every holder, not only for this object.
        headers?.clear()
        headers = null
        callback = null
    }

    companion object {

        /**
         * Gives an instance with method NONE and every other field null.
         */
        @JvmStatic
        fun empty(): Params = Builder().build()
    }
}
