package net.syvovel.relaxsounds.modules;

/**
 * Countdown in whole minutes. Listeners get onTick with the minutes remaining, then either
 * finished or cancelled.
 */
public interface TimerControl {
    void start(int minutes);

    void cancel();

    int getRemaining();

    boolean isRunning();

    void addListener(TimerListener listener);
    void removeListener(TimerListener listener);

    interface TimerListener {
        void onTimerFinished();
        void onTick(int minutesRemaining);
        void onTimerCancelled();
    }
}
