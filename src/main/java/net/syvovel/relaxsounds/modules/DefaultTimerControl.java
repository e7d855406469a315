package net.syvovel.relaxsounds.modules;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts down once a second on the main thread and tells its listeners each tick, then the end
 * or a cancel.
 */
class DefaultTimerControl implements TimerControl {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TimerListener> listeners = new ArrayList<>();
    private int remaining = 0;
    private boolean running = false;
    private long nextTickAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // For example, start(3) sends onTick 2, 1, 0, then onTimerFinished. start(0) sends
            // onTick(-1), then finishes.
            remaining--;
            // A copy, so a listener can add or remove listeners during its callback without
            // ConcurrentModificationException.
            for (TimerListener listener : new ArrayList<>(listeners)) {
                listener.onTick(remaining);
            }
            if (remaining > 0) {
                // Due a second after the last tick was due, so time spent in the listeners does
                // not add up over a long countdown.
                nextTickAt += 1000;
                handler.postAtTime(this, nextTickAt);
            } else {
                running = false;
                for (TimerListener listener : new ArrayList<>(listeners)) {
                    listener.onTimerFinished();
                }
            }
        }
    };

    @Override
    public void start(int seconds) {
        // A new countdown ends the running one, so its listeners begin a new run.
        cancel();
        remaining = seconds;
        running = true;
        // uptimeMillis is the clock postAtTime expects.
        nextTickAt = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(tick, nextTickAt);
    }

    @Override
    public void cancel() {
        // Cancelling when nothing runs sends no onTimerCancelled.
        if (running) {
            handler.removeCallbacks(tick);
            running = false;
            remaining = 0;
            for (TimerListener listener : new ArrayList<>(listeners)) {
                listener.onTimerCancelled();
            }
        }
    }

    @Override
    public int getRemaining() {
        return remaining;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void addListener(TimerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(TimerListener listener) {
        listeners.remove(listener);
    }
}
