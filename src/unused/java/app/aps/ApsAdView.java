/*
 * Ad view that keeps its response only through a weak reference, so the view does not keep it
 * alive, and reports each touch to DetectTouchUtils before normal dispatch; cleanup is overridden
 * to do nothing.
 */
package app.aps;

import android.view.MotionEvent;

import com.amazon.device.ads.DTBAdView;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import java.lang.ref.WeakReference;

public class ApsAdView extends DTBAdView
{

	WeakReference<ApsAdResponse> adRef;

	/**
	 * Null when no response was set or it has been garbage collected.
	 */
	private ApsAdResponse getApsAd() {

		if (adRef != null) {
			return adRef.get();
		}
		return null;
	}

	protected ApsAdView()
	{
		super(null);
	}

	@Override
	public void cleanup() {
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

		// isSdkReady is fixed at true, so measurement always goes to the superclass.
		boolean isSdkReady = true;

		if (!isSdkReady) {
			setMeasuredDimension(0, 0);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Reported first, so the touch is recorded whatever the dispatch returns.
		DetectTouchUtils.viewOnTouch("com.amazon.device.ads", this, me);
		return super.dispatchTouchEvent(me);
	}

	public void setApsAd(final ApsAdResponse apsAd) {

		this.adRef = new WeakReference<>(apsAd);

	}
}
