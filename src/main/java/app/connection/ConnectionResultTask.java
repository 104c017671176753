package app.connection;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

final class ConnectionResultTask implements Runnable {
    final ApiManager manager;
    final ConnectionResult result;

    ConnectionResultTask(ApiManager apiManager, ConnectionResult connectionResult) {
        manager = apiManager;
        result = connectionResult;
    }

    @Override
    public final void run() {
        ApiManager manager = this.manager;
        // Stops quietly when the owner no longer tracks a client for this manager's key.
        ApiClient client = (ApiClient) ApiUtils.getClients(manager.owner).get(ApiManager.getKey(manager));
        if (client == null) return;
        if (result.p()) {
            // Marked connected before sign-in or the service request begins.
            ApiManager.setConnected(this.manager, true);
            if (ApiManager.getClient(this.manager).requiresSignIn()) ApiManager.startSignIn(this.manager);
            else {
                try {
                    // If the broker throws SecurityException, the manager disconnects and the
                    // tracked client gets a failure with code 10.
                    ApiManager.getClient(manager).getRemoteService(null, ApiManager.getClient(manager).a());
                    return;
                } catch (SecurityException e) {
                    Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                    ApiManager.getClient(this.manager).disconnect("Failed to get service from broker.");
                    client.onConnectionFailed(new ConnectionResult(10), null);
                    return;
                }
            }
        } else client.onConnectionFailed(this.result, null);
    }
}
