package analytics;

/**
 * User properties set on the analytics SDK.
 */
public enum UserProperty {
    LICENSE("license");

    private final String key;

    UserProperty(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Ignores the constant: true always formats as "premium" and false as "free".
     */
    public String formatValue(boolean premium) {
        return premium ? "premium" : "free";
    }
}
