/*
 * Holds seven rows of foreground dandelions, built once in the constructor, and passes drawing,
 * repositioning, preference changes and touches on to each row. Rows are drawn from index 0
 * upward, so later rows paint over earlier ones. Touches go from the last row back to the first,
 * so the row drawn on top sees a touch first.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class ForegroundDandelionGroup extends Sprite {
	/**
	 * Static and shared by every instance. draw uses it as its loop bound while the other loops
	 * use the array length, so it must stay at or below 7. ForegroundDandelionRow.setScale also
	 * reads it.
	 */
	public static int dandelionRowAmount = 7;
	ForegroundDandelionRow[] dandelionsRows = new ForegroundDandelionRow[7];
	public float scale = 1.0f;

	public ForegroundDandelionGroup(Context context, ResourceManager rm,
			Random gen) {
		super(context, rm, gen);

		//Load the dandelions arrays
		for (int i = 0; i < dandelionsRows.length; i++) {
			dandelionsRows[i] = new ForegroundDandelionRow(context, rm, gen, i);
		}
	}

	@Override
	public void draw(Canvas c, float xOffset) {
		for (int i = 0; i < dandelionRowAmount; i++) {
			dandelionsRows[i].draw(c, xOffset);
		}
	}

	public void resetPosition(float left, float top) {
		for (int i = 0; i < dandelionsRows.length; i++) {
			dandelionsRows[i].resetPosition(left, top);
		}
	}

	public void onAnimationEnd(Animation a) {

	}

	public void onAnimationRepeat(Animation a) {

	}

	public void onAnimationStart(Animation a) {

	}

	public void onPreferenceChanged(String key) {
		dandelionRowAmount = 7;
		for (int i = 0; i < dandelionsRows.length; i++) {
			dandelionsRows[i].onPreferenceChanged(key);
		}
	}

	public void onTouch(MotionEvent event) {
		//Run the dandelion rows in reverse
		for (int i = dandelionsRows.length - 1; i >= 0; i--) {
			dandelionsRows[i].onTouch(event);
		}
	}

}
