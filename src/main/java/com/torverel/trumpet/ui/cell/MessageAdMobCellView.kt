/*
 * Shows a native ad inside a rounded card in one of two layouts. setSize records the size and
 * inflates the matching binding into the card. After that, the private getters resolve the native
 * ad view and its asset views from whichever binding fits the current size. loadAd waits for the
 * ads provider to initialize, asks AdLoader for a native ad and passes it to bindAdView, which
 * fills the asset views and hands the ad to the NativeAdView. loadAd must follow setSize, because
 * before that every binding is null and loading stops with an error log.
 */
package com.torverel.trumpet.ui.cell

import ads.AdLoader
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.torverel.mm_trumpet.R
import databinding.AdMobMediumBinding
import databinding.AdMobSmallBinding
import layout.LayoutType
import trumpet.Trumpet

/**
 * Card cell that shows an AdMob native ad in a small or medium layout.
 *
 * The layout is chosen via [setSize]; [loadAd] then requests a native ad through
 * [AdLoader.loadNativeAd] and populates the resulting [NativeAd] into the inflated [NativeAdView].
 */
internal class MessageAdMobCellView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    /**
     * Shares the size enum of MessageSmallCellView and defaults to SMALL, but no view exists for
     * that size until setSize inflates one.
     */
    private var size: MessageSmallCellView.Size = MessageSmallCellView.Size.SMALL
    private var mediumBinding: AdMobMediumBinding? = null
    private var smallBinding: AdMobSmallBinding? = null

    private var layoutType: LayoutType = LayoutType.CAROUSEL
    private var placement: String = ""
    private var position: Int? = null

    /**
     * Inflates only the binding for the given size and attaches it to this card, so after one call
     * just one of the two bindings is non-null; the corner radius comes from a dimension resource.
     */
    fun setSize(size: MessageSmallCellView.Size) {
        this.size = size
        when (size) {
            MessageSmallCellView.Size.SMALL -> {
                smallBinding = AdMobSmallBinding.inflate(LayoutInflater.from(context), this)
            }

            MessageSmallCellView.Size.MEDIUM -> {
                mediumBinding = AdMobMediumBinding.inflate(LayoutInflater.from(context), this)
            }
        }
        radius = resources.getDimension(R.dimen.cell_corner_radius)
    }

    /**
     * Once the ads provider is ready, requests a native ad and binds it into the view.
     * Call after [setSize].
     */
    fun loadAd(
        layoutType: LayoutType,
        placement: String = "",
        position: Int? = null,
    ) {
        this.layoutType = layoutType
        this.placement = placement
        this.position = position
        // The view is resolved once here, before the asynchronous load, and the callback below
        // captures that same instance; it is null when setSize has not been called yet.
        val adView = nativeAdView
        if (adView == null) {
            Log.e("Trumpet", "Native ad view is null")
            return
        }
        val trumpet = Trumpet.getOrCreateInstance(context)
        trumpet.adsProvider.load(
            onInitialized = {
                AdLoader.loadNativeAd(context) { nativeAd ->
                    bindAdView(adView, nativeAd)
                }
            },
        )
    }

    private fun bindAdView(nativeAdView: NativeAdView, ad: NativeAd) {
        // Register each asset view with the NativeAdView before handing it the ad.
        adMedia?.let { nativeAdView.mediaView = it }
        adHeadline?.let { nativeAdView.headlineView = it }
        adCallToAction?.let { nativeAdView.callToActionView = it }
        adAppIcon?.let { nativeAdView.iconView = it }

        adHeadline?.text = ad.headline
        // A missing call to action makes the button INVISIBLE, so it still takes up its space in
        // the layout, whereas a missing icon below is set to GONE and gives up its space.
        if (ad.callToAction == null) {
            adCallToAction?.visibility = View.INVISIBLE
        } else {
            adCallToAction?.visibility = View.VISIBLE
            adCallToAction?.text = ad.callToAction
        }

        val icon: NativeAd.Image? = ad.icon
        if (icon == null) {
            adAppIcon?.visibility = View.GONE
        } else {
            adAppIcon?.setImageDrawable(ad.icon?.drawable)
            adAppIcon?.visibility = View.VISIBLE
        }

        nativeAdView.setNativeAd(ad)

        val mediaContent: MediaContent? = ad.mediaContent
        val vc = mediaContent?.videoController
        // Video callbacks are attached only when the ad carries media content that has a video
        // controller and reports video content.
        if (vc != null && mediaContent.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {})
        }
    }

    /**
     * Each asset getter reads from the binding that matches the current size, so it returns null
     * when that binding was never inflated, and bindAdView then skips that asset.
     */
    private val adMedia: MediaView?
        get() = when (size) {
            MessageSmallCellView.Size.SMALL -> smallBinding?.media
            MessageSmallCellView.Size.MEDIUM -> mediumBinding?.media
        }

    private val adHeadline: TextView?
        get() = when (size) {
            MessageSmallCellView.Size.SMALL -> smallBinding?.headline
            MessageSmallCellView.Size.MEDIUM -> mediumBinding?.headline
        }

    private val adCallToAction: TextView?
        get() = when (size) {
            MessageSmallCellView.Size.SMALL -> smallBinding?.callToAction
            MessageSmallCellView.Size.MEDIUM -> mediumBinding?.callToAction
        }

    private val adAppIcon: ImageView?
        get() = when (size) {
            MessageSmallCellView.Size.SMALL -> smallBinding?.icon
            MessageSmallCellView.Size.MEDIUM -> mediumBinding?.icon
        }

    private val nativeAdView: NativeAdView?
        get() = when (size) {
            MessageSmallCellView.Size.SMALL -> smallBinding?.nativeAdView
            MessageSmallCellView.Size.MEDIUM -> mediumBinding?.nativeAdView
        }
}
