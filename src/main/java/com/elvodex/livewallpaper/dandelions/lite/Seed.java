/*
 * A single seed that, once launched, drifts right and up by a fixed step every frame until it
 * leaves the screen, then goes inactive until launched again. launch randomises the start through
 * resetPosition; each draw runs update, which moves the seed, advances a sine sway through
 * updateRotation and rebuilds the matrix used to draw the shared seed bitmap. Screen width and
 * scaleDownTo come from ResourceManager's statics.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.animation.Animation;

import java.util.Random;

/**
 * Dandelion seed.
 */
public class Seed extends Sprite 
{
    /** Debugging */
    private static final String TAG = "Seed";
    private static final int MOVEMENT_RIGHT = 0;
    private static final int MOVEMENT_LEFT = 1;
    
    /**
     * Static, so every seed shares it; onPreferenceChanged sets it to 12 before any speed is drawn
     * from it.
     */
    private static float BASE_SPEED = 8.0f;

	/**
	 * Pixels per frame upward; also drives how fast the sway angle turns.
	 */
	private float ySpeed = 40;
	private float xSpeed = 10;
	private float yAmplitude = 10;
    Matrix matrix = new Matrix();
    Handler handler = new Handler();
    int positionIndex, seedIndex;
    int movementDirection = MOVEMENT_RIGHT;
    float scale = 1.0f;
    float rotation = 0.0f;
    float rotationMovementAngle = 0;
    float yFloatOffset = 0;
    float verticalMovementAngle = 0;
    boolean active = false;   
    boolean tapped = false;
	
	public Seed(Context context, ResourceManager rm, Random gen, int positionIndex) 
	{
		super(context, rm, gen);
    	// The first seed bitmap must already be loaded; its size is used for both seeds when
    	// finding the centre and bounds.
    	width = rm.seedBitmaps[0].getWidth();
		height = rm.seedBitmaps[0].getHeight();
		numFrames = 1;
		animationFps = ANIMATION_FPS;
		this.positionIndex = positionIndex;
		onPreferenceChanged(null);
	}
    
    /**
     * Updates and draws the seed while it is active.
     */
    @Override
	public void draw(Canvas c, float xOffset)
    {
		// Inactive seeds are neither moved nor drawn.
		if (active) 
		{
			update(xOffset);
			c.drawBitmap(rm.seedBitmaps[seedIndex], matrix, null);
		}
    }
	
	/** Updates the sprite's position */
	@Override
	public void update(float xOffset) 
	{
		super.update(xOffset);	
				
		// Movement is per frame, not per elapsed time; with scaleDownTo 0.625 and BASE_SPEED 12,
		// xSpeed ranges 7.5 to 10 pixels per frame.
		left += xSpeed;
		top -= ySpeed;	
		
		// reset the seed if it is out of bounds
		if ((left >= ResourceManager.screenWidth * 2) 
				|| (top + height < 0)) 
		{
			// The seed still draws once more this frame and keeps its position until the next
			// launch resets it.
			active = false;
			tapped = false;
			rotation = 0;
		}
		
		updateRotation();	
		// The rotation and scale are applied after the translation, both about the seed's current
		// centre including the scroll offset, so the seed tilts and shrinks in place.
		matrix.setTranslate(left + offset, top);
		matrix.postRotate(rotation, getCenterX(), getCenterY());
		matrix.postScale(scale, scale, getCenterX(), getCenterY());
	}
	
    /** Update the rotation angle */
	private void updateRotation() 
	{
		// The sway advances ySpeed + 5 degrees per frame; with ySpeed 4 that is 9 degrees, so a
		// full ±8 degree swing takes 40 frames.
		rotationMovementAngle += ySpeed + 5;
		if (rotationMovementAngle >= 360) rotationMovementAngle -= 360;		
		rotation = (float) (8 * Math.sin(Math.toRadians(rotationMovementAngle)));
	}
	
	/** Launch the seed */
	public void launch(float baseLeft, float baseTop)
	{
		// Seeds already in flight are left alone, so repeated launches never restart them.
		if (!active)
		{
			resetPosition(baseLeft, baseTop);
			active = true;
		}
	}
    
    /** Resets the seed near the given base position with random speeds */
	@Override
	public void resetPosition(float baseLeft, float baseTop)
	{
    	// Each launch gives scale 0.3, an upward speed of 3 to 6, and a start up to 100 ×
    	// scaleDownTo right and 50 × scaleDownTo below the base.
    	scale = 0.3f;
    	seedIndex = gen.nextInt(2);
    	ySpeed = 3 + 3 * gen.nextFloat();
		yAmplitude = 50 + 30 * gen.nextFloat();
		verticalMovementAngle = gen.nextFloat() * 360;
		xSpeed = (BASE_SPEED + 4 * gen.nextFloat()) * ResourceManager.scaleDownTo;
		movementDirection = MOVEMENT_RIGHT;
		rotationMovementAngle = gen.nextInt(360);
		left = baseLeft + 100 * ResourceManager.scaleDownTo * gen.nextFloat();   
		top = baseTop + 50 * ResourceManager.scaleDownTo * gen.nextFloat();		
	}
	
	/** Updates the seed to preference changes */
	public void onPreferenceChanged(String key)
	{
		BASE_SPEED = 12.0f;
		xSpeed = (BASE_SPEED + 4 * gen.nextFloat()) * ResourceManager.scaleDownTo;
	}
	
	/** Alter the scaling */
	public void setScale(int positionIndex)
	{
		// If dandelionAmount were 5, the denominator is 8, so positionIndex 4 gives 0.5 + 4/8 =
		// 1.0; the float denominator makes the division fractional.
		float denominator = (FloatingDandelionGroup.dandelionAmount - 1) * 2; 
		scale = 0.5f + (positionIndex / denominator);
	}
	
	/** Animation listener **/
	@Override
	public void onAnimationStart(Animation animation) { }
	/**
	 * Sprite.update calls this once index reaches numFrames, which is 1 here, so index keeps
	 * returning to 0.
	 */
	@Override
	public void onAnimationEnd(Animation animation) { index = 0; }
	@Override
	public void onAnimationRepeat(Animation animation) { }
}
