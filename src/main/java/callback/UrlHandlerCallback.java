/*
 * Single-method handler; returning false lets the default URL action run.
 */
package callback;

/**
 * Handles one kind of URL in place of the default action; true means it was handled.
 */
public interface UrlHandlerCallback
{
    boolean handle();
}
