/*
 * Launches the lock shortcut activity with different intents and checks what it broadcasts or
 * starts. A create-shortcut intent makes it broadcast an install request whose target intent has
 * no action. A plain launch locks the screen when the app is a device admin and otherwise asks for
 * admin rights.
 */
package com.renrira.xq;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockCutActivityTest {

	@Before
	public void setUp() {
		Phone.newPhone();
	}

	Activity launch(Intent intent) {
		// Only create is run, so the checks see what the activity does during onCreate.
		return Robolectric.buildActivity(LockCutActivity.class, intent).create().get();
	}

	@Test
	public void pickedFromShortcutListInstallsTheShortcut() {
		Activity activity = launch(new Intent(Intent.ACTION_CREATE_SHORTCUT));
		Intent shortcut = Phone.lastBroadcast();
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LockCutActivity.class.getName(), target.getComponent().getClassName());
		// A launch through this action-less target takes the locking path of the tests below
		// instead of installing again.
		assertNull(target.getAction());
		assertFalse(Phone.locked());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startedFromShortcutLocksWhenAdmin() {
		Phone.grantAdmin();
		Activity activity = launch(new Intent(Phone.app(), LockCutActivity.class));
		assertTrue(Phone.locked());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startedFromShortcutWithoutAdminAsksForIt() {
		Activity activity = launch(new Intent(Phone.app(), LockCutActivity.class));
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
		// The admin request names the LockScreen component as the admin to add.
		assertEquals(Phone.admin(), request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertFalse(Phone.locked());
	}
}
