/*
 * Base for drawable game pieces: each keeps a top-left position, a picture, its shadow and a
 * Region for hit tests. doDraw paints the shadow first so the picture lands on top of it.
 */
package com.evvobex.colorstripes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Region;

public abstract class Element {
    protected Bitmap bitmap;
    protected Bitmap shadow;
    protected Region region;
    protected int x;
    protected int y;

    public Element(int x, int y, Region region, Bitmap bitmap, Bitmap shadow){
        this.x = x;
        this.y = y;
        this.region = region;
        this.bitmap = bitmap;
        this.shadow = shadow;
    }

    public void doDraw(Canvas canvas) {
        canvas.drawBitmap(shadow, x, y, null);
        canvas.drawBitmap(bitmap, x, y, null);
    }

    public boolean contains(int x, int y){
        // ElementFactory places the region at the element's position, so points are screen
        // coordinates.
        return region.contains(x, y);
    }

    public boolean intersect(Element e) {
        boolean ret = false;
        // quickReject is a cheap test whose true result guarantees no overlap; otherwise the exact
        // intersection is taken on a copy, so this region stays intact, and op returns whether
        // anything overlaps.
        if(region.quickReject(e.region)) {
            ret = false;
        }
        else {
            Region temp = new Region(this.region);
            ret = temp.op(e.region, Region.Op.INTERSECT);
        }
        return ret;
    }
}
