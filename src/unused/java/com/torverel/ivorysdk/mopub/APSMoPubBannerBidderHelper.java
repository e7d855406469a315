package com.torverel.ivorysdk.mopub;

import com.PinkiePie;
import com.mopub.mobileads.MoPubView;

import d.b.a.a.k_2;
import d.b.a.a.o;
import d.b.a.a.p;
import d.b.a.a.q;
import d.b.a.a.r;

/**
 * Requests APS bids for a MoPub banner and passes them on as keywords.
 * <p>
 * Subclass of the BidderHelper class.
 */
class APSMoPubBannerBidderHelper extends BidderHelper implements o {
    /**
     * Size passed to the bid request; it comes from the sdkExtras "width" and "height" and may
     * differ from the view's layout size.
     */
    private int _width;

    private int _height;
    private String _slotUUID;
    private MoPubView _bannerView;

    // Only the first bid response triggers loading the banner; later bids just update the keywords.
    private boolean _firstRequest;

    /**
     * The constructor to initialize the bidder.
     *
     * @param bannerAdView    - The banner ad that we're requesting a bid for so we can prime it.
     * @param currentWidthDP  - The current width of the banner in dp.
     * @param currentHeightDP - The current height of the banner in dp.
     */
    APSMoPubBannerBidderHelper(MoPubView bannerAdView, int currentWidthDP, int currentHeightDP, String slotUUID) {
        _bannerView = bannerAdView;
        _width = currentWidthDP;
        _height = currentHeightDP;
        _slotUUID = slotUUID;
        _firstRequest = true;
    }

    /**
     * Creates a new ad loader and issues a request for an ad.
     */
    public void LoadAd() {
        p adLoader = new p();
        adLoader.s(new r(_width, _height, _slotUUID));
        adLoader.m(this);
    }

    /**
     * Called when the banner ad failed to load.
     *
     * @param message - the error message describing the reason for failure.
     */
    public void OnAdLoadFailed(String message) {
        // Drop the old bid's keywords so a stale bid is not sent with the next load, then ask for
        // a fresh bid.
        _bannerView.setKeywords("");
        LoadAd();
    }

    /**
     * Called when an ad is successfully loaded.
     */
    public void OnAdLoaded() {
        // The bid just used has been spent, so its keywords are cleared before the next refresh.
        _bannerView.setKeywords("");

        // Request a new bid for the next refresh.
        LoadAd();
    }

    @Override
    public void onFailure(k_2 adError) {
        // A failed first bid still has to start the banner load, just without keywords; later
        // failures leave the current keywords as they are.
        if (_firstRequest) {
            _firstRequest = false;
            PinkiePie.DianePie();
        }
    }

    @Override
    public void onSuccess(q response) {
        // Keywords are always updated, even after the first request, so the next refresh carries
        // the newest bid.
        _bannerView.setKeywords(response.h());

        if (_firstRequest) {
            _firstRequest = false;
            PinkiePie.DianePie();
        }
    }
}
