/*
 * Holds frame bytes from the constructor plus public rotate, width, height and lineSize fields.
 */
package com.sysato.thumb;

public class ThumbBmp {
	
	public byte[] frameData;
	public int rotate;
	public int width;
	public int height;
	public int lineSize;
	
	public ThumbBmp(byte[] data) {
		frameData = data;
	}
}
