/*
 * Common base for the sprites: float position and size, screen bounds, a removeAble flag that
 * subclasses set once the sprite leaves the screen, and a rectangle reused on every draw.
 */
package com.renrira.xq;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * 定义所有绘制层的基类
 */
public abstract class Layer {
	float x, y, width, height;
	int screenWidth, screenHeight;
	boolean removeAble;
	RectF destRect = new RectF(0, 0, 0, 0);
	
	void setPosition(float sX, float sY) {
		x = sX;
		y = sY;
	}
	
	void setSize(float sWidth, float sHeight) {
		width = sWidth;
		height = sHeight;
	}
	
	public abstract void draw(Canvas canvas, boolean changeXY);
	
	public abstract void pointDown(float x, float y);
}
