/*
 * Shows a grid of wallpapers, lets the user pick the current one, delete entries and add new ones
 * by cropping a picked image. Built-in wallpapers come first: one per digit in the "inImage"
 * preference, decoded from resources into bgSmalls. They are followed by user JPEG files in
 * TuyaImageManager.TUYA_PATH whose names start with DEFAULT_NAME. onCreate sizes the cells and
 * starts ScanTask, which feeds each entry to the adapter on the UI thread. Because thumbnails for
 * built-ins are looked up in bgSmalls by grid position, built-in entries must stay at the front of
 * the adapter in the same order as bgSmalls.
 */
package com.renrira.xq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BgManagerActivity extends Activity {
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	private ImageListAdapter adapter;
	private GridView gridView;
	/**
	 * Grid position of the last tapped item, read later by the menu and delete dialogs.
	 */
	int chooseIndex;
	RelativeLayout.LayoutParams itemLps;
	/**
	 * Name of the current wallpaper, compared against Image.name to label that cell.
	 */
	String setImageName;
	/**
	 * Digits of the built-in wallpapers still shown; its length is used as the count of built-in
	 * entries at the head of the list.
	 */
	String inImage;
	TextView downNoteView;
	TextView bgAddNoteView;
	TextView topView;
	int screenWidth;
	int screenHeight;
	/**
	 * Built-in thumbnails in scan order, so index i matches grid position i for built-in entries;
	 * locked when touched by the scan thread or onDestroy.
	 */
	List<Bitmap> bgSmalls = new ArrayList<Bitmap>();
	ScanTask scanTask;

	final static String DEFAULT_NAME = "个性壁纸";
	final static String BG_NAME = "内置壁纸";
	/**
	 * One digit per built-in wallpaper; its length also bounds the scan loop.
	 */
	final static String IN_IMAGE = "1234";
	final static String EX = ".jpg";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bgmanager);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		setImageName = prefs.getString("setImageName", BG_NAME + "1");
		inImage = prefs.getString("inImage", IN_IMAGE);

		ImageView backBtn = (ImageView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.file_grid);
		adapter = new ImageListAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setCacheColorHint(0);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int index, long id) {
				chooseIndex = index;
				showMenuDialog();
			}
		});

		downNoteView = (TextView) findViewById(R.id.down_note_view);
		bgAddNoteView = (TextView) findViewById(R.id.bg_add_note_view);
		topView = (TextView) findViewById(R.id.bg_top_view);
		TextView addBtn = (TextView) findViewById(R.id.bg_add_btn);
		addBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startPhotoZoom();
			}
		});

		DisplayMetrics display = getResources().getDisplayMetrics();
        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;
        float density = display.density;

        // Three columns with fixed margins, each cell keeping the screen's aspect ratio: at
        // 1080x1920 with density 3, width is (1080-150)/3 = 310 and height is 1920*310/1080 = 551.
        int itemWidth = (int) ((screenWidth-50.0f*density)/3);
        float rate = itemWidth*1.0f/screenWidth;
        int itemHeight = (int) (screenHeight*rate);
        itemLps = new RelativeLayout.LayoutParams(itemWidth, itemHeight);

        scanTask = new ScanTask();
		scanTask.execute();
	}

	/**
	 * Asks a picker to crop an image to the screen size and write it to TUYA_PATH under the next
	 * free DEFAULT_NAME number. The name is committed to preferences first, which outlive this
	 * activity instance, so onActivityResult can rebuild the path.
	 */
	public void startPhotoZoom() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", screenWidth);
		intent.putExtra("aspectY", screenHeight);
		intent.putExtra("outputX", screenWidth);
		intent.putExtra("outputY", screenHeight);

		final String fname = getNextFileName();
		// Null comes back when listing the directory fails, so nothing is launched.
		if(fname==null) {
			showToast("sdcard错误，无法添加");
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("nextFileName", fname);
		editor.commit();

		final File file = new File(TuyaImageManager.TUYA_PATH + fname + ".jpg");
		intent.putExtra("output", Uri.fromFile(file));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, 1);
		showToast("选择图片进行裁剪");
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == RESULT_OK) {
    		if (requestCode == 1) {
    			String fileName = prefs.getString("nextFileName", null);
    			if(fileName!=null) {
    				File file = new File(TuyaImageManager.TUYA_PATH + fileName + ".jpg");
    				if(file.exists()) {
    					boolean addAble = true;
    					// While the scan is still publishing, nothing is added here, and otherwise
    					// a name equal to the adapter's last entry is skipped.
    					if(isProgress) {
    						addAble = false;
    					}
    					else {
        					Image preImage = adapter.getItem(adapter.getCount()-1);
        					if(preImage.name.equals(fileName)) {
        						addAble = false;
        					}
    					}

    					if(addAble) {//防止加入重复文件名
		    				Image image = new Image();
		    				image.name = fileName;
		    				// New files go right after the built-ins, where the scan's descending
		    				// order places the highest number: with inImage "124" and 5 entries,
		    				// it is inserted at 3.
		    				if(adapter.getCount()>inImage.length()) {
		    					adapter.insert(image, inImage.length());
		    				}
		    				else {
		    					adapter.add(image);
		    				}
		    				adapter.notifyDataSetChanged();
		    				topView.setText("壁纸管理("+adapter.getCount()+")");
    					}
    					// The toast appears even when the entry was skipped as a duplicate.
    					showToast("添加成功");
    				}
    				else{
    					bgAddNoteView.setVisibility(View.VISIBLE);
    				}
    			}
    		}
    		else {
    			bgAddNoteView.setVisibility(View.VISIBLE);
    		}
    	}
    }

	/**
	 * Returns DEFAULT_NAME plus one more than the highest number found, starting from 1: with
	 * files numbered 3 and 7 it gives 8. Suffixes that fail to parse are skipped, and a failed
	 * listing yields null.
	 */
	String getNextFileName() {
		String fileName = null;
		int version = 1;
		try {
			File rootFile = new File(TuyaImageManager.TUYA_PATH);
			File[] files = rootFile.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isFile()) {
					String name = file.getName();
					if (name.startsWith(DEFAULT_NAME) && name.endsWith(EX)) {
						int nameLen = name.length();
						int exLen = EX.length();
						String value = name.substring(DEFAULT_NAME.length(), nameLen-exLen);
						try {
							int valueInt = Tools.stringToInt(value);
							if(valueInt>=version){
								version = valueInt+1;
							}
						} catch (Exception e) {
						}
					}
				}
			}
			fileName = DEFAULT_NAME+version;
		} catch (Exception e) {
		}
		return fileName;
	}

	/**
	 * Reuses the editor from onCreate; commit writes synchronously.
	 */
	void saveSetData() {
		editor.putString("setImageName", setImageName);
		editor.putString("inImage", inImage);
		editor.commit();
	}

	final static String[] menuArray = {"设为壁纸","删除"};
	void showMenuDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择操作：");

		DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case 0:
						// Setting only changes the stored name; the cells relabel on the next
						// redraw.
						Image setImage = adapter.getItem(chooseIndex);
						if(setImage!=null) {
							setImageName = setImage.name;
							saveSetData();
							showToast("设置成功");
							adapter.notifyDataSetChanged();
						}
						break;
					case 1:
						if(chooseIndex>0) {//第一张壁纸不可删除
							showDeleteNoteDialog();
						}
						break;
					default:
						break;
				}
			}
		};
		builder.setItems(menuArray, menuListener);
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	void showDeleteNoteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("温馨提示");
		builder.setMessage("确定删除该壁纸？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Deleting the current wallpaper resets it to the first built-in. User files are
				// removed from disk. A built-in entry instead drops its digit from inImage and its
				// thumbnail from bgSmalls.
				Image removeImage = adapter.getItem(chooseIndex);
				if(removeImage!=null) {
					try {
						if(removeImage.name.equals(setImageName)) {//删除正使用贴图
							setImageName = BG_NAME+"1";
							saveSetData();
						}

						if (removeImage.kind==0) {
							File file = new File(TuyaImageManager.TUYA_PATH+removeImage.name+".jpg");
							file.delete();
						}
						else {
							// Takes the single character after BG_NAME, so BG_NAME+"3" turns
							// "1234" into "124"; this relies on single-digit ids.
							String inId = removeImage.name.substring(BG_NAME.length(), BG_NAME.length()+1);
							inImage = inImage.replace(inId, "");
							// Removing by the same position keeps bgSmalls aligned with the
							// remaining built-in cells.
							bgSmalls.remove(chooseIndex);
							saveSetData();
						}
						adapter.remove(removeImage);
						adapter.notifyDataSetChanged();
						topView.setText("壁纸管理("+adapter.getCount()+")");
						TuyaImageManager.removeHeadImage(removeImage.name);
					} catch (Exception e) {
					}
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	void showToast(String content) {
		Toast.makeText(getApplicationContext(), content,
				   Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The note is shown unless "downChange" has been stored as false.
		boolean downChange = prefs.getBoolean("downChange", true);
		if(downChange) {
			downNoteView.setVisibility(View.VISIBLE);
		}
		else {
			downNoteView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Thumbnails are decoded by the scan and held only by this list, so the scan is stopped and
		// they are recycled when the screen closes.
		scanTask.cancel(false);
		// Sharing the lock with the scan means each thumbnail is either added before this loop and
		// recycled here, or sees the cancel and is recycled by the scan.
		synchronized (bgSmalls) {
			for (Bitmap bit : bgSmalls) {
				bit.recycle();
			}
		}
		super.onDestroy();
	}

	/**
	 * kind 1 marks a built-in entry with a thumbnail in bgSmalls; kind 0, the default, marks a
	 * user file.
	 */
	class Image {
		String name;
		int kind;
	}

	/**
	 * True from the scan's onPreExecute until onPostExecute, both on the UI thread.
	 */
	boolean isProgress;
	/**
	 * Publishes built-ins first, then user files, one Image per progress update, so the adapter is
	 * only changed on the UI thread.
	 */
	class ScanTask extends AsyncTask<String, Image, String> {
		protected String doInBackground(String... path) {
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inTargetDensity = (new TypedValue()).density;
			// Decodes at one third of the width and height to keep thumbnails small.
			bfo.inSampleSize = 3;
			for(int i=1;i<=IN_IMAGE.length();i++) {
				// Only digits present in inImage are decoded: with "124", wallpaper 3 is skipped.
				if(inImage.contains(i+"")) {
					Bitmap bit = Tools.decodeResource("/res/drawable-hdpi/main_bg"+i+".jpg", bfo);
					synchronized (bgSmalls) {
						// The screen has closed and recycled the list: this one is not kept.
						if (isCancelled()) {
							bit.recycle();
							return null;
						}
						bgSmalls.add(bit);
					}
					Image image = new Image();
					image.name = BG_NAME+i;
					image.kind = 1;
					publishProgress(image);
				}
			}

			try {
				List<String> nameList = new ArrayList<String>();
				File tuyaFile = new File(TuyaImageManager.TUYA_PATH);
				// Creates the directory so the listing does not fail on first use.
				tuyaFile.mkdirs();
				int exLen = EX.length();
				File[] files = tuyaFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isFile()) {
						String name = file.getName();
						if (name.startsWith(DEFAULT_NAME)&&name.endsWith(EX)) {
							nameList.add(name.substring(0, name.length()-exLen));
						}
					}
				}

		        // All names share the prefix, so longer means more digits; equal lengths compare
		        // in reverse. This sorts numbers descending, giving 10 before 9 before 2.
		        Comparator<String> comparator = new Comparator<String>() {
		            public int compare(String s1, String s2) {
		                int result = 0;
		                int s1Len = s1.length();
		        		int s2Len = s2.length();
		        		if(s1Len<s2Len) {
		        			result = 1;
		        		}
		        		else if(s1Len>s2Len) {
		        			result = -1;
		        		}
		        		else {
		        			int r = s1.compareTo(s2);
		        			if (r<0) {
		        				result = 1;
		        			}
		        			else if (r>0) {
		        				result = -1;
		        			}
		        		}
		                return result;
		            }
		        };
		        Collections.sort(nameList, comparator);
				for (String name : nameList) {
					Image image = new Image();
					image.name = name;
					publishProgress(image);
				}
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isProgress = false;
			topView.setText("壁纸管理("+adapter.getCount()+")");
		}

		protected void onPreExecute() {
			super.onPreExecute();
			isProgress = true;
			// With auto-notify off, every later change to the adapter, here or in the dialogs,
			// calls notifyDataSetChanged itself.
			adapter.setNotifyOnChange(false);
		}

		protected void onProgressUpdate(Image... values) {
			super.onProgressUpdate(values);
			adapter.add(values[0]);
			adapter.notifyDataSetChanged();
		}
	}

	class ImageListAdapter extends ArrayAdapter<Image> {
		public ImageListAdapter(Context context) {
			super(context,0);
		}

		/**
		 * Reuses recycled cells through the ImageItemView holder kept in the view's tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItemView view;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_item_layout, null, false);
				view = new ImageItemView();
				view.setItems(convertView);
				convertView.setTag(view);
			}
			else {
				view = (ImageItemView) convertView.getTag();
			}

			final Image fileInfo = getItem(position);
			if(fileInfo!=null) {
				view.baseView.setVisibility(View.VISIBLE);
				updateImageItemView(view, fileInfo, position, 0);
			}
			else {
				view.baseView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Built-ins use the thumbnail at their grid position. User files use TuyaImageManager's
		 * bitmap for the name and fall back to the first built-in thumbnail when that is null.
		 */
		protected void updateImageItemView(ImageItemView view,
										   Image info, int pos, int type) {
			boolean setAble = info.name.equals(setImageName);
			if(setAble)	 {
				view.name.setText("当前壁纸");
				view.name.setTextColor(Color.GREEN);
			}
			else {
				view.name.setText(info.name);
				view.name.setTextColor(Color.WHITE);
			}

			// Every cell gets the fixed size computed in onCreate.
			view.imageView.setLayoutParams(itemLps);
			if (info.kind==1) {
				view.imageView.setBackgroundDrawable(new BitmapDrawable(bgSmalls.get(pos)));
			}
			else {
				Bitmap headBitmap = TuyaImageManager.getHeadImageBitmap(info.name);
				if(headBitmap!=null) {
					view.imageView.setBackgroundDrawable(new BitmapDrawable(headBitmap));
				}
				else{
					view.imageView.setBackgroundDrawable(new BitmapDrawable(bgSmalls.get(0)));
				}
			}
		}
	}

	static class ImageItemView{
		   View baseView;
		   ImageView imageView;
		   TextView name;

		   public void setItems(View view) {
		       baseView = view;
		       imageView = (ImageView) view.findViewById(R.id.file_item_icon);
		       name = (TextView) view.findViewById(R.id.file_item_name);
		   }
	}
}
