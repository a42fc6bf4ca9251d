package com.elvodex.livewallpaper.dandelions.lite;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the wallpaper as the system does for a few seconds, scrolls the home screen,
 * taps a dandelion, and saves frames it drew under target/wallpaper-frames.
 * Run with: mvn test -Dtest=WallpaperRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperRun {
	private final LiveWallpaperServiceTest wallpaper = new LiveWallpaperServiceTest();

	private void runFor(long millis) throws InterruptedException {
		// Real time passes too, since the sprites animate by the clock.
		for (long t = 0; t < millis; t += 40) {
			LiveWallpaperServiceTest.idle(40);
			Thread.sleep(40);
		}
	}

	private void save(String name) throws Exception {
		File dir = new File("target/wallpaper-frames");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			wallpaper.surface.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Frame " + wallpaper.surface.postedFrames + " saved: " + file.getAbsolutePath());
	}

	@Test
	public void run() throws Exception {
		wallpaper.start(false);
		runFor(1500);
		save("1-home-left");
		wallpaper.engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, -320, 0);
		runFor(1000);
		save("2-home-right");
		ForegroundDandelionGroup group = wallpaper.layer("mForegroundDandelionGroup");
		ForegroundDandelion dandelion = group.dandelionsRows[6].dandelions[3];
		wallpaper.engine.onTouchEvent(LiveWallpaperServiceTest.touch(MotionEvent.ACTION_DOWN, dandelion.getCenterX(), dandelion.getCenterY()));
		runFor(400);
		save("3-seeds-launched");
		runFor(400);
		save("4-seeds-rising");
		wallpaper.engine.onVisibilityChanged(false);
		wallpaper.engine.onDestroy();
		wallpaper.service.onDestroy();
	}
}
