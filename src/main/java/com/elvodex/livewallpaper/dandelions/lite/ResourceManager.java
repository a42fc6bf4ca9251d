/*
 * Reads the display size and density into static fields that the sprites share, then decodes the
 * wallpaper's drawables into bitmaps held on the instance. The constructor runs setDimensions
 * before any loading, because the scale-down path reads scaleDownTo and isXoom reads the stored
 * screen size. loadResources and loadBackground hold bitmapsLoaded false while decoding and set it
 * true afterwards. unloadResources clears every reference and recycles the foreground bitmaps.
 * Each new instance or setDimensions call overwrites the static fields for every reader.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ResourceManager   
{
    public boolean bitmapsLoaded;
	
	/**
	 * These statics are shared by all instances and read directly by sprites such as Seed, so they
	 * reflect whichever call to setDimensions ran last.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int maxDimension;
	/**
	 * Starts as the display density but is forced to 1.5 on screens whose sides are both at least
	 * 800 pixels.
	 */
	public static float scale;
	/**
	 * The shorter screen side divided by 320; for example, a 480x800 screen gives 1.5.
	 */
	public static float trueScale;
	/**
	 * The longer screen side divided by 1280, so 800 gives 0.625 and 1920 gives 1.5; scaled loads
	 * therefore shrink or enlarge toward a 1280-pixel reference.
	 */
	public static float scaleDownTo;
	
	public static int orientation;
	public final static float MDPI_WIDTH = 320;
	
	/** Bitmap configuration */
    public static final Bitmap.Config BITMAP_CONFIG_LOW = Bitmap.Config.ARGB_4444;
    public static final Bitmap.Config BITMAP_CONFIG_DEFAULT = Bitmap.Config.ARGB_8888;
    public static final Bitmap.Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565;
    
	// backgrounds
	public Bitmap backgroundTopBitmap;
	public Bitmap[] backgroundBottomBitmaps;
	
	// sprites
	public Bitmap dandelionBitmap;
	public Bitmap[] seedBitmaps;
	
	// Application context
    private Context context;
    
    /** Resources */
    private static Resources resources;
    
	static BitmapFactory.Options options = new BitmapFactory.Options();
		
    public ResourceManager(Context context) 
    {   
    	// Twelve slots match the foreground indexes 0 to 11 filled by loadBackground, and two seed
    	// slots match the seedIndex range picked by Seed.
    	backgroundBottomBitmaps = new Bitmap[12];
    	seedBitmaps = new Bitmap[2];
    	this.context = context;
    	resources = context.getResources();	
		bitmapsLoaded = false;
		setDimensions();    
    }
    
    public void setDimensions()
    {
		screenWidth = resources.getDisplayMetrics().widthPixels;
		screenHeight = resources.getDisplayMetrics().heightPixels;
		maxDimension = Math.max(screenWidth, screenHeight);	
		scale = resources.getDisplayMetrics().density;	
		trueScale = Math.min(screenWidth, screenHeight) / MDPI_WIDTH;
		orientation = resources.getConfiguration().orientation;
    	// Must follow the screen size assignments because isXoom reads them.
    	if (isXoom()) scale = 1.5f; 
		scaleDownTo = (float) Math.max(screenWidth, screenHeight) / 1280;
    }
    
    public static boolean isPortrait()
    {
        // Any orientation other than landscape or square, including undefined, counts as portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE 
        		|| orientation == Configuration.ORIENTATION_SQUARE) return false;
    	return true;
    }
    
    public static boolean isTablet()
    {
    	// Needs scale to be exactly 1.5, which setDimensions guarantees whenever both sides are at
    	// least 800; otherwise it depends on the reported density.
    	if (screenWidth >= 600 && screenHeight >= 600 && scale == 1.5f) return true;
    	return false;
    }
    
    public static boolean isXoom()
    {
    	// Checks both sides, so the result does not change with orientation.
    	if (screenWidth >= 800 && screenHeight >= 800) return true;
    	return false;
    }
    
    public void loadResources()
    {    	
		bitmapsLoaded = false;
		loadBackground();
		bitmapsLoaded = true;
    }
	
	/** Loads background resources */
	public void loadBackground()
	{	
		bitmapsLoaded = false;
		// Backgrounds use RGB_565, which has no alpha channel; the dandelion and seeds keep
		// ARGB_8888 so their transparency survives.
		backgroundTopBitmap = loadBitmap(R.drawable.background_top, FAST_BITMAP_CONFIG, true);
    	backgroundBottomBitmaps[0] = loadBitmap(R.drawable.foreground_01, FAST_BITMAP_CONFIG, true);
    	backgroundBottomBitmaps[1] = loadBitmap(R.drawable.foreground_02, FAST_BITMAP_CONFIG, true);
    	backgroundBottomBitmaps[2] = loadBitmap(R.drawable.foreground_03, FAST_BITMAP_CONFIG, true);
    	backgroundBottomBitmaps[3] = loadBitmap(R.drawable.foreground_04, FAST_BITMAP_CONFIG, true);
    	backgroundBottomBitmaps[4] = loadBitmap(R.drawable.foreground_05, FAST_BITMAP_CONFIG, true);
    	backgroundBottomBitmaps[5] = loadBitmap(R.drawable.foreground_06, FAST_BITMAP_CONFIG, true);
    	backgroundBottomBitmaps[6] = loadBitmap(R.drawable.foreground_07, FAST_BITMAP_CONFIG, true);
    	backgroundBottomBitmaps[7] = loadBitmap(R.drawable.foreground_08, FAST_BITMAP_CONFIG, true);
    	backgroundBottomBitmaps[8] = loadBitmap(R.drawable.foreground_09, FAST_BITMAP_CONFIG, true);
    	backgroundBottomBitmaps[9] = loadBitmap(R.drawable.foreground_10, FAST_BITMAP_CONFIG, true);
    	backgroundBottomBitmaps[10] = loadBitmap(R.drawable.foreground_11, FAST_BITMAP_CONFIG, true);
    	backgroundBottomBitmaps[11] = loadBitmap(R.drawable.foreground_12, FAST_BITMAP_CONFIG, true);
    	dandelionBitmap = loadBitmap(R.drawable.dandelion, BITMAP_CONFIG_DEFAULT, true);
    	// The seeds are scaled on drawing, not decoding
    	seedBitmaps[0] = loadBitmap(R.drawable.seed_1, BITMAP_CONFIG_DEFAULT, false);
    	seedBitmaps[1] = loadBitmap(R.drawable.seed_2, BITMAP_CONFIG_DEFAULT, false);	
    	bitmapsLoaded = true;
	}    
	
	/** Loads a bitmap, optionally scaled down to the screen size */
	private Bitmap loadBitmap(int resId, Bitmap.Config config, boolean scaleDown)
	{
		Bitmap retBitmap; 
		// Unscaled loads go through the density-aware two-argument loader instead.
		if (!scaleDown) retBitmap = loadBitmap(resId, config);
		else
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config;
			// Decoding at raw pixel size keeps this bitmap consistent with getBitmapSize, which
			// also disables scaling, so scaleDownTo applies to the file's own dimensions; a
			// 1280-wide image on an 800-pixel screen becomes 1280 × 0.625 = 800 wide.
			options.inScaled = false;
			Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
			// On screens at least 800 pixels on both sides the image keeps its raw size and is
			// copied into an immutable bitmap of the requested config.
			if (!isXoom())
			{		
				int[] size = getBitmapSize(resId);
				int newWidth = (int) (size[0] * scaleDownTo);		
				int newHeight = (int) (size[1] * scaleDownTo);
				// Filtering is off, so the resize samples nearest pixels.
				retBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
			}
			else retBitmap = bitmap.copy(config, false);
			// createScaledBitmap may hand back the source itself when the size is unchanged
			if (retBitmap != bitmap) bitmap.recycle();
			System.gc();
		}
		
		return retBitmap;
	}
	
    private Bitmap loadBitmapBackground(int resId)
	{    	
    	BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = FAST_BITMAP_CONFIG;
		return BitmapFactory.decodeResource(resources, resId, options);
	}
	
	public Bitmap loadBitmap(int resId)
	{
		return loadBitmap(resId, BITMAP_CONFIG_DEFAULT);
	}
	
	/** Loads a bitmap in the given configuration */
	public Bitmap loadBitmap(int resId, Bitmap.Config bitmapConfig)
	{
		Bitmap returnBitmap;
		// Large screens decode raw pixels; others draw the drawable at its intrinsic size, which
		// includes the resource system's density scaling, into a new bitmap of the requested
		// config.
		if (isXoom())
		{			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = bitmapConfig;
			options.inScaled = false;
			returnBitmap = BitmapFactory.decodeResource(resources, resId, options);
		}
		else {
			Drawable sprite = resources.getDrawable(resId);
			int width = sprite.getIntrinsicWidth();
			int height = sprite.getIntrinsicHeight();
			returnBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
			Canvas newCanvas = new Canvas(returnBitmap);
			sprite.setBounds(0, 0, width, height);
			sprite.draw(newCanvas);
		}
		return returnBitmap;
	}
    
    /**
     * Unloads the loaded bitmaps
     */
	public void unloadResources()
	{
		// Only the foreground bitmaps are recycled; the top background, dandelion and seeds are
		// just dereferenced. The null check lets this run before any load.
		bitmapsLoaded = false;
		backgroundTopBitmap = null;
		dandelionBitmap = null;
		seedBitmaps[0] = null;
		seedBitmaps[1] = null;
    	for (int i=0; i < backgroundBottomBitmaps.length; i++)
    	{
    		if (backgroundBottomBitmaps[i] != null)
    		{
    			backgroundBottomBitmaps[i].recycle();
    			backgroundBottomBitmaps[i] = null;
    		}
    	}
		System.gc();
	}
    
	
	/**
	 * Returns {width, height} from a bounds-only decode that allocates no pixels, with density
	 * scaling off so the numbers match the raw decode in loadBitmap.
	 */
	public int[] getBitmapSize(int resId)
	{
		int[] size = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		BitmapFactory.decodeResource(resources, resId, options);
		size[0] = options.outWidth;
		size[1] = options.outHeight;
		return size;
	}

}
