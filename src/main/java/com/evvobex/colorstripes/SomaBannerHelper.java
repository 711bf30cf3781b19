package com.evvobex.colorstripes;

import com.smaato.SOMA.SOMABanner;

public class SomaBannerHelper {

	/**
	 * Publisher and ad IDs are static, so they apply to every banner; colour 0 is fully
	 * transparent ARGB.
	 */
	public static void initSomaBanner(SOMABanner banner) {
		// Smaato Soma banner settings
		SOMABanner.setPubID("YOUR_PUB_ID");
		SOMABanner.setAdID("YOUR_AD_ID");
		SOMABanner.setMediaType("ALL");
		
		banner.setDevMode(false); // Development mode off
		
		banner.setAnimationOn(false); // If set to true, the fading animation on banner is turned on.
					
		banner.nextAd(30);
		
		banner.fetchDrawableOnThread();
		
		banner.setHideWhenError(true);
		
		banner.setAutoRefresh(true); // Enable autorefresh of ads
		
		banner.setBackgroundColor(0); // Transparent background
	}
}
