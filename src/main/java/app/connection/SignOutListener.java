package app.connection;

/**
 * Sign-out callback that defers the disconnect to a posted task.
 */
final class SignOutListener implements com.google.android.gms.common.internal.b_2.e_2 {
    final ApiClient client;

    SignOutListener(ApiClient apiClient) {
        client = apiClient;
    }

    // Disconnects the client on the owner's handler once sign-out has finished.
    @Override
    public final void a() {
        // Posting keeps the disconnect off the caller's thread and moves it onto the owner's
        // handler.
        ApiUtils.getHandler(client.owner).post(new SignOutTask(this));
    }
}
