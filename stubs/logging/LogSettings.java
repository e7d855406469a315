// Stand-in for the maker's log-collection library (not available): log collection is off in this build.
package logging;

import android.content.Context;

public final class LogSettings {
    private LogSettings() {
    }

    /** Whether logs are collected for support emails; never, as nothing here writes them. */
    public static boolean isEnabled(Context context) {
        return false;
    }
}
