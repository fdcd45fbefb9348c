/*
 * Drives the wallpaper manager screen under Robolectric, starting every test from a fresh phone
 * state, and reads back its grid, title, dialogs and stored preferences. start builds and resumes
 * the activity and drains the main looper so the scan's results reach the grid. menu and confirm
 * then walk the item dialog and its confirmation. Tests cover listing order and the current
 * marker, adding through a crop, setting and deleting, the guard on the first cell, thumbnail
 * recycling after an early close, and the down-swipe note.
 */
package com.renrira.xq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BgManagerActivityTest {
	ActivityController<BgManagerActivity> controller;
	BgManagerActivity activity;
	GridView grid;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// Empties the user wallpaper folder, the thumbnail cache and the lock policy fields, so
		// files from an earlier test never reach the grid.
		Phone.newPhone();
		prefs = Phone.prefs();
		// The scan runs on the test's thread; its results reach the screen through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	void start() {
		controller = Robolectric.buildActivity(BgManagerActivity.class).setup();
		// setup runs create through resume; idling the main looper then delivers the scan's
		// results before the grid is read.
		ShadowLooper.idleMainLooper();
		activity = controller.get();
		grid = (GridView) activity.findViewById(R.id.file_grid);
	}

	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each adapter item is an Image, and its name is what the tests compare, in grid
			// order.
			names.add(((BgManagerActivity.Image) grid.getAdapter().getItem(i)).name);
		}
		return names;
	}

	String title() {
		return activity.topView.getText().toString();
	}

	void menu(int position, int item) {
		// A click with a null view still reaches the grid's item listener, which opens the option
		// dialog; in these tests item 0 sets the wallpaper and item 1 deletes it.
		grid.performItemClick(null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so that work posted by the confirmation reaches the grid before the
		// assertions run.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listsShownBuiltInsAndUserFilesNewestFirstMarkingTheCurrentOne() throws Exception {
		// inImage lists the visible built-in numbers, so "134" hides built-in 2; setImageName
		// marks the current wallpaper.
		prefs.edit().putString("inImage", "134").putString("setImageName", "个性壁纸2").commit();
		Phone.userFile("个性壁纸2");
		Phone.userFile("个性壁纸10");
		// A jpg whose name lacks the user prefix must not appear in the list.
		Phone.picture(TuyaImageManager.TUYA_PATH + "other.jpg");
		start();
		// User files follow the built-ins in numeric descending order, so 10 comes before 2 even
		// though the text "10" sorts before "2".
		assertEquals(Arrays.asList("内置壁纸1", "内置壁纸3", "内置壁纸4", "个性壁纸10", "个性壁纸2"), names());
		// The count in the title is the grid size: 3 built-ins plus 2 user files.
		assertEquals("壁纸管理(5)", title());
		View cell = grid.getAdapter().getView(4, null, grid);
		assertEquals("当前壁纸", ((TextView) cell.findViewById(R.id.file_item_name)).getText().toString());
		BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) cell.findViewById(R.id.file_item_icon)).getBackground();
		// assertSame holds only if the cell got its bitmap from the manager's cache rather than
		// from a new decode.
		assertSame(TuyaImageManager.getHeadImageBitmap("个性壁纸2"), thumbnail.getBitmap());
		View builtIn = grid.getAdapter().getView(1, null, grid);
		assertEquals("内置壁纸3", ((TextView) builtIn.findViewById(R.id.file_item_name)).getText().toString());
	}

	@Test
	public void addSavesTheCropAsNextFreeNameRightAfterBuiltIns() throws Exception {
		Phone.userFile("个性壁纸3");
		// Numbers 1 and 2 are free, yet 4 is expected, so a new name follows the highest number in
		// use.
		Phone.userFile("个性壁纸x");
		start();
		activity.findViewById(R.id.bg_add_btn).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, crop.intent.getAction());
		Uri output = crop.intent.getParcelableExtra("output");
		assertEquals(TuyaImageManager.TUYA_PATH + "个性壁纸4.jpg", output.getPath());
		// Writes the file the crop app would leave at the requested output path, then delivers the
		// result.
		Phone.picture(output.getPath());
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// Position 4 is the first cell after the four built-ins, so the newest file leads the user
		// part; the title's 7 is 4 built-ins plus 3 user files, 个性壁纸x included.
		assertEquals("个性壁纸4", names().get(4));
		assertEquals("壁纸管理(7)", title());
		assertEquals(View.GONE, activity.bgAddNoteView.getVisibility());
	}

	@Test
	public void failedCropShowsTheAddNote() {
		start();
		activity.findViewById(R.id.bg_add_btn).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		// No file exists at the output path, so the result counts as a failed crop and only the
		// four built-ins remain.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, activity.bgAddNoteView.getVisibility());
		assertEquals(4, names().size());
	}

	@Test
	public void setAsWallpaperMakesItCurrent() throws Exception {
		Phone.userFile("个性壁纸1");
		start();
		// Cell 4 is the only user file, placed right after the four built-ins.
		menu(4, 0);
		assertEquals("个性壁纸1", prefs.getString("setImageName", null));
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		View cell = grid.getAdapter().getView(4, null, grid);
		assertEquals("当前壁纸", ((TextView) cell.findViewById(R.id.file_item_name)).getText().toString());
	}

	@Test
	public void deleteRemovesUserFileHidesBuiltInAndFallsBackToBuiltIn1() throws Exception {
		File file = Phone.userFile("个性壁纸1");
		prefs.edit().putString("setImageName", "个性壁纸1").commit();
		start();
		// Deleting the current user file makes 内置壁纸1 current.
		menu(4, 1);
		confirm();
		assertFalse(file.exists());
		assertEquals("内置壁纸1", prefs.getString("setImageName", null));
		// After that delete, cell 2 is 内置壁纸3; deleting a built-in drops its digit from inImage, so
		// 1234 becomes 124.
		menu(2, 1);
		confirm();
		assertEquals("124", prefs.getString("inImage", null));
		assertEquals(Arrays.asList("内置壁纸1", "内置壁纸2", "内置壁纸4"), names());
		assertEquals("壁纸管理(3)", title());
	}

	@Test
	public void theFirstWallpaperCannotBeDeleted() {
		start();
		// Choosing delete on cell 0 must not open the 温馨提示 confirmation, and no item is removed.
		menu(0, 1);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertNotEquals("温馨提示", shadowOf(menu).getTitle());
		assertEquals(4, names().size());
	}

	@Test
	public void closingBeforeTheScanRunsKeepsNoLiveThumbnail() {
		List<Runnable> pending = new ArrayList<Runnable>();
		// Queues the scan instead of running it, so the activity can be destroyed before any
		// thumbnail exists.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		start();
		controller.pause().stop().destroy();
		// Runs the scan only after destroy; every thumbnail it produced must come back recycled.
		for (Runnable scan : pending) {
			scan.run();
		}
		ShadowLooper.idleMainLooper();
		for (Bitmap thumbnail : activity.bgSmalls) {
			assertTrue(thumbnail.isRecycled());
		}
	}

	@Test
	public void downNoteFollowsTheSwitchAndBackCloses() {
		start();
		// The note shows while downChange is unset; storing false and then resuming hides it, so
		// the screen rereads the preference on resume.
		assertEquals(View.VISIBLE, activity.downNoteView.getVisibility());
		prefs.edit().putBoolean("downChange", false).commit();
		controller.pause().resume();
		assertEquals(View.GONE, activity.downNoteView.getVisibility());
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}
}
