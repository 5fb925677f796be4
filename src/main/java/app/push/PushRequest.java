/*
 * Holds one POST job: a result code, the target URL, the form body and a callback.
 */
package app.push;

public final class PushRequest {
    public int code = -1;
    public String url = "";
    public String message = "";
    public ResultCallback callback = null;
}
