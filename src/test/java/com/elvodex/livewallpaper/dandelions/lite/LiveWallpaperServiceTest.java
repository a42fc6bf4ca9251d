/*
 * Runs LiveWallpaperService's engine on a 480x800 bitmap surface and checks frame timing, parallax
 * scrolling, taps on dandelions and which preferences take effect. start creates the service, its
 * engine and the surface, and replaces the fields from any earlier call. Looper time is advanced
 * with idle, and the layers the service builds are read through reflection by field name. Pixel
 * colours in the drawn bitmap are sorted into sky, strip and flower to show that each layer was
 * painted.
 */
package com.elvodex.livewallpaper.dandelions.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.android.wallpaper.WallpaperSystem;
import com.elvodex.billing.Upgrade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	LiveWallpaperService service;
	WallpaperService.Engine engine;
	WallpaperSystem.BitmapSurfaceHolder surface;

	/** Starts the wallpaper as the system does, on a 480x800 surface. */
	void start(boolean preview) {
		service = Robolectric.setupService(LiveWallpaperService.class);
		engine = service.onCreateEngine();
		// The returned holder records each drawn frame in postedFrames and keeps the last image in
		// bitmap.
		surface = WallpaperSystem.start(engine, 480, 800, preview);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A layer the service built. */
	@SuppressWarnings("unchecked")
	<T> T layer(String name) throws Exception {
		// Reads a private field of the current service; the name must match the field exactly.
		Field field = LiveWallpaperService.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(service);
	}

	static MotionEvent touch(int action, float x, float y) {
		// The down time and event time are 0, and the meta state is 0.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	private int count(String colour) {
		int n = 0;
		for (int y = 0; y < 800; y++) {
			for (int x = 0; x < 480; x++) {
				int p = surface.bitmap.getPixel(x, y);
				int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
				// A pixel counts as sky if blue > green > red, as strip if green is the largest
				// channel, and as flower if both red and green exceed blue by more than 40.
				boolean sky = b > g && g > r, strip = g > r && g > b, flower = r > b + 40 && g > b + 40;
				// Any name other than "sky" or "strip" counts flower pixels.
				if (colour.equals("sky") ? sky : colour.equals("strip") ? strip : flower) n++;
			}
		}
		return n;
	}

	@Test
	public void drawsItsLayersEvery40msWhileVisible() throws Exception {
		start(false);
		int frames = surface.postedFrames;
		Background background = layer("mBackground");
		int stripFrame = background.index;
		idle(400);
		// 400 ms of looper time at one frame every 40 ms gives exactly 10 new frames.
		assertEquals(frames + 10, surface.postedFrames);
		// The strip's frames follow the clock: one every 125 ms
		Thread.sleep(130);
		idle(40);
		assertNotEquals(stripFrame, background.index);
		// More than 100,000 of the 384,000 pixels must be sky.
		assertTrue(count("sky") > 100000);
		assertTrue(count("strip") > 5000);
		assertTrue(count("flower") > 5000);

		engine.onVisibilityChanged(false);
		frames = surface.postedFrames;
		idle(400);
		// While the wallpaper is hidden, no frames are posted.
		assertEquals(frames, surface.postedFrames);
		engine.onVisibilityChanged(true);
		// After onDestroy no frames are drawn, even though the engine was made visible just
		// before.
		engine.onDestroy();
		frames = surface.postedFrames;
		idle(400);
		assertEquals(frames, surface.postedFrames);
	}

	@Test
	public void scrollingMovesTheLayersWithParallaxAndAPreviewStaysCentred() throws Exception {
		start(false);
		// Scrolls to xPixels -320: the background moves half of that, -160, and the front
		// dandelions move -208, which is 0.65 of it.
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, -320, 0);
		idle(40);
		ForegroundDandelionGroup dandelions = layer("mForegroundDandelionGroup");
		assertEquals(-160f, ((Background) layer("mBackground")).offset, 0.01f);
		assertEquals(-208f, dandelions.dandelionsRows[0].dandelions[0].offset, 0.01f);

		start(true);
		idle(40);
		// The preview holds the background at -80, and a later scroll to 0 pixels leaves it there.
		assertEquals(-80f, ((Background) layer("mBackground")).offset, 0.01f);
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		idle(40);
		assertEquals(-80f, ((Background) layer("mBackground")).offset, 0.01f);
	}

	/** Touches the middle of a front dandelion; gives its first seed. */
	private Seed tapFrontDandelion(int action) throws Exception {
		ForegroundDandelionGroup group = layer("mForegroundDandelionGroup");
		// Row 6, dandelion 4 is chosen, and the touch lands on its centre.
		ForegroundDandelion dandelion = group.dandelionsRows[6].dandelions[4];
		engine.onTouchEvent(touch(action, dandelion.getCenterX(), dandelion.getCenterY()));
		return dandelion.seedGroup.seed[0];
	}

	@Test
	public void aTapOnADandelionLaunchesItsSeedsWhichRise() throws Exception {
		start(false);
		idle(40);
		Seed seed = tapFrontDandelion(MotionEvent.ACTION_DOWN);
		assertTrue(seed.active);
		float top = seed.top;
		idle(200);
		assertTrue(seed.top < top);
	}

	@Test
	public void noSeedsLaunchFromTheSkyFromAMoveOrWithTappingOff() throws Exception {
		start(false);
		idle(40);
		// A touch at (240, 50), near the top of the surface, hits no dandelion.
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 240, 50));
		ForegroundDandelionGroup group = layer("mForegroundDandelionGroup");
		for (ForegroundDandelionRow row : group.dandelionsRows) {
			for (ForegroundDandelion dandelion : row.dandelions) assertFalse(dandelion.tapped);
		}
		assertFalse(tapFrontDandelion(MotionEvent.ACTION_MOVE).active);

		// The upgrade is granted first so that enable_tap is honoured; with it set to false, even
		// a down touch launches nothing.
		Upgrade.grant(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_tap", false).commit();
		assertFalse(tapFrontDandelion(MotionEvent.ACTION_DOWN).active);
	}

	@Test
	public void changedPreferencesReachTheLayersOnlyWhenUpgraded() throws Exception {
		start(false);
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("floating_dandelion_amount", "5").putString("dandelion_speed", "12").commit();
		// Before the upgrade, the changed values are ignored and the defaults of 15 seeds and
		// speed 8 stay in place.
		assertEquals(15, FloatingSeedGroup.seedAmount);
		Field speed = FloatingSeed.class.getDeclaredField("BASE_SPEED");
		speed.setAccessible(true);
		assertEquals(8f, speed.getFloat(null), 0f);

		Upgrade.grant(context);
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dandelion_speed", "4").commit();
		// Writing only the speed after the upgrade also applies the amount "5" written earlier, so
		// a change re-reads both values.
		assertEquals(5, FloatingSeedGroup.seedAmount);
		assertEquals(4f, speed.getFloat(null), 0f);
		idle(200);
		FloatingSeedGroup seeds = layer("mFloatingSeedGroup");
		// After 200 ms the fifth seed's scale must be 0.2 + 4/8 = 0.7 at speed 4.
		assertEquals(0.2f + 4 / 8f, seeds.seeds[4].scale, 0.001f);

		// A destroyed engine no longer listens
		engine.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dandelion_speed", "12").commit();
		// The speed stays 4 because the destroyed engine no longer receives the change.
		assertEquals(4f, speed.getFloat(null), 0f);
	}
}
