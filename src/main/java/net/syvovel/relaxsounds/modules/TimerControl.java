package net.syvovel.relaxsounds.modules;

/**
 * Countdown in whole seconds. Listeners get onTick with the seconds remaining, then either
 * finished or cancelled.
 */
public interface TimerControl {
    void start(int seconds);

    void cancel();

    int getRemaining();

    boolean isRunning();

    void addListener(TimerListener listener);
    void removeListener(TimerListener listener);

    interface TimerListener {
        void onTimerFinished();
        void onTick(int secondsRemaining);
        void onTimerCancelled();
    }
}
