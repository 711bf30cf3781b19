/*
 * A game element that adds nothing to Element's drawing, hit testing and overlap checks.
 */
package com.evvobex.colorstripes;

import android.graphics.Bitmap;
import android.graphics.Region;

public class Blot extends Element {

    public Blot(int x, int y, Region region, Bitmap bitmap, Bitmap shadow){
        super(x, y, region, bitmap, shadow);
    }
}
