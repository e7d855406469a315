/*
 * Shows the promo feed in a RecyclerView. setPlacement stores the placement and starts a
 * background load, which fetches promos, builds list items through FeedManager and passes them to
 * the adapter on the main thread. The adapter uses one view type for promo items and another for
 * ad items. Each promo view that reaches the window is reported back to this view, which logs
 * position and view analytics once per promo id. The binding and adapter exist only after
 * onFinishInflate, so a feed that arrives earlier is not shown.
 */
package com.torverel.trumpet.ui.list

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.model.Template
import com.torverel.trumpet.ui.cell.MessageSmallCellView.Size
import databinding.ItemAdBinding
import databinding.ItemPromoBinding
import databinding.TrumpetListBinding
import kotlin.math.roundToInt
import layout.LayoutType
import listing.AdItem
import listing.ListItem
import listing.PromoItem
import manager.FeedManager
import trumpet.Trumpet
import trumpet2.TaskExecutors
import trumpet2.inflaterFor

public class TrumpetListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private var binding: TrumpetListBinding? = null
    private var adapter: PromoAdapter? = null

    /**
     * Keyed by promo id. Nothing clears it, so a promo that scrolls back into view or appears in a
     * later feed is not logged again while this view exists.
     */
    private val impressionsLogged = mutableMapOf<String, Boolean>()

    private var placement = ""

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = TrumpetListBinding.inflate(LayoutInflater.from(context), this)
        setupRecyclerView()
    }

    public fun setPlacement(placement: String) {
        this.placement = placement
        refreshFeed()
        // The event is emitted right away, before the queued load has finished.
        Trumpet.getOrCreateInstance(context).emitEvent { onReset() }
    }

    private fun refreshFeed() {
        TaskExecutors.backgroundExecutor.execute {
            loadFeed()
        }
    }

    private fun setupRecyclerView() {
        binding?.recyclerView?.layoutManager = LinearLayoutManager(context)
        adapter = PromoAdapter(::onPromoImpression)
        binding?.recyclerView?.adapter = adapter
    }

    private fun onPromoImpression(promo: Promo) {
        // Views are attached again on every scroll back, so this check keeps the analytics calls
        // to once per id.
        if (impressionsLogged[promo.id] == true) {
            return
        }
        impressionsLogged[promo.id] = true

        Trumpet.getOrCreateInstance(context).analyticsWrapper.apply {
            logPromoPosition(promo, positionPercent(promo), this@TrumpetListView.placement)
            logPromoView(promo, LayoutType.NEWSFEED, this@TrumpetListView.placement)
        }
    }

    // Position of the promo within the feed, in percent of the feed length.
    private fun positionPercent(promo: Promo): Int {
        val items = adapter?.items ?: return 0
        val index = items.indexOf(PromoItem(promo))
        // The promo is found by equality with a new PromoItem that wraps it. For example, index 3
        // in a 7-item feed gives 3 / 7 * 100 = 42.86, which rounds to 43.
        return (index.toDouble() / items.size * 100.0).roundToInt()
    }

    private fun loadFeed() {
        // This runs on the background executor, so fetching promos and building the feed happen
        // off the main thread. The adapter is then updated on the main executor.
        val promos = Trumpet.getOrCreateInstance(context).getPromos()
        val feed = FeedManager.buildFeed(context, LayoutType.NEWSFEED, promos)
        TaskExecutors.mainExecutor.execute {
            updateFeed(feed, promos)
        }
    }

    private fun updateFeed(feed: List<ListItem>, promos: List<Promo>) {
        adapter?.items = feed

        // The check uses the raw promo list, not the built feed, so onAdsReady fires only when
        // Trumpet returned no promos.
        if (promos.isEmpty()) {
            Trumpet.getOrCreateInstance(context).emitEvent { onAdsReady() }
        }
    }

    internal class PromoAdapter(private val onImpression: (Promo) -> Unit) : RecyclerView.Adapter<BaseViewHolder>() {

        var items: List<ListItem> = emptyList()
            set(value) {
                field = value
                // Each assignment reports value.size items inserted from position 0.
                notifyItemRangeInserted(0, value.size)
            }

        override fun getItemViewType(position: Int): Int {
            return when(val item = items[position]) {
                is PromoItem -> {
                    val promo = item.promo
                    when (promo.templateId) {
                        // Only these two templates can be shown. Any other template id throws
                        // while the list is laid out.
                        Template.TEMPLATE_1, Template.TEMPLATE_2 -> ITYPE_PROMO
                        else -> throw IllegalStateException("Invalid template ${promo.templateId}")
                    }
                }
                is AdItem -> ITYPE_AD
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            when (viewType) {
                ITYPE_PROMO -> {
                    // Promo and ad rows both use the medium cell size.
                    PromoViewHolder(ItemPromoBinding.inflate(parent.inflaterFor(), parent, false).apply {
                        cell.setSize(Size.MEDIUM)
                    })
                }
                ITYPE_AD -> {
                    AdViewHolder(ItemAdBinding.inflate(parent.inflaterFor(), parent, false).apply {
                        cell.setSize(Size.MEDIUM)
                    })
                }
                else -> {
                    throw IllegalArgumentException("Unknown viewType $viewType")
                }
            }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            when (holder) {
                is PromoViewHolder -> {
                    // The cast holds because only PromoItem positions map to ITYPE_PROMO and so
                    // get a PromoViewHolder.
                    val item = items[position] as PromoItem
                    holder.bind(item.promo)
                }
                is AdViewHolder -> {
                    holder.bindAd()
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onViewAttachedToWindow(holder: BaseViewHolder) {
            when (holder) {
                is PromoViewHolder -> {
                    // A holder attached before it has been bound has no promo yet and is skipped.
                    val promo = holder.promo ?: return

                    onImpression.invoke(promo)
                }
            }
        }

        companion object {
            private const val ITYPE_PROMO = 0
            /**
             * These values only need to differ from each other.
             */
            private const val ITYPE_AD = 999
        }
    }

    internal abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    internal class PromoViewHolder(private val binding: ItemPromoBinding) : BaseViewHolder(binding.root) {

        var promo: Promo? = null
            /**
             * Only bind sets this, so it always holds the promo last drawn in the row.
             */
            private set

        fun bind(promo: Promo) {
            this.promo = promo

            binding.cell.bind(promo, LayoutType.NEWSFEED)
        }
    }

    internal class AdViewHolder(private val binding: ItemAdBinding) : BaseViewHolder(binding.root) {

        fun bindAd() {
            // The ad cell loads an ad again on every bind.
            binding.cell.loadAd(LayoutType.NEWSFEED)
        }
    }
}
