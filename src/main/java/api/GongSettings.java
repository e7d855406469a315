package api;

/**
 * The gong that sounds once when the sleep timer's remaining seconds reach the delay.
 */
public interface GongSettings {
    void setSoundResource(int res);

    int getGongResourceId();

    void clearTimer();

    /**
     * delay is the number of remaining timer seconds at which the gong sounds once.
     */
    void setTimer(int delay);

    boolean isSupported();

    boolean isActive();

    int getDelay();
}
