/*
 * A small glowing sprite that falls slowly with a slight sideways drift and can be knocked away
 * from a nearby point. pointDown sets the pushX and pushY counters and mirrors the drift
 * direction, and draw spends those counters over the following frames. The sprite becomes
 * removable after it leaves the sides or the bottom of the screen.
 */
package com.renrira.xq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Light extends Layer{
	Random random = new Random();
	Bitmap sourceImage;
	float step;
	int degree, pushX, pushY;
	Paint mPaint;
	float alpha;
	
	public Light(int sWidth, int sHeight, float density, Bitmap bitmap) {
		mPaint = new Paint();
		alpha = 220;
		screenWidth = sWidth;
		screenHeight = sHeight;
		sourceImage = bitmap;
		step = random.nextFloat() + 0.8F;
		// The side is 12 to 29 dp, converted to px by density.
		int len = (int) ((random.nextInt(30 - 12) + 12) * density);
		setSize(len, len);
		// degree sets the drift, always mostly downward: below 180 it leans slightly right, from
		// 180 slightly left.
		degree = random.nextInt(200 - 160) + 160;//随机方向(160 - 200)
		y = -len;
		x = random.nextInt(screenWidth - len);
	}
	
	/**
	 * 增加坐标点、当达到某角度时，改变递增坐标大小
	 */
	void addDegree() {
		int d = (degree % 90);
		
		// Example: degree 170 gives d 80, so each frame x grows by step*cos80 (about 0.17*step)
		// and y by step*sin80 (about 0.98*step).
		float factorX = (float) (step * Math.sin(d * Math.PI / 180D));
		float factorY = (float) (step * Math.cos(d * Math.PI / 180D));
		if (degree < 180) {//第1、2象限
            x += factorY;y += factorX;
		} else {//第3象限
            x -= factorX;y += factorY;
		}
	}
	
	@Override
	public void draw(Canvas canvas, boolean changeXY) {
		if (changeXY) {
			if (alpha < 50) {
				alpha -= 0.2D;
				removeAble = true;
			}
			mPaint.setAlpha((int) alpha);
			addDegree();
			// pushX counts down to 0 and moves x by 1..5 px per frame depending on its size.
			// Starting from -20 this covers 59 px over 20 frames.
			if (pushX < 0) {
				if (pushX < -15) {
					x -= 5;
				} else if (pushX < -12) {
					x -= 4;
				} else if (pushX < -8) {
					x -= 3;
				} else if (pushX < -6) {
					x -= 2;
				} else {
					x -= 1;
				}
				pushX += 1;
			}
			if (pushX > 0) {
				if (pushX > 15) {
					x += 5;
				} else if (pushX > 12) {
					x += 4;				
				} else if (pushX > 8) {
					x += 3;
				} else if (pushX > 6) {
					x += 2;
				} else {
					x += 1;
				}
				pushX -= 1;
			}

			// Starting from 10, pushY moves y by 23 px over 10 frames: 4, 4, 3, 3, 2, 2, 2, 1, 1,
			// 1.
			if (pushY < 0) {
				if (pushY < -8) {
					y -= 4;
				} else if (pushY < -6) {
					y -= 3;
				} else if (pushY < -3) {
					y -= 2;
				} else {
					y -= 1;
				}
				pushY += 1;
			}
			if (pushY > 0) {
				if (pushY > 8) {
					y += 4;
				} else if (pushY > 6) {
					y += 3;
				} else if (pushY > 3) {
					y += 2;
				} else {
					y += 1;
				}
				pushY -= 1;
			}
			
			if (x < -width || x > screenWidth || y > screenHeight) {
				removeAble = true;
			}
		}
		destRect.set(x, y, x + width, y + height);
		canvas.drawBitmap(sourceImage, null, destRect, mPaint);
	}
	/**
	 * 设置坐标偏移量
	 */
	@Override
	public void pointDown(float mx, float my) {
		// The offsets run from this sprite's centre to the point; a point more than 100 px away on
		// either axis is ignored.
		float offsetX = (mx - (x + (width / 2)));
		float offsetY = (my - (y + (height / 2)));
		if (Math.abs(offsetX) > 100 || Math.abs(offsetY) > 100) {
			return;
		}
		// A point to the right pushes the sprite left and mirrors degree across 180 so that it
		// also drifts left, for example 170 becomes 190; a point to the left does the opposite.
		if (offsetX > 0) {
			pushX = -20;
			if (degree < 180) {
				degree = 180 - degree + 180;
			}
		}
		if (offsetX < 0) {
			pushX = 20;
			if (degree > 180) {
				degree = 180 - (degree - 180);
			}
		}
		if (offsetY > 0) {
			pushY = -10;
		}
		if (offsetY < 0) {
			pushY = 10;
		}
	}

}
