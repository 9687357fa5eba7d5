// Stand-in for AdMob's AdView (no ad network here): a banner view that loads a blank ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private final AdLoader loader = new AdLoader();
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/**
	 * The ad unit id is ignored in this stub, unlike AdMob, whose AdView requests its ads for that
	 * unit.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		loader.setListener(listener);
	}

	public void loadAd(AdRequest request) {
		loader.load();
	}

	public void destroy() {
		loader.setListener(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
				resolveSize((int) (adSize.height * density), heightMeasureSpec));
	}
}
