/*
 * Static helpers that append a value to a message by string concatenation; format and ellipsize
 * both delegate to concat.
 */
package text;

/**
 * Joins a message and a value into one string, as the log and user-agent lines write them.
 */
public final class MessageFormatter
{
    private MessageFormatter()
    {
    }

    /** @return the message followed by the value ("null" for a null value). */
    public static String concat(String message, Object value)
    {
        // A null on either side prints as "null": concat("ver ", 3) gives "ver 3", and
        // concat(null, 3) gives "null3".
        return String.valueOf(message) + value;
    }

    /** @return the message followed by the value. */
    public static String format(String message, Object value)
    {
        return concat(message, value);
    }

    /** @return the cut text followed by its ellipsis. */
    public static String ellipsize(String text, String ellipsis)
    {
        // The text is not cut here; the caller passes it already shortened.
        return concat(text, ellipsis);
    }
}
