/*
 * Watches system connectivity and tells a single listener when a network becomes available.
 * registerCallback hooks the shared networkCallback into ConnectivityManager: on Android N and
 * later it uses the default-network callback, and before that a default NetworkRequest.
 * onAvailable then forwards the Network to the listener. Set the listener before registering,
 * because events that arrive while it is null are dropped.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import app.core.Logger;

public class NetworkMonitor {
    public interface NetworkListener {
        void onNetworkAvailable(Network network);
    }

    private final ConnectivityManager connectivityManager;
    private NetworkListener listener;
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (listener != null) listener.onNetworkAvailable(network);
            } else {
                if (connectivityManager == null) return;
                NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
                if (activeInfo == null) {
                    Logger.log("BillingManager:onConnectivityChanged(): activeNetworkInfo == null");
                } else if (activeInfo.isConnected() && listener != null) {
                    listener.onNetworkAvailable(network);
                }
            }
        }
    };

    public NetworkMonitor(Context context) {
        // getSystemService may return null. Later uses check for that, and registerCallback then
        // does nothing.
        this.connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
    }

    public void registerCallback() {
        ConnectivityManager cm = this.connectivityManager;
        if (cm == null) return;

        try {
            // Unregistering first means repeated calls do not stack a second registration of the
            // same callback. The platform throws IllegalArgumentException when the callback was
            // never registered, which is the normal first-call case, so the exception is ignored.
            cm.unregisterNetworkCallback(this.networkCallback);
        } catch (IllegalArgumentException e) {}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cm.registerDefaultNetworkCallback(this.networkCallback);
        } else {
            NetworkRequest request = new NetworkRequest.Builder().build();
            cm.registerNetworkCallback(request, this.networkCallback);
        }
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }
}
