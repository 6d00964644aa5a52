/*
 * Holds a GL texture name and the texture-coordinate rectangle to sample, which defaults to 0,0 to
 * 1,1 for the whole image. The coordinates can be changed; the name is fixed.
 */
package com.ralnevel.sdk.core;

public class Texture {

	private final int mID;
	private float mLeft;
	private float mTop;
	private float mRight;
	private  float mBottom;

	Texture(int id) {
		this(id, 0, 0, 1, 1);
	}

	Texture(int id, float left, float top, float right, float bottom) {
		mID = id;
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}
	
	public void left(float l) {
		mLeft = l;
	}
	
	public void top(float t) {
		mTop = t;
	}
	
	public void right(float r) {
		mRight = r;
	}
	
	public void bottom(float b) {
		mBottom = b;
	}
	
	public int id() {
		return mID;
	}
	
	public float left() {
		return mLeft;
	}
	
	public float top() {
		return mTop;
	}
	
	public float right() {
		return mRight;
	}
	
	public  float bottom() {
		return mBottom;
	}
	
}
