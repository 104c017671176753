package app.cell;

import T3.d_2;

public interface CellRepository {
    /**
     * The result comes back as Object; the final parameter is the continuation.
     */
    Object fetchCellDetails(long mcc, long mnc, long lac, long cellId, d_2 continuation);

    Object fetchNearbyCells(double minLat, double minLon, double maxLat, double maxLon, int limit, d_2 continuation);

    void onError(String message);
}
