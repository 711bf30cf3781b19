/*
 * Loads line and blot artwork in nine colours, each with a matching shadow, makes the vertical
 * lines by rotating the horizontal ones, and turns every line and blot picture into a Region of
 * its non-transparent pixels for hit testing. All arrays share one colour index, and the getters
 * choose an entry by that index and, for lines, by LINE_TYPE_HOR versus any other type. The
 * constructor does all the work up front, and clear recycles the bitmaps and drops every array,
 * after which any getter call throws.
 */
package com.evvobex.colorstripes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;

public class ElementBitmapProvider {
    private Bitmap[] horLines;
    private Bitmap[] verLines;
    private Bitmap[] horLineShadows;
    private Bitmap[] verLineShadows;
    private Region[] horLineRegions;
    private Region[] verLineRegions;
    private Bitmap[] blots;
    private Bitmap[] blotShadows;
    private Region[] blotRegions;

    public ElementBitmapProvider(Resources resources) {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        // Index i stands for the same colour in every array, blue at 0 through yellow at 8, and
        // the getters rely on that shared order.
        horLines = new Bitmap[Constants.LINE_COLOR_COUNT];
        horLines[0] = BitmapFactory.decodeResource(resources, R.drawable.line_blue, opts);
        horLines[1] = BitmapFactory.decodeResource(resources, R.drawable.line_dark_blue, opts);
        horLines[2] = BitmapFactory.decodeResource(resources, R.drawable.line_dark_green, opts);
        horLines[3] = BitmapFactory.decodeResource(resources, R.drawable.line_dark_violet, opts);
        horLines[4] = BitmapFactory.decodeResource(resources, R.drawable.line_orange, opts);
        horLines[5] = BitmapFactory.decodeResource(resources, R.drawable.line_red, opts);
        horLines[6] = BitmapFactory.decodeResource(resources, R.drawable.line_salat_green, opts);
        horLines[7] = BitmapFactory.decodeResource(resources, R.drawable.line_violet, opts);
        horLines[8] = BitmapFactory.decodeResource(resources, R.drawable.line_yellow, opts);

        horLineShadows = new Bitmap[Constants.LINE_COLOR_COUNT];
        horLineShadows[0] = BitmapFactory.decodeResource(resources, R.drawable.line_shadow_blue, opts);
        horLineShadows[1] = BitmapFactory.decodeResource(resources, R.drawable.line_shadow_dark_blue, opts);
        horLineShadows[2] = BitmapFactory.decodeResource(resources, R.drawable.line_shadow_dark_green, opts);
        horLineShadows[3] = BitmapFactory.decodeResource(resources, R.drawable.line_shadow_dark_violet, opts);
        horLineShadows[4] = BitmapFactory.decodeResource(resources, R.drawable.line_shadow_orange, opts);
        horLineShadows[5] = BitmapFactory.decodeResource(resources, R.drawable.line_shadow_red, opts);
        horLineShadows[6] = BitmapFactory.decodeResource(resources, R.drawable.line_shadow_salat_green, opts);
        horLineShadows[7] = BitmapFactory.decodeResource(resources, R.drawable.line_shadow_violet, opts);
        horLineShadows[8] = BitmapFactory.decodeResource(resources, R.drawable.line_shadow_yellow, opts);

        verLines = new Bitmap[Constants.LINE_COLOR_COUNT];
        verLineShadows = new Bitmap[Constants.LINE_COLOR_COUNT];

        // Each vertical picture is the horizontal one rotated 90 degrees with filtering, so width
        // and height swap: a 300x20 line becomes 20x300. The shadow gets the same matrix, so it
        // stays aligned with its line.
        for(int i=0; i < horLines.length; i++) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            verLines[i] = Bitmap.createBitmap(horLines[i], 0, 0, horLines[i].getWidth(), horLines[i].getHeight(), matrix, true);
            verLineShadows[i] = Bitmap.createBitmap(horLineShadows[i], 0, 0, horLineShadows[i].getWidth(), horLineShadows[i].getHeight(), matrix, true);
        }

        blots = new Bitmap[Constants.BLOT_COLOR_COUNT];
        blots[0] = BitmapFactory.decodeResource(resources, R.drawable.blot_blue, opts);
        blots[1] = BitmapFactory.decodeResource(resources, R.drawable.blot_dark_blue, opts);
        blots[2] = BitmapFactory.decodeResource(resources, R.drawable.blot_dark_green, opts);
        blots[3] = BitmapFactory.decodeResource(resources, R.drawable.blot_dark_violet, opts);
        blots[4] = BitmapFactory.decodeResource(resources, R.drawable.blot_orange, opts);
        blots[5] = BitmapFactory.decodeResource(resources, R.drawable.blot_red, opts);
        blots[6] = BitmapFactory.decodeResource(resources, R.drawable.blot_salat_green, opts);
        blots[7] = BitmapFactory.decodeResource(resources, R.drawable.blot_violet, opts);
        blots[8] = BitmapFactory.decodeResource(resources, R.drawable.blot_yellow, opts);

        blotShadows = new Bitmap[Constants.BLOT_COLOR_COUNT];
        blotShadows[0] = BitmapFactory.decodeResource(resources, R.drawable.blot_shadow_blue, opts);
        blotShadows[1] = BitmapFactory.decodeResource(resources, R.drawable.blot_shadow_dark_blue, opts);
        blotShadows[2] = BitmapFactory.decodeResource(resources, R.drawable.blot_shadow_dark_green, opts);
        blotShadows[3] = BitmapFactory.decodeResource(resources, R.drawable.blot_shadow_dark_violet, opts);
        blotShadows[4] = BitmapFactory.decodeResource(resources, R.drawable.blot_shadow_orange, opts);
        blotShadows[5] = BitmapFactory.decodeResource(resources, R.drawable.blot_shadow_red, opts);
        blotShadows[6] = BitmapFactory.decodeResource(resources, R.drawable.blot_shadow_salat_green, opts);
        blotShadows[7] = BitmapFactory.decodeResource(resources, R.drawable.blot_shadow_violet, opts);
        blotShadows[8] = BitmapFactory.decodeResource(resources, R.drawable.blot_shadow_yellow, opts);

        // Regions are built from the pictures, not the shadows, so only coloured pixels count for
        // hits; they use the picture's own coordinates starting at 0,0, and vertical regions come
        // from the rotated bitmaps.
        horLineRegions = new Region[Constants.LINE_COLOR_COUNT];
        for(int i = 0; i < horLines.length; i++) {
            horLineRegions[i] = convertBitmapToRegion(horLines[i]);
        }

        verLineRegions = new Region[Constants.LINE_COLOR_COUNT];
        for(int i = 0; i < verLines.length; i++) {
            verLineRegions[i] = convertBitmapToRegion(verLines[i]);
        }

        blotRegions = new Region[Constants.BLOT_COLOR_COUNT];
        for(int i = 0; i < blots.length; i++) {
            blotRegions[i] = convertBitmapToRegion(blots[i]);
        }
    }

    /**
     * Returns null for an index at or past the colour count, while a negative index throws
     * ArrayIndexOutOfBoundsException. Any line type other than LINE_TYPE_HOR, including unknown
     * values, selects the vertical version. The next two line getters follow the same rules.
     */
    public Bitmap getLineBitmapByColor(int colorIndex, int lineType) {
        Bitmap ret = null;
        if(colorIndex < horLines.length) {
            if(Constants.LINE_TYPE_HOR == lineType) {
                ret = horLines[colorIndex];
            }
            else {
                ret = verLines[colorIndex];
            }
        }
        return ret;
    }

    public Bitmap getLineShadowBitmapByColor(int colorIndex, int lineType) {
        Bitmap ret = null;
        if(colorIndex < horLines.length) {
            if(Constants.LINE_TYPE_HOR == lineType) {
                ret = horLineShadows[colorIndex];
            }
            else {
                ret = verLineShadows[colorIndex];
            }
        }
        return ret;
    }

    public Region getLineRegionByColor(int colorIndex, int lineType) {
        Region ret = null;
        if(colorIndex < horLines.length) {
            if(Constants.LINE_TYPE_HOR == lineType) {
                ret = horLineRegions[colorIndex];
            }
            else {
                ret = verLineRegions[colorIndex];
            }
        }
        return ret;
    }

    /**
     * Same bounds rule as the line getters: null past the end, and an exception for negative
     * indices; the two blot getters below behave alike.
     */
    public Bitmap getBlotBitmapByColor(int colorIndex) {
        Bitmap ret = null;
        if(colorIndex < blots.length) {
            ret = blots[colorIndex];
        }
        return ret;
    }

    public Bitmap getBlotShadowBitmapByColor(int colorIndex) {
        Bitmap ret = null;
        if(colorIndex < blotShadows.length) {
            ret = blotShadows[colorIndex];
        }
        return ret;
    }

    public Region getBlotRegionByColor(int colorIndex) {
        Region ret = null;
        if(colorIndex < blotRegions.length) {
            ret = blotRegions[colorIndex];
        }
        return ret;
    }

    /**
     * Scans row by row and adds each horizontal run of non-transparent pixels as a rectangle one
     * pixel tall. Only a pixel exactly equal to Color.TRANSPARENT counts as a gap, so partly
     * transparent pixels are included. For row 5 with opaque pixels 3..7, the run becomes left 3,
     * top 5, right 8, bottom 6. An all-transparent or zero-sized bitmap gives an empty Region.
     */
    public Region convertBitmapToRegion(Bitmap map) {
        Region ret = new Region();
        ret.setEmpty();
        boolean isInOpaqueArea = false;
        Rect rect = new Rect(0, 0, 0, 0);

        for(int y=0; y < map.getHeight(); y++) {
            for(int x=0; x < map.getWidth(); x++) {
                if(!isInOpaqueArea) {
                    // not in opaque area
                    if(map.getPixel(x, y) != Color.TRANSPARENT) {
                        // opaque color was found
                        isInOpaqueArea = true;
                        rect.left = x;
                        rect.top = y;
                        rect.bottom = y + 1;
                    }
                }
                else {
                    // scan in opaque area
                    if(map.getPixel(x, y) == Color.TRANSPARENT) {
                        // opaque area is over
                        isInOpaqueArea = false;
                        rect.right = x;
                        // add rect to Region
                        ret.op(rect, Region.Op.UNION);
                    }
                }
            }

            // A run that reaches the last column is closed at the bitmap width, and the flag is
            // reset so that no run carries over into the next row.
            if(isInOpaqueArea) {
                // line is finished. Add current rect to Region
                isInOpaqueArea = false;
                rect.right = map.getWidth();
                ret.op(rect, Region.Op.UNION);
            }
        }

        return ret;
    }

    /**
     * Recycles every bitmap, using the line count for all six arrays; Regions hold no pixel data
     * to free and are simply dropped. Call clear only once no element still draws these bitmaps,
     * because drawing a recycled bitmap throws, and a second clear or any later getter call hits a
     * null array.
     */
    public void clear() {
        for(int i=0; i < horLines.length; i++) {
            horLines[i].recycle();
            verLines[i].recycle();
            horLineShadows[i].recycle();
            verLineShadows[i].recycle();
            blots[i].recycle();
            blotShadows[i].recycle();
        }

        horLines = null;
        verLines = null;
        horLineShadows = null;
        verLineShadows = null;
        blots = null;
        blotShadows = null;
        blotRegions = null;
        horLineRegions = null;
        verLineRegions = null;
    }
}
