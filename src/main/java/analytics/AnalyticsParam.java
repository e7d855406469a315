package analytics;

/**
 * A named dimension sent with an event.
 */
public class AnalyticsParam {
    private final String name;
    private final String value;

    public AnalyticsParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Gives "name:value", e.g. "source:home". A null part prints as "null".
     */
    public String format() {
        return name + ":" + value;
    }
}
