/*
 * A device-admin receiver whose own component is the admin being activated, plus static helpers
 * built around it. isGetAdmin, lockScreen and cancelAdmin lazily fill the shared
 * DevicePolicyManager and ComponentName statics from the given context. lockScreen and cancelAdmin
 * act only while that admin is active.
 */
package com.renrira.xq;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 设备管理权限相关的静态方法
 */
public class LockScreen extends DeviceAdminReceiver{
	static DevicePolicyManager mDPM;
	static ComponentName mAdminComponent;

	/**判断是否具有辅助Admin权限
	 * @param context
	 */
	static boolean isGetAdmin(Context context) {
		// Stays false when the policy service is unavailable.
		boolean hasRight = false;
		if (mDPM == null) {
			mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		}
		if (mDPM != null) {
			if (mAdminComponent == null) {
				mAdminComponent = new ComponentName(context, LockScreen.class);
			}
			hasRight = mDPM.isAdminActive(mAdminComponent);
		}
		return hasRight;
	}
	
	/**
	 * 以弹出对话框的方式获取Admin权限
	 * @param activity
	 */
	static void getAdmin(Activity activity) {
		// mAdminComponent must already be set by one of the other methods. LockCutActivity
		// calls isGetAdmin first.
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		// 要激活的管理组件
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,  mAdminComponent);
		// 描述(additional explanation)
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,"使用“一键锁屏”功能，需要您允许，请先激活，激活后即可永久使用。");
		activity.startActivityForResult(intent, 1);
	}
	
	/**
	 * 锁屏操作
	 */
	static void lockScreen(Context context) {
		if (mDPM == null) {
			mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		}
		if (mDPM != null) {
			if (mAdminComponent == null) {
				mAdminComponent = new ComponentName(context, LockScreen.class);
			}
			boolean hasRight = mDPM.isAdminActive(mAdminComponent);
			if (hasRight) {
				// lockNow locks the device at once; without an active admin this method does
				// nothing.
				mDPM.lockNow();
			}
		}
	}
	
	/**
	 * 取消权限
	 */
	static void cancelAdmin(Context context) {
		if (mDPM == null) {
			mDPM = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		}
		if (mDPM != null) {
			if (mAdminComponent == null) {
				mAdminComponent = new ComponentName(context, LockScreen.class);
			}
			boolean hasRight = mDPM.isAdminActive(mAdminComponent);
			if (hasRight) {
				// Once the admin is removed, LockCutActivity falls back to requesting admin rights
				// on its next launch.
				mDPM.removeActiveAdmin(mAdminComponent);
			}
		}
	}
}
