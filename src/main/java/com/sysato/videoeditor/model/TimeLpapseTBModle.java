/*
 * Plain holder for two pixel values; it carries no JSON annotations.
 */
package com.sysato.videoeditor.model;

public class TimeLpapseTBModle {

	public int top;// 距顶部多少像素
	public int bottom;// 低部所在的高度
}
