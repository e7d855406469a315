/*
 * One eagerly built shared instance answers what this build offers: Play Pass access is asked of
 * PlayPassManager on every call, and gong support is fixed on.
 */
package meditation;

import app.util.PlayPassManager;

/**
 * What this build of the app offers.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public boolean isPlayPass() {
        return PlayPassManager.INSTANCE.hasPlayPassAccess();
    }

    public boolean isGongSupported() {
        return true;
    }
}
