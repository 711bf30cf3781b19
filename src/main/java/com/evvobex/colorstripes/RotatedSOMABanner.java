/*
 * A SOMABanner that draws itself turned a quarter-turn counter-clockwise and shifted, so the ad
 * appears sideways.
 */
package com.evvobex.colorstripes;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.smaato.SOMA.SOMABanner;

public class RotatedSOMABanner extends SOMABanner {
	
	public RotatedSOMABanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	@Override
	protected void onDraw(Canvas c) {
		// Translating before rotating makes the shift apply along the screen's axes, not the
		// rotated ones.
		c.translate(-130, 180);
		c.rotate(-90);
		super.onDraw(c);
	}

}
