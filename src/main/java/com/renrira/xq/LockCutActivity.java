/*
 * An entry point with no UI that finishes right after acting. When a launcher starts it with
 * ACTION_CREATE_SHORTCUT, it broadcasts a request to install a shortcut that opens this same
 * activity. Any other launch locks the screen if device-admin rights are active, or else asks the
 * user to grant them.
 */
package com.renrira.xq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

public class LockCutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!createShortCut()) {
			if (LockScreen.isGetAdmin(getApplicationContext())) {
				LockScreen.lockScreen(getApplicationContext());
			} else {
				LockScreen.getAdmin(this);
			}
		}
		finish();
	}
	
	/**
	 * 入口判断
	 * 为创建快捷方式服务，在程序启动时最先被调用
	 */
	public boolean createShortCut() {
		if (getIntent() !=null && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_CREATE_SHORTCUT)) {
			addShortCut(this);
			return true;
		}
		return false;
	}
	
	static void addShortCut(Context context) {
		Intent iconIntent = new Intent();
		iconIntent.setClass(context, LockCutActivity.class);
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// Asks the launcher not to add a second copy if the shortcut already exists.
		shortcutIntent.putExtra("duplicate", false);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.onekey));
		Parcelable icon = Intent.ShortcutIconResource.fromContext(context, R.drawable.onekey_icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, iconIntent);
		context.sendBroadcast(shortcutIntent);
	}
}
