/*
 * Holds one die's position, size, face value, direction and energy, and places it inside the
 * ellipse kept by Range. setLocation walks the die through spots column by column, and isOverlap
 * checks it against another die. getImg and getRandomImg turn it into drawable ids.
 */
package com.calranex.cordova.shake.nhj;

import android.content.Context;

import java.util.Random;

public class Dice{
	/**
	 * -1 marks an unplaced die; setLocation picks a position on its first call.
	 */
	private int x = -1;

	private int y = -1;

	private int w = 70;

	private int h = 70;

	private int value;

	private int dirX;

	private int dirY;

	private int energy;

	public Dice(int size) {
		this.w = size;
		this.h = size;
		Random random = new Random();
		// Each axis direction is +10 or -10 with even odds.
		dirX = (random.nextInt(2) == 0 ? 1 : -1) * 10;
		dirY = (random.nextInt(2) == 0 ? 1 : -1) * 10;
		energy = random.nextInt(50);
		// Redraws until the value reaches 20, so energy ends in the range 20..49.
		while(energy < 20){
			energy = random.nextInt(50);
		}
		// Face index 0..5, used as an offset by getImg.
		value = random.nextInt(6);
	}
	
	public int getDirX() {
		return dirX;
	}

	public void setDirX(int dirX) {
		this.dirX = dirX;
	}

	public int getDirY() {
		return dirY;
	}

	public void setDirY(int dirY) {
		this.dirY = dirY;
	}

	public int getEnergy() {
		return energy;
	}

	public void setEnergy(int energy) {
		this.energy = energy;
	}

	private String tag = "dice";
	
	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void addX(int x) {
		this.x += x;
	}

	public void addY(int y) {
		this.y += y;
	}

	public void decEnergy() {
		this.energy--;
	}

	/**
	 * 是否相交
	 */
	public boolean isOverlap(Dice dice) {
		// Uses the other die's size: with its w of 70, x values 69 apart overlap on that axis and
		// 70 apart do not; both axes must overlap for a true result.
		return Math.abs(dice.y - this.y) < dice.h
				&& Math.abs(dice.x - this.x) < dice.w;
	}
	
	// 设置到随机的位置
	public void setLocation(Range range){
		Random r = new Random();
		if(x == -1){
			// nextInt needs a positive bound, so maxX must exceed minX; the result lies in
			// minX..maxX-1 and is then kept off minX.
			x = range.getMinX() + r.nextInt((int) Math.floor(range.getMaxX() - range.getMinX()));
			if(x == range.getMinX()) x = range.getMinX() + 1;
			if(x == range.getMaxX()) x = range.getMaxX() - 1;
		}
		int[] yRange = range.getYRange(x);
		// Fills the column at x from its top edge downward in steps of h. Once y reaches the
		// bottom, the die moves one width to the right; if that would pass maxX, x is re-picked at
		// random and y is kept.
		if(y == -1){
			y = yRange[0];
		}else if(y < yRange[1]){
			y = y + h;
		}else{
			if(x < range.getMaxX() && (x + w) < range.getMaxX()){
				x = x + w;
				y = range.getYRange(x)[0];
			}else{
				x = range.getMinX() + r.nextInt((int) Math.floor(range.getMaxX() - range.getMinX()));
				if(x == range.getMinX()) x = range.getMinX() + 1;
				if(x == range.getMaxX()) x = range.getMaxX() - 1;
			}
		}
	}
	
	public int getImg(Context context) {
		int id = context.getResources().getIdentifier("nhj_value1", "drawable", context.getPackageName());
		// Offsets nhj_value1's id by value, so value 0 gives that id itself and value 5 gives that
		// id plus 5.
		return getValue() + id;
	}
	
	public int getRandomImg(Context context){
		Random rand = new Random();
		// Adds 0..8 to nhj_roll1's id.
		int i = rand.nextInt(9);
		return context.getResources().getIdentifier("nhj_roll1", "drawable", context.getPackageName()) +  i;
	}

}
