package sources;

import android.content.Context;

import connectivity.ConnectivityUtil;
import network.NetworkInfoProvider;

/**
 * The device's network state for the export screen.
 */
public class NetworkStateSource implements NetworkInfoProvider {
    private final Context context;

    public NetworkStateSource(Context context) {
        // Holds the application context, so an activity passed in is not kept alive by this
        // source.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean isNetworkAvailable() {
        return ConnectivityUtil.isConnected(context);
    }
}
