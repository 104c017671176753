package network;

/**
 * Tells the export whether a network connection is up, which paying for it needs.
 */
public interface NetworkInfoProvider {
    /**
     * Synchronous: implementations must answer at once on the calling thread.
     */
    boolean isNetworkAvailable();
}
