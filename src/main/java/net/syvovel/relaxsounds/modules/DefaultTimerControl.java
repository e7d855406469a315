package net.syvovel.relaxsounds.modules;

import android.os.Handler;
import android.os.Looper;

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

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            for (TimerListener listener : new ArrayList<>(listeners)) {
                listener.onTick(remaining);
            }
            if (remaining > 0) {
                handler.postDelayed(this, 1000);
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
        handler.removeCallbacks(tick);
        remaining = seconds;
        running = true;
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void cancel() {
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
