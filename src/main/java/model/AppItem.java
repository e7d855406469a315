/*
 * Immutable holder of a listed app's display name, its icon and background resource ids, and the
 * package name that identifies it. Every field is fixed in the constructor and only read back.
 */
package model;

/**
 * Another app of the maker, shown on the more-apps screen.
 */
public class AppItem {
    private final String appName;
    private final int iconResId;
    private final int backgroundResId;
    private final String packageName;

    public AppItem(String appName, int iconResId, int backgroundResId, String packageName) {
        this.appName = appName;
        this.iconResId = iconResId;
        this.backgroundResId = backgroundResId;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public String getPackageName() {
        return packageName;
    }
}
