/*
 * Stand-in for the Smaato SOMA ad SDK's banner view, which is not available here. It is a plain
 * View with only the members that the game calls; it fetches and shows no ad.
 */
package com.smaato.SOMA;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SOMABanner extends View {

    public SOMABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setPubID(String pubId) {
    }

    public static void setAdID(String adId) {
    }

    public static void setMediaType(String mediaType) {
    }

    public void setDevMode(boolean devMode) {
    }

    public void setAnimationOn(boolean animationOn) {
    }

    public void nextAd(int seconds) {
    }

    public void fetchDrawableOnThread() {
    }

    public void setHideWhenError(boolean hide) {
    }

    public void setAutoRefresh(boolean autoRefresh) {
    }
}
