/*
 * A fixed table of analytics events, where each constant pairs the category it is grouped under
 * with its action text. The getters return the two parts. Elsewhere, PurchaseTracker uses the
 * constant's lowercased name instead, and BaseActivity passes constants to ErrorReporter.logEvent.
 */
package analytics;

/**
 * The app's analytics events, each a category and an action.
 */
public enum AnalyticsEvent {
    /**
     * Several constants share a category, so only the category and action together tell two events
     * apart.
     */
    SCENE_STARTED("Scene", "Started"),
    PLAY_CLICKED("Player", "Play clicked"),
    PAUSE_CLICKED("Player", "Pause clicked"),
    ADD_EFFECT_BUTTON_CLICKED("Player", "Add effect clicked"),
    EFFECT_BUTTON_CLICKED("Player", "Effect clicked"),
    EFFECT_ADDED("Player", "Effect added"),
    EFFECT_REMOVED("Player", "Effect removed"),
    TIMER_CLICKED("Timer", "Clicked"),
    TIMER_RUNNING_CLICKED("Timer", "Running clicked"),
    TIMER_SELECTED("Timer", "Selected"),
    TIMER_CANCELLED("Timer", "Cancelled"),
    GONG_PLAYED("Gong", "Played"),
    GONG_TIME_SET("Gong", "Time set"),
    GONG_TURNED_OFF("Gong", "Turned off"),
    NOTIFICATION_CLICKED("Notification", "Clicked"),
    NOTIFICATION_CLEARED("Notification", "Cleared"),
    /**
     * BaseActivity logs NOT_FOUND each time a saved premium purchase is missing from the store's
     * list. It logs LOST once the purchase has been missing more than twice in a row.
     * PurchaseTracker.reset records PURCHASED.
     */
    IAP_PREMIUM_PURCHASED("IAP", "Premium purchased"),
    IAP_PREMIUM_RESTORED("IAP", "Premium restored"),
    IAP_PREMIUM_PURCHASE_NOT_FOUND("IAP", "Premium purchase not found"),
    IAP_PREMIUM_LOST("IAP", "Premium lost"),
    REMOVE_ADS_CLICKED("Settings", "Remove ads clicked"),
    /**
     * This event is filed under Welcome, not Settings like REMOVE_ADS_CLICKED, so the two
     * remove-ads events land in different categories.
     */
    REMOVE_ADS_RESTORED_FROM_WELCOME("Welcome", "Remove ads restored"),
    RATE_US_CLICKED("Settings", "Rate us clicked"),
    MORE_FREE_APPS_CLICKED("Settings", "More free apps clicked"),
    HELP_FAQ_CLICKED("Settings", "Help FAQ clicked"),
    TERMS_OF_USE_CLICKED("Settings", "Terms of use clicked"),
    PRIVACY_POLICY_CLICKED("Settings", "Privacy policy clicked"),
    PRIVACY_CENTER_CLICKED("Settings", "Privacy center clicked"),
    APP_PROPAGATION_CLICKED("More apps", "App clicked"),
    SUBSCRIPTION_SCREEN_SHOWN("Subscription", "Shown"),
    PUSH_PROMPT_SHOWN("Push", "Prompt shown"),
    PUSH_PROMPT_ALLOWED("Push", "Prompt allowed"),
    PUSH_PROMPT_NOT_ENABLED("Push", "Prompt not enabled");

    /**
     * Both parts are set once by the constructor and never change.
     */
    private final String category;
    private final String action;

    AnalyticsEvent(String category, String action) {
        this.category = category;
        this.action = action;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }
}
