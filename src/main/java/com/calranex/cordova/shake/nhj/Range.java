/*
 * Keeps one shared ellipse inscribed in the box given to init and answers geometry queries about
 * it. getMe returns the single instance, and init must run first to set the semi-axes. The range
 * and inside tests all measure from the box center.
 */
package com.calranex.cordova.shake.nhj;

import android.util.Log;

public class Range {
	private double maxX;
	private double maxY;
	private double minX;
	private double minY;
	private static Range me;
	private double halfWidth;
	private double halfHeight;
	private double focalDistance;
	private Range (){
	};
	public static Range getMe(){
		if(me == null){
			me = new Range();
		}
		return me;
	}
	public void init(double maxX,double maxY,double minX,double minY){
		this.maxX = maxX;
		this.maxY = maxY;
		this.minX = minX;
		this.minY = minY;
		//init
		halfWidth = (maxX - minX)/2;
		halfHeight = (maxY - minY)/2;
		// Center-to-focus distance sqrt(a² - b²), which is real only when the width is at least
		// the height.
		focalDistance = Math.sqrt(halfWidth*halfWidth - halfHeight*halfHeight);
	}
	public int getMaxX() {
		return (int) maxX;
	}
	public void setMaxX(double maxX) {
		this.maxX = maxX;
	}
	public double getMaxY() {
		return maxY;
	}
	public void setMaxY(double maxY) {
		this.maxY = maxY;
	}
	public int getMinX() {
		return (int) minX;
	}
	public void setMinX(double minX) {
		this.minX = minX;
	}
	public int getMinY() {
		return (int) minY;
	}
	public void setMinY(double minY) {
		this.minY = minY;
	}
	
	// 得到椭圆上y 的 x范围
	public int[] getXRange(int y){
		double t = y - minY - halfHeight;
		// Mirror of getYRange: it gives the half-width of the ellipse at row y, scaled by
		// halfWidth/halfHeight.
		double l = Math.sqrt(halfHeight*halfHeight - t*t)*halfWidth/halfHeight;
		int[] res = {(int) Math.floor((maxX + minX)/2 - l),(int) Math.floor((maxX + minX)/2 + l)};
		return res;
	}
	
	public int[] getYRange(int x){
		double t = x - minX - halfWidth;
		// Half-height of the column at x: for bounds 0..200 by 0..100, x = 180 gives t = 80 and l
		// = sqrt(10000 - 6400) * 50 / 100 = 30, returning [20, 80]. x must lie within minX..maxX.
		double l = Math.sqrt(halfWidth*halfWidth - t*t)*halfHeight/halfWidth;
		int[] res = {(int) Math.floor((maxY + minY)/2 - l),(int) Math.floor((maxY + minY)/2 + l)};
		// Equal ends mean a zero-height column, as at the tips x = minX or x = maxX.
		if(res[0] == res[1]){
			Log.e("Range", "x:"+x+",l:"+l);
		}
		return res;
	}
	
	public boolean isInRange(int x,int y){
		double tX = x - minX - halfWidth;
		double tY = y - minY - halfHeight;
		Log.e("isInRange","x,y:["+tX+","+tY+"] a,b["+halfWidth+","+halfHeight+"]");
		// Strictly inside: points on the ellipse itself return false.
		return (tX*tX)/(halfWidth*halfWidth) + (tY*tY)/(halfHeight*halfHeight) < 1;
	}
	
	public boolean isInRange(Dice dice){
		double tX = dice.getX() - minX - halfWidth;
		double tY = dice.getY() - minY - halfHeight;
		return (tX*tX)/(halfWidth*halfWidth) + (tY*tY)/(halfHeight*halfHeight) < 1;
	}
}
