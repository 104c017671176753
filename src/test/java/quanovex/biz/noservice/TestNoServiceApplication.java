package quanovex.biz.noservice;

import java.lang.reflect.Field;

import app.eventqueue.ServiceEventQueue;
import app.log.LogDbHelper;

/**
 * The application under Robolectric (robolectric.properties): each test gets a new application in
 * the same process, so the once-per-process singletons the real one creates are dropped first.
 */
public class TestNoServiceApplication extends NoServiceApplication {
    @Override
    public void onCreate() {
        // The helper is closed before it is dropped, so the next application opens a new database.
        if (LogDbHelper.peekInstance() != null) {
            LogDbHelper.peekInstance().close();
            LogDbHelper.setInstance(null);
        }
        try {
            // If the field is renamed, the lookup throws and every test fails at startup.
            Field instance = ServiceEventQueue.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // super runs last, so the real application creates new singletons after the old ones are
        // cleared.
        super.onCreate();
    }
}
