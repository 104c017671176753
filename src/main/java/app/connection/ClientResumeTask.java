package app.connection;

/**
 * Resumes the given client when run, usually posted to a handler.
 */
final class ClientResumeTask implements Runnable {
    final ApiClient client;

    ClientResumeTask(ApiClient apiClient) {
        client = apiClient;
    }

    @Override
    public final void run() {
        ApiClient.resume(client);
    }
}
