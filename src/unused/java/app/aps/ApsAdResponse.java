/*
 * Exposes the response's refreshLoader as an ApsAdRequest, created lazily on first call: an
 * existing ApsAdRequest is reused, any other loader is wrapped by the copy constructor, and the
 * result is cached.
 */
package app.aps;

import com.amazon.device.ads.DTBAdResponse;

public class ApsAdResponse extends DTBAdResponse
{

	private ApsAdRequest adLoader;

	public ApsAdRequest getApsAdLoader() {

		if (adLoader == null) {

			if (this.refreshLoader instanceof ApsAdRequest) {

				this.adLoader = (ApsAdRequest) this.refreshLoader;

			} else if (this.refreshLoader != null) {

				this.setAdLoader(new ApsAdRequest(this.refreshLoader));
			}
		}
		// Null while refreshLoader is null; the next call tries again because nothing was cached.
		return adLoader;
	}

	@Override
	public ApsAdRequest getAdLoader() {
		return getApsAdLoader();
	}

	void setAdLoader(final ApsAdRequest adLoader) {

		this.adLoader = adLoader;
	}
}
