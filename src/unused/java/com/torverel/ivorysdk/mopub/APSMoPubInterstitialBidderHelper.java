package com.torverel.ivorysdk.mopub;

import com.PinkiePie;
import com.mopub.mobileads.MoPubInterstitial;

import d.b.a.a.k_2;
import d.b.a.a.o;
import d.b.a.a.p;
import d.b.a.a.q;
import d.b.a.a.r;

/**
 * Requests APS bids for a MoPub interstitial and passes them on as keywords.
 * <p>
 * Subclass of the BidderHelper class.
 */
class APSMoPubInterstitialBidderHelper extends BidderHelper implements o {

    /**
     * The interstitial whose keywords carry the bid; it is the same object used as the key for
     * this helper.
     */
    private MoPubInterstitial _interstitialInstance;
    private String _slotUUID;

    /**
     * The constructor to initialize the bidder.
     *
     * @param interstitialInstance - The interstitial ad that we're requesting a bid for so we can prime it.
     */
    APSMoPubInterstitialBidderHelper(MoPubInterstitial interstitialInstance, String slotUUID) {
        _interstitialInstance = interstitialInstance;
        _slotUUID = slotUUID;
    }

    /**
     * Creates a new ad loader and issues a request for an ad.
     */
    public void LoadAd() {
        p adLoader = new p();
        adLoader.s(new r.a(_slotUUID));
        adLoader.m(this);
    }

    @Override
    public void onFailure(k_2 adError) {
        // Clear keywords so a bid from an earlier request is not reused, then load anyway, so a
        // failed bid never blocks the ad.
        _interstitialInstance.setKeywords("");
        PinkiePie.DianePie();
    }

    @Override
    public void onSuccess(q response) {
        // Unlike the banner helper, every bid response here sets keywords and then starts a load.
        _interstitialInstance.setKeywords(response.h());
        PinkiePie.DianePie();
    }
}
