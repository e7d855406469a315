/*
 * Converts an APS ad type plus pixel size into a w.a_2 format, and gives the width and height for
 * a w.a_2 format, resolving BANNER_SMART by device type.
 */
package app.aps;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdType;
import com.amazon.device.ads.DtbDeviceDataRetriever;

public class AdSizeMapper {

	/**
	 * INTERSTITIAL and VIDEO both give INTERSTITIAL; DISPLAY matches only exact sizes, e.g. height
	 * 250, width 300 gives MREC, while 300 by 300 gives null, as do a null type and other types.
	 */
	public static w.a_2 toAdFormat(AdType apsAdType, int height, int width) {

		w.a_2 result = null;

		if (apsAdType != null) {
			switch (apsAdType) {
				case INTERSTITIAL: {
					result = w.a_2.INTERSTITIAL;
					break;
				}

				case VIDEO: {
					result = w.a_2.INTERSTITIAL;
					break;
				}

				case DISPLAY: {
					result = (height == 50 && width == 320) ? w.a_2.BANNER :
							(height == 250 && width == 300) ? w.a_2.MREC :
									(height == 90 && width == 728) ? w.a_2.LEADERBOARD : null;
					break;
				}

				default:
					break;
			}
		}

		return result;
	}

	public static int getAdHeight(@NonNull w.a_2 adFormat) {

		// Tablets get LEADERBOARD (90 high, 728 wide), other devices BANNER (50 high, 320 wide);
		// getAdWidth resolves the same way, so both sides agree.
		if (adFormat == w.a_2.BANNER_SMART) {
			if (DtbDeviceDataRetriever.isTablet()) {
				adFormat = w.a_2.LEADERBOARD;
			} else {
				adFormat = w.a_2.BANNER;
			}
		}

		switch (adFormat) {
			case BANNER: {
				return 50;
			}
			case LEADERBOARD: {
				return 90;
			}
			case MREC: {
				return 250;
			}
			case REWARDED_VIDEO: {
				return 480;
			}
			// Formats with no case here, such as INTERSTITIAL, return 9999.
			default: {
				return 9999;
			}
		}

	}

	public static int getAdWidth(@NonNull w.a_2 adFormat) {

		if (adFormat == w.a_2.BANNER_SMART) {
			if (DtbDeviceDataRetriever.isTablet()) {
				adFormat = w.a_2.LEADERBOARD;
			} else {
				adFormat = w.a_2.BANNER;
			}
		}

		switch (adFormat) {
			case BANNER: {
				return 320;
			}
			case LEADERBOARD: {
				return 728;
			}
			case MREC: {
				return 300;
			}
			case REWARDED_VIDEO: {
				return 320;
			}
			default: {
				return 9999;
			}
		}
	}

}
