/*
 * Copies an existing DTBAdRequest, derives a w.a_2 format from the type and size of its first ad
 * size, and rebuilds the size list from that format. The constructor records the slot UUID, then
 * setAdFormat validates the format, stores it and calls applySizes, which asks AdSizeMapper for
 * width and height and sets one new DTBAdSize for the slot.
 */
package app.aps;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdType;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;

public class ApsAdRequest extends DTBAdRequest
{
	private w.a_2 adFormat;
	private String slotUuid;

	public ApsAdRequest(DTBAdRequest adRequest)
	{
		super(adRequest);
		AdType adType;
		// A null request, a null or empty size list, or a null first size leaves adFormat and
		// slotUuid unset and applySizes uncalled.
		if (adRequest != null && adRequest.getAdSizes() != null)
		{
			if (adRequest.getAdSizes().size() > 0)
			{
				DTBAdSize dtbAdSize = (DTBAdSize) adRequest.getAdSizes().get(0);
				if(dtbAdSize != null)
				{
					String adSlotUuid = dtbAdSize.getSlotUUID();
					adType = dtbAdSize.getDTBAdType();
					// A DISPLAY size outside the three mapped sizes gives a null format here.
					w.a_2 adFormat = AdSizeMapper.toAdFormat(adType, dtbAdSize.getHeight(), dtbAdSize.getWidth());
					// Must be assigned before setAdFormat, since applySizes passes slotUuid to
					// every size it builds.
					slotUuid = adSlotUuid;
					setAdFormat(adFormat);
				}
			}
		}
	}

	private DTBAdCallback callback = new DTBAdCallback() {
		@Override
		public void onFailure(@NonNull AdError adError) {
		}

		@Override
		public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
		}
	};

	public void setAdFormat(w.a_2 adFormat) {

		// The validator's result is not checked; outside strict mode a null format goes on,
		// AdSizeMapper's enum switch throws NullPointerException, and the catch below logs it. A
		// strict-mode throw happens before the try and escapes.
		ArgumentValidator.validateArguments(adFormat);
		try {

			this.adFormat = adFormat;
			applySizes();

		} catch (RuntimeException e) {
			y.a_2.k(z.b_2.FATAL, z.c_2.EXCEPTION, "API failure:ApsAdRequest - setApsAdFormat", e);
		}
	}

	private void applySizes() {
		DTBAdSize adSize;
		// Computed for every format, but only BANNER, LEADERBOARD, MREC and BANNER_SMART use them;
		// BANNER_SMART has already been resolved to tablet or phone dimensions.
		int width = AdSizeMapper.getAdWidth(this.adFormat);
		int height = AdSizeMapper.getAdHeight(this.adFormat);
		switch (this.adFormat) {
			case BANNER: {
				adSize = new DTBAdSize(width, height, this.slotUuid);
				this.setSizes(adSize);
			}
			break;
			case LEADERBOARD: {
				DTBAdSize leaderboardSize = new DTBAdSize(width, height, this.slotUuid);
				this.setSizes(leaderboardSize);
			}
			break;

			case MREC: {
				DTBAdSize mrecSize = new DTBAdSize(width, height, this.slotUuid);
				this.setSizes(mrecSize);
			}
			break;

			// Both share one interstitial size carrying only the slot, without width or height.
			case INTERSTITIAL:
			case REWARDED_VIDEO:
				DTBAdSize interstitialSizeV2 = new DTBAdSize.DTBInterstitialAdSize(this.slotUuid);
				this.setSizes(interstitialSizeV2);
				break;

			case INSTREAM_VIDEO: {
				// Instream video uses a fixed 320 by 480 size rather than AdSizeMapper's values.
				DTBAdSize.DTBVideo instreamSZ = new DTBAdSize.DTBVideo(320, 480, this.slotUuid);
				this.setSizes(instreamSZ);
			}
			break;
			case BANNER_SMART:
				adSize = new DTBAdSize(width, height, this.slotUuid);
				this.setSizes(adSize);
				break;
			// Formats without a case keep whatever sizes the request already had.
			default:
		}
	}
}
