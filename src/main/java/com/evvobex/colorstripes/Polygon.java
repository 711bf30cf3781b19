/*
 * Models a closed polygon as its vertex list plus the edges joining each vertex to the next, and
 * answers whether two polygons' edges cross and whether a point lies inside. Edge crossing goes
 * through the inner GLine class: a bounding-box test first, then the two lines' intersection
 * point, truncated to integers, checked against both segments' bounds. The point test counts edges
 * crossed at or left of the point along its row and flips a flag for each. A static counter
 * records how many edge pairs reached the exact intersection step.
 */
package com.evvobex.colorstripes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class Polygon {

	private List<Point> nodes;

	private List<GLine> lines;

	// ------------------------- CONSTRUCTORS
	// -------------------------------------------------------------

	public Polygon(final List<Point> nodes) {
		// Edges are built in order and the last node wraps back to node 0, so a one-node list
		// yields a single zero-length edge and an empty list yields none.
		this.nodes = new ArrayList<Point>(nodes);
		lines = new ArrayList<GLine>();
		for (int i = 0; i < nodes.size(); i++) {
			int i1 = (i == nodes.size() - 1 ? 0 : i + 1);
			lines.add(new GLine(nodes.get(i).x, nodes.get(i).y, nodes.get(i1).x, nodes.get(i1).y));
		}
	}

	// ------------------------- PUBLIC METHODS
	// -------------------------------------------------------------

	public List<GLine> getLines() {
		return lines;
	}

	public List<Point> getNodes() {
		return nodes;
	}

	/**
	 * Each call makes a new black Paint and draws every edge as a straight line.
	 */
	public void doDraw(final Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		for (int i = 0; i < lines.size(); i++) {
			canvas.drawLine(lines.get(i).x1, lines.get(i).y1, lines.get(i).x2, lines.get(i).y2, paint);
		}
	}

	/**
	 * Compares every edge of this polygon with every edge of p2 and stops at the first crossing;
	 * touching ends count, as the bound checks are inclusive.
	 */
	public boolean intersect(final Polygon p2) {
		for (int i = 0; i < lines.size(); i++) {
			for (int j = 0; j < p2.lines.size(); j++) {
				if (lines.get(i).intersects(p2.lines.get(j))) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean contains(int x, int y) {
		
		int x_intersection;
		Point p1, p2;
		boolean result = false;
		
		for (int i = 0; i < nodes.size(); i++) {
			
			int i1 = (i == nodes.size() - 1 ? 0 : i + 1);
			p1 = nodes.get(i);
			p2 = nodes.get(i1);
			
			// A horizontal edge is skipped because a row never crosses it, and its dy of zero
			// would divide by zero below.
			if ((p1.y-p2.y) == 0) {
				continue;
			}
			
			// An edge counts when y is at or past its smaller end's y and before its larger end's
			// y, so a vertex that two edges share is counted once.
			if ((y < p1.y) == (y < p2.y)) {
				continue;
			}
			
			int dx = p2.x - p1.x;
			int dy = p2.y - p1.y;
			
			// Example: edge (0,0)-(10,10) at y=5 gives 0 + 5*10/10 = 5, so any x of 5 or more
			// flips the result; integer division truncates toward zero.
			x_intersection = p1.x + (y - p1.y) * dx / dy;
			
			if (x_intersection <= x) {
				result = !result;
			}
		}
		
		return result;
	}

	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	class GLine {

		/**
		 * k and b hold the slope and intercept of y = kx + b and are set only for LINE_NORMAL;
		 * LINE_X marks a vertical segment, including a single point, and LINE_Y a horizontal one.
		 */
		private double k, b;
		private int x1, y1, x2, y2;
		private int lineType;

		private final static int LINE_NORMAL = 1;
		private final static int LINE_X = 2;
		private final static int LINE_Y = 3;

		public GLine(final int x1, final int y1, final int x2, final int y2) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;

			if (x1 == x2) {
				lineType = LINE_X;
			} else if (y1 == y2) {
				lineType = LINE_Y;
			} else {
				lineType = LINE_NORMAL;
				// Example: (0,0)-(2,4) gives k = 4/2 = 2 and b = 0 - 2*0 = 0.
				k = (double) (y2 - y1) / (x2 - x1);
				b = y1 - k * x1;
			}
		}

		/**
		 * Both segments' bounds are checked against the truncated intersection point.
		 */
		public boolean intersects(final GLine l2) {
			if (!isPreliminaryIntersects(l2)) {
				return false;
			}
			Point intersection = getIntersectionPoint(l2);
			counter++;
			return intersection != null && isLineBoundContainsPoint(intersection.x, intersection.y)
					&& l2.isLineBoundContainsPoint(intersection.x, intersection.y);
		}

		/**
		 * True when the two segments' bounding boxes overlap or touch, which rules out far-apart
		 * pairs before any division is done.
		 */
		public boolean isPreliminaryIntersects(final GLine l2) {

			// Чтобы не делать несколько проверок, рассмотрим просто преждевременное условие непересечения

			if (Math.max(x1, x2) < Math.min(l2.x1, l2.x2)) {
				return false;
			}

			if (Math.min(x1, x2) > Math.max(l2.x1, l2.x2)) {
				return false;
			}

			if (Math.max(y1, y2) < Math.min(l2.y1, l2.y2)) {
				return false;
			}

			if (Math.min(y1, y2) > Math.max(l2.y1, l2.y2)) {
				return false;
			}
			return true;
		}

		public boolean isLineBoundContainsPoint(final int x, final int y) {
			return (((x >= x1 && x <= x2) || (x <= x1 && x >= x2))
					&& ((y >= y1 && y <= y2) || (y <= y1 && y >= y2)));
		}

		public Point getIntersectionPoint(final GLine l2) {
			// Two vertical or two horizontal segments are parallel, so they get no point even when
			// they overlap.
			if (LINE_X == lineType && LINE_X == l2.lineType) {
				return null;
			}
			if (LINE_Y == lineType && LINE_Y == l2.lineType) {
				return null;
			}
			if (LINE_Y == lineType && LINE_X == l2.lineType) {
				return new Point(l2.x1, y1);
			}
			if (LINE_X == lineType && LINE_Y == l2.lineType) {
				return new Point(x1, l2.y1);
			}
			if (LINE_X == lineType && LINE_NORMAL == l2.lineType) {
				return new Point(x1, (int) (l2.k * x1 + l2.b));
			}
			if (LINE_Y == lineType && LINE_NORMAL == l2.lineType) {
				return new Point((int) ((y1 - l2.b) / l2.k), y1);
			}
			if (LINE_NORMAL == lineType && LINE_X == l2.lineType) {
				return new Point(l2.x1, (int) (k * l2.x1 + b));
			}
			if (LINE_NORMAL == lineType && LINE_Y == l2.lineType) {
				return new Point((int) ((l2.y1 - b) / k), l2.y1);
			}
			// Both lines are sloped here: solving kx + b = l2.k x + l2.b gives x, then y follows
			// from this line's equation, each truncated to int.
			int res_x = (int) ((b - l2.b) / (l2.k - k));
			int res_y = (int) (k * res_x + b);
			return new Point(res_x, res_y);
		}

	}

	/**
	 * Shared by all polygons and raised by GLine.intersects for each edge pair that passes the
	 * bounding-box test.
	 */
	public static int counter = 0;
}
