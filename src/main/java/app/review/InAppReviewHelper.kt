/*
 * Shows the Play in-app review: requestReview asks a fresh ReviewManager for a ReviewInfo, and the
 * completion callback launches the flow only when that request succeeded, returned a ReviewInfo
 * and the activity is still alive.
 */
package app.review

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

object InAppReviewHelper {

    @JvmStatic
    fun requestReview(activity: Activity) {
        if (activity.isDestroyed || activity.isFinishing) return

        val reviewManager = ReviewManagerFactory.create(activity)

        reviewManager.requestReviewFlow()
            .addOnCompleteListener { task -> onReviewFlowComplete(activity, reviewManager, task) }
    }

    private fun onReviewFlowComplete(
        activity: Activity,
        reviewManager: ReviewManager,
        task: Task<*>
    ) {
        if (!task.isSuccessful) return
        // The request completes later, so the activity may have closed since the first check.
        if (activity.isDestroyed || activity.isFinishing) return

        val reviewInfo = task.result as ReviewInfo? ?: return

        reviewManager.launchReviewFlow(activity, reviewInfo)
    }
}
