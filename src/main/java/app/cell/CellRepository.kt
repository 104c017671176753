package app.cell

interface CellRepository {
    suspend fun fetchCellDetails(mcc: Long, mnc: Long, lac: Long, cid: Long): Result<CellResponse>

    /**
     * Bounds go left, bottom, right, top, unlike BoundingBox's min/max constructor order.
     */
    suspend fun fetchNearbyCells(left: Double, bottom: Double, right: Double, top: Double, zoom: Int): Result<CellResponse>

    fun setBaseUrl(baseUrl: String)
}
