/*
 * One icon of the intro grid, placed in one of four cells of a 2x2 block centred on the screen. It
 * is first drawn at twice its size and shrinks each frame until it reaches its natural size, then
 * sets showed. From then on it also draws ten Light sprites scattered over its cell and pushes
 * them away from its centre every frame.
 */
package com.renrira.xq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Key {
	Bitmap sourceImage;
	int screenWidth, screenHeight;
	float x, y;
	int width, height;
	RectF destRect = new RectF(0, 0, 0, 0);
	float destWidth, destHeight;
	boolean showed;
	Random random = new Random();
	List<Light> lightList = new ArrayList<Light>();
	int step;
	
	public Key(int sWidth, int sHeight, float density, int index) {
		screenWidth = sWidth;
		screenHeight = sHeight;
		sourceImage = FloatImage.keyIcons.get(index);
		step = (int) (10 * density);
		// gap is the space between cells. Example: screen 720 px, icon 100 px, density 2 gives gap
		// 16, left x (720-200-16)/2 = 252 and right x 368.
		int gap = (int) (8 * density);
		width = height = sourceImage.getWidth();
		destWidth = width * 2;destHeight = height * 2;
		switch (index) {
		case 0://左上
			x = (screenWidth - width * 2 - gap) / 2;
			y = (screenHeight - height * 2 - gap) / 2;
			break;
		case 1://右上
			x = (screenWidth - width * 2 - gap) / 2 + width + gap;
			y = (screenHeight - height * 2 - gap) / 2;
			break;
		case 2://左下
			x = (screenWidth - width * 2 - gap) / 2;
			y = (screenHeight - height * 2 - gap) / 2 + height + gap;
			break;
		case 3://右下
			x = (screenWidth - width * 2 - gap) / 2 + width + gap;
			y = (screenHeight - height * 2 - gap) / 2 + height + gap;
			break;
		}
		for (int i = 0; i < 10; i++) {
			Light light = new Light(screenWidth, screenHeight, density, FloatImage.light);
			light.setPosition(x + random.nextInt(width), y + random.nextInt(height));
			lightList.add(light);
		}
	}
	
	public void draw(Canvas canvas, boolean changeXY) {
		// With changeXY false nothing is drawn at all.
		if (!changeXY) {
			return;
		}
		// tempX and tempY centre the enlarged rectangle on the cell.
		float tempX = x - (destWidth - width) / 2;
		float tempY = y - (destHeight - height) / 2;
		destRect.set(tempX, tempY, tempX + destWidth, tempY + destHeight);
		canvas.drawBitmap(sourceImage, null, destRect, null);
		// Example: a 100 px icon at density 2 is drawn at 200, 180, ... 100 px; after the sixth
		// draw the size would drop to 80, so it clamps to 100 and showed turns true.
		destWidth -= step;destHeight -= step;
		if (destWidth < width) {
			destWidth = width;
			destHeight = height;
			showed = true;
		}
		if (showed) {
			for (Light light : lightList) {
				// Lights within 100 px of the icon centre are pushed again on every frame, so they
				// keep drifting away while they are near it.
				light.pointDown(x + (width / 2), y + (height / 2));
				light.draw(canvas, true);
			}
		}
	}
	
}
