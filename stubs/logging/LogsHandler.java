// Stand-in for the maker's log-collection library (not available): it holds no logs to flush or export.
package logging;

import android.content.Context;
import java.io.File;

public final class LogsHandler {
    private LogsHandler() {
    }

    public static LogsHandler getFactory(Context context) {
        return new LogsHandler();
    }

    /** The exported log file; none, as no logs are collected. */
    public File exportLogs() {
        return null;
    }

    public void scheduleFlush() {
    }
}
