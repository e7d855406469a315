/*
 * Checked exception that carries only a message, used to report media player errors to
 * ErrorReporter.
 */
package audio.playback;

public class PlayerException extends Exception {
    public PlayerException(String message) {
        super(message);
    }
}
