/*
 * Checks Polygon.intersect on two-point polygons, where a crossing counts only if it lies within
 * both segments.
 */
package com.evvobex.colorstripes;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PolygonTest {

    private static Polygon segment(int x1, int y1, int x2, int y2) {
        return new Polygon(Arrays.asList(new Point(x1, y1), new Point(x2, y2)));
    }

    @Test
    public void segmentsIntersectOnlyWhereBothReachTheCrossing() {
        Polygon diagonal = segment(0, 0, 10, 10);
        // This segment lies on x + y = 10 and reaches x = 6, past the crossing at (5, 5).
        assertTrue(diagonal.intersect(segment(0, 10, 6, 4)));
        // Its line meets the diagonal at (5, 5), past its own end at x = 4.
        assertFalse(diagonal.intersect(segment(0, 10, 4, 6)));
    }
}
