/*
 * Process-wide registry of the app's modules. install must run once with a Context before any
 * getInstance call. Each getter builds its module on first use and returns the same instance after
 * that.
 */
package net.syvovel.relaxsounds.modules;

import android.content.Context;

import api.AnalyticsTracker;
import api.ForegroundNotifier;
import api.GongSettings;

public class ModulesManager {

    private static ModulesManager instance;

    private PlayerControl player = null;
    private TimerControl timer = null;
    private ForegroundNotifier notifications = null;
    private AnalyticsTracker analytics = null;
    private SoundsManager sounds = null;
    private GongSettings gong = null;

    /**
     * Passed to every module constructor.
     */
    private Context context;

    private ModulesManager(Context context) {
        this.context = context;
    }


    /**
     * Throws until install has run.
     */
    public static ModulesManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Modules manager must be installed before this method can be called.");
        }
        return instance;
    }

    public static void install(Context context) {
        // A second install throws instead of replacing modules that were already built.
        if (instance != null) {
            throw new RuntimeException("Modules manager already installed.");
        }
        instance = new ModulesManager(context);
    }


    public AnalyticsTracker getAnalytics() {
        if (analytics == null) {
            // Analytics setup, including the license user property, happens on this first call.
            analytics = new AnalyticsModule(context);
        }
        return analytics;
    }


    public GongSettings getGong() {
        if (gong == null) {
            gong = new GongModule(context);
        }
        return gong;
    }


    public SoundsManager getSounds() {
        if (sounds == null) {
            sounds = new DefaultSoundsManager(context);
        }
        return sounds;
    }


    public ForegroundNotifier getNotifications() {
        if (notifications == null) {
            notifications = new NotificationController(context);
        }
        return notifications;
    }


    public PlayerControl getPlayer() {
        if (player == null) {
            // Building the player first builds the sounds manager it is given, if that does not
            // exist yet.
            player = new DefaultPlayerControl(context, getSounds());
        }
        return player;
    }


    public TimerControl getTimer() {
        if (timer == null) {
            timer = new DefaultTimerControl();
        }
        return timer;
    }
}
