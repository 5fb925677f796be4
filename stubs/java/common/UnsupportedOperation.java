package common;

/**
 * Stand-in for a Play-services library's internal "unsupported" error (no public counterpart), under
 * the name the code uses.
 */
public class UnsupportedOperation extends UnsupportedOperationException {
    public UnsupportedOperation(int code) {
        super("Unsupported operation: " + code);
    }
}
