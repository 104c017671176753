/*
 * Runs a log export on a background thread. It loads log records from the service event queue and
 * writes them in each selected format (CSV, PDF, HTML, and a byte copy of the log database file)
 * into the directory whose URI the config holds. It reports progress and the outcome to an
 * ExportListener through the AsyncTask main-thread callbacks. doInBackground drives the run in a
 * fixed format order and calls one writer per format; the CSV, HTML and PDF writers each block on
 * a per-record fetch of event details. Three pieces of state are shared across the run:
 * exportFiles, which is filled before each write so cleanUp can delete partial output; the
 * volatile canceled flag, which is polled between records, PDF pages and formats; and lastEvent.
 */
package quanovex.biz.noservice.log.export.service;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.documentfile.provider.DocumentFile;

import app.log.LogDbHelper;
import util.DateFormatFactory;
import model.EventDetail;
import app.eventqueue.ServiceEventQueue;
import app.core.Logger;
import errordisplay.ProgressEvent;
import errordisplay.TextResource;
import app.files.AndroidUtils;
import app.files.DateFormats;
import app.files.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.io.ByteStreamsKt;
import kotlin.text.Charsets;

import quanovex.biz.noservice.R;
import quanovex.biz.noservice.db.types.LogRecord;
import quanovex.biz.noservice.log.export.ExportFileList;
import quanovex.biz.noservice.log.export.LogExportConfig;
import quanovex.biz.noservice.log.export.LogExportFile;

/**
 * Type arguments: no real input (Unit), ProgressEvent for progress updates, and a Byte result
 * code. doInBackground only ever returns RESULT_FINISHED or RESULT_CANCELED.
 */
public final class LogExportAsyncTask extends AsyncTask<Unit, ProgressEvent, Byte> {

    public static final Companion Companion = new Companion();

    /**
     * Result codes passed from doInBackground to onPostExecute. Any value other than
     * RESULT_FINISHED, including null, is handled as a cancel there.
     */
    private static final byte RESULT_FINISHED = 0;
    private static final byte RESULT_CANCELED = 1;

    /**
     * Left x positions, in PDF points, of the nine PDF table columns. Index 0 equals the table
     * frame's left edge at 70, and each cell's text is drawn 3 points right of its offset. Widths
     * follow by subtraction: the message column spans 180 to 350, 170 points, which is why
     * messages are ellipsized at 165. The last column runs from 715 to the frame's right edge at
     * 772.
     */
    private static final Float[] columnOffsets = new Float[]{70f, 180f, 350f, 375f, 440f, 505f, 605f, 655f, 715f};

    private final LogExportConfig exportConfig;
    private final ExportListener listener;
    /**
     * Held weakly so the task does not keep a Context alive. doInBackground reads it once and
     * returns RESULT_FINISHED without exporting if it has already been cleared.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Every file created in this run, added right after creation and before anything is written,
     * so deleteExportedFiles can remove partially written output. It is handed to onExportFinished
     * on success.
     */
    private final ExportFileList exportFiles;
    /**
     * Written by setCanceled from another thread and polled by the worker thread, hence volatile.
     * This flag, not AsyncTask's own cancel state, is what the export loops check.
     */
    private volatile boolean canceled;
    /**
     * Latest progress event that was stored while publishing. The per-format STATUS events in
     * doInBackground are published without being stored here.
     */
    @Nullable
    private ProgressEvent lastEvent;

    /**
     * Called from the AsyncTask main-thread callbacks. onExportStarted comes before work begins
     * and onProgress for every published event, with onStatusChanged added for STATUS events.
     * onPostExecute then calls onExportFinished or onExportCanceled.
     */
    public interface ExportListener {
        void onExportStarted();

        void onExportCanceled();

        void onProgress(@NonNull ProgressEvent event);

        void onExportFinished(ExportFileList exportFileList);

        void onStatusChanged(ProgressEvent event);
    }

    /**
     * Only stores its arguments. The file list starts empty and is cleared again at the start of
     * each run.
     */
    public LogExportAsyncTask(WeakReference<Context> contextRef, LogExportConfig exportConfig,
                              ExportListener listener) {

        this.contextRef = contextRef;
        this.exportConfig = exportConfig;
        this.listener = listener;

        exportFiles = new ExportFileList();
    }

    /**
     * Runs the whole export on the worker thread. Early returns with RESULT_FINISHED (no Context,
     * no records, no export directory) leave exportFiles empty, so the listener gets a finished
     * call with an empty list. IOException and InterruptedException become RESULT_CANCELED after
     * the created files are deleted. The wake lock is released on every path, including unchecked
     * exceptions.
     */
    @Override
    protected Byte doInBackground(final Unit... params) {

        Context context = contextRef.get();
        if (context == null) {
            return RESULT_FINISHED;
        }

        PowerManager.WakeLock wakeLock = null;

        try {
            // The timeout handed to acquirePartialWakeLock is 60 * 60 * 1000 = 3,600,000 ms, one
            // hour. The finally block below releases the lock as soon as the export ends.
            int wakeLockTimeout = 60 * 60 * 1000; // One hour
            wakeLock = AndroidUtils.acquirePartialWakeLock(context, "quanovex.biz.noservice.LogExport",
                    wakeLockTimeout);
            // THREAD_PRIORITY_BACKGROUND (10) plus THREAD_PRIORITY_MORE_FAVORABLE (-1) gives 9,
            // one step more favorable than plain background priority.
            Process.setThreadPriority((Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_MORE_FAVORABLE));
            // The first event is stored in lastEvent as well as published, so getLastEvent already
            // returns a status event while records are still loading.
            publishProgress(lastEvent = new ProgressEvent(ProgressEvent.ProgressType.STATUS, null,
                    R.drawable.i_share,
                    new TextResource(R.string.log_export_task_preparing_records),
                    new TextResource(R.string.log_export_task_preparing_export)));

            // Clears entries from an earlier run so that cleanUp and onExportFinished only see
            // files made by this one.
            exportFiles.clear();

            // Load the records from the service
            CountDownLatch countDownLatch = new CountDownLatch(1);
            ArrayList<LogRecord> allRecords = new ArrayList<>();

            // The service answers through a callback, and the latch lets this worker thread block
            // until that callback has filled allRecords. Clearing first keeps only the records of
            // that one answer.
            ServiceEventQueue.getInstance().exportLogs(exportConfig, records -> {
                allRecords.clear();
                allRecords.addAll(records);
                countDownLatch.countDown();
            });

            // Waits with no timeout. An interrupt while waiting reaches the InterruptedException
            // handler below and ends the run as canceled.
            countDownLatch.await();

            // Nothing to export is reported as finished, not canceled, and no file is created.
            if (allRecords.isEmpty()) {
                Logger.debug("LogExportAsyncTask:doInBackground(): No records for export!");
                return RESULT_FINISHED;
            }

            Uri exportDirUri = exportConfig.getExportDirUri();
            if (exportDirUri == null) {
                return RESULT_FINISHED;
            }

            Random random = new Random();

            // All four names are made up front, each from the current millisecond count followed
            // directly by a number from 0 to 99. Names taken within the same millisecond therefore
            // differ only in that random number.
            String csvFileName = createFileName(random);
            String pdfFileName = createFileName(random);
            String htmlFileName = createFileName(random);
            String sqliteFileName = createFileName(random);

            // May be null. In that case every format below skips file creation, and the run
            // finishes with an empty file list.
            DocumentFile documentFile = FileUtils.getDocumentFile(context, exportDirUri);
            ArrayList<LogRecord.ExportFormat> exportFormatTypes = exportConfig.getFormatTypes();

            // Formats are always handled in the order CSV, PDF, HTML, database, whatever order the
            // config lists them in. A null format list exports nothing and still finishes.
            if (exportFormatTypes != null) {
                DocumentFile outputFile;
                OutputStream outputStream;
                LogRecord.ExportFormat.FileFormat fileFormat;

                fileFormat = LogRecord.ExportFormat.FileFormat.CSV;
                boolean isCsvFound = false;
                // A format counts as requested if any entry of its type is selected. The loop
                // stops at the first such entry, so duplicate entries do not make a second file.
                for (LogRecord.ExportFormat formatType : exportFormatTypes) { // Iterate configured formats

                    if ((formatType.getType() == fileFormat)
                            && formatType.isSelected()) {

                        isCsvFound = true;
                        break; // Break at first match
                    }
                }

                if (isCsvFound) {

                    // createFile gets the format's MIME type and the generated name. A null result
                    // skips the write, but the cancel check below still runs.
                    if (documentFile != null) {
                        outputFile = documentFile.createFile(fileFormat.getMimeType(), csvFileName);
                    } else {
                        outputFile = null;
                    }

                    if (outputFile != null) {
                        LogExportFile logExportFile = new LogExportFile(fileFormat,
                                csvFileName, outputFile.getUri());
                        // Registered before the write, so a failure or cancel during writing still
                        // lets cleanUp delete this file.
                        exportFiles.add(logExportFile);

                        // A null stream leaves the created, still empty file registered without
                        // writing to it.
                        outputStream = context.getContentResolver().openOutputStream(outputFile.getUri());
                        if (outputStream != null) {
                            // Published as STATUS with no icon and no title, and not stored in
                            // lastEvent. onProgressUpdate forwards it to both onProgress and
                            // onStatusChanged.
                            publishProgress(new ProgressEvent(
                                    ProgressEvent.ProgressType.STATUS, null, 0, null,
                                    new TextResource(R.string.log_export_task_exporting_csv)));

                            // The finally closes the stream even when the writer throws; the
                            // exception then reaches the catch below.
                            try {
                                exportCsv(outputStream, context, allRecords);
                            } finally {
                                outputStream.close();
                            }
                        }
                    }

                    // A cancel seen inside exportCsv only stops that writer. This check deletes
                    // every created file and returns RESULT_CANCELED before the next format
                    // starts.
                    if (canceled) {
                        Logger.debug("LogExportAsyncTask:doInBackground(): Canceled");
                        cleanUp(context);
                        return RESULT_CANCELED;
                    }

                }

                // PDF uses the same selection, creation and cancel handling as CSV.
                fileFormat = LogRecord.ExportFormat.FileFormat.PDF;
                boolean isPdfFound = false;
                for (LogRecord.ExportFormat formatType : exportFormatTypes) {

                    if ((formatType.getType() == fileFormat)
                            && formatType.isSelected()) {

                        isPdfFound = true;
                        break; // Break at first match
                    }
                }

                if (isPdfFound) {

                    if (documentFile != null) {
                        outputFile = documentFile.createFile(fileFormat.getMimeType(), pdfFileName);
                    } else {
                        outputFile = null;
                    }

                    if (outputFile != null) {
                        LogExportFile logExportFile = new LogExportFile(fileFormat,
                                pdfFileName, outputFile.getUri());
                        exportFiles.add(logExportFile);

                        outputStream = context.getContentResolver()
                                .openOutputStream(outputFile.getUri());
                        if (outputStream != null) {
                            publishProgress(new ProgressEvent(
                                    ProgressEvent.ProgressType.STATUS, null, 0, null,
                                    new TextResource(R.string.log_export_task_exporting_pdf)));

                            try {
                                exportPdf(outputStream, context, allRecords);
                            } finally {
                                outputStream.close();
                            }
                        }
                    }

                    if (canceled) {
                        Logger.debug("LogExportAsyncTask:doInBackground(): Canceled");
                        cleanUp(context);
                        return RESULT_CANCELED;
                    }

                }

                // HTML uses the same selection, creation and cancel handling as CSV.
                fileFormat = LogRecord.ExportFormat.FileFormat.HTML;
                boolean isHtmlFound = false;
                for (LogRecord.ExportFormat formatType : exportFormatTypes) {

                    if ((formatType.getType() == fileFormat)
                            && formatType.isSelected()) {

                        isHtmlFound = true;
                        break; // Break at first match
                    }
                }
                if (isHtmlFound) {

                    if (documentFile != null) {
                        outputFile = documentFile.createFile(fileFormat.getMimeType(), htmlFileName);
                    } else {
                        outputFile = null;
                    }

                    if (outputFile != null) {
                        LogExportFile logExportFile = new LogExportFile(fileFormat,
                                htmlFileName, outputFile.getUri());
                        exportFiles.add(logExportFile);

                        outputStream = context.getContentResolver()
                                .openOutputStream(outputFile.getUri());
                        if (outputStream != null) {
                            publishProgress(new ProgressEvent(
                                    ProgressEvent.ProgressType.STATUS, null, 0, null,
                                    new TextResource(R.string.log_export_task_exporting_html)));

                            try {
                                exportHtml(outputStream, context, allRecords);
                            } finally {
                                outputStream.close();
                            }
                        }
                    }

                    if (canceled) {
                        Logger.debug("LogExportAsyncTask:doInBackground(): Canceled");
                        cleanUp(context);
                        return RESULT_CANCELED;
                    }

                }

                // The database copy uses the same selection and cancel handling, but its writer
                // gets no records because it copies the whole database file.
                fileFormat = LogRecord.ExportFormat.FileFormat.SQL;
                boolean isSqliteFound = false;
                for (LogRecord.ExportFormat formatType : exportFormatTypes) {

                    if ((formatType.getType() == fileFormat)
                            && formatType.isSelected()) {

                        isSqliteFound = true;
                        break; // Break at first match
                    }
                }

                if (isSqliteFound) {

                    if (documentFile != null) {
                        outputFile =
                                documentFile.createFile(fileFormat.getMimeType(), sqliteFileName);
                    } else {
                        outputFile = null;
                    }

                    if (outputFile != null) {
                        LogExportFile logExportFile = new LogExportFile(fileFormat,
                                sqliteFileName, outputFile.getUri());
                        exportFiles.add(logExportFile);

                        outputStream = context.getContentResolver()
                                .openOutputStream(outputFile.getUri());
                        if (outputStream != null) {
                            publishProgress(new ProgressEvent(ProgressEvent.ProgressType.STATUS,
                                    null, 0, null,
                                    new TextResource(R.string.log_export_task_exporting_database)));
                            try {
                                // exportDatabase has no cancel check of its own, so a cancel
                                // during the copy is only noticed by the check after it.
                                exportDatabase(outputStream, context);
                            } finally {
                                outputStream.close();
                            }
                        }
                    }

                    if (canceled) {
                        Logger.debug("LogExportAsyncTask:doInBackground(): Canceled");
                        cleanUp(context);
                        return RESULT_CANCELED;
                    }
                }

                // A last cancel check after all formats. A cancel that arrives after the last
                // selected format, or when none was selected, still deletes any created files and
                // reports canceled.
                if (canceled) {
                    Logger.debug("LogExportAsyncTask:doInBackground(): Canceled");
                    cleanUp(context);
                    return RESULT_CANCELED;
                }
            }
            // Also reached when the config's format list is null.
            return RESULT_FINISHED;

        } catch (IOException | InterruptedException e) {
            // A failed write (full disk, provider error) or an interrupt ends the export like a
            // cancel: the files created so far are deleted and the listener hears of it.
            cleanUp(context);
            return RESULT_CANCELED;

        } finally {
            // Null only if acquirePartialWakeLock threw before assigning or returned null.
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is unchecked and erased, so any Throwable, checked or not,
        // is thrown unchanged without the caller declaring it. The RuntimeException return type
        // allows writing throw rethrow(e).
        throw (T) thrown;
    }

    /**
     * Copies the log database file byte for byte to the output. Unlike the other writers it takes
     * no record list and never checks the canceled flag, so the copy runs to the end or fails with
     * an IOException.
     */
    private void exportDatabase(OutputStream outputStream, Context context) throws IOException {
        // Copy the database file
        publishProgress(lastEvent = new ProgressEvent(ProgressEvent.ProgressType.PROGRESS, null,
                R.drawable.i_format_sql, new TextResource(R.string.log_export_task_exporting_database),
                new TextResource(R.string.preparing_database_export)));

        // getDatabasePath resolves the name from LogDbHelper to its file in the app's database
        // directory.
        String dbPath = context.getDatabasePath(LogDbHelper.getInstance().getDatabaseName())
                .getAbsolutePath();
        File dbFile = new File(dbPath);
        try (FileInputStream fileInputStream = new FileInputStream(dbFile)) {
            // Kotlin's copyTo with an 8 * 1024 = 8192-byte buffer. Try-with-resources closes the
            // input file even if the copy fails.
            ByteStreamsKt.copyTo(fileInputStream, outputStream, 8 * 1024);

            outputStream.flush();
            outputStream.close();
        }
    }

    /**
     * Runs on the main thread before doInBackground, so the listener hears of the start before any
     * progress event.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        listener.onExportStarted();
    }

    /**
     * Shared cleanup for the cancel and failure paths of doInBackground. It deletes every file in
     * exportFiles.
     */
    private void cleanUp(Context context) {
        deleteExportedFiles(context);
    }

    /**
     * Deletes each registered file by its content URI. Entries with a null URI, or that no longer
     * resolve to a DocumentFile, are skipped. The boolean returned by delete is ignored, and the
     * list itself is not cleared.
     */
    private void deleteExportedFiles(Context context) {
        for (LogExportFile logExportFile : exportFiles) {
            Uri fileUri = logExportFile.getUri();
            if (fileUri != null) {
                DocumentFile documentFile = FileUtils.getDocumentFileCompat(context, fileUri);
                if (documentFile != null) {
                    documentFile.delete();
                }
            }
        }
    }

    /**
     * Called on the main thread for each publishProgress call. Every call site passes a single
     * event, so only index 0 is read; getOrNull returns null for an empty array, which is then
     * ignored.
     */
    @Override
    protected void onProgressUpdate(final ProgressEvent... progressEvents) {
        super.onProgressUpdate(progressEvents);

        final ProgressEvent progressEvent = ArraysKt.getOrNull(progressEvents, 0);
        if (progressEvent != null) {
            listener.onProgress(progressEvent);
            // STATUS events reach the listener twice, through onProgress and onStatusChanged.
            // PROGRESS events go only through onProgress.
            if (progressEvent.getType() == ProgressEvent.ProgressType.STATUS) {
                listener.onStatusChanged(progressEvent);
            }
        }
    }

    /**
     * Runs on the main thread with doInBackground's result, and null or any value other than
     * RESULT_FINISHED is reported as a cancel. If the task is stopped through AsyncTask.cancel
     * instead, Android calls onCancelled and neither listener method runs.
     */
    @Override
    protected void onPostExecute(@Nullable Byte resultAsByte) {
        super.onPostExecute(resultAsByte);

        if ((resultAsByte != null) && (resultAsByte == RESULT_FINISHED)) {
            Logger.debug("LogExportAsyncTask:onPostExecute(): RESULT_FINISHED");
            listener.onExportFinished(exportFiles);
        } else {
            Logger.debug("LogExportAsyncTask:onPostExecute(): RESULT_CANCELED");
            listener.onExportCanceled();
        }
    }

    /**
     * Builds a name without an extension from the fixed prefix, System.currentTimeMillis() and
     * random.nextInt(100), which is a value from 0 to 99 inclusive.
     */
    private String createFileName(@NonNull Random random) {
        return "gsm_signal_monitor_export_" + System.currentTimeMillis()
                + random.nextInt((100));
    }

    // region CSV Export

    // Quotes a CSV field that holds the separator, a quote or a line break, doubling its quotes
    private static String escapeCsv(Object value) {
        // String.valueOf turns a null value into the text null, which is then written like any
        // other text.
        String text = String.valueOf(value);
        if (text.contains(";") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            // Wraps the field in quotes and doubles any inner quotes, so a semicolon or quote
            // inside a value cannot shift columns. For example, say "hi"; becomes "say ""hi"";".
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }

    /**
     * Writes one header line and then one semicolon-separated UTF-8 line per record: six record
     * fields and eight event-detail fields. Each record costs a blocking round trip to the service
     * queue for its details. The writer and stream are closed both when done and on cancel. A
     * cancel returns normally, leaving doInBackground to delete the partial file.
     */
    private void exportCsv(final OutputStream outputStream, Context context,
                           final ArrayList<LogRecord> records) throws IOException, InterruptedException {
        publishProgress(lastEvent = new ProgressEvent(ProgressEvent.ProgressType.PROGRESS, null,
                R.drawable.i_format_csv, new TextResource(R.string.log_export_task_exporting_csv),
                new TextResource(R.string.preparing_export_file)));

        Logger.debug("LogExportAsyncTask:exportCSV(): Exporting CSV...");

        // The writer wraps the caller's stream, so closing the writer also closes the stream.
        var outputWriter = new OutputStreamWriter(outputStream, Charsets.UTF_8);

        int recordsCount = records.size();

        var writeBuilder = new StringBuilder();
        // Header names come from a string array resource and are joined with semicolons, with no
        // separator after the last: [A, B, C] gives A;B;C. They are written without escaping.
        String[] header = context.getResources().getStringArray(R.array.log_export_headers);
        int headerIndex = header.length;
        for (int i = 0; i < header.length; i++) {
            writeBuilder.append(header[i]);
            if (i < headerIndex - 1) { // Skip the separator for the last entry
                writeBuilder.append(";");
            }
        }

        // Date format is built by DateFormatFactory from the Context. The PDF writer uses the ISO
        // format from DateFormats instead.
        DateFormat dateFormatLocal = DateFormatFactory.createDateFormat(context);

        writeBuilder.append("\n");
        outputWriter.write(writeBuilder.toString());

        int recordActualPos = 0;
        for (LogRecord record : records) {

            // Publish progress
            publishProgress(lastEvent = new ProgressEvent(
                    ProgressEvent.ProgressType.PROGRESS, null, R.drawable.i_format_csv,
                    new TextResource(R.string.log_export_task_exporting_csv),
                    new TextResource(R.string.export_progress_row_x_of_y, recordActualPos, recordsCount)));

            // The row counter is published before it is incremented, so with N records the
            // messages run from 0 of N to N-1 of N.
            recordActualPos++;

            // Checked once per record before it is written, so a cancel takes effect within one
            // row. Rows already written stay in the file until doInBackground deletes it.
            if (canceled) {
                Logger.debug("LogExportAsyncTask:exportCSV(): Cancelling...");
                outputWriter.close();
                return;
            }

            // One builder is reused for every row, and it still holds the header text from before
            // the loop, so it is emptied first.
            writeBuilder.setLength(0);

            // Always exported
            writeBuilder.append(record.getFormattedDate(dateFormatLocal)).append(";");
            // The event type is written as its raw value. Only the message and the detail values
            // go through escapeCsv.
            writeBuilder.append(record.getEventType()).append(";");
            writeBuilder.append(escapeCsv(record.getMessage())).append(";");

            // A signal level of 100 is written as an empty field and any other value as its
            // number. The separator is written either way so the columns stay aligned.
            if (record.getSignalLevel() != 100) {
                writeBuilder.append(record.getSignalLevel()).append(";");
            } else {
                writeBuilder.append(";");
            }

            // Latitude and longitude are written only for records with a fine location. Otherwise
            // two empty fields keep the column count.
            boolean isFineLocation = record.hasFineLocation();
            if (isFineLocation) {
                writeBuilder.append(record.getLatitude()).append(";");
                writeBuilder.append(record.getLongitude()).append(";");
            } else {
                writeBuilder.append(";;");
            }


            ArrayList<EventDetail> eventDetails = new ArrayList<>();
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // Details are fetched per record from the service queue and awaited on this worker
            // thread. The callback only appends and counts down, so eventDetails is complete when
            // await returns.
            ServiceEventQueue.getInstance().fetchEventList(record.getId(), eventDetailsTmp -> {
                eventDetails.addAll(eventDetailsTmp);
                countDownLatch.countDown();
            });
            countDownLatch.await();

            // With no details, the seven separators give eight empty fields after the longitude's
            // separator, the same count as the branch below.
            if (eventDetails.size() <= 0) {
                writeBuilder.append(";;;;;;;");
            } else {
                // Indexes details by labelName. When two details share a label, the merge function
                // keeps the later one; without it, toMap would throw IllegalStateException.
                Map<String, EventDetail> eventDetailMap = eventDetails.stream()
                        .collect(Collectors.toMap(detail -> detail.labelName, Function.identity(),
                                (first, second) -> second));

                // Keys are resource entry names, such as the name of R.string.connection_type, so
                // a detail is only found when its labelName equals that name rather than the
                // translated text.
                EventDetail eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.connection_type));
                if (eventDetail != null) {
                    writeBuilder.append(escapeCsv(eventDetail.value)).append(";");
                } else {
                    writeBuilder.append(";");
                }

                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.network_type));
                if (eventDetail != null) {
                    writeBuilder.append(escapeCsv(eventDetail.value)).append(";");
                } else {
                    writeBuilder.append(";");
                }

                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.carrier));
                if (eventDetail != null) {
                    writeBuilder.append(escapeCsv(eventDetail.value)).append(";");
                } else {
                    writeBuilder.append(";");
                }

                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.phone_type));
                if (eventDetail != null) {
                    writeBuilder.append(escapeCsv(eventDetail.value)).append(";");
                } else {
                    writeBuilder.append(";");
                }


                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.is_device_connected_flag));
                if (eventDetail != null) {
                    writeBuilder.append(escapeCsv(eventDetail.value)).append(";");
                } else {
                    writeBuilder.append(";");
                }

                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.is_network_connected_flag));
                if (eventDetail != null) {
                    writeBuilder.append(escapeCsv(eventDetail.value)).append(";");
                } else {
                    writeBuilder.append(";");
                }

                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.is_roaming));
                if (eventDetail != null) {
                    writeBuilder.append(escapeCsv(eventDetail.value)).append(";");
                } else {
                    writeBuilder.append(";");
                }

                // The last field has no trailing separator. If screen state is missing nothing is
                // appended and the line ends on the seventh detail separator, which still yields
                // eight detail fields.
                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.is_screen_on));
                if (eventDetail != null) {
                    writeBuilder.append(escapeCsv(eventDetail.value));
                }
            }

            // The newline is written separately, so rows end in \n only, as the header does.
            outputWriter.write(writeBuilder.toString());
            outputWriter.write("\n");
        }

        // Closing the writer flushes its buffered characters into the stream before both are
        // closed.
        outputWriter.close();
        outputStream.close();
    }

    // endregion

    // region HTML Export

    // Escapes text for safe inclusion into the HTML report
    private static String escapeHtml(Object text) {
        // TextUtils.htmlEncode replaces <, >, &, ' and " with entities. String.valueOf makes a
        // null value the text null.
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Writes a standalone HTML 4.01 page in UTF-8 with a centred table. It has one header row from
     * the same string array as the CSV, then fourteen cells per record: six record cells and eight
     * detail cells. Like exportCsv, it blocks per record for details, checks the cancel flag per
     * record, and closes the writer and stream itself.
     */
    private void exportHtml(final OutputStream outputStream, Context context,
                             final ArrayList<LogRecord> records) throws IOException, InterruptedException {

        publishProgress(lastEvent = new ProgressEvent(
                ProgressEvent.ProgressType.PROGRESS, null, R.drawable.i_format_html,
                new TextResource(R.string.log_export_task_exporting_html),
                new TextResource(R.string.preparing_export_file)));

        Logger.debug("LogExportAsyncTask:exportHTML(): Exporting HTML...");

        var outputWriter = new OutputStreamWriter(outputStream, Charsets.UTF_8);

        Resources resources = context.getResources();
        DateFormat dateFormat = DateFormatFactory.createDateFormat(context);

        int recordsCount = records.size();

        var writeBuilder = new StringBuilder();

        // The head declares UTF-8, matching the writer's charset. It also holds the title and
        // inline CSS that gives the table and its cells a gray border with collapsed edges.
        writeBuilder.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML " +
                "4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">").append("\n");
        writeBuilder.append("<html xmlns=\"http://www.w3.org/1999/html\" " +
                "xmlns=\"http://www.w3.org/1999/html\">").append("\n");
        writeBuilder.append("<head>").append("\n");
        writeBuilder.append("<meta http-equiv=\"Content-Type\" " +
                "content=\"text/html; charset=UTF-8\"/>").append("\n");

        // The title and the heading both combine the app name, the report name and the export time
        // in the DateFormatFactory format.
        String appName = resources.getString(R.string.app_name);
        String appUrl = resources.getString(R.string.export_app_url);
        String exportTitle = resources.getString(R.string.log_export_task_report);
        String exportDate = dateFormat.format(new Date());

        writeBuilder.append("<title>" + appName + " " + exportTitle + " " + exportDate + "</title>").append("\n");
        writeBuilder.append("<style>").append("\n");
        writeBuilder.append("table, td, th {\n" +
                "  border: 1px solid gray;\n" +
                "}").append("\n");
        writeBuilder.append("table {\n" +
                "  border-collapse: collapse;\n" +
                "}").append("\n");
        writeBuilder.append("</style>").append("\n");
        writeBuilder.append("</head>").append("\n");

        // The head is written out early and the builder emptied for reuse with the body start.
        outputWriter.write(writeBuilder.toString());
        writeBuilder.setLength(0);

        writeBuilder.append("<body>").append("\n");
        writeBuilder.append("<div align=\"center\">");
        // The app name links to a URL taken from a string resource and opens in a new window.
        writeBuilder.append("<h1>" + "<a href=\"" + appUrl + "\" target=\"_blank\">" + appName
                + "</a><br/>" + exportTitle + "<br/>" + exportDate + "</h1>").append("\n");
        writeBuilder.append("<table>").append("\n");
        writeBuilder.append("<thead align=\"left\">").append("\n");
        writeBuilder.append("<tr>").append("\n");
        // Header cells come from the same array as the CSV header and are written without
        // escaping.
        String[] header = context.getResources().getStringArray(R.array.log_export_headers);
        int headerCount = header.length;

        for (int i = 0; i < headerCount; i++) {
            writeBuilder.append("<th>").append(header[i]).append("</th>").append("\n");
        }

        writeBuilder.append("</tr>").append("\n");
        writeBuilder.append("</thead>").append("\n");
        writeBuilder.append("<tbody>").append("\n");

        outputWriter.write(writeBuilder.toString());

        // Counting works as in the CSV writer: the row number is published before it is
        // incremented.
        int recordActualPos = 0;
        for (LogRecord record : records) {

            // Publish progress
            publishProgress(lastEvent = new ProgressEvent(
                    ProgressEvent.ProgressType.PROGRESS, null, R.drawable.i_format_html,
                    new TextResource(R.string.log_export_task_exporting_html),
                    new TextResource(R.string.export_progress_row_x_of_y, recordActualPos, recordsCount)));

            recordActualPos++;

            // On cancel the document is left without its closing tags, and doInBackground then
            // deletes it.
            if (canceled) {
                Logger.debug("LogExportAsyncTask:exportHtml(): Cancelling...");
                outputWriter.close();
                return;
            }

            writeBuilder.setLength(0);

            // Always exported
            writeBuilder.append("<tr>").append("\n");

            // The date and event type are written without escaping; only the message goes through
            // escapeHtml.
            writeBuilder.append("<td>" + record.getFormattedDate(dateFormat) + "</td>").append("\n");
            writeBuilder.append("<td>").append(record.getEventType()).append("</td>").append("\n");
            writeBuilder.append("<td>").append(escapeHtml(record.getMessage())).append("</td>").append("\n");

            // As in the CSV, a level of 100 gives an empty cell.
            if (record.getSignalLevel() != 100) {
                writeBuilder.append("<td>") .append(record.getSignalLevel()).append("</td>").append("\n");
            } else {
                writeBuilder.append("<td>").append("</td>").append("\n");
            }

            boolean isFineLocation = record.hasFineLocation();
            if (isFineLocation) {
                // The link target comes from a formatted string resource filled with latitude and
                // longitude. Both coordinate cells link to the same target.
                String geolocation = resources.
                        getString(R.string.export_html_geolocation_cell, record.getLatitude(), record.getLongitude());

                writeBuilder.append("<td>" + "<a href=\"" + geolocation + "\" target=\"_blank\"" +
                        ">" + record.getLatitude() + "</a></td>").append("\n");
                writeBuilder.append("<td>" + "<a href=\"" + geolocation + "\" target=\"_blank\"" +
                        ">" + record.getLongitude() + "</a></td>").append("\n");
            } else {
                writeBuilder.append("<td>").append("</td>").append("\n");
                writeBuilder.append("<td>").append("</td>").append("\n");
            }

            // Blocking detail fetch per record, as in exportCsv.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            ArrayList<EventDetail> eventDetails = new ArrayList<>();

            ServiceEventQueue.getInstance().fetchEventList(record.getId(), eventDetailsTmp -> {
                eventDetails.addAll(eventDetailsTmp);
                countDownLatch.countDown();
            });
            countDownLatch.await();

            // Eight empty cells keep the row at fourteen cells when a record has no details.
            if (eventDetails.size() <= 0) {
                writeBuilder.append("<td>").append("</td>").append("\n");
                writeBuilder.append("<td>").append("</td>").append("\n");
                writeBuilder.append("<td>").append("</td>").append("\n");
                writeBuilder.append("<td>").append("</td>").append("\n");
                writeBuilder.append("<td>").append("</td>").append("\n");
                writeBuilder.append("<td>").append("</td>").append("\n");
                writeBuilder.append("<td>").append("</td>").append("\n");
                writeBuilder.append("<td>").append("</td>").append("\n");
            } else {
                // Later duplicates of a label win, as in the CSV writer.
                Map<String, EventDetail> eventDetailMap = eventDetails.stream()
                        .collect(Collectors.toMap(detail -> detail.labelName, Function.identity(),
                                (first, second) -> second));

                // Unlike the CSV, each of the eight detail lookups writes a cell even when the
                // detail is missing, the last one included.
                EventDetail eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.connection_type));
                if (eventDetail != null) {
                    writeBuilder.append("<td>").append(escapeHtml(eventDetail.value)).append("</td>").append("\n");
                } else {
                    writeBuilder.append("<td>").append("</td>").append("\n");
                }

                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.network_type));
                if (eventDetail != null) {
                    writeBuilder.append("<td>").append(escapeHtml(eventDetail.value)).append("</td>").append("\n");
                } else {
                    writeBuilder.append("<td>").append("</td>").append("\n");
                }

                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.carrier));
                if (eventDetail != null) {
                    writeBuilder.append("<td>").append(escapeHtml(eventDetail.value)).append("</td>").append("\n");
                } else {
                    writeBuilder.append("<td>").append("</td>").append("\n");
                }

                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.phone_type));
                if (eventDetail != null) {
                    writeBuilder.append("<td>").append(escapeHtml(eventDetail.value)).append("</td>").append("\n");
                } else {
                    writeBuilder.append("<td>").append("</td>").append("\n");
                }


                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.is_device_connected_flag));
                if (eventDetail != null) {
                    writeBuilder.append("<td>").append(escapeHtml(eventDetail.value)).append("</td>").append("\n");
                } else {
                    writeBuilder.append("<td>").append("</td>").append("\n");
                }

                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.is_network_connected_flag));
                if (eventDetail != null) {
                    writeBuilder.append("<td>").append(escapeHtml(eventDetail.value)).append("</td>").append("\n");
                } else {
                    writeBuilder.append("<td>").append("</td>").append("\n");
                }

                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.is_roaming));
                if (eventDetail != null) {
                    writeBuilder.append("<td>").append(escapeHtml(eventDetail.value)).append("</td>").append("\n");
                } else {
                    writeBuilder.append("<td>").append("</td>").append("\n");
                }

                eventDetail = eventDetailMap.get(context.getResources()
                        .getResourceEntryName(R.string.is_screen_on));
                if (eventDetail != null) {
                    writeBuilder.append("<td>").append(escapeHtml(eventDetail.value)).append("</td>").append("\n");
                } else {
                    writeBuilder.append("<td>").append("</td>").append("\n");
                }
            }
            // Each row is written as soon as it is built, so the builder holds at most one row at
            // a time.
            writeBuilder.append("</tr>").append("\n");
            outputWriter.write(writeBuilder.toString());
        }


        // Closes the body, the table and the centred div in reverse order of opening.
        writeBuilder.setLength(0);
        writeBuilder.append("</tbody>").append("\n");
        writeBuilder.append("</table>").append("\n");
        writeBuilder.append("</div>");
        writeBuilder.append("</body>").append("\n");
        writeBuilder.append("</html>").append("\n");

        outputWriter.write(writeBuilder.toString());

        // Closing the writer flushes it, and the stream is then closed too.
        outputWriter.close();
        outputStream.close();
    }

    // endregion

    // region PDF Export

    private void exportPdf(final OutputStream outputStream, Context context,
                           final ArrayList<LogRecord> records) throws IOException, InterruptedException {

        // Renders a landscape PDF: a title page with logo, app name, report name and export time,
        // then table pages of up to 30 records each. Five event types are left out. Each row
        // blocks on a detail fetch. The document is held in memory and written to the stream only
        // after the last page, so a cancel returns before anything reaches the stream.
        publishProgress(lastEvent = new ProgressEvent(ProgressEvent.ProgressType.PROGRESS, null,
                R.drawable.i_format_pdf, new TextResource(R.string.log_export_task_exporting_pdf),
                new TextResource(R.string.preparing_export_file)));

        Logger.debug("LogExportAsyncTask:exportPDF(): Exporting PDF...");

        Resources resources = context.getResources();
        // The ISO date-time format from DateFormats is used for the title page and every date
        // cell, unlike the DateFormatFactory format the CSV and HTML writers use.
        var dateFormat = DateFormats.getIsoDateTimeFormat();

        Paint appNamePaint = new Paint();
        appNamePaint.setColor(Color.BLACK);
        appNamePaint.setAntiAlias(true);
        // 65-point app name; the title and date below use 40 points.
        appNamePaint.setTextSize(65f);

        Paint exportTitlePaint = new Paint();
        exportTitlePaint.setColor(Color.BLACK);
        exportTitlePaint.setAntiAlias(true);
        exportTitlePaint.setTextSize(40f);

        // Copy constructor, so the date shares the title's colour, antialiasing and 40-point size.
        Paint exportDatePaint = new Paint(exportTitlePaint);

        TextPaint contentPaint = new TextPaint();
        contentPaint.setColor(Color.BLACK);
        contentPaint.setAntiAlias(true);
        // The 10-point content text sets the layout: rows sit 15 points apart, and each ellipsize
        // width is a few points under its column width.
        contentPaint.setTextSize(10f); // FYI: values used in draw calculation for cells size

        // The footer paint starts as a copy of the content paint and only shrinks to 8 points.
        TextPaint footerPaint = new TextPaint(contentPaint);
        footerPaint.setTextSize(8f);

        // Unfilled 0.8-point strokes without antialiasing for all table lines.
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.BLACK);
        linePaint.setAntiAlias(false);
        linePaint.setStrokeWidth(0.8f);

        // 842 by 595 points is an A4 sheet in landscape. Canvas units on a PdfDocument page are
        // points.
        int pageWidth = 842;
        int pageHeight = 595;

        // Holds every finished page in memory until writeTo. The cancel branch and the finally
        // below both close it.
        var pdfDocument = new PdfDocument();

        // Create title page
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                pageWidth, pageHeight, 1 /* First page*/).create();

        // Page one is always the title page, even when no records pass the filter.
        PdfDocument.Page titlePage = pdfDocument.startPage(pageInfo);
        Canvas titleCanvas = titlePage.getCanvas();
        int titleWidth = titleCanvas.getWidth();
        int titleHeight = titleCanvas.getHeight();

        // Without the logo drawable the whole title block is skipped, and the title page stays
        // blank.
        Drawable logoDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.app_logo,
                null);
        if (logoDrawable != null) {
            int logoWidth = logoDrawable.getIntrinsicWidth();
            int logoHeight = logoDrawable.getIntrinsicHeight();
            logoDrawable.setBounds(0, 0, logoWidth, logoHeight);

            // Integer centre of the canvas, 421 and 297 for an 842 by 595 page.
            int centerX = titleWidth / 2;
            int centerY = titleHeight / 2;

            String appName = resources.getString(R.string.app_name);
            Rect appNameBounds = new Rect();
            appNamePaint.getTextBounds(appName, 0, appName.length(), appNameBounds);
            // width() / 2 is integer division before conversion to float, so an odd width rounds
            // down. The app name's baseline sits half its height below the centre, which places
            // the text roughly on the vertical middle.
            float appNameTextPosX = centerX - appNameBounds.width() / 2;
            float appNameTextPosY = centerY + appNameBounds.height() / 2;

            String exportTitle = resources.getString(R.string.log_export_task_report);
            Rect exportTitleBounds = new Rect();
            exportTitlePaint.getTextBounds(exportTitle, 0, exportTitle.length(), exportTitleBounds);
            float exportTitleTextPosX = centerX - exportTitleBounds.width() / 2;
            // The title's baseline is its own height plus 20 points below the app name's baseline,
            // and the date below follows the same rule.
            float exportTitleTextPosY = appNameTextPosY + exportTitleBounds.height() + 20;

            int logoPadding = 20;
            // save and restoreToCount confine the translation to the logo, so the text drawn
            // afterwards uses untranslated coordinates.
            int saved = titleCanvas.save();
            // The logo's bottom sits above the centre by half the app name height, the title
            // height and 20 points of padding. With heights 48 and 30 that is 24 + 30 + 20 = 74,
            // so a 100-point logo is translated to y 297 - 100 - 74 = 123 and spans 123 to 223.
            int logoBottomOffset = appNameBounds.height() / 2 + exportTitleBounds.height() + logoPadding;
            titleCanvas.translate(centerX - logoWidth / 2, centerY - logoHeight - logoBottomOffset);
            logoDrawable.draw(titleCanvas);
            titleCanvas.restoreToCount(saved);

            titleCanvas.drawText(appName, appNameTextPosX, appNameTextPosY, appNamePaint);
            titleCanvas.drawText(exportTitle, exportTitleTextPosX, exportTitleTextPosY, exportTitlePaint);

            String exportDate = dateFormat.format(new Date());
            Rect exportDateBounds = new Rect();
            exportDatePaint.getTextBounds(exportDate, 0, exportDate.length(), exportDateBounds);
            float exportDateTextPosX = centerX - exportDateBounds.width() / 2;
            float exportDateTextPosY = exportTitleTextPosY + exportDateBounds.height() + 20;

            titleCanvas.drawText(exportDate, exportDateTextPosX, exportDateTextPosY, exportDatePaint);
        }

        // The title page must be finished before the next startPage, because PdfDocument keeps
        // only one page open at a time.
        pdfDocument.finishPage(titlePage);


        // Filter records
        ArrayList<LogRecord> filteredRecords = new ArrayList<>();
        Iterator<LogRecord> recordsIterator = records.iterator();
        while (recordsIterator.hasNext()) {
            LogRecord record = recordsIterator.next();
            // Drops INFO, device wake-up, device power-off and the two service-stop event types.
            // The remaining records alone decide the page count and the rows.
            if ((record.getEventType() != LogRecord.EventType.INFO.getCode())
                    && (record.getEventType() != LogRecord.EventType.DEVICE_WAKE_UP.getCode())
                    && (record.getEventType() != LogRecord.EventType.DEVICE_POWER_OFF.getCode())
                    && (record.getEventType() != LogRecord.EventType.SERVICE_STOP_LOW_BATTERY.getCode())
                    && (record.getEventType() != LogRecord.EventType.SERVICE_STOP_OS_KILL.getCode())) {

                filteredRecords.add(record);
            }
        }
        int recordsCount = filteredRecords.size();

        // A separate header array from the CSV and HTML one. drawTableHeader reads indexes 0 to 8,
        // so it needs at least nine entries.
        String[] header = resources.getStringArray(R.array.log_pdf_headers);

        // Calculate the footer text size
        Rect footerTextBounds = new Rect();
        // The footer text and its measured width are computed once, and the width is used to
        // right-align the text on every page.
        String appName = resources.getString(R.string.app_name);
        String pdfFooterText = resources.getString(R.string.txt_export_pdf_footer_template, appName);
        footerPaint.getTextBounds(pdfFooterText, 0, pdfFooterText.length(), footerTextBounds);

        int maxRecordsPerPage = 30;
        // Takes the ceiling of records / 30 through doubles. 65 records give 2.1666…, the non-zero
        // fraction adds 1 to reach 3.1666…, and the cast drops the fraction, giving 3. 60 records
        // give exactly 2.0 and stay at 2, and zero records give no table pages.
        double pagesCountRaw = ((double)recordsCount / (double)maxRecordsPerPage);
        double pagesCountRemainder = pagesCountRaw % 1;
        if (pagesCountRemainder != 0) {
            pagesCountRaw += 1;
        }

        int pagesCount = (int)pagesCountRaw;

        Logger.debug("Will create: " + pagesCount);
        // The window [start, end) moves 30 records per page, 0–30 then 30–60 and so on, with end
        // clamped below on the last page.
        int startRecordPosInPage = 0;
        int endRecordPosInPage = maxRecordsPerPage;
        int page = 1;
        // Table pages get page numbers 1 to pagesCount in their PageInfo.
        while (page <= pagesCount) {

            Logger.debug("Creating page: " + page + " of " + pagesCount);

            // Checked once per page before the page is started, so at most one page of detail
            // fetches runs after a cancel. Nothing has reached the stream yet when the document is
            // closed here.
            if (canceled) {
                Logger.debug("LogExportAsyncTask:exportPDF(): Cancelling...");
                pdfDocument.close();
                outputStream.close();
                return;
            }

            // The shown numbers count the title page: with 3 table pages, the first one reports 2
            // of 4. The footer uses the same numbering.
            publishProgress(lastEvent = new ProgressEvent(ProgressEvent.ProgressType.PROGRESS, null,
                    R.drawable.i_format_pdf, new TextResource(R.string.log_export_task_exporting_pdf),
                    new TextResource(R.string.export_progress_page_x_of_y, page + 1, pagesCount + 1)));

            PdfDocument.Page myPage = pdfDocument.
                    startPage(new PdfDocument.PageInfo.Builder(
                            pageWidth, pageHeight, page).create());

            // 70-point margin, so the table's right edge is 842 - 70 = 772 and its default bottom
            // 595 - 70 = 525.
            int pageOffset = 70;
            float pdfTableRightX = myPage.getCanvas().getWidth() - pageOffset; // NOTE: pageOffset is defined in X. Here is used for Y also.
            float pdfTableBottomY = myPage.getCanvas().getHeight() - pageOffset;
            float pdfBottomY = myPage.getCanvas().getHeight() - pageOffset;

            // Check the records count left for display
            if (endRecordPosInPage >= filteredRecords.size()) {
                // Clamps the window end to the record count. With 65 records, page 3 has start 60
                // and end 90, clamped to 65, so subList yields 5 records; unclamped, subList would
                // throw IndexOutOfBoundsException.
                endRecordPosInPage = filteredRecords.size();
            }

            List<LogRecord> visibleRecords = filteredRecords.subList(
                    startRecordPosInPage, endRecordPosInPage);
            // Since pagesCount is the ceiling of records / 30 and each page starts 30 records
            // further on, every table page started here has at least one record.
            if (!visibleRecords.isEmpty()) {

                ///// Header /////
                float cellPosY = drawTableHeader(myPage.getCanvas(), header, contentPaint, linePaint);
                ///// End header /////

                for (LogRecord record : visibleRecords) {

                    String cellData;

                    // cellPosY is the text baseline of the current row. The first row starts 15
                    // points below the header baseline.
                    cellData = record.getFormattedDate(dateFormat);
                    myPage.getCanvas().drawText(cellData, columnOffsets[0] + 3, cellPosY, contentPaint);

                    cellData = record.getMessage();
                    // Messages are cut with an ellipsis at 165 points, fitting the 170-point
                    // column between 180 and 350 minus the 3-point inset.
                    cellData = TextUtils.ellipsize(cellData, contentPaint, 165f, TextUtils.TruncateAt.END).toString();
                    myPage.getCanvas().drawText(cellData, columnOffsets[1] + 3, cellPosY, contentPaint);

                    // Drawn as its number even when it is 100, unlike in the CSV and HTML exports.
                    cellData = String.valueOf(record.getSignalLevel());
                    myPage.getCanvas().drawText(cellData, columnOffsets[2] + 3, cellPosY, contentPaint);

                    // Without a fine location the two coordinate cells are left blank.
                    boolean isFineLocation = record.hasFineLocation();
                    if (isFineLocation) {
                        cellData = String.valueOf(record.getLatitude());
                        myPage.getCanvas().drawText(cellData, columnOffsets[3] + 3, cellPosY, contentPaint);

                        cellData = String.valueOf(record.getLongitude());
                        myPage.getCanvas().drawText(cellData, columnOffsets[4] + 3, cellPosY, contentPaint);
                    }

                    // Blocking detail fetch per row, as in the other writers. Only four detail
                    // values are drawn in the PDF.
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    ArrayList<EventDetail> eventDetails = new ArrayList<>();

                    ServiceEventQueue.getInstance().fetchEventList(record.getId(), eventDetailsTmp -> {
                        eventDetails.addAll(eventDetailsTmp);
                        countDownLatch.countDown();
                    });
                    countDownLatch.await();

                    if (!eventDetails.isEmpty()) {
                        Map<String, EventDetail> eventDetailMap = eventDetails.stream()
                                .collect(Collectors.toMap(detail -> detail.labelName, Function.identity(),
                                        (first, second) -> second));

                        EventDetail eventDetail = eventDetailMap.get(context.getResources()
                                .getResourceEntryName(R.string.connection_type));
                        if (eventDetail != null) {
                            // 95 points for the 100-point column from 505 to 605.
                            cellData = TextUtils.ellipsize(eventDetail.value, contentPaint, 95f, TextUtils.TruncateAt.END).toString();
                            myPage.getCanvas().drawText(cellData, columnOffsets[5] + 3, cellPosY, contentPaint);
                        }

                        eventDetail = eventDetailMap.get(context.getResources()
                                .getResourceEntryName(R.string.network_type));
                        if (eventDetail != null) {
                            // 45 points for the 50-point column from 605 to 655.
                            cellData = TextUtils.ellipsize(eventDetail.value, contentPaint, 45f, TextUtils.TruncateAt.END).toString();
                            myPage.getCanvas().drawText(cellData, columnOffsets[6] + 3, cellPosY, contentPaint);
                        }

                        eventDetail = eventDetailMap.get(context.getResources()
                                .getResourceEntryName(R.string.carrier));
                        if (eventDetail != null) {
                            // 55 points for the 60-point column from 655 to 715.
                            cellData = TextUtils.ellipsize(eventDetail.value, contentPaint, 55f, TextUtils.TruncateAt.END).toString();
                            myPage.getCanvas().drawText(cellData, columnOffsets[7] + 3, cellPosY, contentPaint);
                        }

                        eventDetail = eventDetailMap.get(context.getResources()
                                .getResourceEntryName(R.string.phone_type));
                        if (eventDetail != null) {
                            // 55 points for the last column, which runs from 715 to the frame edge
                            // at 772, 57 points.
                            cellData = TextUtils.ellipsize(eventDetail.value, contentPaint, 55f, TextUtils.TruncateAt.END).toString();
                            myPage.getCanvas().drawText(cellData, columnOffsets[8] + 3, cellPosY, contentPaint);
                        }
                    }

                    // 15-point row pitch. With 30 rows from the first baseline at 85, the last
                    // baseline is 85 + 29 × 15 = 520, just above the default table bottom at 525.
                    int rowHeight = 15;
                    cellPosY += rowHeight;

                    // On a page with fewer than 30 records, the table bottom follows the rows at 8
                    // points above the next baseline. With 5 rows, cellPosY ends at 85 + 5 × 15 =
                    // 160, so the frame and column lines stop at 152. A full page keeps the
                    // default of 525.
                    if (visibleRecords.size() < maxRecordsPerPage) { // Draw last line over the records not the table bottom
                        int tableRowPadding = 8;
                        pdfTableBottomY = (cellPosY - tableRowPadding);
                        pdfBottomY = pdfTableBottomY;
                    }

                }

                // Render table

                // Column separators
                myPage.getCanvas().drawLine(columnOffsets[1], 60, columnOffsets[1], pdfBottomY, linePaint);
                // This call and the ones around it draw the separators for columns 1 to 8 from y
                // 60 to the table bottom. Column 0 needs none, since its left edge is the frame's.
                myPage.getCanvas().drawLine(columnOffsets[2], 60, columnOffsets[2], pdfBottomY, linePaint);
                myPage.getCanvas().drawLine(columnOffsets[3], 60, columnOffsets[3], pdfBottomY, linePaint);
                myPage.getCanvas().drawLine(columnOffsets[4], 60, columnOffsets[4], pdfBottomY, linePaint);
                myPage.getCanvas().drawLine(columnOffsets[5], 60, columnOffsets[5], pdfBottomY, linePaint);
                myPage.getCanvas().drawLine(columnOffsets[6], 60, columnOffsets[6], pdfBottomY, linePaint);
                myPage.getCanvas().drawLine(columnOffsets[7], 60, columnOffsets[7], pdfBottomY, linePaint);
                myPage.getCanvas().drawLine(columnOffsets[8], 60, columnOffsets[8], pdfBottomY, linePaint);

                // Table frame
                RectF tableRect = new RectF(70f, 60, pdfTableRightX, pdfTableBottomY);
                // Frame from x 70 to 772 and y 60 to the table bottom. The header text at y 70
                // sits just inside its top edge.
                myPage.getCanvas().drawRect(tableRect, linePaint);

                // Footer
                myPage.getCanvas().drawText(resources.getString(R.string.log_export_pdf_footer,
                        page + 1, pagesCount + 1), pageOffset,
                        (myPage.getCanvas().getHeight() - pageOffset + 15), footerPaint);
                // Right-aligned at x = 842 - 70 - the measured text width, on the same baseline
                // 595 - 70 + 15 = 540 as the page number at the left margin.
                myPage.getCanvas().drawText(pdfFooterText, myPage.getCanvas().getWidth() - pageOffset -
                        footerTextBounds.width(), (myPage.getCanvas().getHeight() - pageOffset + 15), footerPaint);
            }

            // The window advances after every page, so start and end stay 30 apart before
            // clamping.
            endRecordPosInPage += maxRecordsPerPage;
            startRecordPosInPage += maxRecordsPerPage;

            // Every started page is finished before the next one starts.
            pdfDocument.finishPage(myPage);
            page++;
        }

        // Also stored as lastEvent, so getLastEvent reports the writing phase until the next event
        // is stored.
        publishProgress(lastEvent = new ProgressEvent(ProgressEvent.ProgressType.PROGRESS, null,
                R.drawable.i_format_pdf, new TextResource(R.string.log_export_task_exporting_pdf),
                new TextResource(R.string.writing_export_file)));

        try {
            // The whole in-memory document is serialized here, and the finally releases it even if
            // writing fails.
            pdfDocument.writeTo(outputStream);
        } finally {
            pdfDocument.close();
        }
        outputStream.close();
    }

    /**
     * Draws the nine header labels on baseline y = 70, each 3 points right of its column offset,
     * with a rule 3 points below them from x 70 to width - 70. It returns 85, the baseline of the
     * first data row.
     */
    private int drawTableHeader(Canvas canvas, String[] header, Paint contentPaint, Paint linePaint) {
        int cellPosY = 70;
        canvas.drawText(header[0], columnOffsets[0] + 3, cellPosY, contentPaint);
        canvas.drawText(header[1], columnOffsets[1] + 3, cellPosY, contentPaint);
        canvas.drawText(header[2], columnOffsets[2] + 3, cellPosY, contentPaint);
        canvas.drawText(header[3], columnOffsets[3] + 3, cellPosY, contentPaint);
        canvas.drawText(header[4], columnOffsets[4] + 3, cellPosY, contentPaint);
        canvas.drawText(header[5], columnOffsets[5] + 3, cellPosY, contentPaint);
        canvas.drawText(header[6], columnOffsets[6] + 3, cellPosY, contentPaint);
        canvas.drawText(header[7], columnOffsets[7] + 3, cellPosY, contentPaint);
        canvas.drawText(header[8], columnOffsets[8] + 3, cellPosY, contentPaint);

        canvas.drawLine(70, cellPosY + 3, (canvas.getWidth() - 70), cellPosY + 3, linePaint);
        // 70 + 15, so the first row sits one row pitch below the header.
        return cellPosY + 15;
    }

    // endregion


    @Nullable
    public final ProgressEvent getLastEvent() {
        // Returns the last event stored during the run, either STATUS or PROGRESS, or null before
        // the run has published anything.
        return lastEvent;
    }


    /**
     * Only sets the flag. The export stops at its next check (per CSV or HTML record, per PDF
     * page, or between formats) and then deletes the files it created.
     */
    public final void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Empty holder with a private constructor and no members.
     */
    public static final class Companion {

        private Companion() {
        }
    }
}
