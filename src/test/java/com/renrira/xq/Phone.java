package com.renrira.xq;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** What the tests set up on the phone that Robolectric stands in for. */
class Phone {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** A new test runs on a new phone: LockScreen must not keep the last test's policy service. */
	static void newPhone() {
		LockScreen.mDPM = null;
		LockScreen.mAdminComponent = null;
		File dir = new File(TuyaImageManager.TUYA_PATH);
		dir.mkdirs();
		for (File file : dir.listFiles()) {
			file.delete();
		}
		TuyaImageManager.clearCache();
	}

	static ComponentName admin() {
		return new ComponentName(app(), LockScreen.class);
	}

	static DevicePolicyManager policy() {
		return (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	static void grantAdmin() {
		shadowOf(policy()).setActiveAdmin(admin());
	}

	static boolean locked() {
		return ((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
	}

	/** The last broadcast the app sent, as the launcher would receive it. */
	static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	/** Writes a picture at the given path, as the crop app does. */
	static File picture(String path) throws Exception {
		File file = new File(path);
		try (InputStream in = Phone.class.getResourceAsStream("/res/drawable-hdpi/main_bg2.jpg")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/** Puts a picture where the code looks for the user's wallpapers. */
	static File userFile(String name) throws Exception {
		return picture(TuyaImageManager.TUYA_PATH + name + ".jpg");
	}
}
