/*
 * STAND-IN: the wallpaper system's part of a live wallpaper, which Robolectric does not attach to
 * an engine: the surface the engine draws on (here a Bitmap) and the preview flag. It is a
 * Robolectric shadow of WallpaperService.Engine (robolectric.properties names it), so the app's
 * engine runs unchanged; start() calls the engine as the system does once it shows a wallpaper.
 */
package com.android.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(WallpaperService.Engine.class)
public class WallpaperSystem {
	private BitmapSurfaceHolder mHolder;
	private boolean mPreview;

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return mHolder;
	}

	@Implementation
	protected boolean isPreview() {
		return mPreview;
	}

	/** Creates the engine's surface of the given size and shows it, as the system does. */
	public static BitmapSurfaceHolder start(WallpaperService.Engine engine, int width, int height,
			boolean preview) {
		WallpaperSystem system = Shadow.extract(engine);
		system.mPreview = preview;
		system.mHolder = new BitmapSurfaceHolder(width, height);
		engine.onCreate(system.mHolder);
		engine.onSurfaceCreated(system.mHolder);
		engine.onSurfaceChanged(system.mHolder, PixelFormat.RGB_565, width, height);
		engine.onVisibilityChanged(true);
		return system.mHolder;
	}

	/** A surface whose canvas draws into a Bitmap; it counts the frames posted. */
	public static class BitmapSurfaceHolder implements SurfaceHolder {
		public final Bitmap bitmap;
		public int postedFrames = 0;

		BitmapSurfaceHolder(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		public void unlockCanvasAndPost(Canvas canvas) {
			postedFrames++;
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		public boolean isCreating() {
			return false;
		}

		public Surface getSurface() {
			return null;
		}

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}
	}
}
