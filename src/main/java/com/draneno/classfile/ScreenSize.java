package com.draneno.classfile;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display size in pixels as seen in portrait: X is the smaller dimension, Y the larger, whatever
 * the orientation at construction.
 */
public class ScreenSize {
	private int x;
	private int y;
	private float density;

	public ScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		x = Math.min(dm.widthPixels, dm.heightPixels);
		y = Math.max(dm.widthPixels, dm.heightPixels);
		density = dm.density;
	}

	public int getScreenSizeX() {
		return x;
	}

	public int getScreenSizeY() {
		return y;
	}

	public float getdensity() {
		return density;
	}
}
