/*
 * Shows the details of one logged event, looked up by the id passed in the launching Intent.
 * onCreate shows a loading layout and asks ServiceEventQueue for the event. The callback, run on
 * the UI thread, stores the LogRecord, fills the toolbar and header, and builds the RecyclerView
 * items through buildItems before swapping the loading layout for the data layout. The hasLocation
 * and hasItems flags set there decide which menu entries onPrepareOptionsMenu shows. The menu can
 * delete the event, change the map type, or share the details as text, or as text with a map
 * snapshot image when one can be taken and saved.
 */
package quanovex.biz.noservice.log.event

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AdBannerHelper
import app.core.BitmapSaveTask
import app.core.Logger
import app.core.NoServiceSettings
import app.eventqueue.ServiceEventQueue
import app.files.AndroidUtils
import app.files.DateFormats
import app.files.FileUtils
import app.notify.SignalNotifier
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.elevation.SurfaceColors
import data.EventData as EventResult
import model.EventDetail
import util.DateFormatFactory
import consent.ViewHelper
import quanovex.biz.noservice.BaseActivity
import quanovex.biz.noservice.R
import quanovex.biz.noservice.db.types.LogRecord
import java.text.DateFormat
import java.text.Format

/**
 * Acts as its own listener for app bar offset changes and for the adapter's map-item and
 * action-item clicks. Those callbacks read the LogRecord and item tags that buildItems sets up.
 */
class EventActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener, EventAdapter.ActionListener,
    EventAdapter.MapItemClickListener {
    private var recyclerView: RecyclerView? = null
    private var collapsedTitleView: TextView? = null
    private var expandedTitleView: TextView? = null
    private var headerLayout: LinearLayout? = null
    private var adView: AdView? = null
    /**
     * Assigned only inside the fetchEvent success callback. formatEventDate, shareEvent,
     * onMapItemClick and onDeleteConfirmed all read it, so they assume the event has loaded. Only
     * the delete menu branch checks isInitialized first.
     */
    private lateinit var logRecord: LogRecord
    /**
     * Stays -1 until read from the Intent extra; any value of zero or below ends the activity in
     * onCreate.
     */
    private var eventId: Long = -1L
    /**
     * Set by buildItems and read by onPrepareOptionsMenu to show the map type entry and, together
     * with hasItems, the share entry.
     */
    private var hasLocation = false
    /**
     * True only when the event has network properties or device state details; false also covers
     * the time before the event loads.
     */
    private var hasItems = false
    private lateinit var layoutEventData: View
    private lateinit var layoutLoading: View
    /**
     * Medium date plus medium time, built once on first use; formatEventDate uses it for the
     * toolbar subtitle, the delete dialog, the map screen and the shared text.
     */
    private val dateFormat: DateFormat by lazy {
        DateFormats.getDateTimeFormat(this, DateFormat.MEDIUM, DateFormat.MEDIUM)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event)
        // The same extra key is written by start, createIntent and onSaveInstanceState, so a
        // recreated activity finds the id again.
        eventId = intent.getLongExtra("com.sylevel.log.event.id", -1L)
        if (eventId <= 0L) {
            finish()
            return
        }
        // Restored map type is captured by the fetch callback and handed to buildItems, so the map
        // keeps the type chosen before recreation; onSaveInstanceState writes it back.
        var mapType = GoogleMap.MAP_TYPE_NORMAL
        if (savedInstanceState != null) mapType =
            savedInstanceState.getInt(STATE_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL)
        val collapsingToolbarLayout: CollapsingToolbarLayout =
            findViewById(R.id.collapsing_toolbar)!!
        collapsingToolbarLayout.setContentScrimColor(
            SurfaceColors.SURFACE_2.getColor(
                this
            )
        )
        collapsingToolbarLayout.setStatusBarScrimColor(
            SurfaceColors.SURFACE_2.getColor(this)
        )
        // The data layout stays invisible and the loading layout visible until the fetch callback
        // fills the views; onDeleteConfirmed swaps them back the same way while a delete runs.
        layoutEventData = findViewById<View>(R.id.layout_event_data)!!
        layoutEventData.setVisibility(View.INVISIBLE)
        layoutLoading = findViewById<View>(R.id.layout_loading)!!
        layoutLoading.setVisibility(View.VISIBLE)
        val appBarLayout: AppBarLayout? = findViewById(R.id.app_bar_layout)
        // Registering here makes onOffsetChanged fade the header and toolbar titles as the app bar
        // scrolls.
        appBarLayout?.addOnOffsetChangedListener(this)
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        headerLayout = findViewById(R.id.other_info_layout)
        // The callbacks wrap their work in runOnUiThread because they touch views, so they may be
        // delivered on another thread.
        ServiceEventQueue.getInstance().fetchEvent(eventId, object : ServiceEventQueue.EventCallback {
            override fun onError() {
                runOnUiThread {
                    AndroidUtils.showToast(
                        this@EventActivity,
                        getString(R.string.error_message),
                        true
                    )
                    // A failed fetch leaves nothing to show, so the activity closes after the
                    // error toast.
                    finish()
                }
            }

            override fun onEvent(
                eventData: EventResult<LogRecord, ArrayList<EventDetail>, ArrayList<EventDetail>>
            ) {
                runOnUiThread(Runnable {
                    logRecord = eventData.first
                    val actionBar = supportActionBar
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true)
                        actionBar.setTitle(logRecord.message)
                        actionBar.setSubtitle(formatEventDate())
                        // Scans the toolbar's children for the TextViews whose text equals the
                        // title and subtitle just set, and hides them at alpha 0 so
                        // onOffsetChanged can fade them in as the bar collapses.
                        var i = 0
                        val childCount: Int = toolbar!!.childCount
                        while (i < childCount) {
                            val child: View = toolbar.getChildAt(i)
                            if (child is TextView) {
                                val textView = child
                                if (textView.text == actionBar.title) {
                                    collapsedTitleView = textView
                                    collapsedTitleView!!.setAlpha(0f)
                                } else if (textView.text == actionBar.subtitle) {
                                    expandedTitleView = textView
                                    expandedTitleView!!.setAlpha(0f)
                                }
                            }
                            i++
                        }
                    }
                    // Event type 6 is looked up with icon key 999; every other type uses its own
                    // value.
                    val iconEventType: Int =
                        if (logRecord.eventType == 6) 999 else logRecord.eventType
                    val eventTypeImageView: ImageView? = findViewById(R.id.image_event_type)
                    eventTypeImageView?.setImageResource(DateFormatFactory.getIconResId(iconEventType))
                    val networkNameTextView: TextView? = findViewById(R.id.text_network_name)
                    networkNameTextView?.setText(logRecord.message)
                    val eventDateMillis: Long = logRecord.timestamp
                    // Date and time of the same timestamp go into two separate views, each with
                    // the medium style.
                    val eventDateFormat: Format = DateFormats.getDateFormat(
                        this@EventActivity,
                        DateFormat.MEDIUM
                    )
                    val eventDateTextView: TextView? = findViewById(R.id.text_event_date)
                    eventDateTextView?.setText(eventDateFormat.format(eventDateMillis))
                    val eventTimeFormat: Format = DateFormats.getTimeFormat(
                        this@EventActivity,
                        DateFormat.MEDIUM
                    )
                    val eventTimeTextView: TextView? = findViewById(R.id.text_event_time)
                    eventTimeTextView?.setText(eventTimeFormat.format(eventDateMillis))
                    val properties: ArrayList<EventDetail> = eventData.second
                    val deviceState: ArrayList<EventDetail> = eventData.third
                    // Items are built before the layouts are swapped, so the data layout appears
                    // already filled.
                    buildItems(mapType, properties, deviceState)
                    layoutLoading.setVisibility(View.GONE)
                    layoutEventData.setVisibility(View.VISIBLE)
                })
            }
        })
        // The adapter is not attached here; buildItems creates and attaches a new one once the
        // event arrives.
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView?.setLayoutManager(LinearLayoutManager(this))
        // When the app will not initialize, onBillingRefresh will not show the banner, so it is
        // shown here instead.
        if (!initialized) {
            Logger.log("EventActivity:onCreate() App will not initialize!")
            showAdBanner()
        }
    }

    override fun getScreenName(): String {
        return "EventActivity"
    }

    /**
     * Shows the banner once billing state is known; isAdFree is then used by showAdBanner to
     * decide.
     */
    override fun onBillingRefresh() {
        super.onBillingRefresh()
        showAdBanner()
    }

    override fun onDestroy() {
        // The banner view exists only when showAdBanner created one, so each lifecycle call checks
        // for null first.
        if (adView != null) adView!!.destroy()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_event_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Before the event loads both flags are false, so both entries stay hidden until buildItems
     * calls invalidateOptionsMenu.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            val changeMapType: MenuItem? = menu.findItem(R.id.mi_change_map_type)
            changeMapType?.setVisible(hasLocation)
        }
        if (menu != null) {
            val shareDetails: MenuItem? = menu.findItem(R.id.mi_share)
            shareDetails?.setVisible(hasLocation || hasItems)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            R.id.mi_delete -> {
                // Nothing to delete until the event has loaded.
                if (!::logRecord.isInitialized) return true
                // The loaded record is captured here so the dialog message and the confirm handler
                // both use the same record.
                val record = logRecord
                val eventDate = formatEventDate()
                AlertDialog.Builder(this)
                    .setTitle(R.string.delete)
                    .setMessage(
                        getString(
                            R.string.delete_event_message,
                            record.message,
                            eventDate
                        )
                    )
                    .setPositiveButton(
                        R.string.delete
                    ) { dialog, which -> onDeleteConfirmed(record, dialog, which) }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show()
                return true
            }

            R.id.mi_share -> {
                shareEvent()
                billingFacade.trackEvent("button", "activity_event_info", "share")
                return true
            }

            R.id.mi_change_map_type -> {
                // Before the event loads there is no adapter, so the map type change and its
                // tracking call are skipped.
                val adapter: EventAdapter? =
                    recyclerView?.getAdapter() as? EventAdapter
                if (adapter != null) {
                    adapter.advanceMapType()
                    billingFacade.trackEvent("button", "activity_event_info", "event_info_change_map_type")
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The id is saved again so recreation works even when the map type is not saved.
        outState.putLong("com.sylevel.log.event.id", eventId)
        val adapter: EventAdapter? = recyclerView?.adapter as? EventAdapter
        if (adapter == null) return
        // Only events with a location have a map item; without one no map type is saved and
        // onCreate falls back to the normal map type.
        val mapItem: EventItem? = adapter.getMapItem()
        if (mapItem == null) return
        outState.putInt(STATE_MAP_TYPE, mapItem.mapType)
    }

    override fun onPause() {
        if (adView != null) adView!!.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) adView!!.resume()
    }

    // Fades the header out and the toolbar titles in as the app bar collapses.
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // The fraction runs from 0 when fully expanded to 1 when fully collapsed. For example,
        // with a scroll range of 400 and an offset of -100, it is 0.25, so the header sits at
        // alpha 0.75 and both titles at 0.25.
        val percentage: Float = Math.abs(verticalOffset.toFloat() / appBarLayout?.totalScrollRange!!)
        headerLayout?.setAlpha(1f - percentage)
        collapsedTitleView?.setAlpha(percentage)
        expandedTitleView?.setAlpha(percentage)
    }

    /**
     * Both the map item and the location header carry the event's LatLng as their tag, set in
     * buildItems.
     */
    override fun onMapItemClick(item: EventItem?) {
        if (item == null) return
        val tag = item.tag ?: return
        val position: LatLng = tag as LatLng
        val eventDate: String = formatEventDate()
        // Passes the position, the event message and the formatted date to the map screen.
        val mapActivityData: EventMapActivity.EventData = EventMapActivity.EventData(
            position.latitude,
            position.longitude, logRecord.message, eventDate
        )
        billingFacade.trackEvent("button", "activity_event_info", "event_info_map")
        EventMapActivity.start(this, mapActivityData)
    }

    override fun onActionClick(item: EventItem?) {
        if (item == null) return
        // Tag 1 marks the network properties header and 2 the device state header, both set in
        // buildItems. Any tag other than 1 shows the event log explanation.
        val messageId: Int =
            if (item.tag as Int == 1) R.string.information_title_signal else R.string.information_title_event_log
        AlertDialog.Builder(this)
            .setTitle(item.title)
            .setMessage(messageId)
            .setPositiveButton(R.string.ok, null)
            .create()
            .show()
    }

    /**
     * Requires logRecord to be loaded; every date shown by the activity goes through here.
     */
    private fun formatEventDate(): String {
        return dateFormat.format(logRecord.timestamp)
    }

    /**
     * The created banner is kept in adView so onPause, onResume and onDestroy can forward the
     * lifecycle to it.
     */
    private fun showAdBanner() {
        val adLayout = findViewById<FrameLayout>(R.id.layout_ad)!!
        if (!isAdFree) {
            adLayout.setVisibility(View.VISIBLE)
            ViewHelper.prepareAdContainer(this, R.id.layout_ad)
            adView = AdBannerHelper.createBannerAd(
                this,
                adLayout,
                getString(R.string.banner_ad_unit_id)
            )
        } else {
            adLayout.setVisibility(View.GONE)
        }
    }

    /**
     * Replaces the adapter with a new one on each call and fills it with rows whose viewType the
     * adapter uses to choose layouts: 0 is the map, 1 a plain row, 3 a section header. For
     * example, an event with a location, two properties and no device state gives six rows: map,
     * location header, empty row, properties header and two property rows.
     */
    private fun buildItems(
        mapType: Int,
        properties: ArrayList<EventDetail>,
        deviceState: ArrayList<EventDetail>
    ) {
        recyclerView?.visibility = View.VISIBLE
        val adapter = EventAdapter(this)
        adapter.setMapClickListener(this)
        adapter.setActionListener(this)
        recyclerView?.setAdapter(adapter)
        val items: ArrayList<EventItem> = ArrayList()
        // Item order matters. When a location exists, the map comes first, then the location
        // header and an empty item. Without one, a message and an empty item come first.
        // shareEvent and getMapItem depend on this layout.
        if (logRecord.hasFineLocation()) {
            // hasLocation is set on both branches, so the menu always matches the current event.
            hasLocation = true
            val mapItem = EventItem()
            mapItem.viewType = 0
            mapItem.mapType = mapType
            mapItem.tag = LatLng(logRecord.latitude, logRecord.longitude)
            items.add(mapItem)
            val headerItem = EventItem()
            headerItem.viewType = 1
            headerItem.iconRes = R.drawable.ic_location
            headerItem.title = getString(R.string.location_information_title)
            headerItem.subtitle =
                getString(
                    R.string.location_information,
                    logRecord.latitude,
                    logRecord.longitude
                )
            headerItem.tag = LatLng(logRecord.latitude, logRecord.longitude)
            items.add(headerItem)
            val emptyItem = EventItem.createEmptyItem()
            items.add(emptyItem)
        } else {
            hasLocation = false
            val messageItem = EventItem()
            messageItem.viewType = 1
            messageItem.iconRes = R.drawable.ic_location_off
            messageItem.title = getString(R.string.no_location_information)
            // The detail explains why no location exists, depending on whether location tracking
            // is enabled for this event type.
            if (NoServiceSettings.isLocationTrackingEnabled(this, logRecord.eventType)) {
                messageItem.detail = getString(R.string.no_location_information_detail)
            } else {
                messageItem.detail = getString(R.string.location_tracking_disabled)
            }
            items.add(messageItem)
            val emptyItem = EventItem.createEmptyItem()
            items.add(emptyItem)
        }
        // With no details at all, one message row is added and the method returns early, after
        // invalidating the menu so the share entry follows hasItems.
        if (properties.isEmpty() && deviceState.isEmpty()) {
            hasItems = false
            val messageItem = EventItem()
            messageItem.iconRes = R.drawable.ic_info_outline
            messageItem.viewType = 1
            messageItem.title = getString(R.string.no_information)
            // The detail text is added only when event details are disabled for this event type;
            // otherwise the row shows just its title.
            if (!NoServiceSettings.isEventDetailEnabled(this, logRecord.eventType)) messageItem.detail =
                getString(R.string.event_details_disabled)
            items.add(messageItem)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
            invalidateOptionsMenu()
            return
        }
        hasItems = true
        invalidateOptionsMenu()
        if (!properties.isEmpty()) {
            val headerItem = EventItem()
            headerItem.viewType = 3
            headerItem.title = getString(R.string.network_properties)
            headerItem.iconRes = R.drawable.ic_info
            // onActionClick reads this tag to pick the signal explanation for 1; the device state
            // header below uses 2.
            headerItem.tag = 1
            items.add(headerItem)
            for (current: EventDetail in properties) {
                val propertyItem = EventItem()
                propertyItem.viewType = 1
                // Icon and label are found by resource name at runtime; getIdentifier returns 0
                // when no resource has that name.
                val propertyIconResource: Int = resources.getIdentifier(
                    current.iconName,
                    "drawable", packageName
                )
                val propertyNameResource: Int = resources.getIdentifier(
                    current.labelName,
                    "string", packageName
                )
                propertyItem.iconRes = propertyIconResource
                propertyItem.title = getString(propertyNameResource)
                // The value goes into subtitle, which is the field buildShareText copies into
                // shared text.
                propertyItem.subtitle = current.value
                items.add(propertyItem)
            }
        }
        if (!deviceState.isEmpty()) {
            val headerItem = EventItem()
            headerItem.viewType = 3
            headerItem.title = getString(R.string.network_location)
            headerItem.iconRes = R.drawable.ic_info
            headerItem.tag = 2
            items.add(headerItem)
            for (current: EventDetail in deviceState) {
                val propertyItem = EventItem()
                propertyItem.viewType = 1
                val propertyIconResource: Int = resources.getIdentifier(
                    current.iconName,
                    "drawable", packageName
                )
                val propertyNameResource: Int = resources.getIdentifier(
                    current.labelName,
                    "string", packageName
                )
                propertyItem.iconRes = propertyIconResource
                propertyItem.title = getString(propertyNameResource)
                propertyItem.subtitle = current.value
                items.add(propertyItem)
            }
        }
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
    }

    /**
     * Deletes by the loaded record's id. On success it cancels the event's notification and
     * finishes with result code 1001, returning the deleted record under an extra. On failure it
     * restores the data layout and shows a toast.
     */
    private fun onDeleteConfirmed(
        record: LogRecord,
        dialog: DialogInterface?,
        which: Int
    ) {
        layoutEventData.setVisibility(View.INVISIBLE)
        layoutLoading.setVisibility(View.VISIBLE)
        ServiceEventQueue.getInstance()
            .deleteEvent(logRecord.id, object : ServiceEventQueue.DeleteCallback {
                override fun onError() {
                    runOnUiThread(Runnable {
                        layoutEventData.setVisibility(View.VISIBLE)
                        layoutLoading.setVisibility(View.INVISIBLE)
                        AndroidUtils.showToast(
                            this@EventActivity,
                            getString(R.string.error_message),
                            true
                        )
                    })
                }

                override fun onDeleted(eventId: Long) {
                    runOnUiThread(Runnable {
                        SignalNotifier.cancelNotification(this@EventActivity, eventId)
                        val result = Intent()
                        result.putExtra("com.sylevel.log.event.data", record)
                        setResult(1001, result)
                        finish()
                    })
                }
            })
    }

    /**
     * Builds the message from the event text and date. When the event has a location and the map
     * row at position 0 is laid out as a MapViewHolder, it shares a snapshot image; every other
     * path falls back to plain text through shareText.
     */
    private fun shareEvent() {
        val adapter = recyclerView?.adapter as? EventAdapter
        if (adapter == null) {
            AndroidUtils.showToast(
                this,
                getString(R.string.share_error_no_data), true
            )
            return
        }
        val items: ArrayList<EventItem>? = adapter.getItems()
        val title: String = getString(R.string.share_event_title_text)
        val shareDialogTitle: String = getString(R.string.share_message_title, logRecord.message)
        val message: StringBuilder = StringBuilder()
        message.append(logRecord.message).append("\n")
        message.append(formatEventDate()).append("\n\n")
        if (logRecord.hasFineLocation()) {
            val layoutManager = recyclerView?.getLayoutManager()
            // The map is always row 0 when a location exists; findViewByPosition returns null when
            // that row is not currently laid out.
            val view: View? = layoutManager?.findViewByPosition(0)
            if (view != null) {
                val viewHolder = recyclerView?.getChildViewHolder(view)
                if (viewHolder is EventAdapter.MapViewHolder) {
                    // Snapshot delivery is asynchronous; a null image falls back to sharing text
                    // only.
                    viewHolder.takeSnapshot { image ->
                        if (image == null) {
                            shareText(items!!, message, title, shareDialogTitle)
                            return@takeSnapshot
                        }
                        // EventBitmapTask builds the final image from the snapshot and the record,
                        // and its callback continues in saveBitmapAndShare.
                        val task = EventBitmapTask(
                            this@EventActivity,
                            image, logRecord
                        )
                        task.setCallback { eventBitmap ->
                            saveBitmapAndShare(
                                message,
                                items,
                                shareDialogTitle,
                                title,
                                eventBitmap
                            )
                        }
                        task.execute()
                    }
                } else {
                    shareText(items!!, message, title, shareDialogTitle)
                }
                return
            }
            shareText(items!!, message, title, shareDialogTitle)
            return
        }
        shareText(items!!, message, title, shareDialogTitle)
    }

    /**
     * Saves the image as a PNG named after the current time in milliseconds, in the app's external
     * pictures folder. It then shares the same text that shareText would build, with the file
     * attached as an image stream.
     */
    private fun saveBitmapAndShare(
        message: StringBuilder,
        items: ArrayList<EventItem>?,
        shareDialogTitle: String,
        title: String,
        eventBitmap: Bitmap
    ) {
        val name: String = "${System.currentTimeMillis()}.png"
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // getExternalFilesDir returns null when that storage is unavailable, and then the save and
        // share steps here are skipped.
        if (dir != null) {
            val savePath: String = "$dir/$name"
            val saveTask: BitmapSaveTask = BitmapSaveTask(
                this,
                savePath, eventBitmap,
                Bitmap.CompressFormat.PNG
            )
            saveTask.setResultListener(object : BitmapSaveTask.ResultListener {
                override fun onError(error: String?) {
                    // A failed save still shares the text, reusing the message built so far.
                    shareText(items!!, message, title, shareDialogTitle)
                }

                override fun onSuccess(path: String?) {
                    // A file Uri is needed to attach the image; if none can be made, the text is
                    // shared alone.
                    val mapUri: Uri? = FileUtils.getFileUri(this@EventActivity, path!!)
                    if (mapUri == null) {
                        shareText(items!!, message, title, shareDialogTitle)
                        return
                    }
                    // Appends the item text and the closing summary and app link, in the same
                    // order as shareText, so both share paths produce matching text.
                    message.append(buildShareText(items!!)).append(
                        getString(
                            R.string.share_summary_text,
                            getString(R.string.coded_by)
                        )
                    ).append("\n").append(
                        getString(R.string.app_url)
                    )
                    AndroidUtils.shareTextWithStream(
                        this@EventActivity, "image/*",
                        message.toString(), shareDialogTitle, null, title, mapUri
                    )
                }
            })
            saveTask.execute()
        }
    }

    /**
     * Appends the row text, the summary line and the app link to the message already holding the
     * event text and date, then opens the text share chooser.
     */
    private fun shareText(
        items: ArrayList<EventItem>,
        message: StringBuilder,
        title: String,
        shareDialogTitle: String
    ) {
        message.append(buildShareText(items)).append(
            getString(
                R.string.share_summary_text,
                getString(R.string.coded_by)
            )
        ).append("\n").append(
            getString(R.string.app_url)
        )
        AndroidUtils.shareText(this, message.toString(), shareDialogTitle, null, title)
    }

    /**
     * Takes only viewType 1 rows that have a subtitle, so the map, the headers and the empty rows
     * are skipped. Message rows that set only a detail are skipped too. For example, a property
     * row titled with its label and holding a value gives its title line, its value line and a
     * blank line.
     */
    private fun buildShareText(items: ArrayList<EventItem>): String {
        val sb: StringBuilder = StringBuilder()
        for (current: EventItem in items) {
            if (current.viewType.toInt() != 1) continue
            val description: String? = current.subtitle
            if (description == null) continue
            sb.append(current.title).append("\n").append(description).append("\n\n")
        }
        return sb.toString()
    }

    companion object {
        /**
         * Bundle key for the map type saved in onSaveInstanceState and read back in onCreate.
         */
        private const val STATE_MAP_TYPE: String = "com.sylevel.event.map.activity.map.type"
        /**
         * Starts the activity for a result with request code 10001; a completed delete returns
         * result code 1001 with the deleted record.
         */
        fun start(
            parentActivity: Activity,
            eventId: Long
        ) {
            val intent: Intent = Intent(parentActivity, EventActivity::class.java)
            intent.putExtra("com.sylevel.log.event.id", eventId)
            parentActivity.startActivityForResult(intent, 10001)
        }

        /**
         * Builds the same launch Intent with caller-chosen flags, for callers that need the Intent
         * itself rather than starting the activity directly.
         */
        fun createIntent(
            context: Context,
            eventId: Long,
            flags: Int
        ): Intent {
            val intent = Intent(context, EventActivity::class.java)
            intent.setFlags(flags)
            intent.putExtra("com.sylevel.log.event.id", eventId)
            return intent
        }
    }
}
