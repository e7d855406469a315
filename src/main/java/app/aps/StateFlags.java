/*
 * Holds three process-wide boolean flags, all false at start, behind class-synchronized accessors
 * so threads see each other's writes; only enabled has a setter here.
 */
package app.aps;

public class StateFlags {
    private static boolean enabled = false;
    private static boolean paused = false;
    private static boolean ready = false;

    public static synchronized boolean isReady()
    {
        return ready;
    }

    public static synchronized boolean isPaused()
    {
        return paused;
    }

    public static synchronized boolean isEnabled()
    {
        return enabled;
    }

    public static synchronized void setEnabled(boolean value)
    {
        enabled = value;
    }
}
