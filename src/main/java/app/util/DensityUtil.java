/*
 * Converts dp to whole pixels, caching the display density from the first Context passed and
 * adding 0.5 before truncating to round.
 */
package app.util;

import android.content.Context;

public class DensityUtil {
    private static float scale = -1;
    public static int dp(int dp, Context context) {
        if (scale == -1) {
            cacheDensity(context);
        }
        return (int) (scale * dp + 0.5f);
    }

    private static void cacheDensity(Context context) {
        scale = context.getResources().getDisplayMetrics().density;
    }
}
