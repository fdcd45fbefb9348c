/*
 * A thick gradient bar that slides straight across the screen in one of four directions, with a
 * glowing dot at its leading end. The linear shader fades from transparent at the tail to the
 * chosen colour at the head and is shifted with the bar each frame, so the gradient moves with it;
 * the radial shader paints the dot. Each draw paints the bar at its current position. When
 * changeXY is true it then advances by step pixels and sets removeAble once the bar has fully left
 * the screen.
 */
package com.renrira.xq;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import java.util.Random;

public class Line extends Layer{
	/**
	 * Each palette holds the bar's head colour, the dot's centre colour and the dot's edge colour,
	 * in that order.
	 */
	static final int[] GREENS = {0xAA00FF00, 0xFF00FF00, 0x1100FF00};
	static final int[] BLUES = {0xAA00FBFF, 0xFF00FBFF, 0x1100FBFF};
	static final int[] REDS = {0xAAFF0000, 0xFFFF0000, 0x11FF0000};
	static final int[] YELLOWS = {0xAAFFFF00, 0xFFFFFF00, 0x11FFFF00};
	static final int[][] COLORS = {GREENS, BLUES, REDS, YELLOWS};
	Random random = new Random();
	Paint roundPaint = new Paint(), linePaint = new Paint();
	int direction, color;
	Matrix lineMatrix = new Matrix(), roundMatrix = new Matrix();
	int step, radius;
	
	public Line(int sWidth, int sHeight, float density, int direct, int col, int basis) {
		screenWidth = sWidth;
		screenHeight = sHeight;
		// A direct outside 0..3 randomizes direction, colour, speed (2..3) and thickness basis
		// (5..7); with a valid direct, step stays 0 until the caller sets it.
		if (direct < 0 || direct > 3) {
			direction = random.nextInt(4);
			color = random.nextInt(4);
			step = random.nextInt(2) + 2;
			basis = random.nextInt(3) + 5;
		} else {
			direction = direct;
			color = col;
		}
		// Example: basis 6 at density 2 gives a 12 px thick, 480 px long bar with an 18 px dot
		// radius.
		int size = (int) (basis * density);
		int len = 40 * size;
		radius = (int) (size * 1.5);
		Shader lineShader = null;
		Shader roundShader = null;
		switch (direction) {
		case 0://从左边开始(水平)
			lineShader = new LinearGradient(0, 0, len, 0, 0, COLORS[color][0], Shader.TileMode.MIRROR);
			roundShader = new RadialGradient(radius, radius, radius, COLORS[color][1], COLORS[color][2], Shader.TileMode.MIRROR);
			// Each start position puts the bar just off the edge it enters from, at a random
			// offset along that edge; callers may replace it with setPosition.
			x = -len;
			y = random.nextInt(screenHeight - size);
			setSize(len, size);
			break;
		case 1://从右边开始(水平)
			lineShader = new LinearGradient(0, 0, len, 0, COLORS[color][0], 0, Shader.TileMode.MIRROR);
			roundShader = new RadialGradient(radius, radius, radius, COLORS[color][1], COLORS[color][2], Shader.TileMode.MIRROR);
			x = screenWidth;
			y = random.nextInt(screenHeight - size);
			setSize(len, size);
			break;
		case 2://从上边开始(竖直)
			lineShader = new LinearGradient(0, 0, 0, len, 0, COLORS[color][0], Shader.TileMode.MIRROR);
			roundShader = new RadialGradient(radius, radius, radius, COLORS[color][1], COLORS[color][2], Shader.TileMode.MIRROR);
			x = random.nextInt(screenWidth - size);
			y = -len;
			setSize(size, len);
			break;
		case 3://从下边开始(竖直)
			lineShader = new LinearGradient(0, 0, 0, len, COLORS[color][0], 0, Shader.TileMode.MIRROR);
			roundShader = new RadialGradient(radius, radius, radius, COLORS[color][1], COLORS[color][2], Shader.TileMode.MIRROR);
			x = random.nextInt(screenWidth - size);
			y = screenHeight;
			setSize(size, len);
			break;
		}
		linePaint.setShader(lineShader);
		roundPaint.setShader(roundShader);
	}
	
	@Override
	public void draw(Canvas canvas, boolean changeXY) {
		destRect.set(x, y, x + width, y + height);
		switch (direction) {
		case 0:
		case 1:
			lineMatrix.setTranslate(x, 0);
			break;
		case 2:
		case 3:
			lineMatrix.setTranslate(0, y);
			break;
		}
		// The shader is defined at the origin, so translating it by the bar's x or y keeps the
		// gradient fixed to the bar.
		linePaint.getShader().setLocalMatrix(lineMatrix);
		canvas.drawRect(destRect, linePaint);
		
		/*在线的一端画圆点*/
		canvas.save();
		switch (direction) {
		case 0:
			// The dot's box is 2*radius wide, centred across the bar and set a quarter radius
			// inside the leading end: the right end for direction 0, the left for 1, the bottom
			// for 2 and the top for 3.
			canvas.translate(x + width - radius - (radius / 4), y + (height / 2.0F) - radius);
			break;
		case 1:
			canvas.translate(x - radius + (radius / 4), y + (height / 2.0F) - radius);
			break;
		case 2:
			canvas.translate(x + (width / 2.0F) - radius, y + height - radius - (radius / 4));
			break;
		case 3:
			canvas.translate(x + (width / 2.0F) - radius, y - radius + (radius / 4));
			break;
		}
		canvas.drawCircle(radius, radius, radius, roundPaint);
		canvas.restore();
		
		if (changeXY) {
			switch (direction) {
			case 0:
				x += step;
				// Removal waits until the whole bar, not just its head, is past the far edge.
				if (x > screenWidth) {
					removeAble = true;
				}
				break;
			case 1:
				x -= step;
				if (x < -width) {
					removeAble = true;
				}
				break;
			case 2:
				y += step;
				if (y > screenHeight) {
					removeAble = true;
				}
				break;
			case 3:
				y -= step;
				if (y < -height) {
					removeAble = true;
				}
				break;
			}
		}
	}
	
	@Override
	public void pointDown(float x, float y) {
		
	}

}
