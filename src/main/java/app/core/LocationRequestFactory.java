package app.core;

import com.google.android.gms.location.LocationRequest;

/** The request used for an event's location fix. */
public final class LocationRequestFactory {
    private LocationRequestFactory() {
    }

    public static LocationRequest create() {
        return LocationRequest.create();
    }
}
