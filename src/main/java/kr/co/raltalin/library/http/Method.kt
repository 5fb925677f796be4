/*
 * Lists the request verbs a service can use. NONE selects no request.
 */
package kr.co.raltalin.library.http

enum class Method{
    NONE,
    GET,
    POST,
    PUT,
    DELETE,
}
