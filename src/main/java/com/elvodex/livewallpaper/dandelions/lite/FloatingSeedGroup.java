/*
 * Owns twenty FloatingSeed objects but draws only the first seedAmount of them, and recomputes
 * their scales whenever preferences change. Both reset methods ignore their arguments and reset
 * all twenty seeds with zero offsets, including undrawn ones.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class FloatingSeedGroup extends Sprite {
	/**
	 * Static and read by FloatingSeed.setScale; draw needs it to be no larger than seeds.length.
	 */
	public static int seedAmount = 15; //preliminary
	FloatingSeed[] seeds = new FloatingSeed[20];
	
	public FloatingSeedGroup(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		
		for (int i = 0; i < seeds.length; i++) {
			// Seeds built here take their scales from the starting seedAmount of 15 until
			// onPreferenceChanged runs.
			seeds[i] = new FloatingSeed(context, rm, gen, i);
		}
	}

	@Override
	public void draw(Canvas c, float xOffset) {
		for(int i = 0; i < seedAmount; i++) {
			seeds[i].draw(c, xOffset);
		}
	}
	public void resetPosition(float currentLeft, float currentTop, boolean firstWallpaper) {
		for (int i = 0; i < seeds.length; i++) {
			seeds[i].resetPosition(0f, 0f, true);
		}
	}
	@Override
	public void resetPosition(float currentLeft, float currentTop) {
		for (int i = 0; i < seeds.length; i++) {
			seeds[i].resetPosition(0f, 0f);
		}
	}

	public void onPreferenceChanged(String key) {
		seedAmount = Prefs.getFloatingDandelionAmount(context); //TODO: change this to Prefs.getFloatingSeedAmount
		// The amount is updated before this loop, so setScale uses the new value.
		for (int i = 0; i < seeds.length; i++) {
			seeds[i].onPreferenceChanged(key);
			seeds[i].setScale(i);
		}
	}

	public void onTouch(MotionEvent event) {
		for(int i = seeds.length - 1; i>= 0; i--) { //tap the last one first..
			if (seeds[i].onTouch(event)) {
				// TODO: make this more efficient, don't have to step through every one if we know one has been tapped
			}
		}
	}
	@Override
	public void onAnimationEnd(Animation animation) {
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
}
