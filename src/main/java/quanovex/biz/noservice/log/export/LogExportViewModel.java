/*
 * Drives a multi-page wizard for exporting call logs, and gates the export behind a one-time
 * purchase or a rewarded ad. Each selection (SIM slots, events, date range, format, output folder)
 * changes one LogExportConfig, which is saved to preferences and pushed to observers. The UI reads
 * LiveData fields for navigation, button state, messages and progress. requestExport runs a chain
 * of checks and gives the config a fresh UUID. It then either emits exportReady or starts a
 * payment, and billing callbacks update a purchase record stored as JSON in the default
 * SharedPreferences. An export counts as up to date when the config's UUID matches the one stored
 * with the exported file list; finishing an export or consuming the purchase resets the record to
 * not purchased.
 */
package quanovex.biz.noservice.log.export;

import errordisplay.ResourceErrorMessage;
import errordisplay.ProgressEvent;
import errordisplay.LoadingState;
import errordisplay.TextResource;

import event.ValueEvent;

import kotlin.collections.ArraysKt;

import app.billing.model.PendingBillingAction;

import network.NetworkInfoProvider;

import storage.UriWriteChecker;

import rewardedad.RewardedAdResult;
import rewardedad.RewardedAdStatus;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.preference.PreferenceManager;

import app.core.Logger;
import app.core.PermissionUtil;
import app.eventqueue.ServiceEventQueue;
import app.files.FileUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.ProductDetails;
import com.sylevel.billing.BillingManager;
import com.sylevel.billing.BillingPurchase;

import paymentconfig.PaymentMethodLoader;

import payment.PaymentMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import quanovex.biz.noservice.NoServiceApplication;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord;
import quanovex.biz.noservice.log.export.service.LogExportService;

import app.billing.result.BillingError;
import app.billing.result.ConsumeResult;
import app.billing.result.PurchaseList;

/**
 * Public methods write LiveData with setValue, so they must be called on the main thread. Only
 * loadPaymentMethods and the event-count callback in requestExport use postValue.
 */
public final class LogExportViewModel extends ViewModel {

    public static final Companion Companion = new Companion();

    private final Application app;
    private final NetworkInfoProvider networkInfoProvider;
    private final UriWriteChecker storageProvider;

    private final MutableLiveData<Boolean> previousPageRequested;
    private final MutableLiveData<Boolean> backButtonEnabled;
    private final MutableLiveData<Boolean> nextButtonEnabled;
    private final MutableLiveData<Integer> nextButtonTextResId;
    private final MutableLiveData<String[]> permissionRequest;
    private final MutableLiveData<Integer> stepCount;
    /**
     * Remembered so that onPermissionsGranted can replay onStepSelected with the same step once
     * write permission arrives.
     */
    private int selectedStep;

    private final MutableLiveData<LogExportConfig> configLiveData;
    /**
     * The working config. Selection methods change this object in place, and configLiveData
     * republishes the same instance rather than a copy.
     */
    private LogExportConfig config;

    private final MutableLiveData<ValueEvent<Boolean>> browseFolderRequest;
    private final MutableLiveData<Boolean> nextPageRequested;
    private final MutableLiveData<Boolean> rewardedAdBlocked;
    private final MutableLiveData<Boolean> purchaseFlag;
    private final MutableLiveData<ValueEvent<String>> purchaseRequest;
    /**
     * Raw list of PaymentMethod values loaded for the single-export product id. It is only checked
     * for whether RewardedAd is present.
     */
    private ArrayList paymentMethods;

    private final MutableLiveData<ProgressEvent> purchaseResult;
    private final MutableLiveData<ValueEvent<LogExportConfig>> exportReady;
    private final MutableLiveData<ValueEvent<String>> exportedFileEvent;
    private final MutableLiveData<ValueEvent<RewardedAdResult>> rewardedAdResult;
    private final MutableLiveData<LoadingState> progress;
    private final MutableLiveData<String> price;
    private final MutableLiveData<Boolean> purchaseConsumed;
    private final MutableLiveData<ResourceErrorMessage> message;

    private ProductDetails productDetails;

    /**
     * Either 4 or 5. The last index (totalSteps - 1) is the export step, and the folder check sits
     * one index before it.
     */
    private int totalSteps;

    /**
     * Records which action to resume after a runtime permission dialog returns.
     */
    private enum PendingAction {
        UNKNOWN,
        BROWSE_FOLDER,
        EXPORT_PATH_SELECTION
    }

    /**
     * Set before a permission request and reset to UNKNOWN at the end of every
     * onPermissionsGranted call.
     */
    private PendingAction pendingAction;

    public LogExportViewModel(Application app, NetworkInfoProvider networkInfoProvider, UriWriteChecker storageProvider) {
        this.app = app;
        this.networkInfoProvider = networkInfoProvider;
        this.storageProvider = storageProvider;
        pendingAction = PendingAction.UNKNOWN;
        paymentMethods = new ArrayList();
        config = new LogExportConfig();
        stepCount = new MutableLiveData<>();
        configLiveData = new MutableLiveData<>();
        rewardedAdBlocked = new MutableLiveData<>();
        price = new MutableLiveData<>();
        purchaseFlag = new MutableLiveData<>();
        purchaseResult = new MutableLiveData<>();
        progress = new MutableLiveData<>();
        exportReady = new MutableLiveData<>();
        purchaseConsumed = new MutableLiveData<>();
        message = new MutableLiveData<>();
        previousPageRequested = new MutableLiveData<>();
        nextPageRequested = new MutableLiveData<>();
        nextButtonEnabled = new MutableLiveData<>();
        nextButtonTextResId = new MutableLiveData<>();
        permissionRequest = new MutableLiveData<>();
        browseFolderRequest = new MutableLiveData<>();
        backButtonEnabled = new MutableLiveData<>();
        rewardedAdResult = new MutableLiveData<>();
        purchaseRequest = new MutableLiveData<>();
        exportedFileEvent = new MutableLiveData<>();

        // The initializing indicator stays up through the blocking SIM-slot load and setup below,
        // and is cleared at the end of the constructor.
        progress.setValue(new LoadingState(0, new TextResource(R.string.log_export_initializing, new Object[0]), null, false, 13, null));
        // Blocks until the SIM slot list has been delivered.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // The callback fills the SIM slots of the newly created config, then releases the latch so
        // the await below can return.
        ServiceEventQueue.getInstance().loadEvents(arrayList -> {
            config.setSimSlots(arrayList);
            countDownLatch.countDown();
        });
        try {
            // An interrupt is rethrown unchecked through sneakyThrow, so construction fails
            // instead of carrying on with no SIM slots.
            countDownLatch.await();
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }

        // Posts rewardedAdBlocked from the loaded methods before any UI observes this model.
        loadPaymentMethods();

        // Defaults for every event, date filter and format. They only survive if no saved config
        // is found below.
        config.setEvents(LogRecord.ExportEvent.getAll());
        config.setDateRangeFilters(LogRecord.DateRangeFilter.getAll());
        config.setFormatTypes(LogRecord.ExportFormat.getAll());

        // A saved config replaces the whole object, dropping the SIM slots and defaults just set
        // on the fresh one.
        LogExportConfig savedConfig = LogExportConfig.CREATOR.loadFromPreferences(app);
        if (savedConfig != null) {
            config = savedConfig;
        }

        // With one SIM slot the pages are events, date range, formats and export (4). Otherwise a
        // SIM page is added at index 0, giving 5.
        totalSteps = config.hasSingleSimSlot() ? 4 : 5;
        stepCount.setValue(totalSteps);
        configLiveData.setValue(config);

        progress.setValue(null);

        // If the current config has already been exported and no purchase is stored,
        // purchaseConsumed is raised straight away.
        if (hasExportedCurrentConfig() && !isPurchased()) {
            purchaseConsumed.setValue(Boolean.TRUE);
        }
    }

    /**
     * Any stored state other than NOT_PURCHASED counts, meaning in-app or rewarded. No stored
     * record gives false.
     */
    private boolean isPurchased() {
        PurchaseInfo purchaseInfo = getPurchaseInfo();
        return purchaseInfo != null && purchaseInfo.getState() != PurchaseInfo.PurchaseState.NOT_PURCHASED;
    }

    /**
     * A missing selected filter counts as inactive.
     */
    private boolean isDateRangeActive() {
        LogRecord.DateRangeFilter dateRangeFilter = getDateRangeFilter();
        return dateRangeFilter != null ? dateRangeFilter.isSelected() : false;
    }

    /**
     * Writes to preferences first, then re-sends the same config object so observers redraw.
     */
    private void persistConfig() {
        config.saveToPreferences(app);
        configLiveData.setValue(config);
    }

    /**
     * Removes the persisted export file list and the saved config. The in-memory config is left as
     * it is.
     */
    private void clearExports() {
        ExportFileList.Companion.clearPersisted(app);
        LogExportConfig.CREATOR.clearPreferences(app);
    }

    /**
     * True only when both UUIDs are non-null and equal. For example, config "a" and list "a"
     * match. After requestExport assigns a new UUID they differ until the exported list carries
     * that UUID.
     */
    private boolean isExportUpToDate() {
        String configUuid = config.getUuid();
        String uuid = ExportFileList.Companion.load(app).getUuid();
        Logger.debug("Config UUID: " + configUuid + ", Exported files UUID: " + uuid);
        boolean matched = uuid != null && configUuid != null && Objects.equals(uuid, configUuid);
        Logger.debug("Match: " + matched);
        return matched;
    }

    /**
     * Uses postValue so it can run from any thread. Rewarded ads are marked blocked whenever the
     * loaded list lacks RewardedAd.
     */
    private void loadPaymentMethods() {
        paymentMethods = PaymentMethodLoader.load(app, "no_service_single_log_export");
        rewardedAdBlocked.postValue(!paymentMethods.contains(PaymentMethod.RewardedAd));
    }

    /**
     * Shown when the chosen folder cannot be written. It is a dialog with a single OK button.
     */
    private void showStoragePermissionDialog() {
        message.setValue(new ResourceErrorMessage(ProgressEvent.DisplayMode.ALERT_DIALOG, new TextResource(R.string.log_export_request_storage_permission, new Object[0]), new TextResource(R.string.dlg_ok, new Object[0])));
    }

    public LiveData<ValueEvent<Boolean>> getBrowseFolderRequest() {
        return browseFolderRequest;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public LiveData<ValueEvent<String>> getPurchaseRequest() {
        return purchaseRequest;
    }

    public LiveData<String[]> getPermissionRequest() {
        return permissionRequest;
    }

    public LogRecord.DateRangeFilter getDateRangeFilter() {
        return config.getSelectedDateRangeFilter();
    }

    public LiveData<Integer> getStepCount() {
        return stepCount;
    }

    public LiveData<ValueEvent<LogExportConfig>> getExportReady() {
        return exportReady;
    }

    public boolean hasExportedCurrentConfig() {
        return isExportUpToDate();
    }

    public LiveData<LoadingState> getProgress() {
        return progress;
    }

    public void reloadPaymentMethods() {
        loadPaymentMethods();
    }

    public void requestPreviousPage() {
        previousPageRequested.setValue(Boolean.TRUE);
    }

    /**
     * Only hides the progress indicator.
     */
    public void onPurchaseError(BillingError billingError) {
        progress.setValue(null);
    }

    /**
     * While the service runs, this mirrors its last progress, or shows a waiting message if it has
     * none yet. Once it has stopped, completion is handled only if the exported files match the
     * config and a purchase is still stored.
     */
    public void onExportServiceUpdate(LogExportService service) {
        if (service.getExportStatus() == AsyncTask.Status.RUNNING) {
            Logger.debug("Service status is: RUNNING");
            ProgressEvent lastProgress = service.getLastProgress();
            if (lastProgress != null) {
                progress.setValue(new LoadingState(lastProgress.getDrawableResId(), (TextResource) lastProgress.getTitle(), (TextResource) lastProgress.getMessage(), true));
            } else {
                progress.setValue(new LoadingState(0, new TextResource(R.string.log_export_waiting, new Object[0]), null, true, 5, null));
            }
        } else if (isExportUpToDate() && isPurchased()) {
            onLogExportComplete();
        }
    }

    /**
     * Marks the event, reports it to analytics when the app is a NoServiceApplication, and saves.
     * Next is enabled as long as any event stays selected.
     */
    public void selectExportEvent(LogRecord.ExportEvent event) {
        config.setEventSelected(event, true);
        Logger.debug("Selected event: " + event.getEventType().name());
        NoServiceApplication noServiceApplication = app instanceof NoServiceApplication ? (NoServiceApplication) app : null;
        if (noServiceApplication != null) {
            noServiceApplication.trackEvent("export", "export_event", event.getEventType().name());
        }
        persistConfig();
        nextButtonEnabled.setValue(config.hasSelectedEvents());
    }

    /**
     * Removing the last selected event shows a toast and disables Next. Removing any other event
     * keeps Next enabled.
     */
    public void unselectExportEvent(LogRecord.ExportEvent event) {
        config.setEventSelected(event, false);
        Logger.debug("Unselected event: " + event.getEventType().name());
        persistConfig();
        boolean hasSelectedEvents = config.hasSelectedEvents();
        if (!hasSelectedEvents) {
            message.setValue(new ResourceErrorMessage(ProgressEvent.DisplayMode.TOAST, null, new TextResource(R.string.log_export_at_least_one_event, new Object[0]), 2, null));
        }
        nextButtonEnabled.setValue(hasSelectedEvents);
    }

    /**
     * The path is not saved here. It is persisted when onStepSelected validates the folder and
     * calls persistConfig.
     */
    public void setExportPath(String path) {
        config.setExportDirUri(Uri.parse(path));
        Logger.debug("Export path: " + path);
    }

    public void onExportCleared() {
        clearExports();
    }

    /**
     * Next follows the chosen filter's own selected flag after selection. The config is saved
     * after the button is updated.
     */
    public void selectDateRange(LogRecord.DateRangeFilter dateRangeFilter) {
        config.selectDateRangeFilter(dateRangeFilter, true);
        nextButtonEnabled.setValue(dateRangeFilter.isSelected());
        Logger.debug("Selected filter: " + dateRangeFilter.getName());
        persistConfig();
    }

    /**
     * Same flow as selectExportEvent, for formats: track, save, then enable Next while any format
     * is selected.
     */
    public void selectExportFormat(LogRecord.ExportFormat formatType) {
        config.setFormatSelected(formatType, true);
        Logger.debug("Selected format: " + formatType.getType().name());
        NoServiceApplication noServiceApplication = app instanceof NoServiceApplication ? (NoServiceApplication) app : null;
        if (noServiceApplication != null) {
            noServiceApplication.trackEvent("export", "export_format", formatType.getType().name());
        }
        persistConfig();
        nextButtonEnabled.setValue(config.hasSelectedFormats());
    }

    /**
     * Removing the last format shows a toast and disables Next.
     */
    public void unselectExportFormat(LogRecord.ExportFormat formatType) {
        config.setFormatSelected(formatType, false);
        Logger.debug("Unselected format: " + formatType.getType().name());
        persistConfig();
        boolean hasSelectedFormats = config.hasSelectedFormats();
        if (!hasSelectedFormats) {
            message.setValue(new ResourceErrorMessage(ProgressEvent.DisplayMode.TOAST, null, new TextResource(R.string.log_export_config_must_select_event_format, new Object[0]), 2, null));
        }
        nextButtonEnabled.setValue(hasSelectedFormats);
    }

    /**
     * Non-dismissable initializing indicator, shown before the export begins.
     */
    public void showExportProgress() {
        progress.setValue(new LoadingState(0, new TextResource(R.string.log_export_initializing, new Object[0]), null, true, 5, null));
    }

    public void onResetRequested() {
        clearExports();
    }

    /**
     * With no stored purchase record nothing happens, not even tracking. A rewarded export resets
     * the record here and raises purchaseConsumed. An in-app export keeps its record and sends the
     * token through exportedFileEvent; the record is cleared later by onPurchaseConsumed when a
     * consume result with the same token arrives.
     */
    public void onLogExportComplete() {
        Logger.debug("LogExportViewModel:onLogExportComplete(): " + this);
        PurchaseInfo purchaseInfo = getPurchaseInfo();
        if (purchaseInfo == null) {
            return;
        }
        if (purchaseInfo.getState() == PurchaseInfo.PurchaseState.PURCHASED_REWARDED) {
            progress.setValue(null);
            savePurchaseInfo(PurchaseInfo.Companion.notPurchased());
            purchaseConsumed.setValue(Boolean.TRUE);
        } else {
            String token = purchaseInfo.getToken();
            // An in-app record with no token cannot be followed up, so the method returns before
            // tracking.
            if (token == null) {
                return;
            }
            progress.setValue(new LoadingState(0, new TextResource(R.string.log_export_processing, new Object[0]), null, false, 13, null));
            Logger.debug("LogExportViewModel:onLogExportComplete(): Has active observers: " + exportedFileEvent.hasActiveObservers());
            exportedFileEvent.setValue(new ValueEvent<>(token));
        }
        Application application = app;
        NoServiceApplication noServiceApplication = application instanceof NoServiceApplication ? (NoServiceApplication) application : null;
        if (noServiceApplication != null) {
            noServiceApplication.trackEvent("export", "export_thread", "complete");
        }
    }

    /**
     * Converts a service progress event into a dismissable loading state. It assumes the title and
     * message are TextResource instances.
     */
    public void onExportProgress(ProgressEvent exportProgress) {
        progress.setValue(new LoadingState(exportProgress.getDrawableResId(), (TextResource) exportProgress.getTitle(), (TextResource) exportProgress.getMessage(), true));
    }

    /**
     * Responses that do not include the single-export product are ignored. A null status is
     * handled like a failure.
     */
    public void onPurchaseResponse(BillingPurchase newPurchaseResponse) {
        boolean purchased = false;
        for (String productId : newPurchaseResponse.getPurchase().getProducts()) {
            if (Objects.equals(productId, "no_service_single_log_export")) {
                purchased = true;
                break;
            }
        }

        if (!purchased) {
            return;
        }

        BillingPurchase.PurchaseStatus purchaseState = newPurchaseResponse.getStatus();
        if (purchaseState == null) {
            progress.setValue(null);
            message.setValue(new ResourceErrorMessage(ProgressEvent.DisplayMode.TOAST, null, new TextResource(R.string.log_export_purchase_failed, new Object[0]), 2, null));
            savePurchaseInfo(PurchaseInfo.Companion.notPurchased());
            return;
        }

        // PENDING keeps the initializing indicator up. FAILED or any unknown status shows a
        // failure toast and resets the stored record.
        switch (purchaseState) {
            case PENDING:
                progress.setValue(new LoadingState(0, new TextResource(R.string.log_export_initializing, new Object[0]), null, false, 5, null));
                break;
            case ACKNOWLEDGED:
                // A fresh purchase with a valid config starts the export, unless the exported
                // files already match; in that case nothing is emitted. A restored purchase, or an
                // invalid config, only hides progress, and a restored one also shows a cancelled
                // toast.
                if (config.isValid() && !newPurchaseResponse.isRestored()) {
                    if (!isExportUpToDate()) {
                        exportReady.setValue(new ValueEvent<>(config));
                    }
                    return;
                } else {
                    progress.setValue(null);
                    if (newPurchaseResponse.isRestored()) {
                        purchaseResult.setValue(new ProgressEvent(ProgressEvent.ProgressType.UNKNOWN, ProgressEvent.DisplayMode.TOAST, 0, null, new TextResource(R.string.log_export_purchase_cancelled, new Object[0]), 12, null));
                    }
                    return;
                }
            case FAILED:
            default:
                progress.setValue(null);
                message.setValue(new ResourceErrorMessage(ProgressEvent.DisplayMode.TOAST, null, new TextResource(R.string.log_export_purchase_failed, new Object[0]), 2, null));
                savePurchaseInfo(PurchaseInfo.Companion.notPurchased());
                break;
        }
    }

    /**
     * With 5 steps: step 4 starts the export, step 3 checks the folder before advancing, and any
     * other step just advances. With 4 steps the same checks apply at indices 3 and 2.
     */
    public void onStepSelected(int step) {
        selectedStep = step;
        if (step == totalSteps - 1) {
            requestExport();
        } else if (totalSteps == 4 && step == 2 || totalSteps == 5 && step == 3) {
            // The folder checks run in order: a folder is chosen, then write permission is held,
            // then the folder accepts text writes. Only when all three pass does the wizard
            // advance.
            if (!config.hasExportDir()) {
                message.setValue(new ResourceErrorMessage(ProgressEvent.DisplayMode.TOAST, null, new TextResource(R.string.log_export_email_select_export_path, new Object[0]), 2, null));
            } else if (!PermissionUtil.hasWriteStoragePermission(app)) {
                // After the user grants the permission, onPermissionsGranted replays this step
                // through selectedStep.
                pendingAction = PendingAction.EXPORT_PATH_SELECTION;
                permissionRequest.setValue(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            } else if (storageProvider.canWriteText(config.getExportDirUri())) {
                // Saving here is what persists the path given to setExportPath.
                persistConfig();
                nextPageRequested.setValue(Boolean.TRUE);
            } else {
                showStoragePermissionDialog();
            }
        } else {
            nextPageRequested.setValue(Boolean.TRUE);
        }
    }

    /**
     * Back is enabled after the first page, and the last page relabels Next as the export action.
     * For example, with 5 steps, page 4 gets the export label and Next is always enabled. Pages
     * outside the expected range leave Next unchanged.
     */
    public void onPageChanged(int currentPage) {
        backButtonEnabled.setValue(currentPage > 0);
        nextButtonTextResId.setValue(currentPage == totalSteps - 1
                ? Integer.valueOf(R.string.log_export_export)
                : Integer.valueOf(R.string.log_export_export_customize));

        if (totalSteps == 4) {
            switch (currentPage) {
                case 0:
                    nextButtonEnabled.setValue(config.hasSelectedEvents());
                    break;
                case 1:
                    nextButtonEnabled.setValue(isDateRangeActive());
                    break;
                case 2:
                    nextButtonEnabled.setValue(config.hasSelectedFormats());
                    break;
                case 3:
                    nextButtonEnabled.setValue(Boolean.TRUE);
                    break;
            }
        } else {
            switch (currentPage) {
                case 0:
                    nextButtonEnabled.setValue(config.hasSelectedSimSlots());
                    break;
                case 1:
                    nextButtonEnabled.setValue(config.hasSelectedEvents());
                    break;
                case 2:
                    nextButtonEnabled.setValue(isDateRangeActive());
                    break;
                case 3:
                    nextButtonEnabled.setValue(config.hasSelectedFormats());
                    break;
                case 4:
                    nextButtonEnabled.setValue(Boolean.TRUE);
                    break;
            }
        }
    }

    /**
     * With no network, a no-network dialog is shown and Next is re-enabled so the user can retry.
     * Only InAppPurchase starts a purchase; any other method just re-enables Next.
     */
    public void onPaymentMethodSelected(PaymentMethod paymentMethod) {
        if (!networkInfoProvider.isNetworkAvailable()) {
            message.setValue(new ResourceErrorMessage(null, new TextResource(R.string.no_network_title, new Object[0]), new TextResource(R.string.no_network_message, new Object[0]), 1, null));
            nextButtonEnabled.setValue(Boolean.TRUE);
            return;
        }
        switch (paymentMethod) {
            case InAppPurchase:
                purchaseRequest.setValue(new ValueEvent<>("no_service_single_log_export"));
                break;
            default:
                nextButtonEnabled.setValue(Boolean.TRUE);
                break;
        }
    }

    public void onPaymentCancelled() {
        nextButtonEnabled.setValue(Boolean.TRUE);
    }

    /**
     * Acts only when the stored record is an in-app purchase with a token. If that token appears
     * among the pending billing actions, the record is reset to not purchased.
     */
    public void onPendingActionsChanged(List pendingBillingActions) {
        PurchaseInfo purchaseInfo = getPurchaseInfo();
        if (purchaseInfo == null) {
            return;
        }

        if (purchaseInfo.getState() != PurchaseInfo.PurchaseState.PURCHASED_IN_APP) {
            return;
        }

        String token = purchaseInfo.getToken();
        if (token == null) {
            return;
        }

        // Finds the first action whose purchase token equals the stored one. obj stays null when
        // there is no match.
        Iterator it = pendingBillingActions.iterator();
        Object obj = null;
        do {
            if (!it.hasNext()) {
                break;
            }
            Object next = it.next();
            if (Objects.equals(((PendingBillingAction) next).getPurchaseToken(), token)) {
                obj = next;
                break;
            }
        } while (true);

        PendingBillingAction pendingBillingAction = (PendingBillingAction) obj;

        if (pendingBillingAction != null) {
            savePurchaseInfo(PurchaseInfo.Companion.notPurchased());
        }
    }

    /**
     * Without read permission, this asks for it and resumes through onPermissionsGranted.
     * Otherwise it emits the folder picker request at once.
     */
    public void onBrowseFolderRequested() {
        if (!PermissionUtil.hasReadStoragePermission(app)) {
            pendingAction = PendingAction.BROWSE_FOLDER;
            permissionRequest.setValue(new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
            return;
        }
        browseFolderRequest.setValue(new ValueEvent(Boolean.TRUE));
    }

    public void onProductsLoaded(HashMap products) {
        // The price is the formatted one-time offer price. It is null when the product or its
        // offer is missing.
        productDetails = (ProductDetails) products.get("no_service_single_log_export");
        ProductDetails details = getProductDetails();
        ProductDetails.OneTimePurchaseOfferDetails offerDetails;
        price.setValue(details != null && (offerDetails = details.getOneTimePurchaseOfferDetails()) != null ? offerDetails.getFormattedPrice() : null);
        loadPaymentMethods();

        PurchaseInfo purchaseInfo = getPurchaseInfo();
        // A stored in-app record is reset to not purchased whenever the product details have
        // loaded.
        if (purchaseInfo != null && purchaseInfo.getState() == PurchaseInfo.PurchaseState.PURCHASED_IN_APP
                && getProductDetails() != null) {
            Logger.debug("LogExportViewModel:onProductsLoaded(): Have SKU for log export and purchase info for log export! Marking log export as not purchased!");
            savePurchaseInfo(PurchaseInfo.Companion.notPurchased());
        }
    }

    /**
     * Acts only when a purchase is stored and the consumed token equals its token. The match
     * resets the record and raises purchaseConsumed; other tokens are logged and ignored.
     */
    public void onPurchaseConsumed(ConsumeResult consumeResponse) {
        PurchaseInfo purchaseInfo = getPurchaseInfo();
        if (purchaseInfo != null && purchaseInfo.getState() != PurchaseInfo.PurchaseState.NOT_PURCHASED) {
            if (!Objects.equals(consumeResponse.getPurchaseToken(), purchaseInfo.getToken())) {
                Logger.debug("LogExportViewModel:onPurchaseConsumed(): Ignoring onPurchaseConsumed() for " + consumeResponse.getPurchaseToken() + " because it's not our token!");
                return;
            }
            savePurchaseInfo(PurchaseInfo.Companion.notPurchased());
            purchaseConsumed.setValue(Boolean.TRUE);
            return;
        }
        Logger.debug("LogExportViewModel:onPurchaseConsumed(): Ignoring onPurchaseConsumed() for " + consumeResponse.getPurchaseToken());
    }

    public LiveData<Boolean> getBackButtonEnabled() {
        return backButtonEnabled;
    }

    /**
     * Next mirrors the inverse of the blocked flag.
     */
    public void onNextBlocked(boolean blocked) {
        nextButtonEnabled.setValue(!blocked);
    }

    public LiveData<ValueEvent<String>> getExportedFileEvent() {
        return exportedFileEvent;
    }

    /**
     * Purchase state 1 stores an in-app record with the token and clears both flags. State 2
     * leaves the stored record alone and raises purchaseFlag. Any other state, or no purchase for
     * the product, changes nothing.
     */
    public void onPurchasesUpdated(PurchaseList purchases) {
        Purchase purchase = purchases.getPurchase("no_service_single_log_export");
        if (purchase == null) {
            return;
        }
        switch (purchase.getPurchaseState()) {
            case 1:
                savePurchaseInfo(new PurchaseInfo(PurchaseInfo.PurchaseState.PURCHASED_IN_APP, purchase.getPurchaseToken()));
                rewardedAdBlocked.setValue(Boolean.FALSE);
                purchaseFlag.setValue(Boolean.FALSE);
                break;
            case 2:
                rewardedAdBlocked.setValue(Boolean.FALSE);
                purchaseFlag.setValue(Boolean.TRUE);
                break;
        }
    }

    public LiveData<ResourceErrorMessage> getMessage() {
        return message;
    }

    /**
     * Resumes the pending action only when the matching permission is among those granted. The
     * pending action is cleared either way, so a denial simply drops it.
     */
    public void onPermissionsGranted(String[] grantedPermissions) {
        if (pendingAction == PendingAction.EXPORT_PATH_SELECTION
                && ArraysKt.contains(grantedPermissions, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            onStepSelected(selectedStep);
        } else if (pendingAction == PendingAction.BROWSE_FOLDER
                && ArraysKt.contains(grantedPermissions, "android.permission.READ_EXTERNAL_STORAGE")) {
            browseFolderRequest.setValue(new ValueEvent(Boolean.TRUE));
        }

        pendingAction = PendingAction.UNKNOWN;
    }

    public LiveData<LogExportConfig> getConfig() {
        return configLiveData;
    }

    /**
     * On success, stores a rewarded record, so isPurchased becomes true, then shows progress and
     * emits the config for export. On failure, emits an interrupted result.
     */
    public void onRewardedAdResult(boolean isSuccess) {
        progress.setValue(null);
        if (isSuccess) {
            savePurchaseInfo(PurchaseInfo.Companion.rewarded());
            progress.setValue(new LoadingState(0, new TextResource(R.string.log_export_initializing, new Object[0]), null, false, 13, null));
            exportReady.setValue(new ValueEvent<>(config));
        } else {
            rewardedAdResult.setValue(new ValueEvent<>(new RewardedAdResult(true, RewardedAdStatus.RewardedAdInterrupted)));
        }
    }

    public LiveData<ProgressEvent> getPurchaseResult() {
        return purchaseResult;
    }

    /**
     * Emits a not-available result for the UI to show.
     */
    public void onRewardedAdUnavailable() {
        rewardedAdResult.setValue(new ValueEvent<>(new RewardedAdResult(true, RewardedAdStatus.RewardedAdNotAvailable)));
    }

    /**
     * Same flow as selectExportEvent, for SIM slots; the slot number is sent to analytics as text.
     */
    public void onSimSlotSelected(int simSlot) {
        config.setSimSlotSelected(simSlot, true);
        Logger.debug("Selected SIM slot: " + simSlot);
        NoServiceApplication noServiceApplication = app instanceof NoServiceApplication ? (NoServiceApplication) app : null;
        if (noServiceApplication != null) {
            noServiceApplication.trackEvent("export", "export_sim_card", String.valueOf(simSlot));
        }
        persistConfig();
        nextButtonEnabled.setValue(config.hasSelectedSimSlots());
    }

    public LiveData<Boolean> getPurchaseFlag() {
        return purchaseFlag;
    }

    /**
     * Removing the last selected SIM slot shows a toast and disables Next.
     */
    public void onSimSlotUnselected(int simSlot) {
        config.setSimSlotSelected(simSlot, false);
        Logger.debug("Unselected SIM slot: " + simSlot);
        persistConfig();
        boolean hasSelectedSimSlots = config.hasSelectedSimSlots();
        if (!hasSelectedSimSlots) {
            message.setValue(new ResourceErrorMessage(ProgressEvent.DisplayMode.TOAST, null, new TextResource(R.string.log_export_at_least_one_sim, new Object[0]), 2, null));
        }
        nextButtonEnabled.setValue(hasSelectedSimSlots);
    }

    public LiveData<String> getPrice() {
        return price;
    }

    /**
     * The checks run in order: no purchase already in progress, then a writable folder, then at
     * least one matching event, then a folder URI, then at least 20 MB free. After that comes
     * either the export or a payment.
     */
    public void requestExport() {
        Application application = app;
        NoServiceApplication noServiceApplication = application instanceof NoServiceApplication ? (NoServiceApplication) application : null;
        if (noServiceApplication != null) {
            BillingManager billingManager = noServiceApplication.getBillingManager();
            if (billingManager != null && billingManager.isPurchaseInProgress("no_service_single_log_export")) {
                message.setValue(new ResourceErrorMessage(ProgressEvent.DisplayMode.TOAST, null, new TextResource(R.string.purchase_in_progress, new Object[0]), 2, null));
                return;
            }
        }

        // This check runs before counting, so an unwritable folder never reaches the event count.
        if (!storageProvider.canWriteText(config.getExportDirUri())) {
            showStoragePermissionDialog();
            return;
        }

        progress.setValue(new LoadingState(0, new TextResource(R.string.log_export_initializing, new Object[0]), null, false, 13, null));
        // The callback may run off the main thread, so values are posted.
        ServiceEventQueue.getInstance().countEvents(config, l -> {
            progress.postValue(null);
            // A count of zero or less ends the flow with a dialog and an analytics event. Progress
            // was already cleared above.
            if (l <= 0) {
                message.postValue(new ResourceErrorMessage(
                        null,
                        new TextResource(R.string.log_export_no_events_for_export, new Object[0]),
                        new TextResource(R.string.log_export_no_events_for_export_message, new Object[0]),
                        1, null));
                Application context = app;
                NoServiceApplication noServiceApp = context instanceof NoServiceApplication ? (NoServiceApplication) context : null;
                if (noServiceApp != null) {
                    noServiceApp.trackEvent("export", "export_summary_completed", "no_events_for_export");
                    return;
                }
                return;
            }
            Uri exportDirUri = config.getExportDirUri();
            if (exportDirUri == null) {
                message.postValue(new ResourceErrorMessage(
                        ProgressEvent.DisplayMode.TOAST,
                        null,
                        new TextResource(R.string.log_export_invalid_output_folder, new Object[0]),
                        2, null));
                return;
            }
            long availableSpace = FileUtils.getAvailableSpace(app, exportDirUri);
            // A value of -1 from either helper skips the space check. For example, 15 MB free
            // shows a dialog with 20 and the folder name, while 20 MB or more passes.
            if (availableSpace > -1) {
                long convertBytes = FileUtils.convertBytes(availableSpace, FileUtils.SizeUnit.Megabytes);
                if (convertBytes > -1 && convertBytes < 20) {
                    String displayName = FileUtils.getDisplayName(app, exportDirUri);
                    message.postValue(new ResourceErrorMessage(
                            null,
                            new TextResource(R.string.log_export_not_enough_free_space, new Object[0]),
                            new TextResource(R.string.kill_reason_free_space_required, new Object[]{20L, displayName}),
                            1, null));
                    Application context = app;
                    NoServiceApplication noServiceApp = context instanceof NoServiceApplication ? (NoServiceApplication) context : null;
                    if (noServiceApp != null) {
                        noServiceApp.trackEvent("export", "export_summary_completed", "no_space");
                        return;
                    }
                    return;
                }
            }
            // A new UUID on every request makes isExportUpToDate false until the exported files
            // are saved with this UUID. It is stored right away so the saved config carries it.
            config.setUuid(UUID.randomUUID().toString());
            config.saveToPreferences(app);
            // When a purchase is stored, the export starts at once. Otherwise it needs the
            // network, Next is disabled, and a rewarded ad is offered if available or else a
            // purchase request is sent.
            if (isPurchased()) {
                exportReady.postValue(new ValueEvent<>(config));
            } else if (!networkInfoProvider.isNetworkAvailable()) {
                message.postValue(new ResourceErrorMessage(
                        null,
                        new TextResource(R.string.no_network_title, new Object[0]),
                        new TextResource(R.string.no_network_message, new Object[0]),
                        1, null));
            } else {
                nextButtonEnabled.postValue(Boolean.FALSE);
                if (paymentMethods.contains(PaymentMethod.RewardedAd)) {
                    rewardedAdResult.postValue(new ValueEvent<>(new RewardedAdResult(true, RewardedAdStatus.Success)));
                } else {
                    purchaseRequest.postValue(new ValueEvent<>("no_service_single_log_export"));
                }
            }
        });
    }

    public ArrayList<LogRecord.DateRangeFilter> getDateRangeFilters() {
        return config.getDateRangeFilters();
    }

    public LiveData<Boolean> getRewardedAdBlocked() {
        return rewardedAdBlocked;
    }

    /**
     * Does nothing when a filter is already active. Otherwise it selects the ALL filter if the
     * config has one, which also saves and updates Next.
     */
    public void selectDefaultDateRange() {
        if (!isDateRangeActive()) {
            LogRecord.DateRangeFilter findDateRangeFilter = config.findDateRangeFilter(LogRecord.DateRangeFilter.Type.ALL);
            if (findDateRangeFilter != null) {
                selectDateRange(findDateRangeFilter);
            }
        }
    }

    public LiveData<Boolean> getPurchaseConsumed() {
        return purchaseConsumed;
    }

    public LiveData<Boolean> getPreviousPageRequested() {
        return previousPageRequested;
    }

    public LiveData<Boolean> getNextPageRequested() {
        return nextPageRequested;
    }

    public LiveData<Boolean> getNextButtonEnabled() {
        return nextButtonEnabled;
    }

    public LiveData<Integer> getNextButtonTextResId() {
        return nextButtonTextResId;
    }

    /**
     * Reads the stored JSON, with null when the key is absent, and parses it. Callers must handle
     * a null result.
     */
    private PurchaseInfo getPurchaseInfo() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        PurchaseInfo fromJson = PurchaseInfo.Companion.parse(preferences.getString("com.sylevel.noservice.log.export.purchase.info", null));
        Logger.debug("LogExportViewModel:getLogExportPurchaseInfo(): " + fromJson);
        return fromJson;
    }

    public LiveData<ValueEvent<RewardedAdResult>> getRewardedAdResult() {
        return rewardedAdResult;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following getPurchaseInfo already sees the new record.
     */
    private void savePurchaseInfo(PurchaseInfo info) {
        Logger.debug("LogExportViewModel:setLogExportPurchaseState(): " + info);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("com.sylevel.noservice.log.export.purchase.info", info.toJson());
        editor.apply();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type is never produced. It only lets callers write "throw
        // sneakyThrow(e)" so the compiler treats the branch as ending.
        throw (T) thrown;
    }

    /**
     * Has no members. The static Companion field holds its only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
