package service;

/**
 * Stand-in for the cloud-messaging library's internal service connection (no public counterpart),
 * under the name the code uses: it hears why the service could not answer.
 */
public interface ServiceCallback {
    void onError(int code, String message);
}
