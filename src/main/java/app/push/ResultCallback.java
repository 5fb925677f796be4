/*
 * Receives a request's outcome: the status (0 on success), the request's code and the response
 * body or null.
 */
package app.push;

public interface ResultCallback {
    public void onResult(int ret, int code, String response);
}
