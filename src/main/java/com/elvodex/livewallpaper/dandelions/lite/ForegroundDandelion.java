/*
 * Draws one dandelion standing in a foreground row that rocks about a point below its center and
 * releases a SeedGroup when tapped, if taps are enabled. Its place comes from resetPosition, using
 * its index in the row and its row number, so setRowNumber must come first. setScale sets both its
 * size and its transparency.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.animation.Animation;

import java.util.Random;

public class ForegroundDandelion extends Sprite {
	private static final String TAG = "Dandelion";

	// paint tools
    Paint paint = new Paint();
	Matrix matrix = new Matrix();
	Handler handler = new Handler();

	// helpers
	float scale = 1.0f;
	float rotation = 0f;
	float rotationMovementAngle = 0f;
	int alpha = 255;
	int rowNumber = 0;
	boolean active = false;
	boolean tapped = false;
	boolean enableTap = false;

	SeedGroup seedGroup = null;
	
	// position within its row
	int positionIndex;
	
	public ForegroundDandelion(Context context, ResourceManager rm, Random gen, int positionIndex) {
		super(context, rm, gen);
		
		// start
		seedGroup = new SeedGroup(context, rm, gen);

		width = rm.dandelionBitmap.getWidth();
		height = rm.dandelionBitmap.getHeight();
		
		numFrames = 1;
		animationFps = ANIMATION_FPS;
		this.positionIndex = positionIndex;		
		active = true;

		onPreferenceChanged(null);		
	}

	@Override
	public void draw(Canvas c, float xOffset) {
		if (active) {
			// A fixed 0.65 factor gives every foreground dandelion the same parallax.
			float currentLeft = xOffset * .65f;
			update(currentLeft);
			
			c.drawBitmap(rm.dandelionBitmap, matrix, paint);		
			seedGroup.draw(c, currentLeft);
		}
	}
	
	@Override
	public void update(float xOffset) {
		super.update(xOffset);
		
		updateRotation();
		matrix.setTranslate(left + xOffset, top);
		matrix.postScale(scale, scale, getCenterX(), getCenterY());
		// The pivot sits half a height below getCenterY(). Adding 10 degrees per update gives one
		// ±6 degree sway every 36 updates.
		matrix.postRotate(rotation, getCenterX(), getCenterY() + height/2);
	}
	
	private void updateRotation() {
		rotationMovementAngle += 10;
		if(rotationMovementAngle >= 360) {
			rotationMovementAngle = rotationMovementAngle - 360;
		}		
		rotation = (float) (6 * Math.sin(Math.toRadians(rotationMovementAngle)));
	}
	
	@Override
	public void resetPosition(float currentLeft, float currentTop) {	
		rotationMovementAngle = gen.nextInt(360);
		
		float horizontalSpacing = ResourceManager.maxDimension;
		// The float cast avoids integer division. Example: dandelionAmount 5, index 2 and
		// maxDimension 1920 give 960, before jitter of -45 to +45 times scaleDownTo.
		left = (((float) positionIndex)/(ForegroundDandelionRow.dandelionAmount-1)) * horizontalSpacing;
		left += currentLeft;
		left -= 45 * ResourceManager.scaleDownTo;
		left += 90 * gen.nextFloat() * ResourceManager.scaleDownTo;
		
		float verticalSpacing = ResourceManager.maxDimension * .2f;
		// Rows span 80% to 100% of maxDimension. With three rows and maxDimension 1000, row 1
		// starts at 900 plus currentTop, then gets ±20 jitter and is raised by half its height.
		top = (ResourceManager.maxDimension * .8f) + currentTop + (((float) rowNumber)/(ForegroundDandelionGroup.dandelionRowAmount-1)) * verticalSpacing;
		top -= 20 * ResourceManager.scaleDownTo;
		top += 40 * gen.nextFloat() * ResourceManager.scaleDownTo;
		top -= height * .5f;
	}

	public void onPreferenceChanged(String key) {
		enableTap = Prefs.getEnableTap(context);
	}
	
	
	public boolean onTouch(MotionEvent e) {
		if (isWithinBounds(e.getX(), e.getY()) && active && enableTap) {
			tapped = true;
			seedGroup.launch(left, top);
			return true;
		}
		return false;
	}

	public void setScale(float scale) {
		this.scale = scale;
		
		// Scale 0.6 gives alpha 153, so smaller dandelions are also fainter.
		alpha = (int) (255 * scale);
		paint.setAlpha(alpha);
	}
	
	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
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
