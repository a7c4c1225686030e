/*
 * Loads the native "zbar" library once per class load and exposes its two decode entry points for
 * raw image bytes.
 */
package cn.calterel.qrcode;

public class ZBar {
	
	static {
		System.loadLibrary("zbar");
	}

	public static native String decode(int width,int height,byte[] data);
	
	public static native String decodeCrop(int top,int left,byte[] data,int width,int height,int dataWidth,int dataHeight);
	
}
