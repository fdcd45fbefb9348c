/*
 * Moves a bitmap across the screen in straight lines at a random heading and speed, bouncing off
 * the edges. The constructor picks a speed and a start point on an edge through initDegree. Each
 * draw with changeXY set advances one step through addDegree, which first reflects the heading in
 * testBump. Position, size, destRect and screen size are fields inherited from Layer.
 */
package com.renrira.xq;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class Bubble extends Layer {
	Bitmap sourceImage;
	int degree;
	int step;
	Random random = new Random();

	public Bubble(int sw, int sh, float density, Bitmap sBit) {
	    this.screenWidth = sw;
	    this.screenHeight = sh;
	    this.sourceImage = sBit;
	    setSize(sourceImage.getWidth(),sourceImage.getHeight());

	    // Pixels moved per draw, from 2 to 4.
	    step = random.nextInt(3)+2;
	    initDegree();
	}

	@Override
	public void draw(Canvas canvas, boolean changeXY) {
	    if(changeXY) {
	    	addDegree(0);
	    }

	    destRect.set(x, y, x+width, y+height);
	    canvas.drawBitmap(sourceImage, null, destRect, null);
	}

	/**
	 * Picks a heading, with 0 meaning up and angles growing clockwise. Multiples of 90 become 45,
	 * so the start is never axis-aligned. The start edge is chosen so the heading points inward:
	 * below 90 starts on the left edge in the lower half. This requires width and height below
	 * half the screen, or nextInt gets a non-positive bound.
	 */
	void initDegree() {
		degree = random.nextInt(360);
		if(degree%90==0) {
			degree = 45;
		}
		if (degree < 90) {
            this.x = 0;
            this.y = screenHeight/2-10+random.nextInt(screenHeight/2-(int)height);

        } else if (degree < 180) {
        	this.x = width+random.nextInt(screenWidth/2-(int)width);
        	this.y = 0;
        } else if (degree < 270) {
            this.x = screenWidth-width;
            this.y = height+random.nextInt(screenHeight/2-(int)height);
        } else {
            this.x = screenWidth/2-10+random.nextInt(screenWidth/2-(int)width);
            this.y = screenHeight-height;
        }
	}

	/**
	 * Splits the step by the offset inside the quadrant: at 120 with step 2, the offset is 30, so
	 * x grows by about 1.73 and y by 1.
	 */
	void addDegree(int add){
		degree = Math.abs((degree+add)%360);
		testBump();

		int tempDegree = degree%90;
		float factorX = (float) (step*Math.sin(tempDegree * Math.PI / 180));
		float factorY = (float) (step*Math.cos(tempDegree * Math.PI / 180));
		if (degree < 90) {
            this.x = this.x+factorX;
            this.y = this.y-factorY;
        } else if (degree < 180) {
        	this.x = this.x+factorY;
        	this.y = this.y+factorX;
        } else if (degree < 270) {
            this.x = this.x-factorX;
            this.y = this.y+factorY;
        } else {
            this.x = this.x-factorY;
            this.y = this.y-factorX;
        }
	}

	//0~90:x+,y-;90~180:x+,y+;180~270:x-,y+;270~360:x-,y-
	void testBump() {
		boolean reset = false;
		if (this.x<0) {
			this.x = 0;
			if(degree<270) {
				degree = 90-degree%90+90;
			}
			else {
				degree = 90-degree%90;
			}
			reset = true;
		}
		else if (this.x>screenWidth-width) {
			this.x = screenWidth-width;
			if(degree<90) {
				degree = 90-degree+270;
			}
			else {
				degree = 90-degree%90+180;
			}
			reset = true;
		}
		else if (this.y<0) {
			this.y = 0;
			if(degree<90) {
				degree = 90-degree+90;
			}
			else {
				degree = 90-degree%90+180;
			}
			reset = true;
		}
		else if (this.y>screenHeight-height) {
			this.y = screenHeight-height;
			if(degree<180) {
				degree = 90-degree%90;
			}
			else {
				degree = 90-degree%90+270;
			}
			reset = true;
		}
		if (reset) {
			step = random.nextInt(3)+2;
		}
	}

	@Override
	public void pointDown(float tdx, float tdy) {
		if (destRect.contains(tdx, tdy)){
			initDegree();
		}
	}
}
