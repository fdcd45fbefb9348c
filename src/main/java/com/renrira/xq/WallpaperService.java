/*
 * Runs a live wallpaper that draws a background image and, when desk animation is on, a list of
 * animated layers over it. Each time the engine becomes visible, it re-reads its settings from the
 * default shared preferences, loads the background if needed and draws one frame. While the
 * wallpaper is visible with animation on, draw() posts drawThread every 10 ms, and drawThread
 * raises the fade alpha, runs logic() to prune and spawn layers, then calls draw() again. Touch
 * gestures change the picture: a swipe down reloads the background, a swipe up picks a random
 * animation, and a double tap can lock the screen. Bitmaps, layers and settings are held on the
 * outer service, so every engine it creates shares them.
 */
package com.renrira.xq;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Fields sit on the service rather than the engine, so an engine created later reuses the bitmaps
 * and layers that are already loaded.
 */
public class WallpaperService extends android.service.wallpaper.WallpaperService {
	private final static Random random = new Random();
	private int screenWidth;
	private int screenHeight;
	private Bitmap bgBitmap;
	private boolean visible;
	Rect mainRect = new Rect(0, 0, 0, 0);

	//动态壁纸特有属性
	private int time_count_light;
	/**
	 * Frame counters, one per timed animation; logic() compares each one against the matching
	 * time_ threshold.
	 */
	private int time_count_quan;
	private int time_count_rain;
	private int time_count_heart;
	private int time_count_line;

	/**
	 * Upper bounds on layerList size that logic() keeps for its timed spawns.
	 */
	private static final int count_light = 50;
	private static final int count_quan = 6;
	private static final int count_rain = 50;
	private static final int count_heart = 14;
	private static final int count_line = 10;
	
	/**
	 * Frames between timed spawns. The counter climbs by one per frame until it reaches the
	 * threshold, so time_rain = 10 spawns a Rain every 11th frame; if the list is at its cap, the
	 * counter stays at the threshold and spawns as soon as there is room.
	 */
	private static final int time_light = 12;
	private static final int time_quan = 18;
	private static final int time_rain = 10;
	private static final int time_heart = 20;
	private static final int time_line = 20;
	
	private List<Bitmap> bubbleList = new ArrayList<Bitmap>();
	private List<Layer> layerList = new ArrayList<Layer>();

	Bitmap light;
	Bitmap quan;
	Bitmap rain;
	Bitmap heart;

	float density;
	SharedPreferences prefs;
	BitmapFactory.Options opts;
	Paint mPaint = new Paint();
	/**
	 * Fade-in alpha for the background; from 10 it rises 4 per frame and reaches 255 after 62
	 * frames.
	 */
	int mAlpha = 255;
	
	//可改变属性
	String inImage;
	boolean downChange;
	boolean upChange;
	boolean dbHitLock;
	boolean deskAnim;
	/**
	 * Name of the background now loaded; loadBitmap() compares against it to skip decoding the
	 * same image again.
	 */
	String setImageName = "";
	/**
	 * -1 means no animation chosen yet; logic() and touchReply() ignore it through their default
	 * branches.
	 */
	int animIndex = -1;

	/**
	 * Gesture state carried from one touch event to the next: the last down point and time, and
	 * whether the finger has since moved past 50 dp.
	 */
	int downX;
	int downY;
	long downTime;
	boolean movedX;
	boolean movedY;
	
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
	
	public class WallpaperEngine extends Engine implements
	SharedPreferences.OnSharedPreferenceChangeListener {
		PaintFlagsDrawFilter drawFilter;
		private final Handler handler = new Handler();
		private final Runnable drawThread = new Runnable() {
			public void run() {
				if (mAlpha < 255)
				{
				mAlpha += 4;
				if(mAlpha>255)
					mAlpha = 255;
				}
				mPaint.setAlpha(mAlpha);
				logic();
				draw();
			}
		};

		public WallpaperEngine() {
			super();
			prefs = PreferenceManager.getDefaultSharedPreferences(WallpaperService.this);
			density = getResources().getDisplayMetrics().density;
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
			opts = new BitmapFactory.Options();
			opts.inTargetDensity = new TypedValue().density;
			
			//动态壁纸特有属性
			{
				// Each resource is loaded only if the shared field is still empty, so a second
				// engine does not decode it again.
				if(bubbleList.size()==0)
					for(int i=0;i<idsArray.length;i++){
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), idsArray[i]);
						bubbleList.add(bitmap);
					}
				
				if(light == null)
					light = Tools.decodeResource("/res/drawable-hdpi/light.png", opts);
				if(quan == null)
					quan = Tools.decodeResource("/res/drawable-hdpi/quan.png", opts);
				if(rain == null)
					rain = Tools.decodeResource("/res/drawable-hdpi/rain.png", opts);
				if(heart == null)
					heart = Tools.decodeResource("/res/drawable-hdpi/heart.png", opts);
			}
			
			// Without this call, onTouchEvent would not receive touches.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			WallpaperService.this.visible = visible;
			if (visible) {
				mAlpha = 255;
				mPaint.setAlpha(mAlpha);
				inImage = prefs.getString("inImage", BgManagerActivity.IN_IMAGE);
				downChange = prefs.getBoolean("downChange", true);
				upChange = prefs.getBoolean("upChange", true);
				dbHitLock = prefs.getBoolean("dbHitLock", false);
				deskAnim = prefs.getBoolean("deskAnim", true);
				
				if(deskAnim)
				{
					// The saved index is read only when swipe-up changes are off or no animation
					// is set yet; a new index clears the layers so the next animation's logic
					// never sees the old one's layer types.
					if((!upChange)||(animIndex==-1))
					{
						int temp = prefs.getInt("animIndex",0);
						if(temp!=animIndex)
						{
							animIndex = temp;
							layerList.clear();
						}
					}
				}
				
				// With swipe-down changes off, the background follows the saved image name and is
				// reloaded only when that name differs from the one loaded.
				if(!downChange)
				{
					String temp = prefs.getString("setImageName", "内置壁纸");
					if(!temp.equals(setImageName))
						loadBitmap();
				}
				if(bgBitmap==null)
					loadBitmap();
				
				resetBubble();
				// This first draw starts the loop; draw() keeps posting drawThread while the
				// wallpaper stays visible.
				draw();
			} else {
				// Stops the pending frame so nothing is drawn while hidden.
				handler.removeCallbacks(drawThread);
			}
		}
		
		void resetBubble()
		{
			// At this index every layer is cast to Bubble, so the list must hold only Bubble
			// layers; each one gets a fresh random image and calls initDegree().
			if(animIndex==MainActivity.ANIM_NAMES.length-2)
			{
				for(Layer layer:layerList){
					int index = random.nextInt(bubbleList.size());
					((Bubble)layer).sourceImage = bubbleList.get(index);
					((Bubble)layer).initDegree();
				}
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			screenWidth = width;
			screenHeight = height;
			mainRect.set(0, 0, width, height);
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Drops the pending frame so no draw runs after the surface is gone.
			handler.removeCallbacks(drawThread);
		}
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			int x = (int)event.getRawX();
			int y = (int)event.getRawY();
			// The horizontal distance is absolute, but the vertical one keeps its sign: positive
			// means the finger is below the last down point.
			int offXLen = Math.abs(x-downX);
			int offYLen = y-downY;
			switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				{
					touchReply(x,y);
					// Counts as a double tap only if the previous touch did not move, this down
					// comes within 500 ms of it, and it lands within 50 dp of the same point (100
					// px at density 2).
					if(dbHitLock&&(!movedX)&&(!movedY)&&((event.getDownTime()-downTime)<500)){
						if(offXLen<density*50&&Math.abs(offYLen)<density*50){
							boolean isAdmin = LockScreen.isGetAdmin(getApplicationContext());
							if(isAdmin){
								LockScreen.lockScreen(getApplicationContext());
							}
						}
					}
					downX = x;
					downY = y;
					downTime = event.getDownTime();
					movedX = false;
					movedY = false;
				}
				break;
			case MotionEvent.ACTION_UP://松手
			{
				if(downChange){
					// A swipe down needs more than 120 dp of drop with less than 50 dp of sideways
					// drift; at density 2 that is over 240 px down.
					if(!movedX&&(offXLen<density*50)&&(offYLen>density*120))
					{
						loadBitmap();
						if(deskAnim)
							mAlpha = 10;
						// Removing first leaves only one frame chain pending, so the loop does not
						// run twice as fast.
						handler.removeCallbacks(drawThread);
						handler.postDelayed(drawThread, 10);
					}
				}
				
				if(deskAnim)
				{
					if(upChange)
					{
						int upYLen = downY - y;
						if(!movedX&&(offXLen<density*50)&&(upYLen>density*120))
						{
							// The random index can equal the current one; then nothing changes and
							// the existing layers stay.
							int temp = random.nextInt(MainActivity.ANIM_NAMES.length);
							if(animIndex!=temp)
							{
								//切换动画
								layerList.clear();
								animIndex = temp;
							}
						}
					}
				}
			}
			
			break;
			case MotionEvent.ACTION_MOVE:
				{
					// Only the last animation index responds to dragging as well as to taps.
					if(animIndex==MainActivity.ANIM_NAMES.length-1)
						touchReply(x, y);
					if(offXLen>density*50)
						movedX = true;
					if(Math.abs(offYLen)>density*50)
						movedY = true;
				}
				break;
			}
		}
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					// With animation on, the background is drawn with mPaint so the fade alpha
					// applies; without it, a null paint draws the image fully opaque.
					if(deskAnim) {
						c.drawBitmap(bgBitmap, null, mainRect, mPaint);
						c.setDrawFilter(drawFilter);
						drawDynamic(c);
					}
					else {
						c.setDrawFilter(drawFilter);
						c.drawBitmap(bgBitmap, null, mainRect, null);
					}
				}
			} finally {
				// Unlocking in finally releases the canvas even if drawing throws.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			
			// The loop only continues with animation on; otherwise a single frame is drawn and
			// leftover layers are dropped.
			if (visible) {
				if(deskAnim)
				handler.postDelayed(drawThread, 10);
				else
				{
					layerList.clear();
				}
			}
		}

		private void drawDynamic(Canvas canvas){
			for(Layer layer:layerList){
				layer.draw(canvas,true);
			}
		}
		
		void logic(){
			// Finished layers are removed before any spawning, so they free room under the caps in
			// the same frame.
			Iterator<Layer> iterator = layerList.iterator();
			while(iterator.hasNext()){
				Layer layer = iterator.next();
				if(layer.removeAble)
					iterator.remove();
			}

			Layer temp = null;
			switch (animIndex) {
			case 0:
				if(time_count_quan>=time_quan)
					{
					if(layerList.size()<count_quan){
						temp = new Quan(screenWidth, screenHeight, density, quan);
						layerList.add(temp);
						time_count_quan=0;
						}
					}
					else
						time_count_quan++;
				break;
			case 1:
				if(time_count_rain>=time_rain)
				{
				if(layerList.size()<count_rain){
					temp = new Rain(screenWidth, screenHeight, density, rain);
					layerList.add(temp);
					time_count_rain=0;
					}
				}
				else
					time_count_rain++;
				break;
			case 2:
				if(time_count_heart>=time_heart)
				{
				if(layerList.size()<count_heart){
					temp = new Heart(screenWidth, screenHeight, density, heart);
					layerList.add(temp);
					time_count_heart=0;
					}
				}
				else
					time_count_heart++;
				break;
			case 3:
				if(time_count_line>=time_line)
				{
				if(layerList.size()<count_line){
					temp = new Line(screenWidth, screenHeight,density,-1,-1,-1);
					layerList.add(temp);
					time_count_line=0;
					}
				}
				else
					time_count_line++;
				break;
			// Bubbles use no timer: a full set of bubbleCount is created whenever the list is
			// empty.
			case 4:
				if(layerList.size()==0){
					for(int i=0;i<bubbleCount;i++){
						int bubbleIndex = random.nextInt(bubbleList.size());
						temp = new Bubble(screenWidth, screenHeight,density, bubbleList.get(bubbleIndex));
						layerList.add(temp);
					}
				}
				break;
			// Lights are never blocked by the cap; at count_light, the oldest is dropped to make
			// room for the new one.
			case 5:
				if(time_count_light>=time_light)
				{
				if(layerList.size()>=count_light){
					layerList.remove(0);
				}
				temp = new Light(screenWidth, screenHeight,density, light);
				layerList.add(temp);
				time_count_light=0;
				}
				else
					time_count_light++;
				break;
			default:
				break;
			}
		}
		
		/**
		 * Places new layers centred on the touch point when animation is on. The checks use
		 * greater-than, so a touch can push the list one past the cap (for example, 7 becomes 6,
		 * then 7 again); logic() then spawns nothing until layers are removed.
		 */
		void touchReply(int x, int y){
			if(deskAnim) {
				Layer temp = null;
				switch (animIndex) {
				case 0:
					if(layerList.size()>count_quan){
						layerList.remove(0);
					}
					temp = new Quan(screenWidth, screenHeight, density, quan);
					temp.x = x - temp.width/2.0f;
					temp.y = y - temp.height/2.0f;
					layerList.add(temp);
					break;
				case 1:
					if(layerList.size()>count_rain){
						layerList.remove(0);
					}
					temp = new Rain(screenWidth, screenHeight, density, rain);
					temp.x = x - temp.width/2.0f;
					temp.y = y - temp.height/2.0f;
					layerList.add(temp);
					break;
				case 2:
					if(layerList.size()>20){
						layerList.remove(0);
					}
					temp = new Heart(screenWidth, screenHeight, density, heart);
					temp.x = x - temp.width/2.0f;
					temp.y = y - temp.height/2.0f;
					layerList.add(temp);
					break;
				case 3:
					// Each tap adds four lines, so the four oldest are dropped once the list
					// passes 50.
					if(layerList.size()>50){
						for(int i=0;i<4;i++)
							layerList.remove(0);
					}
					// step and basis each fall in 5 to 8 inclusive.
					int step = 5 + random.nextInt(4);
					int basis = 5 + random.nextInt(4);
					List<Integer> colorList = new ArrayList<Integer>();
					colorList.add(0);
					colorList.add(1);
					colorList.add(2);
					colorList.add(3);

					// Drawing from colorList without putting values back gives each of the four
					// lines a different colour. All four share the same step and basis values.
					for(int i=0;i<4;i++){
						int index = random.nextInt(colorList.size());
						temp = new Line(screenWidth, screenHeight, density,i,colorList.get(index),basis);
						colorList.remove(index);

						switch (i) {
						case 0: //进来，末端在屏幕上的点左边
							temp.setPosition(x-temp.width, y);
							break;
						case 1:
							temp.setPosition(x, y);
							break;
						case 2:
							temp.setPosition(x, y-temp.height);
							break;
						case 3:
							temp.setPosition(x, y);
							break;
						default:
							break;
						}
						((Line)temp).step = step;

						layerList.add(temp);
					}
					break;
				case 4:
				// These two animations pass the touch to every existing layer instead of adding
				// new ones.
				case 5:
					for(Layer layer:layerList){
						layer.pointDown(x, y);
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Picks a background name and decodes it only if it differs from the loaded one. With
	 * swipe-down changes on, a random index covers the files in TUYA_PATH and then each character
	 * of inImage. For example, with 3 files and inImage "123", index 4 selects the built-in name
	 * ending in "2", while index 0 to 2 selects a file, but only one that is a .jpg with the
	 * expected prefix; otherwise the loop draws again.
	 */
	private void loadBitmap(){
		String fName = "";
		if(downChange){
			try {
				File dir = new File(TuyaImageManager.TUYA_PATH);
				if(dir.exists()){
					File[] flist = dir.listFiles();
					if(flist!=null&&flist.length>0){
						while(fName.length()==0){
							int index = random.nextInt(flist.length + inImage.length());
							if(index<flist.length){
								File file = flist[index];
								if(file.isFile()){
								String fn = file.getName();
								if(fn.startsWith("个性壁纸")&&fn.endsWith(".jpg"))
									fName = fn;
								}
							}
							else
							{
								index = index - flist.length;
								fName = "内置壁纸"+inImage.substring(index,index+1);
							}
						}
					}
				}
				// Falls back to a built-in image when the folder is missing, empty or gave no
				// name.
				if(fName.length()==0){
					int index = random.nextInt(inImage.length());
					fName = "内置壁纸"+inImage.substring(index,index+1);
				}
			} catch (Exception e) {
			}
		}
		else
		{
			 // The saved name is stored without an extension, so .jpg is appended here.
			 fName = prefs.getString("setImageName", "内置壁纸1")+".jpg";
		}
			
		if(!setImageName.equals(fName))
		{
		setImageName = fName;
		// The old bitmap is recycled before a new one is decoded.
		if(bgBitmap!= null){
			bgBitmap.recycle();
			bgBitmap = null;
		}
		if(setImageName.contains("内置壁纸")){
			int start = "内置壁纸".length();
			// Only the single character after the prefix is parsed, so "内置壁纸3" loads main_bg3.jpg.
			int index = Integer.parseInt(setImageName.substring(start, start+1));
			bgBitmap = Tools.decodeResource("/res/drawable-hdpi/main_bg"+index+".jpg", opts);
		}else{	
			bgBitmap = BitmapFactory.decodeFile(TuyaImageManager.TUYA_PATH
					+ setImageName,opts);
			// If the file cannot be decoded, the name is cleared so the next call retries, and
			// main_bg1 is shown meanwhile.
			if(bgBitmap == null)
			{
				setImageName = "";
				bgBitmap = Tools.decodeResource("/res/drawable-hdpi/main_bg1.jpg", opts);
			}
		}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		getApplicationContext();
	}

	/**
	 * Number of bubbles created each time logic() refills an empty list for the bubble animation.
	 */
	static final int bubbleCount = 10;
	static final int[] idsArray = {
									R.drawable.bubble1,
									R.drawable.bubble2,
									R.drawable.bubble3,
									R.drawable.bubble4,
								};
	
}
