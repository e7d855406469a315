/*
 * Shows the home sound list in a RecyclerView. A list of row items comes in through submitItems.
 * getItemViewType maps each item kind to one of the companion's type constants. onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills in the rows that depend on
 * data. Scene rows report clicks through the onSoundClicked callback, while header and more-apps
 * rows start activities themselves. Creating a promo holder stores its carousel so the host can
 * pause and resume it.
 */
package app.soundlist

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.reminder.ReminderFragment
import app.setup.CarouselManager
import app.util.PreferenceStore
import app.util.setDynamicFont
import model.SceneData as Scene
import com.torverel.trumpet.ui.carousel.TrumpetCarouselView
import com.safedk.android.utils.Logger
import net.syvovel.meditationsounds.R
import net.syvovel.relaxsounds.MoreAppsActivity
import net.syvovel.relaxsounds.SettingsActivity
import trumpet2.inflaterFor
import ui.common.findActivity

class SoundsAdapter(private val onSoundClicked: (Scene) -> Unit): RecyclerView.Adapter<SoundsAdapter.BaseViewHolder>() {

    /**
     * Kept from the last promo holder created so the host can pause and resume it; stays null until
     * a promo row is inflated.
     */
    private var carousel: TrumpetCarouselView? = null
    /**
     * Empty until submitItems is first called, so the list shows no rows before then.
     */
    private var items = listOf<SoundListItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val view = parent.inflaterFor().inflate(R.layout.sounds_list_header, parent, false)
                HeaderViewHolder(view)
            }

            TYPE_SOUND -> {
                val view = parent.inflaterFor().inflate(R.layout.list_item_sound, parent, false)
                SoundViewHolder(view, onSoundClicked)
            }

            TYPE_MORE_APPS -> {
                val view = parent.inflaterFor().inflate(R.layout.list_item_more_sounds, parent, false)
                MoreAppsViewHolder(view)
            }

            // Nothing is bound for promo rows later, so all carousel setup happens in the
            // CarouselViewHolder constructor.
            TYPE_PROMO -> {
                val view = parent.inflaterFor().inflate(R.layout.list_item_carousel, parent, false)
                val holder = CarouselViewHolder(view)
                // A newer promo holder replaces the earlier reference, so pause/resume only reach
                // the latest carousel.
                carousel = holder.carousel
                holder
            }

            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    /**
     * Header and promo rows fall through to Unit because their contents are set once, when the
     * holder is created. The holder type checks mean a mismatched holder is left unbound instead
     * of being cast.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (val item = items[position]) {
            is SceneItem -> {
                if (holder is SoundViewHolder) {
                    holder.bind(item.scene)
                }
            }
            is MoreAppsItem -> {
                if (holder is MoreAppsViewHolder) {
                    // Runs on every bind, so the badge picks up a stored version that changed
                    // since the row was last shown.
                    holder.updateBadge()
                }
            }
            else -> Unit
        }
    }

    override fun getItemCount() = items.size

    /**
     * These constants must match the branches in onCreateViewHolder. An unmatched type would throw
     * there instead.
     */
    override fun getItemViewType(position: Int): Int {
        return when (val item = items[position]) {
            is HeaderItem -> TYPE_HEADER
            is SceneItem -> TYPE_SOUND
            is MoreAppsItem -> TYPE_MORE_APPS
            is PromoItem -> TYPE_PROMO
            else -> throw IllegalArgumentException("Unknown type $item for position $position")
        }
    }

    /**
     * Swaps the whole list and redraws every row, with no diffing of old against new positions.
     */
    fun submitItems(value: List<SoundListItem>) {
        this.items = value
        notifyDataSetChanged()
    }

    fun getCarousel(): TrumpetCarouselView? {
        return carousel
    }

    fun pauseCarousel() {
        carousel?.onPause()
    }

    fun resumeCarousel() {
        carousel?.onResume()
    }

    abstract class BaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    /**
     * The click listener is set once, but it reads whichever scene was bound last. A recycled
     * holder therefore reports its current scene.
     */
    class SoundViewHolder(itemView: View, onSoundClicked: (Scene) -> Unit): BaseViewHolder(itemView) {

        private val title: TextView = itemView.findViewById(R.id.textTitle)
        private val circlePreview: View = itemView.findViewById(R.id.circlePreview)
        private val itemBackground: View = itemView.findViewById(R.id.item_background)
        private val lock: View = itemView.findViewById(R.id.lock)
        /**
         * Null until the first bind, so a click before then does nothing.
         */
        private var scene: Scene? = null

        init {
            itemView.setOnClickListener {
                scene?.let(onSoundClicked)
            }
            title.setDynamicFont()
        }

        fun bind(scene: Scene) {
            this.scene = scene
            circlePreview.setBackgroundResource(scene.theme.circleRes)
            title.setTextColor(scene.theme.primaryColor)
            title.setText(scene.theme.titleRes)

            // The lock icon shows for premium presets and is removed from layout (GONE) for free
            // ones. Both branches are needed because recycled holders keep the previous row's
            // visibility.
            if (scene.scenePreset.isPremium()) {
                lock.visibility = View.VISIBLE
            } else {
                lock.visibility = View.GONE
            }
            (itemBackground.background as? GradientDrawable)?.setColor(
                    scene.theme.secondaryColor)
        }
    }

    class MoreAppsViewHolder(itemView: View): BaseViewHolder(itemView) {
        private val moreText: TextView = itemView.findViewById(R.id.text_more)
        private val newAppBadge: View = itemView.findViewById(R.id.new_app_badge)

        init {
            itemView.setOnClickListener {
                Intent(itemView.context, MoreAppsActivity::class.java).also {
                    safedkStartActivity(itemView.context, it)
                }
            }
            moreText.setDynamicFont()
        }

        fun updateBadge() {
            val lastLotusAppsVersion = PreferenceStore.read(PreferenceStore.lastSeenAppsVersion)
            // The badge hides once the stored value is at least 3. For example, a stored 2 shows
            // the badge and a stored 3 hides it.
            newAppBadge.visibility = if (lastLotusAppsVersion >= 3) View.GONE else View.VISIBLE
        }
    }

    class HeaderViewHolder(itemView: View): BaseViewHolder(itemView) {

        init {
            itemView.findViewById<TextView>(R.id.app_title).setDynamicFont()
            itemView.findViewById<View>(R.id.settings_button)
                    .setOnClickListener {
                        Intent(
                                itemView.context,
                                SettingsActivity::class.java
                        ).also {
                            safedkStartActivity(itemView.context, it)
                        }
                    }

            // The reminder dialog opens only if the view's context resolves to a FragmentActivity.
            // Otherwise the tap is ignored.
            itemView.findViewById<View>(R.id.lotus_button).setOnClickListener {
                (itemView.context.findActivity() as? FragmentActivity)?.let { activity ->
                    ReminderFragment.show(activity)
                }
            }
        }
    }

    class CarouselViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val container: FrameLayout = itemView.findViewById(R.id.container)
        val carousel: TrumpetCarouselView = itemView.findViewById(R.id.carousel)

        init {
            // The title and icon styles are applied before the carousel is bound to the home
            // placement tag.
            carousel.setTitleStyle {
                it.setTextColor(Color.WHITE)
                it.textSize = 15.5F
                it.setDynamicFont()
                it.setText(R.string.discover)
            }
            carousel.setIconStyle {
                it.setIconColor(Color.WHITE)
            }
            carousel.bindToPlacement(CarouselManager.homeCarouselTag)
        }
    }

    private companion object {

        /**
         * Each constant is the view type that getItemViewType returns for one item kind, and the
         * same value that onCreateViewHolder switches on.
         */
        const val TYPE_HEADER = 0
        const val TYPE_SOUND = 1
        const val TYPE_MORE_APPS = 2
        const val TYPE_PROMO = 3

        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            // A null intent returns without starting anything. A non-null one is started from the
            // given context.
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
