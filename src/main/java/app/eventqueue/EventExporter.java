package app.eventqueue;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.log.LogDao;
import data.EventData;
import quanovex.biz.noservice.log.export.LogExportConfig;

/**
 * Runs the queue's read requests on its own worker thread and answers through the callbacks, on
 * that thread.
 */
class EventExporter {
    /**
     * A single thread, so requests run one at a time, in the order they were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    EventExporter(Application application) {
    }

    void exportLogs(LogExportConfig config, ServiceEventQueue.ExportCallback callback) {
        // If a LogDao call throws, the task ends and its callback is never called.
        worker.execute(() -> callback.onExported(LogDao.exportEntries(config)));
    }

    void queryEvents(String filter, String searchText, String sortColumn, ServiceEventQueue.StatsCallback callback) {
        worker.execute(() -> {
            EventData result = LogDao.queryEntries(filter, searchText, sortColumn);
            // The casts assume the fields hold a list and two Longs. Any other type throws here,
            // on the worker, and no callback runs.
            callback.onResult((java.util.ArrayList) result.first, (Long) result.second, (Long) result.third);
        });
    }

    void loadEvents(ServiceEventQueue.EventsCallback callback) {
        worker.execute(() -> callback.onEvents(LogDao.getSimSlots()));
    }

    void countEvents(LogExportConfig config, ServiceEventQueue.IdCallback callback) {
        worker.execute(() -> callback.onId(LogDao.countExportEntries(config)));
    }

    void fetchEvent(long eventId, ServiceEventQueue.EventCallback callback) {
        worker.execute(() -> {
            EventData eventData = LogDao.getEntryWithDetails(eventId);
            // A missing entry is reported through onError, not as a null event.
            if (eventData == null) callback.onError();
            else callback.onEvent(eventData);
        });
    }

    void fetchEventList(long eventId, ServiceEventQueue.EventListCallback callback) {
        worker.execute(() -> callback.onEventList(LogDao.getDetailsByEvent(eventId)));
    }
}
