package app.util;

import android.app.Activity;

import app.review.InAppReviewHelper;

/**
 * Asks for a store review at most once per app run; the store decides whether to show it.
 */
public class RatingPrompt {
    private static boolean requested = false;

    public static void maybeShowRatingPrompt(Activity activity) {
        if (requested) {
            return;
        }
        requested = true;
        InAppReviewHelper.requestReview(activity);
    }
}
