package util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Ramps a volume from its start value down to 0 over the given time, starting at once. The
 * listener hears each step and then the end; after cancel it hears nothing more.
 */
public class FadeTimer {
    private static final long STEP_MS = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final float startVolume;
    private final long durationMs;
    private final long startTime = SystemClock.uptimeMillis();
    private final Listener listener;
    private boolean cancelled = false;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            long elapsed = SystemClock.uptimeMillis() - startTime;
            if (elapsed >= durationMs) {
                listener.onVolume(0f);
                listener.onFinished();
            } else {
                listener.onVolume(startVolume * (durationMs - elapsed) / durationMs);
                handler.postDelayed(this, STEP_MS);
            }
        }
    };

    public FadeTimer(float startVolume, long durationMs, Listener listener) {
        this.startVolume = startVolume;
        this.durationMs = durationMs;
        this.listener = listener;
        handler.post(step);
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacks(step);
    }

    public interface Listener {
        void onFinished();

        void onVolume(float volume);
    }
}
