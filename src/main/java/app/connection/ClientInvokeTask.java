package app.connection;

/**
 * Carries the client and an int code into a later ApiClient.invoke call.
 */
final class ClientInvokeTask implements Runnable {
    final ApiClient client;
    final int code;

    ClientInvokeTask(ApiClient apiClient, int trialCode) {
        client = apiClient;
        code = trialCode;
    }

    @Override
    public final void run() {
        ApiClient.invoke(client, code);
    }
}
