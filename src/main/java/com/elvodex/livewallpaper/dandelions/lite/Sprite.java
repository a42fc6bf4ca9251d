package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;

import java.util.Random;

/**
 * The base class for all sprites.
 */
public abstract class Sprite implements ISprite 
{

	protected float speed;
	
	/** Width and height */
	protected int width, height;
	
	// Sprite type constants
	static final int FLYING_RIGHT = 1;
	static final int FLYING_LEFT = 0;
    static final int LOCATION_SKY = 0;
    static final int LOCATION_EVENING_SKY = 1;
    static final int LOCATION_OCEAN = 2;
    static final int LOCATION_SPACE = 3;
	
	protected int type;
	protected boolean visible;
	protected Context context;
	protected ResourceManager rm;
	protected Random gen;
	
	protected float left, top;
	
	protected int numFrames;
	protected long savedTime = 0;
	protected long lastDrawnTime;
	protected long drawDelta;
	
	protected float offset = 0.0f;
	protected float drawDelay = 1.0f;
	protected int index = 0;
	
	/** Milliseconds between animation frame advances */
	protected int animationFps = ANIMATION_FPS;
	static final int ANIMATION_FPS = 40;
	
	    
	/**
	 * Constructs the sprite object. 
	 * @param context The context.
	 * @param rm The resource manager.
	 * @param gen The random generator.
	 */
    public Sprite(Context context, ResourceManager rm, Random gen) 
    {
    	this.context = context;
    	this.rm = rm;
    	this.gen = gen;
    	visible = true;
    }
    
    public Sprite(Context context, ResourceManager rm, Random gen, float distanceFactor)
    {
    	this.context = context;
    	this.rm = rm;
    	this.gen = gen;
    	visible = true;
    }
	
	/** Updates the sprite's position */
	public void update(float xOffset) 
	{
		offset = xOffset;
		long timeNow = System.currentTimeMillis(); 
		// Advances at most one frame per call, however many intervals have passed.
		if (timeNow - savedTime >= animationFps) 
		{
			index++;
			savedTime = timeNow;
		}
		// Called on every update while index stays at or above numFrames, so subclasses reset
		// index here.
		if (index >= numFrames) onAnimationEnd(null);
	}
	
	/** Returns the centre x of the sprite */
	public float getCenterX()
	{
		// Integer division: a width of 25 adds 12; the offset makes this a screen coordinate.
		return left + offset + width / 2;
	}
	
	/** Returns the centre y of the sprite */
	public float getCenterY()
	{
		return top + height / 2;
	}
	
	/** Returns the sprite's type */
	public int getType()
	{
		return type;
	}
	
	/** Returns the sprite's left position */
	public float getLeft()
	{
		return left;
	}
	
	/** Returns the sprite's top position */
	public float getTop()
	{
		return top;
	}
	
	/** Returns the sprite's width size */
	public int getWidth()
	{
		return width;
	}
	
	/** Returns the sprite's height size */
	public int getHeight()
	{
		return height;
	}
	
    /** The sprite type setter. */
    public void setType(int type) 
    {
    	this.type = type;
    }
    
    /** The sprite left position setter. */
    public void setLeft(int left) 
    {
    	this.left = left;
    }
    
    /** The sprite top position setter. */
    public void setTop(int top) 
    {
    	this.top = top;
    }
    
    /** The sprite width setter. */
    public void setWidth(int width) 
    {
    	this.width = width;
    }
    
    /** The sprite height setter. */
    public void setHeight(int height) 
    {
    	this.height = height;
    }
	
	/** Return true if point is on the sprite */
	public boolean isWithinBounds(float x, float y) 
	{	
		// Strict comparisons, so points exactly on an edge count as outside.
		return x > (left + offset) && x < (left + offset + width) && y > top && y < (top + height);
	}
	
	/** Sets the delay in milliseconds between animation frame advances */
	public void setAnimationFps(int fps)
	{
		this.animationFps = fps;
	}
}
