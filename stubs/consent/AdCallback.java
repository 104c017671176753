package consent;

/**
 * Stand-in part of the UMP consent flow: the answer to a consent request.
 */
public interface AdCallback {
    void onSuccess();

    void onFailure();
}
