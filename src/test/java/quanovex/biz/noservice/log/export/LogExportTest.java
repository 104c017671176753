package quanovex.biz.noservice.log.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.billing.result.PurchaseList;
import app.files.FileUtils;
import app.log.LogDao;
import app.logexport.ui3.LogFormatAdapter;
import app.ui.export.ExportEventAdapter;
import errordisplay.ProgressEvent;
import errordisplay.ResourceErrorMessage;
import model.EventDetail;
import quanovex.biz.noservice.MainActivity;
import quanovex.biz.noservice.NoServiceApplication;
import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord;
import quanovex.biz.noservice.dirpicker.DirectoryPickerActivity;
import quanovex.biz.noservice.dirpicker.data.DirectoryViewData;
import quanovex.biz.noservice.log.export.service.LogExportAsyncTask;
import quanovex.biz.noservice.log.export.service.LogExportService;

@RunWith(RobolectricTestRunner.class)
public class LogExportTest {
    /**
     * One day is 86 400 000 ms.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private final NoServiceApplication app = (NoServiceApplication) RuntimeEnvironment.getApplication();
    /**
     * Taken once per test, so stored rows and date ranges use the same instant.
     */
    private final long now = System.currentTimeMillis();
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Polls up to 1000 times, 10 ms apart (about 10 s), running the main looper between checks,
     * because background work posts its results there. The test fails if the condition never
     * holds.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 1000 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** Rows of two SIMs: a loss on SIM 1 today (with its carrier), a low signal on SIM 2 three days ago, an info row. */
    private long logEvents() {
        // Rows lie 1 s, 3 days and 2 s before now, so "last week" holds all three while only the
        // first and last are today.
        long lost = LogDao.insertEntry(2, now - 1000, "No service", 0);
        EventDetail carrier = new EventDetail();
        // The detail is tied to the loss by its row id, and its value shows in that row's CSV line
        // as ";Net One;".
        carrier.eventId = lost;
        carrier.labelName = "carrier";
        carrier.iconName = "carrier";
        carrier.value = "Net One";
        carrier.category = 1;
        ArrayList<EventDetail> details = new ArrayList<>();
        details.add(carrier);
        LogDao.insertEventDetails(details);
        LogDao.insertEntry(6, now - 3 * DAY, "Low signal", 1);
        LogDao.insertEntry(1, now - 2000, "Monitoring started", 99);
        return lost;
    }

    private static void clickRow(ActivityController<LogExportActivity> controller, int row) throws InterruptedException {
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        // Gets the current page's fragment from the pager adapter. The format page keeps its rows
        // in a different list than the other pages.
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
        RecyclerView list = page.requireView().findViewById(page.requireView().findViewById(R.id.ly_list) != null ? R.id.ly_list : R.id.log_export_available_formats);
        // Without a measure and a fixed layout the list has no view holders, and the lookup
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void next(ActivityController<LogExportActivity> controller, int expectedPage) throws InterruptedException {
        Button next = controller.get().findViewById(R.id.buttonBottomNavNext);
        // A page with nothing selected leaves Next disabled and fails here.
        assertTrue(next.isEnabled());
        next.performClick();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        // The page change is posted, so the check waits until the pager reaches the page.
        idleUntil(() -> pager.getCurrentItem() == expectedPage);
    }

    /** The intent that started an export, if one did (binding the service is not one). */
    private Intent startedExport() {
        // Consumes every started service, skipping the ones without the export action, so each
        // call only sees starts made since the last one.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if ("com.sylevel.start.export".equals(i.getAction())) return i;
        }
        return null;
    }

    private static String read(Uri uri) throws Exception {
        // Works only for file: uris, which is why the tests export to file-uri folders.
        return new String(Files.readAllBytes(new File(uri.getPath()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void wizardStopsAtThePaymentGateAndExportsOnceATestPurchaseIsStored() throws Exception {
        logEvents();
        ServiceController<LogExportService> service = Robolectric.buildService(LogExportService.class).create();
        // Hands this instance's binder to bindService, so the activity binds to the same service
        // that later runs the start command.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LogExportService.class), service.get().onBind(null));
        ActivityController<LogExportActivity> controller = Robolectric.buildActivity(LogExportActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        // The pager gets its adapter only after the activity's setup load finishes.
        idleUntil(() -> pager.getAdapter() != null);
        assertEquals(5, pager.getAdapter().getCount()); // two SIMs: the SIM page comes first

        next(controller, 1);          // both SIMs start checked
        clickRow(controller, 1);      // events: service lost
        next(controller, 2);
        clickRow(controller, 0);      // date range: all
        next(controller, 3);
        clickRow(controller, 0);      // formats: CSV, HTML, SQL; the folder is the Documents default
        clickRow(controller, 2);
        clickRow(controller, 3);
        next(controller, 4);
        // On the last page, Next becomes Export.
        assertEquals(controller.get().getString(R.string.log_export_export),
                ((Button) controller.get().findViewById(R.id.buttonBottomNavNext)).getText().toString());

        // too little space in the folder stops the export with its message
        controller.get().findViewById(R.id.buttonBottomNavNext).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView noSpace = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(noSpace.getText().toString().startsWith("At least 20 MB"));
        // Registers free space at the Documents folder, so the second attempt passes the space
        // check.
        ShadowStatFs.registerStats(FileUtils.getDocumentsDirectory(), 100000, 100000, 100000);

        controller.get().findViewById(R.id.buttonBottomNavNext).performClick();
        // With enough space the payment sheet opens, and Next stays disabled while it shows.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertFalse(controller.get().findViewById(R.id.buttonBottomNavNext).isEnabled());
        // the rewarded ad never loads, so no reward is granted and nothing is exported
        Button reward = sheet.findViewById(R.id.buttonAdReward);
        reward.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reward.isEnabled());
        assertEquals(app.getString(R.string.please_check_connection), reward.getText().toString());
        assertNull(startedExport());
        // No purchase has been stored yet, so parsing the missing preference gives null.
        assertNull(PurchaseInfo.Companion.parse(PreferenceManager.getDefaultSharedPreferences(app)
                .getString("com.sylevel.noservice.log.export.purchase.info", null)));

        // a test's own call stores a purchase through the billing stand-in; then Next exports
        PurchaseList purchases = new PurchaseList();
        purchases.add(new Purchase("no_service_single_log_export", Purchase.PurchaseState.PURCHASED, "token-1"));
        ((MutableLiveData<PurchaseList>) app.getBillingManager().getPurchasesLiveData()).setValue(purchases);
        // Closing the sheet lets Next be pressed again, and this time the stored purchase passes
        // the gate.
        sheet.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.buttonBottomNavNext).performClick();
        Intent[] start = new Intent[1];
        // A one-element array, because the lambda cannot assign a local variable.
        idleUntil(() -> (start[0] = startedExport()) != null);

        // the export consumes the purchase (the store holds it): the grant is cleared and the finish screen lists the files
        service.withIntent(start[0]).startCommand(0, 1);
        Intent[] finish = new Intent[1];
        idleUntil(() -> (finish[0] = shadowOf(controller.get()).getNextStartedActivity()) != null);
        assertEquals(LogExportFinishActivity.class.getName(), finish[0].getComponent().getClassName());
        assertEquals(PurchaseInfo.PurchaseState.NOT_PURCHASED, PurchaseInfo.Companion.parse(PreferenceManager
                .getDefaultSharedPreferences(app).getString("com.sylevel.noservice.log.export.purchase.info", null)).getState());
        ExportFileList exported = ExportFileList.Companion.load(app);
        // One file for each selected format, in the order CSV, HTML, SQL.
        assertEquals(3, exported.size());
        LogExportFile csv = exported.get(0);
        assertEquals(LogRecord.ExportFormat.FileFormat.CSV, csv.getFileType());
        assertTrue(csv.getUri().getPath().endsWith(".csv") && exported.get(1).getUri().getPath().endsWith(".html"));
        assertTrue(exported.get(2).getUri().getPath().endsWith(".sqlite"));
        String[] lines = read(csv.getUri()).split("\n");
        assertEquals(2, lines.length); // header and the one service-lost row
        // The header uses ';' as the separator.
        assertTrue(lines[0].startsWith("Date;Event type;Message;"));
        assertTrue(lines[1].contains(";2;No service;"));
        assertTrue(lines[1].contains(";Net One;"));
        LogExportFinishActivity finishScreen = Robolectric.buildActivity(LogExportFinishActivity.class, finish[0]).setup().get();
        RecyclerView files = finishScreen.findViewById(R.id.ly_list);
        assertEquals(3, files.getAdapter().getItemCount());
    }

    /**
     * sim is a 0-based slot index: 1 selects SIM 2 only. Only the given event types are selected,
     * the one range is selected, and every format except PDF is selected.
     */
    private LogExportConfig config(File dir, LogRecord.DateRangeFilter range, int sim, LogRecord.EventType... events) {
        LogExportConfig config = new LogExportConfig();
        config.setUuid("export-1");
        ArrayList<LogRecord.SimSlot> slots = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            LogRecord.SimSlot slot = new LogRecord.SimSlot(i, 1);
            slot.setSelected(i == sim);
            slots.add(slot);
        }
        config.setSimSlots(slots);
        config.setEvents(LogRecord.ExportEvent.getAll());
        for (LogRecord.ExportEvent event : config.getEvents()) {
            for (LogRecord.EventType type : events) if (event.getEventType() == type) event.setSelected(true);
        }
        range.setSelected(true);
        ArrayList<LogRecord.DateRangeFilter> ranges = new ArrayList<>();
        ranges.add(range);
        config.setDateRangeFilters(ranges);
        config.setFormatTypes(LogRecord.ExportFormat.getAll());
        // PDF is left out: Robolectric has no PdfDocument
        for (LogRecord.ExportFormat format : config.getFormatTypes()) format.setSelected(format.getType() != LogRecord.ExportFormat.FileFormat.PDF);
        config.setExportDirUri(Uri.fromFile(dir));
        return config;
    }

    /** Runs the export task as the service does and returns its files, or null when it was canceled. */
    private ExportFileList runTask(LogExportConfig config, boolean cancel) throws InterruptedException {
        ExportFileList[] result = new ExportFileList[1];
        boolean[] ended = new boolean[1];
        LogExportAsyncTask task = new LogExportAsyncTask(new WeakReference<Context>(app), config, new LogExportAsyncTask.ExportListener() {
            public void onExportStarted() { }
            public void onExportCanceled() { ended[0] = true; }
            public void onProgress(ProgressEvent event) { }
            public void onExportFinished(ExportFileList files) { result[0] = files; ended[0] = true; }
            public void onStatusChanged(ProgressEvent event) { }
        });
        // Canceled before it runs, so the task ends through onExportCanceled and the result stays
        // null.
        task.setCanceled(cancel);
        task.execute();
        // Both end callbacks set ended, so the wait ends whether or not the export was canceled.
        idleUntil(() -> ended[0]);
        return result[0];
    }

    @Test
    public void exportWritesEachFormatWithTheSelectedSimsEventsAndDays() throws Exception {
        logEvents();
        File dir = folder.newFolder();
        LogRecord.DateRangeFilter lastWeek = new LogRecord.DateRangeFilter(LogRecord.DateRangeFilter.Type.LAST_WEEK);
        ExportFileList files = runTask(config(dir, lastWeek, 1, LogRecord.EventType.SIGNAL_LOW, LogRecord.EventType.SIGNAL_LOST), false);

        assertEquals(3, files.size());
        assertEquals(3, dir.listFiles().length);
        String csv = read(files.get(0).getUri());
        // Header plus one row; the SIM 1 loss is left out by the SIM filter even though its type
        // is selected.
        assertEquals(2, csv.split("\n").length); // SIM 2's low signal only
        assertTrue(csv.contains(";6;Low signal;"));
        assertEquals(LogRecord.ExportFormat.FileFormat.HTML, files.get(1).getFileType());
        String html = read(files.get(1).getUri());
        assertTrue(html.contains("Low signal") && !html.contains("No service"));
        // A SQLite database file begins with this header string.
        assertTrue(read(files.get(2).getUri()).startsWith("SQLite format 3"));

        // a custom range of one day holds that whole day (picker days are UTC midnights)
        LogRecord.DateRangeFilter custom = new LogRecord.DateRangeFilter(LogRecord.DateRangeFilter.Type.CUSTOM);
        // Rounds down to that day's UTC midnight: if now - 3 days is 10 days + 5 h after the
        // epoch, day is exactly 10 days. The row 5 h into that day must still count, so the end
        // day counts as the whole day.
        long day = (now - 3 * DAY) / DAY * DAY;
        custom.setStartMillis(day);
        custom.setEndMillis(day);
        File dayDir = folder.newFolder();
        LogExportConfig oneDay = config(dayDir, custom, 1, LogRecord.EventType.SIGNAL_LOW);
        // Only CSV this time, so get(0) is the CSV file.
        oneDay.getFormatTypes().forEach(f -> f.setSelected(f.getType() == LogRecord.ExportFormat.FileFormat.CSV));
        assertTrue(read(runTask(oneDay, false).get(0).getUri()).contains("Low signal"));
    }

    @Test
    public void canceledExportLeavesNoFiles() throws Exception {
        logEvents();
        File dir = folder.newFolder();
        assertNull(runTask(config(dir, new LogRecord.DateRangeFilter(LogRecord.DateRangeFilter.Type.ALL), 0,
                LogRecord.EventType.SIGNAL_LOST), true));
        // A canceled export writes nothing into its folder.
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void billingErrorShownOnOneScreenIsNotShownAgainByTheNext() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // past the button's click throttle
        main.findViewById(R.id.remove_ads).performClick();
        // Billing is unavailable under Robolectric, and the main screen reports that in a toast.
        assertEquals("Billing is not available on this device", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LogExportService.class),
                Robolectric.buildService(LogExportService.class).create().get().onBind(null));
        Robolectric.setupActivity(LogExportActivity.class);
        // The export screen must not show the same toast again.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void exportWithNoMatchingEventsStopsWithItsMessage() throws Exception {
        File dir = folder.newFolder();
        LogExportViewModel viewModel = new LogExportViewModel(app, () -> true, uri -> true);
        viewModel.setExportPath(Uri.fromFile(dir).toString());
        viewModel.selectExportEvent(new LogRecord.ExportEvent(LogRecord.EventType.SIGNAL_LOST));
        // This test stored no rows, so no event matches.
        viewModel.requestExport();
        idleUntil(() -> viewModel.getMessage().getValue() != null);
        ResourceErrorMessage message = viewModel.getMessage().getValue();
        assertEquals(R.string.log_export_no_events_for_export, message.getTitle().getResId());
        // No export-ready value is posted when nothing matches.
        assertNull(viewModel.getExportReady().getValue());
    }

    @Test
    public void csvQuotesAMessageHoldingTheSeparatorAQuoteOrALineBreak() throws Exception {
        LogDao.insertEntry(2, now - 1000, "Lost; \"A\" cell\nagain", 0);
        LogExportConfig config = config(folder.newFolder(), new LogRecord.DateRangeFilter(LogRecord.DateRangeFilter.Type.ALL), 0, LogRecord.EventType.SIGNAL_LOST);
        config.getFormatTypes().forEach(f -> f.setSelected(f.getType() == LogRecord.ExportFormat.FileFormat.CSV));
        // The field is wrapped in quotes and each inner quote is doubled ("A" becomes ""A""); the
        // line break stays inside the quotes.
        assertTrue(read(runTask(config, false).get(0).getUri()).contains(";2;\"Lost; \"\"A\"\" cell\nagain\";"));
    }

    @Test
    public void configsEqualButForTheUuidHashAlikeAndAFileWithoutUriOrNameRoundTrips() throws Exception {
        LogExportConfig first = config(folder.newFolder(), new LogRecord.DateRangeFilter(LogRecord.DateRangeFilter.Type.ALL), 0, LogRecord.EventType.SIGNAL_LOST);
        LogExportConfig second = new LogExportConfig("export-2", first.getSimSlots(), first.getEvents(),
                first.getDateRangeFilters(), first.getFormatTypes(), first.getExportDirUri());
        // Only the uuid differs, so the configs are equal and hash alike, and the set keeps one.
        assertEquals(1, new HashSet<>(Arrays.asList(first, second)).size());
        LogExportFile file = new LogExportFile(LogRecord.ExportFormat.FileFormat.CSV, null, null);
        // A file with a null uri and a null name survives the JSON round trip.
        assertEquals(file, LogExportFile.CREATOR.fromJson(file.toJson()));
    }

    @Test
    public void serviceStopsWithNothingToExportAndCancelsItsExportWhenDestroyed() throws Exception {
        Intent start = new Intent(app, LogExportService.class).setAction("com.sylevel.start.export");
        // This start intent has no config, so the service has nothing to export.
        ServiceController<LogExportService> empty = Robolectric.buildService(LogExportService.class, start).create().startCommand(0, 1);
        empty.get().onStartCommand(null, Service.START_FLAG_RETRY, 2); // a sticky restart brings no intent
        // The service stops itself with the latest start id, 2, and never posts a foreground
        // notification.
        assertEquals(2, shadowOf(empty.get()).getStopSelfId());
        assertNull(shadowOf(empty.get()).getLastForegroundNotification());

        logEvents();
        File dir = folder.newFolder();
        ArrayList<Runnable> queued = new ArrayList<>();
        // Queues AsyncTask work instead of running it, so the export is still pending when the
        // service is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        start.putExtra("com.sylevel.export.config", config(dir, new LogRecord.DateRangeFilter(LogRecord.DateRangeFilter.Type.ALL), 0, LogRecord.EventType.SIGNAL_LOST));
        ServiceController<LogExportService> service = Robolectric.buildService(LogExportService.class, start).create().startCommand(0, 1);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        service.destroy(); // stopExport while the export runs
        // The queued work runs only after destroy, so it sees the canceled export.
        queued.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dir.listFiles().length);
    }

    /** Text of each row after a layout. */
    private static String rowText(RecyclerView list, int row) {
        // Without a measure and a layout the list has no view holders to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.checkbox)).getText().toString();
    }

    @Test
    public void eventAndFormatListsShowNewItemsGivenAfterTheyAreShown() {
        RecyclerView events = new RecyclerView(app), formats = new RecyclerView(app);
        events.setLayoutManager(new LinearLayoutManager(app));
        formats.setLayoutManager(new LinearLayoutManager(app));
        ExportEventAdapter eventAdapter = new ExportEventAdapter(app);
        LogFormatAdapter formatAdapter = new LogFormatAdapter(app);
        events.setAdapter(eventAdapter);
        formats.setAdapter(formatAdapter);
        ArrayList<LogRecord.ExportEvent> allEvents = LogRecord.ExportEvent.getAll();
        ArrayList<LogRecord.ExportFormat> allFormats = LogRecord.ExportFormat.getAll();
        eventAdapter.setEvents(allEvents);
        formatAdapter.setItems(allFormats);
        String secondEvent = rowText(events, 1), secondFormat = rowText(formats, 1);
        // After the lists are replaced, row 0 must show what row 1 showed, so the adapters rebind
        // to the new lists.
        eventAdapter.setEvents(new ArrayList<>(allEvents.subList(1, allEvents.size())));
        formatAdapter.setItems(allFormats.subList(1, allFormats.size()));
        assertEquals(secondEvent, rowText(events, 0));
        assertEquals(secondFormat, rowText(formats, 0));
    }

    @Test
    public void directoryPickerBackShowsAndReturnsTheParent() {
        File parent = new File(Environment.getExternalStorageDirectory(), "Parent"), child = new File(parent, "Child");
        // The folders must not exist beforehand, or mkdirs returns false.
        assertTrue(child.mkdirs());
        ActivityController<DirectoryPickerActivity> controller = Robolectric.buildActivity(DirectoryPickerActivity.class).setup();
        DirectoryPickerActivity picker = controller.get();
        picker.onItemClick(new DirectoryViewData("Parent", parent.getPath(), parent, null));
        picker.onItemClick(new DirectoryViewData("Child", child.getPath(), child, null));
        // Back goes up one folder instead of closing the picker.
        picker.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(parent.getPath(), picker.getSupportActionBar().getSubtitle());
        picker.findViewById(R.id.button_select).performClick();
        // Select returns the shown folder, now the parent, as a file uri.
        assertEquals(Uri.fromFile(parent), shadowOf(picker).getResultIntent().getData());
    }

    @Test
    public void folderBrowserOpensInDocuments() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LogExportService.class),
                Robolectric.buildService(LogExportService.class).create().get().onBind(null));
        LogExportActivity activity = Robolectric.setupActivity(LogExportActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(3); // formats and folder
        shadowOf(Looper.getMainLooper()).idle();
        new ViewModelProvider(activity).get(LogExportViewModel.class).onBrowseFolderRequested();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The initial location is the Documents folder on the primary volume of the external
        // storage documents provider.
        assertEquals(DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Documents"),
                picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.class));
    }
}
