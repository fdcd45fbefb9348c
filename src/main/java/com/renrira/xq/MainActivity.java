/*
 * A settings screen that loads five preference values (downChange, upChange, deskAnim, animIndex
 * and dbHitLock), shows each one as a text label in its row, and sends every row click through one
 * shared listener. Each toggle follows the same order: flip the field, write all five values back
 * with saveSetData, then refresh that row's label. A floating image sits at the top until showMain
 * detaches and hides it. On every resume, testLockActive switches the lock option off again if
 * LockScreen no longer reports admin rights.
 */
package com.renrira.xq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity{
	FloatImage floatView;
	LinearLayout layout1,layout2,layout3,layout4,layout5,layout6,layout7;
	LinearLayout layout8,layout9,layout10,layout11;
	TextView content3,content4,content5,content6,content7;
	gridViewOnClickListener clickListen;
	/**
	 * Each flag has the same name as its preference key, so saveSetData and onCreate stay in step.
	 */
	boolean downChange,upChange,deskAnim,dbHitLock;
	int animIndex;
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Ends the process at once if the app runs under any package name other than this one.
		if(!"com.renrira.xq".equals(getPackageName()))android.os.Process.killProcess(android.os.Process.myPid());
		
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		// The defaults are used on first launch, before saveSetData has written anything: the
		// three visual options start on and the lock option starts off.
		downChange=prefs.getBoolean("downChange", true);
		upChange=prefs.getBoolean("upChange", true);
		deskAnim=prefs.getBoolean("deskAnim",true);
		animIndex=prefs.getInt("animIndex",0);
		dbHitLock=prefs.getBoolean("dbHitLock", false);

		layout1=(LinearLayout)findViewById(R.id.set_item1);
		layout2=(LinearLayout)findViewById(R.id.set_item2);
		layout3=(LinearLayout)findViewById(R.id.set_item3);
		layout4=(LinearLayout)findViewById(R.id.set_item4);
		layout5=(LinearLayout)findViewById(R.id.set_item5);
		layout6=(LinearLayout)findViewById(R.id.set_item6);
		layout7=(LinearLayout)findViewById(R.id.set_item7);
		layout8=(LinearLayout)findViewById(R.id.set_item8);
		layout9=(LinearLayout)findViewById(R.id.set_item9);
		layout10=(LinearLayout)findViewById(R.id.set_item10);
		layout11=(LinearLayout)findViewById(R.id.set_item11);
		// Every row layout holds its own view with the id set_content, so the lookup is scoped to
		// that row and not to the whole activity.
		content3=(TextView)layout3.findViewById(R.id.set_content);
		content4=(TextView)layout4.findViewById(R.id.set_content);
		content5=(TextView)layout5.findViewById(R.id.set_content);
		content6=(TextView)layout6.findViewById(R.id.set_content);
		content7=(TextView)layout7.findViewById(R.id.set_content);

		clickListen = new gridViewOnClickListener();
		layout1.setOnClickListener(clickListen);
		layout2.setOnClickListener(clickListen);
		layout3.setOnClickListener(clickListen);
		layout4.setOnClickListener(clickListen);
		layout5.setOnClickListener(clickListen);
		layout6.setOnClickListener(clickListen);
		layout7.setOnClickListener(clickListen);
		layout8.setOnClickListener(clickListen);
		layout9.setOnClickListener(clickListen);
		layout10.setOnClickListener(clickListen);
		layout11.setOnClickListener(clickListen);

		// Labels are filled once here from the loaded values, and after that only when a setting
		// changes.
		updateItem3();
		updateItem4();
		updateItem5();
		updateItem6();
		updateItem7();


		floatView=(FloatImage)findViewById(R.id.main_top_image);
		floatView.init();
		// The image view gets a reference back to this activity; showMain clears it again.
		floatView.mActivity=this;
		floatView.setOnClickListener(clickListen);

	}

	/**
	 * Detaches the floating image from this activity, frees its bitmap and removes it from the
	 * layout, so the rows below take its space.
	 */
	void showMain(){
		prefs.getBoolean("showChaping", false);
		floatView.mActivity=null;
		floatView.freeBitmap();
		floatView.setVisibility(View.GONE);
	}
	@Override
	protected void onDestroy() {
		floatView.freeBitmap();
		TuyaImageManager.clearCache();//清除缓存
		super.onDestroy();
	}
	/**
	 * Dispatches by view id; the floating image has its own id, matches no case and falls through
	 * to default, so clicking it does nothing here.
	 */
	class gridViewOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.set_item1:
				Intent intents=new Intent();
				intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intents.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);//启动壁纸选择对话框
				startActivity(intents);
				showToast("选择"+getString(R.string.short_name));
				break;
			case R.id.set_item2:
				startActivity(new Intent(getApplicationContext(),BgManagerActivity.class));
				break;
			case R.id.set_item3:
				// Toggles work the same way: flip the field, save all settings, then redraw only
				// this row's label.
				downChange=!downChange;
				saveSetData();
				updateItem3();
				break;
			case R.id.set_item4:
				upChange=!upChange;
				saveSetData();
				updateItem4();
				break;
			case R.id.set_item5:
				deskAnim=!deskAnim;
				saveSetData();
				updateItem5();
				break;
			case R.id.set_item6:
				showSetAnimDialog();
				break;
			case R.id.set_item7:
				dbHitLock=!dbHitLock;
				saveSetData();
				updateItem7();
				// Admin rights are requested only when the option is switched on. The flag is
				// already saved as on, so if the user declines, testLockActive turns it off again
				// on the next resume.
				if(dbHitLock){
					boolean isAdmin=LockScreen.isGetAdmin(getApplicationContext());
					if(!isAdmin)LockScreen.getAdmin(MainActivity.this);//获取管理员权限
				}
				break;
			case R.id.set_item8:
				LockCutActivity.addShortCut(getApplicationContext());//添加锁屏快捷方式到桌面
				break;
			case R.id.set_item9:
				// Removes admin rights and also forces the lock option off, so the stored flag
				// never claims a lock the app can no longer perform.
				LockScreen.cancelAdmin(getApplicationContext());// 移除管理员权限
				dbHitLock=false;
				saveSetData();
				updateItem7();
				showToast("可以正常卸载了");
				break;
			case R.id.set_item10:
				SharedPreferences.Editor editor=prefs.edit();//SharedPreferences是以key-value对的形式保存用户偏好的Shared Preferences，便于Activity获取使用
				// Only the inImage key is reset to its default value; every other setting is left
				// as it is.
				editor.putString("inImage", BgManagerActivity.IN_IMAGE);
				editor.commit();
				showToast("已恢复");
				break;
			case R.id.set_item11:
				startActivity(new Intent(getApplicationContext(),NoteActivity.class));
			   break;
			default:
				break;
			}
		}
	}
	/**
	 * Writes all five values on every call, whichever one changed; commit writes synchronously, so
	 * the values are on disk before the label updates.
	 */
	void saveSetData(){
		SharedPreferences.Editor editor=prefs.edit();//SharedPreferences是以key-value对的形式保存用户偏好的Shared Preferences，便于Activity获取使用
		editor.putBoolean("downChange", downChange);
		editor.putBoolean("upChange", upChange);
		editor.putBoolean("deskAnim", deskAnim);
		editor.putInt("animIndex", animIndex);
		editor.putBoolean("dbHitLock", dbHitLock);
		editor.commit();
	}
	void updateItem3(){
		if(downChange)content3.setText("开启");
		else content3.setText("关闭");
	}
	void updateItem4(){
		if(upChange)content4.setText("开启");
		else content4.setText("关闭");
	}
	void updateItem5(){
		if(deskAnim)content5.setText("开启");
		else content5.setText("关闭");
	}
	/**
	 * animIndex must lie between 0 and 5, one of the six ANIM_NAMES; the dialog only ever stores a
	 * position from that array.
	 */
	void updateItem6(){
		content6.setText(ANIM_NAMES[animIndex]);
	}
	void updateItem7(){
		if(dbHitLock)content7.setText("开启");
		else content7.setText("关闭");
	}
	void showSetAnimDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("请选择动画效果：");
		// The chosen entry is saved the moment it is tapped, with no confirm button; which is its
		// position in ANIM_NAMES. Cancel closes the dialog and leaves animIndex unchanged.
		builder.setSingleChoiceItems(ANIM_NAMES, animIndex,new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				animIndex=which;
				saveSetData();
				updateItem6();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	void showToast(String info){
		Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, which includes coming back from the admin-rights
		// prompt.
		testLockActive();
	}
	void testLockActive(){
		if(dbHitLock){
			boolean isAdmin=LockScreen.isGetAdmin(getApplicationContext());
			if(!isAdmin){
				dbHitLock=false;
				saveSetData();
				updateItem7();
			}
		}
	}
	/**
	 * The order fixes the meaning of each stored animIndex: 0 is the first name and 5 the last.
	 */
	static final String[] ANIM_NAMES={"光圈荡漾","雨点滴窗","跳动的心","线性光幕","碰撞泡泡","雪花飘飘"};
    
}
