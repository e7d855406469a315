/*
 * Shows a horizontal carousel of promo and ad cells under a title row with an icon and an optional
 * collapse button. The feed is built on a background executor and handed back to the main
 * executor. Lifecycle calls (bind, onResume, onPause, window attach and detach) move a small state
 * machine, and that state gates impression logging and a timer-driven auto-scroll. Auto-scroll
 * advances a fixed distance every five seconds and wraps back to the start. The first user touch
 * turns auto-scroll off for the life of the view. The scroll position is stored in TrumpetPrefs as
 * a promo index that excludes ads, and it is reset to the start whenever PromoNotifier reports new
 * content.
 */
package com.torverel.trumpet.ui.carousel

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.MarginLayoutParamsCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torverel.mm_trumpet.R
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.model.Template
import com.torverel.trumpet.ui.cell.MessageSmallCellView
import com.torverel.trumpet.ui.icon.TrumpetIconView
import trumpet.Trumpet
import trumpet.Trumpet.TrumpetListener
import databinding.AdMobCellBinding
import databinding.CarouselBinding
import databinding.SmallCellBinding
import ui.impression.ImpressionTracker
import listing.AdItem
import listing.ListItem
import listing.PromoItem
import layout.LayoutType
import manager.FeedManager
import app.promos.PromoNotifier
import trumpet2.TaskExecutors
import trumpet2.TrumpetPrefs
import trumpet2.findActivity
import trumpet2.inflaterFor
import ui.ViewUtils
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Registers as a Trumpet listener while attached to a window; of the listener callbacks, only
 * onPromosAvailable does anything here, and it reloads the feed.
 */
class TrumpetCarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), TrumpetListener {

    interface Callback

    /**
     * Stays null until onFinishInflate runs, so every access goes through a safe call and does
     * nothing before inflation.
     */
    private var binding: CarouselBinding? = null
    private var adapter: CarouselAdapter? = null

    private var scrollTracker: ImpressionTracker? = null
    /**
     * Set by trackImpression and never cleared in this class, so the carousel impression is logged
     * at most once per view instance.
     */
    private var impressionSent: Boolean = false
    /**
     * Set by onUserTouch and never reset. Once true, auto-scroll cannot restart, and pause or
     * detach save the visible position instead of currentPage.
     */
    private var userInteracted: Boolean = false
    private var collapsable: Boolean = false
    private var notificationBadgeEnabled: Boolean = true

    private var autoScrollTimer: Timer? = null
    private var autoScrollTask: Runnable? = null
    /**
     * An adapter position with ads counted, tracked by auto-scroll. savePage converts it to a
     * promo index before it is stored.
     */
    private var currentPage: Int = 0
    /**
     * Keeps startAutoScroll from creating a second timer while one is running.
     */
    private var autoScrolling: Boolean = false
    /**
     * Checked inside the posted task, so a tick already queued on the handler does nothing after a
     * pause.
     */
    private var autoScrollPaused: Boolean = false

    /**
     * Timer callbacks run on the timer's own thread, so each tick is posted here to touch views on
     * the main thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private var placement: String = ""
    private var state: LifecycleState = LifecycleState.NOT_INITIALIZED

    private val scrollStopListener = ScrollStopListener()

    private companion object {
        private const val CAROUSEL_AUTO_SCROLL_INTERVAL_MS = 5000L
        private const val NO_POSITION = -1
    }

    fun bindToPlacement(placement: String) {
        bind(placement)
    }

    /**
     * bind sets the state to INITIALIZED, not RESUMED, so its resumeAutoScroll and trackImpression
     * calls return early until onResume runs.
     */
    fun bind(
        placement: String,
        collapsable: Boolean = false,
        callback: Callback? = null
    ) {
        this.placement = placement
        this.state = LifecycleState.INITIALIZED

        bindIcon()
        loadFeedAsync()
        resumeAutoScroll()
        trackImpression()
        applyCollapsable(collapsable, callback)
    }

    /**
     * pauseAutoScroll returns early once the user has touched the list, so the visible position is
     * saved here instead.
     */
    fun onPause() {
        state = LifecycleState.PAUSED
        if (userInteracted) {
            updateCurrentPage()
        }
        pauseAutoScroll()
    }

    fun onResume() {
        // While collapsed, this returns before the state becomes RESUMED, so impressions and
        // auto-scroll wait until onCollapseClick expands the list and calls onResume.
        if (collapsable && !isListVisible()) return
        state = LifecycleState.RESUMED
        trackImpression()
        refreshBadge()
        if (userInteracted) {
            restorePosition()
        }
        resumeAutoScroll()
    }

    fun isListVisible(): Boolean {
        return binding?.recyclerView?.visibility == View.VISIBLE
    }

    fun setCollapsable(collapsable: Boolean) {
        applyCollapsable(collapsable)
    }

    /**
     * When collapsable, the button is shown and the persisted collapsed flag is applied; otherwise
     * the button is only hidden and the list visibility is left as it is.
     */
    fun applyCollapsable(collapsable: Boolean, callback: Callback? = null) {
        this.collapsable = collapsable
        if (collapsable) {
            bindCollapseButton()
            applyCollapsedState()
        } else {
            hideCollapseButton()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Added here and removed in onDetachedFromWindow, so events arrive only while attached.
        Trumpet.getOrCreateInstance(context).addListener(this)
        Trumpet.getOrCreateInstance(context).emitEvent { onAppForegrounded() }

        // A collapsed carousel skips the impression and auto-scroll on attach, just as onResume
        // does.
        if (collapsable && !isListVisible()) return

        trackImpression()
        resumeAutoScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Mirrors onPause: a touched list saves its visible position, while an untouched one stops
        // the timer and saves currentPage.
        if (userInteracted) {
            updateCurrentPage()
        } else {
            pauseAutoScroll()
        }
        scrollTracker?.cancel()
        Trumpet.getOrCreateInstance(context).removeListener(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        orientation = VERTICAL
        // Passing this as the parent attaches the inflated children to this LinearLayout, which is
        // set to vertical just above.
        binding = CarouselBinding.inflate(LayoutInflater.from(context), this)

        setupAdCallback()
        setupTitle()
        // Must run before attachScrollTracker, which hooks into the same RecyclerView.
        setupRecycler()
        attachScrollTracker()
    }

    /**
     * Only when ads are both enabled and loaded does it register an onReady callback that shows
     * the FeedManager.
     */
    private fun setupAdCallback() {
        val adsProvider = Trumpet.getOrCreateInstance(context).adsProvider
        if (adsProvider.isEnabled() && adsProvider.isLoaded()) {
            adsProvider.onReady { FeedManager.show(context) }
        }
    }

    private fun setupRecycler() {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        val adapter = CarouselAdapter(placement, object : MessageSmallCellView.ActionListener {
            override fun onAction(promo: Promo) {
                // indexOf gives -1 for a promo not in the list and 0 for the first item; in both
                // cases the action does not count as a user touch.
                val index = this@TrumpetCarouselView.adapter?.items?.indexOf(PromoItem(promo)) ?: 0
                if (index > 0) {
                    onUserTouch()
                }
            }
        })
        this.adapter = adapter
        binding?.recyclerView?.adapter = adapter

        // onInterceptTouchEvent sees each touch before the child cells. Returning false lets
        // scrolling and clicks proceed, while the first touch still stops auto-scroll.
        binding?.recyclerView?.addOnItemTouchListener(object: RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (!userInteracted) {
                    onUserTouch()
                }
                return false
            }
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    private fun loadFeedAsync() {
        // Fetching promos and building the feed run on the background executor; applyPromos is
        // then posted to the main executor to touch the adapter and views.
        TaskExecutors.backgroundExecutor.execute() {
            loadPromos()
        }
    }

    private fun loadPromos() {
        val trumpet = Trumpet.getOrCreateInstance(context)
        val promos = trumpet.getPromos()
        val feed = FeedManager.buildFeed(context, LayoutType.CAROUSEL, promos)
        TaskExecutors.mainExecutor.execute() {
            applyPromos(feed, promos)
        }
    }

    /**
     * The adapter gets the feed even when there are no promos. In that case an error event is
     * emitted and the whole view is hidden.
     */
    private fun applyPromos(feed: List<ListItem>, promos: List<Promo>) {
        adapter?.placement = placement
        adapter?.items = feed

        if (promos.isEmpty()) {
            Trumpet.getOrCreateInstance(context).emitEvent { onError() }
            visibility = GONE
        } else {
            restorePosition()
            visibility = VISIBLE
        }
    }

    /**
     * Stores a promo index rather than an adapter position, so the saved place survives a feed
     * rebuilt with a different number of ads.
     */
    private fun savePage(index: Int) {
        TrumpetPrefs.setCarouselLastVisiblePosition(context, toPromoIndex(index))
    }

    private fun restorePosition() {
        // While there is new content, the saved position is reset to 0 and the new-content flag
        // cleared, so the carousel always restarts at the first item.
        if (PromoNotifier.hasNewContent(context)) {
            TrumpetPrefs.setCarouselLastVisiblePosition(context, 0)
            PromoNotifier.clearNewContent(context)
            currentPage = 0
            binding?.recyclerView?.scrollToPosition(0)
            return
        }

        val page = TrumpetPrefs.getCarouselLastVisiblePosition(context)

        // A stored value of 0 or less leaves the list where it is.
        if (page <= 0) return

        // The saved promo index becomes that promo's adapter position, at most the last one.
        currentPage = min(toAdapterPosition(page), (adapter?.itemCount ?: 0) - 1)

        val recycler = binding?.recyclerView ?: return
        // A negative offset equal to the start padding puts the item's start at the view's edge
        // instead of just inside the padding.
        val startPadding = max(recycler.paddingLeft, recycler.paddingStart)
        val layoutManager = recycler.layoutManager as? LinearLayoutManager
        layoutManager?.scrollToPositionWithOffset(currentPage, -startPadding)
    }

    // Adds back the ad items before the promo with the given index.
    private fun toAdapterPosition(promoIndex: Int): Int {
        // Example: for items [Promo, Ad, Promo, Promo] and promoIndex 2, the count passes 0 at
        // position 0, skips the ad, passes 1 at position 2 and matches at position 3. An index
        // past the last promo returns items.size, which restorePosition clamps.
        val items = adapter?.items ?: return promoIndex
        var promos = 0
        items.forEachIndexed { position, item ->
            if (item !is AdItem && promos++ == promoIndex) return position
        }
        return items.size
    }

    // Subtracts the ad items at or before the given adapter position.
    private fun toPromoIndex(index: Int): Int {
        // Example: for items [Promo, Ad, Promo, Promo] and index 3, the loop finds one ad among
        // positions 3 down to 0 and returns 2, the inverse of toAdapterPosition.
        val items = adapter?.items
        if (items.isNullOrEmpty()) return index

        var adsOnLeft = 0
        for (i in index downTo 0) {
            if (adapter?.items?.get(i) is AdItem) {
                adsOnLeft++
            }
        }
        return index - adsOnLeft
    }

    private fun applyCollapsedState() {
        // The collapsed flag is persisted by showCollapsed and showExpanded, so each carousel
        // bound afterwards starts in the last chosen state.
        if (TrumpetPrefs.isCarouselCollapsed(context)) {
            showCollapsed()
        } else if (!isListVisible()) {
            showExpanded()
        }
    }

    private fun bindCollapseButton() {
        binding?.collapseButton?.visibility = VISIBLE
        binding?.collapseButton?.setOnClickListener { onCollapseClick(it) }
    }

    /**
     * showExpanded must run before onResume, because onResume returns early while the list is
     * hidden.
     */
    private fun onCollapseClick(view: View) {
        if (isListVisible()) {
            showCollapsed()
            onPause()
            Trumpet.getOrCreateInstance(context)
                .analyticsWrapper.logCarouselCollapsed(placement)

        } else {
            showExpanded()
            onResume()
            Trumpet.getOrCreateInstance(context)
                .analyticsWrapper.logCarouselExpanded(placement)
        }
    }

    private fun hideCollapseButton() {
        binding?.collapseButton?.visibility = GONE
    }

    /**
     * Requires the view to be attached, the state to be RESUMED and no user touch. restorePosition
     * then reloads currentPage from prefs after the timer is started.
     */
    private fun resumeAutoScroll() {
        if (!isAttachedToWindow) return
        if (state != LifecycleState.RESUMED) return
        if (userInteracted) return

        autoScrollPaused = false
        startAutoScroll()
        restorePosition()
    }

    /**
     * The stored page is the auto-scroll counter, converted to a promo index by savePage.
     */
    private fun pauseAutoScroll() {
        if (userInteracted) return
        autoScrollPaused = true
        stopAutoScroll()
        savePage(currentPage)
    }

    private fun updateCurrentPage() {
        val recyclerView = binding?.recyclerView ?: return

        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        // Falls back from the last fully visible item to the first visible one, then to an
        // estimate from the scroll offset.
        var currentPage = layoutManager?.findLastCompletelyVisibleItemPosition() ?: NO_POSITION
        if (NO_POSITION == currentPage) {
            currentPage = layoutManager?.findFirstVisibleItemPosition() ?: NO_POSITION
            if (NO_POSITION == currentPage) {
                // Derive the page from the scroll offset and the width of the first cell.
                val position = recyclerView.computeHorizontalScrollOffset()
                val cellWidth = recyclerView.getChildAt(0)?.let { child ->
                    val startMargin = if (child.layoutParams is ViewGroup.MarginLayoutParams) {
                        MarginLayoutParamsCompat.getMarginStart(child.layoutParams as ViewGroup.MarginLayoutParams)
                    } else {
                        0
                    }
                    val endMargin = if (child.layoutParams is ViewGroup.MarginLayoutParams) {
                        MarginLayoutParamsCompat.getMarginEnd(child.layoutParams as ViewGroup.MarginLayoutParams)
                    } else {
                        0
                    }
                    startMargin + child.measuredWidth + endMargin
                } ?: 0
                if (cellWidth > 0) {
                    // Example: an offset of 600 px with an 8 px margin on each side of a 280 px
                    // cell gives a cell width of 296 and page 2. With no child or a zero width,
                    // the page stays -1 and nothing is saved.
                    currentPage = position / cellWidth
                }
            }
        }

        if (currentPage > NO_POSITION) {
            savePage(currentPage)
        }
    }

    private fun startAutoScroll() {
        if (userInteracted) return
        if (autoScrolling) return

        autoScrollPaused = false
        // Each tick scrolls a fixed 256 dp rather than measuring the cells.
        val cellSpacing = ViewUtils.dpToPx(context, 256f)
        autoScrollTask = Runnable {
            if (userInteracted || autoScrollPaused) return@Runnable
            // This holds the last adapter position, not the count; an empty adapter gives -1.
            val itemCount = (adapter?.itemCount ?: 0) - 1

            // At the last position, the task smooth-scrolls back to 0. Carousel wrapping in
            // FeedManager is turned on for the scroll and turned off by scrollStopListener once
            // the list goes idle.
            if (currentPage == itemCount) {
                currentPage = 0
                FeedManager.setCarouselWrapping(true)
                binding?.recyclerView?.addOnScrollListener(scrollStopListener)
                binding?.recyclerView?.smoothScrollToPosition(0)
            } else {
                val position = currentPage
                val recyclerView = binding?.recyclerView

                // The first step from position 0 also covers the start padding, so later steps of
                // cellSpacing alone stay aligned.
                if (position == 0) {
                    currentPage += 1
                    val startPadding = recyclerView?.let { max(it.paddingLeft, it.paddingStart) } ?: 0
                    recyclerView?.smoothScrollBy(cellSpacing + startPadding, 0)
                } else {
                    currentPage += 1
                    recyclerView?.smoothScrollBy(cellSpacing, 0)
                }
            }
        }

        // The first tick comes one interval after start and then repeats every interval; each tick
        // only posts the task to the main handler.
        autoScrollTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    autoScrollTask?.let {
                        mainHandler.post(it)
                    }
                }
            }, CAROUSEL_AUTO_SCROLL_INTERVAL_MS, CAROUSEL_AUTO_SCROLL_INTERVAL_MS)
        }

        autoScrolling = true
    }

    private fun stopAutoScroll() {
        // Returns early if no task was ever created. A cancelled Timer cannot be scheduled again,
        // so startAutoScroll always builds a new one.
        val task = autoScrollTask ?: return
        mainHandler.removeCallbacks(task)
        autoScrollTimer?.cancel()
        autoScrolling = false
    }

    private fun showCollapsed() {
        binding?.recyclerView?.visibility = GONE
        binding?.collapseButton?.setImageResource(R.drawable.ic_carousel_expand)
        TrumpetPrefs.setCarouselCollapsed(context, true)
        // The badge shows on the icon only while the list is collapsed, and only if badges are
        // enabled.
        if (notificationBadgeEnabled) {
            binding?.iconView?.notificationBadgeEnabled = true
        }
    }

    private fun showExpanded() {
        binding?.recyclerView?.visibility = VISIBLE
        binding?.collapseButton?.setImageResource(R.drawable.ic_carousel_collapse)
        TrumpetPrefs.setCarouselCollapsed(context, false)
        if (notificationBadgeEnabled) {
            binding?.iconView?.notificationBadgeEnabled = false
            Trumpet.getOrCreateInstance(context).refreshDisplay()
        }
        // When there is new content, expanding also resets the carousel to the first item.
        if (PromoNotifier.hasNewContent(context)) {
            restorePosition()
        }
    }

    private fun refreshBadge() {
        // Runs only when badges are enabled and the list is expanded.
        if (notificationBadgeEnabled && isListVisible()) {
            Trumpet.getOrCreateInstance(context).refreshDisplay()
        }
    }

    private fun attachScrollTracker() {
        val recyclerView = binding?.recyclerView ?: return
        // The tracker reports adapter positions, so trackPromoAtPage must skip ad items.
        scrollTracker = ImpressionTracker(recyclerView) { page ->
            trackPromoAtPage(page)
        }
        binding?.recyclerView?.addOnScrollListener(scrollTracker!!)
    }

    private fun onUserTouch() {
        // Stopping the timer here, with userInteracted now true, blocks every later resume.
        userInteracted = true
        stopAutoScroll()
    }

    private fun trackImpression() {
        // All four gates must pass. Because impressionSent is never cleared, later resumes on the
        // same instance log nothing.
        if (!isAttachedToWindow) return
        if (placement.isEmpty()) return
        if (state != LifecycleState.RESUMED) return
        if (impressionSent) return

        val analyticsWrapper = Trumpet.getOrCreateInstance(context).analyticsWrapper
        analyticsWrapper.logCarouselImpression(placement)
        analyticsWrapper.logListView(placement, LayoutType.CAROUSEL)
        impressionSent = true
    }

    private fun trackPromoAtPage(index: Int) {
        val items = adapter?.items
        if (!items.isNullOrEmpty() && items.size < index) {
            return
        }

        // The as? cast drops ad items, so only promo positions are logged.
        val item = adapter?.items?.get(index) as? PromoItem
        item?.let { trackPromoView(it.promo) }
    }

    private fun trackPromoView(promo: Promo) {
        val analyticsWrapper = Trumpet.getOrCreateInstance(context).analyticsWrapper
        analyticsWrapper.logPromoPosition(promo, positionPercent(promo), placement)
        analyticsWrapper.logPromoView(promo, LayoutType.CAROUSEL, placement)
    }

    private fun positionPercent(promo: Promo): Int {
        val items = adapter?.items ?: return 0
        val index = items.indexOf(PromoItem(promo))
        // Example: a promo at index 2 in an 8-item feed gives 2 / 8 * 100 = 25. Ads count toward
        // both the index and the size.
        return ((index.toDouble() / items.size.toDouble()) * 100.0).roundToInt()
    }

    private fun bindIcon() {
        binding?.iconView?.setPlacement(placement)
    }

    private fun setupTitle() {
        val trumpet = Trumpet.getOrCreateInstance(context)
        val title = trumpet.globalConfig.carouselTitle
        binding?.titleView?.let {
            // A footer title from Trumpet takes precedence over the configured carousel title.
            it.text = trumpet.getFooterTitle() ?: title.text
        }
        binding?.titleContainer?.setOnClickListener { v ->
            onTitleClick(v)
        }
    }

    private fun onTitleClick(v: View) {
        // A tap on the title of a collapsed carousel expands it through the collapse button's own
        // click handling; otherwise it opens the newsfeed if the context resolves to a
        // FragmentActivity.
        if (collapsable && !isListVisible()) {
            binding?.collapseButton?.callOnClick()
        } else {
            val trumpet = Trumpet.getOrCreateInstance(context)
            val activity = context.findActivity() as? FragmentActivity ?: return
            trumpet.showNewsfeed(activity, placement)
            trumpet.analyticsWrapper.logNewsfeedOpened(placement)
            binding?.iconView?.dismiss()
        }
    }

    fun setCarouselStyle(applyStyle: (RecyclerView) -> Unit) {
        binding?.recyclerView?.let { applyStyle(it) }
    }

    fun setCollapseExpandButtonStyle(applyStyle: (ImageButton) -> Unit) {
        binding?.collapseButton?.let { applyStyle(it) }
    }

    fun setIconStyle(applyStyle: (TrumpetIconView) -> Unit) {
        binding?.iconView?.let { applyStyle(it) }
    }

    fun setNotificationBadgeEnabled(enabled: Boolean) {
        // The flag is stored for later collapse and expand changes. It is applied to the icon now
        // only if the list is hidden, since the expanded list never shows the badge.
        notificationBadgeEnabled = enabled
        if (!isListVisible()) {
            binding?.iconView?.notificationBadgeEnabled = enabled

        } else {
            binding?.iconView?.notificationBadgeEnabled = false
        }
    }

    fun setTitleContainerStyle(applyStyle: (LinearLayout) -> Unit) {
        binding?.titleContainer?.let { applyStyle(it) }
    }

    fun setTitleStyle(applyStyle: (TextView) -> Unit) {
        binding?.titleView?.let { applyStyle(it) }
    }

    /**
     * Listener callbacks this view does not react to.
     */
    override fun onDataLoaded() {}

    override fun onConfigChanged() {}

    override fun onSubscribed() {}

    override fun onPromosEmpty() {}

    override fun onAdsReady() {}

    override fun onError() {}

    override fun onAppForegrounded() {}

    override fun onUnsubscribed() {}

    override fun onPromoTapped() {}

    override fun onReset() {}

    /**
     * New promos trigger a fresh background load, which replaces the adapter items and restores
     * the saved position.
     */
    override fun onPromosAvailable() {
        loadFeedAsync()
    }

    private enum class LifecycleState {
        NOT_INITIALIZED,
        INITIALIZED,
        RESUMED,
        PAUSED
    }

    /**
     * Added only when auto-scroll wraps to the start. It removes itself on the first idle state,
     * so the wrapping flag covers just that one scroll.
     */
    private inner class ScrollStopListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(
            recyclerView: RecyclerView,
            newState: Int
        ) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                FeedManager.setCarouselWrapping(false)
                binding?.recyclerView?.removeOnScrollListener(this)
            }
        }
    }

    /**
     * Builds promo and ad cells from the shared items list and preloads images for the cells just
     * ahead.
     */
    private class CarouselAdapter(
        var placement: String,
        private val clickListener: MessageSmallCellView.ActionListener
    ) : RecyclerView.Adapter<BaseViewHolder>() {

        /**
         * Holds the positions whose image preload succeeded, so later binds skip them.
         */
        private val loadedPositions = mutableSetOf<Int>()

        var items: List<ListItem> = emptyList()
            set(value) {
                field = value
                // Any assignment rebinds every cell, including one with the same list.
                notifyDataSetChanged()
            }

        companion object {
            private const val TYPE_PROMO = 0
            private const val TYPE_ADMOB = 999
        }

        /**
         * Ads get their own view type. Every promo maps to TYPE_PROMO whatever its template.
         */
        override fun getItemViewType(position: Int): Int = when (items[position]) {
            is AdItem -> TYPE_ADMOB
            is PromoItem -> {
                val promo = (items[position] as PromoItem).promo
                when (promo.templateId) {
                    Template.TEMPLATE_1 -> TYPE_PROMO
                    else -> TYPE_PROMO
                }
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Both cell types are forced to the small size; any other view type throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            when (viewType) {
                TYPE_PROMO -> PromoViewHolder(
                    SmallCellBinding.inflate(parent.inflaterFor(), parent, false).apply {
                        cell.setSize(MessageSmallCellView.Size.SMALL)
                    },
                    placement,
                    clickListener
                )
                TYPE_ADMOB -> AdMobViewHolder(
                    AdMobCellBinding.inflate(parent.inflaterFor(), parent, false).apply {
                        cell.setSize(MessageSmallCellView.Size.SMALL)
                    })
                else -> throw IllegalArgumentException("Unknown viewType $viewType")
            }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            when (holder) {
                is PromoViewHolder -> holder.bind(
                    (items[position] as PromoItem).promo,
                    toPercent(position)
                )
                is AdMobViewHolder -> holder.bind()
            }
            preloadImages(holder.itemView.context, position)
        }

        private fun toPercent(index: Int): Int {
            // Same formula as positionPercent: position over item count, scaled to a whole
            // percentage.
            return ((index.toDouble() / items.size.toDouble()) * 100.0).roundToInt()
        }

        // Preloads the background images of the next three items, wrapping around the list.
        private fun preloadImages(context: Context, index: Int) {
            for (i in 1..3) {
                var position = index + i

                // Example: with 5 items and index 3, the preloaded positions are 4, 0 and 1.
                if (position >= items.size) {
                    position %= items.size
                }

                if (loadedPositions.contains(position)) continue

                val promoItem = items[position] as? PromoItem ?: continue
                val promo = promoItem.promo

                Glide.with(context)
                    .load(promo.backgroundImage.url)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning true stops Glide from passing the result on to the preload
                            // target; failures are only ignored.
                            return true
                        }

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // position is declared inside the loop, so each callback records the
                            // position of its own request.
                            loadedPositions.add(position)
                            return true
                        }
                    })
                    .preload()
            }
        }
    }

    /**
     * Lets the adapter hold both cell kinds under one holder type.
     */
    private abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class PromoViewHolder (
        private val binding: SmallCellBinding,
        private val placement: String,
        private val clickListener: MessageSmallCellView.ActionListener
    ) : BaseViewHolder(binding.root) {

        private var promo: Promo? = null

        /**
         * The promo is kept on the holder, and the cell gets the carousel layout, the placement,
         * the position percentage and the shared action listener.
         */
        fun bind(promo: Promo, positionPercent: Int) {
            this.promo = promo
            binding.cell.bind(promo, LayoutType.CAROUSEL, placement, positionPercent, clickListener)
        }

    }

    private class AdMobViewHolder(
        private val binding: AdMobCellBinding
    ) : BaseViewHolder(binding.root) {
        fun bind() {
            // Each bind asks the ad cell to load an ad for the carousel layout.
            binding.cell.loadAd(LayoutType.CAROUSEL)
        }
    }

}
