/*
 * Runs the live wallpaper service under Robolectric, doing the system's part: show builds an
 * engine, allows drawing, gives it a 320 by 470 surface and makes it visible. frames advances the
 * main looper in 10 ms steps, drawn posts a canvas and reads what was painted, and layers reads
 * the service's layer list by reflection. Tests then check the background and animation chosen
 * from preferences, the layers added by taps, image and animation changes by swipes, and
 * double-tap locking.
 */
package com.renrira.xq;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {
	/**
	 * What a full-screen background draw records on the 320 by 470 test surface.
	 */
	static final String WHOLE_SCREEN = "Bitmap at (0,0) with height=470 and width=320";
	WallpaperService service;
	WallpaperService.WallpaperEngine engine;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Phone.newPhone();
		prefs = Phone.prefs();
	}

	/** Does what the system does when the wallpaper is shown: engine, surface, visibility. */
	void show() {
		service = Robolectric.setupService(WallpaperService.class);
		engine = (WallpaperService.WallpaperEngine) service.onCreateEngine();
		// The system allows drawing once the wallpaper's window has its surface.
		ReflectionHelpers.setField(android.service.wallpaper.WallpaperService.Engine.class, engine, "mDrawingAllowed", true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 320, 470);
		engine.onVisibilityChanged(true);
	}

	void frames(int count) {
		// One frame is counted as 10 ms, so frames(100) advances one second.
		ShadowLooper.idleMainLooper(count * 10L, TimeUnit.MILLISECONDS);
	}

	String drawn() {
		Canvas canvas = engine.getSurfaceHolder().lockCanvas();
		engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
		// The shadow canvas keeps a text description of what was drawn, which the tests match
		// against.
		return shadowOf(canvas).getDescription();
	}

	List<Layer> layers() {
		return ReflectionHelpers.getField(service, "layerList");
	}

	void touch(int action, long downTime, int x, int y) {
		// All events of one gesture share the same downTime.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	void swipe(int fromY, int toY) {
		long downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, downTime, 100, fromY);
		touch(MotionEvent.ACTION_MOVE, downTime, 100, (fromY + toY) / 2);
		touch(MotionEvent.ACTION_UP, downTime, 100, toY);
		// A move halfway, then the up at the end, then one frame so the engine can react.
		frames(1);
	}

	@Test
	public void drawsTheCurrentBackgroundAndTheChosenAnimation() {
		// Listed in animIndex order, 0 to 5.
		Class<?>[] kinds = {Quan.class, Rain.class, Heart.class, Line.class, Bubble.class, Light.class};
		prefs.edit().putBoolean("downChange", false).putString("setImageName", "内置壁纸3").commit();
		for (int i = 0; i < kinds.length; i++) {
			prefs.edit().putInt("animIndex", i).commit();
			show();
			frames(100);
			assertEquals("内置壁纸3.jpg", service.setImageName);
			// The background fills the screen and at least one more bitmap, the animation's,
			// follows it.
			assertTrue(drawn().startsWith(WHOLE_SCREEN + "\nBitmap at"));
			assertFalse(layers().isEmpty());
			for (Layer layer : layers()) {
				assertEquals(kinds[i], layer.getClass());
			}
			// Hides the engine before the next pass, which starts from a newly set-up service.
			engine.onVisibilityChanged(false);
		}
	}

	@Test
	public void withoutDeskAnimationOnlyTheBackgroundIsDrawnOnce() {
		prefs.edit().putBoolean("deskAnim", false).commit();
		show();
		frames(100);
		// With deskAnim off, the description holds only the background draw.
		assertEquals(WHOLE_SCREEN, drawn().trim());
		assertTrue(layers().isEmpty());
	}

	@Test
	public void currentUserFileIsDrawnWhenSwipeDownChangeIsOff() throws Exception {
		Phone.userFile("个性壁纸2");
		prefs.edit().putBoolean("downChange", false).putString("setImageName", "个性壁纸2").commit();
		show();
		assertEquals("个性壁纸2.jpg", service.setImageName);
		// A user file is decoded from the wallpaper folder, so the description names its file
		// path.
		assertTrue(drawn().startsWith("Bitmap for file:" + TuyaImageManager.TUYA_PATH + "个性壁纸2.jpg at (0,0) with height=470"));
	}

	@Test
	public void tapAddsRingsDropsHeartsAndFourLinesAtTheFinger() {
		Class<?>[] kinds = {Quan.class, Rain.class, Heart.class};
		for (int i = 0; i < kinds.length; i++) {
			prefs.edit().putInt("animIndex", i).commit();
			show();
			touch(MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 150, 200);
			Layer added = layers().get(layers().size() - 1);
			assertEquals(kinds[i], added.getClass());
			// The new layer is centred on the tap within one pixel: x + width / 2 is close to 150.
			assertEquals(150, added.x + added.width / 2, 1);
			assertEquals(200, added.y + added.height / 2, 1);
			engine.onVisibilityChanged(false);
		}
		prefs.edit().putInt("animIndex", 3).commit();
		show();
		touch(MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 150, 200);
		// Index 3 adds four Line layers from one tap, each with a different direction.
		assertEquals(4, layers().size());
		Set<Integer> directions = new HashSet<Integer>();
		for (Layer layer : layers()) {
			directions.add(((Line) layer).direction);
		}
		assertEquals(4, directions.size());
	}

	@Test
	public void tapPushesLightsAway() {
		prefs.edit().putInt("animIndex", 5).commit();
		show();
		frames(20);
		Light light = (Light) layers().get(0);
		// A tap 10 px right of a light's centre pushes it left by 20.
		int x = (int) (light.x + light.width / 2) + 10;
		touch(MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), x, (int) (light.y + light.height / 2));
		assertEquals(-20, light.pushX);
	}

	@Test
	public void swipeDownPicksAmongBuiltInsAndUserFiles() throws Exception {
		Phone.userFile("个性壁纸1");
		// inImage 1 leaves only built-in 1, so 60 down swipes should land on it and on the single
		// user file and nothing else.
		prefs.edit().putString("inImage", "1").commit();
		show();
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < 60; i++) {
			swipe(100, 400);
			seen.add(service.setImageName);
		}
		assertEquals(new HashSet<String>(Arrays.asList("内置壁纸1", "个性壁纸1.jpg")), seen);
	}

	@Test
	public void swipeUpSwitchesToAnotherAnimation() {
		show();
		frames(100);
		assertTrue(layers().get(0) instanceof Quan);
		// Swipes up until the index changes, for at most 50 tries.
		for (int i = 0; i < 50 && service.animIndex == 0; i++) {
			swipe(400, 100);
		}
		assertNotEquals(0, service.animIndex);
		for (Layer layer : layers()) {
			assertFalse(layer instanceof Quan);
		}
	}

	@Test
	public void doubleTapLocksOnlyWhenSwitchedOnAndAdmin() {
		// Turning the switch on is not enough by itself; without admin the first double tap must
		// not lock.
		prefs.edit().putBoolean("dbHitLock", true).commit();
		show();
		doubleTap();
		assertFalse(Phone.locked());
		Phone.grantAdmin();
		doubleTap();
		assertTrue(Phone.locked());
	}

	void doubleTap() {
		// Lets the animation run first; the second tap comes 200 ms after the first and about 10
		// px away.
		frames(100);
		long first = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, first, 100, 100);
		touch(MotionEvent.ACTION_UP, first, 100, 100);
		frames(20);
		touch(MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 110, 105);
		touch(MotionEvent.ACTION_UP, SystemClock.uptimeMillis(), 110, 105);
	}
}
