/*
 * A fading ring that spawns at a random point on the screen, then grows outward around its centre
 * while its alpha drops on each advancing frame, until it marks itself removable.
 */
package com.renrira.xq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Quan extends Layer{
	Random random=new Random();
	Paint mPaint=new Paint();
	int alpha=255,stepAlpha;
	Bitmap sourceImage;
	int step;
	public Quan(int sWidth,int sHeight,float density,Bitmap bitmap){
		  screenWidth=sWidth;screenHeight=sHeight;
		  sourceImage=bitmap;
		  // The fade rate is 4 to 6 per frame, so starting from 255 it takes 43 to 64 frames; with
		  // a rate of 4, alpha reaches -1 on frame 64 and is clamped to 0.
		  stepAlpha=random.nextInt(3)+4;
		  step=(int)((random.nextInt(2)+2)*density);
		  int len=(int)((random.nextInt(10)+10)*density);
		  setSize(len,len);
		  y=random.nextInt(screenHeight);
		  x=random.nextInt(screenWidth);
	}
	public void draw(Canvas canvas,boolean changeXY){
		if(changeXY){
			alpha-=stepAlpha;
			if(alpha<0){
				alpha=0;
				removeAble=true;
			}
			mPaint.setAlpha(alpha);
			// Moving x and y back by step while the size grows by 2*step keeps the centre fixed;
			// with a density of 2, step is 4 or 6 pixels.
			x=x-step;
			y=y-step;
			width=width+2*step;
			height=height+2*step;
		}
		destRect.set(x, y, x+width, y+height);
		canvas.drawBitmap(sourceImage, null,destRect,mPaint);
	}
	public void pointDown(float x, float y) {}
	
}
