/*
 * A sprite that rises from a random x at the bottom edge along a 30-degree diagonal to the left or
 * right. Every 150 frames it swells to twice its size and shrinks back, then picks a new diagonal.
 * It becomes removable once it is fully above the top edge.
 */
package com.renrira.xq;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class Heart extends Layer{
	Random random = new Random();
	Bitmap sourceImage;
	float widthS, heightS;
	int degree, addCount, changeMode;
	float step;
	
	public Heart(int sWidth, int sHeight, float density, Bitmap bit) {
		screenWidth = sWidth;
		screenHeight = sHeight;
		sourceImage = bit;
		int len = (int) (40 * density);
		setSize(len, len);
		widthS = width;
		heightS = height;
		// Distance moved along the diagonal per frame, 1.2 to 2.2 px.
		step = random.nextFloat() + 1.2F;
		x = random.nextInt(screenWidth - (int) width);
		y = screenHeight;
		initDegree();
	}
	
	@Override
	public void draw(Canvas canvas, boolean changeXY) {
		if (changeXY) {
			addCount++;
			// A pulse starts after 150 frames; in modes 1 and 2 the sprite grows or shrinks by 2
			// px a frame while x and y shift by 1 to keep it centred. At density 2 the 80 px
			// sprite reaches 160 px in about 41 frames.
			if (addCount > 150) {
				changeMode = 1;
				addCount = 0;
			} else {
				if (changeMode == 1) {
					x -= 1;y -= 1;
					width += 2;height += 2;
					if (width > widthS * 2) {
						width = widthS * 2;
						height = heightS * 2;
						changeMode = 2;
					}
				} else if (changeMode == 2){
					x += 1;y += 1;
					width -= 2;height -= 2;
					if (width < widthS) {
						width = widthS;
						height = heightS;
						initDegree();
						changeMode = 0;
					}					
				}
				
				addDegree();
			}
			if (y < -height) {
				removeAble = true;
			}
		}
		destRect.set(x, y, x + width, y + height);
		canvas.drawBitmap(sourceImage, null, destRect, null);
	}
	
	@Override
	public void pointDown(float x, float y) {
		
	}
	
	void initDegree() {
		boolean left = random.nextBoolean();
		// A sprite already past a side edge is always steered back towards the screen.
		if (x < -width) {
			left = false;
		} else if (x > screenWidth) {
			left = true;
		}
		if (left) {
			degree = 330;
		} else {
			degree = 30;
		}
		addCount = 0;
	}
	
	void addDegree() {
		// For degree 30, d is 30 and the sprite moves step*sin30 right and step*cos30 up; for 330,
		// d is 60 and the last branch gives the mirrored move, step*cos60 left and step*sin60 up.
		int d = (degree % 90);
		float factorX = (float) (step * Math.sin(d * Math.PI / 180D));
		float factorY = (float) (step * Math.cos(d * Math.PI / 180D));
		if (degree < 90) {//第1象限
            x += factorX;y -= factorY;
		} else if (degree < 180) {//第2象限
            x += factorY;y += factorX;
		} else if (degree < 270) {//第3象限
            x -= factorX;y += factorY;
		} else {//第4象限
            x -= factorY;y -= factorX;
		}
	}
}
