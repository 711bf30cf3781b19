/*
 * Places game pieces at random spots inside the game area and returns them as Line and Blot
 * objects whose regions are already moved into place. Colors come from a separate bag for each
 * kind of piece. Each bag hands out every index once before it refills, so a color repeats only
 * after a full cycle. Lines alternate between horizontal and vertical. When diagonal play is on, a
 * line may also be tilted by a random angle, limited by the free space above or below it. Shapes
 * and bitmaps all come from one ElementBitmapProvider, which clear releases; after that the
 * factory cannot build elements.
 */
package com.evvobex.colorstripes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Builds lines and blots at random positions inside the game area. Each Random gets its own seed,
 * so the draws of different generators are independent.
 */
public class ElementFactory {
    private ElementBitmapProvider elementBitmapProvider;
    /**
     * Both color bags draw from this generator, but the bags are separate lists, so drawing a line
     * color never removes a blot color.
     */
    private Random colorRandomGenerator = new Random();
    private Random lineTypeGenerator = new Random();
    private Random lineXRandomGenerator = new Random();
    private Random lineYRandomGenerator = new Random();
    private Random blotXRandomGenerator = new Random();
    private Random blotYRandomGenerator = new Random();
    /**
     * For each line this draws, in order, the pivot choice, whether to tilt, and the tilt
     * direction when a tilt happens.
     */
    private Random booleanGenerator = new Random();
    private Random degreesGenerator = new Random();

    /**
     * Holds the color indices not yet handed out in the current cycle. getNextColor refills the
     * list when it is empty and removes one index on each draw.
     */
    private List<Integer> lineColors = new ArrayList<Integer>();
    private List<Integer> blotColors = new ArrayList<Integer>();

    private int gameAreaX;
    private int gameAreaY;
    private int gameAreaWidth;
    private int gameAreaHeight;
    private int lineColorCount;
    private int blotColorCount;
    private boolean playWithDiagonalStripes;
    private Resources resources;
    /**
     * Starts false, so the first line is vertical.
     */
    private boolean horizontal;

    public ElementFactory(int gameAreaX, int gameAreaY, int gameAreaWidth, int gameAreaHeight, int lineColorCount, int blotColorCount, Resources resources, boolean playWithDiagonalStripes) {
        this.gameAreaX = gameAreaX;
        this.gameAreaY = gameAreaY;
        this.gameAreaWidth = gameAreaWidth;
        this.gameAreaHeight = gameAreaHeight;
        this.lineColorCount = lineColorCount;
        this.blotColorCount = blotColorCount;
        this.resources = resources;
        this.playWithDiagonalStripes = playWithDiagonalStripes;
        this.elementBitmapProvider = new ElementBitmapProvider(resources);
    }

    public Line createLine() {
        int lineColor = getNextColor(lineColors, lineColorCount);
        // line types alternate between horizontal and vertical
        int lineType = horizontal ? Constants.LINE_TYPE_HOR : Constants.LINE_TYPE_VER;
        horizontal = !horizontal;
        // new Region makes a private copy, so the translate and setPath below leave the provider's
        // template untouched.
        Region lineRegion = new Region(elementBitmapProvider.getLineRegionByColor(lineColor, lineType));
        int touchMargin = (int)resources.getDimension(R.dimen.touch_margin);

        // nextInt needs a positive bound, so the game area must be strictly wider and taller than
        // the shape, or this throws IllegalArgumentException. The offset falls in [0, area -
        // size), which keeps the whole box inside.
        int x = gameAreaX + lineXRandomGenerator.nextInt(gameAreaWidth - lineRegion.getBounds().width());
        int y = gameAreaY + lineYRandomGenerator.nextInt(gameAreaHeight - lineRegion.getBounds().height());

        // These bounds are read before any translate, so they describe the template at its own
        // position.
        Rect lineRegionBounds = lineRegion.getBounds();
        // The touch area is the template box grown by touchMargin on every side. It stays a plain
        // rectangle even when the shape is not one.
        Rect lineRegionBoundsWithTouchMargins = new Rect(
            lineRegionBounds.left - touchMargin,
            lineRegionBounds.top - touchMargin,
            lineRegionBounds.right + touchMargin,
            lineRegionBounds.bottom + touchMargin
        );

        int lineLength;

        // Length is measured along the stripe. It also gives the far-end pivot used below when
        // rotateUp is false.
        if (Constants.LINE_TYPE_HOR == lineType) {
            lineLength = lineRegionBounds.width();
        } else {
            lineLength = lineRegionBounds.height();
        }

        float rotateDegree = 0f;
        // Clip used by setPath. It spans from the origin to the area's right and bottom edges, so
        // any part of a tilted shape outside it is cut off.
        Region gameAreaRegion = new Region(0, 0, gameAreaX + gameAreaWidth, gameAreaY + gameAreaHeight);
        boolean rotateUp = booleanGenerator.nextBoolean();
        Region lineTouchRegion = new Region(lineRegionBoundsWithTouchMargins);

        // The boolean is drawn first, so it is consumed even when diagonal play is off.
        boolean rotate = booleanGenerator.nextBoolean() && playWithDiagonalStripes;
        if (rotate) {
            if (Constants.LINE_TYPE_HOR == lineType) {
                // Space above counts from the area top minus one stripe height; below, two heights
                // are reserved. Example: top 0, y 300, height 20 gives 280 above, and with width
                // 200 the up-left limit is atan2(280, 200), about 54.46 degrees.
                int freeSpaceTopLeft = y - gameAreaY - lineRegionBounds.height();
                int freeSpaceDownRight = gameAreaHeight - (y - gameAreaY) - lineRegionBounds.height() * 2;
                // Up-left is taken only on a false draw with at least one stripe height free
                // above; otherwise the stripe tilts down-right.
                if (!booleanGenerator.nextBoolean() && freeSpaceTopLeft >= lineRegionBounds.height()) {
                    // line can be rotated up left;
                    rotateDegree = -(float)Math.toDegrees(Math.atan2(freeSpaceTopLeft, lineRegionBounds.width()));
                } else {
                    // line is rotated down right;
                    rotateDegree = (float)Math.toDegrees(Math.atan2(freeSpaceDownRight, lineRegionBounds.width()));
                }
            } else {
                // Vertical stripes measure free space left and right of x. Tilting toward the left
                // needs at least two widths free.
                int freeSpaceTopLeft = x - gameAreaX - lineRegionBounds.width();
                int freeSpaceDownRight = gameAreaWidth - (x - gameAreaX) - lineRegionBounds.width();
                if (!booleanGenerator.nextBoolean() && freeSpaceTopLeft >= lineRegionBounds.width() * 2) {
                    // line can be rotated up right;
                    rotateDegree = (float)Math.toDegrees(Math.atan2(freeSpaceTopLeft, lineRegionBounds.height()));
                } else {
                    // line is rotated down left;
                    rotateDegree = -(float)Math.toDegrees(Math.atan2(freeSpaceDownRight, lineRegionBounds.height()));
                }
            }

            // The computed angle is only an upper limit. The actual tilt is drawn from 0 up to one
            // below its rounded size and keeps its sign. Example: 54.46 rounds to 54, giving a
            // draw in 0..53.
            int newDegrees = Math.round(Math.abs(rotateDegree));
            if (newDegrees > 0){
                newDegrees = degreesGenerator.nextInt(newDegrees);
            } else {
                newDegrees = 0;
            }
            // A zero draw stays zero whatever the sign.
            rotateDegree = Math.signum(rotateDegree) > 0 ? newDegrees : newDegrees * -1;

            // The pre-calls compose so that the rotation applies first, about the template origin,
            // and the translation second. If rotateUp is false, the origin goes to the far end and
            // the angle becomes 180 minus its size with the same sign, so 30 becomes 150 and -30
            // becomes -150.
            Matrix m = new Matrix();
            if (rotateUp) {
                m.preTranslate(x, y);
                m.preRotate(rotateDegree);
            } else {
                if (Constants.LINE_TYPE_VER == lineType) {
                    m.preTranslate(x, y + lineLength);
                    m.preRotate(rotateDegree < 0 ? -(180 - Math.abs(rotateDegree)) : 180 - Math.abs(rotateDegree));
                } else {
                    m.preTranslate(x + lineLength, y);
                    m.preRotate(rotateDegree < 0 ? -(180 - Math.abs(rotateDegree)) : 180 - Math.abs(rotateDegree));
                }
            }

            // The shape and the touch rectangle get the same matrix, so the touch area tilts with
            // the stripe. setPath replaces each region with its transformed outline, clipped.
            Path path = lineRegion.getBoundaryPath();
            path.transform(m);
            lineRegion.setPath(path, gameAreaRegion);

            path = lineTouchRegion.getBoundaryPath();
            path.transform(m);
            lineTouchRegion.setPath(path, gameAreaRegion);

        } else {
            // Without a tilt, a plain translate moves both regions by (x, y).
            lineRegion.translate(x, y);
            lineTouchRegion.translate(x, y);
        }

        return new Line(
            x, y,
            lineRegion, lineTouchRegion,
            elementBitmapProvider.getLineBitmapByColor(lineColor, lineType),
            elementBitmapProvider.getLineShadowBitmapByColor(lineColor, lineType),
            rotate, rotateUp, rotateDegree, lineType, lineLength
        );
    }

    public Blot createBlot() {
        int blotColor = getNextColor(blotColors, blotColorCount);
        Region blotRegion = new Region(elementBitmapProvider.getBlotRegionByColor(blotColor));
        Rect bounds = blotRegion.getBounds();
        // The template may not start at (0,0). Subtracting its left and top puts the visible box,
        // not the template origin, at the random spot. Example: left 10, area x 0 and a draw of 50
        // give x 40, so after the translate the left edge sits at 50.
        int startX = bounds.left;
        int startY = bounds.top;

        Bitmap blotBitmap = elementBitmapProvider.getBlotBitmapByColor(blotColor);

        // As for lines, the area must exceed the blot's size, or nextInt throws.
        int x = gameAreaX + blotXRandomGenerator.nextInt(gameAreaWidth - bounds.width()) - startX;
        int y = gameAreaY + blotYRandomGenerator.nextInt(gameAreaHeight - bounds.height()) - startY;

        blotRegion.translate(x, y);

        return new Blot(
            x, y,
            blotRegion,
            blotBitmap,
            elementBitmapProvider.getBlotShadowBitmapByColor(blotColor)
        );
    }

    /**
     * Draws without replacement from a bag holding 0..count-1 and refills it once it is empty.
     * Example: with count 3, three calls return 0, 1 and 2 in some order, then a new cycle starts.
     * With count 0 the bag stays empty and nextInt(0) throws.
     */
    public int getNextColor(List<Integer> colors, int count) {
        if (colors.isEmpty()) {
            for (int i = 0; i < count; i++) {
                colors.add(i);
            }
        }

        int colorIndex = colorRandomGenerator.nextInt(colors.size());
        // remove(int) removes by position and returns the stored Integer, which is unboxed as the
        // color index.
        return colors.remove(colorIndex);
    }

    /**
     * Once the provider is null, any later createLine or createBlot throws NullPointerException.
     */
    public void clear() {
        elementBitmapProvider.clear();
        elementBitmapProvider = null;
    }
}
