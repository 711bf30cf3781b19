package com.evvobex.colorstripes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;

/**
 * Stripe element that can be touched through its own touchRegion and can be drawn rotated about
 * one of its ends.
 */
public class Line extends Element  {

    /** A region that can be touched.*/
    private Region touchRegion;

    /** Indication that the line should be rotated.*/
    private boolean rotate;

    /** Rotation degrees of the line. */
    private float degrees;

    /** Indication that the line is rotated directly by its degrees.*/
    private boolean rotateUp;

    /** Line type. Decides along which axis the line is offset by its length when it is mirrored.
     */
    private int lineType;

    /** Length of the line.*/
    private int lineLength;

    /**
     * Constructor.
     * @param x Left coordinate.
     * @param y Upper coordinate.
     * @param region Original region.
     * @param touchRegion A region that can be touched.
     * @param bitmap The element image.
     * @param shadow The shadow of the element.
     * @param rotate Indication that the line should be rotated.
     * @param rotateUp Indication that the line is rotated directly by its degrees.
     * @param degrees Rotation degrees of the line.
     * @param lineType Line type. Decides along which axis the line is offset by its length when it is mirrored.
     * @param lineLength Length of the line.
     */
    public Line(int x, int y, Region region, Region touchRegion, Bitmap bitmap, Bitmap shadow,
                boolean rotate, boolean rotateUp, float degrees, int lineType, int lineLength) {
        super(x, y, region, bitmap, shadow);
        this.touchRegion = touchRegion;
        this.rotate = rotate;
        this.degrees = degrees;
        this.rotateUp = rotateUp;
        this.lineType = lineType;
        this.lineLength = lineLength;
    }

    public boolean contains(int x, int y) {
        return touchRegion.contains(x, y);
    }

    /**
     * Draws the element.
     * @param canvas Canvas for drawing the element.
     */
    @Override
    public void doDraw(Canvas canvas) {
        // Unrotated lines use the base Element drawing.
        if (rotate) {
            final Paint filterPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Matrix matrix = new Matrix();
            if (rotateUp) {
                // Rotates about the top-left corner by the given degrees.
                matrix.preTranslate(x, y);
                matrix.preRotate(degrees);
            } else {
                if (Constants.LINE_TYPE_VER == lineType) {
                    // Mirrored lines are anchored at the far end, offset by lineLength along y for
                    // vertical lines and along x otherwise.
                    matrix.preTranslate(x, y + lineLength);
                    // Mirrors the angle while keeping its sign, for example 30 becomes 150 and -30
                    // becomes -150.
                    matrix.preRotate(degrees < 0 ? -(180 - Math.abs(degrees)) : 180 - Math.abs(degrees));
                } else {
                    matrix.preTranslate(x + lineLength, y);
                    matrix.preRotate(degrees < 0 ? -(180 - Math.abs(degrees)) : 180 - Math.abs(degrees));
                }
            }
            // The shadow is drawn first with the same matrix so it lies under the line.
            canvas.drawBitmap(shadow, matrix, filterPaint);
            canvas.drawBitmap(bitmap, matrix, filterPaint);
        } else {
            super.doDraw(canvas);
        }
    }
}
