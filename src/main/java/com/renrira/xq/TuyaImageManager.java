package com.renrira.xq;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

/**
 * 个性壁纸的目录和缩略图缓存
 */
public class TuyaImageManager {
	/**
	 * Folder of the user's own wallpapers. Paths are built as TUYA_PATH + name, so it ends with "/".
	 */
	static final String TUYA_PATH = Environment.getExternalStorageDirectory().getPath() + "/renrira/xq/";

	static Map<String, Bitmap> headCache = new HashMap<String, Bitmap>();

	/**
	 * Decodes TUYA_PATH + name + ".jpg" reduced like the scan's thumbnails, once per name. Returns
	 * null when the file cannot be decoded.
	 */
	static Bitmap getHeadImageBitmap(String name) {
		Bitmap bitmap = headCache.get(name);
		if (bitmap == null) {
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			bfo.inTargetDensity = (new TypedValue()).density;
			bfo.inSampleSize = 3;
			bitmap = BitmapFactory.decodeFile(TUYA_PATH + name + ".jpg", bfo);
			if (bitmap != null) {
				headCache.put(name, bitmap);
			}
		}
		return bitmap;
	}

	static void removeHeadImage(String name) {
		Bitmap bitmap = headCache.remove(name);
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	static void clearCache() {
		for (Bitmap bitmap : headCache.values()) {
			bitmap.recycle();
		}
		headCache.clear();
	}
}
