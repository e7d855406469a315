package ui.impression

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView 아이템의 Impression(노출)을 추적하는 유틸리티.
 *
 * 다음 기준을 충족하여 화면에서 노출된 경우 Impression으로 Count합니다:
 * - 아이템 면적 중 기준 비율 이상이 화면에 보이는 경우
 * - 아이템이 화면에 처음 등장한 시각으로부터 1초 이상 지난 경우
 *
 * @property recyclerView 추적 대상 RecyclerView
 * @property impressionAction Impression이 발생했을 때 호출할 콜백 (position을 전달)
 */
internal class ImpressionTracker(
    private val recyclerView: RecyclerView,
    private val impressionAction: (position: Int) -> Unit,
) : RecyclerView.OnScrollListener() {

    /** position → ItemImpression 매핑 (진행 중인 추적 상태) */
    private val impressions: MutableMap<Int, ItemImpression> = LinkedHashMap()
    private val handler = Handler(Looper.getMainLooper())

    /** 확인 후 다시 예약하여, 스크롤이 멈춘 동안 주기적으로 Impression을 확인 */
    private val checkRunnable = Runnable {
        checkImpressions()
        scheduleCheck()
    }

    companion object {
        /** Impression을 calculated하기 위한 최소 가시 면적 비율 */
        private const val MIN_VISIBLE_RATIO = 0.1f

        /**
         * Impression으로 calculated되기 위한 최소 노출 시간 (밀리초).
         * 아이템이 화면에 등장한 시각으로부터 이 시간 이후에 Impression으로 처리됨
         */
        private const val MIN_VISIBLE_DURATION_MS = 1000L
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            scheduleCheck()
        } else {
            // Periodic checks stop while scrolling because onScrolled checks on every frame.
            handler.removeCallbacks(checkRunnable)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only LinearLayoutManager and its subclasses are tracked. Any other layout manager is
        // ignored.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val visibleRange = layoutManager.visibleRange()

        for (position in visibleRange.first..visibleRange.last) {
            // Existing entries keep their visibleSince, so the second is measured from the first
            // appearance, not from the latest scroll.
            if (position !in impressions) {
                impressions[position] = ItemImpression(
                    position = position,
                    visibleSince = System.currentTimeMillis(),
                    impressionCounted = false,
                )
            }
        }

        checkImpressions()
        removeOutOfRange(visibleRange)
        // A list shown and never scrolled stays idle, so the periodic check starts here too.
        if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            scheduleCheck()
        }
    }

    /**
     * 현재 [impressions]를 순회하며 Impression 조건을 충족한 아이템에 대해 콜백 실행.
     * 한번 calculated된 아이템은 다시 처리하지 않음.
     */
    private fun checkImpressions() {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

        impressions.forEach { (position, impression) ->
            if (!impression.impressionCounted && isEligible(position, layoutManager)) {
                impression.impressionCounted = true
                impressionAction(impression.position)
            }
        }
    }

    /**
     * 화면 밖(가시 범위 밖)으로 나간 아이템 정리.
     * 다시 화면에 들어오면 visibleSince부터 새로 카운트 됨.
     */
    private fun removeOutOfRange(visibleRange: IntRange) {
        // Dropping an entry also drops its counted flag, so an item that leaves and comes back can
        // be counted again after another full second.
        impressions.keys.retainAll { it in visibleRange }
    }

    /**
     * @return 이 LayoutManager에서 첫/마지막으로 보이는 아이템 범위
     */
    private fun LinearLayoutManager.visibleRange(): IntRange {
        val first = findFirstVisibleItemPosition()
        val last = findLastVisibleItemPosition()
        return IntRange(first, last)
    }

    /** Impression 조건(가시 면적, 노출 시간) 충족 여부 */
    private fun isEligible(
        position: Int,
        layoutManager: RecyclerView.LayoutManager,
    ): Boolean {
        val impression = impressions[position] ?: return false
        val view = layoutManager.findViewByPosition(position) ?: return false
        val rect = Rect()
        // Rect starts empty, so if nothing is written into it the visible area is 0 and the ratio
        // check fails.
        view.getGlobalVisibleRect(rect)

        val totalArea = view.width * view.height
        val visibleArea = rect.width() * rect.height()
        // For example, a 100×200 view with 100×15 visible gives 1500 / 20000 = 0.075, which is
        // below 0.1.
        if (visibleArea.toFloat() / totalArea < MIN_VISIBLE_RATIO) {
            return false
        }

        return System.currentTimeMillis() - impression.visibleSince >= MIN_VISIBLE_DURATION_MS
    }

    private fun scheduleCheck() {
        // One pending check at a time.
        handler.removeCallbacks(checkRunnable)
        handler.postDelayed(checkRunnable, MIN_VISIBLE_DURATION_MS)
    }

    /**
     * 예약된 Impression 확인 작업을 취소.
     */
    fun cancel() {
        // While idle, checkRunnable re-posts itself every second, so it must be cancelled when the
        // tracker is no longer used.
        handler.removeCallbacks(checkRunnable)
    }
}
