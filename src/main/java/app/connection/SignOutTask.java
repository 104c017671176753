package app.connection;

final class SignOutTask implements Runnable {
    final SignOutListener listener;

    SignOutTask(SignOutListener signOutListener) {
        listener = signOutListener;
    }

    @Override
    public final void run() {
        ApiClient client = listener.client;
        // The disconnect reason is built from the runtime class name of the client returned by
        // getClient.
        ApiClient.getClient(client).disconnect(ApiClient.getClient(client).getClass().getName().concat(" disconnecting because it was signed out."));
    }
}
