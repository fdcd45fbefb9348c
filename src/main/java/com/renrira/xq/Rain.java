/*
 * A raindrop placed at random that slides down slowly, shrinks toward two thirds of its starting
 * size and fades out over 201 advancing frames, then marks itself removable.
 */
package com.renrira.xq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Rain extends Layer{
	Random random=new Random();
	Paint mPaint=new Paint();
	float step,stopLen;
	int alpha=200,stepAlpha;
	Bitmap sourceImage;
	public Rain(int sWidth,int sHeight,float density,Bitmap bitmap){
		  screenWidth=sWidth;screenHeight=sHeight;
		  sourceImage=bitmap;
		  stepAlpha=1;
		  step=random.nextFloat()+0.5f;
		  int len=(int)((random.nextInt(26)+24)*density);
		  setSize(len,len);
		  stopLen=width/1.5f;
		  // Both bounds must stay positive for nextInt, so the screen has to be taller than
		  // 100*density and wider than the drop. Keeping x below screenWidth-width keeps the whole
		  // drop on screen horizontally.
		  y=random.nextInt(screenHeight-(int)(100*density));
		  x=random.nextInt(screenWidth-(int)width);
	}
	
	public void draw(Canvas canvas, boolean changeXY) {
		if(changeXY){
			alpha-=stepAlpha;
			if(alpha<0){
				alpha=0;
				removeAble=true;
			}
			mPaint.setAlpha(alpha);
			y=y+step;
			// Shrinking by 0.2 while shifting by 0.1 keeps the drop centred; a 60 px drop has a
			// stopLen of 40 and stops shrinking after 100 frames.
			if(width>stopLen){
				x=(float)(x+0.1);y=(float)(y+0.1);
				width=(float)(width-0.2);height=(float)(height-0.2);
			}
		}
		destRect.set(x, y, x+width, y+height);
		canvas.drawBitmap(sourceImage, null,destRect,mPaint);
	}

	public void pointDown(float x, float y) {}
	
}
