/*
 * Wraps a growable list of Rect objects filled through addRect; getRects returns the live list
 * itself, so changes made through it reach this collection.
 */
package com.evvobex.colorstripes;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class RectCollection {
	
	private List <Rect> rects;
	
	// ------------------------ CONSTRUCTORS --------------------------------------------------------
	
	public RectCollection() {
		rects = new ArrayList <Rect>();
	}
	
	// ------------------------- PUBLIC METHODS ------------------------------------------------------
	
	public void addRect (Rect rect) {
		rects.add(rect);
	}
	
	public List<Rect> getRects() {
		return rects;
	}

}
