/*
 * Builds one resource manager, background, floating seed group and foreground dandelion group in
 * onCreate, and every engine it creates draws these same shared objects. Each engine forwards
 * preference changes to the three sprites, repositions them when the surface changes, and turns
 * launcher scroll offsets into a pixel offset that every draw call receives. drawFrame schedules
 * itself again 40 ms later while the wallpaper is visible. Visibility, surface and destroy
 * callbacks remove pending posts so only one loop runs.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Random;

public class LiveWallpaperService extends WallpaperService {

  public static final String TAG = "Mermaid LiveWallpaperService";
  
  private ResourceManager mResManager;
  private Background mBackground;
  private FloatingSeedGroup mFloatingSeedGroup;
  private ForegroundDandelionGroup mForegroundDandelionGroup;
  
  private Random mGenerator;
  
  private final Handler mHandler = new Handler();
  
  
  class LiveWallpaperEngine extends Engine
      implements SharedPreferences.OnSharedPreferenceChangeListener {
    private boolean mVisible;
    /**
     * Horizontal pixel shift passed to each sprite's draw; set from scroll offsets, or centred in
     * previews.
     */
    private float mXOffset;
    
    private final Runnable mDrawEverything = new Runnable() {
      public void run() {
        drawFrame();
      }
    };
    
    
    LiveWallpaperEngine() {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
      prefs.registerOnSharedPreferenceChangeListener(this);
      // A null key makes each sprite load all of its settings. The sprites already exist, because
      // the service's onCreate runs before any engine is made.
      loadPrefs(null);
    }
    
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      loadPrefs(key);
    }

    public void loadPrefs(String key) {
      mBackground.onPreferenceChanged(key);
      mFloatingSeedGroup.onPreferenceChanged(key);
      mForegroundDandelionGroup.onPreferenceChanged(key);
    }
    
    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
      super.onCreate(surfaceHolder);
      setTouchEventsEnabled(true);
    }
    
    @Override 
    public void onDestroy() {
      super.onDestroy();
      mHandler.removeCallbacks(mDrawEverything);
      PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
          .unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onVisibilityChanged(boolean visible) {
      mVisible = visible;
      if (visible) {
        // Removes any pending frame before drawing, so becoming visible twice does not start a
        // second loop.
        mHandler.removeCallbacks(mDrawEverything);
        drawFrame();
      } else {
        mHandler.removeCallbacks(mDrawEverything);
      }
    }
    
    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      super.onSurfaceChanged(holder, format, width, height);
      mHandler.removeCallbacks(mDrawEverything);
      
      // Order matters: dimensions are refreshed first, and the dandelions are placed at the
      // background's left and top, so the background must be reset before them.
      mResManager.setDimensions();
      mBackground.resetPosition(0, 0);
      mFloatingSeedGroup.resetPosition(0, 0, true);
      mForegroundDandelionGroup.resetPosition(mBackground.left, mBackground.top);
      
      // center background image for non-scrolling wallpapers (previews)
      if (isPreview()) {
        if (ResourceManager.isPortrait()) {
          // Shifts left by half the difference between height and width; for example, 800 and 480
          // give -160.
          mXOffset = -(ResourceManager.screenHeight - ResourceManager.screenWidth) * 0.5f;
        } else {
          mXOffset = 0;
        }
      }
      
      drawFrame();
    }
    
    @Override 
    public void onSurfaceCreated(SurfaceHolder holder) {
      super.onSurfaceCreated(holder);
    }
    
    @Override 
    public void onSurfaceDestroyed(SurfaceHolder holder) {
      super.onSurfaceDestroyed(holder);
      mVisible = false;
      mHandler.removeCallbacks(mDrawEverything);
    }
    
    @Override 
    public void onOffsetsChanged(float xOffset, float yOffset,
        float xOffsetStep, float yOffsetStep,
        int xPixelOffset, int yPixelOffset) {
      // Previews are pinned to the middle. Otherwise xOffset runs from 0 to 1, so maxDimension
      // 1280, screenWidth 720 and an offset of 0.5 give -280.
      if (isPreview()) xOffset = 0.5f;
      mXOffset = -(ResourceManager.maxDimension - ResourceManager.screenWidth) * xOffset;
    }
    
    @Override 
    public Bundle onCommand(String action, int x, int y, int z,
        Bundle extras, boolean resultRequested) {
      return super.onCommand(action, x, y, z, extras, resultRequested);
    }
    
    public void onTouchEvent(MotionEvent event) {
      super.onTouchEvent(event);
      // Only presses reach the dandelions; moves and releases are ignored.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        mForegroundDandelionGroup.onTouch(event);
      }
    }
    
    private void drawFrame() {
      final SurfaceHolder holder = getSurfaceHolder();
      Canvas c = null;
      try {
        // lockCanvas can return null. Drawing is then skipped, but the next frame is still
        // scheduled while the wallpaper is visible.
        c = holder.lockCanvas();
        if (c != null) {
          c.save();
          c.drawColor(Color.BLACK);
          
          // Until the bitmaps are loaded, frames show plain black. Background, seeds and
          // foreground dandelions are drawn in that order, so the dandelions end up on top.
          if (mResManager.bitmapsLoaded) {
            mBackground.draw(c, mXOffset);
            mFloatingSeedGroup.draw(c, mXOffset);
            mForegroundDandelionGroup.draw(c, mXOffset);
          }
          
          c.restore();
        }
      } finally {
        if (c != null) {
          try {
            holder.unlockCanvasAndPost(c);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      
      mHandler.removeCallbacks(mDrawEverything);
      // 40 ms between frames gives at most about 25 frames per second; the loop stops once
      // mVisible is false.
      if (mVisible) mHandler.postDelayed(mDrawEverything, 40);
    }
  }
  
  
  @Override
  public void onCreate() {
    super.onCreate();
    
    mGenerator = new Random(System.currentTimeMillis());
    mResManager = new ResourceManager(getApplicationContext());
    mResManager.loadResources();
    
    mBackground = new Background(getApplicationContext(), mResManager, mGenerator);
    mFloatingSeedGroup = new FloatingSeedGroup(getApplicationContext(), mResManager, mGenerator);
    mForegroundDandelionGroup = new ForegroundDandelionGroup(getApplicationContext(), mResManager, mGenerator);
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    mResManager.unloadResources();
  }
  
  @Override
  public Engine onCreateEngine() {
    return new LiveWallpaperEngine();
  }
}
