package unnamed;

/**
 * Receives the outcome of a queued request: cleared, completed or failed.
 */
public interface RequestCallbacks {
    void notifyCleared(QueuedRequest<?> request, RequestResult<?> result);

    void notifyCompleted(QueuedRequest<?> request, RequestResult<?> result, Runnable callback);

    void notifyFailed(QueuedRequest<?> request, RequestError error);
}
