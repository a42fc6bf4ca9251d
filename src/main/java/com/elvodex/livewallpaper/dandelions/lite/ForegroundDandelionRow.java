/*
 * Holds ten dandelions that share one row index, and gives each of them that row number and a
 * scale worked out from the index. Drawing goes forward through the array. Touches go backward and
 * stop at the first dandelion whose onTouch returns true, so at most one dandelion per row handles
 * a touch.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class ForegroundDandelionRow extends Sprite {
	private static final String TAG = "ForegroundDandelionRow";
	public static int dandelionAmount = 10;
	public int rowPosition;
	ForegroundDandelion[] dandelions = new ForegroundDandelion[10];
	public float scale = 1.0f;

	public ForegroundDandelionRow(Context context, ResourceManager rm,
			Random gen, int rowPosition) {
		super(context, rm, gen);
		this.rowPosition = rowPosition;
		setScale(rowPosition);

		//Load the rows with dandelions
		for (int i = 0; i < dandelions.length; i++) {
			dandelions[i] = new ForegroundDandelion(context, rm, gen, i);
			dandelions[i].setRowNumber(rowPosition);
		}
	}

	@Override
	public void draw(Canvas c, float xOffset) {
		for (int i = 0; i < dandelionAmount; i++) {
			dandelions[i].draw(c, xOffset);
		}
	}

	public void resetPosition(float left, float top) {
		for (int i = 0; i < dandelions.length; i++) {
			dandelions[i].resetPosition(left, top);
		}
	}

	public void onAnimationEnd(Animation a) {

	}

	public void onAnimationRepeat(Animation a) {

	}

	public void onAnimationStart(Animation a) {

	}

	public void onPreferenceChanged(String key) {
		dandelionAmount = 10;
		for (int i = 0; i < dandelions.length; i++) {
			dandelions[i].onPreferenceChanged(key);
			// The scale set in the constructor reaches the dandelions only here, so it applies
			// once a preference change arrives, such as the engine's loadPrefs(null) call.
			dandelions[i].setScale(scale);
		}
	}

	public void onTouch(MotionEvent event) {
		//Run the dandelions in reverse, stopping at the first one that handles the touch
		for (int i = dandelions.length - 1; i >= 0; i--) {
			if (dandelions[i].onTouch(event))
				break;
		}
	}

	public void setScale(int rowPosition) {
		// With 7 rows the divisor is (7-1)*2 = 12, so row 0 gets 0.5, row 3 gets 0.75 and row 6
		// gets 1.0. The divisor is a float, so the fraction is kept.
		float divisor = (ForegroundDandelionGroup.dandelionRowAmount - 1) * 2;
		scale = 0.5f + rowPosition / divisor;
	}

}
