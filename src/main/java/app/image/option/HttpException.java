/*
 * An IOException for failed HTTP requests; the status code appears only in the default message and
 * is not kept as a field.
 */
package app.image.option;

import java.io.IOException;

public final class HttpException
        extends IOException
{
    public HttpException(int statusCode)
    {
        super("Http request failed with status code: " + statusCode, null);
    }

    public HttpException(String message, int statusCode)
    {
        super(message, null);
    }

    public HttpException(String message)
    {
        super(message, null);
    }
}
