/*
 * A single, eagerly created instance holds a fixed list of two app entries, each built from a
 * name, two drawables and a package name. getApps returns that same list on every call.
 */
package app.meditation;

import java.util.Arrays;
import java.util.List;

import model.AppItem;
import net.syvovel.meditationsounds.R;

/**
 * The maker's other apps that the more-apps screen lists above its fixed boxes.
 */
public class AppPropagation {
    private static final AppPropagation instance = new AppPropagation();

    /**
     * Arrays.asList gives a fixed-size list. Callers cannot add or remove entries, and any set
     * through it is seen by every later caller.
     */
    private final List<AppItem> apps = Arrays.asList(
            new AppItem("Rain Sounds", R.drawable.ic_app_rain, R.drawable.bg_app_item, "com.example.rainsounds"),
            new AppItem("Sleep Stories", R.drawable.ic_app_stories, R.drawable.bg_app_item, "com.example.sleepstories"));

    public static AppPropagation getInstance() {
        return instance;
    }

    public List<AppItem> getApps() {
        return apps;
    }
}
