/*
 * Builds Retrofit instances on OkHttp clients that share one disk cache per directory, and offers
 * helpers to check http(s) URLs and to parse JSON with Jackson. RetrofitBuilder collects settings
 * through chained setters. Its build passes the cache directory, size and interceptors to
 * HttpClientBuilder, then checks the base URL and adds converter factories in order.
 * HttpClientBuilder takes or creates the Cache for its directory from the shared caches map under
 * a lock. Build throws RuntimeException unless a directory and an http or https base URL are set.
 */
package kr.co.raltalin.library.http

import android.webkit.URLUtil
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import java.io.File

@Suppress("ObjectPropertyName", "ObjectPropertyNaming")
object ServiceHelper {
    const val APPLICATION_JSON: String = "application/json"
    const val CACHE_DIR_LAST_PATH_SEGMENT_DEFAULT: String = "retrofit2"
    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes.
     */
    const val CACHE_SIZE_DEFAULT: Long = 20L * 1024L * 1024L

    const val NO_CACHE: String = "no-cache"

    const val HEADER_KEY_CACHE_CONTROL: String = "Cache-Control"
    const val HEADER_KEY_CONTENT_TYPE: String = "Content-Type"
    const val HEADER_KEY_JWT_TOKEN: String = "jwt-token"
    const val HEADER_KEY_USER_AGENT: String = "User-Agent"

    const val MESSAGE_EXCEPTION_HAS_NO_URL: String = "Params has no url."

    /**
     * One cache per directory, shared by every client built on it; the first client's size holds.
     */
    private val caches = HashMap<File, Cache>()

    /**
     * Accepts either scheme; RetrofitBuilder.build uses it to reject other base URLs.
     */
    @JvmStatic
    fun isHttp(url: String?): Boolean = URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)

    /**
     * Parses the JSON text in content into clz; a null input or any parse failure gives null.
     */
    @JvmStatic
    fun parseResponse(content: String?, clz: Class<*>): Any? =
            try {
                content
                    ?.let { ObjectMapper().readValue(content, clz) }
            }
            catch (ignored: Exception) {
                // Null input and malformed JSON both end here as null, so callers can't tell them
                // apart.
                null
            }

    class RetrofitBuilder {
        private var baseUrl: String? = null
        private var cacheDir: File? = null
        /**
         * Stays zero unless setSize is called, and only takes effect when no cache yet exists for
         * the directory.
         */
        private var cacheSize: Long = 0L
        private var converters: ArrayList<Converter.Factory>? = null
        private var interceptors: ArrayList<Interceptor>? = null

        fun build(): Retrofit {
            // The client is built first, so a missing directory fails with "No cache directory."
            // before the base URL is checked.
            val client = HttpClientBuilder()
                .setSize(cacheSize)
                .setDir(cacheDir)
                .setInterceptors(interceptors)
                .build()

            val builder = Retrofit
                .Builder()
                .client(client)
                .baseUrl(baseUrl
                       ?.takeIf{
                           isHttp(it)
                       }
                   ?: throw RuntimeException("Invalid base url."))

            // Factories are added in list order, which Retrofit consults in sequence; a null or
            // empty list adds none.
            converters
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    for (converter in it) {
                        builder.addConverterFactory(converter)
                    }
                }

            return builder.build()
        }

        fun setBaseUrl(baseUrl: String?): RetrofitBuilder {
            this.baseUrl = baseUrl
            return this
        }

        fun setConverters(converters: ArrayList<Converter.Factory>?): RetrofitBuilder {
            this.converters = converters
            return this
        }

        fun setDir(dir: File): RetrofitBuilder {
            this.cacheDir = dir
            return this
        }

        fun setInterceptors(interceptors: ArrayList<Interceptor>?): RetrofitBuilder {
            this.interceptors = interceptors
            return this
        }

        fun setSize(cacheSize: Long): RetrofitBuilder {
            this.cacheSize = cacheSize
            return this
        }
    }

    class HttpClientBuilder {
        private var dir: File? = null
        private var interceptors: ArrayList<Interceptor>? = null
        private var size: Long = 0L

        fun build(): OkHttpClient {
            val builder = OkHttpClient.Builder()

            val cacheDir = dir ?: throw RuntimeException("No cache directory.")
            builder
                .cache(synchronized(caches) { caches.getOrPut(cacheDir) { Cache(cacheDir, size) } })

            interceptors?.let {
                if (it.isNotEmpty()) {
                    for (interceptor in it) {
                        builder.addInterceptor(interceptor)
                    }
                }
            }

            return builder.build()
        }

        /**
         * Null is accepted here but makes build throw.
         */
        fun setDir(dir: File?): HttpClientBuilder {
            this.dir = dir
            return this
        }

        fun setInterceptors(interceptors: ArrayList<Interceptor>?): HttpClientBuilder {
            this.interceptors = interceptors
            return this
        }

        fun setSize(size: Long): HttpClientBuilder {
            this.size = size
            return this
        }
    }
}
