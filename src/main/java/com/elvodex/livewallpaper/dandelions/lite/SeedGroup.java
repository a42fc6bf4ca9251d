/*
 * Holds five seeds and forwards drawing, resets, launches and preference changes to them. Drawing
 * covers only the first seedAmount seeds, while the other calls reach all five.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;
import android.graphics.Canvas;
import android.view.animation.Animation;

import java.util.Random;

/**
 * Manages the dandelion seed's animation states and other behaviour.
 */
public class SeedGroup extends Sprite 
{
	public static int seedAmount = 5;			
	/**
	 * Fixed at five, so seedAmount must not exceed five or draw would index past the end.
	 */
	Seed[] seed = new Seed[5]; 
    
    public SeedGroup(Context context, ResourceManager rm, Random gen) 
    {
    	super(context, rm, gen);
    	for (int i=0; i < seed.length; i++) seed[i] = new Seed(context, rm, gen, i);
	}
    
    /**
     * Draws the seeds of the group.
     */
    @Override
	public void draw(Canvas c, float xOffset)
    {      
    	for (int i=0; i < seedAmount; i++) seed[i].draw(c, xOffset);
    }
    
    @Override
    public void resetPosition(float baseLeft, float baseTop) 
    {
    	// The base position is ignored; every seed is randomised near the origin but not
    	// activated.
    	for (int i=0; i < seed.length; i++) seed[i].resetPosition(0, 0);
    }  
    
    public void onPreferenceChanged(String key)
    {    
    	seedAmount = 5;			
    	for (int i=0; i < seed.length; i++) seed[i].onPreferenceChanged(key);
    }
    
    public void launch(float baseLeft, float baseTop)
    {    	
    	// All seeds start from the same base; any seed still in flight ignores the call.
    	for (int i=0; i < seed.length; i++) seed[i].launch(baseLeft, baseTop);
    }
		
	@Override
	public void onAnimationStart(Animation animation) { }
	@Override
	public void onAnimationEnd(Animation animation) { }
	@Override
	public void onAnimationRepeat(Animation animation) { }
}
