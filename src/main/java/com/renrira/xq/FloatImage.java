/*
 * Draws a full-screen intro animation in stages: a random background, four icons that shrink into
 * a 2x2 grid one after another, four coloured lines that sweep through a point under the grid, and
 * a fade to black that hands control to MainActivity.showMain. init must be called first. It fills
 * the static keyIcons and light bitmaps before building each Key, then starts a Handler loop that
 * invalidates the view every 10 ms, so onDraw runs logic once per frame. freeBitmap stops that
 * loop and recycles the bitmaps, after which onDraw only clears to transparent.
 */
package com.renrira.xq;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FloatImage extends View{
	List<Key> keyList = new ArrayList<Key>();
	float density;
	int screenWidth, screenHeight;
	Bitmap bgBitmap;
	Rect mainRect;
	PaintFlagsDrawFilter drawFilter;
	/**
	 * Static, so it is shared by every instance and read by Key's constructor; freeBitmap recycles
	 * and clears it.
	 */
	static List<Bitmap> keyIcons = new ArrayList<Bitmap>();
	static Bitmap light;
	Random random = new Random();
	MainActivity mActivity;
	List<Line> lineList = new ArrayList<Line>();
	/**
	 * Alpha of the closing black overlay, raised by 30 per frame up to 255.
	 */
	int blackAlpha;
	
	public FloatImage(Context context) {
		super(context);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
	
	public FloatImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
	
	/**
	 * Must run before drawing starts. Each icon is added to keyIcons before its Key is built,
	 * because Key reads FloatImage.keyIcons.get(index) and FloatImage.light in its constructor.
	 */
	void init() {
		density = getResources().getDisplayMetrics().density;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		mainRect = new Rect(0, 0, screenWidth, screenHeight);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = new TypedValue().density;
		// num falls in 1..BgManagerActivity.IN_IMAGE.length() and selects one background file.
		int num = random.nextInt(BgManagerActivity.IN_IMAGE.length()) + 1;
		bgBitmap = Tools.decodeResource("/res/drawable-hdpi/main_bg" + num + ".jpg", opts);
		light = Tools.decodeResource("/res/drawable-hdpi/light.png", opts);
		for (int i = 1; i <= 4; i++) {
			Bitmap bit = Tools.decodeResource("/res/drawable-hdpi/cao_icon" + i + ".png", opts);
			keyIcons.add(bit);
			// i - 1 selects the grid corner, from 0 (top-left) to 3 (bottom-right), and also the
			// icon the Key reads.
			Key key = new Key(screenWidth, screenHeight, density, i - 1);
			keyList.add(key);
		}
		handler.postDelayed(drawThread, 10);
	}

	void freeBitmap() {
		// The redraw loop is stopped only inside this branch, that is, only when a background had
		// been loaded.
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
			handler.removeCallbacks(drawThread);
		}
		for (Bitmap bit : keyIcons) {
			bit.recycle();
		}
		keyIcons.clear();
		if (light != null) {
			light.recycle();
			light = null;
		}
	}
	
	private final Handler handler = new Handler();
	private final Runnable drawThread = new Runnable() {
		public void run() {
			// Each run schedules the next, so frames keep coming until freeBitmap removes the
			// callback.
			invalidate();
			handler.postDelayed(drawThread, 10);
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bgBitmap != null) {
			canvas.setDrawFilter(drawFilter);
			canvas.drawBitmap(bgBitmap, null, mainRect, null);
			logic(canvas);
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * 逻辑处理
	 * @param canvas
	 */
	void logic(Canvas canvas) {
		// Each key is drawn only after the one before it has finished shrinking (showed), so the
		// icons appear in order; after the loop lastShowed holds the fourth key's state.
		boolean lastShowed = true;
		for (Key key : keyList) {
			if (lastShowed) {
				key.draw(canvas, true);
			}
			lastShowed = key.showed;
		}
		if (!lastShowed) {
			return;
		}
		//4个按键出现后开始做线条动画的逻辑	
		if (lineList.size() == 0) {
			// Built once: all four lines pass through the bottom-left corner of the top-right key.
			float startX = keyList.get(1).x;
			float startY = keyList.get(1).y + (keyList.get(1).height);
			int step = (int) (15 * density);
			int basis = 6;
			List<Integer> colorList = new ArrayList<Integer>();
			colorList.add(0);colorList.add(1);colorList.add(2);colorList.add(3);
			for (int i = 0; i < 4; i++) {
				// Taking and removing a random remaining index gives each line a different one of
				// the four colours.
				int index = random.nextInt(colorList.size());
				Line line = new Line(screenWidth, screenHeight, density, i, colorList.get(index), basis);
				colorList.remove(index);
				switch (i) {
				case 0://左
					// The left line ends at the point and moves right, and the right line starts
					// there and moves left; the vertical pair sits 8*density further left and
					// likewise moves towards and past the point.
					line.setPosition(startX - line.width, startY);
					break;
				case 1://右
					line.setPosition(startX, startY);
					break;
				case 2://上
					line.setPosition(startX - 8 * density, startY - line.height);
					break;
				case 3://下
					line.setPosition(startX - 8 * density, startY + 8 * density);
					break;
				}
				line.step = step;
				lineList.add(line);
			}
		}
		
		// The fade starts as soon as any one line has left the screen.
		boolean allReady = false;
		for (Line line : lineList) {
			line.draw(canvas, true);
			if (line.removeAble) {
				allReady = true;
			}
		}
		
		if (allReady) {
			// The alpha runs 30, 60, ... 240, then 270 clamps to 255, so the fade takes nine
			// frames.
			blackAlpha += 30;
			if (blackAlpha > 255) {
				blackAlpha = 255;
			}
			canvas.drawARGB(blackAlpha, 0, 0, 0);
			// blackAlpha stays at 255, so showMain is reached on every later frame while the loop
			// keeps running.
			if (blackAlpha == 255) {
				if (mActivity != null) {
					mActivity.showMain();
				}
			}
		}
	}
	
}
