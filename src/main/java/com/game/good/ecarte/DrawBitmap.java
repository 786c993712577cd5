package com.game.good.ecarte;

import android.graphics.Bitmap;

/**
 * A bitmap of the table with the position it was last placed at. The position is in canvas
 * pixels relative to the table's start (Main adds the start when it draws); the size follows
 * Main's ratio.
 */
public class DrawBitmap {
	Main main;
	Bitmap bitmap;
	int posX;
	int posY;

	public DrawBitmap(Main main, Bitmap bitmap){
		this.main = main;
		this.bitmap = bitmap;
	}

	void setPos(int x, int y){
		posX = x;
		posY = y;
	}

	int getPosX(){
		return posX;
	}

	int getPosY(){
		return posY;
	}

	int getWidth(){
		return (int)(bitmap.getWidth() * main.getRatioX());
	}

	int getHeight(){
		return (int)(bitmap.getHeight() * main.getRatioY());
	}

	// x, y: a touch on the view
	boolean containsPos(int x, int y){
		x -= main.getDiffX() + main.getStartPosX();
		y -= main.getDiffY() + main.getStartPosY();
		return x >= posX && x < posX + getWidth() && y >= posY && y < posY + getHeight();
	}
}
