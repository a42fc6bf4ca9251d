/*
 * Animates one loose seed that drifts right with a sine bob and a tilt of up to 12 degrees, drawn
 * from the first seed bitmap through a Matrix. It follows FloatingDandelion's cycle. Each draw
 * advances the seed and redraws it. Passing maxDimension or dropping below the screen makes it
 * inactive. A Handler then restarts it after a random delay with new random motion. Here the size
 * scale also slows the seed, and touches are never claimed.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class FloatingSeed extends Sprite {
	private static final String TAG = "FloatingSeed";
	private static final int MOVEMENT_RIGHT = 0;
	private static final int MOVEMENT_LEFT = 1;
	
	private static float BASE_SPEED = 8;
	
	// properties
	private float xSpeed = 10;
	private float ySpeed = 40;
	private float yAmplitude = 10;
	
	// paint tools
	Matrix matrix = new Matrix();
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

	// layer position, assigned by FloatingSeedGroup
	int positionIndex;
	
	public FloatingSeed(Context context, ResourceManager rm, Random gen, int positionIndex) {
		super(context, rm, gen);
		
		// start
		width = rm.seedBitmaps[0].getWidth();
		height = rm.seedBitmaps[0].getHeight();
		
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
			update(xOffset);
			c.drawBitmap(rm.seedBitmaps[0], matrix, null);
		}
	}
	
	@Override
	public void update(float xOffset) {
		// Scaling here means both the parent update and the matrix see the parallax-adjusted
		// offset.
		xOffset = xOffset * scale;
		
		super.update(xOffset);
		
		updateHorizontalMovement();
		updateVerticalMovement();
		updateRotation();
		matrix.setTranslate(left + xOffset, top + yFloatOffset);
		matrix.postScale(scale, scale, getCenterX(), getCenterY());
		matrix.postRotate(rotation, getCenterX(), getCenterY());
	}
	
	private void updateHorizontalMovement() {
		// update horizontal position
		left += xSpeed;
		
		// The flight ends at maxDimension, not at twice the screen width as for dandelions.
		if (left >= ResourceManager.maxDimension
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
		yFloatOffset = (float) (yAmplitude * Math.sin(Math.toRadians(verticalMovementAngle)));
	}
	
	private void updateRotation() {
		rotationMovementAngle += ySpeed + 5;
		if(rotationMovementAngle >= 360) {
			rotationMovementAngle = rotationMovementAngle - 360;
		}		
		rotation = (float) (12 * Math.sin(Math.toRadians(rotationMovementAngle)));
	}
	
	public void resetPosition(float currentLeft, float currentTop, boolean first) {
		resetPosition(currentLeft, currentTop);
		
		if(first) {
			left = gen.nextFloat() * ResourceManager.maxDimension;
		}
	}
	
	@Override
	public void resetPosition(float currentLeft, float currentTop) {
		// set vertical movement, yFloat, amplitude, angle
		ySpeed = 2 + 3 * gen.nextFloat();
		yAmplitude = 50 + 30 * gen.nextFloat();
		verticalMovementAngle = gen.nextFloat() * 360;
	
		// set horizontal movement.. only right
		xSpeed = (BASE_SPEED + (gen.nextFloat() * 4)) * ResourceManager.scaleDownTo * scale;	
		movementDirection = MOVEMENT_RIGHT;
	
		rotationMovementAngle = gen.nextInt(360);
		
		switch (movementDirection) {
		case MOVEMENT_RIGHT:
			left = -width;
			// The height is random within the upper half of maxDimension, shifted by currentTop;
			// restarts from startFlyingRunnable pass 0.
			top = (gen.nextFloat() * (ResourceManager.maxDimension*.5f)) + currentTop;
			break;
			
		case MOVEMENT_LEFT:
			left = ResourceManager.screenWidth * 2;
			top = (gen.nextFloat() * (ResourceManager.maxDimension*.5f)) + currentTop;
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
		// At most one restart stays pending, after 1000 to 10999 ms.
		handler.postDelayed(startFlyingRunnable, gen.nextInt(10000) + 1000);
	}
	
	public void onPreferenceChanged(String key) {
		BASE_SPEED = Prefs.getDandelionSpeed(context);
		// This uses the current scale, which is why the constructor sets the scale first. When the
		// group calls this before setScale, the new scale reaches xSpeed only at the next
		// resetPosition.
		xSpeed = (BASE_SPEED + (4*gen.nextFloat())) * ResourceManager.scaleDownTo * scale;
	}
	
	
	public boolean onTouch(MotionEvent e) {
		return false;
	}

	/**
	 * Called from the FloatingSeedGroup. The scale grows with the positionIndex, just like in the FloatingDandelionGroup.
	 */
	public void setScale(int positionIndex) {
		// With seedAmount 15 the denominator is 28, so index 0 gets 0.2, index 14 gets 0.7 and
		// index 19 about 0.88.
		float denominator = (FloatingSeedGroup.seedAmount-1) * 2;
		scale = 0.2f + positionIndex/denominator;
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
