/*
 * Runs a step-by-step log export screen: a ViewPager whose page count comes from the view model,
 * Back/Next buttons, a progress panel, and a bottom sheet that offers payment by in-app purchase
 * or by rewarded ad. Callbacks from the billing base class, from LogExportService and from the
 * rewarded-ad manager are forwarded to LogExportViewModel, and the activity mostly renders the
 * LiveData it emits. The export runs in LogExportService, which is bound in onResume and unbound
 * in onPause; while bound, this activity is the service's listener. An exportReady event starts
 * the service with a config, and a finished purchaseConsumed stops it and opens the finish screen.
 * On the rewarded-ad path, a consent check, an ad load and a countdown timer run side by side, and
 * whichever of the ad load or the timer ends first decides what the sheet shows.
 */
package quanovex.biz.noservice.log.export

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.IBinder
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import ads.RewardedAdManager
import app.billing.ui.BaseInAppBillingActivity
import app.billing.result.BillingError
import app.billing.result.ConsumeResult
import app.billing.result.PurchaseList
import com.android.billingclient.api.ProductDetails
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sylevel.billing.BillingPurchase as PurchaseResponse
import consent.AdCallback
import consent.ConsentHelper
import errordisplay.LoadingState
import errordisplay.ProgressEvent
import errordisplay.TextResource
import exporting.LogExportPagerAdapter
import exporting.LogExportViewModelFactory
import rewardedad.RewardedAdStatus as RewardedAdResult
import app.logexport.ui2.ExportedFilesFragment
import app.files.AndroidUtils
import java.util.concurrent.TimeUnit
import quanovex.biz.noservice.NoServiceApplication
import quanovex.biz.noservice.R
import quanovex.biz.noservice.log.export.service.LogExportService
import payment.PaymentMethod
import sources.NetworkStateSource
import storage.DocumentUriChecker
import util.AdUtils
import app.core.Logger

class LogExportActivity : BaseInAppBillingActivity(), ExportedFilesFragment.DoneListener,
    LogExportService.ExportListener, RewardedAdManager.Listener, View.OnClickListener,
    ViewPager.OnPageChangeListener {
    /**
     * Non-null only between onServiceConnected and unbindFromService or onServiceDisconnected;
     * onBackPressed treats null as no export running.
     */
    private var service: LogExportService? = null
    private lateinit var viewPager: ViewPager
    private lateinit var bottomNavigationLayout: View
    private lateinit var tabLayout: TabLayout
    private lateinit var buttonBottomNavBack: Button
    private lateinit var buttonBottomNavNext: Button
    private lateinit var textViewPendingPurchase: TextView
    private lateinit var textViewExportPrice: TextView
    private lateinit var progressLayout: LinearLayout
    private lateinit var textViewProgressData: TextView
    private lateinit var textViewProgressTitle: TextView
    private lateinit var buttonCancel: Button
    /**
     * The binder is cast straight to LocalBinder, so only this service's binder is expected. If
     * the export was cancelled from the notification, the flag is cleared and the activity resets
     * and closes instead of attaching as listener. Otherwise the activity becomes the listener and
     * the view model gets the service to sync its state.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
            val serviceBinder: LogExportService.LocalBinder = iBinder as LogExportService.LocalBinder
            this@LogExportActivity.service = serviceBinder.service
            val service: LogExportService? = this@LogExportActivity.service
            if (service != null) {
                // This runs before setListener, so a cancellation made while the screen was
                // unbound still closes it on the next bind.
                if (LogExportService.Companion.wasCanceledFromNotification(this@LogExportActivity)) {
                    LogExportService.Companion.clearCanceledFlag(this@LogExportActivity)
                    onExportAbortedListener()
                    return
                }
                service.setListener(this@LogExportActivity)
                viewModel.onExportServiceUpdate(service)
            }
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            this@LogExportActivity.service = null
        }
    }
    /**
     * Assigned in onCreate; the service connection uses it, which relies on binding starting in
     * onResume, after onCreate.
     */
    private lateinit var viewModel: LogExportViewModel

    protected override fun getScreenName(): String {
        return "log_export_activity"
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.log_export_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        textViewPendingPurchase = findViewById<TextView>(R.id.textViewPendingPurchase)
        textViewPendingPurchase.setVisibility(View.GONE)
        viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.addOnPageChangeListener(this)
        bottomNavigationLayout = findViewById(R.id.bottom_navigation)
        tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        buttonBottomNavBack = findViewById<Button>(R.id.buttonBottomNavBack)
        buttonBottomNavBack.setOnClickListener(this)
        buttonBottomNavNext = findViewById<Button>(R.id.buttonBottomNavNext)
        buttonBottomNavNext.setOnClickListener(this)
        textViewExportPrice = findViewById<TextView>(R.id.textViewExportPrice)
        progressLayout = findViewById<LinearLayout>(R.id.progress_layout)
        textViewProgressTitle = findViewById<TextView>(R.id.textViewProgressTitle)
        textViewProgressData = findViewById<TextView>(R.id.textViewProgressData)
        buttonCancel = findViewById<Button>(R.id.buttonCancel)
        // Registers this activity with the rewarded-ad manager; onDestroy sets the listener back
        // to null.
        noServiceApplication?.rewardedAdManager()?.setListener(this)
        viewModel = ViewModelProvider(
            this,
            LogExportViewModelFactory(
                application,
                NetworkStateSource(this),
                DocumentUriChecker(this),
                this
            )
        )[LogExportViewModel::class.java]
        // addOnPageChangeListener does not report the page already shown, so the starting page is
        // passed to the view model here, after the view model exists.
        onPageSelected(viewPager.currentItem)

        // Each stepCount emission builds a new adapter with that many pages.
        viewModel.stepCount.observe(this) { count -> setupPager(count) }
        viewModel.rewardedAdBlocked.observe(this) { visible -> updatePriceVisibility(visible) }
        viewModel.price.observe(this) { price -> showExportPrice(price) }
        viewModel.purchaseFlag.observe(this) { pending -> showPendingPurchase(pending) }
        viewModel.purchaseResult.observe(this) { progressEvent -> showProgressToast(progressEvent) }
        viewModel.previousPageRequested.observe(this) { goToPreviousPage() }
        viewModel.nextPageRequested.observe(this) { goToNextPage() }
        viewModel.nextButtonEnabled.observe(this) { enabled -> updateNextEnabled(enabled) }
        viewModel.nextButtonTextResId.observe(this) { resId -> updateNextLabel(resId) }
        viewModel.backButtonEnabled.observe(this) { enabled -> updateBackEnabled(enabled) }
        viewModel.progress.observe(this) { state -> onLoadingStateChanged(state) }
        // Only a non-null content from the event starts an export; other emissions do nothing.
        viewModel.exportReady.observe(this) { event ->
            val config: LogExportConfig? = event.getContentIfNotHandled()
            if (config != null) {
                startExporting(config)
            }
        }
        viewModel.purchaseConsumed.observe(this) { finished -> handleExportFinished(finished) }
        // A null display value is skipped; otherwise it shows itself on this activity with a null
        // second argument.
        viewModel.message.observe(this) { errorDisplay -> errorDisplay?.display(this, null) }
        // The purchase sheet opens only when the state is non-null and its shouldShow is true; its
        // adResult picks the sheet's variant.
        viewModel.rewardedAdResult.observe(this) { event ->
            val state = event.getContentIfNotHandled()
            if (state != null && state.shouldShow) {
                showPurchaseSheet(state.adResult)
            }
        }
        // purchaseRequest carries a product id for consumeToken, and exportedFileEvent carries a
        // purchase token for consumePurchase; both methods come from the billing base class.
        viewModel.purchaseRequest.observe(this) { event ->
            val productId: String? = event.getContentIfNotHandled()
            if (productId != null) {
                consumeToken(productId)
            }
        }
        viewModel.exportedFileEvent.observe(this) { event ->
            val purchaseToken: String? = event.getContentIfNotHandled()
            if (purchaseToken != null) {
                consumePurchase(purchaseToken)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        noServiceApplication?.rewardedAdManager()?.setListener(null)
    }

    /**
     * The Up arrow goes through onBackPressed, so it gets the same cancel-or-finish handling as
     * the system back key.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result: Boolean = false
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            result = true
        } else {
            result = super.onOptionsItemSelected(item)
        }
        return result
    }

    /**
     * Binding follows the foreground lifetime, so while paused the service has no listener and
     * progress callbacks do not reach this screen.
     */
    override fun onPause() {
        super.onPause()
        unbindFromService()
    }

    override fun onResume() {
        super.onResume()
        bindExportService()
    }

    /**
     * After billing data refreshes, the view model reloads the payment methods on offer.
     */
    protected override fun onBillingRefresh() {
        super.onBillingRefresh()
        viewModel.reloadPaymentMethods()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        viewModel.onPageChanged(position)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Next does not move the pager itself: it hands the current page to onStepSelected, and the
     * page advances only if the view model then emits nextPageRequested.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            val id = view.id
            if (id == R.id.buttonBottomNavNext) {
                viewModel.onStepSelected(viewPager.currentItem)
            } else if (id == R.id.buttonBottomNavBack) {
                // The back button is routed to requestPreviousPage, whose previousPageRequested
                // observer moves to the previous page.
                viewModel.requestPreviousPage()
            }
        }
    }

    /**
     * The service reports that an export began; the view model turns this into progress state.
     */
    override fun onExportStartedListener() {
        viewModel.showExportProgress()
    }

    /**
     * Each billing callback lets the base class handle it first and then passes the result to the
     * view model.
     */
    override fun onPurchasesLoaded2(purchases: PurchaseList) {
        super.onPurchasesLoaded2(purchases)
        viewModel.onPurchasesUpdated(purchases)
    }

    override fun onProductsLoaded2(productDetailsHashMap: HashMap<String, ProductDetails>) {
        super.onProductsLoaded2(productDetailsHashMap)
        viewModel.onProductsLoaded(productDetailsHashMap)
    }

    override fun onPendingBillingActionsLoaded2(pendingBillingActions: List<*>) {
        super.onPendingBillingActionsLoaded2(pendingBillingActions)
        viewModel.onPendingActionsChanged(pendingBillingActions)
    }

    override fun onNewPurchase2(newPurchaseResponse: PurchaseResponse) {
        super.onNewPurchase2(newPurchaseResponse)
        viewModel.onPurchaseResponse(newPurchaseResponse)
    }

    override fun onPurchaseError(billingError: BillingError) {
        super.onPurchaseError(billingError)
        viewModel.onPurchaseError(billingError)
    }

    /**
     * While a purchase flow is running, the flag is passed on so the view model can block the Next
     * button.
     */
    override fun onPurchaseFlowInProgress2(z: Boolean) {
        super.onPurchaseFlowInProgress2(z)
        viewModel.onNextBlocked(z)
    }

    /**
     * The flag is ignored; any cancelled purchase counts as a cancelled payment.
     */
    override fun onPurchaseCanceled2(z: Boolean) {
        super.onPurchaseCanceled2(z)
        viewModel.onPaymentCancelled()
    }

    override fun onPurchaseConsumed2(consumeResponse: ConsumeResult) {
        super.onPurchaseConsumed2(consumeResponse)
        viewModel.onPurchaseConsumed(consumeResponse)
    }

    /**
     * Export progress from the service goes into the view model's progress LiveData, which
     * renderProgress later shows.
     */
    override fun onProgressListener(exportProgress: ProgressEvent) {
        viewModel.onExportProgress(exportProgress)
    }

    override fun onExportFinishedSuccessfully() {
        viewModel.onLogExportComplete()
    }

    /**
     * Done clears the export state and then goes through onBackPressed, which stops the service
     * and finishes unless an export is still running.
     */
    override fun onDoneClicked() {
        viewModel.onExportCleared()
        onBackPressed()
    }

    /**
     * Also called from onServiceConnected after a notification cancel; it resets the view model,
     * clears the flag and finishes without calling stopExport.
     */
    override fun onExportAbortedListener() {
        viewModel.onResetRequested()
        LogExportService.Companion.clearCanceledFlag(this)
        finish()
    }

    /**
     * This callback is forwarded as onRewardedAdUnavailable on the view model.
     */
    override fun onExportAborted() {
        viewModel.onRewardedAdUnavailable()
    }

    /**
     * The boolean is passed on unchanged as the rewarded-ad result.
     */
    override fun onConnectionChanged(z: Boolean) {
        viewModel.onRewardedAdResult(z)
    }

    /**
     * Back behaves in two ways. If a bound service reports its export task as RUNNING, back only
     * asks it to cancel and the screen stays open. In every other case (no service bound, or a
     * task that is pending or finished), the view model is cleared, the service is stopped and the
     * activity finishes. For example, a press during an export cancels it, and a later press once
     * it has stopped closes the screen.
     */
    override fun onBackPressed() {
        val exportService: LogExportService? = service
        if (exportService != null) {
            if (exportService.exportStatus == AsyncTask.Status.RUNNING) {
                exportService.cancelExport()
            } else {
                viewModel.onExportCleared()
                LogExportService.Companion.stopExport(this)
                finish()
            }
        } else {
            viewModel.onExportCleared()
            LogExportService.Companion.stopExport(this)
            finish()
        }
    }

    /**
     * The listener is removed before the reference is dropped, so callbacks that come after pause
     * do not reach the activity. unbindService runs without a check, so it relies on onResume
     * having bound.
     */
    private fun unbindFromService() {
        val exportService: LogExportService? = service
        exportService?.setListener(null)
        service = null
        unbindService(serviceConnection)
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed, so the connection, and its cancelled-flag
     * check, can happen before any export has started.
     */
    private fun bindExportService() {
        bindService(
            Intent(this, LogExportService::class.java),
            serviceConnection,
            BIND_AUTO_CREATE
        )
    }

    /**
     * The tabs mirror the pager only as an indicator: their selection listeners are cleared and
     * every touchable tab view is disabled, so pages change only through Back/Next. The Cancel
     * button gets its click handler here, so it has none until stepCount first emits.
     */
    private fun setupPager(count: Int) {
        val adapter: LogExportPagerAdapter =
            LogExportPagerAdapter(supportFragmentManager, count)
        viewPager.setAdapter(adapter)
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.clearOnTabSelectedListeners()
        val touchables = tabLayout.touchables
        if (touchables != null) {
            val it: Iterator<View> = touchables.iterator()
            while (it.hasNext()) {
                it.next().setEnabled(false)
            }
        }
        buttonCancel.setOnClickListener(
            View.OnClickListener({ v: View ->
                onCancelClicked(
                    v
                )
            })
        )
    }

    /**
     * The pager and the bottom navigation are always hidden or shown together.
     */
    private fun hideContent() {
        viewPager.setVisibility(View.GONE)
        bottomNavigationLayout.setVisibility(View.GONE)
    }

    private fun showContent() {
        viewPager.setVisibility(View.VISIBLE)
        bottomNavigationLayout.setVisibility(View.VISIBLE)
    }

    /**
     * CLEAR_TOP together with finish() ends this screen, so going back from the finish screen does
     * not return to the export steps.
     */
    private fun openFinishScreen() {
        hideContent()

        val intent: Intent = Intent(this, LogExportFinishActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * The progress panel is always hidden. The content is restored only when contentVisible is
     * true; otherwise the pager and navigation keep their current visibility, which is hidden if
     * renderProgress ran earlier.
     */
    private fun updateProgressVisibility(contentVisible: Boolean) {
        if (contentVisible) {
            showContent()
        }
        progressLayout.setVisibility(View.GONE)
    }

    /**
     * A null state means there is no progress to show. The steps come back only if the current
     * config has not been exported yet.
     */
    private fun onLoadingStateChanged(state: LoadingState?) {
        if (state != null) {
            renderProgress(state)
        } else {
            updateProgressVisibility(!viewModel.hasExportedCurrentConfig())
        }
    }

    /**
     * A false value does nothing; true stops the service before moving to the finish screen.
     */
    private fun handleExportFinished(finished: Boolean) {
        if (finished) {
            LogExportService.Companion.stopExport(this)
            openFinishScreen()
        }
    }

    private fun startExporting(config: LogExportConfig) {
        LogExportService.Companion.startExport(this, config)
    }

    /**
     * A null or empty price leaves the previous text in place instead of clearing it.
     */
    private fun showExportPrice(price: String?) {
        if (!price.isNullOrEmpty()) {
            textViewExportPrice.text = getString(R.string.total_price_format, *arrayOf<String?>(price))
        }
    }

    /**
     * The message is built from a format string filled with the in-app purchase label.
     */
    private fun showPendingPurchase(showProgress: Boolean) {
        if (showProgress) {
            textViewPendingPurchase.setText(
                getString(
                    R.string.reward_ad_result,
                    getString(R.string.in_app_purchase)
                )
            )
            textViewPendingPurchase.setVisibility(View.VISIBLE)
        } else {
            textViewPendingPurchase.setVisibility(View.GONE)
        }
    }

    /**
     * Only events whose display mode is TOAST are shown. The message is cast to TextResource and
     * its params are spread as format arguments.
     */
    private fun showProgressToast(progressEvent: ProgressEvent?) {
        if (progressEvent != null && progressEvent.displayMode == ProgressEvent.DisplayMode.TOAST) {
            val text = progressEvent.message as TextResource?
            if (text != null) {
                AndroidUtils.showToast(this, getString(text.resId, *text.params), true)
            }
        }
    }

    /**
     * The ad load and the countdown start together: a loaded ad cancels the timer in
     * RewardAdListener, and a timer that runs out first marks the reward as unavailable in
     * ExportCountDownTimer.
     */
    private fun startRewardTimer(countDownTimer: CountDownTimer, bottomSheet: BottomSheetDialog) {
        noServiceApplication.rewardedAdManager()?.loadRewardedAd(
            this,
            RewardAdListener(bottomSheet, countDownTimer, this)
        )
        countDownTimer.start()
    }

    private fun updatePriceVisibility(visible: Boolean) {
        textViewExportPrice.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    private fun updateNextEnabled(enabled: Boolean) {
        buttonBottomNavNext.setEnabled(enabled)
    }

    private fun updateBackEnabled(enabled: Boolean) {
        buttonBottomNavBack.setEnabled(enabled)
    }

    private fun updateNextLabel(resId: Int) {
        buttonBottomNavNext.setText(getString(resId))
    }

    private fun goToPreviousPage() {
        viewPager.setCurrentItem(viewPager.currentItem - 1)
    }

    private fun goToNextPage() {
        viewPager.setCurrentItem(viewPager.currentItem + 1)
    }

    /**
     * A drawableResId of 0 passes all zeros, which clears any icon left by an earlier state. A
     * null title or message hides its view, and the Cancel button appears only when canCancel is
     * true. Example: LoadingState(0, loading text, null, false) shows only the title, with no
     * icon, no message line and no Cancel.
     */
    private fun renderProgress(state: LoadingState) {
        hideContent()
        if (state.drawableResId != 0) {
            textViewProgressTitle.setCompoundDrawablesWithIntrinsicBounds(0, state.drawableResId, 0, 0)
        } else {
            textViewProgressTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        val title: TextResource? = state.title
        if (title != null) {
            textViewProgressTitle.text = getString(title.resId, *title.params)
            textViewProgressTitle.visibility = View.VISIBLE
        } else {
            textViewProgressTitle.visibility = View.GONE
        }
        val message: TextResource? = state.message
        if (message != null) {
            textViewProgressData.text = getString(message.resId, *message.params)
            textViewProgressData.visibility = View.VISIBLE
        } else {
            textViewProgressData.visibility = View.GONE
        }
        buttonCancel.visibility = if (state.canCancel) View.VISIBLE else View.GONE
        progressLayout.visibility = View.VISIBLE
    }

    /**
     * A new sheet is built on each call. Its countdown timer is created here but starts only after
     * the user picks the ad reward, and cancelling the sheet stops both the timer and the ad
     * request.
     */
    private fun showPurchaseSheet(result: RewardedAdResult) {
        val bottomSheet: BottomSheetDialog = BottomSheetDialog(this)
        bottomSheet.setContentView(R.layout.export_get_rewards_dialog)
        val layoutPaymentOptions: View? = bottomSheet.findViewById<View>(R.id.layoutPaymentOptions)
        val titleText: TextView? = bottomSheet.findViewById<TextView>(R.id.textViewProgressTitle)
        val layoutLoading: View? = bottomSheet.findViewById<View>(R.id.layoutLoading)
        val timerText: TextView? = bottomSheet.findViewById<TextView>(R.id.textViewTimer)
        val progressIndicator: CircularProgressIndicator? =
            bottomSheet.findViewById<CircularProgressIndicator>(R.id.progressIndicator)
        val timer: CountDownTimer = createCountDownTimer(bottomSheet, progressIndicator, timerText)
        bottomSheet.setOnCancelListener { dialogInterface ->
            onPaymentSheetCancelled(this, timer, dialogInterface)
        }
        val layoutInterruptedAd: TextView? = bottomSheet.findViewById<TextView>(R.id.layoutInterruptedAd)
        val textViewPaymentPrice: TextView? = bottomSheet.findViewById<TextView>(R.id.textViewPaymentPrice)
        val buttonInAppPurchase: Button? = bottomSheet.findViewById<Button>(R.id.buttonInAppPurchase)
        buttonInAppPurchase?.setOnClickListener { view ->
            onInAppPurchaseClicked(timer, bottomSheet, view)
        }
        val buttonAdReward: Button? = bottomSheet.findViewById<Button>(R.id.buttonAdReward)
        buttonAdReward?.setOnClickListener { view ->
            onRewardClicked(
                layoutPaymentOptions,
                layoutLoading,
                titleText,
                progressIndicator,
                timerText,
                timer,
                bottomSheet,
                view
            )
        }
        // When product details are missing, the purchase button and its price are hidden, leaving
        // only the ad option.
        val productDetails = viewModel.productDetails
        if (productDetails != null) {
            if (buttonInAppPurchase != null) {
                // The !! requires the product to have one-time purchase offer details; without
                // them this line throws.
                buttonInAppPurchase.text = getString(
                    R.string.in_app_purchase_price_format,
                    productDetails.oneTimePurchaseOfferDetails!!.formattedPrice
                )
            }
            if (textViewPaymentPrice != null) {
                textViewPaymentPrice.text = getString(
                    R.string.export_price_format,
                    productDetails.oneTimePurchaseOfferDetails!!.formattedPrice
                )
            }
        } else {
            buttonInAppPurchase?.visibility = View.GONE
            textViewPaymentPrice?.visibility = View.GONE
        }
        // Success hides the interrupted-ad notice. RewardedAdNotAvailable disables the ad button
        // and shows the connection hint on it. RewardedAdInterrupted shows the notice.
        when (result) {
            RewardedAdResult.Success -> {
                layoutInterruptedAd?.visibility = View.GONE
            }

            RewardedAdResult.RewardedAdNotAvailable -> {
                buttonAdReward?.text = getString(R.string.please_check_connection)
                buttonAdReward?.isEnabled = false
                layoutInterruptedAd?.visibility = View.GONE
            }

            RewardedAdResult.RewardedAdInterrupted -> {
                layoutInterruptedAd?.visibility = View.VISIBLE
            }
        }
        bottomSheet.show()
    }

    /**
     * Sets the countdown look: the reward title, a determinate progress ring and a visible seconds
     * counter.
     */
    private fun showReady(titleText: TextView?, progressIndicator: CircularProgressIndicator?, timerText: TextView?) {
        titleText?.setText(R.string.get_reward)
        progressIndicator?.isIndeterminate = false
        timerText?.visibility = View.VISIBLE
    }

    /**
     * Sets the waiting look while consent is being checked: a loading title, an indeterminate ring
     * and a hidden counter that still keeps its space.
     */
    private fun showPreparing(titleText: TextView?, progressIndicator: CircularProgressIndicator?, timerText: TextView?) {
        titleText?.setText(R.string.loading)
        timerText?.visibility = View.INVISIBLE
        progressIndicator?.isIndeterminate = true
    }

    /**
     * Views are looked up again from the sheet because the timer and the ad callbacks hold only
     * the sheet. The payment options are shown again so the user can still choose the in-app
     * purchase.
     */
    private fun showRewardUnavailable(bottomSheet: BottomSheetDialog) {
        val layoutLoading: View? = bottomSheet.findViewById<View>(R.id.layoutLoading)
        val button: Button? = bottomSheet.findViewById<Button>(R.id.buttonAdReward)
        val layoutPaymentOptions: View? = bottomSheet.findViewById<View>(R.id.layoutPaymentOptions)
        layoutLoading?.visibility = View.INVISIBLE
        button?.text = getString(R.string.please_check_connection)
        button?.isEnabled = false
        layoutPaymentOptions?.visibility = View.VISIBLE
    }

    /**
     * The timeout in seconds comes from Remote Config under a key taken from a string resource. It
     * sets both the ring's max and the timer length. Example: 30 gives max 30 and a 30000 ms timer
     * ticking each second, each tick adding 1. A value of 0 gives a zero-length timer, so onFinish
     * runs almost at once.
     */
    private fun createCountDownTimer(
        bottomSheet: BottomSheetDialog,
        progressIndicator: CircularProgressIndicator?,
        timerText: TextView?
    ): CountDownTimer {
        val timeoutSeconds: Long = FirebaseRemoteConfig.getInstance()
            .getLong(getString(R.string.timeout_ad_request))
        progressIndicator?.max = timeoutSeconds.toInt()
        return ExportCountDownTimer(
            progressIndicator,
            timerText,
            this,
            bottomSheet,
            TimeUnit.SECONDS.toMillis(timeoutSeconds)
        )
    }

    /**
     * The activity is passed in explicitly and used for every step. Cancelling the pending ad
     * request and the timer keeps them from updating a sheet that is gone, and the view model is
     * told that payment was cancelled.
     */
    private fun onPaymentSheetCancelled(
        activity: LogExportActivity,
        countDownTimer: CountDownTimer,
        dialogInterface: DialogInterface
    ) {
        Logger.log("Setting rewarded ad request to canceled!")
        activity.noServiceApplication?.rewardedAdManager()?.cancelRequest()
        countDownTimer.cancel()
        activity.viewModel.onPaymentCancelled()
        val application: Application? = activity.getApplication()
        if (application is NoServiceApplication) {
            application.logEvent(
                "button",
                "export_activity",
                "payment_options_canceled"
            )
        }
    }

    /**
     * The ad path is stopped and the sheet dismissed before the purchase method is chosen, so a
     * late timer or ad result cannot act on it.
     */
    private fun onInAppPurchaseClicked(
        countDownTimer: CountDownTimer,
        bottomSheet: BottomSheetDialog,
        view: View
    ) {
        noServiceApplication?.rewardedAdManager()?.cancelRequest()
        countDownTimer.cancel()
        bottomSheet.dismiss()
        val application: Application? = getApplication()
        if (application is NoServiceApplication) {
            application.logEvent("button", "export_activity", "in_app_purchase")
        }
        viewModel.onPaymentMethodSelected(PaymentMethod.InAppPurchase)
    }

    /**
     * The payment options are swapped for the loading view. If ads cannot be requested yet,
     * consent is asked first and ExportAdCallback continues the flow; otherwise the countdown look
     * is set and the ad load starts at once.
     */
    private fun onRewardClicked(
        layoutPaymentOptions: View?,
        layoutLoading: View?,
        titleText: TextView?,
        progressIndicator: CircularProgressIndicator?,
        timerText: TextView?,
        countDownTimer: CountDownTimer,
        bottomSheet: BottomSheetDialog,
        view: View
    ) {
        viewModel.onPaymentMethodSelected(PaymentMethod.RewardedAd)
        val application: Application? = getApplication()
        if (application is NoServiceApplication) {
            application.logEvent("button", "export_activity", "export_reward")
        }
        layoutPaymentOptions?.visibility = View.INVISIBLE
        layoutLoading?.visibility = View.VISIBLE
        if (!AdUtils.canRequestAds(this)) {
            // Ads cannot be requested yet: ask for consent first, then load the ad
            showPreparing(titleText, progressIndicator, timerText)
            ConsentHelper.requestConsent(
                this, false, AdUtils.consentDebugSettings(), true,
                ExportAdCallback(this, titleText, progressIndicator, timerText, countDownTimer, bottomSheet)
            )
        } else {
            showReady(titleText, progressIndicator, timerText)
            startRewardTimer(countDownTimer, bottomSheet)
        }
    }

    /**
     * The button disables itself so repeated taps send only one cancel, and then it follows the
     * back-press path.
     */
    private fun onCancelClicked(v: View) {
        v.setEnabled(false)
        onBackPressed()
    }

    /**
     * Starts this screen with a plain intent and no extras.
     */
    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent: Intent = Intent(context, LogExportActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Inner classes

    class ExportCountDownTimer(
        private val progressIndicator: CircularProgressIndicator?,
        private val timerText: TextView?,
        private val activity: LogExportActivity,
        private val bottomSheet: BottomSheetDialog,
        millisInFuture: Long
    ) : CountDownTimer(millisInFuture, 1000L) {

        /**
         * Each tick moves the ring forward by one step and shows the whole seconds left, rounded
         * down. Example: 29500 ms shows 29.
         */
        override fun onTick(millisUntilFinished: Long) {
            progressIndicator?.incrementProgressBy(1)
            timerText?.text = (millisUntilFinished / 1000).toString()
        }

        /**
         * It acts only when the ad manager exists, reports no pending request, and the sheet is
         * still showing. A sheet already dismissed by a loaded ad is left alone. When it acts, it
         * cancels the request, shows the reward as unavailable and logs a timeout event.
         */
        override fun onFinish() {
            val noServiceApplication: NoServiceApplication? = activity.noServiceApplication
            if (noServiceApplication != null) {
                val manager: RewardedAdManager? =
                    noServiceApplication.rewardedAdManager()
                if (manager != null && !manager.isRequestPending() && bottomSheet.isShowing) {
                    activity.noServiceApplication?.rewardedAdManager()?.cancelRequest()
                    activity.showRewardUnavailable(bottomSheet)
                    val application: Application? = activity.getApplication()
                    if (application is NoServiceApplication) {
                        application.logEvent(
                            "export_reward",
                            "ad_loaded",
                            "timeout"
                        )
                    }
                }
            }
        }
    }

    /**
     * Handles the result of one ad load for one sheet and its timer.
     */
    class RewardAdListener(
        private val bottomSheet: BottomSheetDialog,
        private val timer: CountDownTimer,
        private val activity: LogExportActivity
    ) : AdUtils.RewardedAdLoadListener {
        /**
         * It does nothing if the sheet was already closed. Otherwise it cancels the timer so the
         * timer cannot report a timeout, puts a loading panel over the main screen, and sets the
         * dismiss listener just before dismissing so that resetListener runs once the sheet
         * closes.
         */
        override fun onAdLoaded(rewardedAd: RewardedAd) {
            if (bottomSheet.isShowing) {
                timer.cancel()
                activity.renderProgress(LoadingState(0, TextResource(R.string.loading), null, false))
                bottomSheet.setOnDismissListener { dialogInterface ->
                    onBottomSheetDismissed(activity, dialogInterface)
                }
                bottomSheet.dismiss()
            }
        }

        /**
         * A failed load leaves the sheet open with only the in-app purchase option usable.
         */
        override fun onAdFailed(errorMessage: String?) {
            activity.showRewardUnavailable(bottomSheet)
        }

        /**
         * Once the sheet closes, the activity is handed back to the ad manager through
         * resetListener.
         */
        private fun onBottomSheetDismissed(activity: LogExportActivity, dialogInterface: DialogInterface) {
            activity.noServiceApplication?.rewardedAdManager()?.resetListener(activity)
        }
    }

    /**
     * Receives the result of the consent request started in onRewardClicked for one sheet.
     */
    class ExportAdCallback(
        private val activity: LogExportActivity,
        private val titleText: TextView?,
        private val progressIndicator: CircularProgressIndicator?,
        private val timerText: TextView?,
        private val timer: CountDownTimer,
        private val bottomSheet: BottomSheetDialog,
    ) : AdCallback {
        /**
         * Consent success continues the same way as the path where ads can already be requested:
         * the countdown look, then the ad load and the timer.
         */
        override fun onSuccess() {
            activity.showReady(titleText, progressIndicator, timerText)
            activity.startRewardTimer(timer, bottomSheet)
        }

        /**
         * A failed consent request shows the reward as unavailable, and the sheet stays open with
         * the in-app purchase option.
         */
        override fun onFailure() {
            activity.showRewardUnavailable(bottomSheet)
        }
    }
}
