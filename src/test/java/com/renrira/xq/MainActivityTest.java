/*
 * Exercises the main settings screen: an intro animation, then rows whose effects are read from
 * started intents, broadcasts, toasts, dialogs and preferences. setUp gives each test a fresh
 * phone and a started activity. tearDown takes the activity through pause, stop and destroy.
 * restart chains the two, so tests can check that row labels are rebuilt from stored preferences.
 */
package com.renrira.xq;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	ActivityController<MainActivity> controller;
	MainActivity activity;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		Phone.newPhone();
		prefs = Phone.prefs();
		start();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	void start() {
		// The ACTION_MAIN intent launches the screen as the launcher would.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		activity = controller.get();
	}

	void restart() {
		tearDown();
		start();
	}

	String label(TextView content) {
		return content.getText().toString();
	}

	@Test
	public void introShrinksIconsSendsLinesFadesAndShowsRows() {
		FloatImage intro = activity.floatView;
		Canvas screen = new Canvas();
		// Draws frame by frame, advancing the clock 10 ms each time, until the intro hides itself;
		// the 500-frame cap, 5 s in all, stops a stuck animation from looping forever.
		for (int frame = 0; frame < 500 && intro.getVisibility() == View.VISIBLE; frame++) {
			intro.draw(screen);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		// The first draw covers the whole 320 by 470 test screen with a bitmap placed at the
		// origin.
		assertTrue(shadowOf(screen).getDescription().startsWith("Bitmap at (0,0) with height=470 and width=320"));
		for (Key key : intro.keyList) {
			assertTrue(key.showed);
		}
		// Before hiding, the intro has sent four lines and brought its black alpha to the full
		// 255.
		assertEquals(4, intro.lineList.size());
		assertEquals(255, intro.blackAlpha);
		assertEquals(View.GONE, intro.getVisibility());
		// Once finished, the intro no longer holds the activity.
		assertNull(intro.mActivity);
		assertTrue(activity.layout1.isShown());
	}

	@Test
	public void row1OpensLiveWallpaperChooser() {
		activity.layout1.performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		// The toast joins 选择 with the app's short name string.
		assertEquals("选择" + activity.getString(R.string.short_name), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void row2OpensWallpaperManager() {
		activity.layout2.performClick();
		assertEquals(BgManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rows3To5SwitchAndKeepTheirStateAfterRestart() {
		// Rows start at 开启; the preferences are read with default true, so each assertion passes
		// only if the click actually stored false.
		assertEquals("开启", label(activity.content3));
		activity.layout3.performClick();
		activity.layout4.performClick();
		activity.layout5.performClick();
		assertFalse(prefs.getBoolean("downChange", true));
		assertFalse(prefs.getBoolean("upChange", true));
		assertFalse(prefs.getBoolean("deskAnim", true));
		restart();
		// After restart the labels come from the stored values, so all three read 关闭, and one more
		// click on row 4 turns it back on.
		assertEquals("关闭", label(activity.content3));
		assertEquals("关闭", label(activity.content4));
		assertEquals("关闭", label(activity.content5));
		activity.layout4.performClick();
		assertEquals("开启", label(activity.content4));
		assertTrue(prefs.getBoolean("upChange", false));
	}

	@Test
	public void row6PicksAnimationAndCancelKeepsIt() {
		assertEquals("光圈荡漾", label(activity.content6));
		activity.layout6.performClick();
		// Item 2 stores animIndex 2, labelled 跳动的心; the default index 0 shows 光圈荡漾.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, prefs.getInt("animIndex", 0));
		assertEquals("跳动的心", label(activity.content6));
		activity.layout6.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel closes the dialog and leaves the stored index as it was.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals(2, prefs.getInt("animIndex", 0));
		restart();
		assertEquals("跳动的心", label(activity.content6));
	}

	@Test
	public void row7AsksForAdminAndAResumeWithoutItTurnsLockOff() {
		activity.layout7.performClick();
		// The label turns on at once, before any admin rights exist; the resume that follows the
		// ungranted request switches it back off and stores false.
		assertEquals("开启", label(activity.content7));
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		assertEquals(Phone.admin(), request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		controller.pause().resume();
		assertEquals("关闭", label(activity.content7));
		assertFalse(prefs.getBoolean("dbHitLock", true));
	}

	@Test
	public void row7WithAdminRightsStaysOnWithoutAsking() {
		// With admin already granted, no request is started and the switch stays on through a
		// resume.
		Phone.grantAdmin();
		activity.layout7.performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		controller.pause().resume();
		assertEquals("开启", label(activity.content7));
		assertTrue(prefs.getBoolean("dbHitLock", false));
	}

	@Test
	public void row8AsksLauncherForOneKeyLockShortcut() {
		activity.layout8.performClick();
		Intent shortcut = Phone.lastBroadcast();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(activity.getString(R.string.onekey), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		// The icon is given by resource name in this package.
		assertEquals("com.renrira.xq:drawable/onekey_icon", icon.resourceName);
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LockCutActivity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void row9RemovesAdminAndTurnsLockOff() {
		Phone.grantAdmin();
		activity.layout7.performClick();
		// Row 7 first turns the lock on with admin granted; row 9 then removes the admin and
		// resets the switch.
		activity.layout9.performClick();
		assertFalse(Phone.policy().isAdminActive(Phone.admin()));
		assertEquals("关闭", label(activity.content7));
		assertFalse(prefs.getBoolean("dbHitLock", true));
		assertEquals("可以正常卸载了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void row10RestoresHiddenBuiltIns() {
		// inImage 13 hides built-ins 2 and 4; row 10 restores all four, so the value becomes 1234.
		prefs.edit().putString("inImage", "13").commit();
		activity.layout10.performClick();
		assertEquals("1234", prefs.getString("inImage", null));
	}

	@Test
	public void row11OpensNotesWithTheThreeTexts() {
		activity.layout11.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		NoteActivity note = Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
		// The root of the note layout is a scroll view whose first child holds the three text
		// views in order.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) note.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup texts = (ViewGroup) scroll.getChildAt(0);
		assertEquals(note.getString(R.string.about_text1), ((TextView) texts.getChildAt(0)).getText().toString());
		assertEquals(note.getString(R.string.about_text2), ((TextView) texts.getChildAt(1)).getText().toString());
		assertEquals(note.getString(R.string.about_text3), ((TextView) texts.getChildAt(2)).getText().toString());
	}
}
