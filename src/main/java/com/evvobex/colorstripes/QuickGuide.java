/*
 * Shows the quick guide layout over a background cut from the display_game drawable: its top-left
 * region, as wide and tall as the default display, is cropped and set as the window background.
 */
package com.evvobex.colorstripes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

public class QuickGuide extends Activity {
    
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_guide);
        
        // Установка соответствующего фона для активити
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.display_game);
		final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// Bitmap.createBitmap throws if that region extends past the decoded image, so the
		// drawable must be at least the display's size.
		BitmapDrawable bitmapDrawable = new BitmapDrawable(Bitmap.createBitmap(bitmap, 0, 0, display.getWidth(), display.getHeight()));		
		getWindow().setBackgroundDrawable(bitmapDrawable);
        
    }
}
