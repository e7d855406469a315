package trumpet

import actions.CtaActionHandler
import ads.AdsProvider
import analytics.AnalyticsProvider
import analytics.AnalyticsWrapper
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import com.torverel.trumpet.model.ActionType
import com.torverel.trumpet.model.App
import com.torverel.trumpet.model.Environment
import com.torverel.trumpet.model.GlobalConfig
import com.torverel.trumpet.model.Promo
import data.GlobalConfigRepository
import data.PendingPromoRepository
import data.PromoCache
import data.PromoRepository
import display.PromoSource
import java.util.Collections
import util.EnvironmentOverride
import util.LocalStorage
import util.TrumpetExecutors

class Trumpet(private val context: Context) {

    /**
     * Set only by initialize; reading app, analyticsWrapper or adsProvider earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var app: App
    lateinit var analyticsWrapper: AnalyticsWrapper
    lateinit var adsProvider: AdsProvider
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
    private var fullscreenDepth: Int = 0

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
        return PromoRepository.fetchPromos(context, app, resolveEnvironment())
    }

    /**
     * Sets up Trumpet with the host app and its analytics and ads providers, then loads the global
     * config and registers the activity lifecycle callbacks.
     */
    fun initialize(
        application: Application,
        app: App,
        analyticsProvider: AnalyticsProvider,
        adsProvider: AdsProvider,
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
        PendingPromoRepository.update(context)
        if (hasPendingPromo()) {
            emitEvent { it.onSubscribed() }
        } else {
            emitEvent { it.onUnsubscribed() }
        }
    }

    @Synchronized
    fun emitEvent(event: (TrumpetListener) -> Unit) {
        // Listeners run later on the callbacks executor, not on the caller's thread.
        TrumpetExecutors.callbacks().execute {
            listeners.forEach(event)
        }
    }

    fun resolveEnvironment(): Environment {
        // A stored override takes precedence over the environment passed to initialize.
        return EnvironmentOverride.get(context) ?: environment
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
                fullscreenDepth++
                if (fullscreenDepth == 1 && !changingConfigurations) {
                    refreshOnForeground(activity)
                }
            }



            override fun onActivityResumed(activity: Activity) {}

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                // Recorded from the most recent stop and read by the next start.
                changingConfigurations = activity.isChangingConfigurations
                fullscreenDepth--
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }


    private fun loadGlobalConfigAsync(context: Context) {
        TrumpetExecutors.background().execute {
            val environment = resolveEnvironment()
            globalConfig = GlobalConfigRepository.fetchGlobalConfig(context, app, environment)
        }
    }

    @AnyThread
    fun refreshPromos() {
        TrumpetExecutors.background().execute {
            fetchPromos()

            // Availability is read from PromoCache after the fetch, not from the fetch's return
            // value.
            if (PromoCache.getPromos().isNotEmpty()) {
                emitEvent { it.onPromosAvailable() }
            } else {
                emitEvent { it.onPromosEmpty() }
            }
        }
    }

    // Fetches the promos; the returned list is not used here
    @WorkerThread
    fun fetchPromos() {
        PromoRepository.fetchPromos(context, app, resolveEnvironment())
    }

    fun hasPendingPromo(): Boolean {
        return PendingPromoRepository.hasPendingPromo(context)
    }

    fun showNewsfeed(activity: FragmentActivity, placement: String) {
        com.torverel.trumpet.ui.newsfeed.a_2.c.c(activity, placement)
    }

    /** Opens the promo with the given id expanded, or runs its CTA action when that action opens it expanded. */
    fun showPromo(activity: FragmentActivity, promoId: String, placement: String) {
        val promos = PromoCache.getPromos()
        // An unknown id returns silently, with no UI and no analytics.
        val promo = promos.firstOrNull { it.id == promoId } ?: return
        val index = promos.indexOf(promo)
        val percent = (index / PromoCache.getPromos().size) * 100

        val actionType = promo.ctaButton?.androidAction?.type
        // Any action other than OPEN_EXPANDED, including a missing one, opens the expanded screen.
        if (actionType != ActionType.OPEN_EXPANDED) {
            com.torverel.trumpet.ui.expanded.a_2.e_4.c(activity, promo, PromoSource.CAROUSEL, placement)
        } else {
            // Analytics are tracked only in this branch, after the action is performed.
            CtaActionHandler.perform(context, promo.ctaButton?.androidAction ?: return)
            analyticsWrapper.trackPromoOpened(promo, PromoSource.CAROUSEL, placement)
            analyticsWrapper.trackPromoClicked(promo, PromoSource.CAROUSEL, placement, percent)
        }
    }
}
