package trumpet

import analytics.AnalyticsWrapper
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.analytics.Tracker
import app.consent.ConsentSource
import app.promos.ConfigDataProvider
import app.promos.PromoCache
import app.promos.PromoNotifier
import app.promos.PromosDataProvider
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import com.torverel.trumpet.model.ActionType
import com.torverel.trumpet.model.App
import com.torverel.trumpet.model.Environment
import com.torverel.trumpet.model.GlobalConfig
import com.torverel.trumpet.model.Promo
import com.torverel.trumpet.ui.expanded.ExpandedPromoDialog
import com.torverel.trumpet.ui.newsfeed.ExpandedNewsfeedFragment
import cta.CtaHandler
import java.util.Collections
import layout.LayoutType
import trumpet2.LocalStorage
import trumpet2.TaskExecutors
import trumpet2.TrumpetPrefs

class Trumpet(private val context: Context) {

    /**
     * Set only by initialize; reading app, analyticsWrapper or adsProvider earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var app: App
    lateinit var analyticsWrapper: AnalyticsWrapper
    lateinit var adsProvider: ConsentSource
    private var headerTitle: String? = null
    private var footerTitle: String? = null

    /**
     * Stays DEFAULT until the first background fetch finishes, and is then written from a
     * background thread.
     */
    var globalConfig: GlobalConfig = GlobalConfig.DEFAULT
        private set

    companion object {
        /**
         * Holds only an application context, so no activity is kept alive by this static field.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: Trumpet? = null

        @JvmStatic
        @Synchronized
        fun requireInstance(): Trumpet {
            // Throws until getOrCreateInstance or createInstance has run at least once.
            return instance ?: throw RuntimeException(
                "Trumpet was not instantiated. Instantiate the Trumpet singleton by calling " +
                        "MM_Trumpet.instantiate(context: Context) prior to calling this function")
        }

        @JvmStatic
        @Synchronized
        fun getOrCreateInstance(context: Context): Trumpet {
            if (instance == null) {
                instance = Trumpet(context.applicationContext)
            }
            return instance!!
        }

        @JvmStatic
        @Synchronized
        fun createInstance(context: Context) {
            // Replaces any existing instance; callers still holding the old one keep using it.
            instance = Trumpet(context.applicationContext)
        }
    }

    /**
     * Defines listener for events during Trumpet's lifecycle.
     */
    interface TrumpetListener {
        fun onDataLoaded()

        fun onConfigChanged()

        /**
         * Called after [refreshDisplay] when a pending promo is found.
         */
        fun onSubscribed()

        /**
         * Called after [refreshDisplay] when no pending promo is found.
         */
        fun onUnsubscribed()

        /**
         * Called when a promo refresh leaves no promos.
         */
        fun onPromosEmpty()

        /**
         * Called when a promo refresh leaves promos available.
         */
        fun onPromosAvailable()

        fun onError()

        fun onReset()

        fun onAppForegrounded()

        fun onAdsReady()

        fun onPromoTapped()
    }

    // Listeners notified of Trumpet events
    private val listeners = Collections.synchronizedList(mutableListOf<TrumpetListener>())

    /**
     * Environment passed to [initialize]. Defaults to production.
     */
    private var environment: Environment = Environment.PRODUCTION

    /** Count of currently started activities */
    private var startedActivityCount: Int = 0

    /**
     * Whether the last stopped activity was stopped for a configuration change, used to avoid a
     * double refresh when it starts again.
     */
    private var changingConfigurations: Boolean = false

    fun getHeaderTitle(): String? = headerTitle

    fun setHeaderTitle(title: String) {
        headerTitle = title
    }

    fun getFooterTitle(): String? = footerTitle

    fun setFooterTitle(title: String) {
        footerTitle = title
    }

    @WorkerThread
    fun getPromos(): List<Promo> {
        return PromosDataProvider.loadPromos(context, app, resolveEnvironment())
    }

    /**
     * Sets up Trumpet with the host app and its analytics and ads providers, then loads the global
     * config and registers the activity lifecycle callbacks.
     */
    fun initialize(
        application: Application,
        app: App,
        analyticsProvider: Tracker,
        adsProvider: ConsentSource,
        environment: Environment = Environment.PRODUCTION,
    ) {
        this.app = app
        analyticsWrapper = AnalyticsWrapper(analyticsProvider, app)
        this.adsProvider = adsProvider
        this.environment = environment

        // The config load is asynchronous, so globalConfig may still be DEFAULT when this returns.
        loadGlobalConfigAsync(application)
        // Registered after the fields above are set, because a started activity triggers
        // refreshOnForeground, which reads app.
        registerLifecycleCallbacks(application)
    }

    /**
     * Reloads the global config and refreshes the promos.
     *
     * @param context Context passed from your host application (could be an Activity)
     */
    @AnyThread
    fun refreshOnForeground(context: Context) {
        loadGlobalConfigAsync(context)
        refreshPromos()
    }


    /**
     * Adds a listener to be notified of Trumpet events.
     */
    @Synchronized
    fun addListener(listener: TrumpetListener) {
        listeners.add(listener)
    }

    @Synchronized
    fun removeListener(listener: TrumpetListener) {
        listeners.remove(listener)
    }

    /** Sets the host's subscription state; promos are refreshed when it changes. */
    fun setSubscriber(subscribed: Boolean) {
        // Compared before the copy below; comparing afterwards would never detect a change.
        val subscribeChanged = app.isSubscriber != subscribed
        app = app.copy(isSubscriber = subscribed)

        if (subscribeChanged) {
            refreshPromos()
        }
    }

    fun clearState(context: Context) {
        LocalStorage.clear(context)
    }

    /** Updates the pending promo state and tells the listeners whether a promo is pending. */
    fun refreshDisplay() {
        // Updated first so the check below sees the current pending state.
        PromoNotifier.clearBadge(context)
        if (hasPendingPromo()) {
            emitEvent { onSubscribed() }
        } else {
            emitEvent { onUnsubscribed() }
        }
    }

    @Synchronized
    fun emitEvent(event: TrumpetListener.() -> Unit) {
        // Listeners run later on the callbacks executor, not on the caller's thread.
        TaskExecutors.mainExecutor.execute {
            listeners.forEach(event)
        }
    }

    /** Sends a host app's event, such as a finished purchase, through Trumpet's analytics. */
    fun trackEvent(event: String) {
        analyticsWrapper.trackEvent(event)
    }

    fun resolveEnvironment(): Environment {
        // A stored override takes precedence over the environment passed to initialize.
        return TrumpetPrefs.getEnforcedEnvironment(context) ?: environment
    }

    /**
     * Refreshes when the app comes to the foreground, skipping restarts caused by a configuration
     * change.
     */
    private fun registerLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {
                // Counts started activities; the start that takes the count from 0 to 1 marks the
                // app coming to the foreground. Example: A starts (1, refresh), B starts (2), A
                // stops (1), with no further refresh.
                startedActivityCount++
                if (startedActivityCount == 1 && !changingConfigurations) {
                    refreshOnForeground(activity)
                }
            }



            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                // Recorded from the most recent stop and read by the next start.
                changingConfigurations = activity.isChangingConfigurations
                startedActivityCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }


    private fun loadGlobalConfigAsync(context: Context) {
        TaskExecutors.backgroundExecutor.execute {
            val environment = resolveEnvironment()
            globalConfig = ConfigDataProvider.getGlobalConfig(context, app, environment)
        }
    }

    @AnyThread
    fun refreshPromos() {
        TaskExecutors.backgroundExecutor.execute {
            fetchPromos()

            // Availability is read from PromoCache after the fetch, not from the fetch's return
            // value.
            if (PromoCache.promos.isNotEmpty()) {
                emitEvent { onPromosAvailable() }
            } else {
                emitEvent { onPromosEmpty() }
            }
        }
    }

    // Fetches the promos; the returned list is not used here
    @WorkerThread
    fun fetchPromos() {
        PromosDataProvider.loadPromos(context, app, resolveEnvironment())
    }

    fun hasPendingPromo(): Boolean {
        return PromoNotifier.isBadgeShown(context)
    }

    fun showNewsfeed(activity: FragmentActivity, placement: String) {
        ExpandedNewsfeedFragment.show(activity, placement)
    }

    /** Opens the promo with the given id expanded, or runs its CTA action when that action opens it expanded. */
    fun showPromo(activity: FragmentActivity, promoId: String, placement: String) {
        val promos = PromoCache.promos
        // An unknown id returns silently, with no UI and no analytics.
        val promo = promos.firstOrNull { it.id == promoId } ?: return
        val index = promos.indexOf(promo)
        val percent = index * 100 / promos.size

        val actionType = promo.ctaButton?.androidAction?.type
        // Any action other than OPEN_EXPANDED, including a missing one, opens the expanded screen.
        if (actionType != ActionType.OPEN_EXPANDED) {
            ExpandedPromoDialog.show(activity, promo, LayoutType.CAROUSEL, placement)
        } else {
            // Analytics are tracked only in this branch, after the action is performed.
            CtaHandler.performAction(context, promo.ctaButton?.androidAction ?: return)
            analyticsWrapper.trackPromoOpened(promo, LayoutType.CAROUSEL, placement)
            analyticsWrapper.trackPromoClicked(promo, LayoutType.CAROUSEL, placement, percent)
        }
    }
}
