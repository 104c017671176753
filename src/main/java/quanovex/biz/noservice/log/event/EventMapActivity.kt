/*
 * Shows one event's location on a Google map, with a marker, a map type the user can cycle and a
 * banner ad unless the user is ad-free. Callers use Launcher.start, which puts an EventData parcel
 * into the intent. onCreate reads the event from the saved state on recreation and from the intent
 * otherwise, and finishes the screen if none is found. The map arrives later in onMapReady, which
 * applies the theme style, map type and zoom and centers on the event. onSaveInstanceState writes
 * the map type, event and zoom under the Args keys so that a recreated screen restores them.
 */
package quanovex.biz.noservice.log.event

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import quanovex.biz.noservice.BaseActivity
import quanovex.biz.noservice.R
import quanovex.biz.noservice.settings.theme.ThemeHelper
import app.core.AdBannerHelper
import app.core.Logger
import consent.ViewHelper

class EventMapActivity : BaseActivity(), OnMapReadyCallback {
    private var adView: AdView? = null
    companion object Launcher {
        fun start(context: Context, eventData: EventData) {
            val intent = Intent(context, EventMapActivity::class.java).apply {
                putExtra(Args.KEY_EVENT_DATA, eventData)
            }
            context.startActivity(intent)
        }
    }
    data class EventData(
        val eventLat: Double,
        val eventLon: Double,
        val eventName: String?,
        val eventDateTime: String?,
    ) : Parcelable {
        /**
         * Reads the fields in the same order that writeToParcel writes them, two doubles and then
         * two strings; changing one order without the other would mix up the values.
         */
        constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readString(),
        )
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeDouble(eventLat)
                writeDouble(eventLon)
                writeString(eventName)
                writeString(eventDateTime)
            }
        }
        override fun describeContents(): Int = 0
        /**
         * Android looks up a Parcelable's creator through the static CREATOR field, which naming
         * the companion object CREATOR provides.
         */
        companion object CREATOR : Parcelable.Creator<EventData> {
            override fun createFromParcel(parcel: Parcel): EventData = EventData(parcel)
            override fun newArray(size: Int): Array<EventData?> = arrayOfNulls(size)
        }
    }
    /**
     * The event key is used both for the launch intent extra and for the saved-state bundle, so
     * either source can be read back with it.
     */
    object Args {
        const val KEY_EVENT_DATA = "com.sylevel.event.map.activity.data"
        const val KEY_MAP_TYPE = "com.sylevel.event.map.activity.map.type"
        const val KEY_MAP_ZOOM = "com.sylevel.event.map.activity.map.zoom"
    }
    /**
     * Zoom used for the first camera move: 11 unless a saved state restores another value.
     */
    private var zoomLevel: Float = 11f
    private var mapType: Int = GoogleMap.MAP_TYPE_NORMAL
    private var googleMap: GoogleMap? = null
    private var eventData: EventData? = null
    override fun getScreenName(): String = "event_map_activity"
    /**
     * When the user is not ad-free, the frame is made visible and a banner is created in it;
     * otherwise the frame is hidden and no ad is made.
     */
    private fun setupAdBanner() {
        val adFrame = findViewById<FrameLayout>(R.id.adFrame)!!
        if (!isAdFree) {
            adFrame.visibility = View.VISIBLE
            ViewHelper.prepareAdContainer(this, R.id.adFrame)
            adView = AdBannerHelper.createBannerAd(this, adFrame, getString(R.string.admob_main_activity_banner))
        } else {
            adFrame.visibility = View.GONE
        }
    }
    override fun onBillingRefresh() {
        super.onBillingRefresh()
        setupAdBanner()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_map)
        // A saved state takes precedence over the intent, so the restored map type, zoom and event
        // win after recreation.
        if (savedInstanceState != null) {
            mapType = savedInstanceState.getInt(Args.KEY_MAP_TYPE, mapType)
            zoomLevel = savedInstanceState.getFloat(Args.KEY_MAP_ZOOM, zoomLevel)
            // From Android 13 (TIRAMISU) the typed getParcelable is used, because the untyped form
            // is deprecated there.
            eventData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(Args.KEY_EVENT_DATA, EventData::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable(Args.KEY_EVENT_DATA)
            }
        } else {
            eventData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(Args.KEY_EVENT_DATA, EventData::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(Args.KEY_EVENT_DATA)
            }
        }
        // Without an event there is nothing to show, and returning here keeps the toolbar and map
        // setup from running for a finishing screen.
        if (eventData == null) {
            finish()
            return
        }
        // Setup toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.title = eventData?.eventName
            // The subtitle is only set when the date text is neither null nor empty, so an empty
            // date leaves no blank subtitle.
            if (!eventData?.eventDateTime.isNullOrEmpty()) {
                actionBar.subtitle = eventData?.eventDateTime
            }
        }
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // Otherwise the ad banner is set up in onBillingRefresh()
        if (!initialized) {
            Logger.log("EventMapActivity:onCreate() App will not initialize!")
            setupAdBanner()
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_event_map_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }
    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }
    override fun onMapReady(googleMap: GoogleMap) {
        // Keeping the map lets the menu toggle and onSaveInstanceState reach it; until this runs
        // those calls see null and fall back to the stored values.
        this.googleMap = googleMap
        googleMap?.let { map ->
            if (ThemeHelper.isDarkTheme(this)) {
                map.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_dark_style))
            }
            map.uiSettings.isZoomControlsEnabled = true
            map.setMapType(mapType)
            eventData?.let {
                val eventPosition = LatLng(it.eventLat, it.eventLon)
                // The camera jumps without animation to the event at the current zoom, and a
                // marker is placed on the same point.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(eventPosition, zoomLevel))
                map.addMarker(MarkerOptions().position(eventPosition))
            }
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_toggle_map_view -> {
                // With the map library's constants (normal 1, satellite 2, terrain 3), the toggle
                // goes 1, 2, 3, and then 4 exceeds terrain and wraps back to 1.
                ++mapType
                if (mapType > GoogleMap.MAP_TYPE_TERRAIN) {
                    mapType = GoogleMap.MAP_TYPE_NORMAL
                }
                // Before the map is ready, only mapType changes, and onMapReady applies it later.
                googleMap?.setMapType(mapType)
                true
            }
            android.R.id.home -> {
                // The toolbar's up arrow is handled the same way as the back button.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    override fun onPause() {
        // The ad is paused before the activity pauses and resumed after it resumes.
        adView?.pause()
        super.onPause()
    }
    override fun onResume() {
        super.onResume()
        adView?.resume()
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The map type is saved so that the user's chosen type survives rotation.
        outState.putInt(Args.KEY_MAP_TYPE, mapType)
        outState.putParcelable(Args.KEY_EVENT_DATA, eventData)
        // The live camera zoom is saved, so a user's zoom survives rotation; before the map has
        // loaded, the zoom restored or set in onCreate is kept.
        outState.putFloat(Args.KEY_MAP_ZOOM, googleMap?.cameraPosition?.zoom ?: zoomLevel)
    }
}
