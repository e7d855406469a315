/*
 * Each screen constant carries the display name reported to analytics, which getScreenName
 * returns.
 */
package analytics;

/**
 * The screens reported to analytics.
 */
public enum Screen {
    HOME("Home"),
    MORE_APPS("More apps"),
    SETTINGS("Settings"),
    WELCOME("Welcome");

    private final String screenName;

    Screen(String screenName) {
        this.screenName = screenName;
    }

    public String getScreenName() {
        return screenName;
    }
}
