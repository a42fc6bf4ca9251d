/*
 * Animates one dandelion that drifts left to right while bobbing and rocking on sine waves, and
 * releases a SeedGroup when tapped. Each draw scales the scroll offset by the dandelion's size,
 * then update moves it and rebuilds the Matrix used to draw the bitmap. Past twice the screen
 * width or below the screen it goes inactive, and a Handler restarts it after a random delay with
 * new random motion from resetPosition. BASE_SPEED is static, so a speed read by one instance
 * applies to all.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class FloatingDandelion extends Sprite {
	private static final String TAG = "Dandelion";
	private static final int MOVEMENT_RIGHT = 0;
	private static final int MOVEMENT_LEFT = 1;
	
	private static float BASE_SPEED = 8;
	
	// properties
	private float xSpeed = 10;
	private float ySpeed = 40;
	private float yAmplitude = 10;
	
	// paint tools
	Matrix matrix = new Matrix();
	/**
	 * Created with the constructing thread's Looper, so startFlyingRunnable runs on that thread.
	 */
	Handler handler = new Handler();

	// helpers
	int movementDirection = MOVEMENT_RIGHT;
	float scale = 1.0f;
	float rotation = 0f;
	float rotationMovementAngle = 0f;
	float yFloatOffset = 0f;
	float verticalMovementAngle = 0f;
	boolean active = false;
	boolean tapped = false;

	SeedGroup seedGroup = null;
	
	// layer position, assigned by FloatingDandelionGroup
	int positionIndex;
	
	public FloatingDandelion(Context context, ResourceManager rm, Random gen, int positionIndex) {
		super(context, rm, gen);
		
		// start
		seedGroup = new SeedGroup(context, rm, gen);

		width = rm.dandelionBitmap.getWidth();
		height = rm.dandelionBitmap.getHeight();
		
		numFrames = 1;
		animationFps = ANIMATION_FPS;
		this.positionIndex = positionIndex;		
		active = true;

		setScale(positionIndex);
		onPreferenceChanged(null);		
	}

	@Override
	public void draw(Canvas c, float xOffset) {
		if (active) {
			float currentLeft = xOffset * scale;
			update(currentLeft);
			
			c.drawBitmap(rm.dandelionBitmap, matrix, null);		
			seedGroup.draw(c, currentLeft);
		}
	}
	
	@Override
	public void update(float xOffset) {
		super.update(xOffset);
		
		updateHorizontalMovement();
		updateVerticalMovement();
		updateRotation();
		// Translation comes first, then scale and rotation pivot at getCenterX()/getCenterY()
		// instead of the origin.
		matrix.setTranslate(left + xOffset, top + yFloatOffset);
		matrix.postScale(scale, scale, getCenterX(), getCenterY());
		matrix.postRotate(rotation, getCenterX(), getCenterY());
	}
	
	private void updateHorizontalMovement() {
		// update horizontal position
		left += xSpeed;
		
		// draw skips inactive dandelions, so nothing moves until startFlyingRunnable reactivates
		// it.
		if (left >= ResourceManager.screenWidth * 2
				|| top > ResourceManager.screenHeight) {
			active = false;
			tapped = false;
			rotation = 0f;
			rescheduleFlying();
		}
	}
	
	private void updateVerticalMovement() {
		// update vertical position		
		verticalMovementAngle += ySpeed;
		if (verticalMovementAngle >= 360) {
			verticalMovementAngle = verticalMovementAngle - 360;
		}
		// Example: with ySpeed 5 and yAmplitude 60, the dandelion bobs 60 pixels up and down once
		// every 72 updates.
		yFloatOffset = (float) (yAmplitude * Math.sin(Math.toRadians(verticalMovementAngle)));
	}
	
	private void updateRotation() {
		// Rocking steps 5 degrees per update faster than the bob, so the two waves drift out of
		// step; the tilt stays within ±8 degrees.
		rotationMovementAngle += ySpeed + 5;
		if(rotationMovementAngle >= 360) {
			rotationMovementAngle = rotationMovementAngle - 360;
		}		
		rotation = (float) (8 * Math.sin(Math.toRadians(rotationMovementAngle)));
	}
	
	public void resetPosition(float currentLeft, float currentTop, boolean first) {
		resetPosition(currentLeft, currentTop);
		
		if (first) {
			// The first layout spreads dandelions across maxDimension instead of having all of
			// them enter at the left edge.
			left = gen.nextFloat() * ResourceManager.maxDimension;
		}
	}
	
	@Override
	public void resetPosition(float currentLeft, float currentTop) {
		// set vertical movement, yFloat, amplitude, angle
		ySpeed = 3 * gen.nextFloat() + 4;
		yAmplitude = 50 + 30 * gen.nextFloat();
		verticalMovementAngle = gen.nextFloat() * 360;
	
		// set horizontal movement.. only right
		xSpeed = (BASE_SPEED + (gen.nextFloat() * 4)) * ResourceManager.scaleDownTo;	
		movementDirection = MOVEMENT_RIGHT;
	
		rotationMovementAngle = gen.nextInt(360);
		
		switch (movementDirection) {
		case MOVEMENT_RIGHT:
			left = -width;
			// Starts one width off the left edge at a random height; nextInt needs screenHeight to
			// exceed the bitmap height, or it throws IllegalArgumentException.
			top = gen.nextInt(ResourceManager.screenHeight - height);
			break;
			
		case MOVEMENT_LEFT:
			left = ResourceManager.screenWidth * 2;
			top = gen.nextInt(ResourceManager.screenHeight - height);
			break;
		}
	}
	
	Runnable startFlyingRunnable = new Runnable() {

		@Override
		public void run() {
			active = true;
			resetPosition(0, 0);
		}
	};
	
	private void rescheduleFlying() {
		handler.removeCallbacks(startFlyingRunnable);
		// Removing first keeps at most one restart pending; the delay is 1000 to 10999 ms.
		handler.postDelayed(startFlyingRunnable, gen.nextInt(10000) + 1000);
	}
	
	public void onPreferenceChanged(String key) {
		BASE_SPEED = Prefs.getDandelionSpeed(context);
		xSpeed = (BASE_SPEED + (4*gen.nextFloat())) * ResourceManager.scaleDownTo;
	}
	
	
	public boolean onTouch(MotionEvent e) {
		if (isWithinBounds(e.getX(), e.getY()) && active) {
			tapped = true;
			seedGroup.launch(left, top + yFloatOffset);
			return true;
		}
		return false;
	}

	public void setScale(int positionIndex) {	
		// With dandelionAmount 8 the denominator is 14, so index 0 gets scale 0.5, index 7 gets
		// 1.0 and index 14 gets 1.5; the float denominator avoids integer division.
		float denominator = (FloatingDandelionGroup.dandelionAmount-1) * 2;
		scale = 0.5f + positionIndex/denominator;
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		index = 0;
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
}
