package app.meditation;

/**
 * The in-app products; AD_FREE removes the ads and unlocks the premium scenes and sounds.
 */
public enum AdType2 {
    /**
     * The id is the store product id and also prefixes the lost-count preference key.
     */
    AD_FREE("ad_free");

    private final String id;

    AdType2(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
