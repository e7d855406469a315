package net.syvovel.relaxsounds.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.sound.AdsManager;

/**
 * The banner row: holds the ad SDK's banner view while ads are on, and is hidden when the app is
 * ad-free. A tap on the row goes to the listener given to setup.
 */
public class BannerAdView extends FrameLayout {

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(View.OnClickListener listener) {
        setOnClickListener(listener);
        // Applies the ad state at once, so the row never shows stale while waiting for a resume.
        refresh();
    }

    /**
     * Shows the banner again, or hides the row once ads are off.
     */
    public void refresh() {
        // Read on every refresh, so an ad-free purchase hides the row at the next resume.
        if (!AdsManager.shouldShowAds()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        AdsManager.showBanner();
        View banner = AdsManager.getBannerView();
        // The banner view is shared and a View can have only one parent. It is detached from the
        // old row first, or addView throws IllegalStateException.
        if (banner != null && banner.getParent() != this) {
            if (banner.getParent() instanceof ViewGroup) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            addView(banner);
        }
    }

    public void resume() {
        refresh();
    }
}
