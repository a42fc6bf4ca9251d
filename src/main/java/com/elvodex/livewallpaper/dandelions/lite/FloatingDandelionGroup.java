package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class FloatingDandelionGroup extends Sprite {
	/**
	 * This is static and read by FloatingDandelion.setScale. It must not exceed the 15 slots in
	 * dandelions.
	 */
	public static int dandelionAmount = 8; //preliminary
	FloatingDandelion[] dandelions = new FloatingDandelion[15];
	
	public FloatingDandelionGroup(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		
		for (int i = 0; i < dandelions.length; i++) {
			dandelions[i] = new FloatingDandelion(context, rm, gen, i);
		}
	}

	@Override
	public void draw(Canvas c, float xOffset) {
		// Only the first dandelionAmount are drawn. Drawing in ascending order puts the larger,
		// higher-index ones on top.
		for(int i = 0; i < dandelionAmount; i++) {
			dandelions[i].draw(c, xOffset);
		}
	}
	public void resetPosition(float currentLeft, float currentTop, boolean firstWallpaper) {
		for (int i = 0; i < dandelions.length; i++) {
			// The first-layout overload always passes true, so every dandelion, drawn or not, gets
			// a random starting left.
			dandelions[i].resetPosition(0f, 0f, true);
		}
	}
	@Override
	public void resetPosition(float currentLeft, float currentTop) {
		for (int i = 0; i < dandelions.length; i++) {
			dandelions[i].resetPosition(0f, 0f);
		}
	}

	public void onPreferenceChanged(String key) {
		// The amount is read before setScale so the scale denominator uses the new count.
		dandelionAmount = Prefs.getFloatingDandelionAmount(context);
		for (int i = 0; i < dandelions.length; i++) {
			dandelions[i].onPreferenceChanged(key);
			dandelions[i].setScale(i); // called here so when the scale preference is changed we can recalculate
		}
	}

	public void onTouch(MotionEvent event) {
		// Checking from the highest index hits the frontmost dandelion first. The loop does not
		// stop on a hit, so overlapping dandelions all launch seeds.
		for(int i = dandelions.length - 1; i>= 0; i--) { //tap the last one first..
			if (dandelions[i].onTouch(event)) {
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
