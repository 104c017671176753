package quanovex.biz.noservice.cell.location

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.view.doOnLayout
import app.cell.CellDetailsViewData
import app.cell.CellResponse
import app.cell.CellResponse.CellDetailItem
import app.cell.CellResponse.CellItem
import app.cellmap.CellMapViewModel
import app.map.CellClusterRenderer
import app.map.CellClusterManager
import cell.ui.CellInputFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import factory.ViewModelFactory
import quanovex.biz.noservice.BaseActivity
import quanovex.biz.noservice.NoServiceApplication
import quanovex.biz.noservice.R
import xyz.tynn.astring.AString
import java.util.Date

/**
 * The cell towers screen: the cells and cell counts the cell API reports for the visible map area,
 * grouped into clusters, the details of a tapped or searched cell, and the cell search dialog.
 */
class CellLocationActivity : BaseActivity(), OnMapReadyCallback, CellClusterRenderer.ClusterEventListener {

    /**
     * viewModels creates it lazily on first access. The factory runs only when no view model
     * survives, so a rotation keeps the loaded cells and selection.
     */
    private val viewModel: CellMapViewModel by viewModels {
        ViewModelFactory(this) {
            // On first creation, mccMncDbDir may copy the database from assets here, on the main
            // thread.
            CellMapViewModel(mccMncDbDir(), appVersionCode(), (application as NoServiceApplication).cellRepository)
        }
    }
    private var map: GoogleMap? = null
    private var clusterManager: CellClusterManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cell_location)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val progress = findViewById<View>(R.id.progress)
        val details = findViewById<View>(R.id.cell_details)
        viewModel.loadingData.observe(this) { progress.visibility = if (it.value) View.VISIBLE else View.GONE }
        viewModel.errorData.observe(this) { showError(it.value) }
        viewModel.cellsData.observe(this) { showCells(it) }
        viewModel.selectedCellData.observe(this) {
            viewModel.buildCellDetail(it.value)
            // Never zooms out: a zoom of 12 becomes 15, while a zoom of 17 stays 17.
            val zoom = maxOf(map?.cameraPosition?.zoom ?: 0f, CELL_ZOOM)
            // Skipped while the map isn't ready, since map is still null.
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(it.value.position, zoom))
        }
        viewModel.cellDetailData.observe(this) { showDetails(details, it) }
        findViewById<View>(R.id.btn_close_details).setOnClickListener {
            viewModel.clearSelectedCell()
            details.visibility = View.GONE
        }

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_cell_location, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_find_cell -> CellInputFragment.newInstance().show(supportFragmentManager, "cell_input")
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        val manager = CellClusterManager(this, googleMap)
        val renderer = CellClusterRenderer(this, googleMap, manager, googleMap.cameraPosition.zoom, CLUSTER_ZOOM_THRESHOLD, this)
        manager.setRenderer(renderer)
        // Returning true consumes the tap on a cell, so the map's default marker behaviour doesn't
        // run; other items fall through to it.
        manager.setOnClusterItemClickListener { item ->
            if (item is CellDetailItem) viewModel.selectCell(item)
            item is CellDetailItem
        }
        // GoogleMap keeps one listener per event, so these replace any set earlier.
        googleMap.setOnCameraIdleListener(manager)
        googleMap.setOnCameraMoveListener(renderer)
        googleMap.setOnMarkerClickListener(manager)
        clusterManager = manager
        // Draws cells that arrived before the map was ready; showCells skipped them while
        // clusterManager was null.
        viewModel.cellsData.value?.let { showCells(it) }
        // the visible area is known once the map view has its size
        findViewById<View>(R.id.map).doOnLayout { fetchVisibleCells(true) }
    }

    override fun onCameraIdle() {
        fetchVisibleCells(false)
    }

    override fun onCameraMove() {
    }

    override fun onClusterMarkerUpdated(cluster: Cluster<*>, marker: Marker) {
    }

    override fun onClusterItemMarkerUpdated(cellItem: CellItem, marker: Marker) {
    }

    private fun fetchVisibleCells(refresh: Boolean) {
        // Before onMapReady there is no visible area to ask for.
        val googleMap = map ?: return
        // refresh is true only for the first fetch after layout; camera idles pass false.
        viewModel.fetchCellsForBoundingBox(googleMap.projection.visibleRegion.latLngBounds, googleMap.cameraPosition.zoom, refresh)
    }

    private fun showCells(response: CellResponse) {
        val manager = clusterManager ?: return
        // Replaces all items each time, so cells missing from the new response disappear.
        manager.clearItems()
        // A null item list shows nothing, and entries that aren't CellItem are skipped.
        manager.addItems(response.items?.filterIsInstance<CellItem>().orEmpty())
        manager.cluster()
    }

    /**
     * Both parts must be AString; anything else fails with a ClassCastException.
     */
    private fun showError(message: Pair<Any, Any>) {
        AlertDialog.Builder(this)
            .setTitle((message.first as AString)(this))
            .setMessage((message.second as AString)(this))
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    private fun showDetails(details: View, data: CellDetailsViewData) {
        val dateFormat = DateFormat.getDateFormat(this)
        details.findViewById<TextView>(R.id.cell_details_text).text = getString(
            R.string.cell_details_text, data.radioTypeName, data.mcc, data.mnc, data.lac, data.cellId,
            data.lat, data.lon, data.range, dateFormat.format(Date(data.createdAtSeconds * 1000)),
            dateFormat.format(Date(data.updatedAtSeconds * 1000))
        )
        details.visibility = View.VISIBLE
    }

    /** The folder of the MCC/MNC database, copied there from the app's assets on first use. */
    private fun mccMncDbDir(): String {
        val file = getDatabasePath(MCC_MNC_DB)
        // Copied only when missing, so a newer asset never replaces a copy already on the device.
        if (!file.exists()) {
            // The databases folder may not exist yet on a fresh install.
            file.parentFile?.mkdirs()
            assets.open(MCC_MNC_DB).use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        // Returns the folder, not the file.
        return file.parent!!
    }

    private fun appVersionCode(): Int =
        PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt()

    companion object {
        // The same name is used for the asset and for the copy in the databases folder.
        private const val MCC_MNC_DB = "mcc_mnc.db"
        /** From this zoom on, the cells show one by one. */
        private const val CLUSTER_ZOOM_THRESHOLD = 15f
        /** The least zoom the map moves to for a selected cell. */
        private const val CELL_ZOOM = 15f

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, CellLocationActivity::class.java))
        }
    }
}
