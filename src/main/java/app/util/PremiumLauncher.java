package app.util;

import android.app.Activity;
import android.content.Intent;

import net.syvovel.relaxsounds.SubscriptionActivity;

/**
 * Opens the paywall. Opened with the email flag, the paywall's result brings the caller back to
 * isPurchaseResult, which then offers the email collection dialog.
 */
public class PremiumLauncher {
    private static final int REQUEST_PURCHASE = 7301;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SubscriptionActivity.class));
    }

    public static void launchWithEmail(Activity activity, boolean showEmail) {
        if (showEmail) {
            activity.startActivityForResult(new Intent(activity, SubscriptionActivity.class), REQUEST_PURCHASE);
        } else {
            launch(activity);
        }
    }

    public static boolean isPurchaseResult(int requestCode) {
        return requestCode == REQUEST_PURCHASE;
    }
}
