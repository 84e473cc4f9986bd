package com.welnora.txtread;

/**
 * A location point together with its reference point.
 */
public class FlyCat_Point {
	//地点x，地点y
	public float px, py;
	//参考点x,参考点y
	public float pex, pey;
}
