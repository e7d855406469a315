/*
 * Static pass-throughs to AdRegistration for the SDK version string and whether test mode is on.
 */
package app.aps;

import com.amazon.device.ads.AdRegistration;

import java.util.HashMap;

public class AmazonAdsInfo
{
    private static final HashMap<String, String> cache = new HashMap<>();
    /**
     * Get the version reported by {@link AdRegistration}.
     */
	public static String getVersion() {
		return AdRegistration.getVersion();
	}

	public static boolean isTestMode() {
		return AdRegistration.isTestMode();
	}
}
