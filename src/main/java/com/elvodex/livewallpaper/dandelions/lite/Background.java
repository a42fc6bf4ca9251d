/*
 * Draws the wallpaper backdrop as a still top bitmap with an animated bottom bitmap placed
 * directly beneath it, both shifted by half the scroll offset. The bottom frame comes from the
 * inherited index, with numFrames set to the number of bottom bitmaps.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.Animation;

import java.util.Random;

public class Background extends Sprite {
   	Paint paint = new Paint();
    int bgWidth;
    int bgHeight;
    int fgWidth;
    int fgHeight;
        
    public Background(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		bgWidth = rm.backgroundTopBitmap.getWidth();
		bgHeight = rm.backgroundTopBitmap.getHeight();
		fgWidth = rm.backgroundBottomBitmaps[0].getWidth();
		fgHeight = rm.backgroundBottomBitmaps[0].getHeight();

		numFrames = rm.backgroundBottomBitmaps.length;
		animationFps = 125;
	}
	
    @Override
	public void draw(Canvas c, float xOffset) {    	
    	// Half the offset makes this layer scroll more slowly than the foreground dandelions,
    	// which use 0.65.
    	float currentLeft = xOffset * .5f;
    	
    	update(currentLeft);
    	
		//draw the top background
		c.drawBitmap(rm.backgroundTopBitmap, left + currentLeft, top, null);
		
		//draw the bottom animating background
		float currentTop = top + bgHeight;
		c.drawBitmap(rm.backgroundBottomBitmaps[index], left + currentLeft, currentTop, null);
	}
	
    @Override
	public void update(float xOffset) {
		super.update(xOffset);
	}
	
    @Override
	public void resetPosition(float currentLeft, float currentTop) {
		if (rm.backgroundBottomBitmaps[0] != null) {
			// Integer division centers the image on the longer screen side: portrait 1080x1920
			// gives top 1, landscape 1920x1080 gives -(1920-1080)/2+1 = -419. The position is left
			// unchanged while the first bottom bitmap is null.
			int screenHeight = Math.max(ResourceManager.screenWidth, ResourceManager.screenHeight);
			left = 0f;
			top = -(screenHeight - ResourceManager.screenHeight)/2+1;
		}
	}
	
	public void onPreferenceChanged(String key) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		index = 0; //bottom layer does not loop
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
}
