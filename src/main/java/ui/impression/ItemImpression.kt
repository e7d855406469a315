package ui.impression

/**
 * Impression 진행 상태를 저장.
 *
 * @property position 아이템 위치
 * @property visibleSince 처음 화면에 들어온 시간 (밀리초, epoch)
 * @property impressionCounted 이미 Impression이 calculated된 경우 (중복 방지)
 */
internal data class ItemImpression(
    val position: Int,
    val visibleSince: Long,
    var impressionCounted: Boolean,
)
